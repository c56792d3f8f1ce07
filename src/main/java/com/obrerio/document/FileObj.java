/*
 * Holds one stored file or link as a database record: its metadata lives in the FileObj table
 * through the DBEntity base class, while the bytes live on disk in one file per version, named
 * filePath + id + "_" + version. The save methods pick a storage directory on the first save,
 * raise the version number, save the row and write the version file. loadData and getStream read a
 * version back, and deleteData removes version files without touching the row. Link records name
 * either another entity row (linkType plus linkId) or a URL-style type ending in a colon. Several
 * static fields are shared by all instances: SQL strings, the cache, the column map, the disk
 * root, the remote flag and the last sort index.
 */
package com.obrerio.document;

import com.obrerio.community.Group;
import com.obrerio.community.User;
import com.obrerio.entity.Cache;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.DBIterator;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityDir;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;
import com.obrerio.util.ServerProps;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

/**
 * The getters below give the base class this entity's table name, id column, field list, unique
 * keys and the static SQL, cache and column-map holders that every FileObj instance shares.
 */
public class FileObj extends DBEntity
{
    public static String _label = "FileObj";
    public static String _description = "File Object";    
    /**
     * After setName this is trimmed and at most 40 characters; together with parentId it forms the
     * only unique key.
     */
    public String name;
    public long parentId;
    public Date createdDate;
    public Date modifiedDate;
    public long ownerId;
    public long ownerGroupId;
    public long lockerId;
    public String mimeType;
    /**
     * Holds content in memory only. loadData() fills it with the latest version, and the saveData
     * overloads write it out. The ranged loadData and the stream methods leave it untouched.
     */
    public byte[] data;
    /**
     * Suffix of the newest version file on disk. The first save sets it to -1 and then raises it
     * to 0, and each save that creates a version adds one.
     */
    public int latestVersion;
    /**
     * Directory prefix ending in "/" that is built on the first save. While it is null or blank
     * the record has no stored content: loads return null and deleteData does nothing.
     */
    public String filePath;
    /**
     * Byte count of the last saved version. saveData takes it from data.length, and saveStream
     * counts the copied bytes and casts them to int.
     */
    public int fileSize;
    public String summary;
    public boolean isLink;
    public String linkType;
    /**
     * Row id of the linked entity. getLinkedObject uses it only when linkType holds no colon.
     */
    public int linkId;
    public String linkPath;
    public String description;
    /**
     * The three SQL strings are static, so once one instance sets them through the protected
     * setters, every FileObj reuses them.
     */
    private static String _insertSql = null;
    private static String _insertSubSql = null;
    private static String _selectSql = null;
    private static Cache _cache = new Cache();
    /**
     * Static column map: setColMap on any instance replaces it for all instances.
     */
    private static HashMap _colMap = null;
    /**
     * Entry positions match the FIELD_ constants below. compareTo and getNameField index this
     * array by those constants, so inserting or reordering an entry means updating the constants
     * and the compareTo switch to match.
     */
    public static EField [] fields = { 
        new EField( "name", "name", EField.TYPE_STRING, "", "Name", 40, 4,"Name", false, true, false, true, true, true, true, false, false, false, false, false),
    		new EField( "parentId", "parentId", EField.TYPE_FOREIGNKEY, "Folder", "Parent", 0, 0,"Parent folder", false, true, false, true, false, true, true, false, false, false, false, false),
    		new EField( "createdDate", "createdDate", EField.TYPE_DATE, "", "Created", 0, 0,"Date of creation", false, false, false, true, false, true, true, false, false, false, false, false),
    		new EField( "modifiedDate", "modifiedDate", EField.TYPE_DATE, "", "Modified", 0, 0,"Date of modification", false, false, false, true, false, true, true, false, false, false, false, false),
    		new EField( "ownerId", "ownerId", EField.TYPE_FOREIGNKEY, "User", "Owner", 0, 0,"Owner", false, true, false, true, false, true, true, false, false, false, false, false),
    		new EField( "ownerGroupId", "ownerGroupId", EField.TYPE_FOREIGNKEY, "Group", "Owner Group", 0, 0,"Owner group (usually adminGroup)", false, true, false, true, false, true, true, false, false, false, false, false),
    		new EField( "lockerId", "lockerId", EField.TYPE_FOREIGNKEY, "User", "Locker", 0, 0,"User locking the file", false, true, false, true, false, true, true, false, false, false, false, false),
    		new EField( "mimeType", "mimeType", EField.TYPE_STRING, "", "MimeType", 64, 0,"Mime type", false, true, false, true, false, true, true, false, false, false, false, false),
    		new EField( "data", "data", EField.TYPE_BLOB, "", "Data", 0, 0,"File data", false, false, false, false, false, false, false, false, false, false, false, false),
    		new EField( "latestVersion", "latestVersion", EField.TYPE_INT, "", "Version", 0, 0,"Latest version number", false, false, false, true, false, false, false, false, false, false, false, false),
    		new EField( "filePath", "filePath", EField.TYPE_STRING, "", "File Path", 255, 0,"File path (on disk)", false, false, false, false, false, false, false, false, false, false, false, false),
    		new EField( "fileSize", "fileSize", EField.TYPE_INT, "", "File Size", 0, 0,"File size (in bytes)", false, false, false, true, false, false, true, false, false, false, false, false),
    		new EField( "summary", "summary", EField.TYPE_STRING, "", "Summary", 512, 0,"File summary", false, true, false, false, false, true, false, false, false, false, false, false),
    		new EField( "isLink", "isLink", EField.TYPE_BOOLEAN, "", "Is a Link", 0, 0,"Is a link", false, true, false, true, false, true, true, false, false, false, false, false),
    		new EField( "linkType", "linkType", EField.TYPE_LISTVALUE, "Linked Objects", "LinkType", 64, 0,"Linktype (entity/http: etc)", false, true, false, true, false, true, true, false, false, false, false, false),
    		new EField( "linkId", "linkId", EField.TYPE_INT, "", "Link Id", 0, 0,"Link id", false, true, false, false, false, true, true, false, false, false, false, false),
    		new EField( "linkPath", "linkPath", EField.TYPE_STRING, "", "linkPath", 255, 0,"Link path", false, true, false, false, false, true, true, false, false, false, false, false),
    		new EField( "description", "description", EField.TYPE_STRING, null, "Description", 128, 0,"Description", false, true, false, false, false, true, true, false, false, false, false, false)
    };
    public static final int FIELD_NAME = 0;
    public static final int FIELD_PARENTID = 1;
    public static final int FIELD_CREATEDDATE = 2;
    public static final int FIELD_MODIFIEDDATE = 3;
    public static final int FIELD_OWNERID = 4;
    public static final int FIELD_OWNERGROUPID = 5;
    public static final int FIELD_LOCKERID = 6;
    public static final int FIELD_MIMETYPE = 7;
    public static final int FIELD_DATA = 8;
    public static final int FIELD_LATESTVERSION = 9;
    public static final int FIELD_FILEPATH = 10;
    public static final int FIELD_FILESIZE = 11;
    public static final int FIELD_SUMMARY = 12;
    public static final int FIELD_ISLINK = 13;
    public static final int FIELD_LINKTYPE = 14;
    public static final int FIELD_LINKID = 15;
    public static final int FIELD_LINKPATH = 16;
    public static final int FIELD_DESCRIPTION = 17;
    
