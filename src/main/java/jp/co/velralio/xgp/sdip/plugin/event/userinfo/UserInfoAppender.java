package jp.co.velralio.xgp.sdip.plugin.event.userinfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamField;
import java.io.UnsupportedEncodingException;
import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.Principal;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticatedInfo;
import jp.co.velralio.xgp.common.authentication.ConfigurationManager;
import jp.co.velralio.xgp.common.authentication.DefaultAuthenticator;
import jp.co.velralio.xgp.common.authentication.DirectoryToolkit;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.ProfileManager;
import jp.co.velralio.xgp.common.authentication.SeedKey;
import jp.co.velralio.xgp.common.authentication.SubjectAgent;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.security.CryptUtil;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.SystemLog;

import org.apache.commons.codec.binary.Base64;

/**
 * Appends user information to the Subject an authentication profile is created and
 * authenticated by.
 * <P>
 * User's mail address and/or home directory, which is strictly associated to the user who is
 * identified by a given Subject, are retrieved and stored.
 */
public class UserInfoAppender {
    /**
     * Maps configuration parameter names to LDAPServer keys. The account and password entries
     * copied here are always overwritten at the end of createLdapParams, which sets the account to
     * a String[] and the password by auth mode.
     */
    private static final String[][] ldapParamMapping = new String[][] {
        {"param_LdapServerAddress", LDAPServer.LDAP_HOST},
        {"param_LdapServerPort", LDAPServer.LDAP_HOST_PORT},
        {"param_LdapAuthMethod", LDAPServer.LDAP_AUTH_MODE},
        {"param_username", LDAPServer.LDAP_AUTH_ACCOUNT},
        {"param_password", LDAPServer.LDAP_AUTH_PASSWD},
        {"param_LDAPServerType", LDAPServer.LDAP_CONNECTION_TYPE}
    };
    /**
     * Parameters stored encrypted as Strings. saveStringListParameter and saveMapListParameter
     * refuse to store these names, and the sync methods re-encrypt only these names.
     */
    private static final String[] encryptedParamNames = new String[] {
        "param_username",
        "param_password"
    };

    /**
     * Appends user information to the Subject.
     * <P>
     * @param subject a Subject that user information is not yet appended
     * @return a Subject that user information has been appended or the Subject passed
     * @exception NamingException which is thrown by LDAP related classes
     * @see AuthenticatedInfo
     * @see DirectoryToolkit
     */
    public static Subject appendUserInfo(Subject subject) throws NamingException {
        // The long setting is narrowed to int, so values above Integer.MAX_VALUE wrap and may
        // become negative, which the next check then replaces.
        int ldapConnTimeout = (int) getGlobalConfiguration().getLong("UserInfoAppender.ldapConnTimeout", 120000L);
        // Zero or negative timeouts, including wrapped ones, fall back to 120000 ms (two minutes).
        if (ldapConnTimeout <= 0) {
            ldapConnTimeout = 120000; // default LDAP connection timeout
        }
        return appendUserInfo(subject, ldapConnTimeout);
    }

