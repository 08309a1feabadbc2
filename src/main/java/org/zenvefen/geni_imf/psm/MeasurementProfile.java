package org.zenvefen.geni_imf.psm;

/**
 * Describes a measurement point and the types of measurement it offers.
 *
 */
public abstract class MeasurementProfile {

	private String[] types;
	
	public MeasurementProfile(String[] types) {
		// The array is stored and returned as given, not copied, so callers share it.
		this.types = types;
	}
	
	/**
	 * @return the types of measurement this profile offers
	 */
	public String[] getTypes() {
		return types;
	}
	
	public abstract String getDeviceName();
	
	public abstract String measurementPoint();
	
}