    /**
     * The single key pairs name with parentId, so one folder cannot hold two records with the same
     * name. getUniqueKeyValue(1) builds its string form.
     */
    public static final int [][] _uniqueKeys = {
        { FIELD_NAME, FIELD_PARENTID },
    };
    /**
     * Leaves every field at its default, including null dates. saveData or saveStream fills in the
     * dates on the first save.
     */
    public FileObj()
    {
        super();
        initEntity();
    }
    /**
     * Sets only the id. The other fields stay empty until restore loads the row.
     */
    public FileObj(long id_)
    {
        super();
        id =  id_;
        initEntity();
    }
    /**
     * Only this constructor stamps both dates with the current time. String arguments go through
     * the setters, so they are trimmed and cut to their column lengths.
     */
    public FileObj( String name_, long parentId_, long ownerId_, long ownerGroupId_, long lockerId_, String mimeType_, byte[] data_, int latestVersion_, String filePath_, int fileSize_, String summary_, boolean isLink_, String linkType_, int linkId_, String linkPath_, String description_) 
    {
        super();
        setName( name_);
        setParentId( parentId_);
        createdDate = new Date();
        modifiedDate = new Date();
        setOwnerId( ownerId_);
        setOwnerGroupId( ownerGroupId_);
        setLockerId( lockerId_);
        setMimeType( mimeType_);
        setData( data_);
        setLatestVersion( latestVersion_);
        setFilePath( filePath_);
        setFileSize( fileSize_);
        setSummary( summary_);
        setIsLink( isLink_);
        setLinkType( linkType_);
        setLinkId( linkId_);
        setLinkPath( linkPath_);
        setDescription( description_);
        initEntity();               
    }
    /**
     * Sets only name and parent. Both dates stay null until the first saveData or saveStream.
     */
    public FileObj( String name_, long parentId_) 
    {
        super();
        setName( name_);
        setParentId( parentId_);
        initEntity();               
    }
    /**
     * Each constructor calls this last, so the overridden init below runs after the fields are
     * set.
     */
    protected void initEntity() 
    {
        init();
    }
    public EField [] getEFields()
        { return fields; }
    public String getEntityName()
        { return "FileObj"; }
    public String getTableName()
        { return "FileObj"; }
    public String getIdColName()
        { return "id"; }
    public int[][] getUniqueKeys()
        { return _uniqueKeys; }
    public Cache getCache()
        { return _cache; }
    public HashMap getColMap()
        { return _colMap; }
    public void setColMap( HashMap aColMap)
        { _colMap = aColMap; }
    public String getName()
        { return name; }
    public String getName(String aDefault)
        { if(name==null) return aDefault; return name; }
    /**
     * Trims first and then truncates, so "  report  " becomes "report" and a 50-character name
     * keeps its first 40 characters. A null value is stored as null. The other string setters
     * follow the same pattern with their own lengths: 64, 255, 512 and 128.
     */
    public void setName( String value) 
        {
            if(value != null) { value = value.trim(); }
            if(value != null && value.length()>40) { value = value.substring(0, 40);}
            name = value;
        }    public long getParentId()
        { return parentId; }
    public void setParentId( long parentId_) 
        {parentId = parentId_;}
    /**
     * An id of zero or less means no parent and gives "". Otherwise the name is looked up through
     * a fresh Folder instance.
     */
    public String getParentIdStr() 
        { if(parentId<=0) return ""; return (new Folder()).getNameForId(parentId); }
    /**
     * Returns null when no parent is set. Otherwise it builds and restores a new Folder on every
     * call, so repeated calls reload the row each time.
     */
    public Folder getParentIdObject() throws EntityException,NotFoundException {if(parentId<=0) return null; Folder parentIdObject = new Folder( parentId); parentIdObject.restore(); return parentIdObject; }
    public Date getCreatedDate()
        { return createdDate; }
    public void setCreatedDate( Date createdDate_) 
        {createdDate = createdDate_;}
    public String getCreatedDateStr() 
        { if(createdDate==null) return ""; return dateTimeStr(createdDate); }
    public Date getModifiedDate()
        { return modifiedDate; }
    public void setModifiedDate( Date modifiedDate_) 
        {modifiedDate = modifiedDate_;}
    public String getModifiedDateStr() 
        { if(modifiedDate==null) return ""; return dateTimeStr(modifiedDate); }
    public long getOwnerId()
        { return ownerId; }
    public void setOwnerId( long ownerId_) 
        {ownerId = ownerId_;}
    /**
     * The same rule as the parent helpers: ids of zero or less give "" or null, and any other id
     * is looked up or restored from the User table.
     */
    public String getOwnerIdStr() 
        { if(ownerId<=0) return ""; return (new User()).getNameForId(ownerId); }
    public User getOwnerIdObject() throws EntityException,NotFoundException {if(ownerId<=0) return null; User ownerIdObject = new User( ownerId); ownerIdObject.restore(); return ownerIdObject; }
    public long getOwnerGroupId()
        { return ownerGroupId; }
    public void setOwnerGroupId( long ownerGroupId_) 
        {ownerGroupId = ownerGroupId_;}
    public String getOwnerGroupIdStr() 
        { if(ownerGroupId<=0) return ""; return (new Group()).getNameForId(ownerGroupId); }
    /**
     * The group counterpart of the owner helpers: null for an unset id, otherwise a freshly
     * restored Group.
     */
    public Group getOwnerGroupIdObject() throws EntityException,NotFoundException {if(ownerGroupId<=0) return null; Group ownerGroupIdObject = new Group( ownerGroupId); ownerGroupIdObject.restore(); return ownerGroupIdObject; }
    public long getLockerId()
        { return lockerId; }
    public void setLockerId( long lockerId_) 
        {lockerId = lockerId_;}
    public String getLockerIdStr() 
        { if(lockerId<=0) return ""; return (new User()).getNameForId(lockerId); }
    /**
     * The locker is a User like the owner. An unset lockerId returns null without any lookup.
     */
    public User getLockerIdObject() throws EntityException,NotFoundException {if(lockerId<=0) return null; User lockerIdObject = new User( lockerId); lockerIdObject.restore(); return lockerIdObject; }
    public String getMimeType()
        { return mimeType; }
    public String getMimeType(String aDefault)
        { if(mimeType==null) return aDefault; return mimeType; }
    /**
     * The 64-character cut matches the length declared for mimeType in fields. isImage, isAudio
     * and isVideo read this value.
     */
    public void setMimeType( String value) 
        {
            if(value != null) { value = value.trim(); }
            if(value != null && value.length()>64) { value = value.substring(0, 64);}
            mimeType = value;
        }    public byte[] getData()
        { return data; }
    public void setData( byte[] data_) 
        {data = data_;}
    public int getLatestVersion()
        { return latestVersion; }
    public void setLatestVersion( int latestVersion_) 
        {latestVersion = latestVersion_;}
    public String getFilePath()
        { return filePath; }
    public String getFilePath(String aDefault)
        { if(filePath==null) return aDefault; return filePath; }
    public void setFilePath( String value) 
        {
            if(value != null) { value = value.trim(); }
            if(value != null && value.length()>255) { value = value.substring(0, 255);}
            filePath = value;
        }    public int getFileSize()
        { return fileSize; }
    public void setFileSize( int fileSize_) 
        {fileSize = fileSize_;}
    public String getSummary()
        { return summary; }
    public String getSummary(String aDefault)
        { if(summary==null) return aDefault; return summary; }
    public void setSummary( String value) 
        {
            if(value != null) { value = value.trim(); }
            if(value != null && value.length()>512) { value = value.substring(0, 512);}
            summary = value;
        }    public boolean getIsLink()
        { return isLink; }
    public void setIsLink( boolean isLink_) 
        {isLink = isLink_;}
    public String getLinkType()
        { return linkType; }
    public String getLinkType(String aDefault)
        { if(linkType==null) return aDefault; return linkType; }
    /**
     * linkType decides link handling: a value whose first colon is its last character counts as a
     * URL in isURL, and a value with no colon is treated as an entity name in getLinkedObject.
     */
    public void setLinkType( String value) 
        {
            if(value != null) { value = value.trim(); }
            if(value != null && value.length()>64) { value = value.substring(0, 64);}
            linkType = value;
        }    public int getLinkId()
        { return linkId; }
    public void setLinkId( int linkId_) 
        {linkId = linkId_;}
    public String getLinkPath()
        { return linkPath; }
    public String getLinkPath(String aDefault)
        { if(linkPath==null) return aDefault; return linkPath; }
    public void setLinkPath( String value) 
        {
            if(value != null) { value = value.trim(); }
            if(value != null && value.length()>255) { value = value.substring(0, 255);}
            linkPath = value;
        }    public String getDescription()
        { return description; }
    public String getDescription(String aDefault)
        { if(description==null) return aDefault; return description; }
    public void setDescription( String value) 
        {
            if(value != null) { value = value.trim(); }
            if(value != null && value.length()>128) { value = value.substring(0, 128);}
            description = value;
        }    public EField getNameField() 
        { return fields[FIELD_NAME]; }
    public String getEntityLabel() 
        { return _label; }
    public String getEntityDescription() 
        { return _description; }
    /**
     * These accessors read and write the static SQL strings, so the values are shared across
     * instances rather than kept per object.
     */
    protected String getInsertSql()
        { return _insertSql; }
    protected String getSelectSql()
        { return _selectSql; }
    protected String getInsertSubSql()
        { return _insertSubSql; }
    protected void setInsertSql( String sql_)
        { _insertSql = sql_; }
    protected void setSelectSql( String sql_)
        {_selectSql = sql_; }
    protected void setInsertSubSql( String sql_)
        { _insertSubSql = sql_; }
    /**
     * Key 1 is name and parent id joined with a "/", so "report" in folder 12 gives
     * "report/12". Every other number in range returns null.
     */
    public String getUniqueKeyValue(int keyNum_) 
        {
            if(_uniqueKeys==null || keyNum_ > _uniqueKeys.length) 
            {
                throw new IllegalArgumentException("No such unique key: " + keyNum_);
            }
            if(keyNum_ == 1) 
            { 
                return ""+name+"/"+parentId;
            }
            if(keyNum_ == 2) 
            { 
                return null;
            }
            return null;
        }
    /**
     * Finds Article rows whose image1 column holds this record's id, with no sort order or
     * iterator.
     */
    public Vector getArticlesByImage1() throws EntityException
        { return getArticlesByImage1( null, null); }
    /**
     * orderBy goes into the Criteria as its sort fields, and itr is passed straight to find.
     */
    public Vector getArticlesByImage1( String [] orderBy, DBIterator itr) throws EntityException
        { Criteria crit = new Criteria( "image1", new Long(id)); crit.sortFields=orderBy; return new Article().find( crit, itr); }
    public Vector getArticlesByImage2() throws EntityException
        { return getArticlesByImage2( null, null); }
    /**
     * Same as the image1 lookup, but it matches Article rows on their image2 column.
     */
    public Vector getArticlesByImage2( String [] orderBy, DBIterator itr) throws EntityException
        { Criteria crit = new Criteria( "image2", new Long(id)); crit.sortFields=orderBy; return new Article().find( crit, itr); }
    static int _lastSort = 0;
    /**
     * First checks the type, then treats equal ids as equal before any field is read. A null field
     * name compares by name. Otherwise the field is resolved to an index and dispatched by the
     * switch below.
     */
    public int compareTo( DBEntity other_, String field_) throws IllegalArgumentException,EntityException 
        {
            if(!( other_ instanceof FileObj)) 
            {
                throw new IllegalArgumentException();
            }
            if(other_.getId() == getId()) 
            {
                return 0;
            }
            if(field_ == null) 
            {
                 return getName().compareTo( other_.getName());
            }
            // A dotted name is split at its first dot: "ownerId.name" becomes field "ownerId" and
            // subField "name", and the subField goes to the helper compareTo for the related
            // objects.
            int dotIndex = field_.indexOf(".");
            String subField_ = null;
            if(dotIndex != -1) 
            {
                subField_ = field_.substring(dotIndex+1);
                field_ = field_.substring(0, dotIndex);
            }
            // The last matched field index is kept in a shared static, so repeated sorts on one
            // field skip the name search. A name matching no field compares as equal (0).
            int sortField = _lastSort;
            if(!field_.equals( fields[sortField].getName())) 
            {
                sortField = -1;
                for(int i=0; i< fields.length; i++) 
                {
                    if(field_.equals( fields[i].getName())) 
                    {
                        sortField = i;
                        _lastSort = i;
                    }
                }
            }
            // The reference cases restore rows from storage, so a missing Folder, User or Group
            // raises NotFoundException, which is rethrown as EntityException.
            try 
            {
                switch (sortField) 
                {
                    case FIELD_NAME:
                    {
                        String name = this.getName();
                        String nameX = ((FileObj)other_).getName();
                        return compareTo( name, nameX, subField_);
                    }
                    case FIELD_PARENTID:
                    {
                        // Both parent Folders are loaded from the database on every comparison, so
                        // sorting n records on parentId performs many restores.
                        Folder parentId = this.getParentIdObject();
                        Folder parentIdX = ((FileObj)other_).getParentIdObject();
                        return compareTo( parentId, parentIdX, subField_);
                    }
                    case FIELD_CREATEDDATE:
                    {
                        Date createdDate = this.getCreatedDate();
                        Date createdDateX = ((FileObj)other_).getCreatedDate();
                        return compareTo( createdDate, createdDateX, subField_);
                    }
                    case FIELD_MODIFIEDDATE:
                    {
                        Date modifiedDate = this.getModifiedDate();
                        Date modifiedDateX = ((FileObj)other_).getModifiedDate();
                        return compareTo( modifiedDate, modifiedDateX, subField_);
                    }
                    case FIELD_OWNERID:
                    {
                        User ownerId = this.getOwnerIdObject();
                        User ownerIdX = ((FileObj)other_).getOwnerIdObject();
                        return compareTo( ownerId, ownerIdX, subField_);
                    }
                    case FIELD_OWNERGROUPID:
                    {
                        Group ownerGroupId = this.getOwnerGroupIdObject();
                        Group ownerGroupIdX = ((FileObj)other_).getOwnerGroupIdObject();
                        return compareTo( ownerGroupId, ownerGroupIdX, subField_);
                    }
                    case FIELD_LOCKERID:
                    {
                        User lockerId = this.getLockerIdObject();
                        User lockerIdX = ((FileObj)other_).getLockerIdObject();
                        return compareTo( lockerId, lockerIdX, subField_);
                    }
                    case FIELD_MIMETYPE:
                    {
                        String mimeType = this.getMimeType();
                        String mimeTypeX = ((FileObj)other_).getMimeType();
                        return compareTo( mimeType, mimeTypeX, subField_);
                    }
                    case FIELD_DATA:
                    {
                        byte[] data = this.getData();
                        byte[] dataX = ((FileObj)other_).getData();
                        return compareTo( data, dataX, subField_);
                    }
                    case FIELD_LATESTVERSION:
                    {
                        int latestVersion = this.getLatestVersion();
                        int latestVersionX = ((FileObj)other_).getLatestVersion();
                        return compareTo( latestVersion, latestVersionX, subField_);
                    }
                    case FIELD_FILEPATH:
                    {
                        String filePath = this.getFilePath();
                        String filePathX = ((FileObj)other_).getFilePath();
                        return compareTo( filePath, filePathX, subField_);
                    }
                    case FIELD_FILESIZE:
                    {
                        int fileSize = this.getFileSize();
                        int fileSizeX = ((FileObj)other_).getFileSize();
                        return compareTo( fileSize, fileSizeX, subField_);
                    }
                    case FIELD_SUMMARY:
                    {
                        String summary = this.getSummary();
                        String summaryX = ((FileObj)other_).getSummary();
                        return compareTo( summary, summaryX, subField_);
                    }
                    case FIELD_ISLINK:
                    {
                        boolean isLink = this.getIsLink();
                        boolean isLinkX = ((FileObj)other_).getIsLink();
                        return compareTo( isLink, isLinkX, subField_);
                    }
                    case FIELD_LINKTYPE:
                    {
                        String linkType = this.getLinkType();
                        String linkTypeX = ((FileObj)other_).getLinkType();
                        return compareTo( linkType, linkTypeX, subField_);
                    }
                    case FIELD_LINKID:
                    {
                        int linkId = this.getLinkId();
                        int linkIdX = ((FileObj)other_).getLinkId();
                        return compareTo( linkId, linkIdX, subField_);
                    }
                    case FIELD_LINKPATH:
                    {
                        String linkPath = this.getLinkPath();
                        String linkPathX = ((FileObj)other_).getLinkPath();
                        return compareTo( linkPath, linkPathX, subField_);
                    }
                    case FIELD_DESCRIPTION:
                    {
                        String description = this.getDescription();
                        String descriptionX = ((FileObj)other_).getDescription();
                        return compareTo( description, descriptionX, subField_);
                    }
                }
            } 
            catch(NotFoundException x) 
            {
                throw new EntityException( "Object not found " + x.getMessage());
            }
            // Reached only when no field matched, so an unknown sort field leaves the order
            // unchanged.
            return 0;
        }
    /**
     * Read from the FileStoreRoot property on the first save that needs a directory, then reused
     * by every instance.
     */
    private static String _diskRoot = null;
    /**
     * Stays null until the first init, which lets the property read happen once per class.
     */
    private static Boolean remote = null;
    /**
     * The first instance reads remoteFileServer once. Any exception during that read leaves the
     * flag false, and later instances skip the read.
     */
    protected void init() 
        {
            super.init();
            if(remote == null) 
            {
                boolean remoteFileServer = false;
                try 
                {
                    remoteFileServer = ServerProps.getDefaultInstance().getBoolean("remoteFileServer");
                } 
                catch(Exception x) {}
                remote = new Boolean( remoteFileServer);
            }
        }
    /**
     * Loads the whole latest version and also stores it in data, unlike the ranged overload.
     */
    public byte[] loadData() throws IOException,FileAccessException {
        data = loadData(0,0,0);
        return data;
    }

