package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Access to the per-contact sync state.
 */
@Dao
public interface MetadataDao {
    @Query("SELECT * FROM sync_state")
    List<SyncStateEntity> getAll();

    /**
     * Null when no row has this sourceId.
     */
    @Query("SELECT * FROM sync_state WHERE sourceId = :sourceId")
    SyncStateEntity get(String sourceId);

    /**
     * REPLACE overwrites the row with the same sourceId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(SyncStateEntity state);

    @Query("DELETE FROM sync_state WHERE sourceId = :sourceId")
    void delete(String sourceId);

    @Query("DELETE FROM sync_state")
    void clear();
}
