/*
 * Stand-in for the SDN controller's SDK: the details of a connection to a user directory.
 */
package com.hp.udlast.user;

public interface ConnectionDetails {
}
