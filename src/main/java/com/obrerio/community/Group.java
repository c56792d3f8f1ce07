/*
 * Persistent group entity arranged as a tree. Each group names its parent through parentId and
 * also stores its ancestors' names as a slash-separated parentPath, so all descendants can be
 * found with one prefix query instead of a walk down the tree. The static fields array describes
 * the persisted columns, and the FIELD_ constants index into it for sorting and lookup. Path
 * upkeep runs top-down: updateParentIdChildPath builds this group's path from its ancestors, saves
 * it, then passes the longer path to each child. Membership is kept in UserGroupMap rows, which
 * getMembers reads and addMember and removeMember write.
 */
package com.obrerio.community;

import com.obrerio.entity.Cache;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.DBIterator;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;
import com.obrerio.security.GroupAcl;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Vector;

public class Group extends DBEntity {

    static public String _label = "Group";
    static public String _description = "Group of individuals";
    
    // Fields
    public String name;
    public String description;
    public long parentId;
    public long ownerId;
    public long ownerGroupId;
    /**
     * Filled and cached by getMembers(). It stays null after a query that read through an iterator
     * or found no maps, so the next call queries again.
     */
    public Vector members;
    /**
     * Names of all ancestors from the root down, each followed by "/", beginning with "/". For
     * example, a direct child of a root group named "Everyone" holds "/Everyone/", and the root
     * itself holds "/".
     */
    public String parentPath;


    private static String _insertSql = null;
    private static String _insertSubSql = null;
    private static String _selectSql = null;
    /**
     * Static, so every Group instance shares one cache, as it does the SQL strings and column map
     * beside it.
     */
    private static Cache _cache = new Cache();
    private static HashMap _colMap = null;

    /**
     * Column metadata for each persisted field. The order must stay in step with the FIELD_
     * constants below, because compareTo, getNameField and the unique key index this array by
     * them.
     */
    static public EField fields[] = {
            new EField(
            "name", // name
            "name", // methodName
            EField.TYPE_STRING, // type
            "", // foreignEntity
            "Name", // label
            40, // maxSize
            4, // fieldType
            "Name", // description
            false, // isEnum
            true, // isVisible
            false, // setIsReadOnly
            true, // setIsNullable
            true, // isVisibleToOwner
            true, // isVisibleToGroup
            true, // isVisibleToAll
            false, // isOwner
            false, // isParent
            false, // isSingleton
            false, // isQueryable
            false), // isSortable
        	    	    	    
            new EField(
            "description", // name
            "description", // methodName
            EField.TYPE_STRING, // type
            "", // foreignEntity
            "Description", // label
            128, // maxSize
            0, // fieldType
            "Description", // description
            false, // isEnum
            true, // isVisible
            false, // setIsReadOnly
            true, // setIsNullable
            false, // isVisibleToOwner
            true, // isVisibleToGroup
            false, // isVisibleToAll
            false, // isOwner
            false, // isParent
            false, // isSingleton
            false, // isQueryable
            false), // isSortable
        	    	    	    
            new EField(
            "parentId", // name
            "parentId", // methodName
            EField.TYPE_FOREIGNKEY, // type
            "Group", // foreignEntity
            "Parent", // label
            0, // maxSize
            0, // fieldType
            "Parent group", // description
            false, // isEnum
            true, // isVisible
            false, // setIsReadOnly
            true, // setIsNullable
            false, // isVisibleToOwner
            true,  // isVisibleToGroup
            true,  // isVisibleToAll
            false, // isOwner
            false, // isParent
            false, // isSingleton
            false, // isQueryable
            false), // isSortable
        	    	    	    
            new EField(
            "ownerId", // name
            "ownerId", // methodName
            EField.TYPE_FOREIGNKEY, // type
            "User", // foreignEntity
            "Owner", // label
            0, // maxSize
            0, // fieldType
            "Owner", // description
            false, // isEnum
            true, // isVisible
            false, // setIsReadOnly
            false, // setIsNullable
            false, // isVisibleToOwner
            true, // isVisibleToGroup
            true, // isVisibleToAll
            false, // isOwner
            false, // isParent
            false, // isSingleton
            false, // isQueryable
            false), // isSortable
        	    	    	    
            new EField(
            "ownerGroupId", // name
            "ownerGroupId", // methodName
            EField.TYPE_FOREIGNKEY, // type
            "Group", // foreignEntity
            "Owner Group", // label
            0, // maxSize
            0, // fieldType
            "Owner group (usually adminGroup)", // description
            false, // isEnum
            true, // isVisible
            false, // setIsReadOnly
            true, // setIsNullable
            false, // isVisibleToOwner
            true, // isVisibleToGroup
            true, // isVisibleToAll
            false, // isOwner
            false, // isParent
            false, // isSingleton
            false, // isQueryable
            false), // isSortable
        	    	    	    
            new EField(
            "members", // name
            "members", // methodName
            EField.TYPE_MANY_TO_MANY, // type
            "User", // foreignEntity
            "Members", // label
            0, // maxSize
            0, // fieldType
            "User members of the group", // description
            false, // isEnum
            false, // isVisible
            false, // setIsReadOnly
            false, // setIsNullable
            false, // isVisibleToOwner
            false, // isVisibleToGroup
            false, // isVisibleToAll
            false, // isOwner
            false, // isParent
            false, // isSingleton
            false, // isQueryable
            false), // isSortable
        	    	    	    
            new EField(
            "parentPath", // name
            "parentPath", // methodName
            EField.TYPE_STRING, // type
            "", // foreignEntity
            "Parent Path", // label
            255, // maxSize
            0, // fieldType
            "Parent Path", // description
            false, // isEnum
            true, // isVisible
            false, // setIsReadOnly
            false, // setIsNullable
            false, // isVisibleToOwner
            true,  // isVisibleToGroup
            true,  // isVisibleToAll
            false, // isOwner
            false, // isParent
            false, // isSingleton
            false, // isQueryable
            false), // isSortable
        	    	    	    
    }; // end fields

