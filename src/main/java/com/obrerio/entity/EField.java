/*
 * Describes one entity field: its name and database column, a numeric type code, a related entity
 * name, label, description, two integer limits and a set of boolean flags for editing, display,
 * search, sorting and storage. Type codes 1 to 14 index parallel static tables giving each code's
 * constant name, display name, Java type, HTML input kind, input width and column type for SQL
 * Server, Oracle and MySQL. Index 0 is an empty placeholder in every table. getTypeStr and
 * getTypeInt convert between a code and its display name.
 */
package com.obrerio.entity;

/**
   Defines database fields, each field is either an attribute field or a reference
   to another entity.
 */

public class EField
{
	//private instance vars:

        String   _name;
        /**
         * Defaults to the field name when the constructor receives null.
         */
        String   _colName;
	/**
	 * One of the TYPE_ codes; it indexes every static table below, so it must lie between 0 and
	 * 14.
	 */
	int       _type;
        String   _relatedEntity;
	String   _label;
	int       _max;
	int       _min;
	String   _desc;
        /**
         * The boolean flags are stored and returned as given. Nothing in this class combines them
         * or checks them against each other, so editable and readOnly may both be true.
         */
        boolean _unique;
	boolean _editable;

	boolean _hidden;
	boolean _showInList;
        boolean _required;
	boolean _srchField; //User may search on this
        boolean _sortField; //Sort by this field in list
        boolean _createOnly;
	boolean _readOnly;
	boolean _transient;
	boolean _encrypted1;
	boolean _encrypted2;

	//public constants:

	public static final int TYPE_STRING      = 1 ;
	/**
	 * Codes run without gaps from 1 because each is also an index into the tables below.
	 */
	public static final int TYPE_INT         = 2 ;
	public static final int TYPE_FLOAT       = 3 ;
	public static final int TYPE_DATE        = 4 ;
	public static final int TYPE_TIME        = 5 ;
        public static final int TYPE_DATE_NO_TIME= 6 ;
	public static final int TYPE_BOOLEAN     = 7 ;
        public static final int TYPE_LONG        = 8 ;
	public static final int TYPE_BLOB        = 9 ;
	public static final int TYPE_CLOB        = 10;
	public static final int TYPE_LISTINDEX   = 11;
	public static final int TYPE_LISTVALUE   = 12;
        public static final int TYPE_FOREIGNKEY  = 13;
        /**
         * Adding a code means appending an entry at that same index to every table below, since
         * all of them hold 15 entries.
         */
        public static final int TYPE_MANY_TO_MANY  = 14;

        /**
         * Display names for the codes; getTypeInt matches these exactly, including case.
         */
        public static final String TYPESTR_STRING    = "String" ;
        public static final String TYPESTR_INT       = "Integer" ;
        public static final String TYPESTR_FLOAT     = "Float" ;
        public static final String TYPESTR_DATE      = "Date and time" ;
        public static final String TYPESTR_TIME      = "Time" ;
        public static final String TYPESTR_DATE_NO_TIME="Date w/o time" ;
        public static final String TYPESTR_BOOLEAN   = "Boolean" ;
        public static final String TYPESTR_LONG      = "Long" ;
        public static final String TYPESTR_BLOB      = "Large binary" ;
        public static final String TYPESTR_CLOB      = "Large text" ;
        public static final String TYPESTR_LISTINDEX = "List index" ;
        public static final String TYPESTR_LISTVALUE = "List value" ;
        public static final String TYPESTR_FOREIGNKEY= "Foreign key" ;
        public static final String TYPESTR_MANY_TO_MANY  = "Many to many";

