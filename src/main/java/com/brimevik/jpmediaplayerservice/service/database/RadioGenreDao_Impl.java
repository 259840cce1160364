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
 * Data-access implementation for the genre table. Each write runs in its own transaction, and each
 * read closes its cursor and releases its query in finally.
 */
@SuppressWarnings("unchecked")
public final class RadioGenreDao_Impl implements RadioGenreDao {
  private final RoomDatabase __db;

  /**
   * Reused for every genre insert. It binds the three genre fields in the column order of its
   * query.
   */
  private final EntityInsertionAdapter<RadioGenre> __insertionAdapterOfRadioGenre;

  /**
   * Each shared statement is acquired and released around one call, then reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public RadioGenreDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRadioGenre = new EntityInsertionAdapter<RadioGenre>(__db) {
      @Override
      public String createQuery() {
        // A genre id of 0 becomes NULL, so SQLite generates genre_id. OR REPLACE also replaces a
        // row whose name clashes with the unique index on name, which gives it a new genre_id.
        return "INSERT OR REPLACE INTO `genre` (`genre_id`,`name`,`selected`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RadioGenre value) {
        stmt.bindLong(1, value.getId());
        // name is NOT NULL in the table, so a null name makes the insert throw and the transaction
        // roll back.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // selected is stored as 1 or 0.
        final int _tmp;
        _tmp = value.getSelected() ? 1 : 0;
        stmt.bindLong(3, _tmp);
      }
    };
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matched by name, which the unique index limits to at most one row.
        final String _query = "UPDATE genre SET selected = ? WHERE name = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from genre";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one genre and returns the rowid SQLite reports. The transaction rolls back
   * if the insert throws.
   */
  @Override
  public long insert(final RadioGenre genre) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // genre_id is the INTEGER PRIMARY KEY, so the rowid is the genre id. After a replace it is
      // the id of the new row.
      final long _result = __insertionAdapterOfRadioGenre.insertAndReturnId(genre);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets the selected flag of the genre with exactly this name. An unknown name updates no rows.
   */
  @Override
  public void update(final String name, final boolean selected) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    // The flag binds to slot 1 and the name to slot 2, matching their order in the SQL.
    int _argIndex = 1;
    final int _tmp;
    _tmp = selected ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    // A null name matches nothing, since `= NULL` is never true in SQL, so no row changes.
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
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  /**
   * Empties the genre table. With foreign keys on, the cascade removes every station and, through
   * them, every stream.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // One statement removes every genre; the cascade deletes the children within the same
      // transaction.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Every genre, sorted by name. The result is an empty list, never null, when the table is empty.
   */
  @Override
  public List<RadioGenre> getGenres() {
    // name has no collation set, so SQLite sorts it by binary value and uppercase sorts before
    // lowercase.
    final String _sql = "SELECT * from genre ORDER BY name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "genre_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
      // Sized to the row count, so the list never grows while filling.
      final List<RadioGenre> _result = new ArrayList<RadioGenre>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RadioGenre _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final boolean _tmpSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSelected);
        // Any non-zero value reads as selected, while getSelectedGenres matches only 1.
        _tmpSelected = _tmp != 0;
        _item = new RadioGenre(_tmpId,_tmpName,_tmpSelected);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Genres whose selected flag is exactly 1, as stored by insert and update, sorted by name.
   */
  @Override
  public List<RadioGenre> getSelectedGenres() {
    final String _sql = "SELECT * from genre where selected = 1 ORDER BY name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "genre_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
      final List<RadioGenre> _result = new ArrayList<RadioGenre>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RadioGenre _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final boolean _tmpSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSelected);
        _tmpSelected = _tmp != 0;
        _item = new RadioGenre(_tmpId,_tmpName,_tmpSelected);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The genre with exactly this name, or null if there is none. The unique index on name allows at
   * most one row.
   */
  @Override
  public RadioGenre getGenre(final String genreName) {
    final String _sql = "SELECT * FROM genre where name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and since `= NULL` is never true, the result is null.
    if (genreName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, genreName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "genre_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
      final RadioGenre _result;
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final boolean _tmpSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSelected);
        _tmpSelected = _tmp != 0;
        _result = new RadioGenre(_tmpId,_tmpName,_tmpSelected);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The genre with this genre_id, or null if there is none.
   */
  @Override
  public RadioGenre getGenreById(final long id) {
    // AUTOINCREMENT never hands out a generated id twice, so an id from a deleted genre finds
    // nothing rather than another genre.
    final String _sql = "SELECT * FROM genre where genre_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "genre_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "selected");
      final RadioGenre _result;
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final boolean _tmpSelected;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSelected);
        _tmpSelected = _tmp != 0;
        _result = new RadioGenre(_tmpId,_tmpName,_tmpSelected);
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
