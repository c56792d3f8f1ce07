/*
 * EntityException subtype; the no-argument form supplies a fixed insufficient-permissions message.
 */
package com.obrerio.entity;

public class PermissionException extends EntityException
{

  public PermissionException()
  {
    super("Insufficient permissions to perform action");
  }

  public PermissionException(String aMessage)
  {
    super(aMessage);
  }

}
