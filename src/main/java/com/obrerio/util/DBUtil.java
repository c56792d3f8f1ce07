/*
 * Runs SQL against Oracle or MySQL through JDBC, using settings read from ServerProps keys in
 * setProps. getConnection takes the first connection available from four places, in this order:
 * the instance's cached connection, the connection bound to the current thread by startTransaction
 * or setConnection, the shared static DataSource, and DriverManager. close() closes only
 * connections the instance opened itself. Queries return either a capped, paginated list of string
 * maps or a live ResultSet kept in instance fields. insert builds a parameterised INSERT from a
 * map and, when DB.FIX_SCHEMA is true, creates or alters the table through fixSchema and retries
 * once.
 */
package com.obrerio.util;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import oracle.jdbc.driver.OracleDriver;
import oracle.jdbc.pool.OracleDataSource;

public class DBUtil
{
  /**
   * Connection settings from DB.URL, DB.USER and DB.PASSWORD, used by DriverManager and by the
   * OracleDataSource that getDataSource builds.
   */
  private String dbURL;
  private String dbUserAccount;
  private String dbUserPassword;
  private String propertyFile;
  /**
   * When true, an SQLException during insert triggers fixSchema and a single retry of the same
   * statement.
   */
  private boolean fixSchema=false;
  /**
   * Oracle is the default, and only DB.ISMYSQL=true changes both flags together, so exactly one of
   * them is true after setProps.
   */
  private boolean isMySql = false;
  private boolean isOracle = true;
  private ServerProps _props=null;

  /**
   * Connection cached for this instance; getConnection keeps returning it until close() clears it.
   */
  private Connection dbconn=null;
  private String dbdsName;
  /**
   * Static, so a DataSource set by any instance through getDataSource or setDataSource is used by
   * every instance afterwards.
   */
  private static DataSource dbds=null;
  private HashMap dbtables = new HashMap();
  /**
   * True only when this instance opened dbconn itself, which lets close() close it; a connection
   * borrowed from the thread leaves this false, so close() leaves it open.
   */
  private boolean releaseconn = false;

  /**
   * Keys looked up in ServerProps by setProps.
   */
  public static final String DB_URL = "DB.URL";
  public static final String DB_USER = "DB.USER";
  public static final String DB_PASSWORD = "DB.PASSWORD";
  public static final String DB_DATASOURCE = "DB.DATASOURCE";
  public static final String DB_FIX_SCHEMA = "DB.FIX_SCHEMA";
  public static final String DB_ISMYSQL = "DB.ISMYSQL";

  /**
   * Uses the default ServerProps instance for connection settings.
   */
  public DBUtil()
  {
     _props = ServerProps.getDefaultInstance();
     setProps();
  }

  /**
   * Reads all settings into fields and, when a datasource name is configured, resolves it at once;
   * lookup errors are printed and swallowed, which leaves dbds as it was so connections fall back
   * to DriverManager.
   */
  private void setProps(){
    dbURL = _props.getValueStr(DB_URL);
    dbUserAccount = _props.getValueStr(DB_USER);
    dbUserPassword = _props.getValueStr(DB_PASSWORD);
    dbdsName=_props.getValueStr(DB_DATASOURCE);

    // Only the text "true", in any case, enables a flag; a missing value or any other text keeps
    // the default.
    if ("true".equalsIgnoreCase(_props.getValueStr(DB_FIX_SCHEMA)))
    {
      fixSchema = true;
    }
    if ("true".equalsIgnoreCase(_props.getValueStr(DB_ISMYSQL)))
    {
      isMySql = true;
      isOracle = false;
    }

    if (ServerProps.getDebugLevel() > 3)
        System.out.println("DB_URL="+dbURL+" user="+dbUserAccount+" passw=****"+" datasource="+dbdsName);

    // A datasource lookup is attempted only for a non-empty name.
    if (dbdsName != null && dbdsName.length() > 0)
    {
      try
      {
        getDataSource();
      }
      catch (Exception  x)
      {
        x.printStackTrace();
      }
    }
  }

  /**
   * Only setProps uses the given props; select and update still read their timeouts and limits
   * from the default instance.
   */
  public DBUtil(ServerProps props) throws Exception
  {
     _props = props;
     setProps();

  }

  // Open a database connection using dburl, user, and userpassword

