/*
 * Generic holder filled through its setters. Nothing ties the counters to each other or to result,
 * so totalPage, pageNo and totalCount come back exactly as set.
 */
package com.ximalaya.ting.android.openplatform.model;

import java.util.List;

/** One page of a paged list: its items and the paging counters. */
public class PageList<T> {
    private int pageSize;
    private int pageNo;
    private int totalPage;
    private int totalCount;
    /**
     * Null until setResult is called; there is no empty-list default.
     */
    private List<T> result;

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<T> getResult() {
        return result;
    }

    public void setResult(List<T> result) {
        this.result = result;
    }
}
