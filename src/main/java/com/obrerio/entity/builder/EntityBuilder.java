/*
 * Generates and maintains entity definitions: from an ordered list of EField descriptors it
 * expands text templates into Java source, JSP pages, an XML description and SQL scripts, compiles
 * the Java with javac, updates the table through DBUtil and records the entity in EntityDir. The
 * constructor first loads any existing entity into the shared fields. createSrcFile and parseLine
 * expand templates by calling the public (prefix, suffix) method named in each <DWS tag. Loop
 * callbacks set the shared cursor _currField, and sometimes _currKey, before expanding, and most
 * callbacks read that cursor, so they depend on a loop having set it.
 */
package com.obrerio.entity.builder;

import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityDir;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.GenericEntity;
import com.obrerio.util.DBUtil;
import com.obrerio.util.ServerProps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * A tool for creating/maintaining an entity class
 */
public class EntityBuilder
{
    // the entity name, instance of DBEntity
    private Vector _fields;
    /**
     * Entity class name, display label and description. create capitalises _name, and it names
     * every generated file, e.g. Order gives Order.java, OrderList.jsp and CreateOrder.sql.
     */
    private String _name, _label, _desc;
    /**
     * Instance loaded by loadEntity, either the compiled entity class or a GenericEntity, from
     * which fields, label, table and keys are read. delete replaces it with a GenericEntity to
     * count rows.
     */
    private Object _entity;
    /**
     * Table and primary key column. getColumnTypes adds the id column under _idColName, and
     * templates read both through getTableName and getIdColName.
     */
    private String _tableName, _idColName;
    /**
     * Java type of the id column. getColumnTypes pairs it with size 0, giving an entry such as id
     * -> long:0.
     */
    private static String _idColType = "long";
    /**
     * Marks an entity that maps two others. getMappedObjects sets it before calling create, and
     * insertEntDir stores it in the directory row.
     */
    private boolean _mapping = false;    
    // unique keys - 3 sets of up to 3 columns, value is field index + 1, 0 = n/a
    private int[][] _uniqueKeys = new int[3][3];
    /**
     * One flag per unique key, set by setBaseKey when the key's first entry falls among the
     * inherited fields. getKeyNames leaves flagged keys out of its output. A flag that has been
     * set stays true for the life of the builder.
     */
    private boolean[] _baseKey = { false, false, false };
    /**
     * Name of the base entity when this one is a subclass, null otherwise. It selects
     * TemplateSubEntity.jav, names the generated array subFields, adds a baseclass attribute to
     * the XML and stops getName and getNameField from being generated.
     */
    private String _baseName = null;
    /**
     * Directory id of the base entity found by loadBaseClass, passed to the EntityDir constructor
     * in insertEntDir. It stays 0 when there is no base.
     */
    private long _baseId = 0;
    /**
     * Output and template locations taken from ServerProps. entityPath is entity.src.uri followed
     * by the package with dots turned into slashes, so package a.b.c gives .../a/b/c/.
     */
    private String jspPath, entityPath, outPath,
        sqlPath, templatePath, entityPackage;
    /**
     * _currField is the index into _fields that loops set and callbacks read. _currKey selects the
     * unique key row that getKeyColumns reads. _firstFld counts inherited fields, so this entity's
     * own fields occupy index _firstFld and above.
     */
    private int _currField, _currKey, _firstFld = 0;
    /**
     * These markers are prefixed by a comment string such as // or -- and bracket hand-written
     * code in a generated file. readUserCode keeps what lies between them and putSavedCode writes
     * them back around it, so regenerating a file keeps that code.
     */
    private final static String
        SAVECODE_START = "SAVECODE",
        SAVECODE_END = "END_SAVECODE";
    // string that contains code from custom entity
    String _savedCode = "";
    // referring to reference fields in templates
    String _referring, _referringField, _referringPackage, _mappingClass;
    private String poolName;
    /**
     * Dialect chosen from DB.ISMYSQL. getColumns and getColumn take SQL types from
     * EField.typeSqlMySql when isMySql is set and from typeSqlOracle otherwise.
     */
    private boolean isMySql = false, isOracle = true;  

    /**
     * Used by delete to run the drop statement. create, edit and updateSchema build their own
     * DBUtil instead.
     */
    private DBUtil dbutil; // db util for creating tables

    /**
     * Written into generated files through the getVersion tag.
     */
    private final static String VERSION = "0.8";  

    /**
     * A template line starting with FLOOP_TAG opens a block that is repeated per field until one
     * of the three end markers. The end marker picks which fields the block covers: own fields,
     * own fields without ownerId and ownerGroupId, or every field including inherited ones.
     */
    private final static String
        FLOOP_TAG = "<DWSFIELDLOOP>",
        MAINFLOOP_END = "</DWSMAINFIELDLOOP>",
        FLOOP_END = "</DWSFIELDLOOP>",
        FLOOPALL_END = "</DWSALLFIELDLOOP>";

    /**
     * The generated constructor leaves these two fields out of its parameters and, when they are
     * otherwise visible, assigns them new Date() instead of calling a setter.
     */
    public final static String
        FIELD_CREATED_DATE = "createdDate",
        FIELD_MODIFIED_DATE = "modifiedDate";

    /**
     * Constructor
     */
    public EntityBuilder(String aName)
    {
        // Passes a null package, so the two-argument constructor resolves the package itself.
        this(aName, null);
    }
    
    public EntityBuilder(String aName, String entPackage)
    {
        entityPackage = entPackage;

        // The package is resolved in order: the argument, then the BuilderService map for this
        // name, then the entity.package property. loadEntity may still replace it with the
        // directory value; an empty package is the default one, served by GenericEntity.
        if (entityPackage == null || entityPackage.length() == 0)
            entityPackage =  
                (String)BuilderService.entityPackages.get(aName);

         if (entityPackage == null || entityPackage.length() == 0)
            entityPackage = 
            ServerProps.getDefaultInstance().getString(
                "entity.package");

        // Templates are read from the templates subdirectory of entity.builder.uri. The
        // concatenation adds no separator before templates, so the property value must end with
        // one.
        templatePath =
            ServerProps.getDefaultInstance().getString(
                "entity.builder.uri") +
                "templates" + "/";
 
        // Receives the XML description. It is also javac's -d directory and the base of its
        // classpath.
        outPath =
            ServerProps.getDefaultInstance().getString("entity.out.uri");
        jspPath =
            ServerProps.getDefaultInstance().getString("entity.jsp.uri");
        // Create<Name>.sql and Alter<Name>.sql are written under this directory.
        sqlPath =
            ServerProps.getDefaultInstance().getString("entity.sql.uri");
        _name = aName;

        // When DB.ISMYSQL is set, the MySQL type table is used for generated columns; otherwise
        // the Oracle table is used.
        if (ServerProps.getDefaultInstance().getBoolean("DB.ISMYSQL"))
        {
            isMySql = true;
            isOracle = false;
        }        

        // try to get an existing entity
        loadEntity();

        // source path based on package
        entityPath = 
        ServerProps.getDefaultInstance().getString(
                "entity.src.uri") +
                entityPackage.replace('.', '/') + "/";

        poolName = 
        ServerProps.getDefaultInstance().getString("user.pool.name");

        // Only delete uses this instance.
        if (dbutil == null)
            dbutil = new DBUtil();
    }
    
    /**
     * Constructor
     */
    public EntityBuilder(
        String aName, String aLabel, String aDesc)
    {
        // Chains to the one-argument constructor, which may load an existing entity. The label,
        // description, table name and id column given here then replace whatever was loaded: the
        // table is named after the entity and the key column is id.
        this(aName);
 
        _label = aLabel;
        _desc = aDesc;
        _tableName = aName;
        _idColName = "id";
    }

    /**
     * Get an EField element
     */
    public EField getEField(int index_) 
        throws IllegalArgumentException
    {
        // Only the upper bound is checked here; a negative index reaches Vector.elementAt, which
        // throws ArrayIndexOutOfBoundsException.
        if (index_ >= _fields.size())
            throw new IllegalArgumentException(
                "Index greater than max fields");

        return (EField)_fields.elementAt(index_);
    }

    /**
     * Set an EField element
     */
    public void setEField(EField field_)
    {
        // Appends the field at the end of _fields. Unique keys store index plus one, so a key
        // referring to this field would use the new size.
        _fields.add(field_);
    }

    /**
     * Get property name
     */    
    public String getName() {  return _name;  }

    public String getLabel() {  return _label;  }

    public String getDesc() {  return _desc;  }

    public String getBaseName() {  return _baseName;  }

    public int getFirstFld() {  return _firstFld; }

    public String getEntityPackage() {  return entityPackage; }
        
    public boolean getMapping() {  return _mapping;  } 

    public String getTableName() {  return _tableName;  }

    public String getIdColName() {  return _idColName;  }

    public static String getIdColType() {  return _idColType;  }

    /**
     * Returns the builder's own array, so a caller that writes into it changes this builder's
     * keys.
     */
    public int[][] getUniqueKeys() {  return _uniqueKeys;  }
        
    /**
     * Set the field names
     */
    public void setName(String aName){ _name = aName;  }

    public void setLabel(String aLabel) {  _label = aLabel;  }

    public void setDesc(String aDesc) {  _desc = aDesc;  }

    public void setMapping(boolean aMapping) {  _mapping = aMapping;  }

    public void setTableName(String aTableName) 
        { _tableName = aTableName;  }

    public void setIdColName(String aIdColName) 
        { _idColName = aIdColName;  }

    public void setEntityPackage(String entityPackage_) 
    { 
        // Recomputes entityPath so generated Java goes to the new package's directory. The
        // argument must not be null, because replace is called on it.
        entityPackage = entityPackage_; 

        // source path based on package
        entityPath = 
        ServerProps.getDefaultInstance().getString(
                "entity.src.uri") +
                entityPackage.replace('.', '/') + "/";
    }

    /**
     * Set the unique key fields
     * @param aUniqueKeys, array of up to 3 sets of 3 field numbers
     */
    public void setUniqueKeys(int[][] aUniqueKeys)
        throws EntityException
    {
        // Each row must have at least three entries. A column repeated within a key is cleared to
        // 0 so it is listed once, e.g. {4,4,6} becomes {4,0,6} and {4,6,6} becomes {4,6,0}. The
        // caller's rows are altered in place.
        for (int i = 0; i < aUniqueKeys.length; i++)
        {
            int[] key = aUniqueKeys[i];

            // if same column used twice, set to 0 (not used)
            if (key[0] == key[1])
                key[1] = 0;
            if (key[0] == key[2])
                key[2] = 0;
            if (key[1] == key[2])
                key[2] = 0;
        }

        // The caller's array is kept by reference. setBaseKey runs after this assignment, so when
        // it throws the new keys remain in place.
        _uniqueKeys = aUniqueKeys;

        // throws exception if setting unique key for base class field(s)
        setBaseKey();

    }

    /**
     * Set one unique key
     * @param index of key 0 to 2
     * @param fields, array of field names. up to 3
     */
    public void setUniqueKeys(int index, String[] fields)
        throws EntityException
    {
        // Each name is matched against every field, inherited ones included, and stored as index
        // plus one, e.g. a name found at index 2 stores 3. A name that matches no field leaves its
        // slot as it was, and slots past fields.length are not cleared.
        if (index > 2)
            throw new EntityException("Invalid key index");
        else if (fields.length > 3)
            throw new EntityException("Invalid key index");

        for (int i = 0; i < fields.length; i++)
        {
            for (int j = 0; j < _fields.size(); j++)
            {
                EField field = (EField)_fields.get(j);

                if (fields[i].equals(field.getName()))
                    _uniqueKeys[index][i] = j + 1;
            }
        }
    }

    /**
     * Key entries are index plus one, while _firstFld counts inherited fields. With 2 inherited
     * fields, a first entry of 1 (field 0) marks the key as based on the base class, and so does
     * an unused first entry of 0. A based key is rejected when its second or third entry is above
     * _firstFld, e.g. {1,3,0} throws Invalid unique key:1.
     */
    private void setBaseKey()
        throws EntityException
    {
        for (int i = 0; i < _uniqueKeys.length; i++)
        {
            int[] key = _uniqueKeys[i];

            // if one column from base class
            if (key[0] < _firstFld)
            {
                _baseKey[i] = true;
            }

            if ((_baseKey[i] && 
                ((key[1] > 0) && (key[1] > _firstFld))) ||
                (_baseKey[i] && 
                ((key[2] > 0) && (key[2] > _firstFld))))
            {
                throw new EntityException(
                    "Invalid unique key:" + (i + 1));
            }
        }
    }

    /**
     * How many fields?
     */
    public int getNumberFields()
    {
        // Counts inherited and own fields alike.
        return _fields.size();
    }

    /**
     * Get a Vector of EFields
     */
    public Vector getFields()
    {
        if (_fields == null)
            loadEntity();
        return _fields;
    }
 
    /**
     * Set the fields
     * @param fields_ Vector of EFields
     */
    public void setFields(Vector fields_)
    {
       // Copies the element references into a new Vector, so later changes to the caller's Vector
       // do not reach this builder, though the EField objects are shared. _firstFld is not
       // changed, so inherited fields must already sit at the front.
       _fields = new Vector();

        int size = fields_.size();
        for (int i = 0; i < size; i++)
        {
            EField field = (EField)fields_.elementAt(i);
             _fields.addElement(field);
        }
    } 
  
    /**
     * Create the files
     * @param baseName_, name of the base class 
     * @param createTable_ create the table if true 
     */
    public void create(String baseName_, boolean createTable_) 
        throws BuilderException  
    {
        // test that the entity does not already exist
        _name = upOneChar(_name);

        // _name was capitalised just before this, e.g. order becomes Order. The existence check
        // ignores case, so any directory entity spelled with different case also blocks creation.
        // A failure to list the directory aborts before any file is written.
        try
        {
            EntityDir entDir = new EntityDir();
            DBEntity[] all = entDir.getList();

            for (int i = 0; i < all.length; i++)
            {
                if (_name.equalsIgnoreCase(all[i].getName()))
                    throw new BuilderException(
                        "Entity already exists: " + _name);
            }
        }
        catch (EntityException x)
        {
            throw new BuilderException(
                "Exception getting list of entities: " + 
                    x.getMessage());
        }

        // load fields from base class
        loadBaseClass(baseName_);

        // Stays empty when no Java is generated, so the compile check below passes.
        String errs = "";

        // Entities in the default package or in com.obrerio.entity get no Java class and no JSPs,
        // only the XML and SQL files. compileCode must follow generateCode because it compiles
        // entityPath/<name>.java.
        if (!"".equals(entityPackage) && 
            !"com.obrerio.entity".equals(entityPackage))
        {
            // create the java source file
            generateCode();

            // create jsps
            generateJsps();

             // compile the java source file(s)
            errs = compileCode(_name);
        }

        // create the xml file
        generateXML();

        // create the sql file
        generateSQL();

        // javac prints notes and warnings there too: only output that contains "error" after
        // its first character fails, as in edit
        if (errs != null && 
            (errs.toLowerCase().indexOf("error") > 0))
        {
            // The XML and SQL files written above remain on disk when this is thrown. No table is
            // created and no directory row is added.
            throw new BuilderException(
                "Error compiling " + _name + " :" + errs);
        }

        // create the table
        if (createTable_)
        {
            // fixSchema receives the table name and the map from getColumnTypes, which holds this
            // entity's own fields plus the id column. The directory row is written only after that
            // call succeeds.
            try
            {
                (new DBUtil()).fixSchema(null, 
                    getTableName(), getColumnTypes());
            }
            catch (Exception x)
            {
                throw new BuilderException(x.getMessage());
            }

            // Without createTable_ no directory row is written, so the existence check at the
            // start of create does not find this entity later.
            insertEntDir();
        }
    }

