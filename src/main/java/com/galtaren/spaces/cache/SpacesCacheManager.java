package com.galtaren.spaces.cache;

import com.galtaren.spaces.Metaspaces;

/**
 * Reads documents of type T from the spaces.
 */
public class SpacesCacheManager<T> {

    /**
     * @param version the version the caller expects; the spaces keep the newest version written,
     *            which is returned whatever its version (the caller compares)
     * @return the document, or null when the spaces do not hold it
     */
    public T getCachedObject(String metaspace, String namespace, String space, String id, Class<? extends T> type, long version) {
        // read takes space before namespace, the reverse of this method's parameters. version is
        // not passed on.
        return Metaspaces.getInstance().read(metaspace, space, namespace, id, type);
    }
}
