/*
 * Holds one vote as a database entity: the voting user (ownerId), the poll, the chosen option as
 * an int, and an entity type and id pair. Table, column and key metadata come from static members,
 * so the SQL strings, the Cache and the column map are shared by every Vote instance, while
 * instance fields hold one row. Each constructor sets fields through the setters first and calls
 * initEntity last. Foreign keys are turned into names or loaded User and Poll objects on demand,
 * and compareTo orders two Votes by any one field, loading referenced rows when that field is a
 * key.
 */
package com.obrerio.community;

import com.obrerio.entity.Cache;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;

import java.util.HashMap;

public class Vote
    extends com.obrerio.entity.DBEntity
{
    /**
     * Returned by getEntityLabel; being public and static, a change here affects every Vote.
     */
    public static String _label = "Vote";
    public static String _description = "Vote";

    public long ownerId;
    public long pollId;
    public int choice;
    public String entityType;
    public long entityId;

    /**
     * Constructor for a new entity.
     */
    public Vote()
    {
        initEntity();
    }


    /**
     * Constructor for an entity which already exists.
     * Since this is the primary key constructor, it does
     * not assign the object a new unique identifier.
     */
    public Vote(long id_)
    {
        // The id is set before initEntity so init() runs with the primary key already present;
        // every other field keeps its Java default of 0 or null.
        id = id_;
        initEntity();
    }


    /**
     * Constructor taking a value for every field.
     */
    public Vote(
        long ownerId_,
        long pollId_,
        int choice_,
        String entityType_,
        long entityId_
    )
    {
        // Setters run before initEntity, so entityType is already trimmed and cut to 40 characters
        // when init() runs.
        setOwnerId(ownerId_);
        setPollId(pollId_);
        setChoice(choice_);
        setEntityType(entityType_);
        setEntityId(entityId_);
        initEntity();
    }

    /**
     * Constructor for an entity identified by its first
     * unique key (owner and poll).
     */
    public Vote(
        long ownerId_,
        long pollId_
    )
    {
        // Only the first unique key's fields are set; choice, entityType and entityId keep their
        // defaults of 0, null and 0.
        setOwnerId(ownerId_);
        setPollId(pollId_);
        initEntity();
    }


    /**
     * Constructor for an entity identified by its second
     * unique key (owner, entity type and entity id).
     * dummy_ only distinguishes this overload.
     */
    public Vote(
        long ownerId_,
        String entityType_,
        long entityId_,
        Object dummy_
    )
    {
        // Passing null for dummy_ still selects this overload, since it is the only four-argument
        // constructor; pollId and choice stay 0.
        setOwnerId(ownerId_);
        setEntityType(entityType_);
        setEntityId(entityId_);
        initEntity();
    }


    protected void initEntity()
    {
        init();
    }

    public EField[] getEFields()
    {
        return fields;
    }

    public String getEntityName()
    {
        return "Vote";
    }

    public String getTableName()
    {
        return "Vote";
    }

    public String getIdColName()
    {
        return "id";
    }

    /**
     * Returns the shared static array itself, so a caller that edits it changes the keys for every
     * Vote.
     */
    public int[][] getUniqueKeys()
    {
        return _uniqueKeys;
    }

    public Cache getCache()
    {
        return _cache;
    }

    public HashMap getColMap()
    {
        return _colMap;
    }

    /**
     * Replaces the column map for the whole class, not just this object, since _colMap is static.
     */
    public void setColMap(HashMap aColMap)
    {
        _colMap = aColMap;
    }


    

    public long getOwnerId()
    {
        return ownerId;
    }

    public void setOwnerId(long ownerId_)
    {
        ownerId = ownerId_;
    }

    public String getOwnerIdStr()
    {
        // Ids of zero or below mean no owner, so an empty string is returned without a lookup.
        if (ownerId <= 0)
            return "";
        // A throwaway User is built only to call getNameForId for the stored owner id.
        return new User().getNameForId(ownerId);
    }


    public User getOwnerIdObject()
        throws
            EntityException,
            NotFoundException
    {
        // No owner id gives null instead of throwing, so callers must check for null.
        if (ownerId <= 0)
            return null;
        User ret = new User(ownerId);
        // restore() fills the User for ownerId; its exceptions pass straight to the caller.
        ret.restore();
        return ret;
    }

    

    

    public long getPollId()
    {
        return pollId;
    }

    public void setPollId(long pollId_)
    {
        pollId = pollId_;
    }

    public String getPollIdStr()
    {
        if (pollId <= 0)
            return "";
        return new Poll().getNameForId(pollId);
    }


    public Poll getPollIdObject()
        throws
            EntityException,
            NotFoundException
    {
        if (pollId <= 0)
            return null;
        // Each call builds and restores a fresh Poll; nothing is kept on this Vote.
        Poll ret = new Poll(pollId);
        ret.restore();
        return ret;
    }

    

    public int getChoice()
    {
        return choice;
    }

    public void setChoice(int choice_)
    {
        choice = choice_;
    }

    

    public String getEntityType()
    {
        return entityType;
    }

    public String getEntityType(String aDefault)
    {
        if (entityType==null) return aDefault;
        return entityType;
    }

    public void setEntityType(String str_)
    {
        // Null passes through unchanged; other values are trimmed before the length check, so "
        // news  " is stored as "news".
        if (str_ != null)
            str_ = str_.trim();

        // Values longer than 40 characters after trimming keep only their first 40.
        if (str_ != null  &&  str_.length() > 40)
            str_ = str_.substring(0, 40);

        entityType = str_;
    }

    

    public long getEntityId()
    {
        return entityId;
    }

    public void setEntityId(long entityId_)
    {
        entityId = entityId_;
    }

    public com.obrerio.entity.EField getNameField()
    {
        return null;
    }



    // Return a tiny label for this entity
    public String getEntityLabel()
    {
        return _label;
    }

    // Return a human readable description for this entity
    public String getEntityDescription()
    {
        return _description;
    }

    /**
     * Cached SQL statements, cache and column map.
     */
    private static String _insertSql = null;
    private static String _insertSubSql = null;
    private static String _selectSql = null;
    private static com.obrerio.entity.Cache _cache = new com.obrerio.entity.Cache();
    private static HashMap _colMap = null;


    /**
     * Array order must match the FIELD_ constants below, since compareTo and _uniqueKeys refer to
     * columns by index.
     */
    public static EField[] fields = new EField[] {
        new com.obrerio.entity.EField("ownerId", "ownerId", EField.TYPE_FOREIGNKEY, "User", "Owner Id", 40, 4, "Owner Id", false, true, false, true, true, true, true, false, false, false, false, false),
        new com.obrerio.entity.EField("pollId", "pollId", EField.TYPE_FOREIGNKEY, "Poll", "Poll Id", 0, 0, "Poll Id", false, true, false, false, false, true, true, false, false, false, false, false),
        new com.obrerio.entity.EField("choice", "choice", EField.TYPE_INT, "", "Choice", 0, 0, "Choice voted", false, true, false, false, false, true, true, false, false, false, false, false),
        new com.obrerio.entity.EField("entityType", "entityType", EField.TYPE_STRING, "", "Entity Type", 40, 0, "DB Entity type", false, true, false, false, false, true, true, false, false, false, false, false),
        new com.obrerio.entity.EField("entityId", "entityId", EField.TYPE_LONG, "", "Entity Id", 0, 0, "Entity Id", false, true, false, false, false, true, true, false, false, false, false, false)

    };

    /**
     * Array index constants for accessing fields[].
     */
    public static final int FIELD_OWNERID = 0;
    public static final int FIELD_POLLID = 1;
    public static final int FIELD_CHOICE = 2;
    public static final int FIELD_ENTITYTYPE = 3;
    public static final int FIELD_ENTITYID = 4;

    /**
     * Unique key constants.
     */
    public static final int[][] _uniqueKeys = {
        {FIELD_OWNERID, FIELD_POLLID},
        {FIELD_OWNERID, FIELD_ENTITYTYPE, FIELD_ENTITYID}

    };

    protected String getInsertSql()
    {
        return _insertSql;
    }

    protected String getSelectSql()
    {
        return _selectSql;
    }

    protected String getInsertSubSql()
    {
        return _insertSubSql;
    }

    protected void setInsertSql(String sql_)
    {
        _insertSql = sql_;
    }

    protected void setSelectSql(String sql_)
    {
        _selectSql = sql_;
    }

    protected void setInsertSubSql(String sql_)
    {
        _insertSubSql = sql_;
    }

    /**
     * keyNum_ counts from 1. Key 1 is ownerId then pollId, and key 2 is ownerId, entityType then
     * entityId. Key 1's ids are joined with a "/", so owner 12 and poll 3 give "12/3"; key 2's
     * parts are joined with no separator. Any other number returns null.
     */
    public String getUniqueKeyValue(int keyNum_)
    {
        // Only numbers above the key count throw; 0 and negatives pass this check and reach the
        // final return null.
        if (_uniqueKeys == null  ||  keyNum_ > _uniqueKeys.length)
            throw new IllegalArgumentException("No such unique key: " + keyNum_);


        if (keyNum_==1)
            return ""+ownerId+"/"+pollId;

        // Parts are concatenated without a separator, so owner 12, type "Post" and id 7 give
        // "12Post7"; a null entityType becomes the text "null".
        if (keyNum_==2)
            return ""+ownerId+entityType+entityId;


        return null;
    }

    /**
     * Index of the field found by the last compareTo call, shared across all Vote comparisons so a
     * sort by one field scans the array only once.
     */
    static int _lastSort = 0;
    public int compareTo(DBEntity other_, String field_)
        throws
            IllegalArgumentException,
            EntityException
    {
        if (!(other_ instanceof Vote))
            throw new IllegalArgumentException();

        // Equal ids count as equal before any field is read, so a Vote compared with itself never
        // loads its foreign keys.
        if (other_.getId() == getId())
            return 0;

        if (field_ == null)
        {
            // If no field specified use the natural ordering
            return getName().compareTo(other_.getName());
        }

        // see if there is a grandchild field
        String subField_ = null;
        // A dotted name such as "ownerId.name" is split at the first dot: "ownerId" picks the
        // column and "name" goes to the inherited compare helper as subField_.
        int dotIndex = field_.indexOf(".");
        if (dotIndex != -1)
        {
            subField_ = field_.substring(dotIndex+1);
            field_ = field_.substring(0,dotIndex);
        }
        
        int sortField = _lastSort;
        // A hit on the cached index skips the scan; otherwise every field is checked and an
        // unknown name leaves sortField at -1.
        if (!field_.equals(fields[sortField].getName()))
        {
            // Need to find the field in the list
            sortField = -1;
            for (int i=0; i<fields.length; i++)
            {
                if (field_.equals(fields[i].getName()))
                {
                    // Cache result for next time
                    _lastSort = i;
                    sortField = i;
                }
            }
        }
        
        try
        {
            // -1 and any index without a case fall to default, so unknown field names sort as
            // equal.
            switch (sortField)
            {
                
                case FIELD_OWNERID:
                    // Foreign keys compare loaded objects, not raw ids, so each comparison
                    // restores a User for both Votes; an id of 0 or less gives null here.
                    User ownerId = getOwnerIdObject();
                    User ownerId_ = ((Vote)other_).getOwnerIdObject();
                    return compareTo(ownerId, ownerId_, subField_);

                
                case FIELD_POLLID:
                    Poll pollId = getPollIdObject();
                    Poll pollId_ = ((Vote)other_).getPollIdObject();
                    return compareTo(pollId, pollId_, subField_);

                
                case FIELD_CHOICE:
                    int choice = getChoice();
                    int choice_ = ((Vote)other_).getChoice();
                    return compareTo(choice, choice_, subField_);

                
                case FIELD_ENTITYTYPE:
                    String entityType = getEntityType();
                    String entityType_ = ((Vote)other_).getEntityType();
                    return compareTo(entityType, entityType_, subField_);

                
                case FIELD_ENTITYID:
                    long entityId = getEntityId();
                    long entityId_ = ((Vote)other_).getEntityId();
                    return compareTo(entityId, entityId_, subField_);


                // Non-data fields cannot be sorted by
                default:
                    return 0;
            }   // switch
        }   // try
        catch (NotFoundException x)
        {
            // A referenced row that cannot be restored is reported as EntityException, the only
            // checked exception this method declares.
            throw new EntityException("Object not found " + x.getMessage());
        }

    }   // compareTo

}  // end Vote
