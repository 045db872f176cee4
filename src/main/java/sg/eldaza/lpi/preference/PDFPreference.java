/*
 * Stores one integer per PDF id in the private preferences file "pdfPO". This file is separate
 * from the other preference files, so the same id there does not clash. The PDFPO methods and the
 * status methods share one entry per id, and -1 means none is stored.
 */
package sg.eldaza.lpi.preference;

import android.content.Context;
import android.content.SharedPreferences;

import sg.eldaza.lpi.domain.PDFPO;

public class PDFPreference {
  
  private static final String PDFPO_FILE_NAME = "pdfPO";
  private static final String PARAM_PDF_ID = "pdfId";
  private static final String PARAM_STATUS = "status";
  
  private Context context;
  
  public PDFPreference(Context context) {
    this.context = context;
  }
  
  /**
   * Always returns a new PDFPO. Its size is -1 when pdfId has no stored value.
   */
  public PDFPO getPDFPreference(String pdfId) {
    
    PDFPO pdfPO = new PDFPO();
    
    SharedPreferences pref = context.getSharedPreferences(PDFPO_FILE_NAME, Context.MODE_PRIVATE);
    pdfPO.setPdfId(pdfId);
    pdfPO.setSize(pref.getInt(pdfId, -1));
    
    return pdfPO;
  }
  
  public void updatePDFPreference(PDFPO pdfPO) {
    SharedPreferences pref = context.getSharedPreferences(PDFPO_FILE_NAME, Context.MODE_PRIVATE);
    pref.edit().putInt(pdfPO.getPdfId(), pdfPO.getSize()).commit();
  }
  
  /**
   * Reads the same entry that updatePDFPreference writes as the size.
   */
  public int getPDFStatus(String pdfID) {
    SharedPreferences pref = context.getSharedPreferences(PDFPO_FILE_NAME, Context.MODE_PRIVATE);
    return pref.getInt(pdfID,-1);
  }
  
  /**
   * Overwrites any size that updatePDFPreference stored for this id.
   */
  public void setPDFStatus(String pdfID,int status) {
    SharedPreferences pref = context.getSharedPreferences(PDFPO_FILE_NAME, Context.MODE_PRIVATE);
    pref.edit().putInt(pdfID,status).commit();
  }
  
}
