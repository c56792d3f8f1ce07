/*
 * Checked exception carrying only a message, with no cause.
 */
package com.obrerio.entity.builder;

public class BuilderException extends Exception {
    public BuilderException(String aMessage) {
        super(aMessage);
    }
}
