/*
 * Invalidates a CAS token named by an authentication-token notification, but only while CAS client
 * SSO is enabled in configuration.
 */
package com.galtaren.notifications.authtoken;

import com.galtaren.cas.CASClient;
import com.galtaren.cas.config.CASMBean;
import com.galtaren.cas.config.CASMBeanC;
import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.spaces.notification.Notification;
import com.galtaren.spaces.notification.NotificationHandler;

public class AuthTokenNotificationHandler implements NotificationHandler {
  private static final Log log = LogFactory.getLog(AuthTokenNotificationHandler.class);
  /**
   * Obtained once at construction; the SSO flag is queried from it on every notification.
   */
  private final CASMBean authTokenConfig;

  public AuthTokenNotificationHandler() {
    authTokenConfig = CASMBeanC.getInstance();
  }

  public void handle(Notification notification) {
    if (authTokenConfig.isCasClientSSOEnabled()) {
      try {
        ApplicationEventCodes aec = ApplicationEventCodes.fromCode(notification.getAppEventCode());
        // Other event codes are ignored. The notification's object id is passed as the token to
        // invalidate.
        if ( aec == ApplicationEventCodes.EVENT_AUTHENTICATION_TOKEN) {
          String authToken = notification.getObjectId();
          CASClient.getInstance().invalidateToken(authToken);
        }
      } catch (Exception nse) {
        log.error("Error handling notification:" + notification, nse);
      }
    }
  }

}
