/*
 * Stores the user's login details and agency as strings set one by one, with no checks. The last
 * four fields have setters only, so code elsewhere can fill them in from the login answer but can
 * never read them from this object.
 */
package sg.eldaza.lpi.domain;

/**
 * The logged-in user, as kept by UserPreference. lastLoginDate reads "yyyy-MM-dd HH:mm:ss".
 * The subscription details and canSubmitExclusive are taken from the login answer; nothing
 * reads them back from here.
 */
public class UserPO {

	private String userId;
	private String password;
	private String email;
	private String agency;
	private String agencyName;
	/**
	 * The pattern "yyyy-MM-dd HH:mm:ss" runs from the largest unit to the smallest with fixed
	 * widths. Comparing two such strings therefore gives the same order as comparing the times.
	 */
	private String lastLoginDate;
	/**
	 * These four fields have no getters, so a getter-based mapper such as Jackson leaves them out
	 * when the object is written.
	 */
	private String subscriptionExpiry;
	private String subscriptionType;
	private String subscriptionExpiryMessage;
	private String canSubmitExclusive;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getAgencyName() {
		return agencyName;
	}

	public void setAgencyName(String agencyName) {
		this.agencyName = agencyName;
	}

	public String getLastLoginDate() {
		return lastLoginDate;
	}

	public void setLastLoginDate(String lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}

	public void setSubscriptionExpiry(String subscriptionExpiry) {
		this.subscriptionExpiry = subscriptionExpiry;
	}

	public void setSubscriptionType(String subscriptionType) {
		this.subscriptionType = subscriptionType;
	}

	public void setSubscriptionExpiryMessage(String subscriptionExpiryMessage) {
		this.subscriptionExpiryMessage = subscriptionExpiryMessage;
	}

	public void setCanSubmitExclusive(String canSubmitExclusive) {
		this.canSubmitExclusive = canSubmitExclusive;
	}
}
