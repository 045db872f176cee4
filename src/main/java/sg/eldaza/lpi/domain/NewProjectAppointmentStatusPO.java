package sg.eldaza.lpi.domain;

import java.io.Serializable;

/**
 * A status an appointment may move to: the status code and its display name.
 */
public class NewProjectAppointmentStatusPO implements Serializable {

	private static final long serialVersionUID = -3058788307337272479L;

	private String status;
	private String statusName;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

}