    /**
     * offset_ skips bytes, a length_ of 0 means read to the end, and a version_ of 0 means
     * latestVersion. Returns null when no content has been saved.
     */
    public byte[] loadData(int offset_, int length_, int version_) throws IOException, FileAccessException
    {
        BufferedInputStream filein = null;
        if (filePath == null || filePath.trim().length() == 0)
            return null;

        // filePath already ends in "/", so a filePath of "/files/45/", id 17 and latestVersion 3
        // give "/files/45/17_3".
        String fileName = filePath + getId();
        // Because 0 selects latestVersion, the "_0" file is read only when latestVersion is 0.
        if (version_ != 0)
            fileName = fileName + "_" + version_;
        else
            fileName = fileName + "_" + latestVersion;

        try
        {
            File file = new File( fileName);
            long totalLen = file.length();
            filein = new BufferedInputStream( new FileInputStream( file));
            int bytes = 0;
            // For a 1000-byte file, a length_ of 300 reads 300 bytes, while a length_ of 0 or 5000
            // reads all 1000.
            int len = (int) totalLen;
            if(length_ != 0 && length_ < totalLen)
                len = length_;

            byte[] inbuf = new byte[len];
            if(offset_ > 0)
            {
                filein.skip(offset_);
            }
            bytes = filein.read(inbuf, 0, len);
            // A short read is copied into an exact-size array, so callers can rely on the array
            // length as the byte count. Reading 1000 after skipping 200 gives an 800-byte array,
            // and an offset at or past the end (read gives -1) an empty one.
            if(bytes < len)
            {
                byte [] smallBuf = new byte[Math.max(bytes, 0)];
                for(int i=0; i< smallBuf.length; i++)
                {
                    smallBuf[i] = inbuf[i];
                }
                inbuf =smallBuf;
            }
            return inbuf;
        }
        finally
        {
            // The finally block closes the stream even when a read throws.
            if(filein != null)
                filein.close();
        }
    }

