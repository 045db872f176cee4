package sg.eldaza.lpi.domain;

/**
 * A property type filter entry: name is the code compared with the project's classifications
 * ("0" = All), value the label shown.
 */
public class PropertyTypeClassificationsPO {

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
