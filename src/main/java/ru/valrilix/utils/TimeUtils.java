package ru.valrilix.utils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {
	
	/**
	 * Offset in milliseconds to "+hh:mm". For example, 10800000 gives "+03:00" and -1800000 gives
	 * "-00:30". Seconds are dropped.
	 */
	public static String GMTFromMillis(int gmt) {
		String s = null; // "+03:00"
		try {
			StringBuilder sb = new StringBuilder("");
			if (gmt < 0) {
				sb.append('-');
				gmt = -gmt;
			}
			else {
				sb.append('+');
			}
			int hr = gmt / (60 * 60 * 1000);
			int min = (gmt % (60 * 60 * 1000)) * 60 / (60 * 60 * 1000);
			
			if (hr < 10)
				sb.append('0');
			sb.append(hr).append(':');
			if (min < 10) 
				sb.append('0');
			sb.append(min);
			s = sb.toString();
		}
		catch (Exception e){}
		return s;
	}
	
	/**
	 * Accepts "Z", "GMT+03:00", "+03:00" and "03:00". Without a sign the offset is positive, so
	 * "GMT+03:00" gives 10800000. Malformed input gives 0.
	 */
	public static long GMTToMillis(String GMT) {
		// +03:00 
		long time = 0;
		boolean minus = true;
		try {
			if (GMT.length() > 3 && "GMT".equals(GMT.substring(0, 3))) {
				GMT = GMT.substring(3);
			}
			if (!"Z".equals(GMT)) {
				minus = GMT.charAt(0) == '-';
				if (GMT.charAt(0) == '-' || GMT.charAt(0) == '+')
					GMT = GMT.substring(1);
				if (GMT.length() != 5) throw new Exception();
				time = timeToMillis(GMT, true);
				if (minus) 
					time = -time;
			}
		}
		catch (Exception e) {}
		return time;
	}
	
	//milliseconds to hh:mm:ss
	public static String timeFromMillis(long time, boolean withSeconds) {
		String s = null;
		try {
			int hour = 0;
			int min = 0;
			int sec = -1;
			
			// Keeps only the time of day, so 25 hours formats as "01:00".
			time = time % (24 * 60 * 60 * 1000); 
			hour = (int)(time) / (60 * 60 * 1000); 

			time = time % (60 * 60 * 1000); 
			min = (int)time / (60 * 1000);	
			
			if (withSeconds) {
				time = time % (60 * 1000); 
				sec = (int)(time) / 1000;					
			}
			
			StringBuilder sb = new StringBuilder();
			if (hour < 10) sb.append('0');
			sb.append(hour).append(':');
			if (min < 10)  sb.append('0');
			sb.append(min);
			if (withSeconds) {
				sb.append(':');
				if (sec < 10) sb.append('0');
				sb.append(sec);
			}
			
			s = sb.toString();
		}
		catch (Exception e) {}
		return s;
	}
	
	/**
	 * With firstIsHour false, "05:30" is read as mm:ss and gives 330000. An 8-character hh:mm:ss
	 * string is always read as hours.
	 */
	public static long timeToMillis(String time, 	// hh:mm[:ss]
								    boolean firstIsHour // first keyword hour or min?
	) {
		long l = 0;
		try {
			int v1 = Integer.parseInt(time.substring(0, 2));
			int v2 = Integer.parseInt(time.substring(3, 5));
			int v3 = -1;
			if (time.length() == 8)
				v3 = Integer.parseInt(time.substring(6));
			
			if (v3 != -1)
				firstIsHour = true;
			
			long tm = 0;
			tm += firstIsHour ? 60 * 60 * 1000 * v1 : v1 * 60 * 1000;
			tm += firstIsHour ? 60 * 1000 * v2 : v2 * 1000;
			if (firstIsHour && v3 != -1) {
				tm += v3 * 1000;
			}
			
			l = tm;
		}
		catch (Exception e) {}
		
		return l;
	}
	
	public static String dateFromMillis(long millis) {
		String s = null;
		try {
			Calendar c = Calendar.getInstance(); 
			c.setTime(new Date(millis));
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);

			StringBuilder sb = new StringBuilder();

			sb.append(year).append('-');
			if (month < 10) 
				sb.append('0');
			sb.append(month).append('-');
			if (day < 10) 
				sb.append('0');
			sb.append(day);
			s = sb.toString();
		}
		catch (Exception e) {}
		return s;
	}
	
	/**
	 * Takes yyyy-mm-dd and returns midnight in the default time zone. Malformed input gives 0.
	 */
	public static long dateToMillis(String date) {
		long l = 0;
		try {
			int year = Integer.parseInt(date.substring(0, 4));
			int month = Integer.parseInt(date.substring(5, 7));
			int day = Integer.parseInt(date.substring(8, 10));
			
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month - 1);
			c.set(Calendar.DAY_OF_MONTH, day);
			l = c.getTimeInMillis();
		}
		catch (Exception e) {}
		return l;
	}
	
	/**
	 * Parses datetime string into 3 components : date, time, gmt ..
	 * @param dtg	string for parsing
	 * @return array of: [0] - date, iso8601 format;
	 * 					 [1] - time, iso8601 format;
	 *					 [2] - gmt;
	 */
	public static String[] parseDateTimeGmt(String dtg) {
		String[] res = new String[3];
		try {
			
			res[0] = dtg.substring(0, 10);	// read date (yyyy-mm-dd)
			// A ':' at index 16 means the time has seconds (hh:mm:ss). Everything after the time
			// is taken as the offset.
			if (dtg.length() > 16 && dtg.charAt(16) == ':') {
				// read ISO8601 full time and GMT string
				res[1] = dtg.substring(11, 19);
				res[2] = dtg.substring(19);
			}
			else { 	
				// read simple time string - hh:mm
				res[1] = dtg.substring(11,16);
				res[2] = dtg.substring(16);
			}
		}
		catch (Exception e) {}
		return res;
	}

	/**
	 * Parses datetime string without accounting GMT
	 * @param isotime string for parsing
	 * @return number of milliseconds
	 */
	public static long parseISOTime(String isotime) {
		return parseDateTime(isotime, false);
	}
	
	/**
	 * Parses datetime string without accounting GMT
	 * @param dtg string for parsing
	 * @return milliseconds
	 */
	public static long parseDateTime(String dtg) {
		return parseDateTime(dtg, false);
	}
	
	/**
	 * Parses datetime string data into long
	 * @param dtg string for parsing
	 * @param withGMT true if accounting GMT, false - no t
	 * @return number of milliseconds; 0 if expt
	 */
	public static long parseDateTime(String dtg, boolean withGMT) {
		long l = 0;
		try {
			String[] arr = parseDateTimeGmt(dtg);
			if (arr[0] != null)
			l += dateToMillis(arr[0]);
			if (arr[1] != null)
				l += timeToMillis(arr[1], true);
			// GMTToMillis returns the offset with its sign and it is added, not subtracted.
			if (withGMT)
				l += GMTToMillis(arr[2]);
		}
		catch (Exception e) {
			l = 0;
		}
		return l;
	}
	
	/**
	 * Returns the millis when time is now
	 * @return current time in millis shifted by the default time zone's raw offset
	 */
	public static long now() {
		Calendar c = Calendar.getInstance(TimeZone.getDefault());
		return c.getTimeInMillis() + c.getTimeZone().getRawOffset();
	}
	
	/**
	 * Integer division truncates toward zero, so a 90 second gap gives 1.
	 */
	public static long getDifferentInMinutes(long time1, long time2) {
		return (time1 - time2) / (1000 * 60);
	}
	
	public static long getDifferentInHours(long time1, long time2) {
		return (time1 - time2) / (1000 * 60 * 60);
	}

	public static long getDifferentInDays(long time1, long time2) {
		return (time1 - time2) / (1000 * 60 * 60 * 24);
	}
}