  private synchronized Connection getConnection() throws Exception
  {
    // An instance that already holds a connection reuses it, so every call between two close()
    // calls shares one connection.
    if (dbconn != null)
    {
      return dbconn;
    }

    // A connection bound to the thread is adopted without setting releaseconn, so this instance
    // never closes a transaction's connection.
    dbconn = (Connection) threadConn.get();
    if (dbconn != null)
    {
      return dbconn;
    }
    // Set before the connection is opened: from here on this instance owns the connection, and
    // close() will close it.
    releaseconn = true;

    if ( dbds != null)
    {
      dbconn = dbds.getConnection();
    }
    else
    {
      if (isOracle)
      {
        // The driver is registered again on every new connection; MySQL loads its driver class by
        // name.
        DriverManager.registerDriver(new OracleDriver());
      }
      else if (isMySql)
      {
        DriverManager.registerDriver((Driver)Class.forName( "com.mysql.jdbc.Driver" ).newInstance());
      }
      dbconn = DriverManager.getConnection(dbURL, dbUserAccount, dbUserPassword);
    }
    return dbconn;

  }

  /**
   * Per-thread connection shared by every DBUtil created on that thread, so all of them take part
   * in one transaction.
   */
  private static ThreadLocal threadConn= new ThreadLocal();
  /**
   * Closes whatever connection the thread already held, ignoring errors, then binds the new one;
   * passing null just clears the binding.
   */
  public static synchronized void setConnection(Connection conn)
  {
    try
    {
      Connection oldconn = (Connection) threadConn.get();
      if (oldconn != null) oldconn.close();
    }
    catch (Exception x) {}
    threadConn.set( conn );
  }

  /**
   * Closes the thread's connection and unbinds it; the second close attempt inside
   * setConnection(null) fails silently if the driver rejects it.
   */
  public static synchronized void releaseConnection()
  {
    try
    {
      Connection conn = (Connection) threadConn.get();
      if (conn != null) conn.close();
      setConnection( null);
    }
    catch (Exception x){}
  }

  /**
   * Opens a connection through a temporary DBUtil, turns auto-commit off and binds it to the
   * thread. Later DBUtil instances on this thread then run on it, and update's and rollback's
   * rollback-on-error paths take effect. The method is static synchronized, so it serialises with
   * the other static methods across all threads.
   */
  public static synchronized void startTransaction() throws Exception
  {
    DBUtil dbutil = new DBUtil();
    Connection conn = dbutil.getConnection();
    dbutil.releaseconn = false; // the thread holds it now, so the helper's close() leaves it open
    conn.setAutoCommit( false);
    threadConn.set( conn);
  }

  /**
   * Commits but leaves the connection bound with auto-commit off; releaseConnection must be called
   * to close and unbind it.
   */
  public static synchronized void endTransaction() throws Exception
  {
    Connection conn =(Connection) threadConn.get();
    if (conn != null)
    {
      conn.commit();
    }
  }

   private DataSource getDataSource() throws Exception
    {
        // locate the datasource
      if (dbds != null) return dbds;

        // JNDI lookup under java:comp/env; any naming exception propagates to setProps, which
        // prints it.
        if (dbdsName != null)
        {
          InitialContext ic = new InitialContext();
          Context envContext  = (Context)ic.lookup("java:comp/env");
          dbds = (DataSource)envContext.lookup(dbdsName);
        }

        // For Oracle, an OracleDataSource built from URL, user and password replaces whatever the
        // JNDI lookup returned.
        if (isOracle)
        {
          OracleDataSource ods = new OracleDataSource();
          ods.setURL( dbURL );
          ods.setUser( dbUserAccount );
          ods.setPassword( dbUserPassword );
          dbds = ods;
        }
        return dbds;
    }

    /**
     * Affects all instances, because dbds is static; instances that already cached a connection
     * keep it until close().
     */
    public void setDataSource( DataSource ds )
    {
      dbds = ds;
    }

