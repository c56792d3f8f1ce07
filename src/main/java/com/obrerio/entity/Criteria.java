/*
 * Builds the where and order by tail of a SQL statement from parallel arrays of field names,
 * values and optional comparators, plus sort fields and two flags. toSQL joins one clause per
 * field with and or or, wraps the clauses in parentheses and can add an a.id = b.id join
 * condition. For selects it always ends with an order by. When an entity is passed, the
 * pseudo-fields id and name become its id and name columns and other fields go through its column
 * map; without one, names pass through unchanged.
 */
package com.obrerio.entity;

import com.obrerio.util.ServerProps;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

/**
   <p>
   Query with various settings. Each query uses the fieldNames to composed the
   WHERE clause ordering the results based on the sortFieldNames
   </p>
 */

public class Criteria implements Serializable, Cloneable
{
        /**
         * Indexed in step with values and, when set, comparators: clause i uses whereFields[i],
         * comparators[i] and values[i].
         */
        public String[] whereFields;
        public String[] comparators;
        public Object[] values;
        public String[] sortFields;

        /**
         * Applies to every clause, so one criteria cannot mix and with or.
         */
        public boolean useAnd = true;
        /**
         * Applies to all sort fields at once and has no effect on the default name ordering.
         */
        public boolean ascending = true;

        static boolean isMySql;
        static
        {
                // Read once when the class loads; only the text true, in any case, turns it on.
                isMySql = "true".equalsIgnoreCase(ServerProps.getDefaultInstance().getValueStr("DB.ISMYSQL"));
        }

        public Criteria() {}

        /**
         * With no comparator, toSQL picks the operator from the value's type.
         */
        public Criteria(String field, Object value)
         {
           whereFields = new String[]{field};
           values = new Object[]{value};
        }

        public Criteria(String field, Object value, String comparator)
         {
           whereFields = new String[]{field};
           values = new Object[]{value};
           comparators = new String[]{comparator};
        }

        //throws IllegalArgumentException
        //----------------------------------------------------------------------------
        public Criteria(String[] fields_, Object[] values_) throws IllegalArgumentException
        {
                // Unequal lengths throw before any field is set; the arrays are kept by reference
                // as given.
                if(fields_.length != values_.length)
                        throw new IllegalArgumentException();
                whereFields = fields_;
                values = values_;
        }

