/*
 * Serves the event log REST API under "eventlogs": a paged, sortable listing that can be narrowed
 * to a time window, a flat listing of all logs or of one window, and deletion by a path value.
 * getTopEventLogs turns query parameters into a sort specification, a one-based page request and
 * an optional timestamp filter, asks EventService for one page, then hands the Page to encode.
 * encode writes paging metadata, prev/next/last links built by buildAbsoluteUrlLink, and one
 * object per event. Dates arrive as "MM/dd/yyyy HH:mm" text and are compared as epoch
 * milliseconds; text that fails to parse yields a 404 with an error JSON body.
 */
package com.hp.mvisor.ui.rs;

import com.hp.api.ServiceNotFoundException;
import com.hp.mvisor.adm.service.EventService;
import com.hp.mvisor.misc.eventlog.EventLogDTO;
import com.hp.mvisor.misc.eventlog.EventLogFilter;
import com.hp.mvisor.misc.eventlog.EventLogSortKey;
import com.hp.sdn.rs.misc.ControllerResource;
import com.hp.util.Interval;
import com.hp.util.JSONUtils;
import com.hp.util.OneBasedPageRequest;
import com.hp.util.Page;
import com.hp.util.SortOrder;
import com.hp.util.SortSpecification;
import com.hp.util.filter.IntervalCondition;
import com.hp.util.json.JSON;
import com.hp.util.perf.api.Metric;
import com.hp.util.perf.api.Perf;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.UriInfo;

@Perf(name = "REST Mvisor EventLog")
@Path("eventlogs")
public class EventLogResource extends ControllerResource {

    /**
     * Page size used when pageSize is missing or not positive.
     */
    private static final int LIMIT = 20;
    /**
     * Error bodies are these two strings with the message in between; the message is inserted as
     * is, so it must be valid inside a JSON string.
     */
    private static final String ERROR_JSON_START = "{\"error\": \"";
    private static final String ERROR_JSON_END = "\"}";
    private static final String SUCCESS_JSON = "{\"success\":\"true\"}";
    /**
     * Keys of the page object built by encode: "maxPage" carries the page count and "total" the
     * record count.
     */
    private static final String PAGE_INDEX = "page";
    private static final String PAGE_SIZE = "pageSize";
    private static final String PAGE_COUNT = "maxPage";
    private static final String RECORD_COUNT = "total";
    private static final String ROWS = "rows";
    /**
     * Keys of each row; LEVEL is written under "severity".
     */
    private static final String ID = "id";
    private static final String TIME = "time";
    private static final String LEVEL = "severity";
    private static final String AREA = "area";
    private static final String MESSAGE = "message";
    /**
     * Keys of the links array entries; rel is one of PREV, NEXT or LAST.
     */
    private static final String LINKS = "links";
    private static final String REL = "rel";
    private static final String HREF = "href";
    private static final String PREV = "prev";
    private static final String NEXT = "next";
    private static final String LAST = "last";

