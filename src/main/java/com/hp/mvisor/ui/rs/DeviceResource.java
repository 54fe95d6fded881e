/*
 * Returns every device from MvDeviceService as JSON, sorted in ascending order by IPv4 address.
 * The comparator turns each device's dotted address into a number with ipToLong and compares those
 * numbers, so the ordering is numeric rather than textual.
 */
package com.hp.mvisor.ui.rs;

import com.hp.api.ServiceNotFoundException;
import com.hp.mvisor.adm.dm.MvDeviceService;
import com.hp.mvisor.common.dm.Device;
import com.hp.sdn.rs.misc.ControllerResource;
import com.hp.util.json.JSON;
import com.hp.util.perf.api.Metric;
import com.hp.util.perf.api.Perf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Provides access to the Device list.
 */
@Perf(name = "REST Mvisor Device")
@Path("devices")
public class DeviceResource extends ControllerResource {

    private static final String E_DETAILS_NOT_FOUND = "No Devies found";
    private static final String ERROR_JSON_START = "{\"error\": \"";
    private static final String ERROR_JSON_END = "\"}";

    @Metric(op = "get all devices")
    @GET
    @Produces("application/json")
    public Response listDevices() {
        try {
            Set<Device> devices = get(MvDeviceService.class).getAllDevices();
            // Only a null set gives 404; an empty set goes on and is serialized as an empty list.
            if (null == devices)
                return Response.status(Response.Status.NOT_FOUND).entity(ERROR_JSON_START + E_DETAILS_NOT_FOUND + ERROR_JSON_END).build();
            // The set is copied into a list so it can be sorted, because a Set has no order to
            // sort in place.
            List<Device> devList = new ArrayList<Device>(devices);
            Collections.sort(devList, sortDevicebyIp());
            return ok(JSON.toJsonList(devList, Device.class, true)).build();
        } catch (ServiceNotFoundException e) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }

    static Comparator<Device> sortDevicebyIp() {
        return new Comparator<Device>() {

            @Override
            public int compare(Device dv1, Device dv2) {
                return Long.compare(ipToLong(dv1.ip().toString()), ipToLong(dv2.ip().toString()));
            }
        };
    }

    public static long ipToLong(String addr) {
        String[] addrArray = addr.split("\\.");

        long num = 0;
        for (int i = 0; i < addrArray.length; i++) {
            int power = 3 - i;

            // Math.pow returns a double, so the product is a double, and the compound += narrows
            // it back to long.
            num += ((Integer.parseInt(addrArray[i]) % 256) * Math.pow(256, power));
        }
        return num;
    }
}
