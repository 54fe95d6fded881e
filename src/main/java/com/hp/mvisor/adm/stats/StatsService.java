package com.hp.mvisor.adm.stats;

import com.hp.mvisor.misc.agent.AgentStatistics;
import com.hp.mvisor.misc.agent.MonitorStatistics;
import com.hp.mvisor.misc.stats.DashboardDTO;

import java.util.Set;

/**
 * The statistics of the capture sessions and destinations.
 */
public interface StatsService {

    Set<MonitorStatistics> getSessionStats();

    /**
     * The statistics of the named session, or null.
     */
    MonitorStatistics getSessionStats(String sessionName);

    /**
     * The statistics of the named session on the named destination, or null.
     */
    MonitorStatistics getSessionStats(String agentName, String sessionName);

    Set<AgentStatistics> getAgentStats();

    AgentStatistics getAgentStats(String agentName);

    DashboardDTO getDashboard();
}
