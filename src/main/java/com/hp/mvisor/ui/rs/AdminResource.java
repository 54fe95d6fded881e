/*
 * Serves the REST endpoints under "admin" for endpoint devices, users, groups, L7 applications,
 * operators, SNMP profiles, LDAP connection profiles, event-log settings, anonymous login mode and
 * the consolidated log archive. Each handler gets its backing service through the inherited
 * get(...) lookup, converts between JSON text and domain objects with the JSON codec, and turns
 * each outcome into an HTTP status and a small JSON body. Create handlers reject an empty body,
 * parse it, usually check that the name is not already taken, store the object and answer 201 with
 * a Location built from the request path and the encoded name. Update handlers confirm that the
 * path name exists, parse the body, require the body's name to match the path name after trimming,
 * and then call the same add method that create uses. The only shared state is the static
 * constants and the logger, so handlers do not depend on being called in any order.
 */
package com.hp.mvisor.ui.rs;

import com.hp.api.ServiceNotAvailableException;
import com.hp.api.ServiceNotFoundException;
import com.hp.mvisor.adm.admin.AdminService;
import com.hp.mvisor.adm.monitor.MonitorService;
import com.hp.mvisor.adm.node.EndpointService;
import com.hp.mvisor.adm.service.EventService;
import com.hp.mvisor.common.admin.AnonymousLoginMode;
import com.hp.mvisor.common.admin.EventlogConfig;
import com.hp.mvisor.common.admin.L7App;
import com.hp.mvisor.common.admin.LdapConnection;
import com.hp.mvisor.common.admin.Operator;
import com.hp.mvisor.common.admin.User;
import com.hp.mvisor.misc.MvisorLog;
import com.hp.mvisor.misc.admin.EventlogConfigDTO;
import com.hp.mvisor.misc.admin.L7AppDTO;
import com.hp.mvisor.misc.admin.SnmpProfile;
import com.hp.mvisor.misc.admin.UserDTO;
import com.hp.mvisor.misc.config.DefaultMonitorConfig;
import com.hp.mvisor.misc.endpoint.EndpointDevice;
import com.hp.sdn.rs.misc.ControllerResource;
import com.hp.udlast.user.UserGroup;
import com.hp.udlast.user.UserGroupDTO;
import com.hp.util.ip.MacAddress;
import com.hp.util.json.JSON;
import com.hp.util.json.JsonCodecException;
import com.hp.util.perf.api.Metric;
import com.hp.util.perf.api.Perf;
import com.sun.jersey.api.uri.UriComponent;
import com.sun.jersey.multipart.FormDataParam;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;

/**
 * Handles all the operations related to Admin UI.
 * 
 */
@Perf(name = "REST Mvisor Administrator")
@Path("admin")
public class AdminResource extends ControllerResource {

	/**
	 * Placed verbatim as the error text by updateOperator when the body tries to change the
	 * operator's name.
	 */
	private static final String CAN_NOT_UPDATE_NAME = "can_not_update_name";
	
	/**
	 * Error text for the 404 responses from getApp and updateApp when no application has the
	 * requested name.
	 */
	private static final String APP_NOT_FOUND = "Application not found";	
	
	/**
	 * Together with ERROR_JSON_END, wraps a message into an error object; for example "Operator
	 * already exists" becomes {"error": "Operator already exists"}.
	 */
	private static final String ERROR_JSON_START = "{\"error\": \"";
	
	/**
	 * Closing half of the error wrapper that ERROR_JSON_START opens.
	 */
	private static final String ERROR_JSON_END = "\"}";
	
	/**
	 * Fixed body returned by the delete handlers when removal succeeds.
	 */
	private static final String SUCCESS_JSON = "{\"success\":\"true\"}";

	/**
	 * One logger shared by all requests, taken from the ADMIN category.
	 */
	private static Logger log = MvisorLog.ADMIN.getLogger();
	
	/**
	 * Capture level that blocks anonymous-mode changes; the session's level is trimmed and
	 * compared case-insensitively, so " abstract " also matches.
	 */
	private static final String ABSTRACT_LEVEL="ABSTRACT";
/**
 * Lists the endpoint devices of the given user.
 * 
 * @return Response.
 */
	@GET
	@Path("devices/{username}")
	@Metric(op = "List the Endpoint Device")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listEndPointDevice(@PathParam("username") String user) {
		// A null user name skips the lookup and falls through to the empty list below.
		if (user != null) {
			try {
				List<EndpointDevice> edList = get(
						AdminService.class).getEndPointDevices(user);
				return ok(JSON.toJsonList(edList,
						EndpointDevice.class, true)).build();
			} catch (ServiceNotFoundException se) {
				// Only a failed service lookup becomes a 500; any other exception is logged and
				// falls through to the empty list.
				log.error("Error while listing end point devices :" + se);
				return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
						.build();
			} catch (Exception e) {
				// Failures other than a missing service are logged and not reported to the caller.
				log.error("Error while listing end point devices : " + e);
			}
		}
		// Returned with 200 both for a null user and for a non-service failure, so callers cannot
		// tell these cases from a user with no devices.
		return ok(
				JSON.toJsonList(new ArrayList<EndpointDevice>(),
						EndpointDevice.class, true)).build();
	}
	

	/**
	 * List all users in User management
	 * 
	 * @return Response
	 */
	@GET
	@Path("users")
	@Metric(op = "list users")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listUsers(@QueryParam("user") String userLogin,
			@QueryParam("group") String group) {
		// The group filter wins when present; the "user" query parameter does not change the
		// result of either branch.
		if (group != null) {
			return listUsersByGroup(group);
		}
		return listUsers();
	}

	/**
	 * Filters users by group name; every failure is logged and ends in the empty-list fallback
	 * below.
	 */
	private Response listUsersByGroup(String gName) {
		try {
			// getUserByGroups takes the group name passed in the "group" query parameter.
			Set<User> users = get(AdminService.class).getUserByGroups(gName);
			return ok(
					JSON.toJsonList(users, User.class, false))
					.build();
		} catch (ServiceNotFoundException se) {
			log.error("Error while listing users by group:" + se);
		} catch (Exception e) {
			log.error("Error while listing users by group :" + e);
		}
		// Errors end here as an empty list with status 200, not as an error status.
		return ok(
				JSON.toJsonList(new HashSet<User>(), User.class,
						false)).build();

	}

