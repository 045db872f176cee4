/*
 * Persists project blocks in the elevationPlanBlock table, keyed by a text id, and maps rows to
 * NewProjectElevationPlanBlockPO objects. open() sets the db field that every other method reads,
 * so it must run first; close() shuts the helper's database. Reads return all blocks, the blocks
 * of one project, or a single block by id, and both list reads are sorted by name descending.
 * Writes either upsert by id, update an existing id, or remove all blocks of one project.
 */
package sg.eldaza.lpi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import sg.eldaza.lpi.domain.NewProjectElevationPlanBlockPO;

public class ElevationPlanBlockDao
{
    /**
     * open() holds the write lock w while it assigns db.
     */
    private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private final Lock r = rwl.readLock();
    private final Lock w = rwl.writeLock();

    public static final String DATABASE_TABLE_ELEVATION_PLAN_BLOCK = "elevationPlanBlock";
    public static final String KEY_BLOCK_ID = "id";
    public static final String KEY_BLOCK_PROJECT_ID = "projectId";
    public static final String KEY_BLOCK_NAME = "name";

    /**
     * Schema run by DBAdapter.onCreate. The id primary key is the column that addBlock's replace
     * matches on.
     */
    public final static String DATABASE_CREATE_ELEVATION_PLAN_BLOCK = "create table "
            + DATABASE_TABLE_ELEVATION_PLAN_BLOCK + " (" +
            KEY_BLOCK_ID + " text primary key, " +
            KEY_BLOCK_PROJECT_ID + " text, " +
            KEY_BLOCK_NAME + " text" +
            ");";

    private DBAdapter dbAdapter = null;
    private SQLiteDatabase db;

    public ElevationPlanBlockDao(Context context) {
        this.dbAdapter = new DBAdapter(context);
    }

    public void open()
    {
        w.lock();
        try{
            this.db = dbAdapter.getWritableDatabase();
        } finally {
            w.unlock();
        }
    }

    /**
     * Closes the helper's database. open() must be called again before the next query or write.
     */
    public void close(){
        dbAdapter.close();
    }
    public List<NewProjectElevationPlanBlockPO> getAllBlocks() {
        List<NewProjectElevationPlanBlockPO> blocks = new ArrayList<NewProjectElevationPlanBlockPO>();
        // Names are text, so DESC compares them character by character. For example, names "9" and
        // "10" come out as 9 then 10, because '9' is greater than '1'.
        Cursor cursor = db.query(DATABASE_TABLE_ELEVATION_PLAN_BLOCK, null, null, null, null, null, KEY_BLOCK_NAME + " DESC", null);
        // An empty table yields an empty list, not null.
        if (cursor.moveToFirst()) {
            do {
                NewProjectElevationPlanBlockPO block = new NewProjectElevationPlanBlockPO();
                block.setId(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_ID)));
                block.setName(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_NAME)));
                block.setProjectId(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_PROJECT_ID)));
                blocks.add(block);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return blocks;
    }

    /**
     * @param projectId
     * @return Block list of the project.
     */
    public List<NewProjectElevationPlanBlockPO> getAllBlocksByProjectId(String projectId) {
        List<NewProjectElevationPlanBlockPO> blocks = new ArrayList<NewProjectElevationPlanBlockPO>();
        // projectId is passed as a bound argument rather than joined into the SQL. A project with
        // no blocks gives an empty list.
        Cursor cursor = db.query(DATABASE_TABLE_ELEVATION_PLAN_BLOCK, null, KEY_BLOCK_PROJECT_ID + "=?",
                new String[]{
                projectId
        }, null, null, KEY_BLOCK_NAME + " DESC", null);
        if (cursor.moveToFirst()) {
            do {
                NewProjectElevationPlanBlockPO block = new NewProjectElevationPlanBlockPO();
                block.setId(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_ID)));
                block.setName(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_NAME)));
                block.setProjectId(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_PROJECT_ID)));
                blocks.add(block);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return blocks;
    }

    /**
     * Returns null when no row has this id. Since id is the primary key, at most one row can
     * match, so only the first row is read.
     */
    public NewProjectElevationPlanBlockPO getBlockById(String blockId) {
        NewProjectElevationPlanBlockPO block = null;
        Cursor cursor = db.query(DATABASE_TABLE_ELEVATION_PLAN_BLOCK, null, KEY_BLOCK_ID + "=?", new String[]{
                blockId}, null, null, null, null);
        if (cursor.moveToFirst()) {
            block = new NewProjectElevationPlanBlockPO();
            block.setId(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_ID)));
            block.setName(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_NAME)));
            block.setProjectId(cursor.getString(cursor.getColumnIndex(KEY_BLOCK_PROJECT_ID)));
        }
        cursor.close();
        return block;
    }

    public void addBlock(NewProjectElevationPlanBlockPO block){
        ContentValues values = new ContentValues();

        values.put(KEY_BLOCK_ID, block.getId());
        values.put(KEY_BLOCK_NAME, block.getName());
        values.put(KEY_BLOCK_PROJECT_ID, block.getProjectId());

        // replace deletes any row that has the same id and then inserts this one. Adding a known
        // id therefore overwrites its name and project instead of failing.
        db.replace(DATABASE_TABLE_ELEVATION_PLAN_BLOCK, null, values);
    }

    /**
     * Writes only to the row whose id matches block.getId(). If no row matches, nothing is stored,
     * unlike addBlock, which would insert one.
     */
    public void updateBlock(NewProjectElevationPlanBlockPO block) {
        ContentValues values = new ContentValues();
        values.put(KEY_BLOCK_ID, block.getId());
        values.put(KEY_BLOCK_NAME, block.getName());
        values.put(KEY_BLOCK_PROJECT_ID, block.getProjectId());

        db.update(DATABASE_TABLE_ELEVATION_PLAN_BLOCK, values, KEY_BLOCK_ID + "=?",
                new String[]{
                        String.valueOf(block.getId())
                });
    }

    /**
     * Deletes only rows whose projectId equals the argument; blocks of other projects are
     * untouched.
     */
    public void deleteBlockByProjectId(String projectId){
        db.delete(DATABASE_TABLE_ELEVATION_PLAN_BLOCK, KEY_BLOCK_PROJECT_ID + "=?", new String[]{
                projectId
        });
    }
}
