package com.hp.mvisor.common.config;

import com.hp.util.ip.IpAddress;

/**
 * The capture destination of a session. The client names the destination and the file; the
 * service fills the rest from the named destination.
 */
public class MonitorSink {

    private String sinkName;
    private String sinkFile;
    private IpAddress sinkIp;
    private String sinkType;
    private String sinkState;

    /**
     * Fills in what the named destination gives; the file defaults to the given name.
     */
    public void fill(IpAddress sinkIp, String sinkType, String sinkState, String defaultFile) {
        this.sinkIp = sinkIp;
        this.sinkType = sinkType;
        this.sinkState = sinkState;
        if (sinkFile == null) {
            sinkFile = defaultFile;
        }
    }

    public String sinkName() {
        return sinkName;
    }

    public String sinkFile() {
        return sinkFile;
    }

    public IpAddress sinkIp() {
        return sinkIp;
    }

    /**
     * "Yes" for a managed destination, "No" otherwise.
     */
    public String sinkType() {
        return sinkType;
    }

    /**
     * "connected" once the destination's agent is connected, else "created".
     */
    public String sinkState() {
        return sinkState;
    }
}
