/*
 * Unit tests for AInstance: how one day's instances sort, the time text shown for each day an
 * instance covers, and which fields decide equality. The instance helper builds each occurrence
 * from Julian days and minutes of the day.
 */
package com.bravevio.easy.calendar.androcal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.bravevio.easy.calendar.utils.Strings;
import com.bravevio.easy.calendar.utils.StringsNames;

public class AInstanceTest {
	/**
	 * A Julian day number, used for the startDay and endDay fields.
	 */
	private static final int DAY = 2456367;

	private static AInstance instance(long eventId, int startDay, int endDay, int startMinute, int endMinute) {
		// begin and end are minutes counted from Julian day zero, not milliseconds, so they keep
		// the same order as the day and minute fields.
		long begin = startDay * 1440L + startMinute;
		return new AInstance(eventId * 100, eventId, startDay, endDay, startMinute, endMinute, begin, endDay * 1440L + endMinute);
	}

	@Test
	public void dayOrderPutsWholeDaysFirstThenStartAndEndOnThatDay() {
		AInstance late = instance(1, DAY, DAY, 600, 660);
		AInstance early = instance(2, DAY, DAY, 480, 900);
		AInstance earlyShort = instance(3, DAY, DAY, 480, 540);
		// Runs from 20:00 on the day before to 00:30 on DAY.
		AInstance fromYesterday = instance(4, DAY - 1, DAY, 1200, 30);
		AInstance allDay = instance(5, DAY, DAY, 720, 780);
		allDay.setAllDay(true);
		List<AInstance> day = Arrays.asList(late, early, earlyShort, fromYesterday, allDay);
		Collections.sort(day, new AInstanceDayComparator(DAY));
		// All-day comes first even though it starts at 12:00. The carried-over instance comes
		// next. Then the two 08:00 starts, the earlier end (540) before 900, and last the 10:00
		// one.
		assertEquals(Arrays.asList(allDay, fromYesterday, earlyShort, early, late), day);
	}

	@Test
	public void timeTextIsThePartOnThatDayOrTheAllDayString() {
		// toTimeString takes the all-day text from Strings.STRINGS, so a fresh array sized to
		// StringsNames is filled first.
		Strings.STRINGS = new String[StringsNames.values().length];
		Strings.STRINGS[StringsNames.ALL_DAY.ordinal()] = "All day";
		// 1320 is 22:00 on DAY, and the instance ends at 01:30 on the next day.
		AInstance night = instance(1, DAY, DAY + 1, 1320, 90);
		assertEquals("22:00 - 24:00", night.toTimeString(null, DAY));
		assertEquals("00:00 - 01:30", night.toTimeString(null, DAY + 1));
		// A null all-day flag counts as not all-day.
		night.setAllDay(null);
		assertEquals("22:00 - 24:00", night.toTimeString(null, DAY));
		night.setAllDay(true);
		// == requires the very String in the table to be returned, not a copy.
		assertTrue(night.toTimeString(null, DAY) == Strings.STRINGS[StringsNames.ALL_DAY.ordinal()]);
	}

	@Test
	public void sameOccurrenceIsEqualWhateverItsRowId() {
		AInstance a = new AInstance(1L, 7L, DAY, DAY, 60, 120, 1000L, 2000L);
		// Only the first argument, the row id, differs from a.
		AInstance b = new AInstance(99L, 7L, DAY, DAY, 60, 120, 1000L, 2000L);
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		// Differs from a only in end, which is enough to make them unequal.
		assertTrue(!a.equals(new AInstance(1L, 7L, DAY, DAY, 60, 120, 1000L, 3000L)));
	}
}
