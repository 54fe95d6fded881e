package com.hp.mvisor.common.config;

/**
 * The configuration of a capture session.
 */
public interface MonitorConfig {

    /**
     * Whether the capture runs live, or offline into files.
     */
    enum Mode {
        LIVE,
        OFFLINE
    }

    /**
     * Whether a timer starts and stops the session.
     */
    enum SessionType {
        SCHEDULED,
        UNSCHEDULED
    }

    String name();

    Mode mode();

    String captureLevel();

    MonitorSink tapSink();

    boolean isReverseFlow();

    SessionType getSessionType();
}
