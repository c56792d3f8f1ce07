/*
 * Keeps entities in two separate stores: named entity lists with a sliding time limit, and an
 * object store of at most 200 entities. The object store is indexed by id and up to two unique
 * keys and kept in a doubly linked recency list, whose head is evicted first. Storing or reading
 * the default list pushes its expiry forward, and checkTimeOut drops every list once that time has
 * passed or was never set. Storing the default list also refreshes its entities in the object
 * store, but only once that store holds entries. The object store is built lazily from the first
 * entity put into it, and clearCache discards it together with the hit and miss counts.
 */
package com.obrerio.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
  Simple cache object uses a hashmap internally to store one or more lists of objects
  of an entity or objects as the results of a query. Cache uses a basic LRU algorithm.

  Usage:
  <pre>
   Cache myCache = new Cache();
   // Store a list in this cache
   myCache.putList(entityList);
   // See if the list is still valid
   if(myCache.getList() == null)
   {
      // Get a new list and save it in the cache
   }

        // Store an Objects in an object cache
        if(myCache.getObject(objectId) == null)
        {
                // Create an object and save it in the cache
        }
  </pre>
 */

public class Cache implements Serializable
{
	//==========================================================================
	//private instance vars:

        private HashMap _listStore = new HashMap();

        /**
         * Maps a Long id to its CacheItem. It is null until the first putObject and null again
         * after clearCache, which is how the other methods tell that the object store is absent.
         */
        private HashMap _objIdStore;
	/**
	 * These map the entity's first and second unique key values to the same CacheItem held under
	 * its id. Each exists only if the first stored entity reports at least one or two unique keys.
	 */
	private HashMap _objKey1Store;
	private HashMap _objKey2Store;

        // Objects store holds CacheItem objects in a linked list. Most recently
        // used objects are at the end of the list - _tailItem
        private CacheItem _headItem;
        private CacheItem _tailItem;

        /**
         * Absolute expiry of the lists in milliseconds since the epoch. Zero means no expiry has
         * been set, which checkTimeOut treats as already expired.
         */
        public long _expireTime;
	/**
	 * List lifetime in milliseconds; both constructors take seconds and multiply by 1000.
	 */
	public long _timeout;

        /**
         * Default lifetime in seconds: 60 * 60 * 24 = 86,400, one day.
         */
        private static final long TIMEOUT_SECS = 60 * 60 * 24;
        /**
         * Caps both the object store size and the length of list that putList will keep.
         */
        private static final long MAX_OBJECTS = 200;
        /**
         * Key of the list that putList(list) stores and both getList methods read.
         */
        private static final String DEFAULT_LIST = "_defaultList";

        /**
         * Counted only by the getObject methods and reset by clearCache.
         */
        private int _hits;
        private int _misses;

