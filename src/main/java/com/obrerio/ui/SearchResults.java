package com.obrerio.ui;

import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityDir;
import com.obrerio.entity.GenericEntity;
import com.obrerio.util.Utility;

import java.util.Date;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/** 
 * Methods to build an SQL for the search criteria specified by a user.
 */
public class SearchResults
{
	/** 
	 * Return a Criteria object with fields specified through searchForm values
	 * that describe constraints for a DB query.
	 * @param entityName_ Name of the entity to execute the search on
	 * @exception Throws no exceptions.
	 */
	public static Criteria getCriteria(HttpServletRequest request, String entityName_ )
	{
		// Returns null when the entity class cannot be loaded or any step throws. Returns a
		// Criteria with no arrays set when no search field carries a usable value.
		Criteria crit = new Criteria() ;

		try {
			
			Object entity = null;
			
			// Try to find an entity by name inside the required package
			try
			{
				EntityDir entDir = new EntityDir();
				entDir.setName(entityName_);
				entDir.restoreByKey(1);
				String epackage = entDir.getEntityPackage();
				if(epackage == null || epackage.trim().length() == 0)
				{
					// default package if none specified
					epackage = "com.obrerio.entity"; 
				}
				
				// Only ClassNotFoundException falls back to GenericEntity. Any other failure to
				// load or instantiate the class reaches the catch below and returns null.
				try { entity = Class.forName(epackage + "." + entityName_).newInstance(); }
				catch (ClassNotFoundException cx) { entity = new GenericEntity(entityName_); }
			}
				
			// Not found, return null
			catch(Exception x)
			{
				System.out.println( "Exception loading class for entity " + entityName_ + ":" + x);
				return null;	
			}
	
			// Get list of all EField objects for a given entity
			EField[] list = ((DBEntity) entity).getEFields();
	
			// Vectors to store search criteria details
			Vector	    		whereFlds = new Vector();
			Vector       		comps     = new Vector();
			Vector       		values    = new Vector();
	
			int 				cnt = 0;
			String 				fname, value1, value2;
	
			for (int i=0; i<list.length; i++)
			{
                                // check if this field is a search field
				if(!list[i].getSrchField()) continue; 

				int type = list[i].getType();
				fname 	 = list[i].getName();
				
				// A search field may come as a pair: name gives the single value or lower bound,
				// name+"2" the upper bound. Blank input counts as absent.
				value1 = request.getParameter(fname);
				value2 = request.getParameter(fname + "2");
				if (value1 != null && value1.trim().length()==0) value1 = null;
				if (value2 != null && value2.trim().length()==0) value2 = null;
	
				if ((value1 == null) && (value2 == null))
					continue;

				// a "0" selection for these field types means no constraint
				if ((type == EField.TYPE_LISTINDEX || type == EField.TYPE_FOREIGNKEY) && value1 != null && value1.trim().equals("0"))
					continue;

				cnt++;
	
				// Types not listed here add no condition. Values that fail to convert are dropped
				// without notice.
				switch (type) 
				{
					case EField.TYPE_BOOLEAN:
					{					
						// Only the first value is used for a boolean, and its converted result
						// decides the equality.
						if(value1 == null)
						{
							break;
						}
						
						Boolean b = convertToBoolean(value1);
						if (b != null)
						{
							whereFlds.addElement(fname);
							comps.addElement(" = ");
							values.addElement(b);
						}
						break;
					}
	
					// Each bound is optional. With age=18 and age2=65 this yields age >= 18 and
					// age <= 65. Values are not trimmed, so " 18" fails Long parsing and is
					// ignored, while the Float case below accepts surrounding spaces.
					case EField.TYPE_INT:
					{
						Long l = convertToLong(value1);
						if (l != null)
						{
							whereFlds.addElement(fname);
							comps.addElement(" >= ");
							values.addElement(l);
						}
						l = convertToLong(value2);
						if (l != null)
						{
							whereFlds.addElement(fname);
							comps.addElement(" <= ");
							values.addElement(l);
							cnt++;
						}
						break;
					}
					
					case EField.TYPE_FLOAT:
					{
						Float f = convertToFloat(value1);
						
						if (f != null)
						{
							whereFlds.addElement(fname);
							comps.addElement(" >= ");
							values.addElement(f);
						}
						f = convertToFloat(value2);
						
						if (f != null)
						{
							whereFlds.addElement(fname);
							comps.addElement(" <= ");
							values.addElement(f);
							cnt++;
						}
						break;
					}
					
					// value1 must parse as a whole number; "0" was already skipped above as no
					// constraint.
					case EField.TYPE_LISTINDEX:
					case EField.TYPE_FOREIGNKEY:
					{
						
						if(value1 == null) break;
						
						Long l = convertToLong(value1);
						if (l != null)
						{
							whereFlds.addElement(fname);
							comps.addElement(" = ");
							values.addElement(l);
						}
						break;
					}
	
					// No wildcard is added here, so the typed text is the whole pattern after
					// convertToSqlString.
					case EField.TYPE_STRING:	
					case EField.TYPE_LISTVALUE:
					{
						if(value1 == null) break;
						
						whereFlds.addElement(fname);
						comps.addElement(" like ");
						values.addElement(Utility.convertToSqlString(value1));
						break;
					}
	
					// Dates follow the same optional lower and upper bound rule as numbers.
					case EField.TYPE_DATE:
					case EField.TYPE_DATE_NO_TIME:
					{
						Date d = convertToDate(value1);
						if (d != null)
						{
							whereFlds.addElement(fname);
							comps.addElement(" >= ");
							values.addElement(d);
						}
						
						d = convertToDate(value2);
						if (d != null)
						{
							whereFlds.addElement(fname);
							comps.addElement(" <= ");
							values.addElement(d);
							cnt++;
						}
						break;
					}
				}
			}
			
			// Copy search criterias from vectors into crit object
	
			cnt = whereFlds.size();	
			
			// whereFields, comparators and values are parallel: entry k of each forms one
			// condition. They are left untouched when nothing matched.
			if (cnt > 0)
			{
				crit.whereFields 	= new String[cnt];
				crit.comparators 	= new String[cnt];
				crit.values 		= new Object[cnt];
				whereFlds.copyInto(crit.whereFields);
				comps.copyInto(crit.comparators);
				values.copyInto(crit.values);
			}
		}
		catch (Exception x)
		{
			System.out.println( "Exception building criteria for entity " + entityName_ + ":" + x);
			return null;
		}
	
		// Return the resulting Criteria object
		return crit;
	}
	
