/*
 * At startup, when spaces are enabled, reads two metaspace property sets to choose which
 * notification handlers run and under which handler group. It then subscribes each chosen handler
 * with a Filter on the NotificationManager singleton and registers the CANCEL and AMEND remote
 * trade functors. selectNotificationHandlers fills the handle* flags and handlerGroupNameFor*
 * fields; configureNotifications and the two setup helpers read them and add to handlerSubscribers
 * for every subscribe call. The notifier thread pool and receiver start only after all
 * subscriptions are made, and only if that count is above zero.
 */
package com.galtaren.notifications;

import com.galtaren.finance.trade.functor.TradeRemoteNotificationFunctorServerC;
import com.galtaren.is.functor.TradeAmendNotificationFunctorC;
import com.galtaren.is.spaces.fx.persistence.PersistenceServiceFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.notifications.authtoken.AuthTokenNotificationHandler;
import com.galtaren.notifications.chiefdealer.dealorder.CDQPersistenceNotificationHandler;
import com.galtaren.notifications.credit.CreditNotificationHandler;
import com.galtaren.notifications.email.EmailNotificationHandler;
import com.galtaren.notifications.gm.GMNotificationHandler;
import com.galtaren.notifications.mis.MISNotificationHandler;
import com.galtaren.notifications.stp.STPNotificationHandler;
import com.galtaren.notifications.tradeTicker.TradeTickerNotificationHandler;
import com.galtaren.notifications.util.DealingModelPreProcessor;
import com.galtaren.spaces.config.MetaspacesConfigMBean;
import com.galtaren.spaces.config.MetaspacesConfigMBeanImpl;
import com.galtaren.spaces.notification.Filter;
import com.galtaren.spaces.notification.Notification;
import com.galtaren.spaces.notification.NotificationHandler;
import com.galtaren.spaces.notification.NotificationManager;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;
import java.util.Properties;

public class NotificationRegistrationStartup implements StartupTask {
  private static Log log = LogFactory.getLog(NotificationRegistrationStartup.class.getName());

  /**
   * Each holds the listener group name under which the matching handler subscribes. Only
   * selectNotificationHandlers sets them, and they stay null when no group properties exist and
   * every handler is enabled by default.
   */
  private String handlerGroupNameForSTP;
  private String handlerGroupNameForGM;
  private String handlerGroupNameForCredit;
  private String handlerGroupNameForFXIChiefDealer;
  private String handlerGroupNameForMIS;
  private String handlerGroupNameForEmail;
  private String handlerGroupNameForDoNothing;
  private String handlerGroupNameForTradeTicker;
  private String handlerGroupNameForDealOrderPersistence;
  private String handlerGroupNameForAuthtoken;

  /**
   * Enablement flags read by configureNotifications; all start false and only
   * selectNotificationHandlers sets them true.
   */
  private boolean handleSTPNotifications = false;
  private boolean handleGMNotifications = false;
  private boolean handleCreditNotifications = false;
  private boolean handleMISNotifications = false;
  private boolean handleEmailNotifications = false;
  private boolean handleDoNothingNotifications = false;
  private boolean handleTradeTickerNotifications = false;
  private boolean handleDealOrderPersistence = false;
  private boolean handleAuthTokenNotifications = false;

  /**
   * Counts subscribe calls rather than handlers: MIS and DealOrderPersistence each add 2, so
   * enabling STP and MIS gives 3. A value of zero stops the notifier from starting.
   */
  private int handlerSubscribers = 0;

  /**
   * Startup method used to start the Metaspace Notification Listener if and only if
   * Integral Spaces is enabled.
   *
   * @param aName Unused
   * @param args Unused
   * @return null, always
   */
  public String startup(String aName, Hashtable args) {
    log.info("Starting spaces notification startup");

    // With spaces disabled nothing is subscribed or registered; the method only logs and returns
    // null.
    if (ConfigurationFactory.getServerMBean().isIntegralSpacesEnabled()) {
      try {
        // configureNotifications returns normally when handler selection fails, so the functors
        // below are still registered; only an exception from it skips them.
        configureNotifications();

        // Setup functor for Cancel
        TradeRemoteNotificationFunctorServerC.getInstance()
            .addTradeRemoteNotificationFunctor("CANCEL", TradeAmendNotificationFunctorC.class);

        TradeRemoteNotificationFunctorServerC.getInstance()
            .addTradeRemoteNotificationFunctor("AMEND", TradeAmendNotificationFunctorC.class);

        log.info("Ended spaces notification startup");
      } catch (Exception ex) {
        log.error("startup: Error in registering notifications at startup.", ex);
      }
    }

    return null;
  }

