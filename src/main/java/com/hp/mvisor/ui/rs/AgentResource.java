/*
 * Serves the "agents" REST resource, which lists, reads, creates, updates, deletes, deploys and
 * authenticates capture destinations, and also returns the controller IPs and a downloadable AD
 * agent zip. Each handler looks up AgentService through the inherited get call and delegates the
 * work to it. It then turns the outcome into an HTTP status, using a small JSON error body built
 * as ERROR_JSON_START + message + ERROR_JSON_END. Create and update check their input in a fixed
 * order before they call the service, and the handlers share no state beyond these constant
 * strings.
 */
package com.hp.mvisor.ui.rs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hp.api.ServiceNotAvailableException;
import com.hp.api.ServiceNotFoundException;
import com.hp.mvisor.adm.agent.AgentService;
import com.hp.mvisor.common.agent.AgentCommException;
import com.hp.mvisor.common.agent.AgentOperationException;
import com.hp.mvisor.common.config.AgentUpdateConflictException;
import com.hp.mvisor.misc.agent.Agent;
import com.hp.mvisor.misc.agent.Deploy;
import com.hp.sdn.rs.misc.ControllerResource;
import com.hp.util.ip.IpAddress;
import com.hp.util.json.JSON;
import com.hp.util.json.JsonCodecException;
import com.hp.util.perf.api.Metric;
import com.hp.util.perf.api.Perf;
import com.sun.jersey.api.uri.UriComponent;

import java.io.File;
import java.net.URI;
import java.util.Set;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * Provides access to the agent list.
 */
@Perf(name = "REST Mvisor Agent")
@Path("agents")
public class AgentResource extends ControllerResource {

    /**
     * User-facing error texts. Each is placed between ERROR_JSON_START and ERROR_JSON_END, so
     * E_AGT_NOT_FOUND becomes the body {"error": "not found"}.
     */
    private static final String E_AGT_NOT_FOUND = "not found";
    private static final String INVALID_JSON = "Invalid Json";
    private static final String IP_EXISTS = "Destination IP Address already exists";
    private static final String NAME_EXISTS = "Destination name already exists";
    private static final String E_EMPTY_REQ = "Provide Json";
    private static final String AGT_NOT_FOUND = "Destination not found";
    private static final String CAN_NOT_UPDATE_NAME = "cannot update destination name";
    private static final String E_ADD_AGENT = "error adding destination";
    private static final String E_UPDATE_AGENT = "error updating destination";
    private static final String E_INVAL_THRESH = "Destination threshold is invalid";
    private static final String E_AUTH_AGENT = "Failed to authenticate destination";
    private static final String ERROR_JSON_START = "{\"error\": \"";
    private static final String ERROR_JSON_END = "\"}";
    /**
     * The success flag is the JSON string "true", not a JSON boolean.
     */
    private static final String SUCCESS_JSON = "{\"success\":\"true\"}";

    @Metric(op = "list agents")
    @GET
    @Produces("application/json")
    public Response listAgents() {
        try {
            Set<Agent> agents = get(AgentService.class).getAllAgents();
            return ok(JSON.toJsonList(agents, Agent.class, false)).build();
        } catch (ServiceNotFoundException e) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("{\"error\": \"Service not found\"}").build();
        } catch (JsonCodecException e) {
            return Response.status(Response.Status.BAD_REQUEST).entity("{\"error\": \"Invalid Json Format\"}").build();
        }
    }

    @Metric(op = "get agent")
    @Path("/name/{agentName}")
    @GET
    @Produces("application/json")
    public Response getAgentByName(@PathParam("agentName") String name) {
        // Looks the agent up by the name taken from the path; a null result becomes a 404 with the
        // E_AGT_NOT_FOUND body.
        Agent agent = get(AgentService.class).getAgent(name);
        if (agent == null) {
            return Response.status(Response.Status.NOT_FOUND).entity(ERROR_JSON_START+E_AGT_NOT_FOUND+ERROR_JSON_END).build();
        }
        return ok(JSON.toJson(agent, false)).build();
    }

    @Metric(op = "get controller IPs")
    @Path("/controllerIPs")
    @GET
    @Produces("application/json")
    public Response getcontrollerIPs() throws AgentOperationException {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode node = mapper.createObjectNode();
        ArrayNode ipNodes = node.putArray("controllerips");
        try
        {
        	Set<IpAddress> ips = get(AgentService.class).getControllerIPs();
            for (IpAddress ip : ips) {
                ipNodes.add(createIpNode(mapper, ip));
            }
        }
        catch(Exception e)
        {
        	// Any exception, whether from the service lookup or from collecting the addresses, is
        	// reported as 404 with the same fixed text.
        	return Response.status(Response.Status.NOT_FOUND).entity("{\"error\": \"Socket Exception\"}").build();
        }
        return ok(node.toString()).build();
    }
    
