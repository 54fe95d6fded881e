package com.hp.mvisor.misc.config;

/**
 * What to do with a scheduled session's timer.
 */
public enum MonitorAction {
    ENABLE,
    DISABLE
}