        /**
         * Source text of each constant's name in code order; index 7, for example, is
         * EField.TYPE_BOOLEAN.
         */
        static public String[] types = new String[]
          {
                ""
                ,"EField.TYPE_STRING"
                ,"EField.TYPE_INT"
                ,"EField.TYPE_FLOAT"
                ,"EField.TYPE_DATE"
                ,"EField.TYPE_TIME"
                ,"EField.TYPE_DATE_NO_TIME"
                ,"EField.TYPE_BOOLEAN"
                ,"EField.TYPE_LONG"
                ,"EField.TYPE_BLOB"
                ,"EField.TYPE_CLOB"
                ,"EField.TYPE_LISTINDEX"
                ,"EField.TYPE_LISTVALUE"
                ,"EField.TYPE_FOREIGNKEY"
                ,"EField.TYPE_MANY_TO_MANY"
          };

        /**
         * Display name per code; getTypeStr reads this table and getTypeInt searches it.
         */
        static public String[] typeStr = new String[]
	{
		""
		,TYPESTR_STRING
                ,TYPESTR_INT
                ,TYPESTR_FLOAT
                ,TYPESTR_DATE
                ,TYPESTR_TIME
                ,TYPESTR_DATE_NO_TIME
                ,TYPESTR_BOOLEAN
                ,TYPESTR_LONG
                ,TYPESTR_BLOB
                ,TYPESTR_CLOB
                ,TYPESTR_LISTINDEX
                ,TYPESTR_LISTVALUE
                ,TYPESTR_FOREIGNKEY
                ,TYPESTR_MANY_TO_MANY
	};

	/**
	 * Java type per code. The three date codes all map to Date, list index to int, list value to
	 * String, foreign key to long and many-to-many to Vector.
	 */
	static public String[] typeJava = new String[]
	{
		""
                ,"String"
                ,"int"
                ,"double"
                ,"Date"
                ,"Date"
                ,"Date"
                ,"boolean"
                ,"long"
                ,"byte[]"
                ,"String"
		,"int"
		,"String"
		,"long"
                ,"Vector"
	};

	/**
	 * HTML input kind per code: boolean is a checkbox; list index, list value, foreign key and
	 * many-to-many are selects; the rest are text inputs.
	 */
	static public String[] typeHtml = new String[]
	{
                ""
                ,"text"
                ,"text"
                ,"text"
                ,"text"
                ,"text"
                ,"text"
                ,"checkbox"
                ,"text"
                ,"text"
                ,"text"
                ,"select"
                ,"select"
                ,"select"
                ,"select"
	};

	/**
	 * Input width per code: a string gets 25, boolean 5, and large binary and many-to-many get 0.
	 */
	static public int[] inputSize = new int[]
	{
		0,
                25,
                4,
                8,
                19,
                8,
                10,
                5,
		4,
		0,
                40,
                10,
                10,
                10,
                0
	};

	/**
	 * SQL Server column type per code. Long maps to int here, and many-to-many is empty, as it is
	 * in all three database tables.
	 */
	static public String[] typeSqlServer = new String[]
	{
		""
                ,"varchar"
                ,"int"
                ,"decimal(15,4)"
                ,"datetime"
                ,"datetime"
                ,"datetime"
                ,"numeric"
                ,"int" //long
                ,"image"
                ,"text"
                ,"int"
		,"varchar"
		,"int"
		,""
	};

	/**
	 * Oracle column type per code. String becomes varchar2 while list value uses varchar, and the
	 * integer, boolean, long, list index and foreign key codes all become number.
	 */
	static public String[] typeSqlOracle = new String[]
	{
		""
                ,"varchar2"
                ,"number"
                ,"number(15,5)"
                ,"date"
                ,"date"
                ,"date"
                ,"number"
                ,"number"
                ,"blob"
                ,"clob"
                ,"number"
		,"varchar"
                ,"number"
		,""
	};

	/**
	 * MySQL column type per code. Unlike SQL Server it separates time, code 5, from date without
	 * time, code 6, and boolean becomes int.
	 */
	static public String[] typeSqlMySql = new String[]
	{
		""
                ,"varchar"
                ,"int"
                ,"decimal(15,5)"
                ,"datetime"
                ,"time"
                ,"date"
                ,"int"
                ,"int"
                ,"blob"
                ,"clob"
	        ,"int"
		,"varchar"
                ,"int"
		,""
	};


