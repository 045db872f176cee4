/*
 * Stand-in for the New Projects server, which can't be had: the operations. Each request is a form whose
 * "action" field picks one of the methods below; each answers one JSON object, read from and written to
 * the in-memory DataStore. Keys are those the app reads (infra/JSONHTTPPoster, component/LoginDialog,
 * tasks/LoginAsyncTask, activity/MainActivity, activity/CommunicationsDialog, the fragments). A failure
 * answers {"error": "..."}, which the app shows as an alert; login, password and reset answers carry
 * their message in "Error" as LoginDialog reads it.
 */
package sg.eldaza.lpi.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static sg.eldaza.lpi.backend.DataStore.drop;
import static sg.eldaza.lpi.backend.DataStore.format;
import static sg.eldaza.lpi.backend.DataStore.objects;
import static sg.eldaza.lpi.backend.DataStore.pick;
import static sg.eldaza.lpi.backend.DataStore.str;

final class Actions {

	/** Servlets: which actions each path answers. */
	static final String LOGIN = "login", NPM = "npm", SUBSCRIPTION = "subscription", COBROKE = "cobroke";

	private static final String[] ANNOUNCEMENT_KEYS = {"dateSent", "message", "projectName", "sender", "agencyName", "encryptedProjectId"};
	private static final String[] NOTIFICATION_KEYS = {"dateSent", "message", "projectName", "agencyName", "encryptedProjectId", "type"};
	/** Left out of the project list (loadNewProjectsByUser); loadNewProjectsById sends them. */
	private static final String[] DETAIL_KEYS = {"epBlocks", "epUnitTypes", "photos", "pricelists", "brochures", "siteMap"};
	private static final String[] DAY_KEYS = {"id", "date", "month", "peak", "dateStart", "dateEnd", "dutyMembers"};

	private static final int MAX_FAILED_LOGINS = 3;

	private final DataStore store;

	Actions(DataStore store) {
		this.store = store;
	}

	/** Answers one request to the given servlet. */
	synchronized JsonObject handle(String servlet, Map<String, String> p) {
		String action = p.get("action");
		try {
			if (LOGIN.equals(servlet)) {
				if ("login".equals(action)) return login(p);
				if ("retrievePassword".equals(action)) return retrievePassword(p);
				if ("resetAccount".equals(action)) return resetAccount(p);
			} else if (SUBSCRIPTION.equals(servlet)) {
				if ("loadSubscriptionPackages2".equals(action)) return loadSubscriptionPackages(p);
			} else if (COBROKE.equals(servlet)) {
				if ("registerAPNSToken".equals(action)) return registerToken(p);
			} else if (NPM.equals(servlet)) {
				JsonObject clients = ClientActions.handle(this, store, p); if (clients != null) return clients;
				JsonObject user = store.user(p.get("username"));
				if (user == null) return error("Unknown user. Please log in again.");
				if (!StandInServer.isPaid(str(user, "email"))) return error("Your subscription is not valid. Please log in again.");
				JsonObject projectScreen = ProjectActions.handle(store, user, p); if (projectScreen != null) return projectScreen;
				JsonObject elevation = ElevationActions.handle(store, user, p); if (elevation != null) return elevation;
				JsonObject siteMap = SiteMapActions.handle(store, user, p); if (siteMap != null) return siteMap;
				if ("loadNewProjectsByUser".equals(action)) return loadNewProjectsByUser(user);
				if ("loadBroadcastedMessagesByUser".equals(action)) return loadBroadcastedMessages(user, p.get("dateLastLoad"));
				if ("loadOwnAgencyNewProjectsByUser".equals(action)) return loadOwnAgencyProjects(user);
				if ("broadcastProjectAnnouncementToTeamMembers".equals(action)) return broadcast(user, p);
				if ("loadNewProjectsById".equals(action)) return loadNewProjectById(user, p.get("newProjectId"));
				// The showroom data of a project is its team's: others get empty lists.
				String projectId = store.teamEntry(p.get("newProjectId"), user) == null ? null : p.get("newProjectId");
				if ("getAllCoreTeam".equals(action)) return team(projectId, "allDutyMembers");
				if ("loadClientManagement".equals(action)) return clientManagement(projectId);
				if ("getCurrentQueue".equals(action)) return currentQueue(projectId);
				if ("getDutyRoster".equals(action)) return dutyRoster(projectId);
				if ("getFullRoster".equals(action)) return fullRoster(projectId);
				JsonObject teamAnswer = new TeamActions(store, this).handle(action, user, projectId, p); if (teamAnswer != null) return teamAnswer;
			}
			return error("Unknown action: " + action);
		} catch (RuntimeException e) {
			return error("Bad request: " + e);
		}
	}

