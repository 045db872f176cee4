/*
 * Records, for a project given by an encrypted id string, an image count, a site-map count and an
 * update date string, all stored as given.
 */
package sg.eldaza.lpi.domain;

public class TrackProjInfoPO {
	private String encryptedProjectId;
	/**
	 * Counts are primitive ints, so an unset one reads as 0 rather than null.
	 */
	private int img_count;
	private int site_map_count;
	private String dateUpd;

	public String getEncryptedProjectId() {
		return encryptedProjectId;
	}

	public void setEncryptedProjectId(String encryptedProjectId) {
		this.encryptedProjectId = encryptedProjectId;
	}

	public int getImg_count() {
		return img_count;
	}

	public void setImg_count(int img_count) {
		this.img_count = img_count;
	}

	public int getSite_map_count() {
		return site_map_count;
	}

	public void setSite_map_count(int site_map_count) {
		this.site_map_count = site_map_count;
	}

	public String getDateUpd() {
		return dateUpd;
	}

	public void setDateUpd(String dateUpd) {
		this.dateUpd = dateUpd;
	}
}
