package dao;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * What the last sync knew of one contact of the account: its server resource, the ETag it had
 * then, and the metadata that a vCard cannot carry.
 */
@Entity(tableName = "sync_state")
public class SyncStateEntity {
    /**
     * One row per sourceId; save replaces by this key.
     */
    @PrimaryKey
    @NonNull
    public String sourceId = "";
    public long rawContactId;
    public String etag;
    public String metadata;
}
