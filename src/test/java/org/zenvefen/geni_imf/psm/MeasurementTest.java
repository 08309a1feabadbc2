/*
 * Tests the measurement handler and profile contracts: reading the time through a connected
 * handler, and the types and RPC parameters of a profile.
 */
package org.zenvefen.geni_imf.psm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class MeasurementTest {

	@Test
	public void readsTheTime() throws Exception {
		IMeasurementHandler mh = new TimeMh();
		MeasurementProfile mp = new TimeMP();
		Integer id = mh.connectToMeasurementPoint(mp);
		assertEquals(Integer.valueOf(0), id);
		// Rounded down to whole seconds, since the parsed text carries none: 12345678 ms becomes
		// 12345000.
		long before = System.currentTimeMillis() / 1000 * 1000;
		String time = (String) mh.retrieveMeasurement(id, mp);
		long after = System.currentTimeMillis();
		// Same pattern as Date.toString, with the US locale so that English day and month names
		// parse.
		Date read = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(time);
		assertTrue(time, read.getTime() >= before && read.getTime() <= after);
		mh.disconnectFromMeasurementPoint(id, mp);
	}

	@Test
	public void describesAMeasurementPoint() {
		MeasurementProfile mp = new TestMP();
		assertArrayEquals(new String[] { "psmtest_time", "psmtest_count" }, mp.getTypes());
		// The cast throws unless the test profile is a plain-login profile.
		assertNull(((PlainLoginMP) mp).getRpcParameters());
	}
}