	//==========================================================================
        public Cache()
	{
                // 86,400 seconds becomes 86,400,000 milliseconds.
                _timeout = TIMEOUT_SECS * 1000;
		_expireTime = 0;
	}
	//==========================================================================
        public Cache(long timeOut_) //secs
	{
                // For example, 30 seconds gives a 30,000 ms lifetime.
                _timeout = timeOut_ * 1000;
		_expireTime = 0;
	}
	//==========================================================================
        public void checkTimeOut()
	{
		long current = (new java.util.Date()).getTime();

		// With an expiry of zero this is always true, so a cache that never stored or read its
		// default list is invalidated on every check.
		if(current >= _expireTime)
			invalidateList();
	}
	//==========================================================================
        public void invalidateList()
	{
		synchronized(_listStore)
		{
			// Swaps in an empty map rather than clearing the old one; named lists go as well as
			// the default one.
			_listStore = new HashMap();
			// Zero makes any later checkTimeOut invalidate again until putList(list) or getList()
			// sets a new expiry.
			_expireTime = 0;
		}
	}
	//==========================================================================
        public synchronized void clearCache()
	{
		// Lists are dropped before the object store. The object store is rebuilt on the next
		// putObject from that entity's unique keys.
		invalidateList();
                clearObjectStore();
	}
        //==========================================================================
        public int getSize()
        {
                // Counts only the object store, not the lists.
                if(_objIdStore != null)
                        return _objIdStore.size();
                else
                        return 0;
        }
        //==========================================================================
        public int getHits()
        {
                return _hits;
        }
        //==========================================================================
        public int getMisses()
        {
                return _misses;
        }
        //==========================================================================
        //Always store on first key position
        public void putList(DBEntity[] list_)
        {
                // A list of 201 entities is ignored: nothing is stored, and the list and expiry
                // already held stay as they were.
                if(list_.length > MAX_OBJECTS)
                        return; //Don't cache large lists

		synchronized(_listStore)
		{
		       _listStore.put(DEFAULT_LIST, list_);
		       // Expiry is measured from this store; getList() moves it forward again on each
		       // read.
		       _expireTime = (new java.util.Date()).getTime() + _timeout;

                        // The object store is only refreshed once it holds entries, so a list
                        // alone never creates it.
                        if(_objIdStore != null && !_objIdStore.isEmpty())
			{
				// Each entity goes through putObject, replacing cached objects with the same id
				// and adding new ones, which may evict older entries.
				updateObjectStore(list_);
			}
		}
	}
	//==========================================================================
        public void putList(String listName_, DBEntity[] list_)
	{
                if(list_.length > MAX_OBJECTS)
                        return; //Don't cache large lists

                synchronized(_listStore)
		{
			// Named lists neither change the expiry nor feed the object store.
			_listStore.put(listName_, list_);
		}
	}
	//==========================================================================
        public DBEntity[] getList()
	{
		synchronized(_listStore)
		{
			// Each read extends the lifetime, even when no default list is stored. The lists
			// therefore expire only after a full timeout passes without a default-list store or
			// read.
			_expireTime = (new java.util.Date()).getTime() + _timeout;
                        return (DBEntity[])_listStore.get(DEFAULT_LIST);
		}
	}
	//==========================================================================
        //Always return the first saved list
        public DBEntity[] getList(String listName_)
	{
		synchronized(_listStore)
		{
                        // Unlike getList(), this read leaves the expiry unchanged.
                        return (DBEntity[])_listStore.get(DEFAULT_LIST);
		}
	}
	//==========================================================================
        public void putObject(DBEntity dbEntity_)
	{
		// The first stored entity decides how many unique-key maps exist for the life of the
		// store.
		if(_objIdStore == null)
			this.initObjectStore(dbEntity_);

		synchronized(_objIdStore)
		{
                        // Eviction runs before the id lookup, so even replacing an entity already
                        // held evicts the head when the store is full. At 200 entries, adding a
                        // new id removes one head item, leaving 199, and the insert brings the
                        // count back to 200.
                        while(_objIdStore.size() >= MAX_OBJECTS)
			{
				//Remove least recently used object
				this.removeObject(_headItem._object.getId());
			}
			Long	id = new Long(dbEntity_.getId());
                        CacheItem cacheItem = (CacheItem)_objIdStore.get(id);

			// An existing id keeps its place in the recency list and its key-store entries; only
			// the held entity is replaced.
			if(cacheItem == null)
			{
                                // A new item goes on the tail, the most recently used end.
                                cacheItem = new CacheItem(dbEntity_);
				cacheItem._prev = _tailItem;
				if(_tailItem != null)
					_tailItem._next = cacheItem;
				_objIdStore.put(id, cacheItem);

				// Key stores are only written for new items, with the key values read from the
				// entity at this point.
				if(this._objKey1Store != null)
					_objKey1Store.put(dbEntity_.getUniqueKeyValue(1), cacheItem);
				if(this._objKey2Store != null)
					_objKey2Store.put(dbEntity_.getUniqueKeyValue(2), cacheItem);

                                _tailItem = cacheItem;
			}
			else //Overwrite obj
                                cacheItem._object = dbEntity_;

			// Only the first item into an empty list becomes head; later inserts leave the head
			// alone.
			if(_headItem == null)
				_headItem = cacheItem;
		}
	}
        //==========================================================================
        private synchronized void initObjectStore(DBEntity dbEntity_)
	{
		// Returns early if the store already exists, so a second call cannot replace it.
		if(_objIdStore != null)
			return;

		// Only the number of key definitions matters here: one or more creates the first key map,
		// two or more the second.
		int[][] keys = dbEntity_.getUniqueKeys();

		if(keys != null && keys.length > 0)
			_objKey1Store = new HashMap();
		if(keys != null && keys.length > 1)
			_objKey2Store = new HashMap();

                _headItem = null;
		_tailItem = null;

                // Assigned last, after the key maps and list ends are set.
                _objIdStore = new HashMap();
	}
        //==========================================================================
        private synchronized void clearObjectStore()
	{
		// Dropping every map and both list ends, rather than emptying them, lets the next
		// putObject rebuild the store with that entity's key layout.
		_objKey1Store = null;
		_objKey2Store = null;

                _headItem = null;
		_tailItem = null;

		_objIdStore = null;

                this._hits = 0;
                this._misses = 0;
	}
        //==========================================================================
        private void updateObjectStore(DBEntity[] list_)
	{
                synchronized(_objIdStore)
		{
                        // putObject locks the same map again; Java monitors are reentrant, so this
                        // nested lock does not block.
                        for(int i = 0; i < list_.length; i++)
				putObject(list_[i]);
		}
	}
	//==========================================================================
        public DBEntity getObject(long id_)
	{
		// A cache with no object store yet counts every lookup as a miss.
		if(_objIdStore == null)
		{
                        this._misses++;
			return null;
		}

                synchronized(_objIdStore)
		{
			Long id = new Long(id_);
                        CacheItem cacheItem = (CacheItem)_objIdStore.get(id);

			if(cacheItem == null)
			{
                                this._misses++;
				return null;
			}

                        // A hit moves the item to the tail, so the head is the entity least
                        // recently added or read.
                        updateLRU(cacheItem);
                        this._hits++;

                        return cacheItem._object;
		}
	}
	//==========================================================================
	//keyNum_ 1 looks up the first unique key, 2 the second one
	public DBEntity getObject(String keyValue_, int keyNum_)
	{
		if(_objIdStore == null)
		{
                        this._misses++;
			return null;
		}

                synchronized(_objIdStore)
		{
                        CacheItem cacheItem = null;

			// A key number other than 1 or 2, or a key map that was never created, returns null
			// without counting a miss.
			if(keyNum_ == 1 && _objKey1Store != null)
                                cacheItem = (CacheItem)_objKey1Store.get(keyValue_);
                        else if(keyNum_ == 2 && _objKey2Store != null)
                                cacheItem = (CacheItem)_objKey2Store.get(keyValue_);
			else
				return null;

                        if(cacheItem == null)
			{
                                this._misses++;
                                return null;
			}

                        updateLRU(cacheItem);
                        this._hits++;

                        return cacheItem._object;
		}
	}
        //==========================================================================
        public DBEntity removeObject(long id_)
	{
		// Returns the removed entity, or null when the store is absent or the id is not held.
		if(_objIdStore == null)
			return null;

                synchronized(_objIdStore)
		{
			Long id = new Long(id_);
                        CacheItem cacheItem = (CacheItem)_objIdStore.get(id);

			if(cacheItem == null)
				return null;

			// The item leaves the id map and both key maps before it is unlinked from the recency
			// list.
			_objIdStore.remove(id);

			//Remove from each unique key store first
			if(this._objKey1Store != null)
                                _objKey1Store.remove(cacheItem._object.getUniqueKeyValue(1));
			if(this._objKey2Store != null)
                                _objKey2Store.remove(cacheItem._object.getUniqueKeyValue(2));

			//Now remove from LRU list
                        if(cacheItem._prev != null)
                                cacheItem._prev._next = cacheItem._next;
			else
                                _headItem = cacheItem._next;

                        // Unlinking the tail makes its predecessor the new tail; removing the only
                        // item empties both ends.
                        if(cacheItem._next != null)
                                cacheItem._next._prev = cacheItem._prev;
			else
                                _tailItem = cacheItem._prev;

                        return cacheItem._object;
		}
	}
	//==========================================================================
        private void updateLRU(CacheItem item_)
	{
		//Move this item to tail of LRU list

		if(item_ == _tailItem)
			return;

                // Unlink the item; when it was the head, its successor becomes the head.
                if(item_._prev != null)
                        item_._prev._next = item_._next;
		else
                        _headItem = item_._next;

                if(item_._next != null)
                        item_._next._prev = item_._prev;

		// Relink at the tail. The early return above keeps the tail from being linked to itself.
		item_._prev = _tailItem;
		item_._next = null;
		if(_tailItem != null)
			_tailItem._next = item_;

                _tailItem = item_;
	}