    /**
     * Records the name, label, description, base id, package and mapping flag. loadEntity also
     * calls this when a class exists with no directory row, and edit calls it when the name is
     * missing. A failure is printed and rethrown with only its message.
     */
    public void insertEntDir()
        throws BuilderException
    {
        // create an entdir record
        try
        {
            EntityDir entDir = 
                new EntityDir(_name, _label, _desc, _baseId);
            entDir.setEntityPackage(entityPackage);
            entDir.setMapping(_mapping);
            entDir.save(null);
         }
        catch (EntityException ex)
        {
	   System.out.println("Exception inserting into directory:" + ex);
            throw new BuilderException(ex.getMessage());
        }
    }

    /**
     * A null or blank name means there is no base, and _baseName, _baseId and _firstFld are left
     * untouched. Otherwise the base is looked up by its capitalised name, and a second builder
     * loads it so its field count becomes _firstFld, e.g. a base with 5 fields makes own fields
     * start at index 5. Only the offset is set here; the base fields must already be at the front
     * of _fields.
     */
    public void loadBaseClass(String baseName)
        throws BuilderException
    {
        if (baseName == null || baseName.trim().length() == 0)
            return;
        
        _baseName = upOneChar(baseName);

        try
        {
            EntityDir entDir = new EntityDir();
            Vector entDirs = entDir.find(
                new Criteria("name", _baseName), null);

            if (entDirs.size() == 0)
            {
                throw new BuilderException(
                    "Base class " + baseName + " not found");
            }
            else
            {
                EntityBuilder eb = new EntityBuilder(baseName);
                Vector baseFields = eb.getFields();

                // The directory id of the first match becomes _baseId, which insertEntDir stores
                // with the new entity.
                _baseId = ((EntityDir)entDirs.elementAt(0)).getId();

                _firstFld = baseFields.size(); 
            }
        }
        catch (EntityException x)
        {
            throw new BuilderException(
               "Exception getting base class: " + x.getMessage());
        }
    }

    /**
     * Get the java type names and number of column bytes
     */
    private HashMap getColumnTypes()
    {
        // Each value is the typeJava name, a colon and a size. Strings carry their max length,
        // e.g. a String field with max 40 gives col -> String:40, and every other type gives :0.
        // Keys are column names, so two fields sharing a column collapse to one entry, and the id
        // column is put last so it replaces any field mapped to the same column.
        HashMap fields = new HashMap();

        // a subclass's table holds only its own fields
        for (int i = _firstFld; i < _fields.size(); i++)
        {
            EField field = (EField)_fields.elementAt(i);
            String type = EField.typeJava[field.getType()];
            int size = 0;

            // use length if string. other types processed based on type
            if (type.equals("String"))
            {
                size = field.getMax() ;
                type = type + ":" + size;
            }
            else
                type = type + ":" + 0;
            fields.put(field.getColName(), type);
        }

        // add the ID column
        fields.put(getIdColName(), 
            getIdColType() + ":" + 0);
 
        return fields;
    }

    /**
     * Edit the data fields
     * @param efields_    Vector of EFields
     * @param alterTable_ true to alter the table
     */
    public void edit(Vector efields_, boolean alterTable_) 
        throws BuilderException  
    {
        // Both sizes are taken before setFields replaces the list. Fields at index oldsize and
        // above are treated as new, so new fields must be appended at the end for the alter script
        // to name the right ones.
        int newsize = efields_.size();
        int oldsize = _fields.size();

        // setFields keeps _firstFld, so inherited fields must keep their leading positions in the
        // new list.
        setFields(efields_);

        String errs = "";

        // Generation runs in the same order as in create: Java and JSPs only outside the default
        // and core packages, then compiling, XML and SQL.
        if (!"".equals(entityPackage) && 
            !"com.obrerio.entity".equals(entityPackage))
        {
            // create the java source file
            generateCode();

            // create jsps
            generateJsps();

             // compile the java source file(s)
            errs = compileCode(_name);
        }

        // create the xml file
        generateXML();

        // create the sql file
        generateSQL();


        // contains 'error'?
        if (errs != null && 
            (errs.toLowerCase().indexOf("error") > 0))
        {
            throw new BuilderException("Error compiling" + 
                        ":" + errs);
        }

        // if added field(s) alter the table
        String errMsg = "";

        // With alterTable_ set, new columns are appended to Alter<Name>.sql and fixSchema is then
        // run on the table. Without it, only the files are regenerated.
        if (alterTable_)
        {
            if (newsize > oldsize)
            {
                // create a sql file to alter the table
                _currField = oldsize;
                // _currField is advanced as the shared cursor, so the callbacks in
                // TemplateAlterSql.sql render the field at that index; e.g. going from 4 to 6
                // fields renders the template for indices 4 and 5.
                while (_currField < newsize)
                {
                    EField field = 
                        (EField)_fields.elementAt(_currField);

                    // Read-only and transient fields get no column, as in getColumn, so no alter
                    // text is produced for them.
                    if (!field.getReadOnly() && 
                        !field.getTransient())
                    {
                        // A null output path makes createSrcFile only return the expanded text,
                        // which is appended to the alter script below.
                        String sqlscript = createSrcFile("TemplateAlterSql.sql",
                                    null);
    
                        // create the output file
                        FileWriter fout = null;
                        String outFilePath = sqlPath +
                            "Alter" + _name + ".sql";
                 

                        try
                        {
                            // The second FileWriter argument opens the file for appending, so
                            // repeated edits add their statements to the same alter script.
                            fout = new FileWriter(outFilePath, true);
                            fout.write(sqlscript);
                            fout.flush();
                            fout.close();
                        }
                        catch (IOException ix)
                        {
                            throw new BuilderException("IOException creating " +
                                outFilePath + ix.getMessage());
                        }
                        finally
                        {
                            try
                            {
                                if (fout != null)
                                   fout.close();
                            }
                            catch (Exception x)
                            {
                            }
                        }
                    }

                    _currField++;
                }

                if (errMsg.length() > 0)
                {
                    throw new BuilderException("Error altering table:" + 
                        errMsg);
                }
            }

            // fixSchema is called whenever alterTable_ is set, whether or not fields were added,
            // with the same own-field column map that create uses.
            try
            {
                (new DBUtil()).fixSchema(null, getTableName(), getColumnTypes());
             }
            catch (Exception x)
            {
                // A schema error fails the edit, as it fails create.
                errMsg = errMsg + "\\n" + x.getMessage();
                throw new BuilderException("Error altering table:" + errMsg);
            }
        }

        // make sure it is in the dir
        try
        {
            // Directory lookup errors are swallowed here, so a failed count leaves the directory
            // as it was without failing the edit. Errors from insertEntDir are BuilderExceptions
            // and still propagate.
            EntityDir entDir = new EntityDir();
            long count = 
                entDir.count(new Criteria("name", _name));

            if (count == 0)
                insertEntDir();

        }
        catch (EntityException x)
        {
        }
    }

    /**
     * Applies the current field list to the table without regenerating any file. The separator in
     * the message is a literal backslash followed by n, not a newline.
     */
    public void updateSchema()
        throws BuilderException
    {
        try
        {
            (new DBUtil()).fixSchema(null, getTableName(), getColumnTypes());
        }
        catch (Exception x)
        {
            throw new BuilderException(
                "Error updating schema \\n" + x.getMessage());
        }
    }

    /**
     * Delete the entity & files
     */
    public void delete() 
        throws BuilderException  
    {
        try
        {
            // try to get the class
            try
            {
                // A GenericEntity is built from the name alone whatever the package, so counting
                // rows does not need the compiled class. Any existing row stops the delete before
                // the table is dropped.
                _entity = new GenericEntity(_name);
 
                long count = ((DBEntity)_entity).count(null);
                if (count > 0)
                {
                    // still has records, cannot be deleted
                    throw new BuilderException(
                        "Entity " + _name + 
                        " still has records, cannot be deleted");
                }
            }
            catch (ClassNotFoundException x)
            {
	System.out.println("Error getting entity class");
  x.printStackTrace();
                throw new BuilderException(
                    "Error loading class " + x.getMessage());
            }

            // The drop uses _tableName and falls back to the entity name when no table name is
            // set. If the drop fails, the directory row and the files are left in place.
            try
            {
                // drop the table
                String sql = "drop table " + _tableName;

                if ((_tableName == null) || (_tableName.length() == 0))
                {
                    sql = "drop table " + _name;
                }

                System.out.println("Drop sql:" + sql);

                dbutil.update(sql);
            }
            catch (SQLException ex)
            {
                throw new BuilderException(
                    ex.getMessage());
            }
            catch (RemoteException ex)
            {            
                throw new BuilderException(
                    ex.getMessage());
            }

            // delete from entdir
            Criteria crit = new Criteria();
            // A single name = value condition is built by filling Criteria's public arrays.
            crit.whereFields = new String[1];
            crit.whereFields[0] = "name";
            crit.values = new String[1];
            crit.values[0] = _name;
 
            EntityDir entDir = new EntityDir();

            Vector entity = entDir.find(crit, null);

            // Only the first matching row is deleted, and finding none is not an error.
            if (entity.size() > 0)
            {
                entDir = (EntityDir)entity.elementAt(0);
                entDir.delete(null, null);
            }

            // delete the source files
            deleteSrcs();
        }
        catch (Exception x)
        {
	// Every failure, including the still-has-records exception thrown above, passes through here
	// and is printed, then rethrown with its message only.
	System.out.println(
                "Error deleting entity: " + _name + "," + x);
  x.printStackTrace();

            throw new BuilderException(x.getMessage());
        }
    }

    public void generateXML()
        throws BuilderException
    {
        // check source path
        File outDir = new File(outPath);
        // Creates the output directory on first use. A failed mkdirs is not reported here; it
        // surfaces as an IOException from the FileWriter below.
        if (!outDir.exists())
            outDir.mkdirs();

        // create the output file
        FileWriter fout = null;

        try
        {
            // The file is rewritten from scratch each time, e.g. outPath/Order.xml, with a package
            // element around the single entity element that the overload writes.
            fout = new FileWriter(outPath + "/" + _name + ".xml");

            fout.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            fout.write("<package name=\"" + entityPackage + "\" >\n");

            generateXML(fout);

            fout.write("</package>\n");
        }
        catch (IOException ix)
        {
            throw new BuilderException("IOException creating " +
                outPath + "/" + _name + ix.getMessage());
        }
        finally
        {
            try
            {
                if (fout != null)
                   fout.close();
            }
            catch (Exception x)
            {
            }
        }
    }

    // write the xml description of the entity to a file
    public void generateXML(FileWriter fout)
        throws BuilderException
    {
        try
        {
            // Each write leaves the attribute's closing quote to the next write, which starts with
            // it, until the final write closes the tag. Values are written without escaping, so
            // names, labels and descriptions must not contain quotes, ampersands or angle
            // brackets, and a null label is written as the text null.
            fout.write("<entity name=\"" + _name + 
                 "\" table=\"" + _tableName + 
                 "\" label=\"" + _label + 
                 "\" desc=\"" + _desc);

            // base?
            if (_baseName != null)
            {
                fout.write("\" baseclass=\"" + _baseName);
            }

            fout.write("\" >\n");

            // key fields
            for (int i = 0; i < _uniqueKeys.length; i++)
            {
                _currKey = i;

                if (_uniqueKeys[i][0] != 0)
                {
                    fout.write("    <uniquekey keyfields=\"" +
	                        getKeyColumns("", "\" />"));
                }
            }

            // fields
            for (int i = _firstFld; i < _fields.size(); i++)
            {
                EField field = (EField)_fields.elementAt(i);
                fout.write("    <field name=\"" + 
                     field.getName());

                // Optional attributes are written only when set: text values when non-null, max
                // and min when non-zero, and flags only when true, as Y. A false flag is recorded
                // by its absence.
                if (field.getColName() != null)
                {
                    fout.write("\" column=\"" +
                        field.getColName());
                }

                if (field.getLabel() != null)
                {
                    fout.write("\" label=\"" +
                        field.getLabel());
                }

                // type is written for every field, as the typeStr name for the field's type index.
                fout.write("\" type=\"" + 
                    EField.typeStr[field.getType()]);

                if (field.getRelatedEntity() != null)
                {
                    fout.write("\" related=\"" +
                        field.getRelatedEntity());
                }

                if (field.getMax() != 0)
                {
                    fout.write("\" max=\"" +
                        field.getMax());
                }

                if (field.getMin() != 0)
                {
                    fout.write("\" min=\"" +
                        field.getMin());
                }

                if (field.getDesc() != null)
                {
                    fout.write("\" desc=\"" +
                        field.getDesc());
                }

                if (field.getUnique() == true)
                    fout.write("\" unique=\"" + "Y");

                if (field.getEditable() == true)
                    fout.write("\" editable=\"" + "Y");

                if (field.getHidden() == true)
                    fout.write("\" hidden=\"" + "Y");

                if (field.getShowInList() == true)
                    fout.write("\" inlist=\"" + "Y");

                if (field.getRequired() == true)
                    fout.write("\" required=\"" + "Y");

                if (field.getSrchField() == true)
                    fout.write("\" search=\"" + "Y");

                if (field.getSortField() == true)
                    fout.write("\" sort=\"" + "Y");

                fout.write("\" />\n");
            }

            fout.write("</entity>\n");

            // The writer is flushed but not closed, so the wrapping method can still write the
            // closing package tag.
            if (fout != null)
                fout.flush();

        }
        catch (IOException ix)
        {
            throw new BuilderException("IOException creating " +
                outPath + "/" + _name + ix.getMessage());
        }
     }

     /**
      * Create the java source code
      */
     public void generateCode()
         throws BuilderException
     {   
        // check class path
        File outPath = new File(entityPath);
        // This local File hides the outPath field inside this method; only the source directory is
        // created here.
        if (!outPath.exists())
            outPath.mkdirs();

        // get code from previous version
        _savedCode = readUserCode(entityPath + _name + ".java", "//");

        // The saved block has to be read before the template overwrites the same file, because
        // putSavedCode inserts it into the new text. A base class selects the subclass template.
        if (_baseName == null)
            createSrcFile("TemplateEntity.jav", 
                entityPath + _name + ".java");
        else
            createSrcFile("TemplateSubEntity.jav", 
                entityPath + _name + ".java");
    } 

