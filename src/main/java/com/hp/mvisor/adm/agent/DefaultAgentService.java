/*
 * Holds the capture destinations in a concurrent map keyed by name, and records each add, update,
 * removal, deployment and successful authentication in the event log under the agent area.
 * Updating or removing a destination is refused while any capture session of the monitor service
 * names it as its sink, so the monitor service must be set before those calls. Deployment,
 * authentication and connection status go to the CaptureAgent with the destination's address as
 * text. Lookups by address scan the map.
 */
package com.hp.mvisor.adm.agent;

import com.hp.mvisor.adm.monitor.MonitorService;
import com.hp.mvisor.adm.service.EventService;
import com.hp.mvisor.common.agent.AgentCommException;
import com.hp.mvisor.common.agent.AgentOperationException;
import com.hp.mvisor.common.config.AgentUpdateConflictException;
import com.hp.mvisor.misc.MvisorLog;
import com.hp.mvisor.misc.admin.DestinationStatusDTO;
import com.hp.mvisor.misc.agent.Agent;
import com.hp.mvisor.misc.agent.Deploy;
import com.hp.mvisor.misc.config.DefaultMonitorConfig;
import com.hp.sdn.host.CaptureAgent;
import com.hp.util.ip.IpAddress;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The capture destinations, kept in memory by name. What only a destination's agent can answer
 * goes through the agent; each change is recorded in the event log.
 */
public class DefaultAgentService implements AgentService {

    /**
     * The AD agent zip, in the controller's work folder.
     */
    private static final String AD_AGENT_ZIP = "/opt/sdn/virgo/work/nv/NetworkVisualizerADAgent.zip";
    /**
     * Prefix of the event log messages and of the unreachable-destination error.
     */
    private static final String DESTINATION = "Destination ";
    private static final String NOT_FOUND = "Destination not found";
    /**
     * Returned by remove, and carried by the update conflict, when a session uses the destination.
     */
    private static final String IN_USE = "Destination is configured in Capture session";
    private static final String CONNECTED = "connected";

    /**
     * Keyed by name(); add replaces any destination of the same name.
     */
    private final Map<String, Agent> agents = new ConcurrentHashMap<String, Agent>();
    private final EventService eventService;
    private final CaptureAgent captureAgent;
    /**
     * Set after construction; update, remove and getSessionDestinationsStatus all depend on it.
     */
    private MonitorService monitorService;

    public DefaultAgentService(EventService eventService, CaptureAgent captureAgent) {
        this.eventService = eventService;
        this.captureAgent = captureAgent;
    }

    public void setMonitorService(MonitorService monitorService) {
        this.monitorService = monitorService;
    }

    private boolean inUse(String name) {
        // Compares by name only, and every session counts whatever its state.
        for (DefaultMonitorConfig session : monitorService.captureSessions()) {
            if (name.equals(session.tapSink().sinkName())) {
                return true;
            }
        }
        return false;
    }

    private void record(String message) {
        eventService.addEventLog(EventService.INFO, MvisorLog.AGENT, message);
    }

    @Override
    public void add(Agent agent) {
        // Unlike update, this replaces an existing destination even when a session uses it.
        agents.put(agent.name(), agent);
        record(DESTINATION + agent.name() + " added");
    }

    @Override
    public void update(Agent agent) throws AgentOperationException, AgentUpdateConflictException {
        // Checked before the put, so a destination in use keeps its old settings.
        if (inUse(agent.name())) {
            throw new AgentUpdateConflictException(IN_USE);
        }
        agents.put(agent.name(), agent);
        record(DESTINATION + agent.name() + " updated");
    }

    @Override
    public String remove(String name) {
        // Existence is checked first, so an unknown name gives NOT_FOUND even if a session still
        // names it.
        if (!agents.containsKey(name)) {
            return NOT_FOUND;
        }
        if (inUse(name)) {
            return IN_USE;
        }
        agents.remove(name);
        record(DESTINATION + name + " removed");
        return null;
    }

    @Override
    public Agent getAgent(String name) {
        // A null name gives null here instead of reaching the map, whose get rejects null keys.
        return name == null ? null : agents.get(name);
    }

    @Override
    public Agent getAgent(IpAddress ip) {
        // Linear scan; when two destinations share an address, whichever the map yields first is
        // returned.
        for (Agent agent : agents.values()) {
            if (agent.ip() != null && agent.ip().equals(ip)) {
                return agent;
            }
        }
        return null;
    }

    @Override
    public Set<Agent> getAllAgents() {
        return new HashSet<Agent>(agents.values());
    }

    @Override
    public Set<IpAddress> getControllerIPs() throws SocketException {
        Set<IpAddress> ips = new HashSet<IpAddress>();
        // Takes every interface, whether up or not, loopback included, and keeps only IPv4
        // addresses.
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                if (address instanceof Inet4Address) {
                    ips.add(IpAddress.valueOf(address.getHostAddress()));
                }
            }
        }
        return ips;
    }

    /**
     * Deploys locally when the destination is this application's address, else with the login.
     */
    @Override
    public boolean deployAgent(IpAddress ip, Deploy deploy) throws AgentOperationException, AgentCommException {
        // Local when the target equals the application address in deploy; then no user name is
        // passed, only the password.
        boolean local = ip.equals(deploy.mvAppIp());
        try {
            // A false result is taken as a refused login and becomes an AgentOperationException
            // with the code LOGIN_REFUSED.
            if (!captureAgent.deploy(ip.toString(), local ? null : deploy.userName(), deploy.password())) {
                throw new AgentOperationException("Login to destination " + ip + " refused", "LOGIN_REFUSED");
            }
        } catch (UnknownHostException e) {
            // An unresolvable address becomes AgentCommException; neither failure is recorded in
            // the event log.
            throw new AgentCommException(DESTINATION + ip + " cannot be reached");
        }
        record("Agent deployed on destination " + ip);
        // Never false: every failure is reported by exception.
        return true;
    }

    @Override
    public boolean authenticate(IpAddress ip, String passphrase) {
        try {
            // A refused passphrase returns false without an event; an unknown host is logged as an
            // error and also gives false.
            if (captureAgent.authenticate(ip.toString(), passphrase)) {
                record(DESTINATION + ip + " authenticated");
                return true;
            }
        } catch (UnknownHostException e) {
            eventService.addEventLog(EventService.ERROR, MvisorLog.AGENT, DESTINATION + ip + " is unknown");
        }
        return false;
    }

    @Override
    public List<DestinationStatusDTO> getSessionDestinationsStatus(String sessionId) {
        List<DestinationStatusDTO> statuses = new ArrayList<DestinationStatusDTO>();
        DefaultMonitorConfig session = monitorService.captureSession(sessionId);
        // At most one status, for the session's sink address; an unknown session gives an empty
        // list.
        if (session != null) {
            boolean connected = captureAgent.isConnected(session.tapSink().sinkIp().toString());
            statuses.add(new DestinationStatusDTO(connected ? CONNECTED : "disconnected"));
        }
        return statuses;
    }

    @Override
    public File downloadADAgent() {
        File zip = new File(AD_AGENT_ZIP);
        // Null when the path is missing or is a directory.
        return zip.isFile() ? zip : null;
    }
}
