package com.obrerio.security;

import com.obrerio.community.User;
import com.obrerio.entity.Cache;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;

import java.util.Date;
import java.util.HashMap;

/**
Auth entity record
 */
public class Auth  extends DBEntity {
/******************************************************************************
* Begin database interface methods
******************************************************************************/
  public static String _label="Authentication";
  public static String _description="Authentication record";

  /** userId, Id of loggedin user */
  public long userId;
  /** createdDate, Date/time logged in */
  public Date createdDate;
  /** lastAccess, Last Accessed */
  public Date lastAccess;
  /** remoteHost, Remote hostname */
  public String remoteHost;

  // Static SQL statements
  private static String _insertSql=null;
  private static String _insertSubSql=null;
  private static String _selectSql=null;

  /**
   * Shared by all Auth instances; one cache serves the whole class.
   */
  private static Cache _cache=new Cache();
  /**
   * Static as well, so setColMap changes the mapping for every Auth.
   */
  private static HashMap _colMap=null;

  /** Field descriptions for displays, forms etc */
  public static EField[] fields={
  /* userId */
     new EField("userId","userId",EField.TYPE_FOREIGNKEY,"User",
                 "User Id",0,0,"Id of loggedin user",false,true,
               false,true,true,true,true,
               false,false,false,false,false),
  /* createdDate */
     new EField("createdDate","createdDate",EField.TYPE_DATE,"",
                 "Created Date",0,0,"Date/time logged in",false,false,
               false,true,false,false,true,
               false,false,false,false,false),
  /* lastAccess */
     new EField("lastAccess","lastAccess",EField.TYPE_DATE,"",
                 "Last Access",0,0,"Last Accessed",false,true,
               false,true,false,false,true,
               false,false,false,false,false),
  /* remoteHost */
     new EField("remoteHost","remoteHost",EField.TYPE_STRING,"",
                 "Remote Host",64,0,"Remote hostname",false,true,
               false,false,false,true,true,
               false,false,false,false,false)
  };


  public static final int FIELD_USERID=0;
  public static final int FIELD_CREATEDDATE=1;
  public static final int FIELD_LASTACCESS=2;
  public static final int FIELD_REMOTEHOST=3;

  /*
     Unique key mapping, if multiple keys are unique.  Specify below number
      of unique keys, and for each unique key, an array of the fields that
      comprise that key, 1 through number of keys
  */
  public static final int[][] _uniqueKeys=null;

  /** Null Constructor */
  public Auth (){initEntity();}

  /**  Constructor with id */
  public Auth(long id_){
    id=id_;
    initEntity();
  }

  /*Constructor with name fields */
  public Auth(long userId_, Date lastAccess_, String remoteHost_){
      setUserId(userId_);
      // createdDate is always the construction time, never a supplied value.
      createdDate=new Date(); // set createdDate to current date
      setLastAccess(lastAccess_);
      setRemoteHost(remoteHost_);
      initEntity();
  }

  /** Initialize entity, called from all constructors */
  protected void initEntity(){
     init();
  }


  /** Retrieve array of field descriptions */
  public EField[] getEFields(){return fields;}

  /** getEntityName, get the entity name. */
  public String getEntityName(){return "Auth";}

  /** getTableName, get the name of the table in the database. */
  public String getTableName(){return "Auth";}

  /** getIdColName, get the name of the identity column */
  public String getIdColName(){return "id";}

  /** getUniqueKeys, get the unique key mapping, if any */
  public int [][] getUniqueKeys(){return _uniqueKeys;}

  /** getCache, get the cache */
  public Cache getCache(){return _cache;}

  /** getColMap, get the column map if any */
  public HashMap getColMap(){return _colMap;}

  /** Set the column map if any */
  public void setColMap(HashMap aColMap){_colMap=aColMap;}

/******************************************************************************
* Generated Accessor methods
******************************************************************************/

  /** setUserId, sets userId, Id of loggedin user. */
  public void setUserId(long userId_){userId=userId_;}

  /** getUserId, retrieves userId, Id of loggedin user. */
  public long getUserId(){return userId;}

  /** get String version of User for this object's userId, Id of loggedin user. */
  public String getUserIdStr() {
      // An id of zero or less means no user, and the display string is empty.
      if (userId<=0) return "";
      return new User().getNameForId(userId);
  }

  /** get Object version of User for this object's userId, Id of loggedin user. */
  public User getUserIdObject()
      throws EntityException, NotFoundException {
      // No lookup is made for a non-positive userId; callers get null instead.
      if (userId<=0) return null;
      User userIdObject = new User(userId);
      userIdObject.restore();
      return userIdObject;
  }

  /** setCreatedDate, sets createdDate, Date/time logged in. */
  public void setCreatedDate(Date createdDate_){createdDate=createdDate_;}

  /** getCreatedDate, retrieves createdDate, Date/time logged in. */
  public Date getCreatedDate(){return createdDate;}

  /** get String version of this object's createdDate, Date/time logged in. */
  public String getCreatedDateStr() {
      if (createdDate==null) return "";
      return dateTimeStr(createdDate);
  }

  /** setLastAccess, sets lastAccess, Last Accessed. */
  public void setLastAccess(Date lastAccess_){lastAccess=lastAccess_;}

