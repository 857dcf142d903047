package com.galtaren.persistence;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.galtaren.finance.dealing.RequestC;
import com.galtaren.finance.fx.FXCoverRate;
import com.galtaren.finance.fx.FXCoverRateC;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateC;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.fx.FXSingleLegC;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.spaces.Metaspaces;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.util.Date;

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
 * MIS_FXSINGLELEG for FXSingleLegC, one column per stored field (the field name in upper case; key ID
 * from objectID, table sequencing; VERSION for optimistic locking). A reference to reference data is
 * stored as its key (short name) and read back through ReferenceDataCacheC; a reference to another
 * record (quoted request, parent request, net trade) as that record's ID; IdcDate/IdcDateTime as
 * timestamps; the value objects that hang off a record (prices, FX leg, workflow state map,
 * counterparty trades) as JSON text, read back whole.
 */
class MISProject extends Project {
    static final String REQUEST_TABLE = "MIS_REQUEST";
    static final String TRADE_TABLE = "MIS_FXSINGLELEG";

    private static final ObjectMapper MAPPER = Metaspaces.getObjectMapper().copy().registerModule(
            new SimpleModule().addAbstractTypeMapping(FXRate.class, FXRateC.class).addAbstractTypeMapping(FXCoverRate.class, FXCoverRateC.class));

    MISProject(DatabaseLogin login) {
        setLogin(login);
        addDescriptor(descriptor(RequestC.class, REQUEST_TABLE));
        addDescriptor(descriptor(FXSingleLegC.class, TRADE_TABLE));
    }

    private static RelationalDescriptor descriptor(Class<?> type, String table) {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(type);
        descriptor.setTableName(table);
        descriptor.setPrimaryKeyFieldName("ID");
        descriptor.setSequenceNumberFieldName("ID");
        descriptor.setSequenceNumberName(table);
        descriptor.addDirectMapping("objectID", "ID");
        descriptor.addDirectMapping("version", "VERSION");
        descriptor.useVersionLocking("VERSION", false);
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.getName().equals("version")) {
                continue;
            }
            // USER is an H2 keyword
            String column = field.getName().equals("user") ? "USERNAME" : field.getName().toUpperCase();
            Class<?> fieldType = field.getType();
            if (fieldType == RequestC.class || fieldType == FXSingleLeg.class) {
                boolean request = fieldType == RequestC.class;
                OneToOneMapping mapping = new OneToOneMapping();
                mapping.setAttributeName(field.getName());
                mapping.setReferenceClass(request ? RequestC.class : FXSingleLegC.class);
                mapping.addForeignKeyFieldName(table + "." + column, (request ? REQUEST_TABLE : TRADE_TABLE) + ".ID");
                mapping.dontUseIndirection();
                descriptor.addMapping(mapping);
                continue;
            }
            DirectToFieldMapping mapping = (DirectToFieldMapping) descriptor.addDirectMapping(field.getName(), column);
            if (Entity.class.isAssignableFrom(fieldType)) {
                mapping.setConverter(new KeyConverter(fieldType));
                mapping.getField().setType(String.class);
            } else if (fieldType == IdcDate.class || fieldType == IdcDateTime.class) {
                mapping.setConverter(new DateConverter(fieldType == IdcDate.class));
                mapping.getField().setType(Timestamp.class);
            } else if (!fieldType.isPrimitive() && fieldType != String.class && !Date.class.isAssignableFrom(fieldType)) {
                mapping.setConverter(new JsonConverter(field.getGenericType()));
                mapping.setIsMutable(true);
                mapping.getField().setType(String.class);
                mapping.getField().setLength(1000000);
            }
        }
        return descriptor;
    }

    private abstract static class BaseConverter implements Converter {
        public boolean isMutable() {
            return false;
        }

        public void initialize(DatabaseMapping mapping, Session session) {
        }
    }

    /** A reference data entity as its key. */
    private static final class KeyConverter extends BaseConverter {
        private final Class<?> type;

        KeyConverter(Class<?> type) {
            this.type = type;
        }

        public Object convertObjectValueToDataValue(Object value, Session session) {
            return value == null ? null : ((Entity) value).getShortName();
        }

        public Object convertDataValueToObjectValue(Object data, Session session) {
            return data == null ? null : ReferenceDataCacheC.getInstance().getEntity(type, (String) data);
        }
    }

    private static final class DateConverter extends BaseConverter {
        private final boolean date;

        DateConverter(boolean date) {
            this.date = date;
        }

        public Object convertObjectValueToDataValue(Object value, Session session) {
            if (value == null) {
                return null;
            }
            return new Timestamp((date ? ((IdcDate) value).asJdkDate() : ((IdcDateTime) value).asJdkDate()).getTime());
        }

        public Object convertDataValueToObjectValue(Object data, Session session) {
            if (data == null) {
                return null;
            }
            return date ? DateTimeFactory.newDate((Date) data) : DateTimeFactory.newDateTime((Date) data);
        }
    }

    /** A value object as JSON text (reference data inside it as keys). */
    private static final class JsonConverter extends BaseConverter {
        private final transient JavaType type;

        JsonConverter(Type type) {
            this.type = MAPPER.getTypeFactory().constructType(type);
        }

        public Object convertObjectValueToDataValue(Object value, Session session) {
            try {
                return value == null ? null : MAPPER.writeValueAsString(value);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write " + type, e);
            }
        }

        public Object convertDataValueToObjectValue(Object data, Session session) {
            try {
                return data == null ? null : MAPPER.readValue((String) data, type);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + type, e);
            }
        }

        public boolean isMutable() {
            return true;
        }
    }
}
