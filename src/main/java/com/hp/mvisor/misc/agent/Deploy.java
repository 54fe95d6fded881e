package com.hp.mvisor.misc.agent;

import com.hp.util.ip.IpAddress;

/**
 * A request to deploy the agent on a destination: this application's address, and the login for a
 * remote deploy.
 */
public class Deploy {

    private IpAddress mvAppIp;
    private String userName;
    private String password;

    public IpAddress mvAppIp() {
        return mvAppIp;
    }

    public String userName() {
        return userName;
    }

    public String password() {
        return password;
    }
}
