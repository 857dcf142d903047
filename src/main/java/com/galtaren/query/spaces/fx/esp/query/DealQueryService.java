package com.galtaren.query.spaces.fx.esp.query;

import com.galtaren.finance.dealing.Deal;
import com.galtaren.finance.dealing.fx.FXSingleLegDeal;
import com.galtaren.is.spaces.fx.persistence.CDQPersistenceService;
import com.galtaren.query.spaces.SpacesQueryService;

import java.util.List;

/**
 * Finds chief dealer deals in the spaces.
 */
public class DealQueryService extends SpacesQueryService {

    /**
     * @param latest when several deals of the namespace carry the transaction id: true takes the
     *            one executed last, false fails the query
     * @return SUCCESS with the deal (null when there is none), or FAILURE when the spaces cannot
     *         be read or the deal is not unique
     */
    public static QueryResult<Deal> queryForDealById(String namespaceName, String transactionId, boolean latest) {
        try {
            // transactionId is the receiver of equals, so deals without a transaction id never
            // match.
            List<FXSingleLegDeal> deals = find(CDQPersistenceService.DEAL_SPACE, namespaceName, FXSingleLegDeal.class,
                    d -> transactionId.equals(d.getTransactionId()));
            // With latest false, a duplicate id fails the query rather than picking one deal.
            if (deals.size() > 1 && !latest) {
                log.warn("queryForDealById(" + namespaceName + ", " + transactionId + "): " + deals.size() + " deals");
                return new QueryResult<Deal>(QueryResult.Status.FAILURE, null);
            }
            Deal result = null;
            for (Deal deal : deals) {
                // The strict comparison keeps the first found on equal times; a single deal is
                // returned as it is.
                if (result == null || time(deal) > time(result)) {
                    result = deal;
                }
            }
            return new QueryResult<Deal>(QueryResult.Status.SUCCESS, result);
        } catch (RuntimeException e) {
            log.error("queryForDealById(" + namespaceName + ", " + transactionId + ") failed", e);
            return new QueryResult<Deal>(QueryResult.Status.FAILURE, null);
        }
    }

    private static long time(Deal deal) {
        // A missing execution time ranks below any real one.
        return deal.getExecutionTimestamp() == null ? Long.MIN_VALUE : deal.getExecutionTimestamp().getTime();
    }
}
