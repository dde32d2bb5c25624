package jp.co.velralio.xgp.sdip.plugin.sdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * Class that provides the functions related to the system configuration items
 */
public class SystemConfig {

    private static final String SOURCE_NAME = "SystemConfig.java";

    // Keys of general settings
    private static final String DEFAULT_LANGUAGE = "DefaultLanguage";
    private static final String DATE_FORMAT = "DateFormat";

    // Keys of administrator general settings
    private static final String ADMINISTRATOR_EMAIL_ADDRESS = "AdminEmailAddress";
    private static final String NOTIFY_ERROR = "NotifyError";
    private static final String BUILTIN_ADMINISTRATOR = "BuiltinAdministrator";

    // Keys of certificate lists
    private static final String CERTIFICATE_ISSUER = "CertificateIssuer";
    private static final String CERTIFICATE_SUBJECT = "CertificateSubject";
    private static final String CERTIFICATE_TERM_OF_VALIDITY = "TermOfValidity";
    private static final String CERTIFICATE = "Certificate";

    // Keys in a dedicated Global Configuration
    private static final String GC_SYSTEM_DEFAULT_LANGUAGE =
            "system-settings.general.default-language";
    private static final String GC_SYSTEM_DATE_FORMAT =
            "system-settings.general.date-format";
    private static final String GC_SYSTEM_ADMINISTRATOR_EMAIL_ADDRESS =
            "system-settings.administrator.mail-address";
    private static final String GC_SYSTEM_NOTIFY_ERROR =
            "system-settings.administrator.send-error";
    private static final String GC_SYSTEM_BUILTIN_ADMINISTRATOR =
            "system-settings.administrator.builtin-effect";
    // Keys for valid Kerberos settings
    private static final String GC_TMP_KRB_LIST =
            "tmp.krb-setting.list";
    private static final String GC_TMP_KRB_SETTING =
            "tmp.krb-setting";
    private static final String GC_PART_LABEL =
            "label";
    private static final String GC_SEPARATOR = ".";

    private static final String PROPERTY_GSNX_REGION = "gsnx.region";

    private static final String GSNX_REGION_DOM = "dom";
    private static final String GSNX_REGION_EXP = "exp";

    // Constants for valid Kerberos settings
    private static final String LOCATION_KRB_CHECK_FILE = "etc/KerberosCheck.txt";

    private static final String FEATURE_NAME_KRB = "GSNX-WKR";
    private static final String FEATURE_VERSION_KRB = "1.0";

    /**
     * Gets the general settings in the system configuration.
     *
     * @return a Map that stores the general settings in the system configuration.
     * @throws PluginException When a general exception occurs
     */
    public static Map getGeneralSettings() throws PluginException {
        // Get the general settings in the system configuration.
        Map generalSettings = new HashMap();
        // Get a Global Configuration
        GlobalConfiguration gc = getGlobalConfiguration();

        // Get the default language and store it.
        if (gc.containsKey(GC_SYSTEM_DEFAULT_LANGUAGE)) {
            // Each setting is stored only when its key is present, so callers must handle missing
            // entries in the map.
            String defaultLanguage = gc.getString(GC_SYSTEM_DEFAULT_LANGUAGE);
            generalSettings.put(DEFAULT_LANGUAGE, defaultLanguage);
        }

        // Get the date format and store it.
        if (gc.containsKey(GC_SYSTEM_DATE_FORMAT)) {
            String dateFormat = gc.getString(GC_SYSTEM_DATE_FORMAT);
            generalSettings.put(DATE_FORMAT, dateFormat);
        }

        return generalSettings;
    }

    /**
     * Gets the administrator general settings in the system configuration.
     *
     * @return a Map that stores the administrator general settings in the system configuration.
     * @throws PluginException When a general exception occurs
     */
    public static Map getAdministratorGeneralSettings() throws PluginException {
        // Get the administrator general settings in the system configuration.
        Map adminGeneralSettings = new HashMap();
        // Get a Global Configuration
        GlobalConfiguration gc = getGlobalConfiguration();

        // Get the administrator's email address and store it.
        if (gc.containsKey(GC_SYSTEM_ADMINISTRATOR_EMAIL_ADDRESS)) {
            String adminEmailAddress =
                    gc.getString(GC_SYSTEM_ADMINISTRATOR_EMAIL_ADDRESS);
            adminGeneralSettings.put(ADMINISTRATOR_EMAIL_ADDRESS, adminEmailAddress);
        }

        // Get the error notification and store it.
        if (gc.containsKey(GC_SYSTEM_NOTIFY_ERROR)) {
            boolean notifyError = gc.getBoolean(GC_SYSTEM_NOTIFY_ERROR);
            // Boolean settings are stored as the strings "true" or "false", so every value in this
            // map is a String.
            adminGeneralSettings.put(NOTIFY_ERROR, new Boolean(notifyError).toString());
        }

        // Get the built-in administrator setting and store it.
        if (gc.containsKey(GC_SYSTEM_BUILTIN_ADMINISTRATOR)) {
            boolean builtinAdministrator = gc.getBoolean(GC_SYSTEM_BUILTIN_ADMINISTRATOR);
            adminGeneralSettings.put(BUILTIN_ADMINISTRATOR,
                    new Boolean(builtinAdministrator).toString());
        }

        return adminGeneralSettings;
    }

