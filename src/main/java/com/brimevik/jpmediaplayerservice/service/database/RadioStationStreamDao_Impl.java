/*
 * Stores and reads the streams of radio stations in the station_stream table through a Room
 * database. Inserts go through one adapter that replaces conflicting rows. The single delete uses
 * a reusable prepared statement run inside a transaction and released afterwards. Reads map cursor
 * rows to RadioStationStream objects by column name. Every lookup and delete is keyed by
 * station_id, the column that ties a stream to its station row.
 */
package com.brimevik.jpmediaplayerservice.service.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method blocks until SQLite finishes; the adapter and the delete statement are created once
 * in the constructor and reused.
 */
@SuppressWarnings("unchecked")
public final class RadioStationStreamDao_Impl implements RadioStationStreamDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RadioStationStream> __insertionAdapterOfRadioStationStream;

  /**
   * Shared compiled DELETE, handed out by acquire() and returned by release() after each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public RadioStationStreamDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRadioStationStream = new EntityInsertionAdapter<RadioStationStream>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL so the database assigns the key; INSERT OR
        // REPLACE overwrites a conflicting row, so inserting a stream again with id 12 replaces
        // stream 12.
        return "INSERT OR REPLACE INTO `station_stream` (`stream_id`,`station_id`,`bitrate`,`data_format`,`stream_url`,`url_format`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RadioStationStream value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getStationId());
        stmt.bindLong(3, value.getBitRate());
        if (value.getDataFormat() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDataFormat());
        }
        if (value.getStreamUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getStreamUrl());
        }
        if (value.getUrlFormat() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUrlFormat());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes only the streams of the one station whose id is bound, not the whole table.
        final String _query = "DELETE from station_stream where station_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final RadioStationStream stream) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfRadioStationStream.insertAndReturnId(stream);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final long stationId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, stationId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released only after the transaction has ended, even on failure, so the next call can reuse
      // the statement.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<RadioStationStream> getStationStreams(final long stationId) {
    final String _sql = "SELECT * FROM station_stream where station_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, stationId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Positions are resolved by column name once; a missing column throws
      // IllegalArgumentException before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_id");
      final int _cursorIndexOfStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "station_id");
      final int _cursorIndexOfBitRate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
      final int _cursorIndexOfDataFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "data_format");
      final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_url");
      final int _cursorIndexOfUrlFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "url_format");
      final List<RadioStationStream> _result = new ArrayList<RadioStationStream>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RadioStationStream _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpStationId;
        _tmpStationId = _cursor.getLong(_cursorIndexOfStationId);
        final int _tmpBitRate;
        _tmpBitRate = _cursor.getInt(_cursorIndexOfBitRate);
        final String _tmpDataFormat;
        _tmpDataFormat = _cursor.getString(_cursorIndexOfDataFormat);
        final String _tmpStreamUrl;
        _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
        final String _tmpUrlFormat;
        _tmpUrlFormat = _cursor.getString(_cursorIndexOfUrlFormat);
        _item = new RadioStationStream(_tmpId,_tmpStationId,_tmpBitRate,_tmpDataFormat,_tmpStreamUrl,_tmpUrlFormat);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RadioStationStream getStationStream(long stationId, String streamUrl) {
    final String _sql = "SELECT * FROM station_stream where station_id = ? AND stream_url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, stationId);
    _argIndex = 2;
    if (streamUrl == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, streamUrl);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_id");
      final int _cursorIndexOfStationId = CursorUtil.getColumnIndexOrThrow(_cursor, "station_id");
      final int _cursorIndexOfBitRate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
      final int _cursorIndexOfDataFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "data_format");
      final int _cursorIndexOfStreamUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "stream_url");
      final int _cursorIndexOfUrlFormat = CursorUtil.getColumnIndexOrThrow(_cursor, "url_format");
      final RadioStationStream _result;
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpStationId;
        _tmpStationId = _cursor.getLong(_cursorIndexOfStationId);
        final int _tmpBitRate;
        _tmpBitRate = _cursor.getInt(_cursorIndexOfBitRate);
        final String _tmpDataFormat;
        _tmpDataFormat = _cursor.getString(_cursorIndexOfDataFormat);
        final String _tmpStreamUrl;
        _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl);
        final String _tmpUrlFormat;
        _tmpUrlFormat = _cursor.getString(_cursorIndexOfUrlFormat);
        _result = new RadioStationStream(_tmpId,_tmpStationId,_tmpBitRate,_tmpDataFormat,_tmpStreamUrl,_tmpUrlFormat);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cursor and pooled query are freed whether or not mapping succeeds.
      _cursor.close();
      _statement.release();
    }
  }
}
