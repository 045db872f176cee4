/*
 * Adds an Android View, held as the popup menu, to a site-map point of interest.
 */
package sg.eldaza.lpi.domain;

import android.view.View;

public class NewProjectSiteMapPoiPopupPO extends NewProjectSiteMapPoiPO {

	private View popupMenu;

	
	public View getPopupMenu() {
		return popupMenu;
	}

	public void setPopupMenu(View popupMenu) {
		this.popupMenu = popupMenu;
	}
	
}
