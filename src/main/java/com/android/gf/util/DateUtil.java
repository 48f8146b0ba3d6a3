/*
 * Date helpers built on Calendar and on a SimpleDateFormat created per call: formatting, parsing,
 * day arithmetic and a relative-time label.
 */
package com.android.gf.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

@SuppressLint("SimpleDateFormat")
public class DateUtil {
	
	/**
	 * Adds 24 hours, then formats and reparses to drop any precision the format lacks, so
	 * "yyyy-MM-dd" yields midnight of the next day.
	 */
	public static Date nextDate(Date date,String format){
		long t=date.getTime()+1000*60*60*24;
		Date nextdate=new Date(t);
		return toDate(toString(nextdate, format),format);
	}

	public static String toString(Date date,String format){
		DateFormat df=new SimpleDateFormat(format);
		return df.format(date);
	}
	
	/**
	 * Returns null when the string does not match the format.
	 */
	public static Date toDate(String dateString,String format){
		DateFormat df=new SimpleDateFormat(format);
		Date date=null;
		try {
			date=df.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	
	public static String newDate(String format){
		DateFormat df=new SimpleDateFormat(format);
		return df.format(new Date());
	}
	
	public static Date add(Date date,int day){
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, day);
		return calendar.getTime();
	}
	
	@SuppressWarnings("unused")
	public static String countTimeByMin(Date end,Date begin)
	{
		String s="";
		try {
			StringBuffer sb=new StringBuffer();
			// Example: 90 minutes gives hour 1 and day 0, so the label is 1 plus the hours-ago
			// suffix, and the leftover 30 minutes are dropped. From 24 hours up, the begin time is
			// printed instead.
			long total_minute=(end.getTime()-begin.getTime())/(1000*60);
			int hour=(int)total_minute/60;
			int day=hour/24;
			int minute=(int)total_minute%60;
			if(day!=0)
				sb.append(toString(begin, "yyyy-MM-dd HH:mm:ss"));
			else{
				if(hour!=0)
					sb.append(hour).append("小时前");
				else
				{
					if(minute!=0)
						sb.append(minute).append("分钟前");
					else
						sb.append("刚刚");
				}
			}
			s=sb.toString();
		} catch (Exception e) {
			
		}
		return s;
	}
}
