/*
 * Stand-in for the New Projects server, which can't be had: the operations of the elevation plan
 * (fragment/ElevationPlanFragment, fragment/UpdateUnitRemarkHelper, component/ElevationPlanUpdateUnitPopupView):
 * currency rates, the update of one unit (status, price, interest, special symbols, remarks), the remarks
 * of a unit, the mass block/unblock of units, and the upload of price-list photos. Actions.handle asks
 * these after ProjectActions; null means "not mine". They read and change the in-memory DataStore.
 * Changes to units need the full elevation-plan access of the user's role in the project's team
 * (accessByRole); showing a client's interest needs only a place in the team.
 */
package sg.eldaza.lpi.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static sg.eldaza.lpi.backend.DataStore.drop;
import static sg.eldaza.lpi.backend.DataStore.format;
import static sg.eldaza.lpi.backend.DataStore.objects;
import static sg.eldaza.lpi.backend.DataStore.pick;
import static sg.eldaza.lpi.backend.DataStore.str;

final class ElevationActions {

	private static final List<String> ACTIONS = Arrays.asList("getConversionRate", "updateUnitInformation", "loadUnitRemarks",
			"updateUnitsAvailability", "uploadPricelistPhoto", "submitPricelistPhoto");
	private static final String[] PHOTO_KEYS = {"id", "type", "subType", "thumbnailUrl", "url", "caption", "temp"};
	/** Date forms: remarks, and price-list photos (read by the app as "dd MMM yy HH:mm"). */
	private static final String REMARK_DATE = "dd MMM yyyy HH:mm", PHOTO_DATE = "dd MMM yy HH:mm";

	private ElevationActions() {
	}

	/** The answer to a request of the npm servlet from a known, paid user, or null when the action is not one of these. */
	static JsonObject handle(DataStore store, JsonObject user, Map<String, String> p) {
		String action = p.get("action");
		if (!ACTIONS.contains(action)) return null;
		JsonObject project = store.projects.get(p.get("newProjectId"));
		if (project == null || !visible(store, project, user)) return Actions.error("No such project.");
		if ("getConversionRate".equals(action)) return conversionRate(store, value(p, "from"), value(p, "to"));
		if ("loadUnitRemarks".equals(action)) return unitRemarks(store, project, user, value(p, "unitId"));
		if ("updateUnitInformation".equals(action)) return updateUnit(store, project, user, p);
		if (!fullAccess(store, project, user)) return Actions.error("You may not change the elevation plan of this project.");
		if ("updateUnitsAvailability".equals(action)) return updateUnitsAvailability(store, project, user, p);
		if ("uploadPricelistPhoto".equals(action)) return uploadPhoto(store, project, user, value(p, "photo"));
		return submitPhotos(store, project, user, value(p, "photos"));
	}

	// ---- currency ----

	/** The rate from one currency to another, from the units of each per Singapore dollar (currencyRates). */
	private static JsonObject conversionRate(DataStore store, String from, String to) {
		JsonObject rates = store.root.getAsJsonObject("currencyRates");
		if (!rates.has(from) || !rates.has(to)) return Actions.error("No conversion rate from " + from + " to " + to + ".");
		BigDecimal rate = rates.get(to).getAsBigDecimal().divide(rates.get(from).getAsBigDecimal(), 6, RoundingMode.HALF_UP);
		JsonObject r = new JsonObject();
		r.addProperty("rate", rate.stripTrailingZeros().toPlainString());
		return r;
	}

	// ---- one unit ----

