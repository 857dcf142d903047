/*
 * Attaches the full DealingModel object to a notification: preProcess looks it up in the
 * dealing-model spaces cache by metaspace, namespace, space, object id, class and version, then
 * stores it with setCompleteObject. shouldHandle decides which notifications qualify and remembers
 * each accepted data-object class by name. Later notifications of that type then skip the
 * isAssignableFrom check. It also records the notification's serialization view class. If the
 * first lookup returns null, the lookup is retried up to NUM_ATTEMPTS times, refreshing cluster
 * metadata and waiting longer before each retry.
 */
package com.galtaren.notifications.util;

import com.galtaren.is.spaces.fx.persistence.DealingModelSpacesCacheManager;
import com.galtaren.is.spaces.fx.persistence.DealingModelTradeHelper;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.model.dealing.DealingModel;
import com.galtaren.spaces.Metaspaces;
import com.galtaren.spaces.cache.SpacesCacheManager;
import com.galtaren.spaces.notification.Notification;
import com.galtaren.spaces.notification.NotificationPreProcessor;
import com.galtaren.spaces.serialize.SerializationView;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DealingModelPreProcessor implements NotificationPreProcessor {
	private ConcurrentMap<String, Class> allDealingModelClasses;
	private ConcurrentMap<String, Class<? extends SerializationView>> viewClasses;

	private Log logger = LogFactory.getLog(DealingModelPreProcessor.class);
	private SpacesCacheManager<DealingModel> spacesCacheManager;

	/**
	 * Number of retries after the first failed cache lookup.
	 */
	private final int NUM_ATTEMPTS = 3;
	
	public DealingModelPreProcessor() {
		allDealingModelClasses = new ConcurrentHashMap<String, Class>();
		viewClasses = new ConcurrentHashMap<String, Class<? extends SerializationView>>();
		spacesCacheManager = (SpacesCacheManager<DealingModel>) DealingModelSpacesCacheManager.getInstance();
	}

	/**
	 * Preprocess notifications only for complete objects of type {@link DealingModel}
	 */
	public void preProcess(Notification notification) {
		if (shouldHandle(notification)) {
			if (logger.isDebugEnabled())
				logger.debug("DMPPC.preProcess=> " + notification);
			// shouldHandle has just put this type into the map, so the class found here is not
			// null.
			Class cls = allDealingModelClasses.get(notification.getDataObjectType()
					.getName());
			long versionId = notification.getObjectVersion();

			//by default the object is from the cache
			Object obj = spacesCacheManager.getCachedObject(notification.getMetaspace(),
					notification.getNamespace(), notification.getSpace(), notification.getObjectId(), cls, versionId);
			if (obj == null) {
				// The waits grow linearly, 1 s, 2 s, then 3 s, so a lookup that keeps returning
				// null costs about 6 s of sleep before obj is left null.
				for (int i=1;i<=NUM_ATTEMPTS;i++){
					//refresh cluster metadata before retrying
					Metaspaces.getInstance().refreshClusterMetadata();
					//start with 1 second for first wait and increment to upto 3 seconds for subsequent waits
					try {
						logger.info("Record from database is null, reattempting: " + i);
						Thread.sleep(i*1000);
						
						obj = spacesCacheManager.getCachedObject(notification.getMetaspace(),
								notification.getNamespace(), notification.getSpace(), notification.getObjectId(), cls, versionId);
						
						if (obj != null) break; //break if found, otherwise go again
					} catch (InterruptedException ie) {
						logger.error("DealingModelPreProcessor.preProcess() interrupted while waiting for quering :" + notification.getMetaspace() 
								+ ":" + notification.getNamespace() + ":" +notification.getSpace() + ":" + notification.getObjectId() + ":" + cls.getName());
						// Restores the interrupt flag and stops retrying, leaving obj as it was.
						Thread.currentThread().interrupt();
						break;
					}
				}
			}

			if (obj instanceof DealingModel) {
				DealingModel dealingModel = (DealingModel) obj;
				
				// A cached version older than the notification's is logged as an error, with
				// version 0 shown as BLANK; a newer one is logged only at info. For example,
				// notification version 5 with cache version 4 logs an error, while cache version 6
				// logs info, and in both cases the object is still attached.
				if (dealingModel.getVersionId() < versionId)
					logger.error("Version mismatch, version in Notification: " + versionId + " DB version: " + (dealingModel.getVersionId()==0 ? "BLANK" : dealingModel.getVersionId()));
				else if (dealingModel.getVersionId() != versionId) //log the mismatch
					logger.info("Version mismatch, version in Notification: " + versionId + " DB version: " + dealingModel.getVersionId());
			}

			// update the object if there are transient values cached locally
			DealingModelTradeHelper.updateWithTransients(obj);
			if (logger.isDebugEnabled())
				logger.debug("DMPPC.preProcess==> from Cache: " + obj);
			if (logger.isDebugEnabled())
				logger.debug("DMPPC.preProcess==> after merge: " + obj);
			
			// This runs even when obj is still null after all retries, so later handlers can
			// receive a null complete object.
			notification.setCompleteObject(obj);
		}
	}

	/**
	 * Adds the notification to list to be processed by this pre-processor if it is of DealingModel
	 * 
	 * @param notification
	 * @return
	 */
	private boolean shouldHandle(Notification notification) {
		
		// Fast path for types already accepted before, which skips the isAssignableFrom check.
		if (allDealingModelClasses.containsKey(notification.getDataObjectType().getName())) {
			addSerializationView(notification);
			return true;
		}
		// An exception thrown by the type check below is logged at debug level, and the
		// notification is not handled.
		try {
			Class cls = notification.getDataObjectType();
			if (!DealingModel.class.isAssignableFrom(cls))
				return false;
			// putIfAbsent keeps the first class stored under a name when several threads accept
			// the same type at once.
			allDealingModelClasses.putIfAbsent(notification.getDataObjectType()
					.getName(), cls);
			addSerializationView(notification);
			return true;
		} catch (Exception e) {
			if (logger.isDebugEnabled())
				logger.debug("DealingModelPreProcessor=> not processing notification"
						+ notification);
			return false;
		}
	}

	/**
	 * Stores the view class under its name the first time it appears; a notification without a
	 * view is only logged at debug level.
	 */
	private void addSerializationView(Notification notification) {
		// The serialization view may not be set in the notification.
		if (notification.getSerializationView() == null) {
			logger.debug("NO Serialization view Class found for record"
					+ notification);
			return;
		}
		String strClass = notification.getSerializationView().getName();
		if (viewClasses.containsKey(strClass))
			return;
		if (strClass != null) {
			try {
				Class viewClass = notification.getSerializationView();
				viewClasses.putIfAbsent(strClass, viewClass);
			} catch (Exception ex) {
				logger.error(
						"Unable to find a serialization view for the ObjectSerializationViewclass: "
								+ strClass, ex);
			}
		}
	}
}
