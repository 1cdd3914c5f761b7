package com.fenrevel.app;

/**
 * The app's credentials with the server, sent on register, login and app auth.
 */
public class AppKey {
    public static String appId = "android-client";
    public static String appKey = "7f3c9a1e5b2d4c68";
}