     /**
      * Compile the java source code
      *
      */
     public String compileCode(String name)
         throws BuilderException
     {   
        StringBuffer strBuf = new StringBuffer();

        // SYS.AppName names the application jar put on the classpath; it defaults to custom,
        // giving ../lib/custom.jar relative to the output directory.
        String appjar =
            ServerProps.getDefaultInstance().getString("SYS.AppName");
        if (appjar == null || appjar.length() == 0)
            appjar = "custom";
       
        try
        {  
            String compilepath = outPath;
            // allPaths is used only to choose the separator.
            String allPaths = compilepath + appjar + entityPath + name;
            String sep = ";";

            // If the joined path text has no colon and no backslash the Unix colon is used;
            // otherwise the Windows semicolon stays. E.g. /srv/out/ with /srv/src/ gives a colon,
            // while C:\out\ keeps the semicolon.
            if (allPaths.indexOf(":") == -1 && allPaths.indexOf("\\") == -1) //This should be a unix box
               sep = ":";

            // The classpath is the output directory, then basedws.jar and the application jar in
            // ../lib relative to it, so outPath must end with a separator, e.g.
            // /srv/out/:/srv/out/../lib/basedws.jar:/srv/out/../lib/custom.jar.
            String classpath = compilepath
                 + sep + compilepath + "../lib/basedws.jar"
                 + sep + compilepath + "../lib/" + appjar + ".jar";

            // Compiles only this entity's source file and writes the classes into outPath. With
            // -deprecation, javac reports deprecated uses on stderr along with any errors.
            String[] javaCompile = {
                "javac", "-deprecation", "-classpath", classpath,
                entityPath + name + ".java",
                "-d", compilepath };


		    System.out.println(Arrays.asList(javaCompile));

            // The argument array is run directly, without a shell, so paths containing spaces stay
            // single arguments.
            Process p = 
                Runtime.getRuntime().exec(javaCompile);

            // Only stderr is read, up to end of stream. Callers decide success by searching this
            // text for error, not by the process exit status.
            BufferedReader errRdr =
                new BufferedReader(
                    new InputStreamReader(p.getErrorStream()));
            String tempError = "";
            while (tempError != null)
            {
                tempError = errRdr.readLine();
                if (tempError != null)
                    strBuf.append(tempError + "\\n");
            }
        }
        catch(Exception x)
        {
	    System.out.println("Exception running java: " + x);
          x.printStackTrace();
            throw new BuilderException("Error compiling " + name + " :" + x);
        }

        // Literal backslash-n pairs separate the lines, not real newlines. A failed launch
        // throws, as a failed compile does in create and edit.
        return strBuf.toString();
    }  

    /**
     * Create the sql script
     */
    public String generateSQL()
        throws BuilderException
    {   
        // get code from previous version
        _savedCode = readUserCode(
            sqlPath + "Create" + _name + ".sql", "--");
        // readUserCode has already run and treats a missing file or directory as no saved code.
        // _savedCode now holds the SQL block, so each generator reads its own saved code just
        // before expanding.
        new File(sqlPath).mkdirs();

        return createSrcFile("TemplateCreateSql.sql",
            sqlPath + "Create" + _name + ".sql");
    }  

    /**
     * Execute a sql script, statements terminated by ;
     */
    public static void executeSQL(String sqlscript_)
            throws BuilderException
    {
        try
        {
            // A trailing newline is added so the last line is found by the newline scan.
            if (!sqlscript_.endsWith("\n"))
                sqlscript_ = sqlscript_ + "\n";

            // create db util to execute sql
            DBUtil dbutil = new DBUtil();

            int eol = sqlscript_.indexOf("\n");
            // Lines are taken one at a time. Blank lines and lines starting with -- are dropped,
            // and anything else starts a statement. E.g. "-- c\nselect 1;\n" drops the comment,
            // runs select 1, then drops the remaining empty line.
            while (eol != -1)
            {
                String sqlcmd = 
                    sqlscript_.substring(0, eol).trim();

                // ignore if starts with comment
                if (sqlcmd.startsWith("--") ||
                    sqlcmd.length() == 0)
                {
                    sqlscript_ = 
                        sqlscript_.substring(eol + 1);
                    eol = sqlscript_.indexOf("\n");
                }
                else
                {
                    // A statement runs up to the next semicolon, which may lie several lines on,
                    // and scanning resumes just after it. A statement with no semicolon makes
                    // substring throw, which ends the whole run as a BuilderException.
                    eol = sqlscript_.indexOf(";");
                    sqlcmd = sqlscript_.substring(0, eol);

                    // dump the command and go to next line
                    sqlscript_ = 
                        sqlscript_.substring(eol + 1);
                    eol = sqlscript_.indexOf("\n");

		            System.out.println(sqlcmd);
                    // Each statement runs on its own through DBUtil.update, so statements already
                    // run stay applied when a later one fails.
                    dbutil.update(sqlcmd);
                }
             }
        }
        catch (SQLException ex)
        {
            throw new BuilderException(
                ex.getMessage());
        }
        catch (Exception ex)
        {
            throw new BuilderException(
                ex.getMessage());
        }
    }

    /**
     * Create the jsp files
     */    
    public void generateJsps()
        throws BuilderException
    {
        // Six pages are expanded from their templates into jspPath, each named after the entity
        // plus a suffix, e.g. OrderList.jsp. deleteSrcs removes the same six.
        new File(jspPath).mkdirs();

        createSrcFile(
          "TemplateList.jsp", jspPath + _name + "List.jsp");

        createSrcFile(
          "TemplateDetail.jsp", jspPath + _name + "Detail.jsp");

        createSrcFile(
          "TemplateForm.jsp", jspPath + _name + "Form.jsp");

        createSrcFile(
          "TemplateEdit.jsp", jspPath + _name + "Edit.jsp");

        createSrcFile(
          "TemplateSearch.jsp", jspPath + _name + "Search.jsp");

        createSrcFile(
          "TemplateSearchResults.jsp", 
            jspPath + _name + "SearchResults.jsp");
    }

    /**
     * Delete the source & table
     */
    public void deleteSrcs()
    {
        // source file
        File file = new File(entityPath + _name + ".java");
        // Ten files are removed in turn. The results of File.delete are ignored, so a file that is
        // missing is skipped. The table and the directory row are handled by delete, not here.
        file.delete();

        // create sql
        file = new File(sqlPath + "Create" + _name + ".sql");
        file.delete();

        // alter sql
        file = new File(sqlPath + "Alter" + _name + ".sql");
        file.delete();

        // list jsp
        file = new File(jspPath + _name + "List.jsp");
        file.delete();

        // detail jsp
        file = new File(jspPath + _name + "Detail.jsp");
        file.delete();

        // edit form jsp
        file = new File(jspPath + _name + "Form.jsp");
        file.delete();

        // edit jsp
        file = new File(jspPath + _name + "Edit.jsp");
        file.delete();

        // xml definition, which GenericEntity reads
        file = new File(outPath + "/" + _name + ".xml");
        file.delete();

        // search form jsp
        file = new File(jspPath + _name + "Search.jsp");
        file.delete();

        // search results list jsp
        file = new File(jspPath + _name + "SearchResults.jsp");
        file.delete();
    }

    /**
     * Create the file requested, from a template
     * @param templateName, name of local file to use as template
     * @param outFilePath, name of file to create
     */
    public String createSrcFile(String templateName, 
        String outFilePath)
        throws BuilderException
    {

        // create the output file
        FileWriter fout = null;
        // The expansion is written to the output file when a path is given and is always returned,
        // so callers pass a null path to use a template as a fragment inside another expansion.
        BufferedReader breader = null;
        StringBuffer strBuf = new StringBuffer();

        try
        {
            // Template names resolve against templatePath. A missing template raises an
            // IOException, which is reported as a BuilderException.
            breader = 
                new BufferedReader(
                    new FileReader(templatePath + templateName));

            if (outFilePath != null)
                fout = new FileWriter(outFilePath);

            String line = breader.readLine();
            String parsedLine = "";

            boolean debug = false;
      
            while (line != null)
            {
                if (debug)
		    System.out.println(line);

                // A loop block opens on a line starting with the open tag after trimming, and that
                // line is not output. Following lines are joined with newlines until an end tag,
                // and the end tag chooses the loop: MAINFLOOP_END gives mainFieldLoop,
                // FLOOPALL_END gives allFieldLoop and FLOOP_END gives fieldLoop.
                if (line.trim().startsWith(FLOOP_TAG))
                {
                    // start of a repeating block
                    String loopSrc = "";

                    line = breader.readLine();

                    // get remaining lines until end tag
                    while (line != null &&
                        !line.trim().startsWith(FLOOP_END))
                    {
                        // The two special end tags are tested before the line is added, so no end
                        // tag becomes part of the block. After the break, line still holds the end
                        // tag, and the outer readLine moves past it.
                        if (line == null || 
                            line.trim().startsWith(MAINFLOOP_END))
                        {
                            parsedLine = mainFieldLoop(loopSrc);
                            break;
                        }
                        else if (line.trim().startsWith(FLOOPALL_END))
                        {
                            parsedLine = allFieldLoop(loopSrc);
                            break;
                        }

                        if (loopSrc.length() == 0)
                        {
                            loopSrc = line;
                        }
                        else
                            loopSrc = loopSrc + "\n" + line;

                        line = breader.readLine();
                    }

                    // Reached on the plain end tag or at end of file, so a block with no end tag
                    // is still expanded with fieldLoop. After a special end tag this test fails
                    // and the output of that loop is kept.
                    if (line == null || 
                        line.trim().startsWith(FLOOP_END))
                    {
                        // The whole block goes to parseLine as one string. Only its first tag is
                        // dispatched directly; the callbacks' own parseLine(suffix) calls carry
                        // expansion through the rest of the block.
                        parsedLine = fieldLoop(loopSrc);
                    }
                }
                else
                {
                    // parse single line
                    parsedLine = parseLine(line);
                }

                // With a null output path nothing is written, and the text is only collected for
                // the return value.
                if (fout != null)
                    fout.write(parsedLine);

                strBuf.append(parsedLine);

                line = breader.readLine();
            }

            if (fout != null)
                fout.flush();

            if (fout != null)
                fout.close();

             breader.close();

        }
        catch (IOException ix)
        {
            throw new BuilderException("IOException creating " +
                outFilePath + ix.getMessage());
        }
        finally
        {
            try
            {
                if (fout != null)
                   fout.close();
                if (breader != null)
                   breader.close();
            }
            catch (Exception x)
            {
            }
        }

        return strBuf.toString();
    }

    /**
     * Returns the lines strictly between the start marker line and the end marker line, each
     * ending in a newline. A file without a start marker gives an empty string, and so does a
     * missing file, because the IOException is swallowed.
     */
    private String readUserCode(String filename_, String commentStr_)
    {
        StringBuffer code = new StringBuffer();

        try
        {
            // open the existing source java
            BufferedReader filein = 
                new BufferedReader(new FileReader(filename_));

            String line = filein.readLine();
    
            // strip \r
            if (line != null && line.startsWith("\r"))
                line = line.substring(1);

            // save everything between comments
            boolean foundStart = false;

            // end and start tags for custom code
            String startCode = commentStr_ + SAVECODE_START;
            // The marker must follow the comment string with no space, e.g. //SAVECODE or
            // --SAVECODE. Indentation is allowed because lines are trimmed before the test.
            String endCode = commentStr_ + SAVECODE_END;

            while (line != null && 
                   !line.trim().startsWith(endCode))
            {
                if (foundStart)
                {
                    // append
                    code.append(line);
                    code.append("\n");
                }

                // The start test comes after the append, so the start marker line itself is not
                // saved.
                if (line.trim().startsWith(startCode))
                    foundStart = true;

                line = filein.readLine();
            }

            filein.close();

        }
        catch (IOException ix)
        {
            // assume no file
        }

        return code.toString();
    }

    /**
     * Dispatches at most one tag per call. Text before <DWS is the prefix, the name after it up to
     * > picks the method, and the text after > is the suffix. E.g. "class <DWS getEntityName>
     * extends X" calls getEntityName("class ", " extends X"), which yields "class Order extends X"
     * and a newline.
     */
    private String parseLine(String line_)
        throws BuilderException
    {
        // find the <dws
        int index = line_.indexOf("<DWS");
        if (index == -1)
        {
            // A line with no tag comes back with a newline added, which is why callbacks that end
            // with parseLine(suffix) end their output with a newline.
            return line_ + "\n";
        }
 
        String newLine;

        try
        {
            String prefix = line_.substring(0, index);
            // Skips the four tag characters and one further separator character, then takes the
            // method name up to the closing bracket.
            String suffix = line_.substring(index + 5);

            // find the > to create function name
            index = suffix.indexOf(">");
            // A tag with no closing bracket fails the whole generation, while an unknown or
            // failing method only marks its line with ***Error*** and expansion continues.
            if (index == -1)
            {
                throw new BuilderException(
                    "Invalid template, line=" + line_);
            }

            String func = suffix.substring(0, index).trim();
            suffix = suffix.substring(index + 1);

            Class[] args = { 
                String.class, 
                String.class };
            Object[] argVals = { prefix, suffix };    

            try
            {
                // get the method named by the tag and call it
                Method method = this.getClass().getMethod(
                    func, args); 

                // Reflection wraps a callback's exception, BuilderException included, and the
                // catch below turns it into an error line, so a failure deep in a nested expansion
                // appears as a marked line rather than an exception.
                newLine = (String)method.invoke(this, argVals);
            }
            catch (Exception e)
            {
                newLine = prefix + " ***Error*** " +
                    func + " " +
                    suffix + "\n";

	System.out.println("Error in line: " + line_ +
                    " exception" + e + func);
            }
        }
        catch (Exception x)
        {
            throw new BuilderException(
                x.getMessage());
        }

        return newLine;
    }

    //
    // Methods
    //

    /**
     * Loop through for each field and put out text
     * @param inputSrc, template text to repeat for each field
     * @return text
     */
    public String fieldLoop(String inputSrc)
        throws BuilderException
    {
        // Repeats the block once per own field, setting the cursor first so the callbacks in the
        // block render that field. E.g. with 2 inherited and 3 own fields, the block is output for
        // indices 2, 3 and 4, and the cursor is left at 4.
        StringBuffer strBuf = new StringBuffer();
        int size = _fields.size();
 
        for (int i = _firstFld; i < size; i++)
        {
            _currField = i;
            
            strBuf.append(parseLine(inputSrc));
        }

        return strBuf.toString();
    }

    /**
     * Loop through for each field and put out text
     * but does not include ownerId, ownerGroupId
     * @param inputSrc, template text to repeat for each field
     * @return text
     */
    public String mainFieldLoop(String inputSrc)
        throws BuilderException
    {
        // Skips ownerId and ownerGroupId by name. Skipped fields do not move the cursor.
        StringBuffer strBuf = new StringBuffer();
        int size = _fields.size();
 
        for (int i = _firstFld; i < size; i++)
        {
            EField field = (EField)_fields.get(i);
            if (field.getName().equals("ownerId") || 
                field.getName().equals("ownerGroupId"))
                continue;

            _currField = i;
            
            strBuf.append(parseLine(inputSrc));
        }

        return strBuf.toString();
    }

