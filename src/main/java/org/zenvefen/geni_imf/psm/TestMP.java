/*
 * Test profile for device TestDevice, handing two measurement types to the PlainLoginMP
 * constructor and reporting measurement point "1".
 */
package org.zenvefen.geni_imf.psm;

import java.util.HashMap;

/**
 * PSM test class.
 *
 */
public class TestMP extends PlainLoginMP {

	private static final String[] PSMTEST_TYPES = { "psmtest_time", "psmtest_count" };
	
	static final String PSMTEST_DEVICE_NAME = "TestDevice";
	
	public TestMP() {
		super(PSMTEST_TYPES);
	}
	
	@Override
	public String getDeviceName() {
		return PSMTEST_DEVICE_NAME;
	}

	@Override
	public HashMap<String, Object> getRpcParameters() {
		// Null, not an empty map, is returned, so callers must check for it.
		return null;
	}

	@Override
	public String measurementPoint() {
		return "1";
	}
}
