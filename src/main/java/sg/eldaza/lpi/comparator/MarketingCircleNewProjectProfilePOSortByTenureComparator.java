/*
 * Orders project profiles by tenure text, compared in upper case, ascending or descending as the
 * constructor's flag chooses.
 */
package sg.eldaza.lpi.comparator;

import java.util.Comparator;

import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;

public class MarketingCircleNewProjectProfilePOSortByTenureComparator implements Comparator< MarketingCircleNewProjectProfilePO>{

	
	private boolean sortDesc;
	
	public MarketingCircleNewProjectProfilePOSortByTenureComparator(boolean sortDesc) {
		this.sortDesc = sortDesc;
	}
	
	@Override
	public int compare (MarketingCircleNewProjectProfilePO firstTenure,MarketingCircleNewProjectProfilePO secondTenure) {
		String firstTenureName = firstTenure.getTenure();
		String secondTenureName = secondTenure.getTenure();
		
		// A null tenure sorts last in either direction; two null tenures compare as equal.
		if (firstTenureName == null) {
			return secondTenureName == null ? 0 : 1;
		}
		if (secondTenureName == null) {
			return -1;
		}
		
		// Upper-casing makes the comparison case-blind, so tenures differing only in case compare
		// as equal and keep no set order.
		return sortDesc ? secondTenureName.toUpperCase().compareTo(firstTenureName.toUpperCase()) : firstTenureName.toUpperCase().compareTo(secondTenureName.toUpperCase());
	}

}
