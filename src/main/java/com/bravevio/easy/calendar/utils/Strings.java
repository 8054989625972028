/*
 * Loads the app's interface text for the stored language from a raw resource picked by name, and
 * offers sorted language names with their three-letter codes for choosing one. loadLanguage reads
 * that resource one line at a time into the shared STRINGS array, indexed by StringsNames ordinal,
 * and get triggers the load on first use. The language code is read from DBHandler and written
 * back on any fallback, so falling back to the device language or English also changes the stored
 * choice. LANGUAGES and ISOS are built together, lazily, as parallel arrays.
 */
package com.bravevio.easy.calendar.utils;

import android.content.Context;

import com.bravevio.easy.calendar.R;
import com.bravevio.easy.calendar.database.DBHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;
import java.util.Vector;

public class Strings {
	/**
	 * One slot per StringsNames constant, so the text for a constant sits at that constant's
	 * ordinal.
	 */
	private static int SIZE = StringsNames.values().length;
	public static String[] STRINGS = null;
	private static String[] LANGUAGES = null;
	private static String[] ISOS = null;

	public static String getLanguageStr() {

		String iso = DBHandler.getInstance().getLanguage();
		for (Locale loc : Locale.getAvailableLocales()) {

			// The stored value is a three-letter ISO 639 code, so the first locale with the same
			// code supplies the display name.
			if (loc.getISO3Language().equals(iso))
				return loc.getDisplayLanguage();
		}
		return Locale.getDefault().getDisplayLanguage();
	}

	public static String[] getLanguageList() {
		if (LANGUAGES == null)
			loadLanguagesAndIsos();
		return LANGUAGES;
	}

	/**
	 * get language iso string
	 */
	public static String getLanguageIso(String languageName) {
		if (ISOS == null)
			loadLanguagesAndIsos();

		int i = 0;
		// LANGUAGES and ISOS share positions, so the index of the matching name picks its code; an
		// unknown name yields the device default's code.
		for (String language : LANGUAGES) {
			if (language.equals(languageName))
				return ISOS[i];
			i++;
		}
		return Locale.getDefault().getISO3Language();
	}

	/**
	 * load languages and isos
	 */
	private static void loadLanguagesAndIsos() {
		Vector<String> locs = new Vector<String>();
		for (Locale loc : Locale.getAvailableLocales()) {

			// in case language evaluate to be equal
			// (the root locale, with no language, splits to nothing and is left out)
			if (!locs.contains(loc.getDisplayLanguage() + "###" + loc.getISO3Language()) && loc.getISO3Language().length() > 0) {
				locs.add(loc.getDisplayLanguage() + "###" + loc.getISO3Language());
			}
		}

		// Sorting the joined "name###code" entries orders by display name first, so both arrays
		// end up alphabetical by name while keeping each pair aligned.
		Collections.sort(locs);
		LANGUAGES = new String[locs.size()];
		ISOS = new String[locs.size()];
		int i = 0;
		for (String entry : locs) {
			String[] spl = entry.split("###");
			LANGUAGES[i] = spl[0];
			ISOS[i] = spl[1];
			i++;
		}
	}

	public static void loadLanguage(Context context) {
		String lan = DBHandler.getInstance().getLanguage();
		// Looks up a field such as strings_heb on R.raw by reflection; -1 means no resource for
		// that code.
		int resid = getResId("strings_" + lan, context, R.raw.class);
		// Fallback order is stored language, then device language, then English, storing whichever
		// is tried.
		if (resid == -1) {
			resid = getResId("strings_" + Locale.getDefault().getISO3Language(), context, R.raw.class);
			DBHandler.getInstance().changeLanguage(Locale.getDefault().getISO3Language());
		}
		if (resid == -1) {
			resid = getResId("strings_eng", context, R.raw.class);
			DBHandler.getInstance().changeLanguage("eng");

		}
		InputStream inputStream = context.getResources().openRawResource(resid);
		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);
		STRINGS = new String[SIZE];
		int i = 0;
		// These fourteen slots alternate full and short names, but the file holds one line per
		// day, so each line fills two slots.
		int weekDayStart = StringsNames.SUNDAY_FULL.ordinal();
		int weekDayEnd = StringsNames.SATURDAY_SHORT.ordinal();
		String[] hebShortDays = { "א", "ב", "ג", "ד", "ה", "ו", "ש" };

		// The language whose file is read, after any fallback above
		lan = DBHandler.getInstance().getLanguage();
		boolean isHeb = lan.equals("heb");
		try (buffreader) {
			String line;
			while ((line = buffreader.readLine()) != null) {
				// week days: the file holds only the full name, the short name is derived from it
				if (i >= weekDayStart && i <= weekDayEnd) {
					STRINGS[i] = line;
					if (isHeb)
						STRINGS[i + 1] = hebShortDays[(i - weekDayStart) / 2];
					else if (lan.equals("zho") || lan.equals("ara")) {
						int len = STRINGS[i].length();
						STRINGS[i + 1] = STRINGS[i].substring(len - 2, len);
					} else if (lan.equals("tha")) {
						int len = STRINGS[i].length();
						STRINGS[i + 1] = STRINGS[i].substring(len - 3, len);
					} else
						STRINGS[i + 1] = STRINGS[i].substring(0, 2);
					i += 2;
					continue;
				}
				STRINGS[i] = line;
				i++;
			}
		} catch (Exception e) {
			// Any read or open failure stores English and reloads from the start.
			DBHandler.getInstance().changeLanguage("eng");
			Strings.loadLanguage(context);
		}
	}

	public static String get(Context context, StringsNames name) {
		if (STRINGS == null)
			loadLanguage(context);
		return STRINGS[name.ordinal()];
	}

	public static int getResId(String variableName, Context context, Class<?> c) {
		int resId = -1;
		try {
			Field idField = c.getDeclaredField(variableName);
			// The field is static, so the object passed to getInt is ignored.
			resId = idField.getInt(idField);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resId;
	}
}
