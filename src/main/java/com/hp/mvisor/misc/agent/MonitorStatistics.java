package com.hp.mvisor.misc.agent;

/**
 * The statistics of a capture session.
 */
public class MonitorStatistics {
}
