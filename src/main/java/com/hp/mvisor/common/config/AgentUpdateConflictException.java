package com.hp.mvisor.common.config;

/**
 * Thrown when a capture destination cannot be updated while a capture session uses it.
 */
public class AgentUpdateConflictException extends Exception {

    private static final long serialVersionUID = 1L;

    public AgentUpdateConflictException(String message) {
        super(message);
    }
}