    public static final int FIELD_NAME = 0;
    public static final int FIELD_DESCRIPTION = 1;
    public static final int FIELD_PARENTID = 2;
    public static final int FIELD_OWNERID = 3;
    public static final int FIELD_OWNERGROUPID = 4;
    public static final int FIELD_MEMBERS = 5;
    public static final int FIELD_PARENTPATH = 6;

    /**
     * Each row lists the field indexes of one unique key. The single row pairs parentId with name,
     * so two groups under the same parent cannot share a name; getUniqueKeyValue calls this key 1.
     */
    public static final int _uniqueKeys[][] = {
        { FIELD_PARENTID, FIELD_NAME },
    };

    public Group() {
        initEntity();
    }

    /**
     * The id is set before initEntity so it is present when the entity initialises.
     */
    public Group(long id_) {
        this.id = id_;
        initEntity();
    }

    /**
     * Each value goes through its setter, so strings are trimmed and cut to their column sizes
     * before initEntity runs.
     */
    public Group(
        String name_,
        String description_,
        long parentId_,
        long ownerId_,
        long ownerGroupId_,
        String parentPath_)
    {
        setName(name_);
        setDescription(description_);
        setParentId(parentId_);
        setOwnerId(ownerId_);
        setOwnerGroupId(ownerGroupId_);
        setParentPath(parentPath_);
        initEntity();
    }

    public Group(String name_, long parentId_) {
        setName(name_);
        setParentId(parentId_);
        initEntity();
    }


    protected void initEntity() {
        init();
    }

    public EField[] getEFields() { return fields; }
    public String getEntityName() { return "Group"; }
    public String getTableName() { return "GroupTbl"; }
    public String getIdColName() { return "id"; }
    public int[][] getUniqueKeys() { return _uniqueKeys; }
    public Cache getCache() { return _cache; }
    public HashMap getColMap() { return _colMap; }
    public void setColMap(HashMap aColMap) { _colMap = aColMap; }

    public String getName() { return name; }
    public String getName(String aDefault) { 
        if (name == null) return aDefault;
        return name; 
    }
    
    /**
     * Trims first and then cuts to 40 characters, the maxSize of the name EField, so the limit
     * applies to the trimmed text. For example, "  Ops  " is stored as "Ops". Null is stored as
     * null.
     */
    public void setName(String str_) {
        if (str_ != null)
          str_ = str_.trim();
        
        if (str_ != null && str_.length() > 40)
          str_ = str_.substring(0,40);
        name = str_;
    }

    public String getDescription() { return description; }
    public String getDescription(String aDefault) { 
        if (description == null) return aDefault;
        return description; 
    }
    