    /* Method    : getTopEventLogs
     * Purpose   : To get the event log details.
     * return    : REST Response with JSON event log details.
     */
    @GET
    @Path("page/{page}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getTopEventLogs(@PathParam("page") Integer pageIndex,
                                @QueryParam("pageSize")
                                @DefaultValue("0") Integer pageSize,
                                @QueryParam("sortColumn") String col,
                                @QueryParam("asc") Boolean ascending,
                                @QueryParam("start") String start,
                                @QueryParam("end") String end) {
        EventService eventService =
                get(EventService.class);

        SortSpecification<EventLogSortKey> sortSpec =
                new SortSpecification<EventLogSortKey>();

        // Defaults give newest-first by event time whenever sortColumn or asc is absent.
        SortOrder sortOrder = SortOrder.DESCENDING;
        EventLogSortKey sortAttribute = EventLogSortKey.EVENT_TIME;

        // pageSize has a default of "0" so it is never null; e.g. pageSize absent, 0 or -5 gives
        // 20, pageSize=50 gives 50.
        int limit = ((pageSize.intValue() > 0) ? pageSize.intValue() : LIMIT);

        // Both parameters are needed for any change; an unknown column keeps EVENT_TIME but still
        // takes the asked direction, e.g. sortColumn=message&asc=true sorts by time ascending.
        if (col != null && ascending != null) {
            if (ascending) {
                sortOrder = SortOrder.ASCENDING;
            }
            if (col.equals("time")) {
                sortAttribute = EventLogSortKey.EVENT_TIME;
            } else if (col.equals("severity")) {
                sortAttribute = EventLogSortKey.EVENT_LEVEL;
            } else if (col.equals("area")) {
                sortAttribute = EventLogSortKey.EVENT_AREA;
            }
        }

        // Exactly one sort key is ever applied.
        sortSpec.addSortComponent(sortAttribute, sortOrder);

        // The path index is one-based and is converted to the service's page request below.
        OneBasedPageRequest oneBasedRequest =
                new OneBasedPageRequest(pageIndex.intValue(), limit);

        // SimpleDateFormat is not thread-safe, so a new one is made per call; it parses in the JVM
        // default time zone and is lenient, so "13/40/2020 10:00" rolls over instead of failing.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        Date startDate;
        Date endDate = null;

        // The window is applied only when both bounds are given; a single bound is silently
        // ignored and the unfiltered page is returned.
        if ((start != null) && (end != null)) {
            try {
                startDate = formatter.parse(start);
            }
            catch (ParseException e) {
                return Response.status(Status.NOT_FOUND).
                  entity("{\"error\": \"Invalid Start Date -format\"}").
                  build();
            }

            try {
                endDate = formatter.parse(end);
            }
            catch (ParseException e) {
                return Response.status(Status.NOT_FOUND).
                  entity("{\"error\": \"Invalid End Date -format\"}").
                  build();
            }
            // Closed interval keeps both endpoints, at minute resolution: end "01/02/2020 10:00"
            // admits 10:00:00.000 but not an event at 10:00:30.
            Interval<Long> interval =
                    Interval.createClosed(startDate.getTime(), endDate.getTime());
            EventLogFilter filter = new EventLogFilter();
            IntervalCondition<Long> timestampCondition =
                    new IntervalCondition<Long>(interval, IntervalCondition.Mode.IN);
            filter.setTimestampCondition(timestampCondition);

            Page<EventLogDTO> eventLogsPage =
                    eventService.find(filter, sortSpec, oneBasedRequest.toPageRequest());
            // uriInfo here is the field inherited from ControllerResource, used by encode to build
            // the page links.
            return ok(encode(uriInfo, eventLogsPage)).build();
        }

        // A null filter is passed when no complete window was given.
        Page<EventLogDTO> eventLogsPage =
                eventService.find(null, sortSpec, oneBasedRequest.toPageRequest());
        return ok(encode(uriInfo, eventLogsPage)).build();
    }

    /**
     * Encodes page data into JSON.
     *
     * @param uriInfo     UriInfo instance
     * @param eventLogPage Page of event log data
     * @return JSON string
     */
    private String encode(UriInfo uriInfo,
                          Page<EventLogDTO> eventLogPage) {

        // Add pagination details and contents
        JSONUtils.Item pageData = new JSONUtils.Item();

        // Wraps the page's own request so the "page" value written is the same one-based number
        // used in the URL.
        final OneBasedPageRequest request =
                new OneBasedPageRequest(eventLogPage.getPageRequest());
        pageData.add(PAGE_INDEX, request.getPageIndex());
        pageData.add(PAGE_SIZE, request.getPageSize());
        pageData.add(PAGE_COUNT, eventLogPage.getPageCount());
        pageData.add(RECORD_COUNT, eventLogPage.getRecordCount());

        // Build pagination path: request path without its last segment
        final String encodedPath = uriInfo.getPath(true);
        // Cuts the last path segment, e.g. "eventlogs/page/3" becomes "eventlogs/page/", so a new
        // index can be appended; getPath is relative to the base URI, so links are relative too.
        final String pagePath = encodedPath.substring(0, encodedPath.lastIndexOf("/") + 1);
        // Query string as decoded by URI.getQuery; reusing it carries pageSize, sort and date
        // parameters into every link.
        final String query = uriInfo.getRequestUri().getQuery();

        final JSONUtils.Array links = new JSONUtils.Array();

        // prev and next links appear only when such a page exists.
        if (eventLogPage.hasPrevious()) {
            final JSONUtils.Item link = new JSONUtils.Item();
            link.add(REL, PREV);
            final int prevPageIndex = new OneBasedPageRequest(eventLogPage.getPreviousPageRequest()).getPageIndex();
            link.add(HREF, buildAbsoluteUrlLink(prevPageIndex, pagePath, query));
            links.add(link);
        }

        if (eventLogPage.hasNext()) {
            final JSONUtils.Item link = new JSONUtils.Item();
            link.add(REL, NEXT);
            final int nextPageIndex = new OneBasedPageRequest(eventLogPage.getNextPageRequest()).getPageIndex();
            link.add(HREF, buildAbsoluteUrlLink(nextPageIndex, pagePath, query));
            links.add(link);
        }

        // The last link is always written, using the page count directly as the one-based index of
        // the final page.
        final JSONUtils.Item link = new JSONUtils.Item();
        link.add(REL, LAST);
        link.add(HREF, buildAbsoluteUrlLink(eventLogPage.getPageCount(), pagePath, query));
        links.add(link);

        pageData.add(LINKS, links);

        final JSONUtils.Array eventRows = new JSONUtils.Array();

        // Process event log details
        for (EventLogDTO event : eventLogPage.getData()) {
            JSONUtils.Item eventData = new JSONUtils.Item();
            // The id wrapper is unwrapped to a plain long.
            eventData.add(ID, event.getId().getValue().longValue());
            eventData.add(TIME, event.getTime().longValue());
            eventData.add(LEVEL, event.getLevel());
            eventData.add(AREA, event.getArea());
            eventData.add(MESSAGE, event.getMessage());
            eventRows.add(eventData);
        }

        pageData.add(ROWS, eventRows);

        return pageData.toString();
    }

