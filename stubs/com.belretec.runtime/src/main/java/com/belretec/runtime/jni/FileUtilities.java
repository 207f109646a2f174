/*
 * Stand-in for the maker's runtime bundle (com.belretec.runtime): file system helpers.
 */
package com.belretec.runtime.jni;

import java.io.File;

public class FileUtilities {
	/**
	 * @return whether the file was deleted
	 */
	public static boolean deleteFile(File file) {
		return file.delete();
	}
}
