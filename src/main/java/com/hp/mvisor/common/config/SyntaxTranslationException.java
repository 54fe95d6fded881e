package com.hp.mvisor.common.config;

/**
 * Thrown when a capture session's criteria translate into no flow.
 */
public class SyntaxTranslationException extends MonitorOperationException {

    private static final long serialVersionUID = 1L;

    public SyntaxTranslationException(String message) {
        super(message);
    }
}
