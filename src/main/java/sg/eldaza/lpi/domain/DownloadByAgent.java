package sg.eldaza.lpi.domain;

/**
 * A project queued for download: name holds the encrypted project id, value the project name.
 */
public class DownloadByAgent {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
