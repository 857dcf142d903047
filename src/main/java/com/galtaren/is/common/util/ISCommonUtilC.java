package com.galtaren.is.common.util;

import com.galtaren.management.ManagementObject;
import com.galtaren.model.dealing.SingleLegOrder;

public class ISCommonUtilC {

    public static boolean isWarmUpObject(SingleLegOrder order) {
        return order.isWarmUpObject();
    }

    /**
     * Marks a management object as a warm-up object.
     */
    public static void setAsWarmUpObject(Object object) {
        if (!(object instanceof ManagementObject)) {
            throw new IllegalArgumentException("Not a management object: " + object);
        }
        ((ManagementObject) object).setWarmUpObject(true);
    }
}
