/*
 * EntityException subtype carrying only a message, catchable apart from its parent.
 */
package com.obrerio.entity;

public class NonUniqueKeyException extends EntityException
{

  public NonUniqueKeyException(String aMessage)
  {
    super(aMessage);
  }

}
