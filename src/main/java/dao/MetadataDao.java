package dao;

import androidx.room.Dao;

/**
 * Access to the per-contact sync state.
 */
@Dao
public interface MetadataDao {
}
