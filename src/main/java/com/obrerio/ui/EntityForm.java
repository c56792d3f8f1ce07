/*
 * Builds entity field definitions (EField) from an entity-designer form and validates them.
 * getEFields reads one field for each entName value and takes that field's other settings from
 * parameters suffixed with its zero-based position, such as entType0 and entMax0. checkField then
 * validates a single field and adjusts its flags, and checkDuplicate rejects repeated names across
 * the list.
 */
package com.obrerio.ui;

import com.obrerio.entity.EField;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class EntityForm {
	public static final String LIST_INDEX_PREFIX = "ListIndex:";
	public static final String LIST_VALUE_PREFIX = "ListValue:";
	public static final String FOREIGN_KEY_PREFIX = "ForeignKey:";
	public static final String MANY_TO_MANY_PREFIX = "ManyToMany:";

	public static Vector getEFields(HttpServletRequest request) {
		Vector efields = new Vector();

		String[] entNames = request.getParameterValues("entName");
		String entityName = request.getParameter("entityName");
		// for each field
		if (entNames != null && entNames.length > 0) {
			for (int i = 0; i < entNames.length; i++) {
				int max = 0;
				int min = 0;

				// A missing or non-numeric entMax or entMin leaves the bound at 0, since
				// Integer.valueOf throws NumberFormatException for both cases.
				try {
					max = Integer.valueOf(request.getParameter("entMax" + i))
							.intValue();
				} catch (NumberFormatException x) {

				}
				try {
					min = Integer.valueOf(request.getParameter("entMin" + i))
							.intValue();
				} catch (NumberFormatException x) {

				}

				String type = request.getParameter("entType" + i);

				// see if field includes index list
				if (type == null || type.trim().length() == 0) {
					type = "0";
				}

				int fieldType = 0;
				String relatedEntity = null;

				// A prefixed type carries the related entity after the prefix; for example,
				// ListValue:Country gives TYPE_LISTVALUE with related entity Country. An
				// unprefixed value must parse as an integer type code, or the
				// NumberFormatException propagates out of this method.
				if (type.startsWith(LIST_INDEX_PREFIX)) {
					fieldType = EField.TYPE_LISTINDEX;
					relatedEntity = type.substring(LIST_INDEX_PREFIX.length());
				} else if (type.startsWith(LIST_VALUE_PREFIX)) {
					fieldType = EField.TYPE_LISTVALUE;
					relatedEntity = type.substring(LIST_VALUE_PREFIX.length());
				} else if (type.startsWith(FOREIGN_KEY_PREFIX)) {
					fieldType = EField.TYPE_FOREIGNKEY;
					relatedEntity = type.substring(FOREIGN_KEY_PREFIX.length());
					// ForeignKey:Self on an existing entity resolves to that entity, so entityName
					// Order gives Order; for a new or unnamed entity the literal Self is kept.
					if (relatedEntity.equals("Self") && entityName!=null && !entityName.equals("New") ) {
						relatedEntity = entityName;
					}
				} else if (type.startsWith(MANY_TO_MANY_PREFIX)) {
					fieldType = EField.TYPE_MANY_TO_MANY;
					relatedEntity = type.substring(MANY_TO_MANY_PREFIX.length());
				} else {
					fieldType = Integer.valueOf(type).intValue();
				}
				
				String colName = request.getParameter("entColName" + i);
				if (colName == null || colName.trim().length() == 0) {
					colName = entNames[i];
				}

				// The field name has its first character lowercased, while the column name keeps
				// the form's spelling; for example, entName FirstName gives field firstName and
				// column FirstName.
				EField field = new EField(lowerOneChar(entNames[i]), colName, fieldType, relatedEntity, // foreignEntityName
						request.getParameter("entLabel" + i), max, min,
						request.getParameter("entDesc" + i), HTMLUtils
								.checkboxState(request.getParameter("entUnique"
										+ i)), HTMLUtils
								.checkboxState(request.getParameter("entEdit"
										+ i)), HTMLUtils
								.checkboxState(request.getParameter("entHidden"
										+ i)), HTMLUtils
								.checkboxState(request
										.getParameter("entShowInList" + i)),
						HTMLUtils.checkboxState(request.getParameter("entRequired" + i)), HTMLUtils
						.checkboxState(request
								.getParameter("entSrchField" + i)), HTMLUtils
						.checkboxState(request
								.getParameter("entSortField" + i)), 
				        false,
				        HTMLUtils.checkboxState(request.getParameter("entReadOnly" + i)), /** readOnly field */
			            HTMLUtils.checkboxState(request.getParameter("entTransient" + i)),
				        false,
				        false
				        );

				efields.addElement(field);
			}
		}
		return efields;
	}

	public static String[] invNames = { "", "desc", "size", "id", "count" };

	/**
	 * Returns null when the field is valid and an error message otherwise. It also changes the
	 * field's flags for createdDate, modifiedDate, BLOB and many-to-many fields.
	 */
	public static String checkField(EField field, String entityName) {
		int type = field.getType();
		String name = field.getName();
		int max = field.getMax();

		if (name != null && name.length() != 0) {
			for (int i = 0; i < invNames.length; i++) {
				// Reserved names are compared ignoring case, so Size and ID are rejected as well.
				if (name.equalsIgnoreCase(invNames[i])) {
					return "Invalid field name";
				}
			}
			for (int i = 0; i < invNames.length; i++) {
				if (entityName.equalsIgnoreCase(invNames[i])) {
					return "Invalid entity name";
				}
			}
			// Only spaces inside the trimmed name fail this check; leading or trailing spaces
			// pass.
			if (name.trim().indexOf(" ") != -1) {
				return "Invalid field name";
			} else if (name.equals("createdDate")
					|| name.equals("modifiedDate")) {
				field.setEditable(false);
			}

			if (type <= 0) {
				return "Invalid field type";
			}

			switch (type) {
			case EField.TYPE_STRING:
			case EField.TYPE_CLOB:
			case EField.TYPE_LISTVALUE:
				if (max <= 0) {
					return "String max size should be greater than 0";
				}
				break;
			// BLOB and many-to-many fields are forced out of editing, listing, searching and
			// sorting, whatever the form's checkboxes said.
			case EField.TYPE_BLOB:
				field.setEditable(false);
				field.setHidden(true);
				field.setShowInList(false);
				field.setSortField(false);
				field.setSrchField(false);
				break;
			case EField.TYPE_MANY_TO_MANY:
				field.setEditable(false);
				field.setHidden(true);
				field.setShowInList(false);
				field.setSortField(false);
				field.setSrchField(false);
				break;
			default:
				break;
			}

			return null;
		} else
			return "Blank field name";
	}

	/**
	 * 
	 * @param fields
	 *            Vector of EField
	 */
	public static String checkDuplicate(Vector fields) {

		// Compares every pair of names after trimming, ignoring case, and reports the 1-based
		// positions of the first clash. For example, title at position 1 and Title at position 2
		// give Duplicate field names #s 1,2. When all names differ it returns an empty string, not
		// null.
		int size = fields.size();
		for (int i = 0; i < size; i++) {
			EField field = (EField) fields.elementAt(i);
			String name = field.getName().trim();
			if (name == null) {
				return "Invalid name field # " + (i + 1);
			} else {
				for (int j = i + 1; j < size; j++) {
					EField field2 = (EField) fields.elementAt(j);
					String name2 = field2.getName().trim();
					if (name2 == null) {
						return "Invalid name field # " + (j + 1);
					} else {
						if (name2.equalsIgnoreCase(name)) {
							return "Duplicate field names #s " + (i + 1) + ","
									+ (j + 1);
						}

					}
				}

			}
		}

		return "";
	}
	private static String lowerOneChar(String str) {
		// Null or empty input comes back unchanged.
		if (str == null || str.length() == 0) {
			return str;
		}
		return str.substring(0, 1).toLowerCase() + str.substring(1);
	}

}
