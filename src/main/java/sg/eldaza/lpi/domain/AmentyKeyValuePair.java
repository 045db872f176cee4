package sg.eldaza.lpi.domain;

/**
 * One row of the amenities list: key "category" marks a section header, key "name" an amenity,
 * and value is the text shown.
 */
public class AmentyKeyValuePair {

	private String key;
	private String value;

	public AmentyKeyValuePair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
