package com.ibm.tivoli.unitas.filter;

import com.ibm.tivoli.unitas.filter.sort.BeanPropertyComparator;
import com.ibm.tivoli.unitas.filter.sort.CompositeComparator;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class UnitasPageSortUtil {

    /**
     * This method handles the sorting and paging, using the default locale.
     * 
     * @param input
     *        the list oif elements to process.
     * @param request
     *        the formal filter.
     * @return the result of the processing
     * @deprecated
     * Use {@link #pageSortList(List, UnitasFormalFilter, Locale)} instead.
     */
    @Deprecated
    public ListResult pageSortList(List input, UnitasFormalFilter request) {
        ListResult outPut = null;
        if (input != null) {
            // Null input gives an empty list with a total of 0.
            List tmp = sortList(input, request, Locale.getDefault());
            outPut = pageList(tmp, request);
        } else {
            outPut = new ListResult(new ArrayList(), 0);
        }
        return outPut;
    }

    /**
     * This method handles the sorting and paging.
     * 
     * @param input
     *        the list oif elements to process.
     * @param request
     *        the formal filter.
     * @param locale
     *        the locale to be used.
     * 
     * @return the result of the processing
     */

    public ListResult pageSortList(List input, UnitasFormalFilter request, Locale locale) {
        ListResult outPut = null;
        if (input != null) {
            List tmp = sortList(input, request, locale);
            outPut = pageList(tmp, request);
        } else {
            outPut = new ListResult(new ArrayList(), 0);
        }
        return outPut;
    }

    /**
     * This guy handles sorting of a list.
     * 
     * @param input
     *        the inputList to be sorted.
     * @param request
     *        the formal filter.
     * @param locale
     *        the locale to be used.
     * 
     * @return the sorted list.
     */
    public List sortList(List input, UnitasFormalFilter request, Locale locale) {
        // Sorts in place and returns the same list instance. Null or empty input comes back
        // untouched, and the request is never read.
        if ((input != null) && (input.size() > 0)) {
            List sortList = request.getSort();
            int size = sortList.size();
            // Sort keys apply in request order: a later key decides only ties left by earlier
            // ones. Each key compares with a collator for the locale, ascending unless marked
            // descending.
            BeanPropertyComparator[] bcArray = new BeanPropertyComparator[size];
            for (int i = 0; i < size; i++) {
                Sort sorter = (Sort) sortList.get(i);
                bcArray[i] = new BeanPropertyComparator(sorter.getAttribute(),
                        !sorter.isDescending(), Collator.getInstance(locale));
            }
            Comparator comparator = new CompositeComparator(bcArray);
            // The caller's list is reordered.
            Collections.sort(input, comparator);
        }
        return input;
    }

    /**
     * This guy handles the paging of a list.
     * 
     * @param input
     *        the list to be paged.
     * @param request
     *        the formal filter.
     * 
     * @return the paged list.
     */
    public ListResult pageList(List input, UnitasFormalFilter request) {
        int size = input.size();
        int start = request.getOffset();
        int pageSize = request.getPagesize();
        // Example: size 25, offset 20 and page size 10 give end 30, which is clipped to 25,
        // returning 5 items. A page size of 0 returns everything from the offset on.
        int end = start + pageSize;
        if ((end > size) || (pageSize == 0)) {
            end = size;
        }
        // The page is a subList view of the input, not a copy. A negative offset or one past the
        // size throws IndexOutOfBoundsException. The total is always the full input size.
        return new ListResult(input.subList(start, end), size);
    }
}
