package com.hp.mvisor.misc.endpoint;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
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
    @JsonDeserialize(as = UserDTO.class)
    private User deviceOwner;
    private NodeType nodeType = new NodeType();

    public EndpointDevice() {
    }

    /**
     * A device of the given owner; a null address leaves it at 0.0.0.0.
     */
    public EndpointDevice(MacAddress mac, IpAddress ip, User deviceOwner) {
        this.mac = mac;
        if (ip != null) {
            this.ip = ip;
        }
        this.deviceOwner = deviceOwner;
    }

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
