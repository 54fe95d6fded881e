package com.hp.mvisor.misc.config;

import com.hp.mvisor.common.admin.User;
import com.hp.mvisor.common.config.Scope;
import com.hp.mvisor.misc.admin.UserDTO;
import com.hp.mvisor.misc.endpoint.EndpointDevice;

/**
 * A user that an ABSTRACT session monitors: all the user's devices, or the one given. Entries of
 * the same user are equal.
 */
public class MonitoredUsersDTO {

    private UserDTO user;
    private Scope deviceScope;
    private EndpointDevice endPointDevice;

    public User getUser() {
        return user;
    }

    public Scope getDeviceScope() {
        return deviceScope;
    }

    public EndpointDevice endPointDevice() {
        return endPointDevice;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MonitoredUsersDTO
                && String.valueOf(user.name()).equals(String.valueOf(((MonitoredUsersDTO) other).user.name()));
    }

    @Override
    public int hashCode() {
        return String.valueOf(user.name()).hashCode();
    }
}