    /**
     * Same trim-then-cut rule as setName, with the description column's limit of 128 characters.
     */
    public void setDescription(String str_) {
        if (str_ != null)
          str_ = str_.trim();
        
        if (str_ != null && str_.length() > 128)
          str_ = str_.substring(0,128);
        description = str_;
    }

    public long getParentId() { return parentId; }
        public void setParentId(long parentId_) { parentId = parentId_; }
    
    /**
     * Returns an empty string when parentId is zero or negative. Otherwise a throwaway Group looks
     * up the parent's name by id.
     */
    public String getParentIdStr() {
        if (parentId <= 0) return "";
        return new Group().getNameForId(parentId);
    }

    /**
     * Returns null when parentId is zero or negative. Otherwise it loads the parent by id, and
     * restore throws NotFoundException if no such row exists.
     */
    public Group getParentIdObject()
        throws EntityException, NotFoundException
    {
        if (parentId <= 0) return null;
        Group parentId_ = new Group(parentId);
        parentId_.restore();
        return parentId_;
    }


	/**
	 * Walks up the parent chain recursively, restoring one group per ancestor, and builds the path
	 * from the root down. For example, a group under "Staff", which sits under root "Everyone",
	 * gets "/" + "Everyone/" + "Staff/" = "/Everyone/Staff/".
	 */
	public String loadParentPath()
		throws NotFoundException, EntityException
	{
		long parentID = parentId;
		String path = "/";
		if(parentID > 0)
		{
			Group parent = new Group(parentID);
			parent.restore();
			path = parent.loadParentPath() + parent.getName() + "/";
		}

		return path;
	}

	/**
	 * Static index of the parentPath entry in fields. -1 means not yet searched, 0 means searched
	 * and not found, and a positive value is the found index (6 with the fields declared above).
	 */
	static public int parentFieldNum = -1;
	public void updateParentIdChildPath()
		throws NotFoundException, EntityException
	{
		updateParentIdChildPath(null);
	}

	/**
	 * A null path means this is the top of the update, so the path is computed from the ancestors.
	 * Recursive calls pass the path already built, which avoids restoring the ancestors again at
	 * each level.
	 */
	protected void updateParentIdChildPath(String path)
		throws NotFoundException, EntityException
	{
		if(path == null)
			path = loadParentPath();

		int i;
		// The search matches names without regard to case and runs only once per class load,
		// because its result is kept in the static.
		if(parentFieldNum < 0)
		{
			for(i=0; i<fields.length; i++)
			{
				if(fields[i].getName().equalsIgnoreCase("ParentPath"))
				{
					parentFieldNum = i;
					break;
				}
			}
		}
		int fieldNum = parentFieldNum;

		Vector children = null;
		// Only a positive index counts as found, so 0 works as the "searched, none" marker and
		// later calls skip the search.
		if(fieldNum > 0)
		{
			try
			{
				// The value is written through reflection on the public field of that name. Any
				// failure returns at once, without saving and without visiting children.
				Field field = getClass().getField(fields[fieldNum].getName());
				field.set(this, path);
			}
			catch(Exception x)
			{
				return;			
			}
			// A group with id 0 has no row yet, so it only gets the value in memory.
			if(id > 0)
				save();

			// Children inherit this group's path plus its own name. For example, "/Everyone/"
			// under group "Staff" becomes "/Everyone/Staff/" for its children.
			path = path + getName() + "/";
			children = getGroupsByParentId();
			for(i=0; i<children.size(); i++)
			{
				Group child = (Group)children.elementAt(i);
				child.updateParentIdChildPath(path);
			}
		} else {
			parentFieldNum = 0;
		}
	}

