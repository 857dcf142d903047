/*
 * Turns order and trade notifications into persistent request and FX single-leg records, retrying
 * when optimistic lock conflicts occur. initialize reads configuration, builds the two shared
 * caches, registers them with the monitor and hands them to the transformers, so it must run
 * before handle. handle attaches a metrics object to the notification and dispatches by data
 * object type to one of the transformAndPersist overloads. Each overload loads a record, registers
 * it in a new transaction, transforms it, commits through commitTransaction and then caches the
 * loaded record.
 */
package com.galtaren.notifications.mis;

import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.finance.trade.functor.TradeServiceTransactionFunctor;
import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.model.dealing.SingleLegOrder;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.model.dealing.descriptor.CoveredTradeDescriptor;
import com.galtaren.notifications.stp.FinXMLHandler;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.spaces.config.MetaspacesConfigMBean;
import com.galtaren.spaces.config.MetaspacesConfigMBeanImpl;
import com.galtaren.spaces.notification.Notification;
import com.galtaren.spaces.notification.NotificationHandler;

import java.util.Properties;

import org.eclipse.persistence.exceptions.OptimisticLockException;

/**
 * Receives order and trade notifications and persists them as RequestC and
 * FXSingleLegC records.
 * 
 */
public class MISNotificationHandler implements NotificationHandler {

    private static final Log LOG = LogFactory.getLog(MISNotificationHandler.class);
    private static final String METRICS_CATEGORY = "com.galtaren.metrics";
    private static final Log METRICS_LOG = LogFactory.getLog(METRICS_CATEGORY);

    // ExpirableCache monitor to print MIS cache record count
    private static final MISExpirableCacheMonitor EXPIRABLE_CACHE_MONITOR = MISExpirableCacheMonitor.getInstance();

    // ExpirableCache for order and trade
    private static MISRequestExpirableCache requestExpirableCache;
    /**
     * Static, so every handler instance shares the caches built by the most recent initialize
     * call.
     */
    private static MISFXSingleLegExpirableCache singleLegExpirableCache;

    // optimistic lock max retry count and database commit max duration
    private int optimisticLockMaxRetry = 5;
    /**
     * These defaults hold only until initialize overwrites them from the configured properties.
     */
    private long commitTimeMaxMilliSeconds = 90000;

    // object transformers
    private MISSingleLegOrderTransformer singleLegOrderTransformer;
    private MISSingleLegTradeTransformer singleLegTradeTransformer;

    @Override
    public void initialize() {

        MetaspacesConfigMBean mBean = MetaspacesConfigMBeanImpl.getInstance();
        Properties props = mBean.getMISNotificationHandlerProperty();

        // Missing keys fall back to the listed defaults. A non-numeric value for an int or long
        // property makes parseInt or parseLong throw, and initialize fails.
        boolean cacheDisabled = Boolean.parseBoolean(props.getProperty(MISNotificationConstants.CACHE_DISABLED, "false"));
        int numOfContainers = Integer.parseInt(props.getProperty(MISNotificationConstants.CACHE_NUMBER_OF_CONTAINERS, "5"));
        int rotationIntervalInMilliSeconds = Integer.parseInt(props.getProperty(MISNotificationConstants.CACHE_ROTATION_INTERVAL_IN_MILLISECS, "5000"));
        boolean moveToFirstContainerOnLookup = Boolean.parseBoolean(props.getProperty(MISNotificationConstants.CACHE_MOVE_TO_FIRST_CONTAINER_ON_LOOKUP, "true"));
        optimisticLockMaxRetry = Integer.parseInt(props.getProperty(MISNotificationConstants.OPTIMISTIC_LOCK_MAX_RETRY, "5"));
        commitTimeMaxMilliSeconds = Long.parseLong(props.getProperty(MISNotificationConstants.COMMIT_TIME_MAX_MILLISEC, "90000"));

        LOG.info("configured cacheDisabled=" + cacheDisabled + " numOfContainers=" + numOfContainers + " rotationIntervalInMilliSeconds=" + rotationIntervalInMilliSeconds
                + " moveToFirstContainerOnLookup=" + moveToFirstContainerOnLookup + " optimisticLockMaxRetry=" + optimisticLockMaxRetry + " commitTimeMaxMilliSeconds="
                + commitTimeMaxMilliSeconds);

        // ExpirableCache for order and trades
        requestExpirableCache = new MISRequestExpirableCache(cacheDisabled, numOfContainers, rotationIntervalInMilliSeconds, moveToFirstContainerOnLookup);
        singleLegExpirableCache = new MISFXSingleLegExpirableCache(cacheDisabled, numOfContainers, rotationIntervalInMilliSeconds, moveToFirstContainerOnLookup);

        EXPIRABLE_CACHE_MONITOR.setCacheDisabled(cacheDisabled);
        // Caches are registered only when enabled. When disabled, the monitor reports " 0 (caching
        // disabled)" whatever its map holds.
        if (!cacheDisabled) {
            EXPIRABLE_CACHE_MONITOR.add("RequestC", requestExpirableCache);
            EXPIRABLE_CACHE_MONITOR.add("FXSingleLegC", singleLegExpirableCache);
        }

        // object transformers
        singleLegOrderTransformer = new MISSingleLegOrderTransformer(requestExpirableCache);
        // Both transformers get the same cache instances that the transformAndPersist overloads
        // add to after each commit.
        singleLegTradeTransformer = new MISSingleLegTradeTransformer(requestExpirableCache, singleLegExpirableCache);
    }

