/*
 * Builds a Kerberos krb5.conf for one connection server, or points to a ready-made one. The
 * constructor reads the profile's default realm. Without a default realm, generateFile just
 * returns the file path stored in the profile. With one, the constructor resolves the realm, the
 * timeouts and the trusted-domain KDCs into realmConfig, a map of overrides keyed like profile
 * properties. setAuthenticationServer may add KDC entries afterwards; generateFile then merges
 * profile properties with realmConfig, folds the flat keys into nested section maps and writes
 * them in krb5.conf syntax, and success records the server that worked and commits the profile.
 */
package jp.co.velralio.xgp.common.authentication.krb5;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.velralio.xgp.common.authentication.AuthenticationException;
import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.ConnectionServer;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.utils.GCAdapter;

/**
 * krb5.conf ファイルを生成するためのクラスです。
 */
public class Krb5Config {

    /**
     * Profile key of a ready-made krb5.conf path; when the profile has no default realm,
     * generateFile returns this value instead of writing a file.
     */
    public static String createSpecifiedFile(String authType) {
        return authType + ":system:java.security.krb5.conf";
    }

    /**
     * Keys follow "<authType>:krb:<section>:<entry>", the layout buildConfig splits back into
     * sections; this one is the default_realm entry of libdefaults.
     */
    public static String createDefaultRealmKey(String authType) {
        return authType + ":krb:libdefaults:default_realm";
    }

    /**
     * Maps a DNS domain to a realm; the constructor reads it to find the realm for the server's
     * domain.
     */
    public static String createDomainRealmKey(String authType, String domainName) {
        return authType + ":krb:domain_realm:" + domainName;
    }

    /**
     * Written by the constructor only when the server has a connection timeout.
     */
    public static String createTimeoutKey(String authType) {
        return authType + ":krb:libdefaults:kdc_timeout";
    }

    /**
     * The backslash nests the entry: with authType "k" and realm CORP.LOCAL the key is
     * "k:krb:realms:CORP.LOCAL\kdc", which buildConfig turns into a realms section holding
     * CORP.LOCAL = { kdc = ... }.
     */
    public static String createRealmKdcKey(String authType, String realmName) {
        return authType + ":krb:realms:" + realmName + "\\kdc";
    }

    public static String createRealmMasterKdcKey(String authType, String realmName) {
        return authType + ":krb:realms:" + realmName + "\\kdc";
    }

    /**
     * Throws NullPointerException on a null server. Whether a default realm is in the profile
     * fixes the mode for the object's whole life, and both branches assign every final field.
     */
    public Krb5Config(ConnectionServer server) {
        if (server == null) {
            throw new NullPointerException("server is null");
        }

        this.server = server;
        realmConfig = new HashMap();

        String defaultRealm = (String) server.getProfile().getAuthenticationProperty(getDefaultRealmKey());
        if (defaultRealm != null) {
            useSpecifiedFile = false;
            // Overall wait kept when the server has no connection timeout.
            long effectiveTimeout = 90000;

            String domainName = null;
            // Without a server domain, the lowercased default realm stands in as the domain, so a
            // default realm CORP.LOCAL looks up domain_realm:corp.local.
            if (server.getDomainName() == null) {
                domainName = defaultRealm.toLowerCase();
            } else {
                domainName = server.getDomainName();
            }
            String realm =
                    (String) server.getProfile().getAuthenticationProperty(
                            createDomainRealmKey(
                                    this.server.getAuthType(),
                                    domainName));

            // With no domain_realm mapping, the uppercased domain is taken as the realm: domain
            // dev.corp.local gives DEV.CORP.LOCAL.
            realm = realm == null ? (domainName == null ? null : domainName.toUpperCase()) : realm;
            // A realm equal to the default adds nothing; a different one is stored in realmConfig
            // as default_realm, which wins over the profile's value because buildConfig applies
            // realmConfig last.
            if (null == realm || realm.equals(defaultRealm)) {
                this.realm = defaultRealm;

            } else {
                this.realm = realm;
                realmConfig.put(getDefaultRealmKey(), realm);
            }

            if (server instanceof Krb5Server) {
                // Each trusted domain of a Krb5Server gets its KDC list under realms:<DOMAIN>\kdc.
                copyTrustedKdcs(realmConfig, server.getAuthType(), (Krb5Server) server);

                Long connectionTimeout = server.getConnectionTimeout();
                if (connectionTimeout != null) {
                    // The timeout is halved per KDC and the overall wait allows three such tries:
                    // a connection timeout of 10000 writes kdc_timeout 5000 and yields 15000.
                    long perKdcTimeout = connectionTimeout / 2;
                    realmConfig.put(getTimeoutKey(), new Long(perKdcTimeout));
                    effectiveTimeout = perKdcTimeout * 3;
                }
            } else {
                Long connectionTimeout = server.getConnectionTimeout();
                if (connectionTimeout != null) {
                    // Other servers use the full timeout per KDC, so 10000 is written as is and
                    // yields 30000.
                    realmConfig.put(getTimeoutKey(), connectionTimeout);
                    effectiveTimeout = connectionTimeout * 3;
                }
            }

            timeout = effectiveTimeout;

        } else {
            // カスタマイズファイルのパスから直接生成
            useSpecifiedFile = true;
            // No realm is resolved and no overrides are collected; generateFile will only look up
            // the stored path.
            realm = null;
            timeout = 90000;
        }
    }

