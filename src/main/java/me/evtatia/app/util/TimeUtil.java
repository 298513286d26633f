/*
 * Formats and parses times for display. All unit fields are in minutes, and timeAgo and
 * formatSmartTime both compute the minutes elapsed since a timestamp in seconds and compare them
 * against these units from largest to smallest, with a month as 30 days and a year as 360. The
 * other methods format millisecond or second durations and clock times, scale seconds to
 * milliseconds, and parse GMT strings back to seconds, returning 0 on failure.
 */
package me.evtatia.app.util;

import com.calmetro.evtatia.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {
	
	private static long minuteUnit = 1; // 1分钟
	private static long hourUnit = 60; // 1小时
	private static long dayUnit = hourUnit * 24; // 1天
	private static long weekUnit = dayUnit * 7; // 1周
    private static long monthUnit = dayUnit * 30; // 1月
    private static long yearUnit = dayUnit * 30 * 12; // 一年

	public static String timeAgo(long timestamp) {
		String str = "";
        
        // timestamp is in seconds and the difference is cut to whole minutes. A future timestamp
        // gives a negative count and falls through to the now text. 90 minutes ago gives 1, then
        // the hours text, then the ago text.
        int minutes = (int) ((System.currentTimeMillis() - timestamp * 1000) / (1000 * 60));
        if (minutes >= yearUnit) {
            str = (int) (minutes / yearUnit) + ResourceStrings.getString(R.string.years);
        } else if (minutes >= monthUnit) {
            str = (int) (minutes / monthUnit) + ResourceStrings.getString(R.string.months);
        } else if (minutes >= weekUnit) {
            str = (int) (minutes / weekUnit) + ResourceStrings.getString(R.string.weeks);
        } else if (minutes >= dayUnit) {
            str = (int) (minutes / dayUnit) + ResourceStrings.getString(R.string.days);
        } else if (minutes >= hourUnit) {
            str = (int) (minutes / hourUnit) + ResourceStrings.getString(R.string.hours);
        } else if (minutes >= minuteUnit) {
            str = (int) (minutes / minuteUnit) + ResourceStrings.getString(R.string.minutes);
        } else {
            return ResourceStrings.getString(R.string.now);
        }
        return str + ResourceStrings.getString(R.string.ago);
	}
	
	/**
	 * Unlike the other formatters this expects milliseconds; on failure it returns the raw number
	 * as text.
	 */
	public static String formatDateTime(long timestamp) {
		String date = "" + timestamp;
		try {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			fmt.setTimeZone(TimeZone.getDefault());
			date = fmt.format(new Date(timestamp));
		} catch (Exception e) {
            LogUtil.logError(e.toString());
		}
		return date;
	}
	
	/**
	 * Only timestamps in seconds are formatted; any other input becomes 0 and formats as the epoch
	 * day in the default zone. Errors give an empty string.
	 */
	public static String formatDay(long dateTime, boolean isTimestamp, String format) {
		String date = "";
		try {
		    if (isTimestamp) {
		        dateTime = dateTime * 1000;
		    } else {
		        // 非时间戳时按 0 处理
		        dateTime = 0;
		    }
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			// DateFormat.format accepts a Number and treats it as milliseconds.
			date = formatter.format(new Long(dateTime));
		} catch (Exception e) {
		}
		return date;
	}
	
	public static String formatSmartTime(long timestamp) {
		String date = "";
		try {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			fmt.setTimeZone(TimeZone.getDefault());
			// Both times are formatted in the default zone, and the full yyyy-MM-dd HH:mm:ss
			// string is then cut by index. Indexes 0 to 10 give the date, 0 to 16 the date and
			// time to the minute, 5 to 16 the month-day and time, 11 to 16 the hour and minute,
			// and 11 onward the time with seconds.
			Date nowtime = new Date(timestamp * 1000);
			date = fmt.format(nowtime);
			Date now = new Date();
			// 时间差
			long diff = now.getTime() - timestamp * 1000;

			// 日
			SimpleDateFormat dateformat = new SimpleDateFormat("dd");
			dateformat.setTimeZone(TimeZone.getDefault());
			int dayNow = Integer.valueOf(dateformat.format(now));
			int dayTime = Integer.valueOf(dateformat.format(nowtime));
			
			// 年
			SimpleDateFormat yearformat = new SimpleDateFormat("yyyy");
			yearformat.setTimeZone(TimeZone.getDefault());
			int yearNow = Integer.valueOf(yearformat.format(now));
			int yearTime = Integer.valueOf(yearformat.format(nowtime));
			
		    int minutes = (int) (diff / (1000 * 60));
	        if (minutes >= yearUnit) {
	        	date = date.substring(0, 10);
	        } else if (minutes >= monthUnit || minutes >= weekUnit || minutes >= dayUnit) {
	        	if (yearNow > yearTime) {
	        		// 如果跨年，显示年份
	        		date = date.substring(0, 16);
	        	} else {
	        		date = date.substring(5, 16);
	        	}
	        } else if (minutes >= hourUnit) {
	        	// Between 1 and 24 hours old, a smaller day-of-month than today's marks the time
	        	// as yesterday: 23:10 seen at 08:00 the next day gives the yesterday text followed
	        	// by 23:10.
	        	if (dayNow > dayTime) {
	        		date = ResourceStrings.getString(R.string.yesterday) + date.substring(11, 16);
	        	} else {
	        		date = date.substring(11, 16);
	        	}
	        } else if (minutes >= minuteUnit) {
	        	// Under an hour old, the full HH:mm:ss time is shown.
	        	date = date.substring(11);
	        } else {
	        	date = ResourceStrings.getString(R.string.now);
	        }
		} catch (Exception e) {
		    e.printStackTrace();
		    date = "";
		}
		return date;
	}

	public static String formatClock(long timestamp) {
	    // Values below 10^12 are taken as seconds and scaled, and larger values are used as
	    // milliseconds. The result is HH:mm in the default zone.
	    if (timestamp < Math.pow(10, 12)) {
            timestamp = timestamp * 1000;
        }

	    SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
	    Date date = new Date(timestamp);

	    return fmt.format(date);
    }
	
	/**
	 * 毫秒转时间
	 */
	public static String formatMillisDuration(int duration) {
	    String displayStr = "";
        // Integer division drops partial seconds, so 999 ms shows 00:00. Under an hour, 125000 ms
        // gives 02:05; from one hour, 3725000 ms gives 01:02:05; 100 hours or more is capped at
        // 99:59:59.
        int totalSeconds = duration / 1000;
        if (totalSeconds <= 0) {
            displayStr = "00:00";
        } else {
            int totalMinutes = totalSeconds / 60;
            if (totalMinutes < 60) {
                // 按分钟和秒的格式展示
                int seconds = totalSeconds % 60;
                displayStr = padTwoDigits(totalMinutes) + ":" + padTwoDigits(seconds);
            } else {
                // 按小时、分钟和秒的格式展示
                int hours = totalMinutes / 60;
                if (hours > 99) {
                    displayStr = "99:59:59";
                } else {
                    int minutes = totalMinutes % 60;
                    int seconds = totalSeconds - (hours * 3600) - (minutes * 60);
                    displayStr = padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
                }
            }
        }
	    return displayStr;
    }

    /**
     * 秒转时间
     */
    public static String formatSecondsDuration(int totalSeconds) {
        String displayStr = "";
        if (totalSeconds <= 0) {
            displayStr = "00:00";
        } else {
            int totalMinutes = totalSeconds / 60;
            if (totalMinutes < 60) {
                // 按分钟和秒的格式展示
                int seconds = totalSeconds % 60;
                displayStr = padTwoDigits(totalMinutes) + ":" + padTwoDigits(seconds);
            } else {
                // 按小时、分钟和秒的格式展示
                int hours = totalMinutes / 60;
                if (hours > 99) {
                    displayStr = "99:59:59";
                } else {
                    int minutes = totalMinutes % 60;
                    int seconds = totalSeconds - (hours * 3600) - (minutes * 60);
                    displayStr = padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
                }
            }
        }
        return displayStr;
    }

    /**
     * Convert a 1 or 2 digit integer to a zero padded, 2 digit string.
     */
    public static String padTwoDigits(int num) {
        // Negative numbers and numbers of 10 or more are returned unpadded: -5 stays -5 and 123
        // stays 123.
        return 0 <= num && num < 10 ? "0" + Integer.toString(num) : "" + num;
    }

    /**
     * 把时间戳转为毫秒
     */
    public static long toMillis(long timestamp) {
        // The 10^11 threshold here differs from the 10^12 in formatClock, so values between the
        // two are scaled by formatClock but returned unchanged here.
        if (timestamp < Math.pow(10, 11)) {
            timestamp = timestamp * 1000;
        }
        return timestamp;
    }
    
    /**
     * The string is read as GMT rather than local time, and the result is in seconds, so one
     * minute past the epoch gives 60. Unparseable or null input returns 0.
     */
    public static long parseMinuteTime(String timeString) {
        long timestamp = 0;
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = fmt.parse(timeString);
            timestamp = date.getTime() / 1000;
        } catch (Exception e) {
        }
        
        return timestamp;
    }
    
    /**
     * Sets the caller's format to GMT as a side effect, so reusing that format elsewhere also
     * parses and formats in GMT.
     */
    public static long parseWithFormat(String timeString, SimpleDateFormat fmt) {
        long timestamp = 0;
        try {
            fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = fmt.parse(timeString);
            timestamp = date.getTime() / 1000;
        } catch (Exception e) {
        }
        
        return timestamp;
    }
}
