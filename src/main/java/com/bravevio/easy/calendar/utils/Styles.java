/*
 * Holds, as static state, one color table per numbered theme, maps the chosen theme to localized
 * names, and tracks whether buttons get rounded corners or a border. loadStyle reads the selected
 * theme number from DBHandler and builds eleven maps from StyleType to a color value, in
 * theme-number order. getColor looks up the selected map at that number minus one, and builds the
 * table on first use if nothing has loaded it. The two name methods and the cached name array turn
 * theme numbers into text through Strings. Separately, initBorderRadiusStyle copies a stored
 * radius/border code into two flags, which getRadius and getBorder turn into pixel sizes.
 */
package com.bravevio.easy.calendar.utils;

import android.content.Context;

import com.bravevio.easy.calendar.Main;
import com.bravevio.easy.calendar.Model.Views.DesignedButton;
import com.bravevio.easy.calendar.Model.Views.InstanceView;
import com.bravevio.easy.calendar.database.DBHandler;

import java.util.HashMap;
import java.util.Vector;

/**
 * All members are static, so the class is used without instances and every caller shares one theme
 * table, one name cache and one pair of border flags.
 */
public class Styles {

	/**
	 * Theme numbers as stored through DBHandler.getStyle. getColor reads the palette at number
	 * minus one, so 1 through 11 each select one of the maps built in loadStyle. In this class
	 * CLEAN (0) serves only as a radius/border code and as the default case of the name switches.
	 */
	public static final int CLEAN = 0;
	public static final int APEX = 1;
	public static final int ROUND = 2;
	public static final int PINK = 3;
	public static final int BLUE = 4;
	public static final int BROWN = 5;
	/**
	 * Theme 6 reads palette index 5, whose colors are drawn at random each time loadStyle runs.
	 */
	public static final int RANDOM = 6;
	public static final int HOLO = 7;
	public static final int Strawberry = 8;
	public static final int Wood = 9;
	public static final int Sky = 10;
	public static final int Garden = 11;
	
	/**
	 * Equal to the number of maps loadStyle adds and to the highest theme number, Garden. Here it
	 * is only the Vector's starting capacity, so a new theme also needs a map added in number
	 * order, a case in both getStyleStr switches and an entry in both name arrays.
	 */
	public static final int THEMES_SIZE = 11; // Number of styles
	
	/**
	 * Radius/border codes, sharing one number space with CLEAN (0) and ROUND (2): 0 means neither,
	 * 1 border only, 2 rounded only and 3 both. The values read as flags (1 for border, 2 for
	 * radius), though initBorderRadiusStyle matches whole values.
	 */
	public static final int ROUNDNBORDER = 3;
	public static final int BORDER = 1;
	
	/**
	 * Both flags stay false until initBorderRadiusStyle runs, and only that method changes them.
	 */
	private static boolean hasRadius = false;
	private static boolean hasBorder = false;
	
	/**
	 * Cached localized theme names for a chooser list; null until getStyleNames or
	 * onLanguageChange fills it.
	 */
	private static String[] StylesNames = null;

	/**
	 * One map per theme; list position is the theme number minus one. Null means the table has not
	 * been built yet.
	 */
	static Vector<HashMap<StyleType, Integer>> styles = null;
	/**
	 * -1 marks "not loaded yet"; getColor and getColorByStyle test it to decide whether to call
	 * loadStyle first.
	 */
	static int mainStyle = -1;

