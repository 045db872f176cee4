/*
 * Bean pairing a category name with its amenities; being Serializable, the group carries its list
 * along, which also needs a serializable list implementation.
 */
package sg.eldaza.lpi.domain;

import java.io.Serializable;
import java.util.List;

/**
 * One category of nearby amenities and the amenities in it.
 */
public class AmenitiesGroupPO implements Serializable {

	private static final long serialVersionUID = 1615659596466767352L;

	private String category;
	/**
	 * Null until set, so check it before iterating.
	 */
	private List<AmenityPO> amenities;

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public List<AmenityPO> getAmenities() {
		return amenities;
	}

	public void setAmenities(List<AmenityPO> amenities) {
		this.amenities = amenities;
	}

}
