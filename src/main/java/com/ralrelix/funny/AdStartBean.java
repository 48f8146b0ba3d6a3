/*
 * Shared static slots for the start ad's image URL and for the page URL that Ad opens on a tap.
 */
package com.ralrelix.funny;

public class AdStartBean {
	public static String image_url;
	public static String web_url;
}
