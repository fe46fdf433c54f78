package com.ibm.tivoli.unitas.filter;

/**
 * This class is used to support pagination and pattern matching on Unitas
 * clients.
 * 
 * 
 */

public interface UnitasFormalFilterAdapter<T extends Object> {

    /**
     * Returns a list of items in the infrastructure, which will be T Object
     * 
     * @param filter
     *        An filter to limit the number of items returned as well as sort
     *        them, if desired.
     * @return a ListResult, containing the total number of items in the
     *         Infrastructure, and a list containing T Object.
     */
    ListResult<T> fetch(UnitasFormalFilter filter);
}
