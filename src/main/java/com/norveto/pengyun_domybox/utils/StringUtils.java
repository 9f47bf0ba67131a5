/*
 * Formats whole-second durations as zero-padded HH:MM:SS text.
 */
package com.norveto.pengyun_domybox.utils;

public class StringUtils {

	static final int BUFFER_SIZE = 4096;
	public static final String GB2312 = "gb2312";
	public static final String UTF_8 = "UTF-8";

	public static String formatTime(int time) {
		// Pads values 0 to 9 to two digits; 10 and above are left unchanged.
		return (time > 9) ? ("" + time) : ("0" + time);
	}

	public static String formatTimeStr(int duration) {

		String timeStr;
		int hour;
		int minute;
		int second;
		minute = duration / 60;
		// 3725 s gives 62 minutes, so the else branch splits it into 1 h, 2 min and 5 s, giving
		// "01:02:05". 125 s gives "00:02:05".
		if (minute < 60) {
			second = duration % 60;
			timeStr = "00:" + formatTime(minute % 60) + ":" + formatTime(second);
		} else {
			hour = minute / 60;
			minute = minute % 60;
			second = duration - hour * 60 * 60 - minute * 60;
			timeStr = formatTime(hour) + ":" + formatTime(minute) + ":" + formatTime(second);
		}
		return timeStr;
	}
}
