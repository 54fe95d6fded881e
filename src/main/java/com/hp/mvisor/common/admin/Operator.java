package com.hp.mvisor.common.admin;

/**
 * An operator of the application and the role the operator holds.
 */
public class Operator {

    private String name;
    private String role;

    public String name() {
        return name;
    }
}
