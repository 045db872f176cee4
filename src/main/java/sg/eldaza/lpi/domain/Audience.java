package sg.eldaza.lpi.domain;

/**
 * A group an announcement can be sent to: name is the label shown, value the code sent.
 */
public class Audience {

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
