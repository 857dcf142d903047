package com.galtaren.is.common.util;

/**
 * Gives the IS utility.
 */
public class ISUtilFactory {

    public static ISUtilImpl createISUtil() {
        // Despite the name, this returns the one shared instance; nothing is created.
        return ISUtilImpl.getInstance();
    }
}
