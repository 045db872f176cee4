/*
 * Stand-in for the New Projects server, which can't be had: the in-memory data it answers from.
 * It is loaded once per start from the plain data file stubs/backend-data.json and then only read and
 * changed in memory (never written back). Projects, units, messages, clients, appointments, the team,
 * queue and roster are kept as Gson trees whose keys are the JSON keys the app reads, so a project can
 * be sent as it is. Nothing here marks a user as paid: see StandInServer.PAID_FOR_TESTS.
 */
package sg.eldaza.lpi.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.FileInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class DataStore {

	/** Date forms: messages and load dates, unit price dates, roster day labels. */
	static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	static final String PRICE_DATE = "dd-MM-yy HH:mm:ss";
	/** dateLastLoad: to the millisecond, from a clock that never gives the same instant twice. */
	static final String LOAD_STAMP = "yyyy-MM-dd HH:mm:ss.SSS";

	final JsonObject root;
	final Date started = new Date();
	final Map<String, JsonObject> agencies = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> agents = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> projects = new LinkedHashMap<String, JsonObject>();
	final Map<String, JsonObject> showrooms = new LinkedHashMap<String, JsonObject>();
	final List<JsonObject> announcements = new ArrayList<JsonObject>();
	final List<JsonObject> notifications = new ArrayList<JsonObject>();
	/** Raw paths of every image/PDF URL the data names; only these are served. */
	final Set<String> mediaPaths = new HashSet<String>();
	private int nextId = 1;
	private long lastTick;

	DataStore(File file) throws IOException {
		Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
		try {
			root = JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
		for (JsonObject o : objects(root, "agencies")) agencies.put(str(o, "id"), o);
		for (JsonObject o : objects(root, "agents")) agents.put(str(o, "id"), o);
		for (JsonObject o : objects(root, "users")) users.put(str(o, "email").toLowerCase(Locale.ROOT), o);
		for (JsonObject o : objects(root, "announcements")) announcements.add(stamped(o));
		for (JsonObject o : objects(root, "notifications")) notifications.add(stamped(o));
		JsonObject rooms = root.getAsJsonObject("showrooms");
		for (JsonObject p : objects(root, "projects")) {
			String id = str(p, "encryptedId");
			projects.put(id, p);
			completeUnits(p);
			JsonObject room = rooms.getAsJsonObject(id);
			showrooms.put(id, room);
			for (JsonObject day : objects(room, "roster")) {
				datePlaceDay(day, day.get("offset").getAsInt());
			}
		}
		collectMedia(root);
	}

	// ---- look-ups ----

	JsonObject user(String email) {
		return email == null ? null : users.get(email.trim().toLowerCase(Locale.ROOT));
	}

	JsonObject userById(String id) {
		for (JsonObject u : users.values()) {
			if (str(u, "id").equals(id)) return u;
		}
		return null;
	}

	JsonObject agencyByName(String name) {
		for (JsonObject a : agencies.values()) {
			if (str(a, "name").equalsIgnoreCase(name)) return a;
		}
		return null;
	}

	JsonObject agentByEmail(String email) {
		for (JsonObject a : agents.values()) {
			if (str(a, "email").equalsIgnoreCase(email)) return a;
		}
		return null;
	}

	/** The team entry of the user's agent in a project, or null when the user is not in its team. */
	JsonObject teamEntry(String projectId, JsonObject user) {
		return teamEntry(projectId, str(user, "email"));
	}

	/** The team entry of the agent with this email in a project, or null. */
	JsonObject teamEntry(String projectId, String email) {
		JsonObject agent = agentByEmail(email);
		if (agent == null || !showrooms.containsKey(projectId)) return null;
		for (JsonObject t : objects(showrooms.get(projectId), "team")) {
			if (str(t, "agent").equals(str(agent, "id"))) return t;
		}
		return null;
	}

	/** The id of the agency that owns a project (projects name their agency by its name). */
	String projectAgencyId(JsonObject project) {
		JsonObject a = agencyByName(str(project, "agency"));
		return a == null ? "" : str(a, "id");
	}

	/** The roster day for the given day (offset 0 = today), or null. */
	JsonObject rosterDay(String projectId, Date day) {
		String key = format(day, "yyyy-MM-dd");
		for (JsonObject d : objects(showrooms.get(projectId), "roster")) {
			if (key.equals(str(d, "_day"))) return d;
		}
		return null;
	}

	synchronized String newId(String prefix) {
		return prefix + "N" + (nextId++);
	}

	/** The current time in milliseconds, always later than the last one given. */
	synchronized long tick() {
		lastTick = Math.max(System.currentTimeMillis(), lastTick + 1);
		return lastTick;
	}

	/** Gives a message its internal send instant "_at" from its dateSent. */
	private static JsonObject stamped(JsonObject message) {
		message.addProperty("_at", parse(str(message, "dateSent"), DATE_TIME).getTime());
		return message;
	}

	// ---- loading helpers ----

	/**
	 * Fills the unit fields that follow from the rest of the project: id, block, block id, project id,
	 * room type and size of the unit type, the price of the default price type, and each price's id,
	 * name, sequence and date (the project's dateUpd).
	 */
	private void completeUnits(JsonObject p) {
		String projectId = str(p, "encryptedId");
		String priceDate = format(parse(str(p, "dateUpd"), DATE_TIME), PRICE_DATE);
		List<JsonObject> priceTypes = objects(p, "priceTypes");
		for (JsonObject block : objects(p, "epBlocks")) {
			block.addProperty("projectId", projectId);
			for (JsonObject unit : objects(block, "units")) {
				String unitId = str(block, "id") + "-" + str(unit, "floor") + "-" + str(unit, "stack");
				unit.addProperty("id", unitId);
				unit.addProperty("block", str(block, "name"));
				unit.addProperty("blockId", str(block, "id"));
				unit.addProperty("projectId", projectId);
				for (String k : new String[] {"numReserved", "numInterested"}) {
					if (!unit.has(k)) unit.addProperty(k, "0");
				}
				if (!unit.has("soldAgency")) unit.addProperty("soldAgency", "");
				if (!unit.has("specialSymbols")) unit.add("specialSymbols", new JsonArray());
				for (JsonObject type : objects(p, "epUnitTypes")) {
					if (str(type, "name").equals(str(unit, "unitType"))) {
						unit.addProperty("roomType", str(type, "roomTypeDesc"));
						unit.addProperty("size", str(type, "size"));
					}
				}
				unit.addProperty("priceUpd", priceDate);
				for (JsonObject price : objects(unit, "prices")) {
					for (int i = 0; i < priceTypes.size(); i++) {
						JsonObject type = priceTypes.get(i);
						if (str(type, "id").equals(str(price, "priceTypeId"))) {
							price.addProperty("id", unitId + "-" + str(type, "id"));
							price.addProperty("priceType", str(type, "priceType"));
							price.addProperty("priceTypeSeq", String.valueOf(i + 1));
							price.addProperty("priceUpdDte", priceDate);
							if ("1".equals(str(type, "defaultDisplayInd"))) {
								unit.addProperty("price", str(price, "price"));
							}
						}
					}
				}
			}
		}
	}

	/** Gives a roster day its date ("dd (EEE)"), month ("MMMM") and internal day key from its offset. */
	void datePlaceDay(JsonObject day, int offset) {
		Calendar c = Calendar.getInstance();
		c.setTime(started);
		c.add(Calendar.DAY_OF_MONTH, offset);
		day.addProperty("date", format(c.getTime(), "dd (EEE)"));
		day.addProperty("month", format(c.getTime(), "MMMM"));
		day.addProperty("_day", format(c.getTime(), "yyyy-MM-dd"));
	}

	private void collectMedia(JsonElement e) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) collectMedia(en.getValue());
		} else if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) collectMedia(x);
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			String s = e.getAsString();
			if (s.startsWith("http://") || s.startsWith("https://")) {
				mediaPaths.add(URI.create(s).getRawPath());
			}
		}
	}

	// ---- small JSON and date helpers ----

	static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static List<JsonObject> objects(JsonObject o, String key) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonElement e = o == null ? null : o.get(key);
		if (e != null && e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) list.add(x.getAsJsonObject());
		}
		return list;
	}

	static List<String> strings(JsonObject o, String key) {
		List<String> list = new ArrayList<String>();
		JsonElement e = o == null ? null : o.get(key);
		if (e != null && e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) list.add(x.getAsString());
		}
		return list;
	}

	/** A copy of o holding only the given keys (those it has). */
	static JsonObject pick(JsonObject o, String... keys) {
		JsonObject c = new JsonObject();
		for (String k : keys) {
			if (o.has(k)) c.add(k, o.get(k).deepCopy());
		}
		return c;
	}

	/** A copy of o without the given keys and without internal keys (those starting with "_"). */
	static JsonObject drop(JsonObject o, String... keys) {
		JsonObject c = o.deepCopy();
		for (String k : keys) c.remove(k);
		for (String k : new ArrayList<String>(c.keySet())) {
			if (k.startsWith("_")) c.remove(k);
		}
		return c;
	}

	static String format(Date d, String pattern) {
		return new SimpleDateFormat(pattern, Locale.ENGLISH).format(d);
	}

	static Date parse(String s, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.ENGLISH).parse(s);
		} catch (Exception e) {
			return null;
		}
	}
}
