/*
 * Formats chat timestamps as short labels relative to now. Both getChatTime overloads compare
 * local calendar day numbers from localDay, labelling differences of 0, 1 and 2 days with 今天, 昨天
 * or 前天 plus a clock time; any other difference, such as a later day, falls back to a full date.
 * The String overload also uses elapsed minutes within the last hour.
 */
package com.gx.doudou.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class TimeUtil {
	
	public static String getChatTime(String szChatTime)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date Time = null;
		try {
			Time = formatter.parse(szChatTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		Date today = new Date(System.currentTimeMillis()); //当前日期
		long time1 = Time.getTime();
		long time2 = today.getTime();
		
		long diff = time2 - time1; //当前时间与聊天时间之差
		// Elapsed time, unlike the day count below, ignores calendar boundaries: 90 seconds ago
		// gives lMinute 1 and "1分钟之前", while 30 seconds gives 0 and "刚刚".
		long lMinute = diff/1000/60; //转换为分钟
		long lHour = lMinute/60; //转换为小时
		long l2Day = diff/(1000*24*60*60); //差几天
		
		// Calendar days between the two dates in the local time zone.
		int temp = (int) (localDay(time2) - localDay(time1));
		SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm:ss");
		String sTime = "";
		switch(temp)
		{
			case 0: //今天
				if(lHour < 1) //小时数小于1
				{
					if(lMinute > 0)
					{
						sTime = lMinute + "分钟之前";
					}
					else
					{
						sTime = "刚刚";
					}
				}
				else
				{
					sTime = "今天 " + formatter1.format(Time).toString();
				}
				break;
			case 1:
				sTime = "昨天 " + formatter1.format(Time).toString();
				break;
			case 2:
				sTime = "前天 " + formatter1.format(Time).toString();
				break;
			default:
				// Any other day difference returns the input text unchanged.
				sTime = szChatTime;
				break;
	
		}
		return sTime;
	}
	
	private static long localDay(long time) {
		// Shifts UTC milliseconds by the zone offset at that instant before dividing by a day's
		// milliseconds, so the day number changes at local midnight; in UTC+8, 16:00 UTC already
		// counts as the next day.
		return (time + TimeZone.getDefault().getOffset(time)) / (24 * 60 * 60 * 1000);
	}

	/**
	 * 获取时间
	 */
	public static String getTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
		return format.format(new Date(time));
	}

	public static String getHourAndMin(long time) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(new Date(time));
	}
	
	/**
	 * 获取聊天的时间
	 */
	public static String getChatTime(long timesamp) {
		String result = "";
		int temp = (int) (localDay(System.currentTimeMillis()) - localDay(timesamp));

		switch (temp) {
		case 0:
			result = "今天 " + getHourAndMin(timesamp);
			break;
		case 1:
			result = "昨天 " + getHourAndMin(timesamp);
			break;
		case 2:
			result = "前天 " + getHourAndMin(timesamp);
			break;
		default:
			result = getTime(timesamp);
			break;
		}

		return result;
	}
	
}
