/*
 * Checked exception that carries only a message string to its caller.
 */
package com.obrerio.document;

public class FileAccessException
    extends java.lang.Exception
{
    
    public FileAccessException(String aMessage)
    {
        super(aMessage);
    }

}