    /**
     * Loop through for each field and put out text
     * @param inputSrc, template text to repeat for each field
     * @return text
     */
    public String allFieldLoop(String inputSrc)
        throws BuilderException
    {
        StringBuffer strBuf = new StringBuffer();
        int size = _fields.size();
 
        // Starts at 0, so inherited fields are included.
        for (int i = 0; i < size; i++)
        {
            _currField = i;
            
            strBuf.append(parseLine(inputSrc));
        }

        return strBuf.toString();
    }

    /**
     * The suffix is expanded first. If it had text but expands to blank, the whole result is
     * dropped, which lets a nested callback that returns nothing remove the line. E.g. with suffix
     * "Key<DWS getUniqueName>", a non-unique cursor field gives an empty string and a unique field
     * code gives OrderKeycode. A suffix of only spaces is not suppressed.
     */
    public String getEntityName(String prefix, String suffix)
        throws BuilderException
    {
        String psuffix = parseLine(suffix);

        if (psuffix.trim().length() == 0 &&
            suffix.trim().length() != 0)
        {
            return "";
        }
        else
            return prefix + _name + psuffix;
    }

    /**
     * Same suppression rule as getEntityName, inserting the resolved package.
     */
    public String getEntityPackage(String prefix, String suffix)
        throws BuilderException
    {
        String psuffix = parseLine(suffix);

        if (psuffix.trim().length() == 0 &&
            suffix.trim().length() != 0)
        {
            return "";
        }
        else
            return prefix + entityPackage + psuffix;
    }

    /**
     * Same suppression rule as getEntityName, inserting the table name.
     */
    public String getTableName(String prefix, String suffix)
        throws BuilderException
    {
        String psuffix = parseLine(suffix);

        if (psuffix.trim().length() == 0 &&
            suffix.trim().length() != 0)
        {
            return "";
        }
        else
            return prefix + _tableName + psuffix;
    }

    /**
     * Same suppression rule as getEntityName, inserting the id column name.
     */
    public String getIdColName(String prefix, String suffix)
        throws BuilderException
    {
        String psuffix = parseLine(suffix);

        if (psuffix.trim().length() == 0 &&
            suffix.trim().length() != 0)
        {
            return "";
        }
        else
            return prefix + _idColName + psuffix;
    }

    /**
     * Same suppression rule as getEntityName, inserting the cursor index as a decimal number.
     */
    public String getCurrField(String prefix, String suffix)
        throws BuilderException
    {
        String psuffix = parseLine(suffix);

        if (psuffix.trim().length() == 0 &&
            suffix.trim().length() != 0)
        {
            return "";
        }
        else
            return prefix + _currField + psuffix;
    }

    /**
     * Falls back to the entity name when the label is null or blank. Unlike the methods above, a
     * suffix that expands to blank does not suppress the result.
     */
    public String getEntityLabel(String prefix, String suffix)
        throws BuilderException
    {
        if (_label != null &&
            _label.trim().length() != 0)
        {
            return prefix + _label + parseLine(suffix); 
        }
        else
            return prefix + _name + parseLine(suffix); 
    }

    /**
     * Same suppression rule as getEntityName, inserting the base entity's name.
     */
    public String getBaseName(String prefix, String suffix)
        throws BuilderException
    {
        String psuffix = parseLine(suffix);

        if (psuffix.trim().length() == 0 &&
            suffix.trim().length() != 0)
        {
            return "";
        }
        else
            return prefix + _baseName + psuffix;
    }

    /**
     * Builds a second builder for the base entity only to read its resolved package, so this tag
     * is meant for subclass templates.
     */
    public String getBasePackage(String prefix, String suffix)
        throws BuilderException
    {
        return prefix + (new EntityBuilder(_baseName)).getEntityPackage() +
            parseLine(suffix);
    }

    /**
     * Falls back to the entity name when the description is null or blank.
     */
    public String getDescription(String prefix, String suffix)
        throws BuilderException
    {
        if (_desc != null &&
            _desc.trim().length() != 0)
        {
            return prefix + _desc + parseLine(suffix);
        }
        else
            return prefix + _name + parseLine(suffix);
    }

    /**
     * Emits one declaration per own field by moving the cursor and calling getVariable, so the
     * prefix and the expanded suffix repeat for each field; e.g. prefix "    private " and suffix
     * ";" give "    private String code;" with a newline.
     */
    public String getVariables(String prefix, String suffix)
        throws BuilderException
    {
        StringBuffer variables = new StringBuffer();

        int size = _fields.size();
        for (int i = _firstFld; i < size; i++)
        {
            _currField = i;

            variables.append(getVariable(prefix, suffix));
        }

        return variables.toString();
    }

    public String getVariable(String prefix, String suffix)
        throws BuilderException
    {
        StringBuffer variable = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        int type = field.getType();

        variable.append(prefix);
        variable.append(EField.typeJava[type]);
        variable.append(" " + field.getName());
        variable.append(parseLine(suffix));

        return variable.toString();
    }

    /**
     * Declares a field with the type the generated class stores. Many-to-many fields produce
     * nothing, list-index fields are held as String, and foreign keys as the referenced entity
     * class, qualified with its package only when that differs from this entity's, e.g.
     * other.pkg.Customer customerId.
     */
    public String getObjVariable(String prefix, String suffix)
        throws BuilderException
    {
        StringBuffer variable = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        int type = field.getType();

        // mapping column
        if (type == EField.TYPE_MANY_TO_MANY)
        {
            return "";
        }

        variable.append(prefix);

        // foreign key
        if (type == EField.TYPE_FOREIGNKEY)
        {
            // don't put this entity's package
            
            String packageStr = getReferredPackage("", "").trim();

            // skip the new line
            if (packageStr.charAt(
                 packageStr.length() - 1) == '\n')
            {
                packageStr =
                    packageStr.substring(0, packageStr.length() - 1);
            }

            // Only a reference into another package needs the qualified class name.
            if (!packageStr.equals(entityPackage))
            {
                variable.append(packageStr);
                variable.append(".");
            }

            variable.append(field.getRelatedEntity());
        }
        else if (type == EField.TYPE_LISTINDEX)
            variable.append("String");
        else
            variable.append(EField.typeJava[type]);

        variable.append(" " + field.getName());
        variable.append(parseLine(suffix));

        return variable.toString();

    }

    /**
     * Writes a Java array initializer of EField constructor calls for the own fields. The array is
     * named fields for a root entity and subFields for a subclass.
     */
    public String getEFields(String prefix, String suffix)
        throws BuilderException
    {
        String arrayName = "fields"; 
        if (_baseName != null)
            arrayName = "subFields"; // sub entity

        StringBuffer efields = new StringBuffer(prefix);
        efields.append("public static EField ");
        efields.append(arrayName);
        efields.append("[] = {\n");

        // create each element
        int size = _fields.size();

        for (int i = _firstFld; i < size; i++)
        {
            EField field = (EField)_fields.elementAt(i);

            String relatedEntity = "null";
            if (field.getRelatedEntity() != null)
                relatedEntity = "\"" + 
                    field.getRelatedEntity() + "\"";

            // Arguments are the name, the column, the type constant from EField.types, the related
            // entity or null, label, max, min, description, then twelve flags: unique, editable,
            // hidden, showInList, required, search, sort, createOnly, readOnly, transient and two
            // encryption flags. A null label, column or description is written as the text null
            // inside quotes.
            efields.append(prefix + "    new EField( \""
                + field.getName() + "\", "
                + "\"" + field.getColName() + "\", "
                + EField.types[field.getType()] + ","
                + relatedEntity + ", \""
                + field.getLabel() + "\", "
                + field.getMax() + ", "
                + field.getMin() + ", \""
                + field.getDesc() + "\", "
                + field.getUnique() + ", "
                + field.getEditable() + ", "
                + field.getHidden() + ", "
                + field.getShowInList() + ", "
                + field.getRequired() + ", "
                + field.getSrchField() + ", "
                + field.getSortField() + ", "
                + field.getCreateOnly() + ", "
                + field.getReadOnly() + ", "
                + field.getTransient() + ", "
                + field.getEncrypted1() + ", "
                + field.getEncrypted2() + "),");

            // Each element ends with the expanded suffix. The comma after the last element is
            // legal in a Java array initializer.
            efields.append(parseLine(suffix));
        }

        efields.append("    };\n");

        return efields.toString();
    }

    /**
     * Builds a nested array of field constants for the first two unique keys, e.g. key {2,5,0}
     * over code at index 1 and year at index 4, with the second key empty, gives
     * {{FIELD_CODE,FIELD_YEAR,},}. With neither key set it writes null. Each key field moves the
     * cursor, and a third key row is not included.
     */
    public String getKeys(String prefix, String suffix)
        throws BuilderException
    {
        String keyStr1 = "";

        int[] key = _uniqueKeys[0];
        for (int i = 0; i < 3; i++)
        {
            if (key[i] > 0)
            {
                _currField = key[i] - 1;
                keyStr1 = keyStr1 + 
                    getFieldConstant() + ",";
            }
        }

        String keyStr2 = "";
        key = _uniqueKeys[1];
        for (int i = 0; i < 3; i++)
        {
            if (key[i] > 0)
            {
                _currField = key[i] - 1;
                keyStr2 = keyStr2 + 
                    getFieldConstant("", "") + ",";
            }
        }

        StringBuffer strBuf = new StringBuffer(prefix);

        if (keyStr1.length() <= 0 && keyStr2.length() <= 0)
        {
            strBuf.append("null");
        }
        else
        {           
            strBuf.append("{");

            if (keyStr1.length() > 0)
            {
                strBuf.append("{");
                strBuf.append(keyStr1);
                strBuf.append("},");
            }

            if (keyStr2.length() > 0)
            {
                strBuf.append("{");
                strBuf.append(keyStr2);
                strBuf.append("},");
            }

            strBuf.append("}");
        }

        strBuf.append(parseLine(suffix));

        return strBuf.toString();
    }

    /**
     * Emits up to three constructors: one over all settable fields, then one for each of the first
     * two unique keys over just that key's fields. A key with no entries contributes nothing.
     */
    public String getConstructor(
        String prefix, String suffix)
    {
        // put out full constructor followed by the key constructors

        StringBuffer strBuf = new StringBuffer();
        String fullConstructor = 
            getConstructor(prefix, suffix, -1);

        strBuf.append(fullConstructor);

        String key1Constructor = 
            getConstructor(prefix, suffix, 0);

         strBuf.append(key1Constructor);

        String key2Constructor = 
            getConstructor(prefix, suffix, 1);

        strBuf.append(key2Constructor);
 
        return strBuf.toString();
    }

    /**
     * key -1 means all fields, and 0 or 1 selects a unique key row. Parameters skip many-to-many,
     * hidden, read-only and transient fields as well as the created and modified dates. Each
     * parameter is the field name plus an underscore. Both loops run from index 0, so inherited
     * fields are included.
     */
    public String getConstructor(
        String prefix, String suffix, int key)
    {
        StringBuffer construc =
            new StringBuffer(prefix + "public " + getName() + "(\n");
        StringBuffer javadoc = new StringBuffer(prefix + "/**\n")
            .append("     * Constructor\n")
            .append("     *\n");

        // parameters
        int size = _fields.size();
        String delim = "";

        for (int i = 0; i < size; i++)
        {
            EField field = (EField)_fields.elementAt(i);
            int type = field.getType();

            // skip mapping
            if (type == EField.TYPE_MANY_TO_MANY)
                continue;
   
            if (field.getName().equals(FIELD_CREATED_DATE) ||
                field.getName().equals(FIELD_MODIFIED_DATE) ||
                field.getHidden() ||
                field.getReadOnly(
                ) || field.getTransient()) 
                {
                    continue;
                }

            // A key with no entries, or a key index beyond the rows, abandons the whole
            // constructor with an empty string. Otherwise non-key fields are skipped by comparing
            // against i + 1, since keys store index plus one.
            if (key >= 0)
            {
                if (key >= _uniqueKeys.length)
                    return "";

                // skip if not a key field
                int[] keyArray = _uniqueKeys[key];

                // no key fields
                if (keyArray[0] == 0 &&
                    keyArray[1] == 0 &&
                    keyArray[2] == 0)
                {
                    return "";
                }

                // not a key field, skip
                if (keyArray[0] != i + 1 &&
                    keyArray[1] != i + 1 &&
                    keyArray[2] != i + 1)
                {
                    continue;
                }
            }

            construc.append("           ");
            construc.append(delim);
            construc.append(EField.typeJava[type]);
            construc.append(" " + field.getName());
            construc.append("_\n");

            delim = ",";

            // javadoc
            javadoc.append("     * @param ");
            javadoc.append(field.getName());
            javadoc.append("        ");
            javadoc.append(field.getDesc()).append("\n");
        }

        // The second key's constructor gets an extra Object dummy_ parameter, so two keys over
        // fields of the same type still give different signatures, e.g. (String code_) and (String
        // name_ ,Object dummy_).
        if (key > 0)
        {
            construc.append("           ");
            construc.append(",Object dummy_\n");
        }
        construc.append("        )\n    {\n");

        javadoc.append("     *\n     */\n");

        // assign sections
        for (int i = 0; i < size; i++)
        {
            EField field = (EField)_fields.elementAt(i);
            int type = field.getType();

            // skip mapping
            if (type == EField.TYPE_MANY_TO_MANY)
                continue;

            if (field.getHidden() ||
                field.getReadOnly(
                ) || field.getTransient()) 
                continue;

            if (key >= 0)
            {
                if (key >= _uniqueKeys.length)
                    return "";

                // skip if not a key field
                int[] keyArray = _uniqueKeys[key];

                // no key fields
                if (keyArray[0] == 0 &&
                    keyArray[1] == 0 &&
                    keyArray[2] == 0)
                {
                    return "";
                }

                // not a key field, skip
                if (keyArray[0] != i + 1 &&
                    keyArray[1] != i + 1 &&
                    keyArray[2] != i + 1)
                {
                    continue;
                }
            }

            construc.append(prefix);

            if (!field.getName().equals(FIELD_CREATED_DATE) &&
                !field.getName().equals(FIELD_MODIFIED_DATE))
            {
                construc.append("    set");
                construc.append(upOneChar(field.getName()));
                construc.append("( ");
                construc.append(field.getName());
                construc.append("_ );");
            }
            else
            {
                construc.append("    ");
                construc.append(field.getName());
                construc.append(" = new Date();");
            }
            construc.append(suffix + "\n");
        }

        // The generated constructor ends by calling initEntity, which the generated class must
        // declare or inherit to compile.
        construc.append("        initEntity();\n");
        construc.append("    }\n");

        construc.append(suffix);

        // The javadoc lists each parameter with its description and is placed ahead of the
        // constructor text.
        return javadoc.toString() + construc.toString();
    }

