/*
 * Works out which projects of a distribution profile a subject may use. getAccessiblePrjIds reads
 * the profile's project IDs and loads each one's allowance setting as a ProjectAuthProfile. It
 * collects the first authorization group DN listed for the user in each ACL profile and asks a
 * CAPESService which of those groups the user belongs to. It then sorts every project with
 * checkPrivilege into an available-ACL, unavailable-ACL or non-ACL list. Connection settings come
 * from CAPESServiceUtil's profile, and the user DN and name come from the subject's "iceland"
 * SSOPrincipals; every method is static and keeps no state between calls.
 */
package jp.co.velralio.xgp.sdip.util;

import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticatedInfo;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingException;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.SSOPrincipal;
import jp.co.velralio.xgp.sdip.util.capes.CAPESConsts;
import jp.co.velralio.xgp.sdip.util.capes.CAPESService;
import jp.co.velralio.xgp.sdip.util.capes.CAPESServiceUtil;

public class ItemUtil
{
    /**
     * These three keys always appear in the map getAccessiblePrjIds returns, and they are also the
     * only values checkPrivilege returns.
     */
    public static final String      KEY_AVAILABLE_ACL_PROJECTS = "AVAILABLE_ACL_PROJECTS";
    public static final String      KEY_UNAVAILABLE_ACL_PROJECTS = "UNAVAILABLE_ACL_PROJECTS";
    public static final String      KEY_NON_ACL_PROJECTS = "NON_ACL_PROJECTS";
    public static final String      ALLOWANCE_ALLOW = "allow";

    public static Map getAccessiblePrjIds(Subject subject, String prfID)
                                                                        throws DistSettingException
    {
        // A null subject or profile ID fails here, before any configuration or directory access
        // happens.
        if(subject == null || prfID == null)
            throw new NullPointerException("subject or profileId is null.");
        AuthenticatedInfo authenticatedInfo = AuthenticatedInfo.retrieveInstance(subject);
        String cpassword = "";
        // Without authenticated info, or when decryption fails, cpassword stays an empty string
        // and the CAPESService is still created with it.
        if(authenticatedInfo != null)
            cpassword = decryptPassword(authenticatedInfo);
        Map capesProfile = CAPESServiceUtil.getCAPESProfile();
        String serverAddress = (String)capesProfile.get(CAPESConsts.SERVER);
        String serverPort = (String)capesProfile.get(CAPESConsts.PORT);
        Object useSSLStr = capesProfile.get(CAPESConsts.USE_SSL);
        // Only the exact string "1" turns SSL on. For example, "1" gives true, while "true", "0"
        // or a missing entry give false.
        boolean useSSL = "1".equals(useSSLStr);
        Set cred = subject.getPrincipals(SSOPrincipal.class);
        // This is the name of the first "iceland" principal in the set's iteration order, or "" if
        // there is none; it is passed as the password argument to getBelongingGroupList.
        String password = getIcelandPrincipalName(cred);
        Map icelandOptionalInfo = getIcelandOptionalInfo(cred);
        // These are null when no "iceland" principal supplies the key, and username is later used
        // as the lookup key in each profile's group map.
        String userdn = (String)icelandOptionalInfo.get("user.dn");
        String username = (String)icelandOptionalInfo.get("user.authname");
        List prjIDs = null;
        DistSettingUtil distSetting = DistSettingUtil.getInstance();
        try
        {
            prjIDs = distSetting.getProjectIDList(prfID);
        }
        catch(DistSettingException ex)
        {
            // The error is logged and then rethrown unchanged, so the caller sees the original
            // DistSettingException.
            SystemLog.writeError("", "", "ItemUtil", "getAccessiblePrjIds", 0, "Failed to get project IDs.");
            throw ex;
        }
        // A profile with no projects is reported as ITEM_NOT_EXIST instead of returning three
        // empty lists.
        if(prjIDs == null || prjIDs.isEmpty())
        {
            SystemLog.writeError("", "", "ItemUtil", "getAccessiblePrjIds", 0, "Failed to get project IDs: null or empty");
            throw new DistSettingException(DistSettingExceptionType.ITEM_NOT_EXIST);
        }
        List prjAuthProfiles = new ArrayList();
        String prjAuthDistSetting;
        for(Iterator iter = prjIDs.iterator(); iter.hasNext();)
        {
            prjAuthDistSetting = (String)iter.next();
            try
            {
                // A failure to load any single project's setting aborts the whole call, so no
                // partial classification is ever returned.
                prjAuthProfiles.add(distSetting.getAllowanceSetting(prjAuthDistSetting));
            }
            catch(DistSettingException ex)
            {
                SystemLog.writeError("", "", "ItemUtil", "getAccessiblePrjIds", 0, "Failed to get a allowance setting.");
                throw ex;
            }
        }

        List groupList = collectAuthGroups(username, prjAuthProfiles);
        CAPESService capesService = new CAPESService(serverAddress, serverPort, useSSL, null, cpassword, username);
        List availablgroups = null;
        try
        {
            availablgroups = capesService.getBelongingGroupList(userdn, password, groupList);
        }
        catch(NamingException ex)
        {
            // A NamingException is only logged. availablgroups then stays null, so checkPrivilege
            // marks every ACL project that lists this user as unavailable. Projects that do not
            // list the user are still decided by their allowance alone.
            SystemLog.writeError("", "", "ItemUtil", "getAccessiblePrjIds", 0, (new StringBuffer("Failed to check ACL (getBelongingGroupList): ")).append(ex.getMessage()).toString());
        }
        Map classifiedProjects = classifyProjects(username, availablgroups, prjAuthProfiles);
        SystemLog.writeDebug("", "", "ItemUtil", "getAccessiblePrjIds", 0, classifiedProjects.toString());
        return classifiedProjects;
    }

