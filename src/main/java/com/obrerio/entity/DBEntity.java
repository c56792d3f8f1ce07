/*
 * Provides the shared persistence logic for entity classes. Subclasses describe their columns as
 * EField arrays and supply table names, SQL slots and a cache, and this base class builds insert,
 * update, select, delete and count SQL from those descriptions and runs it through DBUtil. Field
 * values are read and written through public fields by reflection or, for GenericEntity, through
 * the values map. Reads consult the per-class cache before the database, and saves and deletes
 * update that cache, the search index and permission records. Static settings loaded once by init
 * are shared by every entity and must be set before any SQL is built.
 */
package com.obrerio.entity;

import com.obrerio.community.User;
import com.obrerio.entity.builder.EntityBuilder;
import com.obrerio.security.Auth;
import com.obrerio.service.SearchService;
import com.obrerio.service.SecurityService;
import com.obrerio.util.DBUtil;
import com.obrerio.util.ServerProps;
import com.obrerio.util.Utility;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * Concrete subclasses supply metadata through the abstract methods, and the CRUD methods here
 * drive all SQL from it. Permission checks through SecurityService apply only when a logged user
 * is known and SecurityService marks the entity as secure.
 */
public abstract class DBEntity implements Serializable, Cloneable {

    public static boolean remote = false; // if running on remote data server
    // public fields
    public long id;
    /**
     * Set by setLoggedUser or resolved lazily from the thread name by getLoggedUser. It drives the
     * owner defaults in save and every permission check, and a null value turns those checks off.
     */
    private User loggedUser;
    /**
     * Epoch-second value of the fixed base moment built in insert. It is computed on the first
     * insert and then shared by all entity classes, because the field is static.
     */
    private static long _baseTime = 0;
    /**
     * Serial added to every generated id. It is static and only ever incremented, so it grows
     * across all entity classes and all inserts in the JVM.
     */
    private static long _count = 0;

    /**
     * Shared debug threshold: above 1 logs insert, update and delete SQL, above 2 logs find, count
     * and name or key restores, above 3 logs id restores, and above 6 prints each field value read
     * by populate.
     */
    public static int _dlevel = -1; // debug level
    // protected fields
    protected static String poolName = null;
    /**
     * Null until init runs; getSQL and insert unbox it, so init must have run before any value is
     * formatted or any insert is built.
     */
    protected static Boolean isOracle = null;
    /**
     * Upper bound on the rows fetched by getList and getListByName; init insists on a positive
     * value.
     */
    protected static int maxFind = 0;
    /**
     * Holds field values for GenericEntity instances, keyed by EField name. The owner and date
     * setters write into it only when it is non-null.
     */
    protected HashMap values = null; // for generic entities


    /* derived classes can override if they want */
    public String getIdColName() {
        return "id";
    }

    /* derived classes can override if they want */
    public String getName() {
        return "" + getId();
    }


    /* extending classes must implement */
    public abstract EField[] getEFields();

    public abstract EField getNameField();

    /**
     * Each row lists the field indexes that make up one unique key. An index at or beyond
     * getEFields().length points into getSubEFields(), and key numbers passed to restoreByKey are
     * 1-based.
     */
    public abstract int[][] getUniqueKeys();

    /**
     * restoreByKey rejects a null, empty or "null" result and uses the string as the cache key for
     * that key number.
     */
    public abstract String getUniqueKeyValue(int keyNum);

    public abstract String getEntityName();

    public abstract String getTableName();

    public abstract String getEntityLabel();

    public abstract String getEntityDescription();

    /**
     * The getter and setter pairs below hold SQL prefixes that insert and getSelect build once and
     * then reuse. Null means "not built yet", so a subclass must keep them per class and reset
     * them whenever its field list changes.
     */
    protected abstract String getInsertSql();

    protected abstract String getInsertSubSql();

    protected abstract String getSelectSql();

    protected abstract void setInsertSql(String sql_);

    protected abstract void setInsertSubSql(String sql_);

    protected abstract void setSelectSql(String sql_);

    /**
     * The per-class cache serves lookups by id, by unique key and for the whole list; save and
     * delete keep it current.
     */
    protected abstract Cache getCache();

    /**
     * Used by sort and by the static null-safe wrapper. A positive result means this entity orders
     * after other_ on the named field.
     */
    public abstract int compareTo(DBEntity other_, String aField) throws IllegalArgumentException, EntityException;

    /**
     * Loads each shared static setting the first time it is unset, then builds the field-to-column
     * map and, when enabled, aligns the database schema. It must run before SQL is formatted,
     * since getSQL unboxes isOracle.
     */
    protected void init() {
        if (isOracle == null) {
            isOracle = new Boolean(ServerProps.getDefaultInstance().getBoolean("isoracle"));
        }
        // max rows to return at a time
        if (maxFind == 0) {
            maxFind = ServerProps.getDefaultInstance().getInt("entity.max.find");
            Utility.checkError(maxFind <= 0, "Invalid entity.max.find property.");
        }
        if (_dlevel < 0) {
            _dlevel = ServerProps.getDefaultInstance().getInt("SYS.DebugLevel");
            // A negative configured level is clamped to 0, which also stops later init calls from
            // reading the property again.
            if (_dlevel < 0) {
                _dlevel = 0;
            }
        }
        if (poolName == null) {
            poolName = ServerProps.getDefaultInstance().getString("user.pool.name");
            try {
                remote = ServerProps.getDefaultInstance().getBoolean("remoteDataServer");
            } catch (Exception x) {
            }
            remote = false;
        }

        // set up column map
        if (getColMap() == null && getEFields() != null) {
            EField[] fields = getEFields();
            HashMap colMap = new HashMap();
            for (int i = 0; i < fields.length; i++) {
                String name = fields[i].getName();
                String colName = fields[i].getColName();
                if (!name.equals(colName)) {
                    colMap.put(name, colName);
                }
            }
            // Sub-table fields go into the same map, so a name present in both arrays ends up
            // mapped to the sub-table column.
            if (getSubTableName() != null) {
                fields = getSubEFields();
                for (int i = 0; i < fields.length; i++) {
                    String name = fields[i].getName();
                    String colName = fields[i].getColName();
                    if (!name.equals(colName)) {
                        colMap.put(name, colName);
                    }
                }
            }
            setColMap(colMap);

            // Because && binds tighter than ||, the Auth entity always gets its schema fixed,
            // while any other entity needs DB.FIX_SCHEMA to be true and must not be EntityDir.
            if (!"EntityDir".equals(getEntityName())
                    && (ServerProps.getDefaultInstance().getBoolean("DB.FIX_SCHEMA"))
                    || "Auth".equals(getEntityName())) {
                try {
                    // fixSchema receives the column-to-"type:size" map from getColumnTypes, and
                    // the sub table is handled the same way with its own map.
                    new DBUtil().fixSchema(null, getTableName(),
                            getColumnTypes());
                    if (getSubTableName() != null) {
                        new DBUtil().fixSchema(null, getSubTableName(),
                                getSubColumnTypes());
                    }
                } catch (Exception x) {
                    // Clearing the map means a later init tries again; the failure is rethrown as
                    // an unchecked exception that carries only the message.
                    setColMap(null);
                    x.printStackTrace();
                    throw new RuntimeException(x.getMessage());
                }
            }
        }

    }

    protected abstract void initEntity();

    public long getId() {
        return id;
    }

    public void setLoggedUser(User user_) {
        loggedUser = user_;
    }

    /**
     * Returns the explicitly set user when there is one. Otherwise it treats the current thread's
     * name as an Auth id, so a thread named "12345" loads Auth 12345 and then that Auth's User.
     */
    public User getLoggedUser() {
        if (loggedUser != null) {
            return loggedUser;
        }
        Thread thisThread = Thread.currentThread();
        try {
            long authId = Long.valueOf(thisThread.getName()).longValue();
            Auth auth = new Auth(authId);
            // restoreNoCheck is needed here because restore runs checkReadPerms, which would call
            // getLoggedUser again on the Auth and User objects being loaded.
            auth.restoreNoCheck();
            User user = new User(auth.getUserId());
            user.restoreNoCheck();
            loggedUser = user;
        } catch (Exception x) {/* ignore */}
        // Any failure, such as a non-numeric thread name or a missing record, leaves the result
        // null, and the lookup is retried on each later call.
        return loggedUser;
    }

    public void setId(long id_) {
        id = id_;
    }


    /**

     returns null for base class entities
     overridden in derived classes
     */
    public String getSubTableName() {
        // A non-null sub table makes every statement span two tables, aliased a and b and joined
        // on the id column.
        return null;
    }

    /**

     returns null for sub class entities
     overridden in derived classes
     */
    public String getBaseClassName() {
        return null;
    }


    /**

     returns null for base class entities
     overridden in derived classes
     */
    public EField[] getSubEFields() {
        return null;
    }

