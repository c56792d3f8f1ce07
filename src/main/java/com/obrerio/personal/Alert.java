package com.obrerio.personal;

import com.obrerio.community.User;
import com.obrerio.entity.Cache;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;

import java.util.Date;
import java.util.HashMap;

//=============================== class Alert ===================================

public class Alert extends DBEntity {
   public static String _label = "Alert";
   public static String _description = "User alert messages";
   public String title;
   public long ownerId;
   public long fromId;
   public String message;
   public Date sentDate;
   public boolean isRead;
   public String senderName;
   public String attachedType;
   public int attachedId;

   private static String _insertSql = null;
   private static String _insertSubSql = null;
   private static String _selectSql = null;

   /**
    * The cache, the column map and the SQL strings are static, so they are shared by every Alert
    * instance. Whatever the framework stores through the setters applies to all of them.
    */
   private static Cache _cache = new Cache();
   // Cache of table column names vs type
   private static HashMap _colMap = null;

   /**
    * Each EField length (40, 255, 30, 40) matches the truncation in the matching setter. A column
    * width changed here must also change there.
    */
   public static EField[] fields = {
      new EField("title", "title", EField.TYPE_STRING, "", "Name", 40, 4, "Subject", false, true, false, true, true, true, true, false, false, false, false, false),
      new EField("ownerId", "ownerId", EField.TYPE_FOREIGNKEY, "User", "Receiver", 0, 0, "Recipient", false, true, false, true, false, true, true, false, false, false, false, false),
      new EField("fromId", "fromId", EField.TYPE_FOREIGNKEY, "User", "Sender", 0, 0, "Sender", false, true, false, true, false, true, true, false, false, false, false, false),
      new EField("message", "message", EField.TYPE_STRING, "", "Message Text", 255, 0, "Message text", false, true, false, false, false, true, true, false, false, false, false, false),
      new EField("sentDate", "sentDate", EField.TYPE_DATE, "", "Date Sent", 0, 0, "Date sent", false, true, false, false, false, true, true, false, false, false, false, false),
      new EField("isRead", "isRead", EField.TYPE_BOOLEAN, "", "Read", 0, 0, "Has been read", false, true, false, false, false, true, true, false, false, false, false, false),
      new EField("senderName", "senderName", EField.TYPE_STRING, "", "Sender Name", 30, 0, "Name of sender", false, true, false, false, false, true, true, false, false, false, false, false),
      new EField("attachedType", "attachedType", EField.TYPE_STRING, "", "Attached Object Type", 40, 0, "Attached object type", false, true, false, false, false, true, true, false, false, false, false, false),
      new EField("attachedId", "attachedId", EField.TYPE_INT, "", "Attached Object Id", 0, 0, "Attached object id", false, true, false, false, false, true, true, false, false, false, false, false)
      };

   // Index values for each field
   public static final int FIELD_TITLE = 0;
   /**
    * Each FIELD_ constant must equal the position of its EField in the fields array. compareTo
    * switches on these indexes, and getNameField reads fields[0].
    */
   public static final int FIELD_OWNERID = 1;
   public static final int FIELD_FROMID = 2;
   public static final int FIELD_MESSAGE = 3;
   public static final int FIELD_SENTDATE = 4;
   public static final int FIELD_ISREAD = 5;
   public static final int FIELD_SENDERNAME = 6;
   public static final int FIELD_ATTACHEDTYPE = 7;
   public static final int FIELD_ATTACHEDID = 8;

