/*
 * Checks the topology and device resources against the network the test server loads, and that the
 * UI extension registers under the name mvisor. Node order matters because links refer to nodes by
 * their index in the nodes array.
 */
package com.hp.mvisor.ui.rs;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.hp.mvisor.ui.UIExtension;
import com.hp.sdn.ui.misc.SelfRegisteringUIExtension;

import org.junit.Test;

/**
 * The topology and device lists, from the controller's network file, and the UI extension.
 */
public class NetworkResourcesTest {

    @Test
    public void topologyListsSwitchesThenHostsAndLinksByIndex() throws Exception {
        JsonNode top = TestServer.get("topology").json();
        JsonNode nodes = top.path("nodes");
        assertEquals(3, nodes.size());
        // Node 0 is a switch carrying its datapath id, remote address and negotiated version; node
        // 2 has a MAC id and an IP.
        assertEquals("SWITCH", nodes.get(0).path("type").asText());
        assertEquals("00:00:00:00:00:00:00:01", nodes.get(0).path("id").asText());
        assertEquals("10.0.0.20", nodes.get(0).path("remoteAddress").asText());
        assertEquals("1.3", nodes.get(0).path("negotiated").asText());
        assertEquals("00:00:00:00:0a:01", nodes.get(2).path("id").asText());
        assertEquals("192.168.1.10", nodes.get(2).path("ip").asText());

        JsonNode links = top.path("links");
        assertEquals(2, links.size());
        // Link 0 joins node 0 to node 1 and link 1 joins node 1 to node 2, with ports given as
        // strings.
        assertEquals(0, links.get(0).path("source").asInt());
        assertEquals(1, links.get(0).path("target").asInt());
        assertEquals("1", links.get(0).path("sourcePort").asText());
        assertEquals("2", links.get(0).path("targetPort").asText());
        assertEquals("DIRECT", links.get(0).path("type").asText());
        assertEquals(1, links.get(1).path("source").asInt());
        assertEquals(2, links.get(1).path("target").asInt());
        assertEquals("5", links.get(1).path("sourcePort").asText());
    }

    @Test
    public void devicesAreTheSwitchesSortedByAddress() throws Exception {
        JsonNode devices = TestServer.get("devices").json();
        assertEquals(2, devices.size());
        assertEquals("10.0.0.3", devices.get(0).path("ip").asText());
        assertEquals("10.0.0.20", devices.get(1).path("ip").asText());
    }

    @Test
    public void uiExtensionIsRegisteredAsMvisor() throws Exception {
        // Starting the server first ensures the extension is registered even if this test runs
        // before any request.
        TestServer.start();
        SelfRegisteringUIExtension extension = SelfRegisteringUIExtension.registered("mvisor");
        assertEquals("com/hp/mvisor/ui", extension.resourcePath());
        assertEquals(UIExtension.class, extension.owner());
    }
}
