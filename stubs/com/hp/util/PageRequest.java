/*
 * Stand-in for the SDN controller's SDK: a request for one page, its index counted from zero.
 */
package com.hp.util;

public class PageRequest {

    private final int pageIndex;
    private final int pageSize;

    public PageRequest(int pageIndex, int pageSize) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * The position of the page's first record.
     */
    public int getOffset() {
        return pageIndex * pageSize;
    }
}
