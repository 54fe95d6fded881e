/*
 * Stand-in for the SDN controller's SDK: the unchecked ServiceNotAvailableException of its API.
 */
package com.hp.api;

public class ServiceNotAvailableException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServiceNotAvailableException(String message) {
        super(message);
    }
}
