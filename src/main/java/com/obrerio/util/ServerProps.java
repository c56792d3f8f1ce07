package com.obrerio.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.PropertyResourceBundle;

/**
 * ServerProps is used to handle the config properties.  It gives access to a
 * particular key/value, and writes the updated keys/values back to the
 * original config file.
 *
 * Config values (properties) may be accessed via getInt() and getValueStr().
 */
public class ServerProps implements Serializable
{
  /**
   * Holds one config file's key/value pairs. The first instance that loads successfully becomes
   * the process-wide default returned by getDefaultInstance().
   */
  private PropertyResourceBundle prb = null;
  private String cfgFile = null;
  private static String _webRoot=null;
  private static ServerProps _props=null;

  public ServerProps(String fileName) throws IOException
  {
    this(fileName, null);
  }

  /**
   * Constructor:  Retrieve the pairs of key/value under the format "key=value" from the config file,
   * and store them in prb.
   * @param fileName - config file that contains the key/value pairs, which are configuration params.
   */
  public ServerProps(String fileName, String webRoot) throws IOException
  {
    // _webRoot is static, so each new instance replaces the root used by getValueStr in every
    // other instance.
    _webRoot=webRoot;
    if (_webRoot!=null)
      fileName=fileName.replace("_WebRoot_",_webRoot);
    cfgFile = fileName;
    File f = new File(fileName);
    if (f.exists())
    {
      InputStream is = null;
      is = new BufferedInputStream(new FileInputStream(f));
      prb = new PropertyResourceBundle(is);
      is.close();
      // Only the first successfully loaded instance becomes the default. Later ones are used only
      // through setDefaultInstance.
      if (_props==null) _props=this;
    }
    else
    {
      System.out.println("Config file " + fileName + " does not exist");
      throw new IOException("Config file " + fileName + " does not exist");
    }
  }

  public static ServerProps getDefaultInstance()
  {
    return _props;
  }

  public static void setDefaultInstance(ServerProps props)
  {
    _props=props;
  }

  public ServerProps(PropertyResourceBundle properties)
  {
    this.prb = properties;
    if (_props==null) _props=this;
  }

  /**
   * Writes all properties back to the config file, using the values in htProps
   * where present, and reloads the properties from the written file.
   * @param htProps - Hashtable containing the new key/value pairs.
   * @param temporary - write to the config file name with "_tmp" appended
   * @throws Exception
   */
  public synchronized void refreshProperty(Hashtable htProps, boolean temporary) throws Exception
  {
    String name, value, tmp;
    StringBuffer buf = new StringBuffer();

    List propVec = getAllNames();
    // Keys are written in sorted order. Keys that are only in htProps are never written, because
    // only existing names are visited.
    propVec = Utility.sort(propVec, true);		// ensure sorted (getAllNames() prb only)
    for (int i = 0; i < propVec.size(); i++)
    {
      name = (String) propVec.get(i);
      value = (String) htProps.get(name);
      if (value != null)
        buf.append(name + "=" + value + "\n");
      else
      {
        value = getRawValue(name);
        // Backslashes become forward slashes, because PropertyResourceBundle would read a written
        // "\" as an escape character when reloading.
        if (value.indexOf("\\") != -1)
          value = value.replace('\\', '/');
        buf.append(name + "=" + value + "\n");
      }
    }

        tmp = "" ;
        if (temporary) tmp="_tmp" ;
        File fileOut = new File (cfgFile + tmp) ;
        // The file is deleted before being rewritten, so a failure after this point can leave the
        // config file missing or partly written.
        fileOut.delete () ;
        fileOut.createNewFile () ;
        PrintWriter out = new PrintWriter(new FileOutputStream (fileOut), true);
        out.println(buf.toString());
        out.close();

        InputStream is = null;
        is = new BufferedInputStream (new FileInputStream (fileOut));
        // The bundle is reloaded from the written file. This holds even in temporary mode, so
        // afterwards the instance reflects the "_tmp" file.
        prb = new PropertyResourceBundle(is);
        is.close() ;
  }

  /**
   * Returns the property SYS.DebugLevel value.  If this is set high, more messages get logged
   * @return the property SYS.DebugLevel value
   */
  public static int getDebugLevel()
  {
    // Throws NullPointerException if no default instance exists. Returns 0 if the key is absent.
    return getDefaultInstance().getInt("SYS.DebugLevel");
  }

  /**
   * Gets a list of all the keys in the prb table
   * @return a list of all the keys in the prb table
   */
  public ArrayList getAllNames()
  {
      ArrayList retVec = new ArrayList();
      Enumeration enumx = prb.getKeys();
      while (enumx.hasMoreElements())
      {
         retVec.add(enumx.nextElement());
      }
      return retVec;
  }