	/**
	 * Returns every descendant, not only direct children. When a parentPath field exists it uses a
	 * single prefix query; otherwise it walks the tree through parentId. The iterator is passed to
	 * the query or to the recursive calls.
	 */
	public Vector getAllChildrenByParentId(DBIterator itr)
		throws EntityException
	{
		Vector children = new Vector();
		Vector immChildren;

		int i;
		if(parentFieldNum < 0)
		{
			for(i=0; i<fields.length; i++)
			{
				if(fields[i].getName().equalsIgnoreCase("ParentPath"))
				{
					parentFieldNum = i;
					break;
				}
			}
		}

		int fieldNum = parentFieldNum;
		if(fieldNum > 0)
		{
			try
			{
				Field field = getClass().getField(fields[fieldNum].getName());
				// The path is read from this instance as stored, so it is only correct if
				// updateParentIdChildPath has already run for this group.
				String path = (String)field.get(this);
				// The trailing "%" is a wildcard, so this matches every group whose path starts
				// with this group's own full path, "/" included.
				path = path + getName() + "/%";
				Criteria crit = new Criteria(fields[fieldNum].getName(), path);
				children = find(crit, itr);
			}
			catch(IllegalAccessException x)
			{
				throw new EntityException("Exception accessing field " + x);
			}
			catch(NoSuchFieldException x)
			{
				throw new EntityException("Exception accessing field " + x);
			}
		} else {
			// Fallback walk in preorder: each child is added, followed at once by all of that
			// child's descendants.
			parentFieldNum = 0;
			immChildren = getGroupsByParentId();
			for(i=0; i<immChildren.size(); i++)
			{
				Group child = (Group)immChildren.elementAt(i);
				children.add(child);
				Vector nextChildren = child.getAllChildrenByParentId(itr);
				for(int j=0; j<nextChildren.size(); j++)
				{
					Group nextChild = (Group)nextChildren.elementAt(j);
					children.add(nextChild);
				}
			}
		}

		return children;
	}

	/**
	 * The result is ordered from the topmost ancestor down to the direct parent. Null is returned
	 * when no parent id is set.
	 */
	public long[] getParentIds()
		throws NotFoundException, EntityException
	{
		long parentID = parentId;
		long parents[] = null;
		if(parentID > 0)
		{
			Group parent = new Group(parentID);
			parent.restore();
			long prevParents[] = parent.getParentIds();
			if(prevParents != null)
			{
				// The parent's own ancestor list is copied and the parent's id is appended. For
				// example, parent 7 whose parent is root 3 gives [3] from the parent, then [3, 7].
				parents = new long[prevParents.length + 1];
				for(int i=0; i<prevParents.length; i++)
					parents[i] = prevParents[i];
				parents[prevParents.length] = parentID;
			}
			else
				parents = new long[] { parentID };
		}

		return parents;
	}

    public long getOwnerId() { return ownerId; }
        public void setOwnerId(long ownerId_) { ownerId = ownerId_; }
    
    public String getOwnerIdStr() {
        if (ownerId <= 0) return "";
        return new User().getNameForId(ownerId);
    }

    public User getOwnerIdObject()
        throws EntityException, NotFoundException
    {
        if (ownerId <= 0) return null;
        User ownerId_ = new User(ownerId);
        ownerId_.restore();
        return ownerId_;
    }


    public long getOwnerGroupId() { return ownerGroupId; }
        public void setOwnerGroupId(long ownerGroupId_) { ownerGroupId = ownerGroupId_; }
    
    public String getOwnerGroupIdStr() {
        if (ownerGroupId <= 0) return "";
        return new Group().getNameForId(ownerGroupId);
    }

    public Group getOwnerGroupIdObject()
        throws EntityException, NotFoundException
    {
        if (ownerGroupId <= 0) return null;
        Group ownerGroupId_ = new Group(ownerGroupId);
        ownerGroupId_.restore();
        return ownerGroupId_;
    }


	/**
	 * Same recursion as loadParentPath, but it follows the ownerGroupId chain instead of parentId.
	 */
	public String loadOwnerGroupPath()
		throws NotFoundException, EntityException
	{
		long parentID = ownerGroupId;
		String path = "/";
		if(parentID > 0)
		{
			Group parent = new Group(parentID);
			parent.restore();
			path = parent.loadOwnerGroupPath() + parent.getName() + "/";
		}

		return path;
	}

	/**
	 * Index cache with the same -1, 0 and positive meanings as parentFieldNum. With the fields as
	 * declared above, no entry is named OwnerGroupPath, so the search ends at 0.
	 */
	static public int ownerGroupFieldNum = -1;
	public void updateOwnerGroupIdChildPath()
		throws NotFoundException, EntityException
	{
		updateOwnerGroupIdChildPath(null);
	}

