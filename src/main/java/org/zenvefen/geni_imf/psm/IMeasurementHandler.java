package org.zenvefen.geni_imf.psm;

/**
 * Interface for classes that connect to measurement
 * points and retieve measurement data.
 *
 */
public interface IMeasurementHandler {

	/**
	 * Open connection to a measurement point
	 * @param mp
	 * @return connectionId
	 * @throws IllegalArgumentException
	 */
	public Integer connectToMeasurementPoint(MeasurementProfile mp) throws IllegalArgumentException;
	
	/**
	 * Retrieves measurement from measurement point.
	 * @param connectionId
	 * @param mp
	 * @return measurement
	 * @throws IllegalArgumentException
	 */
	public Object retrieveMeasurement(Integer connectionId, MeasurementProfile mp)
		   throws IllegalArgumentException;
	
	/**
	 * Close connection to measurement point
	 * @param connectionId
	 * @param mp
	 * @throws IllegalArgumentException
	 */
	public void disconnectFromMeasurementPoint(Integer connectionId, MeasurementProfile mp)
		   throws IllegalArgumentException;
	
}
