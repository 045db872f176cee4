/*
 * Holds one group's price figures as strings exactly as the server sends them, ready for display.
 */
package sg.eldaza.lpi.domain;

import java.io.Serializable;

/**
 * Price figures of one group (room type, unit type or block) in the summary.
 */
public class SummaryBreakdownByPricePO implements Serializable {

	private static final long serialVersionUID = -3582963055023465716L;

	/**
	 * The accessors are named getyLabel and setyLabel with a lower-case y, which Jackson maps to
	 * the property "yLabel". Renaming them getYLabel would make it look for "ylabel" instead.
	 */
	private String yLabel;
	/**
	 * avgPSF, minPrice and maxPrice are text, so parse them before comparing groups.
	 */
	private String avgPSF;
	private String minPrice;
	private String maxPrice;

	public String getyLabel() {
		return yLabel;
	}

	public void setyLabel(String yLabel) {
		this.yLabel = yLabel;
	}

	public String getAvgPSF() {
		return avgPSF;
	}

	public void setAvgPSF(String avgPSF) {
		this.avgPSF = avgPSF;
	}

	public String getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
	}

	public String getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(String maxPrice) {
		this.maxPrice = maxPrice;
	}

}
