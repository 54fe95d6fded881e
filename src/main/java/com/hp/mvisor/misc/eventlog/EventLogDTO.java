package com.hp.mvisor.misc.eventlog;

import com.hp.mvisor.misc.Id;

/**
 * An event log entry: its id, its time in epoch milliseconds, its severity level, its area and
 * its message.
 */
public class EventLogDTO {

    private Long id;
    private Long time;
    private String level;
    private String area;
    private String message;

    public EventLogDTO(Long id, Long time, String level, String area, String message) {
        this.id = id;
        this.time = time;
        this.level = level;
        this.area = area;
        this.message = message;
    }

    public Id<Long> getId() {
        return new Id<Long>(id);
    }

    public Long getTime() {
        return time;
    }

    public String getLevel() {
        return level;
    }

    public String getArea() {
        return area;
    }

    public String getMessage() {
        return message;
    }
}