  /**
   Executes a Query and returns results as a List of HashMaps. The key for hashmap will be the column names and values will be column values
   Do not use this select method for general use as it converts results to Strings
   Avoid using for large results as all rows are held in memory
   @param query String with sql to be executed. Example case:
   select c1, c1 from table_a
   @param maxobjs Maximum number of rows to return
   @param rowoffset Starting row offset from zero. Use this to paginate results
  **/
 public List select(String query, int maxobjs, int rowoffset) throws SQLException, Exception
  {
     // rowoffset counts rows to skip, so 0 starts at the first row.
     if (rowoffset < 0) throw new IllegalArgumentException("Invalid row offset specified:"+rowoffset);
     ArrayList list = new ArrayList();
     Statement stmt = null;
     ResultSet rs = null;
     ServerProps props = ServerProps.getDefaultInstance();
     try
     {
        Connection conn = getConnection();
        long time1 = System.currentTimeMillis();
        // A scrollable result set is requested only when an offset is needed, because absolute()
        // requires one.
        if (rowoffset == 0)
            stmt = conn.createStatement();
        else
            stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

        if (props.getValueLong("SYS.DebugLevel", 0) > 2)
          Utility.log(query+"offset="+rowoffset);
        // Timeout in seconds, taken from REPQUERY_TIMEOUT with a default of 240.
        stmt.setQueryTimeout((int)props.getValueLong("REPQUERY_TIMEOUT", 240));
        rs = stmt.executeQuery(query);
        long time2 = System.currentTimeMillis();
        if (rs == null)
        {
          stmt.close();
          return list;
        }

        // maxobjs of 0 takes MIN_OBJS (default 50), and values above MAX_OBJS (default 1000) are
        // clamped, so a request for 5000 returns at most 1000 rows. A negative maxobjs returns
        // after the first row.
        int maxcfg = props.getValueInt("MIN_OBJS", 50);
        if (maxobjs == 0) maxobjs = maxcfg;
        if (maxobjs > props.getValueInt("MAX_OBJS", 1000))
            maxobjs = props.getValueInt("MAX_OBJS", 1000);
        int qrycount = 0;
        if (rowoffset > 0)
        {
          // absolute() is 1-based, so rowoffset 10 puts the cursor on row 10 and the first next()
          // reads row 11; an offset past the end makes absolute() return false, and an empty list
          // comes back.
          boolean setpos = rs.absolute(rowoffset);
          if (!setpos) return list;
        }

        ResultSetMetaData rsmd = null;
        while(rs.next())
        {
          HashMap results = new HashMap();
          // Metadata is fetched once, on the first row, and reused for all rows.
          if (rsmd == null)rsmd = rs.getMetaData();
          int numberOfColumns = rsmd.getColumnCount();
          String value="";
          String name="";
          for(int i=1; i<=numberOfColumns; i++)
          {
            // Rows are keyed by column name, so columns sharing a name collapse into one map
            // entry.
            name = rsmd.getColumnName(i);
            try
            {
              value = rs.getString(name);
            }

            catch (Exception x)
            {
              // When getString fails, the value falls back to getObject converted with
              // String.valueOf, and the conversion is logged.
              Object objval = rs.getObject(name);
              if (objval != null)
              {
                 value = String.valueOf(objval);
                 Utility.log("Exception converting "+name+", value = "+value+" :"+x.getMessage());
               }
               else
                 value = null;

            }
            // SQL NULL and empty text both come back as "", so callers cannot tell them apart.
            if (value == null) value = "";
            results.put(name, value);
          }
          qrycount++;
          list.add(results);
          // Returning here still runs the finally block, which closes the ResultSet and the
          // statement.
          if ( qrycount >= maxobjs)
          {
            if (props.getValueLong("SYS.DebugLevel", 0) > 2)
               Utility.log("Number of rows ="+qrycount);
            return list;
          }
        }

       if (props.getValueLong("SYS.DebugLevel", 0) > 2)
               Utility.log("Number of rows ="+qrycount);
       long time3 = System.currentTimeMillis();
       if (props.getValueLong("SYS.DebugLevel", 0) > 5)
           Utility.log("qrytime="+(time2-time1)+" poptime="+(time3-time2));

    } catch ( SQLException e )
    {
       // The error and the SQL are logged, then the original exception is rethrown.
       Utility.log(e);
       Utility.log("Error sql="+query);
       throw e;
    }
    finally
    {
      if (rs != null) rs.close();
      if (stmt != null) stmt.close();
    }

    return list;
  }

  /**
   * Each instance keeps one open query at a time; the next select(String) or close() releases it.
   */
  private ResultSet results=null;
  private Statement stmnt = null;

  /**
   Executes a Query and returns results as a ResultSet. The resultset needs to be closed by the calling method. 
   @param query String with sql to be executed. Example case:
   select c1, c1 from table_a
  **/
  public ResultSet select(String query) throws SQLException, Exception
  {
    // Closing the previous ResultSet and statement first means a second call invalidates any
    // ResultSet returned earlier by this instance.
    ServerProps props = ServerProps.getDefaultInstance();
    try
    {
     if (results != null) results.close();
     if (stmnt != null) stmnt.close();
    }catch(Exception x){}
    try
    {

        Connection conn = getConnection();
        long time1 = System.currentTimeMillis();
        stmnt = conn.createStatement();

        if (props.getValueLong("SYS.DebugLevel", 0) > 2)
          Utility.log(query);
        stmnt.setQueryTimeout((int)props.getValueLong("REPQUERY_TIMEOUT", 240));
        // The result set stays open for the caller; the statement stays in stmnt so close() can
        // release both.
        results = stmnt.executeQuery(query);
        long time2 = System.currentTimeMillis();
        if (props.getValueLong("SYS.DebugLevel", 0) > 5)
           Utility.log("qrytime="+(time2-time1));

        return results;

    } catch ( SQLException e )
    {
      Utility.log(e);
      Utility.log("Error sql="+query);
      throw e;
    }
  }

