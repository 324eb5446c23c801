/*
 * Implements the Room database for the waypoint, track and trackbundle tables. createOpenHelper
 * gives Room a delegate that creates, drops and validates those tables and forwards lifecycle
 * events to registered callbacks. createInvalidationTracker tells Room which tables to watch for
 * changes. clearAllTables empties all three tables in one transaction off the main thread. Each
 * DAO getter builds its DAO on first use and returns that same object afterwards.
 */
package com.mimenia.procharts.model;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
    // Volatile so the unlocked first read in waypointDao sees an instance fully built under the
    // lock; the two fields below work the same way.
    private volatile WaypointDao _waypointDao;

    private volatile TrackDao _trackDao;

    private volatile TrackBundleDao _trackBundleDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 8; RoomOpenHelper compares it with the on-disk version to decide whether
        // to create, migrate or simply open.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Each table uses an autoincrement integer id. The NOT NULL markings here must
                // agree with the not-null flags in onValidateSchema, or validation fails on open.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `waypoint` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `depth` REAL NOT NULL, `note` TEXT, `visible` INTEGER NOT NULL, `create_date` TEXT, `modified_date` TEXT, `icon` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `track` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `create_date` TEXT, `create_time` TEXT, `bundleName` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `trackbundle` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sec` INTEGER NOT NULL, `name` TEXT, `trackIds` TEXT, `trackNumber` INTEGER NOT NULL, `create_date` TEXT, `create_time` TEXT)");
                // Stores the identity hash in row 42 of room_master_table, and RoomOpenHelper
                // checks it against the first hash passed below on each open.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '65f77bcb8cb16411608e8975c8b5a850')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Runs during destructive migration, so the data in all three tables is lost; each
                // registered callback then receives onDestructiveMigration.
                _db.execSQL("DROP TABLE IF EXISTS `waypoint`");
                _db.execSQL("DROP TABLE IF EXISTS `track`");
                _db.execSQL("DROP TABLE IF EXISTS `trackbundle`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Fires only when the database file is first created, after createAllTables.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase and the invalidation tracker are set before the callbacks run, so the
                // callbacks see an initialized database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes Room's FTS content-sync triggers before the migration SQL runs;
                // onPostMigrate has no matching step.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Builds the expected TableInfo for each table and compares it with what
            // TableInfo.read finds on disk. Tables are checked in the order waypoint, track,
            // trackbundle, and the method returns at the first mismatch. In each Column the third
            // argument is the not-null flag and the fourth is the primary key position, 1 for id
            // and 0 otherwise.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsWaypoint = new HashMap<String, TableInfo.Column>(10);
                _columnsWaypoint.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWaypoint.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWaypoint.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWaypoint.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWaypoint.put("depth", new TableInfo.Column("depth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWaypoint.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWaypoint.put("visible", new TableInfo.Column("visible", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWaypoint.put("create_date", new TableInfo.Column("create_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWaypoint.put("modified_date", new TableInfo.Column("modified_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsWaypoint.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysWaypoint = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesWaypoint = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoWaypoint = new TableInfo("waypoint", _columnsWaypoint, _foreignKeysWaypoint, _indicesWaypoint);
                final TableInfo _existingWaypoint = TableInfo.read(_db, "waypoint");
                // TableInfo.equals compares columns, foreign keys and indices; on a mismatch Room
                // refuses to open and reports both descriptions.
                if (! _infoWaypoint.equals(_existingWaypoint)) {
                    return new RoomOpenHelper.ValidationResult(false, "waypoint(com.mimenia.procharts.model.Waypoint).\n"
                            + " Expected:\n" + _infoWaypoint + "\n"
                            + " Found:\n" + _existingWaypoint);
                }
                final HashMap<String, TableInfo.Column> _columnsTrack = new HashMap<String, TableInfo.Column>(6);
                _columnsTrack.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrack.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrack.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrack.put("create_date", new TableInfo.Column("create_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrack.put("create_time", new TableInfo.Column("create_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrack.put("bundleName", new TableInfo.Column("bundleName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTrack = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTrack = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTrack = new TableInfo("track", _columnsTrack, _foreignKeysTrack, _indicesTrack);
                final TableInfo _existingTrack = TableInfo.read(_db, "track");
                if (! _infoTrack.equals(_existingTrack)) {
                    return new RoomOpenHelper.ValidationResult(false, "track(com.mimenia.procharts.model.Track).\n"
                            + " Expected:\n" + _infoTrack + "\n"
                            + " Found:\n" + _existingTrack);
                }
                final HashMap<String, TableInfo.Column> _columnsTrackbundle = new HashMap<String, TableInfo.Column>(7);
                _columnsTrackbundle.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrackbundle.put("sec", new TableInfo.Column("sec", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrackbundle.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrackbundle.put("trackIds", new TableInfo.Column("trackIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrackbundle.put("trackNumber", new TableInfo.Column("trackNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrackbundle.put("create_date", new TableInfo.Column("create_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsTrackbundle.put("create_time", new TableInfo.Column("create_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysTrackbundle = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTrackbundle = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTrackbundle = new TableInfo("trackbundle", _columnsTrackbundle, _foreignKeysTrackbundle, _indicesTrackbundle);
                final TableInfo _existingTrackbundle = TableInfo.read(_db, "trackbundle");
                if (! _infoTrackbundle.equals(_existingTrackbundle)) {
                    return new RoomOpenHelper.ValidationResult(false, "trackbundle(com.mimenia.procharts.model.TrackBundle).\n"
                            + " Expected:\n" + _infoTrackbundle + "\n"
                            + " Found:\n" + _existingTrackbundle);
                }
                // Reached only when all three tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "65f77bcb8cb16411608e8975c8b5a850", "3ab618e669f9e3e7765eb7521b93eb57");
        // Wraps the callback in a configuration carrying the database name, then lets the
        // configured factory create the helper that opens the file.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables or views, so only the three named tables are tracked.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "waypoint","track","trackbundle");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the configuration allows main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The three deletes commit together or not at all.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `waypoint`");
            _db.execSQL("DELETE FROM `track`");
            _db.execSQL("DELETE FROM `trackbundle`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs even when a delete fails. It forces a full WAL checkpoint, then runs VACUUM to
            // reclaim space; SQLite refuses VACUUM inside a transaction, hence the inTransaction
            // check.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    // The fast path skips the lock once the DAO exists. The second null check under the lock stops
    // two threads from building two instances.
    @Override
    public WaypointDao waypointDao() {
        if (_waypointDao != null) {
            return _waypointDao;
        } else {
            synchronized(this) {
                if(_waypointDao == null) {
                    _waypointDao = new WaypointDao_Impl(this);
                }
                return _waypointDao;
            }
        }
    }

    // Same lazy, locked construction for the track DAO.
    @Override
    public TrackDao trackDao() {
        if (_trackDao != null) {
            return _trackDao;
        } else {
            synchronized(this) {
                if(_trackDao == null) {
                    _trackDao = new TrackDao_Impl(this);
                }
                return _trackDao;
            }
        }
    }

    // Same lazy, locked construction for the track bundle DAO.
    @Override
    public TrackBundleDao trackBundleDao() {
        if (_trackBundleDao != null) {
            return _trackBundleDao;
        } else {
            synchronized(this) {
                if(_trackBundleDao == null) {
                    _trackBundleDao = new TrackBundleDao_Impl(this);
                }
                return _trackBundleDao;
            }
        }
    }
}