	/**
	 * Unfiltered listing used when no group parameter is given; it has the same error fallback as
	 * listUsersByGroup.
	 */
	private Response listUsers() {
		try {
			// getAllUsers supplies every registered user.
			Set<User> users = get(AdminService.class).getAllUsers();
			return ok(
					JSON.toJsonList(users, User.class, false))
					.build();
		} catch (ServiceNotFoundException se) {
			log.error("Error while listing users :" + se);
		} catch (Exception e) {
			log.error("Error while listing users :" + e);
		}
		// Empty-list fallback after any logged failure.
		return ok(
				JSON.toJsonList(new HashSet<User>(), User.class,
						false)).build();
	}

	/**
	 * List all user groups
	 * 
	 * @return Response
	 */
	@GET
	@Path("groups")
	@Metric(op = "list groups")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listGroups() {
		// Unlike the user listings, failures here produce error statuses instead of an empty list.
		try {
			Set<UserGroup> ugs = get(
					AdminService.class).getGroups();
			// Groups are collected as DTOs so the codec can serialise them under the UserGroupDTO
			// type.
			Set<UserGroupDTO> ugDto = new HashSet<UserGroupDTO>();
			for (UserGroup ug : ugs) {
				// The cast assumes each group returned is a UserGroupDTO; any other implementation
				// throws ClassCastException, which the generic handler below turns into a 409.
				ugDto.add((UserGroupDTO) ug);
			}
			return ok(
					JSON.toJsonList(ugDto, UserGroupDTO.class,
							false)).build();
		} catch (ServiceNotFoundException se) {
			// A missing service gives a 500 with no body.
			log.error("Error while listing groups :" + se);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		} catch (Exception e) {
			log.error("Error while listing groups :" + e);
			// Any other failure, including a failed cast, gives a 409 with a fixed message.
			return Response.status(Response.Status.CONFLICT)
					.entity("{\"error\": \"Failed to fetch the group\"}")
					.build();
		}

	}

	/**
	 * Gets all applications.
	 * 
	 * @return Response
	 */

	@GET
	@Path("applications")
	@Metric(op = "list application")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listApplications() {
		// Lists every L7 application; errors are logged and answered with an empty list and status
		// 200.
		try {
			Set<L7App> applications = get(AdminService.class)
					.getAllL7Apps();
			return ok(
					JSON.toJsonList(applications, L7App.class,
							false)).build();

		} catch (ServiceNotFoundException e) {
			log.error("Error while listing the Applications:" + e);
		} catch (Exception e) {
			log.error("Error while listing the Applications:" + e);
		}
		// Fallback for both catch branches above.
		return ok(
				JSON.toJsonList(new HashSet<L7App>(), L7App.class,
						false)).build();
	}
	
	
	/**
	 * Adds the application
	 * 
	 * @return Response
	 */
	@POST
	@Path("applications")
	@Metric(op = "create application")
	@Produces(MediaType.APPLICATION_JSON)
	public Response addApplication(String appJson) {
		// An empty body is answered with 400 before any parsing is tried.
		if (appJson.isEmpty()) {
			return Response.status(Response.Status.BAD_REQUEST)
					.entity(ERROR_JSON_START + "Input cannot be an empty JSON."
							+ ERROR_JSON_END).build();
		}
		L7AppDTO app = null;
		try {
			// Any decode failure is reported with the protocol message, whatever part of the JSON
			// was at fault.
			app = JSON.fromJson(appJson, L7AppDTO.class);
		} catch (JsonCodecException e) {
			return Response
					.status(Response.Status.BAD_REQUEST)
					.entity(ERROR_JSON_START
							+ "Given protocol is not available." + ERROR_JSON_END)
					.build();
		}
		try {
			// Duplicates are detected by name; a name that already exists gives a 409 and nothing
			// is stored.
			if (checkAppExists(app.name())) {
				return Response.status(Response.Status.CONFLICT)
						.entity(ERROR_JSON_START
								+ "Given Application already exists." + ERROR_JSON_END)
						.build();
			}
			get(AdminService.class).addL7App(app);

		} catch (ServiceNotFoundException e) {
			// A missing service gives a 500 with no body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}catch (UnsupportedOperationException e) {
			// When addL7App rejects the application with UnsupportedOperationException, its
			// message is returned inside a 400 error body.
			return Response.status(Response.Status.BAD_REQUEST)
					.entity(ERROR_JSON_START+e.getMessage()+ERROR_JSON_END).build();
		}
		// The Location header is the request's absolute path plus the name encoded as a path
		// segment; for example, POST .../admin/applications with name "my app" gives
		// .../admin/applications/my%20app, and the body echoes the submitted JSON.
		return created(
				URI.create(uriInfo.getAbsolutePath() + "/"
						+ UriComponent.encode(app.name().toString(), UriComponent.Type.PATH_SEGMENT)), appJson).build();
	}
	
	/**
	 * Imports applications from an uploaded CSV file
	 * 
	 * @return Response
	 */
	@POST
	@Path("applications/import")

	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces(MediaType.APPLICATION_JSON)
	public Response importApps(
			@FormDataParam("file") InputStream fileStream)
			throws IllegalArgumentException, Exception {
		//return to client
		String body = "{\"filename\":\"filename\"}";
		// IllegalArgumentException and ArrayIndexOutOfBoundsException from importL7Apps both
		// become 406 with the CSV-format message; any other exception becomes 406 with a shorter
		// message. The specific catches come before the generic one so they are matched first.
		try {
			get(AdminService.class).importL7Apps(
					fileStream);
		} catch (ServiceNotFoundException se) {
			// A missing service is logged and answered with 500.
			log.error("Error while importing Applications:" + se);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		} catch (IllegalArgumentException e) {
			// Argument errors raised while importing are reported as a CSV-format problem.
			return Response
					.status(Response.Status.NOT_ACCEPTABLE)
					.entity("{\"error\": \"Input file is not in a valid CSV format."
							+ "\"}").build();
		}catch (ArrayIndexOutOfBoundsException e) {
			// An index error while reading CSV fields gets the same 406 response as an argument
			// error.
			return Response
					.status(Response.Status.NOT_ACCEPTABLE)
					.entity("{\"error\": \"Input file is not in a valid CSV format."
							+ "\"}").build();
		} catch (Exception e) {
			// Any remaining exception also gives 406, with a generic message.
			return Response
					.status(Response.Status.NOT_ACCEPTABLE)
					.entity("{\"error\": \"Invalid CSV file format!!\"}")
					.build();
		}

		// Success returns 201 with a Location ending in "/" and a fixed placeholder body, not data
		// from the import.
		return created(URI.create(uriInfo.getAbsolutePath() + "/"),
				body).build();
	}
	

