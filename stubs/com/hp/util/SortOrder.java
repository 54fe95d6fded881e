/*
 * Stand-in for the SDN controller's SDK: the direction of a sort.
 */
package com.hp.util;

public enum SortOrder {
    ASCENDING,
    DESCENDING
}