  /**
    ResultSet opened from select method above has to be closed by the caller.
    @return ResultSet previously opened from select method above. 
  **/
  public ResultSet getResultSet()
  {
    return results;
  }

  /** Inserts data in a HashMap into table
   ** @param tableName table to insert
   ** @param data data keys as column names and values as column values 
   **/
  public void insert(String tableName, HashMap data) throws Exception
  {
    PreparedStatement stmt = null;
    // The table name passes through the same 30-character and character-replacement rules as the
    // column names.
    tableName = getValidName(tableName);
    try
    {
      Connection conn = getConnection();
      StringBuffer sql = new StringBuffer("insert into " + tableName );
      // The caller's map is changed in place: the generated id, both timestamps and the current
      // thread's name are added to it.
      String uid = generateUID(tableName);
      data.put("DBUID",uid);
      Date now = new Date();
      data.put("CreatedDate",now);
      data.put("ModifiedDate",now);
      data.put("Owner",Thread.currentThread().getName());
      Iterator it = data.keySet().iterator();
      ArrayList cols = new ArrayList();
      String delim = "(";
      while(it.hasNext())
      {
         String column = (String)it.next();
         Object value = data.get(column);
         // Nested maps are not columns and are left out of the statement.
         if (value instanceof HashMap)continue;
         sql.append(delim);
         sql.append(getValidName(column));
         cols.add(column);
         delim = ",";
      }

      ArrayList values = new ArrayList();
      sql.append(") values (");
      for(int i=0; i<cols.size(); i++)
      {
        String column = (String)cols.get(i);
        // Keys are renamed to their valid forms so that fixSchema sees the same column names the
        // SQL uses; the loop walks cols, not the key set, so changing the map here is allowed.
        Object value = data.remove(column);
        data.put(getValidName(column),value);
        if (i > 0) sql.append(",");
        // Nulls are written as a literal null rather than a placeholder, so values holds one entry
        // per "?" in the same order.
        if (value == null)
        {
          sql.append("null");
        }
        else
        {
          sql.append("?");
          values.add(value);
        }
      }
      sql.append(")");

      try
      {
        Utility.log(sql.toString());
        stmt = conn.prepareStatement(sql.toString());
        bindValues(stmt, values);
        stmt.execute();
      }
      catch (SQLException e)
      {
           // Without fixSchema, the error is rethrown to the outer catch, where it is logged and
           // not passed on; insert reports failures only through the log.
           if (!fixSchema) throw e;
	      // The same connection is passed in, so fixSchema does not close it. The table is then
	      // created or altered, and the unchanged SQL is prepared and run once more.
	      fixSchema(conn, tableName, data);
	      Utility.log(sql.toString());
	      if (stmt != null) stmt.close();
	      stmt = conn.prepareStatement(sql.toString());
	      bindValues(stmt, values);
	      stmt.execute();
        }
    }
    catch (Exception x)
    {
      Utility.log(x);
    }
    finally
    {
      if (stmt != null) stmt.close();
    }
  }

  /**
   Executes an update statement 
   @param updCmd String with sql to be executed.
  **/
  public int update(String updCmd) throws SQLException, Exception
  {
     // Runs one statement with a timeout from UPDATE_TIMEOUT (default 600 seconds) and returns the
     // affected row count.
     Connection conn = null;
     Statement stmt = null;
     ServerProps props = ServerProps.getDefaultInstance();
     try
     {
         conn = getConnection();
         stmt = conn.createStatement();
         if (props.getValueLong("SYS.DebugLevel", 0) > 1)
            Utility.log("Database command: "+updCmd);
         stmt.setQueryTimeout((int)props.getValueLong("UPDATE_TIMEOUT", 600));
         int cnt = stmt.executeUpdate(updCmd);
         if (props.getValueLong("SYS.DebugLevel", 0) > 3)
            Utility.log("Number of rows: "+cnt);
         return cnt;
    } catch ( SQLException e )
    {
         Utility.log(e);
         // Rolls back only inside a transaction, where auto-commit is off, then rethrows; the
         // statement is closed but the connection stays open.
         if (conn != null && conn.getAutoCommit() == false) conn.rollback();
         throw e;
    }
    catch (Exception e)
    {
                 Utility.log(e);
	     if (conn != null && conn.getAutoCommit() == false) conn.rollback();
         throw e;
    }
             
    finally
    {
      if (stmt != null) stmt.close();
    }


  }

