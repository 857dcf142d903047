/*
 * Loads a JSON file of reference entities once into a singleton cache and links the references
 * between them. Types are read in TYPES order; each entity is created or reused by its key, and
 * its fields are filled by a Jackson mapper whose module reads string values of reference-typed
 * fields as keys. A forward reference becomes a placeholder that must be defined later in the
 * file. Custom-field references are resolved after all entities exist, and lookups then go by key,
 * by type or by objectID; the same module writes entities as their keys.
 */
package com.galtaren.persistence.cache;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.deser.std.DelegatingDeserializer;
import com.fasterxml.jackson.databind.ser.Serializers;
import com.galtaren.finance.counterparty.LegalEntityC;
import com.galtaren.finance.counterparty.TradingPartyC;
import com.galtaren.finance.creditLimit.CreditUtilizationC;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.RequestClassificationC;
import com.galtaren.finance.fx.FXRateBasisC;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.finance.trade.TradeClassificationC;
import com.galtaren.finance.trade.TradeLegClassificationC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.ExternalSystemC;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.UserC;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The reference data, loaded once from &lt;config dir&gt;/referencedata.json. The file is one JSON
 * object; each member is a type name (a key of TYPES) holding a list of entities of that type, each
 * written with its field names. A field that refers to another entity holds that entity's key (its
 * shortName, unique within its type); a custom field refers to an entity as {"TypeName": "key"}.
 */
public class ReferenceDataCacheC {
    private static final Log log = LogFactory.getLog(ReferenceDataCacheC.class);

    /** The type names of the file, in loading order, and their classes. */
    private static final Map<String, Class<? extends EntityC>> TYPES = new LinkedHashMap<String, Class<? extends EntityC>>();

    static {
        // This order is also the scan order of byKey, so a lookup by a supertype returns the match
        // in the earliest type listed.
        TYPES.put("Namespace", NamespaceC.class);
        TYPES.put("ExternalSystem", ExternalSystemC.class);
        TYPES.put("Organization", OrganizationC.class);
        TYPES.put("LegalEntity", LegalEntityC.class);
        TYPES.put("TradingParty", TradingPartyC.class);
        TYPES.put("User", UserC.class);
        TYPES.put("Currency", CurrencyC.class);
        TYPES.put("CurrencyPair", CurrencyPair.class);
        TYPES.put("FXRateConvention", FXRateConventionC.class);
        TYPES.put("FXRateBasis", FXRateBasisC.class);
        TYPES.put("TradeClassification", TradeClassificationC.class);
        TYPES.put("TradeLegClassification", TradeLegClassificationC.class);
        TYPES.put("RequestClassification", RequestClassificationC.class);
        TYPES.put("CreditUtilization", CreditUtilizationC.class);
    }

    /**
     * Created on the first getInstance call; it stays null when loading fails, so a later call
     * tries again.
     */
    private static ReferenceDataCacheC instance;

    /**
     * One map per TYPES class, from key to entity, in file order; getOrCreate fills it, including
     * placeholders for references not yet defined.
     */
    private final Map<Class<?>, Map<String, EntityC>> byKey = new LinkedHashMap<Class<?>, Map<String, EntityC>>();
    private final Map<Long, EntityC> byObjectId = new HashMap<Long, EntityC>();
    /**
     * Shared by the loading mapper and getJacksonModule, so every mapper that registers it
     * resolves keys against this cache.
     */
    private final Module module = new ReferenceModule();
    /**
     * True only while load reads entities; then resolveKey may create placeholders, otherwise an
     * unknown key stays unresolved.
     */
    private boolean loading;

    public static synchronized ReferenceDataCacheC getInstance() {
        if (instance == null) {
            instance = new ReferenceDataCacheC(new File(IdcMBeanC.getConfigDir(), "referencedata.json"));
        }
        return instance;
    }

    private ReferenceDataCacheC(File file) {
        // Every TYPES class gets its map before loading, so byKey.get(type) in getOrCreate never
        // returns null.
        for (Class<?> type : TYPES.values()) {
            byKey.put(type, new LinkedHashMap<String, EntityC>());
        }
        try {
            load(file);
        } catch (IOException e) {
            // Wrapped unchecked so it leaves getInstance; the instance is never assigned.
            throw new IllegalStateException("Cannot load reference data " + file + ": " + e.getMessage(), e);
        }
        log.info("Loaded " + byObjectId.size() + " reference data entities from " + file);
    }

