package com.galtaren.persistence;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.IdcMBeanC;

import org.eclipse.persistence.logging.SessionLog;
import org.eclipse.persistence.platform.database.H2Platform;
import org.eclipse.persistence.sessions.DatabaseLogin;
import org.eclipse.persistence.sessions.DatabaseSession;
import org.eclipse.persistence.sessions.server.Server;
import org.eclipse.persistence.tools.schemaframework.SchemaManager;

public class PersistenceFactory {
    private static final Log log = LogFactory.getLog(PersistenceFactory.class);
    /** Persistence settings: JDBC URL, user and password of the MIS database, and the STP download queue */
    private static final IdcMBeanC SETTINGS = new IdcMBeanC("Persistence");
    /**
     * Set only after login and table creation succeed, so a failed start leaves it null and the
     * next call tries again.
     */
    private static DatabaseSession session;

    public static IdcMBeanC getSettings() {
        return SETTINGS;
    }

    /**
     * The one logged-in EclipseLink session of the MIS database. It is a server session (a
     * DatabaseSession with a connection pool), as the notifier threads use it at once; missing tables
     * are created at login.
     */
    public static synchronized DatabaseSession newSession() {
        if (session == null) {
            DatabaseLogin login = new DatabaseLogin(new H2Platform());
            login.setDriverClassName("org.h2.Driver");
            // The default is an H2 file database, relative to the working directory.
            login.setConnectionString(SETTINGS.getStringProperty("Idc.Persistence.JdbcUrl", "jdbc:h2:file:./data/mis"));
            login.setUserName(SETTINGS.getStringProperty("Idc.Persistence.User", "sa"));
            login.setPassword(SETTINGS.getStringProperty("Idc.Persistence.Password", ""));
            Server server = new MISProject(login).createServerSession();
            server.setLogLevel(SessionLog.WARNING);
            server.login();
            // Runs on every first call after start; true also creates the foreign key constraints.
            new SchemaManager(server).createDefaultTables(true);
            log.info("Logged in to the MIS database " + login.getConnectionString());
            session = server;
        }
        return session;
    }
}
