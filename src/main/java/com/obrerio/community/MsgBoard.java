/*
 * Models a persisted message board with a name, owner user and group, parent folder, closed flag
 * and message count, and describes it to the generic entity layer through a static field table.
 * Setters trim and cap strings to the lengths the field table declares, and the id accessors turn
 * foreign keys into display names or loaded User, Group and Folder objects. A board's messages
 * come from a Message query keyed on this board's id. compareTo orders boards by a named field and
 * keeps the last matched field index in a static shared by all instances.
 */
package com.obrerio.community;

import com.obrerio.document.Folder;
import com.obrerio.entity.Cache;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.DBIterator;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;

import java.util.HashMap;
import java.util.Vector;

public class MsgBoard extends DBEntity {

   public static String _label = "Message Board";
   public static String _description = "Message board";
   
   public String name;
   public long ownerId;
   public long ownerGroupId;
   public String description;
   public long parentId;
   public boolean closed;
   public int numMsgs;
   
   /**
    * The SQL strings start null and are held statically, so once set through the setters below
    * they are shared by every MsgBoard instance.
    */
   private static String _insertSql = null;
   private static String _insertSubSql = null;
   private static String _selectSql = null;
   /**
    * The cache and column map are also static, so getCache and getColMap hand every instance the
    * same objects.
    */
   private static Cache _cache = new Cache();
   private static HashMap _colMap = null;

   /**
    * Entries are positional: the FIELD_ constants index into this array, so reordering it changes
    * what getNameField, compareTo and the unique key refer to. The lengths 40 and 128 match the
    * truncation done in setName and setDescription.
    */
   public static EField[] fields = { 
      new EField (
         "name", "name", EField.TYPE_STRING, "", "Name", 40, 4, "Name", false, true, false, true, true, true, true, false, false, false, false, false
      ),
      new EField (
         "ownerId", "ownerId", EField.TYPE_FOREIGNKEY, "User", "Owner Id", 0, 0, "Owner id", false, true, false, false, false, true, false, false, false, false, false, false
      ),
      new EField (
         "ownerGroupId", "ownerGroupId", EField.TYPE_FOREIGNKEY, "Group", "Owner Group Id", 0, 0, "Owner group id", false, true, false, false, false, true, false, false, false, false, false, false
      ),
      new EField (
         "description", "description", EField.TYPE_STRING, "", "Description", 128, 0, "Description", false, true, false, true, false, true, false, false, false, false, false, false
      ),
      new EField (
         "parentId", "parentId", EField.TYPE_FOREIGNKEY, "Folder", "Parent Id", 0, 0, "Parent folder id", false, true, false, false, false, false, true, false, false, false, false, false
      ),
      new EField (
         "closed", "closed", EField.TYPE_BOOLEAN, "", "Closed", 0, 0, "Closed status", false, true, false, false, false, false, false, false, false, false, false, false
      ),
      new EField (
         "numMsgs", "numMsgs", EField.TYPE_INT, "", "Number of Messages", 0, 0, "Number of messages", false, true, false, false, false, true, true, false, false, false, false, false
      )
   };
   
   public static final int FIELD_NAME             = 0;
   public static final int FIELD_OWNERID          = 1;
   public static final int FIELD_OWNERGROUPID     = 2;
   public static final int FIELD_DESCRIPTION      = 3;
   public static final int FIELD_PARENTID         = 4;
   public static final int FIELD_CLOSED           = 5;
   public static final int FIELD_NUMMSGS          = 6;

   /**
    * Declares a single unique key made of name and parent folder; getUniqueKeyValue builds its
    * text form.
    */
   public static final int[][] _uniqueKeys = new int[][] {{FIELD_NAME, FIELD_PARENTID}};

