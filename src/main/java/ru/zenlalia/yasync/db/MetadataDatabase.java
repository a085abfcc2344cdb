/*
 * Room database at schema version 1 holding SyncStateEntity rows, reached through MetadataDao;
 * schema export is off.
 */
package ru.zenlalia.yasync.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import dao.MetadataDao;
import dao.SyncStateEntity;

@Database(entities = {SyncStateEntity.class}, version = 1, exportSchema = false)
public abstract class MetadataDatabase extends RoomDatabase {
    public abstract MetadataDao metadataDao();
}
