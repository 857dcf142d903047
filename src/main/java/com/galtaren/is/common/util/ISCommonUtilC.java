/*
 * Static helpers that read and set the warm-up flag on orders and management objects.
 */
package com.galtaren.is.common.util;

import com.galtaren.management.ManagementObject;
import com.galtaren.model.dealing.SingleLegOrder;

public class ISCommonUtilC {

    public static boolean isWarmUpObject(SingleLegOrder order) {
        // This delegates to the order, so a null order throws NullPointerException.
        return order.isWarmUpObject();
    }

    /**
     * Marks a management object as a warm-up object.
     */
    public static void setAsWarmUpObject(Object object) {
        ((ManagementObject) object).setWarmUpObject(true);
    }
}
