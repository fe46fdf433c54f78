package com.ibm.tivoli.unitas.filter;

/**
 * A sort key of a UnitasFormalFilter: the bean property to sort on and its direction.
 */
public class Sort {
    private String attribute;
    private boolean descending;

    public Sort(String attribute, boolean descending) {
        this.attribute = attribute;
        this.descending = descending;
    }

    public String getAttribute() {
        return attribute;
    }

    public boolean isDescending() {
        return descending;
    }
}