	// ---- login servlet ----

	private JsonObject login(Map<String, String> p) {
		if (value(p, "username").trim().isEmpty() || value(p, "password").isEmpty()) {
			// Refused as a whole: a top-level "Error" and no user.
			JsonObject r = new JsonObject();
			r.addProperty("Error", "Please enter your email and password.");
			return r;
		}
		JsonObject user = store.user(p.get("username"));
		int failed = user != null && user.has("_failedLogins") ? user.get("_failedLogins").getAsInt() : 0;
		if (user == null || failed >= MAX_FAILED_LOGINS || !str(user, "password").equals(p.get("password"))) {
			// Wrong passwords lock the account after MAX_FAILED_LOGINS; resetAccount unlocks it.
			if (user != null && failed < MAX_FAILED_LOGINS) user.addProperty("_failedLogins", ++failed);
			boolean locked = failed >= MAX_FAILED_LOGINS;
			String msg = locked ? "This account is locked after " + MAX_FAILED_LOGINS + " failed logins. Reset the account to unlock it."
					: "Invalid email or password.";
			JsonObject u = new JsonObject();
			u.addProperty("Error", msg);
			u.addProperty("resetable", String.valueOf(locked));
			JsonObject r = new JsonObject();
			r.add("user", u);
			r.addProperty("Error", msg);
			return r;
		}
		boolean firstLogin = !user.has("lastLogin") && !user.has("_lastLogin");
		user.remove("_failedLogins");
		user.addProperty("_lastLogin", format(new Date(), DataStore.DATE_TIME));
		user.addProperty("_uid", value(p, "uid"));
		user.addProperty("_deviceModel", value(p, "deviceModel"));
		JsonObject u = new JsonObject();
		u.addProperty("id", str(user, "id"));
		if (!StandInServer.isPaid(str(user, "email"))) {
			// The refusal form: LoginHelper.isLoginSuccessful fails on invalidSubscriber "yes" and LoginDialog shows user.Error.
			u.addProperty("invalidSubscriber", "yes");
			u.addProperty("Error", "You have no valid subscription to New Projects. Please subscribe to use the app.");
			u.addProperty("resetable", "false");
		} else {
			JsonObject pkg = objects(store.root, "subscriptionPackages").get(0);
			String expiry = expiry();
			u.addProperty("invalidSubscriber", "no");
			u.addProperty("promptLogin", "false");
			u.addProperty("agency", str(user, "agency"));
			u.addProperty("agencyName", str(store.agencies.get(str(user, "agency")), "name"));
			u.addProperty("subscriptionType", str(pkg, "subscriptionType"));
			u.addProperty("subsciptionExpiryDate", expiry);
			u.addProperty("subscriptionExpiryMessage", "Your " + str(pkg, "subscriptionDesc") + " subscription ends on " + expiry + ".");
			u.addProperty("canSubmitExclusive", str(user, "canSubmitExclusive"));
			if (firstLogin) u.addProperty("FirstTimeLoginMessage", "Welcome to New Projects, " + str(user, "name") + ". Your projects are loaded next.");
			String latest = str(store.root, "latestAppVersion");
			if (older(value(p, "version"), latest)) u.addProperty("upgradeAvailable", "New Projects " + latest + " is available. Upgrade now?");
		}
		JsonObject r = new JsonObject();
		r.add("user", u);
		return r;
	}

	private JsonObject retrievePassword(Map<String, String> p) {
		JsonObject user = store.user(p.get("userName"));
		JsonObject r = new JsonObject();
		if (user == null) {
			r.addProperty("Error", "No account is registered under " + value(p, "userName") + ".");
		} else {
			user.addProperty("_passwordMails", user.has("_passwordMails") ? user.get("_passwordMails").getAsInt() + 1 : 1);
			r.addProperty("Error", "Your password has been sent to " + str(user, "email") + ".");
		}
		return r;
	}

