/*
 * Stand-in for the SDN controller's SDK: the JSON codec. Jackson does the work on the fields of
 * each class; enums go by name and address types by their text.
 */
package com.hp.util.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class JSON {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, Visibility.ANY);

    private JSON() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new JsonCodecException("Unable to decode " + type.getSimpleName(), e);
        }
    }

    /**
     * Decodes a JSON array, or the first array field of an object such as {"profiles":[...]}.
     */
    public static <T> List<T> fromJsonList(String json, Class<T> type) {
        try {
            JsonNode node = MAPPER.readTree(json);
            Iterator<JsonNode> fields = node.elements();
            while (node.isObject() && fields.hasNext()) {
                JsonNode field = fields.next();
                if (field.isArray()) {
                    node = field;
                }
            }
            return MAPPER.readerForListOf(type).readValue(node);
        } catch (IOException e) {
            throw new JsonCodecException("Unable to decode a list of " + type.getSimpleName(), e);
        }
    }

    public static String toJson(Object object, boolean pretty) {
        try {
            return writer(pretty).writeValueAsString(object);
        } catch (IOException e) {
            throw new JsonCodecException("Unable to encode " + object, e);
        }
    }

    public static String toJsonList(Collection<?> items, Class<?> type, boolean pretty) {
        return toJson(items, pretty);
    }

    private static ObjectWriter writer(boolean pretty) {
        return pretty ? MAPPER.writerWithDefaultPrettyPrinter() : MAPPER.writer();
    }
}
