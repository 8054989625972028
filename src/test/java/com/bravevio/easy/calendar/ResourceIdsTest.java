/*
 * Checks the hand-kept R class against the R.java that aapt wrote under target/aapt-r. One regex
 * matches either a nested class header or an int field, and each field's hex value must equal the
 * same field of R$type, read by reflection.
 */
package com.bravevio.easy.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The code's R.java is kept by hand: every resource aapt builds must have the id R.java gives it.
 */
public class ResourceIdsTest {

	@Test
	public void aaptGivesEveryResourceItsIdInRJava() throws Exception {
		String generated = new String(Files.readAllBytes(Paths.get("target/aapt-r/com/bravevio/easy/calendar/R.java")), "UTF-8");
		Matcher m = Pattern.compile("class (\\w+) \\{|int (\\w+)=0x(\\w+);").matcher(generated);
		String type = null;
		int count = 0;
		while (m.find()) {
			// Only a class line sets group 1, and the fields after it belong to that inner class.
			if (m.group(1) != null) {
				type = m.group(1);
				continue;
			}
			int id = Class.forName("com.bravevio.easy.calendar.R$" + type).getField(m.group(2)).getInt(null);
			assertEquals(type + "." + m.group(2), Long.parseLong(m.group(3), 16), id);
			count++;
		}
		// Fails if the regex matched almost nothing, rather than passing with no checks made.
		assertTrue(count > 100);
	}
}