    @Override
    public void handle(Notification notification) {

        long startTime = System.currentTimeMillis();
        MISPerformanceMetrics performanceMetrics = new MISPerformanceMetrics();
        // Must be attached before dispatch, because commitTransaction and both overloads fetch it
        // back from the notification and cast it to MISPerformanceMetrics.
        notification.setHandlerPerformanceMetrics(performanceMetrics);
        Object notificationCompleteObj = notification.getCompleteObject();

        // retry when IdcOptimisticLockException occurs
        int optimisticLockRetryCount = 0;
        // With the default of 5, a notification gets at most five attempts. A configured value of
        // zero or less skips processing entirely.
        while (optimisticLockRetryCount < optimisticLockMaxRetry) {
            try {
                if (SingleLegOrder.class.isAssignableFrom(notification.getDataObjectType())) {
                    transformAndPersist(notification, (SingleLegOrder) notificationCompleteObj);
                } else if (SingleLegTrade.class.isAssignableFrom(notification.getDataObjectType())) {
                    transformAndPersist(notification, (SingleLegTrade) notificationCompleteObj);
                } else {
                    // An unsupported type is logged, then falls through to the metrics log and
                    // break, so it is not retried.
                    LOG.error("Unsupported MIS notification object: " + notificationCompleteObj.getClass().getName() + " " + notification.toString());
                }
                performanceMetrics.setTotalTime(System.currentTimeMillis() - startTime);
                METRICS_LOG.info(performanceMetrics.getMetrics(notification));
                break;
            } catch (IdcOptimisticLockException ole) {
                String details = ole.getDetailMessage();
                if (OptimisticLockException.class.isAssignableFrom(ole.getClass())) {
                    OptimisticLockException ope = (OptimisticLockException) (Object) ole;
                    details += "' query='" + ope.getQuery().toString();
                }
                // If every attempt hits a lock conflict, the loop ends with only these warnings
                // and no metrics line.
                optimisticLockRetryCount++;
                LOG.warn("IdcOptimisticLockException occurred: '" + details + "' retry count=" + optimisticLockRetryCount + " " + notification.toString());
                // Reset so that the total logged after a later success covers only that final
                // attempt.
                startTime = System.currentTimeMillis();
            } catch (Exception e) {
                // Any other failure is logged once with no retry. This includes the
                // NullPointerException raised for an unmatched event code or a missing id.
                LOG.error(notification.toString(), e);
                break;
            }
        }
    }

    /**
     * Maps the notification's code through ApplicationEventCodes.fromCode and turns an unmatched
     * code into a NullPointerException, which handle treats as not retryable.
     */
    private ApplicationEventCodes getApplicationEventCodes(Notification notification) throws NullPointerException {
        ApplicationEventCodes appEventCode = ApplicationEventCodes.fromCode(notification.getAppEventCode());
        if (appEventCode == null) {
            throw new NullPointerException("appEventCode");
        }
        return appEventCode;
    }

    private void commitTransaction(IdcTransaction tx, Notification notification, String recordClassName) {
        long commitStartTime = System.currentTimeMillis();
        tx.commit();
        long commitTime = System.currentTimeMillis() - commitStartTime;
        MISPerformanceMetrics performanceMetrics = (MISPerformanceMetrics) notification.getHandlerPerformanceMetrics();
        performanceMetrics.setTargetDbCommitTime(commitTime);
        String msg = "Committed " + recordClassName + " (took " + commitTime + " millisec) " + notification.toString();
        // Exceeding the limit only changes the log level. With the default of 90000, a 95000 ms
        // commit logs an ALERT warning, while a 400 ms commit logs at info.
        if (commitTime > commitTimeMaxMilliSeconds) {
            LOG.warn("ALERT: Database commit took abnormally long. " + msg);
        } else {
            LOG.info(msg);
        }
    }

    private void transformAndPersist(Notification notification, SingleLegOrder singleLegOrder) throws Exception {

        // discard failed order
        ApplicationEventCodes appEventCode = getApplicationEventCodes(notification);
        // Failed orders return before any lookup or transaction, so nothing is written or cached
        // for them.
        if (appEventCode == ApplicationEventCodes.EVENT_ESP_ORDER_FAILED) {
            LOG.info("Discarding failed singleLegOrder " + notification.toString());
            return;
        }

        MISPerformanceMetrics performanceMetrics = (MISPerformanceMetrics) notification.getHandlerPerformanceMetrics();
        String namespace = notification.getNamespace();

        // get existing request or create new
        String orderId = singleLegOrder.get_id();
        if (orderId == null) {
            throw new NullPointerException("orderId");
        }
        RequestC req = singleLegOrderTransformer.getPersistentRequestRecord(namespace, orderId, appEventCode, performanceMetrics);

        // create transaction and add iDC readonly domain classes
        IdcTransaction tx = IdcSessionManager.getInstance().newTransaction(singleLegOrder.getUser());
        singleLegOrderTransformer.addReadOnlyClasses(tx);

        // register persistent request into transaction
        RequestC registeredRequest = (RequestC) req.getRegisteredObject();

        // transform request record
        registeredRequest.setSpaces(true);
        long startTransformTime = System.currentTimeMillis();
        singleLegOrderTransformer.transform(registeredRequest, singleLegOrder, appEventCode);
        performanceMetrics.setTransformTime(System.currentTimeMillis() - startTransformTime);
        commitTransaction(tx, notification, "RequestC");
        // Reached only if commit returns. A commit exception skips this line and leaves the cache
        // as it was. The loaded req, not the registered copy, is what gets stored.
        requestExpirableCache.add(req);
    }

