package jp.co.velralio.xgp.sdip.plugin.authentication.ad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticationException;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.spi.InternalProvider;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.plugin.authentication.ad.ActiveDirectoryConfiguration;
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
 * Wrapper (UI provider) of the ActiveDirectory provider: it gives the server the profile setting screen
 * ActiveDirectoryProfileSettingUI, the log-in panel (user, password, domain) and the profile
 * manipulator that stores the screen's KDC and domain settings (model: the NT wrapper).
 */
public class ActiveDirectoryProvider extends WrappingInternalProvider {

    /** Primary domain property */
    public static final String DOMAIN_ID = "domain";

    /** Updating primary domain name label property */
    public static final String DOMAIN_LABEL_ID = "ad_domain_label";

    /** Auth type that starts the names of the properties the screen and the manipulator use. */
    private final String authType;

    public ActiveDirectoryProvider() {
        this(new jp.co.velralio.xgp.common.plugin.authentication.ad.ActiveDirectoryProvider(),
                ActiveDirectoryConfiguration.AUTHENTICATION_TYPE);
    }

    /** For a variant of this wrapper: its delegate provider and its auth type. */
    protected ActiveDirectoryProvider(InternalProvider base, String authType) {
        super(base);
        this.authType = authType;
    }

    public String getDisplayName(String locale) {
        return UIUtil.getDisplayText(locale, "Active Directory");
    }

    public boolean isCreatable() {
        return true;
    }

    public Document getUI(String authMode, String locale) {
        if (locale == null) {
            throw new NullPointerException("language is null");
        }
        return AuthSettingUIHelper.createUI(authType,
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
        return new Manipulator(origin, locale, authType);
    }

    /**
     * Maps the screen's fields (kdc, domain_name, trusted_domains of trusted_kdc and
     * trusted_domain_name) to the profile: the primary domain is the Kerberos default
     * realm, and each domain holds its KDCs and the LDAP URL of its directory. A variant adds its
     * own fields through addExtra and storeExtra.
     */
    protected static class Manipulator extends WrappingProvider.Manipulator {

        /** Auth type that starts the property names: authType + ":" + ... */
        protected final String authType;

        protected Manipulator(Profile profile, String locale, String authType) {
            super(profile, locale);
            this.authType = authType;
        }

        public Map getProperties() {
            Map properties = new HashMap();
            String realm = (String) super.getAuthenticationProperty(
                    authType + ":krb:libdefaults:default_realm");
            if (null == realm) {
                return properties;
            }
            String[] domain = super.getProfile().getDomainNames(authType);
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
            addExtra(properties);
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
                        throw overlapError(dobj + " overlaps.",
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
            super.setAuthenticationProperty(authType + ":krb:libdefaults:default_realm", realm);
            setDomain(primaryDomain, server);
            if (null != trusted) {
                for (Iterator i = trusted.iterator(); i.hasNext();) {
                    Map entry = (Map) i.next();
                    String tname = ((String) entry.get("trusted_domain_name")).toLowerCase();
                    setDomain(tname, new ServerAddress((String) entry.get("trusted_kdc")));
                }
            }
            storeExtra(props);
            super.setAuthenticationProperty("display_server_name", server.serialized());

            // update timeout period
            ProfileUtil.updateTimeout(super.getConfig(), super.getProfile());
        }

        /** Adds a variant's own fields to the screen's properties; this wrapper has none. */
        protected void addExtra(Map properties) {
        }

        /** Stores a variant's own fields of the screen's properties; this wrapper has none. */
        protected void storeExtra(Map props) {
        }

        /** The error of a trusted domain that repeats the primary domain, on this package's screen. */
        protected AuthenticationException overlapError(String detail, String text) {
            return new ActiveDirectoryProfileSettingUI.ValidationException(
                    AuthenticationException.Reason.CONFIGURATION_PARAMETER_ERROR, detail, "domain_name", text);
        }

        /** Stores the KDCs, the realm mapping and the directory URL of one domain. */
        private void setDomain(String domain, ServerAddress kdcs) {
            String realm = domain.toUpperCase();
            super.setAuthenticationProperty(authType + ":krb:realms:" + realm + "\\kdc", kdcs.getPrimary());
            super.setAuthenticationProperty(authType + ":krb:domain_realm:" + domain, realm);
            super.setDirectoryProperty(domain,
                    authType + ":" + ActiveDirectoryConfiguration.Key.MASTER_KDC, kdcs.getPrimary());
            super.setDirectoryProperty(domain,
                    authType + ":" + ActiveDirectoryConfiguration.Key.SLAVE_KDC, kdcs.getSecondaries());
            super.setDirectoryProperty(domain,
                    authType + ":" + ActiveDirectoryConfiguration.Key.KDC_LIST, kdcs.deserialized());
            super.setDirectoryProperty(domain,
                    ActiveDirectoryConfiguration.DirectoryProperty.getProviderUrlProperty(authType).getName(),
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
                    authType + ":" + ActiveDirectoryConfiguration.Key.MASTER_KDC);
            String slaves = (String) super.getDirectoryProperty(domain,
                    authType + ":" + ActiveDirectoryConfiguration.Key.SLAVE_KDC);
            return (slaves != null && slaves.length() >= 1) ? master + ',' + slaves : master;
        }
    }
}
