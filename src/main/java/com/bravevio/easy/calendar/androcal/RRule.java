/*
 * Parses and builds iCalendar-style recurrence rules with FREQ, INTERVAL, COUNT, UNTIL, BYDAY,
 * BYMONTHDAY and BYMONTH parts, storing each as an int where -1 or 0 means unset. The string
 * constructor parses once through parseRule; getRRuleValue returns that text, or, when there is
 * none, builds it from fields filled by the setters and caches it in val. Frequency index 0 to 3
 * lines up FREQLIST, ReadableFREQ, Freqs and the localized names in getFreqStr. Weekday index 0 to
 * 6 follows BYDAYLIST, starting on Sunday.
 */
package com.bravevio.easy.calendar.androcal;

import android.content.Context;
import android.text.TextUtils;

import com.bravevio.easy.calendar.Model.Calendar.MyDate;
import com.bravevio.easy.calendar.utils.Strings;
import com.bravevio.easy.calendar.utils.StringsNames;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class RRule {
	public enum Freqs {
		Daily,
		Weekly,
		Monthly,
		Yearly
	};

	/**
	 * parseRule stores the index of the FREQ value in this list, so an unknown value gives freq
	 * -1.
	 */
	public static String[] FREQLIST = {
		"DAILY",
		"WEEKLY",
		"MONTHLY",
		"YEARLY"
	};

	public static String[] ReadableFREQ = {
		"Daily",
		"Weekly",
		"Monthly",
		"Yearly"
	};

	/**
	 * Index 0 is Sunday and 6 is Saturday; the same index is used for byDays and both ByDayWeekDay
	 * fields.
	 */
	public static String[] BYDAYLIST = {
		"SU",
		"MO",
		"TU",
		"WE",
		"TH",
		"FR",
		"SA"
	};

	/**
	 * Keys are found with indexOf anywhere in the text, and each value starts at the key length
	 * plus one for '=', e.g. INTERVAL at start+9.
	 */
	private static String INTERVAL = "INTERVAL"; 
	private static String FREQ = "FREQ";
	private static String COUNT = "COUNT";
	private static String UNTIL = "UNTIL";
	private static String BYDAY = "BYDAY";
	private static String BYMONTHDAY = "BYMONTHDAY";
	private static String BYMONTH = "BYMONTH";

	private String val;
	/**
	 * Set true whenever a FREQ key is found, even when its value is not in FREQLIST.
	 */
	private boolean correctRule = false;
	private int freq = -1;
	private int interval = -1;
	private int count = -1;
	private MyDate until = null;
	// A month day or an ordinal is never 0, so 0 is unset; -1 is the last day or weekday.
	private int bymonthday = 0;

	/**
	 * Monthly BYDAY ordinal, such as 2 for the second or -1 for the last; 0 is unset.
	 */
	private int monthByDayNum = 0;
	private int monthByDayWeekDay = -1;
	
	/**
	 * Month number as written in the text, counted from 1; hasByMonth treats anything below 1 as
	 * unset.
	 */
	int bymonth = -1;
	private int yearByDayWeekDay = -1;
	private int yearByDayNum = 0;

	/**
	 * Weekly BYDAY weekday indexes; after parsing they are in BYDAYLIST order.
	 */
	private List<Integer> byDays; // weekDays

	public RRule ()
	{
		byDays = new Vector<Integer>();
	}

	public RRule ( String value)
	{
		val = value;
		byDays = new Vector<Integer>();
		parseRule();
	}

	private void parseRule(){
		int start, end;
		// A null or empty value leaves every default and correctRule false.
		if (!TextUtils.isEmpty(val)){
			start = val.indexOf(FREQ);
			if (start!=-1){
				String str;
				end = val.indexOf(";", start);
				if (end==-1){
					end = val.length();
				}
				// +5 skips "FREQ="; e.g. "FREQ=WEEKLY;INTERVAL=2" gives "WEEKLY" and freq 1.
				str = val.substring(start+5, end);
				freq = Arrays.asList(FREQLIST).indexOf(str);
				start = val.indexOf(INTERVAL);
				if (start!=-1){
					end = val.indexOf(";", start);
					if (end==-1){
						end = val.length();
					}
					// A non-numeric value makes parseInt throw, and the exception leaves the
					// constructor.
					interval =  Integer.parseInt(val.substring(start+9, end));
				}
				start = val.indexOf(COUNT);
				if (start!=-1){
					end = val.indexOf(";", start);
					if (end==-1){
						end = val.length();
					}
					count =  Integer.parseInt(val.substring(start+6, end));
				}
				start = val.indexOf(UNTIL);
				if (start!=-1){
					end = val.indexOf(";", start);
					if (end==-1){
						end = val.length();
					}
					// Only the leading yyyyMMdd digits are read; any time part after them is
					// ignored and the date gets hour and minute 0.
					str = val.substring(start+6, end);
					int year = Integer.parseInt(str.substring(0, 4));
					int month =Integer.parseInt(str.substring(4, 6));
					int day =Integer.parseInt(str.substring(6, 8));
					until = new MyDate(day, month, year, 0, 0);
				}
				// BYDAY is read as a weekday list only for WEEKLY; under DAILY it is ignored.
				if (freq==1){ //WEEKLY
					start = val.indexOf(BYDAY);
					if (start!=-1){
						end = val.indexOf(";", start);
						if (end==-1){
							end = val.length();
						}
						str = val.substring(start+6, end);
						for (int i=0; i<BYDAYLIST.length;i++){
							// Matching with contains loses the text order: "BYDAY=FR,MO" gives [1,
							// 5].
							if (str.contains(BYDAYLIST[i])){
								byDays.add(i);
							}
						}
					}
				} else if (freq==2){ //MONTHLY
					// For monthly rules BYMONTHDAY takes precedence, and BYDAY is read only when
					// it is absent.
					start = val.indexOf(BYMONTHDAY);
					if (start!=-1){
						end = val.indexOf(";", start);
						if (end==-1){
							end = val.length();
						}
						// +11 skips "BYMONTHDAY="; e.g. "BYMONTHDAY=-1" gives -1.
						bymonthday =  Integer.parseInt(val.substring(start+11, end));
					} else {
						start = val.indexOf(BYDAY);
						if (start!=-1){
							end = val.indexOf(";", start);
							if (end==-1){
								end = val.length();
							}
							str = val.substring(start+6, end);
							// Expects a signed ordinal then a two-letter day: "2TU" gives 2 and 2,
							// "-1FR" gives -1 and 5.
							monthByDayNum = Integer.parseInt(str.substring(0, str.length() - 2));
							monthByDayWeekDay = Arrays.asList(BYDAYLIST).indexOf(str.substring(str.length() - 2));
						}
					}
				} else if (freq==3){ //YEARLY
					start = val.indexOf(BYMONTHDAY);
					// end stays -1 when there is no BYMONTHDAY, which selects the plain BYMONTH
					// search below.
					end = -1;
					if (start!=-1){
						end = val.indexOf(";", start);
						if (end==-1){
							end = val.length();
						}
						bymonthday =  Integer.parseInt(val.substring(start+11, end));
					}

					// indexOf("BYMONTH") also matches inside "BYMONTHDAY". After a BYMONTHDAY, the
					// search therefore starts past its value. If nothing is found there, "BYMONTH="
					// may come before it; any parse failure is caught, leaving bymonth at -1.
					if (end!=-1)
					{
						start = val.indexOf(BYMONTH, end);
						if (start==-1)
							start = val.indexOf(BYMONTH + "=");
					}
					else
					{
						start = val.indexOf(BYMONTH);
					}
					if (start!=-1){
						try
						{
							end = val.indexOf(";", start);
							if (end==-1){
								end = val.length();
							}
							// +8 skips "BYMONTH="; e.g. "BYMONTH=12" gives 12.
							bymonth =  Integer.parseInt(val.substring(start+8, end));
						} catch (Exception e)
						{
							
						}
					}
					start = val.indexOf(BYDAY);
					if (start!=-1){
						end = val.indexOf(";", start);
						if (end==-1){
							end = val.length();
						}
						str = val.substring(start+6, end);
						// Same ordinal-then-weekday form as the monthly case, e.g. "1SU" gives 1
						// and 0.
						yearByDayNum = Integer.parseInt(str.substring(0, str.length() - 2));
						yearByDayWeekDay = Arrays.asList(BYDAYLIST).indexOf(str.substring(str.length() - 2));
					}
				}
				correctRule = true;
			}
		}
	}

	public String getRRuleValue(){
		// Text from the constructor comes back unchanged, and built text is stored in val, so
		// setter calls made after val is set do not change the result.
		if (TextUtils.isEmpty(val)){
			val ="";
			// With freq unset, the text starts with ';', e.g. only an interval of 2 gives
			// ";INTERVAL=2".
			if (freq>=0){
				val+=FREQ+"="+FREQLIST[freq];
			}
			if (this.hasInterval()){
				val+=";"+INTERVAL+"="+interval;
			}
			// COUNT is written when both are set; UNTIL appears only without a count.
			if (this.hasCount()){
				val+=";"+COUNT+"="+count;
			} else if (this.hasUntil()){
				// Writes yyyyMMdd with zero padding, so month 3 and day 7 give "0307" after the
				// year.
				val+=";"+UNTIL+"="+until.getYear();
				if (until.getMonth()<10){
					val+="0"+until.getMonth();						
				} else {
					val+=until.getMonth();						
				}
				if (until.getDay()<10){
					val+="0"+until.getDay();
				} else {
					val+=until.getDay();
				}				
			}
			switch (freq){
			case 1: //Weekly
				if (hasByDayList()){
					val+=";"+BYDAY+"=";
					for (int day : byDays){
						val+=BYDAYLIST[day]+",";
					}
					// Drops the trailing comma: days [1, 3] give "BYDAY=MO,WE".
					val= val.substring(0, val.length()-1);
				}
				break;
			case 2: //Monthly
				if (this.hasByMonthDay()){
					val+=";"+BYMONTHDAY+"="+this.getByMonthDay();
				} else if (hasMonthByDayNum()){
					// Ordinal followed by the weekday code, e.g. -1 and 5 give "BYDAY=-1FR".
					val+=";"+BYDAY+"="+getMonthByDayNum()+BYDAYLIST[getMonthByDayWeekDay()];
				}
				break;	
			// Yearly rules write each part that is set, in the order BYMONTH, BYMONTHDAY, BYDAY.
			case 3: //Yearly
				if (this.hasByMonth()){
					val+=";"+BYMONTH+"="+getByMonth();
				}
				if (this.hasByMonthDay()){
					val+=";"+BYMONTHDAY+"="+this.getByMonthDay();
				}
				if (hasYearByDayWeekDay()){
					val+=";"+BYDAY+"="+getYearByDayNum()+BYDAYLIST[getYearByDayWeekDay()];
				}
				break;
			}					
		}
		return val;
	}

	public boolean isRuleCorrect(){
		return correctRule;
	}

	public Freqs getFrequency() {
		// Maps the index to the enum constant; -1 gives null.
		return freq >= 0 ? Freqs.values()[freq] : null;
	}

	public String getFreqStr(Context c){
		if (this.getFrequency()!=null) {
			String[] sfreqs = {Strings.get(c,StringsNames.DAILY),
					Strings.get(c,StringsNames.WEEKLY),
					Strings.get(c,StringsNames.MONTHLY),
					Strings.get(c,StringsNames.YEARLY)}; 
			// Localized names follow the same index order as FREQLIST.
			return sfreqs[freq];
		}
		return "";
	}


	public int getInterval() {
		return interval;
	}

	public boolean hasInterval() {
		return interval!=-1;
	}


	public int getCount() {
		return count;
	}

	public boolean hasCount() {
		return count!=-1;
	}


	public MyDate getUntil() {
		return until;
	}

	public boolean hasUntil() {
		return until != null;
	}


	public List<Integer> getWeekByDayList() {
		return byDays;
	}

	public boolean hasByDayList() {
		return byDays.size()!=0;
	}


	public int getByMonthDay() {
		return bymonthday;
	}

	public boolean hasByMonthDay() {
		return bymonthday!=0;
	}

	public int getMonthByDayNum() {
		return monthByDayNum;
	}

	public boolean hasMonthByDayNum() {
		return monthByDayNum!=0;
	}

	public int getMonthByDayWeekDay() {
		return monthByDayWeekDay;
	}

	public boolean hasMonthByDayWeekDay() {
		return monthByDayWeekDay!=-1;
	}

	public int getByMonth() {
		return bymonth;
	}

	public boolean hasByMonth() {
		// Above 0 rather than not -1, so 0 also counts as unset.
		return bymonth>0;
	}
	
	public int getYearByDayWeekDay() {
		return yearByDayWeekDay;
	}

	public boolean hasYearByDayWeekDay() {
		return yearByDayWeekDay>=0;
	}

	public int getYearByDayNum() {
		return yearByDayNum;
	}

	public boolean hasYearByDayNum() {
		return yearByDayNum!=0;
	}

	public void setFreq(int freq) {
		this.freq = freq;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setUntil(MyDate until) {
		this.until = until ;
	}

	/**
	 * Keeps the list passed in, so later changes to it show up in this rule.
	 */
	public void setByDays(List<Integer> days){
		byDays = days;
	}

	public void appendByDay(int d)
	{
		// Covers setByDays(null); duplicates are skipped, so each weekday appears once.
		if (byDays == null)
			byDays = new Vector<Integer>();
		if (!byDays.contains(d))
			byDays.add(d);
	}

	public void setBymonthday(int bymonthday) {
		this.bymonthday = bymonthday;
	}

	public void setMonthByDayNum(int monthByDayNum) {
		this.monthByDayNum = monthByDayNum;
	}

	public void setMonthByDayWeekDay(int monthByDayWeekDay) {
		this.monthByDayWeekDay = monthByDayWeekDay;
	}

	public void setBymonth(int bymonth) {
		this.bymonth = bymonth;
	}

	public void setYearByDayWeekDay(int yearByDayWeekDay) {
		this.yearByDayWeekDay = yearByDayWeekDay;
	}

	public void setYearByDayNum(int yearByDayNum) {
		this.yearByDayNum = yearByDayNum;
	}

	public void setFrequency( Freqs freq) {
		// Stores the ordinal, which getRRuleValue uses as an index into FREQLIST, so both must
		// keep the same order.
		this.freq = freq.ordinal();
	}

}
