package sg.eldaza.lpi.domain;

import java.util.List;

/**
 * A point of interest on the site map. type "P" shows photos, "E" the elevation plan of
 * block/stack. x, y, width and height are kept as they come from the server.
 */
public class NewProjectSiteMapPoiPO {

	private String id;
	private String x;
	private String y;
	private String width;
	private String height;
	private String name;
	private String block;
	private String stack;
	private String type;
	private List<NewProjectPhotoPO> photos;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getX() {
		return x;
	}

	public void setX(String x) {
		this.x = x;
	}

	public String getY() {
		return y;
	}

	public void setY(String y) {
		this.y = y;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBlock() {
		return block;
	}

	public void setBlock(String block) {
		this.block = block;
	}

	public String getStack() {
		return stack;
	}

	public void setStack(String stack) {
		this.stack = stack;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<NewProjectPhotoPO> getPhotos() {
		return photos;
	}

	public void setPhotos(List<NewProjectPhotoPO> photos) {
		this.photos = photos;
	}

}
