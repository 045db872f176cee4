/*
 * Stand-in for the New Projects server, which can't be had: the client operations of the showroom
 * screens (fragment/StatusViewFragment, UpdateAppointmentStatusHelper, UpdateClientInfoHelper,
 * UpdateClientRemarkHelper, and agent management's look-up of an agent's client). Actions.handle asks
 * these first; null means "not mine". They read and change the in-memory DataStore like Actions, so
 * each change shows on the next load (loadClientManagement, getCurrentQueue, ...).
 */
package sg.eldaza.lpi.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static sg.eldaza.lpi.backend.DataStore.drop;
import static sg.eldaza.lpi.backend.DataStore.objects;
import static sg.eldaza.lpi.backend.DataStore.pick;
import static sg.eldaza.lpi.backend.DataStore.str;

final class ClientActions {

	private static final List<String> ACTIONS = Arrays.asList("loadCurrentClientAppointment", "registerClientAppointment",
			"updateAppointmentStatus", "getAddressByPostalCode", "updateClientInformation", "loadClientRemarks", "addClientRemarks");
	/** Appointment dates, as the data file and the app's comparators write them. */
	private static final String DATE = "dd MMM yyyy HH:mm";
	/** The statuses an appointment may move to, by its status; sold, not interested and cancelled ones move no more. */
	private static final Map<String, String> NEXT = new HashMap<String, String>();
	private static final Map<String, String> STATUS_NAMES = new HashMap<String, String>();
	private static final Map<String, String> TYPE_NAMES = new HashMap<String, String>();
	/** Remark colours for an agent who has posted none yet. */
	private static final String[] COLORS = {"1E88E5", "43A047", "E53935", "8E24AA", "FB8C00", "00897B"};

	static {
		NEXT.put("", "OC");
		NEXT.put("O", "FBSN");
		NEXT.put("F", "BSN");
		NEXT.put("B", "OC");
		String[] s = {"", "Pending", "O", "Now Serving", "F", "Follow-Up", "C", "Cancel", "N", "Not Interested", "S", "Sold", "B", "Appt. Booked"};
		for (int i = 0; i < s.length; i += 2) STATUS_NAMES.put(s[i], s[i + 1]);
		String[] t = {"A", "Appointment", "W", "Walk-In", "B", "Bag", "F", "Follow-Up"};
		for (int i = 0; i < t.length; i += 2) TYPE_NAMES.put(t[i], t[i + 1]);
	}

	private final Actions actions;
	private final DataStore store;
	private final Map<String, String> p;
	private final String projectId;
	private final JsonObject room;
	/** The agent the username names (for loadCurrentClientAppointment any agent of the team). */
	private JsonObject agent;

	private ClientActions(Actions actions, DataStore store, Map<String, String> p) {
		this.actions = actions;
		this.store = store;
		this.p = p;
		this.projectId = p.get("newProjectId");
		JsonObject r = projectId == null ? null : store.showrooms.get(projectId);
		this.room = r == null ? new JsonObject() : r;
	}

	/** The answer to a request of the npm servlet, or null when the action is not one of these. */
	static JsonObject handle(Actions actions, DataStore store, Map<String, String> p) {
		String action = p.get("action");
		if (!ACTIONS.contains(action)) return null;
		if ("getAddressByPostalCode".equals(action)) return address(store, value(p, "postalCode"));
		// Agent management asks for the client of another agent by that agent's email, who need not be a (paid) user.
		JsonObject user = store.user(p.get("username"));
		if (user == null && !"loadCurrentClientAppointment".equals(action)) return Actions.error("Unknown user. Please log in again.");
		if (user != null && !StandInServer.isPaid(str(user, "email")) && !"loadCurrentClientAppointment".equals(action)) return Actions.error("Your subscription is not valid. Please log in again.");
		ClientActions c = new ClientActions(actions, store, p);
		c.agent = store.agentByEmail(value(p, "username"));
		if (c.agent == null || store.teamEntry(c.projectId, value(p, "username")) == null) {
			return Actions.error("You are not in the team of this project.");
		}
		if ("loadCurrentClientAppointment".equals(action)) return c.currentClient();
		if ("registerClientAppointment".equals(action)) return c.register();
		if ("updateAppointmentStatus".equals(action)) return c.updateStatus();
		if ("updateClientInformation".equals(action)) return c.updateClient();
		if ("loadClientRemarks".equals(action)) return c.remarks();
		return c.addRemark();
	}

	// ---- status view ----

	/** The appointment the agent is serving ("" when none), the queue, the clients no one serves yet and their count. */
	private JsonObject currentClient() {
		JsonObject r = new JsonObject();
		JsonObject serving = serving(str(agent, "id"));
		if (serving == null) {
			r.addProperty("appt", "");
		} else {
			r.add("appt", appointmentWithClient(serving));
		}
		JsonArray queue = new JsonArray();
		List<String> queued = DataStore.strings(room, "queue");
		for (int i = 0; i < queued.size(); i++) {
			JsonObject m = pick(store.agents.get(queued.get(i)), "id", "name", "mobile", "email", "ceaRegNo");
			m.addProperty("queueNumber", String.valueOf(i + 1));
			queue.add(m);
		}
		r.add("queueMembers", queue);
		JsonArray waiting = new JsonArray();
		for (JsonObject appt : objects(room, "appointments")) {
			if (unattended(appt)) waiting.add(client(clientById(str(appt, "client")), false));
		}
		r.add("clients", waiting);
		r.addProperty("numUnattendedClients", waiting.size());
		return r;
	}

