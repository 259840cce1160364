/*
 * Holds one process-wide Room database for genres, stations, their streams and data usage, and
 * hands out its DAOs. Each companion accessor first makes sure the database is built, then caches
 * and returns the matching DAO. close drops the cached DAOs and the database, so the next accessor
 * call builds a fresh one.
 */
package com.brimevik.jpmediaplayerservice.service.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.brimevik.jpmediaplayerservice.service.di.Injection

/**
 * Schema version 1 with no exported schema; changing any entity needs a higher version and a
 * migration path, or Room refuses to open the existing file.
 */
@Database(entities = [(RadioGenre::class), (RadioStation::class), (RadioStationStream::class),
    (RadioDataUsage::class)],
        version = 1, exportSchema = false)
abstract class RadioRoomDatabase : RoomDatabase() {

    abstract fun radioGenreDao(): RadioGenreDao
    abstract fun radioStationDao(): RadioStationDao
    abstract fun radioStationStreamsDao(): RadioStationStreamDao
    abstract fun radioDataUsageDao(): RadioDataUsageDao

    /**
     * The database is built under the companion's lock, so first access from two threads at once
     * builds one.
     */
    companion object {
        private var dbGenreDao: RadioGenreDao? = null
        private var dbStationDao: RadioStationDao? = null
        private var dbStationStreamDao: RadioStationStreamDao? = null
        private var dbDataUsageDao: RadioDataUsageDao? = null
        /**
         * Null until the first accessor call, and null again after close.
         */
        private var database: RadioRoomDatabase? = null

        fun radioGenreDao(context: Context): RadioGenreDao {
            initializeDatabase(context)
            if (dbGenreDao == null) {
                dbGenreDao = database?.radioGenreDao()
            }
            // Throws NullPointerException when no DAO could be obtained from the database.
            return dbGenreDao ?: throw NullPointerException()
        }

        fun radioStationDao(context: Context): RadioStationDao {
            initializeDatabase(context)
            if (dbStationDao == null) {
                dbStationDao = database?.radioStationDao()
            }
            return dbStationDao ?: throw NullPointerException()
        }


        fun radioStationStreamDao(context: Context): RadioStationStreamDao {
            initializeDatabase(context)
            if (dbStationStreamDao == null) {
                dbStationStreamDao = database?.radioStationStreamsDao()
            }
            return dbStationStreamDao ?: throw NullPointerException()
        }

        fun radioDataUsageDao(context: Context): RadioDataUsageDao {
            initializeDatabase(context)
            if (dbDataUsageDao == null) {
                dbDataUsageDao = database?.radioDataUsageDao()
            }
            return dbDataUsageDao ?: throw NullPointerException()
        }


        /**
         * allowMainThreadQueries lets callers run these DAO calls on the main thread, which Room
         * otherwise rejects.
         */
        @Synchronized
        private fun initializeDatabase(context: Context) {
            if (database == null) {
                database = Room.databaseBuilder(context,
                        RadioRoomDatabase::class.java,
                        Injection.providesDatabaseName())
                        .allowMainThreadQueries()
                        .build()
            }
        }

        /**
         * The cached DAOs are cleared before closing, so later accessor calls fetch new ones from
         * the rebuilt database; when Injection.testing is set, the tables are emptied first so
         * each test starts blank.
         */
        fun close() {
            dbGenreDao = null
            dbStationDao = null
            dbStationStreamDao = null
            dbDataUsageDao = null
            if (Injection.testing) {
                database?.clearAllTables()
            }
            database?.close()
            database = null
        }
    }
}
