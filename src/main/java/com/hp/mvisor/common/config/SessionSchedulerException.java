package com.hp.mvisor.common.config;

/**
 * Thrown when a capture session's schedule cannot be used.
 */
public class SessionSchedulerException extends Exception {

    private static final long serialVersionUID = 1L;

    public SessionSchedulerException(String message) {
        super(message);
    }
}
