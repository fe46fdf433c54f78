/*
 * Exercises the list helpers on small beans. UnitasPageSortUtil sorts in place by several keys and
 * cuts pages, BeanPropertyComparator orders maps with nulls, WildCarFilter matches in four modes,
 * and toRegex turns star patterns into regular expressions.
 */
package com.ibm.tivoli.unitas.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ibm.tivoli.unitas.filter.match.WildCarFilter;
import com.ibm.tivoli.unitas.filter.sort.BeanPropertyComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

public class FilterTest {

    /**
     * The public getters let the helpers read group and name by property name; toString prints
     * group/name so a whole list compares as one string.
     */
    public static class Item {
        private final String group;
        private final String name;

        Item(String group, String name) {
            this.group = group;
            this.name = name;
        }

        public String getGroup() {
            return group;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return group + "/" + name;
        }
    }

    /**
     * Each argument is split on the slash, so each one needs a group, a slash and a name.
     */
    private static List<Item> items(String... groupAndName) {
        List<Item> out = new ArrayList<Item>();
        for (String each : groupAndName) {
            String[] parts = each.split("/");
            out.add(new Item(parts[0], parts[1]));
        }
        return out;
    }

    private static UnitasFormalFilter filter(int offset, int pagesize, Sort... sort) {
        UnitasFormalFilter filter = new UnitasFormalFilter();
        filter.setOffset(offset);
        filter.setPagesize(pagesize);
        filter.setSort(Arrays.asList(sort));
        return filter;
    }

    @Test
    public void pageSortListSortsByKeysInOrderAndCutsThePage() {
        List<Item> input = items("b/x", "a/y", "c/w", "a/z");
        UnitasPageSortUtil util = new UnitasPageSortUtil();
        // The keys apply in order: group ascending, then name descending within a group; the page
        // starts at index 1 and holds two items.
        UnitasFormalFilter request = filter(1, 2, new Sort("group", false), new Sort("name", true));

        ListResult result = util.pageSortList(input, request, Locale.ENGLISH);

        // The input itself is left sorted, so a/z comes before a/y.
        assertEquals("[a/z, a/y, b/x, c/w]", input.toString());
        assertEquals("[a/y, b/x]", result.getList().toString());
        // The total is the size before the page was cut.
        assertEquals(4, result.getTotal());

        // Page size 0 takes every item from the offset to the end.
        result = util.pageList(input, filter(2, 0));
        assertEquals("[b/x, c/w]", result.getList().toString());
        assertEquals(4, result.getTotal());

        input = items("b/x", "a/y");
        input.add(1, new Item(null, "v"));
        util.sortList(input, filter(0, 0, new Sort("group", false)), Locale.ENGLISH);
        // A null group sorts before any value in ascending order.
        assertEquals("[null/v, a/y, b/x]", input.toString());
        List<Map<String, Long>> numbers = new ArrayList<Map<String, Long>>();
        for (Long each : new Long[] { 1L, null, 2L }) {
            numbers.add(Collections.singletonMap("n", each));
        }
        Collections.sort(numbers, new BeanPropertyComparator("n", false));
        // Descending order puts the null last, after 2 and 1.
        assertEquals("[{n=2}, {n=1}, {n=null}]", numbers.toString());

        // A null list gives an empty page with total 0 rather than an exception.
        result = util.pageSortList(null, request, Locale.ENGLISH);
        assertEquals(0, result.getList().size());
        assertEquals(0, result.getTotal());
    }

    @Test
    public void wildCardFilterMatchesEachModeIgnoringCase() {
        List<Item> input = items("g/Alpha", "g/beta", "g/alphabet");
        WildCarFilter filter = new WildCarFilter();

        // = matches the whole value, x* a prefix, *x a suffix and *x* any part, all ignoring case.
        assertEquals("[g/Alpha]", filter.filter("=", input, "name", "ALPHA").toString());
        assertEquals("[g/Alpha, g/alphabet]", filter.filter("x*", input, "name", "al").toString());
        assertEquals("[g/Alpha, g/beta]", filter.filter("*x", input, "name", "A").toString());
        assertEquals("[g/Alpha, g/alphabet]", filter.filter("*x*", input, "name", "pH").toString());
        // The value is read as a regular expression, so a.+b matches alphabet.
        assertEquals("[g/alphabet]", filter.filter("*x*", input, "name", "a.+b").toString());
        // Mode * answers the very same list, whatever the value.
        assertSame(input, filter.filter("*", input, "name", "zzz"));
    }

    @Test
    public void toRegexTurnsStarsIntoRegexAndBlankIntoMatchAll() {
        // The adapter is abstract, so a fetch that is never called is enough to reach toRegex.
        AbstractUnitasFormalFilterAdapter<Item> adapter = new AbstractUnitasFormalFilterAdapter<Item>() {
            public ListResult<Item> fetch(UnitasFormalFilter filter) {
                return null;
            }
        };

        assertEquals("a.*b", adapter.toRegex("a*b"));
        assertEquals(".*", adapter.toRegex(null));
        // A null or blank pattern matches everything.
        assertEquals(".*", adapter.toRegex("  "));
    }
}
