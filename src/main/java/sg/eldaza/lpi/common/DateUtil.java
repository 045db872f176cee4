/*
 * Date helpers built on SimpleDateFormat and Calendar: format patterns, parsing and formatting,
 * date arithmetic, field extraction, whole-day differences and label lookups for weekdays and
 * months. Each call makes its own formatter or Calendar in the default time zone and locale.
 * Months are 0-based to match Calendar.MONTH, so the month label maps and getMonth use the same
 * keys.
 */
package sg.eldaza.lpi.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DateUtil {

	public static final String DATE_YYYYMMDD_FORMAT = "yyyy-MM-dd";
	public static final String DATE_YYYYMMDDHHMMSS_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_DDMMMYYYY_FORMAT = "dd-MMM-yyyy";
	public static final String DATE_DDMMYYYY_FORMAT = "dd-MM-yyyy";
	public static final String DATE_DDMMM_FORMAT = "dd-MMM";
	public static final String DATE_DDMMYY_HHMMSS_FORMAT = "dd-MM-yy HH:mm:ss";
	public static final String DATE_MMMDD_FORMAT = "MMM-dd";
	/**
	 * The pattern contains a newline, so formatted output spans two lines.
	 */
	public static final String DATE_DDMMMYYYY_BEAK_HHMMSS_FORMAT = "dd MMM yyyy\nHH:mm:ss";
	public static final String DATE_HHMM_FORMAT = "HH:mm";
	public static final String DATE_DDMMMYY_HHMM_FORMAT = "dd MMM yy HH:mm";
	public static final String DATE_DDMMMYYYY_HHMM_FORMAT = "dd MMM yyyy HH:mm";
	public static final String DATE_DDMMM_HHMM_FORMAT = "dd-MMM HH:mm:ss";
	public static final String DATE_DDMMMMM_FORMAT = "dd MMMM";
	/**
	 * Milliseconds in a day: 1000 × 60 × 60 × 24 = 86,400,000, stored as a double.
	 */
	private static final double ONE_DAY = 1000 * 60 * 60 * 24;
	
	public static String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat(DateUtil.DATE_HHMM_FORMAT); 
		// Gives the current time of day in 24-hour form, e.g. "14:05".
		return formatter.format(new java.util.Date());
	}
	
	public static java.util.Date convert(String inputDate, String inputFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(inputFormat); 
		java.util.Date result = null;
		try {
			// parse reads from the start of the string and may ignore trailing text that does not
			// fit the pattern.
			result = formatter.parse(inputDate);
		} catch (ParseException pe) {
			// unparseable input yields null
		}
		// Returns null when the input cannot be parsed, so callers must check for null.
		return result;
	} 
	
	public static String convert(java.util.Date input, String outputFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(outputFormat); 
		return formatter.format(input);
	} 

	public static java.util.Date getSysdateWithoutTime() {
		java.util.Calendar today = java.util.Calendar.getInstance(); 
		today.set(java.util.Calendar.HOUR, 0);
		today.set(java.util.Calendar.MINUTE, 0);
		today.set(java.util.Calendar.SECOND, 0);
		// Setting the 12-hour HOUR to 0 together with AM gives midnight of today.
		today.set(java.util.Calendar.AM_PM, java.util.Calendar.AM);
		today.set(java.util.Calendar.MILLISECOND, 0);
		
		return today.getTime();
	}

	public static java.util.Date addDay(java.util.Date refDate, int amt) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(refDate);
		// The add methods leave refDate unchanged and return a new Date; a negative amt moves
		// back, and Calendar rolls larger fields, e.g. one day after the last day of a month lands
		// on the 1st.
		cal.add(Calendar.DATE, amt);
		
		return cal.getTime();
	}

	public static java.util.Date addHour(java.util.Date refDate, int amt) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(refDate);
		cal.add(Calendar.HOUR, amt);
		
		return cal.getTime();
	}
	
	public static java.util.Date addMinute(java.util.Date refDate, int amt) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(refDate);
		cal.add(Calendar.MINUTE, amt);
		
		return cal.getTime();
	}

	public static int getYear(java.util.Date date) {
		java.util.Calendar temp = java.util.Calendar.getInstance();
		temp.setTime(date);
		return temp.get(java.util.Calendar.YEAR);
	}
	
	public static int getMonth(java.util.Date date) {
		java.util.Calendar temp = java.util.Calendar.getInstance();
		temp.setTime(date);
		// 0-based: January is 0 and December is 11.
		return temp.get(java.util.Calendar.MONTH);
	}
	
	public static int getDay(java.util.Date date) {
		java.util.Calendar temp = java.util.Calendar.getInstance();
		temp.setTime(date);
		return temp.get(java.util.Calendar.DAY_OF_MONTH);
	}
	
	public static int getHour(java.util.Date date) {
		java.util.Calendar temp = java.util.Calendar.getInstance();
		temp.setTime(date);
		// 24-hour value, 0 to 23.
		return temp.get(java.util.Calendar.HOUR_OF_DAY);
	}
	
	public static int getMinutes(java.util.Date date) {
		java.util.Calendar temp = java.util.Calendar.getInstance();
		temp.setTime(date);
		return temp.get(java.util.Calendar.MINUTE);
	}
	
	/**
	 * Clones both inputs, clears their time of day, then steps forward one day at a time until the
	 * end is reached. For example, 23:00 on one day to 01:00 the next day counts 1. The result is
	 * 0 when the end is on the same day or earlier, and the loop grows with the gap.
	 */
	public static int differenceInDays(final Calendar startDate, final Calendar endDate) {
		Calendar calendar = removeTime((Calendar)startDate.clone());
		Calendar calendar1 = removeTime((Calendar)endDate.clone());
		Calendar date = (Calendar)calendar.clone();
		int daysBetween = 0;
		while (date.before(calendar1)) {
			date.add(Calendar.DATE, 1);
			daysBetween++;
		}
		return daysBetween;
	}
	
	/**
	 * Changes and returns the same Calendar it was given.
	 */
	public static Calendar removeTime(Calendar cal) {
		cal.set(Calendar.HOUR_OF_DAY, 0); //set hours to zero
		cal.set(Calendar.MINUTE, 0); // set minutes to zero
		cal.set(Calendar.SECOND, 0); //set seconds to zero
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}
	
	/**
	 * General form of addDay, addHour and addMinute: calendarType is a Calendar field constant
	 * such as Calendar.DATE.
	 */
	public static java.util.Date add(java.util.Date refDate, int calendarType, int amt) {
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(refDate);
		cal.add(calendarType, amt);
		
		return cal.getTime();
	}
	
	public static int getDayOfWeek(java.util.Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Follows Calendar numbering, 1 for Sunday through 7 for Saturday, which are the keys of
		// the short weekday labels.
		return c.get(Calendar.DAY_OF_WEEK);
	}
	
	private static Map<Integer,String> DAY_OF_WEEK_SHORT_LABEL_MAP = new HashMap<Integer,String>();
	static {
		DAY_OF_WEEK_SHORT_LABEL_MAP.put(Calendar.SUNDAY, "Sun");
		DAY_OF_WEEK_SHORT_LABEL_MAP.put(Calendar.MONDAY, "Mon");
		DAY_OF_WEEK_SHORT_LABEL_MAP.put(Calendar.TUESDAY, "Tue");
		DAY_OF_WEEK_SHORT_LABEL_MAP.put(Calendar.WEDNESDAY, "Wed");
		DAY_OF_WEEK_SHORT_LABEL_MAP.put(Calendar.THURSDAY, "Thu");
		DAY_OF_WEEK_SHORT_LABEL_MAP.put(Calendar.FRIDAY, "Fri");
		DAY_OF_WEEK_SHORT_LABEL_MAP.put(Calendar.SATURDAY, "Sat");
	}
	public static String getDayOfWeekShortLabel(Integer dayOfWeek) {
		// Returns null for values outside 1 to 7.
		return DAY_OF_WEEK_SHORT_LABEL_MAP.get(dayOfWeek);
	}
	
	private static Map<Integer,String> MONTH_LONG_LABEL_MAP = new HashMap<Integer,String>();
	static {
		MONTH_LONG_LABEL_MAP.put(0, "January");
		MONTH_LONG_LABEL_MAP.put(1, "February");
		MONTH_LONG_LABEL_MAP.put(2, "March");
		MONTH_LONG_LABEL_MAP.put(3, "April");
		MONTH_LONG_LABEL_MAP.put(4, "May");
		MONTH_LONG_LABEL_MAP.put(5, "June");
		MONTH_LONG_LABEL_MAP.put(6, "July");
		MONTH_LONG_LABEL_MAP.put(7, "August");
		MONTH_LONG_LABEL_MAP.put(8, "September");
		MONTH_LONG_LABEL_MAP.put(9, "October");
		MONTH_LONG_LABEL_MAP.put(10, "November");
		MONTH_LONG_LABEL_MAP.put(11, "December");
	}
	
	private static Map<Integer,String> MONTH_SHORT_LABEL_MAP = new HashMap<Integer,String>();
	static {
		MONTH_SHORT_LABEL_MAP.put(0, "Jan");
		MONTH_SHORT_LABEL_MAP.put(1, "Feb");
		MONTH_SHORT_LABEL_MAP.put(2, "Mar");
		MONTH_SHORT_LABEL_MAP.put(3, "Apr");
		MONTH_SHORT_LABEL_MAP.put(4, "May");
		MONTH_SHORT_LABEL_MAP.put(5, "Jun");
		MONTH_SHORT_LABEL_MAP.put(6, "Jul");
		MONTH_SHORT_LABEL_MAP.put(7, "Aug");
		MONTH_SHORT_LABEL_MAP.put(8, "Sep");
		MONTH_SHORT_LABEL_MAP.put(9, "Oct");
		MONTH_SHORT_LABEL_MAP.put(10, "Nov");
		MONTH_SHORT_LABEL_MAP.put(11, "Dec");
	}
	// returns 0 when the month name is unknown
	public static Integer getMonthLongInteger(String month) {
		Set<Integer> keys = DateUtil.MONTH_LONG_LABEL_MAP.keySet();
		Iterator<Integer> it = keys.iterator();
		Integer key = 0;
		while (it.hasNext()) {
			key =  it.next();
			if (DateUtil.getMonthLongLabel(key).equals(month)) {
				return key;
			}
		}
		return 0;
	}
	public static String getMonthLongLabel(Integer month) {
		// Returns null for values outside 0 to 11.
		return MONTH_LONG_LABEL_MAP.get(month);
	}
	
	public static String getMonthShortLabel(Integer month) {
		return MONTH_SHORT_LABEL_MAP.get(month);
	}
	
	/**
	 * Changes the given Date in place. For a date in April it builds the 1st of April, adds a
	 * month to get the 1st of May, then subtracts a day to get the 30th of April at midnight.
	 */
	public static void toLastDayOfMonth(Date date) {
		// Convert to the last day of the month
		Calendar dateCleared = Calendar.getInstance();
		// clear zeroes every field, so the result has no time of day.
		dateCleared.clear();
		dateCleared.set(getYear(date), getMonth(date), 1);
		dateCleared.add(Calendar.MONTH, 1);
		dateCleared.add(Calendar.DAY_OF_MONTH, -1);
		date.setTime(dateCleared.getTimeInMillis());
	}
	
}
