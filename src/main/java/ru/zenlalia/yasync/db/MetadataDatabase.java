package ru.zenlalia.yasync.db;

import androidx.room.RoomDatabase;

import dao.MetadataDao;

/**
 * Room generates the implementation; metadataDao gives access to the stored metadata.
 */
public abstract class MetadataDatabase extends RoomDatabase {
    public abstract MetadataDao metadataDao();
}
