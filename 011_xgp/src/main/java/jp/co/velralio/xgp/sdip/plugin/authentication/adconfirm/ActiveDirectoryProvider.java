package jp.co.velralio.xgp.sdip.plugin.authentication.adconfirm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticationException;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.plugin.authentication.adconfirm.ActiveDirectoryConfiguration;
import jp.co.velralio.xgp.common.plugin.authentication.adconfirm.ProxySetting;
import jp.co.velralio.xgp.sdip.authentication.LoginDialog;
import jp.co.velralio.xgp.sdip.authentication.ProfileManipulator;
import jp.co.velralio.xgp.sdip.authentication.UIUtil;
import jp.co.velralio.xgp.sdip.authentication.impl.AuthSettingUIHelper;
import jp.co.velralio.xgp.sdip.authentication.impl.ServerAddress;
import jp.co.velralio.xgp.sdip.authentication.impl.WrappingInternalProvider;
import jp.co.velralio.xgp.sdip.authentication.impl.WrappingProvider;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

/**
 * Wrapper (UI provider) of the ActiveDirectoryConfirm provider: it gives the server the profile setting screen
 * ActiveDirectoryProfileSettingUI, the log-in panel (user, password, domain) and the profile
 * manipulator that stores the screen's KDC and domain settings (model: the NT wrapper).
 */
public class ActiveDirectoryProvider extends WrappingInternalProvider {

    private static final String AUTH_TYPE = ActiveDirectoryConfiguration.AUTHENTICATION_TYPE;

    /** Primary domain property */
    public static final String DOMAIN_ID = "domain";

    /** Updating primary domain name label property */
    public static final String DOMAIN_LABEL_ID = "ad_domain_label";

    public ActiveDirectoryProvider() {
        super(new jp.co.velralio.xgp.common.plugin.authentication.adconfirm.ActiveDirectoryProvider());
    }

    public String getDisplayName(String locale) {
        return UIUtil.getDisplayText(locale, "Active Directory (user confirmation)");
    }

    public boolean isCreatable() {
        return true;
    }

    public Document getUI(String authMode, String locale) {
        if (locale == null) {
            throw new NullPointerException("language is null");
        }
        return AuthSettingUIHelper.createUI(AUTH_TYPE,
                ActiveDirectoryProfileSettingUI.SCREEN_ID, ActiveDirectoryProfileSettingUI.getUI(locale));
    }

    public Element[] getLoginUI(Profile profile, String locale) {
        if (profile == null || locale == null) {
            throw new NullPointerException("Some parameters are null.");
        }

        String[] domain = profile.getDomainNames(this.getAuthType());
        if (domain == null) {
            throw new NullPointerException("Domain is not set.");
        }
        // Domains are sorted by name; the primary domain is moved to the top of the combo box.
        Arrays.sort(domain);
        List domainList = new ArrayList();
        Element headItem = null;
        String defaultDomain = this.getDomainInfo().getPrimaryDomain(profile);
        for (int i = 0; i < domain.length; i++) {
            Element comboItem = UIUtil.createComboBoxItem("domain_item" + (i + 1), domain[i], domain[i]);
            if (defaultDomain != null && defaultDomain.equalsIgnoreCase(domain[i])) {
                headItem = comboItem;
            } else {
                domainList.add(comboItem);
            }
        }
        if (headItem != null) {
            domainList.add(0, headItem);
        }

        Element e = UIUtil.createComboBox(DOMAIN_ID, true, true, true, "left", domainList.size(), false);
        UIUtil.addParameterID(e, DOMAIN_ID);
        UIUtil.addData(e, "0", (Element[]) domainList.toArray(new Element[domainList.size()]));

        return new Element[] {
            LoginDialog.USERNAME_ID,
            LoginDialog.PASSWORD_ID,
            UIUtil.createLabel(DOMAIN_LABEL_ID, getDisplayText(locale, "SDiP_Admin_00003")),
            e };
    }

    public EventResult uiEvent(String authMode, String screenID, String eventID,
            Map completedItems, Subject userInfo, String locale) throws PluginException {
        if (ActiveDirectoryProfileSettingUI.SCREEN_ID.equals(authMode)) {
            return ActiveDirectoryProfileSettingUI.uiEvent(authMode, screenID, eventID,
                    completedItems, userInfo, locale);
        }
        return super.uiEvent(authMode, screenID, eventID, completedItems, userInfo, locale);
    }

    protected ProfileManipulator doGetManipulator(Profile origin, String authMode, String locale) {
        return new Manipulator(origin, locale);
    }

    /**
     * Maps the screen's fields (kdc, domain_name, trusted_domains of trusted_kdc and
     * trusted_domain_name, and the
     * proxy_* account fields kept by ProxySetting) to the profile: the primary domain is the Kerberos default
     * realm, and each domain holds its KDCs and the LDAP URL of its directory.
     */
    private static class Manipulator extends WrappingProvider.Manipulator {

        private Manipulator(Profile profile, String locale) {
            super(profile, locale);
        }

