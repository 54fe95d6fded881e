package com.hp.mvisor.misc.stats;

/**
 * The capture session runs over time, for the dashboard: for each window ending at the given
 * time, the runs started in each of its buckets, oldest first.
 */
public class DashboardDTO {

    private long time;
    private int[] last12Hours;
    private int[] last24Hours;
    private int[] last48Hours;
    private int[] last120Hours;

    public DashboardDTO(long time, int[] last12Hours, int[] last24Hours, int[] last48Hours, int[] last120Hours) {
        this.time = time;
        this.last12Hours = last12Hours;
        this.last24Hours = last24Hours;
        this.last48Hours = last48Hours;
        this.last120Hours = last120Hours;
    }
}
