/*
 * Stand-in for the SDN controller's SDK: a group of users, equal to any group of the same name.
 */
package com.hp.udlast.user;

public class UserGroupDTO implements UserGroup {

    private String groupName;

    public UserGroupDTO() {
    }

    public UserGroupDTO(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public String groupName() {
        return groupName;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UserGroupDTO && String.valueOf(groupName).equals(String.valueOf(((UserGroupDTO) other).groupName));
    }

    @Override
    public int hashCode() {
        return String.valueOf(groupName).hashCode();
    }
}