        //--------------------------------------------------------------------------
        public EField
        (
                String   aName
                ,String   aColName
                ,int      aType
                ,String   aRelatedEntity
                ,String   aLabel
                ,int      aMax
                ,int      aMin
                ,String   aDesc
                ,boolean aUnique
                ,boolean aEditable
                ,boolean aHidden
                ,boolean aShowInList
                ,boolean aRequired
                ,boolean aSrchField
                ,boolean aSortField
                ,boolean aCreateOnly
                ,boolean aReadOnly
                ,boolean aTransient
                ,boolean aEncrypted1
                ,boolean aEncrypted2
        )
	{
                // Values are stored as given, with no check on the type code or the limits.
                _name = aName;                  //name
                // Only the constructor applies this default; setColName stores null as is.
                if(aColName == null)
                        _colName = aName;                  //colName
                else
                        _colName = aColName;            //colName
                _type = aType;
                _relatedEntity = aRelatedEntity;
                _label = aLabel;
                _max = aMax;
                _min = aMin;
                _desc = aDesc;
                _unique = aUnique;
                _editable = aEditable;
                _hidden = aHidden;
                _showInList = aShowInList;
                _required = aRequired;
                _srchField = aSrchField;
                _sortField = aSortField;
                _createOnly = aCreateOnly;
                _readOnly = aReadOnly;
                _transient = aTransient;
		_encrypted1 = aEncrypted1;
		_encrypted2 = aEncrypted2;
	}

	//----------------------------------------------------------------------------

        public String getName()
	{
                return _name;
	}
	//----------------------------------------------------------------------------

        public void setName(String aName)
	{
                _name = aName;
        }
        //----------------------------------------------------------------------------

        public String getColName()
        {
                return _colName;
        }
        //----------------------------------------------------------------------------

        public void setColName(String aColName)
        {
                _colName = aColName;
        }
        //----------------------------------------------------------------------------

        public String getName(String aDefault)
	{
                // Returns aDefault only for a null name; an empty name is returned as is.
                if(_name == null)
                        return aDefault;

                return _name;
	}
	//----------------------------------------------------------------------------

	public int getType()
	{
		return _type;
	}
	//----------------------------------------------------------------------------

	public void setType(int aType)
	{
		// No range check here; a code outside 0 to 14 fails only when it is later used as a table
		// index, such as in getTypeStr.
		_type = aType;
	}
	//----------------------------------------------------------------------------

	public String getRelatedEntity()
	{
		return _relatedEntity;
	}

	//----------------------------------------------------------------------------

	public void setRelatedEntity(String aRelatedEntity)
	{
		_relatedEntity = aRelatedEntity;
	}
	//----------------------------------------------------------------------------

	public String getLabel()
	{
		return _label;
	}

	//----------------------------------------------------------------------------

	public void setLabel(String aLabel)
	{
		_label = aLabel;
	}
	//----------------------------------------------------------------------------

	public String getLabel(String aDefault)
	{
		// Same null-only fallback as getName(String).
		if(_label == null)
                        return aDefault;
		else
                        return _label;
	}

	//----------------------------------------------------------------------------

	public int getMax()
	{
		return _max;
	}
	//----------------------------------------------------------------------------

	public int getMin()
	{
		return _min;
	}
	//----------------------------------------------------------------------------

	public String getDesc()
	{
		return _desc;
	}

	//----------------------------------------------------------------------------

	public String getDesc(String aDefault)
	{
		// Again only null falls back to aDefault.
		if(_desc == null)
                        return aDefault;
		else
			return _desc;
	}

	//----------------------------------------------------------------------------

	public boolean getUnique()
	{
		return _unique;
	}
	//----------------------------------------------------------------------------

	public boolean getEditable()
	{
		return _editable;
	}
	//----------------------------------------------------------------------------

