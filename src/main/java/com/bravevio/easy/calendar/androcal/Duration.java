package com.bravevio.easy.calendar.androcal;

import com.bravevio.easy.calendar.Model.Calendar.MyDate;

import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * Holds the parts of a duration. Each unit is a separate count and none is normalised, so 90
 * minutes stays as minutes = 90.
 */
public class  Duration {
	boolean negative;
	int weeks;
	int days;
	int hours;
	int minutes;
	int seconds;
	
	public Duration() {};

	// parses a duration string such as "P1W" or "-PT15M"
	public Duration(String value) {
		negative = false;
		weeks = 0;
		days = 0;
		hours = 0;
		minutes = 0;
		seconds = 0;
		String token = null;
		// The delimiters come back as tokens, so each unit letter follows its number and the
		// number is read from lastToken. For example, "-PT15M" gives negative = true and minutes =
		// 15. A unit letter with no number before it makes parseInt throw.
		StringTokenizer t = new StringTokenizer(value, "+-PWDTHMS", true);
		while (t.hasMoreTokens()) {
			String lastToken = token;
			token = t.nextToken();
			if ("+".equals(token)) {
				negative = false;
			} else if ("-".equals(token)) {
				negative = true;
			} else if ("W".equals(token)) {
				weeks = Integer.parseInt(lastToken);
			} else if ("D".equals(token)) {
				days = Integer.parseInt(lastToken);
			} else if ("H".equals(token)) {
				hours = Integer.parseInt(lastToken);
			} else if ("M".equals(token)) {
				minutes = Integer.parseInt(lastToken);
			} else if ("S".equals(token)) {
				seconds = Integer.parseInt(lastToken);
			}
		}
	}

	/**
	 * Adds the counts to start in the default time zone, from weeks down to seconds; a negative
	 * duration subtracts them.
	 */
	public MyDate getTime(MyDate start) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(start.getMillis());
		int sign = negative ? -1 : 1;

		cal.add(Calendar.WEEK_OF_YEAR, sign * weeks);
		cal.add(Calendar.DAY_OF_WEEK, sign * days);
		cal.add(Calendar.HOUR_OF_DAY, sign * hours);
		cal.add(Calendar.MINUTE, sign * minutes);
		cal.add(Calendar.SECOND, sign * seconds);			
		return new MyDate(cal);
	}

	@Override
	public final String toString() {
		// The returned text is the signed total in seconds: 1 week gives "P604800S", -PT15M gives
		// "-P900S". When weeks > 0, days and time parts are not counted. The long factors keep the
		// products from overflowing int.
		long totalSeconds = 0;
		StringBuffer b = new StringBuffer();
		if (negative) {
			b.append('-');
		}
		b.append('P');
		if (weeks > 0) {
			b.append(weeks);
			b.append('W');
			totalSeconds += weeks * 7L * 24L * 60L * 60L;
		} else {
			if (days > 0) {
				b.append(days);
				b.append('D');
				totalSeconds += days * 24L * 60L * 60L;
			}
			if (hours > 0 || minutes > 0 || seconds > 0) {
				b.append('T');
				if (hours > 0) {
					b.append(hours);
					b.append('H');
					totalSeconds += hours * 60L * 60L;
				}
				if (minutes > 0) {
					b.append(minutes);
					b.append('M');
					totalSeconds += minutes * 60L;
				}
				if (seconds > 0) {
					b.append(seconds);
					b.append('S');
					totalSeconds += seconds;
				}
			}
		}
		
		return (negative ? "-" : "") + "P" + totalSeconds + "S";
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}
	
	
}
