/*
 * Stand-in for the SDN controller's SDK: the keys to sort by, in order, each with its direction.
 */
package com.hp.util;

import java.util.ArrayList;
import java.util.List;

public class SortSpecification<K> {

    /**
     * One key of the sort and its direction.
     */
    public static final class SortComponent<K> {
        private final K sortBy;
        private final SortOrder sortOrder;

        SortComponent(K sortBy, SortOrder sortOrder) {
            this.sortBy = sortBy;
            this.sortOrder = sortOrder;
        }

        public K getSortBy() {
            return sortBy;
        }

        public SortOrder getSortOrder() {
            return sortOrder;
        }
    }

    private final List<SortComponent<K>> components = new ArrayList<SortComponent<K>>();

    public void addSortComponent(K sortBy, SortOrder sortOrder) {
        components.add(new SortComponent<K>(sortBy, sortOrder));
    }

    public List<SortComponent<K>> getSortComponents() {
        return components;
    }
}
