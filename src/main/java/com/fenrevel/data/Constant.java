package com.fenrevel.data;

import retrofit.RestAdapter;

/**
 * 常量
 */
public class Constant {

    /**
     * Base URL for the REST client. It keeps the trailing slash. The system property app.host
     * overrides it at run time (e.g. -Dapp.host=http://127.0.0.1:8080/).
     */
    public static final String HOST = System.getProperty("app.host", "https://gw.api.courseapp.example/");

    /**
     * Retrofit request logging is turned off.
     */
    public static final RestAdapter.LogLevel LOG =RestAdapter.LogLevel.NONE;
}
