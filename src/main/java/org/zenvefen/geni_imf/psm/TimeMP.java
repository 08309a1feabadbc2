/*
 * Profile for local system time, with the single type TIME under device Time at point local-time.
 */
package org.zenvefen.geni_imf.psm;

/**
 * Class to return current system time.
 *
 */
public class TimeMP extends MeasurementProfile {

	public static final String TIME_DEVICE_NAME = "Time";
	
	private static final String[] timeTypes = { "TIME" };
	
	public TimeMP() {
		super (timeTypes);
	}
	
	@Override
	public String getDeviceName() {
		return TIME_DEVICE_NAME;
	}

	@Override
	public String measurementPoint() {
		return "local-time";
	}
	
}
