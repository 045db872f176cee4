package sg.eldaza.lpi.domain;

import java.io.Serializable;

/**
 * A remark posted on a client or unit. color is a hex colour without the leading '#'.
 */
public class NewProjectRemarksPO implements Serializable {

	private static final long serialVersionUID = 3916039171927987664L;

	private String name;
	private String datePosted;
	private String remark;
	private String color;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDatePosted() {
		return datePosted;
	}

	public void setDatePosted(String datePosted) {
		this.datePosted = datePosted;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

}
