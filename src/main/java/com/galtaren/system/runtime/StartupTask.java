package com.galtaren.system.runtime;

import java.util.Hashtable;

/**
 * A task run once by {@link Server} at start.
 */
public interface StartupTask {

    /**
     * Gets the task's class name and a table. A non-null result is appended to the log line.
     */
    String startup(String aName, Hashtable args) throws Exception;
}
