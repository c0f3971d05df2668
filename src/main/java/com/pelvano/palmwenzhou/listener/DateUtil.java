/*
 * Formats the current moment as yyyy-MM-dd HH:mm:ss text in the default time zone, creating a new
 * formatter on each call so none is shared between threads.
 */
package com.pelvano.palmwenzhou.listener;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

	/** 当前时间，格式 yyyy-MM-dd HH:mm:ss */
	public static String now_yyyy_MM_dd_HH_mm_ss() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
