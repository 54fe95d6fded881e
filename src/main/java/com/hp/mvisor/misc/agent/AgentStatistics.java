package com.hp.mvisor.misc.agent;

/**
 * The statistics of a capture destination: its sessions of each mode against its thresholds.
 */
public class AgentStatistics {

    private String agentName;
    private int liveSessions;
    private int maxLiveTaps;
    private int offlineSessions;
    private int maxOfflineTaps;

    public AgentStatistics(String agentName, int liveSessions, int maxLiveTaps, int offlineSessions,
                           int maxOfflineTaps) {
        this.agentName = agentName;
        this.liveSessions = liveSessions;
        this.maxLiveTaps = maxLiveTaps;
        this.offlineSessions = offlineSessions;
        this.maxOfflineTaps = maxOfflineTaps;
    }
}
