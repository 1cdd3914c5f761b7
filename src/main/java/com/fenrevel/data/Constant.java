package com.fenrevel.data;

import retrofit.RestAdapter;

/**
 * 常量
 */
public class Constant {

    /**
     * Base URL for the REST client. It keeps the trailing slash.
     */
    public static final String HOST = "https://gw.api.courseapp.example/";

    /**
     * Retrofit request logging is turned off.
     */
    public static final RestAdapter.LogLevel LOG =RestAdapter.LogLevel.NONE;
}