    public long getOwnerId() {
        // The base value is -1, not 0, so save's owner defaulting and the owner shortcut in
        // checkReadPerms take effect only when a subclass overrides this.
        return -1L;
    }

    public long getOwnerGroupId() {
        return -1L;
    }

    public void setOwnerId(long id_) {
        // Writes only into the values map; for an entity without that map the call has no effect
        // unless it is overridden.
        if (values != null) {
            values.put("ownerId", new Long(id_));
        }
    }

    public void setOwnerGroupId(long id_) {
        if (values != null) {
            values.put("ownerGroupId", new Long(id_));
        }
    }

    public String getParentPath() {
        return "";
    }

    public Date getCreatedDate() {
        // Dates are read only from the values map, so reflection-based entities get null here
        // unless they override this.
        if (values != null) {
            return (java.util.Date) values.get("createdDate");
        }
        return null;
    }

    public Date getModifiedDate() {
        if (values != null) {
            return (java.util.Date) values.get("modifiedDate");
        }
        return null;
    }

    public void setCreatedDate(Date date_) {
        if (values != null) {
            values.put("createdDate", date_);
        }
    }

    public void setModifiedDate(Date date_) {
        if (values != null) {
            values.put("modifiedDate", date_);
        }
    }

    /**
     * The base class keeps no map; together with the no-op setter below, this makes init rebuild
     * the map each time.
     */
    public HashMap getColMap() {
        return null;
    }

    public void setColMap(HashMap colMap_) {
    }

    public void clearCache() {
        getCache().clearCache();
    }

    public void expireCache() {
        getCache().checkTimeOut();
    }

    public int getCacheSize() {
        return getCache().getSize();
    }

    public int getCacheHits() {
        return getCache().getHits();
    }

    public int getCacheMisses() {
        return getCache().getMisses();
    }


    public DBEntity save(int debug) throws EntityException {
        // Swaps the JVM-wide static debug level for the duration of this save, so concurrent work
        // on other entities logs at the same level.
        int savedeb = _dlevel;
        _dlevel = debug;
        DBEntity dbe = save();
        _dlevel = savedeb;
        return dbe;
    }

    public DBEntity save() throws EntityException {
        // The getLoggedUser call in the condition also fills the loggedUser field, which the next
        // line reads directly, so the order of these checks matters.
        if (getOwnerId() == 0 && getLoggedUser() != null) {
            setOwnerId(loggedUser.getId());
            if (getOwnerGroupId() == 0) {
                setOwnerGroupId(loggedUser.getOwnerGroupId());
            }
        }
        return save(null);
    }