  /**
   * Gets a value of intended property associated with name
   * @param name of the property.
   * @return the value (or null if not present)
   */
  public String getValueStr(String name)
  {
    // handleGetObject reads only this bundle, without parent lookup, and returns null for a
    // missing key.
    String value = (String) prb.handleGetObject(name);
    if (_webRoot!=null && value!=null)
      value=value.replace("_WebRoot_",_webRoot);
    return value;
  }

  /**
   * Returns a string value of intended property associated with name
   * from prb; does NOT process raw values.
   * @param name name of the property.
   * @return the value (if may be null)
   */
  public String getRawValue(String name)
  {
    return (String) prb.handleGetObject(name);
  }

  public String getString(String name)
  {
    return getValueStr(name);
  }

  public boolean getBoolean(String name)
  {
    return getValueBoolean(name, false);
  }

  public int getInt(String name)
  {
    return getValueInt(name, 0);
  }

  /**
   * Returns the password property associated with name, decoding values
   * prefixed with "Encoded:".  When PWD_ENCRYPT is true, a plain value is
   * saved back to the config file in encoded form.
   * @param name name of the property.
   * @return the password (or null if not present)
   */
  public String getPassword(String name)
  {
    String tmp = (String) prb.handleGetObject(name);
    if (tmp!=null)
    {
      tmp=tmp.trim() ;

      boolean encrypt=false ;
      boolean decrypt=false ;
      // PWD_ENCRYPT must be exactly "true", lowercase, for a plain password to be re-saved in
      // encoded form.
      if ("true".equals(prb.handleGetObject("PWD_ENCRYPT")))
        encrypt=true ;
      if (tmp.startsWith("Encoded:"))
      {
        encrypt=false ;
        decrypt=true ;
      }

      if (encrypt)			// replace password w/ encrypted version
      {
        String saveAs = "Encoded:" + Utility.encrypt(tmp) ;
        Hashtable pwdHt = new Hashtable() ;
        pwdHt.put(name,saveAs) ;
        // Rewrites the whole config file on read. A failed save is only printed, and the plain
        // password is still returned.
        try { refreshProperty(pwdHt, false) ; } catch(Exception x) {x.printStackTrace(); }
      }

      if (decrypt)
      {
        // 8 is the length of the "Encoded:" prefix.
        String encodeStr = tmp.substring(8) ;
        tmp = Utility.decrypt(encodeStr) ;
      }

      return tmp ;
    }
    return null;
  }

  /**
   * Gets a value of intended property associated with name
   * @param name of the property.
   * @param defaultval - default of the property
   * @return the value (or default if property is not present)
   */
  public String getValueStr(String name, String defaultval)
  {
    String value = (String) prb.handleGetObject(name);
    // Unlike the one-argument getValueStr, an empty value also yields the default, and no
    // "_WebRoot_" substitution is done.
    if (value != null && value.length() > 0)
    {
      return value;
    }
    else
    {
      return defaultval;
    }
  }

  /**
   * Gets a long value of an intended property associated with name.
   * @param name of the property.
   * @param defaultval - default of the property
   * @return the long value (or default if property is not present)
   */
  public long getValueLong(String name, long defaultval)
  {
    String value = (String) prb.handleGetObject(name);
    if (value != null)
      return Utility.getLong(value);
    else
      return defaultval;
  }

  /**
   * Gets an integer value of an intended property associated with name.
   * @param name of the property.
   * @param defaultval - default of the property
   * @return the integer value (or default if property is not present)
   */
  public int getValueInt(String name, int defaultval)
  {
    String value = (String) prb.handleGetObject(name);
    if (value != null)
      return Utility.getInt(value);
    else
      return defaultval;
  }

  /**
   * Gets a boolean value of an intended property associated with name
   * @param name of the property.
   * @param defaultval - default of the property
   * @return the boolean value (or default if property is not present)
   */
  public boolean getValueBoolean(String name, boolean defaultval)
  {
    String value = (String) prb.handleGetObject(name);
    // Values are matched case-insensitively against true/yes/y and false/no/n. Anything else,
    // including a missing key, gives the default.
    if ("true".equalsIgnoreCase(value))
      return true;
    else if ("yes".equalsIgnoreCase(value))
      return true;
    else if ("y".equalsIgnoreCase(value))
      return true;
    else if ("false".equalsIgnoreCase(value))
      return false;
    else if ("no".equalsIgnoreCase(value))
      return false;
    else if ("n".equalsIgnoreCase(value))
      return false;
    else
      return defaultval;
  }
}
