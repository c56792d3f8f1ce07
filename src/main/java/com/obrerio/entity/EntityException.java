/*
 * Checked exception with a message; NonUniqueKeyException and PermissionException extend it.
 */
package com.obrerio.entity;

public class EntityException extends Exception
{

  public EntityException(String aMessage)
  {
    super(aMessage);
  }

}