	private static JsonObject updateUnit(DataStore store, JsonObject project, JsonObject user, Map<String, String> p) {
		JsonObject unit = unit(project, value(p, "unitId"));
		if (unit == null) return Actions.error("No such unit.");
		String status = p.get("unitAvailability"), price = p.get("price"), clientId = p.get("clientId");
		// A sale or price form sent with an empty price field leaves the price as it is.
		if (price != null && price.trim().length() == 0) price = null;
		String symbols = p.get("specialSymbols"), remark = p.get("remarks");
		if (status == null && price == null && clientId == null && symbols == null && remark == null) return Actions.error("Nothing to update.");
		if ((status != null || price != null || symbols != null || remark != null) && !fullAccess(store, project, user)) {
			return Actions.error("You may not change the elevation plan of this project.");
		}
		if (store.teamEntry(str(project, "encryptedId"), user) == null) return Actions.error("You are not in the team of this project.");
		// Everything is checked before anything changes, so a refused request changes nothing.
		if (status != null && !Arrays.asList("A", "R", "S", "U").contains(status)) return Actions.error("Unknown unit status: " + status);
		if (price != null && !price.matches("[1-9][0-9]{0,8}")) return Actions.error("The price must be a whole number above 0.");
		JsonObject priceType = price == null ? null : priceType(project, p.get("priceTypeId"));
		if (price != null && priceType == null) return Actions.error("No such price type.");
		JsonObject client = clientId == null ? null : byId(objects(store.showrooms.get(str(project, "encryptedId")), "clients"), clientId);
		if (clientId != null && client == null) return Actions.error("No such client.");
		JsonArray newSymbols = null;
		if (symbols != null) {
			newSymbols = JsonParser.parseString(symbols).getAsJsonArray();
			for (JsonElement s : newSymbols) {
				if (!"*".equals(s.getAsString()) && !hasSymbol(project, s.getAsString())) return Actions.error("Unknown special symbol: " + s.getAsString());
			}
			if (newSymbols.size() > 2) return Actions.error("A unit has at most two special symbols.");
		}
		if (remark != null && remark.trim().length() == 0) return Actions.error("The remark is empty.");

		Date now = new Date(store.tick());
		if (status != null) setStatus(store, unit, status, value(p, "soldAgency"), user);
		if (price != null) setPrice(project, unit, priceType, price, now);
		if (client != null && !str(client, "interestedUnitId").equals(str(unit, "id"))) {
			JsonObject before = unit(project, str(client, "interestedUnitId"));
			if (before != null) count(before, "numInterested", -1);
			count(unit, "numInterested", 1);
			client.addProperty("interestedUnitId", str(unit, "id"));
			client.addProperty("interestedStatus", str(unit, "block") + " #" + str(unit, "floor") + "-" + str(unit, "stack"));
		}
		if (newSymbols != null) unit.add("specialSymbols", newSymbols);
		if (remark != null) addRemark(store, project, user, unit, remark.trim(), now);
		return projectAnswer(store, project, user, now);
	}

	private static void setStatus(DataStore store, JsonObject unit, String status, String soldAgency, JsonObject user) {
		unit.addProperty("availability", status);
		if ("S".equals(status)) {
			// The joint agency's code (an agency id) when one was chosen, else the seller's own agency.
			JsonObject agency = store.agencies.get(soldAgency.length() > 0 ? soldAgency : str(user, "agency"));
			unit.addProperty("soldAgency", agency == null ? soldAgency : str(agency, "name"));
		} else {
			unit.addProperty("soldAgency", "");
		}
		if ("R".equals(status)) count(unit, "numReserved", 1);
		if ("A".equals(status) || "U".equals(status)) unit.addProperty("numReserved", "0");
	}

	private static void setPrice(JsonObject project, JsonObject unit, JsonObject priceType, String price, Date now) {
		String typeId = str(priceType, "id");
		JsonObject entry = null;
		for (JsonObject e : objects(unit, "prices")) {
			if (str(e, "priceTypeId").equals(typeId)) entry = e;
		}
		if (entry == null) {
			entry = new JsonObject();
			entry.addProperty("id", str(unit, "id") + "-" + typeId);
			entry.addProperty("priceTypeId", typeId);
			entry.addProperty("priceType", str(priceType, "priceType"));
			entry.addProperty("priceTypeSeq", String.valueOf(objects(project, "priceTypes").indexOf(priceType) + 1));
			if (!unit.has("prices")) unit.add("prices", new JsonArray());
			unit.getAsJsonArray("prices").add(entry);
		}
		entry.addProperty("price", price);
		entry.addProperty("priceUpdDte", format(now, DataStore.PRICE_DATE));
		unit.addProperty("priceUpd", format(now, DataStore.PRICE_DATE));
		if ("1".equals(str(priceType, "defaultDisplayInd"))) unit.addProperty("price", price);
	}

