/*
 * Passes notifications whose declared data type is a single-leg trade to the email workflow facade
 * and logs every other type as unsupported. Both constructors hand their sender to a static setter
 * on the facade, so building a handler configures state shared beyond this instance.
 */
package com.galtaren.notifications.email;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.model.dealing.SingleLegTrade;
import com.galtaren.spaces.notification.Notification;
import com.galtaren.spaces.notification.NotificationHandler;

public class EmailNotificationHandler implements NotificationHandler
{
    private static final Log LOG = LogFactory.getLog(EmailNotificationHandler.class);

    private EmailWorkflowMessageSender emailWorkflowMessageSender;

    public EmailNotificationHandler( EmailWorkflowMessageSender emailWorkflowMessageSender)
    {

        this.emailWorkflowMessageSender = emailWorkflowMessageSender;

        // handle passes no sender to sendWorkflowMessage, so the facade relies on this static
        // registration.
        EmailNotificationWorkflowFacade.setEmailWorkflowMessageSender(emailWorkflowMessageSender);

    }
    
    public EmailNotificationHandler()
    {
        this.emailWorkflowMessageSender = new EmailWorkflowMessageSender("TradingEmail" );

        EmailNotificationWorkflowFacade.setEmailWorkflowMessageSender(emailWorkflowMessageSender);

    }

    public void handle(Notification notification)
    {
        try
        {
            Object notificationCompleteObj = notification.getCompleteObject();

            // The check is on the declared data object type, not the object itself, so the cast
            // relies on the two agreeing.
            if (SingleLegTrade.class.isAssignableFrom(notification.getDataObjectType()))
            {
                EmailNotificationWorkflowFacade.sendWorkflowMessage(notification,
                        (SingleLegTrade) notificationCompleteObj);
            }
            else
            {
                LOG.error("Unsupported Email notification object: "
                        + notificationCompleteObj.getClass().getName() + " " + notification.toString());
            }
        }
        catch (Exception e)
        {
            // A failed cast or a null complete object reaching getClass is logged here and not
            // rethrown.
            LOG.error(notification.toString(), e);
        }
    }

}
