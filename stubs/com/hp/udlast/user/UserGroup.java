/*
 * Stand-in for the SDN controller's SDK: a group of users.
 */
package com.hp.udlast.user;

public interface UserGroup {

    String groupName();
}