  /**
   * Placeholders are numbered from 1 in JDBC, hence i+1. Dates become Timestamps so the time of
   * day is kept, and Booleans become 1 or 0 to match getSQL. insert never passes null here, since
   * it writes nulls as literals.
   */
  private void bindValues(PreparedStatement stmt, List values) throws SQLException
  {
    for (int i = 0; i < values.size(); i++)
    {
      Object value = values.get(i);
      if (value instanceof String)
        stmt.setString(i+1, (String)value);
      else if (value instanceof Date)
        stmt.setTimestamp(i+1, new Timestamp(((Date)value).getTime()));
      else if (value instanceof Boolean)
        stmt.setInt(i+1, ((Boolean)value).booleanValue() ? 1 : 0);
      else if (value instanceof Number)
        stmt.setObject(i+1, value);
      else
        stmt.setString(i+1, value.toString());
    }
  }

  /**
   * May open a connection just to call rollback; it acts only when auto-commit is off, and all
   * errors are ignored.
   */
  public void rollback()
  {
    Connection conn = null;
    try
    {
      conn = getConnection();
      if (conn != null && conn.getAutoCommit() == false) conn.rollback();
    }catch(Exception e){}
  }

  /**
   * Closes the ResultSet and statement, and closes the connection only when releaseconn says this
   * instance opened it. All fields are then reset, so the next call reopens; the thread's binding
   * is left alone.
   */
  public void close()
  {
    try
    {
      if (results != null) results.close();

      if (stmnt != null) stmnt.close();

      if (dbconn != null && releaseconn)
      {
        dbconn.close();
      }
     }catch(Exception e){}
     results = null;
     stmnt = null;
     dbconn = null;
     releaseconn = false;
  }

  // Create a column name complying to 30 chars limit and removing invalid column name chars
  private String getValidName(String name)
  {
     // Names over 30 characters cut every space-terminated word to 3 letters and keep the last
     // word. For example, "Customer Account Billing Address Line" (37 characters) becomes "Cus Acc
     // Bil Add Line" and, after space replacement, "Cus_Acc_Bil_Add_Line".
     if (name.length() > 30)
     {
       int blk = name.indexOf(" ");
       String first;
       while (blk != -1)
       {
          int start = name.lastIndexOf(" ",blk-1)+1;
          first = name.substring(start,blk);
          if (first.length() > 3)
            first = first.substring(0,3);
          name = name.substring(0,start)+first+name.substring(blk);
          // The search restarts just after the shortened word, because the string has shrunk.
          blk = name.indexOf(" ",start+first.length()+1);
       }
     }
     name = name.replace(' ','_');
     name = name.replace(',','_');
     name = name.replace('&','_');
     name = name.replace('-','_');
     name = name.replace('/','_');
     // Only exact-case matches are renamed, so "level" or "LEVEL" passes through unchanged.
     if (name.equals("Level"))
       name = "Levels";
     if (name.equals("Group"))
        name = "Groups";
     if (name.equals("User"))
        name = "Users";
     if (name.equals("ID"))
        name = "IDS";

     // Names still over 30 characters after shortening are cut to 30.
     if (name.length() > 30)
       name = name.substring(0,30);
     return name;
  }

  /**
   * Lazily set to the start of 2001 in local time, counted in hundredths of a second, and shared
   * by all instances.
   */
  private static long _baseTime = 0;

  /**
   * Returns prefix:hundredths of a second since the base; a call 1.5 s after the base for table
   * Orders gives "Orders:150". Calls for the same table within one hundredth of a second produce
   * the same value.
   */
  private String generateUID(String prefix)
  {
    long time = new Date().getTime()/10;
    if ( _baseTime  == 0 ) _baseTime  = new Date(101,0,1).getTime()/10;
    return prefix+":"+(time-_baseTime);
  }

