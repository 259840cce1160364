/*
 * Room's open helper, built in createOpenHelper, drives the schema: on a new file it runs
 * createAllTables and the builder callbacks, on every open it stores the connection, turns on
 * foreign keys and starts the invalidation tracker, and after a migration it checks each table
 * with onValidateSchema. Every DAO getter passes this database to its implementation, so the DAOs
 * and clearAllTables work on the connection this helper opens.
 */
package com.brimevik.jpmediaplayerservice.service.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The database Room.databaseBuilder finds by the _Impl suffix. It creates the four tables of
 * RadioRoomDatabase, checks their shape on migration and hands out one instance of each DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RadioRoomDatabase_Impl extends RadioRoomDatabase {
  /**
   * Each DAO is created on first request and then reused; volatile so the unsynchronized first
   * read in the getters sees an instance built by another thread.
   */
  private volatile RadioGenreDao _radioGenreDao;

  private volatile RadioStationDao _radioStationDao;

  private volatile RadioStationStreamDao _radioStationStreamDao;

  private volatile RadioDataUsageDao _radioDataUsageDao;

  // Builds the helper Room opens the file with; Delegate(1) carries schema version 1, and the two
  // strings after the delegate are the hashes RoomOpenHelper compares with the one kept in
  // room_master_table.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // A parent table is created before the tables whose foreign keys point at it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `genre` (`genre_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `selected` INTEGER NOT NULL)");
        // Makes genre names unique: a second genre with the same name fails a plain insert, and
        // lookups by name match at most one row.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_genre_name` ON `genre` (`name`)");
        // Each station belongs to one genre; ON DELETE CASCADE removes a genre's stations with it,
        // and station_stream's own cascade then removes their streams.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `station` (`station_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `genre_id` INTEGER NOT NULL, `station_name` TEXT NOT NULL, `thumbnail_url` TEXT NOT NULL, `favorite` INTEGER NOT NULL, `source` TEXT NOT NULL, FOREIGN KEY(`genre_id`) REFERENCES `genre`(`genre_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Indexes the foreign-key column so the cascade and per-genre lookups need not scan all
        // stations.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_station_genre_id` ON `station` (`genre_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `station_stream` (`stream_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `station_id` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `data_format` TEXT NOT NULL, `stream_url` TEXT NOT NULL, `url_format` TEXT NOT NULL, FOREIGN KEY(`station_id`) REFERENCES `station`(`station_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_station_stream_station_id` ON `station_stream` (`station_id`)");
        // data_usage has no foreign keys, so deleting genres leaves usage totals untouched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `data_usage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `wifi_usage` INTEGER NOT NULL, `cellular_usage` INTEGER NOT NULL)");
        // The identity hash stored here is compared on every open; a mismatch means the schema
        // changed without a version bump, and RoomOpenHelper refuses to open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4e042c07c1a3ef405ef21bbf04de95cf')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the four entity tables but not room_master_table; createAllTables later rewrites
        // its hash row with INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `genre`");
        _db.execSQL("DROP TABLE IF EXISTS `station`");
        _db.execSQL("DROP TABLE IF EXISTS `station_stream`");
        _db.execSQL("DROP TABLE IF EXISTS `data_usage`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the callbacks added on the builder and is null when there are none;
        // each one's onCreate runs in list order after the tables exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored before the callbacks run, so they and the database's own methods already see the
        // open connection.
        mDatabase = _db;
        // SQLite leaves foreign keys off per connection, so the ON DELETE CASCADE of station and
        // station_stream only works after this pragma.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the tracker on this connection, so later writes to the four tables reach
        // observers registered with the invalidation tracker.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before a migration changes tables; the schema here declares no
        // FTS table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty: this schema has no FTS tables or views to rebuild.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      /**
       * Compares each table as SQLite reports it with the shape the entities declare: columns,
       * foreign keys and indices. The first table that differs makes the result invalid.
       */
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives name, SQL type, NOT NULL, position in the primary key (1 for the
        // single-column key, 0 for every other column) and no default value.
        final HashMap<String, TableInfo.Column> _columnsGenre = new HashMap<String, TableInfo.Column>(3);
        _columnsGenre.put("genre_id", new TableInfo.Column("genre_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenre.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenre.put("selected", new TableInfo.Column("selected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGenre = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGenre = new HashSet<TableInfo.Index>(1);
        // true marks the index unique, matching CREATE UNIQUE INDEX in createAllTables.
        _indicesGenre.add(new TableInfo.Index("index_genre_name", true, Arrays.asList("name")));
        final TableInfo _infoGenre = new TableInfo("genre", _columnsGenre, _foreignKeysGenre, _indicesGenre);
        // Reads the table as SQLite describes it, so a missing table or a changed column, key or
        // index makes equals fail.
        final TableInfo _existingGenre = TableInfo.read(_db, "genre");
        if (! _infoGenre.equals(_existingGenre)) {
          // The message names the table and entity class and prints both shapes, so a failed
          // migration shows what differs.
          return new RoomOpenHelper.ValidationResult(false, "genre(com.brimevik.jpmediaplayerservice.service.database.RadioGenre).\n"
                  + " Expected:\n" + _infoGenre + "\n"
                  + " Found:\n" + _existingGenre);
        }
        final HashMap<String, TableInfo.Column> _columnsStation = new HashMap<String, TableInfo.Column>(6);
        _columnsStation.put("station_id", new TableInfo.Column("station_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("genre_id", new TableInfo.Column("genre_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("station_name", new TableInfo.Column("station_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("thumbnail_url", new TableInfo.Column("thumbnail_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("favorite", new TableInfo.Column("favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStation.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStation = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are the parent table, the ON DELETE action, the ON UPDATE action, then the
        // child and parent columns, matching the station CREATE statement.
        _foreignKeysStation.add(new TableInfo.ForeignKey("genre", "CASCADE", "NO ACTION",Arrays.asList("genre_id"), Arrays.asList("genre_id")));
        final HashSet<TableInfo.Index> _indicesStation = new HashSet<TableInfo.Index>(1);
        // false: a plain index, as made by CREATE INDEX.
        _indicesStation.add(new TableInfo.Index("index_station_genre_id", false, Arrays.asList("genre_id")));
        final TableInfo _infoStation = new TableInfo("station", _columnsStation, _foreignKeysStation, _indicesStation);
        final TableInfo _existingStation = TableInfo.read(_db, "station");
        if (! _infoStation.equals(_existingStation)) {
          return new RoomOpenHelper.ValidationResult(false, "station(com.brimevik.jpmediaplayerservice.service.database.RadioStation).\n"
                  + " Expected:\n" + _infoStation + "\n"
                  + " Found:\n" + _existingStation);
        }
        final HashMap<String, TableInfo.Column> _columnsStationStream = new HashMap<String, TableInfo.Column>(6);
        _columnsStationStream.put("stream_id", new TableInfo.Column("stream_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStationStream.put("station_id", new TableInfo.Column("station_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStationStream.put("bitrate", new TableInfo.Column("bitrate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStationStream.put("data_format", new TableInfo.Column("data_format", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStationStream.put("stream_url", new TableInfo.Column("stream_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStationStream.put("url_format", new TableInfo.Column("url_format", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStationStream = new HashSet<TableInfo.ForeignKey>(1);
        // Checks the second link of the cascade chain, from station_stream up to station.
        _foreignKeysStationStream.add(new TableInfo.ForeignKey("station", "CASCADE", "NO ACTION",Arrays.asList("station_id"), Arrays.asList("station_id")));
        final HashSet<TableInfo.Index> _indicesStationStream = new HashSet<TableInfo.Index>(1);
        _indicesStationStream.add(new TableInfo.Index("index_station_stream_station_id", false, Arrays.asList("station_id")));
        final TableInfo _infoStationStream = new TableInfo("station_stream", _columnsStationStream, _foreignKeysStationStream, _indicesStationStream);
        final TableInfo _existingStationStream = TableInfo.read(_db, "station_stream");
        if (! _infoStationStream.equals(_existingStationStream)) {
          return new RoomOpenHelper.ValidationResult(false, "station_stream(com.brimevik.jpmediaplayerservice.service.database.RadioStationStream).\n"
                  + " Expected:\n" + _infoStationStream + "\n"
                  + " Found:\n" + _existingStationStream);
        }
        // data_usage is checked with empty foreign-key and index sets, so adding either to the
        // table would fail validation.
        final HashMap<String, TableInfo.Column> _columnsDataUsage = new HashMap<String, TableInfo.Column>(3);
        _columnsDataUsage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataUsage.put("wifi_usage", new TableInfo.Column("wifi_usage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataUsage.put("cellular_usage", new TableInfo.Column("cellular_usage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataUsage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDataUsage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDataUsage = new TableInfo("data_usage", _columnsDataUsage, _foreignKeysDataUsage, _indicesDataUsage);
        final TableInfo _existingDataUsage = TableInfo.read(_db, "data_usage");
        if (! _infoDataUsage.equals(_existingDataUsage)) {
          return new RoomOpenHelper.ValidationResult(false, "data_usage(com.brimevik.jpmediaplayerservice.service.database.RadioDataUsage).\n"
                  + " Expected:\n" + _infoDataUsage + "\n"
                  + " Found:\n" + _existingDataUsage);
        }
        // Reached only when all four tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4e042c07c1a3ef405ef21bbf04de95cf", "e4b374e42afe9efffb99d5987315947c");
    // configuration.name is the database file name the builder was given.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory set on the builder creates the SQLite helper, with Room's open callback attached
    // so the delegate above runs when the file is opened.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Watches the four tables; there are no FTS shadow tables and no views.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // These names are the tables whose writes notify observers; a new table must be listed here to
    // be tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "genre","station","station_stream","data_usage");
  }

  /**
   * Empties every table in one transaction. Foreign-key checks are deferred to the commit (or
   * switched off where deferring is not supported), and children are deleted before parents.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // defer_foreign_keys is used from Lollipop (API 21) on; older releases switch foreign keys off
    // instead.
    boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Children go first so no row is left pointing at a deleted parent.
      _db.execSQL("DELETE FROM `station_stream`");
      _db.execSQL("DELETE FROM `station`");
      _db.execSQL("DELETE FROM `genre`");
      // data_usage is cleared too, so usage totals reset along with the catalogue.
      _db.execSQL("DELETE FROM `data_usage`");
      super.setTransactionSuccessful();
    } finally {
      // Commits only if setTransactionSuccessful was reached; a failing DELETE rolls all four
      // back.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        // Turns enforcement back on for this connection once the transaction has ended.
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // Reclaims the freed pages; VACUUM cannot run inside an outer transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // Inside a caller's transaction the rows are still gone, but the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // The fast path reads the volatile field without locking; on a miss the locked re-check keeps
  // two threads from each creating an implementation, so every caller gets the same instance.
  @Override
  public RadioGenreDao radioGenreDao() {
    if (_radioGenreDao != null) {
      return _radioGenreDao;
    } else {
      synchronized(this) {
        if(_radioGenreDao == null) {
          _radioGenreDao = new RadioGenreDao_Impl(this);
        }
        return _radioGenreDao;
      }
    }
  }

  // Same lazy, locked creation as radioGenreDao, for the station DAO.
  @Override
  public RadioStationDao radioStationDao() {
    if (_radioStationDao != null) {
      return _radioStationDao;
    } else {
      synchronized(this) {
        if(_radioStationDao == null) {
          _radioStationDao = new RadioStationDao_Impl(this);
        }
        return _radioStationDao;
      }
    }
  }

  // Same pattern for the stream DAO.
  @Override
  public RadioStationStreamDao radioStationStreamsDao() {
    if (_radioStationStreamDao != null) {
      return _radioStationStreamDao;
    } else {
      synchronized(this) {
        if(_radioStationStreamDao == null) {
          _radioStationStreamDao = new RadioStationStreamDao_Impl(this);
        }
        return _radioStationStreamDao;
      }
    }
  }

  // Same pattern for the data-usage DAO; the lock is this database object, shared with the other
  // three getters.
  @Override
  public RadioDataUsageDao radioDataUsageDao() {
    if (_radioDataUsageDao != null) {
      return _radioDataUsageDao;
    } else {
      synchronized(this) {
        if(_radioDataUsageDao == null) {
          _radioDataUsageDao = new RadioDataUsageDao_Impl(this);
        }
        return _radioDataUsageDao;
      }
    }
  }
}