    private static String decryptPassword(final AuthenticatedInfo info)
    {
        try
        {
            try
            {
                // The password is read inside doPrivileged with a null AccessControlContext. run
                // declares only GeneralSecurityException, so the wrapped exception is unwrapped
                // and cast back to it.
                return (String)AccessController.doPrivileged(new PrivilegedExceptionAction() {

                    public final Object run()
                        throws GeneralSecurityException
                    {
                        return authInfo.getPassword(null);
                    }

                    private final AuthenticatedInfo authInfo = info;

                }, null);
            }
            catch(PrivilegedActionException pae)
            {
                throw (GeneralSecurityException)pae.getException();
            }
        }
        catch(GeneralSecurityException gse)
        {
            // A failure is logged at debug level only and yields an empty string, so the caller
            // carries on without a password.
            SystemLog.writeDebug("", (new StringBuffer("Failed to decrypt the password. The key may be incorrect. ")).append(gse.getMessage()).toString());

            return "";
        }
    }

    private static String getIcelandPrincipalName(Set cred)
    {
        String name = "";
        if(cred == null)
            return name;
        SSOPrincipal principal;
        // The set's iteration order decides which principal wins when several have system type
        // "iceland".
        for(Iterator iter = cred.iterator(); iter.hasNext();)
        {
            principal = (SSOPrincipal)iter.next();
            if("iceland".equals(principal.getSystemType()))
            {
                name = principal.getName();
                break;
            }
        }

        return name;
    }

    private static Map getIcelandOptionalInfo(Set cred)
    {
        Map optionalInfoMap = new HashMap();
        if(cred == null)
            return optionalInfoMap;
        SSOPrincipal principal;
        Map optionalInfo;
        // The optional info of every "iceland" principal is merged, and for a repeated key the
        // principal iterated last wins. A null cred or null optional info contributes nothing.
        for(Iterator iter = cred.iterator(); iter.hasNext();)
        {
            principal = (SSOPrincipal)iter.next();
            if(!"iceland".equals(principal.getSystemType()))
                continue;
            optionalInfo = principal.getOptionalInfo();
            if(optionalInfo == null)
                continue;
            optionalInfoMap.putAll(optionalInfo);
        }

        return optionalInfoMap;
    }

