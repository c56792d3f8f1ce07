/*
 * UserType is a Group subtype that adds one column, homePage, described by subFields for the
 * UserType sub-table, with Group named as the base class. Its column list is split in two: the
 * fields array is inherited, and compareTo numbers the subFields entries after it. For that reason
 * FIELD_HOMEPAGE must equal fields.length plus the entry's subFields index. The class declares its
 * own static SQL strings, cache, column map and sort index, so they are kept apart from any that
 * Group holds. Users of a type are found by a query on their usertypeId column.
 */
package com.obrerio.community;

import com.obrerio.entity.Cache;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.DBIterator;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;

import java.util.HashMap;
import java.util.Vector;

public class UserType extends Group {


    /**
     * Returned by getEntityLabel instead of the label the parent class returns.
     */
    public static String _label = "User Type";

    public static String _description = "User Type Group";

    /**
     * Set through setHomePage, which trims the value and keeps at most 128 characters.
     */
    public String homePage;


    /**
     * Being private and static here, this and the other SQL strings belong to UserType alone. The
     * overridden getters and setters read and write these rather than the parent's.
     */
    private static String _insertSql = null;

    private static String _insertSubSql = null;

    private static String _selectSql = null;

    private static Cache _cache = new Cache();

    private static HashMap _colMap = null;

    /**
     * Holds only the columns added by this subtype. getSubEFields hands them to the base class
     * next to the inherited fields array.
     */
    public static EField[] subFields = {
        new EField( "homePage", "homePage", EField.TYPE_STRING, "",
                    "Home Page", 128, 0, "Home Page", false,
                    true, false, true, false, false, false, false, false, 
                    false, false, false )
    };

    /**
     * compareTo gives homePage the index fields.length + 0, so this case is reached only while the
     * inherited fields array has exactly 7 entries.
     */
    public static final int FIELD_HOMEPAGE = 7;

    /**
     * Indices into the combined field list, parentId and then name. A name must therefore be
     * unique within its parent.
     */
    public static final int[][] _uniqueKeys = {
        { FIELD_PARENTID, FIELD_NAME }
    };

    public UserType() {
        initEntity();
    }

    /**
     * Sets the id before initEntity runs, in the same order as the other entities.
     */
    public UserType( long id_ ) {
        id = id_;
        initEntity();
    }

    /**
     * The all fields constructor (except for system fields).
     */
    public UserType( String name_, String description_, long parentId_,
                     long ownerId_, long ownerGroupId_, String parentPath_,
                     String homePage_ ) {

        // The setters apply the inherited and local trimming rules to the constructor arguments
        // before initEntity runs.
        setName( name_ );

        setDescription( description_ );

        setParentId( parentId_ );

        setOwnerId( ownerId_ );

        setOwnerGroupId( ownerGroupId_ );

        setParentPath( parentPath_ );

        setHomePage( homePage_ );

        initEntity();
    }

    /**
     * Sets only a name and parent, leaving homePage and the other fields unset.
     */
    public UserType( String name_, long parentId_ ) {

        setName( name_ );

        setParentId( parentId_ );

        initEntity();
    }

    public EField[] getSubEFields() {
        return subFields;
    }

    public String getEntityName() {
        return "UserType";
    }

    /**
     * The sub-table holding homePage. The base table comes from the inherited getTableName.
     */
    public String getSubTableName() {
        return "UserType";
    }

