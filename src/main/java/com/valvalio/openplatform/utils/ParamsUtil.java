/*
 * Gives the current time in milliseconds since the epoch as a decimal string.
 */
package com.valvalio.openplatform.utils;

public class ParamsUtil {

	public static String getTimeStamp() {
		return String.valueOf(System.currentTimeMillis());
	}
}
