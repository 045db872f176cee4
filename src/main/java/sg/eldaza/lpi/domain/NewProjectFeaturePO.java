/*
 * Wraps one feature line of the project in a serializable holder.
 */
package sg.eldaza.lpi.domain;

import java.io.Serializable;

public class NewProjectFeaturePO implements Serializable {

	/**
	 * A fixed id keeps serialized copies compatible across builds with the same field.
	 */
	private static final long serialVersionUID = -4550336923211468106L;

	private String feature;

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

}
