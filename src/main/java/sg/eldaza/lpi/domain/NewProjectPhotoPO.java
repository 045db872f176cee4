/*
 * Describes one project photo with strings only. url and thumbnailUrl are separate fields, so a
 * list can load the small image and open the full one only when needed. The class is Serializable,
 * so photos can travel with the unit types that hold them.
 */
package sg.eldaza.lpi.domain;

import java.io.Serializable;

/**
 * A photo of the project (gallery, site map, floor plan or price list). dateUpd reads like
 * "dd MMM yy HH:mm".
 */
public class NewProjectPhotoPO implements Serializable {

	private static final long serialVersionUID = 919655947664834616L;

	private String id;
	/**
	 * type and subType are plain text, and no set of allowed values is checked here.
	 */
	private String type;
	private String subType;
	private String url;
	/**
	 * thumbnailUrl may differ from url. A caller that only needs a preview should read this one
	 * instead.
	 */
	private String thumbnailUrl;
	private String caption;
	private String temp;
	/**
	 * In the pattern "dd MMM yy HH:mm" the day comes first, so sorting dateUpd as a string orders
	 * by day of month before month or year. Parse it before comparing.
	 */
	private String dateUpd;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getTemp() {
		return temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public String getDateUpd() {
		return dateUpd;
	}

	public void setDateUpd(String dateUpd) {
		this.dateUpd = dateUpd;
	}

}
