package com.ibm.tivoli.unitas.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * What a client asks of a list: the page (offset and page size, 0 for all), the sort keys in
 * order of precedence, and a human readable pattern in which * stands for any characters.
 */
public class UnitasFormalFilter {
    private int offset;
    private int pagesize;
    private List<Sort> sort = new ArrayList<Sort>();
    private String pattern;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getPagesize() {
        return pagesize;
    }

    public void setPagesize(int pagesize) {
        this.pagesize = pagesize;
    }

    public List<Sort> getSort() {
        return sort;
    }

    public void setSort(List<Sort> sort) {
        this.sort = sort;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }
}