/**
 * Wraps one address as an object with a single "ip" field, holding the text from
 * IpAddress.toString.
 */
private static ObjectNode createIpNode(ObjectMapper mapper, IpAddress ipa) {
	ObjectNode ipNode = mapper.createObjectNode();
    ipNode.put("ip", ipa.toString());
    return ipNode;
}

    @Metric(op = "deploy agent")
    @Path("/{agentIp}/deploy")
    @POST
    @Produces("application/json")
    public Response deployAgent(@PathParam("agentIp") String ip, String deployJson) throws AgentOperationException {
        // Checks run in this order: non-empty body, Deploy parse, path IP parse, credentials, then
        // the service call; the first failure returns at once.
        Deploy deploy = null;
        IpAddress ipAddress = null;
        boolean reply = false;
        if (deployJson == null || deployJson.isEmpty())
            return Response.status(Response.Status.BAD_REQUEST).entity(ERROR_JSON_START+E_EMPTY_REQ+ERROR_JSON_END).build();
        try {
            deploy = JSON.fromJson(deployJson, Deploy.class);
        } catch (JsonCodecException e) {
            return Response.status(Response.Status.BAD_REQUEST).entity(ERROR_JSON_START + INVALID_JSON + ERROR_JSON_END).build();
        }
        try {
            // Any exception from IpAddress.valueOf, not only a parse error, gives a 400 "Invalid
            // Destination IP".
            ipAddress = IpAddress.valueOf(ip);
        } catch (Exception e) {            
            return Response.status(Response.Status.BAD_REQUEST).entity(ERROR_JSON_START + "Invalid Destination IP" + ERROR_JSON_END).build();
        }
        if (!ip.equalsIgnoreCase(deploy.mvAppIp().toString()) && (deploy.userName() == null || deploy.userName().isEmpty() || deploy.password() == null || deploy.password().isEmpty()))
            return Response.status(Response.Status.BAD_REQUEST).entity(ERROR_JSON_START + "User name andpassword are required for remote deploy" + ERROR_JSON_END).build();
        try {
            reply = get(AgentService.class).deployAgent(ipAddress, deploy);
        } catch (AgentOperationException e) {
            // The exception message is sent back when it is present; otherwise the error code is
            // put into the JSON error body instead.
            log.info("Failed to deploy agent: AgentOperationException: {}", e.getMessage());
            if (e.getMessage() != null)
                return Response.status(Response.Status.BAD_REQUEST).entity(ERROR_JSON_START + e.getMessage() + ERROR_JSON_END).build();
            else
                return Response.status(Response.Status.BAD_REQUEST).entity(ERROR_JSON_START + e.getErrorCode() + ERROR_JSON_END).build();
        } catch (ServiceNotFoundException e) {
            log.error("Failed to deploy agent: ServiceNotFoundException");
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(ERROR_JSON_START+"Service Not Found"+ERROR_JSON_END).build();
        }catch(AgentCommException e){
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(ERROR_JSON_START+"Destination failed to communicate"+ERROR_JSON_END).build();
        }
        // A false result from the service with no exception still becomes a 400 with a generic
        // "Bad Request" text.
        if (reply == true)
            return ok(SUCCESS_JSON).build();
        else
            return Response.status(Response.Status.BAD_REQUEST).entity(ERROR_JSON_START+"Bad Request"+ERROR_JSON_END).build();
    }

    @Metric(op = "add agent")
    @POST
    @Produces("application/json")
    public Response createAgent(String agentJson) {

        // Rejects an empty body before parsing; a body that does not decode as an Agent gets
        // INVALID_JSON.
        if (agentJson.isEmpty())
            return Response.status(Response.Status.BAD_REQUEST).entity(ERROR_JSON_START+E_EMPTY_REQ+ERROR_JSON_END).build();

        Agent agent = null;
        try {
            agent = JSON.fromJson(agentJson, Agent.class);
        } catch (JsonCodecException e) {
            return Response.status(Response.Status.BAD_REQUEST).entity(ERROR_JSON_START + INVALID_JSON + ERROR_JSON_END).build();
        }
        // IP uniqueness is checked before name uniqueness, so an agent that duplicates both gets
        // the 409 IP_EXISTS message.
        if (checkAgentExists(get(AgentService.class), agent.ip())) {
            return Response.status(Response.Status.CONFLICT).entity(ERROR_JSON_START+IP_EXISTS+ERROR_JSON_END).build();
        }
        if (checkAgentByNameExists(get(AgentService.class), agent.name())) {
            return Response.status(Response.Status.CONFLICT).entity(ERROR_JSON_START+NAME_EXISTS+ERROR_JSON_END).build();
        }
        // Thresholds are checked only when managed equals exactly "Yes", case-sensitive; any other
        // value skips the check.
        if (agent.managed().equals("Yes")) {
            if (!checkAgentThresholds(agent))
                return Response.status(Response.Status.BAD_REQUEST).entity(ERROR_JSON_START+E_INVAL_THRESH+ERROR_JSON_END).build();
        }
        // Any exception from add is logged and mapped to 500 E_ADD_AGENT.
        try {
            get(AgentService.class).add(agent);
        } catch (Exception e) {
            log.error("Error {}", e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(ERROR_JSON_START+E_ADD_AGENT+ERROR_JSON_END).build();
        }

        // The Location header is the request's absolute path plus the agent name, encoded as one
        // path segment, so "dest 1" becomes ".../dest%201". The response body echoes the submitted
        // JSON text.
        return created(URI.create(uriInfo.getAbsolutePath() + "/" + UriComponent.encode(agent.name().toString(), UriComponent.Type.PATH_SEGMENT)), agentJson).build();
    }

    @Metric(op = "update agent")
    @Path("/name/{agent_name}")
    @PUT
    @Produces("application/json")
    public Response updateAgentByName(@PathParam("agent_name") String agentName, String agentJson) {
        // The name is checked before the body is parsed, so an unknown name gives 400
        // AGT_NOT_FOUND even when the JSON is malformed.
        if (!checkAgentByNameExists(get(AgentService.class), agentName))
            return Response.status(Response.Status.BAD_REQUEST).entity(ERROR_JSON_START+AGT_NOT_FOUND+ERROR_JSON_END).build();
        Agent agt = null;
        try {
            agt = JSON.fromJson(agentJson, Agent.class);
        } catch (JsonCodecException e) {            
            return Response.status(Response.Status.BAD_REQUEST).entity(ERROR_JSON_START + INVALID_JSON + ERROR_JSON_END).build();
        }

        // The name in the body must equal the path name, so an update cannot rename an agent.
        if (!agt.name().equals(agentName)) 
            return Response.status(Response.Status.BAD_REQUEST).entity(ERROR_JSON_START+CAN_NOT_UPDATE_NAME+ERROR_JSON_END).build();
        // As in create, thresholds are validated only for managed "Yes" agents.
        if (agt.managed().equals("Yes"))
            if (!checkAgentThresholds(agt))
            return Response.status(Response.Status.BAD_REQUEST).entity(ERROR_JSON_START+E_INVAL_THRESH+ERROR_JSON_END).build();
        
        // Each listed service failure maps to 500 E_UPDATE_AGENT, except
        // AgentUpdateConflictException, which maps to 409.
        try {
            get(AgentService.class).update(agt);
        } catch (NullPointerException e) {
            log.error("Error {}", e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(ERROR_JSON_START+E_UPDATE_AGENT+ERROR_JSON_END).build();
        } catch (AgentOperationException e) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(ERROR_JSON_START+E_UPDATE_AGENT+ERROR_JSON_END).build();
        } catch (ServiceNotFoundException e) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(ERROR_JSON_START+E_UPDATE_AGENT+ERROR_JSON_END).build();
        } catch (AgentUpdateConflictException e) {
            return Response.status(Response.Status.CONFLICT).entity("{\"error\": \"Destination is configured in Capture session\"}").build();
        }
        // The reply re-serializes the agent parsed from the request, not one read back from the
        // service.
        return ok(JSON.toJson(agt, false)).build();
    }

    @Metric(op = "authenticate agent")
    @Path("/authenticate")
    @POST
    @Produces("application/json")
    public Response authenticateAgent(String authenticateJson) throws AgentOperationException {
        boolean status = false;
        String agentIp = null;
        String passphrase = null;
        if (authenticateJson == null || authenticateJson.isEmpty())
            return Response.status(Response.Status.BAD_REQUEST).entity(ERROR_JSON_START+"Destination IP/passphrase is not provided"+ERROR_JSON_END).build();
        try {
            // use Jackson to parse JSON
            ObjectMapper mapper = new ObjectMapper();
            JsonNode root = parse(mapper, authenticateJson, "Capture Destination authentication");
            JsonNode node = root.path("simple");
            if (!exists(node, "ip")) {
                return Response.status(Response.Status.BAD_REQUEST).entity(ERROR_JSON_START+"Destination IP is not provided"+ERROR_JSON_END).build();
            } else
                agentIp = node.path("ip").asText();

            if (exists(node, "passphrase")) {
                passphrase = node.path("passphrase").asText();
            }
            // A bad ip string or any service exception ends in the broad catch below and returns
            // 500 E_AUTH_AGENT.
            status = get(AgentService.class).authenticate(IpAddress.valueOf(agentIp), passphrase);
            // A false result from authenticate is a 400, which keeps it apart from the 500 used
            // for errors.
            if (status == false)
                return Response.status(Response.Status.BAD_REQUEST).entity(ERROR_JSON_START+"Failed to authenticate Capture Destination"+ERROR_JSON_END).build();
        } catch (Exception e) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(ERROR_JSON_START+E_AUTH_AGENT+ERROR_JSON_END).build();
        }
        return ok(SUCCESS_JSON).build();
    }

    @Metric(op = "remove agent")
    @Path("/name/{agent_name}")
    @DELETE
    @Produces("application/json")
    public Response deleteAgentByName(@PathParam("agent_name") String agentName) {

        // remove returns null on success; otherwise it returns an error text, which is sent back
        // as 409.
        String error = null;
        try {
            error = get(AgentService.class).remove(agentName);
        } catch (ServiceNotFoundException e) {
            // A missing service gives a 500 with no body.
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
        if (error == null) {
            return ok(SUCCESS_JSON).build();
        }
        return Response.status(Response.Status.CONFLICT).entity(ERROR_JSON_START + error + ERROR_JSON_END).build();
    }

    /**
     * True when the service finds an agent with this IP.
     */
    static boolean checkAgentExists(AgentService agentService, IpAddress agentIp) {
        if (agentService.getAgent(agentIp) != null) {
            return true;
        } else
            return false;
    }

    /**
     * True when the service finds an agent with this name.
     */
    static boolean checkAgentByNameExists(AgentService agentService, String agentName) {
        if (agentService.getAgent(agentName) != null) {
            return true;
        } else
            return false;
    }

    /**
     * All four limits must be strictly positive; for example, maxFiles 10 with maxLiveTaps 0
     * fails, and so does any negative value.
     */
    static boolean checkAgentThresholds(Agent a) {
        if (a.thresholds().maxFiles() > 0 && a.thresholds().maxLiveTaps() > 0 && a.thresholds().maxOfflineTaps() > 0 && a.thresholds().fileRolloverLimit() > 0) {
            return true;
        } else
            return false;
    }
    /**
     * Streams the file returned by the service as an attachment named
     * NetworkVisualizerADAgent.zip.
     */
    @Metric(op = "get network visualizer AD agent zip")
    @Path("/adagent/export")
    @GET
    @Produces("application/zip")
    public Response exportADAgent() {
        try{
        	File adfile = get(AgentService.class).downloadADAgent();
            if(adfile != null){
                Response.ResponseBuilder response = Response.ok(adfile); 
                response.header("Content-Disposition","attachment; filename=NetworkVisualizerADAgent.zip");
                return response.build(); 
            } else{
                // A null file from the service is treated as a download failure and returns 400
                // with a plain-text message.
                return Response.status(Response.Status.BAD_REQUEST).entity("Error while downloading the Network Visualizer AD Agent").build();
            }
        }catch (ServiceNotAvailableException e) {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }catch (Exception e) {
            return Response.status(Response.Status.BAD_REQUEST).entity("Error while downloading the Network Visualizer AD Agent").build();
        }
    }    
    
}
