/*
 * Reads a file at a path into one string, returning a fixed message instead when the file is
 * absent.
 */
package com.ralvelia.business.util.helper;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class ResourceUtil {
	public static String readLocalJson(Context context, String fileName) {

		String resultString = "";
		File file = new File(fileName);
		if (!file.exists()) {
			resultString = "资源文件夹不存在";
		} else {
			try {
				// 读取json文件
				InputStreamReader isr = new InputStreamReader(
						new FileInputStream(file), "UTF-8");
				BufferedReader br = new BufferedReader(isr);
				String line;
				while ((line = br.readLine()) != null) {
					// Line breaks are dropped, so lines "a" and "b" yield "ab"; if an exception
					// occurs, the text read up to that point is returned.
					resultString += line;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resultString;
	}
}
