/*
 * Serves the server-side parts of the e-mail setting screen. Combo handlers return item maps of
 * id, value, label and selected strings, and attribute handlers fill maps keyed control +
 * ".enabled" or ".required". checkConnection dispatches on the clicked button and turns checker
 * exceptions into PluginException, replacing code 0 with CONNECTION_FAIL. The three LDAP click and
 * init handlers share changeLdapSetting, which enables the LDAP parts when address search or
 * S/MIME is on and leaves the account fields to setLdapAuthSetting.
 */
package jp.co.velralio.xgp.sdip.plugin.output.toemail.notembedded;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.util.ResourceMapper;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.output.toemail.LDAPDataSource;
import jp.co.velralio.xgp.sdip.plugin.output.toemail.ToSMTPNotEmbeddedIF;
import jp.co.velralio.xgp.sdip.plugin.output.toemail.exception.DataSourceException;
import jp.co.velralio.xgp.sdip.plugin.output.toemail.util.ErrorCodeConstants;
import jp.co.velralio.xgp.sdip.plugin.output.toemail.util.PluginConstants;
import jp.co.velralio.xgp.sdip.plugin.sdk.Bibliography;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.util.smtp.ConnectionChecker;
import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;

import org.apache.commons.lang.StringUtils;

/**
 * The parts of the e-mail setting screen (EmailService_setting) that only the server side serves:
 * the file name rules, the connection tests of the SMTP, POP and LDAP servers, and the LDAP
 * controls, which are used when address search or S/MIME is on.
 */
public class ToSMTPNotEmbedded implements ToSMTPNotEmbeddedIF {

    /**
     * This ID is used in every PluginException thrown here and as the resource component for the
     * auth-mode labels.
     */
    private static final String COMPONENT_ID = "plgoueml";

    /** The controls of the LDAP server setting. */
    private static final String[] LDAP_PARTS = { PluginConstants.LDAP_HOST,
            PluginConstants.LDAP_HOST_PORT, PluginConstants.LDAPS_USE_SSL, PluginConstants.LDAP_BASE_DN,
            PluginConstants.LDAP_SEARCH_COND, PluginConstants.LDAP_DISPLAY_ATTR,
            PluginConstants.LDAP_MAIL_ATTR, "ldapAuth_2", "checkLDAPConn" };

    /**
     * The order here is the combo order; the first entry is the default when nothing is stored.
     */
    private static final String[] LDAP_AUTH_MODES = { PluginConstants.LDAP_ANONYMOUS,
            PluginConstants.LDAP_PROXY_USER, PluginConstants.LDAP_LOGIN_USER };

    /**
     * The replaceable document properties ("{name}") the attachment name can be built from; the
     * stored rule (fileName) is selected, else the first.
     */
    public List getFileNameList(final Map settings) {
        // The rule maps from Bibliography are changed in place by adding a "selected" key to each
        // one.
        List rules = Bibliography.getReplaceableList();
        String current = (null == settings) ? null : (String) settings.get(PluginConstants.FILE_NAME);
        boolean found = false;
        for (int i = 0; i < rules.size(); i++) {
            Map rule = (Map) rules.get(i);
            // The found guard keeps "true" on the first match only; for example, if two rules
            // share the stored value, only the earlier one is selected.
            boolean selected = !found && null != current && current.equals(rule.get("value"));
            found |= selected;
            rule.put("selected", String.valueOf(selected));
        }
        // When nothing matches, or settings is null, the first rule is selected. An empty list is
        // returned as it is.
        if (!found && !rules.isEmpty()) {
            ((Map) rules.get(0)).put("selected", "true");
        }
        return rules;
    }

