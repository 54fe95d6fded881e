/*
 * Exercises the capture-session REST resource: create, start and stop, scheduling, packet relay,
 * CSV and pcap export, and the rules tying sessions to destinations and anonymity mode. The class
 * setup creates two destinations, a user and an application; advanced, abstractSession and
 * scheduled build single-quoted JSON bodies, and create posts one and returns the sessionId that
 * later calls put in their paths. StatsTest reuses the setup and builders, and since sessions stay
 * on the shared server each test picks its own session names.
 */
package com.hp.mvisor.ui.rs;

import static com.hp.mvisor.ui.rs.TestServer.delete;
import static com.hp.mvisor.ui.rs.TestServer.get;
import static com.hp.mvisor.ui.rs.TestServer.post;
import static com.hp.mvisor.ui.rs.TestServer.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.hp.mvisor.adm.monitor.MonitorService;
import com.hp.mvisor.misc.config.DefaultMonitorConfig;
import com.hp.mvisor.misc.config.SessionId;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Capture sessions under /mvisor/session.
 */
public class MonitorTest {

    /**
     * mon-local is unmanaged on loopback; mon-managed is managed with maxLiveTaps 1, which the
     * create test fills. Replies are not checked, so StatsTest calling this again after the
     * objects exist does not fail.
     */
    @BeforeClass
    public static void destinationsUsersAndApplication() throws Exception {
        post("agents", AgentTest.agent("mon-local", "127.0.0.1", "No"));
        post("agents", AgentTest.agent("mon-managed", "127.0.0.61", "Yes"));
        post("admin/users", "{'name':'mu1','mac':'00:00:00:00:0e:01','group':{'groupName':'mon'}}");
        post("admin/applications", "{'name':'mon-web','protocol':'TCP','port':8080}");
    }

    /**
     * Builds a LIVE ADVANCED session with reverse flow writing to the named destination; extra is
     * spliced in before the closing brace and so must start with a comma.
     */
    static String advanced(String name, String destination, String extra) {
        return "{'name':'" + name + "','mode':'LIVE','captureLevel':'ADVANCED','reverseFlow':true,"
                + "'tapSink':{'sinkName':'" + destination + "','sinkFile':'" + name + ".pcap'},"
                + "'filterCriteria':{'srcIp':'10.1.0.0/16','dstPort':'80','ipProtocol':'TCP'}" + extra + "}";
    }

    /**
     * Builds an OFFLINE ABSTRACT session on mon-local for mon-web and a target server; user goes
     * into the users array as is, so several comma-separated entries can be passed.
     */
    static String abstractSession(String name, String user) {
        return "{'name':'" + name + "','mode':'OFFLINE','captureLevel':'ABSTRACT','tapSink':{'sinkName':'mon-local'},"
                + "'groupScope':'SPECIFIC','users':[" + user + "],'appToTap':{'name':'mon-web'},'destination':'10.9.9.9'}";
    }

    static String create(String json) throws Exception {
        TestServer.Reply reply = post("session/create", json);
        // The reply body is the failure message, so a refused create shows the server's reason.
        assertEquals(reply.body, 201, reply.status);
        return reply.json().path("sessionId").asText();
    }

    /**
     * start and end are epoch milliseconds placed in the trigger of a session on mon-local.
     */
    static String scheduled(String name, long start, long end) {
        return advanced(name, "mon-local", ",'sessionType':'SCHEDULED','trigger':{'startTime':" + start + ",'endTime':" + end + "}");
    }