	private JsonObject resetAccount(Map<String, String> p) {
		JsonObject user = store.user(p.get("userName"));
		JsonObject r = new JsonObject();
		if (user == null) {
			r.addProperty("Error", "No account is registered under " + value(p, "userName") + ".");
		} else {
			user.remove("_uid");
			user.remove("_failedLogins");
			user.remove("_deviceModel");
			r.addProperty("Error", "The account " + str(user, "email") + " has been reset. Please log in again.");
		}
		return r;
	}

	// ---- subscription and push servlets ----

	private JsonObject loadSubscriptionPackages(Map<String, String> p) {
		JsonObject user = store.user(p.get("username"));
		if (user == null) user = store.userById(p.get("userId"));
		if (user == null) return error("Unknown user. Please log in again.");
		boolean paid = StandInServer.isPaid(str(user, "email"));
		List<JsonObject> packages = objects(store.root, "subscriptionPackages");
		JsonObject agency = store.agencies.get(str(user, "agency"));
		JsonObject r = new JsonObject();
		JsonArray info = new JsonArray();
		info.add(keyValue("Name", str(user, "name")));
		info.add(keyValue("Email", str(user, "email")));
		info.add(keyValue("Agency", str(agency, "name")));
		info.add(keyValue("Subscription", paid ? str(packages.get(0), "subscriptionDesc") + " until " + expiry() : "None"));
		r.add("userInfo", info);
		r.add("accountManager", agency == null ? new JsonArray() : agency.get("accountManager").deepCopy());
		JsonArray subscriptions = new JsonArray();
		if (paid) subscriptions.add(pick(packages.get(0), "subscriptionType", "color", "subscriptionDesc"));
		r.add("Subscriptions", subscriptions);
		JsonArray items = new JsonArray();
		JsonArray features = new JsonArray();
		for (int i = 0; i < packages.size(); i++) {
			JsonObject pkg = packages.get(i);
			JsonObject item = pick(pkg, "color", "amount", "url");
			item.addProperty("subscriptionTypeDescription", str(pkg, "subscriptionDesc"));
			item.addProperty("isRenewal", paid && i == 0 ? "yes" : "no");
			items.add(item);
			features.add(pick(pkg, "description", "subfeatures", "packageApplicability"));
		}
		JsonObject subscriptionInfo = new JsonObject();
		subscriptionInfo.add("items", items);
		r.add("SubscriptionInfo", subscriptionInfo);
		r.add("SubscriptionPackagesInfo", features);
		return r;
	}

	private JsonObject registerToken(Map<String, String> p) {
		JsonObject user = store.user(p.get("username"));
		if (user == null) return error("Unknown user.");
		if (!user.has("_pushTokens")) user.add("_pushTokens", new JsonObject());
		user.getAsJsonObject("_pushTokens").addProperty(value(p, "deviceId"), value(p, "token"));
		JsonObject r = new JsonObject();
		r.addProperty("success", "Token registered.");
		return r;
	}

	// ---- project list and messages ----

	private JsonObject loadNewProjectsByUser(JsonObject user) {
		JsonArray list = new JsonArray();
		JsonArray broadcastable = new JsonArray();
		for (JsonObject project : store.projects.values()) {
			if (!visible(project, user)) continue;
			list.add(drop(personal(project, user), DETAIL_KEYS));
			JsonObject team = store.teamEntry(str(project, "encryptedId"), user);
			String audiences = str(team, "audiences");
			if (audiences.length() > 0) {
				JsonObject b = new JsonObject();
				b.addProperty("encryptedId", str(project, "encryptedId"));
				b.addProperty("name", str(project, "projectName"));
				JsonArray aud = new JsonArray();
				for (char c : audiences.toCharArray()) {
					JsonObject a = new JsonObject();
					a.addProperty("name", str(store.root.getAsJsonObject("audienceNames"), String.valueOf(c)));
					a.addProperty("value", String.valueOf(c));
					aud.add(a);
				}
				b.add("audiences", aud);
				broadcastable.add(b);
			}
		}
		JsonObject r = messages(user, null);
		r.add("newProjectPOs", list);
		r.add("propertyTypeClassifications", store.root.get("propertyTypeClassifications").deepCopy());
		r.add("countries", store.root.get("countries").deepCopy());
		r.add("broadcastableProjectPos", broadcastable);
		return r;
	}