    private static List collectAuthGroups(String username, List prjAuthProfiles)
    {
        List groupList = new ArrayList();
        ProjectAuthProfile profile;
        Map profileAuthGroupDN;
        String authGroupDN;
        for(Iterator iter = prjAuthProfiles.iterator(); iter.hasNext();)
        {
            profile = (ProjectAuthProfile)iter.next();
            if(profile.hasACL())
            {
                profileAuthGroupDN = profile.getAuthGroupDN();
                // Only the first DN in the user's list is used, and the same rule is applied in
                // checkPrivilege, so both methods consider the same group.
                if(profileAuthGroupDN.containsKey(username) && !((List)profileAuthGroupDN.get(username)).isEmpty())
                {
                    authGroupDN = (String)((List)profileAuthGroupDN.get(username)).get(0);
                    // Duplicates are dropped, so two projects that name the same group add it only
                    // once. For example, ["cn=A"], ["cn=A"] and ["cn=B"] give [cn=A, cn=B].
                    if(!groupList.contains(authGroupDN))
                        groupList.add(authGroupDN);
                }
            }
        }

        return groupList;
    }

    private static Map classifyProjects(String username, List capableGroups, List profiles)
    {
        List availablePrjIDs = new ArrayList();
        List unavaPrjIDs = new ArrayList();
        List nonAclProjects = new ArrayList();
        ProjectAuthProfile oneofPrj;
        String prjID;
        // Each project lands in exactly one list, and the lists keep the order of the profile's
        // project IDs.
        for(Iterator iter = profiles.iterator(); iter.hasNext();)
        {
            oneofPrj = (ProjectAuthProfile)iter.next();
            String prjType = checkPrivilege(oneofPrj, username, capableGroups);
            prjID = oneofPrj.getProjectID();
            if(prjType.equals(KEY_AVAILABLE_ACL_PROJECTS))
                availablePrjIDs.add(prjID);
            else
            if(prjType.equals(KEY_UNAVAILABLE_ACL_PROJECTS))
                unavaPrjIDs.add(prjID);
            else
            if(prjType.equals(KEY_NON_ACL_PROJECTS))
                nonAclProjects.add(prjID);
        }

        // All three keys are put even when their lists are empty, so callers can read any key
        // without a null check.
        Map prjMap = new HashMap();
        prjMap.put(KEY_AVAILABLE_ACL_PROJECTS, availablePrjIDs);
        prjMap.put(KEY_UNAVAILABLE_ACL_PROJECTS, unavaPrjIDs);
        prjMap.put(KEY_NON_ACL_PROJECTS, nonAclProjects);
        return prjMap;
    }

    /**
     * Outcomes: no ACL gives non-ACL. User listed: "allow" plus membership, or non-"allow" without
     * membership, gives available. User not listed: "allow" gives unavailable, anything else
     * available. A null group list or a missing or null first DN gives unavailable.
     */
    public static String checkPrivilege(ProjectAuthProfile authProfile, String username, List capableGroups)
    {
        if(!authProfile.hasACL())
            return KEY_NON_ACL_PROJECTS;
        Map profileAuthGroupDN = authProfile.getAuthGroupDN();
        String profileAllowance = authProfile.getAllowance();
        String authGroupDN;
        if(profileAuthGroupDN.containsKey(username))
        {
            if(capableGroups == null)
                return KEY_UNAVAILABLE_ACL_PROJECTS;
            List authGroups = (List)profileAuthGroupDN.get(username);
            authGroupDN = authGroups.isEmpty() ? null : (String)authGroups.get(0);
            // Members of the group are permitted on "allow", non-members otherwise
            boolean isBelongingGroup = false;
            if(authGroupDN != null && capableGroups != null)
            {
                if(capableGroups.contains(authGroupDN))
                    isBelongingGroup = ALLOWANCE_ALLOW.equals(profileAllowance);
                else
                    isBelongingGroup = !ALLOWANCE_ALLOW.equals(profileAllowance);
            }
            return !(isBelongingGroup) ? KEY_UNAVAILABLE_ACL_PROJECTS : KEY_AVAILABLE_ACL_PROJECTS;
        }
        if(ALLOWANCE_ALLOW.equals(profileAllowance))
            return KEY_UNAVAILABLE_ACL_PROJECTS;
        else
            return KEY_AVAILABLE_ACL_PROJECTS;
    }

}