        public Map getProperties() {
            Map properties = new HashMap();
            String realm = (String) super.getAuthenticationProperty(
                    AUTH_TYPE + ":krb:libdefaults:default_realm");
            if (null == realm) {
                return properties;
            }
            String[] domain = super.getProfile().getDomainNames(AUTH_TYPE);
            List trustedDomainList = new ArrayList();
            for (int i = 0; i < domain.length; i++) {
                String kdcs = joinKdcs(domain[i]);
                if (realm.equalsIgnoreCase(domain[i])) {
                    properties.put("kdc", kdcs);
                    properties.put("domain_name", domain[i]);
                } else {
                    Map temp = new HashMap();
                    temp.put("trusted_domain_name", domain[i]);
                    temp.put("trusted_kdc", kdcs);
                    trustedDomainList.add(temp);
                }
            }
            properties.put("trusted_domains", trustedDomainList);
            ProxySetting proxy = new ProxySetting(super.getProfile());
            putIfSet(properties, "proxy_user_name", proxy.getUserName());
            putIfSet(properties, "proxy_password", proxy.getPassword());
            putIfSet(properties, "proxy_domain_name", proxy.getDomainName());
            putIfSet(properties, "proxy_search_filter", proxy.getSearchFilter());
            return properties;
        }

        public void setProperties(Map props) throws AuthenticationException {
            Object kobj = props.get("kdc");
            Object dobj = props.get("domain_name");
            Object tobj = props.get("trusted_domains");
            if (!(kobj instanceof String && dobj instanceof String
                    && (null == tobj || tobj instanceof List))) {
                throw new AuthenticationException(
                        AuthenticationException.Reason.CONFIGURATION_ERROR);
            }
            List trusted = (List) tobj;
            String primaryDomain = ((String) dobj).toLowerCase();
            if (trusted != null) {
                for (Iterator itr = trusted.iterator(); itr.hasNext();) {
                    Map map = (Map) itr.next();
                    if (primaryDomain.equalsIgnoreCase((String) map.get("trusted_domain_name"))) {
                        throw new ActiveDirectoryProfileSettingUI.ValidationException(
                                AuthenticationException.Reason.CONFIGURATION_PARAMETER_ERROR,
                                dobj + " overlaps.", "domain_name",
                                UIUtil.getDisplayText(getLanguage(), "10900016"));
                    }
                }
            }
            ServerAddress server = new ServerAddress((String) kobj);
            if (server.deserialized().length > super.getConnectServerLimit()) {
                throw new AuthenticationException(
                        AuthenticationException.Reason.CONFIGURATION_ERROR);
            }

            super.clearProperties();
            String realm = primaryDomain.toUpperCase();
            super.setAuthenticationProperty(AUTH_TYPE + ":krb:libdefaults:default_realm", realm);
            setDomain(primaryDomain, server);
            if (null != trusted) {
                for (Iterator i = trusted.iterator(); i.hasNext();) {
                    Map entry = (Map) i.next();
                    String tname = ((String) entry.get("trusted_domain_name")).toLowerCase();
                    setDomain(tname, new ServerAddress((String) entry.get("trusted_kdc")));
                }
            }
            // a missing value leaves the setting as it is; a missing password is stored empty
            ProxySetting proxy = new ProxySetting(super.getProfile());
            proxy.setUserName((String) props.get("proxy_user_name"));
            proxy.setPassword(null != props.get("proxy_password") ? (String) props.get("proxy_password") : "");
            proxy.setDomainName((String) props.get("proxy_domain_name"));
            proxy.setSearchFilter((String) props.get("proxy_search_filter"));
            super.setAuthenticationProperty("display_server_name", server.serialized());

            // update timeout period
            ProfileUtil.updateTimeout(super.getConfig(), super.getProfile());
        }

        private static void putIfSet(Map properties, String key, String value) {
            if (null != value) {
                properties.put(key, value);
            }
        }

        /** Stores the KDCs, the realm mapping and the directory URL of one domain. */
        private void setDomain(String domain, ServerAddress kdcs) {
            String realm = domain.toUpperCase();
            super.setAuthenticationProperty(AUTH_TYPE + ":krb:realms:" + realm + "\\kdc", kdcs.getPrimary());
            super.setAuthenticationProperty(AUTH_TYPE + ":krb:domain_realm:" + domain, realm);
            super.setDirectoryProperty(domain,
                    ActiveDirectoryConfiguration.DirectoryProperty.MASTER_KDC.getName(), kdcs.getPrimary());
            super.setDirectoryProperty(domain,
                    ActiveDirectoryConfiguration.DirectoryProperty.SLAVE_KDC.getName(), kdcs.getSecondaries());
            super.setDirectoryProperty(domain,
                    ActiveDirectoryConfiguration.DirectoryProperty.KDC_LIST.getName(), kdcs.deserialized());
            super.setDirectoryProperty(domain,
                    ActiveDirectoryConfiguration.DirectoryProperty.PROVIDER_URL.getName(),
                    "ldap://" + kdcs.getPrimary() + "/" + toBaseDn(domain));
        }

        /** "ex.co.jp" gives "dc=ex,dc=co,dc=jp". */
        private static String toBaseDn(String domain) {
            String[] parts = ProfileUtil.split(domain, ".");
            StringBuffer dn = new StringBuffer();
            for (int i = 0; i < parts.length; i++) {
                if (0 < dn.length()) {
                    dn.append(',');
                }
                dn.append("dc=").append(parts[i]);
            }
            return dn.toString();
        }

        /** The master KDC and the others of a domain, as one comma list. */
        private String joinKdcs(String domain) {
            String master = (String) super.getDirectoryProperty(domain,
                    ActiveDirectoryConfiguration.DirectoryProperty.MASTER_KDC);
            String slaves = (String) super.getDirectoryProperty(domain,
                    ActiveDirectoryConfiguration.DirectoryProperty.SLAVE_KDC);
            return (slaves != null && slaves.length() >= 1) ? master + ',' + slaves : master;
        }
    }
}
