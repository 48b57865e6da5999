package org.privivex.mine;

/**
 * Tells images apart from other files by their extension.
 */
public class ImageTool {

	private static final String[] IMAGE_EXTS = { "jpg", "jpeg", "gif", "png", "bmp" };

	public static boolean isImage(String ext) {
		for (int i = 0; i < IMAGE_EXTS.length; i++) {
			if (IMAGE_EXTS[i].equalsIgnoreCase(ext)) {
				return true;
			}
		}
		return false;
	}
}
