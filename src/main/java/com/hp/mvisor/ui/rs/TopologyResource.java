/*
 * Builds a JSON snapshot of the network at "topology": switches from ControllerService datapaths,
 * links between them from LinkService, and end hosts from NodeService, each host added as an extra
 * node plus a link to its switch. Links refer to nodes by their position in the "nodes" array, so
 * switches must be added first, deviceIndex maps each switch's DeviceId to its position, and the
 * running index counter is shared by the switch and host loops. If a service lookup fails,
 * whatever was built so far is still returned with a 200.
 */
package com.hp.mvisor.ui.rs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.hp.api.ServiceNotFoundException;
import com.hp.of.ctl.ControllerService;
import com.hp.of.lib.dt.DataPathInfo;
import com.hp.sdn.device.DeviceService;
import com.hp.sdn.link.LinkService;
import com.hp.sdn.model.Device;
import com.hp.sdn.model.DeviceId;
import com.hp.sdn.model.Link;
import com.hp.sdn.model.Node;
import com.hp.sdn.node.NodeService;
import com.hp.sdn.rs.misc.ControllerResource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("topology")
public class TopologyResource extends ControllerResource {


  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response getTopology() {
     // Switch DeviceId to its position in "nodes", used to turn link endpoints into array indices.
     Map<DeviceId, Integer> deviceIndex = new HashMap<DeviceId, Integer>();
     ObjectMapper mapper = new ObjectMapper();
     ObjectNode top = mapper.createObjectNode();
     // Build time in epoch milliseconds.
     top.put("timestamp",System.currentTimeMillis());
     ArrayNode nodes = top.putArray("nodes");

     try {
       DeviceService ds = get(DeviceService.class);
       ControllerService controllerService = get(ControllerService.class);
       Set<DataPathInfo> dataPathSet =
                controllerService.getAllDataPathInfo();
       Iterator<DataPathInfo> dataPathIterator = dataPathSet.iterator();
       // index always equals the position the next node will take in "nodes".
       int index = 0;
       while(dataPathIterator.hasNext()){
           ObjectNode devNode = mapper.createObjectNode();
           DataPathInfo dataPath = dataPathIterator.next();
           // The device is fetched only for its id, which is the key later matched against link
           // and host element ids.
           Device device = ds.getDevice(dataPath.dpid());
           deviceIndex.put(device.id(), index++);
           devNode.put("type", "SWITCH");
           devNode.put("id", dataPath.dpid().toString());
           devNode.put("hardwareDescription", dataPath.hardwareDescription());
           devNode.put("remoteAddress", dataPath.remoteAddress().toString());
           devNode.put("negotiated", dataPath.negotiated().toDisplayString());
           nodes.add(devNode);
       }

       LinkService ls = get(LinkService.class);
       Iterator<Link> linksIterator = ls.getLinks();
       ArrayNode links = top.putArray("links");
       while(linksIterator.hasNext()){
           Link link = linksIterator.next();
           ObjectNode linkNode = mapper.createObjectNode();
           // An endpoint that is not a known switch gives a null lookup, which Jackson writes as
           // JSON null.
           linkNode.put("source", deviceIndex.get(link.src().elementId()));
           linkNode.put("target", deviceIndex.get(link.dst().elementId()));
           // Port numbers are written as decimal strings.
           linkNode.put("sourcePort", Long.toString(link.src().interfaceId().port().toLong()));
           linkNode.put("targetPort", Long.toString(link.dst().interfaceId().port().toLong()));
           linkNode.put("type",link.type().name());
           links.add(linkNode);
           log.info("link node:{} link:{}",linkNode,link.toString());
       }

       NodeService endHostService = get(NodeService.class);
       Iterator<Node> endHostIterator = endHostService.getNodes();
       while(endHostIterator.hasNext()){
           Node endHost = endHostIterator.next();
           ObjectNode devNode = mapper.createObjectNode();
           // Host nodes have no "type" field and use the MAC address as id.
           devNode.put("connectedTo", endHost.location().elementId().toString());
           devNode.put("ip", endHost.ip().toString());
           devNode.put("id", endHost.mac().toString());
           nodes.add(devNode);

           ObjectNode linkNode = mapper.createObjectNode();
           linkNode.put("source", deviceIndex.get(endHost.location().elementId()));
           // index++ is the position of the host node just appended, e.g. with switches at 0–2 the
           // first host is 3 and index becomes 4.
           linkNode.put("target", index++);
           linkNode.put("sourcePort", Long.toString(endHost.location().interfaceId().port().toLong()));
           // The host side of the link has no port, so an empty string is written.
           linkNode.put("targetPort", "");
           linkNode.put("connectedTo", endHost.location().elementId().toString());
           links.add(linkNode);
       }

       }catch (ServiceNotFoundException e) {
          // Catches a missing service from any of the four lookups; the later sections are skipped
          // but the response stays 200.
          log.error("Error while reading links from LinkService :{}", e);
       }
      return ok(top.toString()).build();
   }
}
