/*
 * Stand-in for the SDN controller's SDK: the base class of the controller's REST resources, with
 * the container's service registry that get() reads.
 */
package com.hp.sdn.rs.misc;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.api.ServiceNotFoundException;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControllerResource {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<Class<?>, Object>();

    @Context
    protected UriInfo uriInfo;

    protected final Logger log = LoggerFactory.getLogger(getClass());

    /**
     * Registers the service that get() returns for the given type; the container's part.
     */
    public static <T> void register(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    public <T> T get(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            throw new ServiceNotFoundException(type.getName() + " is not registered");
        }
        return type.cast(service);
    }

    protected Response.ResponseBuilder ok(Object entity) {
        return Response.ok(entity);
    }

    protected Response.ResponseBuilder created(URI location, Object entity) {
        return Response.created(location).entity(entity);
    }

    protected JsonNode parse(ObjectMapper mapper, String text, String what) {
        try {
            return mapper.readTree(text);
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to parse " + what + ": " + e.getMessage(), e);
        }
    }

    protected boolean exists(JsonNode node, String field) {
        return node.hasNonNull(field);
    }
}
