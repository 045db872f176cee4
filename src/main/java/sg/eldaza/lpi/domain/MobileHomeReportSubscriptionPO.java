package sg.eldaza.lpi.domain;

import java.util.List;

/**
 * The user's subscription information; items may be null.
 */
public class MobileHomeReportSubscriptionPO {

	private List<MobileHomeReportSubscriptionItemPO> items;

	public List<MobileHomeReportSubscriptionItemPO> getItems() {
		return items;
	}

	public void setItems(List<MobileHomeReportSubscriptionItemPO> items) {
		this.items = items;
	}

}
