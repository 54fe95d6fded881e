package com.hp.mvisor.misc.agent;

import com.hp.util.ip.IpAddress;

/**
 * A capture destination: a host where an agent receives the captured traffic.
 */
public class Agent {

    /**
     * The limits of a managed destination.
     */
    public static class Thresholds {
        private int maxFiles;
        private int maxLiveTaps;
        private int maxOfflineTaps;
        private int fileRolloverLimit;

        public int maxFiles() {
            return maxFiles;
        }

        public int maxLiveTaps() {
            return maxLiveTaps;
        }

        public int maxOfflineTaps() {
            return maxOfflineTaps;
        }

        public int fileRolloverLimit() {
            return fileRolloverLimit;
        }
    }

    private String name;
    private IpAddress ip;
    private String managed;
    private Thresholds thresholds;

    public String name() {
        return name;
    }

    public IpAddress ip() {
        return ip;
    }

    /**
     * "Yes" for a destination whose agent this application manages, "No" otherwise.
     */
    public String managed() {
        return managed;
    }

    public Thresholds thresholds() {
        return thresholds;
    }
}
