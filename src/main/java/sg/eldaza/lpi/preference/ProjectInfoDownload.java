/*
 * Stores one integer per id in the private preferences file "projInfoDownload". The only writer is
 * setProjInfoDownloadStatus. getProjInfoDownloadPreference therefore returns that stored status as
 * the PDFPO's size. A missing entry reads as -1.
 */
package sg.eldaza.lpi.preference;

import android.content.Context;
import android.content.SharedPreferences;

import sg.eldaza.lpi.domain.PDFPO;

public class ProjectInfoDownload {

  private static final String PROJ_INFO_DOWNLAOD_FILE_NAME = "projInfoDownload";
  private static final String PARAM_STATUS = "status";
  private static final String PARAM_PROJ_ID = "projId";

  private Context context;

  public ProjectInfoDownload(Context context) {
    this.context = context;
  }

  /**
   * Always returns a new PDFPO whose size is the status stored for the id, or -1.
   */
  public PDFPO getProjInfoDownloadPreference(String pdfId) {

    PDFPO pdfPO = new PDFPO();

    SharedPreferences pref = context.getSharedPreferences(PROJ_INFO_DOWNLAOD_FILE_NAME,
                                                          Context.MODE_PRIVATE);
    pdfPO.setPdfId(pdfId);
    pdfPO.setSize(pref.getInt(pdfId, -1));

    return pdfPO;
  }

  /**
   * Returns -1 when no status has been set for projID.
   */
  public int getProjInfoDownloadStatus(String projID) {
    SharedPreferences pref = context.getSharedPreferences(PROJ_INFO_DOWNLAOD_FILE_NAME,
                                                          Context.MODE_PRIVATE);
    return pref.getInt(projID, -1);
  }

  public void setProjInfoDownloadStatus(String projID, int status) {
    SharedPreferences pref = context.getSharedPreferences(PROJ_INFO_DOWNLAOD_FILE_NAME,
                                                          Context.MODE_PRIVATE);
    pref.edit().putInt(projID, status).commit();
  }

}