    /**
     * For each own field except many-to-many, emits a getter, then a setter whose form depends on
     * the type. String, list-value and CLOB fields use TemplateString.jav, list-index fields use
     * TemplateLOV.jav, and others get a plain assignment. Foreign keys other than ownerId and
     * ownerGroupId add TemplateReffered.jav, and date and time fields add a getXxxStr formatter
     * that returns an empty string for null.
     */
    public String getGetterSetters(String prefix, String suffix)
    {
        StringBuffer strBuf = new StringBuffer();
        int size = _fields.size();

        // keep track if entity has a name so can register it
        boolean entityHasName = false;

        // if no unique field, use anything that has title
        // save first one that is found if cannot find one with the
        // right name
        EField uniqueField = null;
        // The name field is chosen as follows. A field called name wins. Otherwise the first title
        // field seen before any name field, or failing that the first unique field, is used. E.g.
        // title, code(unique) picks title, while code(unique), title picks code.
        int nameFieldNum = 0, uniqueFieldNum = 0;

        for (int i = _firstFld; i < size; i++)
        {
            EField field = (EField)_fields.elementAt(i);
            _currField = i;
            int type = field.getType();

            // skip mapping
            if (type == EField.TYPE_MANY_TO_MANY)
                continue;

            String fname = field.getName();
            String javaType = EField.typeJava[field.getType()];

            // Getter always output in case calculated on row
            strBuf.append(prefix);
            strBuf.append("public ");
            strBuf.append(javaType);
            strBuf.append(" get");
            strBuf.append(upOneChar(fname));
            strBuf.append("()\n");
            strBuf.append("    {\n");
            strBuf.append("        return ");
            strBuf.append(fname);
            strBuf.append(";\n    }\n");
            // The suffix is appended as plain text here, not expanded through parseLine.
            strBuf.append(suffix + "\n");

            // give string types a setter that accepts a string so
            // objects can be set from inputs                    
            if (type == EField.TYPE_STRING ||
                type == EField.TYPE_LISTVALUE ||
                type == EField.TYPE_CLOB)
            {
                // These sub-templates read the cursor set at the top of this iteration to render
                // this field.
                strBuf.append(getStringGetSet(prefix, suffix));
            }
            else if (type == EField.TYPE_LISTINDEX)
            {
                strBuf.append(getLOVGetSet(prefix, suffix));
            }
            else
            {
                strBuf.append(prefix);
                strBuf.append("public void set");
                strBuf.append(upOneChar(field.getName()));
                strBuf.append("( ");
                strBuf.append(EField.typeJava[field.getType()]);
                strBuf.append(" ");

                strBuf.append(field.getName());
                strBuf.append("_ )\n    {\n");

                strBuf.append("        ");
                strBuf.append(field.getName());
                strBuf.append(" = ");
                strBuf.append(field.getName());
                strBuf.append("_;\n    }\n");
                strBuf.append(suffix + "\n");
            }

            if (type == EField.TYPE_FOREIGNKEY &&
                !field.getName().equals("ownerId") &&
                !field.getName().equals("ownerGroupId"))
            {
                strBuf.append(getReferredObject(prefix, suffix));
            }

            // date/time types
            if (type == EField.TYPE_DATE || 
                type == EField.TYPE_TIME || 
                type == EField.TYPE_DATE_NO_TIME)
            {
                strBuf.append(prefix);
                strBuf.append("public String get");
                strBuf.append(upOneChar(fname));
                strBuf.append("Str()\n    {\n");
                strBuf.append("        if (");
                strBuf.append(fname);
                strBuf.append(" == null)\n");
                strBuf.append("            return \"\";\n");
                strBuf.append("        else\n            return ");
                // The formatter picks dateTimeStr for full dates, timeStr for times and dateStr
                // for dates without time.
                switch (type)
                {
                    case EField.TYPE_DATE:
                        strBuf.append("dateTimeStr(");
                        break;
                    case EField.TYPE_TIME:
                        strBuf.append("timeStr(");
                        break;
                    case EField.TYPE_DATE_NO_TIME:
                        strBuf.append("dateStr(");
                        break;
                }
                strBuf.append(fname);
                strBuf.append(");\n    }\n");
                strBuf.append(suffix + "\n");
            }

            if (fname.equals("name"))
            {
                entityHasName = true;
                nameFieldNum = i;
            }

            if (!entityHasName && 
                uniqueField == null && 
                fname.equals("title"))
            {
                uniqueField = field;
                uniqueFieldNum = i;
            }

            if (uniqueField == null && 
                field.getUnique())
            {
                uniqueField = field ;
                uniqueFieldNum = i;
            }
        }

        // getName and getNameField are generated only for root entities. getName is added when no
        // name field exists but a title or unique field was found, and getNameField returns null
        // when neither exists. Indices into fields are _fields positions, which match the
        // generated array because a root entity's own fields start at 0.
        if (!entityHasName && _baseName == null)
        {
            // create a getName method
            if (uniqueField != null)
            {
                strBuf.append(prefix);
                strBuf.append("public String getName()\n    {\n");
                strBuf.append("       return \"\" + " +
                     uniqueField.getName() + ";\n");
                strBuf.append("    }\n");
                strBuf.append(suffix + "\n");
            }

            // create a getNameField method
            strBuf.append(prefix);
            strBuf.append("public EField getNameField()\n    {\n");

            if (uniqueField == null)
                strBuf.append("       return null;\n");
            else
                strBuf.append("       return fields[" + 
                    uniqueFieldNum + "];\n");

            strBuf.append("    }\n");
            strBuf.append(suffix + "\n");
        }
        else if (_baseName == null)
        {
            strBuf.append(prefix);
            strBuf.append("public EField getNameField()\n    {\n");
            strBuf.append("       return fields[" + 
                nameFieldNum + "];\n");
            strBuf.append("    }\n");
            strBuf.append(suffix + "\n");
        }

        return strBuf.toString();
    }

    /**
     * Expands TemplateString.jav for the cursor field without writing a file. Any template failure
     * gives an empty string, so the field then gets no string setter.
     */
    public String getStringGetSet(
        String prefix, String suffix)
    {
        try
        {
            String strGetSet = 
                createSrcFile("TemplateString.jav", null);
            
            return prefix + strGetSet + suffix;
        }
        catch (BuilderException x)
        {
            return "";
        }
    }

    /**
     * Same pattern as getStringGetSet, using the list-of-values template.
     */
    public String getLOVGetSet(
        String prefix, String suffix)
    {
        try
        {
            String strGetSet = 
                createSrcFile("TemplateLOV.jav", null);
            
            return prefix + strGetSet + suffix;
        }
        catch (BuilderException x)
        {
            return "";
        }
    }

    /**
     * keyNum_ is 1-based, and numbers above the row count give null. Builds a Java expression that
     * joins the key's field values onto an empty string, e.g. key {2,5,0} over code and year gives
     * "" + code + year. A key with no fields gives null.
     */
    public String getKeyValue(
        String prefix, String suffix, int keyNum_)
        throws BuilderException
    {
        if (keyNum_ > _uniqueKeys.length)
            return prefix + "null" + suffix;

        String keyValue = "\"\"";

        int[] key = _uniqueKeys[keyNum_ - 1];
        for (int i = 0; i < 3; i++)
        {
            if (key[i] > 0)
            {
                EField field = (EField)
                    _fields.elementAt(key[i] - 1);
                keyValue = keyValue +
                    " + " + field.getName();
            }
        }

        if (keyValue.equals("\"\""))
            keyValue = "null";

        return prefix + keyValue + parseLine(suffix);
    }

    /**
     * Tag form for the first unique key.
     */
    public String getKeyValue1(String prefix, String suffix)
        throws BuilderException
    {
        return getKeyValue(prefix, suffix, 1);
    }

    /**
     * Tag form for the second unique key.
     */
    public String getKeyValue2(String prefix, String suffix)
        throws BuilderException
    {
        return getKeyValue(prefix, suffix, 2);
    }

    /**
     * Same pattern as getStringGetSet, using the referred-object template for the cursor foreign
     * key.
     */
    public String getReferredObject(
        String prefix, String suffix)
    {
        try
        {
            String refObj = 
                createSrcFile("TemplateReffered.jav", null);
            
            return prefix + refObj + suffix;
        }
        catch (BuilderException x)
        {
            return "";
        }
    }

    // get the list of columns
    public String getColumns(String prefix, String suffix)
    {
        // Builds the column list for a create script, one line per own field that has a SQL type.
        // Every line starts with the prefix and a comma, so the template must place a column
        // before this list. Types with no SQL type in the table, and read-only or transient
        // fields, produce no column.
        StringBuffer strbuf = new StringBuffer();

        int size = _fields.size();

        for (int i = _firstFld; i < size; i++)
        {
            _currField = i;

            EField field = (EField)_fields.elementAt(i);
            int type = field.getType();

            String sqlType = EField.typeSqlOracle[type];
            if (isMySql)
                sqlType = EField.typeSqlMySql[type];

            if (sqlType != null && 
                sqlType.trim().length() != 0)
            {
                if (field.getReadOnly() ||
                    field.getTransient())
                {
                    continue;
                }

                strbuf.append(prefix);
                strbuf.append(",");
                // getColumn receives an empty prefix and reads the cursor set just above.
                strbuf.append(getColumn("", suffix));
            }
        }

        return strbuf.toString();
    }

    // get an individual column
    public String getColumn(String prefix, String suffix)
    {
        // Renders the cursor field as column name, SQL type and size. Strings, CLOBs and list
        // values get (max) only when max is positive. Integers, longs, list indexes and foreign
        // keys get (18), booleans get (1), and other types no size. E.g. a String field code with
        // max 40 gives code, its type and (40), then the raw suffix and a newline; the suffix is
        // not expanded.
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        int type = field.getType();

        String sqlType = EField.typeSqlOracle[type];

        if (isMySql)
            sqlType = EField.typeSqlMySql[type];

        if (sqlType == null ||
            sqlType.trim().length() == 0)
        {
            return "";
        }
        else
        {
            if (field.getReadOnly() ||
                field.getTransient())
            {
                return "";
            }

            strbuf.append(prefix);
            strbuf.append(field.getColName());
            strbuf.append(" ");
            strbuf.append(sqlType);

            switch (type)
            {
                case EField.TYPE_STRING:
                case EField.TYPE_CLOB:
                case EField.TYPE_LISTVALUE:
                    if (field.getMax() > 0)
                    {
                        strbuf.append("(");
                        strbuf.append(field.getMax());
                        strbuf.append(")");
                    }
                    break;
                case EField.TYPE_INT:
                case EField.TYPE_LONG:
                    strbuf.append("(18)");
                    break;
                case EField.TYPE_BOOLEAN:
                    strbuf.append("(1)");
                    break;
                case EField.TYPE_LISTINDEX:
                case EField.TYPE_FOREIGNKEY:
                    strbuf.append("(18)");
                    break;
            }

            strbuf.append(suffix + "\n");

        }

        return strbuf.toString();
    }

    /**
     * Loop through key fields and put out text, store
     * current key number in _currKey, current field in
     * _currField
     * @param prefix, prefix before each key
     * @param suffix, postfix after each key
     * @return text
     */
    public String getKeyNames(String prefix, String suffix)
        throws BuilderException
    {
        // Emits a line for each of the first two keys whose first column is not inherited. Each is
        // named ind_ plus its field names joined by underscores, e.g. {2,5,0} over code and year
        // gives ind_code_year. _currKey and _currField are left on the key and its last field for
        // callbacks in the suffix.
        StringBuffer strBuf = new StringBuffer();
        String keyStr1 = "";

        int[] key = _uniqueKeys[0];
        _currKey = 0;
 
        // loop through up to 3 unique fields
        String delim = "ind_";
        for (int i = 0; i < 3; i++)
        {
            if (key[i] > 0)
            {
                _currField = key[i] - 1;
                EField field = 
                    (EField)_fields.elementAt(_currField);
                keyStr1 = keyStr1 + delim + field.getName();
                delim = "_";
            }
        }

        if (keyStr1.length() > 0 && !_baseKey[0])
        {
            strBuf.append(prefix);
            strBuf.append(keyStr1);
            strBuf.append(parseLine(suffix));
        }

        String keyStr2 = "";
        key = _uniqueKeys[1];
        _currKey = 1;

        // loop through up to 3 unique fields
        delim = "ind_";
        for (int i = 0; i < 3; i++)
        {
            if (key[i] > 0)
            {
                _currField = key[i] - 1;
                EField field = 
                    (EField)_fields.elementAt(_currField);
                keyStr2 = keyStr2 + delim + field.getName();
                delim = "_";
            }
        }

        if (keyStr2.length() > 0 && !_baseKey[1])
        {
            strBuf.append(prefix);
            strBuf.append(keyStr2);
            strBuf.append(parseLine(suffix));
        }

        return strBuf.toString();
    }

    /**
     * Put out key field names, delimited 
     * @param prefix, prefix before key fields
     * @param suffix, suffix after all key fields
     * @return text
     */
    public String getKeyColumns(String prefix, String suffix)
        throws BuilderException
    {
        // Lists the field names of the key chosen by _currKey, separated by commas, e.g.
        // code,year. _currKey is reset to 0 before the suffix is expanded, so a nested
        // getKeyColumns reads the first key. An empty key yields nothing, not even the prefix.
        StringBuffer strBuf = new StringBuffer();
        String keyStr1 = "";

        int[] key = _uniqueKeys[_currKey];

        // loop through up to 3 unique fields
        String delim = "";
        for (int i = 0; i < 3; i++)
        {
            if (key[i] > 0)
            {
                _currField = key[i] - 1;
                EField field = 
                    (EField)_fields.elementAt(_currField);
                keyStr1 = keyStr1 + delim + field.getName();
                delim = ",";
            }
        }

        _currKey = 0;

        if (keyStr1.length() > 0)
        {
            strBuf.append(prefix);
            strBuf.append(keyStr1);
            strBuf.append(parseLine(suffix));
        }

        return strBuf.toString();
    }

    //
    // JSP methods
    //

    /**
     * Get list of fields to display in list
     */
    public String getListLabels(String prefix, String suffix)
        throws BuilderException
    {
        return getLabels(prefix, suffix, 
            false, false, true, false);
    }

    /**
     * Output labels for fields, excluding the hidden ones
     */
    public String getDetailLabels(String prefix, String suffix)
        throws BuilderException
    {
        return getLabels(prefix, suffix, 
            false, true, false, false);
    }

    /**
     * Labels for editable fields
     */
    public String getEditLabels(String prefix, String suffix)
        throws BuilderException
    {
        return getLabels(prefix, suffix, 
            true, false, false, false);
    }

    /**
     * Labels for search fields
     */
    public String getSearchLabels(String prefix, String suffix)
        throws BuilderException
    {
        return getLabels(prefix, suffix, 
            false, false, false, true);
    }

