/*
 * Orders project profiles by district number, ascending or descending as the flag chooses.
 * Districts are strings parsed as integers, and each comparison prints both numbers to standard
 * output.
 */
package sg.eldaza.lpi.comparator;

import java.util.Comparator;

import sg.eldaza.lpi.domain.MarketingCircleNewProjectProfilePO;

public class MarketingCircleNewProjectProfilePOSortByDistrictComparator implements Comparator< MarketingCircleNewProjectProfilePO>{

	private boolean sortDesc;
	
	public MarketingCircleNewProjectProfilePOSortByDistrictComparator(boolean sortDesc) {
		System.out.println("Reach SortByDistrict");
		this.sortDesc = sortDesc;
	}
	
	@Override
	public int compare (MarketingCircleNewProjectProfilePO firstDistr,MarketingCircleNewProjectProfilePO secondDistr) {
		String num1 = firstDistr.getDistrict();
		String num2 = secondDistr.getDistrict();
		
		// An empty district counts as 0, so it sorts before every positive district ascending. A
		// null district throws here.
		if (num1.equals("")) {
			num1 = "0";
		}
		
		if (num2.equals("")) {
			num2 = "0";
		}
		
		// A district that is not a whole number makes parseInt throw a NumberFormatException, and
		// the sort stops.
		int firstNum = Integer.parseInt(num1);
		int secondNum = Integer.parseInt(num2);
		System.out.println(firstNum);
		System.out.println(secondNum);
		

		// The difference gives the sign: districts "05" and "12" give 5 - 12 = -7, so district 5
		// comes first ascending.
		return sortDesc ? secondNum-firstNum : firstNum-secondNum;
	}

}
