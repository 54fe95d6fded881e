package com.hp.mvisor.adm.agent;

import com.hp.mvisor.common.agent.AgentCommException;
import com.hp.mvisor.common.agent.AgentOperationException;
import com.hp.mvisor.common.config.AgentUpdateConflictException;
import com.hp.mvisor.misc.admin.DestinationStatusDTO;
import com.hp.mvisor.misc.agent.Agent;
import com.hp.mvisor.misc.agent.Deploy;
import com.hp.util.ip.IpAddress;

import java.io.File;
import java.net.SocketException;
import java.util.List;
import java.util.Set;

/**
 * The capture destinations and their agents.
 */
public interface AgentService {

    void add(Agent agent);

    void update(Agent agent) throws AgentOperationException, AgentUpdateConflictException;

    /**
     * Removes the destination: null when done, else why not.
     */
    String remove(String name);

    Agent getAgent(String name);

    Agent getAgent(IpAddress ip);

    Set<Agent> getAllAgents();

    /**
     * The addresses of this machine's interfaces.
     */
    Set<IpAddress> getControllerIPs() throws SocketException;

    boolean deployAgent(IpAddress ip, Deploy deploy) throws AgentOperationException, AgentCommException;

    boolean authenticate(IpAddress ip, String passphrase);

    List<DestinationStatusDTO> getSessionDestinationsStatus(String sessionId);

    /**
     * The AD agent zip, or null when it is absent.
     */
    File downloadADAgent();
}
