package com.hp.mvisor.misc.admin;

import com.hp.mvisor.common.admin.EventlogConfig;

/**
 * The configuration of the event log, as the client sends it.
 */
public class EventlogConfigDTO implements EventlogConfig {

    private int maxEntries;

    @Override
    public int maxEntries() {
        return maxEntries;
    }
}
