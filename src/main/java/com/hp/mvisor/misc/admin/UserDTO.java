/*
 * Carries a user's name, MAC address and group behind the User getters; group() returns the stored
 * UserGroupDTO typed as a UserGroup, and the no-argument constructor leaves all three fields null
 * for a deserializer to fill.
 */
package com.hp.mvisor.misc.admin;

import com.hp.mvisor.common.admin.User;
import com.hp.udlast.user.UserGroup;
import com.hp.udlast.user.UserGroupDTO;
import com.hp.util.ip.MacAddress;

/**
 * A user, its endpoint device's MAC address and its group.
 */
public class UserDTO implements User {

    private String name;
    private MacAddress mac;
    private UserGroupDTO group;

    public UserDTO() {
    }

    public UserDTO(String name, MacAddress mac, UserGroupDTO group) {
        this.name = name;
        this.mac = mac;
        this.group = group;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public MacAddress mac() {
        return mac;
    }

    @Override
    public UserGroup group() {
        return group;
    }
}
