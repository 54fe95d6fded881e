/*
 * Stand-in for the SDN controller's container (not the controller's code): it does the
 * container's part for this plug-in and no more. It creates each service with its collaborators
 * and registers it for ControllerResource.get, creates the UI extension component and serves the
 * resources under /mvisor/ on 127.0.0.1, with Jersey's container on the JDK's HTTP server.
 * Settings, as system properties: mvisor.port (8181), mvisor.network (stubs/network.json) and
 * mvisor.agents (stubs/agents.json).
 */
package com.hp.sdn.host;

import com.hp.mvisor.adm.admin.AdminService;
import com.hp.mvisor.adm.admin.DefaultAdminService;
import com.hp.mvisor.adm.agent.AgentService;
import com.hp.mvisor.adm.agent.DefaultAgentService;
import com.hp.mvisor.adm.dm.DefaultMvDeviceService;
import com.hp.mvisor.adm.dm.MvDeviceService;
import com.hp.mvisor.adm.monitor.DefaultMonitorService;
import com.hp.mvisor.adm.monitor.MonitorService;
import com.hp.mvisor.adm.node.DefaultEndpointService;
import com.hp.mvisor.adm.node.EndpointService;
import com.hp.mvisor.adm.service.DefaultEventService;
import com.hp.mvisor.adm.service.EventService;
import com.hp.mvisor.adm.stats.DefaultStatsService;
import com.hp.mvisor.adm.stats.StatsService;
import com.hp.mvisor.ui.UIExtension;
import com.hp.mvisor.ui.rs.AdminResource;
import com.hp.mvisor.ui.rs.AgentResource;
import com.hp.mvisor.ui.rs.DeviceResource;
import com.hp.mvisor.ui.rs.EventLogResource;
import com.hp.mvisor.ui.rs.MonitorResource;
import com.hp.mvisor.ui.rs.StatResource;
import com.hp.mvisor.ui.rs.TopologyResource;
import com.hp.of.ctl.ControllerService;
import com.hp.sdn.device.DeviceService;
import com.hp.sdn.link.LinkService;
import com.hp.sdn.node.NodeService;
import com.hp.sdn.rs.misc.ControllerResource;
import com.sun.jersey.api.container.ContainerFactory;
import com.sun.jersey.api.core.ClassNamesResourceConfig;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

public final class Launcher {

    public static final String PORT = "mvisor.port";
    public static final String NETWORK = "mvisor.network";
    public static final String AGENTS = "mvisor.agents";

    private Launcher() {
    }

    public static HttpServer start() throws IOException {
        NetworkController controller = new NetworkController(new File(System.getProperty(NETWORK, "stubs/network.json")));
        ControllerResource.register(ControllerService.class, controller);
        ControllerResource.register(DeviceService.class, controller);
        ControllerResource.register(LinkService.class, controller);
        ControllerResource.register(NodeService.class, controller);
        ControllerResource.register(MvDeviceService.class, new DefaultMvDeviceService(controller));
        DefaultEventService events = new DefaultEventService();
        ControllerResource.register(EventService.class, events);
        DefaultAdminService admin = new DefaultAdminService(events);
        DefaultEndpointService endpoints = new DefaultEndpointService(admin, controller);
        admin.setEndpointService(endpoints);
        ControllerResource.register(AdminService.class, admin);
        ControllerResource.register(EndpointService.class, endpoints);
        CaptureAgent captureAgent = new CaptureAgent(new File(System.getProperty(AGENTS, "stubs/agents.json")));
        DefaultAgentService agents = new DefaultAgentService(events, captureAgent);
        ControllerResource.register(AgentService.class, agents);
        DefaultMonitorService monitor = new DefaultMonitorService(events, admin, agents, controller, captureAgent);
        admin.setMonitorService(monitor);
        agents.setMonitorService(monitor);
        ControllerResource.register(MonitorService.class, monitor);
        ControllerResource.register(StatsService.class, new DefaultStatsService(monitor, agents));
        new UIExtension();

        ResourceConfig config = new ClassNamesResourceConfig(AdminResource.class, AgentResource.class,
                DeviceResource.class, EventLogResource.class, MonitorResource.class, StatResource.class,
                TopologyResource.class);
        // No JAXB implementation is on the class path, so Jersey's WADL is left out.
        config.getFeatures().put(ResourceConfig.FEATURE_DISABLE_WADL, Boolean.TRUE);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger(PORT, 8181)), 0);
        server.createContext("/mvisor", ContainerFactory.createContainer(HttpHandler.class, config));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start();
        System.out.println("Serving http://127.0.0.1:" + server.getAddress().getPort() + "/mvisor/");
    }
}
