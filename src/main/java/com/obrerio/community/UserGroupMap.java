/*
 * UserGroupMap links one Group id to one User id in the UserGroupMap table, with an extra long
 * value called parameter. Its single unique key is the pair GroupId and UserId, whose string form
 * joins the two ids with a slash. The foreign-key getters turn an id into a display name or into a
 * restored Group or User, treating 0 or below as unset. The SQL strings, column map, cache and
 * last sort index are static, so they are shared by all instances of this class.
 */
package com.obrerio.community;

import com.obrerio.entity.Cache;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;

import java.util.HashMap;

public class UserGroupMap extends DBEntity {


    public static String _label = "UserGroupMap";

    public static String _description = "Mapping class between Group and User";

    /**
     * The capitalised name is used as it is by the EField entry and the accessors, so getGroupId
     * and setGroupId read and write this field.
     */
    public long GroupId;  // ref: Group.id


    public long UserId;  // ref: User.id


    /**
     * Stays 0 when the two-argument constructor is used.
     */
    public long parameter;


    /**
     * Null until setInsertSql stores a value, then shared by all link rows. The sub-table string
     * and the select string work the same way.
     */
    private static String _insertSql = null;

    private static String _insertSubSql = null;

    private static String _selectSql = null;

    private static Cache _cache = new Cache();

    private static HashMap _colMap = null;

    /**
     * Positions must agree with FIELD_GROUPID, FIELD_USERID and FIELD_PARAMETER, because compareTo
     * and _uniqueKeys refer to columns by these indexes.
     */
    public static EField[] fields = {
        new EField( "GroupId", "GroupId", EField.TYPE_FOREIGNKEY, "Group",
                    "", 0, 0, "", false, true,
                    false, true, true, true, true, false, false, false, 
                    false, false ),
        new EField( "UserId", "UserId", EField.TYPE_FOREIGNKEY, "User", "",
                    0, 0, "", false, true, false,
                    true, true, true, true, false, false, false, false,
                    false ),
        new EField( "parameter", "parameter", EField.TYPE_LONG, null, "",
                    0, 0, "", false, true, false,
                    true, true, true, true, false, false, false, false,
                    false )
    };

    public static final int FIELD_GROUPID = 0;
    public static final int FIELD_USERID = 1;
    public static final int FIELD_PARAMETER = 2;

    /**
     * The only key, numbered 1 by getUniqueKeyValue, is made of the group and user columns
     * together.
     */
    public static final int[][] _uniqueKeys = {
        { FIELD_GROUPID, FIELD_USERID }
    };

    public UserGroupMap() {
        initEntity();
    }

    public UserGroupMap( long id_ ) {
        id = id_;
        initEntity();
    }

    /**
     * The all fields constructor (except for system fields).
     */
    public UserGroupMap( long GroupId_, long UserId_, long parameter_ ) {

        setGroupId( GroupId_ );

        setUserId( UserId_ );

        setParameter( parameter_ );

        initEntity();
    }

    /**
     * Leaves parameter at its default of 0.
     */
    public UserGroupMap( long GroupId_, long UserId_ ) {

        setGroupId( GroupId_ );

        setUserId( UserId_ );

        initEntity();
    }

    protected void initEntity() {

        init();
    }

    public EField[] getEFields() {
        return fields;
    }

    public String getEntityName() {
        return "UserGroupMap";
    }

    public String getTableName() {
        return "UserGroupMap";
    }

    public String getIdColName() {
        return "id";
    }

    public int[][] getUniqueKeys() {
        return _uniqueKeys;
    }

    public Cache getCache() {
        return _cache;
    }

    public HashMap getColMap() {
        return _colMap;
    }

    public void setColMap( HashMap aColMap ) {
        _colMap = aColMap;
    }


    public long getGroupId() {
        return GroupId;
    }

    public void setGroupId( long GroupId_ ) {
        GroupId = GroupId_;
    }

    /**
     * Returns "" for an unset group id. Otherwise the name comes from Group.getNameForId.
     */
    public String getGroupIdStr() {
        if ( GroupId <= 0 ) {
            return "";
        }
        return new Group().getNameForId( GroupId );
    }

    /**
     * Restores the Group from the store on each call. It returns null for ids of 0 or below, and
     * NotFoundException passes through if the row is missing.
     */
    public Group getGroupIdObject()
        throws EntityException, NotFoundException {
        if ( GroupId <= 0 ) {
            return null;
        }
        Group GroupIdObject = new Group( GroupId );
        GroupIdObject.restore();
        return GroupIdObject;
    }

    public long getUserId() {
        return UserId;
    }

    public void setUserId( long UserId_ ) {
        UserId = UserId_;
    }

    public String getUserIdStr() {
        if ( UserId <= 0 ) {
            return "";
        }
        return new User().getNameForId( UserId );
    }

    /**
     * Works like getGroupIdObject, but for the User side of the link.
     */
    public User getUserIdObject()
        throws EntityException, NotFoundException {
        if ( UserId <= 0 ) {
            return null;
        }
        User UserIdObject = new User( UserId );
        UserIdObject.restore();
        return UserIdObject;
    }

