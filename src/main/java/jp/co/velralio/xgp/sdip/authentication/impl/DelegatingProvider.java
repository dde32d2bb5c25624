/*
 * DelegatingProvider hands most Provider calls to a wrapped Provider: configuration, login module
 * class, principal class, principal normalization, profile setup and cleanup, and directory tools.
 * Subclasses supply the UI documents, display name, creatability and profile manipulators.
 * getManipulator checks its arguments before calling the abstract doGetManipulator. The nested
 * Manipulator holds a Profile and a language, reads a connection limit from the global
 * configuration when it is built, and offers overloaded helpers that copy values between a Map and
 * the profile's authentication and directory properties.
 */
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
 * Set of methods for providers for plugins.
 */
abstract class DelegatingProvider implements Provider, UIProvider {
    /**
     * Receives every forwarded call; the constructor does not check it for null, so a null
     * delegate only fails, with NullPointerException, when a forwarding method is first called.
     */
    private final Provider delegate;

    DelegatingProvider(final Provider delegate) {
        this.delegate = delegate;
    }
    public void cleanUpProfile(final Profile profile) throws IOException {
        delegate.cleanUpProfile(profile);
    }
    
    /**
     * The auth type is read from the delegate's Configuration object, so this returns the same
     * value as getConfiguration().getAuthType().
     */
    public String getAuthType() {
        return delegate.getConfiguration().getAuthType();
    }

    public ProfileManipulator getManipulator(final Profile profile,
            final String authType, final String language) {
        // All three arguments are checked before doGetManipulator runs, so implementations of
        // doGetManipulator always receive non-null values.
        if ((null == profile) || (null == authType) || (null == language)) {
            throw new NullPointerException("Some parameters are null.");
        }
        return doGetManipulator(profile, authType, language);
    }

    public EventResult uiEvent(final String name, final String type,
            final String authType, final Map params, final Subject callerSubject,
            final String language) throws PluginException {
        // Every event yields a new DefaultEventResult whatever the arguments are; no parameter is
        // read and nothing is forwarded to the delegate.
        return new DefaultEventResult();
    }

    public Configuration getConfiguration() {
        return delegate.getConfiguration();
    }

    public String getLoginModuleClass() {
        return delegate.getLoginModuleClass();
    }

    public Class getPrincipalClass() {
        return delegate.getPrincipalClass();
    }

    public String normalizePrincipal(final String userAttribute) {
        return delegate.normalizePrincipal(userAttribute);
    }

    public Map setUpProfile(Profile profile) {
        return delegate.setUpProfile(profile);
    }

    public DirectoryTool getDirectoryTool(final Subject sub, final String type,
            final String profileFile, final String profileId, final Map extData) throws NamingException {

        return delegate.getDirectoryTool(sub, type, profileFile, profileId, extData);
    }

    public boolean hasDirectoryTool() {
        return delegate.hasDirectoryTool();
    }

    //
    // Methods to be overridden.
    //

    protected abstract ProfileManipulator doGetManipulator(
            final Profile profile, final String authType, final String lang);

    /**
     * Resolves text through UIUtil by id, with defaultText as the fallback; being protected and
     * non-final, a subclass can replace the lookup.
     */
    protected String getDisplayText(final String id, final String defaultText) {
        return UIUtil.getDisplayText(id, defaultText);
    }

    //
    // Methods to be overridden.
    //
    public abstract Document getUI(String id, String locale);

    public abstract Element[] getLoginUI(Profile profile, String locale);

    public abstract String getDisplayName(final String locale);

    public abstract boolean isCreatable();

    // //////////////////////////////////////////

    //
    // A type declaration.
    //

    protected static abstract class Manipulator implements ProfileManipulator {
        // Global configuration
        private final GlobalConfiguration config;

        private final Profile profile;

        private final String language;

        /**
         * Fixed once in the constructor; later changes to the global configuration are not picked
         * up by an existing Manipulator.
         */
        private final long connectServerLimit;

        /**
         * Profile and language are stored without null checks; a null profile surfaces later as
         * NullPointerException in the property helpers.
         */
        protected Manipulator(final Profile profile, final String language) {
            this.profile = profile;
            this.language = language;
            // The global configuration is looked up by name and may come back null, which the next
            // lines handle.
            this.config = (GlobalConfiguration) InstanceProvider
                    .getInstance("GlobalConfiguration");
            // Example: with no GlobalConfiguration instance the limit stays 3; with one, the value
            // under "Authentication.connServerLimit" is used, and 3 is passed to getLong as its
            // fallback.
            long dftLimit = 3L;
            if (null != this.config) {
                dftLimit = config.getLong(
                        "Authentication.connServerLimit",
                        3L);
            }
            this.connectServerLimit = dftLimit;
        }

