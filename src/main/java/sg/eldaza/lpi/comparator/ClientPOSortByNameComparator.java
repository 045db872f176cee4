/*
 * Orders clients by name, compared in upper case, ascending or descending as the constructor's
 * flag chooses.
 */
package sg.eldaza.lpi.comparator;

import java.util.Comparator;

import sg.eldaza.lpi.domain.NewProjectClientPO;

public class ClientPOSortByNameComparator implements Comparator<NewProjectClientPO>{
	
	private boolean sortDesc;

	public ClientPOSortByNameComparator(boolean sortDesc) {
		this.sortDesc = sortDesc;
	}
	
	@Override
	public int compare (NewProjectClientPO firstClient, NewProjectClientPO secondClient){
		String firstClientName = firstClient.getName();
		String secondClientName = secondClient.getName();
		
		// A null name sorts last in either direction, and two null names compare as equal.
		if (firstClientName == null) {
			return secondClientName == null ? 0 : 1;
		}
		if (secondClientName == null) {
			return -1;
		}
		
		// Both names are upper-cased first, so "ann" and "Ann" compare as equal and keep no set
		// order between them.
		return sortDesc ? secondClientName.toUpperCase().compareTo(firstClientName.toUpperCase()) : 
			firstClientName.toUpperCase().compareTo(secondClientName.toUpperCase());
	}

}
