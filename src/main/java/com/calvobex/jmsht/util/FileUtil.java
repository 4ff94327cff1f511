/*
 * Cuts from the first ?, so a.jpg?v=2 gives a.jpg.
 */
package com.calvobex.jmsht.util;

public class FileUtil {

	/**
	 * 图片缓存的文件名所用的地址：去掉地址后面的参数，同一张图片只存一份
	 */
	public static String getImagePath(String uri) {
		int end = uri.indexOf('?');
		return end < 0 ? uri : uri.substring(0, end);
	}
}