	/**
	 * Rereads the selected theme and replaces the whole table with freshly built maps. Because the
	 * themes are found by position, the order of the styles.add calls below fixes which number
	 * selects which palette. Moving one block renumbers every theme after it.
	 */
	public static void loadStyle(Context c) {

		// Read with no range check, so later lookups rely on the stored value being 1 to 11; 0 or
		// anything above 11 would index outside the list.
		mainStyle = DBHandler.getInstance().getStyle();
		// Capacity only; the list still starts empty and grows through add.
		styles = new Vector<HashMap<StyleType, Integer>>(THEMES_SIZE);

		// Index 0, theme 1 (APEX), named Easy by getStyleStr. Every map must hold each StyleType
		// that callers pass to getColor: a missing key makes get return null, and the intValue
		// call there then throws NullPointerException.
		HashMap<StyleType, Integer> style = new HashMap<StyleType, Integer>();
		styles.add(style);

		style.put(StyleType.AddTitle, EasyColors.getColorId(EasyColors.DarkGray));
		style.put(StyleType.AddSubTitle,
				EasyColors.getColorId(EasyColors.LightGrey));
		style.put(StyleType.AddEndTimeButton, EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.Background,
				EasyColors.getColorId(EasyColors.WhiteSmoke));
		style.put(StyleType.DayFree, EasyColors.getColorId(EasyColors.Silver));
		style.put(StyleType.DayTitle,
				EasyColors.getColorId(EasyColors.LightSkyBlue));
		style.put(StyleType.BoldDay, EasyColors.getColorId(EasyColors.Green));
		// MainAdd, MainDrop, TaskDelete, TaskEdit and WeekUndo take the same colors in all ten
		// fixed palettes (Green, BurlyWood, LightRed, BurlyWood, IndianRed). Changing one of them
		// for every theme means editing ten maps.
		style.put(StyleType.MainAdd, EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.MainChooser,
				EasyColors.getColorId(EasyColors.Bisque));
		style.put(StyleType.MainDrop,
				EasyColors.getColorId(EasyColors.BurlyWood));
		style.put(StyleType.MainTitle,
				EasyColors.getColorId(EasyColors.WhiteSmoke));
		style.put(StyleType.MonthDay,
				EasyColors.getColorId(EasyColors.WhiteSmoke));
		style.put(StyleType.MonthTitle,
				EasyColors.getColorId(EasyColors.LightRed));
		style.put(StyleType.TaskDelete,
				EasyColors.getColorId(EasyColors.LightRed));
		style.put(StyleType.TaskEdit,
				EasyColors.getColorId(EasyColors.BurlyWood));
		style.put(StyleType.TaskInfo, EasyColors.getColorId(EasyColors.Gray0));
		style.put(StyleType.TaskTime, EasyColors.getColorId(EasyColors.Blue3));
		style.put(StyleType.TaskTitle, EasyColors.getColorId(EasyColors.Gray1));
		style.put(StyleType.TaskBackground,
				EasyColors.getColorId(EasyColors.Gray6));
		style.put(StyleType.WeekAdd, EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.WeekTitle,
				EasyColors.getColorId(EasyColors.Lavender));
		style.put(StyleType.WeekUndo,
				EasyColors.getColorId(EasyColors.IndianRed));
		style.put(StyleType.SettingsLowerButtons,
				EasyColors.getColorId(EasyColors.Gray0));
		style.put(StyleType.SettingsTopButtons,
				EasyColors.getColorId(EasyColors.Blue0));
		style.put(StyleType.SettingsChoosersButtons,
				EasyColors.getColorId(EasyColors.Bisque));
		style.put(StyleType.SettingsChoosersButtonsPressed,
				EasyColors.getColorId(EasyColors.Brown0));
		style.put(StyleType.FullMonthTextColor,
				EasyColors.getColorId(EasyColors.Black));

		// Index 1, theme 2 (ROUND), which getStyleStr names STYLE_GREEN; built mostly from the
		// numbered Green shades.
		style = new HashMap<StyleType, Integer>();
		styles.add(style);

		style.put(StyleType.AddTitle, EasyColors.getColorId(EasyColors.Green2));
		style.put(StyleType.AddSubTitle,
				EasyColors.getColorId(EasyColors.Green6));
		style.put(StyleType.AddEndTimeButton,
				EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.Background, EasyColors.getColorId(EasyColors.Green1));
		style.put(StyleType.DayFree, EasyColors.getColorId(EasyColors.Green5));
		style.put(StyleType.DayTitle, EasyColors.getColorId(EasyColors.Green4));
		style.put(StyleType.BoldDay,
				EasyColors.getColorId(EasyColors.DarkGreen));
		style.put(StyleType.MainAdd, EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.MainChooser,
				EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.MainDrop,
				EasyColors.getColorId(EasyColors.BurlyWood));
		style.put(StyleType.MainTitle,
				EasyColors.getColorId(EasyColors.Green1));
		style.put(StyleType.MonthDay,
				EasyColors.getColorId(EasyColors.Green0));
		style.put(StyleType.MonthTitle,
				EasyColors.getColorId(EasyColors.Green4));
		style.put(StyleType.TaskDelete,
				EasyColors.getColorId(EasyColors.LightRed));
		style.put(StyleType.TaskEdit,
				EasyColors.getColorId(EasyColors.BurlyWood));
		style.put(StyleType.TaskInfo,
				EasyColors.getColorId(EasyColors.Green0));
		style.put(StyleType.TaskTime,
				EasyColors.getColorId(EasyColors.Green3));
		style.put(StyleType.TaskTitle,
				EasyColors.getColorId(EasyColors.Green2));
		style.put(StyleType.TaskBackground,
				EasyColors.getColorId(EasyColors.Green4));
		style.put(StyleType.WeekAdd, EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.WeekTitle,
				EasyColors.getColorId(EasyColors.Green0));
		style.put(StyleType.WeekUndo,
				EasyColors.getColorId(EasyColors.IndianRed));
		style.put(StyleType.SettingsLowerButtons,
				EasyColors.getColorId(EasyColors.Green1));
		style.put(StyleType.SettingsTopButtons,
				EasyColors.getColorId(EasyColors.Green0));
		style.put(StyleType.SettingsChoosersButtons,
				EasyColors.getColorId(EasyColors.Green2));
		style.put(StyleType.SettingsChoosersButtonsPressed,
				EasyColors.getColorId(EasyColors.Green3));
		style.put(StyleType.FullMonthTextColor,
				EasyColors.getColorId(EasyColors.Green));

		// Index 2, theme 3 (PINK), built from pink and red shades.
		style = new HashMap<StyleType, Integer>();
		styles.add(style);

		style.put(StyleType.AddTitle, EasyColors.getColorId(EasyColors.LightPink));
		style.put(StyleType.AddSubTitle,
				EasyColors.getColorId(EasyColors.SoftPink));
		style.put(StyleType.AddEndTimeButton,
				EasyColors.getColorId(EasyColors.BrightRed));
		style.put(StyleType.Background,
				EasyColors.getColorId(EasyColors.BackgroundPink));
		style.put(StyleType.DayFree,
				EasyColors.getColorId(EasyColors.SoftPink));
		style.put(StyleType.DayTitle,
				EasyColors.getColorId(EasyColors.GumPink));
		style.put(StyleType.BoldDay, EasyColors.getColorId(EasyColors.Red));
		style.put(StyleType.MainAdd, EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.MainChooser,
				EasyColors.getColorId(EasyColors.IndianRed));
		style.put(StyleType.MainDrop,
				EasyColors.getColorId(EasyColors.BurlyWood));
		style.put(StyleType.MainTitle,
				EasyColors.getColorId(EasyColors.BackgroundPink));
		style.put(StyleType.MonthDay,
				EasyColors.getColorId(EasyColors.VeryLightCoral));
		style.put(StyleType.MonthTitle,
				EasyColors.getColorId(EasyColors.IndianRed));
		style.put(StyleType.TaskDelete,
				EasyColors.getColorId(EasyColors.LightRed));
		style.put(StyleType.TaskEdit,
				EasyColors.getColorId(EasyColors.BurlyWood));
		style.put(StyleType.TaskInfo,
				EasyColors.getColorId(EasyColors.VeryLightPink));
		style.put(StyleType.TaskTime,
				EasyColors.getColorId(EasyColors.PaleVioletRed));
		style.put(StyleType.TaskTitle,
				EasyColors.getColorId(EasyColors.LightPink));
		style.put(StyleType.TaskBackground,
				EasyColors.getColorId(EasyColors.VeryLightCoral));
		style.put(StyleType.WeekAdd, EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.WeekTitle,
				EasyColors.getColorId(EasyColors.BrightRed));
		style.put(StyleType.WeekUndo,
				EasyColors.getColorId(EasyColors.IndianRed));
		style.put(StyleType.SettingsLowerButtons,
				EasyColors.getColorId(EasyColors.VeryLightCoral));
		style.put(StyleType.SettingsTopButtons,
				EasyColors.getColorId(EasyColors.VeryLightCoral));
		style.put(StyleType.SettingsChoosersButtons,
				EasyColors.getColorId(EasyColors.LightPink));
		style.put(StyleType.SettingsChoosersButtonsPressed,
				EasyColors.getColorId(EasyColors.PaleVioletRed));
		style.put(StyleType.FullMonthTextColor,
				EasyColors.getColorId(EasyColors.Red));

		// Index 3, theme 4 (BLUE), built from the numbered Blue shades.
		style = new HashMap<StyleType, Integer>();
		styles.add(style);

		style.put(StyleType.AddTitle, EasyColors.getColorId(EasyColors.Blue2));
		style.put(StyleType.AddSubTitle,
				EasyColors.getColorId(EasyColors.Blue6));
		style.put(StyleType.AddEndTimeButton,
				EasyColors.getColorId(EasyColors.Blue));
		style.put(StyleType.Background, EasyColors.getColorId(EasyColors.Blue1));
		style.put(StyleType.DayFree, EasyColors.getColorId(EasyColors.Blue5));
		style.put(StyleType.DayTitle, EasyColors.getColorId(EasyColors.Blue4));
		style.put(StyleType.BoldDay, EasyColors.getColorId(EasyColors.Blue));
		style.put(StyleType.MainAdd, EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.MainChooser,
				EasyColors.getColorId(EasyColors.Blue));
		style.put(StyleType.MainDrop,
				EasyColors.getColorId(EasyColors.BurlyWood));
		style.put(StyleType.MainTitle,
				EasyColors.getColorId(EasyColors.Blue1));
		style.put(StyleType.MonthDay, EasyColors.getColorId(EasyColors.Blue0));
		style.put(StyleType.MonthTitle,
				EasyColors.getColorId(EasyColors.Blue4));
		style.put(StyleType.TaskDelete,
				EasyColors.getColorId(EasyColors.LightRed));
		style.put(StyleType.TaskEdit,
				EasyColors.getColorId(EasyColors.BurlyWood));
		style.put(StyleType.TaskInfo, EasyColors.getColorId(EasyColors.Blue0));
		style.put(StyleType.TaskTime, EasyColors.getColorId(EasyColors.Blue3));
		style.put(StyleType.TaskTitle, EasyColors.getColorId(EasyColors.Blue2));
		style.put(StyleType.TaskBackground,
				EasyColors.getColorId(EasyColors.Blue5));
		style.put(StyleType.WeekAdd, EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.WeekTitle, EasyColors.getColorId(EasyColors.Blue0));
		style.put(StyleType.WeekUndo,
				EasyColors.getColorId(EasyColors.IndianRed));
		style.put(StyleType.SettingsLowerButtons,
				EasyColors.getColorId(EasyColors.Blue1));
		style.put(StyleType.SettingsTopButtons,
				EasyColors.getColorId(EasyColors.Blue0));
		style.put(StyleType.SettingsChoosersButtons,
				EasyColors.getColorId(EasyColors.Blue2));
		style.put(StyleType.SettingsChoosersButtonsPressed,
				EasyColors.getColorId(EasyColors.Blue3));
		style.put(StyleType.FullMonthTextColor,
				EasyColors.getColorId(EasyColors.Blue));

		// Index 4, theme 5 (BROWN), built from the numbered Brown shades.
		style = new HashMap<StyleType, Integer>();
		styles.add(style);

		style.put(StyleType.AddTitle, EasyColors.getColorId(EasyColors.Brown2));
		style.put(StyleType.AddSubTitle,
				EasyColors.getColorId(EasyColors.Brown6));
		style.put(StyleType.AddEndTimeButton,
				EasyColors.getColorId(EasyColors.Brown));
		style.put(StyleType.Background, EasyColors.getColorId(EasyColors.Brown1));
		style.put(StyleType.DayFree, EasyColors.getColorId(EasyColors.Brown5));
		style.put(StyleType.DayTitle, EasyColors.getColorId(EasyColors.Brown4));
		style.put(StyleType.BoldDay,
				EasyColors.getColorId(EasyColors.Brown7));
		style.put(StyleType.MainAdd, EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.MainChooser,
				EasyColors.getColorId(EasyColors.Brown));
		style.put(StyleType.MainDrop,
				EasyColors.getColorId(EasyColors.BurlyWood));
		style.put(StyleType.MainTitle,
				EasyColors.getColorId(EasyColors.Brown1));
		style.put(StyleType.MonthDay, EasyColors.getColorId(EasyColors.Brown0));
		style.put(StyleType.MonthTitle,
				EasyColors.getColorId(EasyColors.Brown4));
		style.put(StyleType.TaskDelete,
				EasyColors.getColorId(EasyColors.LightRed));
		style.put(StyleType.TaskEdit,
				EasyColors.getColorId(EasyColors.BurlyWood));
		style.put(StyleType.TaskInfo,
				EasyColors.getColorId(EasyColors.Brown0));
		style.put(StyleType.TaskTime, EasyColors.getColorId(EasyColors.Brown3));
		style.put(StyleType.TaskTitle, EasyColors.getColorId(EasyColors.Brown2));
		style.put(StyleType.TaskBackground,
				EasyColors.getColorId(EasyColors.Brown4));
		// The only fixed palette whose WeekAdd is not Green; here it uses the theme's own Brown.
		style.put(StyleType.WeekAdd, EasyColors.getColorId(EasyColors.Brown));
		style.put(StyleType.WeekTitle, EasyColors.getColorId(EasyColors.Brown0));
		style.put(StyleType.WeekUndo,
				EasyColors.getColorId(EasyColors.IndianRed));
		style.put(StyleType.SettingsLowerButtons,
				EasyColors.getColorId(EasyColors.Brown1));
		style.put(StyleType.SettingsTopButtons,
				EasyColors.getColorId(EasyColors.Brown0));
		style.put(StyleType.SettingsChoosersButtons,
				EasyColors.getColorId(EasyColors.Brown2));
		style.put(StyleType.SettingsChoosersButtonsPressed,
				EasyColors.getColorId(EasyColors.Brown3));
		style.put(StyleType.FullMonthTextColor,
				EasyColors.getColorId(EasyColors.Brown));

		// Index 5, theme 6 (RANDOM). Each key gets its own EasyColors.random() call and stores the
		// result as returned, without getColorId. Since changeStyle reruns loadStyle, these colors
		// are redrawn on every reload.
		style = new HashMap<StyleType, Integer>();
		styles.add(style);

		style.put(StyleType.AddTitle, EasyColors.random());
		style.put(StyleType.AddSubTitle, EasyColors.random());
		style.put(StyleType.AddEndTimeButton, EasyColors.random());
		style.put(StyleType.Background, EasyColors.random());
		style.put(StyleType.DayFree, EasyColors.random());
		style.put(StyleType.DayTitle, EasyColors.random());
		style.put(StyleType.BoldDay, EasyColors.random());
		style.put(StyleType.MainAdd, EasyColors.random());
		style.put(StyleType.MainChooser, EasyColors.random());
		style.put(StyleType.MainDrop, EasyColors.random());
		style.put(StyleType.MainTitle, EasyColors.random());
		style.put(StyleType.MonthDay, EasyColors.random());
		style.put(StyleType.MonthTitle, EasyColors.random());
		style.put(StyleType.TaskDelete, EasyColors.random());
		style.put(StyleType.TaskEdit, EasyColors.random());
		style.put(StyleType.TaskInfo, EasyColors.random());
		style.put(StyleType.TaskTime, EasyColors.random());
		style.put(StyleType.TaskTitle, EasyColors.random());
		style.put(StyleType.TaskBackground, EasyColors.random());
		style.put(StyleType.WeekAdd, EasyColors.random());
		style.put(StyleType.WeekTitle, EasyColors.random());
		style.put(StyleType.WeekUndo, EasyColors.random());
		style.put(StyleType.SettingsLowerButtons, EasyColors.random());
		style.put(StyleType.SettingsTopButtons, EasyColors.random());
		style.put(StyleType.SettingsChoosersButtons, EasyColors.random());
		style.put(StyleType.SettingsChoosersButtonsPressed, EasyColors.random());
		style.put(StyleType.FullMonthTextColor, EasyColors.random());

		/* Holo style */
		style = new HashMap<StyleType, Integer>();
		// Index 6, theme 7 (HOLO), which getStyleStr names Bright; gray shades on a WhiteSmoke
		// background.
		styles.add(style);
		style.put(StyleType.AddTitle, EasyColors.getColorId(EasyColors.Gray3));
		style.put(StyleType.AddSubTitle,
				EasyColors.getColorId(EasyColors.Gray1));
		style.put(StyleType.AddEndTimeButton, EasyColors.getColorId(EasyColors.Gray));
		style.put(StyleType.Background,
				EasyColors.getColorId(EasyColors.WhiteSmoke));
		style.put(StyleType.DayFree, EasyColors.getColorId(EasyColors.Gray1));
		style.put(StyleType.DayTitle,
				EasyColors.getColorId(EasyColors.Gray2));
		style.put(StyleType.BoldDay, EasyColors.getColorId(EasyColors.Gray));
		style.put(StyleType.MainAdd, EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.MainChooser,
				EasyColors.getColorId(EasyColors.Gray));
		style.put(StyleType.MainDrop,
				EasyColors.getColorId(EasyColors.BurlyWood));
		style.put(StyleType.MainTitle,
				EasyColors.getColorId(EasyColors.Gray1));
		style.put(StyleType.MonthDay,
				EasyColors.getColorId(EasyColors.WhiteSmoke));
		style.put(StyleType.MonthTitle,
				EasyColors.getColorId(EasyColors.Gray3));
		style.put(StyleType.TaskDelete,
				EasyColors.getColorId(EasyColors.LightRed));
		style.put(StyleType.TaskEdit,
				EasyColors.getColorId(EasyColors.BurlyWood));
		// Palettes 6 to 10 share TaskInfo White, TaskTitle WhiteSmoke, TaskBackground Gray4,
		// WeekTitle Gray0, MainTitle Gray1 and MonthDay WhiteSmoke. They differ mainly in their
		// accent shades.
		style.put(StyleType.TaskInfo, EasyColors.getColorId(EasyColors.White));
		style.put(StyleType.TaskTime, EasyColors.getColorId(EasyColors.Gray3));
		style.put(StyleType.TaskTitle,
				EasyColors.getColorId(EasyColors.WhiteSmoke));
		style.put(StyleType.TaskBackground,
				EasyColors.getColorId(EasyColors.Gray4));
		style.put(StyleType.WeekAdd, EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.WeekTitle,
				EasyColors.getColorId(EasyColors.Gray0));
		style.put(StyleType.WeekUndo,
				EasyColors.getColorId(EasyColors.IndianRed));
		style.put(StyleType.SettingsLowerButtons,
				EasyColors.getColorId(EasyColors.Gray0));
		style.put(StyleType.SettingsTopButtons,
				EasyColors.getColorId(EasyColors.Gray2));
		style.put(StyleType.SettingsChoosersButtons,
				EasyColors.getColorId(EasyColors.Gray2));
		style.put(StyleType.SettingsChoosersButtonsPressed,
				EasyColors.getColorId(EasyColors.Gray3));
		style.put(StyleType.FullMonthTextColor,
				EasyColors.getColorId(EasyColors.Gray));

		// Index 7, theme 8 (Strawberry); pink and red accents over the shared light layout.
		style = new HashMap<StyleType, Integer>();
		styles.add(style);

		style.put(StyleType.AddTitle, EasyColors.getColorId(EasyColors.GumPink));
		style.put(StyleType.AddSubTitle,
				EasyColors.getColorId(EasyColors.BrightRed));
		style.put(StyleType.AddEndTimeButton,
				EasyColors.getColorId(EasyColors.BrightRed));
		style.put(StyleType.Background,
				EasyColors.getColorId(EasyColors.BackgroundPink));
		style.put(StyleType.DayFree,
				EasyColors.getColorId(EasyColors.GumPink));
		style.put(StyleType.DayTitle,
				EasyColors.getColorId(EasyColors.LightRed));
		style.put(StyleType.BoldDay, EasyColors.getColorId(EasyColors.Red));
		style.put(StyleType.MainAdd, EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.MainChooser,
				EasyColors.getColorId(EasyColors.IndianRed));
		style.put(StyleType.MainDrop,
				EasyColors.getColorId(EasyColors.BurlyWood));
		style.put(StyleType.MainTitle,
				EasyColors.getColorId(EasyColors.Gray1));
		style.put(StyleType.MonthDay,
				EasyColors.getColorId(EasyColors.WhiteSmoke));
		style.put(StyleType.MonthTitle,
				EasyColors.getColorId(EasyColors.GumPink));
		style.put(StyleType.TaskDelete,
				EasyColors.getColorId(EasyColors.LightRed));
		style.put(StyleType.TaskEdit,
				EasyColors.getColorId(EasyColors.BurlyWood));
		style.put(StyleType.TaskInfo, EasyColors.getColorId(EasyColors.White));
		style.put(StyleType.TaskTime, EasyColors.getColorId(EasyColors.GumPink));
		style.put(StyleType.TaskTitle,
				EasyColors.getColorId(EasyColors.WhiteSmoke));
		style.put(StyleType.TaskBackground,
				EasyColors.getColorId(EasyColors.Gray4));
		style.put(StyleType.WeekAdd, EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.WeekTitle,
				EasyColors.getColorId(EasyColors.Gray0));
		style.put(StyleType.WeekUndo,
				EasyColors.getColorId(EasyColors.IndianRed));
		style.put(StyleType.SettingsLowerButtons,
				EasyColors.getColorId(EasyColors.VeryLightCoral));
		style.put(StyleType.SettingsTopButtons,
				EasyColors.getColorId(EasyColors.GumPink));
		style.put(StyleType.SettingsChoosersButtons,
				EasyColors.getColorId(EasyColors.LightPink));
		style.put(StyleType.SettingsChoosersButtonsPressed,
				EasyColors.getColorId(EasyColors.PaleVioletRed));
		style.put(StyleType.FullMonthTextColor,
				EasyColors.getColorId(EasyColors.GumPink));

		// Index 8, theme 9 (Wood); Brown accents over the shared light layout.
		style = new HashMap<StyleType, Integer>();
		styles.add(style);

		style.put(StyleType.AddTitle, EasyColors.getColorId(EasyColors.Brown3));
		style.put(StyleType.AddSubTitle,
				EasyColors.getColorId(EasyColors.Brown1));
		style.put(StyleType.AddEndTimeButton, EasyColors.getColorId(EasyColors.Brown));
		style.put(StyleType.Background,
				EasyColors.getColorId(EasyColors.WhiteSmoke));
		style.put(StyleType.DayFree, EasyColors.getColorId(EasyColors.Brown1));
		style.put(StyleType.DayTitle,
				EasyColors.getColorId(EasyColors.Brown2));
		style.put(StyleType.BoldDay, EasyColors.getColorId(EasyColors.Brown));
		style.put(StyleType.MainAdd, EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.MainChooser,
				EasyColors.getColorId(EasyColors.Brown));
		style.put(StyleType.MainDrop,
				EasyColors.getColorId(EasyColors.BurlyWood));
		style.put(StyleType.MainTitle,
				EasyColors.getColorId(EasyColors.Gray1));
		style.put(StyleType.MonthDay,
				EasyColors.getColorId(EasyColors.WhiteSmoke));
		style.put(StyleType.MonthTitle,
				EasyColors.getColorId(EasyColors.Brown3));
		style.put(StyleType.TaskDelete,
				EasyColors.getColorId(EasyColors.LightRed));
		style.put(StyleType.TaskEdit,
				EasyColors.getColorId(EasyColors.BurlyWood));
		style.put(StyleType.TaskInfo, EasyColors.getColorId(EasyColors.White));
		style.put(StyleType.TaskTime, EasyColors.getColorId(EasyColors.Brown3));
		style.put(StyleType.TaskTitle,
				EasyColors.getColorId(EasyColors.WhiteSmoke));
		style.put(StyleType.TaskBackground,
				EasyColors.getColorId(EasyColors.Gray4));
		style.put(StyleType.WeekAdd, EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.WeekTitle,
				EasyColors.getColorId(EasyColors.Gray0));
		style.put(StyleType.WeekUndo,
				EasyColors.getColorId(EasyColors.IndianRed));
		style.put(StyleType.SettingsLowerButtons,
				EasyColors.getColorId(EasyColors.Brown1));
		style.put(StyleType.SettingsTopButtons,
				EasyColors.getColorId(EasyColors.Brown2));
		style.put(StyleType.SettingsChoosersButtons,
				EasyColors.getColorId(EasyColors.Brown2));
		style.put(StyleType.SettingsChoosersButtonsPressed,
				EasyColors.getColorId(EasyColors.Brown3));
		style.put(StyleType.FullMonthTextColor,
				EasyColors.getColorId(EasyColors.Brown2));

		// Index 9, theme 10 (Sky); Blue accents over the shared light layout.
		style = new HashMap<StyleType, Integer>();
		styles.add(style);

		style.put(StyleType.AddTitle, EasyColors.getColorId(EasyColors.Blue3));
		style.put(StyleType.AddSubTitle,
				EasyColors.getColorId(EasyColors.Blue1));
		style.put(StyleType.AddEndTimeButton, EasyColors.getColorId(EasyColors.Blue6));
		style.put(StyleType.Background,
				EasyColors.getColorId(EasyColors.WhiteSmoke));
		style.put(StyleType.DayFree, EasyColors.getColorId(EasyColors.Blue1));
		style.put(StyleType.DayTitle,
				EasyColors.getColorId(EasyColors.Blue2));
		style.put(StyleType.BoldDay, EasyColors.getColorId(EasyColors.Blue));
		style.put(StyleType.MainAdd, EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.MainChooser,
				EasyColors.getColorId(EasyColors.Blue6));
		style.put(StyleType.MainDrop,
				EasyColors.getColorId(EasyColors.BurlyWood));
		style.put(StyleType.MainTitle,
				EasyColors.getColorId(EasyColors.Gray1));
		style.put(StyleType.MonthDay,
				EasyColors.getColorId(EasyColors.WhiteSmoke));
		style.put(StyleType.MonthTitle,
				EasyColors.getColorId(EasyColors.Blue3));
		style.put(StyleType.TaskDelete,
				EasyColors.getColorId(EasyColors.LightRed));
		style.put(StyleType.TaskEdit,
				EasyColors.getColorId(EasyColors.BurlyWood));
		style.put(StyleType.TaskInfo, EasyColors.getColorId(EasyColors.White));
		style.put(StyleType.TaskTime, EasyColors.getColorId(EasyColors.Blue3));
		style.put(StyleType.TaskTitle,
				EasyColors.getColorId(EasyColors.WhiteSmoke));
		style.put(StyleType.TaskBackground,
				EasyColors.getColorId(EasyColors.Gray4));
		style.put(StyleType.WeekAdd, EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.WeekTitle,
				EasyColors.getColorId(EasyColors.Gray0));
		style.put(StyleType.WeekUndo,
				EasyColors.getColorId(EasyColors.IndianRed));
		style.put(StyleType.SettingsLowerButtons,
				EasyColors.getColorId(EasyColors.Blue1));
		style.put(StyleType.SettingsTopButtons,
				EasyColors.getColorId(EasyColors.Blue2));
		style.put(StyleType.SettingsChoosersButtons,
				EasyColors.getColorId(EasyColors.Blue3));
		style.put(StyleType.SettingsChoosersButtonsPressed,
				EasyColors.getColorId(EasyColors.Blue3));
		style.put(StyleType.FullMonthTextColor,
				EasyColors.getColorId(EasyColors.Blue3));

		// Index 10, theme 11 (Garden); Green accents. As the last map added, it makes 11 the
		// highest theme number getColor can serve.
		style = new HashMap<StyleType, Integer>();
		styles.add(style);

		style.put(StyleType.AddTitle, EasyColors.getColorId(EasyColors.Green3));
		style.put(StyleType.AddSubTitle,
				EasyColors.getColorId(EasyColors.Green2));
		style.put(StyleType.AddEndTimeButton, EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.Background,
				EasyColors.getColorId(EasyColors.WhiteSmoke));
		style.put(StyleType.DayFree, EasyColors.getColorId(EasyColors.Green2));
		style.put(StyleType.DayTitle,
				EasyColors.getColorId(EasyColors.Green2));
		style.put(StyleType.BoldDay, EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.MainAdd, EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.MainChooser,
				EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.MainDrop,
				EasyColors.getColorId(EasyColors.BurlyWood));
		style.put(StyleType.MainTitle,
				EasyColors.getColorId(EasyColors.Gray1));
		style.put(StyleType.MonthDay,
				EasyColors.getColorId(EasyColors.WhiteSmoke));
		style.put(StyleType.MonthTitle,
				EasyColors.getColorId(EasyColors.Green3));
		style.put(StyleType.TaskDelete,
				EasyColors.getColorId(EasyColors.LightRed));
		style.put(StyleType.TaskEdit,
				EasyColors.getColorId(EasyColors.BurlyWood));
		style.put(StyleType.TaskInfo, EasyColors.getColorId(EasyColors.White));
		style.put(StyleType.TaskTime, EasyColors.getColorId(EasyColors.Green3));
		style.put(StyleType.TaskTitle,
				EasyColors.getColorId(EasyColors.WhiteSmoke));
		style.put(StyleType.TaskBackground,
				EasyColors.getColorId(EasyColors.Gray4));
		style.put(StyleType.WeekAdd, EasyColors.getColorId(EasyColors.Green));
		style.put(StyleType.WeekTitle,
				EasyColors.getColorId(EasyColors.Gray0));
		style.put(StyleType.WeekUndo,
				EasyColors.getColorId(EasyColors.IndianRed));
		style.put(StyleType.SettingsLowerButtons,
				EasyColors.getColorId(EasyColors.Green0));
		style.put(StyleType.SettingsTopButtons,
				EasyColors.getColorId(EasyColors.Green2));
		style.put(StyleType.SettingsChoosersButtons,
				EasyColors.getColorId(EasyColors.Green2));
		style.put(StyleType.SettingsChoosersButtonsPressed,
				EasyColors.getColorId(EasyColors.Green3));
		style.put(StyleType.FullMonthTextColor,
				EasyColors.getColorId(EasyColors.Green3));
	}

