/*
 * Stores and reads new-project units and their per-type prices in two SQLite tables, and computes
 * availability counts and price summaries over them. A caller builds the object with a Context,
 * calls open() to take a writable database from DBAdapter, uses the methods below, and calls
 * close() when done; before open() the db field is null, so any method that touches db throws
 * NullPointerException. addUnit writes a unit row and then one row per price, and
 * deleteUnitByProjectId clears a project's units together with their prices. The summary methods
 * group a project's units by availability, room type, block or unit type. Each price summary
 * either uses the unit's own price filtered by an update date or, when a price type id is given,
 * joins in the prices of that type.
 */
package sg.eldaza.lpi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPO;
import sg.eldaza.lpi.domain.NewProjectElevationPlanUnitPricePO;
import sg.eldaza.lpi.domain.SummaryBreakdownByPricePO;
import sg.eldaza.lpi.domain.SummaryBreakdownPO;
import sg.eldaza.lpi.domain.SummarySummaryPO;

public class ElevationPlanUnitDao {
	
	public static final String KEY_BLOCK_ID = "id";
	public static final String KEY_BLOCK_NAME = "name";
	
	public static final String DATABASE_TABLE_ELEVATION_PLAN_UNIT = "elevationPlanUnit";
	/**
	 * Every column is text, so prices, sizes and floors are stored as strings; the summary queries
	 * below cast price and size to integer before any arithmetic. Because id is the primary key,
	 * replace() overwrites a unit saved again under the same id.
	 */
	public static final String DATABASE_CREATE_ELEVATION_PLAN_UNIT =
	        "create table " + DATABASE_TABLE_ELEVATION_PLAN_UNIT + " (id text primary key, blockId text, blockName text, "
	                + "unitType text, floor text, stack text, availability text, numInterested text, size text, "
	                + "roomType text, projectId text, price text, priceUpd text, priceUpdFormatted text, soldAgency text);";	
	/**
	 * The price-type table also names its unit column "id", so this key serves both tables, and
	 * the join condition u.id = p.id in the summaries relies on that shared name.
	 */
	private static final String KEY_UNIT_ID = "id";
    private static final String KEY_UNIT_BLOCK_NAME = "blockName";
    private static final String KEY_UNIT_BLOCK_ID = "blockId";
    private static final String KEY_UNIT_TYPE = "unitType";
    private static final String KEY_UNIT_FLOOR = "floor";
    private static final String KEY_UNIT_STACK = "stack";
    private static final String KEY_UNIT_AVAILABILTY = "availability";
    private static final String KEY_UNIT_NUM_INTERESTED = "numInterested";
    private static final String KEY_UNIT_SIZE = "size";
    private static final String KEY_UNIT_ROOM_TYPE = "roomType";
    private static final String KEY_UNIT_PROJECT_ID = "projectId";
    private static final String KEY_UNIT_PRICE = "price";
    private static final String KEY_UNIT_PRICE_UPD = "priceUpd";
    private static final String KEY_UNIT_PRICE_UPD_FORMATTED = "priceUpdFormatted";
    private static final String KEY_UNIT_SOLD_AGENCY = "soldAgency";
    
    public static final String DATABASE_TABLE_ELEVATION_PLAN_UNIT_PRICE_TYPE = "elevationPlanUnitPriceTypes";
    /**
     * A unit can hold several price rows, one per priceId within its block and unit id, and saving
     * the same (blockId, id, priceId) triple again replaces that row. All three key columns are
     * declared not null, so a price without an id cannot be stored.
     */
    public static final String DATABASE_CREATE_ELEVATION_PLAN_UNIT_PRICE_TYPE =
	        "create table " + DATABASE_TABLE_ELEVATION_PLAN_UNIT_PRICE_TYPE + " (blockId text not null, id text not null, priceId text not null, priceTypeId text, priceTypeSeq text, "
	                + "priceType text, price text, priceUpdDte text,PRIMARY KEY (blockId,id, priceId));";
	
	private static final String KEY_PRICE = "price";
	private static final String KEY_PRICE_ID = "priceId";
	private static final String KEY_PRICE_TYPE_ID = "priceTypeId";
	private static final String KEY_PRICE_TYPE_SEQ = "priceTypeSeq";
	private static final String KEY_PRICE_TYPE = "priceType";
	private static final String KEY_PRICE_UPD_DATE = "priceUpdDte";
	
	private DBAdapter dbAdapter;
    /**
     * Stays null until open() is called; every read and write goes through it.
     */
    private SQLiteDatabase db;
     
    /**
     * Only builds the helper; no database is opened until open().
     */
    public ElevationPlanUnitDao(Context context){
    	dbAdapter = new DBAdapter(context);
    }
     
    /**
     * Must run before any other method.
     */
    public void open(){
    	db = dbAdapter.getWritableDatabase();
    }
     
    /**
     * Closes through the helper, but db keeps its old reference, so open() has to be called again
     * before further use.
     */
    public void close(){
    	dbAdapter.close();
    } 
    
