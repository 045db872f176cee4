/*
 * Serializable bean holding one amenity's name, so it can sit in a group's serialized list.
 */
package sg.eldaza.lpi.domain;

import java.io.Serializable;

public class AmenityPO implements Serializable {

	private static final long serialVersionUID = 2132119618617863593L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