   // Unique keys: combination of fields that identify the object instance uniquely (none defined).
   public static final int[][] _uniqueKeys = null;


 
/**
 * Constructor for empty object
 */
   public Alert() {
      initEntity();
   }


/**
 * Constructor with object id
 */
   public Alert(long id_) {
      // The id is assigned before initEntity() runs, so init() sees it.
      id = id_;
      initEntity();
   }

/**
 * Constructor for new instance.
 */
   public Alert(String title_, long ownerId_, long fromId_, 
                String message_, Date sentDate_, boolean isRead_, 
                String senderName_, String attachedType_, int attachedId_) {
      // All field values go through the setters, so the trimming and truncation rules apply at
      // construction too. initEntity() runs after them.
      setTitle(title_); 
      setOwnerId(ownerId_); 
      setFromId(fromId_); 
      setMessage(message_); 
      setSentDate(sentDate_); 
      setIsRead(isRead_); 
      setSenderName(senderName_); 
      setAttachedType(attachedType_); 
      setAttachedId(attachedId_); 
      initEntity();
   }
 
/**
 * Initializes the record on construction
 */ 
   protected void initEntity() {
      init();
   }
 
/**
 * Interface called by framework to get fields array.
 */
   public EField[] getEFields () {
      return fields;
   }

/**
 * Interface called by framework to get entity name.
 */
   public String getEntityName () {
      return "Alert";
   }


  
/**
 * Interface called by framework to get database table name.
 */
   public String getTableName() {
      return "Alert";
   }  

/**
 * Interface called by framework to get the database table's ID column name.
 */
   public String getIdColName() {
      return "id";
   }  

/**
 * Interface for getting unique keys
 */
   public int[][] getUniqueKeys() {
      return _uniqueKeys;
   }


/**
 * Interface for getting cache.
 */
   public Cache getCache() {
      return _cache;
   }

/**
 * Interface to get map of table column names vs column type.
 */
   public HashMap getColMap() {
      return _colMap;
   } 


/**
 * Interface to set column map.
 */
   public void setColMap(HashMap colMap) {
      // This replaces the column map for all Alert instances, not only this one.
      _colMap = colMap;
   } 




   
/**
 * Get field title
 */
   public String getTitle () {
      return title;	
   }

/**
 * Get field title, substitute String defaultValue if value is null.
 */
   public String getTitle(String defaultValue) {
      if (title == null) return defaultValue;
      return title;
   }

/**
 * Set field title
 */
   public void setTitle (String str_) {
      // Input is trimmed before the length check. For example, "  Hello  " is stored as "Hello",
      // and a 50-character title after trimming keeps only its first 40 characters. A null value
      // stays null.
      if (str_ != null) {
         str_ = str_.trim();
      }
      if (str_ != null && str_.length() > 40) {
         str_ = str_.substring(0, 40);
      }
      title = str_;
   }

/**
 * Get field ownerId
 */
   public long getOwnerId () {
      return ownerId;	
   }

/**
 * Set field ownerId
 */
   public void setOwnerId (long ownerId_) {
      ownerId = ownerId_;	
   }
/**
 * Get ownerId entity name
 */ 
   public String getOwnerIdStr () {
      // An id of zero or less means no user is set. An empty string is returned without any
      // lookup.
      if (ownerId <= 0) return "";
      return new User().getNameForId(ownerId);
   }

/**
 * Get ownerId entity object
 */ 
   public User getOwnerIdObject () throws EntityException, NotFoundException {
      // This returns null for an id of zero or less. Otherwise it reads the User from the database
      // and throws NotFoundException if the row is absent.
      if (ownerId <= 0) return null;
      User ownerIdObject = new User(ownerId);
      ownerIdObject.restore();
      return ownerIdObject;
   }

/**
 * Get field fromId
 */
   public long getFromId () {
      return fromId;	
   }

/**
 * Set field fromId
 */
   public void setFromId (long fromId_) {
      fromId = fromId_;	
   }
/**
 * Get fromId entity name
 */ 
   public String getFromIdStr () {
      // An id of zero or less means no sender is set, so no name lookup is made.
      if (fromId <= 0) return "";
      return new User().getNameForId(fromId);
   }

/**
 * Get fromId entity object
 */ 
   public User getFromIdObject () throws EntityException, NotFoundException {
      // This returns null when no sender id is set. Otherwise restore() loads the row and may
      // throw NotFoundException.
      if (fromId <= 0) return null;
      User fromIdObject = new User(fromId);
      fromIdObject.restore();
      return fromIdObject;
   }

/**
 * Get field message
 */
   public String getMessage () {
      return message;	
   }

/**
 * Get field message, substitute String defaultValue if value is null.
 */
   public String getMessage(String defaultValue) {
      if (message == null) return defaultValue;
      return message;
   }

/**
 * Set field message
 */
   public void setMessage (String str_) {
      // This field is trimmed first, then cut to 255 characters to fit the column width declared
      // in fields.
      if (str_ != null) {
         str_ = str_.trim();
      }
      if (str_ != null && str_.length() > 255) {
         str_ = str_.substring(0, 255);
      }
      message = str_;
   }

/**
 * Get field sentDate
 */
   public Date getSentDate () {
      return sentDate;	
   }

/**
 * Set field sentDate
 */
   public void setSentDate (Date sentDate_) {
      sentDate = sentDate_;	
   }
/**
 * Get sentDate as String
 */ 
   public String getSentDateStr () {
      // A null date gives an empty string rather than being passed to the formatter.
      if (sentDate == null) return "";
      return dateTimeStr(sentDate);
   }

/**
 * Get field isRead
 */
   public boolean getIsRead () {
      return isRead;	
   }

/**
 * Set field isRead
 */
   public void setIsRead (boolean isRead_) {
      isRead = isRead_;	
   }

/**
 * Get field senderName
 */
   public String getSenderName () {
      return senderName;	
   }

/**
 * Get field senderName, substitute String defaultValue if value is null.
 */
   public String getSenderName(String defaultValue) {
      if (senderName == null) return defaultValue;
      return senderName;
   }

/**
 * Set field senderName
 */
   public void setSenderName (String str_) {
      // This field is trimmed, then cut to 30 characters to match the senderName column width.
      if (str_ != null) {
         str_ = str_.trim();
      }
      if (str_ != null && str_.length() > 30) {
         str_ = str_.substring(0, 30);
      }
      senderName = str_;
   }

/**
 * Get field attachedType
 */
   public String getAttachedType () {
      return attachedType;	
   }

/**
 * Get field attachedType, substitute String defaultValue if value is null.
 */
   public String getAttachedType(String defaultValue) {
      if (attachedType == null) return defaultValue;
      return attachedType;
   }

/**
 * Set field attachedType
 */
   public void setAttachedType (String str_) {
      // This field is trimmed, then cut to 40 characters to match the attachedType column width.
      if (str_ != null) {
         str_ = str_.trim();
      }
      if (str_ != null && str_.length() > 40) {
         str_ = str_.substring(0, 40);
      }
      attachedType = str_;
   }

/**
 * Get field attachedId
 */
   public int getAttachedId () {
      return attachedId;	
   }

/**
 * Set field attachedId
 */
   public void setAttachedId (int attachedId_) {
      attachedId = attachedId_;	
   }
 
/**
 * Gets name of entity, same as of name field, if any.
 */
   public String getName() {
      // Concatenating with "" turns a null title into the text "null" rather than returning null.
      return ""+title; 
   }

/**
 * Interface called by framework to get field that is the name of the entity.
 */
   public EField getNameField() {
      // The title at index 0 is the name field. This must stay in step with getName().
      return fields[FIELD_TITLE]; 
   }

/**
 * Get user-friendly entity label (class name)
 */
   public String getEntityLabel() {
      return _label;	
   }

/**
 * Get comments for entity (class)
 */
   public String getEntityDescription() {
      return _description;	
   }

/**
 * Protected interface to get cached insert SQL statement.
 */
   protected String getInsertSql() {
      return _insertSql;
   }

/**
 * Protected interface to get cached select object SQL statement.
 */
   protected String getSelectSql() {
      return _selectSql;
   }

/**
 * Protected interface to get cached insert subrecords SQL statement.
 */
   protected String getInsertSubSql() {
      return _insertSubSql;
   }


/**
 * Interface to set insert SQL statement.
 */
   protected void setInsertSql(String sql_) {
      // This stores the insert statement in a static field, so one cached statement serves the
      // whole class.
      _insertSql = sql_;
   } 

/**
 * Interface to set select object SQL statement.
 */
   protected void setSelectSql(String sql_) {
      _selectSql = sql_;
   } 

/**
 * Interface to set insert subrecords SQL statement.
 */
   protected void setInsertSubSql(String sql_) {
      _insertSubSql = sql_;
   } 

/**
 * Returns unique key value (declaration, not saved) for key num keyNum_
 * @param keyNum_ number of key, starting at 1.
 * If keyNum_ larger than number of keys defined, throws IllegalArgumentException
 **/
   public String getUniqueKeyValue(int keyNum_) {
      // _uniqueKeys is null, so this check throws IllegalArgumentException for every keyNum_.
      if ( _uniqueKeys == null || keyNum_ > _uniqueKeys.length) {
         throw new IllegalArgumentException("No such unique key: "+keyNum_);
      }

      if (keyNum_ == 1) {
         return null;
      }
      else if (keyNum_ == 2) {
         return null;
      }

      return null;
   }

// Subfield compare
static int _lastSort = 0;

/**
 * Compare method for sorting on a field or field.subfield
 */
   public int compareTo(DBEntity other_, String field_) throws IllegalArgumentException, EntityException {
      // Sorting on a field only makes sense between two alerts, so any other entity type is
      // rejected rather than compared.
      if (!(other_ instanceof Alert)) {
         throw new IllegalArgumentException();
      }
 
      // Two objects with the same id count as equal before any field is read, so comparing a
      // record with itself never hits the database.
      if (other_.getId() == getId()) return 0;

      // With no field named, the sort falls back to getName(), which is the title. A null title
      // compares as the text "null", because getName() concatenates it into a string.
      if (field_ == null) return getName().compareTo(other_.getName());

      // A sort key may name a subfield after a dot. For example, "ownerId.name" splits into the
      // field "ownerId" and the subfield "name". Only the first dot splits; the rest stays in the
      // subfield.
      int dotIndex = field_.indexOf(".");
      String subField_ = null;
      if (dotIndex != -1) {
         subField_ = field_.substring(dotIndex+1);
         field_ = field_.substring(0, dotIndex);
      }

      // _lastSort is static and shared by every Alert comparison. The previous field index is
      // tried first because every comparison in one sort uses the same key, which skips the linear
      // search. If the name matches no field, sortField is -1 and the comparison returns 0.
      int sortField = _lastSort; // field num to sort on

      // Try last sort field first, should be a match frequently
      if (!field_.equals(fields[sortField].getName())) {
         // find field num of sort field
         sortField = -1;
         for (int i=0; i<fields.length; i++) { 
            if (field_.equals(fields[i].getName())) {
               // The cache is updated as soon as the name is found, so the next call hits the fast
               // path.
               _lastSort = i;
               sortField = i;
               break;
            }
         }
      }
      // Comparing by ownerId or fromId loads both User rows with restore(), so each comparison may
      // cost two database reads.
      try {
         switch (sortField) {

            case FIELD_TITLE:
               String title = getTitle();
               String titleX = ((Alert)other_).getTitle();
               return compareTo(title, titleX, subField_);

            case FIELD_OWNERID:
               // getOwnerIdObject returns null when the id is zero or negative, so compareTo
               // receives nulls for alerts that have no recipient.
               User ownerId = getOwnerIdObject();
               User ownerIdX = ((Alert)other_).getOwnerIdObject();
               return compareTo(ownerId, ownerIdX, subField_);

            case FIELD_FROMID:
               User fromId = getFromIdObject();
               User fromIdX = ((Alert)other_).getFromIdObject();
               return compareTo(fromId, fromIdX, subField_);

            case FIELD_MESSAGE:
               String message = getMessage();
               String messageX = ((Alert)other_).getMessage();
               return compareTo(message, messageX, subField_);

            case FIELD_SENTDATE:
               Date sentDate = getSentDate();
               Date sentDateX = ((Alert)other_).getSentDate();
               return compareTo(sentDate, sentDateX, subField_);

            case FIELD_ISREAD:
               boolean isRead = getIsRead();
               boolean isReadX = ((Alert)other_).getIsRead();
               return compareTo(isRead, isReadX, subField_);

            case FIELD_SENDERNAME:
               String senderName = getSenderName();
               String senderNameX = ((Alert)other_).getSenderName();
               return compareTo(senderName, senderNameX, subField_);

            case FIELD_ATTACHEDTYPE:
               String attachedType = getAttachedType();
               String attachedTypeX = ((Alert)other_).getAttachedType();
               return compareTo(attachedType, attachedTypeX, subField_);

            case FIELD_ATTACHEDID:
               int attachedId = getAttachedId();
               int attachedIdX = ((Alert)other_).getAttachedId();
               return compareTo(attachedId, attachedIdX, subField_);


         } // switch
      }
      catch (NotFoundException x) {
         // A missing User row surfaces as an EntityException that carries the original message,
         // because callers of compareTo declare only that exception.
         throw new EntityException("Object not found "+x.getMessage());
      }
      // This is reached only when sortField matches no case, which is -1 for a name that matches
      // no field.
      return 0; // equal
   }
}