  public void fixSchema(Connection conn, String tableName, HashMap data) throws Exception
  {
   boolean release=false;
   try
    {
        // With no connection supplied, one is opened here and closed again through close() in the
        // finally block.
        if (conn == null)
        {
          conn = getConnection();
          release = true;
        }

        DatabaseMetaData metadata = conn.getMetaData();
        ResultSet tableNames = metadata.getTables (null, null,"%", new String[] {"TABLE"});
        Hashtable tablesHt = new Hashtable();


        boolean exists = false;
        String table="", schema="";
        while (tableNames.next())
        {
          table = tableNames.getString("TABLE_NAME");
          schema = tableNames.getString("TABLE_SCHEM");
        	tableNames.getString("TABLE_CAT");
          if (schema == null) schema="";

          // Capture tables for this user
          if (dbUserAccount.equalsIgnoreCase(schema) || isMySql)
          {
	          // For Oracle, only tables in the schema named after the user account count; for
	          // MySQL, every table does. The match ignores case, and break keeps the table and
	          // schema of the matching row for updateTable.
	          if (tableName.equalsIgnoreCase(table))
	          {
	             exists=true;
	             break;
	          }
	          tablesHt.put(table.toUpperCase(),schema);
        	}
        }
        tableNames.close();

        // An existing table is altered to fit data; otherwise a new table is created under the
        // given name.
        if (exists)
          updateTable(metadata, conn, schema, table, data);
        else
          createTable(conn, tableName, data);

      } catch(Exception x)
      {
          x.printStackTrace();
          throw x;
      } finally
      {
          if (release) close();
      }
  }

  /**
   * Builds CREATE TABLE from the map keys in iteration order, with each type from getCreateFormat;
   * a null value becomes VARCHAR2(32) on Oracle. A DBUID or ID column becomes the primary key, and
   * Oracle names the constraint pk_<table>.
   */
  private void createTable(Connection conn, String table, HashMap data) throws SQLException, Exception
        {
      Statement stmt = conn.createStatement();
      StringBuffer creStmt = new StringBuffer("CREATE TABLE "+table+" ");
      Iterator it = data.keySet().iterator();
      String delim = "(";
      while(it.hasNext())
      {
         String column = (String)it.next();
         Object value = data.get(column);
         if (value instanceof HashMap)continue;
	     creStmt.append(delim);
	     creStmt.append(column+"  "+ getCreateFormat(value));
         if ( (column.equalsIgnoreCase("DBUID")||column.equalsIgnoreCase("ID")) && !isMySql)
           creStmt.append(" Constraint pk_"+table+" primary key");
         if ( (column.equalsIgnoreCase("DBUID")||column.equalsIgnoreCase("ID")) && isMySql)
           creStmt.append(" primary key");
	     delim = ",";
       }
       creStmt.append(")");
       String creStm = creStmt.toString();
System.out.println(creStm);
       stmt.execute(creStm);
       stmt.close();

  }

  /**
   * Loads existing columns as name to {type, size}, then walks the data. A column whose type
   * differs, or whose width grows, is modified; TEXT and DATE columns are never modified, and
   * failures there are only printed. A missing column is added, and failures there propagate. For
   * example, a 50-character string into a VARCHAR2(32) column becomes MODIFY ... VARCHAR2(50),
   * while a 10-character string rounds up to width 32 and changes nothing.
   */
  private void updateTable(DatabaseMetaData metadata,Connection conn, String schema, String table, HashMap data) throws Exception
  {
  ResultSet columns = metadata.getColumns(null, schema, table,"%");
  Statement stmt = conn.createStatement();
  HashMap colHt = new HashMap();
               while (columns.next())
              {
                  //TABLE_CAT
                  //TABLE_SCHEM
                  //TABLE_NAME
                  //COLUMN_NAME
                  //COLUMN_SIZE
                  //REMARKS
                  //DATA_TYPE
                  String name = (columns.getString("COLUMN_NAME")).toUpperCase();
                  String type = columns.getString ("TYPE_NAME").toUpperCase();
                  String size = columns.getString ("COLUMN_SIZE").toUpperCase();
                  colHt.put(name, new String[] { type,size });
              }
              
              Iterator it = data.keySet().iterator();
              while(it.hasNext())
              {
                 String column = (String)it.next();
                 Object value = data.get(column);
                 if (value instanceof HashMap || value == null)continue;
                 if (colHt.containsKey(column.toUpperCase()))
                 {
                   String coltyp[] = (String[])colHt.get(column.toUpperCase());
                   String sqlwidth =getSQLWidth(value);
                   if ( ((sqlwidth != null && !coltyp[1].equals(sqlwidth)) || (!coltyp[0].equals(getSQLFormat(value)))) && !coltyp[0].equals("TEXT") && !coltyp[0].startsWith("DATE"))
                   {
                        System.out.println("Col="+column+" datatype="+getSQLFormat(value)+" coltype="+coltyp[0]+" sqlwidth="+sqlwidth+" colwidth="+coltyp[1]);
                        // A type difference always modifies; a width difference modifies only when
                        // the new width is larger, so columns never shrink.
                        if (Integer.valueOf(sqlwidth).intValue() > Integer.valueOf(coltyp[1]).intValue() || !coltyp[0].equals(getSQLFormat(value)) )
                        {
                           try
                           {
                             String modsql = "ALTER TABLE "+table+" MODIFY "+column+"  "+getCreateFormat(value);
                             System.out.println(modsql);
                             stmt.execute(modsql);
                           }
                           catch (Exception x)
                           {
                             System.out.println("Error altering column");
                           }
                        }

                   }
                 }
                 else
                 {
                   String addsql = "ALTER TABLE "+table+" ADD ("+column+"  "+getCreateFormat(value)+")";
                   System.out.println(addsql);
                   stmt.execute(addsql);                       
                 }
                 
              }
               columns.close();
               stmt.close();

        }
    
/**
 * Renders a value as an SQL literal, with quotes doubled; "O'Brien" becomes 'O''Brien'. Oracle
 * dates use TO_DATE with the first 19 characters of Timestamp.toString(), which drops fractions of
 * a second. Booleans become 1 or 0, and null returns Java null.
 */
public String getSQL(Object value)
  {
     if (value == null) return null;
     String sql;
     if (value instanceof String)
     {
         sql = '\''+escapeQuote(value.toString())+ '\'';
     }
     else if (value instanceof java.sql.Date || value instanceof java.util.Date)
     {
          Timestamp ts = new Timestamp(((Date)value).getTime());
          if (isOracle)
            sql = "TO_DATE('"+ts.toString().substring(0,19)+"', 'YYYY-MM-DD HH24:MI:SS')";
          else
            sql = ("'"+ts+"'");
     }
     else if (value instanceof Boolean)
     {
      if (((Boolean)value).booleanValue())
          sql = "1";
      else
        sql = "0";
     }
     else
       sql = value.toString();
     return sql;
  }

