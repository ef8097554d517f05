/*
 * Checks that JsonBuilder turns a map into JSON and back. It also checks DateUtil.main's printed
 * line, DateUtil.formatDatetimeString and two UnitUtil conversions.
 */
package com.lordara.safedb.core.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CoreUtilsTest {

	@Test
	void jsonBuilderTurnsAMapIntoJsonAndBack() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("method", "hello");
		map.put("names", Arrays.asList("a", "b"));
		map.put("count", 3);
		String json = JsonBuilder.parseMapToJsonString(map);
		assertTrue(json.startsWith("{") && json.contains("\"method\":\"hello\""), json);
		// HashMap equality compares values with equals, so the parser must give back a List for
		// the array and an Integer for 3.
		assertEquals(map, JsonBuilder.parseJsonStringToMap(json));
	}

	@Test
	void dateUtilMainAndUnitUtilRun() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// System.out is swapped to capture main's printout and restored in finally, so later tests
		// print normally even if main throws.
		System.setOut(new PrintStream(printed));
		try {
			DateUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("dfdfddfdf : " + new SimpleDateFormat("yyyy.M.dd").format(new Date()), printed.toString().trim());
		// A 14-digit yyyyMMddHHmmss string becomes dash and colon separated date and time.
		assertEquals("2026-12-17 08:09:10", DateUtil.formatDatetimeString("20261217080910"));
		// 1500 µs gives 2 ms while 1499 gives 1, so microsToMills rounds half up rather than
		// truncating.
		assertEquals(2, UnitUtil.microsToMills(1500));
		assertEquals(1, UnitUtil.microsToMills(1499L));
		assertEquals(5, UnitUtil.bytesToKB(5 * 1024));
	}
}