    /**
     * Appends user information to the Subject.
     * <P>
     * @param subject a Subject that user information is not yet appended
     * @param ldapConnectionTimeout timeout value used to connect to the LDAP server (ms)
     * @return a Subject that user information has been appended or the Subject if no additional information is
     *         found
     * @exception NamingException which is thrown by LDAP related classes
     * @see AuthenticatedInfo
     * @see DirectoryToolkit
     */
    public static Subject appendUserInfo(Subject subject, int ldapConnectionTimeout) throws NamingException {
        // A null Subject yields null, not an exception; every later early return gives back the
        // Subject passed in, unchanged.
        if (subject == null) {
            SystemLog.writeDebug("", "", "UserInfoAppender", "appendUserInfo",
                    0, 0, "[UserInfoAppender] Subject is null.");
            return null;
        }

        final AuthenticatedInfo authInfo = AuthenticatedInfo.retrieveInstance(subject);
        if (authInfo == null) {
            return subject;
        }
        final String profileId = authInfo.getProfileId();
        if (profileId == null) {
            return subject;
        }

        final Profile mainProfile = ProfileManager.INSTANCE.getProfile(profileId);
        if (mainProfile == null) {
            return subject;
        }
        // Each auth type of the main profile names a child profile; only children with stored
        // configuration and param_SupplementInfo equal to "1" are queried.
        final String[] targetProfileIDs = mainProfile.getAuthTypes();
        final List userinfos = new ArrayList();
        for (int i = 0; i < targetProfileIDs.length; i++) {
            final String targetProfileID =
                ProfileUtil.getChildProfileId(profileId, targetProfileIDs[i]);
            if (!hasConfiguration(targetProfileID)) {
                continue;
            }
            // Passing a null key makes encrypted parameters decrypt with the default key, the same
            // key saveStringParameter encrypts with.
            final Map parameters = loadConfiguration(targetProfileID, null);
            if (!"1".equals((String) parameters.get("param_SupplementInfo"))) {
                continue;
            }
            // Row layout handed to DirectoryToolkit: [0] auth type, [1] mail address, [2] home
            // directory; unfound entries stay null.
            final String[] userinfo = new String[3];
            userinfo[0] = targetProfileIDs[i];
            final LDAPServer ldapserver = new LDAPServer();
            // init returns null when the connection fails; the row is still added, with null mail
            // and home entries.
            final String[] result = ldapserver.init(createLdapParams(
                    parameters, subject, targetProfileIDs[i], false));
            if (result != null) {
                final GlobalConfiguration gc = getGlobalConfiguration();
                final boolean useLoginUserPrincipalInSearch =
                    gc.getBoolean("userInfoAppender.useLoginUserPrincipalInSearch", false);
                String username = null;
                // With the flag on and login-user auth, search with the name init reports in
                // result[1]; if that is null, the authenticated user name is used instead.
                if (useLoginUserPrincipalInSearch && "ldapLoginUser".equals(
                        (String) parameters.get("param_LdapAuthMethod"))) {
                    username = result[1];
                }
                if (username == null) {
                    username = authInfo.getUserName();
                }
                // One array is reused for both lookups; its single slot is overwritten before the
                // home-folder search.
                final String[] atts = new String[1];
                //Retrieve mail address
                final String mailCondition = (String) parameters.get("param_SearchConditionMail");
                atts[0] = (String) parameters.get("param_MailAddressFormat");
                final String baseDN = (String) parameters.get("param_baseDN");
                final List mailAddress = ldapserver.retrieveAttributes(
                        username, baseDN, mailCondition, "^s", atts, ldapConnectionTimeout);
                //Retrieve home folder
                final String homeCondition = (String) parameters.get("param_HomefolderSearchCondition");
                atts[0] = (String) parameters.get("param_HomefolderAddressFormat");
                final List homeFolder = ldapserver.retrieveAttributes(
                        username, baseDN, homeCondition, "^s", atts, ldapConnectionTimeout);
                // Released only on the connected branch, after both lookups.
                ldapserver.release();
                // Exactly one match is accepted. Zero or several matches, or a null list, are
                // logged with count -1 for null, and the entry is left null.
                if (mailAddress != null && mailAddress.size() == 1) {
                    final Object objTmp1 = mailAddress.get(0);
                    if (objTmp1 instanceof String[]) {
                        final String[] atts2 = (String[]) objTmp1;
                        userinfo[1] = atts2[0];
                    }
                } else {
                    int tmpCount = -1;
                    if (mailAddress != null) {
                        tmpCount = mailAddress.size();
                    }
                    final Profile targetProfile =
                        ProfileManager.INSTANCE.getProfile(targetProfileID);
                    SystemLog.writeError(
                            "", "",
                            "UserInfoAppender",
                            "appendUserInfo",
                            0,
                            new StringBuffer().append(
                                    "[UserInfoAppender] The number of mail address ")
                            .append("retrieved from the specified LDAP Server is inappropriate. ").append(
                                    "Auth Profile ID [").append(targetProfileID).append(
                                    "], Auth Profile Name [").append(targetProfile.getDisplayName()).append(
                                    "], User name [").append(username).append("], Count [").append(tmpCount).append("]").toString());
                }

                // Same one-match rule as for the mail address.
                if (homeFolder != null && homeFolder.size() == 1) {
                    final Object objTmp1 = homeFolder.get(0);
                    if (objTmp1 instanceof String[]) {
                        final String[] atts2 = (String[]) objTmp1;
                        userinfo[2] = atts2[0];
                    }
                } else {
                    int tmpCount = -1;
                    if (homeFolder != null) {
                        tmpCount = homeFolder.size();
                    }
                    final Profile targetProfile =
                        ProfileManager.INSTANCE.getProfile(targetProfileID);
                    SystemLog.writeError(
                            "", "",
                            "UserInfoAppender",
                            "appendUserInfo",
                            0,
                            new StringBuffer().append(
                                    "[UserInfoAppender] The number of home directory ")
                            .append("retrieved from the specified LDAP Server is inappropriate. ").append(
                                    "Auth Profile ID [").append(targetProfileID).append(
                                    "], Auth Profile Name [").append(targetProfile.getDisplayName()).append(
                                    "], User name [").append(username).append("], Count [").append(tmpCount).append("]").toString());
                }
            } else {
                SystemLog
                .writeDebug(
                        "",
                        "",
                        "UserInfoAppender",
                        "appendUserInfo",
                        0,
                        0,
                        "[UserInfoAppender] Failed to connect to the LDAP server. Please check Send to Home Folder/Send to Me Settings in the Authenticaion Profile configuration screen.");
                userinfo[1] = null;
                userinfo[2] = null;
            }
            userinfos.add(userinfo);
        }

        // Stays null when no child profile qualified; appendUserInfoViaToolkit is still called
        // with null.
        String[][] users = null;
        if (userinfos.size() != 0) {
            // Copied into a fixed [n][3] array because the toolkit takes String[][], not a List.
            users = new String[userinfos.size()][3];
            for (int index = 0; index < userinfos.size(); index++) {
                final Object objTmp = userinfos.get(index);
                if (objTmp instanceof String[]) {
                    final String[] obj = (String[]) objTmp;
                    for (int secondIndex = 0; secondIndex < obj.length; secondIndex++) {
                        users[index][secondIndex] = obj[secondIndex];
                    }
                }
            }
        }

        Subject ret = null;
        try {
            // Any failure, not only NamingException, triggers one retry against a fresh Subject
            // from a DefaultAuthenticator login built from the original Subject.
            ret = appendUserInfoViaToolkit(subject, users);
        } catch (Throwable t) {
            try {
                final DefaultAuthenticator auth = new DefaultAuthenticator();
                ret = appendUserInfoViaToolkit(auth.login(SubjectAgent
                        .createObject(subject), null), users);
            } catch (NamingException e) {
                ret = null;
                SystemLog.writeDebug("", "", "UserInfoAppender",
                        "retrieveAttributes", 0, 0,
                        "[LDAPServer] Failed to retrieve user info.", e);
            } catch (Throwable tt) {
                SystemLog.writeDebug("", "", "UserInfoAppender",
                        "retrieveAttributes", 0, 0,
                        "[LDAPServer] Failed to retrieve user info.", tt);
                ret = null;
            }
        }
        // When both attempts fail, the caller gets the untouched original Subject, never null.
        if (ret == null) {
            return subject;
        }
        return ret;
    }

