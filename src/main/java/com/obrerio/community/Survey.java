/*
 * Survey maps one row of the Survey table onto public fields. Its setters trim and cap string
 * lengths. Its getters turn the owner and owner group ids into display names or into User and
 * Group objects loaded from the store. The static fields array describes each column to the
 * DBEntity base, and its order must match the FIELD_ constants that compareTo switches on. The SQL
 * strings, column map, cache and last sort index are static, so all Survey instances share them.
 * Polls that belong to a survey are found by a query on their surveyId column.
 */
package com.obrerio.community;

import com.obrerio.entity.Cache;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.DBIterator;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class Survey extends DBEntity {


    /**
     * Returned by getEntityLabel. It is public, static and not final, so assigning it changes the
     * label for every Survey.
     */
    public static String _label = "Survey";

    public static String _description = "Survey";

    /**
     * Set through setName, which trims the value and keeps at most 40 characters.
     */
    public String name;


    public String description;



    public Date dateStarted;

    public Date dateCompleted;
    /**
     * A value of 0 or below counts as no owner: getOwnerIdStr then gives "" and getOwnerIdObject
     * gives null.
     */
    public long ownerId;  // ref: User.id


    /**
     * A value of 0 or below counts as no group, in the same way as ownerId.
     */
    public long ownerGroupId;  // ref: Group.id


    public boolean closed;


    /**
     * This and the other two SQL strings start as null and hold whatever the protected setters
     * store. Being static, one value serves all Survey instances.
     */
    private static String _insertSql = null;

    private static String _insertSubSql = null;

    private static String _selectSql = null;

    /**
     * A single cache instance is created once per class and returned by getCache for every Survey.
     */
    private static Cache _cache = new Cache();

    /**
     * Stays null until setColMap stores a map, and is then shared by all instances.
     */
    private static HashMap _colMap = null;

    /**
     * Each entry's position must equal its FIELD_ constant. getNameField reads fields[FIELD_NAME],
     * and compareTo maps a field name to its index here before switching on those constants. The
     * 40 and 255 lengths given for name and description are the same limits the setters enforce.
     */
    public static EField[] fields = {
        new EField( "name", "name", EField.TYPE_STRING, "", "Name", 40, 4, "Name", true, true,
                    false, true, true, true, true, false, false, false,
                    false, false ),
        new EField( "description", "description", EField.TYPE_STRING, "",
                    "Description", 255, 0, "Description", false,
                    true, false, false, false, true, true, false, false, false,
                    false, false ),
        new EField( "dateStarted", "dateStarted", EField.TYPE_DATE_NO_TIME, "",
                    "Start Date", 0, 0,
                    "Start date", false, true, false, true, false, true,
                    true, false, false, false, false, false ),
        new EField( "dateCompleted", "dateCompleted", EField.TYPE_DATE_NO_TIME, "",
                    "Completion Date", 0, 0,
                    "Completion date", false, true, false, true, false, true,
                    true, false, false, false, false, false ),
        new EField( "ownerId", "ownerId", EField.TYPE_FOREIGNKEY, "User",
                    "Owner Id", 0, 0, "Owner",
                    false, true, false, false, false, true, true, false,
                    false, false, false, false ),
        new EField( "ownerGroupId", "ownerGroupId", EField.TYPE_FOREIGNKEY,
                    "Group", "Group Owner Id", 0, 0,
                    "Group owner", false, true, false, false, false, true,
                    true, false, false, false, false, false ),
        new EField( "closed", "closed", EField.TYPE_BOOLEAN, "", "Closed",
                    0, 0, "Survey is closed",
                    false, true, false, false, false, true, true, false,
                    false, false, false, false )
    };

    /**
     * Indexes into fields. Reordering the array without renumbering these makes compareTo and
     * getNameField use the wrong column.
     */
    public static final int FIELD_NAME = 0;
    public static final int FIELD_DESCRIPTION = 1;
    public static final int FIELD_DATESTARTED = 2;
    public static final int FIELD_DATECOMPLETED = 3;
    public static final int FIELD_OWNERID = 4;
    public static final int FIELD_OWNERGROUPID = 5;
    public static final int FIELD_CLOSED = 6;

    /**
     * Because this is a final null, getUniqueKeys returns null and getUniqueKeyValue throws
     * IllegalArgumentException for every key number.
     */
    public static final int[][] _uniqueKeys = null;

    public Survey() {
        initEntity();
    }

    /**
     * The id is assigned before initEntity runs, so the entity is initialised with its row id
     * already in place.
     */
    public Survey( long id_ ) {
        id = id_;
        initEntity();
    }

    /**
     * The all fields constructor (except for system fields).
     */
    public Survey( String name_, String description_, Date dateStarted_,
                   Date dateCompleted_, long ownerId_, long ownerGroupId_,
                   boolean closed_ ) {

        // The constructor goes through the setters rather than assigning fields, so the trimming
        // and length limits also apply to constructor arguments.
        setName( name_ );

        setDescription( description_ );

        setDateStarted( dateStarted_ );

        setDateCompleted( dateCompleted_ );

        setOwnerId( ownerId_ );

        setOwnerGroupId( ownerGroupId_ );

        setClosed( closed_ );

        // initEntity runs only after every field has been set.
        initEntity();
    }

    protected void initEntity() {

        init();
    }

    public EField[] getEFields() {
        return fields;
    }

    public String getEntityName() {
        return "Survey";
    }

    public String getTableName() {
        return "Survey";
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


    public String getName() {
        return name;
    }

    /**
     * Only null is replaced by aDefault; any non-null name is returned unchanged.
     */
    public String getName( String aDefault ) {
        if ( name == null ) {
            return aDefault;
        }
        return name;
    }

    /**
     * Trims first, then truncates. For example, "  Team feedback  " is stored as "Team feedback",
     * and a 50-character name after trimming keeps its first 40 characters. A null value stays
     * null.
     */
    public void setName( String str_ ) {
        if ( str_ != null ) {
            str_ = str_.trim();
        }
        if ( str_ != null && str_.length() > 40 ) {
            str_ = str_.substring( 0, 40 );
        }
        name = str_;
        return ;
    }

    public String getDescription() {
        return description;
    }

    public String getDescription( String aDefault ) {
        if ( description == null ) {
            return aDefault;
        }
        return description;
    }

    /**
     * Same steps as setName with a limit of 255. A 300-character description is stored as its
     * first 255 characters.
     */
    public void setDescription( String str_ ) {
        if ( str_ != null ) {
            str_ = str_.trim();
        }
        if ( str_ != null && str_.length() > 255 ) {
            str_ = str_.substring( 0, 255 );
        }
        description = str_;
        return ;
    }

    public Date getDateStarted() {
        return dateStarted;
    }

    public void setDateStarted( Date dateStarted_ ) {
        dateStarted = dateStarted_;
    }

    /**
     * A null date gives "" rather than null. Otherwise the inherited dateStr does the formatting.
     */
    public String getDateStartedStr() {
        if ( dateStarted == null ) {
            return "";
        }
        return dateStr( dateStarted );
    }

    public Date getDateCompleted() {
        return dateCompleted;
    }

    public void setDateCompleted( Date dateCompleted_ ) {
        dateCompleted = dateCompleted_;
    }

    public String getDateCompletedStr() {
        if ( dateCompleted == null ) {
            return "";
        }
        return dateStr( dateCompleted );
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId( long ownerId_ ) {
        ownerId = ownerId_;
    }

    /**
     * Returns the owner's display name, looked up through User.getNameForId. Unset ids (0 or
     * below) give "" without any lookup.
     */
    public String getOwnerIdStr() {
        if ( ownerId <= 0 ) {
            return "";
        }
        return new User().getNameForId( ownerId );
    }

    /**
     * Builds a User with the stored id and restores it, so each call reads the user again. It
     * returns null for ids of 0 or below. If restore cannot find the row, NotFoundException
     * reaches the caller.
     */
    public User getOwnerIdObject()
        throws EntityException, NotFoundException {
        if ( ownerId <= 0 ) {
            return null;
        }
        User ownerIdObject = new User( ownerId );
        ownerIdObject.restore();
        return ownerIdObject;
    }

    public long getOwnerGroupId() {
        return ownerGroupId;
    }

    public void setOwnerGroupId( long ownerGroupId_ ) {
        ownerGroupId = ownerGroupId_;
    }

    public String getOwnerGroupIdStr() {
        if ( ownerGroupId <= 0 ) {
            return "";
        }
        return new Group().getNameForId( ownerGroupId );
    }

    public Group getOwnerGroupIdObject()
        throws EntityException, NotFoundException {
        if ( ownerGroupId <= 0 ) {
            return null;
        }
        Group ownerGroupIdObject = new Group( ownerGroupId );
        ownerGroupIdObject.restore();
        return ownerGroupIdObject;
    }

    public boolean getClosed() {
        return closed;
    }

    public void setClosed( boolean closed_ ) {
        closed = closed_;
    }

    /**
     * The name column, fields[0], is the one this entity reports as its name field.
     */
    public EField getNameField() {
        return fields[FIELD_NAME];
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
     * Returns the string value of the given unique key; this entity has
     * no unique keys, so it returns null or throws.
     */
    public String getUniqueKeyValue( int keyNum_ ) {
        // For this class the first test is already true, since _uniqueKeys is null.
        if ( _uniqueKeys == null || keyNum_ > _uniqueKeys.length ) {
            throw new IllegalArgumentException( 
                "No such unique key: " + keyNum_ );
        }
        // Create the unique key string value
        if ( keyNum_ == 1 ) {
            return null;
        }
        if ( keyNum_ == 2 ) {
            return null;
        }
        return null;
    }

    /**
     * Passes no ordering and no iterator to the two-argument version.
     */
    public Vector getPollsBySurveyId() throws EntityException {
        return getPollsBySurveyId(null, null);
    }

    public Vector getPollsBySurveyId( String[] orderBy, DBIterator itr )
    throws EntityException {
        // Matches Poll rows whose surveyId equals this survey's id. The id is boxed as a Long for
        // the Criteria value.
        Criteria crit = new Criteria( "surveyId", new Long( id ) );
        // orderBy may be null, as in the no-argument overload.
        crit.sortFields = orderBy;
        return ( new Poll() ).find( crit, itr );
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
        // Rejects any object that is not a Survey before the casts further down.
        if ( ! ( other_ instanceof Survey ) ) {
            throw new IllegalArgumentException();
        }
        // Two entities with the same id compare as equal, whatever field is asked for.
        if ( other_.getId() == getId() ) {
            return 0;
        }
        if ( field_ == null ) {
            // A null name sorts before any other name.
            return compareTo( getName(), other_.getName(), null );
        }
        // A dotted name such as "ownerId.name" is split: "ownerId" picks the column here, and
        // "name" is passed on as subField_ to compare the loaded User objects.
        int dotIndex = field_.indexOf( "." );
        String subField_ = null;
        if ( dotIndex != -1 ) {
            subField_ = field_.substring(dotIndex + 1);
            field_ = field_.substring(0,dotIndex);
        }
        // Starts from the cached index and searches only when the name differs. An unknown field
        // leaves sortField at -1, so the comparison returns 0.
        int sortField = _lastSort;
        // _lastSort is static, so the index found in one call carries over to the next. Sorting by
        // "closed" stores 6, and later comparisons on "closed" skip the search loop.
        if ( ! field_.equals( fields[ sortField ].getName() ) ) {
            sortField = -1;
            // The loop does not stop at the first hit, so if two entries shared a name, the last
            // one would be used.
            for( int i = 0; i < fields.length; i++ ) {
                if ( field_.equals( fields[ i ].getName() ) ) {
                    _lastSort = i;
                    sortField = i;
                }
            }
        }
        try {
            switch ( sortField ) {
                case FIELD_NAME: {
                        String name = getName();
                        String nameX = ( (Survey) other_ ).getName();
                        return compareTo( name, nameX, subField_ );
                    }
                case FIELD_DESCRIPTION: {
                        String description = getDescription();
                        String descriptionX = ( (Survey) other_ ).getDescription();
                        return compareTo( description, descriptionX, 
                                          subField_ );
                    }
                case FIELD_DATESTARTED: {
                        Date dateStarted = getDateStarted();
                        Date dateStartedX = ( (Survey) other_ ).getDateStarted();
                        return compareTo( dateStarted, dateStartedX, 
                                          subField_ );
                    }
                case FIELD_DATECOMPLETED: {
                        Date dateCompleted = getDateCompleted();
                        Date dateCompletedX = ( (Survey) other_ ).getDateCompleted();
                        return compareTo( dateCompleted, dateCompletedX, 
                                          subField_ );
                    }
                // Both owners are restored from the store on every comparison. An unset owner id
                // gives a null object, which is passed on to the inherited compareTo.
                case FIELD_OWNERID: {
                        User ownerId = getOwnerIdObject();
                        User ownerIdX = ( (Survey) other_ ).getOwnerIdObject();
                        return compareTo( ownerId, ownerIdX, subField_ );
                    }
                case FIELD_OWNERGROUPID: {
                        Group ownerGroupId = getOwnerGroupIdObject();
                        Group ownerGroupIdX = ( (Survey) other_ ).getOwnerGroupIdObject();
                        return compareTo( ownerGroupId, ownerGroupIdX, 
                                          subField_ );
                    }
                case FIELD_CLOSED: {
                        boolean closed = getClosed();
                        boolean closedX = ( (Survey) other_ ).getClosed();
                        // Booleans go to the inherited boolean compareTo overload, together with
                        // any subField_.
                        return compareTo( closed, closedX, subField_ );
                    }
                default: {
                        break;
                    }
            }
        } catch ( NotFoundException x ) {
            // A missing owner or group row becomes an EntityException whose text includes the
            // original message.
            throw new EntityException( "Object not found " + x.getMessage() );
        }
        // Reached only through the default case, when the field name matched nothing.
        return 0;
    }

}
