/*
 * Stand-in for the SDN controller's SDK: a UI extension that records itself with the host when it
 * is created, under its id and the class-path folder of its web resources.
 */
package com.hp.sdn.ui.misc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SelfRegisteringUIExtension {

    private static final Map<String, SelfRegisteringUIExtension> EXTENSIONS =
            new ConcurrentHashMap<String, SelfRegisteringUIExtension>();

    private final String id;
    private final String resourcePath;
    private final Class<?> owner;

    protected SelfRegisteringUIExtension(String id, String resourcePath, Class<?> owner) {
        this.id = id;
        this.resourcePath = resourcePath;
        this.owner = owner;
        EXTENSIONS.put(id, this);
    }

    /**
     * The extension registered under the given id, or null.
     */
    public static SelfRegisteringUIExtension registered(String id) {
        return EXTENSIONS.get(id);
    }

    public String resourcePath() {
        return resourcePath;
    }

    public Class<?> owner() {
        return owner;
    }

    @Override
    public String toString() {
        return id + " from " + resourcePath;
    }
}
