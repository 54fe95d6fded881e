package com.hp.mvisor.ui.rs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.api.NotFoundException;
import com.hp.mvisor.adm.admin.AdminService;
import com.hp.mvisor.common.admin.LdapConnection;
import com.hp.sdn.rs.misc.ControllerResource;
import com.hp.util.json.JSON;

import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * Provides access to the active directory connection list.
 */
public class ADConnectSettingProvider {
     private static final String E_APP_NOT_FOUND = "not found";
     private static final String E_EMPTY_REQ = "Provide Json";
     private static final String PROFILES = "profiles"; 
     private static final String LDAP_PROFILE_NOT_FOUND = " given profile does not exists"; 
    
    /**
     * get the list of ldap connections
     * @param res ControllerResource
     * @return JSON list of the profiles
     */
    public static String list(ControllerResource res) {
        AdminService as = res.get(AdminService.class);
        Set<LdapConnection> cnSet = as.getADServerConnectionProfiles();
        // A null set and an empty set are both reported as not found, so callers never receive an
        // empty list.
        if (cnSet == null || cnSet.size() == 0) {
            throw new NotFoundException("Active directory connection profile not configured");
        }
        return JSON.toJsonList(cnSet, LdapConnection.class,true);

    }

    /**
     * Add active directory connection profile 
     * @param res controller resource
     * @param ADprofileJson profile
     */
    public static void create(ControllerResource res, String ADprofileJson) {
        // Only the empty string is rejected here; a null body reaches isEmpty() and throws
        // NullPointerException instead.
        if (ADprofileJson.isEmpty()) {
            throw new IllegalArgumentException(E_EMPTY_REQ);
        }
        ObjectMapper map = new ObjectMapper();
        JsonNode node = null;
        try {
            node = map.readTree(ADprofileJson);
        } catch (IOException e) {
            // A parse failure becomes IllegalArgumentException with the cause kept, and the
            // message repeats the whole request body.
            throw new IllegalArgumentException("Unable to parse " + ADprofileJson + ": " + e.getMessage(), e);
        }
        // Jackson's path() returns a MissingNode rather than null when "profiles" is absent, so
        // the check below needs no null test.
        JsonNode arrayNode = node.path(PROFILES);
        if (!arrayNode.isMissingNode()) {
            List<LdapConnection> cnProfiles = JSON.fromJsonList(ADprofileJson, LdapConnection.class);
            for (LdapConnection details : cnProfiles) {
                res.get(AdminService.class).addADServerConnectionProfile(details);
            }
        } else {
            // With no top-level "profiles" field, the whole body is read as one profile and added.
            LdapConnection cn = JSON.fromJson(ADprofileJson, LdapConnection.class);
            AdminService as = res.get(AdminService.class);
            as.addADServerConnectionProfile(cn);
        }
    }

    /** Get the profile by name from controller
      * @param adminResource controller resource
      * @param profile_name the profile name
      * @return the profile
      */
    public static Object getProfile(ControllerResource adminResource, String profile_name) {
        AdminService as = adminResource.get(AdminService.class);
        LdapConnection cn = as.getADServerConnectionProfile(profile_name);
        return JSON.toJson(cn,true);

    }
    
    /**
     * Delete Active directory profile
     * @param adminResource controller resource
     * @param profileName profilename
     */
    public static void delete(ControllerResource adminResource, String profileName) {
        AdminService as = adminResource.get(AdminService.class);
        // The removed profile comes back; null means no profile had that name, which is reported
        // as NotFoundException.
        LdapConnection profile = as.removeLdapProfile(profileName);
        if(profile == null) {
            throw new NotFoundException(profileName + LDAP_PROFILE_NOT_FOUND);
        }
    }
    
}
