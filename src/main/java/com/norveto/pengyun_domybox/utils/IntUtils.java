/*
 * Formats a count as plain digits below 1,000,000, otherwise as whole ten-thousands with 万
 * (2,345,678 gives "234万") or hundred-millions with 亿.
 */
package com.norveto.pengyun_domybox.utils;

public class IntUtils {

	public static String fomatInt(int value) {
		if (value / 10000 < 100) {
			return value + "";
		} else if (value / 10000 >= 100 && value / 10000 < 10000) {
			return (value / 10000) + "万";
		} else {
			return (value / 100000000) + "亿";
		}
	}

}