	/** The agent starts serving a waiting client: the client's unattended appointment becomes "now serving". */
	private JsonObject register() {
		JsonObject sent = JsonParser.parseString(value(p, "client")).getAsJsonObject();
		JsonObject client = clientById(str(sent, "id"));
		JsonObject waiting = null;
		for (JsonObject appt : objects(room, "appointments")) {
			if (unattended(appt) && str(appt, "client").equals(str(client, "id"))) waiting = appt;
		}
		if (waiting == null) return Actions.error(str(sent, "name") + " is no longer waiting to be served.");
		JsonObject busy = serving(str(agent, "id"));
		if (busy != null) return Actions.error("You are already serving " + str(clientById(str(busy, "client")), "name") + ". Close that case first.");
		setStatus(waiting, "O");
		return currentClient();
	}

	// ---- appointment status ----

	private JsonObject updateStatus() {
		JsonObject appt = null;
		for (JsonObject a : objects(room, "appointments")) {
			if (str(a, "id").equals(value(p, "apptId"))) appt = a;
		}
		if (appt == null) return Actions.error("No such appointment.");
		String from = str(appt, "status"), to = value(p, "status");
		String next = NEXT.containsKey(from) ? NEXT.get(from) : "";
		if (to.length() != 1 || next.indexOf(to) < 0) {
			return Actions.error("An appointment that is " + statusName(from) + " cannot be changed to " + statusName(to) + ".");
		}
		JsonObject busy = serving(str(agent, "id"));
		if ("O".equals(to) && busy != null) {
			return Actions.error("You are already serving " + str(clientById(str(busy, "client")), "name") + ". Close that case first.");
		}
		setStatus(appt, to);
		if (value(p, "remarks").trim().length() > 0) appt.addProperty("remarks", value(p, "remarks").trim());
		JsonObject r = new JsonObject();
		r.add("appt", appointmentWithClient(appt));
		r.addProperty("numUnattendedClients", unattendedCount());
		return r;
	}

	/**
	 * Moves the appointment to the status: serving makes this agent serve it from now (and takes the agent out of
	 * the queue), closing a served case ends it now; an appointment that can move no further is locked.
	 */
	private void setStatus(JsonObject appt, String status) {
		String now = DataStore.format(new Date(), DATE);
		if ("O".equals(status)) {
			appt.addProperty("agent", str(agent, "id"));
			appt.addProperty("dateStart", now);
			appt.addProperty("dateEnd", "");
			JsonArray queue = new JsonArray();
			for (String id : DataStore.strings(room, "queue")) {
				if (!id.equals(str(agent, "id"))) queue.add(id);
			}
			room.add("queue", queue);
		} else if ("O".equals(str(appt, "status"))) {
			appt.addProperty("dateEnd", now);
		}
		appt.addProperty("status", status);
		appt.add("availableStates", states(status));
		if (states(status).size() == 0) appt.addProperty("lockInd", "Yes");
	}

	/** [{status, statusName}] of the statuses an appointment of this status may move to. */
	private static JsonArray states(String status) {
		JsonArray list = new JsonArray();
		String next = NEXT.containsKey(status) ? NEXT.get(status) : "";
		for (char c : next.toCharArray()) {
			JsonObject s = new JsonObject();
			s.addProperty("status", String.valueOf(c));
			s.addProperty("statusName", statusName(String.valueOf(c)));
			list.add(s);
		}
		return list;
	}

	// ---- client information ----

	/** The fields of the client form; an empty mobile (a masked one) keeps the stored mobile. Answers as loadClientManagement. */
	private JsonObject updateClient() {
		JsonObject sent = JsonParser.parseString(value(p, "client")).getAsJsonObject();
		JsonObject client = clientById(str(sent, "id"));
		if (!client.has("id")) return Actions.error("No such client.");
		if (str(sent, "name").trim().length() == 0) return Actions.error("The client's name is required.");
		for (JsonObject other : objects(room, "clients")) {
			if (str(sent, "email").length() > 0 && str(other, "email").equalsIgnoreCase(str(sent, "email")) && other != client) {
				return Actions.error(str(other, "name") + " already has the email " + str(sent, "email") + ".");
			}
		}
		for (String k : new String[] {"name", "email", "preferredContact", "nationalityType", "postalCode", "unit"}) {
			client.addProperty(k, str(sent, k));
		}
		if (str(sent, "mobile").length() > 0) client.addProperty("mobile", str(sent, "mobile"));
		return clientManagement();
	}

	/** The address of a postal code, as {"Success": {buildingNum, streetName, buildingName}}. */
	private static JsonObject address(DataStore store, String postalCode) {
		JsonObject addresses = store.root.getAsJsonObject("postalAddresses");
		if (addresses == null || !addresses.has(postalCode)) return Actions.error("No address found for postal code " + postalCode + ".");
		JsonObject r = new JsonObject();
		r.add("Success", addresses.get(postalCode).deepCopy());
		return r;
	}

