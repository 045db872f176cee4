package sg.eldaza.lpi.domain;

import java.io.Serializable;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

import android.graphics.Bitmap;

/**
 * A unit type of the project with its floor plans. zoneType is "R" (residential) or "C"
 * (commercial). The filter list also holds header rows made with id "Header" and the room type
 * description of their group. It travels in an Intent, so the decoded floor plan bitmaps are
 * transient and left out of JSON.
 */
public class NewProjectElevationPlanUnitTypePO implements Serializable {

	private static final long serialVersionUID = 3305722486171964212L;

	private String id;
	private String name;
	private String size;
	private List<NewProjectPhotoPO> floorPlans;
	private String zoneType;
	private String roomTypeDesc;
	private String roomType;
	private transient Bitmap[] bitmapPhotos;

	public NewProjectElevationPlanUnitTypePO() {
	}

	public NewProjectElevationPlanUnitTypePO(String id, String name, String size, List<NewProjectPhotoPO> floorPlans,
			String zoneType, String roomTypeDesc, String roomType, Bitmap[] bitmapPhotos) {
		this.id = id;
		this.name = name;
		this.size = size;
		this.floorPlans = floorPlans;
		this.zoneType = zoneType;
		this.roomTypeDesc = roomTypeDesc;
		this.roomType = roomType;
		this.bitmapPhotos = bitmapPhotos;
	}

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

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public List<NewProjectPhotoPO> getFloorPlans() {
		return floorPlans;
	}

	public void setFloorPlans(List<NewProjectPhotoPO> floorPlans) {
		this.floorPlans = floorPlans;
	}

	public String getZoneType() {
		return zoneType;
	}

	public void setZoneType(String zoneType) {
		this.zoneType = zoneType;
	}

	public String getRoomTypeDesc() {
		return roomTypeDesc;
	}

	public void setRoomTypeDesc(String roomTypeDesc) {
		this.roomTypeDesc = roomTypeDesc;
	}

	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}

	@JsonIgnore
	public Bitmap[] getBitmapPhotos() {
		return bitmapPhotos;
	}

	@JsonIgnore
	public void setBitmapPhotos(Bitmap[] bitmapPhotos) {
		this.bitmapPhotos = bitmapPhotos;
	}
}