	/**
	 * Rebuilds the whole table through loadStyle, which rereads the theme from DBHandler, so the
	 * new theme must be stored before this call. It also redraws the random palette. Only the
	 * static table changes here; unlike changeBorderRadiusStyle, nothing is notified.
	 */
	public static void changeStyle(Context c) {
		loadStyle(c);
	}

	/**
	 * Returns the color for one element in the selected theme. For example, with mainStyle 3 the
	 * lookup reads styles.get(2), the pink map, and Background yields the id for BackgroundPink.
	 */
	public static int getColor(Context c, StyleType type) {
		// Both markers are set together by loadStyle, so after the first build this check normally
		// skips the reload.
		if (mainStyle == -1 || styles == null)
			loadStyle(c);

		// Unboxing the map value throws NullPointerException if the key is absent, and get throws
		// if mainStyle minus one is outside 0 to 10.
		return (styles.get(mainStyle - 1).get(type)).intValue();
	}

	/**
	 * Same lookup as getColor, but for any theme number passed in instead of the selected one;
	 * mainStyle is not changed. For example, style 11 reads styles.get(10), the Garden map. The
	 * Integer is unboxed, so it must not be null, and it uses the same 1-based numbering.
	 */
	public static int getColorByStyle(Context c, StyleType type, Integer style) {
		if (mainStyle == -1 || styles == null)
			loadStyle(c);

		return (styles.get(style.intValue() - 1).get(type)).intValue();
	}

