/*
 * Lists the application events with the int codes that notifications carry, and maps a received
 * code back to its constant. Codes are grouped by hundreds: ESP orders in the 100s, ESP trades in
 * the 200s, counterparty trades in the 300s, credit in the 400s, CD orders in the 500s, CD trades
 * in the 600s and the authentication token at 701.
 */
package com.galtaren.is.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Application event codes; a notification carries the int code.
 */
public enum ApplicationEventCodes {
    EVENT_ESP_ORDER_SUBMIT(101),
    EVENT_ESP_ORDER_AMEND(102),
    EVENT_ESP_ORDER_CANCEL(103),
    EVENT_ESP_ORDER_EXPIRE(104),
    EVENT_ESP_ORDER_FAILED(105),
    EVENT_ESP_ORDER_FILL(106),
    EVENT_ESP_ORDER_FILLED(107),
    EVENT_ESP_ORDER_MATCH(108),
    EVENT_ESP_ORDER_RELOADED(109),
    EVENT_ESP_ORDER_STATE_UPDATE(110),
    EVENT_ESP_ORDER_TRIGGERED(111),

    EVENT_ESP_TRADE_ACCEPT(201),
    EVENT_ESP_TRADE_PENDING(202),
    EVENT_ESP_TRADE_VERIFIED(203),
    EVENT_ESP_TRADE_CREATED_VERIFIED(204),
    EVENT_ESP_TRADE_PRE_VERIFIED(205),
    EVENT_ESP_TRADE_CREATED_PRE_VERIFIED(206),
    EVENT_ESP_TRADE_REJECTED(207),
    EVENT_ESP_TRADE_FAILED(208),
    EVENT_ESP_TRADE_CANCEL(209),
    EVENT_ESP_NET_TRADE_CANCEL(210),
    EVENT_ESP_TRADE_COMPLETED(211),
    EVENT_ESP_TRADE_CONFIRMED(212),
    EVENT_ESP_TRADE_REQUEST_EXPIRE(213),
    EVENT_ESP_TRADE_STP(214),
    EVENT_ESP_TRADE_NET(215),
    EVENT_ESP_TRADE_NETTED(216),

    EVENT_ESP_CPTY_TRD_CREATE(301),
    EVENT_ESP_CPTY_TRD_UPDATE(302),

    EVENT_ESP_CREDIT_TAKE(401),
    EVENT_ESP_CREDIT_UNDO(402),
    EVENT_ESP_CREDIT_UPDATE(403),

    EVENT_CD_ORDER_SUBMIT(501),
    EVENT_ESP_CD_ORDER_CANCEL(502),
    EVENT_ESP_CD_ORDER_EXPIRED(503),
    EVENT_ESP_CD_ORDER_FAILED(504),
    EVENT_ESP_CD_ORDER_FILLED(505),
    EVENT_ESP_CD_ORDER_UPDATE(506),
    EVENT_ESP_CD_ORDER_CREATE_FAILED(507),

    EVENT_CD_TRADE_ACCEPT(601),
    EVENT_CD_TRADE_VERIFY(602),
    EVENT_CD_TRADE_REJECT(603),
    EVENT_CD_TRADE_CANCEL(604),
    EVENT_CD_TRADE_NETTED(605),
    EVENT_CD_TRADE_NET(606),

    EVENT_AUTHENTICATION_TOKEN(701);

    /**
     * Enum constants are created before the static block below runs, so values() is complete when
     * this map is filled, and the map is only read afterwards.
     */
    private static final Map<Integer, ApplicationEventCodes> BY_CODE = new HashMap<Integer, ApplicationEventCodes>();

    static {
        for (ApplicationEventCodes c : values()) {
            // Every code is unique, so no constant overwrites another; a duplicate code would hide
            // the earlier constant from fromCode.
            BY_CODE.put(c.code, c);
        }
    }

    private final int code;

    ApplicationEventCodes(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * @return the constant with that code, or null for an unknown code
     */
    public static ApplicationEventCodes fromCode(int code) {
        // The int is autoboxed for the lookup, so 203 gives EVENT_ESP_TRADE_VERIFIED and 999 gives
        // null.
        return BY_CODE.get(code);
    }
}
