/*
 * Gives entities that have no Java class of their own a definition read from XML, and keeps their
 * field values in the inherited values map keyed by field name. loadEntityDefinition parses entity
 * elements into Definition objects held in a static map by entity name. getDefinition serves them,
 * and reloads one from the builder's file under entity.out.uri when that file exists and its time
 * differs from the stored one. Instances bound to the same Definition share its SQL strings,
 * cache, column map and resolved base entity. An entity with a baseclass takes its fields and
 * table from the base entity, keeps its own as sub fields and sub table, and shifts its unique-key
 * indexes past the base fields.
 */
package com.obrerio.entity;

import com.obrerio.service.DataService;
import com.obrerio.util.DBUtil;
import com.obrerio.util.ParseXML;
import com.obrerio.util.ServerProps;

import java.io.File;
import java.sql.ResultSet;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * An entity defined by data, not by a Java class: its definition comes from the
 * entity-definitions file or from the XML file that EntityBuilder.generateXML writes, and its
 * values live in DBEntity.values by field name. One class serves many entities, so what a
 * generated class keeps per class (SQL strings, cache, column map) is kept per entity name.
 */
public class GenericEntity extends DBEntity {

    /**
     * Everything known about one entity name; instances keep a reference rather than copies, so
     * SQL stored through setInsertSql and the other setters reaches every instance holding this
     * object. fields stays null when the XML gave no field elements, which is how the constructor
     * and initEntity tell that there is no definition.
     */
    private static class Definition {
        String name, table, label, desc, baseName;
        HashMap props = new HashMap();
        EField[] fields;
        int[][] uniqueKeys;
        String insertSql, insertSubSql, selectSql;
        Cache cache = new Cache();
        HashMap colMap;
        long modified;
        DBEntity base;
    }

    /** entity name -> Definition, for every entity named in a definitions file */
    private static HashMap _definitions = new HashMap();

    private Definition def;

    /**
     * Leaves def unset: setEntityName must run before any method that reads the definition, or
     * that method fails with a NullPointerException.
     */
    public GenericEntity() {
        values = new HashMap();
    }

    /**
     * Throws when neither the definitions map nor the builder's XML file yields fields for the
     * name.
     */
    public GenericEntity(String entityName_) throws ClassNotFoundException {
        this();
        setEntityName(entityName_);
        if (def.fields == null) {
            throw new ClassNotFoundException("No definition for entity " + entityName_);
        }
    }

    /**
     * Rebinding switches this instance to another entity's shared definition; values already set
     * stay in the map.
     */
    public void setEntityName(String entityName_) {
        def = getDefinition(entityName_);
        initEntity();
    }

    /**
     * init runs only for a defined entity, so an instance bound to an unknown name through
     * setEntityName gets no initialisation.
     */
    protected void initEntity() {
        if (def.fields != null) {
            init();
        }
    }

