package com.elnenix.infinite.tool;

import java.util.Arrays;

public class MediaFile {

	/** Whether the path ends with a picture extension. */
	public static boolean isImageFileType(String path) {
		if (path == null) {
			return false;
		}
		// With no dot, lastIndexOf gives -1 and the whole path is taken as the extension. Case is
		// ignored, so "a.JPG" matches.
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		return Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "wbmp", "webp").contains(ext);
	}
}
