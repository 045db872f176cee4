/*
 * A price type: its id, its display name and a display indicator, all strings, serializable with
 * the objects that hold it.
 */
package sg.eldaza.lpi.domain;

import java.io.Serializable;

public class NewProjectPriceTypePO implements Serializable {

	private static final long serialVersionUID = 2778097497237765369L;

	private String id;
	private String priceType;
	/**
	 * defaultDisplayInd is text. Its allowed values are not checked here, so callers compare it
	 * with the exact string the server uses.
	 */
	private String defaultDisplayInd;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPriceType() {
		return priceType;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	public String getDefaultDisplayInd() {
		return defaultDisplayInd;
	}

	public void setDefaultDisplayInd(String defaultDisplayInd) {
		this.defaultDisplayInd = defaultDisplayInd;
	}

}
