package sg.eldaza.lpi.domain;

/**
 * Address found for a postal code (the "Success" entry of the lookup), mapped by Jackson.
 */
public class AddressPropertyTypePO {

	private String buildingNum;
	private String streetName;
	private String buildingName;

	public String getBuildingNum() {
		return buildingNum;
	}

	public void setBuildingNum(String buildingNum) {
		this.buildingNum = buildingNum;
	}

	public String getStreetName() {
		return streetName;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

}
