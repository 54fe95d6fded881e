package com.hp.mvisor.common.admin;

/**
 * An application, known by the protocol and port it serves on.
 */
public interface L7App {

    /**
     * The protocols an application may use.
     */
    enum Protocol {
        TCP,
        UDP
    }

    String name();

    Protocol protocol();

    int port();
}