	private JsonObject loadBroadcastedMessages(JsonObject user, String since) {
		return messages(user, since);
	}

	/** Announcements and notifications for the user sent at or after `since` (all when empty), and the new dateLastLoad. */
	private JsonObject messages(JsonObject user, String since) {
		JsonArray ann = new JsonArray();
		for (JsonObject a : store.announcements) {
			if (after(a, since) && receives(str(user, "email"), a)) ann.add(pick(a, ANNOUNCEMENT_KEYS));
		}
		JsonArray notes = new JsonArray();
		for (JsonObject n : store.notifications) {
			if (after(n, since) && store.teamEntry(str(n, "encryptedProjectId"), user) != null) notes.add(pick(n, NOTIFICATION_KEYS));
		}
		String now = format(new Date(store.tick()), DataStore.LOAD_STAMP);
		user.addProperty("_dateLastLoad", now);
		JsonObject r = new JsonObject();
		r.add("newProjectAnnouncementPOs", ann);
		r.add("newProjectNotificationPOs", notes);
		r.addProperty("dateLastLoad", now);
		return r;
	}

	/** True when the message was sent after `since` (a dateLastLoad given earlier), or `since` is empty. */
	private static boolean after(JsonObject message, String since) {
		Date d = since == null ? null : DataStore.parse(since, DataStore.LOAD_STAMP);
		if (d == null && since != null) d = DataStore.parse(since, DataStore.DATE_TIME);
		return d == null || message.get("_at").getAsLong() > d.getTime();
	}

	/** I: the team members of the project's own agency; C: its core team; E: the co-broke agents of other agencies; the sender always. */
	private boolean receives(String email, JsonObject announcement) {
		if (str(announcement, "_senderEmail").equalsIgnoreCase(email)) return true;
		String projectId = str(announcement, "encryptedProjectId");
		JsonObject team = store.teamEntry(projectId, email);
		if (team == null) return false;
		boolean ownAgency = str(store.agents.get(str(team, "agent")), "agency").equals(store.projectAgencyId(store.projects.get(projectId)));
		String audience = str(announcement, "audience");
		if ("I".equals(audience)) return ownAgency;
		if ("C".equals(audience)) return "Core Team".equals(str(team, "roleDesc"));
		if ("E".equals(audience)) return !ownAgency;
		return false;
	}

	private JsonObject broadcast(JsonObject user, Map<String, String> p) {
		String projectId = p.get("newProjectId");
		String type = value(p, "type");
		String message = value(p, "message");
		JsonObject project = store.projects.get(projectId);
		JsonObject team = store.teamEntry(projectId, user);
		if (project == null) return error("No such project.");
		if (team == null || type.length() != 1 || str(team, "audiences").indexOf(type) < 0) return error("You may not send announcements to this audience.");
		if (message.trim().length() == 0) return error("The message is empty.");
		long at = store.tick();
		JsonObject a = new JsonObject();
		a.addProperty("dateSent", format(new Date(at), DataStore.DATE_TIME));
		a.addProperty("_at", at);
		a.addProperty("message", message);
		a.addProperty("projectName", str(project, "projectName"));
		a.addProperty("sender", str(store.agents.get(str(team, "agent")), "name"));
		a.addProperty("agencyName", str(store.agencies.get(str(user, "agency")), "name"));
		a.addProperty("encryptedProjectId", projectId);
		a.addProperty("audience", type);
		a.addProperty("_senderEmail", str(user, "email"));
		store.announcements.add(a);
		int count = 0;
		for (JsonObject t : objects(store.showrooms.get(projectId), "team")) {
			String email = str(store.agents.get(str(t, "agent")), "email");
			if (!email.equalsIgnoreCase(str(user, "email")) && receives(email, a)) count++;
		}
		JsonObject r = new JsonObject();
		r.addProperty("success", "The announcement was sent to " + count + " team member" + (count == 1 ? "" : "s") + ".");
		return r;
	}

