/*
 * Reads a whole asset file into a String and returns an empty string when the file cannot be
 * opened. ByteArrayOutputStream.toString decodes the bytes with the platform default charset.
 */
package com.galvevio.mobile.ui.fragment.record;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JsonTestUtil {
	// 从/assets/中读取文件
	public static String getStringFromAssets(AssetManager asset, String fileName) {
		String result = "";
		try {
			InputStream is = asset.open(fileName);
			result = readTextFile(is);
		} catch (Exception e) {
			return "";
		}
		return result;
	}

	// 将文本文件中的内容读入到buffer中
	private static String readTextFile(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte buf[] = new byte[1024];
		int len;
		try {
			// Copies 1 KB chunks until read returns -1. On an IOException, whatever was read so
			// far is returned.
			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.close();
			inputStream.close();
		} catch (IOException e) {

		}
		return outputStream.toString();
	}
}