	/**
	 * With the declared fields, the index is 0. The method then computes the owner path, restoring
	 * each owner ancestor, and reaches the else branch without storing or saving anything.
	 */
	protected void updateOwnerGroupIdChildPath(String path)
		throws NotFoundException, EntityException
	{
		if(path == null)
			path = loadOwnerGroupPath();

		int i;
		if(ownerGroupFieldNum < 0)
		{
			for(i=0; i<fields.length; i++)
			{
				if(fields[i].getName().equalsIgnoreCase("OwnerGroupPath"))
				{
					ownerGroupFieldNum = i;
					break;
				}
			}
		}
		int fieldNum = ownerGroupFieldNum;

		Vector children = null;
		if(fieldNum > 0)
		{
			try
			{
				Field field = getClass().getField(fields[fieldNum].getName());
				field.set(this, path);
			}
			catch(Exception x)
			{
				return;			
			}
			if(id > 0)
				save();

			path = path + getName() + "/";
			children = getGroupsByOwnerGroupId();
			for(i=0; i<children.size(); i++)
			{
				Group child = (Group)children.elementAt(i);
				child.updateOwnerGroupIdChildPath(path);
			}
		} else {
			ownerGroupFieldNum = 0;
		}
	}

	/**
	 * With the declared fields, this always takes the recursive walk over groups whose
	 * ownerGroupId equals this id, in preorder.
	 */
	public Vector getAllChildrenByOwnerGroupId(DBIterator itr)
		throws EntityException
	{
		Vector children = new Vector();
		Vector immChildren;

		int i;
		if(ownerGroupFieldNum < 0)
		{
			for(i=0; i<fields.length; i++)
			{
				if(fields[i].getName().equalsIgnoreCase("OwnerGroupPath"))
				{
					ownerGroupFieldNum = i;
					break;
				}
			}
		}

		int fieldNum = ownerGroupFieldNum;
		if(fieldNum > 0)
		{
			try
			{
				Field field = getClass().getField(fields[fieldNum].getName());
				String path = (String)field.get(this);
				path = path + getName() + "/%";
				Criteria crit = new Criteria(fields[fieldNum].getName(), path);
				children = find(crit, itr);
			}
			catch(IllegalAccessException x)
			{
				throw new EntityException("Exception accessing field " + x);
			}
			catch(NoSuchFieldException x)
			{
				throw new EntityException("Exception accessing field " + x);
			}
		} else {
			ownerGroupFieldNum = 0;
			immChildren = getGroupsByOwnerGroupId();
			for(i=0; i<immChildren.size(); i++)
			{
				Group child = (Group)immChildren.elementAt(i);
				children.add(child);
				Vector nextChildren = child.getAllChildrenByOwnerGroupId(itr);
				for(int j=0; j<nextChildren.size(); j++)
				{
					Group nextChild = (Group)nextChildren.elementAt(j);
					children.add(nextChild);
				}
			}
		}

		return children;
	}

	/**
	 * Same root-first order and null result as getParentIds, built along the ownerGroupId chain.
	 */
	public long[] getOwnerGroupIds()
		throws NotFoundException, EntityException
	{
		long parentID = ownerGroupId;
		long parents[] = null;
		if(parentID > 0)
		{
			Group parent = new Group(parentID);
			parent.restore();
			long prevParents[] = parent.getOwnerGroupIds();
			if(prevParents != null)
			{
				parents = new long[prevParents.length + 1];
				for(int i=0; i<prevParents.length; i++)
					parents[i] = prevParents[i];
				parents[prevParents.length] = parentID;
			}
			else
				parents = new long[] { parentID };
		}

		return parents;
	}

    public String getParentPath() { return parentPath; }
    public String getParentPath(String aDefault) { 
        if (parentPath == null) return aDefault;
        return parentPath; 
    }
    
    public void setParentPath(String str_) {
        if (str_ != null)
          str_ = str_.trim();
        
        if (str_ != null && str_.length() > 255)
          str_ = str_.substring(0,255);
        parentPath = str_;
    }

    public EField getNameField() { return fields[FIELD_NAME]; }
    public String getEntityLabel() { return _label; }
    public String getEntityDescription() { return _description; }

    // SQL
    protected String getInsertSql() { return _insertSql; }
    protected String getSelectSql() { return _selectSql; }
    protected String getInsertSubSql() { return _insertSubSql; }
    protected void setInsertSql(String sql_) { _insertSql = sql_; }
    protected void setSelectSql(String sql_) { _selectSql = sql_; }
    protected void setInsertSubSql(String sql_) { _insertSubSql = sql_; }
    