	private JsonObject loadOwnAgencyProjects(JsonObject user) {
		String agencyName = str(store.agencies.get(str(user, "agency")), "name");
		JsonArray list = new JsonArray();
		for (JsonObject project : store.projects.values()) {
			if (str(project, "agency").equalsIgnoreCase(agencyName)) {
				JsonObject o = new JsonObject();
				o.addProperty("name", str(project, "encryptedId"));
				o.addProperty("value", str(project, "projectName"));
				list.add(o);
			}
		}
		JsonObject r = new JsonObject();
		r.add("newProjectPos", list);
		return r;
	}

	// ---- one project ----

	private JsonObject loadNewProjectById(JsonObject user, String projectId) {
		JsonObject project = store.projects.get(projectId);
		if (project == null || !visible(project, user)) return error("No such project.");
		String used = str(project, "usageCount");
		project.addProperty("usageCount", String.valueOf((used.isEmpty() ? 0 : Integer.parseInt(used)) + 1));
		JsonObject r = new JsonObject();
		r.add("newProjectPO", personal(project, user));
		r.addProperty("numUnattendedClients", unattended(projectId));
		JsonObject agent = store.agentByEmail(str(user, "email"));
		for (JsonObject appt : objects(store.showrooms.get(projectId), "appointments")) {
			if ("O".equals(str(appt, "status")) && agent != null && str(appt, "agent").equals(str(agent, "id"))) {
				JsonObject a = appointment(projectId, appt);
				a.add("client", client(projectId, clientById(projectId, str(appt, "client")), false));
				r.add("appt", a);
			}
		}
		return r;
	}

	/** Published projects, and the unpublished ones of the user's own agency. */
	private boolean visible(JsonObject project, JsonObject user) {
		String agencyName = str(store.agencies.get(str(user, "agency")), "name");
		return "1".equals(str(project, "postInd")) || str(project, "agency").equalsIgnoreCase(agencyName);
	}

	/** A copy of the project with the user's role, menu access and (for team members) showroom management. */
	private JsonObject personal(JsonObject project, JsonObject user) {
		JsonObject c = drop(project);
		JsonObject team = store.teamEntry(str(project, "encryptedId"), user);
		String role = str(team, "userRole");
		c.addProperty("userRole", role);
		JsonArray access = new JsonArray();
		JsonObject levels = store.root.getAsJsonObject("accessByRole").getAsJsonObject(role);
		for (String key : levels.keySet()) access.add(keyValue(key, levels.get(key).getAsString()));
		c.add("access", access);
		if (team == null) c.addProperty("showroomMgmt", "");
		return c;
	}

	// ---- showroom: team, queue, roster, clients ----

	private JsonObject team(String projectId, String key) {
		JsonObject r = new JsonObject();
		JsonArray members = new JsonArray();
		for (JsonObject t : objects(room(projectId), "team")) members.add(member(projectId, str(t, "agent")));
		r.add(key, members);
		r.addProperty("numUnattendedClients", unattended(projectId));
		return r;
	}

	JsonObject currentQueue(String projectId) {
		JsonObject room = room(projectId);
		JsonArray queue = new JsonArray(), ready = new JsonArray(), serving = new JsonArray();
		List<String> queued = DataStore.strings(room, "queue");
		for (int i = 0; i < queued.size(); i++) {
			JsonObject m = member(projectId, queued.get(i));
			m.addProperty("queueNumber", String.valueOf(i + 1));
			queue.add(m);
		}
		JsonObject today = store.rosterDay(projectId, new Date());
		for (JsonObject t : objects(room, "team")) {
			String id = str(t, "agent");
			if (servingAppointment(projectId, id) != null) {
				serving.add(member(projectId, id));
			} else if (!queued.contains(id)) {
				JsonObject duty = dutyMember(today, id);
				if (duty != null && "Yes".equals(str(duty, "duty")) && "Yes".equals(str(duty, "attendance"))) ready.add(member(projectId, id));
			}
		}
		JsonObject r = new JsonObject();
		r.add("queueMembers", queue);
		r.add("readyToQueueMembers", ready);
		r.add("nowServingMembers", serving);
		r.addProperty("numUnattendedClients", unattended(projectId));
		return r;
	}

