/*
 * Checked exception with a fixed message and no constructor arguments.
 */
package com.obrerio.service;

public class InvalidPasswordException extends Exception {
    public InvalidPasswordException() {
        super("Invalid password");
    }
}
