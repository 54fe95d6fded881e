package com.hp.mvisor.common.config;

/**
 * Thrown when an operation on a capture session fails.
 */
public class MonitorOperationException extends Exception {

    private static final long serialVersionUID = 1L;

    public MonitorOperationException(String message) {
        super(message);
    }
}
