/*
 * Caches FX single-leg trade records under a namespace-and-transaction key and falls back to a
 * database read on a miss. get checks the disabled flag, then the cache, then query. query loads
 * the first matching record, adds it through add, and records the query time in the supplied
 * metrics. When the flag is set, add returns at once and every get goes to the database.
 */
package com.galtaren.notifications.mis;

import com.galtaren.cache.ExpirableCacheC;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSingleLegC;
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
 * Associates FXSingleLeg id to FXSingleLeg.
 * 
 */
public class MISFXSingleLegExpirableCache extends ExpirableCacheC {

    private static final Log LOG = LogFactory.getLog(MISFXSingleLegExpirableCache.class);
    /**
     * Set only in the constructor; when true, this class never writes entries through
     * add(FXSingleLeg).
     */
    private boolean cacheDisabled = false;

    public MISFXSingleLegExpirableCache(boolean cacheDisabled, int numOfContainers, int rotationIntervalInMilliSeconds, boolean moveToFirstContainerOnLookup) {
        super(numOfContainers, rotationIntervalInMilliSeconds, moveToFirstContainerOnLookup);
        this.cacheDisabled = cacheDisabled;
    }

    private String getKey(String namespace, String id) {
        // Joins the namespace short name and the id with a dot, so ABC and T100 give ABC.T100; get
        // and add must build the same string for a hit.
        return namespace + "." + id;
    }

    private String getKey(FXSingleLeg trd) {
        return getKey(trd.getNamespace().getShortName(), trd.getTransactionID());
    }

    private FXSingleLeg query(String transactionID, MISPerformanceMetrics performanceMetrics) throws PersistenceException {

        // get query criteria
        QueryCriteriaBuilder builder = new QueryCriteriaBuilderC();
        QueryCriteria criteria = builder.get("");
        Expression exp = new ExpressionBuilder();
        // Filters on transactionID alone; the namespace is part of the cache key but not of this
        // database query.
        Expression tranExp = exp.get("transactionID").equal(transactionID);
        criteria.setExpression(tranExp);

        // build query
        ReadAllQuery query = new ReadAllQuery(FXSingleLegC.class, criteria.getExpression());
        // The clock is read only when a metrics object is supplied, so a null argument skips
        // timing entirely.
        long startQueryTime = (performanceMetrics != null) ? System.currentTimeMillis() : 0;
        Vector allObjects = (Vector) PersistenceFactory.newSession().executeQuery(query);
        if (performanceMetrics != null) {
            performanceMetrics.setTargetDbQueryTime(System.currentTimeMillis() - startQueryTime);
        }
        if (allObjects != null && allObjects.size() > 0) {
            // Only the first matching row is used and cached. A null or empty result returns null
            // and leaves the cache untouched.
            FXSingleLeg fxSingleLeg = (FXSingleLeg) allObjects.get(0);
            add(fxSingleLeg);
            return fxSingleLeg;
        }
        return null;
    }

    public void add(FXSingleLeg trd) {
        if (cacheDisabled) {
            return;
        }
        String key = getKey(trd);
        add(key, trd);
        LOG.info("Associated FXSingleLeg object with key " + key);
    }

    public FXSingleLeg get(String namespace, String transactionID, MISPerformanceMetrics performanceMetrics) throws PersistenceException {
        if (cacheDisabled) {
            return query(transactionID, performanceMetrics);
        }

        String key = getKey(namespace, transactionID);
        FXSingleLeg trd = (FXSingleLeg) get(key);
        if (trd == null) {
            LOG.info("Cache miss, key=" + key + " - querying database");
            return query(transactionID, performanceMetrics);
        }

        if (performanceMetrics != null) {
            // A hit reports a query time of zero, so the metrics line shows no database cost for
            // this lookup.
            performanceMetrics.setTargetDbQueryTime(0);
        }
        LOG.info("Cache hit, key=" + key);
        return trd;
    }
}
