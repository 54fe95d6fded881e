/*
 * Builds a new set of devices on each call, one for each datapath the controller service reports,
 * pairing the datapath id with the remote address it connects from.
 */
package com.hp.mvisor.adm.dm;

import com.hp.mvisor.common.dm.Device;
import com.hp.of.ctl.ControllerService;
import com.hp.of.lib.dt.DataPathInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * The controller's switches as devices, each with the address the switch connects from.
 */
public class DefaultMvDeviceService implements MvDeviceService {

    private final ControllerService controllerService;

    public DefaultMvDeviceService(ControllerService controllerService) {
        this.controllerService = controllerService;
    }

    @Override
    public Set<Device> getAllDevices() {
        // A fresh set on each call; a controller with no datapaths gives an empty set.
        Set<Device> devices = new HashSet<Device>();
        for (DataPathInfo dataPath : controllerService.getAllDataPathInfo()) {
            devices.add(new Device(dataPath.dpid(), dataPath.remoteAddress()));
        }
        return devices;
    }
}
