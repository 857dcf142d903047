package com.galtaren.notifications.credit;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.creditLimit.CreditMessageEvent;
import com.galtaren.finance.creditLimit.CreditUtilization;
import com.galtaren.finance.creditLimit.CreditUtilizationEvent;
import com.galtaren.finance.creditLimit.SpaceCreditUtilizationEventC;
import com.galtaren.finance.creditLimit.configuration.CreditConfigurationFactory;
import com.galtaren.finance.creditLimit.functor.CreditUtilizationCacheSynchronizeNotificationFunctorC;
import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.is.common.util.ISTransactionManager;
import com.galtaren.is.common.util.ISUtilImpl;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.session.IdcTransaction;
import com.galtaren.spaces.notification.Notification;
import com.galtaren.spaces.notification.NotificationHandler;

import java.util.EnumMap;
import java.util.HashMap;

/**
 * This handler parse the incoming credit notification,
 * and parse it into the remote functor call for credit event.
 * 
 */
public class CreditNotificationHandler implements NotificationHandler
{

	/**
	 * Logger
	 */
	private static Log log = LogFactory.getLog(CreditNotificationHandler.class);

	/**
	 * EnumMap of Credit Event to String
	 */
	private final static EnumMap<ApplicationEventCodes, String> creditEventTranslation = new EnumMap<ApplicationEventCodes, String>(ApplicationEventCodes.class);
	
	/**
	 * initialize enumMap
	 */
	static
	{
		creditEventTranslation.put(ApplicationEventCodes.EVENT_ESP_CREDIT_TAKE, CreditMessageEvent.USE.getName());
		creditEventTranslation.put(ApplicationEventCodes.EVENT_ESP_CREDIT_UNDO,
				CreditMessageEvent.REMOVE.getName());
		creditEventTranslation.put(ApplicationEventCodes.EVENT_ESP_CREDIT_UPDATE,
				CreditMessageEvent.UPDATE.getName());
	}

	/**
	 * This handler parse the incoming credit notification,
	 * and parse it into the remote functor call for credit event.
	 */
	public void handle(Notification notification)
	{
		if (log.isDebugEnabled())
		{
			log.debug(notification.toString());
		}
		try
		{
			
			// The remote functor sync is gated by configuration; when it is disabled every
			// notification is ignored, whatever its type.
			if (CreditConfigurationFactory.getCreditConfigurationMBean()
					.isCreditCurrencyPositionSyncRemoteFunctorEnabled())
			{
				if (CreditUtilizationEvent.class.isAssignableFrom(notification.getDataObjectType()))
				{

					// An event code with no entry in the translation map gives a null event name,
					// which is still passed on and put into the properties map as null.
					ApplicationEventCodes aec = ApplicationEventCodes
							.fromCode(notification.getAppEventCode());
					processCreditUtilizationEvent(
							(CreditUtilizationEvent) notification.getCompleteObject(),
							creditEventTranslation.get(aec));
				}
			}
		}
		catch (Exception e)
		{
			// Any failure, including a missing cached entity or a failed cast, is logged and not
			// rethrown.
			log.error("Error handling credit notification " + notification, e);
		}

	}

	/**
	 * This method creates remote functor for credit messgae.
	 * 
	 * @param cue
	 *            the credit notification to be sent in remote functor
	 * @param event
	 *            {@link CreditMessageEvent}
	 */
	private void processCreditUtilizationEvent(CreditUtilizationEvent cue, String event)
	{
		// The cast assumes every credit utilization event arriving here is the space
		// implementation; any other type throws ClassCastException, caught in handle.
		SpaceCreditUtilizationEventC spaceCue = (SpaceCreditUtilizationEventC) cue;
		
		HashMap<String,Object> propertiesMap = new HashMap<String,Object>(4);

		
        log.info("Processing CREDIT message for guid " + cue.getGUID() + " and event " +event);           
		// This flag is set so that the functor runs on remote peers only.
		propertiesMap.put("idc_handler_remote_only", "1");
		LegalEntity legalEntity = cue.getLegalEntity();
		propertiesMap.put("CreditProviderOrganization",legalEntity.getOrganization().getShortName());
		propertiesMap.put("CreditCounterparty", cue.getTradingParty().getShortName());
		propertiesMap.put("event", event);       
		propertiesMap.put("Namespace", cue.getNamespace().getShortName());
		propertiesMap.put("SPACES_ENABLED", Boolean.toString(true));
		long []cuObjectIds=new long[1];
		String[] guids=new String[1];
		int index=0;
		// look up the cached credit utilization by the object id of the one carried in the event
		CreditUtilization seCu=cue.getCreditUtilization();
		// The id sent is the one from the reference data cache, not from the event's own object;
		// if the cache has no entry this throws NullPointerException before any transaction
		// starts.
		CreditUtilization dbCu=ReferenceDataCacheC.getInstance().getEntityByObjectId(seCu.getObjectID(),CreditUtilization.class);
		// The arrays hold exactly one entry, at index 0, pairing this utilization id with this
		// event's GUID.
		cuObjectIds[index]=dbCu.getObjectID(); 
		guids[index]=cue.getGUID();
		propertiesMap.put("CreditUtilization", cuObjectIds);
		propertiesMap.put("CreditUtilizationEvent", guids);
		propertiesMap.put("PeerVirtualServer", spaceCue.getVirtualServer());

		// The default user is set before starting the transaction so the transaction has a user
		// context.
		ISTransactionManager.setUser(ISUtilImpl.getInstance().getDefaultUser());
		IdcTransaction tx = ISTransactionManager.startTransaction("CreditNotificationHandler");
		tx.addRemoteFunctor(CreditUtilizationCacheSynchronizeNotificationFunctorC.class.getName(),
				propertiesMap);
		// The remote functor is only dispatched as part of ending the transaction; a failure
		// before this line sends nothing.
		ISTransactionManager.endTransaction(tx, "CreditNotificationHandler");
	}
}
