/*
 * Holds the capture sessions in creation order, keyed by a random UUID, and moves each one through
 * the created, active, inactive, scheduled and failed states. create checks the config and the
 * destination's session limits; startTap translates the session's criteria into matches and writes
 * one flow row per match for every switch the controller reports, kept per session until
 * deleteTap; stopTap marks those rows removed. Enabling a schedule sets up daemon timer tasks that
 * call startTap and stopTap at the trigger's times. Sessions' sinks are refreshed from the agent
 * service on each read, and the methods that touch the maps, like the timer tasks, hold the
 * service's lock.
 */
package com.hp.mvisor.adm.monitor;

import cm.hp.mvisor.common.errors.MvErrorCodes;

import com.hp.api.NotFoundException;
import com.hp.mvisor.adm.admin.AdminService;
import com.hp.mvisor.adm.agent.AgentService;
import com.hp.mvisor.adm.service.EventService;
import com.hp.mvisor.common.admin.L7App;
import com.hp.mvisor.common.admin.User;
import com.hp.mvisor.common.config.CaptureLevel;
import com.hp.mvisor.common.config.InvalidMonitorConfigException;
import com.hp.mvisor.common.config.MonitorConfig;
import com.hp.mvisor.common.config.MonitorCreationFailedException;
import com.hp.mvisor.common.config.MonitorOperationException;
import com.hp.mvisor.common.config.MonitorState;
import com.hp.mvisor.common.config.Scope;
import com.hp.mvisor.common.config.SessionSchedulerException;
import com.hp.mvisor.common.config.SyntaxTranslationException;
import com.hp.mvisor.misc.MvisorLog;
import com.hp.mvisor.misc.agent.Agent;
import com.hp.mvisor.misc.config.DefaultMonitorConfig;
import com.hp.mvisor.misc.config.DefaultMonitorTrigger;
import com.hp.mvisor.misc.config.FiltersDTO;
import com.hp.mvisor.misc.config.MonitorAction;
import com.hp.mvisor.misc.config.MonitoredUsersDTO;
import com.hp.mvisor.misc.config.SessionId;
import com.hp.mvisor.misc.endpoint.EndpointDevice;
import com.hp.mvisor.misc.stats.MonitorPacketProvider;
import com.hp.of.ctl.ControllerService;
import com.hp.of.lib.dt.DataPathInfo;
import com.hp.sdn.host.CaptureAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The capture sessions, kept in memory. Starting a session translates its criteria into flow rows
 * on each switch the controller reports; a timer starts and stops an enabled scheduled session;
 * each change is recorded in the event log.
 */
public class DefaultMonitorService implements MonitorService {

    /**
     * Priority of the rows built from the user's own matches; reversed matches get one less.
     */
    private static final int PRIORITY = 30500;
    private static final int REVERSE_PRIORITY = PRIORITY - 1;
    /**
     * The agent.managed() value of a managed destination, the only kind with session limits and a
     * connection check.
     */
    private static final String MANAGED = "Yes";
    private static final String CONNECTED = "connected";
    /**
     * Sink status of a destination that is not managed or not connected.
     */
    private static final String CREATED = "created";
    /**
     * Suffix of the sink file, which is the session name plus .pcap, and of the captured files.
     */
    private static final String PCAP = ".pcap";
    private static final String SESSION = "Capture session ";
    private static final String CSV_FILE = "capture_sessions.csv";
    /**
     * The only keys an ADVANCED session's filterCriteria may use.
     */
    private static final List<String> CRITERIA = Arrays.asList(FiltersDTO.SRC_IP, FiltersDTO.DST_IP,
            FiltersDTO.SRC_MAC, FiltersDTO.DST_MAC, FiltersDTO.SRC_PORT, FiltersDTO.DST_PORT, FiltersDTO.IP_PROTOCOL);