    /**
     * Tests the server named by the clicked button (checkSMTPConn, checkPOPConn, checkLDAPConn)
     * with the settings on the screen; a failure is thrown with the checker's error code.
     */
    public void checkConnection(final String target, final Map settings) throws PluginException {
        // An unknown target tests nothing and returns normally. The SMTP and POP branches need a
        // non-null settings map.
        try {
            if ("checkSMTPConn".equals(target)) {
                String mode = (String) settings.get(PluginConstants.SMTPS_USE_SSL);
                // A blank SSL mode becomes ConnectionChecker.NONE, and the port falls back to 25
                // when none is set.
                ConnectionChecker.checkSMTP(StringUtils.isBlank(mode) ? ConnectionChecker.NONE : mode,
                        getServer(settings, PluginConstants.SMTP_HOST),
                        getPort(settings, PluginConstants.SMTP_HOST_PORT, 25));
            } else if ("checkPOPConn".equals(target)) {
                // The POP port falls back to 110 when none is set.
                ConnectionChecker.checkPOP(getServer(settings, PluginConstants.POP_SERVER),
                        getPort(settings, PluginConstants.POP_SERVER_PORT, 110));
            } else if ("checkLDAPConn".equals(target)) {
                new LDAPDataSource().checkConnection(settings);
            }
        } catch (EmailException e) {
            // Both exception types map their code through errorCode, so a checker that gives no
            // code still reports CONNECTION_FAIL.
            throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA, COMPONENT_ID,
                    errorCode(e.getErrorCode()), 0, e.getMessage());
        } catch (DataSourceException e) {
            throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA, COMPONENT_ID,
                    errorCode(e.getErrorCode()), 0, e.getMessage());
        }
    }

    /**
     * The LDAP authentication modes, the stored one (LdapAuthMode) selected, else the first.
     */
    public List setLdapAuthModeComboBox(final Map jobInfo, final String locale) throws PluginException {
        // jobInfo must not be null; a blank stored mode becomes the first entry, LDAP_ANONYMOUS.
        String current = (String) jobInfo.get(PluginConstants.LDAP_AUTH_MODE);
        if (StringUtils.isBlank(current)) {
            current = LDAP_AUTH_MODES[0];
        }
        ResourceMapper resource = new ResourceMapper();
        List list = new ArrayList();
        for (int i = 0; i < LDAP_AUTH_MODES.length; i++) {
            String label = null;
            // A failed or blank label lookup falls back to the mode constant itself as the label.
            try {
                label = resource.getString(COMPONENT_ID, locale, LDAP_AUTH_MODES[i]);
            } catch (RuntimeException e) {
                label = null;
            }
            Map item = new HashMap();
            item.put("id", LDAP_AUTH_MODES[i]);
            item.put("value", LDAP_AUTH_MODES[i]);
            item.put("label", StringUtils.isBlank(label) ? LDAP_AUTH_MODES[i] : label);
            // A non-blank stored mode that is not in the list leaves every item "false".
            item.put("selected", String.valueOf(LDAP_AUTH_MODES[i].equals(current)));
            list.add(item);
        }
        return list;
    }

    public void onClickLdapSettingForSmime(final Map jobInfo, final UIEventResult result) {
        changeLdapSetting(jobInfo, result);
    }

    public void onClickLdapSettingForAddressSearch(final Map jobInfo, final UIEventResult result) {
        changeLdapSetting(jobInfo, result);
    }

    public void onInitLdapSettingForAddressSearch(final Map jobInfo, final UIEventResult result) {
        changeLdapSetting(jobInfo, result);
    }

    /**
     * The account fields are used only for the proxy user mode.
     */
    public void setLdapAuthSetting(final Map jobInfo, final Map result) {
        // Gives "true" only for the proxy user mode; any other or missing mode gives "false".
        String enabled = String.valueOf(PluginConstants.LDAP_PROXY_USER.equals(
                jobInfo.get(PluginConstants.LDAP_AUTH_MODE)));
        result.put(PluginConstants.LDAP_AUTH_ACCOUNT + ".enabled", enabled);
        result.put(PluginConstants.LDAP_AUTH_PASSWD + ".enabled", enabled);
        // Only the account field becomes required; the password field is never marked required
        // here.
        result.put(PluginConstants.LDAP_AUTH_ACCOUNT + ".required", enabled);
    }

    /**
     * The LDAP server is needed when address search (allowSearch) or S/MIME (enableSmime) is on.
     */
    private void changeLdapSetting(final Map jobInfo, final UIEventResult result) {
        // Only the exact string "1" turns either option on.
        boolean ldapUsed = "1".equals(jobInfo.get("allowSearch")) || "1".equals(jobInfo.get("enableSmime"));
        // Attributes already set on result are kept and extended; a new map is used only when none
        // exist.
        Map attrs = result.modifyingAttributes();
        if (null == attrs) {
            attrs = new HashMap();
        }
        for (int i = 0; i < LDAP_PARTS.length; i++) {
            attrs.put(LDAP_PARTS[i] + ".enabled", String.valueOf(ldapUsed));
        }
        attrs.put(PluginConstants.LDAP_HOST + ".required", String.valueOf(ldapUsed));
        if (ldapUsed) {
            setLdapAuthSetting(jobInfo, attrs);
        } else {
            // With LDAP off, the account fields are turned off whatever auth mode is stored.
            attrs.put(PluginConstants.LDAP_AUTH_ACCOUNT + ".enabled", "false");
            attrs.put(PluginConstants.LDAP_AUTH_PASSWD + ".enabled", "false");
            attrs.put(PluginConstants.LDAP_AUTH_ACCOUNT + ".required", "false");
        }
        result.setModifyingAttributes(attrs);
    }

    private String getServer(Map settings, String key) throws PluginException {
        String server = (String) settings.get(key);
        // A blank server fails with SERVER_BLANK before any connection is tried; otherwise the
        // name is trimmed.
        if (StringUtils.isBlank(server)) {
            throw new PluginException(ExceptionType.INVALID_PARAMETER, COMPONENT_ID,
                    ErrorCodeConstants.SERVER_BLANK, 0, key + " is blank.");
        }
        return server.trim();
    }

    private int getPort(Map settings, String key, int defaultPort) throws PluginException {
        Object port = settings.get(key);
        // A missing or blank port uses the default. " 587 " is trimmed to 587, and "abc" fails
        // with ERROR_INVALID_PARA.
        if (null == port || StringUtils.isBlank(port.toString())) {
            return defaultPort;
        }
        try {
            return Integer.parseInt(port.toString().trim());
        } catch (NumberFormatException e) {
            throw new PluginException(ExceptionType.INVALID_PARAMETER, COMPONENT_ID,
                    ErrorCodeConstants.ERROR_INVALID_PARA, 0, key + " is invalid: " + port);
        }
    }

    private int errorCode(int code) {
        // 0 stands for no code given, as in DataSourceException's one-argument constructor, and
        // becomes CONNECTION_FAIL.
        return (0 == code) ? ErrorCodeConstants.CONNECTION_FAIL : code;
    }
}
