/*
 * Stores layouts in one SQLite table where each row is one layout item tagged with its layout's
 * name, so a layout exists only while it has at least one row. Saving updates items that carry a
 * row id, inserts the rest and records their new ids on the items, then deletes that layout's rows
 * whose ids were not saved. Loading counts the rows first and fails on zero, then rebuilds items
 * by reading columns by position. Each public method opens the database and closes it before
 * returning.
 */
package com.talvenia.droid.client.layout.persistence.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.talvenia.droid.client.layout.Layout;
import com.talvenia.droid.client.layout.LayoutItem;
import com.talvenia.droid.client.layout.persistence.LayoutPersistence;
import com.talvenia.platform.data.persistence.PersistenceException;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite implementation for laypit persistence.
 */
public class SQLiteLayoutPersistence extends SQLiteOpenHelper implements LayoutPersistence {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "layoutManager";

    // Layouts table name
    public static final String TABLE_LAYOUTS = "layouts";

    // Layouts Table Columns names
    public static final String KEY_ID = "id";
    /**
     * The order of these columns in the CREATE TABLE in onCreate is what generateLayoutItem relies
     * on when it reads columns by index.
     */
    public static final String KEY_LAYOUT_NAME = "layoutName";
    public static final String KEY_CHANNEL_NAME = "channelName";
    public static final String KEY_WIDGET_TYPE = "widgetType";
    public static final String KEY_POSITION_X = "positionX";
    public static final String KEY_POSITION_Y = "positionY";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";

