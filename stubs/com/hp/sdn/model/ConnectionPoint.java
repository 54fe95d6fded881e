/*
 * Stand-in for the SDN controller's SDK: a device and one of its interfaces.
 */
package com.hp.sdn.model;

public class ConnectionPoint {

    private final DeviceId elementId;
    private final InterfaceId interfaceId;

    public ConnectionPoint(DeviceId elementId, InterfaceId interfaceId) {
        this.elementId = elementId;
        this.interfaceId = interfaceId;
    }

    public DeviceId elementId() {
        return elementId;
    }

    public InterfaceId interfaceId() {
        return interfaceId;
    }

    @Override
    public String toString() {
        return elementId + ":" + interfaceId.port();
    }
}
