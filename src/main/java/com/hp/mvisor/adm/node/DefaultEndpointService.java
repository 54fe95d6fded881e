/*
 * Builds the endpoint device list in three passes. First it indexes the controller's nodes by MAC.
 * Then it adds one device per user that has a MAC, paired with the node address for that MAC. Last
 * it adds one device for each node MAC that no user claimed, owned by a placeholder user. The
 * LinkedHashMap keeps node order, so unclaimed hosts follow the users in the order the node
 * service returned them.
 */
package com.hp.mvisor.adm.node;

import com.hp.mvisor.adm.admin.AdminService;
import com.hp.mvisor.common.admin.User;
import com.hp.mvisor.misc.admin.UserDTO;
import com.hp.mvisor.misc.endpoint.EndpointDevice;
import com.hp.sdn.model.Node;
import com.hp.sdn.node.NodeService;
import com.hp.util.ip.IpAddress;
import com.hp.util.ip.MacAddress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The registered users' devices, with the address the controller knows for each, and the hosts
 * that no user registered, owned by a user named "unknown".
 */
public class DefaultEndpointService implements EndpointService {

    private static final String UNKNOWN_OWNER = "unknown";

    private final AdminService adminService;
    private final NodeService nodeService;

    public DefaultEndpointService(AdminService adminService, NodeService nodeService) {
        this.adminService = adminService;
        this.nodeService = nodeService;
    }

    @Override
    public List<EndpointDevice> get() {
        // If two nodes report the same MAC, the later node's address wins, because put replaces
        // the earlier value.
        Map<MacAddress, IpAddress> hosts = new LinkedHashMap<MacAddress, IpAddress>();
        Iterator<Node> nodes = nodeService.getNodes();
        while (nodes.hasNext()) {
            Node node = nodes.next();
            hosts.put(node.mac(), node.ip());
        }
        List<EndpointDevice> devices = new ArrayList<EndpointDevice>();
        List<MacAddress> registered = new ArrayList<MacAddress>();
        for (User user : adminService.getAllUsers()) {
            // A user without a MAC is left out of the result altogether.
            if (user.mac() == null) {
                continue;
            }
            // hosts.get gives null when no node has this MAC, so such a device carries no address.
            devices.add(new EndpointDevice(user.mac(), hosts.get(user.mac()), user));
            registered.add(user.mac());
        }
        for (Map.Entry<MacAddress, IpAddress> host : hosts.entrySet()) {
            // contains scans the list, so this pass costs users times hosts; a node whose MAC any
            // user holds is not listed a second time.
            if (!registered.contains(host.getKey())) {
                devices.add(new EndpointDevice(host.getKey(), host.getValue(),
                        new UserDTO(UNKNOWN_OWNER, host.getKey(), null)));
            }
        }
        return devices;
    }
}
