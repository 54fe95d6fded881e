/*
 * Stand-in for the SDN controller's SDK: one page of records, with the count of all records and
 * the requests for its neighbours.
 */
package com.hp.util;

import java.util.List;

public class Page<T> {

    private final PageRequest request;
    private final List<T> data;
    private final long recordCount;

    public Page(PageRequest request, List<T> data, long recordCount) {
        this.request = request;
        this.data = data;
        this.recordCount = recordCount;
    }

    public PageRequest getPageRequest() {
        return request;
    }

    public List<T> getData() {
        return data;
    }

    public long getRecordCount() {
        return recordCount;
    }

    public long getPageCount() {
        return (recordCount + request.getPageSize() - 1) / request.getPageSize();
    }

    public boolean hasPrevious() {
        return request.getPageIndex() > 0;
    }

    public boolean hasNext() {
        return request.getPageIndex() + 1 < getPageCount();
    }

    public PageRequest getPreviousPageRequest() {
        return new PageRequest(request.getPageIndex() - 1, request.getPageSize());
    }

    public PageRequest getNextPageRequest() {
        return new PageRequest(request.getPageIndex() + 1, request.getPageSize());
    }
}
