/*
 * Holds one announcement as strings straight from the server: when it was sent, the text, the
 * project name, the sender and agency, and the project id.
 */
package sg.eldaza.lpi.domain;

/**
 * An announcement sent to the user's projects.
 */
public class newProjectAnnouncementPO {

	/**
	 * dateSent is kept as text. Parse it before any date comparison, because no format is enforced
	 * here.
	 */
	private String dateSent;
	private String message;
	private String projectName;
	private String sender;
	private String agencyName;
	/**
	 * The encrypted id is stored as received. Nothing here decrypts it, so it can be passed back
	 * to the server unchanged.
	 */
	private String encryptedProjectId;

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

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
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

}
