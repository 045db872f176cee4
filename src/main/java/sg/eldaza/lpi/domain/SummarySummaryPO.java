/*
 * Holds one status and the number of units that have it, both as strings.
 */
package sg.eldaza.lpi.domain;

import java.io.Serializable;

/**
 * Number of units with one availability status.
 */
public class SummarySummaryPO implements Serializable {

	private static final long serialVersionUID = 156160018289834356L;

	/**
	 * count is text, so adding two counts as strings joins them: "3" and "4" give "34". Parse each
	 * count before summing.
	 */
	private String count;
	private String status;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