    /**
     * Only key 1 (parentId plus name) yields a value. Example: parentId 5 and name "Staff" give
     * "5/Staff".
     */
    public String getUniqueKeyValue(int keyNum_) {
        // Key numbers start at 1. With one key row, any number above 1 throws, while 0 or a
        // negative number returns null.
        if (_uniqueKeys == null || keyNum_ > _uniqueKeys.length)
        throw new IllegalArgumentException("No such unique key: " + keyNum_);
        if (keyNum_ == 1) return "" + parentId+"/"+name; 
        if (keyNum_ == 2) return null; 
        return null;
    }

    
    public Vector getGroupAclsByGroupId()
        throws EntityException
    {
        return getGroupAclsByGroupId(null, null);
    }

    public Vector getGroupAclsByGroupId(
        String orderBy[],
        DBIterator itr)
        throws EntityException
    {
        // Matches on this group's id. For an unsaved group that id is 0, so the query looks for
        // rows with groupId 0.
        Criteria crit = new Criteria("groupId", new java.lang.Long(id));
        crit.sortFields = orderBy;
        return new GroupAcl().find(crit, itr);
    }


    public Vector getProjectsByParentId()
        throws EntityException
    {
        return getProjectsByParentId(null, null);
    }

    public Vector getProjectsByParentId(
        String orderBy[],
        DBIterator itr)
        throws EntityException
    {
        Criteria crit = new Criteria("parentId", new java.lang.Long(id));
        crit.sortFields = orderBy;
        return new Project().find(crit, itr);
    }


    public Vector getUserGroupMapsByGroupId()
        throws EntityException
    {
        return getUserGroupMapsByGroupId(null, null);
    }

    public Vector getUserGroupMapsByGroupId(
        String orderBy[],
        DBIterator itr)
        throws EntityException
    {
        Criteria crit = new Criteria("GroupId", new java.lang.Long(id));
        crit.sortFields = orderBy;
        return new UserGroupMap().find(crit, itr);
    }


    public Vector getUserTypesByParentId()
        throws EntityException
    {
        return getUserTypesByParentId(null, null);
    }

    public Vector getUserTypesByParentId(
        String orderBy[],
        DBIterator itr)
        throws EntityException
    {
        Criteria crit = new Criteria("parentId", new java.lang.Long(id));
        crit.sortFields = orderBy;
        return new UserType().find(crit, itr);
    }

    public Vector getGroupsByParentId()
        throws EntityException
    {
        return getGroupsByParentId(null, null);
    }

    public Vector getGroupsByParentId(
        String orderBy[],
        DBIterator itr)
        throws EntityException
    {
        Criteria crit = new Criteria("parentId", new java.lang.Long(id));
        crit.sortFields = orderBy;
        return new Group().find(crit, itr);
    }

    public Vector getGroupsByOwnerGroupId()
        throws EntityException
    {
        return getGroupsByOwnerGroupId(null, null);
    }

    public Vector getGroupsByOwnerGroupId(
        String orderBy[],
        DBIterator itr)
        throws EntityException
    {
        Criteria crit = new Criteria("ownerGroupId", new java.lang.Long(id));
        crit.sortFields = orderBy;
        return new Group().find(crit, itr);
    }


    /**
     * A cached list is returned as it is. Callers who need fresh data or ordering should use the
     * two-argument form, which always queries again.
     */
    public Vector getMembers()
        throws EntityException
    {
        if (members != null) {
    	return members;
    	}
    	
        return getMembers(null, null);
    }

