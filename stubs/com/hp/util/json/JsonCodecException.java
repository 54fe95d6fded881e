/*
 * Stand-in for the SDN controller's SDK: the unchecked error of the JSON codec.
 */
package com.hp.util.json;

public class JsonCodecException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JsonCodecException(String message, Throwable cause) {
        super(message, cause);
    }
}
