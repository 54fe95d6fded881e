/*
 * Checks the statistics resource for sessions, destinations and the dashboard, reusing
 * MonitorTest's setup and body builders plus one managed destination of its own. Sessions from
 * other tests stay on the shared server, so the dashboard check compares counts before and after a
 * start rather than absolute values.
 */
package com.hp.mvisor.ui.rs;

import static com.hp.mvisor.ui.rs.TestServer.get;
import static com.hp.mvisor.ui.rs.TestServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Statistics under /mvisor/stats.
 */
public class StatsTest {

    @BeforeClass
    public static void destinations() throws Exception {
        MonitorTest.destinationsUsersAndApplication();
        // Its maxLiveTaps of 1 makes one LIVE session its full capacity.
        post("agents", AgentTest.agent("st-managed", "127.0.0.72", "Yes"));
    }

    @Test
    public void sessionStatisticsCountRunsAndCapturedFiles() throws Exception {
        String id = MonitorTest.create(MonitorTest.advanced("st1", "mon-local", ""));
        File folder = new File("target/test-captures");
        folder.mkdirs();
        // A three-byte capture file written before start shows as files 1 and bytes 3.
        FileOutputStream out = new FileOutputStream(new File(folder, "st1-1.pcap"));
        out.write(new byte[] {1, 2, 3});
        out.close();
        post("session/start/" + id, "");
        assertTrue(get("stats/session").body.contains("\"sessionName\":\"st1\""));
        JsonNode stats = get("stats/session?session_name=st1").json();
        assertEquals("ACTIVE", stats.path("state").asText());
        assertEquals(1, stats.path("totalRun").asInt());
        assertEquals(1, stats.path("files").asInt());
        assertEquals(3, stats.path("bytes").asLong());
        assertEquals("Session does not exist", get("stats/session?session_name=none").error());
    }

    @Test
    public void agentStatisticsCountSessionsAgainstThresholds() throws Exception {
        MonitorTest.create(MonitorTest.advanced("st2", "st-managed", ""));
        assertTrue(get("stats/agent").body.contains("\"agentName\":\"st-managed\""));
        JsonNode stats = get("stats/agent?agent_name=st-managed").json();
        assertEquals(1, stats.path("liveSessions").asInt());
        assertEquals(1, stats.path("maxLiveTaps").asInt());
        assertEquals(0, stats.path("offlineSessions").asInt());
        assertEquals("Agent does not exist", get("stats/agent?agent_name=none").error());
        // Naming a session narrows the agent statistics to it; pairing it with a destination it
        // does not use gives 404.
        assertEquals("st2", get("stats/agent?agent_name=st-managed&session_name=st2").json().path("sessionName").asText());
        assertEquals(404, get("stats/agent?agent_name=mon-local&session_name=st2").status);
    }

    @Test
    public void dashboardCountsRunsInTheNewestBucketOfEachWindow() throws Exception {
        JsonNode before = get("stats/dashboard").json();
        String id = MonitorTest.create(MonitorTest.advanced("st3", "mon-local", ""));
        post("session/start/" + id, "");
        JsonNode after = get("stats/dashboard").json();
        // Each window has 8 buckets with index 7 the newest, which gains exactly one run from the
        // start above.
        for (String window : new String[] {"last12Hours", "last24Hours", "last48Hours", "last120Hours"}) {
            assertEquals(8, after.path(window).size());
            assertEquals(before.path(window).get(7).asInt() + 1, after.path(window).get(7).asInt());
        }
    }
}
