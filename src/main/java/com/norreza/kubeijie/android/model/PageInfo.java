/*
 * A Serializable holder for paging state: a page index, a page size and a total page count. Each
 * value is stored as given with no range checks, so a zero or negative size passes through
 * unchanged.
 */
package com.norreza.kubeijie.android.model;

import java.io.Serializable;

public class PageInfo implements Serializable {
    private int pageIndex;
    private int pageSize;
    private int totalPages;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
}
