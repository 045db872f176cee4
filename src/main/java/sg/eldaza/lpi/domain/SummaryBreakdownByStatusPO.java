/*
 * Holds reserved, sold and available counts for one yLabel, can be serialized, and computes their
 * total on demand.
 */
package sg.eldaza.lpi.domain;

import java.io.Serializable;

public class SummaryBreakdownByStatusPO implements Serializable {

	private static final long serialVersionUID = -2081512703791385398L;
	
	private String yLabel;
	private int reservedCount;
	private int soldCount;
	private int availableCount;
	
	public String getyLabel() {
		return yLabel;
	}
	
	public void setyLabel(String yLabel) {
		this.yLabel = yLabel;
	}
	
	public int getReservedCount() {
		return reservedCount;
	}
	
	public void setReservedCount(int reservedCount) {
		this.reservedCount = reservedCount;
	}
	
	public int getSoldCount() {
		return soldCount;
	}
	
	public void setSoldCount(int soldCount) {
		this.soldCount = soldCount;
	}
	
	public int getAvailableCount() {
		return availableCount;
	}
	
	public void setAvailableCount(int availableCount) {
		this.availableCount = availableCount;
	}
	
	public int getTotalCount() {
		// Sums on each call, so it tracks the current counts; e.g. 2 reserved, 5 sold and 3
		// available give 10.
		return this.availableCount + this.soldCount + this.reservedCount;
	}
}
