package jp.co.velralio.xgp.sdip.authentication.impl;

import java.io.IOException;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticationException;
import jp.co.velralio.xgp.common.authentication.Configuration;
import jp.co.velralio.xgp.common.authentication.DirectoryTool;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.Property;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.spi.Provider;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.authentication.ProfileManipulator;
import jp.co.velralio.xgp.sdip.authentication.UIUtil;
import jp.co.velralio.xgp.sdip.authentication.spi.UIProvider;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

/**
 * Abstract implementation class of Provider facade that delegates to a base
 * provider.
 * 
 */
abstract class ProviderBase implements Provider, UIProvider {

    private final Provider delegate;


    /**
     * Construct instance.
     * 
     * @param base
     *            base provider
     */
    ProviderBase(Provider base) {
        this.delegate = base;
    }


    /**
     * {@inheritDoc}
     */
    public void cleanUpProfile(Profile profile) throws IOException {
        delegate.cleanUpProfile(profile);
    }


    /**
     * {@inheritDoc}
     */
    public String getAuthType() {
        // The auth type is read from the delegate's configuration each time it is asked for, not
        // cached.
        return delegate.getConfiguration().getAuthType();
    }


    /**
     * {@inheritDoc}
     */
    public ProfileManipulator getManipulator(Profile profile,
            String uiType, String locale) {
        // All three arguments are checked here, so subclasses implementing doGetManipulator can
        // assume none of them is null.
        if (null == profile || null == uiType || null == locale) {
            throw new NullPointerException("Some parameters are null.");
        }

        return doGetManipulator(profile, uiType, locale);
    }


    /**
     * Returns a default event result.
     */
    public EventResult uiEvent(String eventType, String evtTarget,
            String evtHook, Map values, Subject profile,
            String locale) throws PluginException {
        // Every event gets a new default result, with no checks on its arguments. Providers that
        // react to UI events must override this method.
        return new DefaultEventResult();
    }


    /**
     * {@inheritDoc}
     */
    public Configuration getConfiguration() {
        return delegate.getConfiguration();
    }


    /**
     * {@inheritDoc}
     */
    public String getLoginModuleClass() {
        return delegate.getLoginModuleClass();
    }


    /**
     * {@inheritDoc}
     */
    public Class getPrincipalClass() {
        return delegate.getPrincipalClass();
    }


    /**
     * {@inheritDoc}
     */
    public String normalizePrincipal(String principal) {
        return delegate.normalizePrincipal(principal);
    }

    
    /**
     * {@inheritDoc}
     */
    public Map setUpProfile(Profile profile) {
        return delegate.setUpProfile(profile);
    }


    /**
     * {@inheritDoc}
     */
    public DirectoryTool getDirectoryTool(Subject subject, String name,
            String baseDN, String anonymousDN, Map properties) throws NamingException {
        return delegate.getDirectoryTool(subject, name, baseDN, anonymousDN, properties);
    }


    /**
     * {@inheritDoc}
     */
    public boolean hasDirectoryTool() {
        return delegate.hasDirectoryTool();
    }


    /**
     * Template method of {@link #getManipulator(Profile, String, String)}
     * method. Sub classes must implement this method to create
     * ProfileManipulator instance.
     * 
     * @param profile
     *            Target profile.
     * @param uiType
     *            UI type.
     * @param locale
     *            Target locale.
     * @return ProfileManipulator instance.
     */
    protected abstract ProfileManipulator doGetManipulator(Profile profile,
            String uiType, String locale);


    /**
     * Returns internationalized text for the target locale.
     * 
     * @see UIUtil#getDisplayText(String key, String locale)
     */
    protected String getDisplayText(String key, String locale) {
        return UIUtil.getDisplayText(key, locale);
    }


    /**
     * {@inheritDoc}
     */
    public abstract Element[] getLoginUI(Profile profile, String locale);


    /**
     * {@inheritDoc}
     */
    public abstract boolean isCreatable();


    /**
     * {@inheritDoc}
     */
    public abstract Document getUI(String uiType, String locale);


    /**
     * {@inheritDoc}
     */
    public abstract String getDisplayName(String locale);


    /**
     * The base class of ProfileManipulator; this class provides basic property
     * operations.
     */
    protected static abstract class Manipulator implements ProfileManipulator {