   public MsgBoard() {
       super();
       initEntity();
   }
   /**
    * The id is assigned before initEntity runs, so the initialised entity already carries it.
    */
   public MsgBoard(long id_) {
       super();
       id = id_;
       initEntity();
   }
   /**
    * Every value goes through its setter, so strings are trimmed and capped before initEntity
    * runs.
    */
   public MsgBoard(
       String name_,
       long ownerId_,
       long ownerGroupId_,
       String description_,
       long parentId_,
       boolean closed_,
       int numMsgs_) {
       super();
       setName(name_);
       setOwnerId(ownerId_);
       setOwnerGroupId(ownerGroupId_);
       setDescription(description_);
       setParentId(parentId_);
       setClosed(closed_);
       setNumMsgs(numMsgs_);
       initEntity();
   }
   public MsgBoard(String name_,
                   long parentId_) {
       super();
       setName(name_);
       setParentId(parentId_);
       initEntity();
   }
   protected void initEntity() {
       super.init();
   }
   public EField[] getEFields() {
       return fields;
   }
   public String getEntityName() {return "MsgBoard";}
   public String getTableName() {return "MsgBoard";}
   public String getIdColName() {return "id";}
   public int[][] getUniqueKeys() {return _uniqueKeys;}
   public Cache getCache()        {return _cache;}
   public HashMap getColMap()        {return _colMap;}
   public void setColMap(HashMap aColMap)        {_colMap = aColMap;}
   public String getName() {return name;}
   public String getName(String aDefault) {if (name==null) return aDefault; else return name;}
   /**
    * Null stays null; otherwise the value is trimmed first and then cut, so a 45-character name
    * with outer spaces is trimmed and then keeps only its first 40 characters.
    */
   public void setName(String str_) {
       str_ = (str_==null)?str_:str_.trim();
       if (str_ != null && str_.length() > 40)
       str_ = str_.substring(0, 40);
       name = str_;
   }
   public long getOwnerId() {return ownerId;}
   public void setOwnerId(long ownerId_) {ownerId = ownerId_;}
   /**
    * An id of zero or below means no owner and yields an empty string with no lookup; otherwise
    * the name comes from a User lookup by id.
    */
   public String getOwnerIdStr() {
     if (ownerId <= 0)
       return "";
     else
       return new User().getNameForId(ownerId);
   }
   /**
    * Returns null for an unset id; otherwise builds a User with that id and restores it, and any
    * failure of restore surfaces as the declared exceptions.
    */
   public User getOwnerIdObject() throws EntityException, NotFoundException {
     if (ownerId <= 0)
       return null;
     else {
       User ret_ = new User(ownerId);
       ret_.restore();
       return ret_;
       }
     }
   public long getOwnerGroupId() {return ownerGroupId;}
   public void setOwnerGroupId(long ownerGroupId_) {ownerGroupId = ownerGroupId_;}
   /**
    * Same pattern as the owner name, resolved through Group instead.
    */
   public String getOwnerGroupIdStr() {
     if (ownerGroupId <= 0)
       return "";
     else
       return new Group().getNameForId(ownerGroupId);
   }
   public Group getOwnerGroupIdObject() throws EntityException, NotFoundException {
     if (ownerGroupId <= 0)
       return null;
     else {
       Group ret_ = new Group(ownerGroupId);
       ret_.restore();
       return ret_;
       }
     }
   public String getDescription() {return description;}
   public String getDescription(String aDefault) {if (description==null) return aDefault; else return description;}
   /**
    * Same trim-then-cap rule as setName, with a limit of 128 characters.
    */
   public void setDescription(String str_) {
       str_ = (str_==null)?str_:str_.trim();
       if (str_ != null && str_.length() > 128)
       str_ = str_.substring(0, 128);
       description = str_;
   }
   public long getParentId() {return parentId;}
   public void setParentId(long parentId_) {parentId = parentId_;}
   /**
    * Resolves the parent folder's name, or an empty string when parentId is zero or below.
    */
   public String getParentIdStr() {
     if (parentId <= 0)
       return "";
     else
       return new Folder().getNameForId(parentId);
   }
   public Folder getParentIdObject() throws EntityException, NotFoundException {
     if (parentId <= 0)
       return null;
     else {
       Folder ret_ = new Folder(parentId);
       ret_.restore();
       return ret_;
       }
     }
   public boolean getClosed() {return closed;}
   public void setClosed(boolean closed_) {closed = closed_;}
   public int getNumMsgs() {return numMsgs;}
   public void setNumMsgs(int numMsgs_) {numMsgs = numMsgs_;}
   public EField getNameField() {
       return fields[FIELD_NAME];
   }
   public String getEntityLabel() { return _label; }
   public String getEntityDescription() { return _description; }
   protected String getInsertSql() { return _insertSql; }
   protected String getSelectSql() { return _selectSql; }
   protected String getInsertSubSql() { return _insertSubSql; }
   protected void setInsertSql(String sql_) { _insertSql = sql_; }
   protected void setSelectSql(String sql_) { _selectSql = sql_; }
   protected void setInsertSubSql(String sql_) { _insertSubSql = sql_; }