    /**
     * LinkedHashMap keeps creation order for captureSessions, the CSV export and the name check;
     * it is not thread-safe, so each access holds the service's lock.
     */
    private final Map<String, DefaultMonitorConfig> sessions = new LinkedHashMap<String, DefaultMonitorConfig>();
    /**
     * Rows from the last startTap of each session id; they stay after stopTap with their status
     * changed and go only with deleteTap.
     */
    private final Map<String, List<FiltersDTO>> flows = new HashMap<String, List<FiltersDTO>>();
    /**
     * The start and end tasks of each enabled schedule, kept so they can be cancelled.
     */
    private final Map<String, List<TimerTask>> schedules = new HashMap<String, List<TimerTask>>();
    /**
     * A daemon thread, so pending schedules don't keep the JVM alive; its single thread runs tasks
     * one at a time.
     */
    private final Timer timer = new Timer("capture-session-schedule", true);
    /**
     * The last CSV written by exportCaptureSessions, null until the first export.
     */
    private File exported;

    private final EventService eventService;
    private final AdminService adminService;
    private final AgentService agentService;
    private final ControllerService controllerService;
    private final CaptureAgent captureAgent;

    public DefaultMonitorService(EventService eventService, AdminService adminService, AgentService agentService,
                                 ControllerService controllerService, CaptureAgent captureAgent) {
        this.eventService = eventService;
        this.adminService = adminService;
        this.agentService = agentService;
        this.controllerService = controllerService;
        this.captureAgent = captureAgent;
    }

    private void record(String severity, String message) {
        eventService.addEventLog(severity, MvisorLog.MONITOR, message);
    }

    /**
     * Throws rather than returning null, so callers go on only with a known session.
     */
    private DefaultMonitorConfig session(String id) throws MonitorOperationException {
        DefaultMonitorConfig config = sessions.get(id);
        if (config == null) {
            throw new MonitorOperationException(SESSION + id + " not found");
        }
        return config;
    }

    @Override
    public synchronized SessionId create(DefaultMonitorConfig config)
            throws InvalidMonitorConfigException, MonitorCreationFailedException, SessionSchedulerException {
        String name = config.name();
        // Slashes are refused because the name becomes a file name, both of the sink file
        // (name.pcap) and of the pcap zip.
        if (name == null || name.trim().isEmpty() || name.contains("/") || name.contains("\\")) {
            throw new InvalidMonitorConfigException("invalid session name " + name);
        }
        // Names must be unique and are compared case-sensitively, so Cap and cap can both exist.
        for (DefaultMonitorConfig other : sessions.values()) {
            if (other.name().equals(name)) {
                throw new InvalidMonitorConfigException("session name " + name + " already exists");
            }
        }
        boolean abstractLevel = CaptureLevel.ABSTRACT.name().equals(config.captureLevel());
        // ADVANCED needs only a mode; ABSTRACT also needs a group scope and an application. Any
        // other capture level, or none, is refused.
        if (config.mode() == null || !(abstractLevel || CaptureLevel.ADVANCED.name().equals(config.captureLevel()))
                || (abstractLevel && (config.groupScope() == null || config.appToTap() == null))) {
            throw new InvalidMonitorConfigException("a session needs a mode and a capture level, ABSTRACT also a group scope and an application");
        }
        // The sink must name a known destination; a session without a sink counts as naming none.
        Agent agent = config.tapSink() == null ? null : agentService.getAgent(config.tapSink().sinkName());
        if (agent == null) {
            throw new InvalidMonitorConfigException("unknown destination");
        }
        // Counts the sessions already on this destination with the same mode; e.g. with
        // maxLiveTaps 2 and two LIVE sessions there, a third LIVE one is refused, while an OFFLINE
        // one is weighed against maxOfflineTaps.
        int sessionsOfMode = 0;
        for (DefaultMonitorConfig other : sessions.values()) {
            if (other.tapSink().sinkName().equals(agent.name()) && other.mode() == config.mode()) {
                sessionsOfMode++;
            }
        }
        // Only a managed destination has thresholds.
        if (MANAGED.equals(agent.managed()) && sessionsOfMode >= (config.mode() == MonitorConfig.Mode.LIVE
                ? agent.thresholds().maxLiveTaps() : agent.thresholds().maxOfflineTaps())) {
            throw new InvalidMonitorConfigException("destination " + agent.name() + " takes no more " + config.mode() + " sessions");
        }
        DefaultMonitorTrigger trigger = config.trigger();
        // A scheduled session needs both times, with the start strictly before the end; equal
        // times are refused.
        if (config.getSessionType() == MonitorConfig.SessionType.SCHEDULED && (trigger == null
                || trigger.startTime() == null || trigger.endTime() == null || trigger.startTime() >= trigger.endTime())) {
            throw new SessionSchedulerException("a scheduled session needs a trigger that starts before it ends");
        }
        // The id is assigned only after every check passes, so a refused config gets no id, state
        // or sink.
        String id = UUID.randomUUID().toString();
        config.setId(id);
        config.setState(MonitorState.CREATED);
        // Runs after the name has been checked and before the put, so the stored session already
        // carries the sink's address, status and file name.
        fillSink(config);
        sessions.put(id, config);
        record(EventService.INFO, SESSION + name + " created");
        return SessionId.valueOf(id);
    }