    /**
     * Loads the entity definitions of an XML file (several <package> elements under one root, or
     * one <package>, as EntityBuilder.generateXML writes it).
     * @param path_ the file
     * @param entityName_ the one entity to load, or null for all
     */
    public static void loadEntityDefinition(String path_, String entityName_) throws Exception {
        // getElementsByTagName finds entity elements at any depth, so the package elements around
        // them do not matter; a later entity with the same name replaces the earlier one in the
        // map.
        Element root = ParseXML.getDOMDocument(path_).getDocumentElement();
        NodeList entities = root.getElementsByTagName("entity");
        for (int i = 0; i < entities.getLength(); i++) {
            Element entity = (Element) entities.item(i);
            String name = entity.getAttribute("name");
            if (entityName_ != null && !entityName_.equals(name)) {
                continue;
            }
            // modified holds the time of the file read, which getDefinition compares with the
            // builder file's time to decide on a reload.
            Definition def = new Definition();
            def.name = name;
            def.modified = new File(path_).lastModified();
            NamedNodeMap attrs = entity.getAttributes();
            // Every attribute of the entity element is kept raw in props for getEntityProperty,
            // including the ones parsed below.
            for (int j = 0; j < attrs.getLength(); j++) {
                def.props.put(attrs.item(j).getNodeName(), attrs.item(j).getNodeValue());
            }
            // Example: an entity Task with no table or label attribute gets table Task and label
            // Task, and an empty description.
            def.table = attribute(entity, "table", name);
            def.label = attribute(entity, "label", name);
            def.desc = attribute(entity, "desc", "");
            def.baseName = attribute(entity, "baseclass", null);
            NodeList fields = entity.getElementsByTagName("field");
            // With no field elements, fields and uniqueKeys both stay null and the entity counts
            // as undefined.
            if (fields.getLength() > 0) {
                def.fields = new EField[fields.getLength()];
                for (int j = 0; j < fields.getLength(); j++) {
                    Element f = (Element) fields.item(j);
                    String fname = f.getAttribute("name");
                    // max and min default to 0 and must be integers when present, or parseInt
                    // throws and the rest of the file is not loaded.
                    def.fields[j] = new EField(fname, attribute(f, "column", fname),
                            EField.getTypeInt(f.getAttribute("type")), attribute(f, "related", null),
                            attribute(f, "label", fname), Integer.parseInt(attribute(f, "max", "0")),
                            Integer.parseInt(attribute(f, "min", "0")), attribute(f, "desc", ""),
                            yes(f, "unique"), yes(f, "editable"), yes(f, "hidden"), yes(f, "inlist"),
                            yes(f, "required"), yes(f, "search"), yes(f, "sort"),
                            false, false, false, false, false);
                }
                NodeList keys = entity.getElementsByTagName("uniquekey");
                def.uniqueKeys = new int[keys.getLength()][];
                for (int j = 0; j < keys.getLength(); j++) {
                    // keyfields is a comma list of field names, each trimmed: "code, part" on
                    // fields name, code, part gives {1, 2}. A name matching no field leaves -1,
                    // and with duplicate field names the last index wins because the loop does not
                    // stop at a match.
                    String[] names = ((Element) keys.item(j)).getAttribute("keyfields").split(",");
                    def.uniqueKeys[j] = new int[names.length];
                    for (int k = 0; k < names.length; k++) {
                        def.uniqueKeys[j][k] = -1;
                        for (int n = 0; n < def.fields.length; n++) {
                            if (def.fields[n].getName().equals(names[k].trim())) {
                                def.uniqueKeys[j][k] = n;
                            }
                        }
                    }
                }
            }
            // The lock guards the map against the concurrent reads in getDefinition and
            // getEntityProperty.
            synchronized (_definitions) {
                _definitions.put(name, def);
            }
        }
    }

    /**
     * Answers default_ for an absent or empty attribute alike, since the DOM reports a missing
     * attribute as an empty string.
     */
    private static String attribute(Element element_, String name_, String default_) {
        String value = element_.getAttribute(name_);
        return value.length() == 0 ? default_ : value;
    }

    /**
     * Only Y or y counts as true; N, yes or a missing attribute is false.
     */
    private static boolean yes(Element element_, String name_) {
        return "Y".equalsIgnoreCase(element_.getAttribute(name_));
    }