	/**
	 * Reads the stored theme from DBHandler on every call rather than using mainStyle, so the name
	 * tracks the database even before loadStyle has run.
	 */
	public static String getStyleStr(Context c) {
		String s;
		
		int userStyle = DBHandler.getInstance().getStyle();

		switch (userStyle) {
		// APEX is labelled Easy and HOLO below is labelled Bright, so the constant names and the
		// shown names differ; ROUND is labelled STYLE_GREEN.
		case APEX:
			s = Strings.get(c, StringsNames.Easy);
			break;
		case ROUND:
			s = Strings.get(c, StringsNames.STYLE_GREEN);
			break;
		case PINK:
			s = Strings.get(c, StringsNames.STYLE_PINK);
			break;
		case BLUE:
			s = Strings.get(c, StringsNames.STYLE_BLUE);
			break;
		case BROWN:
			s = Strings.get(c, StringsNames.STYLE_BROWN);
			break;
		case RANDOM:
			s = Strings.get(c, StringsNames.STYLE_RANDOM);
			break;
		case HOLO:
			s = Strings.get(c, StringsNames.Bright);
			break;
		case Strawberry:
			s = Strings.get(c, StringsNames.Strawberry);
			break;
		case Wood:
			s = Strings.get(c, StringsNames.Wood);
			break;
		case Sky:
			s = Strings.get(c, StringsNames.Sky);
			break;
		case Garden:
			s = Strings.get(c, StringsNames.Garden);
			break;
		// Covers CLEAN (0) and any out-of-range number, which therefore show the same label as
		// theme 1.
		default:
			s = Strings.get(c, StringsNames.Easy);
		}

		return s;

	}
	
