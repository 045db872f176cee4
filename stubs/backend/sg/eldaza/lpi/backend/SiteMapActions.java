/*
 * Stand-in for the New Projects server, which can't be had: the points of interest of a project's site map
 * (activity/SiteMapEditorActivity, fragment/SiteMapFragment). A point has a place on the site-map image
 * (x, y, width, height in the image's pixels), a name, a type ("P": photos, "E": the elevation plan of its
 * block and stack) and its photos. Actions.handle asks these after ElevationActions; null means "not mine".
 * They read the in-memory DataStore (the showroom's "pois").
 */
package sg.eldaza.lpi.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import static sg.eldaza.lpi.backend.DataStore.drop;
import static sg.eldaza.lpi.backend.DataStore.objects;
import static sg.eldaza.lpi.backend.DataStore.str;

final class SiteMapActions {

	private SiteMapActions() {
	}

	/** The answer to a request of the npm servlet from a known, paid user, or null when the action is not one of these. */
	static JsonObject handle(DataStore store, JsonObject user, Map<String, String> p) {
		if (!"loadPoiForSiteMap".equals(p.get("action"))) return null;
		JsonObject project = store.projects.get(p.get("newProjectId"));
		if (project == null || !visible(store, project, user)) return Actions.error("No such project.");
		// The points belong to the site map: a project without one has none.
		JsonArray list = new JsonArray();
		if (project.has("siteMap") && project.get("siteMap").isJsonObject()) {
			for (JsonObject poi : objects(store.showrooms.get(str(project, "encryptedId")), "pois")) list.add(drop(poi));
		}
		JsonObject r = new JsonObject();
		r.add("poiList", list);
		return r;
	}

	// ---- as in Actions ----

	private static boolean visible(DataStore store, JsonObject project, JsonObject user) {
		String agencyName = str(store.agencies.get(str(user, "agency")), "name");
		return "1".equals(str(project, "postInd")) || str(project, "agency").equalsIgnoreCase(agencyName);
	}
}
