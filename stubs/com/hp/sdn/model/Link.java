/*
 * Stand-in for the SDN controller's SDK: a link from one switch interface to another.
 */
package com.hp.sdn.model;

public class Link {

    public enum Type {
        DIRECT
    }

    private final ConnectionPoint src;
    private final ConnectionPoint dst;

    public Link(ConnectionPoint src, ConnectionPoint dst) {
        this.src = src;
        this.dst = dst;
    }

    public ConnectionPoint src() {
        return src;
    }

    public ConnectionPoint dst() {
        return dst;
    }

    public Type type() {
        return Type.DIRECT;
    }

    @Override
    public String toString() {
        return src + " -> " + dst;
    }
}