    public long getParameter() {
        return parameter;
    }

    public void setParameter( long parameter_ ) {
        parameter = parameter_;
    }

    /**
     * No column serves as this entity's name field.
     */
    public EField getNameField() {
        return null;
    }

    public String getEntityLabel() {
        return _label;
    }

    public String getEntityDescription() {
        return _description;
    }

    protected String getInsertSql() {
        return _insertSql;
    }

    protected String getSelectSql() {
        return _selectSql;
    }

    /**
     * This returns the sub-table insert sql string.
     */
    protected String getInsertSubSql() {
        return _insertSubSql;
    }

    protected void setInsertSql( String sql_ ) {
        _insertSql = sql_;
    }

    protected void setSelectSql( String sql_ ) {
        _selectSql = sql_;
    }

    protected void setInsertSubSql( String sql_ ) {
        _insertSubSql = sql_;
    }

    /**
     * Returns the string value of the given unique key (1-based).
     */
    public String getUniqueKeyValue( int keyNum_ ) {
        // Only key 1 exists. keyNum_ 2 is greater than the single key count and throws, while 0 or
        // a negative number passes this check and ends at the final return null.
        if ( _uniqueKeys == null || keyNum_ > _uniqueKeys.length ) {
            throw new IllegalArgumentException( 
                "No such unique key: " + keyNum_ );
        }
        // Create the unique key string value
        if ( keyNum_ == 1 ) {
            // Joins the two ids with a "/", so GroupId 12 with UserId 3 gives "12/3" and GroupId 1
            // with UserId 23 gives "1/23".
            return "" + GroupId + "/" + UserId;
        }
        if ( keyNum_ == 2 ) {
            return null;
        }
        return null;
    }

    // -------------------------------------------------------------------
    //  compareTo(obj) : int
    // -------------------------------------------------------------------
    static int _lastSort = 0;

    /**
     *  Compares this object to that object in the field specified.<br>
     *  If field is null then this method will compare the  primary 
     * name  fields.<br>
     *  This can be used for sorting arrays of Objects.<br>
     * 
     *  @param other_ The object to compare with
     *  @param field_ The field to compare in
     *  @return int the value 0 if other has same id, otherwise the result
     * of comparing the field
     *  @exception IllegalArgumentException if the other is not of this type of 
     * object
     */
    public int compareTo( DBEntity other_, String field_ )
    throws IllegalArgumentException, EntityException {
        // Other types are rejected before the casts to UserGroupMap below.
        if ( ! ( other_ instanceof UserGroupMap ) ) {
            throw new IllegalArgumentException();
        }
        // Matching ids short-circuit to equality without looking at any field.
        if ( other_.getId() == getId() ) {
            return 0;
        }
        if ( field_ == null ) {
            return getName().compareTo( other_.getName() );
        }
        // A name such as "UserId.name" selects the UserId column and sends "name" on as the
        // sub-field for comparing the loaded User objects.
        int dotIndex = field_.indexOf( "." );
        String subField_ = null;
        if ( dotIndex != -1 ) {
            subField_ = field_.substring(dotIndex + 1);
            field_ = field_.substring(0,dotIndex);
        }
        // Same shared cache as the other entities, but this one is a separate static with its own
        // value. An unmatched field compares as equal (0).
        int sortField = _lastSort;
        // The cached index is tried first. Only when its name differs does the loop scan all three
        // entries, updating _lastSort to the match it finds.
        if ( ! field_.equals( fields[ sortField ].getName() ) ) {
            sortField = -1;
            for( int i = 0; i < fields.length; i++ ) {
                if ( field_.equals( fields[ i ].getName() ) ) {
                    _lastSort = i;
                    sortField = i;
                }
            }
        }
        try {
            switch ( sortField ) {
                // Comparing by group or user restores both referenced rows on each call, so
                // sorting a long list reads the store many times.
                case FIELD_GROUPID: {
                        Group GroupId = getGroupIdObject();
                        Group GroupIdX = ( (UserGroupMap) other_ ).getGroupIdObject();
                        return compareTo( GroupId, GroupIdX, subField_ );
                    }
                case FIELD_USERID: {
                        User UserId = getUserIdObject();
                        User UserIdX = ( (UserGroupMap) other_ ).getUserIdObject();
                        return compareTo( UserId, UserIdX, subField_ );
                    }
                case FIELD_PARAMETER: {
                        long parameter = getParameter();
                        long parameterX = ( (UserGroupMap) other_ ).getParameter();
                        // The two longs go to the inherited long compareTo overload, with
                        // subField_ passed along.
                        return compareTo( parameter, parameterX, subField_ );
                    }
                default: {
                        break;
                    }
            }
        } catch ( NotFoundException x ) {
            // A missing referenced row is reported as an EntityException carrying the lookup's
            // message.
            throw new EntityException( "Object not found " + x.getMessage() );
        }
        return 0;
    }

}
