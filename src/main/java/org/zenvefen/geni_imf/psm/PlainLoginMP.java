package org.zenvefen.geni_imf.psm;

import java.util.HashMap;

/**
 * Measurement profile of a point reached with a plain login.
 *
 */
public abstract class PlainLoginMP extends MeasurementProfile {

	public PlainLoginMP(String[] types) {
		super(types);
	}
	
	/**
	 * Implementations may return null, as the profile used in MeasurementTest does.
	 */
	public abstract HashMap<String, Object> getRpcParameters();
	
}
