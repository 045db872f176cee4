/*
 * Carries one client's contact details, contact preferences, invitation and serving data, interest
 * in a unit, nationality code, assigned agent, a current appointment, a list of appointments and
 * remarks, and can be serialized. copyTo writes this object's state onto another existing instance
 * field by field, so a caller can refresh an object that other code already holds instead of
 * swapping it for a new one. Preference and nationality values are single-letter strings matched
 * against the constants declared below.
 */
package sg.eldaza.lpi.domain;

import java.io.Serializable;
import java.util.List;

public class NewProjectClientPO implements Serializable {

	/**
	 * Fixed serialization version; changing it makes streams written with the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 5492994185902938383L;
	
	private String id;
	private String name;
	private String mobile;
	private String email;
	private String postalCode;
	private String unit;
	/**
	 * Boolean wrappers, so each flag can be null as well as true or false; auto-unboxing a null
	 * one into boolean throws NullPointerException.
	 */
	private Boolean emailPreferred;
	private Boolean mobilePreferred;
	/**
	 * Holds PREFERRED_CONTACT_M or PREFERRED_CONTACT_E; it is stored apart from the two flags
	 * above and copyTo copies all three independently, so keeping them consistent is up to the
	 * caller.
	 */
	private String preferredContact;
	private String dateCreate;
	private String inviteType;
	private String invitedBy;
	private String servedBy;
	private String interestedUnitId;
	private String interestedStatus;
	/**
	 * Holds NATIONALITY_LOCAL, NATIONALITY_FOREIGNER or NATIONALITY_PR.
	 */
	private String nationalityType;
	private NewProjectMemberPO agent;
	
	/**
	 * A single appointment kept apart from the list below; setting one does not touch the other.
	 */
	private NewProjectAppointmentPO appointment;
	private List<NewProjectAppointmentPO> appointments;
	private List<NewProjectRemarksPO> remarks;
	/**
	 * Primitive, so it starts false and never holds null, unlike the Boolean flags.
	 */
	private boolean apptsLayerShowed = false;

	public static final String PREFERRED_CONTACT_M = "M";
	public static final String PREFERRED_CONTACT_E = "E";
	
	public static final String NATIONALITY_LOCAL = "L";
	public static final String NATIONALITY_FOREIGNER = "F";
	public static final String NATIONALITY_PR = "P";
	
	/**
	 * Copies every field but the appointments, which stay as they were on the target. The agent,
	 * appointment and remarks are shared by reference.
	 */
	public void copyTo(NewProjectClientPO newProjectClientPO) {
		// Strings and Boolean wrappers are immutable, so sharing these values cannot carry later
		// edits from one object to the other.
		newProjectClientPO.setId(this.id);
		newProjectClientPO.setName(this.name);
		newProjectClientPO.setMobile(this.mobile);
		newProjectClientPO.setEmail(this.email);
		newProjectClientPO.setPostalCode(this.postalCode);
		newProjectClientPO.setUnit(this.unit);
		newProjectClientPO.setEmailPreferred(this.emailPreferred);
		newProjectClientPO.setMobilePreferred(this.mobilePreferred);
		newProjectClientPO.setDateCreate(this.dateCreate);
		newProjectClientPO.setInvitedBy(this.invitedBy);
		newProjectClientPO.setInviteType(this.inviteType);
		newProjectClientPO.setServedBy(this.servedBy);
		newProjectClientPO.setPreferredContact(this.preferredContact);
		newProjectClientPO.setNationalityType(this.nationalityType);
		newProjectClientPO.setInterestedUnitId(this.interestedUnitId);
		newProjectClientPO.setInterestedStatus(this.interestedStatus);
		// Unlike the values above, these are mutable objects, so an edit to the agent, the
		// appointment or the remarks list made through either instance shows in both.
		newProjectClientPO.setAgent(this.agent);
		newProjectClientPO.setAppointment(this.appointment);
		newProjectClientPO.setRemarks(this.remarks);
		newProjectClientPO.setApptsLayerShowed(this.apptsLayerShowed);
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
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPostalCode() {
		return postalCode;
	}
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public Boolean getEmailPreferred() {
		return emailPreferred;
	}
	public void setEmailPreferred(Boolean emailPreferred) {
		this.emailPreferred = emailPreferred;
	}
	public Boolean getMobilePreferred() {
		return mobilePreferred;
	}
	public void setMobilePreferred(Boolean mobilePreferred) {
		this.mobilePreferred = mobilePreferred;
	}
	public String getDateCreate() {
		return dateCreate;
	}
	public void setDateCreate(String dateCreate) {
		this.dateCreate = dateCreate;
	}
	public List<NewProjectAppointmentPO> getAppointments() {
		return appointments;
	}
	/**
	 * Stores the caller's list itself; since copyTo skips this field, a target keeps its own list,
	 * which may still be null.
	 */
	public void setAppointments(List<NewProjectAppointmentPO> appointments) {
		this.appointments = appointments;
	}
	public List<NewProjectRemarksPO> getRemarks() {
		return remarks;
	}
	public void setRemarks(List<NewProjectRemarksPO> remarks) {
		this.remarks = remarks;
	}

	public boolean isApptsLayerShowed() {
		return apptsLayerShowed;
	}

	public void setApptsLayerShowed(boolean apptsLayerShowed) {
		this.apptsLayerShowed = apptsLayerShowed;
	}

	public String getInterestedStatus() {
		return interestedStatus;
	}

	public void setInterestedStatus(String interestedStatus) {
		this.interestedStatus = interestedStatus;
	}

	public String getInterestedUnitId() {
		return interestedUnitId;
	}

	public void setInterestedUnitId(String interestedUnitId) {
		this.interestedUnitId = interestedUnitId;
	}

	public String getPreferredContact() {
		return preferredContact;
	}

	public void setPreferredContact(String preferredContact) {
		this.preferredContact = preferredContact;
	}

	public String getNationalityType() {
		return nationalityType;
	}

	public void setNationalityType(String nationalityType) {
		this.nationalityType = nationalityType;
	}

	public NewProjectAppointmentPO getAppointment() {
		return appointment;
	}

	public void setAppointment(NewProjectAppointmentPO appointment) {
		this.appointment = appointment;
	}

	public NewProjectMemberPO getAgent() {
		return agent;
	}

	public void setAgent(NewProjectMemberPO agent) {
		this.agent = agent;
	}

	public String getInviteType() {
		return inviteType;
	}

	public void setInviteType(String inviteType) {
		this.inviteType = inviteType;
	}

	public String getInvitedBy() {
		return invitedBy;
	}

	public void setInvitedBy(String invitedBy) {
		this.invitedBy = invitedBy;
	}

	public String getServedBy() {
		return servedBy;
	}

	public void setServedBy(String servedBy) {
		this.servedBy = servedBy;
	}
}
