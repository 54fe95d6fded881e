/*
 * Stand-in for the SDN controller's SDK: an interface of a device, by its port number.
 */
package com.hp.sdn.model;

import com.hp.util.ip.BigPortNumber;

public class InterfaceId {

    private final BigPortNumber port;

    public InterfaceId(BigPortNumber port) {
        this.port = port;
    }

    public BigPortNumber port() {
        return port;
    }
}
