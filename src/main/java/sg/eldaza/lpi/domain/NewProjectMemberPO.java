package sg.eldaza.lpi.domain;

import java.util.List;

/**
 * A member of the project's sales team (agent) as the queue, duty roster, core team and
 * management screens see it. id, name, mobile, email and ceaRegNo come from AgentPO.
 * attendance and duty hold "Yes" or "No"; onDutyToday holds "true" or "false".
 * apptsLayerShowed and clientSubDetailShowed only remember whether a row is opened on screen.
 */
public class NewProjectMemberPO extends AgentPO {

	private static final long serialVersionUID = -6203311784218860417L;

	private String groupLeaderId;
	private String groupLeaderName;
	private String roleDesc;
	private String onDutyToday;
	private String queueNumber;
	private String attendance;
	private String duty;
	private List<NewProjectAppointmentPO> newProjectAppointments;
	private boolean apptsLayerShowed = false;
	private boolean clientSubDetailShowed = false;

	/**
	 * Copies everything but the appointments onto newProjectMemberPO, which keeps its own
	 * appointment list. The opened state of the rows is copied too, so a filtered copy shows the
	 * same as its original.
	 */
	public void copyTo(NewProjectMemberPO newProjectMemberPO) {
		newProjectMemberPO.setId(this.id);
		newProjectMemberPO.setName(this.name);
		newProjectMemberPO.setMobile(this.mobile);
		newProjectMemberPO.setEmail(this.email);
		newProjectMemberPO.setCeaRegNo(this.ceaRegNo);
		newProjectMemberPO.setGroupLeaderId(this.groupLeaderId);
		newProjectMemberPO.setGroupLeaderName(this.groupLeaderName);
		newProjectMemberPO.setRoleDesc(this.roleDesc);
		newProjectMemberPO.setOnDutyToday(this.onDutyToday);
		newProjectMemberPO.setQueueNumber(this.queueNumber);
		newProjectMemberPO.setAttendance(this.attendance);
		newProjectMemberPO.setDuty(this.duty);
		newProjectMemberPO.setApptsLayerShowed(this.apptsLayerShowed);
		newProjectMemberPO.setClientSubDetailShowed(this.clientSubDetailShowed);
	}

	public String getGroupLeaderId() {
		return groupLeaderId;
	}

	public void setGroupLeaderId(String groupLeaderId) {
		this.groupLeaderId = groupLeaderId;
	}

	public String getGroupLeaderName() {
		return groupLeaderName;
	}

	public void setGroupLeaderName(String groupLeaderName) {
		this.groupLeaderName = groupLeaderName;
	}

	public String getRoleDesc() {
		return roleDesc;
	}

	public void setRoleDesc(String roleDesc) {
		this.roleDesc = roleDesc;
	}

	public String getOnDutyToday() {
		return onDutyToday;
	}

	public void setOnDutyToday(String onDutyToday) {
		this.onDutyToday = onDutyToday;
	}

	public String getQueueNumber() {
		return queueNumber;
	}

	public void setQueueNumber(String queueNumber) {
		this.queueNumber = queueNumber;
	}

	public String getAttendance() {
		return attendance;
	}

	public void setAttendance(String attendance) {
		this.attendance = attendance;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public List<NewProjectAppointmentPO> getNewProjectAppointments() {
		return newProjectAppointments;
	}

	public void setNewProjectAppointments(List<NewProjectAppointmentPO> newProjectAppointments) {
		this.newProjectAppointments = newProjectAppointments;
	}

	public boolean isApptsLayerShowed() {
		return apptsLayerShowed;
	}

	public void setApptsLayerShowed(boolean apptsLayerShowed) {
		this.apptsLayerShowed = apptsLayerShowed;
	}

	public boolean isClientSubDetailShowed() {
		return clientSubDetailShowed;
	}

	public void setClientSubDetailShowed(boolean clientSubDetailShowed) {
		this.clientSubDetailShowed = clientSubDetailShowed;
	}
}
