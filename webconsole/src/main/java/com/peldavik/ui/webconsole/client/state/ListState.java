package com.peldavik.ui.webconsole.client.state;

import com.peldavik.ui.webconsole.client.XssuiLocalStorage;
import com.peldavik.ui.webconsole.client.utils.SortingCriteria;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Place of a filterable, sortable and groupable list. The token holds the filter, the grouping,
 * the sort criteria and the expanded entries and groups. Every change made through a setter is
 * remembered in the local storage under getMemoryKey(), and a place opened with an empty token
 * comes back as the list was last left.
 */
public abstract class ListState extends XssuiPlace {

    private static final String LIST_SEPARATOR = ",";
    private static final String SORT_SEPARATOR = ":";
    private static final String ASCENDING = "asc";
    private static final String DESCENDING = "desc";

    /**
     * Filter, grouping, sort and the keys of the subclasses, as written in the token.
     */
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private final Set<String> expandedEntries = new LinkedHashSet<>();
    private final List<String> expandedGroups = new ArrayList<>();

    public ListState() {
    }

    public ListState(ListState state) {
        parameters.putAll(state.parameters);
        expandedEntries.addAll(state.expandedEntries);
        expandedGroups.addAll(state.expandedGroups);
    }

    /**
     * Key under which the last state of this list is remembered.
     */
    protected abstract String getMemoryKey();

    protected abstract SortingCriteria getDefaultSortingCriteria();

    /**
     * A list without groupings has the empty grouping.
     */
    protected String getDefaultGrouping() {
        return "";
    }

    protected boolean isValidGrouping(String grouping) {
        return getDefaultGrouping().equals(grouping);
    }

    /**
     * Reads a token written by toString(). An invalid grouping or sort falls back to the default;
     * an empty token restores the state remembered for this list.
     */
    public void parse(String token) {
        if (token == null || token.isEmpty()) {
            token = (String) XssuiLocalStorage.getInstance().get(getMemoryKey());
        }
        parameters.clear();
        expandedEntries.clear();
        expandedGroups.clear();
        Map<String, String> values = readParameters(token);
        for (Map.Entry<String, String> value : values.entrySet()) {
            if (value.getKey().equals(StateKey.EXPANDED_ENTRIES.getValue())) {
                expandedEntries.addAll(readList(value.getValue()));
            } else if (value.getKey().equals(StateKey.EXPANDED_GROUPS.getValue())) {
                expandedGroups.addAll(readList(value.getValue()));
            } else {
                parameters.put(value.getKey(), value.getValue());
            }
        }
        if (!isValidGrouping(parameters.get(StateKey.GROUP.getValue()))) {
            parameters.remove(StateKey.GROUP.getValue());
        }
        if (readSortingCriteria(parameters.get(StateKey.SORT.getValue())) == null) {
            parameters.remove(StateKey.SORT.getValue());
        }
    }

    @Override
    public String toString() {
        Map<String, String> values = new LinkedHashMap<>(parameters);
        if (!expandedEntries.isEmpty()) {
            values.put(StateKey.EXPANDED_ENTRIES.getValue(), writeList(expandedEntries));
        }
        if (!expandedGroups.isEmpty()) {
            values.put(StateKey.EXPANDED_GROUPS.getValue(), writeList(expandedGroups));
        }
        return writeParameters(values);
    }

    protected boolean differsOnKey(String key, ListState state) {
        String value = parameters.get(key);
        String otherValue = state.parameters.get(key);
        return value == null ? otherValue != null : !value.equals(otherValue);
    }

    /**
     * Value of a key of a subclass, null when not set.
     */
    @Nullable
    protected String getParameter(StateKey key) {
        return parameters.get(key.getValue());
    }

    protected void setParameter(StateKey key, @Nullable String value) {
        if (value == null || value.isEmpty()) {
            parameters.remove(key.getValue());
        } else {
            parameters.put(key.getValue(), value);
        }
        remember();
    }

    public String getFilter() {
        String filter = getParameter(StateKey.FILTER);
        return filter == null ? "" : filter;
    }

    public ListState setFilter(String filter) {
        setParameter(StateKey.FILTER, filter);
        return this;
    }

    public String getGroup() {
        String group = getParameter(StateKey.GROUP);
        return group == null ? getDefaultGrouping() : group;
    }

    public ListState setGroup(String group) {
        setParameter(StateKey.GROUP, isValidGrouping(group) ? group : null);
        return this;
    }

    public SortingCriteria getSortCriteria() {
        SortingCriteria criteria = readSortingCriteria(getParameter(StateKey.SORT));
        return criteria == null ? getDefaultSortingCriteria() : criteria;
    }

    public void setSortCriteria(SortingCriteria criteria) {
        setParameter(StateKey.SORT, writeSortingCriteria(criteria));
    }

    /**
     * The live set: a change to it changes this state.
     */
    public Set<String> getExpandedEntries() {
        return expandedEntries;
    }

    public void setExpandedEntries(List<String> entries) {
        expandedEntries.clear();
        expandedEntries.addAll(entries);
        remember();
    }

    /**
     * Entries "groupId", separator, "lineCount" of the groups shown with more lines than by default.
     */
    public List<String> getExpandedGroups() {
        return expandedGroups;
    }

    public void setExpandedGroups(List<String> groups) {
        expandedGroups.clear();
        expandedGroups.addAll(groups);
        remember();
    }

    /**
     * Drops the expanded entries, and the expanded groups when group ids are given, that no longer
     * exist, here and in the remembered state.
     */
    public void cleanupStateAndMemory(Collection<String> existingEntryIds,
            @Nullable Collection<String> existingGroupIds) {
        expandedEntries.retainAll(existingEntryIds);
        if (existingGroupIds != null) {
            for (Iterator<String> groups = expandedGroups.iterator(); groups.hasNext();) {
                // The group id ends before the one separator character ahead of the line count.
                String group = groups.next();
                int end = group.length();
                while (end > 0 && Character.isDigit(group.charAt(end - 1))) {
                    end--;
                }
                if (!existingGroupIds.contains(group.substring(0, Math.max(end - 1, 0)))) {
                    groups.remove();
                }
            }
        }
        remember();
    }

    private void remember() {
        XssuiLocalStorage.getInstance().put(getMemoryKey(), toString());
    }

    protected static String writeSortingCriteria(SortingCriteria criteria) {
        return criteria.getSortKey() + SORT_SEPARATOR + (criteria.isAscending() ? ASCENDING : DESCENDING);
    }

    /**
     * Null when the value is not of the form "key:asc" or "key:desc".
     */
    @Nullable
    protected static SortingCriteria readSortingCriteria(@Nullable String value) {
        int index = value == null ? -1 : value.lastIndexOf(SORT_SEPARATOR);
        if (index <= 0) {
            return null;
        }
        String direction = value.substring(index + 1);
        if (!direction.equals(ASCENDING) && !direction.equals(DESCENDING)) {
            return null;
        }
        return new SortingCriteria(value.substring(0, index), direction.equals(ASCENDING));
    }

    protected static String writeList(Collection<String> values) {
        StringBuilder list = new StringBuilder();
        for (String value : values) {
            if (list.length() > 0) {
                list.append(LIST_SEPARATOR);
            }
            list.append(escape(value));
        }
        return list.toString();
    }

    protected static List<String> readList(String list) {
        List<String> values = new ArrayList<>();
        for (String value : list.split(LIST_SEPARATOR)) {
            if (!value.isEmpty()) {
                values.add(unescape(value));
            }
        }
        return values;
    }
}