    /**
     * The definition of an entity; one that no definitions file named is looked for in the XML
     * file that the builder wrote for it (entity.out.uri), and read again when that file changes.
     */
    private static Definition getDefinition(String entityName_) {
        Definition def;
        synchronized (_definitions) {
            def = (Definition) _definitions.get(entityName_);
        }
        // The builder's file is checked on every call, so an entity first loaded from the
        // definitions file is loaded again from its own XML whenever the stored time differs from
        // that file's.
        String outPath = ServerProps.getDefaultInstance().getString("entity.out.uri");
        File xml = new File(outPath + "/" + entityName_ + ".xml");
        if (xml.exists() && (def == null || def.modified != xml.lastModified())) {
            try {
                loadEntityDefinition(xml.getPath(), entityName_);
                synchronized (_definitions) {
                    def = (Definition) _definitions.get(entityName_);
                }
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
        // An unknown entity gets a fresh empty Definition that is not stored, so each call for
        // that name makes another one and nothing set on it is shared.
        if (def == null) {
            def = new Definition();
            def.name = entityName_;
        }
        return def;
    }

    /**
     * An attribute of an entity element of the definitions, such as searchable; null when no
     * definition names the entity.
     */
    public static String getEntityProperty(String entityName_, String property_) {
        Definition def;
        synchronized (_definitions) {
            def = (Definition) _definitions.get(entityName_);
        }
        if (def == null) {
            return null;
        }
        return (String) def.props.get(property_);
    }

    /** The id for a new record: one above the highest in the table. */
    public long getNewId() {
        // With an empty table max is SQL NULL, which getLong reads as 0, so the first id is 1; a
        // failed query or no row answers 0.
        DBUtil dbutil = new DBUtil();
        try {
            ResultSet rs = dbutil.select("select max(" + getIdColName() + ") from " + getTableName());
            if (rs.next()) {
                return rs.getLong(1) + 1;
            }
        } catch (Exception x) {
            x.printStackTrace();
        } finally {
            dbutil.close();
        }
        return 0;
    }

    public Object getFieldValue(String fieldName_) {
        return values.get(fieldName_);
    }

    /**
     * Null removes the key instead of storing null, so values holds no null entries and
     * getOwnerValue and compareTo see an unset field as a missing key.
     */
    public void setFieldValue(String fieldName_, Object value_) {
        if (value_ == null) {
            values.remove(fieldName_);
        } else {
            values.put(fieldName_, value_);
        }
    }

    private DBEntity getBaseEntity() {
        // The base entity is made once per Definition through DataService.newEntity and reused by
        // every instance sharing it; a base that cannot be made becomes an unchecked exception in
        // the first getter that needs it.
        if (def.baseName != null && def.base == null) {
            try {
                def.base = DataService.newEntity(def.baseName);
            } catch (Exception x) {
                throw new RuntimeException("Base class " + def.baseName + " not found: " + x.getMessage());
            }
        }
        return def.base;
    }

    public EField[] getEFields() {
        // With a base class the base's fields are the whole list here and the own fields come only
        // through getSubEFields.
        DBEntity base = getBaseEntity();
        return base == null ? def.fields : base.getEFields();
    }

    public EField[] getSubEFields() {
        // null marks an entity without a base class, which DataService.setValue reads as no extra
        // fields.
        return def.baseName == null ? null : def.fields;
    }

    public String getTableName() {
        DBEntity base = getBaseEntity();
        return base == null ? def.table : base.getTableName();
    }

    public String getSubTableName() {
        return def.baseName == null ? null : def.table;
    }

    public String getBaseClassName() {
        return def.baseName;
    }

    /**
     * A field literally named name wins; otherwise the first unique key is used only if it has
     * exactly one field whose index lies inside getEFields, so an unresolved -1 or a shifted index
     * into the sub fields is passed over.
     */
    public EField getNameField() {
        EField[] fields = getEFields();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equals("name")) {
                return fields[i];
            }
        }
        int[][] keys = getUniqueKeys();
        if (keys.length > 0 && keys[0].length == 1 && keys[0][0] >= 0 && keys[0][0] < fields.length) {
            return fields[keys[0][0]];
        }
        return null;
    }

    /**
     * With a name field that is unset the answer is the text null, because string concatenation
     * turns a missing value into null.
     */
    public String getName() {
        EField nameField = getNameField();
        if (nameField == null) {
            return super.getName();
        }
        return "" + values.get(nameField.getName());
    }