    /**
     * Re-encrypts the stored username and password of each authentication profile with a random key
     * before AdministratorTool compress and stores the serialized key as sync data.
     */
    public static void syncAtAdminToolCompressBefore() {
        final GlobalConfiguration gc = getGlobalConfiguration();
        // A leftover key from an earlier run is dropped first, so syncData never pairs with values
        // encrypted by another key.
        if (gc.containsKey("userInfoAppender.configuration.syncData")) {
            gc.clearProperty("userInfoAppender.configuration.syncData");
        }
        final String[] existingProfiles = gc.getKeys("userInfoAppender.configuration.ExistingProfiles");
        //create random key
        final SeedKey randomKey = new SeedKey();
        for (int i = 0; i < existingProfiles.length; i++) {
            final String profileID = gc.getString(existingProfiles[i]);
            final String controlledProfileID = new StringBuffer().append("userInfoAppender.configuration.").append(profileID).toString();

            for (int j = 0; j < encryptedParamNames.length; j++) {
                final String encryptedDataType = new StringBuffer().append(controlledProfileID).append(".dataType.").append(encryptedParamNames[j]).toString();
                final long type = gc.getLong(encryptedDataType, 0);
                String value = "";
                // Only type 1, a String parameter, is decrypted; other types still get an empty
                // string encrypted under the SYNC_ key.
                switch ((int) type) {
                    case 1:
                        //decrypt with the default key
                        final String keyForLoad = new StringBuffer().append(controlledProfileID).append(".value.").append(encryptedParamNames[j]).toString();
                        value = decryptString(gc.getString(keyForLoad, ""), null);
                        break;
                    default:
                        SystemLog.writeDebug("",
                                "",
                                "UserInfoAppender",
                                "syncAtAdminToolBefore",
                                0,
                                0,
                                "[UserInfoAppender] NOT SUPPORTED DATA TYPE.");
                        //other case
                        break;
                }
                // decryptString returns null on failure; an empty string is encrypted instead so
                // the SYNC_ entry always exists.
                if (value == null) {
                    value = "";
                }
                //encrypt with random key(aka seed key)
                final String encryptedValue = encryptString(value, randomKey);
                final String keyForSave = new StringBuffer().append(controlledProfileID)
                .append(".value.").append("SYNC_").append(encryptedParamNames[j]).toString();
                gc.setString(keyForSave, encryptedValue);

                final String profileKey = new StringBuffer().append("userInfoAppender.configuration.")
                .append("SYNC_ExistingProfiles.").append(profileID).toString();
                // Written once per parameter with the same value; it marks the profile as present
                // in the sync data. applySyncData deletes profiles lacking this marker.
                gc.setString(profileKey, profileID);
            }
        }

        // serializeKey returns null on I/O failure; then no syncData is written, and the receiving
        // side skips re-encryption.
        final String syncData = serializeKey(randomKey);
        if (syncData != null) {
            gc.setString("userInfoAppender.configuration.syncData", syncData);
        }
    }

    /**
     * Removes unnecessary entries at AdministratorTool the end of compress.
     */
    public static void syncAtAdminToolCompressAfter() {
        final GlobalConfiguration gc = getGlobalConfiguration();
        final String[] existingProfiles = gc.getKeys("userInfoAppender.configuration.ExistingProfiles");
        for (int i = 0; i < existingProfiles.length; i++) {
            final String profileID = gc.getString(existingProfiles[i]);
            final String controlledProfileID = new StringBuffer().append("userInfoAppender.configuration.").append(profileID).toString();

            for (int j = 0; j < encryptedParamNames.length; j++) {
                final String encryptedDataType = new StringBuffer().append(controlledProfileID).append(".dataType.").append(encryptedParamNames[j]).toString();
                final long type = gc.getLong(encryptedDataType, 0);
                switch ((int) type) {
                    // Only type 1 entries got SYNC_ values that this step removes; the profile
                    // marker and syncData are cleared regardless.
                    case 1:
                        final String keyForRemove = new StringBuffer().append(controlledProfileID).append(".value.").append("SYNC_").append(
                                encryptedParamNames[j]).toString();
                        gc.clearProperty(keyForRemove);
                        break;
                    default:
                        SystemLog.writeDebug("",
                                "",
                                "UserInfoAppender",
                                "syncAtAdminToolAfter",
                                0,
                                0,
                                "[UserInfoAppender] NOT SUPPORTED DATA TYPE.");
                        //other case
                        break;
                }
            }
            final String profileKey = new StringBuffer().append("userInfoAppender.configuration.").append("SYNC_ExistingProfiles.").append(profileID).toString();
            gc.clearProperty(profileKey);
        }
        gc.clearProperty("userInfoAppender.configuration.syncData");
    }

    /**
     * Removes unnecessary entries at Admin Tool the end of uncompress.
     */
    public static void syncAtAdminToolUncompressAfter() {
        final GlobalConfiguration gc = getGlobalConfiguration();
        final boolean isSecondary = gc.getBoolean("local.secondary.is-secondary-server", false);
        final boolean isLoadBalance = gc.getBoolean("local.load-balancing.is-load-balance-server", false);
        if (isSecondary || isLoadBalance) {
            applySyncData();
        }
    }

    /**
     * Removes unnecessary entries at Device the end of uncompress.
     */
    public static void syncAtDeviceUncompressAfter() {
        applySyncData();
    }

