/*
 * Orders members by name, compared in upper case, ascending or descending as the constructor's
 * flag chooses.
 */
package sg.eldaza.lpi.comparator;

import java.util.Comparator;

import sg.eldaza.lpi.domain.NewProjectMemberPO;

public class MemberPOSortByNameComparator implements Comparator<NewProjectMemberPO>{
	
	private boolean sortDesc;

	public MemberPOSortByNameComparator(boolean sortDesc) {
		this.sortDesc = sortDesc;
	}
	
	@Override
	public int compare (NewProjectMemberPO firstMember, NewProjectMemberPO secondMember){
		String firstMemberName = firstMember.getName();
		String secondMemberName = secondMember.getName();
		
		// A null name sorts last in either direction, and two null names compare as equal.
		if (firstMemberName == null) {
			return secondMemberName == null ? 0 : 1;
		}
		if (secondMemberName == null) {
			return -1;
		}
		
		// Upper-casing both names makes the order ignore case, so "bob" sorts with "Bob" and after
		// "ALICE" ascending.
		return sortDesc ? secondMemberName.toUpperCase().compareTo(firstMemberName.toUpperCase()) : 
				firstMemberName.toUpperCase().compareTo(secondMemberName.toUpperCase());
	}

}
