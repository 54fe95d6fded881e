/*
 * Stand-in for the SDN controller's SDK: the unchecked NotFoundException of its API.
 */
package com.hp.api;

public class NotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NotFoundException(String message) {
        super(message);
    }
}