    /**
     * Resynchronizes entries and removes unnecessary synchronized entries.
     */
    private static void applySyncData() {
        final GlobalConfiguration gc = getGlobalConfiguration();
        // Read before any deletion, so the cleanup loop at the end sees every profile known on
        // entry.
        final String[] existingProfiles = gc.getKeys("userInfoAppender.configuration.ExistingProfiles");

        if (gc.containsKey("userInfoAppender.configuration.syncData")) {
            final String syncData = gc.getString("userInfoAppender.configuration.syncData", "");
            if (!"".equals(syncData)) {
                // deserializeKey may return null; decryptString then finds no matching key branch,
                // leaving the plaintext bytes null.
                final SeedKey randomKey = deserializeKey(syncData);

                for (int i = 0; i < existingProfiles.length; i++) {
                    final String profileID = gc.getString(existingProfiles[i]);
                    final String controlledProfileID = new StringBuffer().append("userInfoAppender.configuration.").append(profileID).toString();
                    for (int j = 0; j < encryptedParamNames.length; j++) {
                        final String encryptedKeyForRemove = new StringBuffer().append(controlledProfileID).append(".value.").append("SYNC_").append(encryptedParamNames[j]).toString();
                        // Profiles without a SYNC_ value, for example ones existing only locally,
                        // are skipped here and handled by the cleanup below.
                        if (gc.containsKey(encryptedKeyForRemove)) {
                            //if key for removing exists
                            final long type = gc.getLong(new StringBuffer().append(controlledProfileID).append(".dataType.").append(encryptedParamNames[j]).toString(), 0);
                            switch ((int) type) {
                                case 1:
                                    final String encryptedValue = gc.getString(encryptedKeyForRemove, "");
                                    // An empty SYNC_ value leaves the existing stored value as is;
                                    // the SYNC_ entry is still removed.
                                    if (!"".equals(encryptedValue)) {
                                        //decrypt with random key(aka seed key)
                                        final String decryptedValue = decryptString(encryptedValue, randomKey);
                                        //encrypt with the default key
                                        final String encryptedValueWithGlobalConfKey = encryptString(decryptedValue, null);
                                        // The old default-key value is cleared before the new one
                                        // is set under the same name.
                                        gc.clearProperty(new StringBuffer().append(controlledProfileID).append(".value.").append(encryptedParamNames[j]).toString());
                                        gc.setString(new StringBuffer().append(controlledProfileID).append(".value.").append(encryptedParamNames[j]).toString(), encryptedValueWithGlobalConfKey);
                                    }
                                    break;
                                default:
                                    SystemLog.writeDebug("",
                                            "",
                                            "UserInfoAppender",
                                            "syncAtDeviceAfter",
                                            0,
                                            0,
                                            "[UserInfoAppender] NOT SUPPORTED DATA TYPE.");
                                    //other case
                                    break;
                            }
                            //remove unnecessary entry
                            gc.clearProperty(new StringBuffer().append(controlledProfileID).append(".value.").append("SYNC_").append(encryptedParamNames[j]).toString());
                        }
                    }
                }
            } else {
                SystemLog.writeDebug("",
                        "",
                        "UserInfoAppender",
                        "hasConfiguration",
                        0,
                        0,
                        "[UserInfoAppender] SyncData is an empty string.");
            }

            // The key is cleared whether or not it was usable, so it is never applied twice.
            gc.clearProperty("userInfoAppender.configuration.syncData");
        }
        // Markers are collected and removed in the same pass; after this no SYNC_ExistingProfiles
        // entries remain.
        final String[] syncExistingProfiles = gc.getKeys("userInfoAppender.configuration.SYNC_ExistingProfiles");
        final List syncProfiles = new ArrayList();
        for (int i = 0; i < syncExistingProfiles.length; i++) {
            final String syncProfileID = gc.getString(syncExistingProfiles[i], null);
            if (syncProfileID != null) {
                syncProfiles.add(syncProfileID);
            }
            gc.clearProperty(syncExistingProfiles[i]);
        }

        for (int i = 0; i < existingProfiles.length; i++) {
            final String profileID = gc.getString(existingProfiles[i]);
            // With no markers at all, for example when the sender had no profiles or ran no sync,
            // every local profile is removed.
            if (!syncProfiles.contains(profileID)) {
                //remove unnecessary entries
                removeProfileEntries(profileID, gc);
            }
        }
    }

    /**
     * Indicates if a given authentication profile has configuration data.
     * <P>
     * When the given authProfileID is null, it is treated as not having configuration data.
     *
     * @param authProfileID ID of authentication profile to check if configuration data exists
     * @return true if the given authentication profile has configuration data otherwise false
     */
    public static boolean hasConfiguration(String authProfileID) {
        boolean hasConfig = false;
        if (authProfileID == null) {
            SystemLog.writeDebug("",
                    "",
                    "UserInfoAppender",
                    "hasConfiguration",
                    0,
                    0,
                    "[UserInfoAppender] Authentication profile ID is null.");
        } else {
            final GlobalConfiguration gc = getGlobalConfiguration();
            final String data =
                new StringBuffer().append("userInfoAppender.configuration.ExistingProfiles.")
                .append(authProfileID).toString();
            hasConfig = gc.containsKey(data);
        }
        return hasConfig;
    }

    /**
     * Saves configuration parameters of User Information Appender for an authentication profile.
     * <P>
     * When authProfileId or paramters are null, NullPointerException is thrown.
     *
     * @param authProfileId ID of Authentication profiles to save configuration parameters
     * @param parameters configuration parameters
     * @exception NullPointerException which is thrown when parameters or authProfileID is null
     *
     */
    public static void saveConfiguration(
            String authProfileId, Map parameters) {
        // Logged and then thrown, so callers see the NullPointerException the documentation
        // promises.
        if (parameters == null || authProfileId == null) {
            SystemLog.writeDebug("", "", "UserInfoAppender",
                    "saveConfiguration", 0, 0,
                    "[UserInfoAppender] parameters or authProfileID is null.");
            throw new NullPointerException("authProfile ID or paremters is null");
        }
        // The trailing dot matters: the save helpers append "value." or "dataType." directly,
        // giving userInfoAppender.configuration.<id>.value.<param>, the same name
        // loadParameterValue builds with ".value.".
        final String tmpPattern =
            new StringBuffer().append("userInfoAppender.configuration.").append(authProfileId).append(".").toString();
        final GlobalConfiguration gc = getGlobalConfiguration();
        final String dataID = new StringBuffer().append("userInfoAppender.configuration.ExistingProfiles.").append(authProfileId).toString();
        //check if data already exists or not
        if (gc.containsKey(dataID)) {
            deleteConfiguration(authProfileId);
        }

        final Iterator it = parameters.keySet().iterator();
        final List parameterIDs = new ArrayList();
        final List encryptedList = Arrays.asList(encryptedParamNames);
        // Values other than String or List are skipped silently and not listed in parameterID, so
        // they are never loaded back.
        while (it.hasNext()) {
            Object key = it.next();

            String param = (String) key;
            Object value = parameters.get(key);

            // Encryption is decided by name alone, whatever the value type.
            final boolean isEncryptedValue = encryptedList.contains(param);

            if (value instanceof String) {
                final String obj = (String) value;
                saveStringParameter(tmpPattern, param, obj,
                        isEncryptedValue, gc);
                // Recorded even when a List helper refused to store the value; loading such a
                // parameter finds no value entry and yields null.
                parameterIDs.add(param);
            } else if (value instanceof List) {
                final List obj = (List) value;
                saveListParameter(tmpPattern, param, obj,
                        isEncryptedValue, gc);
                parameterIDs.add(param);
            }
        }
        //store the IDs of the processed parameters
        final String parameterData =
            new StringBuffer().append(tmpPattern).append("parameterID").toString();
        final String[] ids = (String[]) parameterIDs.toArray(new String[0]);
        // parameterID is the index loadConfiguration walks; a parameter absent from it is never
        // loaded.
        gc.setStringArray(parameterData, ids);
        // Written last, so hasConfiguration is true only after all values are stored.
        gc.setString(dataID, authProfileId);
    }

