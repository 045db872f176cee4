/*
 * Orders project profiles by top date, parsed as "yyyy-MM-dd". A new formatter is built on each
 * comparison, and a trace line is printed both in the constructor and in every compare call.
 */
package sg.eldaza.lpi.comparator;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;

public class MarketingCircleNewProjectProfilePOSortByTopDateComparator implements Comparator< MarketingCircleNewProjectProfilePO>{

	private boolean sortDesc;
	
	public MarketingCircleNewProjectProfilePOSortByTopDateComparator(boolean sortDesc) {
		System.out.println("Reach TopDateComparator");
		this.sortDesc = sortDesc;
	}
	
	@Override
	public int compare (MarketingCircleNewProjectProfilePO firstDate,MarketingCircleNewProjectProfilePO secondDate) {
		System.out.println("Reach TopDateComparator");
		// SimpleDateFormat is not thread-safe; making a new one per call keeps comparisons
		// independent of each other.
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
		
		Date d1 = null;
		Date d2 = null;
		
		try {
			// A top date that fails to parse has its stack trace printed and stays null; a null
			// top date also ends up null here.
			d1 = sdf.parse(firstDate.getTopDate());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			d2 = sdf.parse(secondDate.getTopDate());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A missing or unreadable top date sorts last in either direction.
		if (d1 == null) {
			return d2 == null ? 0 : 1;
		}
		if (d2 == null) {
			return -1;
		}
		
		// With the flag false, d2 is compared to d1, so the later top date comes first; with the
		// flag true, the earlier top date comes first.
		return sortDesc ? d1.compareTo(d2) : d2.compareTo(d1);
	}

}
