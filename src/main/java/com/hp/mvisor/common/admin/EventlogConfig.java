package com.hp.mvisor.common.admin;

/**
 * The configuration of the event log.
 */
public interface EventlogConfig {

    /**
     * How many entries the event log keeps.
     */
    int maxEntries();
}