    /**
     * Gets a list of administrators.
     *
     * @return a list of administrators.
     * @throws PluginException When a general exception occurs.
     */
    public static List getAdministratorList(Subject subject) throws PluginException {
        // Get a list of administrators.
        List administratorList = new ArrayList();
        // Get the role administrator.
        RoleAdmin roleAdmin = (RoleAdmin)InstanceProvider.getInstance("ObjectRoleAdmin");
        // A missing RoleAdmin is reported as an unexpected exception, not a fatal one; only a
        // missing GlobalConfiguration is fatal here.
        if (roleAdmin == null) {
            _writeDebug("getAdministratorList", "Failed to get RoleAdmin.");
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }
        // Get the administrator role.
        Map adminRoleMap = null;
        try {
            adminRoleMap = roleAdmin.getRoleMembersForDisplay(subject, "admin");
        } catch (AdministrationException ae) {
            _writeDebug("getAdministratorList", "getRoleMembersForDisplay has thrown AdministrationException.");
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        } catch (SQLException ex) {
            _writeDebug("getAdministratorList", "getRoleMembersForDisplay has thrown SQLException.");
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }
        // Only the map's values are returned. Their order follows the map's key iteration, which
        // the shown code does not fix.
        for (Object key : adminRoleMap.keySet()) {
            administratorList.add(adminRoleMap.get(key));
        }

        return administratorList;
    }

    /**
     * Gets a List of Map that stores certificate information.
     *
     * @return a List of Map that stores certificate information.
     * @throws PluginException When a general exception occurs
     */
    public static List getCertificateList() throws PluginException {
        // Get a list of keystore alias.
        List listTrustedCertAlias = null;
        try {
            listTrustedCertAlias = KeyStoreWrapper.aliases();
        } catch (KeyStoreException ke) {
            _writeDebug("getCertificateList", "aliases has thrown KeyStoreException.");
            throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
        }

        // Get a certificate list from the keystore alias list and store it in a Map.
        List trustedCertList = new ArrayList();
        // Property array layout as used here: [0] is the key passed to getCertificate, [1] the
        // issuer, [2] the subject and [3] the term of validity. A shorter array would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < listTrustedCertAlias.size(); i++) {
            // In order to get a certificate, first get a certificate property from the alias.
            String trustedCertAlias = (String)listTrustedCertAlias.get(i);
            String[] trustedCertProps = KeyStoreWrapper.getCertificateProps(trustedCertAlias);
            // Skip if there is no certificate property.
            if (trustedCertProps == null) {
                // Check next.
                continue;
            }

            // In order to display a certificate on the screen, store the property and certificate.
            Map trustedCertMap = new HashMap();
            trustedCertMap.put(CERTIFICATE_ISSUER, trustedCertProps[1]);
            trustedCertMap.put(CERTIFICATE_SUBJECT, trustedCertProps[2]);
            trustedCertMap.put(CERTIFICATE_TERM_OF_VALIDITY, trustedCertProps[3]);

            // Get a certificate from the certificate property.
            Certificate trustedCert = null;
            try {
                // A KeyStoreException on any one certificate aborts the whole list; nothing
                // gathered before it is returned.
                trustedCert = KeyStoreWrapper.getCertificate(trustedCertProps[0]);
            } catch (KeyStoreException ke) {
                _writeDebug("getCertificateList", "getCertificate has thrown KeyStoreException.");
                throw new PluginException(ExceptionType.UNEXPECTED_EXCEPTION);
            }
            trustedCertMap.put(CERTIFICATE, trustedCert);

            // Store the certificate stored in the Map in a certificate list.
            trustedCertList.add(trustedCertMap);
        }

