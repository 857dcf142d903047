/*
 * Contract for sending a built STP message, reporting success as a boolean.
 */
package com.galtaren.notifications.stp;

public interface STPNotifier {

    public boolean notify(final Object message);

}
