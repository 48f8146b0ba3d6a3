/*
 * Holds an image file with its source pixel size and decides once, at construction, whether it is
 * a GIF. The real-size getters fit any image wider than a known screen width to that width and
 * keep its aspect ratio.
 */
package com.android.gf.widget;

import com.android.gf.PDM;

import java.io.File;
import java.io.FileInputStream;

/**
 * An image file with its source size; wider images are fitted to the screen width.
 */
public class WImage {

	/**
	 * Values that getType returns.
	 */
	private static final int IMAGE = 1, GIF = 2;

	private File file;
	private int sourceWidth, sourceHeight;
	private int type;

	public WImage(File file, int sourceWidth, int sourceHeight) {
		this.file = file;
		this.sourceWidth = sourceWidth;
		this.sourceHeight = sourceHeight;
		this.type = isGif() ? GIF : IMAGE;
	}

	/**
	 * Gives true when the lower-cased name contains ".gif" anywhere, or else when the first three
	 * bytes read are the GIF signature letters; a short read, a missing file or any other
	 * exception gives false.
	 */
	private boolean isGif() {
		if (file.getName().toLowerCase().contains(".gif"))
			return true;
		byte[] head = new byte[3];
		try {
			FileInputStream in = new FileInputStream(file);
			int len;
			try {
				len = in.read(head);
			} finally {
				in.close();
			}
			return len == 3 && new String(head, "ISO-8859-1").equals("GIF");
		} catch (Exception e) {
			return false;
		}
	}

	public boolean isAdapte() {
		return PDM.SCREEN_WIDTH > 0 && sourceWidth > PDM.SCREEN_WIDTH;
	}

	public int getRealWidth() {
		return isAdapte() ? PDM.SCREEN_WIDTH : sourceWidth;
	}

	public int getRealHeight() {
		// Scales the height by the same ratio using integer division: a 1080x720 image on a
		// 540-wide screen gives 720*540/1080 = 360. isAdapte keeps sourceWidth above a positive
		// width, so the divisor is never zero here.
		return isAdapte() ? sourceHeight * PDM.SCREEN_WIDTH / sourceWidth
				: sourceHeight;
	}

	public int getSourceWidth() {
		return sourceWidth;
	}

	public int getSourceHeight() {
		return sourceHeight;
	}

	public File getFile() {
		return file;
	}

	public int getType() {
		return type;
	}
}
