package com.ibm.tivoli.unitas.filter;

import java.util.List;

/**
 * One page of items, with the total number of items the page was cut from.
 */
public class ListResult<T extends Object> {
    private List<T> list;
    private int total;

    public ListResult(List<T> list, int total) {
        this.list = list;
        this.total = total;
    }

    public List<T> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }
}
