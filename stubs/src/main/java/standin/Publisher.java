/*
 * Stand-in for the servers that write orders, trades, credit events and auth tokens into the spaces grid:
 * sends one notification on the notification topic of the broker named in the Metaspaces settings.
 *
 * Usage: Publisher <document.json or -> <dataObjectType class> <space> <appEventCode name or number> [key=value...]
 * The header's objectId, namespace and objectVersion default to the document's _id, namespace and versionId;
 * key=value pairs set any header field (metaspace, namespace, objectId, objectVersion, event, correlationId,
 * serverName, virtualServerName, serializationView).
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.spaces.config.MetaspacesConfigMBeanImpl;
import com.galtaren.spaces.notification.Notification;
import com.galtaren.spaces.notification.NotificationManager;
import com.galtaren.spaces.serialize.SerializationView;

import java.nio.file.Files;
import java.nio.file.Paths;

public class Publisher {

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("usage: Publisher <document.json|-> <dataObjectType> <space> <appEventCode> [key=value...]");
            System.exit(2);
        }
        String json = "-".equals(args[0]) ? "" : new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8");
        String[] header = new String[args.length - 4];
        System.arraycopy(args, 4, header, 0, header.length);
        Notification n = publish(json, Class.forName(args[1]), args[2], args[3], header);
        System.out.println("Published " + n);
        System.exit(0);
    }

    public static Notification publish(String json, Class<?> type, String space, String appEventCode, String... header) throws Exception {
        ApplicationEventCodes code = appEventCode.matches("\\d+") ? ApplicationEventCodes.fromCode(Integer.parseInt(appEventCode))
                : ApplicationEventCodes.valueOf(appEventCode);
        Notification n = new Notification();
        n.setMetaspace(MetaspacesConfigMBeanImpl.getInstance().getTradingMetaspaceName());
        n.setSpace(space);
        n.setDataObjectType(type);
        n.setSerializationView(SerializationView.class);
        n.setAppEventCode(code.getCode());
        n.setEvent(code.name());
        if (!json.isEmpty()) {
            JsonNode doc = new ObjectMapper().readTree(json);
            n.setObjectId(doc.path("_id").asText(null));
            n.setNamespace(doc.path("namespace").asText(null));
            n.setObjectVersion(doc.path("versionId").asLong());
            n.setCorrelationId(doc.path("correlationId").asText(null));
        }
        for (String pair : header) {
            String key = pair.substring(0, pair.indexOf('='));
            String value = pair.substring(pair.indexOf('=') + 1);
            switch (key) {
                case "metaspace": n.setMetaspace(value); break;
                case "namespace": n.setNamespace(value); break;
                case "objectId": n.setObjectId(value); break;
                case "objectVersion": n.setObjectVersion(Long.parseLong(value)); break;
                case "event": n.setEvent(value); break;
                case "correlationId": n.setCorrelationId(value); break;
                case "serverName": n.setServerName(value); break;
                case "virtualServerName": n.setVirtualServerName(value); break;
                case "serializationView": n.setSerializationView(Class.forName(value).asSubclass(SerializationView.class)); break;
                default: throw new IllegalArgumentException("unknown header field " + key);
            }
        }
        NotificationManager.getInstance().getNotificationTransport().send(n, json);
        return n;
    }
}
