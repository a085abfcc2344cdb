/*
 * Hands out the serializer supplied by ConflictStrategy's companion object.
 */
package app.settings;

import kotlinx.serialization.KSerializer;

public final class LazySerializerHolder {
    public final KSerializer serializer() {
        return ConflictStrategy.Companion.serializer();
    }
}
