/*
 * Holds one bedroom-type row as plain text fields, set and read through getters and setters with
 * no checks or conversion.
 */
package sg.eldaza.lpi.domain;

public class NewProjectBedroomsPO {
	private String bedrooms;
	private String roomType;
	/**
	 * Sizes are kept as strings, so callers must parse them before comparing or sorting.
	 */
	private String bedroomMinSize; 
	private String bedroomMaxSize; 
	/**
	 * Also a string rather than a number.
	 */
	private String bedroomNumberOfUnits;
	
	public String getBedrooms() {
		return bedrooms;
	}
	public void setBedrooms(String bedrooms) {
		this.bedrooms = bedrooms;
	}
	public String getRoomType() {
		return roomType;
	}
	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}
	public String getBedroomMinSize() {
		return bedroomMinSize;
	}
	public void setBedroomMinSize(String bedroomMinSize) {
		this.bedroomMinSize = bedroomMinSize;
	}
	public String getBedroomMaxSize() {
		return bedroomMaxSize;
	}
	public void setBedroomMaxSize(String bedroomMaxSize) {
		this.bedroomMaxSize = bedroomMaxSize;
	}
	public String getBedroomNumberOfUnits() {
		return bedroomNumberOfUnits;
	}
	public void setBedroomNumberOfUnits(String bedroomNumberOfUnits) {
		this.bedroomNumberOfUnits = bedroomNumberOfUnits;
	}
}
