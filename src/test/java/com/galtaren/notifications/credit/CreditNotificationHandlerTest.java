/*
 * Publishes credit utilization event samples on the CREDIT topic and reads what comes out on the
 * remote functor queue, checking the functor class property and the JSON properties each message
 * carries. The notifier pool is not pinned here, so messages from several events are matched by
 * event id rather than by arrival order. Two tests cover the cases that send nothing: the
 * synchronize switch turned off, and a credit utilization the reference data does not hold.
 */
package com.galtaren.notifications.credit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.galtaren.ServerHarness;
import com.galtaren.finance.creditLimit.SpaceCreditUtilizationEventC;
import com.galtaren.finance.creditLimit.functor.CreditUtilizationCacheSynchronizeNotificationFunctorC;
import com.galtaren.session.IdcTransaction;

import java.util.HashMap;
import java.util.Map;

import javax.jms.TextMessage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Credit utilization events published on the notification topic, sent on as the cache synchronize remote functor.
 */
class CreditNotificationHandlerTest {
    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * syncDisabledSendsNothing sets this to false and clears it in finally, so the other tests run
     * with it unset.
     */
    private static final String SYNC = "IDC.Credit.CurrencyPositionSync.RemoteFunctor.Enabled";
    private static ServerHarness.Listener functors;

    @BeforeAll
    static void start() throws Exception {
        ServerHarness.only("Credit");
        ServerHarness.start();
        functors = ServerHarness.listen("RemoteFunctor", true);
    }

    private static ObjectNode event(String guid) throws Exception {
        ObjectNode doc = (ObjectNode) JSON.readTree(ServerHarness.sample("credit-event.json"));
        return doc.put("_id", guid);
    }

    private static void publish(ObjectNode doc, String code) throws Exception {
        ServerHarness.publish(doc.toString(), SpaceCreditUtilizationEventC.class, "CREDIT", code, "metaspace=CREDIT");
    }

    /** The functor's properties of the next remote functor message, null when none comes. */
    private static JsonNode nextFunctor(long millis) throws Exception {
        // Returns null on timeout so callers can assert absence; any message that does arrive must
        // name the cache synchronize functor class.
        TextMessage message = (TextMessage) functors.next(millis);
        if (message == null) {
            return null;
        }
        assertEquals(CreditUtilizationCacheSynchronizeNotificationFunctorC.class.getName(),
                message.getStringProperty(IdcTransaction.REMOTE_FUNCTOR_CLASS));
        return JSON.readTree(message.getText());
    }

    @Test
    void eachEventSendsOneRemoteFunctor() throws Exception {
        publish(event("CUE-TAKE"), "EVENT_ESP_CREDIT_TAKE");
        publish(event("CUE-UNDO"), "EVENT_ESP_CREDIT_UNDO");
        publish(event("CUE-UPDATE"), "EVENT_ESP_CREDIT_UPDATE");
        Map<String, JsonNode> byGuid = new HashMap<String, JsonNode>();
        for (int i = 0; i < 3; i++) {
            JsonNode functor = nextFunctor(10000);
            assertNotNull(functor);
            // Keyed by the first entry of the CreditUtilizationEvent array, which carries the
            // published _id, since arrival order is not fixed.
            byGuid.put(functor.path("CreditUtilizationEvent").path(0).asText(), functor);
        }
        // Each event code maps to its own functor event: TAKE to USE, UNDO to REMOVE, UPDATE to
        // UPDATE.
        assertEquals("REMOVE", byGuid.get("CUE-UNDO").path("event").asText());
        assertEquals("UPDATE", byGuid.get("CUE-UPDATE").path("event").asText());
        JsonNode functor = byGuid.get("CUE-TAKE");
        assertEquals("USE", functor.path("event").asText());
        assertEquals("LP1", functor.path("CreditProviderOrganization").asText());
        assertEquals("LP1-FI1LE", functor.path("CreditCounterparty").asText());
        assertEquals("LP1", functor.path("Namespace").asText());
        assertEquals("[1101]", functor.path("CreditUtilization").toString());
        assertEquals("[\"CUE-TAKE\"]", functor.path("CreditUtilizationEvent").toString());
        assertEquals("VS2", functor.path("PeerVirtualServer").asText());
        assertEquals("1", functor.path("idc_handler_remote_only").asText());
        assertEquals("true", functor.path("SPACES_ENABLED").asText());
        // No fourth message within a second, so each of the three events sent exactly one functor.
        assertNull(nextFunctor(1000));
    }

    @Test
    void syncDisabledSendsNothing() throws Exception {
        System.setProperty(SYNC, "false");
        try {
            publish(event("CUE-OFF"), "EVENT_ESP_CREDIT_TAKE");
            // A 3 second wait with nothing arriving counts as sending nothing.
            assertNull(nextFunctor(3000));
        } finally {
            System.clearProperty(SYNC);
        }
    }

    @Test
    void creditUtilizationNotInReferenceDataSendsNothing() throws Exception {
        ObjectNode doc = event("CUE-UNKNOWN");
        // Replaces the sample's utilization with object id 1199 and short name LP9-FI1LE, which
        // this test expects the reference data not to hold.
        doc.putObject("creditUtilization").put("objectID", 1199).put("shortName", "LP9-FI1LE");
        publish(doc, "EVENT_ESP_CREDIT_TAKE");
        assertNull(nextFunctor(3000));
    }
}