    /**
     * Each true flag adds one filter and flags combine. Every field from index 0 is considered,
     * inherited ones included. The cursor moves to each emitted field, and a blank label falls
     * back to the field name.
     */
    public String getLabels(
        String prefix, String suffix, boolean edit,
        boolean detail, boolean list, boolean search)
        throws BuilderException
    {
        StringBuffer strbuf = new StringBuffer();

        int size = _fields.size();

        for (int i = 0; i < size; i++)
        {
            _currField = i;

            EField field = (EField)_fields.elementAt(i);
            if ((edit && !field.getEditable()) ||
                (detail && field.getHidden()) 
                ||
                (list && !field.getShowInList()) 
                ||
                (search && !field.getSrchField()) )
            {
                continue;
            }

            strbuf.append(prefix);

            String label = field.getLabel();

            if (label == null ||
                label.trim().length() == 0)
            {
                label = field.getName();
            }

            strbuf.append(label);
            strbuf.append(parseLine(suffix));
        }

        return strbuf.toString();
    }

    public String getListValues(String prefix, String suffix)
        throws BuilderException
    {
        return getValues(prefix, suffix, true);
    }

    /**
     * Hidden fields are always skipped, and list mode also requires showInList. Each emitted field
     * is a getter call: dates, times, foreign keys and list indexes use the Str variant, and
     * strings and CLOBs pass an empty default. E.g. code gives getCode(""), dueDate gives
     * getDueDateStr() and qty gives getQty(). The expanded suffix and a further newline follow.
     */
    public String getValues(
        String prefix, String suffix, boolean list)
        throws BuilderException
    {
        StringBuffer strbuf = new StringBuffer();

        int size = _fields.size();

        for (int i = 0; i < size; i++)
        {
            _currField = i;

            EField field = (EField)_fields.elementAt(i);
            if ((list && !field.getShowInList()) || field.getHidden())
            {
                continue;
            }

            strbuf.append(prefix);

            strbuf.append("get");
            strbuf.append(
                upOneChar(field.getName()));

            int type = field.getType();
            if (type == EField.TYPE_DATE ||
                type == EField.TYPE_TIME ||
                type == EField.TYPE_DATE_NO_TIME ||
                type == EField.TYPE_FOREIGNKEY ||
                type == EField.TYPE_LISTINDEX)
            {
                strbuf.append("Str");
            }

            if (type == EField.TYPE_STRING ||
                type == EField.TYPE_CLOB)
            {
                strbuf.append("(\"\")");
            }
            else
                strbuf.append("()");

            strbuf.append(parseLine(suffix) + "\n");
         }

        return strbuf.toString();
    }

    /**
     * Same rendering as getValues, for the cursor field alone.
     */
    public String getValue(String prefix, String suffix)
        throws BuilderException
    {
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        strbuf.append(prefix);

        strbuf.append("get");
        strbuf.append(
            upOneChar(field.getName()));

        int type = field.getType();
        if (type == EField.TYPE_DATE ||
            type == EField.TYPE_TIME ||
            type == EField.TYPE_DATE_NO_TIME ||
            type == EField.TYPE_FOREIGNKEY ||
            type == EField.TYPE_LISTINDEX)
                strbuf.append("Str");

        if (type == EField.TYPE_STRING ||
            type == EField.TYPE_CLOB)
            strbuf.append("(\"\")");
        else
            strbuf.append("()");

        strbuf.append(parseLine(suffix) + "\n");

        return strbuf.toString();
    }

    /**
     * Raw value accessor for the cursor field: foreign keys use getXxxObject, list indexes
     * getXxxStr, and every other type getXxx() with no default argument, e.g. customerId gives
     * getCustomerIdObject().
     */
    public String getFieldValue(String prefix, String suffix)
        throws BuilderException
    {
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        strbuf.append(prefix);

        strbuf.append("get");
        strbuf.append(
            upOneChar(field.getName()));

        int type = field.getType();
        if (type == EField.TYPE_FOREIGNKEY)
            strbuf.append("Object");
        else if (type == EField.TYPE_LISTINDEX)
            strbuf.append("Str");

        strbuf.append("()");


        strbuf.append(parseLine(suffix));

        return strbuf.toString();
    }

    /**
     * Emits a setter call for each editable field, inherited ones included. The request variable
     * named after the field is converted with the matching HTMLUtils parser, e.g. qty gives
     * setQty(HTMLUtils.getInt(qty)) and a date dueDate gives
     * setDueDate(HTMLUtils.getDateTime(dueDate.trim())). String-like and unlisted types pass the
     * variable unchanged.
     */
    public String setValues(String prefix, String suffix)
        throws BuilderException
    {
        StringBuffer strbuf = new StringBuffer();

        int size = _fields.size();

        for (int i = 0; i < size; i++)
        {
            _currField = i;

            EField field = (EField)_fields.elementAt(i);
            if (field.getEditable())
            {
                strbuf.append(prefix);

                strbuf.append("set");
                strbuf.append(
                    upOneChar(field.getName()));
                strbuf.append("(");
                int type = field.getType();

                switch (type)
                {
                    case EField.TYPE_STRING:
                    case EField.TYPE_CLOB:
                    case EField.TYPE_LISTVALUE:
                        strbuf.append(field.getName());
                        break;
                    case EField.TYPE_INT:
                    case EField.TYPE_LISTINDEX:
                        strbuf.append("HTMLUtils.getInt(");
                        strbuf.append(field.getName());
                        strbuf.append(")");
                        break;
                    case EField.TYPE_FLOAT:
                        strbuf.append("HTMLUtils.getFloat(");
                        strbuf.append(field.getName());
                        strbuf.append(")");
                        break;
                    case EField.TYPE_DATE:
                        strbuf.append("HTMLUtils.getDateTime(");
                        strbuf.append(field.getName());
                        strbuf.append(".trim())");
                        break;
                    case EField.TYPE_TIME:
                        strbuf.append("HTMLUtils.getTime(");
                        strbuf.append(field.getName());
                        strbuf.append(".trim())");
                        break;
                    case EField.TYPE_DATE_NO_TIME:
                        strbuf.append("HTMLUtils.getDate(");
                        strbuf.append(field.getName());
                        strbuf.append(".trim())");
                        break;
                    case EField.TYPE_BOOLEAN:
                        strbuf.append("HTMLUtils.getBoolean(");
                        strbuf.append(field.getName());
                        strbuf.append(")");
                        break;
                    case EField.TYPE_LONG:
                        strbuf.append("HTMLUtils.getLong(");
                        strbuf.append(field.getName());
                        strbuf.append(")");
                        break;
                    case EField.TYPE_FOREIGNKEY:
                        strbuf.append("HTMLUtils.getLong(");
                        strbuf.append(field.getName());
                        strbuf.append(")");
                        break;
                    default:
                        strbuf.append(field.getName());
                        break;
                }

                strbuf.append(")");

                strbuf.append(parseLine(suffix) + "\n");
            }
        }

        return strbuf.toString();
    }

    /**
     * Renders the edit control for the cursor field. Text inputs are sized by EField.inputSize and
     * filled from the entity getter, with checkDate for time and date-only fields and
     * checkDateTime for full dates. Booleans get a false/true select, CLOBs a textarea, and list
     * types a select of values named by the related entity. Types outside the switch emit only the
     * prefix and suffix.
     */
    public String getHTMLInput(String prefix, String suffix)
        throws BuilderException
    {
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        strbuf.append(prefix);

        int type = field.getType();
        String fname = field.getName();

        int size = EField.inputSize[field.getType()];
        String check = "";

        switch (type)
        {
            case EField.TYPE_STRING:
            case EField.TYPE_INT:
            case EField.TYPE_FLOAT:
            case EField.TYPE_DATE:
            case EField.TYPE_TIME:
            case EField.TYPE_DATE_NO_TIME:
            case EField.TYPE_LONG:
                strbuf.append("<input type=text size=");
                strbuf.append(size);
                strbuf.append(" name=");
                strbuf.append(fname);
                strbuf.append(" value=\"<%=entity.get");
                strbuf.append(upOneChar(fname));

                if (type == EField.TYPE_TIME || 
                    type == EField.TYPE_DATE_NO_TIME)
                {
                    strbuf.append("Str");
                    check = " onblur=\"checkDate(this)\"";
                }
                else if (type == EField.TYPE_DATE)
                {
                    strbuf.append("Str");
                    check = " onblur=\"checkDateTime(this)\"";
                }

                if (type == EField.TYPE_STRING)
                    strbuf.append("(\"\")");
                else
                    strbuf.append("()");
                strbuf.append("%>\"");
                strbuf.append(check);
                strbuf.append(">");

                break;
            
            case EField.TYPE_BOOLEAN:
                strbuf.append("<select name=");
                strbuf.append(fname);
                strbuf.append(">\n");
                strbuf.append("<%=HTMLUtils.selectOptions(");
                strbuf.append(
                    " new String[] { \"false\", \"true\"},");
                strbuf.append(
                    "String.valueOf(entity.get");
                strbuf.append(
                    upOneChar(field.getName()));
                strbuf.append("()))%>\n");
                strbuf.append("</select>\n");

                break;
            case EField.TYPE_CLOB:
                strbuf.append("<textarea type=text cols=");
                strbuf.append(size);
                strbuf.append(" rows=2 name=");
                strbuf.append(fname);
                strbuf.append("><%=entity.get");
                strbuf.append(upOneChar(fname));
                strbuf.append("(\"\")%></textarea>");

                break;
            case EField.TYPE_LISTINDEX:
            case EField.TYPE_LISTVALUE:
                strbuf.append("<select name=");
                strbuf.append(fname);
                strbuf.append(">\n");
                strbuf.append("<%=HTMLUtils.selectOptions(");
                strbuf.append("ListOfValues.getList(\"");
                strbuf.append(
                  field.getRelatedEntity());
                strbuf.append("\"),");
                strbuf.append("entity.get");
                strbuf.append(
		    upOneChar(field.getName()));
                strbuf.append("())%>\n");
                strbuf.append("</select>\n");

                break;
            // A foreign key becomes a select over the related entity's getListByName, filtered by
            // a variable named field plus Mask, then a Search button calling newlist and a hidden
            // mask field, e.g. customerId uses customerIdMask.
            case EField.TYPE_FOREIGNKEY:

                // instantiate the object to determine package
                EntityBuilder eb = 
                    new EntityBuilder(field.getRelatedEntity());

                String relatedPackage = eb.getEntityPackage();

                strbuf.append("<select name=");
                strbuf.append(fname);
                strbuf.append(">\n");
                strbuf.append("<option value=0></option>\n");
                strbuf.append("<%=HTMLUtils.selectOptions(");
                strbuf.append(" new ");
                if (relatedPackage != null &&
                    relatedPackage.length() > 0)
                {
                    strbuf.append(relatedPackage).append(".");
                }

                strbuf.append(field.getRelatedEntity());
                strbuf.append("().getListByName( ");
                strbuf.append(fname + "Mask");
                strbuf.append(" ),");
                strbuf.append("entity.get");
                strbuf.append(
                    upOneChar(field.getName()));
                strbuf.append("())%>\n");
                strbuf.append("</select>\n");

                strbuf.append("&nbsp;&nbsp;");

                strbuf.append("<input type=button "
                    + "value=\"Search\"" +
                    " onclick=\"newlist('");
                strbuf.append(fname);
                strbuf.append("')\">\n");

                strbuf.append("<input type=hidden name='");
                strbuf.append(fname + "Mask");
                strbuf.append("' value='<%=");
                strbuf.append(fname + "Mask");
                strbuf.append("%>'>\n");

                break;
        }

        strbuf.append(parseLine(suffix));

        return strbuf.toString();
    }

    /**
     * Same as getHTMLInput except that text-type fields become html:text tags with a property
     * attribute. The other branches produce the same plain HTML.
     */
    public String getStrutsInput(String prefix, String suffix)
        throws BuilderException
    {
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        strbuf.append(prefix);

        int type = field.getType();
        String fname = field.getName();

        int size = EField.inputSize[field.getType()];
        String check = "";

        switch (type)
        {
            case EField.TYPE_STRING:
            case EField.TYPE_INT:
            case EField.TYPE_FLOAT:
            case EField.TYPE_DATE:
            case EField.TYPE_TIME:
            case EField.TYPE_DATE_NO_TIME:
            case EField.TYPE_LONG:
                strbuf.append("<html:text size=");
                strbuf.append(size);
                strbuf.append(" property=");
                strbuf.append(fname);
                strbuf.append(" value=\"<%=entity.get");
                strbuf.append(upOneChar(fname));

                if (type == EField.TYPE_TIME || 
                    type == EField.TYPE_DATE_NO_TIME)
                {
                    strbuf.append("Str");
                    check = " onblur=\"checkDate(this)\"";
                }
                else if (type == EField.TYPE_DATE)
                {
                    strbuf.append("Str");
                    check = " onblur=\"checkDateTime(this)\"";
                }

                if (type == EField.TYPE_STRING)
                    strbuf.append("(\"\")");
                else
                    strbuf.append("()");
                strbuf.append("%>\"");
                strbuf.append(check);
                strbuf.append(">");

                break;
            
            case EField.TYPE_BOOLEAN:
                strbuf.append("<select name=");
                strbuf.append(fname);
                strbuf.append(">\n");
                strbuf.append("<%=HTMLUtils.selectOptions(");
                strbuf.append(
                    " new String[] { \"false\", \"true\"},");
                strbuf.append(
                    "String.valueOf(entity.get");
                strbuf.append(
                    upOneChar(field.getName()));
                strbuf.append("()))%>\n");
                strbuf.append("</select>\n");

                break;
            case EField.TYPE_CLOB:
                strbuf.append("<textarea type=text cols=");
                strbuf.append(size);
                strbuf.append(" rows=2 name=");
                strbuf.append(fname);
                strbuf.append("><%=entity.get");
                strbuf.append(upOneChar(fname));
                strbuf.append("(\"\")%></textarea>");

                break;
            case EField.TYPE_LISTINDEX:
            case EField.TYPE_LISTVALUE:
                strbuf.append("<select name=");
                strbuf.append(fname);
                strbuf.append(">\n");
                strbuf.append("<%=HTMLUtils.selectOptions(");
                strbuf.append("ListOfValues.getList(\"");
                strbuf.append(
                  field.getRelatedEntity());
                strbuf.append("\"),");
                strbuf.append("entity.get");
                strbuf.append(
		    upOneChar(field.getName()));
                strbuf.append("())%>\n");
                strbuf.append("</select>\n");

                break;
            case EField.TYPE_FOREIGNKEY:

                // instantiate the object to determine package
                EntityBuilder eb = 
                    new EntityBuilder(field.getRelatedEntity());

                String relatedPackage = eb.getEntityPackage();

                strbuf.append("<select name=");
                strbuf.append(fname);
                strbuf.append(">\n");
                strbuf.append("<option value=0></option>\n");
                strbuf.append("<%=HTMLUtils.selectOptions(");
                strbuf.append(" new ");
                if (relatedPackage != null &&
                    relatedPackage.length() > 0)
                {
                    strbuf.append(relatedPackage).append(".");
                }

                strbuf.append(field.getRelatedEntity());
                strbuf.append("().getListByName( ");
                strbuf.append(fname + "Mask");
                strbuf.append(" ),");
                strbuf.append("entity.get");
                strbuf.append(
                    upOneChar(field.getName()));
                strbuf.append("())%>\n");
                strbuf.append("</select>\n");

                strbuf.append("&nbsp;&nbsp;");

                strbuf.append("<input type=button "
                    + "value=\"Search\"" +
                    " onclick=\"newlist('");
                strbuf.append(fname);
                strbuf.append("')\">\n");

                strbuf.append("<input type=hidden name='");
                strbuf.append(fname + "Mask");
                strbuf.append("' value='<%=");
                strbuf.append(fname + "Mask");
                strbuf.append("%>'>\n");

                break;
        }

        strbuf.append(parseLine(suffix));

        return strbuf.toString();
    }

