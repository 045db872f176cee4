/*
 * Keeps notification records in the notifications table and returns them as
 * newProjectNotificationPO objects. It builds its own DBAdapter, needs open() before use because
 * each method reads the db field that open() sets, and close() shuts that database. Notifications
 * are appended one at a time, read back all together, or wiped as a whole.
 */
package sg.eldaza.lpi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.lpi.domain.newProjectNotificationPO;

public class NotificationDao {

    /**
     * Schema used by DBAdapter.onCreate for new installs. Older databases get the type column from
     * onUpgrade instead, so both paths end up with the same columns.
     */
    public final static  String CREATE_NOTIFICATION_TABLE = "create table " + "notifications" +
            " (id integer primary key AUTOINCREMENT," +
            " date_send text," +
            " message text," +
            " project_name text," +
            " agent_name text," +
            " encryptedProjectId text," +
            " type text); ";

    private static final String DB_TALBE_NOTIFICATION = "notifications";
    private static final String KEY_COLUMN_ID = "id";
    private static final String KEY_DATE_SEND = "date_send";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_PROJECT_NAME = "project_name";
    private static final String KEY_AGENT_NAME = "agent_name";
    private static final String KEY_ENCYRPT_ID = "encryptedProjectId";
    private static final String KEY_TYPE = "type";

    private DBAdapter dbAdapter = null;
    private SQLiteDatabase db;

    public NotificationDao(Context context) {
        this.dbAdapter = new DBAdapter(context);
    }


    public void open()
    {
        this.db = dbAdapter.getWritableDatabase();
    }

    public void close(){
        dbAdapter.close();
    }

    public List<newProjectNotificationPO> getAllNotifications() {
        List<newProjectNotificationPO> notification = new ArrayList<newProjectNotificationPO>();
        // No orderBy is given, so rows come back in whatever order SQLite scans them, not sorted
        // by date_send.
        Cursor cursor = db.query(DB_TALBE_NOTIFICATION, null, null, null, null, null, null, null);
        // moveToFirst is false on an empty table, so the caller gets an empty list.
        if (cursor.moveToFirst()) {
            do {
                newProjectNotificationPO notificationPO = new newProjectNotificationPO();
                notificationPO.setDateSent(cursor.getString(cursor.getColumnIndex(KEY_DATE_SEND)));
                notificationPO.setMessage(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE)));
                notificationPO.setProjectName(cursor.getString(cursor.getColumnIndex(KEY_PROJECT_NAME)));
                notificationPO.setAgencyName(cursor.getString(cursor.getColumnIndex(KEY_AGENT_NAME)));
                notificationPO.setEncryptedProjectId(cursor.getString(cursor.getColumnIndex(KEY_ENCYRPT_ID)));
                // type can be NULL for rows that existed before onUpgrade added the column,
                // because ALTER TABLE ADD COLUMN fills existing rows with NULL.
                notificationPO.setType(cursor.getString(cursor.getColumnIndex(KEY_TYPE)));
                notification.add(notificationPO);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return notification;
    }


    public void deleteAllNotifications(){
        // Removes all rows. Because the id uses AUTOINCREMENT, ids added later stay above any used
        // before the wipe.
        db.delete(DB_TALBE_NOTIFICATION, null, null);
    }

    public void addNotification(newProjectNotificationPO notification) {

        ContentValues values = new ContentValues();
        // Values are stored exactly as the getters return them, empty strings included, whereas
        // AnnouncementsDao turns empty strings into NULL.
        values.put(KEY_DATE_SEND, notification.getDateSent());
        values.put(KEY_MESSAGE, notification.getMessage());
        values.put(KEY_PROJECT_NAME, notification.getProjectName());
        values.put(KEY_AGENT_NAME, notification.getAgencyName());
        values.put(KEY_ENCYRPT_ID, notification.getEncryptedProjectId());
        values.put(KEY_TYPE, notification.getType());

        // No id is put and no other column is unique, so replace always inserts a new row.
        db.replace(DB_TALBE_NOTIFICATION, null, values);
    }

}
