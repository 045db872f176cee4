/*
 * One brochure of the project: an id, a display name and the url it is fetched from, all strings.
 * It is Serializable so it can be written along with its holder.
 */
package sg.eldaza.lpi.domain;

import java.io.Serializable;

public class NewProjectBrochurePO implements Serializable {

	/**
	 * Changing the fields without changing this id can break reading older serialized copies.
	 */
	private static final long serialVersionUID = -2310006635629486879L;

	private String id;
	private String name;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
