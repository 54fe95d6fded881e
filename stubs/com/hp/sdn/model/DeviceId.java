/*
 * Stand-in for the SDN controller's SDK: the id of a network device, its datapath id.
 */
package com.hp.sdn.model;

public final class DeviceId {

    private final String id;

    public DeviceId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DeviceId && ((DeviceId) other).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
