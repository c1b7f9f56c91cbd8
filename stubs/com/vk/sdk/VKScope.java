// Stand-in for the VK Android SDK 1.6 (com.vk.sdk.VKScope): permission names.
package com.vk.sdk;

public class VKScope {
    public static final String FRIENDS = "friends";
    public static final String PHOTOS = "photos";
    public static final String VIDEO = "video";
    public static final String WALL = "wall";
    public static final String GROUPS = "groups";
}
