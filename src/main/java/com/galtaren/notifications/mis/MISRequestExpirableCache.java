/*
 * Caches request records under a namespace-and-order-id key and falls back to a database read on a
 * miss. get checks the disabled flag, then the cache, then query. query loads the first matching
 * request, adds it through add, and records the query time in the supplied metrics. When the flag
 * is set, add returns at once and every get goes to the database.
 */
package com.galtaren.notifications.mis;

import com.galtaren.cache.ExpirableCacheC;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.is.common.util.ISUtilImpl;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.query.QueryCriteria;
import com.galtaren.query.QueryCriteriaBuilder;
import com.galtaren.query.QueryCriteriaBuilderC;

import java.util.Vector;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;

/**
 * Associates request(order) id to request object.
 * 
 */
public class MISRequestExpirableCache extends ExpirableCacheC {

    private static final Log LOG = LogFactory.getLog(MISRequestExpirableCache.class);
    /**
     * Set only in the constructor; when true, this class never writes entries through
     * add(RequestC).
     */
    private boolean cacheDisabled = false;

    public MISRequestExpirableCache(boolean cacheDisabled, int numOfContainers, int rotationIntervalInMilliSeconds, boolean moveToFirstContainerOnLookup) {
        super(numOfContainers, rotationIntervalInMilliSeconds, moveToFirstContainerOnLookup);
        this.cacheDisabled = cacheDisabled;
    }

    private String getKey(String namespace, String id) {
        // Joins the namespace short name and the order id with a dot, so ABC and O7 give ABC.O7;
        // get and add must produce the same string for a hit.
        return namespace + "." + id;
    }

    private String getKey(RequestC req) {
        return getKey(req.getNamespace().getShortName(), req.getOrderId());
    }

    private RequestC query(String orderId, MISPerformanceMetrics performanceMetrics) throws PersistenceException {

        // get query criteria
        QueryCriteriaBuilder builder = new QueryCriteriaBuilderC();
        QueryCriteria criteria = builder.get("");
        Expression exp = new ExpressionBuilder();
        Expression tranExp = exp.get("orderId").equal(orderId);
        // Rows whose requestClassification equals ISUtilImpl.QTQ_ACCET_CLSF are excluded, so only
        // the other requests with this orderId can match. The namespace plays no part in the
        // query.
        Expression quotedExp = exp.get("requestClassification").notEqual(ISUtilImpl.QTQ_ACCET_CLSF);
        criteria.setExpression(tranExp.and(quotedExp));

        // build query
        ReadAllQuery query = new ReadAllQuery(RequestC.class, criteria.getExpression());
        // The clock is read only when a metrics object is supplied, so a null argument skips
        // timing.
        long startQueryTime = (performanceMetrics != null) ? System.currentTimeMillis() : 0;
        Vector allObjects = (Vector) PersistenceFactory.newSession().executeQuery(query);
        if (performanceMetrics != null) {
            performanceMetrics.setTargetDbQueryTime(System.currentTimeMillis() - startQueryTime);
        }
        if (allObjects != null && allObjects.size() > 0) {
            // Only the first matching row is used and cached. A null or empty result returns null
            // and leaves the cache untouched.
            RequestC req = (RequestC) allObjects.get(0);
            add(req);
            return req;
        }
        return null;
    }

    public void add(RequestC req) {
        if (cacheDisabled) {
            return;
        }
        String key = getKey(req);
        add(key, req);
        LOG.info("Associated RequestC object with key " + key);
    }

    public RequestC get(String namespace, String orderId, MISPerformanceMetrics performanceMetrics) throws PersistenceException {

        if (cacheDisabled) {
            return query(orderId, performanceMetrics);
        }

        String key = getKey(namespace, orderId);
        RequestC req = (RequestC) get(key);
        if (req == null) {
            LOG.info("Cache miss, key=" + key + " - querying database");
            return query(orderId, performanceMetrics);
        }

        if (performanceMetrics != null) {
            // A hit reports a query time of zero, so the metrics line shows no database cost for
            // this lookup.
            performanceMetrics.setTargetDbQueryTime(0);
        }
        LOG.info("Cache hit, key=" + key);
        return req;
    }
}
