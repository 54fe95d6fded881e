package com.hp.mvisor.misc.agent;

import com.hp.mvisor.common.config.MonitorState;

/**
 * The statistics of a capture session: its runs, its state, and the files and bytes that its
 * destination captured.
 */
public class MonitorStatistics {

    private String sessionName;
    private String agentName;
    private MonitorState state;
    private int totalRun;
    private int files;
    private long bytes;

    public MonitorStatistics(String sessionName, String agentName, MonitorState state, int totalRun, int files,
                             long bytes) {
        this.sessionName = sessionName;
        this.agentName = agentName;
        this.state = state;
        this.totalRun = totalRun;
        this.files = files;
        this.bytes = bytes;
    }
}
