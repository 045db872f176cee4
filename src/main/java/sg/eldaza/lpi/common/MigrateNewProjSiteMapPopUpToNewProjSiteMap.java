/*
 * Copies position, size, name, block, stack, type and photos from a site map point object onto a
 * popup object, field by field through getters and setters. The popup is changed in place and
 * nothing is returned; neither argument may be null.
 */
package sg.eldaza.lpi.common;

import sg.eldaza.lpi.domain.NewProjectSiteMapPoiPO;
import sg.eldaza.lpi.domain.NewProjectSiteMapPoiPopupPO;

public class MigrateNewProjSiteMapPopUpToNewProjSiteMap {

	public static void setProjSiteMap(NewProjectSiteMapPoiPopupPO projPopupPO, NewProjectSiteMapPoiPO projPoiPO) {
		projPopupPO.setId(projPoiPO.getId());
        projPopupPO.setX(projPoiPO.getX());
        projPopupPO.setY(projPoiPO.getY());
        
        projPopupPO.setWidth(projPoiPO.getWidth());
        projPopupPO.setHeight(projPoiPO.getHeight());
        
        projPopupPO.setName(projPoiPO.getName());
        projPopupPO.setBlock(projPoiPO.getBlock());
        projPopupPO.setStack(projPoiPO.getStack());
        projPopupPO.setType(projPoiPO.getType());
        projPopupPO.setPhotos(projPoiPO.getPhotos());
	}
}