    public DBEntity save(Connection aConn) throws EntityException {
        // Permissions are checked before any timestamps or SQL; checkWritePerms treats id 0 as a
        // create and any other id as a write.
        checkWritePerms();
        // The creation date is set only when still empty, while the modified date is refreshed on
        // every save.
        if (getCreatedDate() == null) {
            setCreatedDate(new Date());
        }
        setModifiedDate(new Date());
        long id = getId();
        // A zero or negative id means "not stored yet"; insert assigns the new id.
        if (id <= 0) {
            insert(aConn);
        } else {
            update(aConn);
        }
        // The cached list is dropped before this entity is cached, because a cached getList result
        // would not include the new or changed row.
        getCache().invalidateList();
        getCache().putObject(this);
        // Indexing happens only for entities whose "searchable" property is the string "true";
        // indexing failures are printed and the save still succeeds.
        if (!"EntityDir".equals(getEntityName()) &&
                "true".equals(GenericEntity.getEntityProperty(getEntityName(), "searchable"))) {
            try {
                SearchService.indexObject(this);
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
        return this;
    }

    protected void insert(Connection aConn) throws EntityException {
        StringBuffer sql = null;
        StringBuffer subSql = null;
        long nextId = 0;
        EField[] efields = getEFields();
        EField[] subEfields = getSubEFields();

        // The statement prefix is built once, then stored through setInsertSql. For a table "item"
        // with columns name and price it reads "insert into item ( id,name,price) values (", and
        // each call appends the values.
        if (getInsertSql() == null) {
            String alias = " ";
            // On Oracle a table alias " a " is placed after the table name.
            if (isOracle) {
                alias = " a ";
            }
            sql = new StringBuffer("insert into " + getTableName() + alias + "( " + getIdColName());
            sql.append(getColumns(false));

            sql.append(") values (");
            setInsertSql(sql.toString());
        } else {
            sql = new StringBuffer(getInsertSql());
        }
        // The sub-table insert gets its own prefix with the same id column, so both rows share one
        // key.
        if (getSubTableName() != null) {
            if (getInsertSubSql() == null) {
                subSql = new StringBuffer("insert into " + getSubTableName() + " ( " + getIdColName());
                subSql.append(getSubColumns(false));
                subSql.append(") values (");
                setInsertSubSql(subSql.toString());
            } else {
                subSql = new StringBuffer(getInsertSubSql());
            }
        }

        DBUtil dbutil = new DBUtil();
        try {
            Object value;
            // ids are based on the seconds since 2001-01-01 plus a serial number
            long time = new java.util.Date().getTime() / 1000;
            if (_baseTime == 0) {
                // Uses the deprecated Date constructor, whose year is an offset from 1900 and
                // whose month is zero-based, evaluated in the local time zone.
                _baseTime = new java.util.Date(101, 0, 1).getTime() / 1000;
            }
            nextId = (time - _baseTime) + _count++;
            // A GenericEntity can supply its own id; it is used only when positive.
            if (this instanceof GenericEntity) {
                long newid = ((GenericEntity) this).getNewId();
                if (newid > 0) {
                    nextId = newid;
                }
            }
            // The id is set on the entity before any SQL runs, and the same value is appended as
            // the first value in the list.
            setId(nextId);
            sql.append(nextId);
            for (int i = 0; i < efields.length; i++) {
                // This filter must match getColumns(false) exactly, because values are matched to
                // columns by position only.
                if (efields[i].getType() == EField.TYPE_MANY_TO_MANY ||
                        efields[i].getType() == EField.TYPE_BLOB ||
                        efields[i].getTransient() ||
                        efields[i].getReadOnly()) {
                } else {
                    value = null;
                    if (this instanceof GenericEntity) {
                        value = values.get(efields[i].getName());
                    } else {
                        // Reflection needs a public field named exactly like the EField.
                        value = getClass().getField(efields[i].getName()).get(this);
                    }
                    // A foreign key of 0 is written as SQL null. The cast requires foreign-key
                    // values to be Long, which populate guarantees for generic entities.
                    if (efields[i].getType() == EField.TYPE_FOREIGNKEY &&
                            (value != null) && (((Long) value).longValue() == 0)) {
                        sql.append(",null");
                    } else {
                        // For null, getSQL returns null and StringBuffer appends the text "null",
                        // so empty values become SQL null.
                        sql.append(',').append(getSQL(value));
                    }
                }
            }
            sql.append(')');
            if (_dlevel > 1) {
                Utility.log("Insert sql: " + sql);
            }
            if (subSql != null) {
                // The sub row starts with the same nextId, so both tables carry the same key.
                subSql.append(nextId);
                for (int i = 0; i < subEfields.length; i++) {
                    if (subEfields[i].getType() == EField.TYPE_MANY_TO_MANY ||
                            subEfields[i].getType() == EField.TYPE_BLOB ||
                            subEfields[i].getTransient() ||
                            subEfields[i].getReadOnly()) {
                    } else {
                        value = null;
                        if (this instanceof GenericEntity) {
                            value = values.get(subEfields[i].getName());
                        } else {
                            value = getClass().getField(subEfields[i].getName()).get(this);
                        }
                        if (subEfields[i].getType() == EField.TYPE_FOREIGNKEY &&
                                (value != null) && (((Long) value).longValue() == 0)) {
                            subSql.append(",null");
                        } else {
                            subSql.append(',').append(getSQL(value));
                        }
                    }
                }
                subSql.append(')');
                if (_dlevel > 1) {
                    Utility.log("Insert subSql: " + subSql);
                }
            }
            // Exactly one row must be affected; anything else rolls back and fails the save.
            if (dbutil.update(sql.toString()) != 1) {
                dbutil.rollback();
                throw new EntityException("Create didn't insert any row.");
            }
            // The sub-table insert runs only after the main row succeeded.
            if (subSql != null && dbutil.update(subSql.toString()) != 1) {
                dbutil.rollback();
                throw new EntityException("Create didn't insert any row.");
            }

        } catch (java.sql.SQLException ex) {
            //if create failed due to primary key violation then
            //generate next number and try again
            Utility.log(ex);
            // On a primary-key clash, the id is bumped by 1 to 10: Math.random()*10 truncates to
            // 0..9. For example, 700000005 with a random value of 0.37 gives 700000005 + 1 + 3 =
            // 700000009.
            if (nextId != 0 && ex.getMessage().indexOf("PRIMARY KEY") != -1) {
                String idStr = String.valueOf(nextId);
                nextId += 1 + (long) (Math.random() * 10);
                String insertSql = sql.toString();
                // The old id text is located at its first occurrence in the main statement and
                // replaced there.
                int ind = insertSql.indexOf(idStr);
                if (ind != -1) {
                    setId(nextId);
                    insertSql = insertSql.substring(0, ind) + String.valueOf(nextId) +
                            insertSql.substring(ind + idStr.length());
                    if (_dlevel > 1) {
                        Utility.log("Second insert sql: " + insertSql);
                    }
                    try {
                        if (dbutil.update(insertSql) != 1) {
                            dbutil.rollback();
                            throw new EntityException("Create didn't insert any row.");
                        }
                        // replaceFirst takes a regular expression, but a decimal id has no special
                        // characters, so it matches the literal id.
                        if (subSql != null && dbutil.update(subSql.toString().replaceFirst(idStr, String.valueOf(nextId))) != 1) {
                            dbutil.rollback();
                            throw new EntityException("Create didn't insert any row.");
                        }
                    } catch (Exception x) {
                        throw new EntityException(x.getMessage());
                    }
                    // Only one retry is made; a second failure surfaces as an EntityException
                    // through the catch above.
                    return;
                }
            }
            try {
                dbutil.rollback();
            } catch (Exception x) {
            }
            String msg = ex.getMessage();
            // A unique-index violation is reported with a friendlier message; other database
            // messages pass through unchanged.
            if (msg.indexOf("unique index") != -1) {
                msg = "A record with the same name or unique index already exists";
            }
            throw new EntityException(msg);
        } catch (RemoteException ex) {
            Utility.log(ex);
            try {
                dbutil.rollback();
            } catch (Exception x) {
            }
            throw new EntityException(ex.getMessage());

        } catch (IllegalAccessException ex) {
            Utility.log(ex);
            throw new EntityException(ex.getMessage());
        } catch (Exception ex) {
            Utility.log(ex);
            throw new EntityException(ex.getMessage());
        } finally {
            // The DBUtil is closed on every path, including after a retry.
            dbutil.close();
        }
    }


    /**
     * Update the entity in the data base
     *
     * @throws EntityException if a DB error occurs
     */
    protected void update(Connection aConn) throws EntityException {
        // Builds "update T set c1=v1,c2=v2 where id = 42" from the same field filter as insert.
        // The id column itself is never in the set list.
        StringBuffer sql = null;
        StringBuffer subSql = null;
        long id = getId();
        EField[] efields = getEFields();
        EField[] subEfields = getSubEFields();
        DBUtil dbutil = new DBUtil();
        try {
            sql = new StringBuffer("update " + getTableName() + " set ");
            Object value;
            for (int i = 0; i < efields.length; i++) {
                if (efields[i].getType() == EField.TYPE_MANY_TO_MANY ||
                        efields[i].getType() == EField.TYPE_BLOB ||
                        efields[i].getTransient() ||
                        efields[i].getReadOnly()) {
                } else {
                    sql.append(efields[i].getColName());
                    sql.append('=');
                    value = null;
                    if (this instanceof GenericEntity) {
                        value = values.get(efields[i].getName());
                    } else {
                        value = getClass().getField(efields[i].getName()).get(this);
                    }
                    if (efields[i].getType() == EField.TYPE_FOREIGNKEY && (value != null) && (((Long) value).longValue() == 0)) {
                        sql.append("null");
                    } else {
                        sql.append(getSQL(value));
                    }
                    sql.append(',');
                }
            }
            // Removes the trailing comma left after the last assignment.
            sql.deleteCharAt(sql.length() - 1);
            sql.append(" where " + getIdColName() + " = ");
            sql.append(id);
            if (_dlevel > 1) {
                Utility.log("Update sql: " + sql);
            }

            // The sub-table row is updated with the same where clause on the shared id.
            if (getSubTableName() != null) {
                subSql = new StringBuffer("update " + getSubTableName() + " set ");
                for (int i = 0; i < subEfields.length; i++) {
                    if (subEfields[i].getType() == EField.TYPE_MANY_TO_MANY ||
                            subEfields[i].getType() == EField.TYPE_BLOB ||
                            subEfields[i].getTransient() ||
                            subEfields[i].getReadOnly()) {
                    } else {
                        subSql.append(subEfields[i].getColName());
                        subSql.append('=');
                        value = null;
                        if (this instanceof GenericEntity) {
                            value = values.get(subEfields[i].getName());
                        } else {
                            value = getClass().getField(subEfields[i].getName()).get(this);
                        }
                        if (subEfields[i].getType() == EField.TYPE_FOREIGNKEY &&
                                (value != null) && (((Long) value).longValue() == 0)) {
                            subSql.append("null");
                        } else {
                            subSql.append(getSQL(value));
                        }
                        subSql.append(',');
                    }
                }
                subSql.deleteCharAt(subSql.length() - 1);
                subSql.append(" where " + getIdColName() + " = ");
                subSql.append(id);
                if (_dlevel > 1) {
                    Utility.log("Update sql: " + subSql);
                }
            }

            // Exactly one row must match the id; zero rows means the id no longer exists, and the
            // update is rolled back.
            if (dbutil.update(sql.toString()) != 1) {
                dbutil.rollback();
                throw new EntityException("Create didn't insert/update any row.");
            }
            if (subSql != null && dbutil.update(subSql.toString()) != 1) {
                dbutil.rollback();
                throw new EntityException("Create didn't insert/update any row.");
            }

        } catch (java.sql.SQLException ex) {
            Utility.log(ex);
            try {
                dbutil.rollback();
            } catch (Exception x) {
            }
            String msg = ex.getMessage();
            // Unique-index errors get a message that differs from the one used by insert.
            if (msg.indexOf("unique index") != -1) {
                msg = "Duplicate name or other unique field entered";
            }
            throw new EntityException(msg);

        } catch (RemoteException ex) {
            Utility.log(ex);
            try {
                dbutil.rollback();
            } catch (Exception x) {
            }
            throw new EntityException(ex.getMessage());

        } catch (IllegalAccessException ex) {
            Utility.log(ex);
            throw new EntityException(ex.getMessage());
        } catch (Exception ex) {
            Utility.log(ex);
            throw new EntityException(ex.getMessage());
        } finally {
            dbutil.close();
        }

    }


    /**
     * Restore an entity using the id field as a key
     *
     * @throws EntityException if the entity was not found or other DB errors occur
     */
    public DBEntity restore() throws EntityException, NotFoundException {
        // A cache hit is copied into this object with populate(DBEntity) and no SQL runs, but read
        // permission is still checked.
        DBEntity cacheVal = getCache().getObject(getId());
        if (cacheVal != null) {
            populate(cacheVal);
            checkReadPerms();
            return this;
        }
        StringBuffer sql = new StringBuffer(getSelect());
        // The id is appended as a number, and for sub-table entities the join condition ties alias
        // a to alias b.
        sql.append(" where a." + getIdColName() + " =" + getId());
        if (getSubTableName() != null) {
            sql.append(" and a." + getIdColName() + " = b." + getIdColName());
        }
        if (_dlevel > 3) {
            Utility.log("Restore sql: " + sql);
        }
        DBUtil dbutil = new DBUtil();
        try {
            ResultSet rs = dbutil.select(sql.toString());
            if (!rs.next()) {
                throw new NotFoundException("Type: " + getEntityName() + " Can't find entity with PK: " + getId());
            }
            // dbutil.getResultSet() is the cursor just advanced to the first row, so populate
            // reads that row.
            populate(dbutil.getResultSet());
        } catch (NotFoundException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw new EntityException(ex.getMessage());
        } catch (java.sql.SQLException ex) {
            throw new EntityException(ex.getMessage());
        } catch (Exception ex) {
            throw new EntityException(ex.getMessage());
        } finally {
            dbutil.close();
        }
        // The entity is cached before the read check, so a denied read still leaves it in the
        // cache while this call throws PermissionException.
        getCache().putObject(this);
        checkReadPerms();
        return this;
    }

    protected DBEntity restoreNoCheck() throws EntityException, NotFoundException {
        // Same flow as restore() but without any permission check; getLoggedUser and getNameForId
        // depend on this.
        DBEntity cacheVal = getCache().getObject(getId());
        if (cacheVal != null) {
            populate(cacheVal);
            return this;
        }
        StringBuffer sql = new StringBuffer(getSelect());
        sql.append(" where a." + getIdColName() + " =" + getId());
        if (getSubTableName() != null) {
            sql.append(" and a." + getIdColName() + " = b." + getIdColName());
        }
        if (_dlevel > 3) {
            Utility.log("Restore sql: " + sql);
        }
        DBUtil dbutil = new DBUtil();
        try {
            ResultSet rs = dbutil.select(sql.toString());
            if (!rs.next()) {
                throw new NotFoundException("Type: " + getEntityName() + " Can't find entity with PK: " + getId());
            }
            populate(dbutil.getResultSet());
        } catch (NotFoundException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw new EntityException(ex.getMessage());
        } catch (java.sql.SQLException ex) {
            throw new EntityException(ex.getMessage());
        } catch (Exception ex) {
            throw new EntityException(ex.getMessage());
        } finally {
            dbutil.close();
        }
        getCache().putObject(this);
        return this;
    }

    /**
     * Restore an entity using the name field as a key
     *
     * @throws EntityException if the entity was not found, more than one entity
     *                         was found with the name, or other DB errors occur
     */
    public DBEntity restore(String name_) throws EntityException, NotFoundException, NonUniqueKeyException {
        String nameCol;
        // When the entity has no name field, the id column is matched against the text instead.
        if (getNameField() == null) {
            nameCol = getIdColName();
        } else {
            nameCol = getNameField().getColName();
        }
        StringBuffer sql = new StringBuffer(getSelect());
        // Quotes are doubled so the name fits in a SQL literal; for example, it's becomes 'it''s'.
        // This lookup does not consult the cache.
        sql.append(" where a." + nameCol + " = '" + escapeSingleQuotes(name_) + "'");
        if (getSubTableName() != null) {
            sql.append(" and a." + getIdColName() + " = b." + getIdColName());
        }
        if (_dlevel > 2) {
            Utility.log("Restore sql: " + sql);
        }
        DBUtil dbutil = new DBUtil();
        try {
            ResultSet rs = dbutil.select(sql.toString());
            if (!rs.next()) {
                throw new NotFoundException("Type: " + getEntityName() + " Can't find entity with name: " + name_);
            }
            populate(dbutil.getResultSet());
            // A second matching row raises NonUniqueKeyException even though the entity has
            // already been filled from the first row.
            if (dbutil.getResultSet().next()) {
                throw new NonUniqueKeyException("More than one row with name: " + name_);
            }
        } catch (NotFoundException ex) {
            throw ex;
        } catch (NonUniqueKeyException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw new EntityException(ex.getMessage());
        } catch (java.sql.SQLException ex) {
            throw new EntityException(ex.getMessage());
        } catch (Exception ex) {
            throw new EntityException(ex.getMessage());
        } finally {
            dbutil.close();
        }
        getCache().putObject(this);
        checkReadPerms();
        return this;
    }

    /**
     * Restore an entity by its id
     *
     * @throws EntityException if the entity was not found or other DB errors occur
     */
    public DBEntity restore(long id) throws EntityException, NotFoundException {
        setId(id);
        return restore();
    }

    public DBEntity restoreByKey(int keyNum_) throws EntityException, NotFoundException, NonUniqueKeyException {
        StringBuffer sql = new StringBuffer(getSelect());
        int[][] keys = getUniqueKeys();
        // Key numbers are 1-based, so keyNum_ equal to keys.length is accepted and maps to the
        // last row.
        if (keys == null || keyNum_ > keys.length) {
            throw new IllegalArgumentException("No such unique key: " + keyNum_);
        }
        String keyval = getUniqueKeyValue(keyNum_);
        if (keyval == null || keyval.length() == 0 || keyval.equals("null")) {
            throw new EntityException("Null Key Value");
        }
        // The cache is keyed by the key's value string together with its key number.
        DBEntity cacheVal = getCache().getObject(keyval, keyNum_);
        if (cacheVal != null) {
            populate(cacheVal);
            checkReadPerms();
            return this;
        }
        int[] key = keys[keyNum_ - 1]; //fields that make up this unique no.
        EField[] efields = getEFields();
        EField[] subEfields = getSubEFields();
        DBUtil dbutil = new DBUtil();
        try {
            String delimit = " where ";
            for (int i = 0; i < key.length; i++) {
                sql.append(delimit);
                int fieldNum = key[i];
                EField field = null;
                // Indexes continue from the main fields into the sub fields; with 5 main fields,
                // index 6 selects subEfields[1].
                if (fieldNum < efields.length) {
                    field = efields[fieldNum];
                } else {
                    field = subEfields[fieldNum - efields.length];
                }
                // Column names are written without a table alias, unlike the join condition added
                // afterwards.
                sql.append(field.getColName());
                Object value = null;
                if (this instanceof GenericEntity) {
                    value = values.get(field.getName());
                } else {
                    value = getClass().getField(field.getName()).get(this);
                }
                String oper = " = ";
                // A null value gives " is " followed by getSQL(null), which StringBuffer writes as
                // "null", producing "col is null".
                if (value == null) {
                    oper = " is ";
                }
                // A foreign key of 0 is matched as "is null", just as insert and update store it.
                if (field.getType() == EField.TYPE_FOREIGNKEY &&
                        (value != null) && (((Long) value).longValue() == 0)) {
                    sql.append(" is ");
                    sql.append("null");
                } else {
                    sql.append(oper);
                    sql.append(getSQL(value));
                }
                delimit = " and ";
            }
            if (getSubTableName() != null) {
                sql.append(" and a." + getIdColName() + " = b." + getIdColName());
            }
            if (_dlevel > 2) {
                Utility.log("Restore by key sql: " + sql);
            }
            ResultSet rs = dbutil.select(sql.toString());
            if (!rs.next()) {
                throw new NotFoundException("Type: " + getEntityName() + " Can't find entity with key: " + keyNum_ + " keyval: " + keyval);
            }
            populate(dbutil.getResultSet());
            if (dbutil.getResultSet().next()) {
                throw new NonUniqueKeyException("More than one row with key: " + keyNum_);
            }
        } catch (RemoteException ex) {
            throw new EntityException(ex.getMessage());
        } catch (java.sql.SQLException ex) {
            throw new EntityException(ex.getMessage());
        } catch (IllegalAccessException ex) {
            throw new EntityException(ex.getMessage());
        } catch (java.lang.NoSuchFieldException ex) {
            throw new EntityException(ex.getMessage());
        } catch (NotFoundException ex) {
            // Prints the not-found message to standard output before rethrowing it unchanged.
            System.out.println("Not Found " + ex.getMessage());

            throw ex;
        } catch (NonUniqueKeyException ex) {
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new EntityException(ex.getMessage());
        } finally {
            dbutil.close();
        }
        getCache().putObject(this);
        checkReadPerms();
        return this;
    }

    /**
     * Delete the entity from the data store based on the primary key
     *
     * @return number of rows deleted
     * @throws EntityException if DB errors occur
     */
    public int delete() throws EntityException {
        // An unsaved entity deletes nothing and returns 0 without touching the database or cache.
        if (id <= 0) return 0;
        return delete(null, null);
    }

    public int delete(long id) throws EntityException {
        // Unlike delete(), no id guard is applied before the delete runs.
        setId(id);
        return delete(null, null);
    }

    /**
     * Delete the entities from the data store based on the select criteria passed
     *
     * @param aCriteria - select criteria used to find entities to delete
     * @return number of rows deleted
     * @throws EntityException if DB errors occur
     */
    public int delete(Criteria aCriteria) throws EntityException {
        return delete(null, aCriteria);
    }

    public int delete(Connection aConn, Criteria aCriteria) throws EntityException {
        StringBuffer sql = null;
        StringBuffer subSql = null;
        sql = new StringBuffer("delete from ");
        sql.append(getTableName());
        boolean subClass = false;
        if (getSubTableName() != null) {
            subClass = true;
        }
        StringBuffer whereCls = new StringBuffer();
        Vector entities = null;
        if (aCriteria != null) {
            // Candidates come from find, which already drops entities the user cannot read; an
            // empty match returns 0 without running SQL.
            entities = find(aCriteria, null);
            if (entities.size() == 0) return 0;
            // Builds an IN list of the matched ids, for example " where id in (5,9,12)". Every
            // entity must pass the delete check before any SQL runs.
            whereCls.append(" where " + getIdColName() + " in ");
            String delim = "(";
            for (int i = 0; i < entities.size(); i++) {
                ((DBEntity) entities.elementAt(i)).checkDeletePerms();
                whereCls.append(delim + ((DBEntity) entities.elementAt(i)).getId());
                delim = ",";
            }
            whereCls.append(")");
        } else {
            checkDeletePerms();
            // Without criteria, only this entity's own id is deleted, after its own delete check.
            whereCls.append(" where " + getIdColName() + " = " + getId());
        }
        sql.append(whereCls);
        if (_dlevel > 1) {
            Utility.log("Delete sql: " + sql);
        }
        // The sub table is cleared with the same where clause, since both tables share ids.
        if (subClass) {
            subSql = new StringBuffer("delete from ");
            subSql.append(getSubTableName());
            subSql.append(whereCls);
            if (_dlevel > 1) {
                Utility.log("Delete subSql: " + subSql);
            }
        }
        DBUtil dbutil = new DBUtil();
        try {
            // The cache is invalidated before the SQL runs, so a failed delete still leaves those
            // entries out of the cache.
            getCache().invalidateList();
            if (aCriteria != null) {
                for (int i = 0; i < entities.size(); i++) {
                    getCache().removeObject(((DBEntity) entities.elementAt(i)).getId());
                }
            } else {
                getCache().removeObject(getId());
            }
            int deleted = 0;
            // The returned count covers only main-table rows; the sub-table result is ignored.
            deleted = dbutil.update(sql.toString());
            if (subSql != null) {
                dbutil.update(subSql.toString());
            }
            // Permission records are removed only after the rows are deleted.
            if (aCriteria != null) {
                for (int i = 0; i < entities.size(); i++) {
                    ((DBEntity) entities.elementAt(i)).deletePerms();
                }
            } else {
                deletePerms();
            }
            return deleted;
        } catch (RemoteException ex) {
            throw new EntityException(ex.getMessage());
        } catch (java.sql.SQLException ex) {
            throw new EntityException(ex.getMessage());
        } catch (Exception ex) {
            throw new EntityException(ex.getMessage());
        } finally {
            dbutil.close();
        }
    }

    /**
     * Find entities with list of fields restricted by aCriteria
     *
     * @return a list of entities (empty list if none found)
     * @throws EntityException if DB errors occur
     */
    public Vector find(Criteria aCriteria, DBIterator aItr)
            throws EntityException {
        // Builds the base select plus the criteria's SQL and reads every row, applying paging
        // while reading. Read-permission filtering happens afterwards, so the result can hold
        // fewer than maxReturn entities.
        Vector entities = new Vector();
        StringBuffer sql = new StringBuffer(getSelect());
        boolean subClass = false;
        if (getSubTableName() != null) {
            subClass = true;
        }
        if (aCriteria != null) {
            sql.append(aCriteria.toSQL(this, true, subClass));
        } else {
            // A null criteria is replaced by a default Criteria, so toSQL still produces the tail
            // of the statement.
            sql.append((new Criteria()).toSQL(this, true, subClass));
        }

        // Without an iterator, start is 0 and max is 0, which means all rows are returned.
        int start = 0;
        int max = 0;
        if (aItr != null) {
            start = aItr._start;
            max = aItr._maxReturn;
        }
        String selectSql = sql.toString();
        if (_dlevel > 2) {
            Utility.log("Find sql: " + selectSql);
        }
        DBUtil dbutil = new DBUtil();
        try {
            ResultSet rs;
            rs = dbutil.select(selectSql);

            if (rs == null) {
                System.out.println("Null result set....");
            }

            int i = -1;
            int cnt = 0;
            while (rs.next()) {
                // Paging is done by skipping rows on the client. With start 20 and max 10, rows 0
                // to 19 are skipped, rows 20 to 29 are kept, and the loop stops at the next row.
                if (++i < start) continue;
                if (max > 0 && cnt >= max) break;
                // newInstance requires every subclass to have an accessible no-argument
                // constructor.
                DBEntity entity = (DBEntity) getClass().newInstance();
                // A generic instance is given this entity's name before populate, so it reports
                // the same entity name as this one.
                if (entity instanceof GenericEntity) {
                    ((GenericEntity) entity).setEntityName(getEntityName());
                }
                entity.populate(rs);
                entities.addElement(entity);
                cnt++;
            }
            if (_dlevel > 2) {
                Utility.log("Records returned: " + cnt);
            }
        } catch (InstantiationException ex) {
            Utility.log(ex);
            throw new EntityException(ex.getMessage());

        } catch (IllegalAccessException ex) {
            Utility.log(ex);
            throw new EntityException(ex.getMessage());

        } catch (RemoteException ex) {
            Utility.log(ex);
            throw new EntityException(ex.getMessage());

        } catch (java.sql.SQLException ex) {
            Utility.log(ex);
            throw new EntityException(ex.getMessage());

        } catch (Exception ex) {
            Utility.log(ex);
            throw new EntityException(ex.getMessage());
        } finally {
            dbutil.close();
        }
        // Entities the logged user cannot read are dropped after the connection is closed; i--
        // keeps the next element from being skipped after a removal.
        for (int i = 0; i < entities.size(); i++) {
            try {
                ((DBEntity) entities.elementAt(i)).checkReadPerms();
            } catch (PermissionException x) {
                entities.removeElementAt(i);
                i--;
            }
        }
        return entities;
    }

    protected Vector find(String whereClause, String[] orderBy, DBIterator aItr)
            throws EntityException {
        StringBuffer sql = new StringBuffer(getSelect());
        if (whereClause != null) {
            // The clause is appended verbatim, so it must include its own "where" and refer to
            // columns through alias a or b.
            sql.append(" " + whereClause);
        }
        if (orderBy == null || orderBy.length == 0) {
        } else {
            // Each order column gets the a. prefix, for example {"name"," created "} gives " order
            // by  a.name, a.created"; the trailing comma is trimmed below.
            sql.append(" order by ");
            for (int i = 0; i < orderBy.length; i++) {
                sql.append(" a.");
                sql.append(orderBy[i].trim());
                sql.append(",");
            }
            sql.setLength(sql.length() - 1);
        }
        String selectSql = sql.toString();
        int start = 0;
        int max = 0;
        if (aItr != null) {
            start = aItr._start;
            max = aItr._maxReturn;
        }
        selectSql = sql.toString();
        if (_dlevel > 2) {
            Utility.log("Find sql: " + selectSql);
        }
        Vector entities = new Vector();
        DBUtil dbutil = new DBUtil();
        try {
            ResultSet rs;
            rs = dbutil.select(selectSql);

            if (rs == null) {
                System.out.println("Null result set....");
            }

            int i = -1;
            int cnt = 0;
            while (rs.next()) {
                if (++i < start) continue;
                if (max > 0 && cnt >= max) break;
                DBEntity entity = (DBEntity) getClass().newInstance();
                if (entity instanceof GenericEntity) {
                    ((GenericEntity) entity).setEntityName(getEntityName());
                }
                entity.populate(rs);
                entities.addElement(entity);
                cnt++;
            }
        } catch (InstantiationException ex) {
            throw new EntityException(ex.getMessage());

        } catch (IllegalAccessException ex) {
            throw new EntityException(ex.getMessage());

        } catch (RemoteException ex) {
            throw new EntityException(ex.getMessage());

        } catch (java.sql.SQLException ex) {
            throw new EntityException(ex.getMessage());

        } catch (Exception ex) {
            throw new EntityException(ex.getMessage());
        } finally {
            dbutil.close();
        }
        for (int i = 0; i < entities.size(); i++) {
            try {
                ((DBEntity) entities.elementAt(i)).checkReadPerms();
            } catch (PermissionException x) {
                entities.removeElementAt(i);
                i--;
            }
        }
        return entities;
    }


    public Vector find(DBIterator iterator_)
            throws EntityException {
        return find(null, iterator_);
    }


    public Vector find()
            throws EntityException {
        return find(null, null);
    }

    /**
     * Count entities restricted by aCriteria
     *
     * @return count
     * @throws EntityException if DB errors occur
     */
    public long count(Criteria aCriteria)
            throws EntityException {
        boolean subClass = false;
        if (getSubTableName() != null) {
            subClass = true;
        }
        // Counts over the same table aliases as getSelect, with the sub table joined when present.
        // No read-permission filtering is applied here.
        StringBuffer sql = new StringBuffer("select count(*) from ");
        sql.append(getTableName());
        sql.append(" a");
        if (getSubTableName() != null) {
            sql.append(",");
            sql.append(getSubTableName());
            sql.append(" b");
        }
        if (aCriteria != null) {
            sql.append(aCriteria.toSQL(this, false, subClass));
            if (subClass) {
                // The join condition is attached with " where " when the criteria has no where
                // fields, otherwise with " and ".
                boolean noWhere = aCriteria.whereFields == null || aCriteria.whereFields.length == 0;
                sql.append((noWhere ? " where a." : " and a.") + getIdColName() + " = b." + getIdColName());
            }
        } else {
            if (getSubTableName() != null) {
                sql.append(" where a." + getIdColName() + " = b." + getIdColName());
            }
        }

        if (_dlevel > 2) {
            Utility.log("Count sql: " + sql);
        }
        DBUtil dbutil = new DBUtil();
        try {
            ResultSet rs;
            rs = dbutil.select(sql.toString());
            if (rs == null) {
                System.out.println("Null result set....");
            }
            // count(*) always returns exactly one row, so the first column of that row is the
            // result.
            rs.next();
            return rs.getLong(1);
        } catch (RemoteException ex) {
            throw new EntityException(ex.getMessage());
        } catch (java.sql.SQLException ex) {
            throw new EntityException(ex.getMessage());
        } catch (Exception ex) {
            throw new EntityException(ex.getMessage());
        } finally {
            dbutil.close();
        }
    }

    /**
     * Get list of all objects, cached when the entity is not secured
     *
     * @return array of objects (zero length array if none)
     * @throws EntityException if DB errors occur
     */
    public DBEntity[] getList()
            throws EntityException {
        // A cached list is returned as-is; otherwise at most maxFind rows are read.
        DBEntity[] array = getCache().getList();
        if (array != null) return array;
        Vector entities = find(new DBIterator(0, maxFind));
        int size = entities.size();
        array = new DBEntity[size];
        entities.copyInto(array);
        // Only non-secured entities are cached, because find filters by the current user's read
        // permissions and the list can differ from user to user.
        if (!SecurityService.checkIfSecure(this))
            getCache().putList(array);
        return array;
    }

    /**
     * Get list of objects whose name matches a given name mask
     *
     * @param nameMask_ mask of name of objects to return
     * @return array of objects (zero length array if none)
     * @throws EntityException if DB errors occur
     */
    public DBEntity[] getListByName(String nameMask_)
            throws EntityException {
        // A blank or null mask falls back to the full list. A real mask filters on the field
        // literally named "name", and that result is never cached.
        if (nameMask_ == null || nameMask_.trim().length() == 0) {
            return getList();
        }
        Vector entities = find(new Criteria("name", nameMask_), new DBIterator(0, maxFind));
        int size = entities.size();
        DBEntity[] array = new DBEntity[size];
        entities.copyInto(array);
        return array;
    }

    /**
     * For each position i, every later element is compared with it and swapped when out of order,
     * so position i ends up holding the extreme value. For example, [3,1,2] ascending becomes
     * [1,3,2] and then [1,2,3]. The cost is quadratic in the array length.
     */
    public static void sort(DBEntity[] list_, String field_, boolean ascending_) throws EntityException {
        //bubble
        for (int i = 0; i < list_.length; i++) {
            for (int j = i; j < list_.length; j++) {
                if (ascending_ && (list_[i].compareTo(list_[j], field_) > 0)) {
                    DBEntity temp = list_[i];
                    list_[i] = list_[j];
                    list_[j] = temp;
                } else if (!ascending_ && (list_[i].compareTo(list_[j], field_) < 0)) {
                    DBEntity temp = list_[i];
                    list_[i] = list_[j];
                    list_[j] = temp;
                }
            }
        }
    }

    /**
     * Return a name for a given entity id
     *
     * @param id_ id of entity that is defined by the particular class
     * @return a name for the entity (empty string if it can't be restored)
     */
    public String getNameForId(long id_) {
        try {
            // A fresh instance is used so this object's own state is untouched. Any failure,
            // including a missing row, yields "".
            DBEntity entity = (DBEntity) getClass().newInstance();
            if (entity instanceof GenericEntity) {
                ((GenericEntity) entity).setEntityName(getEntityName());
            }
            entity.setId(id_);
            entity.restoreNoCheck();
            return entity.getName();
        } catch (Exception x) {
        }
        return "";
    }


    /**
     * Return an SQL select statement for a given class to use as the basis of
     * entity object retrieval
     *
     * @return String with SQL statement
     */
    private String getSelect() {
        // Builds and caches, through setSelectSql, a statement such as "select a.id id,a.title
        // title,b.size size from doc a,docx b" with no where clause; every caller appends its own
        // filter and join.
        StringBuffer sql;
        if (getSelectSql() == null) {
            sql = new StringBuffer("select a." + getIdColName() + " id");
            sql.append(getColumns(true));
            if (getSubTableName() != null) {
                sql.append(getSubColumns(true));
            }
            sql.append(" from " + getTableName() + " a");
            if (getSubTableName() != null) {
                sql.append("," + getSubTableName() + " b");
            }
            setSelectSql(sql.toString());
        } else {
            sql = new StringBuffer(getSelectSql());
        }
        return sql.toString();
    }

    /**
     * Return column names for a given EField[] array
     *
     * @return String with list of column names
     */
    private String getColumns(boolean select) {
        // With select true, readonly fields are included and aliased for reading; with select
        // false, readonly fields are left out because they are never written.
        StringBuffer cols = new StringBuffer();
        EField[] efields = getEFields();
        for (int i = 0; i < efields.length; i++) {
            if (efields[i].getType() == EField.TYPE_MANY_TO_MANY ||
                    efields[i].getType() == EField.TYPE_BLOB ||
                    efields[i].getTransient() ||
                    ((!select) && efields[i].getReadOnly())) {
            } else {
                // A column given as a parenthesized expression is emitted without a table prefix.
                if (efields[i].getColName().startsWith("(")) {
                    cols.append(",").append(efields[i].getColName());
                } else if (select) {
                    cols.append(",a.").append(efields[i].getColName());
                } else {
                    cols.append(",").append(efields[i].getColName());
                }

                // In select mode each column is aliased to its field name, which is the label
                // populate reads.
                if (select) {
                    cols.append(" ").append(efields[i].getName());
                } else if (efields[i].getReadOnly()) {
                }
            }
        }
        return cols.toString();
    }

    /**
     * Return column names for a given SubEFields array
     *
     * @return String with list of column names
     */
    private String getSubColumns(boolean select) {
        StringBuffer cols = new StringBuffer();
        EField[] efields = getSubEFields();
        for (int i = 0; i < efields.length; i++) {
            if (efields[i].getType() == EField.TYPE_MANY_TO_MANY ||
                    efields[i].getType() == EField.TYPE_BLOB ||
                    efields[i].getTransient() ||
                    ((!select) && efields[i].getReadOnly())) {
            } else {
                // Insert lists carry no b. prefix because the insert statement targets only the
                // sub table.
                if (efields[i].getColName().startsWith("(") || (!select)) {
                    cols.append(",").append(efields[i].getColName());
                } else {
                    cols.append(",b.").append(efields[i].getColName());
                }
                if (select) {
                    cols.append(" ").append(efields[i].getName());
                } else if (efields[i].getReadOnly()) {
                }
            }
        }

        return cols.toString();
    }


    /**
     * Formats a value as a SQL literal. Strings are quoted and escaped, dates become timestamps,
     * Booleans become 1 or 0, and anything else uses toString, so Long 42 gives "42". Null returns
     * null, which callers append as the text "null".
     */
    public static String getSQL(Object value) {
        if (value == null) return null;
        String sql;
        if (value instanceof String) {
            sql = '\'' + escapeSingleQuotes(value.toString()) + '\'';
        } else if (value instanceof java.sql.Date || value instanceof java.util.Date) {
            java.sql.Timestamp ts = new java.sql.Timestamp(((java.util.Date) value).getTime());
            if (isOracle) {
                // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.fffffffff"; the first 19
                // characters drop the fraction so the text matches the TO_DATE pattern.
                sql = "TO_DATE('" + ts.toString().substring(0, 19) + "', 'YYYY-MM-DD HH24:MI:SS')";
            } else {
                // On other databases the full timestamp text, including the fraction, is quoted.
                sql = "'" + ts + "'";
            }
        } else if (value instanceof Boolean) {
            if (((Boolean) value).booleanValue()) {
                sql = "1";
            } else {
                sql = "0";
            }
        } else {
            sql = value.toString();
        }
        return sql;
    }

    public static String escapeSingleQuotes(String sqlText) {
        // Doubles every single quote, so "it's" becomes "it''s". A null argument throws
        // NullPointerException.
        StringBuffer escaped = new StringBuffer(sqlText.length() + 2);
        for (int i = 0; i < sqlText.length(); i++) {
            char c = sqlText.charAt(i);
            escaped.append(c);
            if (c == '\'') {
                escaped.append('\'');
            }
        }
        return escaped.toString();
    }

    /**
     * Populate object data members from a result set row
     *
     * @param aSet - A result set of data from a query
     * @throws EntityException if DB errors occur
     */
    protected void populate(ResultSet aSet) throws EntityException {
        int i = 0;
        try {
            // Reads the key from the "id" alias that getSelect adds, whatever the real id column
            // is called.
            id = aSet.getLong("id");
            EField[] efields = getEFields();
            // Main and sub fields are merged into one array, in the same order that restoreByKey
            // uses for its indexes.
            if (getSubTableName() != null) {
                EField[] sub = getSubEFields();
                int size = efields.length + sub.length;
                EField[] all = new EField[size];
                for (i = 0; i < efields.length; i++) {
                    all[i] = efields[i];
                }
                for (i = efields.length; i < size; i++) {
                    all[i] = sub[i - efields.length];
                }
                efields = all;
            }
            // Readonly fields are read here even though they are never written, because getSelect
            // includes them.
            for (i = 0; i < efields.length; i++) {
                if (efields[i].getType() == EField.TYPE_MANY_TO_MANY ||
                        efields[i].getType() == EField.TYPE_BLOB ||
                        efields[i].getTransient()) {
                } else {
                    java.sql.Timestamp ts;
                    if (this instanceof GenericEntity) {
                        // For generic entities a SQL null leaves the existing map entry untouched
                        // rather than clearing it.
                        if (aSet.getObject(efields[i].getName()) != null) {
                            if (_dlevel > 6) {
                                System.out.println(" field=" + efields[i].getName() + " value=" + aSet.getObject(efields[i].getName()));
                            }
                            switch (efields[i].getType()) {
                                case EField.TYPE_STRING:
                                case EField.TYPE_LISTVALUE:
                                    values.put(efields[i].getName(), aSet.getString(efields[i].getName()));
                                    if (isOracle) {
                                        if (aSet.getString(efields[i].getName()) == null) {
                                            values.put(efields[i].getName(), "");
                                        }
                                    }
                                    break;

                                case EField.TYPE_INT:
                                case EField.TYPE_LONG:
                                    // Both INT and LONG columns go through getInt and are stored
                                    // as Integer.
                                    values.put(efields[i].getName(), new Integer(aSet.getInt(efields[i].getName())));
                                    break;

                                case EField.TYPE_FLOAT:
                                    values.put(efields[i].getName(), new Double(aSet.getFloat(efields[i].getName())));
                                    break;

                                case EField.TYPE_DATE:
                                    ts = aSet.getTimestamp(efields[i].getName());
                                    if (ts != null)
                                        values.put(efields[i].getName(), new java.util.Date(ts.getTime()));
                                    break;

                                case EField.TYPE_TIME:
                                    java.sql.Time time = aSet.getTime(efields[i].getName());
                                    if (time != null)
                                        values.put(efields[i].getName(), new java.util.Date(time.getTime()));
                                    break;

                                case EField.TYPE_DATE_NO_TIME:
                                    ts = aSet.getTimestamp(efields[i].getName());
                                    if (ts != null)
                                        values.put(efields[i].getName(), new java.util.Date(ts.getTime()));
                                    break;

                                case EField.TYPE_BOOLEAN:
                                    values.put(efields[i].getName(), new Boolean(aSet.getBoolean(efields[i].getName())));
                                    break;

                                case EField.TYPE_LISTINDEX:
                                    values.put(efields[i].getName(), new Integer(aSet.getInt(efields[i].getName())));
                                    break;

                                case EField.TYPE_FOREIGNKEY:
                                    // Foreign keys are stored as Long, which the casts in insert,
                                    // update and restoreByKey rely on.
                                    values.put(efields[i].getName(), new Long(aSet.getLong(efields[i].getName())));
                                    break;

                                default:
                                    values.put(efields[i].getName(), aSet.getObject(efields[i].getName()));
                            }
                        }
                    } else {
                        // Non-generic entities need a public field for every non-skipped EField,
                        // or getField throws and populate fails.
                        Field field = getClass().getField(efields[i].getName());
                        switch (efields[i].getType()) {
                            case EField.TYPE_STRING:
                            case EField.TYPE_LISTVALUE:
                                field.set(this, aSet.getString(efields[i].getName()));
                                // When the database returns null for a string on Oracle, the field
                                // is set to "" instead of null.
                                if (isOracle) {
                                    if (aSet.getString(efields[i].getName()) == null) {
                                        field.set(this, "");
                                    }
                                }
                                break;

                            case EField.TYPE_INT:
                            case EField.TYPE_LONG:
                                field.setInt(this, aSet.getInt(efields[i].getName()));
                                break;

                            case EField.TYPE_FLOAT:
                                field.setFloat(this, aSet.getFloat(efields[i].getName()));
                                break;

                            case EField.TYPE_DATE:
                                ts = aSet.getTimestamp(efields[i].getName());
                                // Unlike the generic branch, a null timestamp here clears the
                                // field.
                                if (ts != null) {
                                    field.set(this, new java.util.Date(ts.getTime()));
                                } else {
                                    field.set(this, null);
                                }
                                break;

                            case EField.TYPE_TIME:
                                java.sql.Time time = aSet.getTime(efields[i].getName());
                                if (time != null) {
                                    field.set(this, new java.util.Date(time.getTime()));
                                } else {
                                    field.set(this, null);
                                }
                                break;


                            case EField.TYPE_DATE_NO_TIME:
                                ts = aSet.getTimestamp(efields[i].getName());
                                if (ts != null) {
                                    field.set(this, new java.util.Date(ts.getTime()));
                                } else {
                                    field.set(this, null);
                                }
                                break;

                            case EField.TYPE_BOOLEAN:
                                field.setBoolean(this, aSet.getBoolean(efields[i].getName()));
                                break;

                            case EField.TYPE_LISTINDEX:
                                field.setInt(this, aSet.getInt(efields[i].getName()));
                                break;

                            case EField.TYPE_FOREIGNKEY:
                                field.setLong(this, aSet.getLong(efields[i].getName()));
                                break;

                            default:
                                field.set(this, aSet.getObject(efields[i].getName()));
                        }
                    }
                }
            }
        } catch (Exception x) {
            // The logged index refers to the merged field array, so an index at or beyond the main
            // field count points into the sub fields.
            Utility.log(x, "efield=" + i);
            throw new EntityException(x.getMessage());
        }
    }

    protected void populate(DBEntity other_) throws EntityException {
        // Restore uses this to copy a cached instance. Both objects must be exactly the same
        // class, and transient fields are copied here, unlike when reading from a result set.
        if (!getClass().equals(other_.getClass())) {
            throw new EntityException("Invalid entity to populate from");
        }
        try {
            id = other_.getId();
            EField[] efields = getEFields();
            if (getSubTableName() != null) {
                EField[] sub = getSubEFields();
                int size = efields.length + sub.length;
                EField[] all = new EField[size];
                int i = 0;
                for (i = 0; i < efields.length; i++) {
                    all[i] = efields[i];
                }
                for (i = efields.length; i < size; i++) {
                    all[i] = sub[i - efields.length];
                }
                efields = all;
            }
            Object fieldValue = null;
            for (int i = 0; i < efields.length; i++) {
                if (efields[i].getType() == EField.TYPE_MANY_TO_MANY ||
                        efields[i].getType() == EField.TYPE_BLOB) {
                } else {
                    fieldValue = null;
                    if (other_ instanceof GenericEntity) {
                        fieldValue = ((GenericEntity) other_).getFieldValue(efields[i].getName());
                    } else {
                        // Because both classes are equal, the same public Field object reads from
                        // other_ and writes to this.
                        Field field = getClass().getField(efields[i].getName());
                        fieldValue = field.get(other_);
                    }
                    if (this instanceof GenericEntity) {
                        ((GenericEntity) this).setFieldValue(efields[i].getName(), fieldValue);
                    } else {
                        Field field = getClass().getField(efields[i].getName());
                        field.set(this, fieldValue);
                    }
                }
            }
        } catch (Exception x) {
            System.out.println("Exception " + x + x.getMessage());
            throw new EntityException(x.getMessage());
        }
    }

    private void checkReadPerms() throws EntityException, PermissionException {
        // An unknown user or an unsecured entity allows the read, and the owner may always read.
        if (getLoggedUser() == null || !SecurityService.checkIfSecure(this)) {
            return;
        }
        if (getLoggedUser().getId() == getOwnerId()) {
            return;
        }
        if (!SecurityService.checkRead(getLoggedUser(), this)) {
            throw new PermissionException("No read permission for this object");
        }

    }

    private void checkWritePerms() throws EntityException, PermissionException {
        if (getLoggedUser() == null || !SecurityService.checkIfSecure(this)) {
            return;
        }
        // Id 0 needs create permission and any other id needs write permission; there is no owner
        // shortcut here.
        if (id == 0) {
            if (!SecurityService.checkCreate(getLoggedUser(), this)) {
                throw new PermissionException("No create permission for this object");
            }
        } else {
            if (!SecurityService.checkWrite(getLoggedUser(), this)) {
                throw new PermissionException("No write permission for this object");
            }
        }
    }

    private void checkDeletePerms() throws EntityException, PermissionException {
        // Called once for each entity before any delete SQL is built, so a single denial aborts
        // the whole delete.
        if (getLoggedUser() == null || !SecurityService.checkIfSecure(this)) {
            return;
        }
        if (!SecurityService.checkDelete(getLoggedUser(), this)) {
            throw new PermissionException("No delete permission for this object");
        }
    }

    private void deletePerms() throws EntityException, PermissionException {
        // Removes the stored permission records for a deleted entity, and only for secured
        // entities with a known user.
        if (getLoggedUser() == null || !SecurityService.checkIfSecure(this)) {
            return;
        }
        SecurityService.deletePermissions(this);
    }


    public Vector getListFieldTitles() {
        return getFieldTitles(true);
    }

    /**
     * Applies the same filters as getFieldValues, so titles and values line up by index: list-only
     * fields when requested, no hidden or transient fields, and no fields whose names start with
     * "owner".
     */
    public Vector getFieldTitles(boolean onlyList_) {
        EField[] fields = getEFields();
        Vector titles = new Vector();
        for (int i = 0; i < fields.length; i++) {
            if (onlyList_ && !fields[i].getShowInList()) continue;
            if (fields[i].getHidden() ||
                    fields[i].getTransient()) continue;
            if (fields[i].getName().startsWith("owner")) continue;
            titles.addElement(fields[i].getLabel());
        }
        return titles;
    }

    public Vector getListFieldValues() {
        return getFieldValues(true);
    }

    public Vector getFieldValues(boolean onlyList_) {
        EField[] fields = getEFields();
        Vector values = new Vector();
        Class entity = this.getClass();
        for (int i = 0; i < fields.length; i++) {
            if (onlyList_ && !fields[i].getShowInList()) continue;
            if (fields[i].getHidden() ||
                    fields[i].getTransient()) continue;
            if (fields[i].getName().startsWith("owner")) continue;
            Object value;
            try {
                // A field missing from the class gives "" instead of failing, which keeps the
                // value vector aligned with the titles.
                value = this instanceof GenericEntity ? this.values.get(fields[i].getName())
                        : entity.getField(fields[i].getName()).get(this);
            } catch (NoSuchFieldException ex) {
                value = "";
            } catch (IllegalAccessException ex) {
                value = "";
            }
            values.addElement(convertToString(fields[i], value));
        }
        return values;
    }

    public String getFieldValueStr(String fieldName_) {
        return getFieldValueStr(fieldName_, null);
    }

    public String getFieldValueStr(String fieldName_, String defaultValue_) {
        // Generic entities look up the exact key and return the raw toString with no date
        // formatting. Other entities match the field name ignoring case and format the value
        // through convertToString, so a present field holding null yields "".
        if (this instanceof GenericEntity) {
            Object obj = values.get(fieldName_);
            if (obj != null) {
                return obj.toString();
            } else {
                return defaultValue_;
            }
        } else {
            EField[] fields = getEFields();
            Class entity = this.getClass();
            for (int i = 0; i < fields.length; i++) {
                if (!fields[i].getName().equalsIgnoreCase(fieldName_)) continue;
                Object value;
                try {
                    value = entity.getField(fields[i].getName()).get(this);
                } catch (NoSuchFieldException ex) {
                    value = defaultValue_;
                } catch (IllegalAccessException ex) {
                    value = defaultValue_;
                }
                return convertToString(fields[i], value);
            }
            return defaultValue_;
        }
    }

    /**
     * Takes the first character of a string and makes it uppercase
     *
     * @param str_ - string to have first character upper case
     * @return string with first character uppercased
     */
    private static String upOneChar(String str_) {
        // Raises only the first letter, so "cityId" becomes "CityId"; an empty string throws
        // StringIndexOutOfBoundsException.
        return str_.substring(0, 1).toUpperCase() + str_.substring(1);
    }

    private String convertToString(EField field_, Object value) {
        // Null always becomes "". Foreign keys and list indexes are then replaced by the text from
        // a matching accessor, and date types are formatted through the helpers below.
        if (value == null) return "";
        Class entity = this.getClass();
        if (field_.getType() == EField.TYPE_FOREIGNKEY || field_.getType() == EField.TYPE_LISTINDEX) {
            Class[] args = new Class[0];
            Object[] argVals = new Object[0];
            // The accessor name is built from the field name, so field "cityId" looks up a public
            // no-argument getCityIdStr().
            String funcName = "get" + upOneChar(field_.getName()) + "Str";
            try {
                Method method = entity.getMethod(funcName, args);
                // getMethod throws rather than returning null when the method is absent; that and
                // any invoke failure are caught and turned into "".
                if (method != null) {
                    value = ((String) method.invoke(this, argVals));
                }
            } catch (Exception e) {
                value = "";
            }
        }
        String valueStr = "";
        switch (field_.getType()) {
            case EField.TYPE_DATE:
                valueStr = dateStr((Date) value);
                break;

            case EField.TYPE_TIME:
                valueStr = timeStr((Date) value);
                break;

            case EField.TYPE_DATE_NO_TIME:
                valueStr = dateTimeStr((Date) value);
                break;

            default:
                valueStr = value.toString();

        }
        return valueStr;
    }


    /**
     * Static formatters shared by every entity instance.
     */
    private static SimpleDateFormat dateFormatter = new SimpleDateFormat("MM/dd/yyyy");
    private static SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
    private static SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");

    public static String dateStr(Date date_) {
        if (date_ == null) return "";
        return dateFormatter.format(date_);
    }

    public static String dateTimeStr(Date date_) {
        if (date_ == null) return "";
        return dateTimeFormatter.format(date_);
    }

    public static String timeStr(Date date_) {
        if (date_ == null) return "";
        return timeFormatter.format(date_);
    }

    /**
     * These primitive overloads return -1, 0 or 1 for use in subclass compareTo implementations.
     */
    public static int compareTo(int value, int value2, String aField) {
        if (value == value2) {
            return 0;
        } else if (value > value2) {
            return 1;
        }
        return -1;
    }

    public static int compareTo(long value, long value2, String aField) {
        if (value == value2) {
            return 0;
        } else if (value > value2) {
            return 1;
        }
        return -1;
    }

    public static int compareTo(float value, float value2, String aField) {
        if (value == value2) {
            return 0;
        } else if (value > value2) {
            return 1;
        }
        return -1;
    }

    /**
     * Orders false before true.
     */
    public static int compareTo(boolean value, boolean value2, String aField) {
        if (value == value2) {
            return 0;
        } else if (value) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Null sorts before any non-null value, and two nulls are equal; this matches the Date, array
     * and entity overloads below.
     */
    public static int compareTo(String value, String value2, String aField) {
        if (value == null && value2 == null) {
            return 0;
        } else if (value == null) {
            return -1;
        }
        if (value2 == null) {
            return 1;
        }
        return value.compareTo(value2);
    }

    public static int compareTo(Date value, Date value2, String aField) {
        if (value == null && value2 == null) {
            return 0;
        } else if (value == null) {
            return -1;
        }
        if (value2 == null) {
            return 1;
        }

        if (value.after(value2)) {
            return 1;
        } else if (value.equals(value2)) {
            return 0;
        } else {
            return -1;
        }
    }

    public static int compareTo(byte[] value, byte[] value2, String aField) {
        if (value == null && value2 == null) {
            return 0;
        } else if (value == null) {
            return -1;
        }
        if (value2 == null) {
            return 1;
        }

        if (value.length > value2.length) {
            return 1;
        } else if (value2.length > value.length) {
            return 0;
        } else {
            return -1;
        }
    }

    public static int compareTo(char[] value, char[] value2, String aField) {
        if (value == null && value2 == null) {
            return 0;
        } else if (value == null) {
            return -1;
        }
        if (value2 == null) {
            return 1;
        }

        if (value.length > value2.length) {
            return 1;
        } else if (value2.length > value.length) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * Null-safe wrapper that delegates to the subclass's field-aware compareTo once both arguments
     * are present.
     */
    public static int compareTo(DBEntity object, DBEntity object2, String fieldName) throws EntityException {
        if (object == null && object2 == null) {
            return 0;
        } else if (object == null) {
            return -1;
        }
        if (object2 == null) {
            return 1;
        }
        return object.compareTo(object2, fieldName);
    }

    /**
     * Write a line to standard output
     *
     * @param s String to write
     */
    protected static void log(String s) {
        System.out.println(s);
    }

    /**
     * Maps each column name to "JavaType:size", where only String columns carry their max length,
     * for example "String:64"; other types get ":0". The result feeds DBUtil.fixSchema in init.
     */
    public HashMap getColumnTypes() {
        HashMap fields = new HashMap();
        EField[] efields = getEFields();
        for (int i = 0; i < efields.length; i++) {
            EField field = efields[i];
            String type = EField.typeJava[field.getType()];
            if (type.equals("String")) {
                type = type + ":" + field.getMax();
            } else {
                type = type + ":" + 0;
            }
            fields.put(field.getColName(), type);
        }
        // The id column is added last, so it overrides any field that maps to the same column
        // name.
        fields.put(getIdColName(), EntityBuilder.getIdColType() + ":" + 0);
        return fields;
    }

    /**
     * Same mapping for the sub table, which also receives the shared id column.
     */
    private HashMap getSubColumnTypes() {
        HashMap fields = new HashMap();
        EField[] efields = getSubEFields();
        for (int i = 0; i < efields.length; i++) {
            EField field = efields[i];
            String type = EField.typeJava[field.getType()];
            if (type.equals("String")) {
                type = type + ":" + field.getMax();
            } else {
                type = type + ":" + 0;
            }
            fields.put(field.getColName(), type);
        }
        fields.put(getIdColName(), EntityBuilder.getIdColType() + ":" + 0);
        return fields;
    }


}
