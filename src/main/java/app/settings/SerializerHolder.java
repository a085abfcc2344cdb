/*
 * Returns the shared SyncSettingsSerializer instance as a KSerializer.
 */
package app.settings;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder {
    public final KSerializer serializer() {
        return SyncSettingsSerializer.INSTANCE;
    }
}
