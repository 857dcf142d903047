package com.galtaren.session;

import com.galtaren.exception.IdcException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.user.User;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A unit of work bound to a thread: registered objects are written on commit, then the commit
 * handlers run with a message holding the attributes, then the remote functors are sent.
 */
public class IdcTransaction {
    private static final Log log = LogFactory.getLog(IdcTransaction.class);

    private final User user;
    private final List<Class<?>> readOnlyClasses = new ArrayList<Class<?>>();
    private final List<MessageHandler> commitHandlers = new ArrayList<MessageHandler>();
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private final List<Map.Entry<String, Map<String, Object>>> remoteFunctors = new ArrayList<Map.Entry<String, Map<String, Object>>>();

    IdcTransaction(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public void addReadOnlyClass(Class<?> type) {
        readOnlyClasses.add(type);
    }

    /**
     * Registers the object in the unit of work and returns the copy to change.
     */
    public Object registerObject(Object object) {
        throw new UnsupportedOperationException("MIS: not yet");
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
     * handler is logged), then sends the remote functors.
     */
    public void commit() {
        IdcSessionManager.getInstance().release(this);
        Message message = new Message();
        message.getMap().putAll(attributes);
        for (MessageHandler handler : commitHandlers) {
            try {
                handler.handle(message);
            } catch (IdcException e) {
                log.error("Commit handler " + handler.getClass().getName() + " failed", e);
            }
        }
        if (!remoteFunctors.isEmpty()) {
            throw new UnsupportedOperationException("Credit: not yet");
        }
    }
}
