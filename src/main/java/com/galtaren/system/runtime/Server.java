package com.galtaren.system.runtime;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

/**
 * Main: runs the {@link StartupTask} classes named on the command line, in order, then keeps the
 * process up until it is stopped. A task that cannot be created or fails stops the start with exit
 * code 1.
 */
public class Server {
    private static final Log log = LogFactory.getLog(Server.class);

    public static void main(String[] args) throws InterruptedException {
        if (args.length == 0) {
            System.err.println("usage: Server <StartupTask class>...");
            // Exit code 2 marks a usage error, apart from the 1 of a failed task. Without this
            // exit an empty list would log a start and then block forever.
            System.exit(2);
        }
        for (String className : args) {
            try {
                StartupTask task = (StartupTask) Class.forName(className).getDeclaredConstructor().newInstance();
                log.info("Running startup task " + className);
                // Each task gets its own class name and a new, empty Hashtable.
                String result = task.startup(className, new Hashtable());
                log.info("Startup task " + className + " done" + (result != null ? ": " + result : ""));
            } catch (Exception e) {
                log.error("Startup task " + className + " failed", e);
                System.exit(1);
            }
        }
        log.info("Server started");
        // Nothing counts this latch down, so the main thread blocks here and the process stays up
        // until it is killed.
        new CountDownLatch(1).await();
    }
}
