package com.elnenix.infinite.tool;

import com.elnenix.infinite.entity.Contants;

import java.io.File;

public class FileUtils {

	/** Makes the folder at the absolute path if it is missing. */
	public boolean isExist(String path) {
		File file = new File(path);
		// True if the folder was there or is now made. A plain file at path also counts as
		// existing.
		return file.exists() || file.mkdirs();
	}

	/** Whether the file at the path under SD_PATH exists. */
	public boolean isFileExist(String fileName) {
		// No separator is added between SD_PATH and fileName.
		return new File(Contants.SD_PATH + fileName).exists();
	}
}
