/*
 * Stand-in for the SDN controller's SDK: what the controller knows of one connected switch.
 */
package com.hp.of.lib.dt;

import com.hp.util.ip.IpAddress;

public class DataPathInfo {

    /**
     * The OpenFlow version agreed with the switch, such as 1.3.
     */
    public static class Version {
        private final String text;

        public Version(String text) {
            this.text = text;
        }

        public String toDisplayString() {
            return text;
        }
    }

    private final String dpid;
    private final String hardwareDescription;
    private final IpAddress remoteAddress;
    private final Version negotiated;

    public DataPathInfo(String dpid, String hardwareDescription, IpAddress remoteAddress, Version negotiated) {
        this.dpid = dpid;
        this.hardwareDescription = hardwareDescription;
        this.remoteAddress = remoteAddress;
        this.negotiated = negotiated;
    }

    public String dpid() {
        return dpid;
    }

    public String hardwareDescription() {
        return hardwareDescription;
    }

    public IpAddress remoteAddress() {
        return remoteAddress;
    }

    public Version negotiated() {
        return negotiated;
    }
}
