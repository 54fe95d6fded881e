package com.hp.mvisor.common.agent;

/**
 * Thrown when a capture destination's agent cannot be reached.
 */
public class AgentCommException extends Exception {

    private static final long serialVersionUID = 1L;

    public AgentCommException(String message) {
        super(message);
    }
}
