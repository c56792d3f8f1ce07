/*
 * Turns an XML data file into saved entities: loadDataFromXml walks the root's child elements in
 * order, newEntity picks the Java class recorded in EntityDir or falls back to GenericEntity, and
 * setValue converts each attribute string to the field's type. Values reach a GenericEntity
 * through setFieldValue and any other entity through its public Java field of the same name.
 */
package com.obrerio.service;

import com.obrerio.entity.DBEntity;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityDir;
import com.obrerio.entity.GenericEntity;
import com.obrerio.util.ParseXML;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads data from XML: each element below the root is one record of the entity that its tag
 * names, with its field values as attributes. Ids are made on insert, so a foreign key is given
 * by the name of the record that it refers to (or by its id).
 */
public class DataService {

    /**
     * Only element children count, so whitespace and comments between records are skipped. Each
     * record is saved before the next is read, so a record named in a foreign key has to come
     * earlier in the file or exist already.
     */
    public static void loadDataFromXml(String path_) throws Exception {
        NodeList records = ParseXML.getDOMDocument(path_).getDocumentElement().getChildNodes();
        for (int i = 0; i < records.getLength(); i++) {
            if (records.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element record = (Element) records.item(i);
            DBEntity entity = newEntity(record.getTagName());
            NamedNodeMap attrs = record.getAttributes();
            for (int j = 0; j < attrs.getLength(); j++) {
                setValue(entity, attrs.item(j).getNodeName(), attrs.item(j).getNodeValue());
            }
            entity.save();
        }
    }

    /** An instance of the entity: its class from EntityDir, or a GenericEntity */
    public static DBEntity newEntity(String entityName_) throws Exception {
        // Example: package com.obrerio.community and name User load com.obrerio.community.User
        // through its no-arg constructor; a blank package gives a GenericEntity.
        EntityDir entDir = new EntityDir();
        entDir.restore(entityName_);
        String entityPackage = entDir.getEntityPackage();
        if (entityPackage == null || entityPackage.trim().length() == 0) {
            return new GenericEntity(entityName_);
        }
        return (DBEntity) Class.forName(entityPackage + "." + entityName_).newInstance();
    }

    private static void setValue(DBEntity entity_, String fieldName_, String value_) throws Exception {
        EField field = null;
        EField[] fields = entity_.getEFields();
        EField[] subFields = entity_.getSubEFields();
        // Own fields are searched after the base fields, and the last field with the name wins.
        for (int i = 0; i < fields.length + (subFields == null ? 0 : subFields.length); i++) {
            EField f = i < fields.length ? fields[i] : subFields[i - fields.length];
            if (f.getName().equals(fieldName_)) {
                field = f;
            }
        }
        if (field == null) {
            throw new IllegalArgumentException(entity_.getEntityName() + " has no field " + fieldName_);
        }
        Object value;
        // Dates take now for the current time or the Timestamp text form, whose fractional seconds
        // are optional; numeric types throw on text that does not parse.
        switch (field.getType()) {
            case EField.TYPE_INT:
            case EField.TYPE_LISTINDEX:
                value = new Integer(value_);
                break;
            case EField.TYPE_FLOAT:
                value = new Double(value_);
                break;
            case EField.TYPE_DATE:
            case EField.TYPE_TIME:
            case EField.TYPE_DATE_NO_TIME:
                value = "now".equals(value_) ? new Date() : new Date(Timestamp.valueOf(value_).getTime());
                break;
            case EField.TYPE_BOOLEAN:
                value = Boolean.valueOf(value_);
                break;
            case EField.TYPE_LONG:
                value = new Long(value_);
                break;
            case EField.TYPE_FOREIGNKEY:
                // Digits alone are taken as an id, so 42 means id 42 and 007 means 7; any other
                // text restores the related entity by that name and uses its id.
                if (value_.matches("[0-9]+")) {
                    value = new Long(value_);
                } else {
                    DBEntity related = newEntity(field.getRelatedEntity());
                    related.restore(value_);
                    value = new Long(related.getId());
                }
                break;
            default:
                value = value_;
        }
        if (entity_ instanceof GenericEntity) {
            ((GenericEntity) entity_).setFieldValue(fieldName_, value);
        } else {
            Field javaField = entity_.getClass().getField(fieldName_);
            // Reflection reaches only public fields. A float field needs the parsed Double
            // narrowed and an int field the Long of a foreign key, because Field.set only widens.
            if (javaField.getType() == float.class) {
                value = new Float(((Double) value).floatValue());
            } else if (javaField.getType() == int.class && value instanceof Long) {
                value = new Integer(((Long) value).intValue());
            }
            javaField.set(entity_, value);
        }
    }
}
