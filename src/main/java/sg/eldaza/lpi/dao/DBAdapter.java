/*
 * Names the shared SQLite file and its schema version, and creates or migrates the tables when a
 * DAO first asks for a writable database. Each DAO constructs its own instance, and all instances
 * point at the same file.
 */
package sg.eldaza.lpi.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter extends SQLiteOpenHelper{

    /**
     * When a device holds a lower stored version than this value, SQLiteOpenHelper calls
     * onUpgrade. Raising it is therefore what triggers a migration.
     */
    public final static int DATABASE_VERSION = 3;

    public final static String DATABASE_NAME = "streetsinelpi";
	
    private Context context;

    public DBAdapter(final Context context) {
        
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }
    
    /**
     * Runs only when the database has not yet been created, and builds every table at the current
     * version. The notifications table therefore already includes the type column on this path.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(ElevationPlanBlockDao.DATABASE_CREATE_ELEVATION_PLAN_BLOCK);
        db.execSQL("create table elevationPlanUnit (id text primary key, blockId text, blockName text, unitType text, floor text, stack text, availability text, numInterested text, size text, roomType text, projectId text, price text, priceUpd text, priceUpdFormatted text, soldAgency text);");
        db.execSQL(AnnouncementsDao.CREATE_ANNOUNCEMENT_TABLE);
        db.execSQL(NotificationDao.CREATE_NOTIFICATION_TABLE);
        db.execSQL("create table elevationPlanUnitPriceTypes (blockId text not null, id text not null, priceId text not null, priceTypeId text, priceTypeSeq text, priceType text, price text, priceUpdDte text,PRIMARY KEY (blockId,id, priceId));");
    }

    /**
     * Both blocks run only for stored versions below 3. The price-types table is dropped with all
     * its rows and rebuilt empty, and notifications gains the type column that onCreate already
     * gives new installs.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Log.w("Upgrading db", "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        if(oldVersion < 3){
            db.execSQL("DROP TABLE IF EXISTS elevationPlanUnitPriceTypes");
            db.execSQL("create table elevationPlanUnitPriceTypes (blockId text not null, id text not null, priceId text not null, priceTypeId text, priceTypeSeq text, priceType text, price text, priceUpdDte text,PRIMARY KEY (blockId,id, priceId));");
        }

        if(oldVersion < 3){
            db.execSQL("ALTER TABLE notifications ADD COLUMN type text");
        }
    }
}
