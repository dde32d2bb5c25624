/*
 * Supplies the settings screen and profile handling for the Active Directory user-confirmation
 * authentication type by extending the plain Active Directory UI provider. The constructor passes
 * the common adconfirm provider and AUTH_TYPE to the superclass. getUI and uiEvent both go to
 * ActiveDirectoryProfileSettingUI. doGetManipulator returns a Manipulator that works on one
 * profile: addExtra copies four proxy settings out of it as properties, and storeExtra writes them
 * back through a new ProxySetting built over the same profile.
 */
package jp.co.velralio.xgp.sdip.plugin.authentication.adconfirm;

import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticationException;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.plugin.authentication.adconfirm.ActiveDirectoryConfiguration;
import jp.co.velralio.xgp.common.plugin.authentication.adconfirm.ProxySetting;
import jp.co.velralio.xgp.sdip.authentication.ProfileManipulator;
import jp.co.velralio.xgp.sdip.authentication.UIUtil;
import jp.co.velralio.xgp.sdip.authentication.impl.AuthSettingUIHelper;
import jp.co.velralio.xgp.sdip.authentication.impl.DefaultEventResult;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

import org.kxml2.kdom.Document;

/**
 * Wrapper (UI provider) of the ActiveDirectoryConfirm provider: the Active Directory wrapper with this
 * package's profile setting screen ActiveDirectoryProfileSettingUI, whose manipulator also maps the
 * proxy_* account fields kept by ProxySetting.
 */
public class ActiveDirectoryProvider extends jp.co.velralio.xgp.sdip.plugin.authentication.ad.ActiveDirectoryProvider {

    /**
     * The constructor, getUI and the Manipulator all use this one key, so the provider, the screen
     * and the stored profile refer to the same authentication type.
     */
    private static final String AUTH_TYPE = ActiveDirectoryConfiguration.AUTHENTICATION_TYPE;

    public ActiveDirectoryProvider() {
        // The superclass receives the common adconfirm provider together with AUTH_TYPE.
        super(new jp.co.velralio.xgp.common.plugin.authentication.adconfirm.ActiveDirectoryProvider(), AUTH_TYPE);
    }

    public String getDisplayName(String locale) {
        // The English text is the message ID that UIUtil looks up for the given locale.
        return UIUtil.getDisplayText(locale, "Active Directory (user confirmation)");
    }

    public Document getUI(String authMode, String locale) {
        // Only locale is checked; authMode is not used when the UI is built.
        if (locale == null) {
            throw new NullPointerException("language is null");
        }
        // The field list from ActiveDirectoryProfileSettingUI is wrapped under the authentication
        // type and that class's screen ID.
        return AuthSettingUIHelper.createUI(AUTH_TYPE,
                ActiveDirectoryProfileSettingUI.SCREEN_ID, ActiveDirectoryProfileSettingUI.getUI(locale));
    }

    public EventResult uiEvent(String authMode, String screenID, String eventID,
            Map completedItems, Subject userInfo, String locale) throws PluginException {
        // The dispatch key is authMode, compared with the screen ID; screenID and eventID are
        // passed to the UI class unchanged.
        if (ActiveDirectoryProfileSettingUI.SCREEN_ID.equals(authMode)) {
            return ActiveDirectoryProfileSettingUI.uiEvent(authMode, screenID, eventID,
                    completedItems, userInfo, locale);
        }
        // the default result of ProviderBase: super's would route the Active Directory screen
        return new DefaultEventResult();
    }

    protected ProfileManipulator doGetManipulator(Profile origin, String authMode, String locale) {
        // Each call builds a new Manipulator over origin; authMode is not used.
        return new Manipulator(origin, locale);
    }

    /** The Active Directory manipulator plus the proxy_* account fields kept by ProxySetting. */
    private static class Manipulator
            extends jp.co.velralio.xgp.sdip.plugin.authentication.ad.ActiveDirectoryProvider.Manipulator {

        /**
         * Passing AUTH_TYPE makes the base manipulator read and write the adconfirm type rather
         * than the plain Active Directory one.
         */
        private Manipulator(Profile profile, String locale) {
            super(profile, locale, AUTH_TYPE);
        }

        protected void addExtra(Map properties) {
            // The ProxySetting is built over the profile held by the base manipulator, so it reads
            // the same stored values.
            ProxySetting proxy = new ProxySetting(super.getProfile());
            // A null setting adds no key at all, so readers of the map never see a null value
            // under any proxy_* key.
            putIfSet(properties, "proxy_user_name", proxy.getUserName());
            putIfSet(properties, "proxy_password", proxy.getPassword());
            putIfSet(properties, "proxy_domain_name", proxy.getDomainName());
            putIfSet(properties, "proxy_search_filter", proxy.getSearchFilter());
        }

        protected void storeExtra(Map props) {
            // a missing value leaves the setting as it is; a missing password is stored empty
            ProxySetting proxy = new ProxySetting(super.getProfile());
            // The property values are cast to String, so any other type in props throws
            // ClassCastException.
            proxy.setUserName((String) props.get("proxy_user_name"));
            proxy.setPassword(null != props.get("proxy_password") ? (String) props.get("proxy_password") : "");
            proxy.setDomainName((String) props.get("proxy_domain_name"));
            proxy.setSearchFilter((String) props.get("proxy_search_filter"));
        }

        protected AuthenticationException overlapError(String detail, String text) {
            // Overlap errors carry CONFIGURATION_PARAMETER_ERROR and point at the domain_name
            // field of this package's profile screen.
            return new ActiveDirectoryProfileSettingUI.ValidationException(
                    AuthenticationException.Reason.CONFIGURATION_PARAMETER_ERROR, detail, "domain_name", text);
        }

        private static void putIfSet(Map properties, String key, String value) {
            if (null != value) {
                properties.put(key, value);
            }
        }
    }
}