	// ---- remarks ----

	private JsonObject remarks() {
		JsonObject client = clientById(value(p, "clientId"));
		if (!client.has("id")) return Actions.error("No such client.");
		JsonObject r = new JsonObject();
		r.add("remarks", client(client, false).get("remarks"));
		return r;
	}

	/** Adds the remark first (the newest is shown first) in the agent's colour; answers as loadClientManagement ("clients"). */
	private JsonObject addRemark() {
		JsonObject client = clientById(value(p, "clientId"));
		if (!client.has("id")) return Actions.error("No such client.");
		String text = value(p, "remarks").trim();
		if (text.length() == 0) return Actions.error("Please enter a remark.");
		String color = null;
		for (JsonObject rm : objects(room, "remarks")) {
			if (color == null && str(rm, "agent").equals(str(agent, "id"))) color = str(rm, "color");
		}
		if (color == null) color = COLORS[Arrays.asList(store.agents.keySet().toArray()).indexOf(str(agent, "id")) % COLORS.length];
		JsonObject rm = new JsonObject();
		rm.addProperty("client", str(client, "id"));
		rm.addProperty("agent", str(agent, "id"));
		rm.addProperty("datePosted", DataStore.format(new Date(), DATE));
		rm.addProperty("remark", text);
		rm.addProperty("color", color);
		JsonArray all = new JsonArray();
		all.add(rm);
		if (room.has("remarks")) all.addAll(room.getAsJsonArray("remarks"));
		room.add("remarks", all);
		return clientManagement();
	}

	// ---- the shapes the app reads ----

	/** The loadClientManagement answer (pendingAppts, pendingFollowUps, clients, numUnattendedClients) for this user. */
	private JsonObject clientManagement() {
		Map<String, String> q = new HashMap<String, String>();
		q.put("action", "loadClientManagement");
		q.put("newProjectId", projectId);
		q.put("username", value(p, "username"));
		return actions.handle(Actions.NPM, q);
	}

	/** A NewProjectClientPO as loadClientManagement sends it: invitedBy and servedBy by name, the serving agent, remarks. */
	private JsonObject client(JsonObject c, boolean withAppointments) {
		JsonObject o = drop(c, "invitedBy");
		o.addProperty("invitedBy", str(store.agents.get(str(c, "invitedBy")), "name"));
		String servedBy = "";
		JsonArray appts = new JsonArray();
		for (JsonObject appt : objects(room, "appointments")) {
			if (!str(appt, "client").equals(str(c, "id"))) continue;
			if (str(appt, "agent").length() > 0 && str(appt, "dateStart").length() > 0) servedBy = str(appt, "agent");
			appts.add(appointment(appt));
		}
		o.addProperty("servedBy", str(store.agents.get(servedBy), "name"));
		if (servedBy.length() > 0) o.add("agent", pick(store.agents.get(servedBy), "id", "name", "mobile", "email", "ceaRegNo"));
		JsonArray remarks = new JsonArray();
		for (JsonObject rm : objects(room, "remarks")) {
			if (!str(rm, "client").equals(str(c, "id"))) continue;
			JsonObject x = pick(rm, "datePosted", "remark", "color");
			x.addProperty("name", str(store.agents.get(str(rm, "agent")), "name"));
			remarks.add(x);
		}
		o.add("remarks", remarks);
		if (withAppointments) o.add("appointments", appts);
		return o;
	}

	private static JsonObject appointment(JsonObject appt) {
		JsonObject a = drop(appt, "client", "agent");
		a.addProperty("statusName", statusName(str(appt, "status")));
		a.addProperty("typeName", TYPE_NAMES.containsKey(str(appt, "type")) ? TYPE_NAMES.get(str(appt, "type")) : str(appt, "type"));
		return a;
	}

	private JsonObject appointmentWithClient(JsonObject appt) {
		JsonObject a = appointment(appt);
		a.add("client", client(clientById(str(appt, "client")), false));
		return a;
	}

	private JsonObject clientById(String id) {
		for (JsonObject c : objects(room, "clients")) {
			if (str(c, "id").equals(id)) return c;
		}
		return new JsonObject();
	}

	private JsonObject serving(String agentId) {
		for (JsonObject appt : objects(room, "appointments")) {
			if ("O".equals(str(appt, "status")) && str(appt, "agent").equals(agentId)) return appt;
		}
		return null;
	}

	/** A client waiting at the showroom: a pending appointment that no agent has taken. */
	private static boolean unattended(JsonObject appt) {
		return "".equals(str(appt, "status")) && "".equals(str(appt, "agent"));
	}

	private int unattendedCount() {
		int n = 0;
		for (JsonObject appt : objects(room, "appointments")) {
			if (unattended(appt)) n++;
		}
		return n;
	}

	private static String statusName(String status) {
		return STATUS_NAMES.containsKey(status) ? STATUS_NAMES.get(status) : status;
	}

	private static String value(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}
}