    public Vector getMembers(
        String orderBy[],
        DBIterator itr)
        throws EntityException
    {
    	// The cache is cleared first, so a failure or an iterator read leaves no stale list
    	// behind.
    	members = null;
    	DBEntity map_ = null;
    	Criteria crit = new Criteria("Groupid", new java.lang.Long(id));
    	// The map query reads all rows and ignores both the ordering and the iterator; those apply
    	// only to the User query below.
    	Vector maps = new UserGroupMap().find(crit, null);
    	
    	int size = maps.size();
    	// With no maps, it returns a new empty Vector and members stays null.
    	if (size == 0) 
        return new Vector();
        
        Vector ids = new Vector();
        for (int i = 0; i < size; i++) {
        	map_ = (DBEntity)maps.elementAt(i);
    	    ids.addElement(new Long(((UserGroupMap)map_).getUserId()));
        }
        // The whole id Vector is given as the value for the "id" column of User, so one query
        // fetches the users behind all collected maps.
        crit = new Criteria();
        String[] fields_ = { "id" };
        Object[] values_ = { ids };
        crit.whereFields = fields_;
        crit.values = values_;
        crit.sortFields = orderBy;
        Vector objects = new User().find(crit, itr);
        
    	// The list is kept only when the whole result was read, that is, with no iterator. With an
    	// iterator, members stays null and the page read is returned.
    	if (itr == null) 
        members = objects;
        return objects;
    }
    public boolean isMappedTo(User other_)
        throws EntityException
    {
        // Unsaved entities (id 0) cannot have map rows, so it returns false without a query.
        if (this.id == 0 || other_.getId() == 0)
      		return false;
    
        String[] fields = {"Groupid", "Userid"};
        Object[] values = {new Long(this.id), new Long(other_.getId())};
        
        Criteria crit = new Criteria(fields, values);
        Vector maps = new UserGroupMap().find(crit, null);
        if (maps != null && maps.size() > 0) return true;
        return false;
    }

    /**
     * This static holds the index of the last sort field. Repeated comparisons on the same field
     * skip the name search. An unknown field name compares as equal (0).
     */
    static int _lastSort = 0;
    /**
     * Identical ids compare as 0 before any field is read. A null field name falls back to
     * comparing names. Foreign-key fields restore both related objects and compare those, so they
     * cost two reads per comparison.
     */
    public int compareTo(DBEntity other_, String field_)
    throws IllegalArgumentException, EntityException {
    	if (!(other_ instanceof Group))
            throw new IllegalArgumentException();
        if (other_.getId() == getId()) return 0;
        if (field_ == null) 
            return getName().compareTo(other_.getName());
    
        String subField_ = null;
        // A dotted name such as "ownerId.name" is split into field "ownerId" and sub-field "name",
        // and the sub-field is passed on to the comparison of the related objects.
        int dotIndex = field_.indexOf(".");
        if (dotIndex != -1) {
            subField_ = field_.substring(dotIndex + 1);
            field_ = field_.substring(0, dotIndex);
        }
    
        Group other = (Group)other_;
        int sortField = _lastSort;
        // The loop has no break, so if two names matched, the last one would win. A name that is
        // not found leaves sortField at -1, which falls to default.
        if (!field_.equals(fields[sortField].getName())) {
            int i;
            sortField = -1;
            for (i = 0; i < fields.length; i++) {
        	if (field_.equals(fields[i].getName())) {
    		_lastSort = sortField = i;
    	    }
            }
        }
        try {
        switch (sortField) {
        case FIELD_NAME: {
            String name = this.getName();
            String nameX = other.getName();
            return compareTo(name, nameX, subField_);
        }
        case FIELD_DESCRIPTION: {
            String description = this.getDescription();
            String descriptionX = other.getDescription();
            return compareTo(description, descriptionX, subField_);
        }
        case FIELD_PARENTID: {
            Group parentId = this.getParentIdObject();
            Group parentIdX = other.getParentIdObject();
            return compareTo(parentId, parentIdX, subField_);
        }
        case FIELD_OWNERID: {
            User ownerId = this.getOwnerIdObject();
            User ownerIdX = other.getOwnerIdObject();
            return compareTo(ownerId, ownerIdX, subField_);
        }
        case FIELD_OWNERGROUPID: {
            Group ownerGroupId = this.getOwnerGroupIdObject();
            Group ownerGroupIdX = other.getOwnerGroupIdObject();
            return compareTo(ownerGroupId, ownerGroupIdX, subField_);
        }
        case FIELD_PARENTPATH: {
            String parentPath = this.getParentPath();
            String parentPathX = other.getParentPath();
            return compareTo(parentPath, parentPathX, subField_);
        }
        // Members has no case, so sorting by it, or by any unknown name, treats all groups as
        // equal.
        default: return 0;
        }
    	}
    	catch(NotFoundException x)
    	{
    		// A dangling foreign key found while sorting becomes an EntityException, which keeps
    		// the method's declared exceptions.
    		throw new EntityException("Object not found " + x.getMessage());
    	}
    }