    /**
     * Fills the session's sink from its destination: address, whether managed, and whether its
     * agent is connected.
     */
    private void fillSink(DefaultMonitorConfig config) {
        Agent agent = agentService.getAgent(config.tapSink().sinkName());
        if (agent != null) {
            // A destination that is not managed is always reported as created and its agent is
            // never asked; a destination removed since leaves the sink unchanged.
            boolean connected = MANAGED.equals(agent.managed()) && captureAgent.isConnected(agent.ip().toString());
            config.tapSink().fill(agent.ip(), agent.managed(), connected ? CONNECTED : CREATED, config.name() + PCAP);
        }
    }

    @Override
    public synchronized void startTap(SessionId id) throws MonitorOperationException, SessionSchedulerException {
        // An unknown id or criteria that don't translate throw before anything changes.
        DefaultMonitorConfig config = session(id.uid().getValue());
        List<Map<String, String>> matches = translate(config);
        long now = System.currentTimeMillis();
        List<FiltersDTO> rows = new ArrayList<FiltersDTO>();
        // The reversed matches follow the user's own and take another priority.
        int own = config.isReverseFlow() ? matches.size() / 2 : matches.size();
        // Every match goes to every switch; 3 switches and 4 matches give 12 rows.
        for (DataPathInfo dataPath : controllerService.getAllDataPathInfo()) {
            for (int i = 0; i < matches.size(); i++) {
                rows.add(new FiltersDTO(matches.get(i), dataPath.remoteAddress(), i < own ? PRIORITY : REVERSE_PRIORITY,
                        MvErrorCodes.FLOW_INSTALLED.name(), now));
            }
        }
        // translate never returns an empty list, so no rows means no switch was reported; the
        // session is marked FAILED and an error recorded before throwing.
        if (rows.isEmpty()) {
            config.setState(MonitorState.FAILED);
            record(EventService.ERROR, SESSION + config.name() + ": " + MvErrorCodes.MONITOR_ACTIVATE_FAILED.getFriendlyMsg());
            throw new MonitorOperationException(MvErrorCodes.MONITOR_ACTIVATE_FAILED.getFriendlyMsg());
        }
        // Replaces the rows of any earlier start, so restarting doesn't pile them up.
        flows.put(id.uid().getValue(), rows);
        // The run is counted only once rows exist, with the same time the rows carry.
        config.addRun(now);
        config.setState(MonitorState.ACTIVE);
        record(EventService.INFO, SESSION + config.name() + " started");
    }

