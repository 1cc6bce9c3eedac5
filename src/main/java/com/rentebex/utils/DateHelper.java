/*
 * Holds one Calendar, created lazily at the current time, that can start from epoch milliseconds
 * or a Date, move by whole days, take a new time of day and be read back as milliseconds or
 * formatted text; the mutating methods return this for chaining.
 */
package com.rentebex.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateHelper {
	private Calendar c;
	
	public final long ONE_SECOND = 1000L;
	public final long ONE_MINUTE = ONE_SECOND*60;
	public final long ONE_HOUR = ONE_MINUTE*60;
	public final long ONE_DAY = ONE_HOUR*24;
	
	public DateHelper() {
		getCalendar();
	}
	
	public DateHelper(long millis) {
		getCalendar().setTimeInMillis(millis);
	}
	
	public DateHelper(Date date) {
		getCalendar().setTime(date);
	}
	/**
	 * 增加天数
	 * @param days 正负数均可
	 */
	public DateHelper addDays(int days) {
		// Calendar.add carries over month and year boundaries, so adding 1 day to the last day of
		// a month lands on the first of the next.
		getCalendar().add(Calendar.DATE, days);
		return this;
	}
	
	public Calendar getCalendar() {
		if (c==null)
			c = Calendar.getInstance();
		return c;
	}
	
	public long getMillis() {
		return getCalendar().getTimeInMillis();
	}
	
	public String format2(String f) {
		if (f==null) f = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(f);
		return sdf.format(getCalendar().getTime());
	}
	
	/**
	 * 设置时分秒, 负数表示不改变
	 * @param h 0～23
	 * @param m 0～59
	 * @param s 0～59
	 * @return this
	 */
	public DateHelper setTimeOfDay(int h, int m, int s) {
		// Called only to make sure c exists before the direct field writes below; milliseconds are
		// never changed.
		getCalendar();
		if (h>=0) c.set(Calendar.HOUR_OF_DAY, h);
		if (m>=0) c.set(Calendar.MINUTE, m);
		if (s>=0) c.set(Calendar.SECOND, s);
		return this;
	}

}