    /**
     * Builds a page link from the page path, the page index and
     * the query string of the request.
     *
     * @param pageIndex page index
     * @param absPath page path
     * @param query query string
     * @return link href
     */
    private String buildAbsoluteUrlLink(long pageIndex,
                                        String absPath,
                                        String query) {
        // e.g. index 2, path "eventlogs/page/", query "pageSize=10" gives
        // "eventlogs/page/2?pageSize=10"; a null query gives "eventlogs/page/2".
        if (query == null) {
            return absPath + pageIndex;
        }
        return absPath + pageIndex + "?" + query;
    }

    /* Method    : getEventLogsFilter
     * Purpose   : To get the event log details.
     */
    @Metric(op = "List the EventLogs")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getEventLogsFilter(@QueryParam("start") String start,
                                       @QueryParam("end") String end) {
        // Each bound is parsed on its own and is optional at this stage; pairing is checked after
        // both parse.
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        Date startDate = null;
        if (null != start) {
            try {
                startDate = formatter.parse(start);
            }
            catch (ParseException e) {
                return Response.status(Status.NOT_FOUND).
                  entity(ERROR_JSON_START + "Invalid Start Date -format" + ERROR_JSON_END).
                  build();
            }
        }
        Date endDate = null;
        if (null != end) {
            try {
                endDate = formatter.parse(end);
            }
            catch (ParseException e) {
                return Response.status(Status.NOT_FOUND).
                  entity(ERROR_JSON_START + "Invalid End Date -format" + ERROR_JSON_END).
                  build();
            }
        }
        // Both bounds give a range query and neither gives every log; exactly one bound falls to
        // the 404 below. The service is looked up only in the two accepted branches.
        if ((null != startDate) && (null != endDate)) {
            final EventService eventService =
                    get(EventService.class);
            final List<EventLogDTO> eventLogs =
                    eventService.getEventLogsIn(startDate.getTime(),
                                                endDate.getTime());
            return ok(JSON.toJsonList(eventLogs, EventLogDTO.class, false)).build();
        } else if ((null == startDate) && (null == endDate)) {
            final EventService eventService =
                    get(EventService.class);
            final List<EventLogDTO> eventLogs =
                    eventService.getAllEventLogs();
            return ok(JSON.toJsonList(eventLogs, EventLogDTO.class, false)).build();
        } else {
            return Response.status(Status.NOT_FOUND).
                    entity(ERROR_JSON_START + "Invalid arguments - either the Start/End date is null" + ERROR_JSON_END).
                    build();
        }
    }

    /* Method    : removeEventLog
     * Purpose   : To delete the event log details.
     * return    : REST Response with JSON success status.
     */
    @Metric(op = "delete Session")
    @DELETE
    @Path("{message}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response removeEventLog(@PathParam("message") String msg)
            throws ServiceNotFoundException {
        try {
            // The path segment is passed to deleteEventLog unchanged.
            log.trace("event delete");
            EventService eventService =
                    get(EventService.class);
            eventService.deleteEventLog(msg);
        } catch (ServiceNotFoundException e) {
            // Only a missing service is turned into a 500 with an empty body; other exceptions
            // from deleteEventLog propagate.
            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        }
        // Success is reported whenever deleteEventLog returns without an exception.
        return ok(SUCCESS_JSON).build();
    }
}
