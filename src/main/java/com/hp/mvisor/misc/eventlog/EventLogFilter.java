/*
 * Carries one time-interval condition for selecting event log entries; the condition stays null
 * until setTimestampCondition is called.
 */
package com.hp.mvisor.misc.eventlog;

import com.hp.util.filter.IntervalCondition;

/**
 * Selects event log entries by their time.
 */
public class EventLogFilter {

    private IntervalCondition<Long> timestampCondition;

    public IntervalCondition<Long> getTimestampCondition() {
        return timestampCondition;
    }

    public void setTimestampCondition(IntervalCondition<Long> timestampCondition) {
        this.timestampCondition = timestampCondition;
    }
}
