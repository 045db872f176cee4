package sg.eldaza.lpi.service;

import android.content.Context;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import sg.eldaza.lpi.common.DateUtil;
import sg.eldaza.lpi.component.SearchLocation;
import sg.eldaza.lpi.dao.SearchLocationDao;

public class GeneralService {
	private SearchLocationDao searchLocationDao;

	public GeneralService(Context ctx) {
		searchLocationDao = new SearchLocationDao(ctx);

	}

	
	public List<SearchLocation> loadAllSearchLocations()
	{
		searchLocationDao.openDb();
		List<SearchLocation> searchLocations =searchLocationDao.getAllSearchLocations();
		searchLocationDao.closeDb();
		return searchLocations;
	}
	
	/*
	 * Count the number of search text
	 * update DB if the search text previously exist
	 * insert search text if it doesn't exist
	 * one record is removed once the DB holds 1000 or more
	 */
	public void recordSearchLocation(String searchText) {

		searchLocationDao.openDb();
		List<SearchLocation> searchLocations = searchLocationDao.getAllSearchLocations();
		if (searchLocations.size() >= 1000) {

			// sort by count
			Collections.sort(searchLocations, new SearchLocation.SearchLocationCountComparator());
			// then by update date; the first record is removed
			Collections.sort(searchLocations, new SearchLocation.SearchLocationUpdateDateComparator());
			
			SearchLocation searchlocationUseless = searchLocations.get(0);
			searchLocationDao.deleteSearchLocation(searchlocationUseless);
			searchLocations.remove(searchlocationUseless);

		}
		boolean find=false;
		for (SearchLocation s : searchLocations) {
			if (s.getLocation().equalsIgnoreCase(searchText)) { // IgnoreCase to treat queen and Queen as same
				
				find=true;
				s.setCount(s.getCount() + 1);
				s.setUpdateDate(DateUtil.convert(new Date(), "dd-MM-yyyy"));
				searchLocationDao.updateSearchLocation(s);
				break;
			}
			
		}
		
		if (find==false){
			SearchLocation s = new SearchLocation(0, searchText, 1, DateUtil.convert(new Date(), "dd-MM-yyyy"),DateUtil.convert(new Date(), "dd-MM-yyyy"));
			searchLocationDao.insertSearchLocation(s);
		}
		searchLocationDao.closeDb();

	}
	
	
	

}