    /**
     * Renders a search control for the cursor field. Text-like types, CLOB included, show a
     * request variable named after the field instead of an entity getter, and only date and
     * date-only fields get checkDate. Booleans get a select with a blank first choice.
     */
    public String getSrchHTMLInput(String prefix, String suffix)
        throws BuilderException
    {
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        strbuf.append(prefix);

        int type = field.getType();
        String fname = field.getName();

        int size = EField.inputSize[field.getType()];

        switch (type)
        {
            case EField.TYPE_STRING:
            case EField.TYPE_INT:
            case EField.TYPE_FLOAT:
            case EField.TYPE_DATE:
            case EField.TYPE_TIME:
            case EField.TYPE_DATE_NO_TIME:
            case EField.TYPE_LONG:
            case EField.TYPE_CLOB:
                strbuf.append("<input type=text size=");
                strbuf.append(size);
                strbuf.append(" name=");
                strbuf.append(fname);
                strbuf.append(" value='<%=");
                strbuf.append(fname);
                strbuf.append("%>'");

                if (type == EField.TYPE_DATE || 
                   type == EField.TYPE_DATE_NO_TIME)
                {
                    strbuf.append(" onblur=\"checkDate(this)\"");
                }

                strbuf.append(">");

                break;
            
            case EField.TYPE_BOOLEAN:
                strbuf.append("<select name=");
                strbuf.append(fname);
                strbuf.append(">\n");
                strbuf.append("<%=HTMLUtils.selectOptions(");
                strbuf.append(
                    " new String[] { \"\",\"false\",\"true\" },"
                    + " String.valueOf(");
                strbuf.append(field.getName());
                strbuf.append("))%>\n");
                strbuf.append("</select>\n");

                break;
            case EField.TYPE_LISTINDEX:
            case EField.TYPE_LISTVALUE:
            case EField.TYPE_FOREIGNKEY:
                strbuf.append("<select name=");
                strbuf.append(fname);
                strbuf.append(">\n");

                if (type == EField.TYPE_FOREIGNKEY)
                    strbuf.append(
                        "<option value=\"\" ></option>");

                strbuf.append("<%=HTMLUtils.selectOptions(");

                // Search selects read the request value, parsed with HTMLUtils.getInt except for
                // list values. Foreign keys list every row through getList rather than a masked
                // getListByName.
                if (type == EField.TYPE_LISTINDEX ||
                   type == EField.TYPE_LISTVALUE)
                {
                    strbuf.append("ListOfValues.getList(\"");
                    strbuf.append(
                        field.getRelatedEntity());
                    strbuf.append("\"),");
                }
                else
                {                             
                    // instantiate the object to 
                    // determine package
                    EntityBuilder eb = 
                    new EntityBuilder(field.getRelatedEntity());
        
                    String relatedPackage = eb.getEntityPackage();

                    strbuf.append(" new ");
                    if (relatedPackage != null &&
                        relatedPackage.length() > 0)
                    {
                        strbuf.append(relatedPackage).append(".");
                    }

                    strbuf.append(field.getRelatedEntity());
                    strbuf.append("().getList(");
                    strbuf.append("),");
                }

                if (type == EField.TYPE_LISTVALUE)
                {
                    strbuf.append(field.getName());
                    strbuf.append(")%>\n");
                }
                else
                {
                    strbuf.append("HTMLUtils.getInt(");
	            strbuf.append(
		        field.getName());
                strbuf.append("))%>\n");
                    
                }
                strbuf.append("</select>\n");

                break;
        }

        // Numeric and date or time types also get a second input named field plus 2 for the upper
        // end of a range, e.g. qty to qty2.
        switch (type)
        {
            case EField.TYPE_INT:
            case EField.TYPE_FLOAT:
            case EField.TYPE_DATE:
            case EField.TYPE_TIME:
            case EField.TYPE_DATE_NO_TIME:
            case EField.TYPE_LONG:
                strbuf.append(
                    "&nbsp;&nbsp;to&nbsp;&nbsp;");
                strbuf.append("<input type=text size=");
                strbuf.append(size);
                strbuf.append(" name=");
                strbuf.append(fname);
                strbuf.append("2 value='<%=");
                strbuf.append(fname);
                strbuf.append("2%>'");

                if (type == EField.TYPE_DATE || 
                   type == EField.TYPE_DATE_NO_TIME)
                {
                    strbuf.append(" onblur=\"checkDate(this)\"");
                }

                strbuf.append(">");

                break;
        }

        strbuf.append(parseLine(suffix));

        return strbuf.toString();
    }


    /**
     * Put out the fields delimited
     * @param prefix, prefix text before each field name
     * @param suffix, suffix after each field name
     */
    public String getFieldNames(
        String prefix, String suffix)
        throws BuilderException
    {
        // None of these wrappers sets the editable filter.
        return getNames(prefix, suffix, false, false, false, false);
    }

    public String getForeignNames(
        String prefix, String suffix)
        throws BuilderException
    {
        return getNames(prefix, suffix, false, true, false, false);
    }

    public String getUniqueNames(
        String prefix, String suffix)
        throws BuilderException
    {
        return getNames(prefix, suffix, false, false, true, false);
    }

    public String getSortNames(
        String prefix, String suffix)
        throws BuilderException
    {
        return getNames(prefix, suffix, false, false, false, true);
    }

    /**
     * Each true flag adds a filter, for editable, unique, sort or foreign-key type, and with none
     * set every field from index 0 is emitted. The cursor moves to each emitted field, so tags in
     * the suffix render that field.
     */
    public String getNames(
        String prefix, String suffix, boolean editable, 
        boolean foreign, boolean unique, boolean sort)
        throws BuilderException
    {
        StringBuffer strbuf = new StringBuffer();
        int size = _fields.size();

        for (int i = 0; i < size; i++)
        {
            _currField = i;

            EField field = (EField)_fields.elementAt(i);
            if ((editable && !field.getEditable()) ||
                (unique && !field.getUnique()) ||
                (sort && !field.getSortField()) ||
                (foreign && field.getType() != EField.TYPE_FOREIGNKEY))
                continue;

            strbuf.append(prefix);
            strbuf.append(field.getName());
            strbuf.append(parseLine(suffix));
        }

        return strbuf.toString();
    }

    /**
     * Put out a field name
     */
    public String getFieldName(String prefix, String suffix)
        throws BuilderException
    {
        // Writes the cursor field's Java name.
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        strbuf.append(prefix);
        strbuf.append(field.getName());

        strbuf.append(parseLine(suffix));

        return strbuf.toString();
    }

    /**
     * Get the column name
     */
    public String getColName(String prefix, String suffix)
        throws BuilderException
    {
        // Writes the column name rather than the Java name.
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        strbuf.append(prefix);
        strbuf.append(field.getColName());

        strbuf.append(parseLine(suffix));

        return strbuf.toString();
    }

    /**
     * Get the unique field name, if field is unique
     */
    public String getUniqueName(String prefix, String suffix)
        throws BuilderException
    {
        // Emits nothing, not even the prefix, for a field that is not unique, so a
        // getEntityName-style caller can drop the enclosing line.
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        if (field.getUnique())
        {
            strbuf.append(prefix);
            strbuf.append(field.getName());
            strbuf.append(parseLine(suffix));
        }

        return strbuf.toString();
    }

    /**
     * Put out a foreign object field name, 
     * if field is foreign
     */
    public String getForeignName(String prefix, String suffix)
        throws BuilderException
    {
        // For foreign keys this writes the column name, not the field name; other types yield
        // nothing.
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        if (field.getType() == EField.TYPE_FOREIGNKEY)
        {
            strbuf.append(prefix);
            strbuf.append(field.getColName());
            strbuf.append(parseLine(suffix));
        }

        return strbuf.toString();
    }

    /**
     * Put out a field name
     */
    public String getFieldLabel(String prefix, String suffix)
        throws BuilderException
    {
        // A blank label falls back to the field name.
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        strbuf.append(prefix);

        // use label for ui, name for programming
        String label = field.getLabel();
        if (label == null ||
            label.trim().length() == 0)
        {
            label = field.getName();
        }

        strbuf.append(label);
        strbuf.append(parseLine(suffix));

        return strbuf.toString();
    }

    /**
     * Put out a field name with first char uppercase
     */
    public String getFieldNameCaps(String prefix, String suffix)
        throws BuilderException
    {
        // Capitalises only the first character, e.g. dueDate gives DueDate.
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        strbuf.append(prefix);
        strbuf.append(upOneChar(field.getName()));
        strbuf.append(parseLine(suffix));

        return strbuf.toString();
    }

    public String getFieldJavaType(
          String prefix, String suffix)
        throws BuilderException
    {
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        strbuf.append(prefix);
        // Looks up the Java type name by the field's type index.
        strbuf.append(EField.typeJava[field.getType()]);
        strbuf.append(parseLine(suffix));

        return strbuf.toString();
    }

    public String getFieldHtmlType(
          String prefix, String suffix)
        throws BuilderException
    {
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        strbuf.append(prefix);
        // Looks up the HTML type name by the field's type index.
        strbuf.append(EField.typeHtml[field.getType()]);
        strbuf.append(parseLine(suffix));

        return strbuf.toString();
    }

    /**
     * Get the parent path function
     */
    public String getParentPath(String prefix, String suffix)
    {
        // create code for retrieving/formatting parent path

        try
        {
            // Only a foreign key that points back at this same entity produces the
            // TemplateParentPath.jav block. Any other field, or a template error, gives an empty
            // string.
            EField field = (EField)_fields.elementAt(_currField);
    
            // only generate if recursive
            if (field.getType() != EField.TYPE_FOREIGNKEY ||
                !field.getRelatedEntity().equals(_name))
            {
                return "";
            }

            String pathMethod = 
                createSrcFile("TemplateParentPath.jav", null);

            return prefix + pathMethod + suffix;
        }
        catch (BuilderException x)
        {
 System.out.println("Error creating path method");
            return "";
        }
    }

    /**
     * Get a parent name
     */
    public String getParentName(String prefix, String suffix)
        throws BuilderException
    {
        // Strips a trailing Id, e.g. parentId gives parent while status stays status.
        // Two-character name Id becomes empty.
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        String parent = field.getName();

        if (parent.lastIndexOf("Id") == parent.length() - 2)
        {
            parent = parent.substring(0, parent.length() - 2);
        }

        strbuf.append(prefix);
        strbuf.append(parent);
        strbuf.append(parseLine(suffix));

        return strbuf.toString();
    }    

    /**
     * Get a parent name caps
     */
    public String getParentNameCaps(String prefix, String suffix)
        throws BuilderException
    {
        // Capitalises before stripping, e.g. parentId gives Parent.
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        String parent = upOneChar(field.getName());

        if (parent.lastIndexOf("Id") == parent.length() - 2)
        {
            parent = parent.substring(0, parent.length() - 2);
        }

        strbuf.append(prefix);
        strbuf.append(parent);
        strbuf.append(parseLine(suffix));

        return strbuf.toString();
    }   

    /**
     * Get maximum field size
     */
    public String getFieldMax(String prefix, String suffix)
        throws BuilderException
    {
        // Writes getMax() as a decimal number.
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        strbuf.append(prefix);
        strbuf.append(field.getMax());
        strbuf.append(parseLine(suffix));

        return strbuf.toString();
    }    

    /**
     * Get the description
     */
    public String getFieldDesc(String prefix, String suffix)
        throws BuilderException
    {
        // A null description is written as the text null.
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        strbuf.append(prefix);
        strbuf.append(field.getDesc());
        strbuf.append(parseLine(suffix));

        return strbuf.toString();
    }

    /**
     * Same suppression rule as getEntityName, inserting the cursor field's constant.
     */
    public String getFieldConstant(
        String prefix, String suffix)
        throws BuilderException
    {
        String psuffix = parseLine(suffix);

        if (psuffix.trim().length() == 0 &&
            suffix.trim().length() != 0)
        {
            return "";
        }
        else
            return prefix + 
                       getFieldConstant() + psuffix;
    }

    /**
     * FIELD_ plus the upper-cased field name, e.g. dueDate gives FIELD_DUEDATE.
     */
    public String getFieldConstant()
        throws BuilderException
    {
        EField field = (EField)_fields.elementAt(_currField);

        return "FIELD_" + field.getName().toUpperCase();
    }

    /**
     * List indexes and foreign keys get comparetoObj( followed by a newline; the other listed
     * types get compareto. Types in neither group emit only the prefix and the expanded suffix.
     */
    public String getCompare(String prefix, String suffix)
        throws BuilderException
    {
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        strbuf.append(prefix);

        int type = field.getType();

        int size = EField.inputSize[field.getType()];

        switch (type)
        {
            case EField.TYPE_STRING:
            case EField.TYPE_INT:
            case EField.TYPE_FLOAT:
            case EField.TYPE_DATE:
            case EField.TYPE_TIME:
            case EField.TYPE_DATE_NO_TIME:
            case EField.TYPE_BOOLEAN:
            case EField.TYPE_LONG:
            case EField.TYPE_CLOB:
            case EField.TYPE_LISTVALUE:
                strbuf.append("compareto");
                break;
            case EField.TYPE_LISTINDEX:
            case EField.TYPE_FOREIGNKEY:
                strbuf.append("comparetoObj(\n");
                break;
        }

        strbuf.append(parseLine(suffix));

        return strbuf.toString();
    }

    /**
     * Put out referred to class name
     */
    public String getReferred(String prefix, String suffix)
        throws BuilderException
    {
        // Writes the related entity name as stored on the cursor field.
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        strbuf.append(prefix);
        strbuf.append(field.getRelatedEntity());
        strbuf.append(parseLine(suffix));

        return strbuf.toString();
    }

    /**
     * Put out referred table
     */
    public String getReferredTable(String prefix, String suffix)
        throws BuilderException
    {
        // A self-reference reuses this builder and so reads the table name already in memory; any
        // other target is loaded through a new builder.
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        strbuf.append(prefix);

        EntityBuilder eb = null;
 
        // is referred to entity the same as this one
        if (field.getRelatedEntity().equals(_name))
            eb = this;
        else
           eb = new EntityBuilder(field.getRelatedEntity());

        strbuf.append(eb.getTableName());
        strbuf.append(parseLine(suffix));

        return strbuf.toString();
    }