  /**
   * Configure the Metaspaces Notification system for the Listener. Decides which notification
   * handlers should be fired and then subscribes and starts on that basis.
   *
   * @throws Exception in unrecoverable situations.
   */
  private void configureNotifications() throws Exception {
    // Must run first because it sets the flags and group names that every branch below reads. On
    // false nothing is subscribed.
    if (!selectNotificationHandlers()) {
      log.error("Fail to configure notification listener");
      return;
    } else {
      log.info("Successfully configured notification listener");
    }

    // The pre-processor and every subscription below go to this one singleton manager.
    NotificationManager notificationManager = NotificationManager.getInstance();
    // registering the pre-processor
    notificationManager.setNotificationPreProcessor(new DealingModelPreProcessor());
    // registering the listeners
    Filter allMatchFilter = new Filter("*", "*", "*", "*", "*", "*");

    // The STP filter fixes only the first field, the trading metaspace name, and leaves the other
    // five as "*". TradeTicker and Email also fix the third field to "TRADE" and share that filter
    // shape, each under its own group name.
    if (handleSTPNotifications) {
      // STP
      Filter filter = new Filter(PersistenceServiceFactory.getTradingMetaspaceName(), "*", "*", "*", "*", "*");
      notificationManager.subscribe(filter, handlerGroupNameForSTP, new STPNotificationHandler());
      handlerSubscribers++;
    }

    if (handleTradeTickerNotifications) {
      Filter filter = new Filter(PersistenceServiceFactory.getTradingMetaspaceName(), "*", "TRADE", "*", "*", "*");
      notificationManager.subscribe(filter, handlerGroupNameForTradeTicker, new TradeTickerNotificationHandler());
      handlerSubscribers++;
    }

    if (handleMISNotifications) {
      setupMISNotificationHandler(notificationManager);
    }

    // GM and DoNothing subscribe with allMatchFilter, which has "*" in all six fields.
    if (handleGMNotifications) {
      // GM
      notificationManager.subscribe(allMatchFilter, handlerGroupNameForGM, new GMNotificationHandler());
      handlerSubscribers++;

    }

    // Credit filters on the credit metaspace with "CREDIT" in the third field; AuthToken below
    // uses the user-session metaspace with "AUTHTOKEN".
    if (handleCreditNotifications) {
      Filter filter = new Filter(PersistenceServiceFactory.getCreditMetaspaceName(), "*", "CREDIT", "*", "*", "*");
      notificationManager.subscribe(filter, handlerGroupNameForCredit, new CreditNotificationHandler());
      handlerSubscribers++;
    }

    if (handleDealOrderPersistence) {
      setupDealOrderPersistenceHandler(notificationManager);
    }

    if (handleEmailNotifications) {
      Filter filter = new Filter(PersistenceServiceFactory.getTradingMetaspaceName(), "*", "TRADE", "*", "*", "*");
      notificationManager.subscribe(filter, handlerGroupNameForEmail, new EmailNotificationHandler());
      handlerSubscribers++;
    }

    if (handleAuthTokenNotifications) {
      Filter filter = new Filter(PersistenceServiceFactory.getUserSessionMetaspaceName(), "*", "AUTHTOKEN", "*", "*", "*");
      notificationManager.subscribe(filter, handlerGroupNameForAuthtoken, new AuthTokenNotificationHandler());
      handlerSubscribers++;
    }

    if (handleDoNothingNotifications) {
      // DoNothing
      notificationManager.subscribe(allMatchFilter, handlerGroupNameForDoNothing, new DoNothingNotificationHandler());
      handlerSubscribers++;
    }

    // Zero means no flag led to a subscription, so neither the thread pool nor the receiver is
    // created. When the count is positive, the pool is created before the receiver is set up.
    if (handlerSubscribers > 0) {
      // Start notifying
      notificationManager.newNotifierThreadPool();
      notificationManager.getNotificationTransport().setUpReceiver();
    } else {
      log.error("Notification listener was not started as there are no subscribers ");
    }
  }

