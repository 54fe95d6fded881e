package com.hp.mvisor.misc.stats;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the packets that a capture destination posted for each session, as JSON.
 */
public final class MonitorPacketProvider {

    private static final Map<String, String> PACKETS = new ConcurrentHashMap<String, String>();

    private MonitorPacketProvider() {
    }

    public static void setPackets(String sessionId, String packetsJson) {
        PACKETS.put(sessionId, packetsJson);
    }

    /**
     * The packets last posted for the session, or null.
     */
    public static String getPackets(String sessionId) {
        return PACKETS.get(sessionId);
    }
}
