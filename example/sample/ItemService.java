/*
 * Filters a list of maps by one attribute against a wildcard pattern, then sorts and pages the
 * matches. list packs the request into a UnitasFormalFilter, the nested adapter does the matching,
 * and UnitasPageSortUtil does the sorting and cutting.
 */
package sample;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.tivoli.unitas.filter.AbstractUnitasFormalFilterAdapter;
import com.ibm.tivoli.unitas.filter.ListResult;
import com.ibm.tivoli.unitas.filter.Sort;
import com.ibm.tivoli.unitas.filter.UnitasFormalFilter;
import com.ibm.tivoli.unitas.filter.UnitasPageSortUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Example service: keeps the items whose attribute matches the pattern (* for any characters,
 * ignoring case), sorts them by that attribute and answers with the total and the page.
 */
public class ItemService {

    public JSONObject list(JSONArray items, String attribute, String pattern, long offset,
            long pagesize) {
        UnitasFormalFilter filter = new UnitasFormalFilter();
        filter.setPattern(pattern);
        // The long arguments are cast to int, so values beyond the int range wrap.
        filter.setOffset((int) offset);
        filter.setPagesize((int) pagesize);
        filter.setSort(Collections.singletonList(new Sort(attribute, false)));
        // With pattern al*, offset 0 and page size 1 over beta, Alpha, gamma and alpine, the
        // matches are Alpha and alpine, so the answer holds total 2 and items [Alpha].
        ListResult<Object> page = new ItemAdapter(items, attribute).fetch(filter);

        JSONObject answer = new JSONObject();
        answer.put("total", page.getTotal());
        answer.put("items", page.getList());
        return answer;
    }

    private static class ItemAdapter extends AbstractUnitasFormalFilterAdapter<Object> {
        private final List<?> items;
        private final String attribute;

        ItemAdapter(List<?> items, String attribute) {
            this.items = items;
            this.attribute = attribute;
        }

        public ListResult<Object> fetch(UnitasFormalFilter filter) {
            // The pattern must match the whole value, ignoring case.
            Pattern regex = Pattern.compile(toRegex(filter.getPattern()), Pattern.CASE_INSENSITIVE);
            List<Object> matching = new ArrayList<Object>();
            for (Object item : items) {
                // Each item must be a Map; a missing attribute becomes the text null, which a
                // blank pattern still matches.
                if (regex.matcher(String.valueOf(((Map<?, ?>) item).get(attribute))).matches()) {
                    matching.add(item);
                }
            }
            // The matches are sorted in place, and the total counts them before the page is cut.
            return new UnitasPageSortUtil().pageSortList(matching, filter, Locale.getDefault());
        }
    }
}
