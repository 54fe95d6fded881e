package com.hp.mvisor.adm.node;

import com.hp.mvisor.misc.endpoint.EndpointDevice;

import java.util.List;

/**
 * The endpoint devices: the registered users' devices and the hosts the controller reports.
 */
public interface EndpointService {

    List<EndpointDevice> get();
}