    /**
     * Same self-reference rule as getReferredTable, writing the resolved package of the target.
     */
    public String getReferredPackage(
        String prefix, String suffix)
        throws BuilderException
    {
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        strbuf.append(prefix);

        EntityBuilder eb = null;
 
        // is referred to entity the same as this one
        if (field.getRelatedEntity().equals(_name))
            eb = this;
        else
           eb = new EntityBuilder(field.getRelatedEntity());

        strbuf.append(eb.getEntityPackage()); 
        strbuf.append(parseLine(suffix));

        return strbuf.toString();
    }

    /**
     * Put out referred to column
     */
    public String getReferredColumn(String prefix, String suffix)
        throws BuilderException
    {
        // Same self-reference rule as getReferredTable, writing the target's id column.
        StringBuffer strbuf = new StringBuffer();

        EField field = (EField)_fields.elementAt(_currField);
        strbuf.append(prefix);

        EntityBuilder eb = null;

        // is referred to entity the same as this one
        if (field.getRelatedEntity().equals(_name))
            eb = this;
        else       
            eb = new EntityBuilder(field.getRelatedEntity());

        strbuf.append(eb.getIdColName());
        strbuf.append(parseLine(suffix));

        return strbuf.toString();
    }

    /**
     * Put out collection of referring class list
     */
    public String getReferringObjects(String prefix, String suffix)
        throws BuilderException
    {
        // Scans every directory entity other than this one, loading each through a new builder.
        // Each foreign key in them that targets this entity, except ownerId and ownerGroupId,
        // expands TemplateReffering.jav, unless the referring entity's package is empty. Entities
        // that fail to load are printed and skipped.
        StringBuffer strbuf = new StringBuffer();

        // get list of entities
        DBEntity[] entities = null;

        try
        {
            EntityDir entDir = new EntityDir();
            entities = entDir.getList();
        }
        catch (EntityException x)
        {
            throw new BuilderException(
                "Error getting entity list:" + x.getMessage());
        }

        for (int i = 0; i < entities.length; i++)
        {
            if (!entities[i].getName().equals(getName()))
            {
                // instantiate the entity builder
                EntityBuilder eb = null;
                Vector fields = null;
                
                try
                {
                    eb = new EntityBuilder(entities[i].getName());
                    fields = eb.getFields();
                }
                catch (Exception x)
                {
                    System.out.println(
                        "Exception loading entity:" + 
                    entities[i].getName() + " " + x);
                    x.printStackTrace();
                    continue;
                }

                int cnt = fields.size();

                for (int j = 0; j < cnt; j++)
                {
                    EField field = (EField)fields.elementAt(j);

                   // skip the standard fields
                    if (field.getName().equals(
                        "ownerId") ||
                        field.getName().equals(
                        "ownerGroupId"))
                    {
                        continue;
                    }

                    if (field.getType() == EField.TYPE_FOREIGNKEY &&
                        field.getRelatedEntity().equals(
                            _name))
                    {
                         // getReferring and its companions read these shared fields while the
                         // sub-template expands, so they are set before createSrcFile runs.
                         _referring = entities[i].getName();
                         _referringField = field.getName();
                         _referringPackage   = 
                            eb.getEntityPackage();

                         // skip collection unless has
                        // an entity
                        if (_referringPackage == null ||
                            _referringPackage.length() == 0)
                        {
                            continue;
                        }

                        try
                        {
                            String refObj = 
                            createSrcFile("TemplateReffering.jav", null);
                            strbuf.append(prefix + refObj + suffix);
                        }
                        catch (BuilderException x)
                        {
 System.out.println("Exception: " + x);
                        }
                    }
                }
            }
        }

        // fields of this entity that refer to itself
        int cnt = _fields.size();

        // This pass covers all of this entity's fields, inherited ones included. It skips neither
        // ownerId nor ownerGroupId and does not check the package.
        for (int j = 0; j < cnt; j++)
        {
            EField field = (EField)_fields.elementAt(j);

            if (field.getType() == EField.TYPE_FOREIGNKEY &&
                 field.getRelatedEntity().equals(getName()))
            {
                _referring = getName();
                _referringField = field.getName();
                _referringPackage = getEntityPackage();

                try
                {
                    String refObj = 
                    createSrcFile("TemplateReffering.jav", null);
                    strbuf.append(prefix + refObj + suffix);
                }
                catch (BuilderException x)
                {
 System.out.println("Exception: " + x);
                }
            }
        }

        return strbuf.toString();
    }

    /**
     * Put out collection of mapping class list
     */
    public String getMappedObjects(String prefix, String suffix)
        throws BuilderException
    {
        // For each own many-to-many field, looks up a mapping entity named Other+This+Map, then
        // This+Other+Map; for this entity Article and related Tag, that is TagArticleMap, then
        // ArticleTagMap. If neither exists, one is created under the second name in this package.
        // TemplateMappedObjects.jav is then expanded with _mappingClass set, whether or not
        // creation succeeded.
        StringBuffer strBuf = new StringBuffer();

        int size = _fields.size();
        for (int i = _firstFld; i < size; i++)
        {
            _currField = i;
            EField field = (EField)_fields.elementAt(_currField);

            // skip non-map columns
            if (field.getType() != EField.TYPE_MANY_TO_MANY)
                continue;

            String otherEntity = field.getRelatedEntity();
            _mappingClass = otherEntity + _name + "Map";

            // look through the directory for mapping class
            Vector entities = new Vector();

            try
            {
                entities = 
                ((new EntityDir()).find(
                    new Criteria("name", _mappingClass), null));
            }
            catch(Exception x)
            {
System.out.println("Exception getting map entity: " + x);
            }

            if (entities.size() == 0)
            {
                // look for other way around
                _mappingClass = _name + otherEntity + "Map";

                try
                {
                    entities = 
                    ((new EntityDir()).find(
                        new Criteria("name", _mappingClass), null));
                }
                catch(Exception x)
                {
System.out.println("Exception getting map entity: " + x);
                }
            }

            if (entities.size() == 0)
            {
                Vector mapFields = new Vector();

                // The first key column is named after this entity plus Id. A self-mapping names
                // the second one relatedId so the two differ, e.g. Person to Person gives PersonId
                // and relatedId. A long parameter column follows.
                mapFields.addElement(
                    new EField("" + _name + "Id", null, 
                    EField.TYPE_FOREIGNKEY, _name, "",
                    0, 0, "", 
                    false, true, false,
                    true, true,true, 
                    true, false, false,
                    false, false, false));
                   if (_name.equals(otherEntity))
                {
                    mapFields.addElement(
                        new EField("relatedId", null, 
                        EField.TYPE_FOREIGNKEY, 
                        otherEntity, "",
                        0, 0, "", 
                        false, true, false,
                        true, true,true, 
                        true, false, false,
                        false, false, false));
                }
                else
                {
                    mapFields.addElement(
                        new EField(otherEntity + "Id", null, 
                        EField.TYPE_FOREIGNKEY, 
                        otherEntity, "",
                        0, 0, "", 
                        false, true, false,
                        true, true,true, 
                        true, false, false,
                        false, false, false));
                }

                mapFields.addElement(
		   new EField("parameter", null, 
		    EField.TYPE_LONG, null, "",
		    0, 0, "", 
		    false, true, false,
		    true, true,true, 
		    true, false, false,
		    false, false, false));

                // create the map entity
                try
                {
                    EntityBuilder eb = 
                        new EntityBuilder(
                            _mappingClass, entityPackage);

                    // set some required fields
                    eb.setLabel(_mappingClass);
                    eb.setDesc("Mapping class between " + 
                        _name + " and " + otherEntity);
                    eb.setTableName(_mappingClass);
                    eb.setIdColName("id");
                    eb.setEntityPackage(entityPackage);

                    // set unique keys
                    int[][] ukeys = { { 1, 2, 0 }, {0, 0, 0 } };
                    try
                    {
                        eb.setUniqueKeys(ukeys);
                    }
                    catch (Exception x)
                    {
                    }

                    // create the entity, or edit
                    if (entities.size() == 0)
                    {
                        // set other fields
                        eb.setFields(mapFields);
                        eb.setMapping(true);

                        // create runs the full generation, compilation and table creation for the
                        // mapping entity in the middle of this template expansion. A failure is
                        // only printed.
                        eb.create(null, true);
                    }
                    else
                    {
                        // edit the entity
                        eb.edit(mapFields, true);
                    }

                }
                catch (BuilderException x)
                {
                    System.out.println(
                        "Error creating/editing entity :" + x);
                }
            }

            // The tag's prefix and suffix are not placed around this block.
            String code = 
                createSrcFile("TemplateMappedObjects.jav", null);

            strBuf.append(code);
        }

        return strBuf.toString();
    }

    public String getReferring(String prefix, String suffix) 
        throws BuilderException
    {
        // Lowers the first character, e.g. OrderLine gives orderLine. _referring must be set by
        // getReferringObjects first.
        return prefix + lowerOneChar(_referring) +
            parseLine(suffix);
    }

    public String getReferringCaps(String prefix, String suffix) 
        throws BuilderException
    {
        // The referring entity name as stored.
        return prefix + _referring + parseLine(suffix);
    }

    public String getReferringField(
        String prefix, String suffix) throws BuilderException
    {
        return prefix + _referringField + parseLine(suffix);
    }

    public String getReferringFieldCaps(
        String prefix, String suffix) throws BuilderException
    {
        // Capitalises the referring field, e.g. parentId gives ParentId.
        return prefix + upOneChar(_referringField) + 
            parseLine(suffix);
    }

    public String getReferringPackage(
        String prefix, String suffix) throws BuilderException
    {
        return prefix + _referringPackage + 
            parseLine(suffix);
    }

    public String getMappingClass(
        String prefix, String suffix) throws BuilderException
    {
        return prefix + _mappingClass + 
            parseLine(suffix);
    }

    /**
     * Put out the saved code
     */
    public String putSavedCode(String prefix, String suffix)
        throws BuilderException
    {
        // Each marker is preceded by the prefix and followed by the expanded suffix, so the prefix
        // must be the comment string that readUserCode searches for, e.g. prefix // gives
        // //SAVECODE and //END_SAVECODE around the saved block.
        StringBuffer strbuf = new StringBuffer();

        strbuf.append(prefix);
        strbuf.append(SAVECODE_START);

        strbuf.append(parseLine(suffix));

        strbuf.append(_savedCode);

        strbuf.append(prefix);
        strbuf.append(SAVECODE_END);

        strbuf.append(parseLine(suffix));

        return strbuf.toString();
    }

    /**
     * Put out the version number
     */
    public String getVersion(String prefix, String suffix)
        throws BuilderException
    {
        return prefix + VERSION + parseLine(suffix);
    }

    /**
     * Put out the creation time
     */
    public String getTime(String prefix, String suffix)
        throws BuilderException
    {
        // Writes Date.toString of the current time in the JVM's default time zone.
        return prefix + 
                   (new Date()) + parseLine(suffix);
    }

    // 
    // Utility methods
    //

    // capitalize the first char
    private static String upOneChar(String str_)
    {
        // Needs a non-empty string; an empty one makes substring throw.
        return 
            str_.substring(0, 1).toUpperCase() +
            str_.substring(1);
    }

    // uncapitalize the first char
    private static String lowerOneChar(String str_)
    {
        // Needs a non-empty string; an empty one makes substring throw.
        return 
            str_.substring(0, 1).toLowerCase() +
            str_.substring(1);
    }

    // load an entity
    private void loadEntity()
    {
        try
        {
            // what is the package
            EntityDir entDir = null;
            // A directory row, when found, sets the package even over one passed to the
            // constructor. A missing row leaves entDir null and the package as it was.
            try
            {
                // look in entdir
                entDir = (EntityDir)
                    (new EntityDir()).restore(_name);

                entityPackage = 
                    entDir.getEntityPackage();
            }
            catch (Exception x)
            {
            }

            // A null package becomes empty, which selects GenericEntity below and is the same
            // empty value that create and edit test for.
            if (entityPackage == null)
                entityPackage = "";

System.out.println("EntityBuilder: Loading entity " +
 entityPackage + "." + _name);

            if (entityPackage != null && 
                entityPackage.trim().length() != 0)
            {
                // A named package loads the compiled class by reflection, which needs a public
                // no-argument constructor. A class found without a directory row is registered at
                // once.
                _entity = 
                    Class.forName(
                        entityPackage + "." + _name).newInstance();

                // if not in the directory, insert
                if (entDir == null)
                    insertEntDir();
            }
            else
            {
                // use the generic entity
                _entity = new GenericEntity(_name);
            }

            // fill vector of fields
            EField[] fields = ((DBEntity)_entity).getEFields();
            // Root fields come first, then a subclass's own fields after them, so _firstFld marks
            // where own fields begin; e.g. 4 base fields and 3 own give _firstFld 4 and 7 entries.
            _fields = new Vector();

            for (int i = 0; i < fields.length; i++)
            {
                _fields.addElement(fields[i]);
            }

            _label = ((DBEntity)_entity).getEntityLabel();
            _desc = ((DBEntity)_entity).getEntityDescription();
            _baseName = ((DBEntity)_entity).getBaseClassName();
            // The subclass table name takes precedence, and root entities fall back to
            // getTableName.
            _tableName = ((DBEntity)_entity).getSubTableName();
            if (_tableName == null)
                _tableName = ((DBEntity)_entity).getTableName();

            _idColName = ((DBEntity)_entity).getIdColName();

            // if this is a subclass get the fields
            if (_baseName != null)
            {
                _firstFld = _fields.size();
                fields = ((DBEntity)_entity).getSubEFields();

                for (int i = 0; i < fields.length; i++)
                {
                    _fields.addElement(fields[i]);
                }
            }        

            int[][] uniqueKeys = 
                ((DBEntity)_entity).getUniqueKeys();

            if (uniqueKeys != null)
            {
                // save the value plus 1 so that zero is not a
                // valid field number
                for (int i = 0; i < uniqueKeys.length; i++)
                {
                    int[] key = uniqueKeys[i];
                    if (key != null)
                    {
                        for (int j = 0; j < key.length; j++)
                        {
                            // A row shorter than three leaves the remaining entries 0, e.g. {0,3}
                            // becomes {1,4,0}.
                            _uniqueKeys[i][j] = key[j] + 1;
                        }
                    }
                }
            }

            // An invalid key here is only printed, and loading continues.
            try
            {
                // throw exception for a base field to be in 
                // a key
                setBaseKey();
            }
            catch (Exception e)
            {   
                e.printStackTrace();
            }
        }

        catch (Exception x)
        {
            x.printStackTrace();
            // Any failure leaves an empty field list, so later calls see zero fields rather than
            // null.
            _fields = new Vector();
        }
    }
}