    /**
     * Opens the chosen version with the same naming and version-0 rule as loadData. The caller
     * owns the returned stream and must close it. A missing file surfaces as
     * FileNotFoundException.
     */
    public InputStream getStream(int version_) throws IOException, FileAccessException
    {
        BufferedInputStream filein = null;
        if (filePath == null || filePath.trim().length() == 0)
            return null;

        String fileName = filePath + getId();
		  if (version_ != 0)
		    fileName = fileName + "_" + version_;
		  else
		    fileName = fileName + "_" + latestVersion;

        File file = new File( fileName);
        filein = new BufferedInputStream( new FileInputStream( file));

        return filein;
    }

    /**
     * Writes the in-memory data as a new version and refuses when nothing is loaded or set.
     */
    public void saveData() throws EntityException,IOException,FileAccessException 
        {
            if(data == null) 
            {
                throw new EntityException("No File data");
            }
            saveData( data);
        }
    /**
     * Like the no-argument form, but the caller decides whether to create a new version or
     * overwrite the latest one.
     */
    public void saveData( boolean newVersion_) throws EntityException,IOException,FileAccessException 
        {
            if(data == null) 
            {
                throw new EntityException("No File data");
            }
            saveData( data, newVersion_);
        }

    /**
     * Always creates a new version.
     */
    public void saveData( byte [] data_) throws EntityException,IOException,FileAccessException 
    {
        saveData( data_, true);
    }