  /**
   * Doubles every single quote recursively, one level per quote; "a'b'" becomes "a''b''".
   */
  public static String escapeQuote(String value)
  {
    int ind = value.indexOf("'");
    if (ind == -1) return value;
    else if (ind == 0) return "''" +escapeQuote(value.substring(ind+1));
    else if (ind == value.length()-1) return value.substring(0,ind)+"''";
    else
      return value.substring(0,ind)+"''"+escapeQuote(value.substring(ind+1));

  }

  /**
   * A string containing a colon is read as "type:width". "Float:12" gives Number(12,5) on Oracle
   * and DECIMAL(12,5) on MySQL, and "Boolean:1" gives an integer column. An unknown type keeps the
   * value a String sized by the width, so a DBUID such as "Orders:150" takes its VARCHAR width
   * from "150".
   */
  String getCreateFormat(Object value)
  {
    String formatStr = "";
    int size=0;
    if (value instanceof String && ((String)value).indexOf(":") != -1)
    {
      // Objects have format type:maxwidth
      int colon = ((String)value).indexOf(":");
      String type = ((String)value).substring(0, colon);
      size = Utility.getInt(((String)value).substring((colon+1)));
      if ("Date".equalsIgnoreCase(type))
        value = new java.util.Date();
     else if ("Boolean".equalsIgnoreCase(type))
        value = new Integer(0);
     else if ("Float".equalsIgnoreCase(type))
        value = new Double(0.0);
     else if ("Time".equalsIgnoreCase(type))
        value = new java.util.Date();
     else if ("Float".equalsIgnoreCase(type))
        value = new Double(0.0);
     else if ("Long".equalsIgnoreCase(type))
        value = new Long(0);
     else if ("Integer".equalsIgnoreCase(type))
        value = new Integer(0);
     else if ("int".equalsIgnoreCase(type))
        value = new Integer(0);
     else if ("long".equalsIgnoreCase(type))
        value = new Long(0);
   }
      if (value instanceof String)
      {
         // Plain strings take their own length as width, with a minimum of 32.
         if (size == 0)size=((String)value).length();
         if (size < 32) size = 32;
         formatStr = "VARCHAR("+size+")";
         if (isOracle)
           formatStr = "VARCHAR2("+size+")";
      }
      else if (value instanceof Double || value instanceof Float)
      {
         // Numbers with no width default to 20 digits; Oracle keeps 5 of them for decimals.
         if (size == 0)size=20;
         if (isOracle)
           formatStr = "Number("+size+",5)";
         if (isMySql)
           formatStr = "DECIMAL("+size+",5)";
      }
      else if (value instanceof Integer || value instanceof Long)
      {
          if (size == 0)size=20;
         if (isOracle)
           formatStr = "Number("+size+")";
         if (isMySql)
           formatStr = "INT("+size+")";
      }
      else if (value instanceof java.sql.Date || value instanceof java.util.Date)
      {
         if (isOracle)
           formatStr = "Date";
         if (isMySql)
           formatStr = "DATETIME";
      }
      else
      {
          if (size == 0)size=32;
          if (isOracle)
           formatStr = "VARCHAR2("+size+")";
         if (isMySql)
           formatStr = "VARCHAR("+size+")";
       }
      return formatStr;
  }

