/*
 * Keeps the administration data in concurrent maps keyed by name, one map per kind, with the
 * anonymity mode in a volatile field. Lookups and removals by name go straight to a map, and each
 * get-all method returns a new set built from the map's values. Users and applications can also be
 * imported from CSV rows, and every row is parsed before any of them is stored. Groups are not
 * stored on their own but are gathered from the users. Endpoint devices and monitored users come
 * from the endpoint and monitor services, which must be set through their setters before those two
 * methods are called.
 */
package com.hp.mvisor.adm.admin;

import com.hp.mvisor.adm.monitor.MonitorService;
import com.hp.mvisor.adm.node.EndpointService;
import com.hp.mvisor.adm.service.EventService;
import com.hp.mvisor.common.admin.AnonymousLoginMode;
import com.hp.mvisor.common.admin.L7App;
import com.hp.mvisor.common.admin.LdapConnection;
import com.hp.mvisor.common.admin.Operator;
import com.hp.mvisor.common.admin.User;
import com.hp.mvisor.misc.admin.L7AppDTO;
import com.hp.mvisor.misc.admin.SnmpProfile;
import com.hp.mvisor.misc.admin.UserDTO;
import com.hp.mvisor.misc.config.DefaultMonitorConfig;
import com.hp.mvisor.misc.config.MonitoredUsersDTO;
import com.hp.mvisor.misc.endpoint.EndpointDevice;
import com.hp.mvisor.misc.eventlog.EventLogDTO;
import com.hp.udlast.user.UserGroup;
import com.hp.udlast.user.UserGroupDTO;
import com.hp.util.ip.MacAddress;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Administration, kept in memory: users by name, their groups, applications, operators, SNMP and
 * active directory profiles and the anonymity mode; and the consolidated log zip.
 */
public class DefaultAdminService implements AdminService {

    /**
     * Where admin/logs/export serves the consolidated log from.
     */
    private static final String LOG_FOLDER = "/opt/sdn/virgo/work/nv/";
    /**
     * Name of the zip inside LOG_FOLDER; exportLog writes it afresh on each call, replacing the
     * earlier one.
     */
    private static final String LOG_ZIP = "NetworkVisualizerlog.zip";
    /**
     * Returned by deleteUser, alone or with the MAC address appended; a null return means the user
     * was removed.
     */
    private static final String USER_NOT_FOUND = "User does not exist";
    /**
     * Message of the UnsupportedOperationException that removeL7App throws for an unknown name.
     */
    private static final String APP_NOT_FOUND = "Application does not exist";

    /**
     * Users keyed by name(), so each name holds one user; adding a user under a known name
     * replaces the older entry.
     */
    private final Map<String, User> users = new ConcurrentHashMap<String, User>();
    private final Map<String, L7App> apps = new ConcurrentHashMap<String, L7App>();
    private final Map<String, Operator> operators = new ConcurrentHashMap<String, Operator>();
    private final Map<String, SnmpProfile> snmpProfiles = new ConcurrentHashMap<String, SnmpProfile>();
    private final Map<String, LdapConnection> ldapProfiles = new ConcurrentHashMap<String, LdapConnection>();
    /**
     * Volatile so a mode set on one thread is seen by the next reader; it stays null until
     * enableDisableAnonymityMode is first called.
     */
    private volatile AnonymousLoginMode anonymityMode;

    private final EventService eventService;
    /**
     * Set after construction; getEndPointDevices reads it.
     */
    private EndpointService endpointService;
    /**
     * Set after construction; getMonitoredUser reads it.
     */
    private MonitorService monitorService;

    public DefaultAdminService(EventService eventService) {
        this.eventService = eventService;
    }

    public void setEndpointService(EndpointService endpointService) {
        this.endpointService = endpointService;
    }

    public void setMonitorService(MonitorService monitorService) {
        this.monitorService = monitorService;
    }

    @Override
    public User getUser(String name) {
        return users.get(name);
    }

    @Override
    public Set<User> getAllUsers() {
        // A new set, so later changes to the map don't show in it and changes to it don't reach
        // the map; the User objects themselves are shared.
        return new HashSet<User>(users.values());
    }