    /**
     * Fills in directory and version, stamps the dates and size, saves the row, then writes the
     * bytes to filePath + id + "_" + latestVersion.
     */
    public void saveData( byte [] data_, boolean createVersion_) throws EntityException,IOException,FileAccessException 
    {
        // A null argument keeps the current data, so a later save can reuse previously loaded
        // bytes.
        if(data_ != null)
        {
            data = data_;
        }
        if(data == null) 
        {
            throw new EntityException("No File data");
        }
        // First save only: picks a per-day directory, starts versions at 0 and creates the
        // directory if it is missing.
        if (filePath == null || filePath.trim().length() == 0)
        {
           if(_diskRoot == null) 
            {
                _diskRoot = ServerProps.getDefaultInstance().getString("FileStoreRoot");
            } 
            Calendar cal = Calendar.getInstance();
            // Day of year runs from 1 to 366, so a root of "/var/files/" on day 45 gives
            // "/var/files/45/". The same day in different years shares one directory.
            int day = cal.get( cal.DAY_OF_YEAR);
                filePath = _diskRoot + day + "/";
            // Starting at -1 lets the forced increment below make the first version 0.
            latestVersion = -1; /* Start at zero */
            createVersion_ = true;  /* First always creates a version */
            File directory = new File(filePath);
            if(!directory.exists()) directory.mkdirs();
            }
            // When no version is created, the write below overwrites the current latest version
            // file in place.
            if(createVersion_) 
            {
                latestVersion ++;
            }
        modifiedDate = new Date();
        if(createdDate == null) 
        {
            createdDate = modifiedDate;
        }
        fileSize = data.length;
        // The row is saved before the write because the file name needs getId(), and a new record
        // gets its id here.
        save();
        String fileName = filePath + getId() + "_" + latestVersion;
        FileOutputStream fileout = null;
        try 
        {
            File file = new File( fileName);
            fileout = new FileOutputStream(file);
            fileout.write(data);
        } 
        finally 
        {
            if(fileout != null) 
                fileout.close();
        }
    }

