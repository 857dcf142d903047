/*
 * Maps each request workflow state to a StateC whose name comes from the RequestState settings,
 * with a fixed default when no name is set. Every getter reads its property again on each call and
 * wraps the name in a new StateC, and none is cached.
 */
package com.galtaren.finance.dealing.facade.config;

import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.workflow.StateC;

/**
 * Names of the request workflow states (settings file RequestState). Each key
 * Idc.RequestState.&lt;state&gt; may rename its state; the default is the state name itself.
 */
public class RequestStateMBean extends IdcMBeanC {

    private static final String PREFIX = "Idc.RequestState.";
    /**
     * Created when the class loads; the private constructor keeps this the only instance, named
     * RequestState.
     */
    private static final RequestStateMBean INSTANCE = new RequestStateMBean();

    private RequestStateMBean() {
        super("RequestState");
    }

    public static RequestStateMBean getInstance() {
        return INSTANCE;
    }

    /**
     * Builds the full key from PREFIX. For example, key Active with no setting gives a StateC
     * named RSACTIVE.
     */
    private StateC state(String key, String defaultName) {
        return new StateC(getStringProperty(PREFIX + key, defaultName));
    }

    public StateC getInitialState() {
        return state("Initial", "RSINIT");
    }

    public StateC getActiveState() {
        return state("Active", "RSACTIVE");
    }

    public StateC getDeclinedState() {
        return state("Declined", "RSDECLINED");
    }

    public StateC getCancelledState() {
        return state("Cancelled", "RSCANCELLED");
    }

    public StateC getAcceptedVerifiedState() {
        return new StateC(getAcceptedVerifiedStateName());
    }

    /**
     * This state is also exposed as a plain name. Its key AcceptedVerified defaults to RSEXECUTED
     * rather than to its own key.
     */
    public String getAcceptedVerifiedStateName() {
        return getStringProperty(PREFIX + "AcceptedVerified", "RSEXECUTED");
    }

    public StateC getPartialState() {
        return state("Partial", "RSPARTIAL");
    }

    public StateC getExceptionState() {
        return state("Exception", "RSEXCEPTION");
    }

    public StateC getSuspendedState() {
        return state("Suspended", "RSSUSPENDED");
    }

    public StateC getExpiredState() {
        return state("Expired", "RSEXPIRED");
    }
}
