package com.hp.mvisor.misc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The log areas of the application, each with its own logger.
 */
public enum MvisorLog {
    ADMIN,
    AGENT,
    MONITOR;

    public Logger getLogger() {
        return LoggerFactory.getLogger("mvisor." + name().toLowerCase());
    }
}
