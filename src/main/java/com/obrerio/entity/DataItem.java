package com.obrerio.entity;

import java.util.Date;

/**
 * The DataItem class holds an object together with the time it was stored
 * and a status.
 */

public class DataItem
{
        // Contents for the cache
        Object _data;

        // Time that this entry was last updated
        Date _time;

        // Status of this entry.
        int _status;

        // A normal status for this entry.
        public final static int NORMAL = 0;

        //--------------------------------------------------------------------------
        public DataItem(Object data_)
        {
                _data = data_;
                // Stamped at construction. setData leaves it unchanged, so call setTime when
                // replacing data.
                _time = new Date();

                // NORMAL (0) is the only status defined. setStatus accepts any int.
                _status = NORMAL;
        }
        //--------------------------------------------------------------------------
        // Return the data for this item.
        //--------------------------------------------------------------------------
        public Object getData()
        {
                return _data;
        }
        //--------------------------------------------------------------------------
        // Return the time this item was cache.
        //--------------------------------------------------------------------------
        public Date getTime()
        {
                return _time;
        }
        //--------------------------------------------------------------------------
        /**
           Return the status of this item.

           @return The status of this item.
        */
        //--------------------------------------------------------------------------
        public int getStatus()
        {
                return _status;
        }
        //--------------------------------------------------------------------------
        // Set the data object for this item.
        //--------------------------------------------------------------------------
        public void setData(Object data_)
        {
                // Any object, including null, is accepted.
                _data = data_;
        }
        //--------------------------------------------------------------------------
        // Set the last time this item was updated.
        //--------------------------------------------------------------------------
        public void setTime(Date time_)
        {
                _time = time_;
        }
        //--------------------------------------------------------------------------
        // Set the status of this item.
        //--------------------------------------------------------------------------
        public void setStatus(int status_)
        {
                _status = status_;
        }
}
