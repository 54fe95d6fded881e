/*
 * Exposes capture-session operations as JAX-RS endpoints under "session": creating, starting,
 * stopping, deleting and scheduling sessions, reading and posting packets, listing and searching
 * sessions, and serving CSV exports and pcap zip files. Each endpoint looks up MonitorService
 * through the inherited get, and a few also use AgentService or AdminService, then maps the
 * checked exceptions onto HTTP statuses with small hand-built JSON error bodies. The listing
 * endpoints share createSessionNode, which turns each DefaultMonitorConfig into a summary object.
 * The single-session view builds a fuller document from the config, its filters, the sink and the
 * agent's destination status. Zip downloads must pass isInDirectory, and pcap zips also
 * isValidZipfile, before a file is returned.
 */
package com.hp.mvisor.ui.rs;

import cm.hp.mvisor.common.errors.MvErrorCodes;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hp.api.NotFoundException;
import com.hp.api.ServiceNotAvailableException;
import com.hp.api.ServiceNotFoundException;
import com.hp.mvisor.adm.admin.AdminService;
import com.hp.mvisor.adm.agent.AgentService;
import com.hp.mvisor.adm.monitor.MonitorService;
import com.hp.mvisor.common.admin.User;
import com.hp.mvisor.common.config.CaptureLevel;
import com.hp.mvisor.common.config.InvalidMonitorConfigException;
import com.hp.mvisor.common.config.LicenseNonComplaintException;
import com.hp.mvisor.common.config.MonitorConfig;
import com.hp.mvisor.common.config.MonitorCreationFailedException;
import com.hp.mvisor.common.config.MonitorOperationException;
import com.hp.mvisor.common.config.MonitorSink;
import com.hp.mvisor.common.config.MonitorState;
import com.hp.mvisor.common.config.Scope;
import com.hp.mvisor.common.config.SessionSchedulerException;
import com.hp.mvisor.common.config.SyntaxTranslationException;
import com.hp.mvisor.misc.admin.DestinationStatusDTO;
import com.hp.mvisor.misc.config.DefaultMonitorConfig;
import com.hp.mvisor.misc.config.DefaultMonitorTrigger;
import com.hp.mvisor.misc.config.FiltersDTO;
import com.hp.mvisor.misc.config.MonitorAction;
import com.hp.mvisor.misc.config.MonitoredUsersDTO;
import com.hp.mvisor.misc.config.SessionId;
import com.hp.mvisor.misc.endpoint.EndpointDevice;
import com.hp.mvisor.misc.stats.MonitorPacketProvider;
import com.hp.sdn.rs.misc.ControllerResource;
import com.hp.util.ip.BigPortNumber;
import com.hp.util.ip.IpAddress;
import com.hp.util.json.JSON;
import com.hp.util.json.JsonCodecException;
import com.hp.util.perf.api.Metric;
import com.hp.util.perf.api.Perf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.StreamingOutput;

/**
 * Mounted at the "session" path. get, ok, created, uriInfo and log are not declared here, so they
 * come from ControllerResource, and every endpoint depends on them.
 */
@Perf(name = "REST Mvisor Tap")
@Path("session")
public class MonitorResource extends ControllerResource {

    private static final String INVALID_JSON = "Invalid Json";
    /**
     * Error bodies are built as ERROR_JSON_START + message + ERROR_JSON_END. With INVALID_JSON
     * this gives {"error": "Invalid Json"}. The message is inserted as it is.
     */
    private static final String ERROR_JSON_START = "{\"error\": \"";
    private static final String ERROR_JSON_END = "\"}";
    /**
     * Fixed body for a successful delete.
     */
    private static final String SUCCESS_JSON = "{\"success\":\"true\"}";

    /**
     * Decodes the request body into a DefaultMonitorConfig and asks MonitorService to create the
     * session. On success it answers 201 Created, with a Location of the request path plus the new
     * uid and a body of {"sessionId":"<uid>"}.
     */
    @Metric(op = "create tapconfig")
    @POST
    @Path("create")
    @Produces(MediaType.APPLICATION_JSON)
    public Response addTapConfig(String tapJson) {
        // Assigned only inside the try, and every catch returns. The compiler can therefore prove
        // it is set when the success response is built.
        SessionId id;
        // Only a zero-length body is refused here. Any other unusable text reaches JSON.fromJson
        // and the catches below.
        if (tapJson.isEmpty()) {
            return Response.status(Status.BAD_REQUEST).entity("{\"error\": \"Input cannot be an empty JSON.\"}").build();
        }
        try {
            log.debug("createCaptureSessionConfig in provider {}", tapJson);
            // A codec failure here goes to the JsonCodecException branch as 400 "Invalid Json",
            // before the service is touched.
            DefaultMonitorConfig tapConfig = JSON.fromJson(tapJson, DefaultMonitorConfig.class);
            log.info("createCaptureSessionConfig encoding completed {}", tapConfig.mode());
            // The SessionId returned here is the only source of the uid placed in both the
            // Location header and the body.
            id = get(MonitorService.class).create(tapConfig);
            log.info("createCaptureSessionConfig", id);

            log.info("createCaptureSessionConfig string ", id.uid().getValue().toString());

        } catch (ServiceNotFoundException e) {
            // A missing MonitorService gives a bare 500 with no body.
            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        } catch (InvalidMonitorConfigException e) {
            // The service rejected the config, so the answer is 400 with the service's own message
            // appended to a fixed prefix.
            return Response.status(Status.BAD_REQUEST).entity("{\"error\": \"Failed to create capture config:" + e.getMessage() + "\"}").build();
        } catch (JsonCodecException e) {
            return Response.status(Status.BAD_REQUEST).entity(ERROR_JSON_START + INVALID_JSON + ERROR_JSON_END).build();
        } catch (MonitorCreationFailedException e) {
            // Creation and scheduler failures both give the same 500 text, so a caller cannot tell
            // them apart from the body.
            return Response.status(Status.INTERNAL_SERVER_ERROR).entity("{\"error\": \"Failed to create capture config\"}").build();
        } catch (SessionSchedulerException e) {
            return Response.status(Status.INTERNAL_SERVER_ERROR).entity("{\"error\": \"Failed to create capture config\"}").build();
        }

        // For uid abc the body is {"sessionId":"abc"}.
        String expected = "{\"sessionId\":\"" + id.uid().getValue().toString() + "\"}";
        // For a request to .../session/create and uid abc, Location is .../session/create/abc.
        return created(URI.create(uriInfo.getAbsolutePath() + "/" + id.uid().getValue().toString()), expected).build();
    }

