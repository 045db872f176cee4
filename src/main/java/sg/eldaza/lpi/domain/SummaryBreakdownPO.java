package sg.eldaza.lpi.domain;

/**
 * Number of units of one group (yLabel) with one availability (xLabel).
 */
public class SummaryBreakdownPO {

	private String count;
	private String xLabel;
	private String yLabel;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getxLabel() {
		return xLabel;
	}

	public void setxLabel(String xLabel) {
		this.xLabel = xLabel;
	}

	public String getyLabel() {
		return yLabel;
	}

	public void setyLabel(String yLabel) {
		this.yLabel = yLabel;
	}

}
