/*
 * Stand-in for the New Projects server, which can't be had: the sales-team operations (agent queue,
 * duty roster and management view of fragment/AgentManagementFragment, DutyRosterFragment and
 * ManagementViewFragment). Actions.handle asks these after its own showroom reads; null means "not
 * mine". They read and change the showroom data of the in-memory DataStore: the queue (agent ids in
 * order), today's roster day and the appointments and sold units the figures are counted from, so a
 * change shows on the next getCurrentQueue, getDutyRoster or getFullRoster.
 */
package sg.eldaza.lpi.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static sg.eldaza.lpi.backend.DataStore.format;
import static sg.eldaza.lpi.backend.DataStore.objects;
import static sg.eldaza.lpi.backend.DataStore.parse;
import static sg.eldaza.lpi.backend.DataStore.pick;
import static sg.eldaza.lpi.backend.DataStore.str;

final class TeamActions {

	/** The app's date forms: management view range, appointment dates. */
	private static final String RANGE_DATE = "dd-MMM-yyyy", APPT_DATE = "dd MMM yyyy HH:mm";
	private static final String[] SOLD_UNIT_KEYS = {"id", "floor", "stack", "price", "priceUpd", "size", "unitType", "roomType"};

	private final DataStore store;
	private final Actions actions;

	TeamActions(DataStore store, Actions actions) {
		this.store = store;
		this.actions = actions;
	}

	/** The answer to a team action of a known, paid user; projectId is null when the user is not in the project's team. */
	JsonObject handle(String action, JsonObject user, String projectId, Map<String, String> p) {
		if ("getOffDutyRoster".equals(action)) return offDutyRoster(projectId);
		if ("loadManagementView".equals(action)) return managementView(projectId, p.get("dateStart"), p.get("dateEnd"));
		boolean queue = "addAgentToQueue".equals(action) || "shiftAgentToQueuePosition".equals(action);
		boolean duty = "updateDutyStatus".equals(action) || "addOffDutyAgent".equals(action);
		if (!queue && !duty) return null;
		if (!fullAccess(user, projectId, queue ? "agtMan" : "dutyRoster")) return Actions.error("You may not change the " + (queue ? "queue." : "duty roster."));
		if ("addAgentToQueue".equals(action)) return addToQueue(projectId, p.get("agent"));
		if ("shiftAgentToQueuePosition".equals(action)) return shift(projectId, p.get("agent"), p.get("newPos"));
		if ("addOffDutyAgent".equals(action)) return addOffDutyAgent(projectId, p.get("member"));
		return updateDutyStatus(projectId, p.get("status"), p.get("dutyDay"));
	}

	/** Access "2" of the user's role in the project (accessByRole), for the given menu key. */
	private boolean fullAccess(JsonObject user, String projectId, String key) {
		JsonObject levels = store.root.getAsJsonObject("accessByRole").getAsJsonObject(str(store.teamEntry(projectId, user), "userRole"));
		return "2".equals(str(levels, key));
	}

	// ---- queue ----

	private JsonObject addToQueue(String projectId, String agentJson) {
		String id = teamMemberId(projectId, agentJson);
		if (id == null) return Actions.error("This agent is not in the project's team.");
		List<String> queue = DataStore.strings(actions.room(projectId), "queue");
		if (queue.contains(id)) return Actions.error(name(id) + " is already in the queue.");
		queue.add(id);
		setQueue(projectId, queue);
		return actions.currentQueue(projectId);
	}

	/** Moves a queued agent to the 1-based newPos; without newPos the agent leaves the queue. */
	private JsonObject shift(String projectId, String agentJson, String newPos) {
		String id = teamMemberId(projectId, agentJson);
		List<String> queue = DataStore.strings(actions.room(projectId), "queue");
		if (id == null || !queue.contains(id)) return Actions.error("This agent is not in the queue.");
		queue.remove(id);
		if (newPos != null && newPos.length() > 0) {
			int pos;
			try {
				pos = Integer.parseInt(newPos.trim());
			} catch (NumberFormatException e) {
				pos = 0;
			}
			if (pos < 1 || pos > queue.size() + 1) return Actions.error("Please enter a queue position from 1 to " + (queue.size() + 1) + ".");
			queue.add(pos - 1, id);
		}
		setQueue(projectId, queue);
		return actions.currentQueue(projectId);
	}

	private void setQueue(String projectId, List<String> ids) {
		JsonArray queue = new JsonArray();
		for (String id : ids) queue.add(id);
		actions.room(projectId).add("queue", queue);
	}