        /**
         * Authentication properties are removed first, then the directory properties of each
         * domain returned by getDomainNames, one key at a time.
         */
        protected void clearProperties() {
            for (Map.Entry entry : getProfile().getAuthenticationProperties()) {
                getProfile().deleteAuthenticationProperty((String) entry.getKey());
            }

            for (String domain : getProfile().getDomainNames()) {
                for (Map.Entry entry : getProfile().getDirectoryProperties(domain)) {
                    getProfile().deleteDirectoryProperty(domain,
                            (String) entry.getKey());
                }
            }
        }

        public abstract void setProperties(final Map properties)
                throws AuthenticationException;

        public abstract Map getProperties();

        /**
         * Each Property overload resolves to its String-named twin through getName(), so a null
         * Property throws NullPointerException before the profile is touched.
         */
        protected Object getAuthenticationProperty(final Property property) {
            return getAuthenticationProperty(property.getName());
        }

        protected Object getAuthenticationProperty(final String name) {
            return profile.getAuthenticationProperty(name);
        }

        protected Object getDirectoryProperty(final String domainName,
                final Property property) {
            return getDirectoryProperty(domainName, property.getName());
        }

        protected Object getDirectoryProperty(final String domainName,
                final String propName) {
            return profile.getDirectoryProperty(domainName, propName);
        }

        protected Profile getProfile() {
            return profile;
        }

        protected void reflectStringProperty(final Map source,
                final Property property, final String key) {
            reflectStringProperty(source, property.getName(), key);
        }

        protected void reflectStringProperty(final Map source,
                final String propName, final String key) {
            // Only a key present with a non-null value is copied; a missing key leaves the
            // profile's existing value in place rather than clearing it. Example: source {"a"="x"}
            // with key "b" changes nothing.
            Object csvString = source.get(key);
            if (null != csvString) {
                setAuthenticationProperty(propName, csvString);
            }
        }

        protected void reflectStringProperty(final Map source,
                final String domainName, final Property property,
                final String key) {
            reflectStringProperty(source, domainName, property.getName(), key);
        }

        protected void reflectStringProperty(final Map source,
                final String domainName, final String propName,
                final String key) {
            // Same rule as the authentication variant: absent or null values leave the directory
            // property unchanged, and setDirectoryProperty skips null as well.
            Object csvString = source.get(key);
            if (null != csvString) {
                setDirectoryProperty(domainName, propName, csvString);
            }
        }

        protected void retrieveStringProperty(final Map dest,
                final Property property, final String key) {
            retrieveStringProperty(dest, property.getName(), key);
        }

        protected void retrieveStringProperty(final Map dest,
                final String propName, final String key) {
            // The stored value is cast to String, so a non-String authentication property throws
            // ClassCastException here; a null value puts nothing into dest.
            String csvString = (String) getAuthenticationProperty(propName);
            if (null != csvString) {
                dest.put(key, csvString);
            }
        }

        protected void retrieveStringProperty(final Map dest,
                final String domainName, final Property property,
                final String key) {
            retrieveStringProperty(dest, domainName, property.getName(), key);
        }

        protected void retrieveStringProperty(final Map dest,
                final String domainName, final String propName,
                final String key) {
            // Like the authentication variant, a null directory value adds no entry, so callers
            // cannot tell an unset property from a missing key in dest.
            String value = (String) getDirectoryProperty(domainName, propName);
            if (null != value) {
                dest.put(key, value);
            }
        }

        protected void setAuthenticationProperty(final Property property,
                final Object value) {
            setAuthenticationProperty(property.getName(), value);
        }

        protected void setAuthenticationProperty(final String name,
                final Object value) {
            // Unlike setDirectoryProperty, null values are passed straight through to the profile
            // here.
            profile.setAuthenticationProperty(name, value);
        }

        protected void setDirectoryProperty(final String domainName,
                final Property property, final Object value) {
            setDirectoryProperty(domainName, property.getName(), value);
        }

        protected void setDirectoryProperty(final String domainName,
                final String name, final Object value) {
            // A null value is silently ignored, so this helper can never clear a directory
            // property; clearProperties does that by deleting keys.
            if (value != null) {
                profile.setDirectoryProperty(domainName, name, value);
            }
        }

        /**
         * The language given at construction, used by subclasses for localized output.
         */
        protected String getLanguage() {
            return this.language;
        }

        /**
         * May be null when no GlobalConfiguration instance was registered.
         */
        protected GlobalConfiguration getConfig() {
            return config;
        }

        /**
         * Either the configured value or the default of 3, fixed when this Manipulator was built.
         */
        protected long getConnectServerLimit() {
            return connectServerLimit;
        }
    }
}
