/*
 * Static date helpers: format the current time, label timestamp strings by day, shift dates by
 * whole days, normalise a yyyy-MM-dd string, and count an age in years.
 */
package com.pelvano.palmwenzhou.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public  class  GetTime {
	/**
	 * One shared instance that each getDate call replaces, so concurrent callers share this field.
	 */
	private static SimpleDateFormat formatBuilder; 
	
	public static String getDate(String style){ 
		formatBuilder = new SimpleDateFormat(style); 
		return formatBuilder.format(new Date()); 
	}
	
	public static String getDate(){ 
		return getDate("MM/dd HH:mm"); 
	}

    /**
     *将yyyy-MM-dd HH：mm：ss 2014-02-02 15:22:22 今天 15:22 昨天 15:21 前天 15:23
     * @param strDate
     * @return
     */
    @SuppressLint("SimpleDateFormat")
	public static String changeTime(String strDate){
    	
    	//2014-12-01	
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    	 
    	java.util.Date d = new java.util.Date();
        String now = df.format(d);
        
        // Expects "yyyy-MM-dd HH:mm..." with at least 16 characters. For "2014-12-01 15:22:22",
        // today gives "15:22" and yesterday gives "昨天 15:22".
        if (strDate.startsWith(now)) {
			strDate=strDate.substring(11, 16);
		}else {
			String yesterday = df.format(addDay(d, -1));
			if (strDate.startsWith(yesterday)) {
				strDate="昨天 "+strDate.substring(11, 16);
			}else {
				String dayBeforeYesterday = df.format(addDay(d, -2));
				if (strDate.startsWith(dayBeforeYesterday)) {
					// The day-before-yesterday prefix is followed by two spaces, unlike the
					// yesterday prefix.
					strDate="前天  "+strDate.substring(11, 16);
				}else {
					// Any older date keeps month, day and time without the year, e.g. "12-01
					// 15:22".
					strDate=strDate.substring(5, 16);
				}
			}
		}
        
		return strDate;
	}
    
    public static String getFormatDate(String strDate){
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    	Date date;
    	String formatted = "";
		try {
			// Parsing and reformatting pads short fields, so "2014-2-3" becomes "2014-02-03"; text
			// after the date is ignored, and an unparsable start gives "".
			date = df.parse(strDate);
			formatted = df.format(date);
		} catch (ParseException e) {
		}
        return formatted;
    }
    
    public static Date addDay(Date date, int num) {
        Calendar startDT = new GregorianCalendar();
        startDT.setTime(date);
        // DAY_OF_MONTH arithmetic rolls over month and year boundaries, e.g. Jan 1 with -1 gives
        // Dec 31 of the previous year.
        startDT.add(Calendar.DAY_OF_MONTH, num);
        return startDT.getTime();
    }
    
    /**
     * 根据出生日期计算年龄
     */
    public static String getAge(String birthday) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String age = "";
		Date date = new Date();
		try {
			// The parse only checks the format; the age comes from the first four characters. Born
			// 1990 and checked in 2015 gives "26", since one is added; a parse failure returns "".
			date = df.parse(birthday);
			Calendar cal = Calendar.getInstance();
			int yearNow = cal.get(Calendar.YEAR);
			int yearOld = Integer.parseInt(birthday.substring(0, 4));
			age = (yearNow - yearOld +1) + "";
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return age;
	}
}