	/**
	 * Same number-to-name table as the one-argument overload, applied to a given theme number; the
	 * two switches must be kept in step.
	 */
	public static String getStyleStr(Context c, int style) {
		String s;
		
		switch (style) {
			case APEX:
				s = Strings.get(c, StringsNames.Easy);
				break;
			case ROUND:
				s = Strings.get(c, StringsNames.STYLE_GREEN);
				break;
			case PINK:
				s = Strings.get(c, StringsNames.STYLE_PINK);
				break;
			case BLUE:
				s = Strings.get(c, StringsNames.STYLE_BLUE);
				break;
			case BROWN:
				s = Strings.get(c, StringsNames.STYLE_BROWN);
				break;
			case RANDOM:
				s = Strings.get(c, StringsNames.STYLE_RANDOM);
				break;
			case HOLO:
				s = Strings.get(c, StringsNames.Bright);
				break;
			case Strawberry:
				s = Strings.get(c, StringsNames.Strawberry);
				break;
			case Wood:
				s = Strings.get(c, StringsNames.Wood);
				break;
			case Sky:
				s = Strings.get(c, StringsNames.Sky);
				break;
			case Garden:
				s = Strings.get(c, StringsNames.Garden);
				break;
			default:
				s = Strings.get(c, StringsNames.Easy);
		}
	
		return s;
	
	}
	/**
	 * Copies the stored radius/border code into the two flags. For example, code 3 (ROUNDNBORDER)
	 * sets both, so getRadius returns DesignedButton.RADIUS and getBorder returns
	 * DesignedButton.STROKE. There is no default case, so an unknown code leaves the flags as they
	 * were. Until this first runs, both flags are false.
	 */
	public static void initBorderRadiusStyle() {
		int rb = DBHandler.getInstance().getRadiusBorderStyle();

		switch (rb) {

		case CLEAN:
			hasRadius = false;
			hasBorder = false;
			break;
		// ROUND is the theme constant 2, reused here as the radius-only code.
		case ROUND:
			hasRadius = true;
			hasBorder = false;
			break;
		case BORDER:
			hasRadius = false;
			hasBorder = true;
			break;
		case ROUNDNBORDER:
			hasRadius = true;
			hasBorder = true;
			break;
		}
	}

