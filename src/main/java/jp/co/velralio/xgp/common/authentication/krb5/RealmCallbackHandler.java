/*
 * Builds the user name for Kerberos login by adding an @REALM suffix to the configured name when a
 * domain is set. doGetName decides whether to qualify the name. resolveRealm maps the domain to a
 * realm using the [domain_realm] entries that loadRealmMap reads from the krb5 configuration file.
 * Those entries are cached per instance in realmMap on first use, and when none match, the
 * upper-cased domain serves as the realm.
 */
package jp.co.velralio.xgp.common.authentication.krb5;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.Key;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.TextInputCallback;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.ParameterCallbackHandler;

/**
 * callback handler for retrieving realm of user information.
 */
final class RealmCallbackHandler extends ParameterCallbackHandler {

    /**
     * Domain-to-realm entries from the krb5 configuration; null until resolveRealm first loads
     * them, then reused for this instance's later calls.
     */
    private Map realmMap = null;
    
    
    RealmCallbackHandler(String name, String domain, Key key,
            Map configMap) {
            super(name, domain, key, configMap);
    }
    
    protected final String doGetName(Callback[] callbacks) {
    
        // Without a non-empty domain or a name there is nothing to qualify, so the name, possibly
        // null, comes back unchanged.
        if (null == getDomain() || "".equals(getDomain())
                || null == getName()) {
            return getName();
        }
    
        boolean hasTextInputCallback = false;
        for (int j = 0; j < callbacks.length; j++) {
            if (callbacks[j] instanceof TextInputCallback) {
                hasTextInputCallback = true;
                break;
            }
        }
        if (hasTextInputCallback) {
            return getName();
        } else {
            return getName() + "@" + resolveRealm();
        }
    }

    /**
     * Reads the [domain_realm] section of the krb5 configuration file.
     */
    private static Map loadRealmMap() {
        final String property =
            System.getProperty("java.security.krb5.conf");
        final String krb5ConfPath = null != property
            ? property : Krb5Environment.findSystemKrb5Conf();
        // With no configuration file there are no entries, so every domain falls back to its
        // upper-cased form.
        if (null == krb5ConfPath) {
            return Collections.EMPTY_MAP;
        }
        AuthenticationLog.debug("Parsing " + krb5ConfPath);
    
        final Map result = new HashMap();
        try {
            final BufferedReader reader = new BufferedReader(
                new FileReader(krb5ConfPath));
            try {
                // Lines before the section header are skipped; the header must match exactly after
                // trimming.
                boolean inDomainRealmSection = false;
    
                String line = reader.readLine();
                while (null != line) {
                    line = line.trim();
                    if (inDomainRealmSection) {
                        // The next section header ends the scan, so later sections are never read.
                        if (!"".equals(line) && '[' == line.charAt(0)) {
                            AuthenticationLog.debug(
                                "[domain_realm] finished!");
                            break;
                        }
    
                        final int eqPos = line.indexOf('=');
                        // An '=' at position 0 or no '=' at all leaves no key, so the line is only
                        // logged.
                        if (0 < eqPos) {
                            final String domain = line.substring(0, eqPos).trim();
                            final String realm =
                                line.substring(eqPos + 1).trim();
                            // Entries with an empty side are dropped, which keeps every stored key
                            // non-empty for the charAt(0) in resolveRealm.
                            if ("".equals(domain) || "".equals(realm)) {
                                if (AuthenticationLog.isDebugEnabled()) {
                                    AuthenticationLog.debug(
                                        line + " XXX (" + domain +
                                            ", " + realm + ")");
                                }
                            } else {
                                // A repeated domain overwrites the earlier realm.
                                result.put(domain, realm);
                                if (AuthenticationLog.isDebugEnabled()) {
                                    AuthenticationLog.debug(line +
                                        " --> (" + domain + ", " + realm +  ")");
                                }
                            }
                        } else {
                            if (AuthenticationLog.isDebugEnabled()) {
                                AuthenticationLog.debug("XXX " + line);
                            }
                        }
                    } else {
                        if ("[domain_realm]".equals(line)) {
                            inDomainRealmSection = true;
                            AuthenticationLog.debug(
                                "[domain_realm] found!");
                        }
                    }
    
                    line = reader.readLine();
                }
            } finally {
                reader.close();
            }
        } catch (final IOException exception) {
            AuthenticationLog.warn("Failed to parse " + krb5ConfPath,
                exception);
        }
    
        if (AuthenticationLog.isDebugEnabled()) {
            AuthenticationLog.debug("Parsed " + krb5ConfPath + " - " + result);
        }
    
        return result;
    }

    private String resolveRealm() {
    
        String bestDomain = "";
        if (realmMap == null) {
            realmMap = loadRealmMap();
        }
    
        for (final Iterator iterator =
                 realmMap.keySet().iterator(); iterator.hasNext();) {
            final String domain = (String)iterator.next();
            if (getDomain().equals(domain)) {
                bestDomain = domain;
                break;
            }
    
            // Keys without a leading dot are given one, so "example.com" cannot match
            // "badexample.com". Map lookup later falls back to the undotted key when needed.
            final String newDomain =
                '.' == domain.charAt(0) ? domain : "." + domain;
            // Of several suffix matches the longest is kept: for domain "host.sub.example.com",
            // keys "example.com" and ".sub.example.com" both match, and ".sub.example.com" (16
            // chars) beats ".example.com" (12).
            if (getDomain().endsWith(newDomain) &&
                    newDomain.length() > bestDomain.length()) {
                bestDomain = newDomain;
            }
        }
    
        // An empty bestDomain means nothing matched, and the upper-cased domain is used as the
        // realm.
        final String realm = "".equals(bestDomain) ?
            getDomain().toUpperCase() : (String)(realmMap.containsKey(bestDomain)
                ? realmMap.get(bestDomain) : realmMap.get(bestDomain.substring(1)));
        if (AuthenticationLog.isDebugEnabled()) {
            AuthenticationLog.debug("Resolved realm " + getDomain() +
                "=>" + realm);
        }
    
        return realm;
    }

}