	/** The price type of that id; with no id, the default one (defaultDisplayInd "1", else the first). */
	private static JsonObject priceType(JsonObject project, String id) {
		List<JsonObject> types = objects(project, "priceTypes");
		if (id != null && id.length() > 0) return byId(types, id);
		for (JsonObject t : types) {
			if ("1".equals(str(t, "defaultDisplayInd"))) return t;
		}
		return types.isEmpty() ? null : types.get(0);
	}

	private static void addRemark(DataStore store, JsonObject project, JsonObject user, JsonObject unit, String text, Date now) {
		JsonObject room = store.showrooms.get(str(project, "encryptedId"));
		JsonObject agent = store.agentByEmail(str(user, "email"));
		// A poster keeps the colour of their earlier remarks; a first remark is blue.
		String color = "1E88E5";
		for (String list : new String[] {"remarks", "unitRemarks"}) {
			for (JsonObject r : objects(room, list)) {
				if (str(r, "agent").equals(str(agent, "id"))) color = str(r, "color");
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("unit", str(unit, "id"));
		r.addProperty("agent", str(agent, "id"));
		r.addProperty("datePosted", format(now, REMARK_DATE));
		r.addProperty("remark", text);
		r.addProperty("color", color);
		room.getAsJsonArray("unitRemarks").add(r);
	}

	/** The unit's remarks, newest first (team members only; others get none). */
	private static JsonObject unitRemarks(DataStore store, JsonObject project, JsonObject user, String unitId) {
		if (unit(project, unitId) == null) return Actions.error("No such unit.");
		JsonArray list = new JsonArray();
		if (store.teamEntry(str(project, "encryptedId"), user) != null) {
			List<JsonObject> all = objects(store.showrooms.get(str(project, "encryptedId")), "unitRemarks");
			for (int i = all.size() - 1; i >= 0; i--) {
				if (!str(all.get(i), "unit").equals(unitId)) continue;
				JsonObject x = pick(all.get(i), "datePosted", "remark", "color");
				x.addProperty("name", str(store.agents.get(str(all.get(i), "agent")), "name"));
				list.add(x);
			}
		}
		JsonObject r = new JsonObject();
		r.add("remarks", list);
		return r;
	}

	// ---- several units ----

	/** Blocks ("U") or unblocks ("A") the units; reserved and sold units are left as they are. */
	private static JsonObject updateUnitsAvailability(DataStore store, JsonObject project, JsonObject user, Map<String, String> p) {
		String status = value(p, "unitAvailability");
		if (!"A".equals(status) && !"U".equals(status)) return Actions.error("Units can only be blocked or unblocked.");
		JsonArray ids = JsonParser.parseString(value(p, "unitIds").length() == 0 ? "[]" : p.get("unitIds")).getAsJsonArray();
		if (ids.size() == 0) return Actions.error("No units selected.");
		for (JsonElement id : ids) {
			if (unit(project, id.getAsString()) == null) return Actions.error("No such unit: " + id.getAsString());
		}
		for (JsonElement id : ids) {
			JsonObject unit = unit(project, id.getAsString());
			String now = str(unit, "availability");
			if ("".equals(now) || "A".equals(now) || "U".equals(now)) unit.addProperty("availability", status);
		}
		return projectAnswer(store, project, user, new Date(store.tick()));
	}

	// ---- price-list photos ----

	/**
	 * Keeps an uploaded photo (Base64 image bytes) as a pending (temp) price-list photo of the project
	 * until it is submitted. The bytes are not decoded as an image: a test host may compress bitmaps
	 * to placeholder bytes.
	 */
	private static JsonObject uploadPhoto(DataStore store, JsonObject project, JsonObject user, String photo) {
		byte[] bytes;
		try {
			bytes = Base64.getMimeDecoder().decode(photo);
		} catch (IllegalArgumentException e) {
			return Actions.error("The photo could not be read.");
		}
		if (bytes.length == 0) return Actions.error("No photo was sent.");
		String id = store.newId("PL");
		String base = "http://static.assets.example/np/uploads/" + str(project, "encryptedId") + "/" + id;
		JsonObject po = new JsonObject();
		po.addProperty("id", id);
		po.addProperty("type", "priceList");
		po.addProperty("subType", "");
		po.addProperty("thumbnailUrl", base + "_thumb.jpg");
		po.addProperty("url", base + ".jpg");
		po.addProperty("caption", "Price list");
		po.addProperty("temp", "Y");
		po.addProperty("_by", str(user, "email"));
		po.addProperty("_bytes", bytes.length);
		if (!project.has("_uploads")) project.add("_uploads", new JsonArray());
		project.getAsJsonArray("_uploads").add(po);
		JsonObject r = new JsonObject();
		r.add("po", pick(po, PHOTO_KEYS));
		return r;
	}

	/** Adds the user's uploaded photos to the project's price lists, newest first, dated now. */
	private static JsonObject submitPhotos(DataStore store, JsonObject project, JsonObject user, String photos) {
		JsonArray list = JsonParser.parseString(photos.length() == 0 ? "[]" : photos).getAsJsonArray();
		if (list.size() == 0) return Actions.error("No photos to submit.");
		JsonArray uploads = project.has("_uploads") ? project.getAsJsonArray("_uploads") : new JsonArray();
		for (JsonElement e : list) {
			JsonObject up = byId(objects(project, "_uploads"), str(e.getAsJsonObject(), "id"));
			if (up == null || !str(up, "_by").equalsIgnoreCase(str(user, "email"))) return Actions.error("No such uploaded photo: " + str(e.getAsJsonObject(), "id"));
		}
		Date now = new Date(store.tick());
		JsonArray pricelists = new JsonArray();
		for (JsonElement e : list) {
			JsonObject up = byId(objects(project, "_uploads"), str(e.getAsJsonObject(), "id"));
			uploads.remove(up);
			JsonObject photo = pick(up, "id", "type", "subType", "thumbnailUrl", "url", "caption");
			photo.addProperty("dateUpd", format(now, PHOTO_DATE));
			pricelists.add(photo);
			store.mediaPaths.add(URI.create(str(photo, "url")).getRawPath());
			store.mediaPaths.add(URI.create(str(photo, "thumbnailUrl")).getRawPath());
		}
		pricelists.addAll(project.getAsJsonArray("pricelists"));
		project.add("pricelists", pricelists);
		return projectAnswer(store, project, user, now);
	}

	// ---- helpers ----

	/** Marks the project changed now and answers it as the user sees it. */
	private static JsonObject projectAnswer(DataStore store, JsonObject project, JsonObject user, Date now) {
		project.addProperty("dateUpd", format(now, DataStore.DATE_TIME));
		JsonObject r = new JsonObject();
		r.add("newProjectPO", personal(store, project, user));
		return r;
	}

	private static JsonObject unit(JsonObject project, String unitId) {
		for (JsonObject block : objects(project, "epBlocks")) {
			JsonObject u = byId(objects(block, "units"), unitId);
			if (u != null) return u;
		}
		return null;
	}

	private static JsonObject byId(List<JsonObject> list, String id) {
		for (JsonObject o : list) {
			if (str(o, "id").equals(id)) return o;
		}
		return null;
	}

	private static boolean hasSymbol(JsonObject project, String symbol) {
		for (JsonObject s : objects(project, "specialInds")) {
			if (str(s, "symbol").equals(symbol)) return true;
		}
		return false;
	}

	private static void count(JsonObject unit, String key, int by) {
		int n = str(unit, key).length() == 0 ? 0 : Integer.parseInt(str(unit, key));
		unit.addProperty(key, String.valueOf(Math.max(0, n + by)));
	}

	private static boolean fullAccess(DataStore store, JsonObject project, JsonObject user) {
		String role = str(store.teamEntry(str(project, "encryptedId"), user), "userRole");
		return "2".equals(str(store.root.getAsJsonObject("accessByRole").getAsJsonObject(role), "elevationPlan"));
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

	private static String value(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v;
	}
}
