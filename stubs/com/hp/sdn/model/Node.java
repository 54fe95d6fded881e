/*
 * Stand-in for the SDN controller's SDK: an end host and where it attaches to the network.
 */
package com.hp.sdn.model;

import com.hp.util.ip.IpAddress;
import com.hp.util.ip.MacAddress;

public class Node {

    private final MacAddress mac;
    private final IpAddress ip;
    private final ConnectionPoint location;

    public Node(MacAddress mac, IpAddress ip, ConnectionPoint location) {
        this.mac = mac;
        this.ip = ip;
        this.location = location;
    }

    public MacAddress mac() {
        return mac;
    }

    public IpAddress ip() {
        return ip;
    }

    public ConnectionPoint location() {
        return location;
    }
}