    public String getBaseClassName() {
        return "Group";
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


    public String getHomePage() {
        return homePage;
    }

    public String getHomePage( String aDefault ) {
        if ( homePage == null ) {
            return aDefault;
        }
        return homePage;
    }

    /**
     * Trims and then caps the value at 128 characters, for example "  /start  " becomes "/start".
     * Null stays null.
     */
    public void setHomePage( String str_ ) {
        if ( str_ != null ) {
            str_ = str_.trim();
        }
        if ( str_ != null && str_.length() > 128 ) {
            str_ = str_.substring( 0, 128 );
        }
        homePage = str_;
        return ;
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
     * Delegates with no ordering and no iterator.
     */
    public Vector getUsersByUsertypeId() throws EntityException {
        return getUsersByUsertypeId(null, null);
    }

    public Vector getUsersByUsertypeId( String[] orderBy, DBIterator itr )
    throws EntityException {
        // Matches User rows whose usertypeId equals this type's id.
        Criteria crit = new Criteria( "usertypeId", new Long( id ) );
        crit.sortFields = orderBy;
        return ( new User() ).find( crit, itr );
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
        // Only another UserType is accepted, so a plain Group throws IllegalArgumentException.
        if ( ! ( other_ instanceof UserType ) ) {
            throw new IllegalArgumentException();
        }
        // Identical ids compare as equal before any field is read.
        if ( other_.getId() == getId() ) {
            return 0;
        }
        if ( field_ == null ) {
            return getName().compareTo( other_.getName() );
        }
        // A dotted name such as "parentId.name" picks the parentId column and compares the loaded
        // parent Groups by "name".
        int dotIndex = field_.indexOf( "." );
        String subField_ = null;
        if ( dotIndex != -1 ) {
            subField_ = field_.substring(dotIndex + 1);
            field_ = field_.substring(0,dotIndex);
        }
        // Indices at or past fields.length refer to subFields
        int sortField = _lastSort;
        // The cached index is checked against whichever array it points into. For example, with
        // _lastSort equal to fields.length, it is checked against subFields[0], which is homePage.
        if ( ( sortField < fields.length && 
               ! field_.equals( fields[ sortField ].getName() ) ) || 
               ( sortField >= fields.length && 
               ! field_.equals( subFields[ sortField - fields.length ].
                                getName() ) ) ) {
            sortField = -1;
            for( int i = 0; i < fields.length; i++ ) {
                if ( field_.equals( fields[ i ].getName() ) ) {
                    _lastSort = i;
                    sortField = i;
                }
            }
            // This loop runs after the inherited-field loop without stopping early, so any match
            // here replaces an earlier one. A "homePage" lookup stores fields.length + 0 in both
            // _lastSort and sortField.
            for( int i = 0; i < subFields.length; i++ ) {
                if ( field_.equals( subFields[ i ].getName() ) ) {
                    _lastSort = i + fields.length;
                    sortField = i + fields.length;
                }
            }
        }
        try {
            switch ( sortField ) {
                case FIELD_NAME: {
                        String name = getName();
                        String name2 = ( (UserType) other_ ).getName();
                        return compareTo( name, name2, subField_ );
                    }
                case FIELD_DESCRIPTION: {
                        String description = getDescription();
                        String description2 = ( (UserType) other_ ).getDescription();
                        return compareTo( description, description2, 
                                          subField_ );
                    }
                // Parent, owner and owner group comparisons restore both referenced rows on each
                // call, giving null objects for unset ids.
                case FIELD_PARENTID: {
                        Group parentId = getParentIdObject();
                        Group parentId2 = ( (UserType) other_ ).getParentIdObject();
                        return compareTo( parentId, parentId2, subField_ );
                    }
                case FIELD_OWNERID: {
                        User ownerId = getOwnerIdObject();
                        User ownerId2 = ( (UserType) other_ ).getOwnerIdObject();
                        return compareTo( ownerId, ownerId2, subField_ );
                    }
                case FIELD_OWNERGROUPID: {
                        Group ownerGroupId = getOwnerGroupIdObject();
                        Group ownerGroupId2 = ( (UserType) other_ ).getOwnerGroupIdObject();
                        return compareTo( ownerGroupId, ownerGroupId2, 
                                          subField_ );
                    }
                case FIELD_PARENTPATH: {
                        String parentPath = getParentPath();
                        String parentPath2 = ( (UserType) other_ ).getParentPath();
                        return compareTo( parentPath, parentPath2, subField_ );
                    }
                // Reached when sortField equals FIELD_HOMEPAGE. That needs the subFields numbering
                // in the lookup above to produce 7.
                case FIELD_HOMEPAGE: {
                        String homePage = getHomePage();
                        String homePage2 = ( (UserType) other_ ).getHomePage();
                        return compareTo( homePage, homePage2, subField_ );
                    }
                default: {
                        break;
                    }
            }
        } catch ( NotFoundException x ) {
            // Any missing referenced row is turned into an EntityException with the original
            // message appended.
            throw new EntityException( "Object not found " + x.getMessage() );
        }
        // Reached only when the field name matched no column in either array.
        return 0;
    }

}
