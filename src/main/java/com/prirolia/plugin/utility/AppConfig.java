/*
 * Global mutable settings: an error-log flag, an app name, and a request code.
 */
package com.prirolia.plugin.utility;

public class AppConfig {
	public static boolean LOG_ERR_SAVE = true; // errorlog debug需要log true 
	public static String APP_NAME = "sgame";
	public static int UNIWEBVIEW_REQUESTCODE = 19238467;
}