        return trustedCertList;
    }

    /**
     * Determine whether the Kerberos option is enabled or not.
     *
     * @return a boolean value.
     */
    public static boolean isKerberosOptionEnabled() {
        return _isKerberosOptionEnabled(null);
    }

    /*
     * Determine whether the Kerberos option is enabled or not.
     * By specifying an installation path or a working directory,
     * you can determine the Kerberos option for the working directory.
     *
     * @return a boolean value.
     */
    /*package*/ static boolean _isKerberosOptionEnabled(String installPath) {
        // The logged method name is the public one, so log lines look the same for both entry
        // points.
        final String methodName = "isKerberosOptionEnabled";
        // Determine whether this machine is for domestic, international, or other regions.
        String region = System.getProperty(PROPERTY_GSNX_REGION);
        // If this machine is for domestic, use the KerberosCheck.txt file to determine whether
        // the Kerberos option is enabled or not.
        if (GSNX_REGION_DOM.equals(region)) {
            BufferedReader br = null;
            try {
                // A null path means the product install location; a working directory can be given
                // instead, e.g. to check an unpacked copy.
                if (installPath == null) {
                    installPath = SystemInfo.getInstallLocation();
                }
                String fileName = FilenameUtils.concat(installPath, LOCATION_KRB_CHECK_FILE);

                br = new BufferedReader(new FileReader(new File(fileName)));
                String enabled = br.readLine();
                // When the file is empty, the Kerberos option is considered disabled.
                if (enabled == null) {
                    return false;
                }

                // When the string in the file was invalid, the Kerberos option is considered disabled.
                if (!"1".equals(enabled)) {
                    return false;
                }

                return true;

            } catch (FileNotFoundException fe) {
                _writeDebug(methodName, "Kerberos option is not installed.");
                return false;
            } catch (IOException ie) {
                _writeDebug(methodName, "IOException occured.");
                return false;
            } catch (Exception e) {
                _writeDebug(methodName, "Kerberos option is unknown.");
                return false;
            } finally {
                // The reader is closed on every path, including the early returns; closeQuietly
                // also accepts the null reader left when opening the file fails.
                IOUtils.closeQuietly(br);
            }

        // If this machine is for international, use License Feature Class to determine whether
        // the Kerberos option is enabled or not.
        } else if (GSNX_REGION_EXP.equals(region)) {
            try {
                // Success is signalled by the absence of an exception. ClassNotFoundException
                // means the feature is not activated, and any other Throwable, errors included,
                // also counts as disabled.
                LicensedClass.check(FEATURE_NAME_KRB, FEATURE_VERSION_KRB);
                return true;
            } catch (ClassNotFoundException ce) {
                _writeDebug(methodName, "Kerberos option is not activated.");
            } catch (Throwable ex) {
                _writeDebug(methodName, "Kerberos option is unknown.");
            }
            return false;
        }

        _writeDebug(methodName, "failed to get region: " + region);
        return false;
    }

    /**
     * Adds the id of a Kerberos setting to the list and stores its name as the label.
     *
     * @param id     an id of the Kerberos setting.
     * @param name   a name of the Kerberos setting.
     * @return true if the setting was added.
     */
    public static boolean addToKerberosOptionList(String id, String name) {
        final String methodName = "addToKerberosOptionList";

        // Arguments must never be null.
        if ((id == null) || (name == null)) {
            return false;
        }

        // Get the current IDs from the list.
        String[] ids = PluginConfiguration.getStringArray(GC_TMP_KRB_LIST);

        // Make an empty list for the null value.
        if (ids == null) {
            // A missing list is treated as empty, so the first add creates a one-element list.
            ids = new String[0];
        }

        // Check whether the specified ID is already added to the list or not,
        // because duplicated IDs cannot be set.
        boolean idExists = false;
        // The loop keeps going after a match; this only costs extra checks and does not change the
        // result.
        for (int i = 0; i < ids.length; i++) {
            if (id.equals(ids[i])) {
                idExists = true;
            }
        }
        if (!idExists) {
            // Add the specified ID to the list and set it.
            String[] newIds = new String[ids.length + 1];
            System.arraycopy(ids, 0, newIds, 0, ids.length);
            newIds[newIds.length - 1] = id;
            // The list is written before the label. If the label write then fails, the id stays in
            // the list without a label, and a retry with the same id is refused as a duplicate.
            if (!PluginConfiguration.setStringArray(GC_TMP_KRB_LIST, newIds)) {
                _writeDebug(methodName, "failed to set " + Arrays.toString(newIds) + " to " + GC_TMP_KRB_LIST);
                return false;
            }

            // Set the corresponding name to the specified ID key.
            String key =
                GC_TMP_KRB_SETTING +
                GC_SEPARATOR +
                id +
                GC_SEPARATOR +
                GC_PART_LABEL;
            if (!PluginConfiguration.setString(key, name)) {
                return false;
            }
        } else {
            _writeDebug(methodName, "id is already in use. (id: " + id + ")");
            return false;
        }

        return true;
    }

    /*
     * Gets a Global Configuration.
     *
     * @return a GlobalConfiguration instance.
     * @throws PluginException
     */
    private static GlobalConfiguration getGlobalConfiguration()
            throws PluginException {
        // Get a Global Configuration
        GlobalConfiguration gc =
                (GlobalConfiguration)InstanceProvider.getInstance("GlobalConfiguration");
        // A missing GlobalConfiguration is fatal, unlike the other lookups here, which report
        // UNEXPECTED_EXCEPTION.
        if (gc == null) {
            _writeError("getGlobalConfiguration", "Failed to get GlobalConfiguration.");
            throw new PluginException(ExceptionType.FATAL_ERROR);
        }

        return gc;
    }

    /*
     * Writes a given debug log.
     *
     * @param methodName  method name
     * @param message     debug log message
     */
    private static void _writeDebug(String methodName, String message) {
        // The first two arguments are left empty and the line number is fixed at 0; only the
        // source name, method and message identify the entry.
        SystemLog.writeDebug("", "", SOURCE_NAME, methodName, 0, message);
    }

    /*
     * Writes a given error log.
     *
     * @param methodName  method name
     * @param message     error log message
     */
    private static void _writeError(String methodName, String message) {
        SystemLog.writeError("", "", SOURCE_NAME, methodName, 0, message);
    }
}
