package com.hp.mvisor.misc.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * When a scheduled session starts and stops, in epoch milliseconds.
 */
public class DefaultMonitorTrigger {

    /**
     * Encodes a trigger for the REST layer.
     */
    public static final class Codec {

        private Codec() {
        }

        public static ObjectNode createJsonString(DefaultMonitorTrigger trigger) {
            ObjectNode node = new ObjectMapper().createObjectNode();
            node.put("startTime", trigger.startTime);
            node.put("endTime", trigger.endTime);
            return node;
        }
    }

    private Long startTime;
    private Long endTime;

    public Long startTime() {
        return startTime;
    }

    public Long endTime() {
        return endTime;
    }
}