        //==========================================================================
        //==========================================================================
        //==========================================================================

        private class CacheItem
	{
		/**
		 * Links of the doubly linked recency list; the head has no _prev and the tail no _next.
		 */
		CacheItem _prev;
		CacheItem _next;
		DBEntity _object;

                CacheItem(DBEntity object_)
		{
			_object = object_;
		}
	}

	//----------------------------------------------------------------------------
	//Static methods for checking all caches from all entity objects

	public static void checkAllCaches()
	{
		// Holds the current name for the error messages, so a failure reports the last entity
		// reached.
		String entityName = "";
		try
		{
                        //Get a list of all entity objects
                        DBEntity[] entityList = (new EntityDir()).getList();

                        for(int i = 0; i < entityList.length; i++)
			{
			  // A failure on one entity is printed and the loop moves on to the next.
			  try
			  {
                                String entityPackage = ((EntityDir)entityList[i]).getEntityPackage();
                                // A blank package falls back to this file's own package.
                                if(entityPackage == null || entityPackage.trim().length() == 0)
                                        entityPackage = "com.obrerio.entity";

				entityName = entityList[i].getName();
                                String className = entityPackage + "." + entityName;
				// Needs a public no-argument constructor on each entity class; the fresh instance
				// is used only to reach its cache.
				DBEntity entity = (DBEntity)Class.forName(className).newInstance();
				entity.expireCache();
			  }
			  catch(Exception x)
			  {
				System.out.println("Error getting entity class:"+entityName+" "+x.getMessage());
			  }
			}
		}
		catch(EntityException x)
		{
			// Only a failure reading the entity list lands here, since failures inside the loop
			// are caught per entity.
			System.out.println("Error getting entity list:"+x.getMessage());
		}
		catch(Exception x)
		{
			System.out.println("Error getting entity class:"+entityName+" "+x.getMessage());
		}
	}
	//----------------------------------------------------------------------------
	public static void clearAllCaches()
	{
		// Same walk as checkAllCaches, except that each entity gets clearCache rather than
		// expireCache.
		String entityName = "";
		try
		{
                        //Get a list of all entity objects
                        DBEntity[] entityList = (new EntityDir()).getList();

                        for(int i = 0; i < entityList.length; i++)
			{
			  try
			  {
                                String entityPackage = ((EntityDir)entityList[i]).getEntityPackage();
                                if(entityPackage == null || entityPackage.trim().length() == 0)
                                        entityPackage = "com.obrerio.entity";

				entityName = entityList[i].getName();
                                String className = entityPackage + "." + entityName;
				DBEntity entity = (DBEntity)Class.forName(className).newInstance();
				entity.clearCache();
			  }
			  catch(Exception x)
			  {
				System.out.println("Error getting entity class:"+entityName+" "+x.getMessage());
			  }
			}
		}
		catch(EntityException x)
		{
			System.out.println("Error getting entity list:"+x.getMessage());
		}
		catch(Exception x)
		{
			System.out.println("Error getting entity class:"+entityName+" "+x.getMessage());
		}
	}
}
