/*
 * Checked exception for service failures, carrying only a message.
 */
package com.obrerio.service;

public class ServiceException extends Exception {
    public ServiceException(String aMessage) {
        super(aMessage);
    }
}
