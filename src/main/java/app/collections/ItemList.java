package app.collections;

import java.util.List;

import markers.MappedMarker;

/**
 * Marker type joining a raw List with MappedMarker; it adds no members of its own.
 */
public interface ItemList extends List, MappedMarker {
}
