/*
 * Drives the /mvisor/admin REST endpoints through the TestServer helpers. Each helper returns a
 * Reply whose status, error text, JSON body or raw bytes the assertions read. Each test works
 * through one resource's create, list, read, update, delete or CSV import path. The tests pin both
 * the HTTP status codes and the exact error messages a client sees.
 */
package com.hp.mvisor.ui.rs;

import static com.hp.mvisor.ui.rs.TestServer.delete;
import static com.hp.mvisor.ui.rs.TestServer.get;
import static com.hp.mvisor.ui.rs.TestServer.post;
import static com.hp.mvisor.ui.rs.TestServer.put;
import static com.hp.mvisor.ui.rs.TestServer.upload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.hp.api.NotFoundException;
import com.hp.mvisor.adm.service.EventService;
import com.hp.mvisor.misc.MvisorLog;
import com.hp.sdn.rs.misc.ControllerResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipInputStream;

import org.junit.Test;

/**
 * Administration under /mvisor/admin.
 */
public class AdminTest {

    /**
     * path() on an element without the field yields a missing node whose asText() is "", so such
     * elements add "" rather than failing. Comparing as a set keeps the checks independent of list
     * order and of entries from other tests.
     */
    private static Set<String> values(JsonNode array, String field) {
        Set<String> values = new HashSet<String>();
        for (JsonNode item : array) {
            values.add(item.path(field).asText());
        }
        return values;
    }

    @Test
    public void usersAreAddedListedUpdatedAndDeleted() throws Exception {
        // bob's MAC differs from alice's only in the case of "0B", yet it gets 409, so the server
        // must compare MACs without regard to case.
        assertEquals(201, post("admin/users", "{'name':'alice','mac':'00:00:00:00:0b:01','group':{'groupName':'eng'}}").status);
        TestServer.Reply taken = post("admin/users", "{'name':'bob','mac':'00:00:00:00:0B:01'}");
        assertEquals(409, taken.status);
        assertEquals("Given Mac already exists", taken.error());
        assertEquals("Input cannot be an empty Json", post("admin/users", "").error());
        // "00:0b" has two octets instead of six, so it is refused as a MAC.
        assertEquals("Invalid Mac address.", post("admin/users", "{'name':'bob','mac':'00:0b'}").error());

        // The MAC reads back in the lowercase form it was created with.
        assertEquals("00:00:00:00:0b:01", get("admin/users/alice").json().path("mac").asText());
        assertTrue(values(get("admin/users").json(), "name").contains("alice"));
        assertEquals(1, get("admin/users?group=eng").json().size());
        assertEquals(200, put("admin/users/alice", "{'name':'alice','mac':'00:00:00:00:0b:01','group':{'groupName':'qa'}}").status);
        assertEquals("qa", get("admin/users/alice").json().path("group").path("groupName").asText());
        // The body's name must match the path; a rename attempt gets 404 with its message instead
        // of updating.
        TestServer.Reply rename = put("admin/users/alice", "{'name':'bob','mac':'00:00:00:00:0b:01'}");
        assertEquals(404, rename.status);
        assertEquals("User name does not match", rename.error());

        // Deleting by MAC needs a MAC the user owns: a foreign one gives 409. Removing alice's
        // only MAC removes alice herself, as the following GET shows.
        assertEquals(409, delete("admin/userMac/alice/mac/00:00:00:00:0b:99").status);
        assertEquals(200, delete("admin/userMac/alice/mac/00:00:00:00:0b:01").status);
        assertEquals(404, get("admin/users/alice").status);
        // Deleting an absent user is a 409 with "User does not exist", not a 404.
        TestServer.Reply unknown = delete("admin/users/alice");
        assertEquals(409, unknown.status);
        assertEquals("User does not exist", unknown.error());
    }

    @Test
    public void usersAreImportedFromCsvAndBadRowsRefused() throws Exception {
        // Each CSV row is name,mac,group, so both users land in group "imported".
        assertEquals(201, upload("admin/users/import", "carol,00:00:00:00:0c:01,imported\ndave,00:00:00:00:0c:02,imported\n").status);
        assertEquals(2, get("admin/users?group=imported").json().size());
        assertEquals(200, delete("admin/users/carol").status);
        // A two-octet MAC, or a row without its group column, refuses the upload with 406; the
        // final GET confirms erin was never created.
        assertEquals(406, upload("admin/users/import", "erin,00:0c,imported").status);
        assertEquals(406, upload("admin/users/import", "erin,00:00:00:00:0c:03").status);
        TestServer.Reply empty = upload("admin/users/import", "");
        assertEquals(406, empty.status);
        assertEquals("No data to import, CSV file is empty!", empty.error());
        assertEquals(404, get("admin/users/erin").status);
    }

