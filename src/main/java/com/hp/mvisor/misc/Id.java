package com.hp.mvisor.misc;

/**
 * The id of a stored item, wrapping its value.
 */
public final class Id<V> {

    private final V value;

    public Id(V value) {
        this.value = value;
    }

    public V getValue() {
        return value;
    }
}
