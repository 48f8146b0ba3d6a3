/*
 * Copies a URL's body into a named file under downloadPath and returns true once the whole stream
 * is written, false on any exception.
 */
package com.ralrelix.funny.util.zhongyin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class Download {

	public static String downloadPath = "/sdcard/funny/music/";

	public static boolean download(String url, String fileName) {
		new File(downloadPath).mkdirs();
		// Runs on the caller's thread, and Android refuses network calls on the main thread, which
		// here shows up as false; a copy that fails partway can leave a partial file behind.
		try (InputStream is = new URL(url).openConnection().getInputStream();
				FileOutputStream fos = new FileOutputStream(downloadPath + fileName)) {
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