    private void transformAndPersist(Notification notification, SingleLegTrade singleLegTrade) throws Exception {

        // discard failed trade
        ApplicationEventCodes appEventCode = getApplicationEventCodes(notification);
        // Failed trades likewise return before any lookup, transaction or cache write.
        if (appEventCode == ApplicationEventCodes.EVENT_ESP_TRADE_FAILED) {
            LOG.info("Discarding failed singleLegTrade " + notification.toString());
            return;
        }

        MISPerformanceMetrics performanceMetrics = (MISPerformanceMetrics) notification.getHandlerPerformanceMetrics();
        String namespace = notification.getNamespace();

        // get existing trade or create new
        String tid = singleLegTrade.get_id();
        if (tid == null) {
            throw new NullPointerException("tid");
        }
        FXSingleLeg fxSingleLeg = singleLegTradeTransformer.getPersistentTradeRecord(namespace, tid, appEventCode, performanceMetrics);

        // create transaction and add iDC readonly domain classes
        IdcTransaction tx = IdcSessionManager.getInstance().newTransaction(singleLegTrade.getUser());
        singleLegTradeTransformer.addReadOnlyClasses(tx);

        // register persistent trade into transaction
        FXSingleLeg registeredFXSingleLeg = (FXSingleLeg) fxSingleLeg.getRegisteredObject();

        // transform trade record
        registeredFXSingleLeg.setSpaces(true);
        long startTransformTime = System.currentTimeMillis();
        singleLegTradeTransformer.transform(namespace, (FXSingleLegC) registeredFXSingleLeg, singleLegTrade, appEventCode);
        performanceMetrics.setTransformTime(System.currentTimeMillis() - startTransformTime);
        // Applied to the registered copy, which the commit writes.
        modifyCoverTradeForSTP(registeredFXSingleLeg, singleLegTrade);

        // verify or cancel the trade when netting is not required
        if (singleLegTrade.getMatchEvent().isNettingRequired() == false) {
            // Runs only when the match event needs no netting. The listed codes trigger verify or
            // cancel; any other code commits the transformed record without either.
            switch (appEventCode) {
                case EVENT_ESP_TRADE_CREATED_VERIFIED:
                case EVENT_ESP_TRADE_VERIFIED:
                case EVENT_ESP_TRADE_NET:
                    // The commit handler receives the loaded fxSingleLeg, while verifyTrade and
                    // cancelTrade act on the registered copy.
                    tx.addCommitHandler(new FinXMLHandler(fxSingleLeg));
                    TradeServiceTransactionFunctor.verifyTrade(registeredFXSingleLeg);
                    break;
                case EVENT_ESP_TRADE_CANCEL:
                    tx.addCommitHandler(new FinXMLHandler(fxSingleLeg));
                    TradeServiceTransactionFunctor.cancelTrade(registeredFXSingleLeg);
                    break;
                case EVENT_ESP_NET_TRADE_CANCEL:
                    tx.addCommitHandler(new FinXMLHandler(fxSingleLeg));
                    // The only difference from the EVENT_ESP_TRADE_CANCEL branch is this NetTrade
                    // attribute, set to true on the transaction.
                    tx.setAttribute("NetTrade", true);
                    TradeServiceTransactionFunctor.cancelTrade(registeredFXSingleLeg);
                    break;
            }
        }
        commitTransaction(tx, notification, "FXSingleLegC");
        // As with orders, the loaded record is cached only after commit returns without throwing.
        singleLegExpirableCache.add(fxSingleLeg);
    }

    private void modifyCoverTradeForSTP(FXSingleLeg trd, SingleLegTrade singleLegTrade) {
        CoveredTradeDescriptor coveredTradeDescriptor = singleLegTrade.getCoveredTrade();
        // All three values must be non-null. With no descriptor, no trade reference, or no covered
        // net trade id on the order request, the record is left as transformed.
        if (coveredTradeDescriptor != null && coveredTradeDescriptor.getTradeRef() != null && singleLegTrade.getOrderRequest().getCoveredNetTradeId() != null) {
            // for a covered trade, set the covered net trade id on the record
            trd.setCoveredTradesNetTradeId(singleLegTrade.getOrderRequest().getCoveredNetTradeId());
        }
    }
}
