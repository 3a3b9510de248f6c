/*
 * Room database that stores FsTask rows at schema version 4, shared as one instance per process
 * through getDatabase. The database is built once with the application context. The registered
 * migrations step older on-device schemas up to version 4, each one adding columns to the Task
 * table.
 */
package com.lanrelia.verse.downloadmanager.downloadmanager

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import downloadtask.TaskDao

@Database(entities = [FsTask::class], version = 4, exportSchema = false)
abstract class TaskDB: RoomDatabase() {

    abstract val taskDao: TaskDao

    companion object {

        @Volatile
        private var instance: TaskDB? = null


        fun getDatabase(context: Context): TaskDB {
            // Double-checked locking: the volatile field is read without a lock, then checked
            // again inside it, so racing threads build only one database.
            return instance ?: synchronized(this) {
                instance?.let { return it }
                // Using the application context stops the singleton from holding on to an
                // Activity.
                val appContext = context.applicationContext
                // The file name is the class's full name, so moving or renaming the class opens a
                // new, empty database.
                val instance = Room.databaseBuilder(
                    appContext,
                    TaskDB::class.java,
                    TaskDB::class.java.name
                ).addMigrations(MIGRATION_1_2)
                    .addMigrations(MIGRATION_2_3)
                    .addMigrations(MIGRATION_3_4)
                    .build()
                this.instance = instance
                instance
            }
        }

        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite needs a DEFAULT when adding a NOT NULL column, so rows that already exist
                // get an empty string.
                db.execSQL("ALTER TABLE Task ADD COLUMN action_source TEXT NOT NULL DEFAULT ''")
            }
        }

        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE Task ADD COLUMN search_session_id TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE Task ADD COLUMN trigger_from TEXT NOT NULL DEFAULT ''")
                db.execSQL("ALTER TABLE Task ADD COLUMN sniff_way TEXT NOT NULL DEFAULT ''")
            }
        }
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // 添加 is_series 字段，默认值为 0 (false)
                db.execSQL("ALTER TABLE Task ADD COLUMN is_series INTEGER NOT NULL DEFAULT 0")
            }
        }
    }
}