  /**
   * Protect against any silly configuration errors in the Listener system. The Metaspaces
   * config provides an interface to expose a list of handler groups that the Listener wants to fire. This
   * method checks for the presence and validity of those configured groups and flags important data like which
   * filters should be set up. <br/>
   *
   * @return false if unrecoverable faults in the Listener config have been picked up, true otherwise.
   */
  private boolean selectNotificationHandlers() {
    // Both property sets come from the MetaspacesConfigMBean singleton. handlerGroupProps maps
    // Idc.Metaspaces.Notifications.HandlerGroup.<group> keys to space-separated handler names, and
    // listenerHandlerProps names the groups this listener joins.
    MetaspacesConfigMBean mBean = MetaspacesConfigMBeanImpl.getInstance();
    Properties handlerGroupProps = mBean.getNotificationHandlerGroupProperties();
    Properties listenerHandlerProps = mBean.getNotificationListenerHandlerGroupsProperty();

    // An absent key yields "", which splits to one empty group name. That name only matches a key
    // equal to the bare HandlerGroup. prefix; otherwise the method returns false.
    String listenerHandlerGroups = listenerHandlerProps.getProperty("Idc.Metaspaces.Notifications.Listener.HandlerGroups", "");
    boolean noHandlerGroupProps = handlerGroupProps.isEmpty();
    boolean noListenerHandlerProps = listenerHandlerProps.isEmpty();

    // There are four cases. Both sets empty enables every handler with null group names and
    // returns true. Only handler groups empty, or only listener groups empty, returns false. Both
    // present falls through to the matching loop.
    if (noHandlerGroupProps) {
      if (noListenerHandlerProps) {
        handleSTPNotifications = true;
        handleGMNotifications = true;
        handleCreditNotifications = true;
        handleMISNotifications = true;
        handleEmailNotifications = true;
        handleDoNothingNotifications = true;
        handleTradeTickerNotifications = true;
        handleDealOrderPersistence = true;
        handleAuthTokenNotifications = true;

        log.info("All notification handlers are supported, neither Idc.Metaspaces.Notifications.HandlerGroup.* properties nor"
            + " Idc.Metaspaces.Notifications.Listener.HandlerGroups property defined");
        return true;
      }

      log.error("No Idc.Metaspaces.Notifications.HandlerGroup.* properties defined to match desired handler groups " + "'" + listenerHandlerGroups + "'");
      return false;
    } else if (noListenerHandlerProps) {
      log.error("Idc.Metaspaces.Notifications.HandlerGroup.* properties are defined, expecting" + " notification listener handler group(s)");
      return false;
    }

    // Groups are split on single spaces, so two adjacent spaces also produce an empty name.
    // Example: listener groups "A B" with HandlerGroup.A="STP GM" and HandlerGroup.B="Credit"
    // enables STP and GM under group A and Credit under group B.
    for (String desiredHandlerGroup : listenerHandlerGroups.split(" ")) {
      boolean found = false;
      for (String availableGroupName : handlerGroupProps.stringPropertyNames()) {
        if (("Idc.Metaspaces.Notifications.HandlerGroup." + desiredHandlerGroup).equals(availableGroupName)) {
          found = true;
          // Handler names are matched case-sensitively, and unknown names are skipped without
          // error. If a handler appears in two listened groups, the later group in the listener
          // list overwrites its group name.
          String[] handlers = handlerGroupProps.getProperty(availableGroupName).split(" ");
          for (String handler : handlers) {
            if (handler.equals("STP")) {
              handlerGroupNameForSTP = desiredHandlerGroup;
              handleSTPNotifications = true;
            } else if (handler.equals("GM")) {
              handlerGroupNameForGM = desiredHandlerGroup;
              handleGMNotifications = true;
            } else if (handler.equals("Credit")) {
              handlerGroupNameForCredit = desiredHandlerGroup;
              handleCreditNotifications = true;
            } else if (handler.equals("MIS")) {
              handlerGroupNameForMIS = desiredHandlerGroup;
              handleMISNotifications = true;
            } else if (handler.equals("Email")) {
              handlerGroupNameForEmail = desiredHandlerGroup;
              handleEmailNotifications = true;
            } else if (handler.equals("DoNothing")) {
              handlerGroupNameForDoNothing = desiredHandlerGroup;
              handleDoNothingNotifications = true;
            } else if (handler.equals("TradeTicker")) {
              handlerGroupNameForTradeTicker = desiredHandlerGroup;
              handleTradeTickerNotifications = true;
            } else if (handler.equals("DealOrderPersistence")) {
              handlerGroupNameForDealOrderPersistence = desiredHandlerGroup;
              handleDealOrderPersistence = true;
            } else if (handler.equals("AuthToken")) {
              handlerGroupNameForAuthtoken = desiredHandlerGroup;
              handleAuthTokenNotifications = true;
            }
          }
          break;
        }
      }

      // One undefined group fails the whole selection, though flags set for earlier groups stay
      // true. configureNotifications still subscribes nothing because it returns on false.
      if (!found) {
        log.error("Notification server attempting to listen on undefined handler group " + desiredHandlerGroup);
        return false;
      }
    }

    log.info("Listening on notification handling groups '" + listenerHandlerGroups + "'");
    return true;
  }

