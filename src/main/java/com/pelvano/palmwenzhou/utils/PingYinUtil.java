package com.pelvano.palmwenzhou.utils;

import java.lang.reflect.Method;

/**
 * 汉字转拼音：汉字（\u4E00-\u9FA5）由 ICU 的 "Han-Latin; Latin-ASCII" 转写（android.icu，API 29 起），
 * 其他字符原样保留。转写不可用时汉字也原样保留。
 */
public class PingYinUtil {

	private static Object transliterator;
	private static Method transliterate;
	private static boolean unavailable;

	/**
	 * 全拼（小写），如 "张三abc" → "zhangsanabc"；用于排序
	 */
	public static String getPingYin(String src) {
		StringBuilder sb = new StringBuilder();
		// A null src throws NullPointerException.
		for (char c : src.toCharArray()) {
			if (isHan(c)) {
				sb.append(toLatin(c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString().toLowerCase();
	}

	/**
	 * 每个汉字取拼音首字母，其他字符原样（大写），如 "张三abc" → "ZSABC"
	 */
	public static String converterToFirstSpell(String src) {
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			if (isHan(c)) {
				String latin = toLatin(c);
				// Example: "张" transliterates to "zhang", keeps "z", and is upper-cased to "Z" at
				// the end; an empty result keeps the char itself.
				sb.append(latin.length() > 0 ? latin.substring(0, 1) : String.valueOf(c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString().toUpperCase();
	}

	private static boolean isHan(char c) {
		return c >= '\u4E00' && c <= '\u9FA5';
	}

	/**
	 * synchronized because the three static fields are set lazily and shared by all callers.
	 */
	private static synchronized String toLatin(char c) {
		if (!unavailable) {
			try {
				if (transliterate == null) {
					Class<?> clazz = Class.forName("android.icu.text.Transliterator");
					transliterator = clazz.getMethod("getInstance", String.class).invoke(null,
							"Han-Latin; Latin-ASCII");
					transliterate = clazz.getMethod("transliterate", String.class);
				}
				// trim strips any surrounding whitespace from the transliterated text before it is
				// appended.
				return ((String) transliterate.invoke(transliterator, String.valueOf(c))).trim();
			} catch (Exception e) {
				unavailable = true;
			}
		}
		return String.valueOf(c);
	}
}
