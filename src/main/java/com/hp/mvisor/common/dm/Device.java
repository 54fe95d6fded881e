package com.hp.mvisor.common.dm;

import com.hp.util.ip.IpAddress;

/**
 * A switch of the network, by its datapath id and address.
 */
public class Device {

    private String dpid;
    private IpAddress ip;

    public Device(String dpid, IpAddress ip) {
        this.dpid = dpid;
        this.ip = ip;
    }

    public IpAddress ip() {
        return ip;
    }
}
