package com.galtaren.is.spaces.fx.persistence;

import com.galtaren.model.dealing.CounterpartyTrade;
import com.galtaren.model.dealing.DealingModel;
import com.galtaren.model.dealing.DealingModelRef;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.spaces.Metaspaces;

/**
 * Reads trades from the spaces and resolves the references of documents to other documents.
 */
public class DealingModelTradeHelper {

    /**
     * Fills the unresolved references of a document from the trading metaspace: a trade's order,
     * a counterparty trade's trade. Other objects (and null) are left as they are.
     */
    public static void updateWithTransients(Object obj) {
        if (obj instanceof SingleLegTrade) {
            // Looked up in the ORDERREQUEST space unless the reference names its own space.
            resolve((DealingModel) obj, ((SingleLegTrade) obj).getOrderRequestRef(), SingleLegOrder.class, "ORDERREQUEST");
        } else if (obj instanceof CounterpartyTrade) {
            resolve((DealingModel) obj, ((CounterpartyTrade) obj).getTradeRef(), SingleLegTrade.class, "TRADE");
        }
    }

    /**
     * A reference without space or namespace is looked up in the given space and the namespace of
     * the document holding it.
     */
    private static <T> void resolve(DealingModel holder, DealingModelRef<? super T> ref, Class<T> type, String space) {
        // Nothing to do without a reference, with the object already set, or without a uid. A
        // failed read leaves the object null, so a later call tries again.
        if (ref == null || ref.getObject() != null || ref.getUid() == null) {
            return;
        }
        ref.setObject(Metaspaces.getInstance().read(PersistenceServiceFactory.getTradingMetaspaceName(),
                ref.getSpace() != null ? ref.getSpace() : space,
                ref.getNamespace() != null ? ref.getNamespace() : holder.getNamespaceName(), ref.getUid(), type));
    }

    /**
     * @return the referenced trade, or null if the spaces do not hold it
     */
    public static SingleLegTrade getCachedTrade(String metaspace, String space, DealingModelRef<?> tradeRef) {
        // The space comes from the caller and the namespace from the reference as it stands. The
        // reference must not be null.
        return Metaspaces.getInstance().read(metaspace, space, tradeRef.getNamespace(), tradeRef.getUid(), SingleLegTrade.class);
    }

    /**
     * @return the counterparty trade of the namespace with the given trade and view, or null
     */
    public static CounterpartyTrade getCachedCounterpartyTrade(String metaspace, String space, String namespace,
                                                               String tradeId, String viewName) {
        // Reads every counterparty trade of the namespace and returns the first match. The trade
        // id must not be null.
        for (CounterpartyTrade cptyTrade : Metaspaces.getInstance().readAll(metaspace, space, namespace, CounterpartyTrade.class)) {
            if (cptyTrade.getTradeRef() != null && tradeId.equals(cptyTrade.getTradeRef().getUid())
                    && cptyTrade.getView() != null && cptyTrade.getView().name().equals(viewName)) {
                return cptyTrade;
            }
        }
        return null;
    }
}
