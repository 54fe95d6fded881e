/*
 * Holds an application's name, protocol and port behind the L7App getters; the no-argument
 * constructor leaves the name and protocol null and the port zero, so a deserializer can fill them
 * in afterwards.
 */
package com.hp.mvisor.misc.admin;

import com.hp.mvisor.common.admin.L7App;

/**
 * An application with its protocol and port.
 */
public class L7AppDTO implements L7App {

    private String name;
    private Protocol protocol;
    private int port;

    public L7AppDTO() {
    }

    public L7AppDTO(String name, Protocol protocol, int port) {
        this.name = name;
        this.protocol = protocol;
        this.port = port;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public Protocol protocol() {
        return protocol;
    }

    @Override
    public int port() {
        return port;
    }
}
