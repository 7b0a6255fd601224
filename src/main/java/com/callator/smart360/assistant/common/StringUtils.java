/*
 * Provides leftPad, which puts copies of pad in front of a string until it reaches size characters
 * and treats null as "".
 */
package com.callator.smart360.assistant.common;

/**
 * 字符串工具。
 */
public class StringUtils {

	private StringUtils() {
	}

	/**
	 * 在左边补 pad，直到长度为 size；null 当作 ""，已经够长的原样返回。
	 * 例如 leftPad("101", 8, '0') 为 "00000101"。
	 */
	public static String leftPad(String str, int size, char pad) {
		String s = str == null ? "" : str;
		if (s.length() >= size) {
			return s;
		}
		StringBuilder sb = new StringBuilder(size);
		// The loop appends size − length pad chars; for "101" with size 8 that is 5 zeros.
		for (int i = s.length(); i < size; i++) {
			sb.append(pad);
		}
		return sb.append(s).toString();
	}
}
