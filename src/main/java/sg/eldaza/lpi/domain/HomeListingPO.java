/*
 * Carries the listing a call is made for: its id, three Yes/No flags and the seller's contact,
 * stored exactly as set, with plain accessors.
 */
package sg.eldaza.lpi.domain;

/**
 * The listing a call is made for. exclusive, almsUniqueListing and almsListing hold "Yes" or "No".
 */
public class HomeListingPO {

	private String id;
	/**
	 * The flags are compared as text. A flag never set stays null, which equals neither "Yes" nor
	 * "No", so checks should guard against null.
	 */
	private String exclusive;
	private String almsUniqueListing;
	private String almsListing;
	/**
	 * sellerContact is kept as one string and is not split or validated here.
	 */
	private String sellerContact;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getExclusive() {
		return exclusive;
	}

	public void setExclusive(String exclusive) {
		this.exclusive = exclusive;
	}

	public String getAlmsUniqueListing() {
		return almsUniqueListing;
	}

	public void setAlmsUniqueListing(String almsUniqueListing) {
		this.almsUniqueListing = almsUniqueListing;
	}

	public String getAlmsListing() {
		return almsListing;
	}

	public void setAlmsListing(String almsListing) {
		this.almsListing = almsListing;
	}

	public String getSellerContact() {
		return sellerContact;
	}

	public void setSellerContact(String sellerContact) {
		this.sellerContact = sellerContact;
	}

}
