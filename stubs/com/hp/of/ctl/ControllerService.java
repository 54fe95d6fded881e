/*
 * Stand-in for the SDN controller's SDK: the OpenFlow controller's view of its switches.
 */
package com.hp.of.ctl;

import com.hp.of.lib.dt.DataPathInfo;

import java.util.Set;

public interface ControllerService {

    Set<DataPathInfo> getAllDataPathInfo();
}
