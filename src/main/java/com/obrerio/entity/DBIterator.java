package com.obrerio.entity;

import java.io.Serializable;

/**
   An object that holds state of a database location, currently the starting
   index and the maximum number of records to return.
*/
public class DBIterator implements Serializable, Cloneable
{
	/**
	 * _maxReturn of 0, as set by the default constructor, means no maximum.
	 */
	int _start;

	//Max number of items to return

	int _maxReturn;

	//----------------------------------------------------------------------------
	//Default constructor start at 0 with no max
	public DBIterator()
	{
		_start = 0;
		_maxReturn = 0;
	}
	//----------------------------------------------------------------------------
	public DBIterator(int aMaxReturn)
	{
		_start = 0;
		_maxReturn = aMaxReturn;
	}

	//----------------------------------------------------------------------------
	//Typical constructor, useful for navigating results of long queries
	public DBIterator(int aStart, int aMaxReturn)
	{
		_start = aStart;
		_maxReturn = aMaxReturn;
	}
}
