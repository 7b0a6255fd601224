/*
 * Builds a letter key from a string so names can be sorted and grouped alphabetically. getSelling
 * walks the string one char at a time and keeps ASCII letters and digits. It hands every other
 * char to firstLetter, which encodes it as GB2312 and turns its two bytes into a position code.
 * That code is looked up in the SECTION_START ranges to pick a letter, and chars with no match are
 * dropped.
 */
package com.callator.smart360.assistant.common;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音（用于按字母排序和分组）。每个常用汉字（GB2312 一级汉字）取拼音的首字母；
 * 英文字母和数字原样保留，其他字符略去。例如 "格力" 为 "gl"，"TCL" 为 "TCL"。
 */
public class CharacterParser {

	/** GB2312 一级汉字按拼音排序，这里是每个首字母第一个汉字的区位码，最后一项为结束位置 */
	private static final int[] SECTION_START = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787,
			3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
	/**
	 * There are 23 letters against 24 starts, so SECTION_START[i + 1] in the lookup loop never
	 * runs past the end of the array.
	 */
	private static final char[] SECTION_LETTER = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l',
			'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'};

	public CharacterParser() {
	}

	/**
	 * 把字符串转成拼音字母串，null 返回 ""。
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			// Chars below 128 never reach the GB2312 lookup, so ASCII punctuation and spaces are
			// dropped and letters keep their case.
			if (c < 128) {
				if (Character.isLetterOrDigit(c)) {
					sb.append(c);
				}
				continue;
			}
			char letter = firstLetter(c);
			if (letter != 0) {
				sb.append(letter);
			}
		}
		return sb.toString();
	}

	private char firstLetter(char c) {
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
		// Chars GB2312 cannot encode as exactly two bytes give 0 here and are left out of the
		// result.
		if (bytes.length != 2) {
			return 0;
		}
		// Each byte is masked to 0..255 and 160 is taken off, giving area*100+position; for
		// example, bytes 176 and 161 give 16*100+1 = 1601.
		int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
		for (int i = 0; i < SECTION_LETTER.length; i++) {
			// The ranges are half-open, so code 1636 maps to 'a' and 1637 maps to 'b'; codes below
			// 1601 or from 5590 up match no range.
			if (code >= SECTION_START[i] && code < SECTION_START[i + 1]) {
				return SECTION_LETTER[i];
			}
		}
		return 0;
	}
}
