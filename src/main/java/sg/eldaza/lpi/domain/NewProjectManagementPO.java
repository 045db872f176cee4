/*
 * Holds one dashboard snapshot: a date string, queue and invite counters, sold, not-interested and
 * follow-up counts, a list of elevation-plan blocks and a list of agents. Counters are Integer
 * wrappers that stay null until set. Nothing here computes one counter from another, so invites is
 * not derived from invitesByCore and invitesByNonCore.
 */
package sg.eldaza.lpi.domain;

import java.util.List;

public class NewProjectManagementPO {
	private String date;
	/**
	 * Null until set; auto-unboxing a null counter into int throws NullPointerException, so
	 * callers doing arithmetic must check for null first.
	 */
	private Integer pending;
	private Integer nowServing;
	private Integer invitesByCore;
	private Integer invitesByNonCore;
	private Integer invites;
	private Integer walkins;
	private Integer sold;
	private List<NewProjectElevationPlanBlockPO> soldBlocks;
	private Integer notInterested;
	private Integer followUp;
	private Integer cobrokeInvites;
	private List<NewProjectMemberPO> agents;
	public Integer getInvites() {
		return invites;
	}
	public void setInvites(Integer invites) {
		this.invites = invites;
	}
	public Integer getWalkins() {
		return walkins;
	}
	public void setWalkins(Integer walkins) {
		this.walkins = walkins;
	}
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public Integer getSold() {
		return sold;
	}
	public void setSold(Integer sold) {
		this.sold = sold;
	}
	public Integer getNotInterested() {
		return notInterested;
	}
	public void setNotInterested(Integer notInterested) {
		this.notInterested = notInterested;
	}
	public Integer getFollowUp() {
		return followUp;
	}
	public void setFollowUp(Integer followUp) {
		this.followUp = followUp;
	}
	public List<NewProjectMemberPO> getAgents() {
		return agents;
	}
	/**
	 * Keeps the given list itself, not a copy.
	 */
	public void setAgents(List<NewProjectMemberPO> collection) {
		this.agents = collection;
	}
	public Integer getPending() {
		return pending;
	}
	public void setPending(Integer pending) {
		this.pending = pending;
	}
	public Integer getNowServing() {
		return nowServing;
	}
	public void setNowServing(Integer nowServing) {
		this.nowServing = nowServing;
	}
	public Integer getInvitesByCore() {
		return invitesByCore;
	}
	public void setInvitesByCore(Integer invitesByCore) {
		this.invitesByCore = invitesByCore;
	}
	public Integer getInvitesByNonCore() {
		return invitesByNonCore;
	}
	public void setInvitesByNonCore(Integer invitesByNonCore) {
		this.invitesByNonCore = invitesByNonCore;
	}
	public List<NewProjectElevationPlanBlockPO> getSoldBlocks() {
		return soldBlocks;
	}
	public void setSoldBlocks(List<NewProjectElevationPlanBlockPO> soldBlocks) {
		this.soldBlocks = soldBlocks;
	}
	public Integer getCobrokeInvites() {
		return cobrokeInvites;
	}
	public void setCobrokeInvites(Integer cobrokeInvites) {
		this.cobrokeInvites = cobrokeInvites;
	}
}
