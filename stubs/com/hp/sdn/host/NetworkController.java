/*
 * Stand-in for the SDN controller itself (not the controller's code): it answers ControllerService,
 * DeviceService, LinkService and NodeService from a network file that the user names, of this form:
 * {"switches": [{"dpid": "...", "address": "10.0.0.1", "description": "...", "version": "1.3"}],
 *  "links": [{"src": "<dpid>", "srcPort": 1, "dst": "<dpid>", "dstPort": 2}],
 *  "hosts": [{"mac": "...", "ip": "...", "switch": "<dpid>", "port": 3}]}
 */
package com.hp.sdn.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.of.ctl.ControllerService;
import com.hp.of.lib.dt.DataPathInfo;
import com.hp.sdn.device.DeviceService;
import com.hp.sdn.link.LinkService;
import com.hp.sdn.model.ConnectionPoint;
import com.hp.sdn.model.Device;
import com.hp.sdn.model.DeviceId;
import com.hp.sdn.model.InterfaceId;
import com.hp.sdn.model.Link;
import com.hp.sdn.model.Node;
import com.hp.sdn.node.NodeService;
import com.hp.util.ip.BigPortNumber;
import com.hp.util.ip.IpAddress;
import com.hp.util.ip.MacAddress;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetworkController implements ControllerService, DeviceService, LinkService, NodeService {

    private final Set<DataPathInfo> dataPaths = new LinkedHashSet<DataPathInfo>();
    private final Map<String, Device> devices = new HashMap<String, Device>();
    private final List<Link> links = new ArrayList<Link>();
    private final List<Node> nodes = new ArrayList<Node>();

    public NetworkController(File networkFile) throws IOException {
        JsonNode network = new ObjectMapper().readTree(networkFile);
        for (JsonNode sw : network.path("switches")) {
            String dpid = sw.path("dpid").asText();
            dataPaths.add(new DataPathInfo(dpid, sw.path("description").asText(),
                    IpAddress.valueOf(sw.path("address").asText()),
                    new DataPathInfo.Version(sw.path("version").asText())));
            devices.put(dpid, new Device(new DeviceId(dpid)));
        }
        for (JsonNode link : network.path("links")) {
            links.add(new Link(point(link.path("src"), link.path("srcPort")),
                    point(link.path("dst"), link.path("dstPort"))));
        }
        for (JsonNode host : network.path("hosts")) {
            nodes.add(new Node(MacAddress.valueOf(host.path("mac").asText()),
                    IpAddress.valueOf(host.path("ip").asText()), point(host.path("switch"), host.path("port"))));
        }
    }

    private static ConnectionPoint point(JsonNode dpid, JsonNode port) {
        return new ConnectionPoint(new DeviceId(dpid.asText()), new InterfaceId(BigPortNumber.valueOf(port.asText())));
    }

    @Override
    public Set<DataPathInfo> getAllDataPathInfo() {
        return new LinkedHashSet<DataPathInfo>(dataPaths);
    }

    @Override
    public Device getDevice(String dpid) {
        return devices.get(dpid);
    }

    @Override
    public Iterator<Link> getLinks() {
        return new ArrayList<Link>(links).iterator();
    }

    @Override
    public Iterator<Node> getNodes() {
        return new ArrayList<Node>(nodes).iterator();
    }
}
