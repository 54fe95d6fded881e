package com.hp.mvisor.common.config;

/**
 * Thrown when a capture session's configuration is not valid.
 */
public class InvalidMonitorConfigException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidMonitorConfigException(String message) {
        super(message);
    }
}
