/*
 * Has one method, w, which takes a throwable and has an empty body.
 */
package com.prirolia.plugin.utility;

public class LogUtil {


	public static void w(Throwable th) {
	}

}
