/*
 * Room database holding the OceanModel table, opened once per process by bay and shared through
 * instance.
 */
package ench.ments.mod.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import ench.ments.mod.util.DB

@Database(entities = [OceanModel::class], version = 1, exportSchema = false)
abstract class OceanDB : RoomDatabase() {

    abstract fun oceanDao(): OceanDao

    companion object {
        /**
         * Reading instance before bay has run throws, so users such as Ocean.dao depend on bay
         * being called first.
         */
        lateinit var instance: OceanDB

        /**
         * Opens the database on the first call; later calls return the same one.
         */
        @Synchronized
        fun bay(context: Context): OceanDB {
            if (!::instance.isInitialized) {
                // The application context is used so the database does not hold on to the context
                // that was passed in.
                instance = Room.databaseBuilder(context.applicationContext, OceanDB::class.java, DB).build()
            }
            return instance
        }
    }
}