    @Override
    public Set<User> getUserByGroups(String groupName) {
        // Users without a group are skipped. groupName is the receiver of equals, so it must not
        // be null once any user has a group.
        Set<User> members = new HashSet<User>();
        for (User user : users.values()) {
            if (user.group() != null && groupName.equals(user.group().groupName())) {
                members.add(user);
            }
        }
        return members;
    }

    @Override
    public void addUser(User user) {
        // Keyed by name(): a second user of the same name replaces the first, even when its MAC
        // address differs.
        users.put(user.name(), user);
    }

    @Override
    public void importUsers(InputStream csv) throws IOException {
        // Every row is parsed before any user is stored, so a row that throws while parsing, such
        // as one with fewer than three columns, stops the import with nothing added.
        List<User> imported = new ArrayList<User>();
        for (String[] row : readCsv(csv)) {
            // Name and group are trimmed, the MAC column goes to MacAddress.valueOf as it stands,
            // and columns past the third are ignored; e.g. the row alice,00:11:22:33:44:55, eng
            // gives user alice in group eng.
            imported.add(new UserDTO(row[0].trim(), MacAddress.valueOf(row[1]), new UserGroupDTO(row[2].trim())));
        }
        // A later row with the same name overrides an earlier one, because addUser replaces by
        // name.
        for (User user : imported) {
            addUser(user);
        }
    }