        private final GlobalConfiguration config;

        private final Profile profile;

        private final String locale;

        private final long connectServerLimit;


        /**
         * Construct instance.
         * 
         * @param profile
         *            profile to manipulate
         * @param locale
         *            locale for target UI
         */
        protected Manipulator(Profile profile, String locale) {
            // The GlobalConfiguration instance may be missing. In that case config stays null,
            // getConfig returns null, and the limit falls back to 3.
            this.config = (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");

            this.profile = profile;
            this.locale = locale;

            long limit = 3L;
            if (null != config) {
                // If the key is absent, the limit is also 3, so both paths give the same default.
                limit = config.getLong("Authentication.connServerLimit", 3L);
            }

            this.connectServerLimit = limit;
        }


        /**
         * {@inheritDoc}
         */
        public abstract void setProperties(Map properties) throws AuthenticationException;


        /**
         * {@inheritDoc}
         */
        public abstract Map getProperties();


        /**
         * Clear all properties in the profile.
         */
        protected void clearProperties() {
            // Authentication properties are removed one key at a time, using a snapshot array
            // taken before any deletion.
            Map.Entry[] entries = getProfile().getAuthenticationProperties();
            for (int i = 0; i < entries.length; i++) {
                getProfile().deleteAuthenticationProperty((String) entries[i].getKey());
            }

            // Directory properties are cleared for each domain. The domain names themselves stay
            // in the profile.
            String[] domains = getProfile().getDomainNames();
            for (int i = 0; i < domains.length; i++) {
                entries = getProfile().getDirectoryProperties(domains[i]);
                for (int j = 0; j < entries.length; j++) {
                    getProfile().deleteDirectoryProperty(domains[i], (String) entries[j].getKey());
                }
            }
        }


        /**
         * Return authentication property value for the specified property.
         * 
         * @param property
         *            authentication property.
         * @return Authentication property value.
         */
        protected Object getAuthenticationProperty(Property property) {
            return getAuthenticationProperty(property.getName());
        }


        /**
         * Return authentication property value for the specified property name.
         * 
         * @param property
         *            name of authentication property.
         * @return Authentication property value.
         */
        protected Object getAuthenticationProperty(String property) {
            return profile.getAuthenticationProperty(property);
        }


        /**
         * Return directory property value for the specified property.
         * 
         * @param baseDN
         *            domain name.
         * @param property
         *            directory property.
         * @return Directory property value.
         */
        protected Object getDirectoryProperty(String baseDN, Property property) {
            return getDirectoryProperty(baseDN, property.getName());
        }


        /**
         * Return directory property value for the specified property name.
         * 
         * @param baseDN
         *            domain name.
         * @param property
         *            name of directory property.
         * @return Directory property value.
         */
        protected Object getDirectoryProperty(String baseDN, String property) {
            return profile.getDirectoryProperty(baseDN, property);
        }


        /**
         * Return target profile of this Manipulator.
         * 
         * @return Target profile of this Manipulator.
         */
        protected Profile getProfile() {
            return profile;
        }


        /**
         * Set authentication property in the properties map to the current
         * profile.
         * 
         * @param properties
         *            property map.
         * @param prop
         *            key for the authentication property.
         * @param key
         *            key for the map.
         */
        protected void reflectStringProperty(Map properties, Property prop, String key) {
            reflectStringProperty(properties, prop.getName(), key);
        }


        /**
         * Set authentication property in the properties map to the current
         * profile.
         * 
         * @param properties
         *            property map.
         * @param prop
         *            key for the authentication property.
         * @param key
         *            key for the map.
         */
        protected void reflectStringProperty(Map properties, String prop, String key) {
            Object value = properties.get(key);
            // A missing or null map entry leaves the current profile value as it is rather than
            // clearing it.
            if (null != value) {
                setAuthenticationProperty(prop, value);
            }
        }


        /**
         * Set directory property in the properties Map to the current profile.
         * 
         * @param properties
         *            property map.
         * @param baseDN
         *            domain name.
         * @param prop
         *            key for the directory property.
         * @param key
         *            key for the map.
         */
        protected void reflectStringProperty(Map properties, String baseDN, Property prop, String key) {
            reflectStringProperty(properties, baseDN, prop.getName(), key);
        }


        /**
         * Set directory property in the properties Map to the current profile.
         * 
         * @param properties
         *            property map.
         * @param baseDN
         *            domain name.
         * @param prop
         *            key for the directory property.
         * @param key
         *            key for the map.
         */
        protected void reflectStringProperty(Map properties, String baseDN, String prop, String key) {
            Object value = properties.get(key);
            // A missing or null map entry leaves the current directory value as it is rather than
            // clearing it.
            if (null != value) {
                setDirectoryProperty(baseDN, prop, value);
            }
        }


        /**
         * Set authentication property in the current profile to the properties
         * map.
         * 
         * @param properties
         *            property map.
         * @param prop
         *            key for the authentication property.
         * @param key
         *            key for the map.
         */
        protected void retrieveStringProperty(Map properties, Property prop, String key) {
            retrieveStringProperty(properties, prop.getName(), key);
        }


        /**
         * Set authentication property in the current profile to the properties
         * map.
         * 
         * @param properties
         *            property map.
         * @param prop
         *            key for the authentication property.
         * @param key
         *            key for the map.
         */
        protected void retrieveStringProperty(Map properties, String prop, String key) {
            // The cast assumes the stored value is a String; any other type throws
            // ClassCastException.
            String value = (String) getAuthenticationProperty(prop);
            // Properties that are not set are left out of the map rather than put in as null.
            if (null != value) {
                properties.put(key, value);
            }
        }


        /**
         * Set directory property in the current profile to the properties Map.
         * 
         * @param properties
         *            property map.
         * @param baseDN
         *            domain name.
         * @param prop
         *            key for the directory property.
         * @param key
         *            key for the map.
         */
        protected void retrieveStringProperty(Map properties, String baseDN, Property prop, String key) {
            retrieveStringProperty(properties, baseDN, prop.getName(), key);
        }


        /**
         * Set directory property in the current profile to the properties Map.
         * 
         * @param properties
         *            property map.
         * @param baseDN
         *            domain name.
         * @param prop
         *            key for the directory property.
         * @param key
         *            key for the map.
         */
        protected void retrieveStringProperty(Map properties, String baseDN, String prop, String key) {
            // The cast assumes the stored value is a String; any other type throws
            // ClassCastException.
            String value = (String) getDirectoryProperty(baseDN, prop);
            if (null != value) {
                properties.put(key, value);
            }
        }


        /**
         * Set the object in the authentication property to the profile.
         * 
         * @param prop
         *            authentication property.
         * @param property
         *            object.
         */
        protected void setAuthenticationProperty(Property prop, Object property) {
            setAuthenticationProperty(prop.getName(), property);
        }


        /**
         * Set the object to the authentication property name in the profile.
         * 
         * @param prop
         *            authentication property name.
         * @param property
         *            object.
         */
        protected void setAuthenticationProperty(String prop, Object property) {
            profile.setAuthenticationProperty(prop, property);
        }


        /**
         * Set the object to the directory property in the profile.
         * 
         * @param baseDN
         *            domain name.
         * @param prop
         *            directory property.
         * @param property
         *            object.
         */
        protected void setDirectoryProperty(String baseDN, Property prop, Object property) {
            setDirectoryProperty(baseDN, prop.getName(), property);
        }


        /**
         * Set the object to the directory property in the profile.
         * 
         * @param baseDN
         *            domain name.
         * @param name
         *            directory property name.
         * @param property
         *            object.
         */
        protected void setDirectoryProperty(String baseDN, String name, Object property) {
            // A null value is ignored, so this method can never clear a directory property.
            // Authentication properties, by contrast, are passed to the profile even when null.
            if (property != null) {
                profile.setDirectoryProperty(baseDN, name, property);
            }
        }


        /**
         * Return target language.
         * 
         * @return target language.
         */
        protected String getLanguage() {
            return locale;
        }


        /**
         * Return config object.
         * 
         * @return config object.
         */
        protected GlobalConfiguration getConfig() {
            return this.config;
        }


        /**
         * Return the limit of connections to the server.
         * 
         * @return Returns the limit of connections to the server.
         */
        protected long getConnectServerLimit() {
            return connectServerLimit;
        }
    }
}
