package sg.eldaza.lpi.domain;

import java.util.List;

/**
 * One day of the duty roster. date reads like "05 (Mon)", month is the full month name and
 * peak holds "Yes" on peak days. The day has started when dateStart is set and ended when dateEnd
 * is set. It is sent back to the server as JSON, so every field has a getter and a setter.
 */
public class NewProjectDutyPO {

	private String id;
	private String date;
	private String month;
	private String peak;
	private String dateStart;
	private String dateEnd;
	private List<NewProjectDutyMemberPO> dutyMembers;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getPeak() {
		return peak;
	}

	public void setPeak(String peak) {
		this.peak = peak;
	}

	public String getDateStart() {
		return dateStart;
	}

	public void setDateStart(String dateStart) {
		this.dateStart = dateStart;
	}

	public String getDateEnd() {
		return dateEnd;
	}

	public void setDateEnd(String dateEnd) {
		this.dateEnd = dateEnd;
	}

	public List<NewProjectDutyMemberPO> getDutyMembers() {
		return dutyMembers;
	}

	public void setDutyMembers(List<NewProjectDutyMemberPO> dutyMembers) {
		this.dutyMembers = dutyMembers;
	}

}