	// ---- duty roster ----

	/** Today's roster day, opened by getDutyRoster when there is none yet. */
	private JsonObject today(String projectId) {
		actions.dutyRoster(projectId);
		return store.rosterDay(projectId, new Date());
	}

	private JsonObject offDutyRoster(String projectId) {
		JsonArray list = new JsonArray();
		JsonObject day = today(projectId);
		for (JsonObject t : objects(actions.room(projectId), "team")) {
			if (!onDuty(day, str(t, "agent"))) list.add(actions.member(projectId, str(t, "agent")));
		}
		JsonObject r = new JsonObject();
		r.add("offDutyRoster", list);
		r.addProperty("numUnattendedClients", actions.unattended(projectId));
		return r;
	}

	private JsonObject addOffDutyAgent(String projectId, String memberJson) {
		String id = teamMemberId(projectId, memberJson);
		JsonObject day = today(projectId);
		if (id == null) return Actions.error("This agent is not in the project's team.");
		if (onDuty(day, id)) return Actions.error(name(id) + " is already on duty today.");
		JsonObject entry = entry(day, id);
		if (entry == null) {
			entry = new JsonObject();
			entry.addProperty("id", id);
			day.getAsJsonArray("dutyMembers").add(entry);
		}
		entry.addProperty("duty", "Yes");
		entry.addProperty("attendance", "");
		return actions.dutyRoster(projectId);
	}

	/**
	 * S starts the day with the members in the order sent and queues the present ones in that order; U
	 * takes the new attendance (absent members leave the queue, members present now but not before
	 * join its end); E ends the day and empties the queue.
	 */
	private JsonObject updateDutyStatus(String projectId, String status, String dutyDayJson) {
		JsonObject day = today(projectId);
		boolean running = str(day, "dateStart").length() > 0 && str(day, "dateEnd").length() == 0;
		String now = format(new Date(), "HH:mm");
		if ("E".equals(status)) {
			if (!running) return Actions.error("The duty has not started.");
			day.addProperty("dateEnd", now);
			setQueue(projectId, new ArrayList<String>());
			return actions.dutyRoster(projectId);
		}
		if (!"S".equals(status) && !"U".equals(status)) return Actions.error("Unknown duty status: " + status);
		if ("S".equals(status) == running) return Actions.error(running ? "The duty has already started." : "The duty has not started.");
		JsonObject sent = JsonParser.parseString(dutyDayJson).getAsJsonObject();
		JsonArray members = new JsonArray();
		List<String> queue = "S".equals(status) ? new ArrayList<String>() : DataStore.strings(actions.room(projectId), "queue");
		for (JsonObject m : objects(sent, "dutyMembers")) {
			String id = str(m, "id");
			if (!isTeamMember(projectId, id)) continue;
			boolean present = "Yes".equals(str(m, "duty")) && "Yes".equals(str(m, "attendance"));
			if (!present) {
				queue.remove(id);
			} else if (!queue.contains(id) && ("S".equals(status) || !present(entry(day, id)))) {
				queue.add(id);
			}
			members.add(pick(m, "id", "attendance", "duty"));
		}
		day.add("dutyMembers", members);
		if ("S".equals(status)) {
			day.addProperty("dateStart", now);
			day.addProperty("dateEnd", "");
		}
		setQueue(projectId, queue);
		return actions.dutyRoster(projectId);
	}

	private static JsonObject entry(JsonObject day, String agentId) {
		for (JsonObject d : objects(day, "dutyMembers")) {
			if (str(d, "id").equals(agentId)) return d;
		}
		return null;
	}

	private static boolean onDuty(JsonObject day, String agentId) {
		return "Yes".equals(str(entry(day, agentId), "duty"));
	}

	private static boolean present(JsonObject entry) {
		return "Yes".equals(str(entry, "duty")) && "Yes".equals(str(entry, "attendance"));
	}

	// ---- management view ----