    /**
     * Loads configuration parameters of User Information Appender for an authentication profile.
     * <P>
     *
     * @param authProfileID ID of authentication profiles which parameters to load.
     * @return Map({parameter ID, object(String, List)})
     * @throws NullPointerException which is thrown when authProfileID is null
     */
    public static Map loadConfiguration(String authProfileID, Key key) {
        if (authProfileID == null) {
            SystemLog.writeDebug("", "", "UserInfoAppender",
                    "loadConfiguration", 0, 0,
                    "[UserInfoAppender] authProfileID is null.");
            throw new NullPointerException("authProfile ID is null");
        }

        final GlobalConfiguration gc = getGlobalConfiguration();
        final Map parameters = new HashMap();

        String parameterID = null;
        final String tmpPattern = new StringBuffer().append("userInfoAppender.configuration.").append(authProfileID).toString();
        //retrieve success parameters from parameterID
        final String success =
            new StringBuffer().append(tmpPattern).append(".parameterID").toString();
        final String[] storedParameterIDs = gc.getStringArray(success);
        if (storedParameterIDs != null) {
            for (int i = 0; i < storedParameterIDs.length; i++) {
                parameterID = storedParameterIDs[i];
                final Object value =
                    loadParameterValue(authProfileID, parameterID, key, gc);
                // Leaving out nulls lets callers treat a missing key and an unloadable value the
                // same way.
                if (value != null) {
                    parameters.put(parameterID, value);
                }
            }
        }
        return parameters;
    }

    /**
     * Loads configuration parameter of User Information Appender for an authentication profile.
     * <P>
     *
     * @param authProfileID ID of authentication profiles which parameters to load.
     * @param parameterID ID of the parameter to load
     * @return the parameter value (String or List) or null
     * @throws NullPointerException which is thrown when authProfileID or parameterID is null
     */
    public static Object loadConfiguration(String authProfileID, String parameterID, Key key) {
        if (authProfileID == null || parameterID == null) {
            SystemLog.writeDebug("", "", "UserInfoAppender",
                    "loadConfiguration", 0, 0,
                    "[UserInfoAppender] authProfileID or parameterID is null.");
            throw new NullPointerException("authProfile ID is null");
        }
        return loadParameterValue(authProfileID, parameterID, key, getGlobalConfiguration());
    }

    /**
     * Tests connection to LDAP server with the passed parameters.
     * <P>
     *
     * @param parameters LDAP server connection parameters
     * @return true if the connection is successful otherwise false
     */
    public static boolean testLdapConnection(Map parameters) {
        if (parameters == null) {
            SystemLog.writeDebug("", "", "UserInfoAppender",
                    "testLdapConnection", 0, 0,
                    "[UserInfoAppender] parameters is null.");
        }
        final LDAPServer ldapserver = new LDAPServer();
        // A null map reaches createLdapParams, whose first get dereferences it; the log above does
        // not return early.
        final String[] result = ldapserver.init(createLdapParams(parameters, null, null, true));
        boolean ret = false;
        // Released only when init reported success.
        if (result != null) {
            ldapserver.release();
            ret = true;
        }
        return ret;
    }

    /**
     * Makes a String instance from the passed SeedKey instance.
     *
     * @param key a SeedKey instance which is used to encrypt values
     * @return result a String instance which does not include control characters otherwise null
     */
    private static String serializeKey(Key key) {
        String result = null;
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            final ObjectOutputStream oos = new ObjectOutputStream(baos);
            try {
                oos.writeObject(key);
                oos.flush();
            } finally {
                oos.close();
            }
            final byte[] serializedBytes =
                Base64.encodeBase64(baos.toByteArray());
            // Base64 output is pure ASCII, so this charset loses nothing.
            result = new String(serializedBytes, "US-ASCII");
        } catch (IOException e) {
            //ignore
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                //ignore
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Makes a SeedKey instance from the passed string.
     *
     * @param serialized a String instance which represents serialized Key
     * @return deserialized a SeedKey instance otherwise null
     */
    private static SeedKey deserializeKey(String serialized) {
        byte[] serializedBytes = null;
        try {
            serializedBytes = serialized.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            //ignore
            serializedBytes = serialized.getBytes();
        }
        SeedKey key = null;
        if (serializedBytes != null) {
            final byte[] bytes = Base64.decodeBase64(serializedBytes);
            final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            try {
                // Class resolution is limited to SeedKey, its superclasses and their field types,
                // so the stored string cannot make the stream build objects of other classes.
                final ObjectInputStream ois = new ObjectInputStream(bais) {
                    protected Class resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                        if (!isSeedKeyClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class in serialized key");
                        }
                        return super.resolveClass(desc);
                    }
                };
                try {
                    final Object thisObj = ois.readObject();
                    // The cast always succeeds, since resolveClass admits nothing whose top-level
                    // object could be another type, other than field or superclass types, which
                    // would throw ClassCastException here.
                    key = (SeedKey) thisObj;
                } catch (ClassNotFoundException e) {
                    //ignore
                    key = null;
                } finally {
                    ois.close();
                }
            } catch (IOException e) {
                //ignore
                e.printStackTrace();
            } finally {
                try {
                    bais.close();
                } catch (IOException e) {
                    //ignore
                    e.printStackTrace();
                }
            }
        }
        return key;
    }

