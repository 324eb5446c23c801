/*
 * Implements TrackDao on a RoomDatabase with one pattern throughout. Write adapters and the
 * delete-all statement are built once in the constructor. Each write runs in its own transaction,
 * which rolls back if it throws. Each read binds its argument, copies cursor rows into new Track
 * objects, and closes the cursor and releases the pooled query in finally. The INSERT and UPDATE
 * strings, their bind methods and both cursor mappers list the six columns in the same order and
 * must change together.
 */
package com.mimenia.procharts.model;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TrackDao_Impl implements TrackDao {
  // Every adapter, shared statement and query below is tied to this database.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Track> __insertionAdapterOfTrack;

  private final EntityDeletionOrUpdateAdapter<Track> __deletionAdapterOfTrack;

  private final EntityDeletionOrUpdateAdapter<Track> __updateAdapterOfTrack;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public TrackDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // nullif(?, 0) stores an id of 0 as NULL so SQLite picks the row id; for example, a fresh
    // Track with id 0 gets the next free id, which insertTrack then returns.
    this.__insertionAdapterOfTrack = new EntityInsertionAdapter<Track>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `track` (`id`,`latitude`,`longitude`,`create_date`,`create_time`,`bundleName`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Track value) {
        stmt.bindLong(1, value.id);
        stmt.bindDouble(2, value.latitude);
        stmt.bindDouble(3, value.longitude);
        if (value.create_date == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.create_date);
        }
        if (value.create_time == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.create_time);
        }
        if (value.bundleName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.bundleName);
        }
      }
    };
    // Binds only the id, so the row removed is the one with the passed object's id regardless of
    // its coordinates or strings.
    this.__deletionAdapterOfTrack = new EntityDeletionOrUpdateAdapter<Track>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `track` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Track value) {
        stmt.bindLong(1, value.id);
      }
    };
    // Sets all six columns from the object and uses the id again in the WHERE clause at index 7;
    // under OR ABORT a constraint violation throws.
    this.__updateAdapterOfTrack = new EntityDeletionOrUpdateAdapter<Track>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `track` SET `id` = ?,`latitude` = ?,`longitude` = ?,`create_date` = ?,`create_time` = ?,`bundleName` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Track value) {
        stmt.bindLong(1, value.id);
        stmt.bindDouble(2, value.latitude);
        stmt.bindDouble(3, value.longitude);
        if (value.create_date == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.create_date);
        }
        if (value.create_time == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.create_time);
        }
        if (value.bundleName == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.bundleName);
        }
        stmt.bindLong(7, value.id);
      }
    };
    // Compiled once; acquire reuses this statement for later nukeTable calls while no other call
    // holds it.
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM track";
        return _query;
      }
    };
  }

  @Override
  public long insertTrack(Track track) {
    // Rejects use from inside a Room suspending transaction before any transaction is begun here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, the success mark is skipped and endTransaction in finally rolls the
      // insert back.
      long _result = __insertionAdapterOfTrack.insertAndReturnId(track);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTrack(Track track) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // When no row has this id nothing changes and no error is raised; the affected-row count is
      // discarded.
      __deletionAdapterOfTrack.handle(track);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTrack(Track track) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The UPDATE's WHERE clause finds nothing for an unknown id, so the call writes nothing and
      // returns normally.
      __updateAdapterOfTrack.handle(track);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeTable() {
    __db.assertNotSuspendingTransaction();
    // Held across the whole transaction and released only after endTransaction, so the shared
    // statement is never handed out mid-delete.
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    __db.beginTransaction();
    try {
      // Deletes every track row; the transaction makes the clear all-or-nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }

  @Override
  public List<Track> getTrackList() {
    final String _sql = "Select * from track";
    // Pooled query with no argument slots, returned to the pool in finally after the cursor
    // closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A column absent from the result throws IllegalArgumentException here, before any row is
      // read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfBundleName = CursorUtil.getColumnIndexOrThrow(_cursor, "bundleName");
      // Sized to the row count; an empty table gives an empty list.
      final List<Track> _result = new ArrayList<Track>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Track _item;
        _item = new Track();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.create_date = _cursor.getString(_cursorIndexOfCreateDate);
        _item.create_time = _cursor.getString(_cursorIndexOfCreateTime);
        _item.bundleName = _cursor.getString(_cursorIndexOfBundleName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Track> getTrackById(int id) {
    final String _sql = "SELECT * FROM track WHERE id = (?)";
    // One slot for the id; because id is the primary key, the list holds at most one Track and is
    // empty for an unknown id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfBundleName = CursorUtil.getColumnIndexOrThrow(_cursor, "bundleName");
      final List<Track> _result = new ArrayList<Track>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Track _item;
        _item = new Track();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.create_date = _cursor.getString(_cursorIndexOfCreateDate);
        _item.create_time = _cursor.getString(_cursorIndexOfCreateTime);
        _item.bundleName = _cursor.getString(_cursorIndexOfBundleName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
