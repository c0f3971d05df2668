/*
 * Orders strings by comparing their PingYinUtil.getPingYin results, with null treated as "#"
 * before conversion.
 */
package com.pelvano.palmwenzhou.utils;

import java.util.Comparator;

public class PinyinComparator implements Comparator<String> {

	@Override
	public int compare(String lhs, String rhs) {
		if (rhs == null)
			rhs = "#";
		if (lhs == null)
			lhs = "#";
		String p1 = PingYinUtil.getPingYin(lhs);
		String p2 = PingYinUtil.getPingYin(rhs);
		return p1.compareTo(p2);
	}
}
