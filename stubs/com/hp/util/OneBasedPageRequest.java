/*
 * Stand-in for the SDN controller's SDK: a request for one page, its index counted from one.
 */
package com.hp.util;

public class OneBasedPageRequest {

    private final int pageIndex;
    private final int pageSize;

    public OneBasedPageRequest(int pageIndex, int pageSize) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    public OneBasedPageRequest(PageRequest request) {
        this(request.getPageIndex() + 1, request.getPageSize());
    }

    public PageRequest toPageRequest() {
        return new PageRequest(pageIndex - 1, pageSize);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }
}
