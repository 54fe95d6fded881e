package com.hp.mvisor.misc.admin;

/**
 * A named SNMP profile: the SNMP version and community to use.
 */
public class SnmpProfile {

    private String name;
    private String version;
    private String community;

    public String name() {
        return name;
    }
}
