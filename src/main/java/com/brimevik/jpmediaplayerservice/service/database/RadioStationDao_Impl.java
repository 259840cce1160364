/*
 * Reads and writes radio stations in the `station` table of a Room database, and clears related
 * rows in `station_stream`. The constructor builds one insertion adapter and five reusable
 * prepared statements. Each write method acquires its statement, binds arguments, runs it inside a
 * transaction and releases it in a finally block. Each read method borrows a pooled
 * RoomSQLiteQuery, runs it through DBUtil and maps cursor rows to RadioStation objects by column
 * name. Genre filters resolve the genre by name through the `genre` table, so a genre's streams
 * must be deleted before its stations: the stream delete finds those stations through
 * `station.genre_id`.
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
 * Every method blocks the calling thread until SQLite returns, and all statement wrappers are
 * created once here and reused across calls.
 */
@SuppressWarnings("unchecked")
public final class RadioStationDao_Impl implements RadioStationDao {
  /**
   * Database that every statement, query and transaction in this class runs against.
   */
  private final RoomDatabase __db;

  /**
   * Writes one RadioStation per insert call; createQuery below decides how ids and key conflicts
   * are handled.
   */
  private final EntityInsertionAdapter<RadioStation> __insertionAdapterOfRadioStation;

  /**
   * Shared compiled statement: acquire() hands it out and release() in a finally block hands it
   * back so the next call can reuse it; the other SharedSQLiteStatement fields follow the same
   * rule.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateFavorite;

  private final SharedSQLiteStatement __preparedStmtOfDeleteStations;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllStations;

  private final SharedSQLiteStatement __preparedStmtOfDeleteStationStream;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllStationStreams;

  /**
   * Only wraps the SQL text in adapter and statement objects; nothing touches the database until
   * one of the methods below runs.
   */
  public RadioStationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRadioStation = new EntityInsertionAdapter<RadioStation>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE drops any existing row that conflicts with the new one and writes the
        // new values. nullif(?, 0) turns an id of 0 into NULL, so a new station with id 0 gets its
        // key from the database rather than being stored as 0, while id 7 replaces station 7.
        return "INSERT OR REPLACE INTO `station` (`station_id`,`genre_id`,`station_name`,`thumbnail_url`,`favorite`,`source`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RadioStation value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getGenreId());
        if (value.getStationName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStationName());
        }
        if (value.getThumbnailUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getThumbnailUrl());
        }
        final int _tmp;
        // SQLite has no boolean type, so favorite is stored as 1 or 0; the read methods turn any
        // non-zero value back into true.
        _tmp = value.getFavorite() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.getSource() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSource());
        }
      }
    };
    this.__preparedStmtOfUpdateFavorite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE station SET favorite = ? WHERE station_id = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteStations = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A scalar subquery yields a single value, so if several genre rows share the name, only
        // the first genre_id it returns is used.
        final String _query = "DELETE from station where genre_id = (SELECT genre_id from genre WHERE name = ?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllStations = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from station";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteStationStream = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Finds the genre's streams through station.genre_id, so it reaches them only while the
        // station rows still exist; run it before deleteStations for the same name.
        final String _query = "DELETE from station_stream where station_id in (SELECT station_id from station where genre_id = (SELECT genre_id from genre where name = ?))";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllStationStreams = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from station_stream";
        return _query;
      }
    };
  }

  @Override
  public long insert(final RadioStation station) {
    // Room rejects these blocking calls while a suspending transaction is open.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfRadioStation.insertAndReturnId(station);
      // Marking success before endTransaction commits the insert; if insertAndReturnId throws,
      // this line is skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateFavorite(final long stationId, final boolean value) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFavorite.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = value ? 1 : 0;
    // Argument 1 is the new flag and argument 2 the id, matching the order of the placeholders in
    // the UPDATE.
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, stationId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, even on failure, so the shared statement is free for
      // the next caller.
      __preparedStmtOfUpdateFavorite.release(_stmt);
    }
  }

  @Override
  public void deleteStations(final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStations.acquire();
    int _argIndex = 1;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStations.release(_stmt);
    }
  }

  @Override
  public void deleteAllStations() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllStations.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllStations.release(_stmt);
    }
  }

  @Override
  public void deleteStationStream(final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteStationStream.acquire();
    int _argIndex = 1;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteStationStream.release(_stmt);
    }
  }

  @Override
  public void deleteAllStationStreams() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllStationStreams.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllStationStreams.release(_stmt);
    }
  }

  @Override
  public List<RadioStation> getStations(final String genre) {
    // st.* limits the result to station columns, so the column lookups below see only station
    // fields even though genre is joined.
    final String _sql = "SELECT st.* FROM station st, genre genre " + " WHERE genre.name = ? and genre.genre_id = st.genre_id order by st.station_name ASC";
    // Borrows a pooled query object sized for one argument; release() in the finally block returns
    // it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (genre == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, genre);
    }
    __db.assertNotSuspendingTransaction();
    // false tells DBUtil not to copy the cursor into memory, and null passes no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once before the loop, so the mapping does not depend
      // on table column order; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "station_id");
      final int _cursorIndexOfGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "genre_id");
      final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "station_name");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
      final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      // getCount() presizes the list to the number of matched rows.
      final List<RadioStation> _result = new ArrayList<RadioStation>(_cursor.getCount());
      // Builds one RadioStation per row in cursor order, which is the ORDER BY on station_name.
      while(_cursor.moveToNext()) {
        final RadioStation _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpGenreId;
        _tmpGenreId = _cursor.getLong(_cursorIndexOfGenreId);
        final String _tmpStationName;
        _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        final boolean _tmpFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFavorite);
        _tmpFavorite = _tmp != 0;
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        // Constructor arguments follow the same field order the insert adapter binds: id, genre
        // id, name, thumbnail, favorite, source.
        _item = new RadioStation(_tmpId,_tmpGenreId,_tmpStationName,_tmpThumbnailUrl,_tmpFavorite,_tmpSource);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor is closed and the query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RadioStation> searchStationsMatching(final String keyword) {
    final String _sql = "SELECT * FROM STATION WHERE station_name like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "station_id");
      final int _cursorIndexOfGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "genre_id");
      final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "station_name");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
      final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final List<RadioStation> _result = new ArrayList<RadioStation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RadioStation _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpGenreId;
        _tmpGenreId = _cursor.getLong(_cursorIndexOfGenreId);
        final String _tmpStationName;
        _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        final boolean _tmpFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFavorite);
        _tmpFavorite = _tmp != 0;
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item = new RadioStation(_tmpId,_tmpGenreId,_tmpStationName,_tmpThumbnailUrl,_tmpFavorite,_tmpSource);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RadioStation> searchStations(final String genreName, final String keyword) {
    final String _sql = "SELECT st.* FROM station st, genre genre " + " WHERE genre.name = ? AND genre.genre_id = st.genre_id AND st.station_name like ?";
    // Two arguments: the genre name binds first and the keyword second, matching their order in
    // the WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (genreName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, genreName);
    }
    _argIndex = 2;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "station_id");
      final int _cursorIndexOfGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "genre_id");
      final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "station_name");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
      final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final List<RadioStation> _result = new ArrayList<RadioStation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RadioStation _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpGenreId;
        _tmpGenreId = _cursor.getLong(_cursorIndexOfGenreId);
        final String _tmpStationName;
        _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        final boolean _tmpFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFavorite);
        _tmpFavorite = _tmp != 0;
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item = new RadioStation(_tmpId,_tmpGenreId,_tmpStationName,_tmpThumbnailUrl,_tmpFavorite,_tmpSource);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<RadioStation> getFavoriteStations(final String genre) {
    // Matches the 1 stored for true by insert and updateFavorite; rows are not sorted.
    final String _sql = "SELECT st.* FROM station st, genre genre " + " WHERE genre.name = ? and genre.genre_id = st.genre_id and st.favorite == 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (genre == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, genre);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "station_id");
      final int _cursorIndexOfGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "genre_id");
      final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "station_name");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
      final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final List<RadioStation> _result = new ArrayList<RadioStation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RadioStation _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpGenreId;
        _tmpGenreId = _cursor.getLong(_cursorIndexOfGenreId);
        final String _tmpStationName;
        _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        final boolean _tmpFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFavorite);
        _tmpFavorite = _tmp != 0;
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item = new RadioStation(_tmpId,_tmpGenreId,_tmpStationName,_tmpThumbnailUrl,_tmpFavorite,_tmpSource);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int numberOfStations(final String genre) {
    final String _sql = "SELECT count(*) from station where genre_id in (SELECT genre_id from genre " + " WHERE name = ?) ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (genre == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, genre);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // With count(*) a first row is always present; the else branch only keeps the result
      // defined.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RadioStation getStation(final long genreId, final String name, final String url) {
    final String _sql = "SELECT st.* FROM station st, station_stream stream "
            + " WHERE st.genre_id = ? AND st.station_name = ? "
            + " AND st.station_id = stream.station_id AND stream.stream_url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // The genre id is bound as a long, and the name and URL follow as arguments 2 and 3.
    _statement.bindLong(_argIndex, genreId);
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 3;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "station_id");
      final int _cursorIndexOfGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "genre_id");
      final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "station_name");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
      final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final RadioStation _result;
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpGenreId;
        _tmpGenreId = _cursor.getLong(_cursorIndexOfGenreId);
        final String _tmpStationName;
        _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        final boolean _tmpFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFavorite);
        _tmpFavorite = _tmp != 0;
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _result = new RadioStation(_tmpId,_tmpGenreId,_tmpStationName,_tmpThumbnailUrl,_tmpFavorite,_tmpSource);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RadioStation getStation(final long genreId, final String name) {
    final String _sql = "SELECT st.* FROM station st, genre genre "
            + " WHERE genre.genre_id = ? AND genre.genre_id = st.genre_id AND st.station_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, genreId);
    _argIndex = 2;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "station_id");
      final int _cursorIndexOfGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "genre_id");
      final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "station_name");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_url");
      final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final RadioStation _result;
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpGenreId;
        _tmpGenreId = _cursor.getLong(_cursorIndexOfGenreId);
        final String _tmpStationName;
        _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
        final String _tmpThumbnailUrl;
        _tmpThumbnailUrl = _cursor.getString(_cursorIndexOfThumbnailUrl);
        final boolean _tmpFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFavorite);
        _tmpFavorite = _tmp != 0;
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _result = new RadioStation(_tmpId,_tmpGenreId,_tmpStationName,_tmpThumbnailUrl,_tmpFavorite,_tmpSource);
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