   /**
    * Keys are numbered from 1, so with one key a keyNum_ of 2 or more throws, while 0 passes the
    * check and returns null. For name "General" and parentId 12, key 1 gives "General/12"; a null
    * name gives "null/12".
    */
   public String getUniqueKeyValue(int keyNum_) {
       String ret_ = null;
       if (_uniqueKeys == null || keyNum_ > _uniqueKeys.length)
           throw new IllegalArgumentException("No such unique key: " + keyNum_);
       if (keyNum_ == 1) // ( name, parentId )
           ret_ = ""+name+"/"+parentId;
       else if (keyNum_ == 2)
          ret_ = null;
       else
          ret_ = null;
       return ret_;
   }



   /**
    * Shorthand for the two-argument form with no ordering and no iterator.
    */
   public Vector getMessagesByBoardId() throws EntityException {
      return getMessagesByBoardId(null, null);
   }


   public Vector getMessagesByBoardId(String[] orderBy,DBIterator itr) throws EntityException {
      // Matches Message rows whose boardId equals this board's id, so the board must already have
      // its id set for the query to find anything.
      Criteria crit = new Criteria("boardId", new Long(id));
      crit.sortFields = orderBy;
      return new Message().find(crit,itr);
   }


  /**
   * Index of the last field matched by name; it is static, so a sort on one board list affects
   * where the next lookup starts for all instances.
   */
  static int _lastSort = 0;
   public int compareTo(final DBEntity other_, String field_) throws java.lang.IllegalArgumentException, EntityException {
   
       // Comparing against any other entity type is rejected outright.
       if (!(other_ instanceof MsgBoard))
           throw new java.lang.IllegalArgumentException();
       // Equal ids count as equal before any field is read, so a board always compares equal to
       // itself.
       if (other_.getId() == getId())
           return(0);
       // With no field given, ordering falls back to the name.
       if (field_ == null)
           return getName().compareTo(other_.getName());
       
       String subField_ = null;
       // A dotted field such as "ownerId.name" splits into field "ownerId" and subField "name";
       // the subfield is passed on to the typed compareTo helper.
       int dotIndex = field_.indexOf(".");
       if (dotIndex != -1) {
          subField_ = field_.substring(dotIndex+1);
          field_ = field_.substring(0,dotIndex);
       }
       int sortField = _lastSort;
       
       // The cached index is used first; the loop below runs only when the requested field differs
       // from the last one sorted on. An unknown field name leaves sortField at -1, so the
       // comparison returns 0.
       if (!field_.equals(fields[sortField].getName())) {
          sortField = -1;
          // The loop does not stop at the first match, but field names are distinct, so at most
          // one index matches.
          for (int i=0; i<fields.length; i++) {
              if (field_.equals(fields[i].getName())) {
                 _lastSort = i;
                 sortField = i;
              }
          }
       }
       
       try {
       switch (sortField) {
            case FIELD_NAME : {
             String name = getName();
             String nameX = ((MsgBoard) other_).getName();
             return compareTo(name, nameX, subField_);
            }
           // Foreign-key cases load both related objects from storage before comparing, and an
           // unset id gives null for that side.
           case FIELD_OWNERID : {
             User ownerId = getOwnerIdObject();
             User ownerIdX = ((MsgBoard) other_).getOwnerIdObject();
             return compareTo(ownerId, ownerIdX, subField_);
            }
           case FIELD_OWNERGROUPID : {
             Group ownerGroupId = getOwnerGroupIdObject();
             Group ownerGroupIdX = ((MsgBoard) other_).getOwnerGroupIdObject();
             return compareTo(ownerGroupId, ownerGroupIdX, subField_);
            }
           case FIELD_DESCRIPTION : {
             String description = getDescription();
             String descriptionX = ((MsgBoard) other_).getDescription();
             return compareTo(description, descriptionX, subField_);
            }
           case FIELD_PARENTID : {
             // Parent folders are compared through the restored Folder objects rather than the raw
             // ids.
             Folder parentId = getParentIdObject();
             Folder parentIdX = ((MsgBoard) other_).getParentIdObject();
             return compareTo(parentId, parentIdX, subField_);
            }
           case FIELD_CLOSED : {
             boolean closed = getClosed();
             boolean closedX = ((MsgBoard) other_).getClosed();
             return compareTo(closed, closedX, subField_);
            }
           case FIELD_NUMMSGS : {
             int numMsgs = getNumMsgs();
             int numMsgsX = ((MsgBoard) other_).getNumMsgs();
             return compareTo(numMsgs, numMsgsX, subField_);
            }
       }
       } catch (NotFoundException x) {
          // A missing related record is rethrown as an EntityException carrying the original
          // message, matching the method's declared exceptions.
          throw new EntityException("Object not found " + x.getMessage());
       }
       // Reached only when sortField has no case below, which is -1 for a name that matches no
       // field.
       return 0;
   }
}