    /**
     * Stream form of saveData. It uses the same first-save path and version rules, but here the
     * file is written before the row is saved (a new object's row is saved first, for its id). A
     * null stream throws before any state changes.
     */
    public void saveStream( InputStream instream_, boolean createVersion_) throws EntityException,IOException,FileAccessException 
    {
        if(instream_ == null)
        {
            throw new EntityException("No File data");
        }
        if (filePath == null || filePath.trim().length() == 0)
        {
            if(_diskRoot == null)
            {
                _diskRoot = ServerProps.getDefaultInstance().getString("FileStoreRoot");
            } 
            Calendar cal = Calendar.getInstance();
            int day = cal.get( cal.DAY_OF_YEAR);
            filePath = _diskRoot + day + "/";
            latestVersion = -1; /* Start at zero */
            createVersion_ = true;  /* First always creates a version */
            File directory = new File(filePath);
            if(!directory.exists()) directory.mkdirs();
        }
        
        if(createVersion_)
        {
            latestVersion ++;
        }
        // Only a record without an id is saved before the copy, because the file name needs that
        // id.
        if(getId() <= 0)
            save();
        String fileName = filePath + getId() + "_" + latestVersion;
        FileOutputStream fileout = null;
        try 
        {
            long size = 0;
            File file = new File( fileName);
            fileout = new FileOutputStream(file);
            // Copies in 8 KB chunks and counts the bytes, so the whole stream never has to fit in
            // memory.
            byte[] buffer = new byte[8192];
            int length = -1;
            while ((length = instream_.read(buffer)) != -1) 
            {
                size = length + size;
                fileout.write(buffer, 0, length);
            }
            // The dates and size are set only after a full copy, and the second save stores them.
            // A failed copy skips this save.
            modifiedDate = new Date();
            if(createdDate == null)
            {
                createdDate = modifiedDate;
            }
            fileSize = (int)size;
            save();
        }
        finally
        {
            // Only the output file is closed here, so the caller stays responsible for closing
            // instream_.
            if(fileout != null)
                fileout.close();
        }
    }
    /**
     * A version of 0 deletes every version from _0 up to latestVersion.
     */
    public void deleteData() throws EntityException,IOException,FileAccessException 
        { deleteData( 0); }
    /**
     * With latestVersion 3, deleteData() removes _0 through _3, and deleteData(2) removes only _2.
     * The row, filePath and latestVersion stay unchanged.
     */
    public void deleteData( int version_) throws EntityException,IOException,FileAccessException 
        {
            if(filePath == null || filePath.trim().length() == 0)
                {
                    return; /* no data */
            }
            int delVersion = latestVersion;
            if(version_ != 0) delVersion = version_;
                for(int i=version_; i<= delVersion; i++) {
                    String fileName = filePath + getId() + "_" + i;
                    System.out.println( "Deleting file " + fileName);
                    File file = new File( fileName);
                    // File.delete reports failure by returning false, so a missing version file is
                    // skipped without an error.
                    file.delete();
            }
        }

