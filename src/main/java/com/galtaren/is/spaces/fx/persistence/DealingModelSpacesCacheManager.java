/*
 * Keeps one shared reader of dealing model documents, built at class load. All reading behaviour
 * comes from the SpacesCacheManager base class, typed to DealingModel.
 */
package com.galtaren.is.spaces.fx.persistence;

import com.galtaren.model.dealing.DealingModel;
import com.galtaren.spaces.cache.SpacesCacheManager;

/**
 * Reads dealing model documents from the spaces.
 */
public class DealingModelSpacesCacheManager extends SpacesCacheManager<DealingModel> {
    private static final DealingModelSpacesCacheManager INSTANCE = new DealingModelSpacesCacheManager();

    public static DealingModelSpacesCacheManager getInstance() {
        return INSTANCE;
    }
}
