package com.hp.mvisor.adm.monitor;

import com.hp.mvisor.common.config.InvalidMonitorConfigException;
import com.hp.mvisor.common.config.MonitorConfig;
import com.hp.mvisor.common.config.MonitorCreationFailedException;
import com.hp.mvisor.common.config.MonitorOperationException;
import com.hp.mvisor.common.config.SessionSchedulerException;
import com.hp.mvisor.misc.config.DefaultMonitorConfig;
import com.hp.mvisor.misc.config.DefaultMonitorTrigger;
import com.hp.mvisor.misc.config.FiltersDTO;
import com.hp.mvisor.misc.config.MonitorAction;
import com.hp.mvisor.misc.config.SessionId;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * The capture sessions.
 */
public interface MonitorService {

    /**
     * The folder where the sessions' pcap zips are written.
     */
    String downloadDirectory = "/opt/sdn/virgo/work/nv/pcap/";

    SessionId create(DefaultMonitorConfig config)
            throws InvalidMonitorConfigException, MonitorCreationFailedException, SessionSchedulerException;

    void startTap(SessionId id) throws MonitorOperationException, SessionSchedulerException;

    void stopTap(SessionId id) throws MonitorOperationException;

    void deleteTap(SessionId id) throws MonitorOperationException;

    List<DefaultMonitorConfig> captureSessions();

    DefaultMonitorConfig captureSession(String id);

    List<FiltersDTO> captureSessionFilters(String id);

    DefaultMonitorTrigger getSessionTrigger(String id);

    List<DefaultMonitorConfig> getSessions(MonitorConfig.SessionType type);

    void manageSessionSchedule(SessionId id, MonitorAction action) throws MonitorOperationException;

    /**
     * The packets the session's destination posted, or null.
     */
    String getTapPackets(SessionId id) throws MonitorOperationException;

    /**
     * Writes the CSV of the sessions and returns it.
     */
    File exportCaptureSessions() throws IOException;

    File getExportedCaptureSessions();

    /**
     * Zips the session's newest, or all, pcap files as downloadDirectory + name + ".zip".
     */
    boolean createPcapZipFile(SessionId id, boolean all) throws MonitorOperationException, IOException;
}