    public int[][] getUniqueKeys() {
        // Example: a base with 6 fields and an own key {0, 2} answers {6, 8}, positions past the
        // base fields that getUniqueKeyValue maps back into getSubEFields; a new array is built on
        // each such call.
        int[][] keys = def.uniqueKeys == null ? new int[0][] : def.uniqueKeys;
        if (def.baseName == null) {
            return keys;
        }
        int offset = getEFields().length;
        int[][] subKeys = new int[keys.length][];
        for (int i = 0; i < keys.length; i++) {
            subKeys[i] = new int[keys[i].length];
            for (int j = 0; j < keys[i].length; j++) {
                subKeys[i][j] = keys[i][j] + offset;
            }
        }
        return subKeys;
    }

    public String getUniqueKeyValue(int keyNum_) {
        int[][] keys = getUniqueKeys();
        if (keyNum_ < 1 || keyNum_ > keys.length) {
            throw new IllegalArgumentException("No such unique key: " + keyNum_);
        }
        EField[] fields = getEFields();
        StringBuffer value = new StringBuffer();
        // keyNum_ counts from 1. The key's field values are joined with no separator and an unset
        // field adds null: key fields code=A7 and part=12 give A712.
        for (int i = 0; i < keys[keyNum_ - 1].length; i++) {
            int fieldNum = keys[keyNum_ - 1][i];
            // Indexes below the field count address getEFields, higher ones the sub fields after
            // subtracting that count.
            EField field = fieldNum < fields.length ? fields[fieldNum]
                    : getSubEFields()[fieldNum - fields.length];
            value.append(values.get(field.getName()));
        }
        return value.toString();
    }

    public long getOwnerId() {
        return getOwnerValue("ownerId");
    }

    public long getOwnerGroupId() {
        return getOwnerValue("ownerGroupId");
    }

    /** an owner field's value: 0 while it is not set, -1 where the entity has no such field */
    private long getOwnerValue(String fieldName_) {
        // Example: with ownerId unset this answers 0 when the entity has an ownerId field and -1
        // when it has none; a set value must be a Number.
        Object owner = values.get(fieldName_);
        return owner == null ? (hasField(fieldName_) ? 0 : -1L) : ((Number) owner).longValue();
    }

    private boolean hasField(String fieldName_) {
        EField[] fields = getEFields();
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getName().equals(fieldName_)) {
                return true;
            }
        }
        return false;
    }

    public String getEntityName() {
        return def.name;
    }

    public String getEntityLabel() {
        return def.label;
    }

    public String getEntityDescription() {
        return def.desc;
    }

    protected String getInsertSql() {
        return def.insertSql;
    }

    protected String getInsertSubSql() {
        return def.insertSubSql;
    }

    protected String getSelectSql() {
        return def.selectSql;
    }

    /**
     * These setters write into the shared Definition, so SQL built once by one instance is reused
     * by the others of the entity.
     */
    protected void setInsertSql(String sql_) {
        def.insertSql = sql_;
    }

    protected void setInsertSubSql(String sql_) {
        def.insertSubSql = sql_;
    }

    protected void setSelectSql(String sql_) {
        def.selectSql = sql_;
    }

    /**
     * One cache per entity name, not per instance.
     */
    protected Cache getCache() {
        return def.cache;
    }

    public HashMap getColMap() {
        return def.colMap;
    }

    public void setColMap(HashMap colMap_) {
        def.colMap = colMap_;
    }

    /**
     * Without a field the names are compared. Otherwise other_ must be a GenericEntity or the cast
     * fails; an unset value sorts before a set one, two unset values are equal, and set values
     * must be mutually Comparable.
     */
    public int compareTo(DBEntity other_, String field_) throws IllegalArgumentException, EntityException {
        if (field_ == null) {
            return compareTo(getName(), other_.getName(), null);
        }
        Object value = values.get(field_);
        Object valueX = ((GenericEntity) other_).values.get(field_);
        if (value == null || valueX == null) {
            return value == null ? (valueX == null ? 0 : -1) : 1;
        }
        return ((Comparable) value).compareTo(valueX);
    }
}
