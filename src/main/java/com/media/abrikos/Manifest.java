/*
 * Holds the push-message permission name as a string constant.
 */
package com.media.abrikos;

public final class Manifest
{

    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.video.star.permission.C2D_MESSAGE";
    }

}