	public boolean getHidden()
	{
		return _hidden;
	}
	//----------------------------------------------------------------------------

	public boolean getShowInList()
	{
		return _showInList;
	}
	//----------------------------------------------------------------------------

        public boolean getRequired()
        {
                return _required;
        }
	//----------------------------------------------------------------------------

        public boolean getSrchField()
        {
                return _srchField;
	}
	//----------------------------------------------------------------------------

        public boolean getSortField()
        {
                return _sortField;
        }
        //----------------------------------------------------------------------------

        public boolean getCreateOnly()
	{
                return _createOnly;
	}
	//----------------------------------------------------------------------------

	public boolean getReadOnly()
	{
		return _readOnly;
	}
	//----------------------------------------------------------------------------

        public boolean getTransient()
	{
                return _transient;
	}
	//----------------------------------------------------------------------------

	public boolean getEncrypted1()
	{
		return _encrypted1;
	}
	//----------------------------------------------------------------------------

	public boolean getEncrypted2()
	{
		return _encrypted2;
	}
	//----------------------------------------------------------------------------

	public void setMax(int aMax)
	{
		// No check that the max stays at or above the min.
		_max = aMax;
	}

	//----------------------------------------------------------------------------

	public void setMin(int aMin)
	{
		_min = aMin;
	}
	//----------------------------------------------------------------------------

	public void setDesc(String aDesc)
	{
		_desc = aDesc;
	}
	//----------------------------------------------------------------------------

	public void setUnique(boolean aUnique)
	{
		_unique = aUnique;
	}
	//----------------------------------------------------------------------------

	public void setEditable(boolean aEditable)
	{
		_editable = aEditable;
	}
	//----------------------------------------------------------------------------

	public void setHidden(boolean aHidden)
	{
		_hidden = aHidden;
	}
	//----------------------------------------------------------------------------

	public void setShowInList(boolean aShowInList)
	{
		_showInList = aShowInList;
	}
	//----------------------------------------------------------------------------

        public void setRequired(boolean aRequired)
        {
                _required = aRequired;
        }
        //----------------------------------------------------------------------------

	public void setSrchField(boolean aSrchField)
	{
		_srchField = aSrchField;
	}

        //----------------------------------------------------------------------------

        public void setSortField(boolean aSortField)
        {
                _sortField = aSortField;
        }
        //----------------------------------------------------------------------------

        public void setCreateOnly(boolean aCreateOnly)
	{
                _createOnly = aCreateOnly;
	}
	//----------------------------------------------------------------------------

	public void setReadOnly(boolean aReadOnly)
	{
		_readOnly = aReadOnly;
	}
	//----------------------------------------------------------------------------

        public void setTransient(boolean aTransient)
	{
                _transient = aTransient;
	}
	//----------------------------------------------------------------------------

	public void setEncrypted1(boolean aEncrypted1)
	{
		_encrypted1 = aEncrypted1;
	}
	//----------------------------------------------------------------------------

	public void setEncrypted2(boolean aEncrypted2)
	{
		_encrypted2 = aEncrypted2;
	}

        //--------------------------------------------------------------------------

        public static String getTypeStr(int aType)
	{
		// Direct index into typeStr: 7 gives Boolean, 0 gives the empty placeholder, and any code
		// outside 0 to 14 throws ArrayIndexOutOfBoundsException.
		return EField.typeStr[aType];
	}

	//--------------------------------------------------------------------------

	public static int getTypeInt(String aTypeStr)
	{
                // Linear search with case-sensitive equals: Boolean gives 7, while boolean finds
                // nothing.
                for(int i = 0; i < EField.typeStr.length; i++)
                {
			if(EField.typeStr[i].equals(aTypeStr))
				return i;
		}
		// Unknown names and null both return 0, the index of the empty placeholder, so callers
		// cannot tell them apart from an empty name.
		return 0;
	}
	//-----------------------------------------------------------------------------
}