  /**
   * Subscribes one CDQPersistenceNotificationHandler twice under the DealOrderPersistence group,
   * for "ORDERREQUEST" and for "TRADE" in the third field of a trading-metaspace filter, and adds
   * 2 to the subscription count.
   */
  private void setupDealOrderPersistenceHandler(NotificationManager notificationManager) {
    CDQPersistenceNotificationHandler dealOrderNotificationHandler = new CDQPersistenceNotificationHandler();
    // initialize is called once before either subscription, so both subscriptions share one
    // initialized instance.
    dealOrderNotificationHandler.initialize();

    Filter filter = new Filter(PersistenceServiceFactory.getTradingMetaspaceName(), "*", "ORDERREQUEST", "*", "*", "*");
    notificationManager.subscribe(filter, handlerGroupNameForDealOrderPersistence, dealOrderNotificationHandler);

    filter = new Filter(PersistenceServiceFactory.getTradingMetaspaceName(), "*", "TRADE", "*", "*", "*");
    notificationManager.subscribe(filter, handlerGroupNameForDealOrderPersistence, dealOrderNotificationHandler);

    handlerSubscribers += 2;
  }

  /**
   * Same pattern as the deal-order setup: one initialized MISNotificationHandler is subscribed to
   * ORDERREQUEST and TRADE under the MIS group.
   */
  private void setupMISNotificationHandler(NotificationManager notificationManager) {
    MISNotificationHandler misNotificationHandler = new MISNotificationHandler();
    misNotificationHandler.initialize();

    Filter filter = new Filter(PersistenceServiceFactory.getTradingMetaspaceName(), "*", "ORDERREQUEST", "*", "*", "*");
    notificationManager.subscribe(filter, handlerGroupNameForMIS, misNotificationHandler);

    filter = new Filter(PersistenceServiceFactory.getTradingMetaspaceName(), "*", "TRADE", "*", "*", "*");
    notificationManager.subscribe(filter, handlerGroupNameForMIS, misNotificationHandler);

    handlerSubscribers += 2;
  }

  /**
   * Receives every notification under the DoNothing group and does nothing beyond a debug log of
   * each one.
   */
  private static class DoNothingNotificationHandler implements NotificationHandler {

    public void handle(Notification notification) {
      // The guard skips building the message string when debug logging is off.
      if (log.isDebugEnabled()) {
        log.debug("Notification " + notification);
      }
    }
  }
}
