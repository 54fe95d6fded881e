package com.hp.mvisor.misc.endpoint;

import com.hp.mvisor.common.admin.User;
import com.hp.mvisor.misc.admin.UserDTO;
import com.hp.util.ip.IpAddress;
import com.hp.util.ip.MacAddress;

/**
 * An endpoint device: its MAC address, its IP address (0.0.0.0 until the controller knows the
 * host) and the user who owns it.
 */
public class EndpointDevice {

    private MacAddress mac;
    private IpAddress ip = IpAddress.valueOf("0.0.0.0");
    private UserDTO deviceOwner;
    private NodeType nodeType = new NodeType();

    public MacAddress mac() {
        return mac;
    }

    public IpAddress ip() {
        return ip;
    }

    public User getDeviceOwner() {
        return deviceOwner;
    }

    public NodeType nodeType() {
        return nodeType;
    }
}
