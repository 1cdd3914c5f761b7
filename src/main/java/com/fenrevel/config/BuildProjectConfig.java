/*
 * Fixed feature switches: resource sharing is on, the message window is off.
 */
package com.fenrevel.config;

public class BuildProjectConfig {

	public static boolean getshareResource() {
		return true;
	}

    
	//消息窗口
	public static boolean getMessageWindow() {
		return false;
	}
}