    public String getId() {
        return server.getProfile().getId();
    }

    public String getType() {
        return server.getAuthType();
    }

    public String[] getKdcList() {
        return server.getConnects();
    }

    /**
     * Overall wait in the units of the server's connection timeout, 90000 when none is set.
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * A null server name is ignored. The entry goes into realmConfig, so it reaches the file only
     * if generateFile runs after this call, and it replaces any KDC array copied for a trusted
     * domain whose uppercased name equals the realm.
     */
    public void setAuthenticationServer(String authenticationServer) {
        if (authenticationServer != null) {
            realmConfig.put(createRealmKdcKey(server.getAuthType(), realm),
                    authenticationServer);
            realmConfig.put(createRealmMasterKdcKey(server.getAuthType(), realm),
                    authenticationServer);
        }
    }

    public String generateFile(String pathToKrb5Conf) throws IOException {
        // Throws NullPointerException on a null path even in specified-file mode, where the path
        // is otherwise unused.
        if (pathToKrb5Conf == null) {
            throw new NullPointerException("path is null");
        }

        // In specified-file mode nothing is written: the profile's stored path is returned, and a
        // missing path is reported as IOException.
        if (useSpecifiedFile) {
            String path = (String) server.getProfile().getAuthenticationProperty(createSpecifiedFile(this.server.getAuthType()));
            if (path == null) {
                throw new IOException("krb5.conf is not found");
            }
            return path;
        }

        File krb5Conf = new File(pathToKrb5Conf);
        File parentDirectory = krb5Conf.getParentFile();
        // Missing parent directories are created; the mkdirs result is not checked, so a failure
        // shows up when FileWriter opens the file.
        if (!parentDirectory.exists()) {
            parentDirectory.mkdirs();
        }

        AuthenticationLog.debug("Generating krb5.conf: " + krb5Conf);
        // FileWriter truncates any existing file; the finally block closes it even when building
        // or writing the config throws.
        FileWriter writer = new FileWriter(krb5Conf);
        try {
            writeSection(writer, buildConfig());
        } finally {
            writer.close();
        }
        return krb5Conf.getAbsolutePath();
    }

    /**
     * Does nothing for null; otherwise records the server on the connection server, then commits
     * the profile.
     */
    public void success(String authenticationServer) throws AuthenticationException {
        if (authenticationServer != null) {
            server.success(authenticationServer);
            server.getProfile().commit();
        }
    }

    private String getDefaultRealmKey() {
        return createDefaultRealmKey(server.getAuthType());
    }

    private String getTimeoutKey() {
        return createTimeoutKey(server.getAuthType());
    }

