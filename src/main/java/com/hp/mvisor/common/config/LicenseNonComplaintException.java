package com.hp.mvisor.common.config;

/**
 * Thrown when the licence does not allow an operation on a capture session.
 */
public class LicenseNonComplaintException extends MonitorOperationException {

    private static final long serialVersionUID = 1L;

    public LicenseNonComplaintException(String message) {
        super(message);
    }
}
