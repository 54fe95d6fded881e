/*
 * Stand-in for the SDN controller's SDK: the unchecked ServiceNotFoundException of its API.
 */
package com.hp.api;

public class ServiceNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServiceNotFoundException(String message) {
        super(message);
    }
}
