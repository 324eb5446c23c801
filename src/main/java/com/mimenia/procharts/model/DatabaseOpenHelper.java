/*
 * Points SQLiteAssetHelper at the poi.sqlite file shipped in the app's assets, so DatabaseAccess
 * opens that prebuilt database at version 1.
 */
package com.mimenia.procharts.model;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseOpenHelper extends SQLiteAssetHelper {

    // asset database file name
    private static final String DATABASE_NAME = "poi.sqlite";

    // database version
    private static final int DATABASE_VERSION = 1;

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

}
