/*
 * Checked exception carrying a caller-supplied message and no cause.
 */
package com.obrerio.service;

public class InvalidUsernameException extends Exception {
    public InvalidUsernameException(String aMessage) {
        super(aMessage);
    }
}
