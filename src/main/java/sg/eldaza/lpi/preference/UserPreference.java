/*
 * Saves the signed-in user's details as strings in the private preferences file "userPO". The
 * instance methods read or write a whole UserPO. The static getters read a single field from the
 * same keys and need only a Context. The user id key is the literal "useId". Changing any key
 * string would leave values that are already saved unreadable.
 */
package sg.eldaza.lpi.preference;

import android.content.Context;
import android.content.SharedPreferences;

import sg.eldaza.lpi.domain.UserPO;

public class UserPreference {

  private static final String USERPO_FILE_NAME = "userPO";
  private static final String PARAM_USER_ID = "useId";
  private static final String PARAM_PASSWORD = "password";
  private static final String PARAM_USER_EMAIL = "email";
  private static final String PARAM_AGENCY = "agency";
  private static final String PARAM_AGENCY_NAME = "agencyName";
  private static final String PARAM_LAST_LOGIN_DATE = "lastLoginDate";

  private Context context;

  public UserPreference(Context context) {
    this.context = context;
  }

  /**
   * Always returns a UserPO. Each field is null when its key is absent, so an empty file gives a
   * user with all fields null.
   */
  public UserPO getUser() {
    UserPO user = new UserPO();
    SharedPreferences pref = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
    user.setUserId(pref.getString(PARAM_USER_ID, null));
    user.setPassword(pref.getString(PARAM_PASSWORD, null));
    user.setEmail(pref.getString(PARAM_USER_EMAIL, null));
    user.setAgency(pref.getString(PARAM_AGENCY, null));
    user.setAgencyName(pref.getString(PARAM_AGENCY_NAME, null));
    user.setLastLoginDate(pref.getString(PARAM_LAST_LOGIN_DATE, null));

    return user;
  }

  /**
   * Each field is committed separately, six writes in all. Passing null to putString removes that
   * key, so a later read returns null for it.
   */
  public void updateUser(UserPO user) {
    SharedPreferences pref = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
    pref.edit().putString(PARAM_USER_ID, user.getUserId()).commit();
    pref.edit().putString(PARAM_PASSWORD, user.getPassword()).commit();
    pref.edit().putString(PARAM_USER_EMAIL, user.getEmail()).commit();
    pref.edit().putString(PARAM_AGENCY, user.getAgency()).commit();
    pref.edit().putString(PARAM_AGENCY_NAME, user.getAgencyName()).commit();
    pref.edit().putString(PARAM_LAST_LOGIN_DATE, user.getLastLoginDate()).commit();
  }

  /**
   * Each static getter opens the same file as getUser and returns null when its key is missing.
   */
  public static String getUserLastLoginDate(Context ctx) {
    SharedPreferences pref = ctx.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);

    String lastLoginDate = pref.getString(PARAM_LAST_LOGIN_DATE, null);

    return lastLoginDate;
  }
  
  public static String getEmail(Context ctx) {
    SharedPreferences pref = ctx.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
    
    String email = pref.getString(PARAM_USER_EMAIL, null);
    
    return email;
  }
  
  /**
   * Reads the "useId" key, the same one that updateUser writes.
   */
  public static String getUserId(Context ctx) {
    SharedPreferences pref = ctx.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
    
    String email = pref.getString(PARAM_USER_ID, null);
    
    return email;
  }
  
  public static String getAgency(Context ctx) {
    SharedPreferences pref = ctx.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
    
    String agency = pref.getString(PARAM_AGENCY, null);
    
    return agency;
  }
  
  public static String getAgencyName(Context ctx) {
    SharedPreferences pref = ctx.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
    
    String agencyName = pref.getString(PARAM_AGENCY_NAME, null);
    
    return agencyName;
  }
}
