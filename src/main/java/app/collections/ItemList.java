package app.collections;

import java.util.List;

import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * Marker type joining a raw List with KMappedMarker; it adds no members of its own.
 */
public interface ItemList extends List, KMappedMarker {
}
