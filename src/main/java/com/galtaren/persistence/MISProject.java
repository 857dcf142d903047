package com.galtaren.persistence;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.spaces.Metaspaces;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.DatabaseLogin;
import org.eclipse.persistence.sessions.Project;
import org.eclipse.persistence.sessions.Session;

/**
 * The EclipseLink project of the MIS database, built in code: table MIS_REQUEST for RequestC and
 * MIS_FXSINGLELEG for FXSingleLegC, one column per stored field (the record's own fields and the
 * namespace and status of EntityC; the field name in upper case; key ID from objectID, table
 * sequencing; VERSION for optimistic locking). A reference to reference data is stored as its key
 * (short name) and read back through ReferenceDataCacheC; a reference to another record (quoted
 * request, parent request, net trade) as that record's ID; IdcDate/IdcDateTime as timestamps; the
 * value objects that hang off a record (prices, FX leg, workflow state map, counterparty trades) as
 * JSON text, read back whole.
 */
class MISProject extends Project {
    /**
     * One mapper both writes and reads the JSON columns, so the two directions share one
     * configuration.
     */
    private static final ObjectMapper MAPPER = Metaspaces.getObjectMapper();

    MISProject(DatabaseLogin login) {
        setLogin(login);
        addDescriptor(descriptor(RequestC.class, "MIS_REQUEST"));
        addDescriptor(descriptor(FXSingleLegC.class, "MIS_FXSINGLELEG"));
    }

    private static RelationalDescriptor descriptor(Class<?> type, String table) {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(type);
        descriptor.setTableName(table);
        descriptor.setPrimaryKeyFieldName("ID");
        descriptor.setSequenceNumberFieldName("ID");
        // IDs come from a sequence named after the table, one sequence per table.
        descriptor.setSequenceNumberName(table);
        descriptor.addDirectMapping("objectID", "ID");
        descriptor.addDirectMapping("version", "VERSION");
        // Passing false keeps the version in the object's own version attribute, which is why
        // VERSION is also mapped directly above.
        descriptor.useVersionLocking("VERSION", false);
        // getDeclaredFields returns only the class's own fields. Of EntityC's fields, only
        // namespace and status are added, so shortName, externalSystemIds and customFields are not
        // stored.
        List<Field> fields = new ArrayList<Field>(Arrays.asList(type.getDeclaredFields()));
        for (Field field : EntityC.class.getDeclaredFields()) {
            if (field.getName().equals("namespace") || field.getName().equals("status")) {
                fields.add(field);
            }
        }
        for (Field field : fields) {
            // The version field is skipped here because it is already mapped with the locking
            // column above.
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()) || field.getName().equals("version")) {
                continue;
            }
            // USER is an H2 keyword
            String column = field.getName().equals("user") ? "USERNAME" : field.getName().toUpperCase();
            Class<?> fieldType = field.getType();
            // The type match is exact, so a field declared as a subtype of RequestC is not caught
            // here. FXSingleLeg fields are read back as FXSingleLegC.
            if (fieldType == RequestC.class || fieldType == FXSingleLeg.class) {
                OneToOneMapping mapping = new OneToOneMapping();
                mapping.setAttributeName(field.getName());
                mapping.setReferenceClass(fieldType == RequestC.class ? RequestC.class : FXSingleLegC.class);
                // The column holds the referenced record's ID.
                mapping.addForeignKeyFieldName(column, "ID");
                // Without indirection, the referenced record is read together with its owner.
                mapping.dontUseIndirection();
                descriptor.addMapping(mapping);
                continue;
            }
            DirectToFieldMapping mapping = (DirectToFieldMapping) descriptor.addDirectMapping(field.getName(), column);
            // The one-to-one branch runs first, so RequestC and FXSingleLeg fields are stored as
            // IDs even if they are entities.
            if (Entity.class.isAssignableFrom(fieldType)) {
                // Reading a row back needs ReferenceDataCacheC loaded, since short names are
                // turned into entities there.
                convert(mapping, String.class, value -> ((Entity) value).getShortName(),
                        data -> ReferenceDataCacheC.getInstance().getEntity(fieldType, (String) data));
            } else if (fieldType == IdcDate.class) {
                // Stored as the millisecond instant of the date, through a JDK Date.
                convert(mapping, Timestamp.class, value -> new Timestamp(((IdcDate) value).asJdkDate().getTime()),
                        data -> DateTimeFactory.newDate((Date) data));
            } else if (fieldType == IdcDateTime.class) {
                convert(mapping, Timestamp.class, value -> new Timestamp(((IdcDateTime) value).asJdkDate().getTime()),
                        data -> DateTimeFactory.newDateTime((Date) data));
            } else if (!fieldType.isPrimitive() && fieldType != String.class && !Date.class.isAssignableFrom(fieldType)) {
                // The generic type is kept, so a List field reads back with its element type and
                // not as plain maps.
                JavaType json = MAPPER.getTypeFactory().constructType(field.getGenericType());
                convert(mapping, String.class, MAPPER::writeValueAsString, data -> MAPPER.readValue((String) data, json));
                // Marked mutable so that changes made in place to the value object are seen at
                // commit, not only replacement of it.
                mapping.setIsMutable(true);
                // Sets a column size large enough for the JSON text of big value objects.
                mapping.getField().setLength(1000000);
            }
        }
        return descriptor;
    }

    /** The field's value is stored as dataType through the two conversions (null stays null). */
    private static void convert(DirectToFieldMapping mapping, Class<?> dataType, Conversion toData, Conversion toObject) {
        mapping.setConverter(new Converter() {
            public Object convertObjectValueToDataValue(Object value, Session session) {
                return apply(toData, value);
            }

            public Object convertDataValueToObjectValue(Object data, Session session) {
                return apply(toObject, data);
            }

            public boolean isMutable() {
                return false;
            }

            public void initialize(DatabaseMapping mapping, Session session) {
            }
        });
        // The column type becomes the stored type (String or Timestamp) instead of the Java field
        // type.
        mapping.getField().setType(dataType);
    }

    private static Object apply(Conversion conversion, Object value) {
        try {
            // Null passes through unchanged both ways, so no conversion ever receives null.
            return value == null ? null : conversion.apply(value);
        } catch (IOException e) {
            // Converter methods cannot throw checked exceptions, so Jackson's IOException is
            // rethrown unchecked.
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Needed because java.util.function.Function cannot throw IOException, which
     * MAPPER::writeValueAsString and readValue declare.
     */
    private interface Conversion {
        Object apply(Object value) throws IOException;
    }
}
