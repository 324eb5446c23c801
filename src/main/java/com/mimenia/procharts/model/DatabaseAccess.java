/*
 * Reads points of interest from the bundled poi.sqlite database into Spot objects. A single shared
 * instance owns the open helper. open() must run before either query, since both read the database
 * field it sets, and close() releases that database. Each query selects rows inside a
 * latitude/longitude box, filters by a fixed type list, caps the result at 250 rows and maps the
 * same columns onto Spot.
 */
package com.mimenia.procharts.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseAccess {

    private static DatabaseAccess instance;
    private SQLiteOpenHelper openHelper;
    /**
     * Null until open() runs; both queries use it directly.
     */
    private SQLiteDatabase database;

    /**
     * Private constructor to avoid object creation from outside classes.
     *
     * @param context the Context
     */
    private DatabaseAccess(Context context) {
        this.openHelper = new DatabaseOpenHelper(context);
    }

    /**
     * Return a singleton instance of DatabaseAccess.
     *
     * @param context the Context
     * @return the instance of DatabaseAccess
     */
    public static DatabaseAccess getInstance(Context context) {
        // The helper keeps the first Context passed; later arguments are ignored once the instance
        // exists.
        if (instance == null) {
            instance = new DatabaseAccess(context);
        }
        return instance;
    }

    /**
     * Open the database connection.
     */
    public void open() {
        // Gets the database through the asset helper, which puts poi.sqlite in place on first use.
        this.database = openHelper.getReadableDatabase();
    }

    /**
     * Close the database connection.
     */
    public void close() {
        if (database != null) {
            this.database.close();
        }
    }

    /**
     * Bounds are exclusive. With top 10, left 20, bottom 5 and right 25, only rows with latitude
     * strictly between 5 and 10 and longitude strictly between 20 and 25 come back, limited to
     * type 6.
     */
    public List<Spot> getAtNPois(double top, double left, double bottom, double right) {
        List<Spot> spots = new ArrayList<Spot>();
        Cursor cursor = database.rawQuery("select * from poi where latitude>" + bottom + " and latitude<" + top + " and longitude>" + left + " and longitude<" + right + " and type in (6) order by type in (8,9) desc limit 250", null);
        // On an empty result, moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Spot spot = new Spot();
            spot.spotId = cursor.getString(cursor.getColumnIndex("id"));
            spot.name = cursor.getString(cursor.getColumnIndex("name"));
            spot.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
            spot.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
            spot.line5 = cursor.getString(cursor.getColumnIndex("line5"));
            spot.line6 = cursor.getString(cursor.getColumnIndex("line6"));
            spot.type = cursor.getInt(cursor.getColumnIndex("type"));
            spot.marker = cursor.getInt(cursor.getColumnIndex("marker"));
            // The table's details column feeds Spot.detail; distance and line1 to line4 keep their
            // defaults.
            spot.detail = cursor.getString(cursor.getColumnIndex("details"));
            // Marks the spot as coming from this local database.
            spot.isLocal = true;
            spots.add(spot);
            cursor.moveToNext();
        }
        cursor.close();
        return spots;
    }

    /**
     * Uses the same box and mapping as getAtNPois, but for types 3, 4 and 5.
     */
    public List<Spot> getObstructionPois(double top, double left, double bottom, double right) {
        List<Spot> spots = new ArrayList<Spot>();
        Cursor cursor = database.rawQuery("select * from poi where latitude>" + bottom + " and latitude<" + top + " and longitude>" + left + " and longitude<" + right + " and type in (3,4,5) order by type in (8,9) desc limit 250", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Spot spot = new Spot();
            spot.spotId = cursor.getString(cursor.getColumnIndex("id"));
            spot.name = cursor.getString(cursor.getColumnIndex("name"));
            spot.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
            spot.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
            spot.line5 = cursor.getString(cursor.getColumnIndex("line5"));
            spot.line6 = cursor.getString(cursor.getColumnIndex("line6"));
            spot.type = cursor.getInt(cursor.getColumnIndex("type"));
            spot.marker = cursor.getInt(cursor.getColumnIndex("marker"));
            spot.detail = cursor.getString(cursor.getColumnIndex("details"));
            spot.isLocal = true;
            spots.add(spot);
            cursor.moveToNext();
        }
        cursor.close();
        return spots;
    }
}
