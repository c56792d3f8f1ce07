/*
 * Checked exception with a message; it extends Exception directly, so catching EntityException
 * misses it.
 */
package com.obrerio.entity;

public class NotFoundException extends Exception
{

  public NotFoundException(String aMessage)
  {
    super(aMessage);
  }

}
