package com.hp.mvisor.common.admin;

import com.hp.udlast.user.UserGroup;
import com.hp.util.ip.MacAddress;

/**
 * A user registered with the MAC address of one of the user's endpoint devices.
 */
public interface User {

    String name();

    MacAddress mac();

    UserGroup group();
}
