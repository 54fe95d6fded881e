package com.hp.mvisor.misc.config;

import com.hp.util.ip.BigPortNumber;
import com.hp.util.ip.IpAddress;
import com.hp.util.ip.MacAddress;

/**
 * One flow row of a capture session on one switch, and its status there.
 */
public class FiltersDTO {

    private IpAddress targetSwitch;
    private int priority;
    private IpAddress srcIp;
    private IpAddress srcIpMask;
    private IpAddress dstIp;
    private IpAddress dstIpMask;
    private BigPortNumber srcPort;
    private BigPortNumber dstPort;
    private MacAddress srcMac;
    private MacAddress dstMac;
    private String ipProtocol;
    private String status;
    private Long timeStamp;

    public IpAddress getTargetSwitch() {
        return targetSwitch;
    }

    public int getPriority() {
        return priority;
    }

    public IpAddress getSrcIp() {
        return srcIp;
    }

    public IpAddress getSrcIpMask() {
        return srcIpMask;
    }

    public IpAddress getDstIp() {
        return dstIp;
    }

    public IpAddress getDstIpMask() {
        return dstIpMask;
    }

    public BigPortNumber getSrcPort() {
        return srcPort;
    }

    public BigPortNumber getDstPort() {
        return dstPort;
    }

    public MacAddress getSrcMac() {
        return srcMac;
    }

    public MacAddress getDstMac() {
        return dstMac;
    }

    public String getIpProtocol() {
        return ipProtocol;
    }

    /**
     * The name of the MvErrorCodes value for the row's flow.
     */
    public String getStatus() {
        return status;
    }

    /**
     * When the flow was installed, in epoch milliseconds.
     */
    public Long getTimeStamp() {
        return timeStamp;
    }
}
