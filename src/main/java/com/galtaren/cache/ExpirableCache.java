package com.galtaren.cache;

/**
 * The contract covers only the entry count; add and get sit on ExpirableCacheC.
 */
public interface ExpirableCache {

    /**
     * @return the number of entries held
     */
    int size();
}