    /**
     * Reads every unit row with no filter or sort; the prices list of each returned object is not
     * filled here, getUnitPricesById reads those separately. An empty table gives an empty list.
     */
    public List<NewProjectElevationPlanUnitPO> getAllUnits() {
    	List<NewProjectElevationPlanUnitPO> units = new ArrayList<NewProjectElevationPlanUnitPO>();
    	
    	Cursor cursor = db.query(DATABASE_TABLE_ELEVATION_PLAN_UNIT, null, null, null, null, null, null, null);
    	if(cursor.moveToFirst()) {
    		do {
    			NewProjectElevationPlanUnitPO po = new NewProjectElevationPlanUnitPO();
    			po.setId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ID)));
    			po.setBlockId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_BLOCK_ID)));
    			po.setBlock(cursor.getString(cursor.getColumnIndex(KEY_UNIT_BLOCK_NAME)));
    			po.setUnitType(cursor.getString(cursor.getColumnIndex(KEY_UNIT_TYPE)));
    			po.setFloor(cursor.getString(cursor.getColumnIndex(KEY_UNIT_FLOOR)));
    			po.setStack(cursor.getString(cursor.getColumnIndex(KEY_UNIT_STACK)));
    			po.setAvailability(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
    			po.setNumInterested(cursor.getString(cursor.getColumnIndex(KEY_UNIT_NUM_INTERESTED)));
    			po.setSize(cursor.getString(cursor.getColumnIndex(KEY_UNIT_SIZE)));
    			po.setRoomType(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
    			po.setProjectId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PROJECT_ID)));
    			po.setPrice(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PRICE)));
    			po.setPriceUpd(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PRICE_UPD)));
    			po.setSoldAgency(cursor.getString(cursor.getColumnIndex(KEY_UNIT_SOLD_AGENCY)));
				units.add(po);
    		} while (cursor.moveToNext());
    	}
		cursor.close();
		return units;
    }
    
    /**
     * Same row mapping as getAllUnits, limited to rows whose blockId equals the argument. Android
     * rejects a null bind argument, so blockId must not be null.
     */
    public List<NewProjectElevationPlanUnitPO> getAllUnitsByBlock(String blockId) {
    	List<NewProjectElevationPlanUnitPO> units = new ArrayList<NewProjectElevationPlanUnitPO>();
    	
    	Cursor cursor = db.query(DATABASE_TABLE_ELEVATION_PLAN_UNIT, null, 
		        KEY_UNIT_BLOCK_ID + "=?",
		        new String[] { blockId }, null, null, null, null);
    	if(cursor.moveToFirst()) {
    		do {
    			NewProjectElevationPlanUnitPO po = new NewProjectElevationPlanUnitPO();
    			po.setId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ID)));
    			po.setBlockId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_BLOCK_ID)));
    			po.setBlock(cursor.getString(cursor.getColumnIndex(KEY_UNIT_BLOCK_NAME)));
    			po.setUnitType(cursor.getString(cursor.getColumnIndex(KEY_UNIT_TYPE)));
    			po.setFloor(cursor.getString(cursor.getColumnIndex(KEY_UNIT_FLOOR)));
    			po.setStack(cursor.getString(cursor.getColumnIndex(KEY_UNIT_STACK)));
    			po.setAvailability(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
    			po.setNumInterested(cursor.getString(cursor.getColumnIndex(KEY_UNIT_NUM_INTERESTED)));
    			po.setSize(cursor.getString(cursor.getColumnIndex(KEY_UNIT_SIZE)));
    			po.setRoomType(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
    			po.setProjectId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PROJECT_ID)));
    			po.setPrice(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PRICE)));
    			po.setPriceUpd(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PRICE_UPD)));
    			po.setSoldAgency(cursor.getString(cursor.getColumnIndex(KEY_UNIT_SOLD_AGENCY)));
				units.add(po);
    		} while (cursor.moveToNext());
    	}
		cursor.close();
		
		return units;
    }
    
    /**
     * Returns null when no row has this id; since id is the primary key, at most one row can
     * match.
     */
    public NewProjectElevationPlanUnitPO getUnitById(String id) {
    	NewProjectElevationPlanUnitPO po = null;
    	Cursor cursor = db.query(DATABASE_TABLE_ELEVATION_PLAN_UNIT, null, 
		        KEY_UNIT_ID + "=?",
		        new String[] { id }, null, null, null, null);
    	if(cursor.moveToFirst()) {
    		po = new NewProjectElevationPlanUnitPO();
			po.setId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ID)));
			po.setBlockId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_BLOCK_ID)));
			po.setBlock(cursor.getString(cursor.getColumnIndex(KEY_UNIT_BLOCK_NAME)));
			po.setUnitType(cursor.getString(cursor.getColumnIndex(KEY_UNIT_TYPE)));
			po.setFloor(cursor.getString(cursor.getColumnIndex(KEY_UNIT_FLOOR)));
			po.setStack(cursor.getString(cursor.getColumnIndex(KEY_UNIT_STACK)));
			po.setAvailability(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
			po.setNumInterested(cursor.getString(cursor.getColumnIndex(KEY_UNIT_NUM_INTERESTED)));
			po.setSize(cursor.getString(cursor.getColumnIndex(KEY_UNIT_SIZE)));
			po.setRoomType(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
			po.setProjectId(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PROJECT_ID)));
			po.setPrice(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PRICE)));
			po.setPriceUpd(cursor.getString(cursor.getColumnIndex(KEY_UNIT_PRICE_UPD)));
			po.setSoldAgency(cursor.getString(cursor.getColumnIndex(KEY_UNIT_SOLD_AGENCY)));
    	}
		cursor.close();
		return po;
    }
    
    /**
     * Matches on the price table's id column, which holds the unit id, across every block. Each
     * returned object's id is set from priceId, not from the unit id. No order is requested, so
     * the sequence of prices is not fixed.
     */
    public List<NewProjectElevationPlanUnitPricePO> getUnitPricesById(String unitId) {
    	List<NewProjectElevationPlanUnitPricePO> poLst = new ArrayList<NewProjectElevationPlanUnitPricePO>();
    	Cursor cursor = db.query(DATABASE_TABLE_ELEVATION_PLAN_UNIT_PRICE_TYPE, null, KEY_UNIT_ID + "=?",
		        new String[] { unitId }, null, null, null, null);
    	
    	if(cursor.moveToFirst()) {
    		do {
    			NewProjectElevationPlanUnitPricePO po = new NewProjectElevationPlanUnitPricePO();
    			po.setId(cursor.getString(cursor.getColumnIndex(KEY_PRICE_ID)));
    			po.setPriceTypeId(cursor.getString(cursor.getColumnIndex(KEY_PRICE_TYPE_ID)));
    			po.setPriceTypeSeq(cursor.getString(cursor.getColumnIndex(KEY_PRICE_TYPE_SEQ)));
    			po.setPriceType(cursor.getString(cursor.getColumnIndex(KEY_PRICE_TYPE)));
    			po.setPrice(cursor.getString(cursor.getColumnIndex(KEY_PRICE)));
    			po.setPriceUpdDte(cursor.getString(cursor.getColumnIndex(KEY_PRICE_UPD_DATE)));
    			poLst.add(po);
    		} while (cursor.moveToNext());
    	}
		cursor.close();
		return poLst;
    }
    
    /**
     * The unit's block and id come from the arguments rather than from the price object, which is
     * why addUnit passes its own values. replace() inserts, or overwrites the row with the same
     * (blockId, id, priceId); when a key column is null, SQLiteDatabase.replace returns -1 and
     * writes nothing.
     */
    public void addUnitPriceTypes(String blockId, String unitId, NewProjectElevationPlanUnitPricePO unitPrices) {
    	
        ContentValues values = new ContentValues();
        values.put(KEY_UNIT_BLOCK_ID, blockId);
        values.put(KEY_UNIT_ID, unitId);
        values.put(KEY_PRICE_ID, unitPrices.getId());
        values.put(KEY_PRICE_TYPE_ID, unitPrices.getPriceTypeId());
        values.put(KEY_PRICE_TYPE_SEQ, unitPrices.getPriceTypeSeq());
        values.put(KEY_PRICE_TYPE, unitPrices.getPriceType());
        values.put(KEY_PRICE, unitPrices.getPrice());
        values.put(KEY_PRICE_UPD_DATE, unitPrices.getPriceUpdDte());
        
        db.replace(DATABASE_TABLE_ELEVATION_PLAN_UNIT_PRICE_TYPE, null, values);        
    }
    
    /**
     * Writes the unit row first and then each of its prices, each as its own statement with no
     * enclosing transaction. A unit saved again replaces its row, but price rows whose priceId is
     * no longer listed remain until deleteUnitByProjectId clears them. getPrices() must not be
     * null.
     */
    public void addUnit(NewProjectElevationPlanUnitPO unit){
    	ContentValues values = new ContentValues();
    	values.put(KEY_UNIT_ID, unit.getId());
    	values.put(KEY_UNIT_BLOCK_NAME, unit.getBlock());
    	
    	values.put(KEY_UNIT_BLOCK_ID, unit.getBlockId());
    	values.put(KEY_UNIT_TYPE, unit.getUnitType());
    	values.put(KEY_UNIT_FLOOR, unit.getFloor());
    	values.put(KEY_UNIT_STACK, unit.getStack());
    	values.put(KEY_UNIT_AVAILABILTY, unit.getAvailability());
    	values.put(KEY_UNIT_NUM_INTERESTED, unit.getNumInterested());
    	values.put(KEY_UNIT_SIZE, unit.getSize());
    	values.put(KEY_UNIT_ROOM_TYPE, unit.getRoomType());
    	values.put(KEY_UNIT_PROJECT_ID, unit.getProjectId());
    	values.put(KEY_UNIT_PRICE, unit.getPrice());
    	values.put(KEY_UNIT_PRICE_UPD, unit.getPriceUpd());
    	values.put(KEY_UNIT_PRICE_UPD_FORMATTED, unit.getPriceUpdFormatted());
    	values.put(KEY_UNIT_SOLD_AGENCY, unit.getSoldAgency());

    	db.replace(DATABASE_TABLE_ELEVATION_PLAN_UNIT, null, values);
    	
    	// Each price is keyed under this unit's blockId and id, so a unit with three prices writes
    	// three rows.
    	for(int i=0; i < unit.getPrices().size(); i++) {
    		addUnitPriceTypes(unit.getBlockId(), unit.getId(), unit.getPrices().get(i));
    	}
    }
    
    public void deleteUnitByProjectId(String projectId){
    	// The price-type rows of those units go first, so that prices no longer sent are not
    	// joined back to the units saved again under the same ids.
    	db.delete(DATABASE_TABLE_ELEVATION_PLAN_UNIT_PRICE_TYPE, KEY_UNIT_ID + " in (select " + KEY_UNIT_ID + " from " + DATABASE_TABLE_ELEVATION_PLAN_UNIT + " where " + KEY_UNIT_PROJECT_ID + "=?)", new String[] {projectId});
    	// The price delete above finds its rows through a subquery on this table, so it must run
    	// while the unit rows still exist; with the two statements swapped, the subquery would
    	// find no units and those price rows would stay behind.
    	db.delete(DATABASE_TABLE_ELEVATION_PLAN_UNIT, KEY_UNIT_PROJECT_ID + "=?", new String[] {projectId});
    	
    }
    
    /**
     * Returns one entry per distinct availability value in the project, with its row count as
     * text. For example, 40 units split into 30 "Available" and 10 "Sold" give two entries with
     * counts "30" and "10". Units with a null availability form their own entry with a null
     * status, and an unknown project yields an empty list.
     */
    public List<SummarySummaryPO> getAllUnitsAvailbilityCountByProjectId(String projectId){
    	List<SummarySummaryPO> summaryList = new ArrayList<SummarySummaryPO>();
    	String sql = "select "+KEY_UNIT_AVAILABILTY+", count(1) counter from "+DATABASE_TABLE_ELEVATION_PLAN_UNIT+" where projectId = ? group by "+KEY_UNIT_AVAILABILTY;
    	// Logs the SQL text at error level on every call; the bound arguments are not part of it.
    	Log.e("sql",sql);
    	// String.valueOf turns a null projectId into the text "null" instead of passing null,
    	// which rawQuery would reject; that text matches only a projectId stored as "null".
    	Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(projectId) });
    	if(cursor.moveToFirst()) {
    		do {
    			SummarySummaryPO po = new SummarySummaryPO();
    			// count(1) is an integer, and getString returns it as decimal text such as "30".
    			po.setCount(cursor.getString(cursor.getColumnIndex("counter")));
    			po.setStatus(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
    			summaryList.add(po);
    		} while (cursor.moveToNext());
    	}
		cursor.close();
		
		return summaryList;
    }
    
    /**
     * One entry per (room type, availability) pair, with availability as the x label and the raw
     * room type as the y label. For example, two available "3BR" units and one sold one give
     * ("Available", "3BR", "2") and ("Sold", "3BR", "1").
     */
    public List<SummaryBreakdownPO> getBedroomTypeCountByProjectId(String projectId){
    	List<SummaryBreakdownPO> summaryList = new ArrayList<SummaryBreakdownPO>();
    	String sql = "select "+KEY_UNIT_ROOM_TYPE+", "+KEY_UNIT_AVAILABILTY+", count(1)	counter from	"+DATABASE_TABLE_ELEVATION_PLAN_UNIT+" where "+KEY_UNIT_PROJECT_ID+" = ?	group by "+KEY_UNIT_ROOM_TYPE+", "+KEY_UNIT_AVAILABILTY;
    	Log.e("sql",sql);
    	Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(projectId) });
    	if(cursor.moveToFirst()) {
    		do {
    			SummaryBreakdownPO po = new SummaryBreakdownPO();
    			po.setCount(cursor.getString(cursor.getColumnIndex("counter")));
    			po.setxLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
    			po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
    			summaryList.add(po);
    		} while (cursor.moveToNext());
    	}
		cursor.close();
		
		return summaryList;
    }   
    
    /**
     * Keeps only room types whose first character casts to an integer from 1 to 9, and groups by
     * that digit, so "3BR" and "3 Bedroom" merge under the label "3 bedrooms" (always plural, so a
     * 1 gives "1 bedrooms"). The label is aliased to the roomType column name, so the reading code
     * below finds it there. A two-digit type such as "10BR" is counted under "1 bedrooms".
     */
    public List<SummaryBreakdownPO> getBedroomTypeCountGroupByNumericBedroomTypeByProjectId(String projectId){
    	List<SummaryBreakdownPO> summaryList = new ArrayList<SummaryBreakdownPO>();
    	String sql = "select substr("+KEY_UNIT_ROOM_TYPE+" , 1, 1) || ' bedrooms' "+KEY_UNIT_ROOM_TYPE+"  , "+KEY_UNIT_AVAILABILTY+", count(1)	counter from	"+DATABASE_TABLE_ELEVATION_PLAN_UNIT+"  where "+KEY_UNIT_PROJECT_ID+" = ? and cast(substr("+KEY_UNIT_ROOM_TYPE+" , 1, 1) as integer) between 1 and 9	 group by substr("+KEY_UNIT_ROOM_TYPE+" , 1, 1) , "+KEY_UNIT_AVAILABILTY;
    	Log.e("sql",sql);
    	Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(projectId) });
    	if(cursor.moveToFirst()) {
    		do {
    			SummaryBreakdownPO po = new SummaryBreakdownPO();
    			po.setCount(cursor.getString(cursor.getColumnIndex("counter")));
    			po.setxLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
    			po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
    			summaryList.add(po);
    		} while (cursor.moveToNext());
    	}
		cursor.close();		
		return summaryList;
    }   
    
    /**
     * The complement of the numeric grouping: SQLite casts a leading non-digit such as "P" to 0,
     * so names such as "Penthouse" or "Studio" pass the = 0 test and are grouped by their full
     * text. A type starting with "0" also lands here. A null room type appears in neither list,
     * since the cast of null is null.
     */
    public List<SummaryBreakdownPO> getBedroomTypeCountGroupByNonNumericBedroomTypeByProjectId(String projectId){
    	List<SummaryBreakdownPO> summaryList = new ArrayList<SummaryBreakdownPO>();
    	String sql = "select "+KEY_UNIT_ROOM_TYPE+"  , "+KEY_UNIT_AVAILABILTY+", count(1)	counter from	"+DATABASE_TABLE_ELEVATION_PLAN_UNIT+"  where "+KEY_UNIT_PROJECT_ID+" = ? and cast(substr("+KEY_UNIT_ROOM_TYPE+" , 1, 1) as integer) = 0	 group by "+KEY_UNIT_ROOM_TYPE+"  , "+KEY_UNIT_AVAILABILTY;
    	Log.e("sql",sql);
    	Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(projectId) });
    	if(cursor.moveToFirst()) {
    		do {
    			SummaryBreakdownPO po = new SummaryBreakdownPO();
    			po.setCount(cursor.getString(cursor.getColumnIndex("counter")));
    			po.setxLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
    			po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
    			summaryList.add(po);
    		} while (cursor.moveToNext());
    	}
		cursor.close();
		
		return summaryList;
    }
    
    /**
     * Price summary per bedroom digit, with the same 1-to-9 filter and "n bedrooms" label as the
     * count query, ordered by the digit. Without a price type id, it uses each unit's own price
     * and keeps only units whose priceUpdFormatted parses to a datetime strictly after
     * photoPriceListDateUpd. When either side does not parse, datetime gives null and the unit is
     * left out, so a null date, bound as "null", empties the result.
     */
    public List<SummaryBreakdownByPricePO> getNumbericBedroomPriceBreakdownByProjectIdGroupByBedroom(String projectId, String photoPriceListDateUpd, String priceTypeId){
    	List<SummaryBreakdownByPricePO> summaryList = new ArrayList<SummaryBreakdownByPricePO>();
    	String sql = "";
    	String[] args;
    	if(StringUtil.isNullOrEmpty(priceTypeId)){
    		// Each unit contributes its own price/size quotient and avg takes the mean of those,
    		// so this is not total price over total area. For example, 1,000,000/500 = 2000 and
    		// 1,500,000/1,000 = 1500 give 1750. Both operands are cast to integer, so SQLite
    		// truncates the division: 1,250,999/1,000 gives 1250. A size of 0 or a non-numeric
    		// size casts to 0, so that division yields NULL, which avg skips. round() returns a
    		// real, which the cursor reads back as text such as "1750" (Android formats it with %g,
    		// so a whole number has no ".0"). min_price and max_price stay
    		// integers, such as "1000000".
    		sql = "select substr("+KEY_UNIT_ROOM_TYPE+" , 1, 1) || ' bedrooms' "+KEY_UNIT_ROOM_TYPE+", round(avg(  cast ("+KEY_UNIT_PRICE+" as integer)/cast("+KEY_UNIT_SIZE+" as integer))) avg_psf, min( cast("+KEY_UNIT_PRICE+" as integer)) min_price, max( cast("+KEY_UNIT_PRICE+" as integer)) max_price  from "+DATABASE_TABLE_ELEVATION_PLAN_UNIT+"  where "+KEY_UNIT_PROJECT_ID+" = ?  and cast(substr("+KEY_UNIT_ROOM_TYPE+" , 1, 1) as integer) between 1 and 9	 and "+KEY_UNIT_PRICE+" is not null and "+KEY_UNIT_PRICE+" <> ''  and datetime(priceUpdFormatted) > datetime(?) "
        				+ "  group by substr("+KEY_UNIT_ROOM_TYPE+" , 1, 1) order by substr("+KEY_UNIT_ROOM_TYPE+" , 1, 1)";
    		args = new String[] { String.valueOf(projectId), String.valueOf(photoPriceListDateUpd) };
        } else {
        	// With a price type id, each unit is paired with its price rows of that type by unit
        	// id alone, and that price takes the unit price's place in the average, min and max,
        	// while size still comes from the unit. No date filter applies in this branch, and a
        	// unit with no price of that type drops out. p.price is a text column, so SQLite
        	// compares it with 0 as text, and a price stored as "0" is dropped.
        	sql = "select substr("+KEY_UNIT_ROOM_TYPE+" , 1, 1) || ' bedrooms' "+KEY_UNIT_ROOM_TYPE+", round(avg(  cast (p."+KEY_PRICE+" as integer)/cast("+KEY_UNIT_SIZE+" as integer))) avg_psf, min( cast(p."+KEY_PRICE+" as integer)) min_price, max( cast(p."+KEY_PRICE+" as integer)) max_price"
        				+ "  from "+DATABASE_TABLE_ELEVATION_PLAN_UNIT+" as u"
        				+ " inner join " +DATABASE_TABLE_ELEVATION_PLAN_UNIT_PRICE_TYPE + " as p on u."+KEY_UNIT_ID+" = p."+KEY_UNIT_ID+""
        				+ "  where u."+KEY_UNIT_PROJECT_ID+" = ?  and cast(substr("+KEY_UNIT_ROOM_TYPE+" , 1, 1) as integer) between 1 and 9  and p."+KEY_PRICE_TYPE_ID+" = ?  and p."+KEY_PRICE+" is not null and p."+KEY_PRICE+" <> '' "
        				+ " and p."+KEY_PRICE+" > 0 "
        				+ "  group by substr("+KEY_UNIT_ROOM_TYPE+" , 1, 1) order by substr("+KEY_UNIT_ROOM_TYPE+" , 1, 1)";
        	args = new String[] { String.valueOf(projectId), priceTypeId };
        }
    	
    	Log.e("sql",sql);
    	// Both branches bind exactly two arguments, in the order the placeholders appear: the
    	// project id first, then the date or the price type id.
    	Cursor cursor = db.rawQuery(sql, args);
    	if(cursor.moveToFirst()) {
    		do {
    			SummaryBreakdownByPricePO po = new SummaryBreakdownByPricePO();
    			// The roomType column of this cursor holds the "n bedrooms" label, not the raw
    			// type.
    			po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
    			po.setAvgPSF(cursor.getString(cursor.getColumnIndex("avg_psf")));
    			po.setMinPrice(cursor.getString(cursor.getColumnIndex("min_price")));
    			po.setMaxPrice(cursor.getString(cursor.getColumnIndex("max_price")));
    			summaryList.add(po);
    		} while (cursor.moveToNext());
    	}
		cursor.close();		
		return summaryList;
    }
    
    /**
     * Same price summary for the room types that pass the = 0 test, grouped by full room type
     * name. Groups are ordered only by their first character, so two types that share it, such as
     * two starting with "S", come back in no fixed order between themselves.
     */
    public List<SummaryBreakdownByPricePO> getNonNumbericBedroomPriceBreakdownByProjectIdGroupByBedroom(String projectId, String photoPriceListDateUpd, String priceTypeId){
    	List<SummaryBreakdownByPricePO> summaryList = new ArrayList<SummaryBreakdownByPricePO>();
    	String sql = "";
    	String[] args;
    	if(StringUtil.isNullOrEmpty(priceTypeId)){
    		sql = "select  "+KEY_UNIT_ROOM_TYPE+", round(avg(  cast ("+KEY_UNIT_PRICE+" as integer)/cast("+KEY_UNIT_SIZE+" as integer)	)) avg_psf, min( cast("+KEY_UNIT_PRICE+" as integer)) min_price, max( cast("+KEY_UNIT_PRICE+" as integer)) max_price  from "+DATABASE_TABLE_ELEVATION_PLAN_UNIT+"  where  "+KEY_UNIT_PROJECT_ID+" = ?  and cast(substr("+KEY_UNIT_ROOM_TYPE+" , 1, 1) as integer) = 0 and datetime(priceUpdFormatted) > datetime(?) "
    				+ "  and "+KEY_UNIT_PRICE+" is not null and "+KEY_UNIT_PRICE+" <> ''  group by "+KEY_UNIT_ROOM_TYPE+" order by substr("+KEY_UNIT_ROOM_TYPE+" , 1, 1)";
    		args = new String[] { String.valueOf(projectId), String.valueOf(photoPriceListDateUpd) };
    	} else {
    		// As the numeric groups: the prices of that price type.
    		sql = "select  "+KEY_UNIT_ROOM_TYPE+", round(avg(  cast (p."+KEY_PRICE+" as integer)/cast("+KEY_UNIT_SIZE+" as integer))) avg_psf, min( cast(p."+KEY_PRICE+" as integer)) min_price, max( cast(p."+KEY_PRICE+" as integer)) max_price"
    				+ "  from "+DATABASE_TABLE_ELEVATION_PLAN_UNIT+" as u"
    				+ " inner join " +DATABASE_TABLE_ELEVATION_PLAN_UNIT_PRICE_TYPE + " as p on u."+KEY_UNIT_ID+" = p."+KEY_UNIT_ID+""
    				+ "  where u."+KEY_UNIT_PROJECT_ID+" = ?  and cast(substr("+KEY_UNIT_ROOM_TYPE+" , 1, 1) as integer) = 0  and p."+KEY_PRICE_TYPE_ID+" = ?  and p."+KEY_PRICE+" is not null and p."+KEY_PRICE+" <> '' "
    				+ " and p."+KEY_PRICE+" > 0 "
    				+ "  group by "+KEY_UNIT_ROOM_TYPE+" order by substr("+KEY_UNIT_ROOM_TYPE+" , 1, 1)";
    		args = new String[] { String.valueOf(projectId), priceTypeId };
    	}
    	Log.e("sql",sql);
    	Cursor cursor = db.rawQuery(sql, args);
    	if(cursor.moveToFirst()) {
    		do {
    			SummaryBreakdownByPricePO po = new SummaryBreakdownByPricePO();
    			po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
    			po.setAvgPSF(cursor.getString(cursor.getColumnIndex("avg_psf")));
    			po.setMinPrice(cursor.getString(cursor.getColumnIndex("min_price")));
    			po.setMaxPrice(cursor.getString(cursor.getColumnIndex("max_price")));
    			summaryList.add(po);
    		} while (cursor.moveToNext());
    	}
		cursor.close();		
		return summaryList;
    }
    
    /**
     * Project-wide version of the price summary, with no grouping. An aggregate without GROUP BY
     * yields one row even when nothing matches, so in that case the method returns an object whose
     * three values are null rather than returning null.
     */
    public SummaryBreakdownByPricePO getPriceBreakdownByProjectId(String projectId, String photoPriceListDateUpd, String priceTypeId){
    	String sql = "";
    	String[] args;
    	if(StringUtil.isNullOrEmpty(priceTypeId)){
    		sql = "select  round(avg(  cast ("+KEY_UNIT_PRICE+" as integer)/cast("+KEY_UNIT_SIZE+" as integer)	)) avg_psf, min( cast("+KEY_UNIT_PRICE+" as integer)) min_price, max( cast("+KEY_UNIT_PRICE+" as integer)) max_price  from "+DATABASE_TABLE_ELEVATION_PLAN_UNIT+"  where  "+KEY_UNIT_PROJECT_ID+" = ?  and datetime(priceUpdFormatted) > datetime(?) "
    				+ "  and "+KEY_UNIT_PRICE+" is not null and "+KEY_UNIT_PRICE+" <> '' ";
    		args = new String[] { String.valueOf(projectId), String.valueOf(photoPriceListDateUpd) };
    	} else {
    		// Same join and filters as the per-bedroom query but without the room-type test, so
    		// units of every room type count.
    		sql = "select round(avg(cast (p."+KEY_PRICE+" as integer)/cast("+KEY_UNIT_SIZE+" as integer))) avg_psf, min( cast(p."+KEY_PRICE+" as integer)) min_price, max( cast(p."+KEY_PRICE+" as integer)) max_price"
    				+ "  from "+DATABASE_TABLE_ELEVATION_PLAN_UNIT+" as u"
    				+ " inner join " +DATABASE_TABLE_ELEVATION_PLAN_UNIT_PRICE_TYPE + " as p on u."+KEY_UNIT_ID+" = p."+KEY_UNIT_ID+""
    				+ "  where u."+KEY_UNIT_PROJECT_ID+" = ?  and p."+KEY_PRICE_TYPE_ID+" = ?  and p."+KEY_PRICE+" is not null and p."+KEY_PRICE+" <> '' "
    				+ " and p."+KEY_PRICE+" > 0 ";
    		args = new String[] { String.valueOf(projectId), priceTypeId };
    	}
    	Log.e("sql",sql);
    	Cursor cursor = db.rawQuery(sql, args);
    	SummaryBreakdownByPricePO po = null;
    	if(cursor.moveToFirst()) {
    		po = new SummaryBreakdownByPricePO();
    			po.setAvgPSF(cursor.getString(cursor.getColumnIndex("avg_psf")));
    			po.setMinPrice(cursor.getString(cursor.getColumnIndex("min_price")));
    			po.setMaxPrice(cursor.getString(cursor.getColumnIndex("max_price")));
    	}
		cursor.close();		
		return po;
    }
    
    /**
     * Labels each group as "Block " plus the block name, so block "12A" becomes "Block 12A", while
     * grouping by the name itself. A null block name gives a null label, since concatenating with
     * null yields null.
     */
    public List<SummaryBreakdownPO> getBlockAvailabilityBreakdownByProjectId(String projectId){
    	List<SummaryBreakdownPO> summaryList = new ArrayList<SummaryBreakdownPO>();
    	String sql = "select 'Block ' || "+KEY_UNIT_BLOCK_NAME+" "+KEY_UNIT_BLOCK_NAME+"  , "+KEY_UNIT_AVAILABILTY+", count(1)	counter from	"+DATABASE_TABLE_ELEVATION_PLAN_UNIT+"  where "+KEY_UNIT_PROJECT_ID+" = ?  group by "+KEY_UNIT_BLOCK_NAME+"  , "+KEY_UNIT_AVAILABILTY;
    	Log.e("sql",sql);
    	Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(projectId) });
    	if(cursor.moveToFirst()) {
    		do {
    			SummaryBreakdownPO po = new SummaryBreakdownPO();
    			po.setCount(cursor.getString(cursor.getColumnIndex("counter")));
    			po.setxLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
    			po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_BLOCK_NAME)));
    			summaryList.add(po);
    		} while (cursor.moveToNext());
    	}
		cursor.close();		
		return summaryList;
    }
    
    /**
     * Per-block price summary with the same two branches as the bedroom queries and no room-type
     * filter. No order is requested for the groups.
     */
    public List<SummaryBreakdownByPricePO> getBlockPriceBreakdownByProjectId(String projectId, String photoPriceListDateUpd, String priceTypeId){
    	List<SummaryBreakdownByPricePO> summaryList = new ArrayList<SummaryBreakdownByPricePO>();
    	String sql = "";
    	String[] args;
    	if(StringUtil.isNullOrEmpty(priceTypeId)){
    		sql = "select 'Block ' || "+KEY_UNIT_BLOCK_NAME+" blockName , round(avg(  cast ("+KEY_UNIT_PRICE+" as integer)/cast("+KEY_UNIT_SIZE+" as integer)	)) avg_psf,	min( cast("+KEY_UNIT_PRICE+" as integer)) min_price,	max( cast("+KEY_UNIT_PRICE+" as integer)) max_price  from "+DATABASE_TABLE_ELEVATION_PLAN_UNIT+"  where  "+KEY_UNIT_PROJECT_ID+" = ?  and datetime(priceUpdFormatted) > datetime(?) "
    				+ "  and "+KEY_UNIT_PRICE+" is not null and "+KEY_UNIT_PRICE+" <> ''  group by "+KEY_UNIT_BLOCK_NAME;
    		args = new String[] { String.valueOf(projectId), String.valueOf(photoPriceListDateUpd) };
    	} else {
    		sql = "select 'Block ' || "+KEY_UNIT_BLOCK_NAME+" blockName, round(avg(  cast (p."+KEY_PRICE+" as integer)/cast("+KEY_UNIT_SIZE+" as integer)	)) avg_psf,	min( cast(p."+KEY_PRICE+" as integer)) min_price,	max( cast(p."+KEY_PRICE+" as integer)) max_price"
    				+ "  from "+DATABASE_TABLE_ELEVATION_PLAN_UNIT+" as u"
    				+ " inner join " +DATABASE_TABLE_ELEVATION_PLAN_UNIT_PRICE_TYPE + " as p on u."+KEY_UNIT_ID+" = p."+KEY_UNIT_ID+""
    				+ "  where u."+KEY_UNIT_PROJECT_ID+" = ?  and p."+KEY_PRICE_TYPE_ID+" = ?  and p."+KEY_PRICE+" is not null and p."+KEY_PRICE+" <> '' "
    				+ " and p."+KEY_PRICE+" > 0 "
    				+ "  group by "+KEY_UNIT_BLOCK_NAME;
    		args = new String[] { String.valueOf(projectId), priceTypeId };
    	}
    	Log.e("sql",sql);
    	Cursor cursor = db.rawQuery(sql, args);
    	if(cursor.moveToFirst()) {
    		do {
    			SummaryBreakdownByPricePO po = new SummaryBreakdownByPricePO();
    			// The alias blockName carries the "Block " label, so this reads the prefixed text.
    			po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_BLOCK_NAME)));
    			po.setAvgPSF(cursor.getString(cursor.getColumnIndex("avg_psf")));
    			po.setMinPrice(cursor.getString(cursor.getColumnIndex("min_price")));
    			po.setMaxPrice(cursor.getString(cursor.getColumnIndex("max_price")));
    			summaryList.add(po);
    		} while (cursor.moveToNext());
    	}
		cursor.close();		
		return summaryList;
    }
    
    /**
     * Counts per raw room type and availability with no digit filter, so numeric and named types
     * appear together in one list, unlike the two split queries above.
     */
    public List<SummaryBreakdownPO> getRoomTypeAvailabilityBreakdownByProjectId(String projectId){
    	List<SummaryBreakdownPO> summaryList = new ArrayList<SummaryBreakdownPO>();
    	String sql = "select "+KEY_UNIT_ROOM_TYPE+"  , "+KEY_UNIT_AVAILABILTY+", count(1)	counter  from	"+DATABASE_TABLE_ELEVATION_PLAN_UNIT+"  where "+KEY_UNIT_PROJECT_ID+" = ?  group by "+KEY_UNIT_ROOM_TYPE+"  , "+KEY_UNIT_AVAILABILTY;
    	Log.e("sql",sql);
    	Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(projectId) });
    	if(cursor.moveToFirst()) {
    		do {
    			SummaryBreakdownPO po = new SummaryBreakdownPO();
    			po.setCount(cursor.getString(cursor.getColumnIndex("counter")));
    			po.setxLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
    			po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
    			summaryList.add(po);
    		} while (cursor.moveToNext());
    	}
		cursor.close();		
		return summaryList;
    }
    
    /**
     * Per-room-type price summary over the units' own prices only. It takes no price type id, so
     * it always applies the priceUpdFormatted date filter and never reads the price-type table.
     */
    public List<SummaryBreakdownByPricePO> getRoomTypePriceBreakdownByProjectId(String projectId, String photoPriceListDateUpd){
    	List<SummaryBreakdownByPricePO> summaryList = new ArrayList<SummaryBreakdownByPricePO>();
    	String sql = "select  "+KEY_UNIT_ROOM_TYPE+" , round(avg(  cast ("+KEY_UNIT_PRICE+" as integer)/cast("+KEY_UNIT_SIZE+" as integer)	)) avg_psf,	min( cast("+KEY_UNIT_PRICE+" as integer)) min_price,	max( cast("+KEY_UNIT_PRICE+" as integer)) max_price  from "+DATABASE_TABLE_ELEVATION_PLAN_UNIT+"  where  "+KEY_UNIT_PROJECT_ID+" = ?  and datetime(priceUpdFormatted) > datetime(?) "
				+ "  and "+KEY_UNIT_PRICE+" is not null and "+KEY_UNIT_PRICE+" <> ''  group by "+KEY_UNIT_ROOM_TYPE;
    	Log.e("sql",sql);
    	Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(projectId), String.valueOf(photoPriceListDateUpd) });
    	if(cursor.moveToFirst()) {
    		do {
    			SummaryBreakdownByPricePO po = new SummaryBreakdownByPricePO();
    			po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_ROOM_TYPE)));
    			po.setAvgPSF(cursor.getString(cursor.getColumnIndex("avg_psf")));
    			po.setMinPrice(cursor.getString(cursor.getColumnIndex("min_price")));
    			po.setMaxPrice(cursor.getString(cursor.getColumnIndex("max_price")));
    			summaryList.add(po);
    		} while (cursor.moveToNext());
    	}
		cursor.close();		
		return summaryList;
    }
    
    /**
     * Like the block count, but labels each unit type as "Type " plus its value, so "A1" becomes
     * "Type A1"; a null unit type gives a null label.
     */
    public List<SummaryBreakdownPO> getUnitTypeAvailabilityBreakdownByProjectId(String projectId){
    	List<SummaryBreakdownPO> summaryList = new ArrayList<SummaryBreakdownPO>();
    	String sql = "select 'Type ' || "+KEY_UNIT_TYPE+" "+KEY_UNIT_TYPE+"  , "+KEY_UNIT_AVAILABILTY+", count(1)	counter  from	"+DATABASE_TABLE_ELEVATION_PLAN_UNIT+"  where "+KEY_UNIT_PROJECT_ID+" = ?  group by "+KEY_UNIT_TYPE+"  , "+KEY_UNIT_AVAILABILTY;
    	Log.e("sql",sql);
    	Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(projectId) });
    	if(cursor.moveToFirst()) {
    		do {
    			SummaryBreakdownPO po = new SummaryBreakdownPO();
    			po.setCount(cursor.getString(cursor.getColumnIndex("counter")));
    			po.setxLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_AVAILABILTY)));
    			po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_TYPE)));
    			summaryList.add(po);
    		} while (cursor.moveToNext());
    	}
		cursor.close();		
		return summaryList;
    }
    
    /**
     * Per-unit-type price summary with the same two branches as the block version. In the
     * price-type branch it labels and groups by the unit's own unitType while averaging the joined
     * prices of that type.
     */
    public List<SummaryBreakdownByPricePO> getUnitTypePriceBreakdownByProjectId(String projectId, String photoPriceListDateUpd, String priceTypeId){
    	List<SummaryBreakdownByPricePO> summaryList = new ArrayList<SummaryBreakdownByPricePO>();
    	String sql = "";
    	String[] args;
    	if(StringUtil.isNullOrEmpty(priceTypeId)){
    		sql = "select 'Type ' || "+KEY_UNIT_TYPE+" "+KEY_UNIT_TYPE+" , round(avg(  cast ("+KEY_UNIT_PRICE+" as integer)/cast("+KEY_UNIT_SIZE+" as integer)	)) avg_psf,	min( cast("+KEY_UNIT_PRICE+" as integer)) min_price,	max( cast("+KEY_UNIT_PRICE+" as integer)) max_price  from "+DATABASE_TABLE_ELEVATION_PLAN_UNIT+"  where  "+KEY_UNIT_PROJECT_ID+" = ?  and datetime(priceUpdFormatted) > datetime(?) "
    				+ "  and "+KEY_UNIT_PRICE+" is not null and "+KEY_UNIT_PRICE+" <> ''  group by "+KEY_UNIT_TYPE;
    		args = new String[] { String.valueOf(projectId), String.valueOf(photoPriceListDateUpd) };
    	} else {
    		sql = "select 'Type ' || "+KEY_UNIT_TYPE+" "+KEY_UNIT_TYPE+" , round(avg(  cast (p."+KEY_PRICE+" as integer)/cast("+KEY_UNIT_SIZE+" as integer)	)) avg_psf, min( cast(p."+KEY_PRICE+" as integer)) min_price, max( cast(p."+KEY_PRICE+" as integer)) max_price"
    				+ "  from "+DATABASE_TABLE_ELEVATION_PLAN_UNIT+" as u"
    				+ " inner join " +DATABASE_TABLE_ELEVATION_PLAN_UNIT_PRICE_TYPE + " as p on u."+KEY_UNIT_ID+" = p."+KEY_UNIT_ID+""
    				+ "  where u."+KEY_UNIT_PROJECT_ID+" = ?  and p."+KEY_PRICE_TYPE_ID+" = ?  and p."+KEY_PRICE+" is not null and p."+KEY_PRICE+" <> '' "
    				+ " and p."+KEY_PRICE+" > 0 "
    				+ "  group by "+KEY_UNIT_TYPE;
    		args = new String[] { String.valueOf(projectId), priceTypeId };
    	}
    	
    	Log.e("sql",sql);
    	Cursor cursor = db.rawQuery(sql, args);
    	if(cursor.moveToFirst()) {
    		do {
    			SummaryBreakdownByPricePO po = new SummaryBreakdownByPricePO();
    			// The unitType alias holds the "Type " label, not the raw value.
    			po.setyLabel(cursor.getString(cursor.getColumnIndex(KEY_UNIT_TYPE)));
    			po.setAvgPSF(cursor.getString(cursor.getColumnIndex("avg_psf")));
    			po.setMinPrice(cursor.getString(cursor.getColumnIndex("min_price")));
    			po.setMaxPrice(cursor.getString(cursor.getColumnIndex("max_price")));
    			summaryList.add(po);
    		} while (cursor.moveToNext());
    	}
		cursor.close();		
		return summaryList;
    }

}
