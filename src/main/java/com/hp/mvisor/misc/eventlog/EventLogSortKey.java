package com.hp.mvisor.misc.eventlog;

/**
 * The columns the event log can be sorted by.
 */
public enum EventLogSortKey {
    EVENT_TIME,
    EVENT_LEVEL,
    EVENT_AREA
}