  /** getLastAccess, retrieves lastAccess, Last Accessed. */
  public Date getLastAccess(){return lastAccess;}

  /** get String version of this object's lastAccess, Last Accessed. */
  public String getLastAccessStr() {
      if (lastAccess==null) return "";
      return dateTimeStr(lastAccess);
  }

  /** getRemoteHost, retrieves remoteHost, Remote hostname. */
  public String getRemoteHost(){return remoteHost;}

  /** getRemoteHost, retrieves remoteHost, Remote hostname. */
  public String getRemoteHost(String aDefault){
  	if (remoteHost == null) return aDefault;
  	else return remoteHost;
  }

  /** setRemoteHost, sets remoteHost, Remote hostname, trimmed and cut to 64 characters */
  public void setRemoteHost(String host){
  	if (host != null) host=host.trim();
  	// Cut to 64 characters, the length declared for remoteHost in its EField.
  	if (host != null && host.length()>64)
             host=host.substring(0,64);
        remoteHost = host;
  }

  /** get the Name EField for this entitiy */
  public EField getNameField() {
      return null;
  }

  /** get the Label for this entity. */
  public String getEntityLabel(){return _label;}

  /** get the Description for this entity. */
  public String getEntityDescription(){return _description;}

  /** get the Insert sql string if stored on server */
  protected String getInsertSql(){return _insertSql;}

  /** get the select sql string if stored on server */
  protected String getSelectSql(){return _selectSql;}

  /** get the InsertSub sql string if stored on server */
  protected String getInsertSubSql(){return _insertSubSql;}

  /** store the Insert sql string */
  protected void setInsertSql(String sql_){_insertSql=sql_;}

  /** store the select sql string */
  protected void setSelectSql(String sql_){_selectSql=sql_;}

  /** store the InsertSub sql string */
  protected void setInsertSubSql(String sql_){_insertSubSql=sql_;}

  /** getUniqueKeyValue, gets the unique key value, mapped to _uniqueKeys
         (equivalant to the complete field) optional method
         1 through number specified in _uniqueKeys.
         Method should be overridden to return a string representation of appropriate
         fields values and check for uniqueness. Returning null (non overridden method)
         results in this feature being ignored.*/
  public String getUniqueKeyValue(int keyNum_){
    // _uniqueKeys is null for this entity, so every call throws.
    if (_uniqueKeys==null || keyNum_>_uniqueKeys.length)
      throw new IllegalArgumentException("No such unique key: "+keyNum_);
    switch (keyNum_){
       case 1: return null; // first key
       case 2: return null; // second key
       default:return null;
    }
  }

  /**
   * Index of the field last sorted on, shared across instances, so repeated comparisons on the
   * same field skip the name search.
   */
  static int _lastSort=0; // last sort field used
  
  public int compareTo(DBEntity other_,String field_) throws IllegalArgumentException,EntityException{
     if (!(other_ instanceof Auth)) throw new IllegalArgumentException();
     // Records with the same id always compare equal, whatever their field values.
     if (other_.getId()==this.getId()) return 0;
     if (field_ == null) return this.getName().compareTo(other_.getName());
     String subField_=null;
     // get sub field if any
     int dotIndex=field_.indexOf(".");
     if (dotIndex!=-1) {
     	// A dotted name such as "userId.name" compares the linked User objects by the part after
     	// the dot.
     	subField_=field_.substring(dotIndex+1);
     	field_=field_.substring(0,dotIndex);
     }
     // An unknown field name leaves the previous sort field in place instead of failing.
     int sortField=_lastSort;
     if (!field_.equals(fields[sortField].getName())){
	  for (int i=0;i<fields.length;i++){
	     if (field_.equals(fields[i].getName())) {
	     	_lastSort=i;
	     	sortField=i;
	     }
	  }
     }
     try {
        switch (sortField){
        	case FIELD_USERID:{
        		// Each comparison on userId restores both users from storage, which makes sorting
        		// by this field costly.
        		User userId=this.getUserIdObject();
        		User userIdX=((Auth)other_).getUserIdObject();
        		return compareTo(userId,userIdX,subField_);
        	}
        	case FIELD_CREATEDDATE:{
      		Date createdDate=this.getCreatedDate();
       		Date createdDateX=((Auth)other_).getCreatedDate();
       		return compareTo(createdDate,createdDateX,subField_);
           	}
        	case FIELD_LASTACCESS:{
      		Date lastAccess=this.getLastAccess();
       		Date lastAccessX=((Auth)other_).getLastAccess();
       		return compareTo(lastAccess,lastAccessX,subField_);
           	}
        	case FIELD_REMOTEHOST:{
      		String remoteHost=this.getRemoteHost();
       		String remoteHostX=((Auth)other_).getRemoteHost();
       		return compareTo(remoteHost,remoteHostX,subField_);
           	}
        }
     } catch (NotFoundException x){
          throw new EntityException("Object not found "+x.getMessage());
     }
     // Reached only if the sort index matches none of the field constants.
     return 0;
   }

  /*
  constructor for subset of data columns, used when linking to data from other tables
  */
  public Auth(long userId_, String remoteHost_){
      setUserId(userId_);
      // Like the full constructor, except lastAccess stays unset.
      createdDate=new Date(); // set createdDate to current date
      setRemoteHost(remoteHost_);
      initEntity();
  }
}
