package sg.eldaza.lpi.component;

import java.util.Comparator;
import java.util.Date;

import sg.eldaza.lpi.common.DateUtil;

/**
 * A location the user searched for, kept in the search_location table: how often it was searched
 * and when it was first and last searched (both "dd-MM-yyyy").
 */
public class SearchLocation {

	private long id;
	private String location;
	private int count;
	private String createDate;
	private String updateDate;

	public SearchLocation() {
	}

	public SearchLocation(long id, String location, int count, String createDate, String updateDate) {
		this.id = id;
		this.location = location;
		this.count = count;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * Least searched first.
	 */
	public static class SearchLocationCountComparator implements Comparator<SearchLocation> {

		@Override
		public int compare(SearchLocation lhs, SearchLocation rhs) {
			return lhs.getCount() < rhs.getCount() ? -1 : (lhs.getCount() == rhs.getCount() ? 0 : 1);
		}
	}

	/**
	 * Longest unused first. Update dates are "dd-MM-yyyy", so they are compared as dates; one that
	 * cannot be read counts as the oldest.
	 */
	public static class SearchLocationUpdateDateComparator implements Comparator<SearchLocation> {

		@Override
		public int compare(SearchLocation lhs, SearchLocation rhs) {
			Date lhsDate = DateUtil.convert(lhs.getUpdateDate(), DateUtil.DATE_DDMMYYYY_FORMAT);
			Date rhsDate = DateUtil.convert(rhs.getUpdateDate(), DateUtil.DATE_DDMMYYYY_FORMAT);
			if (lhsDate == null) {
				return rhsDate == null ? 0 : -1;
			}
			if (rhsDate == null) {
				return 1;
			}
			return lhsDate.compareTo(rhsDate);
		}
	}
}