	/**
	 * Stores the code, rereads it into the flags, then notifies InstanceView. The database write
	 * must come first because initBorderRadiusStyle reads back from DBHandler. The flags are set
	 * before the notification, so any code it runs that queries hasRadius or getRadius sees the
	 * new values.
	 */
	public static void changeBorderRadiusStyle(int rb) {
		DBHandler.getInstance().changeRadiusBorderStyle(rb);
		initBorderRadiusStyle();
		InstanceView.onBorderRadiusStyleChanged();
	}

	/**
	 * Returns the cached flag without touching the database; it reflects the last
	 * initBorderRadiusStyle call.
	 */
	public static boolean hasRadius() {

		return Styles.hasRadius;
	}

	public static boolean hasBorder() {

		return Styles.hasBorder;
	}

	/**
	 * Gives a size that can be used directly: DesignedButton.RADIUS when rounding is on, otherwise
	 * 0, so callers need no separate check.
	 */
	public static int getRadius()
	{
		if(Styles.hasRadius)
			return DesignedButton.RADIUS;
		else
			return 0; 
	}
	
	/**
	 * DesignedButton.STROKE when borders are on, otherwise 0, following the same pattern as
	 * getRadius.
	 */
	public static int getBorder()
	{
		if(Styles.hasBorder)
			return DesignedButton.STROKE;
		else
			return 0;
	}
	
