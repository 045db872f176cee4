/*
 * Holds the eight sold-units filter texts as plain strings, with no parsing or checks of its own.
 * Whoever applies the filter decides how each text is matched.
 */
package sg.eldaza.lpi.domain;

/**
 * The text typed into each sold-units filter field of the management view; null or empty means
 * the field does not filter.
 */
public class FilterUnitPOCriteria {

	private String block;
	private String floor;
	private String stack;
	/**
	 * The price stays as typed, so "1,200,000" and "1200000" are different strings here, and any
	 * number comparison has to parse the text first.
	 */
	private String price;
	/**
	 * dateSold is free text with no format enforced, so matching it against a sold date is left to
	 * the code that reads it.
	 */
	private String dateSold;
	private String size;
	/**
	 * unitType and roomType are separate fields, so the same text can filter one without filtering
	 * the other.
	 */
	private String unitType;
	private String roomType;

	public String getBlock() {
		return block;
	}

	public void setBlock(String block) {
		this.block = block;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getStack() {
		return stack;
	}

	public void setStack(String stack) {
		this.stack = stack;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDateSold() {
		return dateSold;
	}

	public void setDateSold(String dateSold) {
		this.dateSold = dateSold;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getUnitType() {
		return unitType;
	}

	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}

	public String getRoomType() {
		return roomType;
	}

	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}
}
