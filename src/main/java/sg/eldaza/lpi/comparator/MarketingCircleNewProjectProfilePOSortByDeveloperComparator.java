/*
 * Orders project profiles by developer name after trimming it, compared in upper case, ascending
 * or descending as the flag chooses. The constructor prints a trace line to standard output.
 */
package sg.eldaza.lpi.comparator;

import java.util.Comparator;

import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;

public class MarketingCircleNewProjectProfilePOSortByDeveloperComparator implements Comparator< MarketingCircleNewProjectProfilePO>{

	private boolean sortDesc;
	
	public MarketingCircleNewProjectProfilePOSortByDeveloperComparator(boolean sortDesc) {
		System.out.println("Reach MarketingCircleNewProjectProfilePOSortByDeveloperComparator");
		this.sortDesc = sortDesc;
	}
	
	@Override
	public int compare (MarketingCircleNewProjectProfilePO firstDev,MarketingCircleNewProjectProfilePO secondDev) {
		// Trimming makes surrounding spaces irrelevant, so "  abc " and "ABC" compare as equal; a
		// null developer stays null.
		String firstDevName = firstDev.getDeveloper() == null ? null : firstDev.getDeveloper().trim();
		String secondDevName = secondDev.getDeveloper() == null ? null : secondDev.getDeveloper().trim();
		
		// A null developer sorts last whichever direction is chosen; two nulls compare as equal.
		if (firstDevName == null) {
			return secondDevName == null ? 0 : 1;
		}
		if (secondDevName == null) {
			return -1;
		}
		
		// The flag swaps the operands, so a descending sort still places null developers at the
		// end.
		return sortDesc ? secondDevName.toUpperCase().compareTo(firstDevName.toUpperCase()) : firstDevName.toUpperCase().compareTo(secondDevName.toUpperCase());
	}

}
