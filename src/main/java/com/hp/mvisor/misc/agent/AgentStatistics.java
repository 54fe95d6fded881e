package com.hp.mvisor.misc.agent;

/**
 * The statistics of a capture destination.
 */
public class AgentStatistics {
}
