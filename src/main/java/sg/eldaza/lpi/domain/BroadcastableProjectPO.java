package sg.eldaza.lpi.domain;

import java.util.List;

/**
 * A project the user may send announcements for, with the audiences it offers.
 */
public class BroadcastableProjectPO {

	private String name;
	private String encryptedId;
	private List<Audience> audiences;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEncryptedId() {
		return encryptedId;
	}

	public void setEncryptedId(String encryptedId) {
		this.encryptedId = encryptedId;
	}

	public List<Audience> getAudiences() {
		return audiences;
	}

	public void setAudiences(List<Audience> audiences) {
		this.audiences = audiences;
	}

}
