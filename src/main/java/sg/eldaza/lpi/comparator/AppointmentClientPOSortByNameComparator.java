/*
 * Orders appointments by their client's name, compared in upper case, ascending or descending as
 * the constructor's flag chooses.
 */
package sg.eldaza.lpi.comparator;

import java.util.Comparator;

import sg.eldaza.lpi.domain.NewProjectAppointmentPO;

public class AppointmentClientPOSortByNameComparator implements Comparator<NewProjectAppointmentPO>{
	
	private boolean sortDesc;

	public AppointmentClientPOSortByNameComparator(boolean sortDesc) {
		this.sortDesc = sortDesc;
	}
	
	@Override
	public int compare (NewProjectAppointmentPO firstAppt, NewProjectAppointmentPO secondAppt){
		// Each appointment must have a client, or this line throws a NullPointerException.
		String clientName_1 = firstAppt.getClient().getName();
		String clientName_2 = secondAppt.getClient().getName();
		
		// A null client name sorts last whether or not sortDesc is set. Two nulls compare as
		// equal.
		if (clientName_1 == null) {
			return clientName_2 == null ? 0 : 1;
		}
		if (clientName_2 == null) {
			return -1;
		}
		
		// Upper-casing makes case irrelevant: "alice" and "Bob" become "ALICE" and "BOB", so alice
		// comes first ascending and second descending.
		return sortDesc ? clientName_2.toUpperCase().compareTo(clientName_1.toUpperCase()) : 
			clientName_1.toUpperCase().compareTo(clientName_2.toUpperCase());
	}

}
