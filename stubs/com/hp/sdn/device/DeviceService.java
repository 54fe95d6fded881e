/*
 * Stand-in for the SDN controller's SDK: the controller's network devices.
 */
package com.hp.sdn.device;

import com.hp.sdn.model.Device;

public interface DeviceService {

    Device getDevice(String dpid);
}
