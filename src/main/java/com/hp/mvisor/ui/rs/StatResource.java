/*
 * Serves monitoring statistics under "stats" from StatsService: session statistics for all
 * sessions or one by name, a dashboard object, and agent statistics for all agents, one agent, or
 * one session of one agent. Each handler looks StatsService up per request, copies Set results
 * into a List for JSON.toJsonList, and serializes single objects with JSON.toJson. A named item
 * the service does not find yields 404 with an error JSON body, and a missing service yields 500
 * with no body.
 */
package com.hp.mvisor.ui.rs;

import com.hp.api.ServiceNotFoundException;
import com.hp.mvisor.adm.stats.StatsService;
import com.hp.mvisor.common.config.MonitorOperationException;
import com.hp.mvisor.misc.agent.AgentStatistics;
import com.hp.mvisor.misc.agent.MonitorStatistics;
import com.hp.mvisor.misc.stats.DashboardDTO;
import com.hp.sdn.rs.misc.ControllerResource;
import com.hp.util.json.JSON;
import com.hp.util.perf.api.Metric;
import com.hp.util.perf.api.Perf;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

@Perf(name = "REST Mvisor Stats")
@Path("stats")
public class StatResource extends ControllerResource {

    private static final double FACTOR = 1.5;
    private static final int TOT_SLOTS = 8;
    public static final int MINUTES_12H = 12;
    public static final int MINUTES_24H = 24;
    public static final int MINUTES_48H = 48;
    public static final int MINUTES_120H = 120;
    public static final int VIEW_INTERVALS = TOT_SLOTS;
    // Bucket sizes in milliseconds
    public static final Long MINUTES_90_BUCKET = 5400000L;
    /**
     * Each bucket equals one span constant in hours divided by TOT_SLOTS: 12 h / 8 = 1.5 h =
     * 5,400,000 ms, 24 h / 8 = 3 h = 10,800,000 ms, 48 h / 8 = 6 h = 21,600,000 ms, 120 h / 8 = 15
     * h = 54,000,000 ms.
     */
    public static final Long MINUTES_24_BUCKET = 10800000L;
    public static final Long MINUTES_48_BUCKET = 21600000L;
    public static final Long MINUTES_120_BUCKET = 54000000L;

    /**
     * Same error wrapping as the other resources: the message text goes between these two strings
     * unescaped.
     */
    private static final String ERROR_JSON_START = "{\"error\": \"";
    private static final String ERROR_JSON_END = "\"}";

    @Metric(op = "List the session statistics")
    @Path("session")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSessionStats(@QueryParam("session_name") String name)
        throws ServiceNotFoundException, MonitorOperationException {
        // Without session_name all sessions are returned; the list follows the Set's iteration
        // order.
        if (name == null) {
            try {
                StatsService statsService = get(StatsService.class);
                Set<MonitorStatistics> tStats = statsService.getSessionStats();
                List<MonitorStatistics> list = new ArrayList<>(tStats);
                return ok(JSON.toJsonList(list, MonitorStatistics.class, false)).build();
            } catch (ServiceNotFoundException e) {
                return Response.status(Status.INTERNAL_SERVER_ERROR).build();
            }
        } else {
            try {
                StatsService statsService = get(StatsService.class);
                MonitorStatistics ts = statsService.getSessionStats(name);
                // The service signals an unknown session name by returning null.
                if (ts == null) {
                    return Response.status(Status.NOT_FOUND).
                        entity(ERROR_JSON_START + "Session does not exist" + ERROR_JSON_END).
                        build();
                } else {
                    return ok(JSON.toJson(ts,false)).build();
                }
            } catch (ServiceNotFoundException e) {
                return Response.status(Status.INTERNAL_SERVER_ERROR).build();
            }
        }
    }

    @Metric(op = "List the session statistics by time")
    @Path("dashboard")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSessionStatsBytime()
        throws ServiceNotFoundException, MonitorOperationException {
          try {
                StatsService statsService = get(StatsService.class);
                // The dashboard object is built entirely by the service and serialized unchanged.
                DashboardDTO dto = statsService.getDashboard();
                return ok(JSON.toJson(dto,false)).build();
          } catch (ServiceNotFoundException e) {
                return Response.status(Status.INTERNAL_SERVER_ERROR).build();
          }
    }

    @Metric(op = "List the agent statistics")
    @Path("agent")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAgentStats(@QueryParam("agent_name") String name,
                                  @QueryParam("session_name") String sessionName) {
        try {
            // Cases are chosen by which parameters are present; session_name alone matches none of
            // them and falls to the 404 at the end.
            if (name == null && sessionName == null) {
                  StatsService statsService = get(StatsService.class);
                  Set<AgentStatistics> tStats = statsService.getAgentStats();
                  List<AgentStatistics> list = new ArrayList<>(tStats);
                  return ok(JSON.toJsonList(list, AgentStatistics.class, false)).build();
            } else if (name != null && sessionName == null) {
                  StatsService statsService = get(StatsService.class);
                  AgentStatistics as = statsService.getAgentStats(name);
                  if (as == null) {
                       return Response.status(Status.NOT_FOUND).
                            entity(ERROR_JSON_START + "Agent does not exist" + ERROR_JSON_END).
                            build();
                  } else {
                       return ok(JSON.toJson(as, false)).build();
                  }
            } else if (name != null && sessionName != null) {
                  StatsService statsService = get(StatsService.class);
                  // Looks up a session under a specific agent, using both names.
                  MonitorStatistics tStats = statsService.getSessionStats(name, sessionName);
                  if (tStats == null) {
                     return Response.status(Status.NOT_FOUND).
                       entity(ERROR_JSON_START + "Session does not exist" + ERROR_JSON_END).
                       build();
                  } else {
                     return ok(JSON.toJson(tStats,false)).build();
                  }
            }
        } catch (ServiceNotFoundException e) {
             // A missing service gives 500. Any other exception is logged and gives 500 too.
             return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        } catch (Exception e) {
             log.error("Unable to get agent statistics: "+e);
             return Response.status(Status.INTERNAL_SERVER_ERROR).build();
        }
        // Reached only when session_name is given without agent_name.
        return Response.status(Status.NOT_FOUND).
                         entity(ERROR_JSON_START + "Unable to get agent statistics" + ERROR_JSON_END).
                         build();
    }
}