    /**
     * The session's criteria as matches keyed as in DefaultMonitorConfig.filterCriteria(), followed
     * by each of them reversed when the session asks for it.
     */
    private List<Map<String, String>> translate(DefaultMonitorConfig config) throws SyntaxTranslationException {
        List<Map<String, String>> matches = new ArrayList<Map<String, String>>();
        if (CaptureLevel.ABSTRACT.name().equals(config.captureLevel())) {
            // One match per monitored MAC, each holding the application's protocol and port and
            // the session's destination address, plus the MAC as the source.
            Map<String, String> common = new HashMap<String, String>();
            L7App app = config.appToTap() == null ? null : adminService.getL7App(config.appToTap().name());
            // The admin service's application of that name is preferred, falling back to the one
            // in the config.
            app = app == null ? config.appToTap() : app;
            if (app != null && app.protocol() != null) {
                common.put(FiltersDTO.IP_PROTOCOL, app.protocol().name());
                common.put(FiltersDTO.DST_PORT, Integer.toString(app.port()));
            }
            if (config.destination() != null && !config.destination().isEmpty()) {
                common.put(FiltersDTO.DST_IP, config.destination());
            }
            for (String mac : monitoredMacs(config)) {
                Map<String, String> match = new HashMap<String, String>(common);
                match.put(FiltersDTO.SRC_MAC, mac);
                matches.add(match);
            }
        } else if (config.filterCriteria() != null && !config.filterCriteria().isEmpty()) {
            // Any key outside CRITERIA fails the whole translation; otherwise the criteria map
            // itself is the single match.
            if (!CRITERIA.containsAll(config.filterCriteria().keySet())) {
                throw new SyntaxTranslationException("unknown criteria in " + config.filterCriteria().keySet());
            }
            matches.add(config.filterCriteria());
        }
        // An ABSTRACT session whose users have no MAC addresses also ends here.
        if (matches.isEmpty()) {
            throw new SyntaxTranslationException(SESSION + config.name() + " has nothing to capture");
        }
        if (config.isReverseFlow()) {
            // Iterates a copy, since adding to the list being iterated would fail, and so all
            // reversed matches come after the originals.
            for (Map<String, String> match : new ArrayList<Map<String, String>>(matches)) {
                matches.add(reversed(match));
            }
        }
        try {
            // Each throwaway row lets the FiltersDTO constructor check the match; its
            // IllegalArgumentException becomes a SyntaxTranslationException.
            for (Map<String, String> match : matches) {
                new FiltersDTO(match, null, PRIORITY, null, null);
            }
        } catch (IllegalArgumentException e) {
            throw new SyntaxTranslationException(e.getMessage());
        }
        return matches;
    }

    /**
     * The MAC addresses of the users an ABSTRACT session monitors.
     */
    private List<String> monitoredMacs(DefaultMonitorConfig config) {
        List<String> userNames = new ArrayList<String>();
        List<String> macs = new ArrayList<String>();
        // Scope ALL takes every user of the named group; otherwise each listed user gives either
        // all their devices or one chosen device.
        if (config.groupScope() == Scope.ALL) {
            for (User user : adminService.getUserByGroups(config.groupName())) {
                userNames.add(user.name());
            }
        } else if (config.users() != null) {
            for (MonitoredUsersDTO user : config.users()) {
                if (user.getDeviceScope() == Scope.ALL) {
                    userNames.add(user.getUser().name());
                } else if (user.endPointDevice() != null) {
                    // A chosen device's MAC is taken as the config stores it, without asking the
                    // admin service.
                    macs.add(String.valueOf(user.endPointDevice().mac()));
                }
            }
        }
        // Users are turned into MACs through the admin service, so a user with no devices adds
        // none; duplicates are not removed.
        for (String userName : userNames) {
            for (EndpointDevice device : adminService.getEndPointDevices(userName)) {
                macs.add(device.mac().toString());
            }
        }
        return macs;
    }