        public Criteria(String[] fields_, Object[] values_, String[] comparators_) throws
          IllegalArgumentException
        {
                if(fields_.length != values_.length || fields_.length != comparators_.length)
                        throw new IllegalArgumentException();
                whereFields = fields_;
                values = values_;
                comparators = comparators_;
        }
        //----------------------------------------------------------------------------
        public void setWhereFields(String[] fields_)
	{
                // The setters do no length checks, so callers must keep the arrays in step
                // themselves.
                whereFields = fields_;
	}
        //----------------------------------------------------------------------------
        public void setValues(Object[] values_)
	{
		values = values_;
	}
	//----------------------------------------------------------------------------
        public void setComparators(String[] comparators_)
	{
		comparators = comparators_;
	}
        //----------------------------------------------------------------------------
	public void setSortFields(String[] sortFields_)
	{
		sortFields = sortFields_;
	}
	//----------------------------------------------------------------------------
        public void setUseAnd(boolean useAnd_)
        {
                useAnd = useAnd_;
        }
        //----------------------------------------------------------------------------
        public void setAscending(boolean ascending_)
        {
                ascending = ascending_;
        }
        //----------------------------------------------------------------------------
        public String toSQL(boolean select, boolean subClass)
        throws IllegalArgumentException
        {
                // With no entity, id and name stay literal column names and no column map applies.
                return toSQL(null, select, subClass);
        }
        //----------------------------------------------------------------------------
        public String toSQL(DBEntity entity, boolean select, boolean subClass)
        throws IllegalArgumentException
	{
                HashMap   colMap = null;
                boolean mapNeeded = false;
                String idCol = "id";
                String nameCol = "name";

                if(entity != null)
                {
                        // An empty map is treated like none, so field names pass through.
                        colMap = entity.getColMap();
                        if(colMap != null && !colMap.isEmpty())
                                mapNeeded = true;
                        idCol = entity.getIdColName();
                        EField nameField = entity.getNameField();
                        //Fall back to the id column when there is no name field
                        nameCol = idCol;
                        if(nameField != null)
                                nameCol = nameField.getColName();
                }

		StringBuffer strbuf = new StringBuffer();
                if(whereFields != null && whereFields.length != 0)
                {
                        int numCls = whereFields.length;

                        // The opening parenthesis is closed after the last clause.
                        strbuf.append(" where (");

                        // Empty before the first clause, then the joiner chosen by useAnd.
                        String andCls = "";

			for(int i = 0; i < numCls; i++)
			{
                                strbuf.append(andCls);
                                // Matched ignoring case. Id gets the a. alias, while the name
                                // column is written bare, and when the entity has no name field
                                // that bare column is the id column.
                                if(whereFields[i].equalsIgnoreCase("id"))
                                        strbuf.append("a."+idCol);
                                else if(whereFields[i].equalsIgnoreCase("name"))
                                        strbuf.append(nameCol);
                                else if(mapNeeded)
                                        strbuf.append(mapColName(whereFields[i], colMap));
                                else
                                        strbuf.append(whereFields[i]);

                                // Any non-empty comparators array is used for every clause, so it
                                // must be at least as long as whereFields. Its entries are
                                // appended verbatim and need their own surrounding spaces, such as
                                // " > ".
                                if(comparators == null || comparators.length == 0)
				{
					// Operator by value type: String gives like, Vector gives in, null gives is,
					// and anything else gives =.
					if(values[i] instanceof String)
						strbuf.append(" like ");
					else if(values[i] instanceof Vector)
						strbuf.append(" in ");
                                        else if(values[i] == null)
                                                strbuf.append(" is ");
					else
						strbuf.append(" = ");
				}
				else
                                        strbuf.append(comparators[i]);

				// A Vector of three values becomes an opening parenthesis, the three
				// DBEntity.getSQL results joined by commas, and a closing parenthesis; an empty
				// Vector becomes (null).
				if(values[i] instanceof Vector)
				{
					Vector objs = (Vector)values[i];
					int size = objs.size();

					strbuf.append("(");
					// an empty list matches nothing
					if(size == 0)
						strbuf.append("null)");
					for(int j = 0; j < size; j++)
					{
                                                strbuf.append(DBEntity.getSQL(objs.elementAt(j)));

						if(j+1 != size)
							strbuf.append(",");
						else
							strbuf.append(")");
					}
				}
				else
					strbuf.append(DBEntity.getSQL(values[i]));
				if(useAnd)
					andCls = " and ";
				else
					andCls = " or ";
			}
			// grouped, so a join condition appended after them binds to them all
			strbuf.append(")");
		}

		// With select false the result holds only the where part, with no join condition and no
		// ordering.
		if(select) //If returning data, always order by
		{
			if(subClass)
			{
                                // With no where fields, the join condition opens the where clause
                                // itself.
                                if(whereFields != null && whereFields.length > 0)
                                        strbuf.append(" and a.id = b.id");
                                else
                                        strbuf.append(" where a.id = b.id");
			}

                        int numSort = 0;
                        if(sortFields != null)
                                numSort = sortFields.length;

                        //Order list based on names by default
                        if(numSort != 0)
			{
                                strbuf.append(" order by ");
                                // Each field gets desc when ascending is false, so sort fields a
                                // and b descending give " order by a desc,b desc".
                                for(int i = 0; i < numSort; i++)
                                {
                                        strbuf.append(sortFields[i]);
                                        if(!ascending)
                                                strbuf.append(" desc");

                                        if(i+1 != numSort)
                                                strbuf.append(",");
                                }
                        }
                        else
                        {
                                strbuf.append(" order by ");

                                // An entity whose getParentPath is non-empty is ordered by
                                // parentPath first.
                                if(entity != null && !"".equals(entity.getParentPath()))
                                        strbuf.append(" parentPath, ");

                                // With no entity, sorting falls back to the literal name column.
                                strbuf.append(nameCol);
                        }
		}

		// For main below this returns " where (name like " + DBEntity.getSQL("John") + ") and a.id
		// = b.id order by name".
		return strbuf.toString();
	}
        //----------------------------------------------------------------------------
        private String mapColName(String fieldName, HashMap colMap)
        {
                // Unmapped fields keep their own name, so the map only needs entries for columns
                // whose name differs.
                String colName = (String)colMap.get(fieldName);

                if(colName == null)
                        return fieldName;
                else
                        return colName;
        }

	//----------------------------------------------------------------------------

	static public void main(String[] args)
	{
		Criteria crit = new Criteria("name", "John");
                System.out.println(crit.toSQL(true, true));
	}
}
