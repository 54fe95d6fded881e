/*
 * Stand-in for the capture-destination agent, the program that runs on the destination hosts (not
 * this project's code): for each address that its settings file lists it takes a deploy, checks
 * a passphrase, reports whether it is connected and has a local folder of the .pcap files it
 * captured. The settings file is of this form:
 * {"127.0.0.1": {"passphrase": "...", "userName": "...", "password": "...", "folder": "..."}}
 */
package com.hp.sdn.host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CaptureAgent {

    private final JsonNode settings;
    private final Set<String> deployed = ConcurrentHashMap.newKeySet();
    private final Set<String> connected = ConcurrentHashMap.newKeySet();

    public CaptureAgent(File settingsFile) throws IOException {
        settings = new ObjectMapper().readTree(settingsFile);
    }

    /**
     * Installs the agent on the destination: locally when userName is null, else after a login
     * with the user name and password. False when the login is refused.
     */
    public boolean deploy(String ip, String userName, String password) throws UnknownHostException {
        JsonNode destination = destination(ip);
        if (userName != null && !(userName.equals(destination.path("userName").asText())
                && password.equals(destination.path("password").asText()))) {
            return false;
        }
        deployed.add(ip);
        return true;
    }

    /**
     * True, and the destination connected, when the agent is deployed there and the passphrase is
     * the one its settings give.
     */
    public boolean authenticate(String ip, String passphrase) throws UnknownHostException {
        boolean accepted = destination(ip).path("passphrase").asText().equals(passphrase) && deployed.contains(ip);
        if (accepted) {
            connected.add(ip);
        }
        return accepted;
    }

    public boolean isConnected(String ip) {
        return connected.contains(ip);
    }

    /**
     * The folder of the .pcap files that the agent at this address captured.
     */
    public File folder(String ip) throws UnknownHostException {
        return new File(destination(ip).path("folder").asText());
    }

    private JsonNode destination(String ip) throws UnknownHostException {
        if (!settings.has(ip)) {
            throw new UnknownHostException(ip);
        }
        return settings.get(ip);
    }
}
