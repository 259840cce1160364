package com.brimevik.jpmediaplayerservice.service.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Data-access implementation for data_usage. Each write runs in its own transaction, and each read
 * closes its cursor and releases its query in finally.
 */
@SuppressWarnings("unchecked")
public final class RadioDataUsageDao_Impl implements RadioDataUsageDao {
  private final RoomDatabase __db;

  /**
   * Reused for every usage insert. It binds the three usage fields in the column order of its
   * query.
   */
  private final EntityInsertionAdapter<RadioDataUsage> __insertionAdapterOfRadioDataUsage;

  /**
   * Acquired and released around each update, so one compiled statement is reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  public RadioDataUsageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRadioDataUsage = new EntityInsertionAdapter<RadioDataUsage>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL, so SQLite generates the id; any other id overwrites that row.
        return "INSERT OR REPLACE INTO `data_usage` (`id`,`wifi_usage`,`cellular_usage`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RadioDataUsage value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getWifiUsage());
        stmt.bindLong(3, value.getCellularUsage());
      }
    };
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE data_usage set wifi_usage = ?, cellular_usage = ?  WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one usage row. The transaction rolls back if the insert throws.
   */
  @Override
  public void insert(final RadioDataUsage radioDataUsage) {
    // Throws if called inside a suspending transaction, which this blocking call must not join.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfRadioDataUsage.insert(radioDataUsage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites both counters of the row with this id. An unknown id updates no rows.
   */
  @Override
  public void update(final long id, final long wifiUsage, final long cellularUsage) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    // Bound in SQL order: the two counters first, then the id.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, wifiUsage);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, cellularUsage);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, id);
    // Values are bound before the transaction starts. Release sits in finally so the shared
    // statement is returned even when the update throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  /**
   * The first usage row SQLite returns, or null when none has been stored yet.
   */
  @Override
  public RadioDataUsage getRadioDataUsage() {
    final String _sql = "SELECT * FROM data_usage";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws at once if the table lacks a column, rather than reading a wrong one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfWifiUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "wifi_usage");
      final int _cursorIndexOfCellularUsage = CursorUtil.getColumnIndexOrThrow(_cursor, "cellular_usage");
      final RadioDataUsage _result;
      // Only the first row is read; any others are ignored.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpWifiUsage;
        _tmpWifiUsage = _cursor.getLong(_cursorIndexOfWifiUsage);
        final long _tmpCellularUsage;
        _tmpCellularUsage = _cursor.getLong(_cursorIndexOfCellularUsage);
        // Counters are read as longs, so byte counts beyond the int range survive.
        _result = new RadioDataUsage(_tmpId,_tmpWifiUsage,_tmpCellularUsage);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
