package com.galtaren.spaces.serialize;

/**
 * Marker for the view a document was serialized with; a notification names the view class.
 */
public interface SerializationView {
}
