package com.galtaren.spaces;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galtaren.persistence.cache.ReferenceDataCacheC;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The spaces, kept in this process: metaspace -&gt; space -&gt; namespace -&gt; id -&gt; (version,
 * JSON text). A put replaces what the id held, unless that is of a newer version.
 */
public class Metaspaces {
    private static final Metaspaces INSTANCE = new Metaspaces();

    /**
     * Levels are created on first put, and no method here removes them, so a namespace stays once
     * made.
     */
    private final ConcurrentMap<String, ConcurrentMap<String, ConcurrentMap<String, ConcurrentMap<String, Document>>>> store =
            new ConcurrentHashMap<String, ConcurrentMap<String, ConcurrentMap<String, ConcurrentMap<String, Document>>>>();

    private static final class Document {
        final long version;
        final String json;

        Document(long version, String json) {
            this.version = version;
            this.json = json;
        }
    }

    /**
     * Holder class: the mapper, and with it the reference data module, is built on the first
     * getObjectMapper call, not when Metaspaces loads.
     */
    private static final class MapperHolder {
        static final ObjectMapper MAPPER = newObjectMapper();
    }

    private Metaspaces() {
    }

    public static Metaspaces getInstance() {
        return INSTANCE;
    }

    /**
     * Jackson mapper for documents: fields only (getters and setters ignored, transient fields
     * left out), unknown properties ignored, reference data written as keys through the reference
     * data module.
     */
    public static ObjectMapper getObjectMapper() {
        return MapperHolder.MAPPER;
    }

    private static ObjectMapper newObjectMapper() {
        ObjectMapper mapper = new ObjectMapper();
        // Order matters. ALL to NONE switches off getters, setters and creators first. FIELD to
        // ANY then turns fields back on, whatever their access.
        mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.registerModule(ReferenceDataCacheC.getInstance().getJacksonModule());
        return mapper;
    }

    /**
     * Equal versions replace the held document; only a strictly newer held version survives. For
     * example, with 5 held, a put of 5 replaces it and a put of 4 is dropped. ConcurrentHashMap
     * rejects null keys, so a null name or id throws NullPointerException.
     */
    public void put(String metaspace, String space, String namespace, String id, long version, String json) {
        namespace(metaspace, space, namespace, true).merge(id, new Document(version, json),
                (held, doc) -> held.version > doc.version ? held : doc);
    }

    /**
     * @return the JSON text, or null when absent
     */
    public String get(String metaspace, String space, String namespace, String id) {
        // A lookup never creates maps, so reading an unknown namespace leaves the store unchanged.
        Map<String, Document> documents = namespace(metaspace, space, namespace, false);
        Document document = documents.get(id);
        return document == null ? null : document.json;
    }

    /**
     * @return the document read as type, or null when absent
     * @throws IllegalStateException when the stored text cannot be read as type
     */
    public <T> T read(String metaspace, String space, String namespace, String id, Class<T> type) {
        String json = get(metaspace, space, namespace, id);
        return json == null ? null : fromJson(json, type, id);
    }

    /**
     * @return every document of the namespace read as type (in no particular order)
     */
    public <T> List<T> readAll(String metaspace, String space, String namespace, Class<T> type) {
        List<T> result = new ArrayList<T>();
        // Iterates the live map, so documents put meanwhile may or may not appear. One unreadable
        // document fails the whole call.
        for (Map.Entry<String, Document> e : namespace(metaspace, space, namespace, false).entrySet()) {
            result.add(fromJson(e.getValue().json, type, e.getKey()));
        }
        return result;
    }

    /**
     * The grid's cluster layout is refreshed here; one process has none to refresh.
     */
    public void refreshClusterMetadata() {
    }

    private <T> T fromJson(String json, Class<T> type, String id) {
        try {
            return getObjectMapper().readValue(json, type);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read document " + id + " as " + type.getName() + ": " + e.getMessage(), e);
        }
    }

    /**
     * With create false this returns the live map or an unmodifiable empty one; nothing is
     * created. With create true each missing level is added atomically.
     */
    private Map<String, Document> namespace(String metaspace, String space, String namespace, boolean create) {
        if (!create) {
            Map<String, ConcurrentMap<String, ConcurrentMap<String, Document>>> spaces = store.get(metaspace);
            Map<String, ConcurrentMap<String, Document>> namespaces = spaces == null ? null : spaces.get(space);
            Map<String, Document> documents = namespaces == null ? null : namespaces.get(namespace);
            return documents == null ? Collections.<String, Document>emptyMap() : documents;
        }
        return store.computeIfAbsent(metaspace, k -> new ConcurrentHashMap<String, ConcurrentMap<String, ConcurrentMap<String, Document>>>())
                .computeIfAbsent(space, k -> new ConcurrentHashMap<String, ConcurrentMap<String, Document>>())
                .computeIfAbsent(namespace, k -> new ConcurrentHashMap<String, Document>());
    }
}
