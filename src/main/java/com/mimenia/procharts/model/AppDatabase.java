package com.mimenia.procharts.model;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The app's one Room database. Room finds the generated AppDatabase_Impl by name. Every caller
 * queries off the main thread.
 */
@Database(entities = {Waypoint.class, Track.class, TrackBundle.class}, version = 8)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase mInstance;

    public abstract WaypointDao waypointDao();

    public abstract TrackDao trackDao();

    public abstract TrackBundleDao trackBundleDao();

    public static synchronized AppDatabase getInstance(Context context) {
        if (mInstance == null) {
            mInstance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "procharts.db").build();
        }
        return mInstance;
    }
}
