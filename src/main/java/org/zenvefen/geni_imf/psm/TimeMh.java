/*
 * Handles TIME measurements without a real connection: connecting always yields id 0 and
 * disconnecting does nothing.
 */
package org.zenvefen.geni_imf.psm;

import java.util.Date;

/**
 * Measurement handler class for TIME measurement.
 *
 */
public class TimeMh implements IMeasurementHandler{

	@Override
	public Integer connectToMeasurementPoint(MeasurementProfile mp)
			throws IllegalArgumentException {
		return 0;
	}

	@Override
	public void disconnectFromMeasurementPoint(Integer connectionId,
			MeasurementProfile mp) throws IllegalArgumentException {
		// nothing
	}

	@Override
	public Object retrieveMeasurement(Integer connectionId, MeasurementProfile mp)
			throws IllegalArgumentException {
		// Both arguments are ignored, and each call returns a fresh Date.toString() of the current
		// time.
		return new Date().toString();
	}

}
