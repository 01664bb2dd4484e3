/*
 * A plain holder of seven fields with paired getters and setters and no checks: each setter stores
 * its argument as given and each getter returns it. Because it is Serializable, a whole instance
 * can be put into an Intent or Bundle.
 */
package com.norreza.kubeijie.android.model;

import java.io.Serializable;

/**
 * Search fields, also used to carry one portfolio case: keyword = case_id, category = case_pic,
 * sortField = case_type, sortOrder = case_name, timeRange = case_desc, maxResults = height and
 * pageSize = width.
 */
public class SearchParams implements Serializable {
    private String keyword;
    private String category;
    private String sortField;
    private String sortOrder;
    private String timeRange;
    /**
     * This is an int, so a value that was never set reads back as 0. For a case it holds the
     * picture height.
     */
    private int maxResults;
    /**
     * This also defaults to 0, and for a case it holds the picture width. A width or height of 0
     * can mean either that nothing was set or that a zero was stored.
     */
    private int pageSize;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public void setMaxResults(int maxResults) {
        this.maxResults = maxResults;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
