package com.fenrevel.config;

public class PushConfig {

	/**
	 * Host and ports are non-final strings, so callers may reassign them. The push.host setting
	 * (a system property) points the host at another machine.
	 */
	public static String HOST = System.getProperty("push.host", "203.0.113.10");
	public static String SERVER_PORT = "9966";
	public static String PUSH_PORT = "9999";
}
