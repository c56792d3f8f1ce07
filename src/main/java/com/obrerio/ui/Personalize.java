/*
 * Turns submitted personalization form fields into preference objects. getPagePref reads one
 * page's id and column layout. getPageletPref walks indexed fields name0, type0 and so on up to
 * numPagelets, and collects one PageletPref per index. On a "delete" submission it skips the
 * indexes ticked in the "select" checkboxes.
 */
package com.obrerio.ui;

import com.obrerio.personal.PagePref;
import com.obrerio.personal.PageletPref;

import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class Personalize
{
	public static PagePref getPagePref(HttpServletRequest request)
	{
		PagePref pref = new PagePref();
		
		// Get parameters
		String idStr = request.getParameter("pageprefid");
		String numColumnsStr = request.getParameter("numColumns");
		String col1SizeStr = request.getParameter("col1Size");
		String col2SizeStr = request.getParameter("col2Size");
		String col3SizeStr = request.getParameter("col3Size");

		// Assign the page preferences attributes
		pref.setId(HTMLUtils.getLong(idStr));
		pref.setNumColumns(HTMLUtils.getInt(numColumnsStr));
		pref.setCol1Size(HTMLUtils.getInt(col1SizeStr));
		pref.setCol2Size(HTMLUtils.getInt(col2SizeStr));
		pref.setCol3Size(HTMLUtils.getInt(col3SizeStr));

		return pref;
	}

	/*
	 * Return all PageletPref objects stored in the submitted HTML
	 */
	public static Vector getPageletPref(HttpServletRequest request)
	{
		
		Vector pagelets = new Vector();
		
		int numPagelets, ind = 0;
		
		// With this empty array, a submission that is not a delete keeps every pagelet, because
		// ind >= length holds at once.
		String [] 	deleteIds = new String[0];
		
		String func = request.getParameter("formFunction");
		
		// How many pagelets do we need to process
		String numPageletsStr = request.getParameter("numPagelets");	
		numPagelets = HTMLUtils.getInt(numPageletsStr);
		
		// When no box is ticked, getParameterValues returns null, so the loop test checks for null
		// before indexing.
		if("delete".equals(func))
		{
			// Get selected Pagelet ids from a checkbox array
			deleteIds =   request.getParameterValues("select");
		}
		
		// ind steps through deleteIds, so the ticked indexes must arrive in ascending order. For
		// example, numPagelets=4 with select={"1","3"} keeps 0, drops 1 (ind becomes 1), keeps 2
		// and drops 3, leaving pagelets 0 and 2.
		for(int i = 0; i < numPagelets; i++)
		{
			// Skip deleted pagelet
			if(deleteIds  == null||
				(ind >= deleteIds.length) || 
					(i != HTMLUtils.getInt(deleteIds[ind])))
			{
				// Copy  the pagelet's parameters
				PageletPref pageletPref = new PageletPref();
				
				// Get page's parameters
				pageletPref.setName(request.getParameter("name" + i)); 
				pageletPref.setType(HTMLUtils.getInt(request.getParameter("type" + i)));
				pageletPref.setColNum(HTMLUtils.getInt(request.getParameter("colNum" + i)));	
				pageletPref.setOrderInCol(HTMLUtils.getInt(request.getParameter("orderInCol" + i)));	
				pageletPref.setMaxRecords(HTMLUtils.getInt(request.getParameter("maxRecords" + i)));	
				pageletPref.setParameter(request.getParameter("parameter" + i));
				pageletPref.setMinRecords(HTMLUtils.getInt(request.getParameter("minRecords" + i)));	
				pageletPref.setDataPath(request.getParameter("dataPath" + i));	
		
				// Kept pagelets stay in index order, without gaps for the deleted ones.
				pagelets.addElement(pageletPref);
			}
			else
			{
				ind++;  // Next deleted pagelet
			}
			
		}

		return pagelets;
	}
}
