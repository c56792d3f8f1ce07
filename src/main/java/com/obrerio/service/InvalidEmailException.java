/*
 * Checked exception carrying a caller-supplied message and no cause.
 */
package com.obrerio.service;

public class InvalidEmailException extends Exception {
    public InvalidEmailException(String aMessage) {
        super(aMessage);
    }
}
