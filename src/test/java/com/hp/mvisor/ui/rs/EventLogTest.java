/*
 * Checks the event-log REST resource: paging, time-range filtering, deletion and the stored
 * maxEntries setting. Entries are added straight through EventService rather than over HTTP, and
 * because the log keeps entries from other tests, record returns the current total for assertions
 * to compute against. Ranges are sent as minute-precision local dates, so each "now" window spans
 * a minute either side of the current time.
 */
package com.hp.mvisor.ui.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.hp.mvisor.adm.service.EventService;
import com.hp.mvisor.misc.MvisorLog;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/**
 * The event log under /mvisor/eventlogs and its configuration under /mvisor/admin.
 */
public class EventLogTest {

    private static final long MINUTE = 60000L;

    /**
     * URLEncoder turns the space between date and time into '+', which is swapped for %20 so the
     * server receives an encoded space.
     */
    private static String range(long start, long end) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        return "start=" + URLEncoder.encode(format.format(new Date(start)), "UTF-8").replace("+", "%20")
                + "&end=" + URLEncoder.encode(format.format(new Date(end)), "UTF-8").replace("+", "%20");
    }

    /**
     * Adds each message at INFO in the ADMIN area, then returns the size of the whole log, not the
     * number just added.
     */
    private static long record(String... messages) throws Exception {
        for (String message : messages) {
            TestServer.service(EventService.class).addEventLog(EventService.INFO, MvisorLog.ADMIN, message);
        }
        return TestServer.service(EventService.class).getAllEventLogs().size();
    }

    @Test
    public void pagesAreOneBasedWithLinksAndFilteredByTime() throws Exception {
        long total = record("e1", "e2", "e3", "e4", "e5");
        String query = "pageSize=2&sortColumn=time&asc=false&" + range(System.currentTimeMillis() - MINUTE,
                System.currentTimeMillis() + MINUTE);
        JsonNode page = TestServer.get("eventlogs/page/2?" + query).json();
        // The links carry the request's query as UriInfo decodes it.
        String linkQuery = URLDecoder.decode(query, "UTF-8");
        assertEquals(2, page.path("page").asInt());
        assertEquals(2, page.path("pageSize").asInt());
        assertEquals(total, page.path("total").asLong());
        // The last page is the total rounded up over pageSize 2: a total of 5 gives (5+1)/2 = 3.
        assertEquals((total + 1) / 2, page.path("maxPage").asLong());
        // Descending time puts the newest two, e5 and e4, on page 1, so page 2 starts with e3 and
        // then e2.
        assertEquals("e3", page.path("rows").get(0).path("message").asText());
        assertEquals("e2", page.path("rows").get(1).path("message").asText());
        assertEquals("ADMIN", page.path("rows").get(0).path("area").asText());
        // Links come as first, next and last, each carrying the decoded query.
        assertEquals("eventlogs/page/1?" + linkQuery, page.path("links").get(0).path("href").asText());
        assertEquals("next", page.path("links").get(1).path("rel").asText());
        assertEquals("eventlogs/page/" + (total + 1) / 2 + "?" + linkQuery, page.path("links").get(2).path("href").asText());

        // A window in the first minute after the epoch holds no entries, so total and rows are
        // both empty.
        JsonNode past = TestServer.get("eventlogs/page/1?" + range(0, MINUTE)).json();
        assertEquals(0, past.path("total").asInt());
        assertEquals(0, past.path("rows").size());
    }

    @Test
    public void pagesSortBySeverityAscending() throws Exception {
        TestServer.service(EventService.class).addEventLog(EventService.ERROR, MvisorLog.ADMIN, "failure");
        JsonNode page = TestServer.get("eventlogs/page/1?pageSize=1&sortColumn=severity&asc=true").json();
        assertEquals("ERROR", page.path("rows").get(0).path("severity").asText());
    }

    @Test
    public void listIsAllOrARangeAndRefusesHalfARange() throws Exception {
        long total = record("listed");
        assertEquals(total, TestServer.get("eventlogs").json().size());
        String now = range(System.currentTimeMillis() - MINUTE, System.currentTimeMillis() + MINUTE);
        assertEquals(total, TestServer.get("eventlogs?" + now).json().size());
        assertEquals(0, TestServer.get("eventlogs?" + range(0, MINUTE)).json().size());
        // Cutting the query at the first '&' leaves only start, and a start without an end gives
        // 404.
        assertEquals(404, TestServer.get("eventlogs?" + now.substring(0, now.indexOf('&'))).status);
    }

    @Test
    public void unparseableDatesGive404WithTheirMessage() throws Exception {
        TestServer.Reply page = TestServer.get("eventlogs/page/1?start=yesterday&end=today");
        assertEquals(404, page.status);
        assertEquals("Invalid Start Date -format", page.json().path("error").asText());
        // A valid start with an unparseable end is reported against the end.
        TestServer.Reply list = TestServer.get("eventlogs?start=01/01/2026%2000:00&end=today");
        assertEquals(404, list.status);
        assertEquals("Invalid End Date -format", list.json().path("error").asText());
    }

    @Test
    public void deleteRemovesTheEntryWithThatId() throws Exception {
        record("to delete");
        JsonNode all = TestServer.get("eventlogs").json();
        // The list is oldest first (the maxEntries test finds 'kept 2' ahead of 'kept 3'), so the
        // last entry is the one just recorded.
        String id = all.get(all.size() - 1).path("id").asText();
        assertEquals(200, TestServer.delete("eventlogs/" + id).status);
        for (JsonNode entry : TestServer.get("eventlogs").json()) {
            assertTrue(!entry.path("id").asText().equals(id));
        }
    }

    @Test
    public void configIsStoredAndLimitsTheEntriesKept() throws Exception {
        // No config exists yet, so GET is 404; an empty body on POST is 400.
        assertEquals(404, TestServer.get("admin/eventlogs/config").status);
        assertEquals(400, TestServer.post("admin/eventlogs/config", "").status);
        assertEquals(201, TestServer.post("admin/eventlogs/config", "{\"maxEntries\": 2}").status);
        assertEquals(2, TestServer.get("admin/eventlogs/config").json().path("maxEntries").asInt());
        record("kept 1", "kept 2", "kept 3");
        JsonNode all = TestServer.get("eventlogs").json();
        // With maxEntries 2, three new entries leave the newest two, oldest first, so 'kept 1' was
        // dropped.
        assertEquals(2, all.size());
        assertEquals("kept 2", all.get(0).path("message").asText());
        // Restores a large limit so tests that run later are not cut to two entries.
        TestServer.post("admin/eventlogs/config", "{\"maxEntries\": 100000}");
    }
}
