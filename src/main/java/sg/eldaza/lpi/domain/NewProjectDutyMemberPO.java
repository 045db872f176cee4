package sg.eldaza.lpi.domain;

/**
 * One member's entry in a duty day. attendance and duty hold "Yes" or "No".
 */
public class NewProjectDutyMemberPO {

	private String id;
	private String attendance;
	private String duty;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAttendance() {
		return attendance;
	}

	public void setAttendance(String attendance) {
		this.attendance = attendance;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

}
