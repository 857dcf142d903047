/*
 * Declares one callback, handleEntity, through which an implementer receives a persistence Entity.
 */
package com.galtaren.notifications;

import com.galtaren.persistence.Entity;

public interface ApplicationNotificationHandler {
    void handleEntity(Entity entity);
}