	/**
	 * Gets a particular application.
	 * 
	 * @return Response
	 */
	@GET
	@Path("applications/{appname}")
	@Metric(op = "get application")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getApp(@PathParam("appname") String name) {
		// Looks up one application by its path name; a null result means no such application.
		L7App app = null;
		try {
			// getL7App returns null when no application has this name.
			app = get(AdminService.class).getL7App(name);

		} catch (ServiceNotFoundException e) {
			// A missing service gives a 500 with no body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}
		if (app == null) {
			// A null lookup result gives a 404 with APP_NOT_FOUND.
			return Response.status(Response.Status.NOT_FOUND)
					.entity(ERROR_JSON_START+APP_NOT_FOUND+ERROR_JSON_END).build();
		}
		// The stored application is serialised as a single JSON object.
		return ok(JSON.toJson(app, false)).build();

	}
	
	
	/**
	 * Updates the application
	 * 
	 * @return Response
	 */
	@PUT
	@Path("applications/{app_name}")
	@Metric(op = "update application")
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateApp(@PathParam("app_name") String appName,
			String appJson) {

		// The existence check comes before parsing, so an unknown name gets a 404 even when the
		// body is malformed.
		L7App app = null;
		try {
			// A name with no stored application gives a 404 before the body is read.
			if (!checkAppExists(appName)) {
				return Response.status(Response.Status.NOT_FOUND)
						.entity(ERROR_JSON_START+APP_NOT_FOUND+ERROR_JSON_END).build();
			}
			try {
				// Any decode failure gives a 400 with the protocol message, as in addApplication.
				app = JSON.fromJson(appJson, L7AppDTO.class);
			} catch (JsonCodecException e) {
				return Response
						.status(Response.Status.BAD_REQUEST)
						.entity(ERROR_JSON_START
								+ "Given protocol is not available."
								+ ERROR_JSON_END).build();
			}

			// The name in the body must equal the path name after trimming both; for example, path
			// " web " and body "web" match. An application therefore cannot be renamed through
			// this endpoint.
			if (appName != null && !app.name().trim().equals(appName.trim())) {
				return Response.status(Response.Status.BAD_REQUEST)
						.entity(ERROR_JSON_START + "Application name is not valid."
								+ ERROR_JSON_END).build();
			}
			get(AdminService.class).addL7App(app);
		} catch (ServiceNotFoundException e) {
			// A missing service gives a 500 with no body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}catch (UnsupportedOperationException e) {
			// Rejection by addL7App gives 409 here, while the same exception gives 400 in
			// addApplication.
			return Response.status(Response.Status.CONFLICT)
					.entity(ERROR_JSON_START+e.getMessage()+ERROR_JSON_END).build();
		}
		// Replies with the parsed application as submitted, not a fresh read from the service.
		return ok(JSON.toJson(app, false)).build();

	}
	
	
	/**
	 * True exactly when getL7App returns a non-null application; addApplication uses it to refuse
	 * duplicates and updateApp uses it to require existence.
	 */
	private boolean checkAppExists(String appName) {
		L7App l7App = get(AdminService.class)
				.getL7App(appName);
		if (l7App != null) {
			return true;
		}
		return false;
	}

	/**
	 * Deletes the application
	 * 
	 * @return Response
	 */
	@DELETE
	@Path("applications/{app_name}")
	@Metric(op = "remove application")
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteApp(@PathParam("app_name") String appName) {
		// Success is reported whenever removeL7App returns without throwing, whether or not the
		// name existed; its UnsupportedOperationException becomes a 400 carrying the message.
		try {
			get(AdminService.class).removeL7App(appName);	
		} catch (ServiceNotFoundException e) {
			// A missing service gives a 500 with no body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}catch (UnsupportedOperationException e) {
			// A refusal from removeL7App becomes a 400 that carries its message.
			return Response.status(Response.Status.BAD_REQUEST)
					.entity(ERROR_JSON_START+e.getMessage()+ERROR_JSON_END).build();
		}
		// Success returns the fixed success body.
		return ok(SUCCESS_JSON).build();
	}
	
	
	
	/**
	 * Check whether User with the given name already exist
	 * 
	 * @return true if exist, else false
	 */

	static boolean checkUsrExists(ControllerResource res, String usrName) {
		// Static, package-visible twin of the private checkUsrExists; the given resource supplies
		// the AdminService lookup, so it can run without an instance of this class.
		User usr = res.get(AdminService.class)
				.getUser(usrName);
		if (usr != null) {
			return true;
		}
		return false;
	}
/**
 * API for User Login Registration
 * 
 * @return Response
 */
	@POST
	@Path("users")
	@Metric(op = "create user")
	@Produces(MediaType.APPLICATION_JSON)
	public Response addUser(String usrJson) {
		// An empty body gives 409 here, while the application endpoints use 400 for the same case.
		if (usrJson.isEmpty()) {
			return Response
					.status(Response.Status.CONFLICT)
					.entity(ERROR_JSON_START + "Input cannot be an empty Json"
							+ ERROR_JSON_END)
					.build();
		}
		User usr = null;
		try {
			// Every decode failure is answered with the MAC address message, whichever field
			// failed.
			usr = JSON.fromJson(usrJson, UserDTO.class);
		} catch (JsonCodecException e) {
			return Response
					.status(Response.Status.CONFLICT)
					.entity(ERROR_JSON_START + "Invalid Mac address." + ERROR_JSON_END)
					.build();
		}
		try {
			// Users are checked for duplicates by MAC, not by name; see checkMacExists for which
			// devices count.
			if (checkMacExists(usr.mac())) {
				return Response
						.status(Response.Status.CONFLICT)
						.entity(ERROR_JSON_START + "Given Mac already exists"
								+ ERROR_JSON_END).build();
			}
			get(AdminService.class).addUser(usr);
		} catch (ServiceNotFoundException se) {
			// A missing service gives a 500 with no body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}
		try {
			// This Location uses form encoding, unlike the other create handlers, so "John Doe"
			// becomes .../users/John+Doe rather than John%20Doe.
			return created(
					URI.create(uriInfo.getAbsolutePath() + "/"
							+ URLEncoder.encode(usr.name(), "UTF-8")), usrJson)
					.build();
		} catch (UnsupportedEncodingException e) {
			// Every JVM supports UTF-8, but the checked exception from URLEncoder still has to be
			// handled.
			return Response.status(Response.Status.BAD_REQUEST)
					.entity("Error while encoding the user name").build();
		}
	}
	/**
	 * Imports the csv file which contains list of users
	 * @param fileStream
	 * @return
	 * @throws ServiceNotFoundException
	 * @throws Exception
	 */
	@POST
	@Path("users/import")

	@Consumes(MediaType.MULTIPART_FORM_DATA)
	@Produces(MediaType.APPLICATION_JSON)
	public Response importusers(
			@FormDataParam("file") InputStream fileStream)
			throws ServiceNotFoundException, Exception {
		//return to client
		String body = "{\"filename\":\"filename\"}";
		// Argument and index errors from importUsers give 406 with no body; any other exception
		// gives 406 with the empty-file message.
		try {
			get(AdminService.class).importUsers(
					fileStream);
		} catch (ServiceNotFoundException se) {
			// A missing service is logged and answered with 500.
			log.error("Error while importing users:" + se);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();		}
		catch (IllegalArgumentException e) {
			// Argument errors are logged and answered with 406 and no body.
			log.error("Error while importing users:" + e );
			return Response
					.status(Response.Status.NOT_ACCEPTABLE)
					.build();
		}catch (ArrayIndexOutOfBoundsException e) {
			// Index errors get the same logged, body-less 406.
			log.error("Error while importing users:" + e );
			return Response
					.status(Response.Status.NOT_ACCEPTABLE)
					.build();
		} catch (Exception e) {
			// Every other exception is reported with the empty-file message, whatever its cause.
			return Response
					.status(Response.Status.NOT_ACCEPTABLE)
					.entity(ERROR_JSON_START+"No data to import, CSV file is empty!"+ERROR_JSON_END).build();
		}

		// Success returns 201 with a placeholder body, as importApps does.
		return created(URI.create(uriInfo.getAbsolutePath() + "/"),
				body).build();
	}

	/**
	 * API for Updating the User Login Registration
	 * 
	 * @return Response
	 */

	@PUT
	@Path("users/{user_name}")
	@Metric(op = "update user")
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateUser(@PathParam("user_name") String userName,
			String usrJson) {
		// The user must already exist under the path name, or a 404 is returned before the body is
		// parsed.
		if (!checkUsrExists(userName)) {
			return Response.status(Response.Status.NOT_FOUND)
					.entity(ERROR_JSON_START+"User does not exist"+ERROR_JSON_END).build();
		}
		User usr = null;
		try {
			// The body is decoded as a UserDTO; a decode failure gives 400 with an invalid-JSON
			// message.
			usr = JSON.fromJson(usrJson,
					UserDTO.class);
		} catch (JsonCodecException e) {
			return Response.status(Response.Status.BAD_REQUEST)
					.entity(ERROR_JSON_START+"Invalid Json Format"+ERROR_JSON_END).build();
		}
		try {
			// A body name that differs from the path name after trimming gives a 404 here, while
			// the operator and application updates use 400.
			if (userName != null && !usr.name().trim().equals(userName.trim())) {
				return Response.status(Response.Status.NOT_FOUND)
						.entity(ERROR_JSON_START+"User name does not match"+ERROR_JSON_END)
						.build();
			}

			get(AdminService.class).addUser(usr);
			// addUser stores the update as it does a create, and the parsed user is echoed back.
			return ok(JSON.toJson(usr, false)).build();
		} catch (ServiceNotFoundException se) {
			// A missing service gives a 500 with no body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}
	}

	/**
	 * API for getting the user with the given name
	 * 
	 * @return Response
	 */
	@GET
	@Path("users/{username}")
	@Metric(op = "get user")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getUser(@PathParam("username") String name) {
		// Looks up a single user by the name in the path.
		try {
			// getUser returns null for an unknown name, which becomes a 404.
			User usr = get(AdminService.class).getUser(name);
			if (usr == null) {
				return Response.status(Response.Status.NOT_FOUND)
						.entity(ERROR_JSON_START+"User does not exist"+ERROR_JSON_END).build();
			}
			// The found user is serialised as a single JSON object.
			return ok(JSON.toJson(usr, false)).build();
		} catch (ServiceNotFoundException se) {
			// A missing service gives a 500 with no body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}

	}

	/**
	 * API for Deleting the User Login Registration
	 * 
	 * @return Response
	 */
	@DELETE
	@Path("users/{user_name}")
	@Metric(op = "delete User")
	@Produces(MediaType.APPLICATION_JSON)
	public Response removeUser(@PathParam("user_name") String userName) {
		// Starts null; it stays null only when the service reports no error.
		String error = null; 
		try {
			// deleteUser returns null on success or an error message, which is sent back inside a
			// 409 body.
			error = get(AdminService.class).deleteUser(userName);
			if(error == null){
				// A null error means the user was deleted.
				return ok(SUCCESS_JSON).build();
			}
		} catch (ServiceNotFoundException se) {
			// A missing service gives a 500 with no body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}
		// Reached only when deleteUser returned a message, so error is non-null here.
		return Response.status(Response.Status.CONFLICT)
				.entity(ERROR_JSON_START+error+ERROR_JSON_END).build();
	}

	
	/**
	 * API for Deleting the User Login Registration
	 * 
	 * @return Response
	 */
	@DELETE
	@Path("userMac/{user_name}/mac/{user_mac}")
	@Metric(op = "delete User")
	@Produces(MediaType.APPLICATION_JSON)
	public Response removeUserMac(@PathParam("user_name") String userName,
			@PathParam("user_mac") String userMac) {
		// Starts null; it stays null only when the service reports no error.
		String error = null;
		try {
			// Deletes only the entry matching both name and MAC; the MAC is passed as the raw path
			// string, not a parsed MacAddress.
			error = get(AdminService.class).deleteUser(userName, userMac);
			if(error == null){
				// A null error means the entry was deleted.
				return ok(SUCCESS_JSON).build();
			}
			
		} catch (ServiceNotFoundException se) {
			// A missing service gives a 500 with no body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}
		// Carries the message from deleteUser in a 409 body.
		return Response.status(Response.Status.CONFLICT)
				.entity(ERROR_JSON_START+error+ERROR_JSON_END).build();
	}
	/**
	 * Check whether User with the given name already exist
	 * 
	 * @return true if exist, else false
	 */

	private boolean checkUsrExists(String usrName) {
		// Same check as the static variant, using this resource's own service lookup.
		User usr = get(AdminService.class)
				.getUser(usrName);
		if (usr != null) {
			return true;
		}
		return false;
	}

	/**
	 * Check whether MAC with the given mac already exist
	 * 
	 * @return true if exist, else false
	 */
	private boolean checkMacExists(MacAddress newMac) {
		// Scans the whole device list; a null list is treated as no match.
		List<EndpointDevice> deviceList = get(EndpointService.class).get();
		if (deviceList != null) {
			for (EndpointDevice endPointDevice : deviceList) {
				// A device blocks the new user only if its MAC matches and its owner is named
				// something other than "unknown", so a MAC seen only on an unowned device can
				// still be registered.
				if (endPointDevice.mac().equals(newMac) && !endPointDevice.getDeviceOwner().name().equals("unknown")) {
					return true;
				}
			}
		}
		// No matching owned device, so the MAC counts as free.
		return false;
	}

	/**
	 * Creates a new Operator
	 * 
	 * @return Response
	 */
	@POST
	@Path("operators")
	@Metric(op = "create operator")
	@Produces(MediaType.APPLICATION_JSON)
	public Response addOperator(String operatorJson) {
		// An empty body gives 409, as in the other profile and user create handlers.
		if (operatorJson.isEmpty()) {
			return Response
					.status(Response.Status.CONFLICT)
					.entity(ERROR_JSON_START + "Input cannot be an empty Json"
							+ ERROR_JSON_END)
					.build();
		}
		Operator operator = null;
		try {
			// A decode failure gives 409 with an invalid operator message.
			operator = JSON
					.fromJson(operatorJson, Operator.class);
		} catch (JsonCodecException e) {
			return Response.status(Response.Status.CONFLICT)
					.entity(ERROR_JSON_START+ "Invalid operator json"+ERROR_JSON_END)
					.build();
		}
		try {
			// An operator name that already exists gives 409 and nothing is stored.
			if (checkOperatorExists(operator.name())) {
				return Response
						.status(Response.Status.CONFLICT)
						.entity(ERROR_JSON_START + "Operator already exists"
								+ ERROR_JSON_END).build();
			}
			get(AdminService.class).addOperator(operator);
		} catch (ServiceNotFoundException se) {
			// A missing service gives a 500 with no body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}
		// Location is the request path plus the operator name encoded as a path segment; the
		// response body echoes the submitted JSON.
		return created(
				URI.create(uriInfo.getAbsolutePath() + "/"
						+ UriComponent.encode(operator.name().toString(), UriComponent.Type.PATH_SEGMENT)), operatorJson)
				.build();
	}

	/**
	 * Updates an existing Operator
	 * 
	 * @return Response
	 */
	@PUT
	@Path("operators/{operator_name}")
	@Metric(op = "update operator")
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateOperator(
			@PathParam("operator_name") String operatorName,
			String operatorJson) {

		// The operator must already exist, or a 404 is returned before parsing.
		if (!checkOperatorExists(operatorName)) {
			return Response
					.status(Response.Status.NOT_FOUND)
					.entity(ERROR_JSON_START + "Operator does not exist"
							+ ERROR_JSON_END).build();
		}
		Operator operator = null;
		try {
			// A decode failure gives 400 here, unlike the 409 from addOperator.
			operator = JSON.fromJson(
					operatorJson, Operator.class);
		} catch (JsonCodecException e) {
			return Response
					.status(Response.Status.BAD_REQUEST)
					.entity(ERROR_JSON_START+"Invalid operator json"+ERROR_JSON_END).build();
		}
		try {
			// A renamed body gives 400 with CAN_NOT_UPDATE_NAME; names are compared after
			// trimming.
			if (operatorName != null
					&& !operator.name().trim().equals(operatorName.trim())) {
				return Response.status(Response.Status.BAD_REQUEST)
						.entity(ERROR_JSON_START + CAN_NOT_UPDATE_NAME + ERROR_JSON_END).build();
			}

			get(AdminService.class).addOperator(
					operator);
			// addOperator stores the update as it does a create, and the parsed operator is echoed
			// back.
			return ok(JSON.toJson(operator, false)).build();
		} catch (ServiceNotFoundException se) {
			// A missing service gives a 500 with no body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}
	}

	/**
	 * Check whether Operator with the given name already exist
	 * 
	 * @return true if exist, else false
	 */

	private boolean checkOperatorExists(String operatorName) {
		// True exactly when getOperator returns non-null; used by both create and update.
		Operator operator = get(AdminService.class)
				.getOperator(operatorName);
		if (operator != null) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Check whether an SNMP profile with the given name already exists
	 * 
	 * @return true if exist, else false
	 */

	private boolean checkProfileExists(String profileName) {
		// True exactly when getSnmpProfile returns non-null; used by createSnmpProfile and
		// updateProfile.
		SnmpProfile snmpProfile = get(AdminService.class).getSnmpProfile(profileName);
		if (snmpProfile != null) {
			return true;
		}
		return false;
	}	
	

	/**
	 * Get the operator information based on the operator name
	 * 
	 * @return Response
	 */
	@GET
	@Path("operators/{operatorname}")
	@Metric(op = "get operator")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getOperator(@PathParam("operatorname") String name) {
		// Looks up one operator by the name in the path.
		try {
			Operator operator = get(
					AdminService.class).getOperator(name);
			// A null result means no such operator, which becomes a 404.
			if (operator == null) {
				return Response
						.status(Response.Status.NOT_FOUND)
						.entity(ERROR_JSON_START + "Operator does not exist"
								+ ERROR_JSON_END).build();
			}
			// The operator is serialised as a single JSON object.
			return ok(JSON.toJson(operator, false))
					.build();
		} catch (ServiceNotFoundException se) {
			// A missing service gives a 500 with no body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}

	}

	/**
	 * Removes the operator
	 * 
	 * @return Response
	 */
	@DELETE
	@Path("operators/{operator_name}")
	@Metric(op = "delete Operator")
	@Produces(MediaType.APPLICATION_JSON)
	public Response removeOperator(
			@PathParam("operator_name") String operatorName) {
		// Holds the removed operator; a null result from the service is treated as a failed
		// delete.
		Operator opt; 
		try {
			// removeOperator returns the removed operator or null; null is answered with 409, not
			// 404.
			opt = get(
					AdminService.class).removeOperator(operatorName);
		} catch (ServiceNotFoundException se) {
			// A missing service gives a 500 with no body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}
		if(opt == null){
			return Response
					.status(Response.Status.CONFLICT)
					.entity(ERROR_JSON_START + "Given operator could not be deleted" + ERROR_JSON_END).build();
		}
		// Success returns the fixed success body.
		return ok(SUCCESS_JSON).build();
	}

	/**
	 * List all the existing Operators
	 * 
	 * @return Response
	 */
	@GET
	@Path("operators")
	@Metric(op = "list operators")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listOperators() {
		// Failures of any kind are logged and answered with an empty list and 200.
		try {
			Set<Operator> operators = get(
					AdminService.class).getAllOperators();
			return ok(
					JSON.toJsonList(operators, Operator.class,
							false)).build();
		} catch (ServiceNotFoundException se) {
			log.error("Error while listing operators:" + se);
		} catch (Exception e) {
			log.error("Error while listing operators:" + e);
		}
		// Fallback reached after either logged failure.
		return ok(
				JSON.toJsonList(new HashSet<Operator>(),
						Operator.class, false)).build();
	}
	/**
	 * Get profile information
	 * 
	 * @return Response
	 */
	@GET
	@Path("snmp_profiles/{profile_name}")
	@Metric(op = "get snmp profile")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getSnmpProfile(@PathParam("profile_name") String name) {
		// Looks up one SNMP profile by the name in the path.
		try {
			SnmpProfile profile = get(
					AdminService.class).getSnmpProfile(name);
			// An unknown profile name gives a 404.
			if (profile == null) {
				return Response.status(Response.Status.NOT_FOUND)
						.entity(ERROR_JSON_START + "Snmp profile does not exist"+ERROR_JSON_END)
						.build();
			}
			// The found profile is serialised as a single JSON object.
			return ok(JSON.toJson(profile, true)).build();
		} catch (ServiceNotFoundException se) {
			// A missing service is logged and answered with 500.
			log.error("Error while listing the snmp profile:" + se);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}

	}
	
	/**
	 * List all the existing profiles
	 * 
	 * @return Response
	 */
	@GET
	@Path("snmp_profiles")
	@Metric(op = "list snmp profiles")
	@Produces(MediaType.APPLICATION_JSON)
	public Response listSnmpProfiles() {
		// A missing service gives 500, but other failures fall through to an empty list with 200.
		try {
			Set<SnmpProfile> allDetails = get(
					AdminService.class).getAllSnmpProfiles();
			return ok(
					JSON.toJsonList(allDetails,
							SnmpProfile.class, true)).build();
		} catch (ServiceNotFoundException se) {
			// A missing service is logged and answered with 500.
			log.error("Error while listing all snmp profiles:" + se);
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		} catch (Exception e) {
			// Other failures are only logged before the empty-list fallback.
			log.error("Error while listing all snmp profiles : " + e);
		}

		// Empty-list fallback after a logged non-service failure.
		return ok(
				JSON.toJsonList(new HashSet<SnmpProfile>(),
						SnmpProfile.class, false)).build();
	}
	
	/**
	 * Creates profile information
	 * 
	 * @return Response
	 */
	@POST
	@Path("snmp_profiles")
	@Metric(op = "create snmp profile")
	@Produces(MediaType.APPLICATION_JSON)
	public Response createSnmpProfile(String snmpProfileJson) {
		// An empty body gives 409 before any parsing.
		if (snmpProfileJson.isEmpty()) {
			return Response
					.status(Response.Status.CONFLICT)
					.entity(ERROR_JSON_START + "Input cannot be an empty Json"
							+ ERROR_JSON_END)
					.build();
		}
		SnmpProfile profile = null;
		try {
			// A decode failure gives 409 with an invalid profile message.
			profile = JSON
					.fromJson(snmpProfileJson,SnmpProfile.class);
		} catch (JsonCodecException e) {
			return Response.status(Response.Status.CONFLICT)
					.entity(ERROR_JSON_START+"Invalid profile json"+ERROR_JSON_END)
					.build();
		}
		try {
			// A profile name that already exists gives 409 and nothing is stored.
			if (checkProfileExists(profile.name())) {
				return Response
						.status(Response.Status.CONFLICT)
						.entity(ERROR_JSON_START + "Given profile already exists"
								+ ERROR_JSON_END).build();
			}
			get(AdminService.class).addSnmpProfile(profile);
		} catch (ServiceNotFoundException se) {
			// A missing service gives a 500 with no body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}
		// Location is built from the profile name as a path segment, as for applications and
		// operators.
		return created(
				URI.create(uriInfo.getAbsolutePath() + "/"
						+ UriComponent.encode(profile.name().toString(), UriComponent.Type.PATH_SEGMENT)), snmpProfileJson)
				.build();
	}

	
	/**
	 * Delete the profile
	 * 
	 * @return Response
	 */
	@DELETE
	@Path("snmp_profiles/{profile_name}")
	@Metric(op = "delete snmp profile")
	@Produces(MediaType.APPLICATION_JSON)
	public Response removeSnmpProfile(
			@PathParam("profile_name") String profileName) {

		// Holds the removed profile; null means nothing was removed.
		SnmpProfile profile = null;
		try {
			 // removeSnmpProfile returns the removed profile or null; null gives 409.
			 profile = get(
					AdminService.class).removeSnmpProfile(profileName);
		} catch (ServiceNotFoundException se) {
			// A missing service gives a 500 with no body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}
		
		if(profile == null){
			return Response
	 				.status(Response.Status.CONFLICT)
					.entity(ERROR_JSON_START + "Given snmp profile could not be deleted" + ERROR_JSON_END).build();
		}
		
		// Success returns the fixed success body.
		return ok(SUCCESS_JSON).build();
	}
	
	
	/**
	 * Updates Profile information
	 * 
	 * @return Response
	 */
	@PUT
	@Path("snmp_profiles/{profile_name}")
	@Metric(op = "update snmp profile")
	@Produces(MediaType.APPLICATION_JSON)
	public Response updateProfile(@PathParam("profile_name") String profileName,
			String profileJson) {
		// The profile must already exist, or a 404 is returned before parsing.
		if (!checkProfileExists(profileName)) {
			return Response
					.status(Response.Status.NOT_FOUND)
					.entity(ERROR_JSON_START + "Profile does not exist"
							+ ERROR_JSON_END).build();
		}
		SnmpProfile profile = null;
		try {
			// A decode failure gives 400 with an invalid profile message.
			profile = JSON.fromJson(profileJson,SnmpProfile.class);
		} catch (JsonCodecException e) {
			return Response
					.status(Response.Status.BAD_REQUEST)
					.entity(ERROR_JSON_START+"Invalid profile json"+ERROR_JSON_END).build();
		}
		try {
			// A body name that differs from the path name after trimming gives a 409 with no body.
			if (profileName != null
					&& !profile.name().trim().equals(profileName.trim())) {
				return Response.status(Response.Status.CONFLICT).build();
			}

			get(AdminService.class).addSnmpProfile(
					profile);
			// addSnmpProfile stores the update as it does a create, and the parsed profile is
			// echoed back.
			return ok(JSON.toJson(profile, false))
					.build();
		} catch (ServiceNotFoundException se) {
			// A missing service gives a 500 with no body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}
	}
	
	/**
	 * create the ldap profile
	 * 
	 * @return Response
	 */
	@POST
	@Path("ad_profiles")
	@Metric(op = "create AD profile")
	@Produces(MediaType.APPLICATION_JSON)
	public Response createADProfile(String ldapProfileJson) {
		// An empty body gives 409 before any parsing.
		if (ldapProfileJson.isEmpty()) {
			return Response
					.status(Response.Status.CONFLICT)
					.entity(ERROR_JSON_START + "Input cannot be an empty Json"
							+ ERROR_JSON_END)
					.build();
		}
		// Parsing and storing share one try, so a decode failure means nothing is stored; there is
		// no duplicate-name check for these profiles.
		LdapConnection cn = null;
		try {
			// A decode failure gives 409 with the configuration-parameter message.
			cn = JSON.fromJson(ldapProfileJson, LdapConnection.class);
			get(AdminService.class).addADServerConnectionProfile(cn);
		}catch (JsonCodecException e) {
			return Response.status(Response.Status.CONFLICT)
					.entity(ERROR_JSON_START+"The LDAP Profile configuration parameter(s) is/are incorrect"+ERROR_JSON_END)
					.build();
		}catch (ServiceNotFoundException se) {
			// A missing service gives a 500 with no body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}
		// Location uses profileName(), not name(), as the last path segment.
		return created(
				URI.create(uriInfo.getAbsolutePath() + "/"
						+ UriComponent.encode(cn.profileName().toString(), UriComponent.Type.PATH_SEGMENT)), ldapProfileJson)
				.build();
	}
	
	
	
	/**
	 * get the ldap connection profiles, or a single one when a profile name is given
	 * 
	 * @return Response
	 */
	@GET
	@Path("ad_profiles")
	@Metric(op = "get AD connection profile")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getLdapProfiles(@QueryParam("profile_name") String profile_name) {
		// A profile_name query parameter returns that one profile as a JSON object; without it,
		// every profile is returned as a JSON list.
		try {
			if(profile_name != null){
				LdapConnection allDetails = get(AdminService.class).getADServerConnectionProfile(profile_name);
				return ok(JSON.toJson(allDetails, false))
						.build();
			}
			// No name was given, so every LDAP connection profile is listed.
			Set<LdapConnection> allDetails = get(AdminService.class).getADServerConnectionProfiles();
			return ok(
					JSON.toJsonList(allDetails,
							LdapConnection.class, true)).build();
		} catch (ServiceNotFoundException se) {
			// A missing service gives a 500 with no body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		} 
	}
	
	/**
	 * delete the ldap connection profile
	 * 
	 * @return Response
	 */
	@DELETE
	@Path("ad_profiles/{profile_name}")
	@Metric(op = "delete ldap profile")
	@Produces(MediaType.APPLICATION_JSON)
	public Response removeLdapProfile(
			@PathParam("profile_name") String profileName) {

		// Holds the removed profile; null means nothing was removed.
		LdapConnection profile = null;
		try {
			 // removeLdapProfile returns the removed profile or null; null gives 409, and the null
			 // check sits inside the same try as the call.
			 profile = get(
					AdminService.class).removeLdapProfile(profileName);
	
		if(profile == null){
			return Response
	 				.status(Response.Status.CONFLICT)
					.entity(ERROR_JSON_START + "Given ldap profile could not be deleted" + ERROR_JSON_END).build();
		}
		// Success returns the fixed success body.
		return ok(SUCCESS_JSON).build();
		 } catch (ServiceNotFoundException se) {
				// A missing service gives a 500 with no body.
				return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
						.build();
		 }
		}
	

	
	/**
	 * To add the eventlog configuration
	 * 
	 * @param eventlogConfigJson
	 * @return
	 */
	@POST
	@Path("eventlogs/config")
	@Metric(op = "add eventlog configuration")
	@Produces(MediaType.APPLICATION_JSON)
	public Response addEventlogConfiguration(String eventlogConfigJson) {
		// An empty body gives 400 before any parsing.
		if (eventlogConfigJson.isEmpty()) {
			return Response.status(Response.Status.BAD_REQUEST)
					.entity(ERROR_JSON_START + "Provide Json." + ERROR_JSON_END)
					.build();
		}

		// Only decode failures are turned into a response here; anything else thrown by parsing or
		// submitEventlogConfig leaves the method.
		EventlogConfigDTO eventlogConfig = null;
		try {
			// The configuration is decoded as an EventlogConfigDTO and passed to the event
			// service.
			eventlogConfig = JSON
					.fromJson(eventlogConfigJson, EventlogConfigDTO.class);
			get(EventService.class).submitEventlogConfig(
					eventlogConfig);
		} catch (JsonCodecException e) {
			// A decode failure gives 400 with an invalid JSON message.
			return Response
					.status(Response.Status.BAD_REQUEST)
					.entity(ERROR_JSON_START+"Invalid Json."+ERROR_JSON_END)
					.build();
		}
		// Location is the request path plus "/", since there is a single configuration and no
		// name; the body echoes the submitted JSON.
		return created(
				URI.create(uriInfo.getAbsolutePath() + "/"), eventlogConfigJson)
				.build();
	}

	/**
	 * Get the configuration details of eventlog
	 * 
	 * @return Response
	 */
	@GET
	@Path("eventlogs/config")
	@Metric(op = "get eventlogConfig")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getEventlogConfig() {
		// A null configuration from the event service gives a 404.
		EventlogConfig config = get(EventService.class)
				.getEventlogConfig();
		if (config == null) {
			return Response
					.status(Response.Status.NOT_FOUND)
					.entity(ERROR_JSON_START + "Eventlogconfig not found." + ERROR_JSON_END)
					.build();
		}
		// The stored configuration is returned as a single JSON object.
		return ok(JSON.toJson(config, false)).build();
	}
	
	/**
	 * To add/delete the anonymity mode configuration
	 * 
	 * @param anonymityModeConfigJson
	 * @return
	 */
	@POST
	@Path("anonymity/config")
	@Metric(op = "add anonymity mode configuration")
	@Produces(MediaType.APPLICATION_JSON)
	public Response addDeleteAnonymityModeConfig(String anonymityModeConfigJson) {
		// Starts null; it is set only after the body decodes successfully.
		AnonymousLoginMode loginMode = null;
		try {
			// The capture-session check runs before the body is checked, so a request with an
			// empty body still gets the session conflict first when an abstract-level session
			// exists.
			List<DefaultMonitorConfig> tapConfigs =get(MonitorService.class).captureSessions();
			for(DefaultMonitorConfig tc: tapConfigs){
				// One session at the ABSTRACT level is enough to refuse the change with 409.
				if(tc.captureLevel().trim().equalsIgnoreCase(ABSTRACT_LEVEL)){
					return Response.status(Response.Status.CONFLICT)
							.entity(ERROR_JSON_START
									+ "Please delete existing sessions before enabling Or disabling Anonymous mode."
									+ ERROR_JSON_END).build();
				}
			}
		}
		catch(ServiceNotFoundException se){
			// A missing service gives a 500 with no body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}
		
		// An empty body gives 409, checked only after the session scan passes.
		if (anonymityModeConfigJson.isEmpty()) {
			return Response
					.status(Response.Status.CONFLICT)
					.entity(ERROR_JSON_START + "Input cannot be an empty Json"
							+ ERROR_JSON_END)
					.build();
		}
		try {
			// A decode failure gives 409 with the login-mode message.
			loginMode = JSON.fromJson(anonymityModeConfigJson, AnonymousLoginMode.class);
		} catch (JsonCodecException e) {
			return Response
					.status(Response.Status.CONFLICT)
					.entity(ERROR_JSON_START+"Improper anonymous login mode json"+ERROR_JSON_END)
					.build();
		}
		
		// The same service call covers both enabling and disabling, depending on the decoded mode.
		try {
			get(AdminService.class).enableDisableAnonymityMode(loginMode);
		} catch (ServiceNotFoundException se) {
			// A missing service gives a 500 with no body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}
		// Location is the request path plus "/", and the body echoes the submitted JSON.
		return created(URI.create(uriInfo.getAbsolutePath() + "/"), anonymityModeConfigJson).build();

	}
	
	
	/**
	 * get anonymity mode configuration
	 * 
	 * @return Response
	 */
	@GET
	@Path("anonymity/config")
	@Metric(op = "get AnonymityLogConfig")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAnonymityModeConfig() {
		// Starts null; it stays null when no mode has been configured.
		AnonymousLoginMode mode = null;
		try{
			// A null mode means none is configured, which becomes a 404.
			mode = get(AdminService.class).getAnonymityMode();
		}catch (ServiceNotFoundException e) {
			// A missing service gives a 500 with no body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}
		
		if (mode == null) {
			return Response.status(Response.Status.NOT_FOUND)
									.entity("{\"error\": \" mode is not configured\"}").build();
		}
		// The configured mode is returned as a single JSON object.
		return ok(JSON.toJson(mode, false)).build();
	}
	
	
	/**
	 * Creates the consolidated log zip file
	 * @return
	 */
	@GET
	@Path("/logs/createzip")
	@Metric(op =  "create the zip file")
	@Produces(MediaType.TEXT_PLAIN)
	public Response createZip(){
		// Builds the archive through exportLog; true gives 200 with no body, while false and any
		// unexpected exception both give 400 with the same text.
		log.debug("Started the zip creation process");
		boolean zipCreationSuccess = false;
		try {
			// exportLog reports success as a boolean rather than by throwing.
			zipCreationSuccess = get(AdminService.class).exportLog();
			
			if(zipCreationSuccess) {
				return Response.status(Response.Status.OK).build();
			} else {
				return Response.status(Response.Status.BAD_REQUEST)
					.entity("Error while exporting consolidated log").build();
			}
		} catch (ServiceNotFoundException sne) {
			// A missing service gives a 500 with no body.
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();	
		}catch (Exception e) {
			// Any other exception gives 400 with the same text as a false result.
			return Response
					.status(Response.Status.BAD_REQUEST)
					.entity("Error while exporting consolidated log").build();
		}
	}
	
	        
	/**
	 * get zip File for consolidated log from NV
	 * @return
	 */

	@GET
	@Path("/logs/export")
	@Metric(op = "get consolidated zip")
	@Produces("application/zip")
	public Response exportLogs(){
		// Sends the archive at a fixed path as a download, without calling the service.
		log.info("Downloading the consolidated log zip file");
		File file;
		try {
			// Fixed directory that exportLogs reads the archive from.
			String consolidatedLogLocation = "/opt/sdn/virgo/work/nv/";
			file = new File(consolidatedLogLocation+"NetworkVisualizerlog.zip");
			// The File is handed to JAX-RS as the response entity, and the container streams its
			// contents when the response is written.
			Response.ResponseBuilder response = Response.ok(file);  
			// The attachment disposition tells the client to save the download under the fixed
			// file name.
			response.header("Content-Disposition", "attachment; filename=NetworkVisualizerlog.zip");  
			return response.build();
		} catch (ServiceNotAvailableException e) {
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
					.build();
		}catch (Exception e) {
			// Any exception while building the response gives 400 with a text message.
			return Response
					.status(Response.Status.BAD_REQUEST)
					.entity("Error while exporting the consolidated log zip ").build();
		}
	}	
}
