/*
 * Every field is kept as the string the server sent, with no conversion in either direction.
 */
package sg.eldaza.lpi.domain;

import java.io.Serializable;

/**
 * A unit's price under one price type.
 */
public class NewProjectElevationPlanUnitPricePO implements Serializable {

	private static final long serialVersionUID = -867520687136257068L;

	private String id;
	/**
	 * price is text, so it has to be parsed before any arithmetic or numeric comparison.
	 */
	private String price;
	private String priceType;
	private String priceTypeId;
	/**
	 * priceTypeSeq is a string, so sorting it as text puts "10" before "2". Convert it to a number
	 * when ordering by it.
	 */
	private String priceTypeSeq;
	/**
	 * priceUpdDte is not parsed here, and no format is enforced on it.
	 */
	private String priceUpdDte;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceType() {
		return priceType;
	}

	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}

	public String getPriceTypeId() {
		return priceTypeId;
	}

	public void setPriceTypeId(String priceTypeId) {
		this.priceTypeId = priceTypeId;
	}

	public String getPriceTypeSeq() {
		return priceTypeSeq;
	}

	public void setPriceTypeSeq(String priceTypeSeq) {
		this.priceTypeSeq = priceTypeSeq;
	}

	public String getPriceUpdDte() {
		return priceUpdDte;
	}

	public void setPriceUpdDte(String priceUpdDte) {
		this.priceUpdDte = priceUpdDte;
	}

}
