/*
 * Holds one project notification as server strings. Unlike an announcement it has no sender and
 * carries a type.
 */
package sg.eldaza.lpi.domain;

/**
 * A notification about one of the user's projects.
 */
public class newProjectNotificationPO {

	private String dateSent;
	private String message;
	private String projectName;
	private String agencyName;
	/**
	 * Stored encrypted exactly as received, so it can be sent back as a project id without
	 * conversion.
	 */
	private String encryptedProjectId;
	/**
	 * type is plain text. Its values are not listed or checked here, so callers compare it with
	 * the exact server string.
	 */
	private String type;

	public String getDateSent() {
		return dateSent;
	}

	public void setDateSent(String dateSent) {
		this.dateSent = dateSent;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getAgencyName() {
		return agencyName;
	}

	public void setAgencyName(String agencyName) {
		this.agencyName = agencyName;
	}

	public String getEncryptedProjectId() {
		return encryptedProjectId;
	}

	public void setEncryptedProjectId(String encryptedProjectId) {
		this.encryptedProjectId = encryptedProjectId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
