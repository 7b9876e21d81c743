/*
 * Pins how ParseUtils converts and falls back. A double is cut down (3.9 gives 3), while a decimal
 * string for toInt, null, an unparsable string or an unrelated object give the default.
 * parseNumber returns the default's type: Long, Float or Double.
 */
package org.ixrotor.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ParseUtilsTest {

	@Test
	public void toIntParsesStringsTruncatesNumbersAndFallsBack() {
		assertEquals(12, ParseUtils.toInt("12", 0));
		assertEquals(3, ParseUtils.toInt(3.9d, 0));
		assertEquals(7, ParseUtils.toInt("3.5", 7));
		assertEquals(5, ParseUtils.toInt(null, 5));
		assertEquals(4, ParseUtils.toInt(new Object(), 4));
	}

	@Test
	public void parseNumberTakesTheDefaultsType() {
		assertEquals(5L, ParseUtils.parseNumber("5", 1L));
		assertEquals(2.5f, ParseUtils.parseNumber("2.5", 0f));
		assertEquals(2.0d, ParseUtils.parseNumber("x", 2.0d));
		assertEquals(-1, ParseUtils.parseInt("", -1));
		assertEquals(-1, ParseUtils.parseInt("1a", -1));
	}
}
