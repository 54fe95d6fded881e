package com.hp.mvisor.adm.dm;

import com.hp.mvisor.common.dm.Device;

import java.util.Set;

/**
 * The switches of the network.
 */
public interface MvDeviceService {

    Set<Device> getAllDevices();
}
