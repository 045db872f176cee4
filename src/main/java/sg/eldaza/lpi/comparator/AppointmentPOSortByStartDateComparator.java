/*
 * Orders appointments by their start date and time, earliest first or, with the flag set, latest
 * first. Both start strings are converted with the pattern "dd MMM yyyy HH:mm" on each comparison.
 */
package sg.eldaza.lpi.comparator;

import java.util.Comparator;
import java.util.Date;

import sg.eldaza.lpi.common.DateUtil;
import sg.eldaza.lpi.domain.NewProjectAppointmentPO;

public class AppointmentPOSortByStartDateComparator implements Comparator<NewProjectAppointmentPO>{
	
	private boolean sortDesc;

	public AppointmentPOSortByStartDateComparator(boolean sortDesc) {
		this.sortDesc = sortDesc;
	}
	
	@Override
	public int compare (NewProjectAppointmentPO firstEvent, NewProjectAppointmentPO secondEvent){
		Date firstDateStart = DateUtil.convert(firstEvent.getDateStart(), "dd MMM yyyy HH:mm");
		Date secondDateStart = DateUtil.convert(secondEvent.getDateStart(), "dd MMM yyyy HH:mm");
		
		// A start date that converts to null sorts last whichever direction is chosen; two nulls
		// compare as equal.
		if (firstDateStart == null) {
			return secondDateStart == null ? 0 : 1;
		}		
		if (secondDateStart == null) {
			return -1;
		}
		
		// Descending order comes from swapping the operands and not from negating the result.
		return sortDesc ? secondDateStart.compareTo(firstDateStart) : firstDateStart.compareTo(secondDateStart);
	}

}
