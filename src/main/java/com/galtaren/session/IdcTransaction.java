package com.galtaren.session;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.galtaren.exception.IdcException;
import com.galtaren.exception.IdcOptimisticLockException;
import com.galtaren.is.configuration.ISCommonConfigFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.JMSMessageSender;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.spaces.Metaspaces;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.persistence.exceptions.OptimisticLockException;
import org.eclipse.persistence.sessions.DatabaseSession;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * A unit of work bound to a thread: registered objects are written on commit, then the commit
 * handlers run with a message holding the attributes, then the remote functors are sent.
 */
public class IdcTransaction {
    private static final Log log = LogFactory.getLog(IdcTransaction.class);
    /** JMS property of a remote functor message that holds the functor's class name */
    public static final String REMOTE_FUNCTOR_CLASS = "functorClassName";

    /**
     * Applied only when the unit of work is acquired; classes added after the first registerObject
     * have no effect.
     */
    private final List<Class<?>> readOnlyClasses = new ArrayList<Class<?>>();
    private final List<MessageHandler> commitHandlers = new ArrayList<MessageHandler>();
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private final List<Map.Entry<String, Map<String, Object>>> remoteFunctors = new ArrayList<Map.Entry<String, Map<String, Object>>>();
    /** the unit of work of the MIS database, acquired at the first registration */
    private UnitOfWork unitOfWork;

    public void addReadOnlyClass(Class<?> type) {
        readOnlyClasses.add(type);
    }

    /**
     * Registers the object in the unit of work and returns the copy to change.
     */
    public Object registerObject(Object object) {
        // Acquired lazily, so a transaction that registers nothing never touches the database on
        // commit.
        if (unitOfWork == null) {
            DatabaseSession session = PersistenceFactory.newSession();
            unitOfWork = session.acquireUnitOfWork();
            for (Class<?> type : readOnlyClasses) {
                // only mapped classes can be written at all
                if (session.getDescriptor(type) != null) {
                    unitOfWork.addReadOnlyClass(type);
                }
            }
        }
        return unitOfWork.registerObject(object);
    }

    public void addCommitHandler(MessageHandler handler) {
        commitHandlers.add(handler);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    /**
     * The functor (class name) is sent with its properties to the peers when the transaction ends.
     */
    public void addRemoteFunctor(String functorClassName, Map<String, Object> properties) {
        remoteFunctors.add(new AbstractMap.SimpleEntry<String, Map<String, Object>>(functorClassName, properties));
    }

    /**
     * Ends the transaction: writes the registered objects, then runs the commit handlers (a failing
     * handler is logged), then sends the remote functors. A version conflict raises
     * IdcOptimisticLockException after the stale record is read again (so that a retry starts from
     * the stored version); any other database error is thrown as it is.
     */
    public void commit() {
        // Unbinds first, so the thread has no transaction even when the commit throws, and a
        // handler that opens a new one gets its own binding.
        IdcSessionManager.getInstance().release(this);
        if (unitOfWork != null) {
            try {
                // A failed write throws before any handler runs or any functor is sent.
                unitOfWork.commit();
            } catch (OptimisticLockException e) {
                // Maps the failed working copy to the session's cached version, which the refresh
                // reloads from the database.
                Object stale = unitOfWork.getOriginalVersionOfObject(e.getObject());
                if (stale != null) {
                    PersistenceFactory.newSession().refreshObject(stale);
                }
                throw new IdcOptimisticLockException(e.getMessage(), e);
            } finally {
                // Released on success and on failure alike.
                unitOfWork.release();
            }
        }
        Message message = new Message();
        // One message is shared by all handlers, run in the order they were added, so a change
        // made by one is seen by the next.
        message.getMap().putAll(attributes);
        for (MessageHandler handler : commitHandlers) {
            try {
                handler.handle(message);
            } catch (IdcException e) {
                log.error("Commit handler " + handler.getClass().getName() + " failed", e);
            }
        }
        sendRemoteFunctors();
    }

    /**
     * Each remote functor goes to the remote functor topic (IS common settings) as a text message: its
     * class name in the property REMOTE_FUNCTOR_CLASS, its properties as the JSON body. A failed send
     * is logged.
     */
    private void sendRemoteFunctors() {
        // Each functor is sent on its own, in the order added; one failure does not stop the rest.
        for (Map.Entry<String, Map<String, Object>> functor : remoteFunctors) {
            try {
                JMSMessageSender.send(null, ISCommonConfigFactory.getISCommonMBean().getRemoteFunctorJmsTopic(), true,
                        Metaspaces.getObjectMapper().writeValueAsString(functor.getValue()),
                        Collections.singletonMap(REMOTE_FUNCTOR_CLASS, functor.getKey()));
            } catch (JsonProcessingException | RuntimeException e) {
                log.error("Remote functor " + functor.getKey() + " not sent", e);
            }
        }
    }
}
