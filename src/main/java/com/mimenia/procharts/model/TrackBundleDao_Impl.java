/*
 * Implements TrackBundleDao on a RoomDatabase. The constructor builds one reusable SQL adapter per
 * write operation, and each write method wraps its adapter call in its own transaction. Reads take
 * a pooled query, bind any argument, walk the cursor and copy every column into a fresh
 * TrackBundle, then close and release in finally. Column order in the INSERT and UPDATE strings
 * must match the bind indexes one for one. Adding a field to TrackBundle therefore means changing
 * the SQL, both bind methods and all three cursor mappers together.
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
public final class TrackBundleDao_Impl implements TrackBundleDao {
  // Every adapter, shared statement and query in this class runs against this database, and the
  // transactions begun on it cover whichever statement a method executes.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TrackBundle> __insertionAdapterOfTrackBundle;

  private final EntityDeletionOrUpdateAdapter<TrackBundle> __deletionAdapterOfTrackBundle;

  private final EntityDeletionOrUpdateAdapter<TrackBundle> __updateAdapterOfTrackBundle;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  // Builds the four statement helpers once; each holds its SQL text and binding logic and is
  // reused by every call on this instance.
  public TrackBundleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // nullif(?, 0) stores an id of 0 as NULL so SQLite assigns the next row id. For example, a new
    // TrackBundle whose id was never set (0) gets a fresh id, while one with id 7 is inserted as 7
    // and, under OR ABORT, throws if row 7 already exists.
    this.__insertionAdapterOfTrackBundle = new EntityInsertionAdapter<TrackBundle>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `trackbundle` (`id`,`sec`,`name`,`trackIds`,`trackNumber`,`create_date`,`create_time`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackBundle value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.sec);
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.trackIds == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.trackIds);
        }
        stmt.bindLong(5, value.trackNumber);
        if (value.create_date == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.create_date);
        }
        if (value.create_time == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.create_time);
        }
      }
    };
    // Only the id is bound, so the row removed is the one with the passed object's id, whatever
    // its other fields contain; an id matching no row removes nothing.
    this.__deletionAdapterOfTrackBundle = new EntityDeletionOrUpdateAdapter<TrackBundle>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `trackbundle` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackBundle value) {
        stmt.bindLong(1, value.id);
      }
    };
    // Rewrites every column of the row whose id equals the object's id; OR ABORT makes a
    // constraint violation throw instead of silently skipping the row.
    this.__updateAdapterOfTrackBundle = new EntityDeletionOrUpdateAdapter<TrackBundle>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `trackbundle` SET `id` = ?,`sec` = ?,`name` = ?,`trackIds` = ?,`trackNumber` = ?,`create_date` = ?,`create_time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TrackBundle value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.sec);
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.trackIds == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.trackIds);
        }
        stmt.bindLong(5, value.trackNumber);
        if (value.create_date == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.create_date);
        }
        if (value.create_time == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.create_time);
        }
        // Index 8 is the WHERE argument and repeats the value bound at index 1, so the row keeps
        // its existing id.
        stmt.bindLong(8, value.id);
      }
    };
    // The delete-all statement is compiled once and handed out again by acquire whenever no other
    // call is holding it.
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM trackbundle";
        return _query;
      }
    };
  }

  @Override
  public long insertTrackBundle(TrackBundle trackBundle) {
    // Room's check that this blocking call is not made inside a suspending transaction; it runs
    // before beginTransaction so nothing is opened if it throws.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row's id; if the insert throws, setTransactionSuccessful is skipped and
      // the finally block rolls the transaction back.
      long _result = __insertionAdapterOfTrackBundle.insertAndReturnId(trackBundle);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction commits only when the transaction was marked successful and otherwise rolls
      // back; being in finally, it closes the transaction even on an exception.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteTrackBundle(TrackBundle trackBundle) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and runs the DELETE; the affected-row count it yields is dropped, so
      // deleting a row that does not exist is silent.
      __deletionAdapterOfTrackBundle.handle(trackBundle);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTrackBundle(TrackBundle trackBundle) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An id that matches no row updates nothing and raises no error, because the count from
      // handle is not returned.
      __updateAdapterOfTrackBundle.handle(trackBundle);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeTable() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before the transaction and released only after endTransaction,
    // so no other call receives it while the delete is in progress.
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
    __db.beginTransaction();
    try {
      // Removes every row of trackbundle within the transaction, so a failure leaves the table
      // unchanged.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeTable.release(_stmt);
    }
  }

  @Override
  public List<TrackBundle> getTrackBundleList() {
    final String _sql = "Select * from trackbundle";
    // Pooled query with zero argument slots, returned to the pool by release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Asks for neither a copied cursor nor a cancellation signal, so rows are read straight from
    // this cursor on the calling thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once before the loop; a column missing from the result
      // throws here instead of on each row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSec = CursorUtil.getColumnIndexOrThrow(_cursor, "sec");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTrackIds = CursorUtil.getColumnIndexOrThrow(_cursor, "trackIds");
      final int _cursorIndexOfTrackNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "trackNumber");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      // Presized to the row count; an empty table yields an empty list, not null.
      final List<TrackBundle> _result = new ArrayList<TrackBundle>(_cursor.getCount());
      // Each row becomes a new TrackBundle with all seven columns copied; String columns may come
      // back null.
      while(_cursor.moveToNext()) {
        final TrackBundle _item;
        _item = new TrackBundle();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.sec = _cursor.getInt(_cursorIndexOfSec);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.trackIds = _cursor.getString(_cursorIndexOfTrackIds);
        _item.trackNumber = _cursor.getInt(_cursorIndexOfTrackNumber);
        _item.create_date = _cursor.getString(_cursorIndexOfCreateDate);
        _item.create_time = _cursor.getString(_cursorIndexOfCreateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing and releasing in finally means a failed read still frees the cursor and returns
      // the pooled query.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TrackBundle> getTrackListByDate(String createDate) {
    final String _sql = "SELECT * FROM trackbundle WHERE create_date = (?)";
    // One argument slot, filled with the date below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null date binds SQL NULL, and create_date = NULL is never true in SQL, so a null argument
    // returns an empty list rather than the rows whose date is null.
    if (createDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, createDate);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSec = CursorUtil.getColumnIndexOrThrow(_cursor, "sec");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTrackIds = CursorUtil.getColumnIndexOrThrow(_cursor, "trackIds");
      final int _cursorIndexOfTrackNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "trackNumber");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      // Same row-to-object mapping as getTrackBundleList, applied only to rows with the matching
      // date.
      final List<TrackBundle> _result = new ArrayList<TrackBundle>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TrackBundle _item;
        _item = new TrackBundle();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.sec = _cursor.getInt(_cursorIndexOfSec);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.trackIds = _cursor.getString(_cursorIndexOfTrackIds);
        _item.trackNumber = _cursor.getInt(_cursorIndexOfTrackNumber);
        _item.create_date = _cursor.getString(_cursorIndexOfCreateDate);
        _item.create_time = _cursor.getString(_cursorIndexOfCreateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TrackBundle> getTrackListById(int id) {
    final String _sql = "SELECT * FROM trackbundle WHERE id = (?)";
    // id is the primary key, so the list holds at most one TrackBundle, and an unknown id gives an
    // empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSec = CursorUtil.getColumnIndexOrThrow(_cursor, "sec");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTrackIds = CursorUtil.getColumnIndexOrThrow(_cursor, "trackIds");
      final int _cursorIndexOfTrackNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "trackNumber");
      final int _cursorIndexOfCreateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "create_date");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final List<TrackBundle> _result = new ArrayList<TrackBundle>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TrackBundle _item;
        _item = new TrackBundle();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.sec = _cursor.getInt(_cursorIndexOfSec);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.trackIds = _cursor.getString(_cursorIndexOfTrackIds);
        _item.trackNumber = _cursor.getInt(_cursorIndexOfTrackNumber);
        _item.create_date = _cursor.getString(_cursorIndexOfCreateDate);
        _item.create_time = _cursor.getString(_cursorIndexOfCreateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