    /**
     * Returns a map from section name to a map of entries, whose values may be nested maps or
     * lists built by putEntry.
     */
    private Map buildConfig() {
        Profile profile = server.getProfile();
        String authType = server.getAuthType();
        final String prefix = authType + ":krb:";
        HashMap props = new HashMap();

        // Souce of options are two, profile and realmConfig.
        Iterator itr = profile.getAuthenticationPropertyIterator(authType);
        while (itr.hasNext()) {
            Map.Entry entry = (Entry) itr.next();
            props.put(entry.getKey(), entry.getValue());
        }
        // realmConfig is applied after the profile entries, so computed values such as
        // default_realm and kdc_timeout replace same-named profile values.
        props.putAll(realmConfig);

        Map config = new HashMap();
        for (Iterator keys = props.keySet().iterator(); keys.hasNext();) {
            String key = (String) keys.next();
            Object value = props.get(key);
            // Keys without the "<authType>:krb:" prefix, such as the specified-file key, are
            // skipped.
            if (key.startsWith(prefix)) {
                // "<authType>:krb:<section>:<entry>" -> section / entry
                String sectionKey = key.substring(authType.length() + 1).substring("krb:".length());
                int separatorIndex = sectionKey.indexOf(":");
                // A key needs a non-empty section name before its first colon: a rest of "x" or
                // ":x" is dropped.
                if (1 <= separatorIndex) {
                    String sectionName = sectionKey.substring(0, separatorIndex);
                    Map section;
                    // Sections are created on first use and shared by later keys of the same
                    // section.
                    if (config.containsKey(sectionName)) {
                        section = (Map) config.get(sectionName);
                    } else {
                        section = new HashMap();
                        config.put(sectionName, section);
                    }
                    // The entry name may still contain colons; only backslashes nest it further.
                    putEntry(section, sectionKey.substring(separatorIndex + 1), value);
                }
            }
        }

        // Read from the global configuration, not the profile; zero or a negative value leaves
        // udp_preference_limit out of the file.
        long limit = GCAdapter.getLongWithFullId(
                "Authentication.kerberos.udp_preference_limit");
        if (limit > 0) {
            AuthenticationLog.debug(authType + ": " +
                    "Authentication.kerberos.udp_preference_limit" + ": " + limit);
            // Capped at 65535, so 70000 is written as 65535.
            if (limit > 65535) {
                limit = 65535;
                AuthenticationLog.debug("Authentication.kerberos.udp_preference_limit " +
                        "has been changed to: " + limit);
            }

            // Reuses the libdefaults section built above, so some libdefaults key must have
            // produced it; the value is stored as a string.
            Map libdefaultSection = (Map) config.get("libdefaults");
            libdefaultSection.put("udp_preference_limit", "" + limit);
        }

        return config;
    }

    /**
     * Merges one value into a nested map. A backslash after the first character splits the key:
     * the part before it names a submap and the rest is merged into it recursively. Without such a
     * backslash, a repeated key turns into a list, so writeEntry emits the key once per value.
     */
    private final static void putEntry(Map map, String key, Object value) {
        int separatorIndex = key.indexOf('\\');
        if (0 < separatorIndex) {
            String sectionName = key.substring(0, separatorIndex);
            String newKey = key.substring(separatorIndex + 1);
            if (map.containsKey(sectionName)) {
                Object currentObject = map.get(sectionName);
                if (currentObject instanceof Map) {
                    putEntry((Map) currentObject, newKey, value);
                } else if (currentObject instanceof List) {
                    boolean isSet = false;
                    for (Iterator values = ((List) currentObject).iterator();
                            values.hasNext();) {
                        Object entry = values.next();
                        if (entry instanceof Map) {
                            putEntry((Map) entry, newKey, value);
                            isSet = true;
                            break;
                        }
                    }

                    if (!isSet) {
                        Map newMap = new HashMap();
                        putEntry(newMap, newKey, value);
                        ((List) currentObject).add(newMap);
                    }

                } else {
                    List newList = new ArrayList(2);
                    newList.add(currentObject);
                    newList.add(value);
                    map.put(sectionName, newList);
                }
            } else {
                // First use of a name creates its submap.
                Map newMap = new HashMap();
                putEntry(newMap, newKey, value);
                map.put(sectionName, newMap);
            }
        } else {
            // Repeats accumulate: "a" then "b" under the same key gives [a, b], and a list value
            // is appended element by element.
            if (map.containsKey(key)) {
                Object currentObject = map.get(key);
                if (currentObject instanceof List) {
                    if (value instanceof List) {
                        ((List) currentObject).addAll((List) value);
                    } else {
                        ((List) currentObject).add(value);
                    }
                } else {
                    // assume currentObject is Map or String
                    if (value instanceof List) {
                        ((List) value).add(0, currentObject);
                        // An incoming list gets the existing value inserted at its front, keeping
                        // insertion order, and then replaces it; that list object itself is
                        // modified.
                        map.put(key, value);
                    } else {
                        List newList = new ArrayList(2);
                        newList.add(currentObject);
                        newList.add(value);
                        map.put(key, newList);
                    }
                }
            } else {
                map.put(key, value);
            }
        }
    }

