package com.hp.mvisor.misc.config;

import com.hp.mvisor.common.admin.L7App;
import com.hp.mvisor.common.config.MonitorConfig;
import com.hp.mvisor.common.config.MonitorSink;
import com.hp.mvisor.common.config.MonitorState;
import com.hp.mvisor.common.config.Scope;
import com.hp.mvisor.misc.Id;
import com.hp.mvisor.misc.admin.L7AppDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A capture session: what the client configures, and the id, state and runs that the service
 * keeps.
 */
public class DefaultMonitorConfig implements MonitorConfig {

    private String name;
    private Mode mode;
    private String captureLevel;
    private MonitorSink tapSink;
    private boolean reverseFlow;
    private SessionType sessionType = SessionType.UNSCHEDULED;
    private DefaultMonitorTrigger trigger;
    private Map<String, String> filterCriteria;
    private String groupName;
    private Scope groupScope;
    private List<MonitoredUsersDTO> users;
    private L7AppDTO appToTap;
    private String destination;

    private String id;
    private MonitorState state;
    private int totalRun;
    private Long lastRun;
    private Long nextRun;
    private List<Long> runs = new ArrayList<Long>();

    @Override
    public String name() {
        return name;
    }

    @Override
    public Mode mode() {
        return mode;
    }

    /**
     * The name of the CaptureLevel.
     */
    @Override
    public String captureLevel() {
        return captureLevel;
    }

    @Override
    public MonitorSink tapSink() {
        return tapSink;
    }

    @Override
    public boolean isReverseFlow() {
        return reverseFlow;
    }

    @Override
    public SessionType getSessionType() {
        return sessionType;
    }

    public DefaultMonitorTrigger trigger() {
        return trigger;
    }

    /**
     * The ADVANCED criteria: srcIp and dstIp (with an optional /prefix), srcMac, dstMac, srcPort,
     * dstPort and ipProtocol.
     */
    public Map<String, String> filterCriteria() {
        return filterCriteria;
    }

    public String groupName() {
        return groupName;
    }

    public Scope groupScope() {
        return groupScope;
    }

    public List<MonitoredUsersDTO> users() {
        return users;
    }

    public L7App appToTap() {
        return appToTap;
    }

    /**
     * The address of the server whose traffic an ABSTRACT session captures.
     */
    public String destination() {
        return destination;
    }

    public Id<String> getId() {
        return new Id<String>(id);
    }

    public MonitorState getState() {
        return state;
    }

    public int getTotalRun() {
        return totalRun;
    }

    public Long getLastRun() {
        return lastRun;
    }

    public Long getNextRun() {
        return nextRun;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setState(MonitorState state) {
        this.state = state;
    }

    public void setNextRun(Long nextRun) {
        this.nextRun = nextRun;
    }

    /**
     * Counts a run that started at the given time.
     */
    public void addRun(long time) {
        totalRun++;
        lastRun = time;
        runs.add(time);
    }

    /**
     * When each run started, in epoch milliseconds.
     */
    public List<Long> getRuns() {
        return runs;
    }
}