    private static Map<String, String> reversed(Map<String, String> match) {
        Map<String, String> reverse = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : match.entrySet()) {
            String key = entry.getKey();
            // Swaps the src and dst prefixes of each key and keeps the value, so a key srcX
            // becomes dstX; keys with neither prefix are copied unchanged.
            if (key.startsWith("src")) {
                key = "dst" + key.substring(3);
            } else if (key.startsWith("dst")) {
                key = "src" + key.substring(3);
            }
            reverse.put(key, entry.getValue());
        }
        return reverse;
    }

    @Override
    public synchronized void stopTap(SessionId id) throws MonitorOperationException {
        DefaultMonitorConfig config = session(id.uid().getValue());
        List<FiltersDTO> rows = flows.get(id.uid().getValue());
        // Rows stay in flows with status FLOW_REMOVED, so captureSessionFilters still shows them;
        // a session never started has none and is only marked INACTIVE.
        for (FiltersDTO row : rows == null ? new ArrayList<FiltersDTO>() : rows) {
            row.setStatus(MvErrorCodes.FLOW_REMOVED.name());
        }
        config.setState(MonitorState.INACTIVE);
        record(EventService.INFO, SESSION + config.name() + " stopped");
    }

    @Override
    public synchronized void deleteTap(SessionId id) throws MonitorOperationException {
        String key = id.uid().getValue();
        DefaultMonitorConfig config = session(key);
        // Cancelled first, so no pending task fires for the removed id.
        cancelSchedule(key);
        sessions.remove(key);
        flows.remove(key);
        record(EventService.INFO, SESSION + config.name() + " deleted");
    }

    @Override
    public synchronized List<DefaultMonitorConfig> captureSessions() {
        // Refreshes every sink before returning, so each read shows the destinations' current
        // connection state; the list is new but the configs are the stored objects.
        for (DefaultMonitorConfig config : sessions.values()) {
            fillSink(config);
        }
        return new ArrayList<DefaultMonitorConfig>(sessions.values());
    }

    @Override
    public synchronized DefaultMonitorConfig captureSession(String id) {
        DefaultMonitorConfig config = sessions.get(id);
        if (config != null) {
            fillSink(config);
        }
        return config;
    }

    /**
     * The rows installed for the session; until there are any, its own criteria as one row with
     * no switch and no status.
     */
    @Override
    public synchronized List<FiltersDTO> captureSessionFilters(String id) {
        List<FiltersDTO> rows = flows.get(id);
        if (rows != null) {
            // A copy of the list; the rows themselves are shared.
            return new ArrayList<FiltersDTO>(rows);
        }
        rows = new ArrayList<FiltersDTO>();
        DefaultMonitorConfig config = sessions.get(id);
        // Only the session's own filterCriteria are shown, not the matches translate would derive
        // for an ABSTRACT session.
        if (config != null && config.filterCriteria() != null && !config.filterCriteria().isEmpty()) {
            try {
                rows.add(new FiltersDTO(config.filterCriteria(), null, PRIORITY, null, null));
            } catch (IllegalArgumentException e) {
                // Criteria that do not translate show none.
            }
        }
        return rows;
    }

    @Override
    public synchronized DefaultMonitorTrigger getSessionTrigger(String id) {
        DefaultMonitorConfig config = sessions.get(id);
        return config == null ? null : config.trigger();
    }

    @Override
    public List<DefaultMonitorConfig> getSessions(MonitorConfig.SessionType type) {
        List<DefaultMonitorConfig> ofType = new ArrayList<DefaultMonitorConfig>();
        // Not synchronized itself; it reads through captureSessions, which is.
        for (DefaultMonitorConfig config : captureSessions()) {
            if (config.getSessionType() == type) {
                ofType.add(config);
            }
        }
        return ofType;
    }

    /**
     * Enabling has a timer start the session at its trigger's start and stop it at its end.
     */
    @Override
    public synchronized void manageSessionSchedule(SessionId id, MonitorAction action) throws MonitorOperationException {
        String key = id.uid().getValue();
        DefaultMonitorConfig config = session(key);
        // Only scheduled sessions qualify.
        if (config.getSessionType() != MonitorConfig.SessionType.SCHEDULED) {
            throw new MonitorOperationException(SESSION + config.name() + " is not scheduled");
        }
        // Earlier tasks are cancelled first, so enabling twice leaves a single pair.
        cancelSchedule(key);
        if (action == MonitorAction.ENABLE) {
            // A start task at startTime and a stop task at endTime; a time already past makes the
            // Timer run that task at once.
            schedules.put(key, Arrays.asList(schedule(key, true, config.trigger().startTime()),
                    schedule(key, false, config.trigger().endTime())));
            config.setState(MonitorState.SCHEDULED);
            config.setNextRun(config.trigger().startTime());
        } else {
            // Disabling returns a SCHEDULED session to CREATED but leaves an ACTIVE one running.
            if (config.getState() == MonitorState.SCHEDULED) {
                config.setState(MonitorState.CREATED);
            }
            config.setNextRun(null);
        }
        // The action's name is lower-cased and given a d, so ENABLE yields enabled.
        record(EventService.INFO, SESSION + config.name() + " schedule " + action.name().toLowerCase() + "d");
    }

    private TimerTask schedule(final String key, final boolean start, long time) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Takes the service's lock so a run doesn't interleave with the public methods;
                // startTap and stopTap re-enter it.
                synchronized (DefaultMonitorService.this) {
                    try {
                        if (start) {
                            // The next run is cleared before starting, so it is gone even when the
                            // start fails.
                            session(key).setNextRun(null);
                            startTap(SessionId.valueOf(key));
                        } else {
                            stopTap(SessionId.valueOf(key));
                        }
                    } catch (Exception e) {
                        record(EventService.ERROR, SESSION + key + ": " + e.getMessage());
                    }
                }
            }
        };
        // The trigger time is read as epoch milliseconds.
        timer.schedule(task, new Date(time));
        return task;
    }

    private void cancelSchedule(String key) {
        // Removing leaves no entry behind; cancel only stops a task that hasn't begun running.
        List<TimerTask> tasks = schedules.remove(key);
        for (TimerTask task : tasks == null ? new ArrayList<TimerTask>() : tasks) {
            task.cancel();
        }
    }

    @Override
    public String getTapPackets(SessionId id) throws MonitorOperationException {
        // Not synchronized and not checked against the sessions: MonitorPacketProvider is asked by
        // id alone.
        return MonitorPacketProvider.getPackets(id.uid().getValue());
    }

    @Override
    public synchronized File exportCaptureSessions() throws IOException {
        if (sessions.isEmpty()) {
            // Having no sessions is an error rather than an empty file.
            throw new NotFoundException("No capture sessions to export");
        }
        File folder = new File(downloadDirectory);
        folder.mkdirs();
        File csv = new File(folder, CSV_FILE);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Overwrites the CSV each time; fields are written without quoting.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(csv), StandardCharsets.UTF_8)) {
            writer.write("name,state,mode,captureLevel,destination,sessionType,totalRun,lastRun\n");
            for (DefaultMonitorConfig config : sessions.values()) {
                writer.write(config.name() + "," + config.getState() + "," + config.mode() + "," + config.captureLevel()
                        + "," + config.tapSink().sinkName() + "," + config.getSessionType() + "," + config.getTotalRun()
                        + "," + (config.getLastRun() == null ? "" : format.format(new Date(config.getLastRun()))) + "\n");
            }
        }
        // Remembered only after the writer closed without error, for getExportedCaptureSessions.
        exported = csv;
        return csv;
    }

    @Override
    public synchronized File getExportedCaptureSessions() {
        if (exported == null) {
            throw new NotFoundException("The capture sessions were not exported");
        }
        return exported;
    }

    @Override
    public synchronized boolean createPcapZipFile(SessionId id, boolean all) throws MonitorOperationException, IOException {
        DefaultMonitorConfig config = session(id.uid().getValue());
        List<File> pcaps = capturedFiles(config);
        if (pcaps.isEmpty()) {
            // false when no file matches, and then no zip is written.
            return false;
        }
        File folder = new File(downloadDirectory);
        folder.mkdirs();
        // Named after the session, replacing an earlier zip of that name.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, config.name() + ".zip")))) {
            // With all false only the last file of the sorted list, the newest, is zipped; of
            // three files, only the third.
            for (File pcap : all ? pcaps : pcaps.subList(pcaps.size() - 1, pcaps.size())) {
                zip.putNextEntry(new ZipEntry(pcap.getName()));
                // Streams each file into the current entry and leaves the zip open for the next
                // one.
                Files.copy(pcap.toPath(), zip);
                zip.closeEntry();
            }
        }
        return true;
    }

    /**
     * The session's .pcap files in its destination's folder, named after its file with a
     * timestamp (cap1.pcap gives cap1-TIMESTAMP.pcap, the part between being digits alone),
     * oldest first.
     */
    public synchronized List<File> capturedFiles(DefaultMonitorConfig config) throws IOException {
        String sinkFile = config.tapSink().sinkFile();
        // Drops .pcap from the sink file and adds a dash, so cap1.pcap gives the prefix cap1-.
        String prefix = sinkFile.substring(0, sinkFile.length() - PCAP.length()) + "-";
        File[] files = captureAgent.folder(config.tapSink().sinkIp().toString()).listFiles();
        List<File> pcaps = new ArrayList<File>();
        // listFiles gives null when the folder is missing or unreadable, which is treated as no
        // files.
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (name.startsWith(prefix) && name.endsWith(PCAP)
                    && name.substring(prefix.length(), name.length() - PCAP.length()).matches("\\d+")) {
                pcaps.add(file);
            }
        }
        Collections.sort(pcaps, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Oldest modification time first; equal times fall back to the file name, so the
                // order is fixed.
                int result = Long.compare(a.lastModified(), b.lastModified());
                return result != 0 ? result : a.getName().compareTo(b.getName());
            }
        });
        return pcaps;
    }
}
