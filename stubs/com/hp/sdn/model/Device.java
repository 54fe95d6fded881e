/*
 * Stand-in for the SDN controller's SDK: a network device.
 */
package com.hp.sdn.model;

public class Device {

    private final DeviceId id;

    public Device(DeviceId id) {
        this.id = id;
    }

    public DeviceId id() {
        return id;
    }
}
