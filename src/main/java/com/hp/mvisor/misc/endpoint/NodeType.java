package com.hp.mvisor.misc.endpoint;

/**
 * The kind of an endpoint device. Nothing classifies devices, so each part stays unknown.
 */
public class NodeType {

    /**
     * The operating system of a device.
     */
    public enum Os {
        Unknown
    }

    /**
     * The maker of a device.
     */
    public enum Vendor {
        UNKNOWN
    }

    /**
     * The class of a device.
     */
    public enum NodeClass {
        UNKNOWN
    }

    private Os os = Os.Unknown;
    private Vendor vendor = Vendor.UNKNOWN;
    private NodeClass nodeClass = NodeClass.UNKNOWN;

    public Os os() {
        return os;
    }

    public Vendor vendor() {
        return vendor;
    }

    public NodeClass nodeClass() {
        return nodeClass;
    }
}
