/*
 * Stand-in for the SDN controller's SDK: marks a measured operation; the stand-in host measures
 * nothing.
 */
package com.hp.util.perf.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Metric {
    String op();
}
