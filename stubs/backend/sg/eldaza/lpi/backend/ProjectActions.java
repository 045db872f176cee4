/*
 * Stand-in for the New Projects server, which can't be had: the operations of the project screen
 * (activity/ProjectInformationMainActivity's background refresh, fragment/ProjectDetailsFragment's
 * client list and component/ProjectDetailsEmailPopupLayout's introduction mail). Actions.handle asks
 * these first; null means "not mine". They read and change the in-memory DataStore like Actions.
 */
package sg.eldaza.lpi.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static sg.eldaza.lpi.backend.DataStore.drop;
import static sg.eldaza.lpi.backend.DataStore.objects;
import static sg.eldaza.lpi.backend.DataStore.str;

public final class ProjectActions {

	/**
	 * The introduction mails the stand-in was asked to send (it sends none), oldest first: keys
	 * newProjectId, projectName, from, to (the comma list), message. Tests read it.
	 */
	public static final List<Map<String, String>> OUTBOX = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private ProjectActions() {
	}

	/** The answer to a request of the npm servlet from a known, paid user, or null when the action is not one of these. */
	static JsonObject handle(DataStore store, JsonObject user, Map<String, String> p) {
		String action = p.get("action");
		String projectId = p.get("newProjectId");
		JsonObject project = store.projects.get(projectId);
		boolean refresh = "loadNewProjectsById".equals(action) && p.get("dateLoad") != null;
		if (!refresh && !"loadNewProjectsDetailsById".equals(action) && !"loadClients".equals(action) && !"sendIntroEmail".equals(action)) return null;
		if (project == null || !visible(store, project, user)) return Actions.error("No such project.");
		if ("loadClients".equals(action)) return clients(store, projectId, user);
		if ("sendIntroEmail".equals(action)) return sendIntroEmail(project, user, p);
		// The refreshes: newProjectPO only when the project changed after dateLoad (the cached dateUpd).
		Date since = DataStore.parse(value(p, "dateLoad"), DataStore.DATE_TIME);
		boolean newer = since == null || DataStore.parse(str(project, "dateUpd"), DataStore.DATE_TIME).after(since);
		if (refresh && newer) return null; // loadNewProjectsById sends the whole project as for a download
		JsonObject r = new JsonObject();
		if (newer) r.add("newProjectPO", personal(store, project, user));
		r.addProperty("numUnattendedClients", unattended(store, projectId));
		return r;
	}

	/** The project's clients, for its team only (others get an empty list). */
	private static JsonObject clients(DataStore store, String projectId, JsonObject user) {
		JsonArray list = new JsonArray();
		if (store.teamEntry(projectId, user) != null) {
			for (JsonObject c : objects(store.showrooms.get(projectId), "clients")) {
				JsonObject o = drop(c, "invitedBy");
				o.addProperty("invitedBy", str(store.agents.get(str(c, "invitedBy")), "name"));
				list.add(o);
			}
		}
		JsonObject r = new JsonObject();
		r.add("clients", list);
		return r;
	}

	private static JsonObject sendIntroEmail(JsonObject project, JsonObject user, Map<String, String> p) {
		String to = value(p, "email").trim();
		if (to.length() == 0) return Actions.error("No email address given.");
		for (String address : to.split(",")) {
			if (!address.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return Actions.error("Invalid email address: " + address);
		}
		Map<String, String> mail = new LinkedHashMap<String, String>();
		mail.put("newProjectId", str(project, "encryptedId"));
		mail.put("projectName", str(project, "projectName"));
		mail.put("from", str(user, "email"));
		mail.put("to", to);
		mail.put("message", value(p, "message"));
		OUTBOX.add(mail);
		JsonObject r = new JsonObject();
		r.addProperty("success", "The introduction of " + str(project, "projectName") + " was sent to " + to.split(",").length + " address(es).");
		return r;
	}

	// ---- as in Actions ----

	private static boolean visible(DataStore store, JsonObject project, JsonObject user) {
		String agencyName = str(store.agencies.get(str(user, "agency")), "name");
		return "1".equals(str(project, "postInd")) || str(project, "agency").equalsIgnoreCase(agencyName);
	}

	/** A copy of the project with the user's role, menu access and (for team members) showroom management. */
	private static JsonObject personal(DataStore store, JsonObject project, JsonObject user) {
		JsonObject c = drop(project);
		JsonObject team = store.teamEntry(str(project, "encryptedId"), user);
		String role = str(team, "userRole");
		c.addProperty("userRole", role);
		JsonArray access = new JsonArray();
		JsonObject levels = store.root.getAsJsonObject("accessByRole").getAsJsonObject(role);
		for (String key : levels.keySet()) {
			JsonObject kv = new JsonObject();
			kv.addProperty("key", key);
			kv.addProperty("value", levels.get(key).getAsString());
			access.add(kv);
		}
		c.add("access", access);
		if (team == null) c.addProperty("showroomMgmt", "");
		return c;
	}

	/** Clients waiting at the showroom: pending appointments that no agent has taken. */
	private static int unattended(DataStore store, String projectId) {
		int n = 0;
		for (JsonObject appt : objects(store.showrooms.get(projectId), "appointments")) {
			if ("".equals(str(appt, "status")) && "".equals(str(appt, "agent"))) n++;
		}
		return n;
	}

	private static String value(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}
}