    public SQLiteLayoutPersistence(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public Layout retrieveLayout(final String name) throws PersistenceException {
        Log.d(getClass().getName(), "Retrieving Layout: " + name);
        // count opens and closes its own database handle, so the one used below is opened afresh;
        // the count also sizes the list.
        int numItems = (int)this.count(name);
        // A name with no rows is reported as missing instead of yielding an empty layout.
        if (numItems == 0){
            throw new PersistenceException("Layout not found: " + name);
        }
        List<LayoutItem> layoutItems = new ArrayList<LayoutItem>(numItems);
        String selectQuery = "SELECT  * FROM " + TABLE_LAYOUTS + " WHERE " + KEY_LAYOUT_NAME + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(name) });

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                LayoutItem layoutItem = generateLayoutItem(cursor);
                layoutItems.add(layoutItem);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return new Layout(name, layoutItems);
    }

    @Override
    public boolean saveLayout(Layout layout) throws PersistenceException {
        Log.d(getClass().getName(), "Saving Layout: " + layout.getName());
        SQLiteDatabase db = this.getWritableDatabase();
        // Becomes true if any update matched a row or any insert ran; when every update matches
        // nothing it stays false, although the delete below still runs.
        boolean ret = false;
        List<String> args = new ArrayList<String>();
        args.add(layout.getName());
        // Placeholders for the kept ids, built alongside args, which starts with the layout name
        // for the first ? of the delete clause.
        String marks = "";
        for (LayoutItem layoutItem : layout){
            ContentValues values = generateContentValues(layoutItem, layout.getName());
            // An item with a non-negative id is updated by that id; otherwise it is inserted and
            // takes the id that insert returns.
            if (layoutItem.getId() >= 0){
                long numRowsPerformed = db.update(TABLE_LAYOUTS, values, KEY_ID + " = ?",new String[] { String.valueOf(layoutItem.getId()) });
                if (numRowsPerformed > 0){
                    ret = true;
                }
            } else {
                long id = db.insert(TABLE_LAYOUTS, null, values);
                layoutItem.setId(id);
                ret = true;
            }
            // args already holds the name, so a size above 1 means an id was added: for items with
            // ids 3 and 7, marks becomes "?,?" and args [name, "3", "7"].
            marks += args.size() > 1 ? ",?" : "?";
            args.add(String.valueOf(layoutItem.getId()));
        }
        // Rows of this layout whose item is no longer in it are deleted, so a removed item does
        // not come back.
        db.delete(TABLE_LAYOUTS, KEY_LAYOUT_NAME + " = ? AND " + KEY_ID + " NOT IN (" + marks + ")", args.toArray(new String[args.size()]));
        db.close(); // Closing database connection
        return ret;
    }

    @Override
    public boolean deleteLayout(String name) throws PersistenceException {
        Log.d(getClass().getName(), "Deleting Layout: " + name);
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with that name; returns false when none matched.
        boolean ret = db.delete(TABLE_LAYOUTS, KEY_LAYOUT_NAME + " = ?", new String[]{name}) > 0;
        db.close();
        return ret;
    }

    private ContentValues generateContentValues(LayoutItem layoutItem, String layoutName){
        ContentValues values = new ContentValues();
        values.put(KEY_LAYOUT_NAME, layoutName);
        values.put(KEY_CHANNEL_NAME, layoutItem.getChannelName());
        // Stores the enum ordinal, so reordering or inserting Layout.Widget constants changes how
        // existing rows are read back.
        values.put(KEY_WIDGET_TYPE, layoutItem.getWidgetType().ordinal());
        values.put(KEY_POSITION_X, layoutItem.getPositionX());
        values.put(KEY_POSITION_Y, layoutItem.getPositionY());
        values.put(KEY_WIDTH, layoutItem.getWidth());
        values.put(KEY_HEIGHT, layoutItem.getHeight());
        return values;
    }

    private LayoutItem generateLayoutItem(Cursor cursor) {
        // Reads columns by index, which depends on SELECT * returning them in CREATE TABLE order:
        // id, layout name, channel, widget type, x, y, width, height.
        int column = 0;
        int id =  cursor.getInt(column++);
        // the layout name column is skipped
        column++;
        String channelName = cursor.getString(column++);
        // Maps the stored ordinal back to its constant; an ordinal beyond the enum's size throws
        // ArrayIndexOutOfBoundsException.
        Layout.Widget widgetType = Layout.Widget.values()[cursor.getInt(column++)];
        int positionX = cursor.getInt(column++);
        int positionY = cursor.getInt(column++);
        int width = cursor.getInt(column++);
        int height = cursor.getInt(column++);
        LayoutItem layoutItem = new LayoutItem(widgetType, channelName, positionX, positionY, width, height);
        layoutItem.setId(id);
        return layoutItem;
    }

    @Override
    public List<String> retrieveAllLayoutNames() {
        List<String> layoutNames = new ArrayList<String>();
        // Select distinct layout names
        String selectQuery = "SELECT  DISTINCT(" + KEY_LAYOUT_NAME + ") FROM " + TABLE_LAYOUTS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                String layoutName = cursor.getString(0);
                layoutNames.add(layoutName);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return layoutNames;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_LAYOUTS_TABLE = "CREATE TABLE " + TABLE_LAYOUTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_LAYOUT_NAME + " TEXT,"
                + KEY_CHANNEL_NAME + " TEXT," + KEY_WIDGET_TYPE + " INTEGER,"
                + KEY_POSITION_X + " INTEGER," + KEY_POSITION_Y + " INTEGER,"
                + KEY_WIDTH + " INTEGER," + KEY_HEIGHT + " INTEGER"+")";
        db.execSQL(CREATE_LAYOUTS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs when DATABASE_VERSION is raised; dropping and recreating the table discards all
        // stored layouts.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LAYOUTS);
        onCreate(db);
    }

    /**
     * Counts the rows, that is the items, stored under one layout name; 0 when the name is absent.
     */
    public long count(final String name){
        long result = 0;
        String selectQuery = "SELECT count(" + KEY_LAYOUT_NAME + ") FROM " + TABLE_LAYOUTS + " WHERE " + KEY_LAYOUT_NAME + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(name) });
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * Returns the number of stored layouts, or 0 when the table is empty.
     */
    public long layoutCount(){
        long result = 0;
        // DISTINCT counts names, not rows: rows named a, a, b give 2.
        String selectQuery = "SELECT count(DISTINCT " + KEY_LAYOUT_NAME + ") FROM " + TABLE_LAYOUTS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return result;
    }
}
