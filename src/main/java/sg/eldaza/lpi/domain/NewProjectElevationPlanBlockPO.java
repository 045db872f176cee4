/*
 * Groups elevation-plan units under one block with an id, a name and a project id, and can be
 * serialized. copyToWithUnits writes the id, name and units list onto another instance; the
 * project id is not copied.
 */
package sg.eldaza.lpi.domain;

import java.io.Serializable;
import java.util.List;

public class NewProjectElevationPlanBlockPO implements Serializable {

	private static final long serialVersionUID = -4764760945851606774L;

	private String id;
	private String name;
	private String projectId;
	
	private List<NewProjectElevationPlanUnitPO> units;
	
	/**
	 * Private, so callers can copy only through copyToWithUnits, which adds the units as well.
	 */
	private void copyTo(NewProjectElevationPlanBlockPO newProjectElevationPlanBlockPO) {
		newProjectElevationPlanBlockPO.setId(this.id);
		newProjectElevationPlanBlockPO.setName(this.name);
	}
	
	public void copyToWithUnits(NewProjectElevationPlanBlockPO newProjectElevationPlanBlockPO) {
		this.copyTo(newProjectElevationPlanBlockPO);
		// Assigns the same list object, so source and target share their units afterward.
		newProjectElevationPlanBlockPO.setUnits(this.units);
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
	public List<NewProjectElevationPlanUnitPO> getUnits() {
		return units;
	}
	public void setUnits(List<NewProjectElevationPlanUnitPO> units) {
		this.units = units;
	}
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
}