	JsonObject dutyRoster(String projectId) {
		JsonObject room = room(projectId);
		JsonObject today = store.rosterDay(projectId, new Date());
		if (today == null && store.showrooms.containsKey(projectId)) {
			// No roster yet for today: open an empty day, as a new day has no one on duty.
			today = new JsonObject();
			today.addProperty("id", store.newId("R"));
			today.addProperty("offset", daysSinceStart());
			today.addProperty("peak", "No");
			today.addProperty("dateStart", "");
			today.addProperty("dateEnd", "");
			today.add("dutyMembers", new JsonArray());
			store.datePlaceDay(today, daysSinceStart());
			room.getAsJsonArray("roster").add(today);
		}
		JsonArray members = new JsonArray();
		for (JsonObject d : objects(today, "dutyMembers")) {
			JsonObject m = member(projectId, str(d, "id"));
			m.addProperty("attendance", str(d, "attendance"));
			m.addProperty("duty", str(d, "duty"));
			members.add(m);
		}
		JsonObject r = new JsonObject();
		r.add("dutyRoster", members);
		r.add("dutyDay", today == null ? new JsonObject() : pick(today, DAY_KEYS));
		r.addProperty("numUnattendedClients", unattended(projectId));
		return r;
	}

	private JsonObject fullRoster(String projectId) {
		JsonObject r = team(projectId, "allDutyMembers");
		List<JsonObject> days = objects(room(projectId), "roster");
		Collections.sort(days, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return str(a, "_day").compareTo(str(b, "_day"));
			}
		});
		JsonArray out = new JsonArray();
		for (JsonObject d : days) out.add(pick(d, DAY_KEYS));
		r.add("dutyDays", out);
		return r;
	}

	private JsonObject clientManagement(String projectId) {
		JsonArray clients = new JsonArray(), pending = new JsonArray(), followUps = new JsonArray();
		for (JsonObject c : objects(room(projectId), "clients")) clients.add(client(projectId, c, true));
		for (JsonObject appt : objects(room(projectId), "appointments")) {
			String status = str(appt, "status");
			if (!"".equals(status) && !"F".equals(status)) continue;
			JsonObject a = appointment(projectId, appt);
			a.add("client", client(projectId, clientById(projectId, str(appt, "client")), false));
			("".equals(status) ? pending : followUps).add(a);
		}
		JsonObject r = new JsonObject();
		r.add("pendingAppts", pending);
		r.add("pendingFollowUps", followUps);
		r.add("clients", clients);
		r.addProperty("numUnattendedClients", unattended(projectId));
		return r;
	}

	/** A NewProjectMemberPO: the agent with role, group leader and whether on duty today. */
	JsonObject member(String projectId, String agentId) {
		JsonObject agent = store.agents.get(agentId);
		JsonObject m = pick(agent, "id", "name", "mobile", "email", "ceaRegNo");
		JsonObject team = null;
		for (JsonObject t : objects(room(projectId), "team")) {
			if (str(t, "agent").equals(agentId)) team = t;
		}
		String leader = str(team, "groupLeader");
		m.addProperty("roleDesc", str(team, "roleDesc"));
		m.addProperty("groupLeaderId", leader);
		m.addProperty("groupLeaderName", leader.length() == 0 ? "" : str(store.agents.get(leader), "name"));
		JsonObject duty = dutyMember(store.rosterDay(projectId, new Date()), agentId);
		m.addProperty("onDutyToday", String.valueOf(duty != null && "Yes".equals(str(duty, "duty"))));
		return m;
	}

	/** A NewProjectClientPO; with its appointments when `withAppointments`. */
	JsonObject client(String projectId, JsonObject c, boolean withAppointments) {
		JsonObject o = drop(c, "invitedBy");
		o.addProperty("invitedBy", str(store.agents.get(str(c, "invitedBy")), "name"));
		String servedBy = "";
		JsonArray appts = new JsonArray();
		for (JsonObject appt : objects(room(projectId), "appointments")) {
			if (!str(appt, "client").equals(str(c, "id"))) continue;
			if (str(appt, "agent").length() > 0 && str(appt, "dateStart").length() > 0) {
				servedBy = str(appt, "agent");
			}
			appts.add(appointment(projectId, appt));
		}
		o.addProperty("servedBy", str(store.agents.get(servedBy), "name"));
		if (servedBy.length() > 0) o.add("agent", pick(store.agents.get(servedBy), "id", "name", "mobile", "email", "ceaRegNo"));
		JsonArray remarks = new JsonArray();
		for (JsonObject rm : objects(room(projectId), "remarks")) {
			if (!str(rm, "client").equals(str(c, "id"))) continue;
			JsonObject x = pick(rm, "datePosted", "remark", "color");
			x.addProperty("name", str(store.agents.get(str(rm, "agent")), "name"));
			remarks.add(x);
		}
		o.add("remarks", remarks);
		if (withAppointments) o.add("appointments", appts);
		return o;
	}

	/** A NewProjectAppointmentPO without its client. */
	JsonObject appointment(String projectId, JsonObject appt) {
		JsonObject a = drop(appt, "client", "agent");
		a.addProperty("statusName", statusName(str(appt, "status")));
		a.addProperty("typeName", typeName(str(appt, "type")));
		return a;
	}

	JsonObject clientById(String projectId, String id) {
		for (JsonObject c : objects(room(projectId), "clients")) {
			if (str(c, "id").equals(id)) return c;
		}
		return new JsonObject();
	}

	private JsonObject servingAppointment(String projectId, String agentId) {
		for (JsonObject appt : objects(room(projectId), "appointments")) {
			if ("O".equals(str(appt, "status")) && str(appt, "agent").equals(agentId)) return appt;
		}
		return null;
	}

	/** Clients waiting at the showroom: pending appointments that no agent has taken. */
	int unattended(String projectId) {
		int n = 0;
		for (JsonObject appt : objects(room(projectId), "appointments")) {
			if ("".equals(str(appt, "status")) && "".equals(str(appt, "agent"))) n++;
		}
		return n;
	}

	private static JsonObject dutyMember(JsonObject day, String agentId) {
		for (JsonObject d : objects(day, "dutyMembers")) {
			if (str(d, "id").equals(agentId)) return d;
		}
		return null;
	}

	/** The project's showroom data; an unknown project has none (empty lists). */
	JsonObject room(String projectId) {
		JsonObject room = projectId == null ? null : store.showrooms.get(projectId);
		return room == null ? new JsonObject() : room;
	}

	private int daysSinceStart() {
		Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
		a.setTime(store.started);
		int n = 0;
		while (!format(a.getTime(), "yyyy-MM-dd").equals(format(b.getTime(), "yyyy-MM-dd")) && n < 3660) {
			a.add(Calendar.DAY_OF_MONTH, 1);
			n++;
		}
		return n;
	}

	private static String statusName(String status) {
		if ("".equals(status)) return "Pending";
		if ("O".equals(status)) return "Now Serving";
		if ("F".equals(status)) return "Follow-Up";
		if ("C".equals(status)) return "Cancel";
		if ("N".equals(status)) return "Not Interested";
		if ("S".equals(status)) return "Sold";
		if ("B".equals(status)) return "Appt. Booked";
		return status;
	}

	private static String typeName(String type) {
		if ("A".equals(type)) return "Appointment";
		if ("W".equals(type)) return "Walk-In";
		if ("B".equals(type)) return "Bag";
		if ("F".equals(type)) return "Follow-Up";
		return type;
	}

	// ---- helpers ----

	/** The expiry date a paid (test) user is given: 30 days after today. */
	private static String expiry() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 30);
		return format(c.getTime(), "yyyy-MM-dd");
	}

	/** True when dotted version v is before latest (e.g. 0.9 before 1.0); false when either is empty. */
	static boolean older(String v, String latest) {
		if (v.isEmpty() || latest.isEmpty()) return false;
		String[] a = v.split("\\."), b = latest.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = number(i < a.length ? a[i] : ""), y = number(i < b.length ? b[i] : "");
			if (x != y) return x < y;
		}
		return false;
	}

	/** The leading digits of a version part as a number (0 when none). */
	private static int number(String part) {
		String digits = part.replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	private static JsonObject keyValue(String key, String value) {
		JsonObject o = new JsonObject();
		o.addProperty("key", key);
		o.addProperty("value", value);
		return o;
	}

	private static String value(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}

	static JsonObject error(String message) {
		JsonObject r = new JsonObject();
		r.addProperty("error", message);
		return r;
	}
}
