/*
 * Keeps a last-update date string in the private preferences file "communicationPO". The getter
 * returns null until updateCommLastUpdateDate has been called.
 */
package sg.eldaza.lpi.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class CommunicationPreference {

  private static final String COMM_FILE_NAME = "communicationPO";

  private static final String PARAM_COMM_ID = "commId";
  private static final String PARAM_LAST_UPDATE_DATE = "lastUpdateDate";

  private Context context;

  public CommunicationPreference(Context context) {
    this.context = context;
  }

  public String getComLastUpdateDate() {
    SharedPreferences pref = context.getSharedPreferences(COMM_FILE_NAME, Context.MODE_PRIVATE);

    return pref.getString(PARAM_LAST_UPDATE_DATE, null);
  }

  public void updateCommLastUpdateDate(String lastUpdateDate) {
    SharedPreferences pref = context.getSharedPreferences(COMM_FILE_NAME, Context.MODE_PRIVATE);
    // Every update also sets commId to "1". Each value is written in its own edit and commit.
    pref.edit().putString(PARAM_COMM_ID, "1").commit();
    pref.edit().putString(PARAM_LAST_UPDATE_DATE, lastUpdateDate).commit();
  }

}
