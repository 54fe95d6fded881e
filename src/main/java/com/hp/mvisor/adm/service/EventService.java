package com.hp.mvisor.adm.service;

import com.hp.mvisor.common.admin.EventlogConfig;
import com.hp.mvisor.misc.MvisorLog;
import com.hp.mvisor.misc.eventlog.EventLogDTO;
import com.hp.mvisor.misc.eventlog.EventLogFilter;
import com.hp.mvisor.misc.eventlog.EventLogSortKey;
import com.hp.util.Page;
import com.hp.util.PageRequest;
import com.hp.util.SortSpecification;

import java.util.List;

/**
 * The event log.
 */
public interface EventService {

    String INFO = "INFO";
    String ERROR = "ERROR";

    /**
     * Records an entry, newest last, and drops the oldest past the configured number.
     */
    void addEventLog(String severity, MvisorLog area, String message);

    /**
     * The page of the entries that the filter selects (all when it is null), sorted as given.
     */
    Page<EventLogDTO> find(EventLogFilter filter, SortSpecification<EventLogSortKey> sort, PageRequest page);

    /**
     * The entries from start to end, both included, in epoch milliseconds.
     */
    List<EventLogDTO> getEventLogsIn(long start, long end);

    List<EventLogDTO> getAllEventLogs();

    /**
     * Deletes the entry whose id is that text.
     */
    void deleteEventLog(String id);

    void submitEventlogConfig(EventlogConfig config);

    EventlogConfig getEventlogConfig();
}
