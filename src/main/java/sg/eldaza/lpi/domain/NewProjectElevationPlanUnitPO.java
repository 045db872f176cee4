/*
 * Describes one unit on an elevation plan: its floor and stack, availability code, counts, price
 * and price-update time, all kept as strings, plus a list of price entries. Static maps filled
 * once at class load turn the single-letter availability code into a display label and an Android
 * drawable resource id. getPriceUpdFormatted passes the stored update time through two date
 * patterns for display and leaves the field itself unchanged.
 */
package sg.eldaza.lpi.domain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.eldaza.lpi.R;
import sg.eldaza.lpi.common.DateUtil;
import sg.eldaza.lpi.common.StringUtil;

public class NewProjectElevationPlanUnitPO implements Serializable {

	private static final long serialVersionUID = -1996152849845816382L;
	
	private String id;
	private String floor;
	private String stack;
	/**
	 * Expected to hold one of the UNIT_AVAILABILITY_ codes; a code absent from UNIT_MAP or
	 * UNIT_ICON_MAP makes HashMap.get return null.
	 */
	private String availability;
	private String numReserved;
	private String numInterested;
	private String unitType;
	private String price;
	private String priceUpd;	// date
	private String projectId;
	private String roomType;
	private String size;
	private String block;
	private String blockId;
	private String soldAgency;
	private List<String> specialSymbols;
	

	/**
	 * Separate price entries kept alongside the single price string; nothing here derives one from
	 * the other.
	 */
	private List<NewProjectElevationPlanUnitPricePO> prices;

	/**
	 * These same letters key both static maps below.
	 */
	public static final String UNIT_AVAILABILITY_RESERVED = "R";
	public static final String UNIT_AVAILABILITY_SOLD = "S";
	public static final String UNIT_AVAILABILITY_AVAILABLE = "A";
	public static final String UNIT_AVAILABILITY_UNAVAILABLE = "U";

	public static final String UNIT_AVAILABILITY_LABEL_RESERVED = "Reserved";
	public static final String UNIT_AVAILABILITY_LABEL_SOLD = "Sold";
	public static final String UNIT_AVAILABILITY_LABEL_AVAILABLE = "Available";
	public static final String UNIT_AVAILABILITY_LABEL_UNAVAILABLE = "Unavailable";

	/**
	 * Android drawable resource ids; reserved uses the interested image, and unavailable uses the
	 * same image as sold, so those two states look alike.
	 */
	public static final int UNIT_AVAILABILITY_IMG_RESERVED = R.drawable.interested;
	public static final int UNIT_AVAILABILITY_IMG_SOLD = R.drawable.sold;
	public static final int UNIT_AVAILABILITY_IMG_AVAILABLE = R.drawable.available;
	public static final int UNIT_AVAILABILITY_IMG_UNAVAILABLE = R.drawable.sold;

	/**
	 * Public, static and mutable: filled by the static block below and shared by every instance,
	 * so a put from any caller changes the lookup for all callers.
	 */
	public static Map<String, String> UNIT_MAP = new HashMap<String, String>();
	public static Map<String, Integer> UNIT_ICON_MAP = new HashMap<String, Integer>();


	static {
		// Keys are literal letters matching the UNIT_AVAILABILITY_ constants; a new code must be
		// added to both maps or one lookup returns null.
		UNIT_MAP.put("A", UNIT_AVAILABILITY_LABEL_AVAILABLE);
		UNIT_MAP.put("R", UNIT_AVAILABILITY_LABEL_RESERVED);
		UNIT_MAP.put("S", UNIT_AVAILABILITY_LABEL_SOLD);
		UNIT_MAP.put("U", UNIT_AVAILABILITY_LABEL_UNAVAILABLE);

		UNIT_ICON_MAP.put("A", UNIT_AVAILABILITY_IMG_AVAILABLE);
		UNIT_ICON_MAP.put("R", UNIT_AVAILABILITY_IMG_RESERVED);
		UNIT_ICON_MAP.put("S", UNIT_AVAILABILITY_IMG_SOLD);
		UNIT_ICON_MAP.put("U", UNIT_AVAILABILITY_IMG_UNAVAILABLE);
	}

	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public String getRoomType() {
		return roomType;
	}
	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getAvailability() {
		return availability;
	}
	public void setAvailability(String availability) {
		this.availability = availability;
	}
	public String getNumReserved() {
		return numReserved;
	}
	public void setNumReserved(String numReserved) {
		this.numReserved = numReserved;
	}
	public String getUnitType() {
		return unitType;
	}
	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getPriceUpd() {
		return priceUpd;
	}
	
	public String getPriceUpdFormatted() {
		// A null or empty value gives an empty string; otherwise DateUtil.convert runs on the text
		// with pattern dd-MM-yy HH:mm:ss, and its result runs through DateUtil.convert again with
		// yyyy-MM-dd HH:mm:ss, which is returned.
		return StringUtil.isNullOrEmpty(priceUpd) ? "" : DateUtil.convert(DateUtil.convert(priceUpd, "dd-MM-yy HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
	}
	
	public void setPriceUpd(String priceUpd) {
		this.priceUpd = priceUpd;
	}
	public String getNumInterested() {
		return numInterested;
	}
	public void setNumInterested(String numInterested) {
		this.numInterested = numInterested;
	}

	public String getBlock() {
		return block;
	}

	public void setBlock(String block) {
		this.block = block;
	}

	public String getSoldAgency() {
		return soldAgency;
	}

	public void setSoldAgency(String soldAgency) {
		this.soldAgency = soldAgency;
	}

	public List<String> getSpecialSymbols() {
		return specialSymbols;
	}

	public void setSpecialSymbols(List<String> specialSymbols) {
		// Stores the given list itself, so the caller and this object share it.
		this.specialSymbols = specialSymbols;
	}

	public String getBlockId() {
		return blockId;
	}

	public void setBlockId(String blockId) {
		this.blockId = blockId;
	}

	public List<NewProjectElevationPlanUnitPricePO> getPrices() {
		return prices;
	}
	public void setPrices(List<NewProjectElevationPlanUnitPricePO> prices) {
		this.prices = prices;
	}

}
