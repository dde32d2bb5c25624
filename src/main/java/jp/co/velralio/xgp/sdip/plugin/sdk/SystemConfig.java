/*
 * Reads system settings from the shared GlobalConfiguration, the members of the administrator
 * role, the keystore certificates and the Kerberos option state, and hands them to plugins as
 * plain maps and lists. Every method is static, and each lookup fetches its collaborator from
 * InstanceProvider on every call. Collaborator failures are logged and turned into a
 * PluginException carrying an ExceptionType. The two Kerberos methods are different: they report
 * failure as false and never throw. The Kerberos option list lives in PluginConfiguration under
 * temporary keys built from the constants here.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.activation.LicensedClass;
import jp.co.velralio.xgp.common.authorization.AdministrationException;
import jp.co.velralio.xgp.common.authorization.RoleAdmin;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.security.KeyStoreWrapper;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;

import org.apache.commons.lang.StringUtils;

public class SystemConfig {

    /**
     * Source file name written into every log record by the two logging helpers at the end of the
     * class.
     */
    private static final String SOURCE_NAME = "SystemConfig.java";

    /**
     * Keys of the maps returned to callers. Each one pairs with a GC_ key below that holds the
     * stored value; for example, DEFAULT_LANGUAGE is filled from GC_SYSTEM_DEFAULT_LANGUAGE.
     */
    private static final String DEFAULT_LANGUAGE 
                        = "DefaultLanguage";

    private static final String DATE_FORMAT 
                        = "DateFormat";

    private static final String ADMINISTRATOR_EMAIL_ADDRESS 
                        = "AdminEmailAddress";

    private static final String NOTIFY_ERROR 
                        = "NotifyError";

    private static final String BUILTIN_ADMINISTRATOR 
                        = "BuiltinAdministrator";

    /**
     * Keys of each per-certificate map built by getCertificateList.
     */
    private static final String CERTIFICATE_ISSUER 
                        = "CertificateIssuer";

    private static final String CERTIFICATE_SUBJECT 
                        = "CertificateSubject";

    private static final String CERTIFICATE_TERM_OF_VALIDITY 
                        = "TermOfValidity";

    private static final String CERTIFICATE
                        = "Certificate";

    /**
     * Dotted keys read from GlobalConfiguration. A key that is absent is left out of the result
     * map rather than given a default.
     */
    private static final String GC_SYSTEM_DEFAULT_LANGUAGE
                        = "system-settings.general.default-language";

    private static final String GC_SYSTEM_DATE_FORMAT 
                        = "system-settings.general.date-format";

    private static final String GC_SYSTEM_ADMINISTRATOR_EMAIL_ADDRESS 
                        = "system-settings.administrator.mail-address";

    private static final String GC_SYSTEM_NOTIFY_ERROR 
                        = "system-settings.administrator.send-error";

    private static final String GC_SYSTEM_BUILTIN_ADMINISTRATOR 
                        = "system-settings.administrator.builtin-effect";


    /**
     * GC_TMP_KRB_LIST holds the array of registered Kerberos setting ids. Each id's label is
     * stored under GC_TMP_KRB_SETTING + GC_SEPARATOR + id + GC_SEPARATOR + GC_PART_LABEL, for
     * example "tmp.krb-setting.k1.label" for id "k1".
     */
    private static final String GC_TMP_KRB_LIST
                        = "tmp.krb-setting.list";

    private static final String GC_TMP_KRB_SETTING
                        = "tmp.krb-setting";

    private static final String GC_PART_LABEL 
                        = "label";

    private static final String GC_SEPARATOR 
                        = ".";


    /**
     * The region is read from this GC key first and from the gsnx.region system property second.
     * Only the values "dom" and "exp" let the Kerberos check continue.
     */
    private static final String GC_ADMINTOOL_REGION 
                        = "common.admin-tool.region";

    private static final String PROPERTY_GSNX_REGION 
                        = "gsnx.region";

    private static final String GSNX_REGION_DOM 
                        = "dom";

    private static final String GSNX_REGION_EXP 
                        = "exp";

    private static final String LOCATION_KRB_CHECK_FILE 
                        = "etc/KerberosCheck.txt";

    /**
     * Feature name and version passed to LicensedClass.check to test whether the Kerberos option
     * is activated.
     */
    private static final String FEATURE_NAME_KRB 
                        = "GSNX-WKR";

    private static final String FEATURE_VERSION_KRB 
                        = "1.0";

    /**
     * Returns the language and date format under DefaultLanguage and DateFormat. The map is empty
     * when neither key is configured. A missing GlobalConfiguration ends in a FATAL_ERROR
     * PluginException raised by getGlobalConfiguration.
     */
    public static Map getGeneralSettings() throws PluginException {
        Map map = new HashMap();
        GlobalConfiguration gc = getGlobalConfiguration();
        if (gc.containsKey(GC_SYSTEM_DEFAULT_LANGUAGE)) {
            map.put(DEFAULT_LANGUAGE, 
                    gc.getString(GC_SYSTEM_DEFAULT_LANGUAGE));
        }
        if (gc.containsKey(GC_SYSTEM_DATE_FORMAT)) {
            map.put(DATE_FORMAT, 
                    gc.getString(GC_SYSTEM_DATE_FORMAT));
        }
        return map;
    }

    /**
     * Builds the administrator settings map. The two flags are read as booleans and stored as the
     * strings "true" or "false", so every value a caller receives is a String.
     */
    public static Map getAdministratorGeneralSettings() throws PluginException {
        Map map = new HashMap();
        GlobalConfiguration gc = getGlobalConfiguration();

        if (gc.containsKey(GC_SYSTEM_ADMINISTRATOR_EMAIL_ADDRESS)) {
            map.put(ADMINISTRATOR_EMAIL_ADDRESS, 
                    gc.getString(GC_SYSTEM_ADMINISTRATOR_EMAIL_ADDRESS));
        }
        if (gc.containsKey(GC_SYSTEM_NOTIFY_ERROR)) {
            boolean notifyError = gc.getBoolean(GC_SYSTEM_NOTIFY_ERROR);
            map.put(NOTIFY_ERROR, new Boolean(notifyError).toString());
        }
        if (gc.containsKey(GC_SYSTEM_BUILTIN_ADMINISTRATOR)) {
            boolean builtinAdministrator = 
                    gc.getBoolean(GC_SYSTEM_BUILTIN_ADMINISTRATOR);
            map.put(BUILTIN_ADMINISTRATOR, 
                    new Boolean(builtinAdministrator).toString());
        }
        return map;
    }

    /**
     * Collects the display entry of every member of the "admin" role, as seen by the given
     * subject. The RoleAdmin is fetched from InstanceProvider on each call. Its absence, an
     * AdministrationException and an SQLException each become UNEXPECTED_EXCEPTION.
     */
    public static List getAdministratorList(Subject subject) 
            throws PluginException {
        List list = new ArrayList();
        Map map = null;
        RoleAdmin ra = (RoleAdmin) InstanceProvider.getInstance(
                                                "ObjectRoleAdmin");
        if (ra == null) {
            _writeDebug("getAdministratorList", 
                        "Failed to get RoleAdmin.");

            throw new PluginException(
                    ExceptionType.UNEXPECTED_EXCEPTION);
        }
        try {
            map = ra.getRoleMembersForDisplay(subject, 
                                              "admin");
        } catch (AdministrationException ae) {
            _writeDebug("getAdministratorList", 
                    "getRoleMembersForDisplay has thrown " 
                    + "AdministrationException.");

            throw new PluginException(
                    ExceptionType.UNEXPECTED_EXCEPTION);
        } catch (SQLException se) {
            _writeDebug("getAdministratorList", 
                        "getRoleMembersForDisplay has thrown " 
                        + "SQLException.");

            throw new PluginException(
                    ExceptionType.UNEXPECTED_EXCEPTION);
        }
        // Only the map's values are kept, in the iteration order of its key set, so the keys
        // themselves are dropped from the result.
        for (Iterator it = map.keySet().iterator(); it.hasNext(); ) {
            list.add(map.get(it.next()));
        }
        return list;
    }

    /**
     * Lists one map per keystore alias whose properties can be read. Aliases for which
     * getCertificateProps returns null are skipped, so the list may be shorter than the alias list
     * or empty. A KeyStoreException while listing aliases or while loading any certificate aborts
     * the whole call with UNEXPECTED_EXCEPTION.
     */
    public static List getCertificateList() throws PluginException {
        List aliases = null;
        try {
            aliases = KeyStoreWrapper.aliases();
        } catch (KeyStoreException ke) {
            _writeDebug("getCertificateList", 
                    "aliases has thrown KeyStoreException.");

            throw new PluginException(
                    ExceptionType.UNEXPECTED_EXCEPTION);
        }
        List list = new ArrayList();
        for (int i = 0; i < aliases.size(); i++) {
            String[] certProps = KeyStoreWrapper.getCertificateProps(
                                                     (String) aliases.get(i));
            if (certProps != null) {
                Map certMap = new HashMap();
                // Positions 1 to 3 of the property array fill the issuer, subject and validity
                // term. Position 0 is the name used to load the Certificate object itself.
                certMap.put(CERTIFICATE_ISSUER, certProps[1]);
                certMap.put(CERTIFICATE_SUBJECT, certProps[2]);
                certMap.put(CERTIFICATE_TERM_OF_VALIDITY, certProps[3]);
                Certificate cert = null;
                try {
                    cert = KeyStoreWrapper.getCertificate(certProps[0]);
                } catch (KeyStoreException ke) {
                    _writeDebug("getCertificateList", 
                            "getCertificate has thrown KeyStoreException.");

                    throw new PluginException(
                            ExceptionType.UNEXPECTED_EXCEPTION);
                }
                certMap.put(CERTIFICATE, cert);
                list.add(certMap);
            }
        }
        return list;

    }

    /**
     * Public entry point that runs the Kerberos check with no depth argument.
     */
    public static boolean isKerberosOptionEnabled() {

        return _isKerberosOptionEnabled(null);
    }

    /**
     * Returns true only when the region is "dom" or "exp" and LicensedClass.check succeeds. Every
     * other outcome, including a missing GlobalConfiguration, is logged and reported as false
     * instead of thrown.
     */
    static boolean _isKerberosOptionEnabled(final String depth) {

        final String METHOD = "isKerberosOptionEnabled";

        String region = null;

        GlobalConfiguration gc = null;
        // A missing GlobalConfiguration is not fatal here. gc stays null, which leaves the system
        // property as the only source for the region.
        try {
            gc = getGlobalConfiguration();
        } catch (PluginException pe) {
            _writeDebug(METHOD, "Region cannot be obtained from GC.");
        }

        if (gc != null) {
            region = gc.getString(GC_ADMINTOOL_REGION);
        }

        // Fall back to the system property when GC has no region
        if (StringUtils.isEmpty(region)) {
            region = System.getProperty(PROPERTY_GSNX_REGION);
        }
        // Example: region "exp" passes. An unset property leaves region null, which matches
        // neither constant, so the method returns false before the license is checked.
        if ((!GSNX_REGION_EXP.equals(region)) 
                && (!GSNX_REGION_DOM.equals(region))) {
            _writeDebug(METHOD, "failed to get region: " + region);
            return false;
        }

        try {
            LicensedClass.check(FEATURE_NAME_KRB, FEATURE_VERSION_KRB);
            return true;
        } catch (java.lang.ClassNotFoundException cnfe) {
            _writeDebug(METHOD, "Kerberos option is not activated.");
        } catch (java.lang.Throwable t) {
            _writeDebug(METHOD, "Kerberos option is unknown.");
        }
        return false;
    }

    /**
     * Appends id to the Kerberos setting list and stores its label. Returns false on a null id or
     * label, on an id already in the list, or on a failed write. Example: list {"a","b"} with id
     * "c" becomes {"a","b","c"}, and the label is written to "tmp.krb-setting.c.label".
     */
    public static boolean addToKerberosOptionList(String id, String label) {
        final String METHOD = "addToKerberosOptionList";

        if (id == null) {
            return false;
        } else if (label == null) {
            return false;
        }

        String[] list = PluginConfiguration.getStringArray(GC_TMP_KRB_LIST);
        String[] newList = null;

        // A list that has not been stored yet is treated as empty, so the first id produces a
        // one-element array.
        if (list == null) {
            list = new String[]{};
        }

        boolean existKey = false;
        // The loop keeps scanning after a match; any single match marks the id as a duplicate.
        for (int i = 0; i < list.length; i++) {
            if (id.equals(list[i])) {
                existKey = true;
            }
        }
        if (!existKey) {
            newList = new String[list.length + 1];

            System.arraycopy(list, 0, newList, 0, list.length);
            newList[newList.length - 1] = id;

        } else {
            _writeDebug(METHOD, "id is already in use. (id: " + id + ")");
            return false;
        }

        boolean result = false;
        // The list is written before the label. The label is written only if the list write
        // succeeded, and the label write's result becomes the method's result.
        result = PluginConfiguration.setStringArray(GC_TMP_KRB_LIST, newList);
        if (!result) {
            _writeDebug(METHOD, "failed to set " + Arrays.toString(newList) 
                                + " to " + GC_TMP_KRB_LIST);
            return result;
        }

        result = PluginConfiguration.setString(GC_TMP_KRB_SETTING 
                                + GC_SEPARATOR + id 
                                + GC_SEPARATOR + GC_PART_LABEL, label);

        return result;
    }

    /**
     * Fetches the shared GlobalConfiguration from InstanceProvider on each call. A null instance
     * is logged as an error and raised as FATAL_ERROR, so callers never receive null.
     */
    private static GlobalConfiguration getGlobalConfiguration() 
            throws PluginException {
        GlobalConfiguration gc = (GlobalConfiguration) InstanceProvider
                .getInstance("GlobalConfiguration");
        if (gc == null) {
            _writeError("getGlobalConfiguration", 
                        "Failed to get GlobalConfiguration.");
            throw new PluginException(ExceptionType.FATAL_ERROR);
        }
        return gc;
    }

    /**
     * Writes a debug record carrying only this file's name, the method and the message. The
     * remaining fields are passed as empty strings and zero.
     */
    private static void _writeDebug(String method, String message) {
        SystemLog.writeDebug("",
                             "",
                             SOURCE_NAME, 
                             method, 
                             0,
                             message);
    }

    /**
     * Same as _writeDebug but at error level. In this class it is used only when
     * GlobalConfiguration cannot be obtained.
     */
    private static void _writeError(String method, String message) {
        SystemLog.writeError("",
                             "",
                              SOURCE_NAME, 
                              method, 
                              0,
                              message);
    }


}
