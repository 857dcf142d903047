package com.galtaren.persistence;

import org.eclipse.persistence.sessions.DatabaseSession;

public class PersistenceFactory {

    /**
     * The one logged-in EclipseLink session of the MIS database.
     */
    public static DatabaseSession newSession() {
        throw new UnsupportedOperationException("MIS: not yet");
    }
}