    private void load(File file) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        // Getters, setters and creators are not detected; fields of any visibility are, so entity
        // fields, private ones too, are set directly by name.
        mapper.setVisibility(PropertyAccessor.ALL, Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
        mapper.registerModule(module);
        JsonNode root = mapper.readTree(file);
        // Top-level names are checked before anything is created, so a misspelled type fails the
        // whole load instead of being skipped.
        for (Iterator<String> it = root.fieldNames(); it.hasNext(); ) {
            String name = it.next();
            if (!TYPES.containsKey(name)) {
                throw new IOException("unknown type " + name);
            }
        }
        // Entities the file has defined so far, as opposed to placeholders created only by
        // references.
        Set<EntityC> loaded = new HashSet<EntityC>();
        loading = true;
        try {
            for (Map.Entry<String, Class<? extends EntityC>> type : TYPES.entrySet()) {
                // A type absent from the file yields a missing node, which iterates as empty.
                for (JsonNode node : root.path(type.getKey())) {
                    String key = node.path("shortName").asText();
                    // May return a placeholder that an earlier reference created, so this
                    // definition fills that same object and the earlier references see its fields.
                    EntityC entity = getOrCreate(type.getValue(), key);
                    // The same key twice in one type maps to one object, so the second add fails
                    // here.
                    if (!loaded.add(entity)) {
                        throw new IOException(type.getKey() + " " + key + " is defined twice");
                    }
                    mapper.readerForUpdating(entity).readValue(node);
                    // put returns any entity already under the ID, so a zero or a repeated
                    // objectID aborts the load.
                    if (entity.getObjectID() == 0 || byObjectId.put(entity.getObjectID(), entity) != null) {
                        throw new IOException(type.getKey() + " " + key + " needs an objectID of its own");
                    }
                }
            }
        } finally {
            // Reset even on failure, so later reads through the module never create placeholders.
            loading = false;
        }
        for (Map.Entry<Class<?>, Map<String, EntityC>> type : byKey.entrySet()) {
            for (EntityC entity : type.getValue().values()) {
                // An entity still missing from loaded was only created as a reference target, e.g.
                // an Organization field naming a key that the Organization list lacks.
                if (!loaded.contains(entity)) {
                    throw new IOException("unknown " + type.getKey().getSimpleName() + " " + entity.getShortName());
                }
                // Custom fields are resolved only now, when all entities exist, so they may refer
                // to any entity regardless of file order; each value is replaced in place.
                for (Map.Entry<String, Object> field : entity.getCustomFields().entrySet()) {
                    field.setValue(resolveCustomField(field.getValue()));
                }
            }
        }
    }

    private Object resolveCustomField(Object value) throws IOException {
        // Only a one-entry map counts as a reference: {"Currency": "USD"} becomes the CurrencyC
        // keyed USD.
        if (value instanceof Map && ((Map<?, ?>) value).size() == 1) {
            Map.Entry<?, ?> ref = ((Map<?, ?>) value).entrySet().iterator().next();
            Class<?> type = TYPES.get(ref.getKey());
            // A one-entry map whose name is not a TYPES key, or whose key is not loaded, aborts
            // the load; other maps and non-map values are kept as they are.
            Object entity = type == null ? null : getEntity(type, String.valueOf(ref.getValue()));
            if (entity == null) {
                throw new IOException("custom field refers to unknown " + ref.getKey() + " " + ref.getValue());
            }
            return entity;
        }
        return value;
    }

    /**
     * Needs a no-argument constructor; a new entity gets only its short name until its definition
     * is read.
     */
    private EntityC getOrCreate(Class<? extends EntityC> type, String key) throws IOException {
        EntityC entity = byKey.get(type).get(key);
        if (entity == null) {
            try {
                entity = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IOException("cannot create " + type.getName(), e);
            }
            entity.setShortName(key);
            byKey.get(type).put(key, entity);
        }
        return entity;
    }

    /**
     * The entity of the given type (class or interface) with the given key, or null.
     */
    public <T> T getEntity(Class<T> type, String key) {
        // The first assignable type, in TYPES order, that holds the key wins, since keys are
        // unique only within one type.
        for (Map.Entry<Class<?>, Map<String, EntityC>> entities : byKey.entrySet()) {
            if (type.isAssignableFrom(entities.getKey())) {
                EntityC entity = entities.getValue().get(key);
                if (entity != null) {
                    return type.cast(entity);
                }
            }
        }
        return null;
    }

    /**
     * All entities of the given type (class or interface), in file order.
     */
    public <T> List<T> getEntities(Class<T> type) {
        List<T> result = new ArrayList<T>();
        for (Map.Entry<Class<?>, Map<String, EntityC>> entities : byKey.entrySet()) {
            if (type.isAssignableFrom(entities.getKey())) {
                for (EntityC entity : entities.getValue().values()) {
                    result.add(type.cast(entity));
                }
            }
        }
        return result;
    }

    public <T> T getEntityByObjectId(long objectId, Class<T> type) {
        EntityC entity = byObjectId.get(objectId);
        // isInstance is false for null, so an unknown ID and a wrong type both give null.
        return type.isInstance(entity) ? type.cast(entity) : null;
    }

