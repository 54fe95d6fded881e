package com.hp.mvisor.adm.admin;

import com.hp.mvisor.common.admin.AnonymousLoginMode;
import com.hp.mvisor.common.admin.L7App;
import com.hp.mvisor.common.admin.LdapConnection;
import com.hp.mvisor.common.admin.Operator;
import com.hp.mvisor.common.admin.User;
import com.hp.mvisor.misc.admin.SnmpProfile;
import com.hp.mvisor.misc.config.MonitoredUsersDTO;
import com.hp.mvisor.misc.endpoint.EndpointDevice;
import com.hp.udlast.user.UserGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

/**
 * Administration: users and their groups, applications, operators, SNMP and active directory
 * profiles, the anonymity mode and the consolidated log.
 */
public interface AdminService {

    User getUser(String name);

    Set<User> getAllUsers();

    Set<User> getUserByGroups(String groupName);

    /**
     * Adds the user, or replaces the user of the same name.
     */
    void addUser(User user);

    /**
     * Adds the users of a CSV stream of name,mac,group rows.
     */
    void importUsers(InputStream csv) throws IOException;

    /**
     * Removes the user: null when done, else why not.
     */
    String deleteUser(String name);

    /**
     * Removes the user registered with that MAC address: null when done, else why not.
     */
    String deleteUser(String name, String mac);

    Set<UserGroup> getGroups();

    List<EndpointDevice> getEndPointDevices(String userName);

    /**
     * The users that the capture session monitors.
     */
    List<MonitoredUsersDTO> getMonitoredUser(String sessionId);

    L7App getL7App(String name);

    Set<L7App> getAllL7Apps();

    /**
     * Adds the application, or replaces the application of the same name.
     */
    void addL7App(L7App app);

    /**
     * Adds the applications of a CSV stream of name,protocol,port rows.
     */
    void importL7Apps(InputStream csv) throws IOException;

    void removeL7App(String name);

    Operator getOperator(String name);

    Set<Operator> getAllOperators();

    void addOperator(Operator operator);

    /**
     * Removes the operator and returns it, or null when there was none.
     */
    Operator removeOperator(String name);

    SnmpProfile getSnmpProfile(String name);

    Set<SnmpProfile> getAllSnmpProfiles();

    void addSnmpProfile(SnmpProfile profile);

    SnmpProfile removeSnmpProfile(String name);

    LdapConnection getADServerConnectionProfile(String profileName);

    Set<LdapConnection> getADServerConnectionProfiles();

    void addADServerConnectionProfile(LdapConnection profile);

    LdapConnection removeLdapProfile(String profileName);

    void enableDisableAnonymityMode(AnonymousLoginMode mode);

    AnonymousLoginMode getAnonymityMode();

    /**
     * Writes the consolidated log zip that admin/logs/export serves.
     */
    boolean exportLog() throws IOException;
}
