package com.hp.mvisor.common.admin;

import com.hp.util.ip.IpAddress;

/**
 * A named profile of the connection to an active directory server.
 */
public class LdapConnection {

    private String profileName;
    private IpAddress server;
    private int port;
    private String domain;
    private String userName;
    private String password;

    public String profileName() {
        return profileName;
    }
}
