package com.galtaren.model.dealing.descriptor;

import com.galtaren.model.dealing.DealingModelRef;
import com.galtaren.model.dealing.OrderRequest;

/** Points from an order to another order (the one it originates from, or covers). */
public class OriginatingOrderRequestDescriptor {
    private DealingModelRef<OrderRequest> orderRequestRef;

    /**
     * Only the reference is held. The order itself is reached through DealingModelRef.
     */
    public DealingModelRef<OrderRequest> getOrderRequestRef() {
        return orderRequestRef;
    }
}