    /**
     * Starts capture for one session. A MonitorOperationException whose message equals the
     * partial- or failed-activation friendly message is only logged and still falls through to the
     * 201 response. Any other such message gives 400.
     */
    @Metric(op = "start tap")
    @POST
    @Path("start/{session_id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response startTap(@PathParam("session_id") String sessionId) throws ServiceNotFoundException,
            MonitorOperationException, SyntaxTranslationException {
        // SessionId.valueOf runs inside the try, but only the listed exception types are turned
        // into responses.
        try {
            get(MonitorService.class).startTap(SessionId.valueOf(sessionId));
        } catch (SyntaxTranslationException e) {
            return Response.status(Status.BAD_REQUEST).entity(ERROR_JSON_START + "Error while translating syntax" + ERROR_JSON_END).build();
        } catch (LicenseNonComplaintException e) {
            // A licence problem gives 406 Not Acceptable with the friendly licence text from
            // MvErrorCodes.
            return Response.status(Status.NOT_ACCEPTABLE).entity("{\"error\": \"" + MvErrorCodes.LICENSE_ERROR.getFriendlyMsg() + "\"}").build();
        } catch (ServiceNotFoundException e) {
            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        } catch (MonitorOperationException e) {
            log.error("Capture sesson start failed: " + e);
            // A failure with no message gives a bare 400.
            if (e.getMessage() == null) {
                return Response.status(Status.BAD_REQUEST).build();
            } else {
                // Both activation messages are matched by exact string equality, so any change in
                // their wording sends these cases to the 400 branch instead.
                if (e.getMessage().equals(MvErrorCodes.MONITOR_ACTIVATE_PARTIAL.getFriendlyMsg()) ||
                        e.getMessage().equals(MvErrorCodes.MONITOR_ACTIVATE_FAILED.getFriendlyMsg())) {
                    log.error("Capture sesson {}", e.getMessage());
                } else {
                    return Response.status(Status.BAD_REQUEST).entity(ERROR_JSON_START + e.getMessage() + ERROR_JSON_END).build();
                }
            }
        } catch (SessionSchedulerException e) {
            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        }

        // The body holds the literal text "sid", not the path value. Only the Location header
        // carries the real session id.
        String expected = "{\"sessionId\":\"" + "sid" + "\"}";
        return created(URI.create(uriInfo.getAbsolutePath() + "/" + sessionId), expected).build();
    }

    /**
     * Stops capture for one session. Unlike startTap, every MonitorOperationException here becomes
     * 500: with the message when there is one, bare otherwise.
     */
    @Metric(op = "stop tap")
    @POST
    @Path("stop/{session_id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response stopTap(@PathParam("session_id") String sessionId) throws ServiceNotFoundException,
            MonitorOperationException, SyntaxTranslationException {
        try {
            get(MonitorService.class).stopTap(SessionId.valueOf(sessionId));
        } catch (SyntaxTranslationException e) {
            return Response.status(Status.BAD_REQUEST).entity(ERROR_JSON_START + "Error while translating syntax" + ERROR_JSON_END).build();
        } catch (ServiceNotFoundException e) {
            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        } catch (MonitorOperationException e) {
            log.error("Capture sesson stop failed: " + e);
            // A null message cannot be embedded, so that case returns 500 without a body.
            if (e.getMessage() != null)
                return Response.status(Status.INTERNAL_SERVER_ERROR).entity(ERROR_JSON_START + e.getMessage() + ERROR_JSON_END).build();
            else
                return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        }

        // Same placeholder body as startTap; the Location header is the request path plus the
        // session id.
        String expected = "{\"sessionId\":\"" + "sid" + "\"}";
        return created(URI.create(uriInfo.getAbsolutePath() + "/" + sessionId), expected).build();
    }

    /**
     * Deletes a session and answers 200 with SUCCESS_JSON. Service failures give 500, with the
     * message when present.
     */
    @Metric(op = "delete Session")
    @DELETE
    @Path("delete/{session_id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response removeTap(@PathParam("session_id") String sessionId) throws
            ServiceNotFoundException, MonitorOperationException {
        // Parsed before the try, so whatever SessionId.valueOf throws for this id is not mapped by
        // the catches below.
        SessionId sid = SessionId.valueOf(sessionId);
        try {
            get(MonitorService.class).deleteTap(sid);
        } catch (MonitorOperationException e) {
            log.error("Capture sesson delete failed: " + e);
            if (e.getMessage() != null) {
                return Response.status(Status.INTERNAL_SERVER_ERROR).entity(ERROR_JSON_START + e.getMessage() + ERROR_JSON_END).build();
            } else {
                return Response.status(Status.INTERNAL_SERVER_ERROR).build();
            }
        } catch (ServiceNotFoundException e) {
            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        }

        // Only reached after deleteTap returned without throwing.
        return ok(SUCCESS_JSON).build();
    }

    /**
     * Returns the packet JSON string from MonitorService as it is. The empty case gives 404 in two
     * ways: a null result, or a failure whose message is "No Packets to show".
     */
    @Metric(op = "get tap packets")
    @GET
    @Path("packets/{session_id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getTapPackets(@PathParam("session_id") String sessionId) throws
            ServiceNotFoundException, MonitorOperationException, SyntaxTranslationException {
        try {
            String packetsJson = get(MonitorService.class).getTapPackets(SessionId.valueOf(sessionId));
            // A null from the service means there is nothing to show, not an error, so the answer
            // is 404 rather than 500.
            if (packetsJson != null) {
                return ok(packetsJson).build();
            } else {
                return Response.status(Status.NOT_FOUND).entity("{\"error\": \"No Packets to show\"}").build();
            }
        } catch (MonitorOperationException e) {
            log.error("Failed to get capture session packets: " + e);
            if (e.getMessage() != null) {
                // Compared ignoring case, so "no packets to show" also maps to 404. Every other
                // message becomes 500.
                if (e.getMessage().equalsIgnoreCase("No Packets to show"))
                    return Response.status(Status.NOT_FOUND).entity(ERROR_JSON_START + e.getMessage() + ERROR_JSON_END).build();
                else
                    return Response.status(Status.INTERNAL_SERVER_ERROR).entity(ERROR_JSON_START + e.getMessage() + ERROR_JSON_END).build();
            } else {
                return Response.status(Status.INTERNAL_SERVER_ERROR).build();
            }
        }
    }

    /**
     * Enables or disables the schedule of one session, depending on the action segment.
     */
    @Metric(op = "manage session")
    @POST
    @Path("manage/{session_id}/{action}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response manageSession(@PathParam("session_id") String sessionId, @PathParam("action") String action) throws
            ServiceNotFoundException, IllegalArgumentException {
        // An unknown action skips the service call and gives 400, as does a failure of the
        // service; a missing service gives 500.
        try {
            // Compared ignoring case against the enum names: "enable", "Enable" and "ENABLE" all
            // select MonitorAction.ENABLE.
            if (action.equalsIgnoreCase(MonitorAction.ENABLE.name())) {
                get(MonitorService.class).manageSessionSchedule(SessionId.valueOf(sessionId), MonitorAction.ENABLE);
            } else if (action.equalsIgnoreCase(MonitorAction.DISABLE.name())) {
                get(MonitorService.class).manageSessionSchedule(SessionId.valueOf(sessionId), MonitorAction.DISABLE);
            } else {
                log.error("Action undefined Error");
                return Response.status(Status.BAD_REQUEST).entity("{\"error\": \"Action undefined\"}").build();
            }
        } catch (ServiceNotFoundException ex) {
            log.error("ServiceNotFoundException Error {}", ex.getMessage());
            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        } catch (IllegalArgumentException ex) {
            log.error("IllegalArgumentException Error {}", ex.getMessage());
            return Response.status(Status.BAD_REQUEST).build();
        } catch (MonitorOperationException ex) {
            log.error("MonitorOperationException Error {}", ex.getMessage());
            return Response.status(Status.BAD_REQUEST).entity(ERROR_JSON_START + ex.getMessage() + ERROR_JSON_END).build();
        }

        // On success it returns 201 with the same placeholder "sid" body as startTap.
        String expected = "{\"sessionId\":\"" + "sid" + "\"}";
        return created(URI.create(uriInfo.getAbsolutePath() + "/" + sessionId), expected).build();
    }

    /**
     * Stores posted packet JSON against a session without going through MonitorService. It answers
     * 200 with no body.
     */
    @Metric(op = "post tap packets")
    @POST
    @Path("packets/{session_id}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response postTapPackets(@PathParam("session_id") String sessionId, String pktJson) throws
            ServiceNotFoundException, MonitorOperationException, SyntaxTranslationException {
        try {

            // Keyed by the raw path string, not a parsed SessionId, so no id validation happens on
            // this path.
            MonitorPacketProvider.setPackets(sessionId, pktJson);
            return Response.ok().build();
        } catch (ServiceNotFoundException se) {
            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Lists every session as {"sessions":[...]}. Any exception, including a missing service or a
     * failure inside createSessionNode, is only logged. The response is still 200 with the nodes
     * added before the failure, possibly an empty array.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getCaptureSessions() {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode top = mapper.createObjectNode();
        // putArray attaches the array to top at once, so nodes added later appear in
        // top.toString().
        ArrayNode sessionsNodes = top.putArray("sessions");
        try {
            List< DefaultMonitorConfig> tapConfig = get(MonitorService.class).captureSessions();
            for (DefaultMonitorConfig tc : tapConfig) {
                // The sink passed in is the config's own tapSink, which createSessionNode uses for
                // targetStatus.
                sessionsNodes.add(createSessionNode(mapper, tc, tc.tapSink()));
            }
        } catch (Exception e) {
            log.error("Error while getting capture sessions: " + e);
        }
        return ok(top.toString()).build();
    }

    /**
     * Like getCaptureSessions, but keeps only sessions whose name contains the path value. For
     * example, "cap" matches both "cap1" and "mycap".
     */
    @Path("search/{session_name}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getCaptureSessionsSearch(@PathParam("session_name") String sessionName) {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode top = mapper.createObjectNode();
        ArrayNode sessionsNodes = top.putArray("sessions");
        try {
            List< DefaultMonitorConfig> tapConfig = get(MonitorService.class).captureSessions();
            for (DefaultMonitorConfig tc : tapConfig) {
                // A case-sensitive substring test: "Cap" would not match "cap1".
                if (tc.name().contains(sessionName)) {
                    sessionsNodes.add(createSessionNode(mapper, tc, tc.tapSink()));
                }
            }
        } catch (Exception e) {
            log.error("Error while getting capture session searches: " + e);
        }
        return ok(top.toString()).build();
    }

    /**
     * Returns sessions whose state name equals the session_state query value exactly, plus every
     * PARTIAL session. For session_state=FAILED it returns FAILED and PARTIAL sessions. With no
     * parameter the value is null and only PARTIAL sessions match.
     */
    @Path("/state")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getFailedCaptureSessionsSearch(@QueryParam("session_state") String sessionState) {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode top = mapper.createObjectNode();
        ArrayNode sessionsNodes = top.putArray("sessions");
        try {
            List< DefaultMonitorConfig> tapConfig = get(MonitorService.class).captureSessions();
            for (DefaultMonitorConfig tc : tapConfig) {
                // name().equals(null) is false rather than an exception, which is why a missing
                // parameter still works.
                if (tc.getState().name().equals(sessionState) ||
                        tc.getState().equals(MonitorState.PARTIAL)) {
                    sessionsNodes.add(createSessionNode(mapper, tc, tc.tapSink()));
                }
            }
        } catch (Exception e) {
            log.error("Error while getting failed capture session: " + e);
        }
        return ok(top.toString()).build();
    }

    /**
     * Tells whether a session name is free. validName is "true" unless some session has exactly
     * this name, in which case it is "false". A missing service gives 500, and any other failure
     * sets validName to "dbError" with status 200.
     */
    @Path("check/{session_name}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getCaptureSessionsNameCheck(@PathParam("session_name") String sessionName) {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode top = mapper.createObjectNode();
        top.put("validName", "true");
        try {
            List< DefaultMonitorConfig> tapConfig = get(MonitorService.class).captureSessions();
            for (DefaultMonitorConfig tc : tapConfig) {
                // An exact, case-sensitive match: "Cap1" is still valid while "cap1" exists.
                if (tc.name().equals(sessionName)) {
                    top.put("validName", "false");
                }
            }
        } catch (ServiceNotFoundException se) {
            log.error("Error while listing capture sessions names :" + se);
            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        } catch (Exception e) {
            log.error("Error while listing capture sessions names :" + e);
            top.put("validName", "dbError");
        }
        return ok(top.toString()).build();
    }

    /**
     * Builds one summary row for the session lists. Times are formatted, and targetStatus and
     * deviceStatus are condensed to "ok", "-" or "CREATED". Nothing here is caught, so an
     * exception, such as a failed AgentService lookup, propagates to the listing endpoint.
     */
    private ObjectNode createSessionNode(ObjectMapper mapper, DefaultMonitorConfig tc, MonitorSink sink) {
        // A new formatter per call, so no formatter state is shared between requests. It uses the
        // JVM default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ObjectNode sessionNode = mapper.createObjectNode();
        // The same id the other endpoints accept as session_id.
        sessionNode.put("sessionId", tc.getId().getValue().toString());
        sessionNode.put("sessionName", tc.name());
        sessionNode.put("state", tc.getState().name());
        sessionNode.put("mode", tc.mode().name());
        sessionNode.put("target", tc.tapSink().sinkIp().toString());
        sessionNode.put("targetManaged", tc.tapSink().sinkType());
        // Stored as a string here, while getCaptureSession stores totalRun as a number.
        sessionNode.put("totalRun", Integer.toString(tc.getTotalRun()));
        // The value goes through new Date(long), so it is read as epoch milliseconds. Null is
        // shown as "-".
        if(tc.getLastRun()!=null)
            sessionNode.put("lastRun", sdf.format(new Date(tc.getLastRun())));
        else
            sessionNode.put("lastRun", "-");
        // A next run of null or 0 both mean "not planned" and show "-". For example, 0 gives "-"
        // rather than the 1970 epoch date.
        if(tc.getNextRun()==null || tc.getNextRun() == 0)
            sessionNode.put("nextRun", "-");
        else
            sessionNode.put("nextRun", sdf.format(new Date(tc.getNextRun())));
        // Any session type other than SCHEDULED is reported as UNSCHEDULED.
        if (tc.getSessionType().equals(MonitorConfig.SessionType.SCHEDULED)) {
            sessionNode.put("sessionType", MonitorConfig.SessionType.SCHEDULED.name());
        } else {
            sessionNode.put("sessionType", MonitorConfig.SessionType.UNSCHEDULED.name());
        }
        // A sink type of "No" is reported as "ok" without asking the agent. A "connected" sink is
        // checked against the agent. Any other sink state shows "-".
        if (sink.sinkType().equals("No")) {
            sessionNode.put("targetStatus", "ok");
        }
        else if (sink.sinkState().equals("connected")) {
            // Only the first destination the agent reports is checked. If it is "connected" the
            // target is "ok", otherwise "-". An empty list shows "CREATED".
            List< DestinationStatusDTO> destinations = get(AgentService.class).getSessionDestinationsStatus(tc.getId().getValue().toString());
            if (!destinations.isEmpty()) {
                if (destinations.get(0).getStatus().equals("connected")) {
                    sessionNode.put("targetStatus", "ok");
                }
                else {
                    sessionNode.put("targetStatus", "-");
                }
            }
            else {
                sessionNode.put("targetStatus", "CREATED");
            }
        } else {
            sessionNode.put("targetStatus", "-");
        }
        if(tc.isReverseFlow()) {
            sessionNode.put("reverseFlow", "Yes");
        } else {
            sessionNode.put("reverseFlow", "No");
        }
        // ACTIVE and INACTIVE map to "ok". FAILED and PARTIAL map to "-". SCHEDULED, CREATED and
        // any other state map to "CREATED".
        switch (tc.getState()) {
            case ACTIVE:
                sessionNode.put("deviceStatus", "ok");
                break;
            case FAILED:
                sessionNode.put("deviceStatus", "-");
                break;
            case INACTIVE:
                sessionNode.put("deviceStatus", "ok");
                break;
            case PARTIAL:
                sessionNode.put("deviceStatus", "-");
                break;
            case SCHEDULED:
                sessionNode.put("deviceStatus", "CREATED");
                break;
            case CREATED:
                sessionNode.put("deviceStatus", "CREATED");
                break;
            default:
                sessionNode.put("deviceStatus", "CREATED");
        }
        return sessionNode;
    }

    /**
     * Fills the filter criteria for an ABSTRACT capture level: groupName, a users array,
     * ApplicationInfo, and TargetServerInfo when a destination is set. The users array is always
     * present. It stays empty when the group scope is ALL or the admin service returns no
     * monitored users.
     */
    private void createAbstractNode(ObjectNode filterCriteria, DefaultMonitorConfig tapConfig) {
        ObjectMapper mapper = new ObjectMapper();
        filterCriteria.put("groupName", tapConfig.groupName());
        ArrayNode userNodes = filterCriteria.putArray("users");
        // Only a limited group scope needs the per-user lookup; with ALL no users are listed.
        if (!tapConfig.groupScope().equals(Scope.ALL)) {
            List< MonitoredUsersDTO> monitoredUser = get(AdminService.class).getMonitoredUser(tapConfig.getId().getValue().toString());
            if (monitoredUser != null && monitoredUser.size() > 0) {
                Map< MonitoredUsersDTO, List< String>> userDeviceMap = new HashMap< MonitoredUsersDTO, List< String>>();
                for (MonitoredUsersDTO mUser : monitoredUser) {
                    String entry = "";
                    if (mUser.getDeviceScope().equals(Scope.ALL)) {
                        entry += "ALL";
                    } else {
                        EndpointDevice endPoint = mUser.endPointDevice();
                        // With no endpoint device the label stays "", and that empty string is
                        // still added to the user's list below.
                        if (mUser.endPointDevice() != null) {
                            if (!endPoint.ip().toString().equals("0.0.0.0")) {
                                entry += endPoint.ip().toString();
                            } else {
                                entry += endPoint.mac();
                            }
                            String otherDetails = "";
                            // The OS test compares the name with "Unknown", while the vendor and
                            // class tests compare with "UNKNOWN". Each value is left out only on
                            // that exact spelling.
                            if (!endPoint.nodeType().os().name().equals("Unknown")) {
                                otherDetails += "OS:" + endPoint.nodeType().os().name();
                            }
                            if (!endPoint.nodeType().vendor().name().equals("UNKNOWN")) {
                                // The first detail present has no leading ", ". Later details are
                                // prefixed with it, so OS and Type give "OS:Linux, Type:X".
                                if (otherDetails.equals("")) {
                                    otherDetails += "Vendor:" + endPoint.nodeType().vendor();
                                } else {
                                    otherDetails += ", Vendor:" + endPoint.nodeType().vendor();
                                }
                            }
                            if (!endPoint.nodeType().nodeClass().name().equals("UNKNOWN")) {
                                if (otherDetails.equals("")) {
                                    otherDetails += "Type:" + endPoint.nodeType().nodeClass();
                                } else {
                                    otherDetails += ", Type:" + endPoint.nodeType().nodeClass();
                                }
                            }
                            if (!otherDetails.equals("")) {
                                entry += " (" + otherDetails + ")";
                            }
                        }
                    }
                    // A user seen with an "ALL" entry is mapped to null, meaning every device, and
                    // a null value later suppresses the "endpoints" array. Other entries
                    // accumulate in a per-user list, and are dropped once the user has an "ALL"
                    // entry, so grouping depends on MonitoredUsersDTO equality and hashing.
                    if (!userDeviceMap.containsKey(mUser) && !(entry.contains("ALL"))) {
                        userDeviceMap.put(mUser, new ArrayList<>());
                    }
                    if(entry.contains("ALL")){
                        userDeviceMap.put(mUser,null);
                    } else if (userDeviceMap.get(mUser) != null) {
                        userDeviceMap.get(mUser).add(entry);
                    }
                }
                // HashMap iteration order decides the order of users in the output, not the order
                // returned by getMonitoredUser.
                for (Map.Entry<MonitoredUsersDTO, List< String>> entry : userDeviceMap.entrySet()) {
                    ObjectNode userNode = mapper.createObjectNode();
                    userNode.put("name", entry.getKey().getUser().name());
                    // One AdminService lookup per distinct user, to get the current group name.
                    User user = get(AdminService.class).getUser(entry.getKey().getUser().name());
                    // A user since removed, or without a group, gets no "userGroup" field.
                    if (user != null && user.group() != null) {
                        userNode.put("userGroup", user.group().groupName());
                    }
                    // A null list, set for an "ALL" entry, omits the endpoints array. A user whose
                    // devices were all unlisted still gets an endpoints array.
                    if (entry.getValue() != null) {
                        ArrayNode endPointNodes = userNode.putArray("endpoints");
                        for (String device : entry.getValue()) {
                            endPointNodes.add(device);
                        }
                    }
                    userNodes.add(userNode);
                }
            }
        }
        // Always written, whatever the group scope.
        filterCriteria.put("ApplicationInfo", tapConfig.appToTap().name());
        if (tapConfig.destination() != null) {
            filterCriteria.put("TargetServerInfo", tapConfig.destination());
        }
    }

    /**
     * Copies match fields from filters with priority 30500 into flat keys. Each field is written
     * only when present. When several filters qualify, put replaces earlier values, so the last
     * filter in list order wins for each key.
     */
    void createAdvancedNode(ObjectNode filterCriteria, List< FiltersDTO> filters) {
        for (FiltersDTO filter : filters) {
            if (filter.getPriority() == 30500) {
                if (filter.getSrcMac() != null) {
                    filterCriteria.put("srcMac", filter.getSrcMac().toString());
                }
                if (filter.getDstMac() != null) {
                    filterCriteria.put("dstMac", filter.getDstMac().toString());
                }
                if (filter.getIpProtocol() != null && !filter.getIpProtocol().isEmpty()) {
                    filterCriteria.put("ipProtocol", filter.getIpProtocol());
                }
                if (filter.getSrcPort() != null) {
                    // Ports are written as JSON numbers through toLong, not as strings.
                    filterCriteria.put("srcPort", filter.getSrcPort().toLong());
                }
                if (filter.getDstPort() != null) {
                    filterCriteria.put("dstPort", filter.getDstPort().toLong());
                }
                if (filter.getSrcIp() != null) {
                    if (filter.getSrcIpMask() != null) {
                        filterCriteria.put("srcIp", filter.getSrcIp().toString()
                                + "/" + filter.getSrcIpMask().getOneBitCount());
                    } else {
                        filterCriteria.put("srcIp", filter.getSrcIp().toString());
                    }
                }
                if (filter.getDstIp() != null) {
                    if (filter.getDstIpMask() != null) {
                        filterCriteria.put("dstIp", filter.getDstIp().toString()
                                + "/" + filter.getDstIpMask().getOneBitCount());
                    } else {
                        filterCriteria.put("dstIp", filter.getDstIp().toString());
                    }
                }
            }
        }

    }

    /**
     * Builds the detail view of one session from its config, filters, schedule trigger, sink and
     * agent status. The result holds filterCriteria, an optional scheduleConfig, destinations,
     * sessionInfo and flowEntries. A missing service gives 500. An unknown session gives 200 with
     * {}.
     */
    @Path("{session_id}")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getCaptureSession(@PathParam("session_id") String sessionId) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            ObjectNode top = mapper.createObjectNode();
            DefaultMonitorConfig tapConfig = get(MonitorService.class).captureSession(sessionId);
            // Filters are fetched before the null check, so the service is asked for them even
            // when the session does not exist.
            List< FiltersDTO> filters = get(MonitorService.class).captureSessionFilters(sessionId);
            if (tapConfig == null) {
                return ok(top.toString()).build();
            }

            ObjectNode sessionInfo = mapper.createObjectNode();
            sessionInfo.put("captureSessionId", tapConfig.getId().getValue().toString());
            sessionInfo.put("captureSession", tapConfig.name());
            sessionInfo.put("state", tapConfig.getState().name());
            // Stored as a number here, unlike createSessionNode.
            sessionInfo.put("totalRun", tapConfig.getTotalRun());
            sessionInfo.put("mode", tapConfig.mode().name());
            MonitorSink tapSink = tapConfig.tapSink();
            // Drops the last five characters of the sink file name, expected to be ".pcap", and
            // appends an HTML-escaped timestamp marker. For example, "cap1.pcap" becomes
            // "cap1-&lt;TIMESTAMP&gt;.pcap". The sink file name must be at least five characters
            // long or substring throws.
            sessionInfo.put("capFileName", tapConfig.tapSink().sinkFile().substring(0,(tapConfig.tapSink().sinkFile().length()) - 5)+ "-&lt;TIMESTAMP&gt;.pcap");
            if (tapConfig.isReverseFlow()) {
                sessionInfo.put("reverseFlow", "Yes");
            } else {
                sessionInfo.put("reverseFlow", "No");
            }
            log.debug("getCapturesession:sessionInfo isReverseFlow:{}, state:{}", tapConfig.isReverseFlow(),tapConfig.getState());
            // UNSCHEDULED is written first and overwritten only for SCHEDULED, so any other type
            // shows as UNSCHEDULED.
            sessionInfo.put("sessionType", MonitorConfig.SessionType.UNSCHEDULED.name());
            if (tapConfig.getSessionType().equals(MonitorConfig.SessionType.SCHEDULED)) {
                sessionInfo.put("sessionType", MonitorConfig.SessionType.SCHEDULED.name());
            }
            sessionInfo.put("sessionMode",tapConfig.captureLevel());
            ObjectNode filterCriteria = mapper.createObjectNode();
            // captureLevel() is compared as a string with the enum name. Anything other than
            // "ABSTRACT" takes the advanced, filter-based path.
            if (tapConfig.captureLevel().equals(CaptureLevel.ABSTRACT.name())) {
                createAbstractNode(filterCriteria, tapConfig);
            } else {
                createAdvancedNode(filterCriteria, filters);
            }
            top.put("filterCriteria", filterCriteria);
            if (tapConfig.getSessionType().equals(MonitorConfig.SessionType.SCHEDULED)) {
                // Only scheduled sessions get a scheduleConfig, and only when a trigger is found.
                DefaultMonitorTrigger trigger = get(MonitorService.class).getSessionTrigger(sessionId);
                if (trigger != null) {
                    ObjectNode triggerNode = DefaultMonitorTrigger.Codec.createJsonString(trigger);
                    top.put("scheduleConfig", triggerNode);
                }
            }
            ArrayNode destinationsNodes = top.putArray("destinations");
            ObjectNode destination = mapper.createObjectNode();
            destination.put("name", tapSink.sinkName());
            destination.put("ipaddress", tapSink.sinkIp().toString());
            log.debug("getCapturesession:destinations sinkname:{}, sink ip:{} state:{} filename:{} type:{}",
                    tapSink.sinkName(),
                    tapSink.sinkIp().toString(),
                    tapSink.sinkState().equals("connected") ? "ok" : "-",
                    tapConfig.tapSink().sinkFile(),
                    tapSink.sinkType());

            // flowsNeeded decides whether flow entries show their real status. agentStatus becomes
            // false when the agent reports a problem. isUnmanaged marks a sink type of "No".
            boolean flowsNeeded = false;
            boolean agentStatus = true;
            boolean isUnmanaged = false;
            // Unmanaged sinks skip the agent query entirely.
            if (tapSink.sinkType().equals("No")) {
                destination.put("status","Unmanaged");
                isUnmanaged = true;
            }
            else if (tapSink.sinkState().equals("connected")) {
                // As in createSessionNode, only the first destination the agent reports is
                // examined.
                List< DestinationStatusDTO> destinations = get(AgentService.class).getSessionDestinationsStatus(sessionId);
                if (!destinations.isEmpty()) {
                    if (destinations.get(0).getStatus().equals("connected")) {
                        destination.put("status", "ok");
                        flowsNeeded = true;
                    } else {
                        // The agent's own status text is shown as it is when it is not
                        // "connected".
                        destination.put("status", destinations.get(0).getStatus());
                        agentStatus = false;
                    }
                }
                else {
                    destination.put("status", "-");
                    agentStatus = false;
                }
            } else {
                // A sink that is not connected leaves agentStatus true. Flow status is shown only
                // if the session is ACTIVE.
                destination.put("status", "Destination is not connected");
            }
            // An ACTIVE or unmanaged session always shows flow status, whatever the agent
            // reported.
            if (tapConfig.getState() == MonitorState.ACTIVE || isUnmanaged) {
                flowsNeeded = true;
            }
            destination.put("managed",tapSink.sinkType());
            destinationsNodes.add(destination);
            // "ok" needs all three: a connected sink or an unmanaged sink in state "created", no
            // agent problem, and ACTIVE state. Example: connected sink, first destination
            // "disconnected", ACTIVE state gives agentStatus false and overall "-".
            if ((tapSink.sinkState().equals("connected")
                    || (tapSink.sinkType().equals("No") && tapSink.sinkState().equals("created")))
                    && agentStatus && tapConfig.getState() == MonitorState.ACTIVE) {
                sessionInfo.put("overAllStatus", "ok");
            }
            else if (tapConfig.getState() == MonitorState.INACTIVE) {
                sessionInfo.put("overAllStatus", "ok");
            }
            else {
                sessionInfo.put("overAllStatus", "-");
            }
            // Checked last, so SCHEDULED always ends as "CREATED" and overrides the branches
            // above.
            if (tapConfig.getState() == MonitorState.SCHEDULED) {
                sessionInfo.put("overAllStatus", "CREATED");
            }
            top.put("sessionInfo", sessionInfo);

            ArrayNode flowEntriesNodes = top.putArray("flowEntries");
            // Serial numbers start at 0 and are written as strings.
            int i = 0;
            for (FiltersDTO filter : filters) {
                ObjectNode flowNode = mapper.createObjectNode();
                log.debug("Swtich IP:{}, src ip:{}, dst ip:{}, src port:{}, dst port:{}, src mac:{}, dst mac:{}, protocol:{}, flowsNeeded:{}, filter status :{}.",
                        filter.getTargetSwitch(),
                        filter.getSrcIp(),
                        filter.getDstIp(),
                        filter.getSrcPort(),
                        filter.getDstPort(),
                        filter.getSrcMac(),
                        filter.getDstMac(),
                        filter.getIpProtocol(),
                        flowsNeeded,
                        filter.getStatus());
                flowNode.put("sn", i++ + "");
                flowNode.put("device", filter.getTargetSwitch() != null ? filter.getTargetSwitch().toString() : "-");
                // The mask is reduced to its one-bit count before formatting. See ipPort for the
                // exact text.
                flowNode.put("srcIpPort", ipPort(filter.getSrcIp(), filter.getSrcIpMask() == null ? null
                        : filter.getSrcIpMask().getOneBitCount(), filter.getSrcPort()));
                flowNode.put("dstIpPort", ipPort(filter.getDstIp(), filter.getDstIpMask() == null ? null
                        : filter.getDstIpMask().getOneBitCount(), filter.getDstPort()));
                flowNode.put("srcMac", filter.getSrcMac() != null ? filter.getSrcMac().toString() : "-");
                flowNode.put("dstMac", filter.getDstMac() != null ? filter.getDstMac().toString() : "-");
                flowNode.put("protocol", filter.getIpProtocol() != null ? filter.getIpProtocol() : "-");
                MvErrorCodes state;
                try {
                    if (!flowsNeeded) {
                        flowNode.put("status", "-");
                    } else {
                        // Reads the stored status as an MvErrorCodes constant name and shows its
                        // friendly message. A null or unknown name makes valueOf throw, and the
                        // catch then shows the raw status text instead.
                        state = MvErrorCodes.valueOf(filter.getStatus());
                        flowNode.put("status", state != null ? state.getFriendlyMsg() : "-");
                    }
                } catch (Exception e) {
                    flowNode.put("status", filter.getStatus());
                }
                flowNode.put("timeInstalled", filter.getTimeStamp());
                flowEntriesNodes.add(flowNode);
            }

            return ok(top.toString()).build();
        } catch (ServiceNotFoundException se) {
            log.error("Error while listing capture session:" + se);
            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * Asks the service to write a CSV export and returns only the file's name as plain text. The
     * file itself is fetched separately through createcsv.
     */
    @GET
    @Path("export")
    @Produces(MediaType.TEXT_PLAIN)
    public Response exportCaptureSessions() {
        File csvFile = null;
        try {
            log.debug("generating csv file");
            csvFile = get(MonitorService.class).exportCaptureSessions();
            log.debug("export from rest file-path {} with file-name {}", csvFile.getAbsolutePath(), csvFile.getName());
        } catch (NotFoundException e) {
            log.error(e.getMessage());
            // Both a NotFoundException and an IOException give 400 with the same plain-text
            // message.
            return Response.status(Status.BAD_REQUEST).entity("Error while exporting the sessions ").build();
        } catch (ServiceNotFoundException e) {
            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        } catch (IOException e) {
            return Response.status(Status.BAD_REQUEST).entity("Error while exporting the sessions ").build();
        }
        return Response.ok(csvFile.getName()).build();
    }

    /**
     * Streams the exported CSV as an attachment named capture_session.csv. The file is obtained
     * only when the container calls write, after the 200 status and headers have already been
     * chosen. A NotFoundException therefore just logs and yields an empty body.
     */
    @GET
    @Path("createcsv")
    @Produces(MediaType.APPLICATION_OCTET_STREAM)
    public Response downloadCaptureSessions() {


        StreamingOutput stream = new StreamingOutput() {
            // Kept as a field of the anonymous class so the finally block can close it.
            FileInputStream fs = null;
            @Override
            public void write(OutputStream output) throws IOException,
                    WebApplicationException {
                try {
                    log.debug("generating csv file");
                    File csvFile = get(MonitorService.class).getExportedCaptureSessions();
                    log.debug("get from rest file-path {} with file-name {}", csvFile.getAbsolutePath(), csvFile.getName());
                    fs = new FileInputStream(csvFile);
                    // Copies in 4096-byte chunks and flushes after each, so data reaches the
                    // client as it is read.
                    byte[] bytes = new byte[4096];
                    int read;
                    while((read = fs.read(bytes)) != -1){
                        output.write(bytes,0,read);
                        output.flush();
                    }
                } catch (NotFoundException e) {
                    log.error(e.getMessage());
                } finally {
                    if (fs != null)
                        fs.close();
                    // The output is closed even when the export lookup failed.
                    output.close();
                }
            }
        };
        return Response.ok(stream).header("Content-Disposition",
                "attachment; filename=capture_session.csv").type(MediaType.APPLICATION_OCTET_STREAM_TYPE).build();
    }

    /**
     * Lists sessions of one schedule type, matched ignoring case against SCHEDULED or UNSCHEDULED.
     * Any other type gives 200 with an empty sessions array.
     */
    @GET
    @Path("type/{session_type}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSessions(@PathParam("session_type") String sessionType) throws ServiceNotFoundException {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode top = mapper.createObjectNode();
        ArrayNode sessionsNodes = top.putArray("sessions");
        List< DefaultMonitorConfig> tapConfig = null;
        try {
            if (sessionType.equalsIgnoreCase(MonitorConfig.SessionType.SCHEDULED.name())) {
                tapConfig = get(MonitorService.class).getSessions(MonitorConfig.SessionType.SCHEDULED);
            } else if (sessionType.equalsIgnoreCase(MonitorConfig.SessionType.UNSCHEDULED.name())) {
                tapConfig = get(MonitorService.class).getSessions(MonitorConfig.SessionType.UNSCHEDULED);
            } else {
                return ok(top.toString()).build();
            }
            for (DefaultMonitorConfig tc : tapConfig) {
                sessionsNodes.add(createSessionNode(mapper, tc, tc.tapSink()));
            }
        } catch (ServiceNotFoundException se) {
            // Only a missing service gives 500. Other failures are logged below and return
            // whatever rows were built.
            log.error("Error while listing sessions:" + se);
            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        } catch (Exception e) {
            log.error("Error while listing sessions:" + e);
        }
        return ok(top.toString()).build();
    }

    private String ipPort(IpAddress ip, Integer oneBitCount, BigPortNumber port) {
        if (ip != null && oneBitCount != null && port != null) {
            return ip + "/" + oneBitCount + ":" + (port.toLong() == 0 ? "-" : port.toLong());
        } else if (ip != null && oneBitCount == null && port != null) {
            return ip + " : " + (port.toLong() == 0 ? "-" : port.toLong());
        } else if (ip != null && oneBitCount != null && port == null) {
            return ip + "/" + oneBitCount + " : " + "-";
        } else if (ip == null && oneBitCount != null && port != null) {
            // With no address but a prefix length, both are shown as "-/-".
            return "-/- : " + (port.toLong() == 0 ? "-" : port.toLong());
        } else if (ip != null && oneBitCount == null && port == null) {
            return ip + ": -";
        } else if (ip == null && oneBitCount == null && port != null) {
            return "- : " + (port.toLong() == 0 ? "-" : port.toLong());
        } else {
            return "- : -";
        }
    }

    /**
     * Asks the service to build the session's pcap zip and returns the file as an attachment named
     * after the session. It is returned only if the file lies inside the download directory and
     * holds a .pcap entry.
     */
    @Metric(op = "create the zip file")
    @GET
    @Path("pcap/{session_id}")
    @Produces(MediaType.TEXT_PLAIN)
    public Response createPcapZip(@PathParam("session_id") String sessionId, @QueryParam("download_all") String allFiles)
            throws ServiceNotFoundException, MonitorOperationException, SyntaxTranslationException {
        // Only "true", in any case, gives true. A missing or other value means false.
        boolean isAll = Boolean.parseBoolean(allFiles);
        log.debug("Started the zip creation process");
        boolean zipCreationSuccess = false;
        try {
            // The config is read only for its name, which sets the zip path and the attachment
            // file name.
            DefaultMonitorConfig dmc = get(MonitorService.class).captureSession(sessionId);
            zipCreationSuccess = get(MonitorService.class).createPcapZipFile(SessionId.valueOf(sessionId), isAll);
            if (zipCreationSuccess) {
                // The session name is appended directly to MonitorService.downloadDirectory, and
                // no separator is added here.
                File file = new File(MonitorService.downloadDirectory + dmc.name() + ".zip");
                boolean isValidFile = isInDirectory(MonitorService.downloadDirectory, file) && isValidZipfile(file);
                if (isValidFile) {
                    Response.ResponseBuilder response = Response.ok(file);
                    response.header("Content-Disposition", "attachment; filename=" + dmc.name() + ".zip");
                    return response.build();
                }
            }
            // Reached when creation reported failure, the file lies outside the directory, or the
            // zip has no .pcap entry.
            return Response.status(Status.NOT_FOUND).entity("Error while downloading pcap file").build();
        } catch (ServiceNotFoundException sne) {
            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        } catch (Exception e) {
            // Any other failure, including one from reading the zip or resolving paths, gives 400.
            return Response.status(Status.BAD_REQUEST).entity("Error while downloading pcap file").build();
        }
    }

    /**
     * Returns an existing zip by session name, after checking that the resolved path stays inside
     * the download directory. For example, "../x" resolves outside and gives 400.
     */
    @Metric(op = "download the zip")
    @GET
    @Path("pcap/download/{session_name}")
    @Produces("application/zip")
    public Response downloadPcapZip(@PathParam("session_name") String sessionName) {
        log.debug("Downloading the zip file");
        try {
            File file = new File(MonitorService.downloadDirectory + sessionName + ".zip");
            if (!isInDirectory(MonitorService.downloadDirectory, file)) {
                return Response.status(Status.BAD_REQUEST).entity("Error while downloading pcap zip ").build();
            }
            Response.ResponseBuilder response = Response.ok(file);
            response.header("Content-Disposition", "attachment; filename=" + sessionName + ".zip");
            return response.build();
        } catch (ServiceNotAvailableException e) {
            return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        } catch (Exception e) {
            return Response.status(Status.BAD_REQUEST).entity("Error while downloading pcap zip ").build();
        }
    }

    /**
     * Checks whether a file's canonical path lies under a directory. Canonical paths resolve ".."
     * and symbolic links, so "/data/dl/../etc/x.zip" becomes "/data/etc/x.zip" and fails for base
     * "/data/dl".
     */
    private static boolean isInDirectory(String directory, File file) throws IOException {
        // Appending "0" and taking the parent keeps a directory given with a trailing separator.
        // For example, "/data/dl/" gives "/data/dl". Without the separator, "/data/dl" gives
        // "/data".
        File base = new File(directory + "0").getAbsoluteFile().getParentFile().getCanonicalFile();
        String basePath = base.getPath();
        // The trailing separator stops a sibling such as "/data/dlx/a.zip" from passing a prefix
        // test against "/data/dl".
        if (!basePath.endsWith(File.separator)) {
            basePath += File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    // A zip is valid when it holds at least one .pcap entry.
    private boolean isValidZipfile(File file) {
        // Scans entries only until the first name ending in ".pcap", a case-sensitive test. An
        // unreadable or missing file counts as not valid instead of throwing.
        ZipInputStream zip = null;
        FileInputStream input = null;
        try {
            input = new FileInputStream(file);
            zip = new ZipInputStream(input);
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.getName().endsWith(".pcap")) {
                    return true;
                }
            }
            return false;
        } catch (FileNotFoundException fnfe) {
            return false;
        } catch (IOException ce) {
            return false;
        } finally {
            try {
                // Closing the ZipInputStream also closes the FileInputStream it wraps.
                if (zip != null) {
                    zip.close();
                }
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
    }
}