    /**
     * Collects the entry names of a zip held in memory, in archive order.
     */
    private static List<String> entries(byte[] zip) throws Exception {
        List<String> names = new ArrayList<String>();
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
            names.add(entry.getName());
        }
        return names;
    }

    @Test
    public void createTakesBothLevelsAndRefusesInvalidConfigs() throws Exception {
        create(advanced("new-adv", "mon-local", ""));
        create(abstractSession("new-abs", "{'user':{'name':'mu1'},'deviceScope':'ALL'}"));
        // Names must be unique, the sink must name a known destination, and leaving out mode gives
        // 400.
        assertTrue(post("session/create", advanced("new-adv", "mon-local", "")).error().contains("already exists"));
        assertTrue(post("session/create", advanced("new-none", "nowhere", "")).error().contains("unknown destination"));
        assertEquals(400, post("session/create", advanced("new-nomode", "mon-local", "").replace("'mode':'LIVE',", "")).status);
        // The first LIVE session fills mon-managed's maxLiveTaps of 1, so the second is refused
        // with 400.
        create(advanced("new-lim1", "mon-managed", ""));
        TestServer.Reply full = post("session/create", advanced("new-lim2", "mon-managed", ""));
        assertEquals(400, full.status);
        assertTrue(full.error().contains("takes no more LIVE sessions"));
        // SCHEDULED without a trigger fails with 500, not a validation 400.
        assertEquals(500, post("session/create", advanced("new-sched", "mon-local", ",'sessionType':'SCHEDULED'")).status);
    }

    @Test
    public void startAndStopChangeStateRunsAndFlows() throws Exception {
        String id = create(advanced("run1", "mon-local", ""));
        assertEquals("10.1.0.0/16", get("session/" + id).json().path("filterCriteria").path("srcIp").asText());
        // Starting makes the state ACTIVE with one run; the filter keeps srcIp and leaves unset
        // fields such as dstIp out rather than null.
        assertEquals(201, post("session/start/" + id, "").status);
        JsonNode session = get("session/" + id).json();
        assertEquals("ACTIVE", session.path("sessionInfo").path("state").asText());
        assertEquals(1, session.path("sessionInfo").path("totalRun").asInt());
        assertEquals("10.1.0.0/16", session.path("filterCriteria").path("srcIp").asText());
        assertFalse(session.path("filterCriteria").has("dstIp"));
        JsonNode flows = session.path("flowEntries");
        assertEquals(4, flows.size());
        assertEquals("10.0.0.20", flows.get(0).path("device").asText());
        assertEquals("Flow installed", flows.get(0).path("status").asText());

        assertEquals(201, post("session/stop/" + id, "").status);
        session = get("session/" + id).json();
        assertEquals("INACTIVE", session.path("sessionInfo").path("state").asText());
        assertEquals("Flow removed", session.path("flowEntries").get(3).path("status").asText());

        // SPECIFIC device scope with no endpoint device is accepted at create but fails when start
        // translates it.
        String empty = create(abstractSession("run-empty", "{'user':{'name':'mu1'},'deviceScope':'SPECIFIC'}"));
        assertEquals("Error while translating syntax", post("session/start/" + empty, "").error());
    }

    @Test
    public void deleteRemovesTheSession() throws Exception {
        String id = create(advanced("del1", "mon-local", ""));
        assertEquals(200, delete("session/delete/" + id).status);
        // A deleted session reads back as an empty JSON object, and a second delete reports not
        // found.
        assertEquals("{}", get("session/" + id).body);
        assertTrue(delete("session/delete/" + id).error().contains("not found"));
    }

    @Test
    public void sessionsAreListedSearchedCheckedAndTyped() throws Exception {
        String id = create(abstractSession("look1", "{'user':{'name':'mu1'},'deviceScope':'ALL'}"));
        assertTrue(get("session").body.contains("\"look1\""));
        JsonNode criteria = get("session/" + id).json().path("filterCriteria");
        assertEquals("mu1", criteria.path("users").get(0).path("name").asText());
        // The stored criteria give the user with its group and name the application and target
        // server.
        assertEquals("mon", criteria.path("users").get(0).path("userGroup").asText());
        assertEquals("mon-web", criteria.path("ApplicationInfo").asText());
        assertEquals("10.9.9.9", criteria.path("TargetServerInfo").asText());
        // mu1 is listed twice, once for all devices and once for one MAC; the first entry, with
        // ALL scope, carries no endpoints.
        String twice = create(abstractSession("both1", "{'user':{'name':'mu1'},'deviceScope':'ALL'},"
                + "{'user':{'name':'mu1'},'deviceScope':'SPECIFIC','endPointDevice':{'mac':'00:00:00:00:0e:01'}}"));
        assertFalse(get("session/" + twice).json().path("filterCriteria").path("users").get(0).has("endpoints"));
        post("admin/users", "{'name':'mu2','mac':'00:00:00:00:0e:02'}");
        String gone = create(abstractSession("gone1", "{'user':{'name':'mu2'},'deviceScope':'ALL'}"));
        delete("admin/users/mu2");
        // Deleting a user a session refers to does not stop the session from being read.
        assertEquals(200, get("session/" + gone).status);
        assertTrue(get("session/search/look").body.contains("\"look1\""));
        assertTrue(get("session/state?session_state=CREATED").body.contains("\"look1\""));
        assertEquals("false", get("session/check/look1").json().path("validName").asText());
        assertEquals("true", get("session/check/look2").json().path("validName").asText());

        // Starting an hour ahead keeps the schedule from firing during the test; the stored
        // startTime must match to the millisecond.
        long start = System.currentTimeMillis() + 3600000L;
        String scheduled = create(scheduled("look-sched", start, start + 60000L));
        assertEquals(start, get("session/" + scheduled).json().path("scheduleConfig").path("startTime").asLong());
        assertTrue(get("session/type/SCHEDULED").body.contains("\"look-sched\""));
        assertFalse(get("session/type/SCHEDULED").body.contains("\"look1\""));
        // The type filter also takes lowercase 'unscheduled' and lists plain sessions there.
        assertTrue(get("session/type/unscheduled").body.contains("\"look1\""));
    }

    /**
     * Polls every 50 ms for up to 5 seconds and returns the last state seen, so a timeout fails
     * the caller's assertion showing the actual state.
     */
    private static String stateOf(String id, String expected) throws Exception {
        long deadline = System.currentTimeMillis() + 5000L;
        String state = get("session/" + id).json().path("sessionInfo").path("state").asText();
        while (!state.equals(expected) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            state = get("session/" + id).json().path("sessionInfo").path("state").asText();
        }
        return state;
    }

    @Test
    public void enabledScheduleStartsAndStopsTheSession() throws Exception {
        // Start 1 second ahead and end 1 second later let both transitions happen inside the
        // 5-second polls after enable moves the state to SCHEDULED.
        long start = System.currentTimeMillis() + 1000L;
        String id = create(scheduled("sched1", start, start + 1000L));
        post("session/manage/" + id + "/enable", "");
        assertEquals("SCHEDULED", get("session/" + id).json().path("sessionInfo").path("state").asText());
        assertEquals("ACTIVE", stateOf(id, "ACTIVE"));
        assertEquals("INACTIVE", stateOf(id, "INACTIVE"));

        // sched2 starts a minute ahead so it cannot fire; disable returns it to CREATED, pause is
        // then 400, and an unknown id is also 400.
        String disabled = create(scheduled("sched2", start + 60000L, start + 120000L));
        post("session/manage/" + disabled + "/enable", "");
        post("session/manage/" + disabled + "/disable", "");
        assertEquals("CREATED", get("session/" + disabled).json().path("sessionInfo").path("state").asText());
        assertEquals(400, post("session/manage/" + disabled + "/pause", "").status);
        assertEquals(400, post("session/manage/none/enable", "").status);
    }

    @Test
    public void packetsPostedByTheDestinationComeBack() throws Exception {
        String id = create(advanced("pkt1", "mon-local", ""));
        // Before the destination posts packets the GET is 404; afterwards it returns them as
        // double-quoted JSON.
        assertEquals(404, get("session/packets/" + id).status);
        assertEquals(200, post("session/packets/" + id, "{'packets':[1,2]}").status);
        assertEquals("{\"packets\":[1,2]}", get("session/packets/" + id).body);
    }

    @Test
    public void sessionsAreExportedAsCsv() throws Exception {
        create(advanced("csv1", "mon-local", ""));
        // export answers only with the file name; createcsv gives a header and a row per session,
        // here with zero runs for a session never started.
        assertEquals("capture_sessions.csv", get("session/export").body);
        String csv = get("session/createcsv").body;
        assertTrue(csv.startsWith("name,state,mode"));
        assertTrue(csv.contains("\ncsv1,CREATED,LIVE,ADVANCED,mon-local,UNSCHEDULED,0,"));
    }

    @Test
    public void pcapFilesOfTheSessionAreZipped() throws Exception {
        String id = create(advanced("pc1", "mon-local", ""));
        // The numbered files are deleted first so the 404 holds whatever earlier runs left.
        File folder = new File("target/test-captures");
        folder.mkdirs();
        for (int i = 1; i <= 2; i++) {
            new File(folder, "pc1-" + i + ".pcap").delete();
        }
        assertEquals(404, get("session/pcap/" + id).status);
        // Created after the 404 check and newer than both numbered files, this file ends up in
        // neither archive below.
        new FileOutputStream(new File(folder, "pc1-2-3.pcap")).close();
        for (int i = 1; i <= 2; i++) {
            File pcap = new File(folder, "pc1-" + i + ".pcap");
            FileOutputStream out = new FileOutputStream(pcap);
            out.write(i);
            out.close();
            // Modification times of 1,000,000 and 2,000,000 ms make pc1-2.pcap the newer of the
            // two.
            pcap.setLastModified(1000000L * i);
        }
        TestServer.Reply newest = get("session/pcap/" + id);
        assertEquals(200, newest.status);
        // Without download_all only the newest file is zipped; with it, or by session name through
        // download, both are.
        assertEquals("[pc1-2.pcap]", entries(newest.bytes).toString());
        assertEquals(2, entries(get("session/pcap/" + id + "?download_all=true").bytes).size());
        assertEquals(2, entries(get("session/pcap/download/pc1").bytes).size());
        // A name carrying an encoded ../ is refused with 400.
        assertEquals(400, get("session/pcap/download/..%2F..%2Fpc1").status);
    }

    @Test
    public void destinationInUseCannotBeUpdatedOrRemoved() throws Exception {
        create(advanced("use1", "mon-local", ""));
        // A destination that a session uses answers 409 to update and gives the same message on
        // delete.
        TestServer.Reply update = put("agents/name/mon-local", AgentTest.agent("mon-local", "127.0.0.1", "No"));
        assertEquals(409, update.status);
        assertEquals("Destination is configured in Capture session", update.error());
        assertEquals("Destination is configured in Capture session", delete("agents/name/mon-local").error());
    }

    @Test
    public void anonymityModeChangesOnlyWithoutAbstractSessions() throws Exception {
        MonitorService monitor = TestServer.service(MonitorService.class);
        // Clears every session on the shared server so the enable below is not refused; afterwards
        // one abstract session is enough for the disable to answer 409.
        for (DefaultMonitorConfig session : monitor.captureSessions()) {
            monitor.deleteTap(SessionId.valueOf(session.getId().getValue()));
        }
        assertEquals(201, post("admin/anonymity/config", "{'enabled':true}").status);
        assertEquals("{\"enabled\":true}", get("admin/anonymity/config").body);
        create(abstractSession("anon1", "{'user':{'name':'mu1'},'deviceScope':'ALL'}"));
        TestServer.Reply refused = post("admin/anonymity/config", "{'enabled':false}");
        assertEquals(409, refused.status);
        assertEquals("Please delete existing sessions before enabling Or disabling Anonymous mode.", refused.error());
    }
}
