/*
 * Extends the file object with article columns: author, two image references, keywords, publish
 * date, title and a list-valued field. Inherited columns are described by the base class's fields
 * array and these seven by subFields, paired with the sub table name and base class name returned
 * here. Statics hold SQL strings, a cache and a column map shared by every Article. Constructors
 * set values through setters, which trim and length-limit strings, and call initEntity last.
 * compareTo searches both arrays, numbering sub fields after the inherited ones so one switch
 * covers all 24 cases.
 */
package com.obrerio.document;

import com.obrerio.community.Group;
import com.obrerio.community.User;
import com.obrerio.entity.Cache;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;

import java.util.HashMap;

public class Article
    extends com.obrerio.document.FileObj
{
    /**
     * Static, so shared by every Article and returned by getEntityLabel.
     */
    public static String _label = "article";
    public static String _description = "Article or news story";

    public String author;
    public long image1;
    public long image2;
    public String keywords;
    public java.util.Date publishDate;
    public String title;
    public String testing;

    /**
     * Constructor for a new entity.
     */
    public Article()
    {
        initEntity();
    }


    /**
     * Constructor for an entity which already exists.
     * Since this is the primary key constructor, it does
     * not assign the object a new unique identifier.
     */
    public Article(long id_)
    {
        // Only the id is set before initEntity; every other field keeps its Java default.
        id = id_;
        initEntity();
    }


    /**
     * Constructor taking a value for every field.
     */
    public Article(
        String name_,
        long parentId_,
        long ownerId_,
        long ownerGroupId_,
        long lockerId_,
        String mimeType_,
        byte[] data_,
        int latestVersion_,
        String filePath_,
        int fileSize_,
        String summary_,
        boolean isLink_,
        String linkType_,
        int linkId_,
        String linkPath_,
        String author_, 
        long image1_,
        long image2_,
        String keywords_,
        java.util.Date publishDate_, 
        String title_, 
        String testing_
    )
    {
        // Base columns are set first, then Article columns, and initEntity runs only after all
        // values are in place.
        setName(name_);
        setParentId(parentId_);
        // Created and modified dates on new objects default to now
        createdDate = new java.util.Date();
        modifiedDate = new java.util.Date();
        setOwnerId(ownerId_);
        setOwnerGroupId(ownerGroupId_);
        setLockerId(lockerId_);
        setMimeType(mimeType_);
        setData(data_);
        setLatestVersion(latestVersion_);
        setFilePath(filePath_);
        setFileSize(fileSize_);
        setSummary(summary_);
        setIsLink(isLink_);
        setLinkType(linkType_);
        setLinkId(linkId_);
        setLinkPath(linkPath_);
        setAuthor(author_);
        setImage1(image1_);
        setImage2(image2_);
        setKeywords(keywords_);
        setPublishDate(publishDate_);
        setTitle(title_);
        setTesting(testing_);
        initEntity();
    }
    

    /**
     * Returns only the Article columns; the inherited ones come from fields.
     */
    public EField[] getSubEFields()
    {
        return subFields;
    }


    public String getEntityName()
    {
        return "Article";
    }


    public String getSubTableName()
    {
        return "Article";
    }


    /**
     * Names the class whose columns sit in fields, apart from the Article columns kept under
     * getSubTableName.
     */
    public String getBaseClassName()
    {
        return "FileObj";
    }


    public String getIdColName()
    {
        return "id";
    }


    public int[][] getUniqueKeys()
    {
        // Always null, since Article declares no unique keys of its own.
        return _uniqueKeys;
    }


    /**
     * This static Cache belongs to Article and is shared by every Article instance.
     */
    public Cache getCache()
    {
        return _cache;
    }

    public HashMap getColMap()
    {
        return _colMap;
    }

    public void setColMap(HashMap aColMap)
    {
        _colMap = aColMap;
    }

    

    public String getAuthor()
    {
        return author;
    }

    public String getAuthor(String aDefault)
    {
        if (author==null) return aDefault;
        return author;
    }

    /**
     * Null stays null; otherwise the text is trimmed, then cut to 64 characters, so a 70-character
     * author keeps its first 64.
     */
    public void setAuthor(String str_)
    {
        if (str_ != null)
            str_ = str_.trim();

        if (str_ != null  &&  str_.length() > 64)
            str_ = str_.substring(0, 64);

        author = str_;
    }

    

    public long getImage1()
    {
        return image1;
    }

    public void setImage1(long image1_)
    {
        image1 = image1_;
    }

    /**
     * Image ids of 0 or less mean no image and give an empty string; otherwise a blank FileObj
     * looks up the name for the id.
     */
    public String getImage1Str()
    {
        if (image1 <= 0)
            return "";
        return new FileObj().getNameForId(image1);
    }


    public FileObj getImage1Object()
        throws
            EntityException,
            NotFoundException
    {
        // Returns null rather than throwing when no image is set; a set id is loaded by restore(),
        // whose exceptions reach the caller.
        if (image1 <= 0)
            return null;
        FileObj ret = new FileObj(image1);
        ret.restore();
        return ret;
    }

    

    

    public long getImage2()
    {
        return image2;
    }

    public void setImage2(long image2_)
    {
        image2 = image2_;
    }

    public String getImage2Str()
    {
        if (image2 <= 0)
            return "";
        return new FileObj().getNameForId(image2);
    }


    public FileObj getImage2Object()
        throws
            EntityException,
            NotFoundException
    {
        // Same rule as getImage1Object, applied to the second image.
        if (image2 <= 0)
            return null;
        FileObj ret = new FileObj(image2);
        ret.restore();
        return ret;
    }

    

    public String getKeywords()
    {
        return keywords;
    }

    public String getKeywords(String aDefault)
    {
        if (keywords==null) return aDefault;
        return keywords;
    }

    /**
     * Same rule as setAuthor with a 255-character limit.
     */
    public void setKeywords(String str_)
    {
        if (str_ != null)
            str_ = str_.trim();

        if (str_ != null  &&  str_.length() > 255)
            str_ = str_.substring(0, 255);

        keywords = str_;
    }

    

    public java.util.Date getPublishDate()
    {
        return publishDate;
    }

    public void setPublishDate(java.util.Date publishDate_)
    {
        publishDate = publishDate_;
    }

    public String getPublishDateStr()
    {
        // A missing publish date gives an empty string instead of passing null to dateTimeStr.
        if (publishDate == null)
            return "";
        return dateTimeStr(publishDate);
    }

    

    public String getTitle()
    {
        return title;
    }

    public String getTitle(String aDefault)
    {
        if (title==null) return aDefault;
        return title;
    }

    /**
     * Trimmed, then cut to 255 characters, like keywords.
     */
    public void setTitle(String str_)
    {
        if (str_ != null)
            str_ = str_.trim();

        if (str_ != null  &&  str_.length() > 255)
            str_ = str_.substring(0, 255);

        title = str_;
    }

    

    public String getTesting()
    {
        return testing;
    }

    public String getTesting(String aDefault)
    {
        if (testing==null) return aDefault;
        return testing;
    }

    /**
     * Trimmed, then cut to 64 characters, like author.
     */
    public void setTesting(String str_)
    {
        if (str_ != null)
            str_ = str_.trim();

        if (str_ != null  &&  str_.length() > 64)
            str_ = str_.substring(0, 64);

        testing = str_;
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
    /**
     * Static, so every Article instance uses the same Cache, SQL strings and column map.
     */
    private static com.obrerio.entity.Cache _cache = new com.obrerio.entity.Cache();
    private static HashMap _colMap = null;

    

    

    /**
     * Entries must stay in the order of the FIELD_ constants 17 to 23, because compareTo maps an
     * index i at or above fields.length to subFields[i - fields.length].
     */
    public static EField[] subFields = new EField[] {
        new com.obrerio.entity.EField("author", "author", EField.TYPE_STRING, "", "Author", 64, 0, "Author", false, true, false, true, false, false, true, false, false, false, false, false),
        new com.obrerio.entity.EField("image1", "image1", EField.TYPE_FOREIGNKEY, "FileObj", "Image1", 0, 0, "Image (photo)", false, true, false, false, false, false, false, false, false, false, false, false),
        new com.obrerio.entity.EField("image2", "image2", EField.TYPE_FOREIGNKEY, "FileObj", "Image2", 0, 0, "Image (photo)", false, true, false, false, false, false, false, false, false, false, false, false),
        new com.obrerio.entity.EField("keywords", "keywords", EField.TYPE_STRING, "", "Keywords", 255, 0, "Keywords", false, true, false, false, false, true, true, false, false, false, false, false),
        new com.obrerio.entity.EField("publishDate", "publishDate", EField.TYPE_DATE, "", "Publish Date", 0, 0, "Date of publication", false, true, false, false, false, true, true, false, false, false, false, false),
        new com.obrerio.entity.EField("title", "title", EField.TYPE_STRING, "", "Title", 255, 0, "Title", false, true, false, false, false, true, true, false, false, false, false, false),
        new com.obrerio.entity.EField("testing", "testing", EField.TYPE_LISTVALUE, "Countries", "werw", 64, 0, "test", false, true, false, false, false, true, true, false, false, false, false, false)
    };

    /**
     * Field index constants; sub-fields are numbered after the base fields.
     */
    

    

    public static final int FIELD_AUTHOR = 17;
    /**
     * These numbers only reach the right subFields entry when the inherited fields array has 17
     * entries, matching the 17 inherited-column cases in compareTo; adding a base field would
     * shift them.
     */
    public static final int FIELD_IMAGE1 = 18;
    public static final int FIELD_IMAGE2 = 19;
    public static final int FIELD_KEYWORDS = 20;
    public static final int FIELD_PUBLISHDATE = 21;
    public static final int FIELD_TITLE = 22;
    public static final int FIELD_TESTING = 23;

    

    /**
     * Unique key constants.
     */
    public static final int[][] _uniqueKeys = null;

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
     * Article's own cached sort index, kept apart from Vote's; it may point into fields or, at
     * fields.length and above, into subFields.
     */
    static int _lastSort = 0;
    public int compareTo(DBEntity other_, String field_)
        throws
            IllegalArgumentException,
            EntityException
    {
        // Only Articles compare; any other entity, including a plain FileObj, is rejected.
        if (!(other_ instanceof Article))
            throw new IllegalArgumentException();

        // Same id means equal, before any field or foreign key is read.
        if (other_.getId() == getId())
            return 0;

        // Without a field name both Articles are ordered by getName().
        if (field_ == null)
        {
            // If no field specified use the natural ordering
            return getName().compareTo(other_.getName());
        }

        // see if there is a grandchild field
        String subField_ = null;
        // "parentId.name" becomes column "parentId" with subField_ "name"; a name without a dot
        // leaves subField_ null.
        int dotIndex = field_.indexOf(".");
        if (dotIndex != -1)
        {
            subField_ = field_.substring(dotIndex+1);
            field_ = field_.substring(0,dotIndex);
        }

        // Find this field in the field list
        int sortField = _lastSort;
        // The cached index is checked against whichever array it points into; after sorting by
        // "title", _lastSort is 22, so subFields[22 - 17], that is subFields[5], is compared,
        // which is title.
        if ((sortField<fields.length  &&  !field_.equals(fields[sortField].getName())) ||
            (sortField>=fields.length  &&  !field_.equals(subFields[sortField-fields.length].getName())))
        {
            // Need to find the field in the list
            sortField = -1;
            // On a miss both arrays are scanned; a name found in neither leaves sortField at -1,
            // which falls to default and returns 0.
            for (int i=0; i<fields.length; i++)
            {
                if (field_.equals(fields[i].getName()))
                {
                    // Cache result for next time
                    _lastSort = i;
                    sortField = i;
                }
            }
            // Sub fields are offset by fields.length, so "author" at subFields[0] gets index 17,
            // matching FIELD_AUTHOR.
            for (int i=0; i<subFields.length; i++)
            {
                if (field_.equals(subFields[i].getName()))
                {
                    // Cache result for next time
                    _lastSort = i+fields.length;
                    sortField = i+fields.length;
                }
            }
        }
        try
        {
            switch (sortField)
            {
                
                case FIELD_NAME:
                    String name = getName();
                    String name_ = ((Article)other_).getName();
                    return compareTo(name, name_, subField_);

                
                // Reference columns compare loaded objects, so every comparison by parent, owner,
                // group, locker or image restores the referenced rows for both Articles.
                case FIELD_PARENTID:
                    Folder parentId = getParentIdObject();
                    Folder parentId_ = ((Article)other_).getParentIdObject();
                    return compareTo(parentId, parentId_, subField_);

                
                case FIELD_CREATEDDATE:
                    java.util.Date createdDate = getCreatedDate();
                    java.util.Date createdDate_ = ((Article)other_).getCreatedDate();
                    return compareTo(createdDate, createdDate_, subField_);

                
                case FIELD_MODIFIEDDATE:
                    java.util.Date modifiedDate = getModifiedDate();
                    java.util.Date modifiedDate_ = ((Article)other_).getModifiedDate();
                    return compareTo(modifiedDate, modifiedDate_, subField_);

                
                case FIELD_OWNERID:
                    User ownerId = getOwnerIdObject();
                    User ownerId_ = ((Article)other_).getOwnerIdObject();
                    return compareTo(ownerId, ownerId_, subField_);

                
                case FIELD_OWNERGROUPID:
                    Group ownerGroupId = getOwnerGroupIdObject();
                    Group ownerGroupId_ = ((Article)other_).getOwnerGroupIdObject();
                    return compareTo(ownerGroupId, ownerGroupId_, subField_);

                
                case FIELD_LOCKERID:
                    User lockerId = getLockerIdObject();
                    User lockerId_ = ((Article)other_).getLockerIdObject();
                    return compareTo(lockerId, lockerId_, subField_);

                
                case FIELD_MIMETYPE:
                    String mimeType = getMimeType();
                    String mimeType_ = ((Article)other_).getMimeType();
                    return compareTo(mimeType, mimeType_, subField_);

                
                // Byte contents are handed to the inherited helper like any other value, with
                // subField_ passed along.
                case FIELD_DATA:
                    byte[] data = getData();
                    byte[] data_ = ((Article)other_).getData();
                    return compareTo(data, data_, subField_);

                
                case FIELD_LATESTVERSION:
                    int latestVersion = getLatestVersion();
                    int latestVersion_ = ((Article)other_).getLatestVersion();
                    return compareTo(latestVersion, latestVersion_, subField_);

                
                case FIELD_FILEPATH:
                    String filePath = getFilePath();
                    String filePath_ = ((Article)other_).getFilePath();
                    return compareTo(filePath, filePath_, subField_);

                
                case FIELD_FILESIZE:
                    int fileSize = getFileSize();
                    int fileSize_ = ((Article)other_).getFileSize();
                    return compareTo(fileSize, fileSize_, subField_);

                
                case FIELD_SUMMARY:
                    String summary = getSummary();
                    String summary_ = ((Article)other_).getSummary();
                    return compareTo(summary, summary_, subField_);

                
                case FIELD_ISLINK:
                    boolean isLink = getIsLink();
                    boolean isLink_ = ((Article)other_).getIsLink();
                    return compareTo(isLink, isLink_, subField_);

                
                case FIELD_LINKTYPE:
                    String linkType = getLinkType();
                    String linkType_ = ((Article)other_).getLinkType();
                    return compareTo(linkType, linkType_, subField_);

                
                case FIELD_LINKID:
                    int linkId = getLinkId();
                    int linkId_ = ((Article)other_).getLinkId();
                    return compareTo(linkId, linkId_, subField_);

                
                case FIELD_LINKPATH:
                    String linkPath = getLinkPath();
                    String linkPath_ = ((Article)other_).getLinkPath();
                    return compareTo(linkPath, linkPath_, subField_);

                
                // Article columns are compared the same way as inherited ones, through the
                // inherited helper with subField_.
                case FIELD_AUTHOR:
                    String author = getAuthor();
                    String author_ = ((Article)other_).getAuthor();
                    return compareTo(author, author_, subField_);

                
                case FIELD_IMAGE1:
                    FileObj image1 = getImage1Object();
                    FileObj image1_ = ((Article)other_).getImage1Object();
                    return compareTo(image1, image1_, subField_);

                
                case FIELD_IMAGE2:
                    FileObj image2 = getImage2Object();
                    FileObj image2_ = ((Article)other_).getImage2Object();
                    return compareTo(image2, image2_, subField_);

                
                case FIELD_KEYWORDS:
                    String keywords = getKeywords();
                    String keywords_ = ((Article)other_).getKeywords();
                    return compareTo(keywords, keywords_, subField_);

                
                case FIELD_PUBLISHDATE:
                    java.util.Date publishDate = getPublishDate();
                    java.util.Date publishDate_ = ((Article)other_).getPublishDate();
                    return compareTo(publishDate, publishDate_, subField_);

                
                case FIELD_TITLE:
                    String title = getTitle();
                    String title_ = ((Article)other_).getTitle();
                    return compareTo(title, title_, subField_);

                
                case FIELD_TESTING:
                    String testing = getTesting();
                    String testing_ = ((Article)other_).getTesting();
                    return compareTo(testing, testing_, subField_);


                // Non-data fields cannot be sorted by
                default:
                    // Reached for -1 and any unmatched index; such names sort as equal.
                    return 0;
            }   // switch
        }   // try
        catch (NotFoundException x)
        {
            // Referenced rows that fail to load surface as EntityException with the original
            // message appended.
            throw new EntityException("Object not found " + x.getMessage());
        }
    }
}
