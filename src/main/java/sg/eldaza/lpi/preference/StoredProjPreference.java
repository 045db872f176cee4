/*
 * Saves one TrackProjInfoPO per project and uses the project id itself as the preferences file
 * name. Each project therefore gets its own file with the same four keys.
 */
package sg.eldaza.lpi.preference;

import android.content.Context;
import android.content.SharedPreferences;

import sg.eldaza.lpi.domain.TrackProjInfoPO;

public class StoredProjPreference {

  private static final String PARAM_ENC_PROJ = "encProjID";
  private static final String PARAM_LAST_UPDATE = "lastUpdate";
  private static final String PARAM_IMG_COUNT = "imgCount";
  private static final String PARAM_SITE_MAP_COUNT = "siteMapCount";

  private Context context;

  public StoredProjPreference(Context context) {
    this.context = context;

  }

  /**
   * For a project with nothing stored, the id and date come back null and both counts come back 0.
   * Only the null strings tell it apart from a record saved with zero counts.
   */
  public TrackProjInfoPO getTrackProj(String projId) {

    TrackProjInfoPO trackP = new TrackProjInfoPO();

    // projId must be usable as a preferences file name, because it names the file.
    SharedPreferences pref = context.getSharedPreferences(projId, Context.MODE_PRIVATE);
    trackP.setEncryptedProjectId(pref.getString(PARAM_ENC_PROJ, null));
    trackP.setImg_count(pref.getInt(PARAM_IMG_COUNT, 0));
    trackP.setSite_map_count(pref.getInt(PARAM_SITE_MAP_COUNT, 0));
    trackP.setDateUpd(pref.getString(PARAM_LAST_UPDATE, null));

    return trackP;
  }

  public void updateTrackProj(String projId, TrackProjInfoPO trackProj) {
    SharedPreferences pref = context.getSharedPreferences(projId, Context.MODE_PRIVATE);
    // Each field is saved with its own synchronous commit, so one update writes the file four
    // times.
    pref.edit().putString(PARAM_ENC_PROJ, trackProj.getEncryptedProjectId()).commit();
    pref.edit().putInt(PARAM_IMG_COUNT, trackProj.getImg_count()).commit();
    pref.edit().putInt(PARAM_SITE_MAP_COUNT, trackProj.getSite_map_count()).commit();
    pref.edit().putString(PARAM_LAST_UPDATE, trackProj.getDateUpd()).commit();
  }

}
