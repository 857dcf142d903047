package com.galtaren.stpClient.mq;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This is the factory class responsible for creating MQ manager instances. It is a singleton class. 
 * 
 */
public class MQFactory {
	
	/**
	 * The singleton instance of MQFactory
	 */
	private static MQFactory mqFactory = null;
	
	private static Logger log = Logger.getLogger(MQFactory.class);
	
	/**
	 * Always private to enforce Singleton creation
	 */
	private MQFactory(){		
	}

	/**
	 * Factory method used to create an instance of MQFactory.
	 */
	public static MQFactory createInstance() {
		// Not synchronized, so concurrent first calls can create more than one factory.
		if (mqFactory == null) {		
			mqFactory = new MQFactory();
		}
		return mqFactory;
	}
	
	/**
	 * Releases the MQFactory instance when no MQ managers are held.
	 */	
	public static void release() {
		// The instance is kept while any manager is registered; managerMap is static, so managers
		// survive a release and re-create.
		if (mqFactory != null &&  managerMap.size() == 0){
			mqFactory = null;
			log.debug("MQFactory Instance Released");
		}	
		
	}

	/**
	 * Creates a new MQ manager instance, Sonic for type "SONIC" and IBM otherwise
	 * @return IMQManager new instance of MQManager
	 */
	public IMQManager getMQManager(String type) {
		IMQManager iMQManager = null;
		// Any type other than SONIC, including a mismatch in spelling, yields an IBMMQManager; a
		// null type throws.
		if(type.equalsIgnoreCase("SONIC")){
			iMQManager = new SonicMQManager();
		}else{
			iMQManager = new IBMMQManager();
		}
		
		managerMap.put(iMQManager, iMQManager);
		return iMQManager;
	}

	/**
	 * Releases an MQ manager instance
	 * @param mqManager instance of MQManager to be released
	 */
	public boolean releaseMQManager(IMQManager  mqManager) {
		boolean retValue = false;
		try{
			if(mqManager != null){
				// Removed from the map before disconnect, so a failing disconnect still
				// unregisters the manager.
				managerMap.remove(mqManager );
				mqManager.disconnect();
			}
			retValue = true;
		}catch(Exception exp){
			log.error("MQFactory.releaseMQManager: Error while releasing IMQManager",exp);
		}
		return retValue ;
	}
	
	/**
	 * Map holding all created IMQManager objects
	 */
	private static Map managerMap = Collections.synchronizedMap(new HashMap());
}
