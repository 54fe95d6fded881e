/*
 * Stand-in for the SDN controller's SDK: builders of JSON objects and arrays, on Jackson's nodes.
 */
package com.hp.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

public final class JSONUtils {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JSONUtils() {
    }

    /**
     * A JSON object; a value that is an Item or an Array is nested as it is.
     */
    public static class Item {
        private final ObjectNode node = MAPPER.createObjectNode();

        public void add(String key, Object value) {
            node.set(key, toNode(value));
        }

        @Override
        public String toString() {
            return node.toString();
        }
    }

    /**
     * A JSON array of items.
     */
    public static class Array {
        private final ArrayNode node = MAPPER.createArrayNode();

        public void add(Item item) {
            node.add(item.node);
        }
    }

    private static JsonNode toNode(Object value) {
        if (value instanceof Item) {
            return ((Item) value).node;
        }
        if (value instanceof Array) {
            return ((Array) value).node;
        }
        return MAPPER.valueToTree(value);
    }
}
