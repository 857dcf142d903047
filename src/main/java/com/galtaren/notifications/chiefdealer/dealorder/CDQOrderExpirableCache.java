package com.galtaren.notifications.chiefdealer.dealorder;

import com.galtaren.cache.ExpirableCacheC;
import com.galtaren.finance.dealing.Order;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.query.spaces.SpacesQueryService;
import com.galtaren.query.spaces.fx.esp.query.OrderQueryService;

/**
 * In-memory cache for the {@link Order} Entity.
 * 
 * In the event of a cache miss, the {@link Order} is queried through
 * {@link OrderQueryService} and added to the cache.
 * 
 * @see CDQDealTransformer
 */
public class CDQOrderExpirableCache extends ExpirableCacheC

{
	/**
	 * When true, nothing is ever stored and every lookup queries the database.
	 */
	private boolean cacheDisabled = false;

	public CDQOrderExpirableCache(boolean cacheDisabled,
			int numOfContainers, int rotationIntervalInMilliSeconds, 
			boolean moveToFirstContainerOnLookup)
	{
		super(numOfContainers, rotationIntervalInMilliSeconds, 
				moveToFirstContainerOnLookup);
		
		this.cacheDisabled = cacheDisabled;
	}

	/**
	 * Keys take the form namespace.id, e.g. "ns1.O7"; the maker copy uses the maker's short name
	 * as namespace.
	 */
	private String getKey(final String namespace, final String id) {
		StringBuilder builder = new StringBuilder(20);
		builder.append(namespace).append('.').append(id);
		return builder.toString();
	}

	private String getKey(SingleLegOrder orderRequest) {
		return getKey(orderRequest.getNamespaceName(), orderRequest.get_id());
	}

	/**
	 * Uses the specified {@link SingleLegOrder} to find the
	 * {@link Order} from cache. If the Order instance cannot be found in the
	 * cache, it will be retrieved from the Spaces stack through a call to
	 * {@link #queryOrderForRequest(String, String)}.
	 * 
	 * @param orderRequest
	 *            the order request whose order is being searched for
	 * @return Found Order instance, or null if not found or if
	 *         <tt>orderRequest</tt> is null.
	 */
	public Order get(SingleLegOrder orderRequest) {
		if (orderRequest != null) {
			// Namespace comes from the order request itself, not from the trade.
			return get(orderRequest.getNamespaceName(), orderRequest.get_id());
		} else {
			log.info("get: orderRequest is null");
			return null;
		}
	}

	public Order get(String namespace, String id)
	{
		Order order = null;

		if (cacheDisabled)
		{
			// With caching disabled the null checks below are skipped and the query runs even with
			// null arguments.
			order = queryOrderForRequest(namespace, id);
		} else
		{
			// Null namespace or ID while caching is enabled returns null without querying.
			if (namespace != null && id != null)
			{
				String key = getKey(namespace, id);


				order = (Order) get(key);
				if (order == null) {
					log.info("Cache miss, key=" + key + " - querying database");

					order = queryOrderForRequest(namespace, id);
				}
				else {
					log.info("Cache hit, key=" + key);
				}
			}	
		}
		
		return order;
	}

	/**
	 * Executes a query on the Spaces Stack to retrieve the {@link Order}
	 * instance matching the specified <tt>orderID</tt> and adds a found
	 * instance to the cache.
	 * 
	 * @param nameSpaceName
	 *            the name-space name
	 * @param orderID
	 *            the order ID
	 * @return Found Order instance, or null if the query does not succeed or
	 *         finds no order.
	 */
	public Order queryOrderForRequest(String nameSpaceName, String orderID) {
		Order order = null;

		SpacesQueryService.QueryResult<Order> result = OrderQueryService.queryForOrderById(nameSpaceName,orderID);
		if (result.getStatus() == SpacesQueryService.QueryResult.Status.SUCCESS) {
			order = result.getResult();
		}

		if (order != null) {
			add(order);
		}
		else
		{
			log.info("Order not found in database : queryForOrderById(nameSpaceName="+nameSpaceName+", orderID="+orderID+" ). Query status="+result.getStatus().name());
		}

		return order;

	}

	
	/**
	 * Adds an {@link Order} instance to the cache.
	 * 
	 * @param order
	 *            to be added to the cache
	 */
	public void add(Order order) {
		if (order == null) {
			log.info("add: received null Order");
			return;
		}

		if (cacheDisabled) {
			return;
		}

		// Built from the order's own namespace and order ID, which must match the request
		// namespace and ID used in get for later lookups to hit.
		String key = getKey(order);
		add(key, order);
		log.info("Added order to cache. key=" + key);
	}

	private String getKey(Order order) {
		StringBuilder builder = new StringBuilder(20);
		builder.append(order.getNamespaceName()).append('.')
				.append(order.getOrderId());
		return builder.toString();
	}

	/**
	 * Throws if the trade's trading party, legal entity or order request is null.
	 */
	public Order getMakerOrder(SingleLegTrade trade) {
		return get(
				trade.getTradingParty().getLegalEntityOrganization()
						.getShortName(), trade.getOrderRequest().get_id());
	}

	public Order getOrder(SingleLegTrade trade) {
		return get(trade.getNamespaceName(), trade.getOrderRequest().get_id());
	}

}
