/*
 * Stores announcement records in the local SQLite announcements table and reads them back as
 * newProjectAnnouncementPO objects. The constructor builds its own DBAdapter. open() must run
 * before any query or write, because every method uses the db field it sets. close() shuts the
 * helper's database, so open() is needed again after it. Writes go through addAnnouncement one
 * object at a time, deleteAllAnnouncement clears the table, and getAllAnnouncements returns every
 * row, newest date first.
 */
package sg.eldaza.lpi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.lpi.common.StringUtil;
import sg.eldaza.lpi.domain.newProjectAnnouncementPO;

public class AnnouncementsDao
{
    /**
     * Schema run by DBAdapter.onCreate. SQLite assigns the id itself, so rows carry no key taken
     * from the announcement object.
     */
    public final static  String CREATE_ANNOUNCEMENT_TABLE = "create table " + "announcements" +
            " (id integer primary key AUTOINCREMENT," +
            " date_send text," +
            " message text," +
            " project_name text," +
            " sender text," +
            " agent_name text," +
            " encryptedProjectId text); ";

    private static final String DB_TALBE_ANNOUNCE = "announcements";
    private static final String KEY_COLUMN_ID = "id";
    private static final String KEY_DATE_SEND = "date_send";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_PROJECT_NAME = "project_name";
    private static final String KEY_SENDER = "sender";
    private static final String KEY_AGENT_NAME = "agent_name";
    private static final String KEY_ENCYRPT_ID = "encryptedProjectId";


    private DBAdapter dbAdapter = null;
    private SQLiteDatabase db;

    public AnnouncementsDao(Context context) {
        this.dbAdapter = new DBAdapter(context);
    }


    public void open()
    {
        this.db = dbAdapter.getWritableDatabase();
    }

    public void close(){
        dbAdapter.close();
    }

    public List<newProjectAnnouncementPO> getAllAnnouncements() {
        List<newProjectAnnouncementPO> announcements = new ArrayList<newProjectAnnouncementPO>();
        // The ordering applies SQLite's date() to the stored text, so the time of day is dropped
        // and rows from the same day have no fixed order among themselves. Text that date() cannot
        // parse becomes NULL, which SQLite sorts after all real dates in DESC.
        Cursor cursor = db.query(DB_TALBE_ANNOUNCE, null, null, null, null, null, "date(" + KEY_DATE_SEND + ") DESC", null);
        // moveToFirst is false on an empty table, so the caller gets an empty list rather than
        // null.
        if (cursor.moveToFirst()) {
            do {
                newProjectAnnouncementPO announcement = new newProjectAnnouncementPO();
                announcement.setDateSent(cursor.getString(cursor.getColumnIndex(KEY_DATE_SEND)));
                announcement.setMessage(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE)));
                announcement.setProjectName(cursor.getString(cursor.getColumnIndex(KEY_PROJECT_NAME)));
                announcement.setSender(cursor.getString(cursor.getColumnIndex(KEY_SENDER)));
                // The agent_name column feeds the object's agency name field.
                announcement.setAgencyName(cursor.getString(cursor.getColumnIndex(KEY_AGENT_NAME)));

                announcement.setEncryptedProjectId(cursor.getString(cursor.getColumnIndex(KEY_ENCYRPT_ID)));
                announcements.add(announcement);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return announcements;
    }


    public void deleteAllAnnouncement(){
        // A null where clause removes every row. Because the id uses AUTOINCREMENT, ids added
        // after the wipe keep rising instead of restarting.
        db.delete(DB_TALBE_ANNOUNCE, null, null);
    }

    public void addAnnouncement(newProjectAnnouncementPO annoucement) {

        ContentValues values = new ContentValues();
        // Each value that StringUtil.isNullOrEmpty flags is stored as SQL NULL, so every column
        // holds either NULL or non-empty text.
        values.put(KEY_DATE_SEND, (StringUtil.isNullOrEmpty(annoucement.getDateSent()))?null:annoucement.getDateSent());
        values.put(KEY_MESSAGE, (StringUtil.isNullOrEmpty(annoucement.getMessage()))?null:annoucement.getMessage());
        values.put(KEY_PROJECT_NAME, (StringUtil.isNullOrEmpty(annoucement.getProjectName()))?null:annoucement.getProjectName());
        values.put(KEY_SENDER, (StringUtil.isNullOrEmpty(annoucement.getSender()))?null:annoucement.getSender());
        values.put(KEY_AGENT_NAME, (StringUtil.isNullOrEmpty(annoucement.getAgencyName()))?null:annoucement.getAgencyName());
        values.put(KEY_ENCYRPT_ID, (StringUtil.isNullOrEmpty(annoucement.getEncryptedProjectId()))?null:annoucement.getEncryptedProjectId());

        // No id is put and the table has no other unique column, so replace never finds a row to
        // swap out and adds a new row on each call. Adding the same announcement twice stores it
        // twice.
        db.replace(DB_TALBE_ANNOUNCE, null, values);
    }


}
