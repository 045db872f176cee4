package sg.eldaza.lpi.domain;

/**
 * A country filter entry: name is the code compared with the project's country ("0" = All),
 * value the label shown.
 */
public class CountriesPO {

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
