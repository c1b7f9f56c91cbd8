/*
 * Holds GOOGLE_RC, a shared integer request code constant.
 */
package com.media.abrikos.view_holder;

public class RequestCode {
    public static final int GOOGLE_RC = 10000;
}
