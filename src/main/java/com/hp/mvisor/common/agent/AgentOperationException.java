package com.hp.mvisor.common.agent;

/**
 * Thrown when a capture destination's agent refuses an operation.
 */
public class AgentOperationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final String errorCode;

    public AgentOperationException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
