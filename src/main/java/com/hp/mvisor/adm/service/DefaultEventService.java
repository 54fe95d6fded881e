/*
 * Keeps event log entries in an in-memory list in the order they were added, numbering them from
 * 1. Once a config sets a cap, it trims the oldest entries. Every public method is synchronized on
 * the instance, so the list, the counter and the config change under one lock, and callers receive
 * new lists rather than the internal one. find selects entries by timestamp, sorts them with a
 * comparator built from the sort components, and then cuts out the requested page.
 */
package com.hp.mvisor.adm.service;

import com.hp.mvisor.common.admin.EventlogConfig;
import com.hp.mvisor.misc.MvisorLog;
import com.hp.mvisor.misc.eventlog.EventLogDTO;
import com.hp.mvisor.misc.eventlog.EventLogFilter;
import com.hp.mvisor.misc.eventlog.EventLogSortKey;
import com.hp.util.Interval;
import com.hp.util.Page;
import com.hp.util.PageRequest;
import com.hp.util.SortOrder;
import com.hp.util.SortSpecification;
import com.hp.util.filter.IntervalCondition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * The event log, kept in memory, newest last. Until it is configured it keeps every entry.
 */
public class DefaultEventService implements EventService {

    private final List<EventLogDTO> entries = new ArrayList<EventLogDTO>();
    /**
     * Ids rise by one per entry, and a deleted entry's id is not handed out again.
     */
    private long nextId = 1;
    /**
     * Stays null until submitEventlogConfig runs, and while it is null dropOldest removes nothing.
     */
    private EventlogConfig config;

    @Override
    public synchronized void addEventLog(String severity, MvisorLog area, String message) {
        area.getLogger().info("{}: {}", severity, message);
        entries.add(new EventLogDTO(nextId++, System.currentTimeMillis(), severity, area.name(), message));
        dropOldest();
    }

    private void dropOldest() {
        // Removes from index 0, where the oldest entry sits. With maxEntries 3 and five entries,
        // two removals leave the newest three. A cap of zero or less empties the list.
        while (config != null && !entries.isEmpty() && entries.size() > config.maxEntries()) {
            entries.remove(0);
        }
    }

    @Override
    public synchronized Page<EventLogDTO> find(EventLogFilter filter, SortSpecification<EventLogSortKey> sort,
                                               PageRequest page) {
        List<EventLogDTO> selected = filter == null ? new ArrayList<EventLogDTO>(entries)
                : select(filter.getTimestampCondition());
        // Collections.sort is stable, so entries equal on every component keep their list order,
        // oldest first.
        Collections.sort(selected, comparator(sort));
        // A page before the first, like one past the end, has no rows.
        int from = page.getOffset() < 0 ? selected.size() : Math.min(page.getOffset(), selected.size());
        // Example: with 25 selected, offset 20 and size 10, from is 20 and to is 25, giving five
        // rows. Offset 30 clamps from to 25, giving none.
        int to = Math.min(from + page.getPageSize(), selected.size());
        // The page's total is the number of selected entries, not the number of rows on this page.
        return new Page<EventLogDTO>(page, new ArrayList<EventLogDTO>(selected.subList(from, to)), selected.size());
    }

    private static Comparator<EventLogDTO> comparator(final SortSpecification<EventLogSortKey> sort) {
        return new Comparator<EventLogDTO>() {
            @Override
            public int compare(EventLogDTO a, EventLogDTO b) {
                // The first component on which the two entries differ decides the order, and
                // DESCENDING negates it. With no components every pair compares equal.
                for (SortSpecification.SortComponent<EventLogSortKey> component : sort.getSortComponents()) {
                    int result = compareBy(component.getSortBy(), a, b);
                    if (result != 0) {
                        return component.getSortOrder() == SortOrder.DESCENDING ? -result : result;
                    }
                }
                return 0;
            }
        };
    }

    private static int compareBy(EventLogSortKey key, EventLogDTO a, EventLogDTO b) {
        // Any key other than level or area sorts by time.
        switch (key) {
            case EVENT_LEVEL:
                return a.getLevel().compareTo(b.getLevel());
            case EVENT_AREA:
                return a.getArea().compareTo(b.getArea());
            default:
                // Entries of the same millisecond keep the order they were recorded in.
                int result = a.getTime().compareTo(b.getTime());
                return result != 0 ? result : a.getId().getValue().compareTo(b.getId().getValue());
        }
    }

    @Override
    public synchronized List<EventLogDTO> getEventLogsIn(long start, long end) {
        // The closed interval includes entries stamped exactly at start or at end.
        return select(new IntervalCondition<Long>(Interval.createClosed(start, end), IntervalCondition.Mode.IN));
    }

    /**
     * The entries whose time the condition selects, oldest first.
     */
    private List<EventLogDTO> select(IntervalCondition<Long> timestampCondition) {
        List<EventLogDTO> selected = new ArrayList<EventLogDTO>();
        for (EventLogDTO entry : entries) {
            if (timestampCondition.select(entry.getTime())) {
                selected.add(entry);
            }
        }
        return selected;
    }

    @Override
    public synchronized List<EventLogDTO> getAllEventLogs() {
        return new ArrayList<EventLogDTO>(entries);
    }

    @Override
    public synchronized void deleteEventLog(String id) {
        Iterator<EventLogDTO> it = entries.iterator();
        while (it.hasNext()) {
            // Matches the id's decimal text, so "7" matches id 7 but "07" matches nothing. Every
            // entry that matches is removed.
            if (String.valueOf(it.next().getId().getValue()).equals(id)) {
                it.remove();
            }
        }
    }

    @Override
    public synchronized void submitEventlogConfig(EventlogConfig config) {
        this.config = config;
        // Trims at once, so a lower cap takes effect without waiting for the next entry.
        dropOldest();
    }

    @Override
    public synchronized EventlogConfig getEventlogConfig() {
        return config;
    }
}