	/**
	 * Array positions do not follow theme numbers. Position 1 is Bright (theme 7, HOLO) and the
	 * last is Random (theme 6), while getColor's index 1 is theme 2's green palette. Code that
	 * turns a chosen position into a theme number needs its own mapping.
	 */
	public static String[] getStyleNames(Context c)
	{

		// Built once here; rebuilt only when the language changes.
		if(Styles.StylesNames == null)
		{
			// Pro status is checked only when the array is built, so a later change in status
			// shows only after onLanguageChange rebuilds it.
			if(Main.isProVersion())
			{
				Styles.StylesNames = new String[] {
						Strings.get(c, StringsNames.Easy),
						Strings.get(c, StringsNames.Bright),
						Strings.get(c, StringsNames.STYLE_GREEN),
						Strings.get(c, StringsNames.STYLE_PINK),
						Strings.get(c, StringsNames.STYLE_BLUE),
						Strings.get(c, StringsNames.STYLE_BROWN),
						Strings.get(c, StringsNames.Strawberry),
						Strings.get(c, StringsNames.Wood),
						Strings.get(c, StringsNames.Sky),
						Strings.get(c, StringsNames.Garden),
						Strings.get(c, StringsNames.STYLE_RANDOM) };
			}
			else
			{
				// Same eleven entries in the same order. The four themes numbered 8 to 11
				// (Strawberry, Wood, Sky, Garden) get " - " and the Upgrade text appended.
				Styles.StylesNames = new String[] {
						Strings.get(c, StringsNames.Easy),
						Strings.get(c, StringsNames.Bright),
						Strings.get(c, StringsNames.STYLE_GREEN),
						Strings.get(c, StringsNames.STYLE_PINK),
						Strings.get(c, StringsNames.STYLE_BLUE),
						Strings.get(c, StringsNames.STYLE_BROWN),
						Strings.get(c, StringsNames.Strawberry) + " - " + Strings.get(c, StringsNames.Upgrade),
						Strings.get(c, StringsNames.Wood) + " - " + Strings.get(c, StringsNames.Upgrade),
						Strings.get(c, StringsNames.Sky) + " - " + Strings.get(c, StringsNames.Upgrade),
						Strings.get(c, StringsNames.Garden) + " - " + Strings.get(c, StringsNames.Upgrade),
						Strings.get(c, StringsNames.STYLE_RANDOM) };
			}
		}

		// Returns the cached array itself, so changes a caller makes to it are seen by every later
		// caller.
		return Styles.StylesNames;
	}
	