    /**
     * The entity with the short name and status, in the namespace (null: any namespace; an entity
     * without a namespace is seen in every namespace), or null.
     */
    public <T> T getEntityByShortName(String shortName, Class<T> type, Namespace namespace, char status) {
        T entity = getEntity(type, shortName);
        if (entity == null || ((EntityC) entity).getStatus() != status) {
            return null;
        }
        Namespace ns = ((EntityC) entity).getNamespace();
        // Namespaces are compared by identity, so the caller must pass the cached Namespace
        // instance.
        return namespace == null || ns == null || ns == namespace ? entity : null;
    }

    /**
     * The organization with the given short name, else the one whose namespace has that name.
     */
    public Organization getOrganization(String name) {
        Organization org = getEntity(Organization.class, name);
        if (org == null) {
            // Scans organizations in file order for the first whose namespace short name equals
            // the name; it reads each organization's namespace, so every organization needs one.
            for (Organization o : getEntities(Organization.class)) {
                if (o.getNamespace().getShortName().equals(name)) {
                    return o;
                }
            }
        }
        return org;
    }

    /**
     * One Jackson module that writes every reference entity as its key and reads a key back
     * through this cache (a JSON object is read as the entity itself).
     */
    public Module getJacksonModule() {
        return module;
    }

    private static boolean isReferenceType(Class<?> type) {
        // Every TYPES class is assignable to these root types, so they are excluded here or they
        // would always match.
        if (type == Object.class || type == Entity.class || type == EntityC.class) {
            return false;
        }
        for (Class<?> entityType : TYPES.values()) {
            // True when some TYPES class is this type or a subtype of it, e.g. the Organization
            // interface through OrganizationC.
            if (type.isAssignableFrom(entityType)) {
                return true;
            }
        }
        return false;
    }

    private Object resolveKey(Class<?> type, String key) throws IOException {
        Object entity = getEntity(type, key);
        // Outside loading an unknown key stays null; during loading it becomes a placeholder that
        // load later requires to be defined.
        if (entity == null && loading) {
            Class<? extends EntityC> found = null;
            for (Class<? extends EntityC> entityType : TYPES.values()) {
                if (type.isAssignableFrom(entityType)) {
                    // The placeholder needs one concrete class: a type assignable from two TYPES
                    // classes cannot tell which to create.
                    if (found != null) {
                        throw new IOException("ambiguous reference to " + type.getSimpleName() + " " + key);
                    }
                    found = entityType;
                }
            }
            // found is not null here, since KeyDeserializer is only built for reference types.
            entity = getOrCreate(found, key);
        }
        return entity;
    }

    private static final JsonSerializer<Entity> KEY_SERIALIZER = new JsonSerializer<Entity>() {
        public void serialize(Entity value, JsonGenerator gen, SerializerProvider provider) throws IOException {
            gen.writeString(value.getShortName());
        }
    };

    private class KeyDeserializer extends DelegatingDeserializer {
        private final Class<?> type;

        KeyDeserializer(JsonDeserializer<?> bean, Class<?> type) {
            super(bean);
            this.type = type;
        }

        /**
         * Jackson rebuilds a delegating deserializer through this when it contextualizes the
         * delegate; returning a KeyDeserializer keeps the key handling and the target type.
         */
        protected JsonDeserializer<?> newDelegatingInstance(JsonDeserializer<?> bean) {
            return new KeyDeserializer(bean, type);
        }

        public Object deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
            // A JSON object or any other non-string token goes to the bean deserializer, which
            // reads the entity itself.
            if (!p.hasToken(JsonToken.VALUE_STRING)) {
                return super.deserialize(p, ctxt);
            }
            Object entity = resolveKey(type, p.getText());
            if (entity == null) {
                // Hands the unresolved key to Jackson's problem handling, which by default throws
                // a format error.
                return ctxt.handleWeirdStringValue(type, p.getText(), "no such reference data entity");
            }
            return entity;
        }
    }

    private class ReferenceModule extends Module {
        public String getModuleName() {
            return "ReferenceData";
        }

        public Version version() {
            return Version.unknownVersion();
        }

        public void setupModule(SetupContext context) {
            context.addSerializers(new Serializers.Base() {
                public JsonSerializer<?> findSerializer(SerializationConfig config, JavaType type, BeanDescription beanDesc) {
                    return isReferenceType(type.getRawClass()) ? KEY_SERIALIZER : null;
                }
            });
            context.addBeanDeserializerModifier(new BeanDeserializerModifier() {
                public JsonDeserializer<?> modifyDeserializer(DeserializationConfig config, BeanDescription beanDesc, JsonDeserializer<?> deserializer) {
                    Class<?> type = beanDesc.getBeanClass();
                    // Wraps the bean deserializer so strings are read as keys while objects are
                    // still read as beans.
                    return isReferenceType(type) ? new KeyDeserializer(deserializer, type) : deserializer;
                }
            });
        }
    }
}