    /**
     * Writes each section as a "[name]" header, its entries and a blank line. Sections and entries
     * come from HashMaps, so their order in the file is not fixed.
     */
    private final static void writeSection(Writer writer, Map sections)
            throws IOException {

        for (Iterator sectionIter = sections.entrySet().iterator(); sectionIter.hasNext();) {
            Entry sectionEntry = (Entry) sectionIter.next();
            String sectionName = (String) sectionEntry.getKey();
            writer.write("[" + sectionName + "]\n");
            Map section = (Map) sectionEntry.getValue();
            for (Iterator iter = section.entrySet().iterator(); iter.hasNext();) {
                Entry entry = (Entry) iter.next();
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                writeEntry(writer, key, value);
            }

            // separator
            writer.write('\n');
        }
    }

    /**
     * Renders one value by type: a map becomes "key = {", its entries recursively, then "}"; a
     * list or String[] repeats "key = v" for each element; anything else uses toString. For
     * example, realms {R: {kdc: [k1, k2]}} writes "R = {", "kdc = k1", "kdc = k2", "}".
     */
    private final static void writeEntry(Writer writer, String key, Object value)
            throws IOException {

        AuthenticationLog.debug("writeEntry - "
                + key + "=" + value);

        if (value instanceof Map) {
            writer.write(key);
            writer.write(" = {\n");
            for (Iterator iter = ((Map) value).entrySet().iterator(); iter.hasNext();) {
                Entry entry = (Entry) iter.next();
                writeEntry(writer, (String) entry.getKey(), entry.getValue());
            }
            writer.write("}\n");

        } else if (value instanceof List) {
            for (Iterator iter = ((List) value).iterator(); iter.hasNext();) {
                writeEntry(writer, key, iter.next());
            }

        } else if (value instanceof String[]) {
            String[] array = (String[]) value;
            for (int i = 0; i < array.length; i++) {
                writer.write(key);
                writer.write(" = ");
                writer.write(array[i]);
                writer.write("\n");
            }

        } else {
            writer.write(key);
            writer.write(" = ");
            writer.write(value.toString());
            writer.write("\n");
        }
    }

    /**
     * Adds each trusted domain's KDC array under realms:<DOMAIN>\kdc, using the uppercased domain
     * as the realm; the map values must be String[], as the cast requires.
     */
    private final static void copyTrustedKdcs(Map config, String authType, Krb5Server server) {
        Map info = server.getTrustedDomainInfo();
        for (Iterator iter = info.keySet().iterator(); iter.hasNext();) {
            String domain = (String) iter.next();
            String[] kdcs = (String[]) info.get(domain);
            config.put(createRealmKdcKey(authType, domain.toUpperCase()), kdcs);
        }
    }

    /**
     * Supplies the profile, auth type, domain and timeouts; never null after construction.
     */
    private final ConnectionServer server;

    /**
     * Resolved realm; null in specified-file mode.
     */
    private final String realm;

    /**
     * Overrides keyed like profile properties and laid over them by buildConfig; it stays mutable,
     * since setAuthenticationServer adds to it after construction.
     */
    private final Map realmConfig;

    private final long timeout;

    /**
     * True when the profile has no default realm, so generateFile returns the stored path instead
     * of writing a file.
     */
    private final boolean useSpecifiedFile;
}