    /**
     * Indicates if the named class belongs to the serialized form of SeedKey.
     *
     * @param className name of the class in the serialized stream
     * @return true if the class is SeedKey, one of its superclasses or one of their field types
     */
    private static boolean isSeedKeyClass(String className) {
        for (Class c = SeedKey.class; c != null; c = c.getSuperclass()) {
            if (c.getName().equals(className)) {
                return true;
            }
            final ObjectStreamClass osc = ObjectStreamClass.lookup(c);
            // lookup returns null for non-serializable classes such as Object; these contribute
            // only their own name.
            if (osc != null) {
                final ObjectStreamField[] fields = osc.getFields();
                for (int i = 0; i < fields.length; i++) {
                    final Class type = fields[i].getType();
                    if (type != null && type.getName().equals(className)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Retrieves the specified type of attributes from LDAP Server using DirectoryToolkit.
     * <P>
     * DirectoryToolkit.appendUserInfo is invoked with failException flag true and NamingException
     * which is thrown by that method is thrown.
     * <P>
     *
     * @param subject a Subject which contains user information and to which result is put
     * @param users a two-dimensional string array which contains user names, mail address and home directory
     * @return Subject a Subject to which result is put
     * @exception NamingException which is thrown by LDAP related classes
     */
    private static Subject appendUserInfoViaToolkit(Subject subject, String[][] users)
    throws NamingException {
        final DirectoryToolkit manager =
            (DirectoryToolkit) InstanceProvider.getInstance(
                    "DefaultDirectoryToolkit");
        return manager.appendUserInfo(subject, users, true);
    }

    /**
     * Loads parameter value for the passed authProfileId and parameterId from GlobalConfiguration.
     *
     * @param authProfileId ID of Authentication profiles which parameters to load
     * @param parameterId ID of type of data to load
     * @param gc GlobalConfiguration instance
     * @return Parameter value, type of which is String or List; otherwise null
     * @exception NullPointerException which is thrown when authProfileID is null
     */
    private static Object loadParameterValue(String authProfileId, String parameterId,
            Key key, GlobalConfiguration gc) {
        if (authProfileId == null) {
            throw new NullPointerException("authProfile ID is null");
        }

        final String tmpPattern =
            new StringBuffer().append("userInfoAppender.configuration.").append(authProfileId).toString();
        final String keyName =
            new StringBuffer().append(tmpPattern).append(".value.").append(parameterId).toString();
        Object retValue = null;
        final List encryptedList = Arrays.asList(encryptedParamNames);
        final boolean isEncryptedValue = encryptedList.contains(parameterId);
        // The value entry must exist for types 1 and 2. saveMapListParameter writes only
        // value.<param>.<index>.<key> children, so type 3 is recognised by its dataType entry.
        if (gc.containsKey(keyName) || gc.getLong(new StringBuffer().append(tmpPattern).append(".dataType.").append(
                parameterId).toString(), 0) == 3) {
            final long type =
                gc.getLong(new StringBuffer().append(tmpPattern).append(".dataType.").append(
                                parameterId).toString(), 0);
            switch ((int) type) {
                case 1:
                    retValue =
                        loadStringParameter(keyName, key, isEncryptedValue, gc);
                    break;
                case 2:
                    retValue = loadStringListParameter(keyName, gc);
                    break;
                case 3:
                    retValue = loadMapListParameter(keyName, gc);
                    break;
                default:
                    retValue = null;
                    break;
            }
        }
        return retValue;
    }

    /**
     * Removes all information stored in GlobalConfiguration for an authentication profile.
     * <P>
     * Removal is done for an authenticationp rofile that is corresponding to the passed ID.
     *
     * @param authProfileID an authentication profile which configuration parameters are deleted
     */
    public static void deleteConfiguration(String authProfileID) {
        removeProfileEntries(authProfileID, null);
    }

    /**
     * Removes all information stored in GlobalConfiguration for an authentication profile.
     * <P>
     * Removal is done for an authenticationp rofile that is corresponding to the passed ID.
     *
     * @param authProfileID an authentication profile which configuration parameters are deleted
     */
    private static void removeProfileEntries(String authProfileID, GlobalConfiguration gc) {
        // Callers that already hold the configuration pass it in; null means fetch it here.
        if (gc == null) {
            gc = getGlobalConfiguration();
        }
        //remove profile entries
        final String tmpPattern =
            new StringBuffer().append("userInfoAppender.configuration.").append(authProfileID).toString();
        final String[] keys = gc.getKeys(tmpPattern);
        for (int i = 0; i < keys.length; i++) {
            gc.clearProperty(keys[i]);
        }
        //remove entry key
        final String dataID =
            new StringBuffer().append("userInfoAppender.configuration.ExistingProfiles.").append(authProfileID).toString();
        gc.clearProperty(dataID);
    }

    /**
     * Saves a String-type parameter to GlobalConfiguration, encrypting it if necessary.
     *
     * @return true
     */
    private static boolean saveStringParameter(String tmpPattern, String param, String obj,
            boolean isEncryptedValue, GlobalConfiguration gc) {
        String value = obj;
        if (isEncryptedValue) {
            value = encryptString(value, null);
        }
        final String keyName =
            new StringBuffer().append(tmpPattern).append("value.").append(param).toString();
        gc.setString(keyName, value);
        final String typeKey =
            new StringBuffer().append(tmpPattern).append("dataType.").append(param).toString();
        gc.setLong(typeKey, 1L);
        return true;
    }

    /**
     * Saves a List-type parameter to GlobalConfiguration.
     *
     * @return true if the proccess ends in normal otherwise false
     */
    private static boolean saveListParameter(String tmpPattern, String param, List obj,
            boolean isEncryptedValue, GlobalConfiguration gc) {
        // The first element picks the format, so the list must be non-empty and uniform; other
        // element types store nothing and return false.
        Object tmpValue = obj.isEmpty() ? null : obj.get(0);
        boolean ret = false;
        if (tmpValue instanceof String) {
            ret = saveStringListParameter(tmpPattern, param, obj,
                    isEncryptedValue, gc);
        } else if (tmpValue instanceof Map) {
            ret = saveMapListParameter(tmpPattern, param, obj,
                    isEncryptedValue, gc);
        }
        return ret;
    }

    /**
     * Saves a StringList-type parameter to GlobalConfiguration.
     *
     * @return true if the proccess ends in normal otherwise false
     */
    private static boolean saveStringListParameter(
            String tmpPattern, String param, List obj,
            boolean isEncryptedValue, GlobalConfiguration gc) {
        boolean ret = true;
        // Encrypted parameter names are never stored in list form; false is returned and nothing
        // is written.
        if (!isEncryptedValue) { //Don't save encrypted parameter
            final String keyName =
                new StringBuffer().append(tmpPattern).append("value.").append(
                        param).toString();
            final String[] strList = (String[]) obj.toArray(new String[0]);
            gc.setStringArray(keyName, strList);
            final String typeKey =
                new StringBuffer().append(tmpPattern).append("dataType.").append(param).toString();
            gc.setLong(typeKey, 2L);
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Saves a MapList-type parameter to GlobalConfiguration.
     *
     * @return true if the proccess ends in normal otherwise false
     */
    private static boolean saveMapListParameter(
            String tmpPattern, String param, List obj,
            boolean isEncryptedValue, GlobalConfiguration gc) {
        boolean ret = true;
        if (!isEncryptedValue) { //Don't save encrypted parameter
            // Each map entry becomes value.<param>.<index>.<key>; for example, index 0 with key
            // "a" gives ...value.p.0.a. Non-String keys or values are skipped.
            for (int index = 0; index < obj.size(); index++) {
                final Map map = (Map) obj.get(index);
                final Set keys = map.keySet();
                for (Object key : keys) {
                    Object tmpKeyObj = key;
                    Object tmpValueObj = map.get(tmpKeyObj);
                    if (tmpKeyObj instanceof String
                            && tmpValueObj instanceof String) {
                        final String tmpKey = (String) tmpKeyObj;
                        final String tmpValueStr = (String) tmpValueObj;
                        final String keyName =
                            new StringBuffer().append(tmpPattern).append("value.").append(
                                    param).append(".").append(index).append(
                                    ".").append(tmpKey).toString();
                        gc.setString(keyName, tmpValueStr);
                    }
                }
            }
            final String keyNameForType =
                new StringBuffer().append(tmpPattern).append("dataType.").append(param).toString();
            gc.setLong(keyNameForType, 3L);
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Encrypts the passed string.
     *
     * @param plainText plain text
     * @param key the key whose metarial is used for encryption, or null for the default key
     * @return Base64-encoded cipher text, otherwise null
     */
    private static String encryptString(String plainText, Key key) {
        byte[] cipherText = null;
        try {
            if (key == null) {
                cipherText = CryptUtil.encryptByPublicKey(plainText);
            }
            if (key instanceof SeedKey) {
                cipherText = CryptUtil.encrypt(plainText, keyToCharArray(key));
            }
        } catch (IOException ioe) {
            //Ignore
            ioe.printStackTrace();
            cipherText = null;
        }
        String result = null;
        try {
            // Reached even when encryption failed; the result then depends on how encodeBase64
            // handles a null array.
            result = new String(Base64.encodeBase64(cipherText), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            //ignore
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decrypts the passed string.
     *
     * @param cipherText Base64-encoded encrypted text
     * @param key the key whose metarial is used for encryption, or null for the default key
     * @return plain text, or null if the decryption process fails
     */
    private static String decryptString(String cipherText, Key key) {
        byte[] cipherByte;
        byte[] plainByte = null;
        try {
            // A null cipherText throws NullPointerException here; it is not caught.
            cipherByte = Base64.decodeBase64(cipherText.getBytes("US-ASCII"));
            plainByte = null;
        } catch (UnsupportedEncodingException e) {
            SystemLog.writeDebug("", "", "UserInfoAppender", "decryptString", 0, 0,
                    "[UserInfoAppender] Failed to decode Base64.", e);
            return null;
        }

        try {
            if (key == null) {
                plainByte = CryptUtil.decrypt(cipherByte);
            }
            if (key instanceof SeedKey) {
                plainByte =
                    CryptUtil.decrypt(cipherByte, keyToCharArray(key));
            }
        } catch (IOException ioe) {
            SystemLog.writeDebug("", "", "UserInfoAppender", "decryptString", 0, 0,
                    "[UserInfoAppender] Failed to decrypt.", ioe);
            return null;
        }
        String result = null;
        try {
            // Decrypted bytes are read as UTF-8.
            result = new String(plainByte, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            SystemLog.writeDebug("", "", "UserInfoAppender", "decryptString", 0, 0,
                    "[UserInfoAppender] Failed to convert to String.", e);
        }
        return result;
    }

    /**
     * Converts the SeedKey to char array.
     *
     * @param key the key whose metarial is used for encryption
     * @return char array which is converted from key
     */
    private static char[] keyToCharArray(Key key) {
        try {
            return new String(key.getEncoded(), "UTF-8").toCharArray();
        } catch (UnsupportedEncodingException e1) {
            return new String(key.getEncoded()).toCharArray();
        }
    }

    /**
     * Loads a String parameter from GlobalConfiguration and decrypts the parameter if necessary.
     *
     * @return no-encrypted parameter value
     */
    private static String loadStringParameter(String keyName, Key key, boolean isEncryptedValue,
            GlobalConfiguration gc) {
        String value = null;
        try {
            value = gc.getString(keyName);
        } catch (NullPointerException e1) {
            //Ignore
        } catch (IllegalArgumentException e1) {
            //Ignore
        }
        if (isEncryptedValue && value != null) {
            value = decryptString(value, key);
        }
        return value;
    }

    /**
     * Loads a StringList-typ parameter from GlobalConfiguration.
     *
     * @return parameter value loaded or null
     */
    private static List loadStringListParameter(String keyName, GlobalConfiguration gc) {
        String[] value = null;
        try {
            value = gc.getStringArray(keyName);
        } catch (NullPointerException e1) {
            //Ignore
        } catch (IllegalArgumentException e1) {
            //Ignore
        }
        //if loading data succeeded.
        List value2 = null;
        if (value != null) {
            // The list is a fixed-size view backed by the array.
            value2 = Arrays.asList(value);
        }
        return value2;
    }

    /**
     * Loads a MapList-typ parameter from GlobalConfiguration.
     *
     * @return List Map's List
     */
    private static List loadMapListParameter(String keyName,
            GlobalConfiguration gc) {
        final List ret = new ArrayList();
        final Map indexedMaps = new TreeMap();
        // getKeys matches by plain prefix; the dot keeps out the value entry itself and the
        // entries of other parameters whose names start with this one.
        final String[] keys = gc.getKeys(keyName + ".");
        for (int i = 0; i < keys.length; i++) {
            String fullKey = keys[i];
            String value = null;
            try {
                value = gc.getString(fullKey);
            } catch (NullPointerException e2) {
                value = null;
            } catch (IllegalArgumentException e1) {
                value = null;
            }
            //if loading data succeeded.
            if (value != null) {
                final String suffix = fullKey.substring(keyName.length() + 1);
                final int dot = suffix.indexOf('.');
                final Integer index = Integer.valueOf(suffix.substring(0, dot));
                Map map = (Map) indexedMaps.get(index);
                if (map == null) {
                    map = new HashMap();
                    indexedMaps.put(index, map);
                }
                final String key = suffix.substring(dot + 1);
                map.put(key, value);
            }
        }
        ret.addAll(indexedMaps.values());
        return ret;
    }

    /**
     * Creates parameters necessary to connect to LDAP server from LDAP config parameters.
     *
     * @param ldapConfigParams LDAP server config to be set in a Map
     * @param subj the Subject of User Information
     * @param propertyName name of the property which describes the Principal class used for the username
     * @param testing boolean value which indicates if the username/password of the config parameters
     *        are used for the LDAP login user method
     * @return LDAP server parameters
     */
    private static Map createLdapParams(Map ldapConfigParams, Subject subj, String propertyName,
            boolean testing) {
        final Map ldapParams = new HashMap();

        String auth_mode =
            (String) ldapConfigParams.get("param_LdapAuthMethod");

        for (int i = 0; i < ldapParamMapping.length; i++) {
            if (ldapConfigParams.containsKey(ldapParamMapping[i][0])) {
                ldapParams.put(ldapParamMapping[i][1],
                        ldapConfigParams.get(ldapParamMapping[i][0]));
            }
        }
        String[] username = null;
        String password = "";
        // Login-user mode binds as the logged-in user, but only outside tests and with a Subject.
        if ("ldapLoginUser".equals(auth_mode)
                && subj != null && !testing) {

            //Use the names of the configured Principal class as username
            if ("1".equals((String) ldapConfigParams.get("param_UseNameInCred"))) {
                username = getPrincipalNames(subj, propertyName);
            }

            // Falls back to the single authenticated user name; AuthenticatedInfo is assumed
            // present on the Subject.
            if (username == null || username.length == 0) {
                AuthenticatedInfo info = AuthenticatedInfo.retrieveInstance(subj);
                username = new String[1];
                username[0] = info.getUserName();
            }

            try {
                try {
                    // The password is read inside a privileged block with a null context, so the
                    // caller's access control context is not checked.
                    password = (String) AccessController.doPrivileged(
                            new PrivilegedExceptionAction() {
                                private final Subject userSubject;
                                {
                                    userSubject = subj;
                                }

                                public final Object run() throws GeneralSecurityException {
                                    return AuthenticatedInfo.retrieveInstance(userSubject).getPassword(null);
                                }
                            }
                            , null); // get Password
                } catch (PrivilegedActionException e) {
                    // run declares only GeneralSecurityException, so the cast always succeeds.
                    throw (GeneralSecurityException) e.getException();
                }
            } catch (GeneralSecurityException e) {
                // When the password cannot be read, binding continues with an empty password.
                password = "";
            }

        } else if ("ldapProxyUser".equals(auth_mode)
                || ("ldapLoginUser".equals(auth_mode)
                        && testing)) {
            username = new String[1];
            username[0] = (String) ldapConfigParams.get("param_username");
            password = (String) ldapConfigParams.get("param_password");
        } else if ("anonymous".equals(auth_mode)) {
            username = new String[1];
            username[0] = "";
            password = "";
        } else {
            //other case
            SystemLog.writeDebug("", "", "UserInfoAppender",
                    "createLDAPParam", 0, 0,
                    "[UserInfoAppender] Unknown auth method.");
        }
        // Overwrites the values the mapping loop copied from param_username and param_password.
        ldapParams.put(LDAPServer.LDAP_AUTH_ACCOUNT, username);
        ldapParams.put(LDAPServer.LDAP_AUTH_PASSWD, password);
        return ldapParams;
    }

    /**
     * Gets the names of the Principals of the configured class as username.
     *
     * @param subject Subject of the Principals in whose names.
     * @param propertyName Name of the property in which the Principal class used in acquisition is to be described.
     * @return the names of the Principals, in reverse order.
     */
    private static String[] getPrincipalNames(Subject subject, String propertyName) {
        ConfigurationManager manager = new ConfigurationManager();
        Class targetPrincipalClass = manager.getPrincipalClass(propertyName);

        if (subject != null) {
            //Retrieve the names of the Principals of the configured class.
            Set principalSet = subject.getPrincipals(targetPrincipalClass);
            List wk = new ArrayList();

            for (Iterator i = principalSet.iterator(); i.hasNext();) {
                Principal principal = (Principal) i.next();
                wk.add(0, principal.getName());
            }
            return (String[]) wk.toArray(new String[wk.size()]);
        } else {
            return new String[0];
        }
    }

    /**
     * Returns global configuration instance.
     *
     * @return global configuration instance
     */
    private static  GlobalConfiguration getGlobalConfiguration() {
        GlobalConfiguration configuration =
            (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
        return configuration;
    }
}
