/*
 * Resolves paths against the working directory from the user.dir property, optionally requiring
 * the file to exist.
 */
package com.talvenia.platform.utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {
	public static File load(String path) throws IOException {
			String dir = System.getProperty("user.dir");
			File f = new File(dir+File.separator+path);
			if(!(f.exists())) {
				throw new IOException("File not found: " + f.getAbsolutePath());
			}
		return f;
	}
	
	public static File load(String path, boolean mustExist) throws IOException {
			String dir = System.getProperty("user.dir");
			File f = new File(dir+File.separator+path);
			// With mustExist false, a File for a missing path is returned instead of an exception.
			if(!(f.exists()) && mustExist) {
				throw new IOException("File not found: " + f.getAbsolutePath());
			}
		return f;
	}

	public static File toFile(String property) {
		return null;
	}
}