    /**
     * The rows of a CSV stream, blank lines left out. IOException when there are none.
     */
    private static List<String[]> readCsv(InputStream csv) throws IOException {
        List<String[]> rows = new ArrayList<String[]>();
        // Decoded as UTF-8 whatever the platform charset. The reader is not closed here, so the
        // stream stays the caller's to close.
        BufferedReader reader = new BufferedReader(new InputStreamReader(csv, StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (!line.trim().isEmpty()) {
                // split(",") knows no quoting, so a comma inside a field starts a new column, and
                // trailing empty fields are dropped, which can leave a row shorter than it looks.
                rows.add(line.split(","));
            }
        }
        // An empty stream, or one of blank lines only, is an error rather than an empty import.
        if (rows.isEmpty()) {
            throw new IOException("No data to import");
        }
        return rows;
    }

    @Override
    public String deleteUser(String name) {
        // The map's remove returns null when no user had that name, and that null becomes the
        // not-found message.
        return users.remove(name) == null ? USER_NOT_FOUND : null;
    }

    @Override
    public String deleteUser(String name, String mac) {
        User user = users.get(name);
        // Removes only when the stored MAC's toString() form equals mac ignoring case; a known
        // name with another MAC, or a null mac, is reported as not found.
        if (user == null || !user.mac().toString().equalsIgnoreCase(mac)) {
            return USER_NOT_FOUND + " with MAC address " + mac;
        }
        users.remove(name);
        return null;
    }

    @Override
    public Set<UserGroup> getGroups() {
        // Gathered from the users, so a group with no users is never returned; equal groups
        // collapse by the group's equals and hashCode.
        Set<UserGroup> groups = new HashSet<UserGroup>();
        for (User user : users.values()) {
            if (user.group() != null) {
                groups.add(user.group());
            }
        }
        return groups;
    }

    @Override
    public List<EndpointDevice> getEndPointDevices(String userName) {
        List<EndpointDevice> devices = new ArrayList<EndpointDevice>();
        // Scans every device the endpoint service holds and keeps those whose owner's name equals
        // userName; an unknown name gives an empty list.
        for (EndpointDevice device : endpointService.get()) {
            if (userName.equals(device.getDeviceOwner().name())) {
                devices.add(device);
            }
        }
        return devices;
    }

    @Override
    public List<MonitoredUsersDTO> getMonitoredUser(String sessionId) {
        DefaultMonitorConfig session = monitorService.captureSession(sessionId);
        // Null, not an empty list, when the monitor service has no session of that id.
        return session == null ? null : session.users();
    }

    @Override
    public L7App getL7App(String name) {
        return apps.get(name);
    }

    @Override
    public Set<L7App> getAllL7Apps() {
        return new HashSet<L7App>(apps.values());
    }

    @Override
    public void addL7App(L7App app) {
        // Keyed by name(), replacing any application of the same name.
        apps.put(app.name(), app);
    }

    @Override
    public void importL7Apps(InputStream csv) throws IOException {
        List<L7App> imported = new ArrayList<L7App>();
        // All rows are parsed first; a protocol that names no Protocol constant, or a port that is
        // not an integer, throws and nothing is added.
        for (String[] row : readCsv(csv)) {
            // The protocol is trimmed and upper-cased before the lookup, so a row of web, tcp
            // ,8080 looks up TCP and gives port 8080.
            imported.add(new L7AppDTO(row[0].trim(), L7App.Protocol.valueOf(row[1].trim().toUpperCase()),
                    Integer.parseInt(row[2].trim())));
        }
        for (L7App app : imported) {
            addL7App(app);
        }
    }

    /**
     * UnsupportedOperationException, with the reason, when there is no such application.
     */
    @Override
    public void removeL7App(String name) {
        // Unlike removeOperator and the profile removals, which return null for an unknown name, a
        // missing application is reported by exception.
        if (apps.remove(name) == null) {
            throw new UnsupportedOperationException(APP_NOT_FOUND);
        }
    }

    @Override
    public Operator getOperator(String name) {
        return operators.get(name);
    }

    @Override
    public Set<Operator> getAllOperators() {
        return new HashSet<Operator>(operators.values());
    }

    @Override
    public void addOperator(Operator operator) {
        // Keyed by name(), so an operator of the same name is replaced.
        operators.put(operator.name(), operator);
    }

    @Override
    public Operator removeOperator(String name) {
        return operators.remove(name);
    }

    @Override
    public SnmpProfile getSnmpProfile(String name) {
        return snmpProfiles.get(name);
    }

    @Override
    public Set<SnmpProfile> getAllSnmpProfiles() {
        return new HashSet<SnmpProfile>(snmpProfiles.values());
    }

    @Override
    public void addSnmpProfile(SnmpProfile profile) {
        snmpProfiles.put(profile.name(), profile);
    }

    @Override
    public SnmpProfile removeSnmpProfile(String name) {
        return snmpProfiles.remove(name);
    }

    @Override
    public LdapConnection getADServerConnectionProfile(String profileName) {
        return ldapProfiles.get(profileName);
    }

    @Override
    public Set<LdapConnection> getADServerConnectionProfiles() {
        return new HashSet<LdapConnection>(ldapProfiles.values());
    }

    @Override
    public void addADServerConnectionProfile(LdapConnection profile) {
        // Keyed by profileName(), the key that getADServerConnectionProfile and removeLdapProfile
        // look up.
        ldapProfiles.put(profile.profileName(), profile);
    }

    @Override
    public LdapConnection removeLdapProfile(String profileName) {
        return ldapProfiles.remove(profileName);
    }

    @Override
    public void enableDisableAnonymityMode(AnonymousLoginMode mode) {
        // Stored as given; null is accepted and then returned by getAnonymityMode.
        anonymityMode = mode;
    }

    @Override
    public AnonymousLoginMode getAnonymityMode() {
        return anonymityMode;
    }

    /**
     * Writes the event log as text into the zip that admin/logs/export serves.
     */
    @Override
    public boolean exportLog() throws IOException {
        File folder = new File(LOG_FOLDER);
        // Creates the folder when it is missing; false only when it is not a directory and cannot
        // be created.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        // A new formatter on each call, since SimpleDateFormat keeps mutable state and is not
        // thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The try-with-resources block closes the zip, which finishes it, even when writing fails;
        // any IOException goes on to the caller.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, LOG_ZIP)))) {
            zip.putNextEntry(new ZipEntry("eventlog.txt"));
            for (EventLogDTO event : eventService.getAllEventLogs()) {
                // One line per event: time in the local time zone, level, area and message,
                // separated by spaces; getTime() is read as milliseconds since the epoch.
                zip.write((format.format(new Date(event.getTime())) + " " + event.getLevel() + " " + event.getArea()
                        + " " + event.getMessage() + "\n").getBytes(StandardCharsets.UTF_8));
            }
            zip.closeEntry();
        }
        // Past the folder check, failure surfaces as an IOException rather than as false.
        return true;
    }
}
