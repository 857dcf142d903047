/*
 * Holds the shared CREATE and PENDING message events, each built once as a constant.
 */
package com.galtaren.is.common;

import com.galtaren.message.MessageEvent;

public class ISConstantsC {

    public static final MessageEvent MSG_EVT_CREATE = new MessageEvent("CREATE");

    public static final MessageEvent MSG_EVT_PENDING = new MessageEvent("PENDING");
}
