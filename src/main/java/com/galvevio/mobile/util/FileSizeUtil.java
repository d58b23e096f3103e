package com.galvevio.mobile.util;

import java.io.File;
import java.math.BigDecimal;

public class FileSizeUtil {

	/**
	 * The size of a file, or of everything under a folder, in bytes (1), KB (2), MB (3) or GB (4),
	 * rounded to two decimals; 0 when the path does not exist.
	 */
	public static double getFileOrFilesSize(String filePath, int sizeType) {
		long size = getSize(new File(filePath));
		double unit = Math.pow(1024, sizeType - 1);
		return new BigDecimal(size / unit).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	private static long getSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}
}
