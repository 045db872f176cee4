/*
 * Orders appointments by their appointment date and time, earliest first or, with the flag set,
 * latest first. Each date string is converted with the pattern "dd MMM yyyy HH:mm" on every
 * comparison.
 */
package sg.eldaza.lpi.comparator;

import java.util.Comparator;
import java.util.Date;

import sg.eldaza.lpi.common.DateUtil;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;

public class AppointmentPOSortByApptDateComparator implements Comparator<NewProjectAppointmentPO>{
	
	private boolean sortDesc;

	public AppointmentPOSortByApptDateComparator(boolean sortDesc) {
		this.sortDesc = sortDesc;
	}
	
	@Override
	public int compare (NewProjectAppointmentPO firstEvent, NewProjectAppointmentPO secondEvent){
		// Each compare converts both strings again, so a sort over many appointments repeats this
		// conversion for every comparison made.
		Date firstDateAppointment = DateUtil.convert(firstEvent.getDateAppointment(), "dd MMM yyyy HH:mm");
		Date secondDateAppointment = DateUtil.convert(secondEvent.getDateAppointment(), "dd MMM yyyy HH:mm");
		
		// An appointment whose date converts to null sorts last in either direction; two such
		// appointments compare as equal.
		if (firstDateAppointment == null) {
			return secondDateAppointment == null ? 0 : 1;
		}		
		if (secondDateAppointment == null) {
			return -1;
		}
		
		// The flag swaps the operands, which reverses the order but leaves the null handling
		// unchanged.
		return sortDesc ? secondDateAppointment.compareTo(firstDateAppointment) : firstDateAppointment.compareTo(secondDateAppointment);
	}

}
