package com.hp.mvisor.misc.stats;

/**
 * The capture session runs over time, for the dashboard.
 */
public class DashboardDTO {
}
