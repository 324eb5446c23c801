/*
 * Implements the WaypointDao interface over a Room database for the waypoint table. It turns
 * Waypoint objects into bound SQL parameters and turns cursor rows back into Waypoint objects. The
 * constructor builds one adapter or shared statement per kind of write, and each write method
 * wraps its call in a transaction that commits only if the call returns without throwing. The four
 * read methods each borrow a pooled query, copy every row column by column into a new list, and
 * release the cursor and query in a finally block. The column order in the insert and update SQL
 * must match bind indices 1 through 10.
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

@SuppressWarnings("unchecked")
public final class WaypointDao_Impl implements WaypointDao {
  /**
   * Database that every adapter and query here runs against; it also supplies the transaction
   * calls that frame each write.
   */
  private final RoomDatabase __db;

  /**
   * Prepared once and reused for every insert; its bind method fills the ten placeholders of the
   * insert SQL in column order.
   */
  private final EntityInsertionAdapter<Waypoint> __insertionAdapterOfWaypoint;

  /**
   * Deletes by primary key alone, so only the id of the passed Waypoint matters.
   */
  private final EntityDeletionOrUpdateAdapter<Waypoint> __deletionAdapterOfWaypoint;

  /**
   * Rewrites every column of the row whose id matches the passed Waypoint's id.
   */
  private final EntityDeletionOrUpdateAdapter<Waypoint> __updateAdapterOfWaypoint;

  /**
   * Parameterless statement that empties the table; it is borrowed with acquire and must be handed
   * back with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  /**
   * Builds all four write helpers up front; the read methods need none of them and create their
   * queries per call.
   */
  public WaypointDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWaypoint = new EntityInsertionAdapter<Waypoint>(__db) {
      @Override
      public String createQuery() {
        // A Waypoint whose id is 0 binds NULL as its key, so the table definition chooses the key
        // instead of a literal 0 being stored; any other id is written as given. OR ABORT makes a
        // conflicting row throw, which skips setTransactionSuccessful in insertWaypoint.
        return "INSERT OR ABORT INTO `waypoint` (`id`,`name`,`latitude`,`longitude`,`depth`,`note`,`visible`,`create_date`,`modified_date`,`icon`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Waypoint value) {
        stmt.bindLong(1, value.id);
        // Nullable string fields bind SQL NULL rather than failing; latitude, longitude and depth
        // always bind a number.
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindDouble(3, value.latitude);
        stmt.bindDouble(4, value.longitude);
        stmt.bindDouble(5, value.depth);
        if (value.note == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.note);
        }
        final int _tmp;
        // The boolean is stored as 1 or 0; the readers treat any non-zero value as true, and
        // getVisibleWaypointList matches only 1.
        _tmp = value.visible ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.create_date == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.create_date);
        }
        if (value.modified_date == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.modified_date);
        }
        if (value.icon == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.icon);
        }
      }
    };
    this.__deletionAdapterOfWaypoint = new EntityDeletionOrUpdateAdapter<Waypoint>(__db) {
      @Override
      public String createQuery() {
        // A Waypoint with no matching id deletes nothing and raises no error.
        return "DELETE FROM `waypoint` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Waypoint value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfWaypoint = new EntityDeletionOrUpdateAdapter<Waypoint>(__db) {
      @Override
      public String createQuery() {
        // The SET list includes id, bound to the same value as the WHERE clause, so this statement
        // never changes a row's key.
        return "UPDATE OR ABORT `waypoint` SET `id` = ?,`name` = ?,`latitude` = ?,`longitude` = ?,`depth` = ?,`note` = ?,`visible` = ?,`create_date` = ?,`modified_date` = ?,`icon` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Waypoint value) {
        stmt.bindLong(1, value.id);
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindDouble(3, value.latitude);
        stmt.bindDouble(4, value.longitude);
        stmt.bindDouble(5, value.depth);
        if (value.note == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.note);
        }
        final int _tmp;
        _tmp = value.visible ? 1 : 0;
        stmt.bindLong(7, _tmp);
        if (value.create_date == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.create_date);
        }
        if (value.modified_date == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.modified_date);
        }
        if (value.icon == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.icon);
        }
        // Parameter 11 feeds the WHERE clause; if no row has this id, nothing is updated and no
        // error is raised.
        stmt.bindLong(11, value.id);
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM waypoint";
        return _query;
      }
    };
  }

  @Override
  public long insertWaypoint(Waypoint waypoint) {
    // Checks that this blocking call is not made from inside a suspending transaction before
    // touching the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite assigns to the new row; if the insert throws, the transaction is
      // never marked successful and endTransaction rolls it back.
      long _result = __insertionAdapterOfWaypoint.insertAndReturnId(waypoint);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteWaypoint(Waypoint waypoint) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of deleted rows that handle returns is discarded, so callers cannot tell whether
      // a row existed.
      __deletionAdapterOfWaypoint.handle(waypoint);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateWaypoint(Waypoint waypoint) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with delete, the affected-row count is dropped; a failure leaves the transaction
      // unmarked and it rolls back.
      __updateAdapterOfWaypoint.handle(waypoint);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeTable() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins and released only after it
    // ends, in the finally block, so it goes back to its holder even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    __db.beginTransaction();
    try {
      // Deletes every row; on an empty table it succeeds and changes nothing.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }

  @Override
  public List<Waypoint> getWaypointList() {
    // There is no ORDER BY, so row order is whatever SQLite returns and callers must not rely on
    // it.
    final String _sql = "Select * from waypoint";
    // Borrowed from Room's query pool with zero arguments and released in the finally block after
    // the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false and null arguments mean the cursor is not copied and no cancellation signal is
    // attached.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up by name once before the loop, so a missing column throws here rather
      // than failing on each row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "depth");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
      final int _cursorIndexOfModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_date");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      // The cursor's row count presizes the list; an empty table yields an empty list, never null.
      final List<Waypoint> _result = new ArrayList<Waypoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Waypoint _item;
        _item = new Waypoint();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.depth = _cursor.getFloat(_cursorIndexOfDepth);
        _item.note = _cursor.getString(_cursorIndexOfNote);
        final int _tmp;
        // A stored 1 becomes true and 0 becomes false; any other non-zero value would also read as
        // true.
        _tmp = _cursor.getInt(_cursorIndexOfVisible);
        _item.visible = _tmp != 0;
        _item.create_date = _cursor.getString(_cursorIndexOfCreateDate);
        _item.modified_date = _cursor.getString(_cursorIndexOfModifiedDate);
        _item.icon = _cursor.getString(_cursorIndexOfIcon);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Waypoint> sortWaypointListByName() {
    // In ascending order SQLite sorts NULL names first, before any named waypoint.
    final String _sql = "Select * from waypoint ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "depth");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
      final int _cursorIndexOfModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_date");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final List<Waypoint> _result = new ArrayList<Waypoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Waypoint _item;
        _item = new Waypoint();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.depth = _cursor.getFloat(_cursorIndexOfDepth);
        _item.note = _cursor.getString(_cursorIndexOfNote);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfVisible);
        _item.visible = _tmp != 0;
        _item.create_date = _cursor.getString(_cursorIndexOfCreateDate);
        _item.modified_date = _cursor.getString(_cursorIndexOfModifiedDate);
        _item.icon = _cursor.getString(_cursorIndexOfIcon);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Waypoint> filterWaypointList(String searchText) {
    // searchText is used unchanged as the LIKE pattern, so the caller must supply any wildcards.
    // For example, 'Reef%' matches names beginning with Reef, while 'Reef' alone matches only that
    // exact name, with ASCII letters compared case-insensitively under SQLite's default LIKE.
    final String _sql = "SELECT * FROM waypoint WHERE name LIKE(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null searchText binds NULL, and LIKE against NULL is never true, so the result is empty;
    // rows whose name is NULL are never returned either.
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "depth");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
      final int _cursorIndexOfModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_date");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final List<Waypoint> _result = new ArrayList<Waypoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Waypoint _item;
        _item = new Waypoint();
        // Rows are copied with the same column mapping as getWaypointList, so a change to
        // Waypoint's fields must be made in all four readers.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.depth = _cursor.getFloat(_cursorIndexOfDepth);
        _item.note = _cursor.getString(_cursorIndexOfNote);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfVisible);
        _item.visible = _tmp != 0;
        _item.create_date = _cursor.getString(_cursorIndexOfCreateDate);
        _item.modified_date = _cursor.getString(_cursorIndexOfModifiedDate);
        _item.icon = _cursor.getString(_cursorIndexOfIcon);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Waypoint> getVisibleWaypointList() {
    // Matches only the stored value 1; insert and update write only 0 or 1, so every row saved as
    // visible is returned.
    final String _sql = "SELECT * FROM waypoint WHERE visible = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfDepth = CursorUtil.getColumnIndexOrThrow(_cursor, "depth");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "visible");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
      final int _cursorIndexOfModifiedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_date");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final List<Waypoint> _result = new ArrayList<Waypoint>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Waypoint _item;
        _item = new Waypoint();
        // Each returned Waypoint is a fresh object, and changing it alters nothing in the database
        // until it is passed to updateWaypoint.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.depth = _cursor.getFloat(_cursorIndexOfDepth);
        _item.note = _cursor.getString(_cursorIndexOfNote);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfVisible);
        _item.visible = _tmp != 0;
        _item.create_date = _cursor.getString(_cursorIndexOfCreateDate);
        _item.modified_date = _cursor.getString(_cursorIndexOfModifiedDate);
        _item.icon = _cursor.getString(_cursorIndexOfIcon);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