	/** 
	 * Analize search criteria specified through searchForm fields and build 
	 * hidden HTML fields based on search criterias provided. Those hidden
	 * fileds will be used to persist search criteria from one search page number
	 * to another
	 * @param entityName_ Name of the entity to execute the search on
	 * @exception Throws no exceptions.
	 */
	public static String getHiddenSearchFields(HttpServletRequest request, String entityName_ )
	{
		StringBuffer strBuf = new StringBuffer();
		
		try {
			
			Object entity = null;
			
			// Try to find an entity by name inside the required package
			try
			{
				EntityDir entDir = new EntityDir();
				entDir.setName(entityName_);
				entDir.restoreByKey(1);
				String epackage = entDir.getEntityPackage();
				if(epackage == null || epackage.trim().length() == 0)
				{
					// default package if none specified
					epackage = "com.obrerio.entity"; 
				}
				
				try { entity = Class.forName(epackage + "." + entityName_).newInstance(); }
				catch (ClassNotFoundException cx) { entity = new GenericEntity(entityName_); }
			}
			
			// Not found, return an empty string
			catch(Exception x)
			{
				System.out.println( "Exception loading class for entity " + entityName_ + ":" + x);
				return "";	
			}
	
			// Get list of all EField objects for a given entity
			EField[] list = ((DBEntity) entity).getEFields();
	
			int 				cnt = 0;
			String 				fname, value1, value2;
	
			for (int i=0; i<list.length; i++)
			{
                                // check if this field is a search field
				if(!list[i].getSrchField()) continue; 

				fname 	 = list[i].getName();
				
				value1 = request.getParameter(fname);
				value2 = request.getParameter(fname + "2");
	
				// Unlike getCriteria, blank values and "0" selections are written back as
				// submitted, so the next page rebuilds the same form state and getCriteria filters
				// them again.
				if (value1 != null)
				{
					// The name comes from the entity's field list, not from the request, so only
					// the value is escaped.
					strBuf.append("     <input type=hidden name=");
					strBuf.append(fname);
					strBuf.append(" value=\"");
					strBuf.append(escapeHtml(value1));
					strBuf.append("\">\n");
				}
				
				if (value2 != null)
				{
					strBuf.append("     <input type=hidden name=");
					strBuf.append(fname + "2");
					strBuf.append(" value=\"");
					strBuf.append(escapeHtml(value2));
					strBuf.append("\">\n");
				}
			}
		}
		catch (Exception x)
		{
			System.out.println( "Exception building hidden search fields for entity " + entityName_ + ":" + x);
			// Lookup failure returns an empty string, but later failures return null; callers must
			// handle both.
			return null;
		}
		return strBuf.toString();
	}

	// Escape characters that are special inside a quoted HTML attribute value
	private static String escapeHtml(String value)
	{
		// Escaping is per character, so existing entities are escaped again: a&amp;b becomes
		// a&amp;amp;b, and a"b<c becomes a&quot;b&lt;c. Single quotes pass through, which holds
		// only because the value is wrapped in double quotes. A null value throws.
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&': buf.append("&amp;"); break;
				case '"': buf.append("&quot;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}

	// **************************************************************************************
	//                          Conversion helpers
	// **************************************************************************************	

	// Try to convert passed string into a integer object. Return null if string does not
	// represent integer number.
	public static Integer convertToInteger(String value)
	{
		Integer result = null;		
		
		try
		{
			// Null or non-numeric input, including values outside int range, yields null.
			result = new Integer(value);
		}
		catch (Exception x) {}
		
		return result;
	}

	// Try to convert passed string into a float object. Return null if string does not
	// represent float number.
	public static Float convertToFloat(String value)
	{
		Float result = null;		
		
		try
		{
			// Float parsing trims surrounding spaces and accepts forms like 1e3.
			result = new Float(value);
		}
		catch (Exception x) {}
		
		return result;
	}

	// Try to convert passed string into a long object. Return null if string does not
	// represent integer number.
	public static Long convertToLong(String value)
	{
		Long result = null;		
		
		try
		{
			// Fails on surrounding spaces and on decimals: "12" gives 12, "12.5" gives null.
			result = new Long(value);
		}
		catch (Exception x) {}
		
		return result;
	}

	// Try to convert passed string into a boolean object. Return null if string does not
	// represent boolean value.
	public static Boolean convertToBoolean(String value)
	{
		Boolean result = null;		
		
		try
		{
			// check to see if the checkbox was checked
			result = new Boolean(HTMLUtils.checkboxState(value));
		}
		catch (Exception x) {}
		
		return result;
	}

	// Try to convert passed string into a Date object. Return null if string does not
	// represent a valid date.
	public static Date convertToDate(String value)
	{
		Date result = null;

		// Blank input returns null before getDate is called.
		if(value == null || value.trim().length() == 0) return null;		
		
		try
		{
			result = HTMLUtils.getDate(value);
		}
		catch (Exception x) {}

		return result;
	}
}