    @Test
    public void groupsAreThoseOfTheUsers() throws Exception {
        // The group list is built from the users' groups, so creating a user with a new group
        // makes that group appear.
        post("admin/users", "{'name':'gina','mac':'00:00:00:00:0d:01','group':{'groupName':'design'}}");
        assertTrue(values(get("admin/groups").json(), "groupName").contains("design"));
    }

    @Test
    public void devicesOfAUserCarryTheAddressTheControllerKnows() throws Exception {
        JsonNode unknown = get("admin/devices/unknown").json();
        assertTrue(values(unknown, "mac").contains("00:00:00:00:0a:01"));
        assertEquals(201, post("admin/users", "{'name':'hank','mac':'00:00:00:00:0a:01'}").status);
        JsonNode devices = get("admin/devices/hank").json();
        assertEquals(1, devices.size());
        assertEquals("192.168.1.10", devices.get(0).path("ip").asText());
        assertEquals("Unknown", devices.get(0).path("nodeType").path("os").asText());
        assertFalse(values(get("admin/devices/unknown").json(), "mac").contains("00:00:00:00:0a:01"));
        post("admin/users", "{'name':'ivy','mac':'00:00:00:00:0d:02'}");
        assertEquals("0.0.0.0", get("admin/devices/ivy").json().get(0).path("ip").asText());
    }

    @Test
    public void applicationsAreManagedAndImported() throws Exception {
        assertEquals(201, post("admin/applications", "{'name':'web','protocol':'TCP','port':80}").status);
        // Names may contain spaces here, as with operators and SNMP and AD profiles below.
        assertEquals(201, post("admin/applications", "{'name':'my web','protocol':'TCP','port':81}").status);
        assertEquals("Given Application already exists.", post("admin/applications", "{'name':'web','protocol':'TCP','port':80}").error());
        // Only supported protocols are accepted; SCTP gives 400 with its message.
        TestServer.Reply protocol = post("admin/applications", "{'name':'sctp','protocol':'SCTP','port':9}");
        assertEquals(400, protocol.status);
        assertEquals("Given protocol is not available.", protocol.error());
        assertEquals("Input cannot be an empty JSON.", post("admin/applications", "").error());

        assertEquals(200, put("admin/applications/web", "{'name':'web','protocol':'TCP','port':8080}").status);
        assertEquals(8080, get("admin/applications/web").json().path("port").asInt());
        // Renaming through PUT gives 400, and updating an unknown application gives 404.
        assertEquals(400, put("admin/applications/web", "{'name':'www','protocol':'TCP','port':80}").status);
        assertEquals(404, put("admin/applications/none", "{'name':'none','protocol':'TCP','port':80}").status);
        assertTrue(values(get("admin/applications").json(), "name").contains("web"));
        assertEquals(200, delete("admin/applications/web").status);
        // A second delete of an application gives 400, where users, operators and profiles give
        // 409.
        TestServer.Reply gone = delete("admin/applications/web");
        assertEquals(400, gone.status);
        assertEquals("Application does not exist", gone.error());

        // Import rows are name,protocol,port; "udp" is stored as "UDP", and an unsupported
        // protocol refuses the file with 406.
        assertEquals(201, upload("admin/applications/import", "dns,udp,53\n").status);
        assertEquals("UDP", get("admin/applications/dns").json().path("protocol").asText());
        assertEquals(406, upload("admin/applications/import", "sctp,SCTP,9\n").status);
    }

    @Test
    public void operatorsAreManaged() throws Exception {
        assertEquals(201, post("admin/operators", "{'name':'op1','role':'admin'}").status);
        assertEquals(201, post("admin/operators", "{'name':'op 3','role':'admin'}").status);
        assertEquals(409, post("admin/operators", "{'name':'op1','role':'admin'}").status);
        assertEquals("Input cannot be an empty Json", post("admin/operators", "").error());
        assertTrue(values(get("admin/operators").json(), "name").contains("op1"));
        assertEquals(200, put("admin/operators/op1", "{'name':'op1','role':'viewer'}").status);
        assertEquals("viewer", get("admin/operators/op1").json().path("role").asText());
        // Operators refuse a rename with the "can_not_update_name" error, while PUT on a missing
        // name gives 404.
        assertEquals("can_not_update_name", put("admin/operators/op1", "{'name':'op2','role':'viewer'}").error());
        assertEquals(404, put("admin/operators/op2", "{'name':'op2','role':'viewer'}").status);
        assertEquals(200, delete("admin/operators/op1").status);
        assertEquals(409, delete("admin/operators/op1").status);
    }

