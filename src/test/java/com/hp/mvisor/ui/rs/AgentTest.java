/*
 * Exercises the capture-destination REST resource through TestServer's HTTP helpers, posting
 * single-quoted JSON bodies built by agent and checking status codes, error text and the event
 * log. Destinations created by one test stay on the server and adds refuse a repeated name or IP,
 * so each test uses its own names and loopback addresses. MonitorTest and StatsTest reuse agent to
 * set up their destinations.
 */
package com.hp.mvisor.ui.rs;

import static com.hp.mvisor.ui.rs.TestServer.delete;
import static com.hp.mvisor.ui.rs.TestServer.get;
import static com.hp.mvisor.ui.rs.TestServer.post;
import static com.hp.mvisor.ui.rs.TestServer.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * Capture destinations under /mvisor/agents.
 */
public class AgentTest {

    /**
     * maxLiveTaps of 1 is what lets MonitorTest and StatsTest fill a managed destination with a
     * single LIVE session.
     */
    static final String THRESHOLDS = "'thresholds':{'maxFiles':5,'maxLiveTaps':1,'maxOfflineTaps':1,'fileRolloverLimit':10}";

    /**
     * Callers change thresholds by string replacement on the result, as the maxFiles cases do.
     */
    static String agent(String name, String ip, String managed) {
        return "{'name':'" + name + "','ip':'" + ip + "','managed':'" + managed + "'," + THRESHOLDS + "}";
    }

    @Test
    public void addRefusesTakenAddressesNamesAndBadThresholds() throws Exception {
        assertEquals(201, post("agents", agent("a1", "127.0.0.21", "Yes")).status);
        assertTrue(get("eventlogs").body.contains("Destination a1 added"));
        // The same IP under another name is refused on the address; the next call reuses the name
        // with a fresh IP and is refused on the name.
        assertEquals("Destination IP Address already exists", post("agents", agent("a2", "127.0.0.21", "No")).error());
        assertEquals("Destination name already exists", post("agents", agent("a1", "127.0.0.22", "No")).error());
        // maxFiles 0 is a 400 for a managed destination, while the same body with managed 'No' is
        // accepted, so these thresholds are checked for managed destinations and not for unmanaged
        // ones.
        TestServer.Reply thresholds = post("agents", agent("a3", "127.0.0.23", "Yes").replace("'maxFiles':5", "'maxFiles':0"));
        assertEquals(400, thresholds.status);
        assertEquals("Destination threshold is invalid", thresholds.error());
        assertEquals(201, post("agents", agent("a3", "127.0.0.23", "No").replace("'maxFiles':5", "'maxFiles':0")).status);
        assertEquals(201, post("agents", agent("a 4", "127.0.0.24", "No")).status);
    }

    @Test
    public void destinationsAreListedAndFoundByName() throws Exception {
        post("agents", agent("b1", "127.0.0.31", "No"));
        assertTrue(get("agents").body.contains("\"b1\""));
        assertEquals("127.0.0.31", get("agents/name/b1").json().path("ip").asText());
        assertEquals(404, get("agents/name/none").status);
    }

    @Test
    public void updateKeepsTheName() throws Exception {
        post("agents", agent("c1", "127.0.0.41", "Yes"));
        // PUT replaces the other fields but refuses a changed name, and a PUT on a name that does
        // not exist reports not found instead of creating it.
        assertEquals(200, put("agents/name/c1", agent("c1", "127.0.0.42", "Yes")).status);
        assertEquals("127.0.0.42", get("agents/name/c1").json().path("ip").asText());
        assertEquals("cannot update destination name", put("agents/name/c1", agent("c2", "127.0.0.42", "Yes")).error());
        assertEquals("Destination not found", put("agents/name/c2", agent("c2", "127.0.0.42", "Yes")).error());
    }

    @Test
    public void removeAnswersNullOrWhyNot() throws Exception {
        post("agents", agent("d1", "127.0.0.51", "No"));
        // A second delete of the same name answers 409 with the not-found message, not 404.
        assertEquals(200, delete("agents/name/d1").status);
        TestServer.Reply again = delete("agents/name/d1");
        assertEquals(409, again.status);
        assertEquals("Destination not found", again.error());
    }

    @Test
    public void controllerAddressesIncludeLoopback() throws Exception {
        assertTrue(get("agents/controllerIPs").body.contains("{\"ip\":\"127.0.0.1\"}"));
    }

    @Test
    public void deployIsLocalOrNeedsAnAcceptedLogin() throws Exception {
        // mvAppIp equal to the target makes the deploy local, needing no credentials; a different
        // mvAppIp makes it remote, where admin/admin passes, a wrong password gives 400 and
        // missing credentials give the required-field message.
        assertEquals(200, post("agents/127.0.0.1/deploy", "{'mvAppIp':'127.0.0.1'}").status);
        assertEquals(200, post("agents/127.0.0.1/deploy", "{'mvAppIp':'127.0.0.9','userName':'admin','password':'admin'}").status);
        TestServer.Reply refused = post("agents/127.0.0.1/deploy", "{'mvAppIp':'127.0.0.9','userName':'admin','password':'no'}");
        assertEquals(400, refused.status);
        assertEquals("Login to destination 127.0.0.1 refused", refused.error());
        assertEquals("User name andpassword are required for remote deploy",
                post("agents/127.0.0.1/deploy", "{'mvAppIp':'127.0.0.9'}").error());
        TestServer.Reply unknown = post("agents/127.0.0.5/deploy", "{'mvAppIp':'127.0.0.5'}");
        assertEquals(500, unknown.status);
        assertEquals("Destination failed to communicate", unknown.error());
    }

    @Test
    public void authenticateTakesOnlyTheDeployedDestinationsPassphrase() throws Exception {
        post("agents/127.0.0.1/deploy", "{'mvAppIp':'127.0.0.1'}");
        TestServer.Reply wrong = post("agents/authenticate", "{'simple':{'ip':'127.0.0.1','passphrase':'guess'}}");
        assertEquals(400, wrong.status);
        assertEquals("Failed to authenticate Capture Destination", wrong.error());
        assertEquals(400, post("agents/authenticate", "{'simple':{'ip':'127.0.0.5','passphrase':'test-secret'}}").status);
        assertEquals("Destination IP is not provided", post("agents/authenticate", "{'simple':{}}").error());
        assertEquals(200, post("agents/authenticate", "{'simple':{'ip':'127.0.0.1','passphrase':'test-secret'}}").status);
    }

    @Test
    public void adAgentZipIsServedFromTheWorkFolder() throws Exception {
        File zip = new File("/opt/sdn/virgo/work/nv/NetworkVisualizerADAgent.zip");
        // Deleting first makes the 400 certain whatever earlier runs left behind.
        zip.delete();
        assertEquals(400, get("agents/adagent/export").status);
        zip.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(zip);
        // Any four bytes do: only the length of the served file is checked.
        out.write(new byte[] {'P', 'K', 5, 6});
        out.close();
        try {
            TestServer.Reply export = get("agents/adagent/export");
            assertEquals(200, export.status);
            assertEquals(4, export.bytes.length);
        } finally {
            // Deleting in finally keeps a failed assertion from leaving the file behind.
            zip.delete();
        }
    }
}
