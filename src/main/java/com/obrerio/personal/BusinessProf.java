/*
 * Holds a business profile: a Profile with extra string columns for company and contact details,
 * described by the subFields metadata and stored in the BusinessProf sub-table. Constructors fill
 * the values through setters that trim and truncate, then call initEntity. The SQL strings, cache
 * and column map are static, so every instance shares them. compareTo maps a field name to an
 * index across the base fields and subFields, remembers the last index in a shared static, and
 * switches on the FIELD_ constants. getProjectsByManagerId looks up Project rows whose managerId
 * equals this profile's id.
 */
package com.obrerio.personal;

import com.obrerio.community.Project;
import com.obrerio.community.User;
import com.obrerio.entity.Cache;
import com.obrerio.entity.Criteria;
import com.obrerio.entity.DBEntity;
import com.obrerio.entity.DBIterator;
import com.obrerio.entity.EField;
import com.obrerio.entity.EntityException;
import com.obrerio.entity.NotFoundException;

import java.util.HashMap;
import java.util.Vector;

public class BusinessProf extends Profile
{
	public static String _label = "Business Profile";
	public static String _description = "Business Profile";
	/**
	 * Starts null and is filled only through setInsertSql; the insert-sub and select strings below
	 * work the same way.
	 */
	private static String _insertSql = null;
	private static String _insertSubSql = null;
	private static String _selectSql = null;
	/**
	 * One cache for the whole class, returned by getCache to every instance.
	 */
	private static Cache _cache = new Cache();
	/**
	 * Null until setColMap stores a map, which every instance then shares.
	 */
	private static HashMap _colMap = null;
	public String company;
	public String title;
	public String address1;
	public String address2;
	public String mission;
	public String telephone1;
	public String telephone2;
	public String cellphone;
	public String fax;
	public String website;
	public String prodsvcs;
	/**
	 * The order of this array fixes the sort indexes: entry i is found at index fields.length + i
	 * in compareTo, so reordering it breaks the FIELD_ constants below.
	 */
	public static EField[] subFields =
	{
		new EField("company", "company", EField.TYPE_STRING, "", "Company Name", 64, 0, "Company name", false, true, false, true, false, false, true, false, false, false, false, false),
		new EField("title", "title", EField.TYPE_STRING, "", "Title", 64, 0, "Title", false, true, false, false, false, true, true, false, false, false, false, false),
		new EField("address1", "address1", EField.TYPE_STRING, "", "Address1", 64, 0, "Address1", false, true, false, false, false, true, true, false, false, false, false, false),
		new EField("address2", "address2", EField.TYPE_STRING, "", "Address2", 64, 0, "Address2", false, true, false, false, false, true, true, false, false, false, false, false),
		new EField("mission", "mission", EField.TYPE_STRING, "", "Mission Statement", 128, 0, "Mission statement", false, true, false, false, false, true, true, false, false, false, false, false),
		new EField("telephone1", "telephone1", EField.TYPE_STRING, "", "Telephone1", 16, 0, "Telephone number 1", false, true, false, false, false, true, true, false, false, false, false, false),
		new EField("telephone2", "telephone2", EField.TYPE_STRING, "", "Telephone2", 16, 0, "Telephone number 2", false, true, false, false, false, true, true, false, false, false, false, false),
		new EField("cellphone", "cellphone", EField.TYPE_STRING, "", "Cell Phone", 16, 0, "Cell phone number", false, true, false, false, false, true, true, false, false, false, false, false),
		new EField("fax", "fax", EField.TYPE_STRING, "", "Fax Number", 16, 0, "Fax number", false, true, false, false, false, true, true, false, false, false, false, false),
		new EField("website", "website", EField.TYPE_STRING, "", "Website URL", 128, 0, "Website URL", false, true, false, false, false, true, true, false, false, false, false, false),
		new EField("prodsvcs", "prodsvcs", EField.TYPE_STRING, "", "Products or Services", 255, 0, "Products or Services description", false, true, false, false, false, true, true, false, false, false, false, false),
	};
	/**
	 * Each value must equal fields.length plus the field's position in subFields; company at
	 * position 0 gets 8 only while the base fields array has eight entries.
	 */
	public static final int FIELD_COMPANY = 8;
	public static final int FIELD_TITLE = 9;
	public static final int FIELD_ADDRESS1 = 10;
	public static final int FIELD_ADDRESS2 = 11;
	public static final int FIELD_MISSION = 12;
	public static final int FIELD_TELEPHONE1 = 13;
	public static final int FIELD_TELEPHONE2 = 14;
	public static final int FIELD_CELLPHONE = 15;
	public static final int FIELD_FAX = 16;
	public static final int FIELD_WEBSITE = 17;
	public static final int FIELD_PRODSVCS = 18;
	/**
	 * Returned unchanged by getUniqueKeys, so this entity declares no unique key sets.
	 */
	public static final int[][] _uniqueKeys = null;
	public BusinessProf()
	{
		super();
		initEntity();
	}
	/**
	 * The id is set before initEntity runs, so that call sees it.
	 */
	public BusinessProf(long id_)
	{
		super();
		id = id_;
		initEntity();
	}
	/**
	 * Every value goes through its setter, so trimming and truncation apply here too; initEntity
	 * runs only after all values are set.
	 */
	public BusinessProf
	(String name_
	,long ownerId_
	,String realName_
	,String email_
	,String city_
	,String state_
	,String country_
	,String postalCode_
	,String company_
	,String title_
	,String address1_
	,String address2_
	,String mission_
	,String telephone1_
	,String telephone2_
	,String cellphone_
	,String fax_
	,String website_
	,String prodsvcs_
	)
	{
		super();
		setName(name_);
		setOwnerId(ownerId_);
		setRealName(realName_);
		setEmail(email_);
		setCity(city_);
		setState(state_);
		setCountry(country_);
		setPostalCode(postalCode_);
		setCompany(company_);
		setTitle(title_);
		setAddress1(address1_);
		setAddress2(address2_);
		setMission(mission_);
		setTelephone1(telephone1_);
		setTelephone2(telephone2_);
		setCellphone(cellphone_);
		setFax(fax_);
		setWebsite(website_);
		setProdsvcs(prodsvcs_);
		initEntity();
	}
	public EField[] getSubEFields()
	{
		return subFields;
	}
	public String getEntityName()
	{
		return "BusinessProf";
	}
	public String getSubTableName()
	{
		return "BusinessProf";
	}
	public String getBaseClassName()
	{
		return "Profile";
	}
	public String getIdColName()
	{
		return "id";
	}
	public int[][] getUniqueKeys()
	{
		return _uniqueKeys;
	}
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
	public String getCompany()
	{
		return this.company;
	}
	/**
	 * Only null falls back to aDefault; an empty string is returned as it is. The other
	 * one-argument getters below work the same way.
	 */
	public String getCompany(String aDefault)
	{
		if(this.company == null)
		{
			return aDefault;
		}
		return this.company;
	}
	/**
	 * Trims first, then cuts to 64 characters, so surrounding spaces never use up the limit: "
	 * Acme  " is stored as "Acme", and a 70-character name keeps its first 64. Null stays null.
	 */
	public void setCompany(String value)
	{
		if(value != null)
		{
			value = value.trim();
		}
		if(value != null && value.length() > 64)
		{
			value = value.substring(0,64);
		}
		this.company = value;
	}
	public String getTitle()
	{
		return this.title;
	}
	public String getTitle(String aDefault)
	{
		if(this.title == null)
		{
			return aDefault;
		}
		return this.title;
	}
	/**
	 * Same trim-then-truncate rule as setCompany, with a 64-character limit.
	 */
	public void setTitle(String value)
	{
		if(value != null)
		{
			value = value.trim();
		}
		if(value != null && value.length() > 64)
		{
			value = value.substring(0,64);
		}
		this.title = value;
	}
	public String getAddress1()
	{
		return this.address1;
	}
	public String getAddress1(String aDefault)
	{
		if(this.address1 == null)
		{
			return aDefault;
		}
		return this.address1;
	}
	public void setAddress1(String value)
	{
		if(value != null)
		{
			value = value.trim();
		}
		if(value != null && value.length() > 64)
		{
			value = value.substring(0,64);
		}
		this.address1 = value;
	}
	public String getAddress2()
	{
		return this.address2;
	}
	public String getAddress2(String aDefault)
	{
		if(this.address2 == null)
		{
			return aDefault;
		}
		return this.address2;
	}
	public void setAddress2(String value)
	{
		if(value != null)
		{
			value = value.trim();
		}
		if(value != null && value.length() > 64)
		{
			value = value.substring(0,64);
		}
		this.address2 = value;
	}
	public String getMission()
	{
		return this.mission;
	}
	public String getMission(String aDefault)
	{
		if(this.mission == null)
		{
			return aDefault;
		}
		return this.mission;
	}
	/**
	 * Trim, then cut to 128 characters, the length given for mission in subFields.
	 */
	public void setMission(String value)
	{
		if(value != null)
		{
			value = value.trim();
		}
		if(value != null && value.length() > 128)
		{
			value = value.substring(0,128);
		}
		this.mission = value;
	}
	public String getTelephone1()
	{
		return this.telephone1;
	}
	public String getTelephone1(String aDefault)
	{
		if(this.telephone1 == null)
		{
			return aDefault;
		}
		return this.telephone1;
	}
	/**
	 * The phone, cell and fax setters cut to 16 characters after trimming, so "+1 555 123 4567 ext
	 * 89" keeps only its first 16.
	 */
	public void setTelephone1(String value)
	{
		if(value != null)
		{
			value = value.trim();
		}
		if(value != null && value.length() > 16)
		{
			value = value.substring(0,16);
		}
		this.telephone1 = value;
	}
	public String getTelephone2()
	{
		return this.telephone2;
	}
	public String getTelephone2(String aDefault)
	{
		if(this.telephone2 == null)
		{
			return aDefault;
		}
		return this.telephone2;
	}
	public void setTelephone2(String value)
	{
		if(value != null)
		{
			value = value.trim();
		}
		if(value != null && value.length() > 16)
		{
			value = value.substring(0,16);
		}
		this.telephone2 = value;
	}
	public String getCellphone()
	{
		return this.cellphone;
	}
	public String getCellphone(String aDefault)
	{
		if(this.cellphone == null)
		{
			return aDefault;
		}
		return this.cellphone;
	}
	public void setCellphone(String value)
	{
		if(value != null)
		{
			value = value.trim();
		}
		if(value != null && value.length() > 16)
		{
			value = value.substring(0,16);
		}
		this.cellphone = value;
	}
	public String getFax()
	{
		return this.fax;
	}
	public String getFax(String aDefault)
	{
		if(this.fax == null)
		{
			return aDefault;
		}
		return this.fax;
	}
	public void setFax(String value)
	{
		if(value != null)
		{
			value = value.trim();
		}
		if(value != null && value.length() > 16)
		{
			value = value.substring(0,16);
		}
		this.fax = value;
	}
	public String getWebsite()
	{
		return this.website;
	}
	public String getWebsite(String aDefault)
	{
		if(this.website == null)
		{
			return aDefault;
		}
		return this.website;
	}
	/**
	 * Trim, then cut to 128 characters.
	 */
	public void setWebsite(String value)
	{
		if(value != null)
		{
			value = value.trim();
		}
		if(value != null && value.length() > 128)
		{
			value = value.substring(0,128);
		}
		this.website = value;
	}
	public String getProdsvcs()
	{
		return this.prodsvcs;
	}
	public String getProdsvcs(String aDefault)
	{
		if(this.prodsvcs == null)
		{
			return aDefault;
		}
		return this.prodsvcs;
	}
	/**
	 * The longest sub-field: trim, then cut to 255 characters.
	 */
	public void setProdsvcs(String value)
	{
		if(value != null)
		{
			value = value.trim();
		}
		if(value != null && value.length() > 255)
		{
			value = value.substring(0,255);
		}
		this.prodsvcs = value;
	}
	public String getEntityLabel()
	{
		return _label;
	}
	public String getEntityDescription()
	{
		return _description;
	}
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
	 * Passes null for both the sort order and the iterator.
	 */
	public Vector getProjectsByManagerId() throws EntityException
	{
		return getProjectsByManagerId(null, null);
	}
	public Vector getProjectsByManagerId(String[] orderBy, DBIterator itr) throws EntityException
	{
		// The id is boxed as a Long to match the managerId column, so only projects managed by
		// this profile's id are returned.
		Criteria crit = new Criteria("managerId", new Long(id));
		crit.sortFields = orderBy;
		return (new Project()).find(crit, itr);
	}
	/**
	 * Static, so one remembered index is shared by every instance and every sort.
	 */
	static int _lastSort = 0;
	public int compareTo(DBEntity other_, String field_) throws IllegalArgumentException, EntityException
	{
		// Only another BusinessProf can be compared; any other entity, including a plain Profile,
		// is rejected.
		if(!(other_ instanceof BusinessProf))
		{
			throw new IllegalArgumentException();
		}
		// Equal ids count as equal before any field is looked at, so the same row always sorts as
		// a tie.
		if(other_.getId() == this.getId())
		{
			return 0;
		}
		// With no field given, profiles sort by name.
		if(field_ == null)
		{
			return this.getName().compareTo(other_.getName());
		}
		String subField_ = null;
		int dotIndex = field_.indexOf(".");
		// A dotted path is split at the first dot: "ownerId.name" gives field "ownerId" and
		// sub-field "name", which goes on to the value comparison.
		if(dotIndex != -1)
		{
			subField_ = field_.substring(dotIndex + 1);
			field_ = field_.substring(0,dotIndex);
		}
		// Starts from the last index found; while a list is sorted by one field, each later
		// comparison skips the name scan.
		int sortField = _lastSort;
		// Look the field up again only when the cached sort index does not match it
		if((sortField < fields.length && !field_.equals(fields[sortField].getName()))
		|| (sortField >= fields.length && !field_.equals(subFields[sortField - fields.length].getName())))
		{
			// -1 stays if the name matches nothing; no case then applies and the method returns 0,
			// while _lastSort keeps its old value.
			sortField = -1;
			// The loop does not stop early, so the last match wins; a name present in both arrays
			// ends up with its subFields index.
			for(int i = 0; i < fields.length; i++)
			{
				if(field_.equals(fields[i].getName()))
				{
					_lastSort = i;
					sortField = i;
				}
			}
			for(int i = 0; i < subFields.length; i++)
			{
				if(field_.equals(subFields[i].getName()))
				{
					// Sub-field indexes are offset by the number of base fields, matching the
					// FIELD_ constants declared above.
					_lastSort = i + fields.length;
					sortField = i + fields.length;
				}
			}
		}
		try
		{
			switch(sortField)
			{
				// The base-field cases use constants from the base class; these must line up with
				// the positions in fields.
				case FIELD_NAME:
					{
						String val1 = this.getName();
						String val2 = ((BusinessProf)other_).getName();
						return compareTo(val1, val2, subField_);
					}
				case FIELD_OWNERID:
					{
						// Compares the owner User objects, not the raw ids; the lookup can throw
						// NotFoundException, which is caught below.
						User val1 = this.getOwnerIdObject();
						User val2 = ((BusinessProf)other_).getOwnerIdObject();
						return compareTo(val1, val2, subField_);
					}
				case FIELD_REALNAME:
					{
						String val1 = this.getRealName();
						String val2 = ((BusinessProf)other_).getRealName();
						return compareTo(val1, val2, subField_);
					}
				case FIELD_EMAIL:
					{
						String val1 = this.getEmail();
						String val2 = ((BusinessProf)other_).getEmail();
						return compareTo(val1, val2, subField_);
					}
				case FIELD_CITY:
					{
						String val1 = this.getCity();
						String val2 = ((BusinessProf)other_).getCity();
						return compareTo(val1, val2, subField_);
					}
				case FIELD_STATE:
					{
						String val1 = this.getState();
						String val2 = ((BusinessProf)other_).getState();
						return compareTo(val1, val2, subField_);
					}
				case FIELD_COUNTRY:
					{
						String val1 = this.getCountry();
						String val2 = ((BusinessProf)other_).getCountry();
						return compareTo(val1, val2, subField_);
					}
				case FIELD_POSTALCODE:
					{
						String val1 = this.getPostalCode();
						String val2 = ((BusinessProf)other_).getPostalCode();
						return compareTo(val1, val2, subField_);
					}
				// From here the cases cover subFields; each pulls the same getter from both
				// profiles and passes any sub-field on.
				case FIELD_COMPANY:
					{
						String val1 = this.getCompany();
						String val2 = ((BusinessProf)other_).getCompany();
						return compareTo(val1, val2, subField_);
					}
				case FIELD_TITLE:
					{
						String val1 = this.getTitle();
						String val2 = ((BusinessProf)other_).getTitle();
						return compareTo(val1, val2, subField_);
					}
				case FIELD_ADDRESS1:
					{
						String val1 = this.getAddress1();
						String val2 = ((BusinessProf)other_).getAddress1();
						return compareTo(val1, val2, subField_);
					}
				case FIELD_ADDRESS2:
					{
						String val1 = this.getAddress2();
						String val2 = ((BusinessProf)other_).getAddress2();
						return compareTo(val1, val2, subField_);
					}
				case FIELD_MISSION:
					{
						String val1 = this.getMission();
						String val2 = ((BusinessProf)other_).getMission();
						return compareTo(val1, val2, subField_);
					}
				case FIELD_TELEPHONE1:
					{
						String val1 = this.getTelephone1();
						String val2 = ((BusinessProf)other_).getTelephone1();
						return compareTo(val1, val2, subField_);
					}
				case FIELD_TELEPHONE2:
					{
						String val1 = this.getTelephone2();
						String val2 = ((BusinessProf)other_).getTelephone2();
						return compareTo(val1, val2, subField_);
					}
				case FIELD_CELLPHONE:
					{
						String val1 = this.getCellphone();
						String val2 = ((BusinessProf)other_).getCellphone();
						return compareTo(val1, val2, subField_);
					}
				case FIELD_FAX:
					{
						String val1 = this.getFax();
						String val2 = ((BusinessProf)other_).getFax();
						return compareTo(val1, val2, subField_);
					}
				case FIELD_WEBSITE:
					{
						String val1 = this.getWebsite();
						String val2 = ((BusinessProf)other_).getWebsite();
						return compareTo(val1, val2, subField_);
					}
				case FIELD_PRODSVCS:
					{
						String val1 = this.getProdsvcs();
						String val2 = ((BusinessProf)other_).getProdsvcs();
						return compareTo(val1, val2, subField_);
					}
			}
		}
		catch(NotFoundException x)
		{
			// A failed lookup is rethrown as EntityException, keeping the original message.
			throw new EntityException("Object not found " + x.getMessage());
		}
		// Reached only when the field name matched no case.
		return 0;
	}
}