    @Test
    public void snmpProfilesAreManaged() throws Exception {
        assertEquals(201, post("admin/snmp_profiles", "{'name':'lab','version':'v2c','community':'public'}").status);
        // Version and community are optional in the body; only the name is needed to create a
        // profile.
        assertEquals(201, post("admin/snmp_profiles", "{'name':'lab 2','version':'v2c'}").status);
        assertEquals("Given profile already exists", post("admin/snmp_profiles", "{'name':'lab'}").error());
        // A body that is not complete JSON gets its own message, unlike the empty-body messages of
        // the other resources.
        assertEquals("Invalid profile json", post("admin/snmp_profiles", "{'name':").error());
        assertTrue(values(get("admin/snmp_profiles").json(), "name").contains("lab"));
        assertEquals(200, put("admin/snmp_profiles/lab", "{'name':'lab','version':'v3'}").status);
        assertEquals("v3", get("admin/snmp_profiles/lab").json().path("version").asText());
        // A PUT whose body names another profile gets 409.
        assertEquals(409, put("admin/snmp_profiles/lab", "{'name':'other'}").status);
        assertEquals(200, delete("admin/snmp_profiles/lab").status);
        assertEquals(404, get("admin/snmp_profiles/lab").status);
        assertEquals(409, delete("admin/snmp_profiles/lab").status);
    }

    @Test
    public void adProfilesAreManaged() throws Exception {
        assertEquals(201, post("admin/ad_profiles", "{'profileName':'corp','server':'10.1.1.1','port':389,'domain':'corp'}").status);
        assertEquals(201, post("admin/ad_profiles", "{'profileName':'corp 2','server':'10.1.1.2'}").status);
        // The server must be an IP address; "not an address" makes the whole profile invalid.
        assertEquals("The LDAP Profile configuration parameter(s) is/are incorrect",
                post("admin/ad_profiles", "{'profileName':'bad','server':'not an address'}").error());
        assertTrue(values(get("admin/ad_profiles").json(), "profileName").contains("corp"));
        // Looking up with the profile_name query parameter returns a single object, so
        // path("port") reads it directly.
        assertEquals(389, get("admin/ad_profiles?profile_name=corp").json().path("port").asInt());
        assertEquals(200, delete("admin/ad_profiles/corp").status);
        assertEquals(409, delete("admin/ad_profiles/corp").status);
    }

    @Test
    public void adConnectSettingProviderAddsEachListedProfile() throws Exception {
        // The provider is called directly rather than over HTTP, so the test server is started
        // first. create accepts a "profiles" array as well as a single profile, and p1, p2 and p3
        // all appear in the list.
        TestServer.start();
        ControllerResource res = new ControllerResource();
        ADConnectSettingProvider.create(res, "{\"profiles\":[{\"profileName\":\"p1\"},{\"profileName\":\"p2\"}]}");
        ADConnectSettingProvider.create(res, "{\"profileName\":\"p3\"}");
        String list = ADConnectSettingProvider.list(res);
        assertTrue(list.contains("\"p1\"") && list.contains("\"p2\"") && list.contains("\"p3\""));
        assertTrue(ADConnectSettingProvider.getProfile(res, "p2").toString().contains("\"p2\""));
        ADConnectSettingProvider.delete(res, "p1");
        try {
            // Deleting p1 again throws NotFoundException with the message asserted below.
            ADConnectSettingProvider.delete(res, "p1");
            fail("deleted twice");
        } catch (NotFoundException e) {
            assertEquals("p1 given profile does not exists", e.getMessage());
        }
        try {
            // An empty string is refused with an IllegalArgumentException instead of creating a
            // profile.
            ADConnectSettingProvider.create(res, "");
            fail("created from nothing");
        } catch (IllegalArgumentException e) {
            assertEquals("Provide Json", e.getMessage());
        }
    }

    @Test
    public void consolidatedLogZipHoldsTheEventLog() throws Exception {
        // The entry is logged before the archive is built with createzip and fetched with export.
        TestServer.service(EventService.class).addEventLog(EventService.INFO, MvisorLog.ADMIN, "before export");
        assertEquals(200, get("admin/logs/createzip").status);
        TestServer.Reply export = get("admin/logs/export");
        assertEquals(200, export.status);
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(export.bytes));
        // The archive's first entry must be eventlog.txt.
        assertEquals("eventlog.txt", zip.getNextEntry().getName());
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads the current entry in 4096-byte chunks until read returns -1 at the end of the
        // entry.
        for (int read = zip.read(buffer); read != -1; read = zip.read(buffer)) {
            text.write(buffer, 0, read);
        }
        // Each logged line must hold level, area and message in that order, separated by single
        // spaces.
        assertTrue(text.toString("UTF-8").contains("INFO ADMIN before export"));
    }
}
