package sg.eldaza.lpi.domain;

/**
 * One subscription with its renewal offer. color is a hex colour, amount "call" means
 * the renewal is arranged by phone instead of through url.
 */
public class MobileHomeReportSubscriptionItemPO {

	private String color;
	private String subscriptionTypeDescription;
	private String isRenewal;
	private String amount;
	private String url;

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getSubscriptionTypeDescription() {
		return subscriptionTypeDescription;
	}

	public void setSubscriptionTypeDescription(String subscriptionTypeDescription) {
		this.subscriptionTypeDescription = subscriptionTypeDescription;
	}

	public String getIsRenewal() {
		return isRenewal;
	}

	public void setIsRenewal(String isRenewal) {
		this.isRenewal = isRenewal;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
