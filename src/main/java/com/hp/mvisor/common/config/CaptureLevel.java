package com.hp.mvisor.common.config;

/**
 * How a capture session names its traffic: by users, application and server (ABSTRACT) or by
 * filter criteria (ADVANCED).
 */
public enum CaptureLevel {
    ABSTRACT,
    ADVANCED
}
