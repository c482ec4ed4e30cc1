/*
 * Stand-in for the Google+ sign-in API (not served by any registry): only the names that the
 * games client is built with.
 */
package com.google.android.gms.plus;

public final class Plus {
    public static final Object API = "Plus.API";
    public static final Object SCOPE_PLUS_PROFILE = "profile";
}
