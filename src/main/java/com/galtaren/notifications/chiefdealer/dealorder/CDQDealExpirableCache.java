package com.galtaren.notifications.chiefdealer.dealorder;

import com.galtaren.cache.ExpirableCacheC;
import com.galtaren.finance.dealing.Deal;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.query.spaces.SpacesQueryService;
import com.galtaren.query.spaces.fx.esp.query.DealQueryService;

/**
 * In-memory cache for the {@link Deal} entity.
 * 
 * Deals are added to the cache in the
 * {@link CDQDealTransformer#handleTradeAccept(SingleLegTrade)} method which is
 * invoked upon client trade request acceptance.
 * Deals are retrieved from cache in the
 * {@link CDQDealTransformer} type-specific handler methods:
 * {@link CDQDealTransformer#handleTradeVerified(SingleLegTrade)},
 * {@link CDQDealTransformer#handleTradeRejected(SingleLegTrade)},
 * {@link CDQDealTransformer#handleTradeCancelled(SingleLegTrade)} and
 * {@link CDQDealTransformer#handleTradeNetted(SingleLegTrade)} by
 * invoking {@link #get(SingleLegTrade, String)}. In case of a cache miss, this
 * class will query the Spaces DB for the {@link Deal} instance through
 * {@link DealQueryService} and add it to the cache.
 * 
 * @see CDQDealTransformer
 */
public class CDQDealExpirableCache extends ExpirableCacheC {

	/**
	 * When true, nothing is ever stored and every lookup goes straight to the database.
	 */
	private boolean cacheDisabled = false;

	public CDQDealExpirableCache(boolean cacheDisabled, int numOfContainers,
			int rotationIntervalInMilliSeconds,
			boolean moveToFirstContainerOnLookup) {
		super(numOfContainers, rotationIntervalInMilliSeconds,
				moveToFirstContainerOnLookup);

		this.cacheDisabled = cacheDisabled;
	}

	/**
	 * Keys take the form namespace.transactionID.orderID, e.g. "ns1.T100.O7"; taker and maker
	 * copies of one trade differ only in the namespace part.
	 */
	private String getKey(final String namespace, final String transactionID,
			final String orderID) {
		StringBuilder builder = new StringBuilder(30);
		builder.append(namespace).append('.').append(transactionID).append('.')
				.append(orderID);

		return builder.toString();
	}

	/**
	 * Must build the same key that get(SingleLegTrade, String) builds from the trade, so the
	 * deal's transaction and order IDs have to match the trade's and its order request's IDs.
	 */
	private String getKey(Deal deal) {
		return getKey(deal.getNamespaceName(), deal.getTransactionId(),
				deal.getOrderId());
	}

	/**
	 * Executes a query on the Spaces DB to retrieve the {@link Deal} instance
	 * and adds a found instance to the cache.
	 * 
	 * @param nameSpaceName
	 *            the name-space name
	 * @param transactionId
	 *            the unique identifier of the {@link Deal}
	 * @return Retrieved {@link Deal} instance, or null if the query does not
	 *         succeed or finds no deal.
	 */
	public Deal queryDeal(final String nameSpaceName,
			final String transactionId) {
		Deal deal = null;

		// Only the transaction ID is queried, so a database hit is cached under whatever order ID
		// the returned deal carries.
		SpacesQueryService.QueryResult<Deal> result = DealQueryService.queryForDealById(
				nameSpaceName, transactionId, true);
		if (result.getStatus() == SpacesQueryService.QueryResult.Status.SUCCESS) {
			deal = result.getResult();
		}

		if (deal != null) {
			// A found deal is added to the cache, so the next lookup for the same key is a hit
			// unless the cache is disabled or the entry has expired.
			add(deal);
		} else {
			log.info("Deal not found in database : queryForDealById(nameSpaceName="
					+ nameSpaceName
					+ " ,transactionId="
					+ transactionId
					+ " ). query status=" + result.getStatus().name());
		}

		return deal;
	}

	public void add(Deal deal) {
		if (deal == null) {
			log.info("add: received null Deal");
			return;
		}

		// A null deal is logged even when caching is disabled, but a disabled cache stores
		// nothing.
		if (cacheDisabled) {
			return;
		}

		String key = getKey(deal);
		add(key, deal);
		log.info("Added deal to cache. key=" + key);
	}

	/**
	 * Retrieves the {@link Deal} instance matching the specified
	 * {@link SingleLegTrade} and namespace. If the Deal instance cannot be
	 * found in the in-memory cache, this method will retrieve the instance from
	 * the Spaces stack through a call to
	 * {@link #queryDeal(String, String)}.
	 * 
	 * 
	 * @param trade
	 *            the {@link SingleLegTrade} whose deal instance is requested
	 * @param nameSpaceName
	 *            the name-space name
	 * @return {@link Deal} instance matching the specified
	 *         trade and name-space.
	 */
	public Deal get(SingleLegTrade trade, String nameSpaceName) {
		Deal deal = null;

		// With caching disabled the trade is dereferenced before any null check, so a null trade
		// fails here instead of being logged.
		if (cacheDisabled) {
			deal = queryDeal(nameSpaceName, trade.get_id());
		} else {
			if (trade != null) {
				// The order part of the key comes from the trade's order request, which must be
				// non-null.
				String key = getKey(nameSpaceName, trade.get_id(), trade
						.getOrderRequest().get_id());

				deal = (Deal) get(key);
				if (deal == null) {
					log.info("Cache miss, key=" + key + " - querying database");
					// Returns null when the database has no deal either; callers pass that result
					// on unchanged.
					deal = queryDeal(nameSpaceName, trade.get_id());
				} else {
					log.info("Cache hit, key=" + key);
				}
			} else {
				log.info("get: SingleLegTrade is null");
			}
		}

		return deal;
	}

}
