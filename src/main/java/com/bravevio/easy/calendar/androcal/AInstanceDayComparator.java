/*
 * Sorts AInstance objects through compareByDay, using the day given at construction; a pair that
 * is not two AInstance objects compares as -1.
 */
package com.bravevio.easy.calendar.androcal;

import java.util.Comparator;

public class AInstanceDayComparator implements Comparator {
	int julian = -1;
	public AInstanceDayComparator(int julDay) {
		julian = julDay;
	}
	public int compare(Object arg0, Object arg1) {
		if(!(arg0 instanceof AInstance) || !(arg1 instanceof AInstance)) return -1;
		return ((AInstance)arg0).compareByDay((AInstance)arg1, julian);
	}

}
