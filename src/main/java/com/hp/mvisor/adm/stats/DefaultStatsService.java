/*
 * Computes statistics afresh on each call from the monitor service's capture sessions and the
 * agent service's agents. For a session it counts the captured files and their total bytes. For an
 * agent it counts the live and the other sessions whose sink name equals the agent's name, next to
 * the agent's thresholds. The dashboard counts the run start times of all sessions into fixed-size
 * time buckets, using four bucket sizes measured back from one shared current time.
 */
package com.hp.mvisor.adm.stats;

import com.hp.mvisor.adm.agent.AgentService;
import com.hp.mvisor.adm.monitor.DefaultMonitorService;
import com.hp.mvisor.common.config.MonitorConfig;
import com.hp.mvisor.misc.agent.Agent;
import com.hp.mvisor.misc.agent.AgentStatistics;
import com.hp.mvisor.misc.agent.MonitorStatistics;
import com.hp.mvisor.misc.config.DefaultMonitorConfig;
import com.hp.mvisor.misc.stats.DashboardDTO;
import com.hp.mvisor.ui.rs.StatResource;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Statistics computed from the capture sessions, their destinations and the files those captured.
 */
public class DefaultStatsService implements StatsService {

    private final DefaultMonitorService monitorService;
    private final AgentService agentService;

    public DefaultStatsService(DefaultMonitorService monitorService, AgentService agentService) {
        this.monitorService = monitorService;
        this.agentService = agentService;
    }

    private MonitorStatistics statistics(DefaultMonitorConfig session) {
        int files = 0;
        long bytes = 0;
        // If capturedFiles throws, files and bytes are reported as zero.
        try {
            for (File file : monitorService.capturedFiles(session)) {
                files++;
                bytes += file.length();
            }
        } catch (IOException e) {
            // No capture folder is known for this destination, so it captured no files here.
        }
        return new MonitorStatistics(session.name(), session.tapSink().sinkName(), session.getState(),
                session.getTotalRun(), files, bytes);
    }

    /**
     * Returns the first session with exactly this name, or null when none matches.
     */
    private DefaultMonitorConfig named(String sessionName) {
        for (DefaultMonitorConfig session : monitorService.captureSessions()) {
            if (session.name().equals(sessionName)) {
                return session;
            }
        }
        return null;
    }

    @Override
    public Set<MonitorStatistics> getSessionStats() {
        Set<MonitorStatistics> statistics = new HashSet<MonitorStatistics>();
        for (DefaultMonitorConfig session : monitorService.captureSessions()) {
            statistics.add(statistics(session));
        }
        return statistics;
    }

    @Override
    public MonitorStatistics getSessionStats(String sessionName) {
        DefaultMonitorConfig session = named(sessionName);
        return session == null ? null : statistics(session);
    }

    @Override
    public MonitorStatistics getSessionStats(String agentName, String sessionName) {
        DefaultMonitorConfig session = named(sessionName);
        // Null both when no session has this name and when the session's sink belongs to another
        // agent.
        return session == null || !session.tapSink().sinkName().equals(agentName) ? null : statistics(session);
    }

    private AgentStatistics statistics(Agent agent, List<DefaultMonitorConfig> sessions) {
        int live = 0;
        int offline = 0;
        for (DefaultMonitorConfig session : sessions) {
            if (session.tapSink().sinkName().equals(agent.name())) {
                // Any mode other than LIVE is counted as offline.
                if (session.mode() == MonitorConfig.Mode.LIVE) {
                    live++;
                } else {
                    offline++;
                }
            }
        }
        Agent.Thresholds thresholds = agent.thresholds();
        // An agent without thresholds is reported with zero maxima.
        return new AgentStatistics(agent.name(), live, thresholds == null ? 0 : thresholds.maxLiveTaps(), offline,
                thresholds == null ? 0 : thresholds.maxOfflineTaps());
    }

    @Override
    public Set<AgentStatistics> getAgentStats() {
        Set<AgentStatistics> statistics = new HashSet<AgentStatistics>();
        // Sessions are fetched once and shared by every agent's count.
        List<DefaultMonitorConfig> sessions = monitorService.captureSessions();
        for (Agent agent : agentService.getAllAgents()) {
            statistics.add(statistics(agent, sessions));
        }
        return statistics;
    }

    @Override
    public AgentStatistics getAgentStats(String agentName) {
        Agent agent = agentService.getAgent(agentName);
        return agent == null ? null : statistics(agent, monitorService.captureSessions());
    }

    @Override
    public DashboardDTO getDashboard() {
        // One timestamp is used for all four series, so they all end at the same instant.
        long now = System.currentTimeMillis();
        List<DefaultMonitorConfig> sessions = monitorService.captureSessions();
        return new DashboardDTO(now, runs(sessions, now, StatResource.MINUTES_90_BUCKET),
                runs(sessions, now, StatResource.MINUTES_24_BUCKET), runs(sessions, now, StatResource.MINUTES_48_BUCKET),
                runs(sessions, now, StatResource.MINUTES_120_BUCKET));
    }

    /**
     * The runs started in each of the VIEW_INTERVALS buckets of the given size that end now,
     * oldest first.
     */
    private static int[] runs(List<DefaultMonitorConfig> sessions, long now, long bucket) {
        int[] counts = new int[StatResource.VIEW_INTERVALS];
        for (DefaultMonitorConfig session : sessions) {
            for (long start : session.getRuns()) {
                long age = now - start;
                // A start in the future (negative age), or one older than the span of all the
                // buckets, is ignored. For a bucket of 60000 ms and n intervals, a run 150000 ms
                // old gives age / bucket = 2 and is counted at index n - 3; age 0 lands in the
                // last slot.
                if (age >= 0 && age < bucket * counts.length) {
                    // Since age is below bucket * length, the quotient is below length and the int
                    // cast keeps the index in range.
                    counts[counts.length - 1 - (int) (age / bucket)]++;
                }
            }
        }
        return counts;
    }
}