	/**
	 * The figures of the appointments made from dateStart up to (not including) dateEnd, the units sold
	 * in that time (a sold unit's priceUpd is when it was sold) and each team member with those
	 * appointments.
	 */
	private JsonObject managementView(String projectId, String dateStart, String dateEnd) {
		Date from = dateStart == null ? null : parse(dateStart, RANGE_DATE);
		Date to = dateEnd == null ? null : parse(dateEnd, RANGE_DATE);
		if (from == null || to == null) return Actions.error("Please choose the dates again.");
		JsonObject room = actions.room(projectId);
		String agency = projectId == null ? "" : store.projectAgencyId(store.projects.get(projectId));
		int pending = 0, serving = 0, byCore = 0, byNonCore = 0, cobroke = 0, invites = 0, walkins = 0, sold = 0, notInterested = 0, followUp = 0;
		List<JsonObject> inRange = new ArrayList<JsonObject>();
		for (JsonObject appt : objects(room, "appointments")) {
			if (!within(parse(str(appt, "dateAppointment"), APPT_DATE), from, to)) continue;
			inRange.add(appt);
			String status = str(appt, "status");
			if ("".equals(status)) pending++;
			if ("O".equals(status)) serving++;
			if ("S".equals(status)) sold++;
			if ("N".equals(status)) notInterested++;
			if ("F".equals(status)) followUp++;
			JsonObject client = actions.clientById(projectId, str(appt, "client"));
			if ("Walk-In".equals(str(client, "inviteType"))) walkins++;
			if (!"Invite".equals(str(client, "inviteType"))) continue;
			invites++;
			String inviter = str(client, "invitedBy");
			if (!str(store.agents.get(inviter), "agency").equals(agency)) {
				cobroke++;
			} else if ("Core Team".equals(str(teamEntry(projectId, inviter), "roleDesc"))) {
				byCore++;
			} else {
				byNonCore++;
			}
		}
		JsonArray agents = new JsonArray();
		for (JsonObject t : objects(room, "team")) {
			JsonObject m = actions.member(projectId, str(t, "agent"));
			JsonArray appts = new JsonArray();
			for (JsonObject appt : inRange) {
				if (!str(appt, "agent").equals(str(t, "agent"))) continue;
				JsonObject a = actions.appointment(projectId, appt);
				a.add("client", actions.client(projectId, actions.clientById(projectId, str(appt, "client")), false));
				appts.add(a);
			}
			m.add("newProjectAppointments", appts);
			agents.add(m);
		}
		JsonArray soldBlocks = new JsonArray();
		for (JsonObject block : projectId == null ? new ArrayList<JsonObject>() : objects(store.projects.get(projectId), "epBlocks")) {
			JsonArray units = new JsonArray();
			for (JsonObject unit : objects(block, "units")) {
				if ("S".equals(str(unit, "availability")) && within(parse(str(unit, "priceUpd"), DataStore.PRICE_DATE), from, to)) {
					units.add(pick(unit, SOLD_UNIT_KEYS));
				}
			}
			if (units.size() == 0) continue;
			JsonObject b = new JsonObject();
			b.addProperty("name", str(block, "name"));
			b.add("units", units);
			soldBlocks.add(b);
		}
		JsonObject mv = new JsonObject();
		mv.addProperty("date", dateStart);
		mv.addProperty("pending", pending);
		mv.addProperty("nowServing", serving);
		mv.addProperty("invitesByCore", byCore);
		mv.addProperty("invitesByNonCore", byNonCore);
		mv.addProperty("cobrokeInvites", cobroke);
		mv.addProperty("invites", invites);
		mv.addProperty("walkins", walkins);
		mv.addProperty("sold", sold);
		mv.addProperty("notInterested", notInterested);
		mv.addProperty("followUp", followUp);
		mv.add("soldBlocks", soldBlocks);
		mv.add("agents", agents);
		JsonObject r = new JsonObject();
		r.add("managementView", mv);
		r.addProperty("numUnattendedClients", actions.unattended(projectId));
		return r;
	}

	private static boolean within(Date d, Date from, Date to) {
		return d != null && !d.before(from) && d.before(to);
	}

	// ---- helpers ----

	/** The id of the team member a request's member JSON names, or null. */
	private String teamMemberId(String projectId, String json) {
		JsonElement e = json == null ? null : JsonParser.parseString(json);
		String id = e != null && e.isJsonObject() ? str(e.getAsJsonObject(), "id") : "";
		return isTeamMember(projectId, id) ? id : null;
	}

	private boolean isTeamMember(String projectId, String agentId) {
		return teamEntry(projectId, agentId) != null;
	}

	private JsonObject teamEntry(String projectId, String agentId) {
		for (JsonObject t : objects(actions.room(projectId), "team")) {
			if (str(t, "agent").equals(agentId)) return t;
		}
		return null;
	}

	private String name(String agentId) {
		return str(store.agents.get(agentId), "name");
	}
}
