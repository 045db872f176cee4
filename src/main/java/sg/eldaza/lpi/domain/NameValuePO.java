/*
 * A serializable name and value pair of strings with plain accessors.
 */
package sg.eldaza.lpi.domain;

import java.io.Serializable;

public class NameValuePO implements Serializable {

	/**
	 * The fixed serialVersionUID lets serialized copies load back while the two fields stay
	 * unchanged.
	 */
	private static final long serialVersionUID = 1001016421294103094L;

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