    public static final String ROOT_PATH = "/Everyone/";
    private static Group _rootGroup = null;
    /**
     * The root is the single group whose parentId column is null. It is cached statically after
     * the first successful lookup, so later changes to the root row are not seen by this method.
     */
    static public Group getRootGroup()
        throws EntityException 
    {
        if (_rootGroup != null) return _rootGroup;
        Group g = new Group();

        Criteria rootCrit = new Criteria("parentId", null, " is ");
		Vector groups = g.find(rootCrit, null);
		// Zero roots or more than one root is an error; the cache is filled only when exactly one
		// is found.
		if (groups == null || groups.size() == 0 || groups.size() > 1)
			throw new EntityException("Error retrieving root group");
		_rootGroup = (Group)groups.elementAt(0);
		return _rootGroup;
	}
    
    
    /**
     * The order is the reverse of getParentIds: the direct parent comes first and the root last.
     * The loop stops at a group whose parentId is zero or negative.
     */
    public Vector getAllParents()
        throws EntityException
    {
        Vector parents = new Vector();
        try {
        Group parent = this.getParentIdObject();
        while (parent != null) {
        	parents.addElement(parent);
        	parent = parent.getParentIdObject();
        }
        } catch (NotFoundException ex) { 
        	throw new EntityException("Invalid parent Id in hierarchy, Group " + this.id);
        }
        return parents;
    }
    
    /**
     * Unlike the cached getMembers(), this builds User objects straight from the map rows and does
     * not use or change the members field.
     */
    public Vector getMembers(boolean all_)
        throws EntityException
    {
    	Vector maps = new UserGroupMap().find(
    		new Criteria("Groupid", new java.lang.Long(id)), null);
    	
    	int size = maps.size();
    	Vector members = new Vector();
    	
		for (int i = 0; i < size; i++) {
			UserGroupMap map = (UserGroupMap)maps.elementAt(i);
			// Each User carries only its id and the map's parameter as its profile id. It is not
			// restored, so its other fields are unset.
			User user = new User(map.getUserId());
			user.setProfileId(map.getParameter());
			members.addElement(user);
		}
		
		// With all_, descendants' members are appended as found, with no removal of duplicates. A
		// user mapped to this group and to a subgroup appears twice.
		if (all_) {
			// Add child group's members
			Vector childGroups = getAllChildren();
			for (int i = 0; i < childGroups.size(); i++) {
				Vector childMembers = ((Group)childGroups.elementAt(i)).getMembers(false);
				for (int j = 0; j < childMembers.size(); j++)
					members.addElement(childMembers.elementAt(j));
			}
		}
    	return members;
    }
    
    /**
     * This relies on stored parentPath values. Example: a group "Staff" with path "/Everyone/"
     * matches paths starting "/Everyone/Staff/".
     */
    public Vector getAllChildren()
        throws EntityException
    {
    	String pathPrefix = getParentPath() + getName() + "/%";
		return new Group().find(
			new Criteria("parentPath", pathPrefix), null);
    }
    
    /**
     * Inserts or updates the single map row for this user and group, carrying the user's profile
     * id as the map parameter.
     */
    public void addMember(User user_)
        throws EntityException
    {
        UserGroupMap map_ = new UserGroupMap();
        map_.setUserId(user_.getId());
        map_.setGroupId(getId());
	    try { 
    		// Tries to load an existing map with the user and group ids just set, through the
    		// map's unique key 1. When none is found, the new object is kept and save inserts it.
    		map_.restoreByKey(1); 
    	} catch (NotFoundException x) {
    		// ignore
    	}
		// The parameter is set after the restore, so a loaded row's old value is replaced rather
		// than kept.
		map_.setParameter(user_.getProfileId());
		map_.save();
    }

    /**
     * Deletes the map rows matching this user and group. With fromAll_, it also removes the user
     * from every descendant.
     */
    public void removeMember(User user_, boolean fromAll_)
        throws EntityException
    {
    	UserGroupMap map_ = new UserGroupMap();
    	Criteria crit = new Criteria(
    		new String[] {"userId", "groupId"},
    		new Object[] {new Long(user_.getId()), new Long(getId())});
    	map_.delete(crit);
    	if (!fromAll_) return;
    	
		// getAllChildren already returns all descendants through the path prefix, so each is
		// called with false to avoid visiting the same subtree again.
		Vector childGroups = getAllChildren();
		for (int i = 0; i < childGroups.size(); i++) {
			((Group)childGroups.elementAt(i)).removeMember(user_, false);
		}
    }
}