	/**
	 * Rebuilds the name cache unconditionally with the current language's strings and a fresh pro
	 * check. It must list the same entries in the same order as getStyleNames, or chooser
	 * positions would mean different themes depending on which method built the cache.
	 */
	public static void onLanguageChange(Context c)
	{
		if(Main.isProVersion())
		{
			Styles.StylesNames = new String[] {
					Strings.get(c, StringsNames.Easy),
					Strings.get(c, StringsNames.Bright),
					Strings.get(c, StringsNames.STYLE_GREEN),
					Strings.get(c, StringsNames.STYLE_PINK),
					Strings.get(c, StringsNames.STYLE_BLUE),
					Strings.get(c, StringsNames.STYLE_BROWN),
					Strings.get(c, StringsNames.Strawberry),
					Strings.get(c, StringsNames.Wood),
					Strings.get(c, StringsNames.Sky),
					Strings.get(c, StringsNames.Garden),
					Strings.get(c, StringsNames.STYLE_RANDOM) };
		}
		else
		{
			// Non-pro list, with the Upgrade suffix on the same four entries as in getStyleNames.
			Styles.StylesNames = new String[] {
					Strings.get(c, StringsNames.Easy),
					Strings.get(c, StringsNames.Bright),
					Strings.get(c, StringsNames.STYLE_GREEN),
					Strings.get(c, StringsNames.STYLE_PINK),
					Strings.get(c, StringsNames.STYLE_BLUE),
					Strings.get(c, StringsNames.STYLE_BROWN),
					Strings.get(c, StringsNames.Strawberry) + " - " + Strings.get(c, StringsNames.Upgrade),
					Strings.get(c, StringsNames.Wood) + " - " + Strings.get(c, StringsNames.Upgrade),
					Strings.get(c, StringsNames.Sky) + " - " + Strings.get(c, StringsNames.Upgrade),
					Strings.get(c, StringsNames.Garden) + " - " + Strings.get(c, StringsNames.Upgrade),
					Strings.get(c, StringsNames.STYLE_RANDOM) };
		}
	}
}
