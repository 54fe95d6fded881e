package com.hp.mvisor.common.config;

/**
 * The state of a capture session.
 */
public enum MonitorState {
    CREATED,
    SCHEDULED,
    ACTIVE,
    PARTIAL,
    FAILED,
    INACTIVE
}