    public boolean isLink()
    {
        return getIsLink();
    }

    /**
     * The mime-type check ignores case, so both "image/png" and "Image/PNG" count as images.
     */
    public boolean isImage() 
        {
            if(getMimeType() != null && getMimeType().toLowerCase().startsWith("image"))
                return true;
            return false;
        }
    /**
     * True only when the first colon is the last character: "http:" qualifies, while "entity" and
     * "a:b:" do not.
     */
    public boolean isURL() 
        {
            if(getIsLink() && getLinkType()!=null && getLinkType().indexOf(":") == getLinkType().length() - 1)
                return true;
            return false;
        }

    public boolean isAudio()
        {
            if(getMimeType() != null && getMimeType().toLowerCase().startsWith("audio"))
            return true;
            return false;
        }

    public boolean isVideo()
        {
            if(getMimeType() != null && getMimeType().toLowerCase().startsWith("video"))
                return true;
            return false;
        }

    /**
     * For entity links, linkType names the entity: EntityDir supplies its package, the class is
     * built by reflection and the row is restored by linkId.
     */
    public DBEntity getLinkedObject()
        {
            if(!isLink()) return null;
            // Any colon marks a URL-style link, which has no entity to load.
            if(getLinkType().indexOf(":") != -1) return null; // URL Link
            String entityName = getLinkType();
            try 
            {
                // find the linked object
                EntityDir entity = (EntityDir)(new EntityDir()).restore( entityName);
                entityName = entity.getEntityPackage() + "." + entityName;
                DBEntity object = (DBEntity)Class.forName( entityName).newInstance();
                return object.restore( getLinkId());
            }
            catch(Exception x) 
            {
                System.out.println( "Exception getting linked object: " + x);
                return null;
            }
        }
        /**
         * Builds the folder chain from the parent's own path plus its name: if the parent is
         * "docs" and its getParentPath gives "home/", the result is "home/docs/". A parentId of 0
         * gives "", and any failure gives null.
         */
        public String getParentPath()
        {
            if(parentId == 0)
                return "";
            try 
            {
                Folder parent = getParentIdObject();
                return parent.getParentPath() + parent.getName() + "/";
            }
            catch(Exception x) 
            {
                return null;
            }
        }
}