  /**
   * Parses values like getCreateFormat but returns only the upper-case type name, such as NUMBER
   * or VARCHAR2, for comparison with the TYPE_NAME that updateTable reads from the metadata.
   */
  String getSQLFormat(Object value)
  {
    String formatStr = "";
    int size=0;
    if (value instanceof String && ((String)value).indexOf(":") != -1)
    {
      // Objects have format type:maxwidth
      int colon = ((String)value).indexOf(":");
      String type = ((String)value).substring(0, colon);
      size = Utility.getInt(((String)value).substring((colon+1)));
      if ("Date".equalsIgnoreCase(type))
        value = new java.util.Date();
     else if ("Boolean".equalsIgnoreCase(type))
        value = new Integer(0);
     else if ("Float".equalsIgnoreCase(type))
        value = new Double(0.0);
     else if ("Time".equalsIgnoreCase(type))
        value = new java.util.Date();
     else if ("Float".equalsIgnoreCase(type))
        value = new Double(0.0);
     else if ("Long".equalsIgnoreCase(type))
        value = new Long(0);
     else if ("Integer".equalsIgnoreCase(type))
        value = new Integer(0);
     else if ("int".equalsIgnoreCase(type))
        value = new Integer(0);
     else if ("long".equalsIgnoreCase(type))
        value = new Long(0);
   }
      if (value instanceof String)
      {
         if (size == 0)size=((String)value).length();
         if (size < 32) size = 32;
         formatStr = "VARCHAR";
         if (isOracle)
           formatStr = "VARCHAR2";
      }
      else if (value instanceof Double || value instanceof Float)
      {
         if (size == 0)size=20;
         if (isOracle)
           formatStr = "Number";
         if (isMySql)
           formatStr = "DECIMAL";
      }
      else if (value instanceof Integer || value instanceof Long)
      {
          if (size == 0)size=20;
         if (isOracle)
           formatStr = "Number";
         if (isMySql)
           formatStr = "INT";
      }
      else if (value instanceof java.sql.Date || value instanceof java.util.Date)
      {
         if (isOracle)
           formatStr = "Date";
         if (isMySql)
           formatStr = "DATETIME";
      }
      else
      {
          formatStr = "VARCHAR";
          if (isOracle)
           formatStr = "VARCHAR2";
       }
      return formatStr.toUpperCase();
  }
    
  /**
   * Returns the width as text, for comparison with COLUMN_SIZE. Strings take their width from the
   * spec or from their length, with a minimum of 32; numbers and dates give "20" and anything else
   * gives "32", so the result is never null.
   */
  String getSQLWidth(Object value)
  {
    int size=0;
    if (value instanceof String && ((String)value).indexOf(":") != -1)
    {
      // Objects have format type:maxwidth
      int colon = ((String)value).indexOf(":");
      String type = ((String)value).substring(0, colon);
      size = Utility.getInt(((String)value).substring((colon+1)));
      if ("Date".equalsIgnoreCase(type))
        value = new java.util.Date();
     else if ("Boolean".equalsIgnoreCase(type))
        value = new Integer(0);
     else if ("Float".equalsIgnoreCase(type))
        value = new Double(0.0);
     else if ("Time".equalsIgnoreCase(type))
        value = new java.util.Date();
     else if ("Float".equalsIgnoreCase(type))
        value = new Double(0.0);
     else if ("Long".equalsIgnoreCase(type))
        value = new Long(0);
     else if ("Integer".equalsIgnoreCase(type))
        value = new Integer(0);
     else if ("int".equalsIgnoreCase(type))
        value = new Integer(0);
     else if ("long".equalsIgnoreCase(type))
        value = new Long(0);
   }
   String sizeStr = null;
      if (value instanceof String)
      {
         if (size == 0)size=((String)value).length();
         if (size < 32) size = 32;
         sizeStr = ""+size;
      }
      else if (value instanceof Double || value instanceof Float)
      {
        sizeStr = "20";
      }
      else if (value instanceof Integer || value instanceof Long)
      {
        sizeStr = "20";
      }
      else if (value instanceof java.sql.Date || value instanceof java.util.Date)
      {
         sizeStr = "20";
      }
      else
      {
          sizeStr = "32";
       }
      return sizeStr;
  }


  /**
   * Runs close() when the object is collected, which closes the connection only if this instance
   * opened it.
   */
  public void finalize() throws Throwable {
  close();
  super.finalize();
  }

}
