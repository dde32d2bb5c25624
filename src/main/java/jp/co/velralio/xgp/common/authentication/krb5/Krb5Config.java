/*
 * Builds and writes the krb5.conf for one connection server from its profile's authentication
 * properties and from in-memory overrides. Property keys take the form authType:krb:section:entry,
 * where a backslash in the entry part marks a nested block, so "AD:krb:realms:R\kdc" becomes the
 * kdc line inside R = { } under [realms]. The constructor decides once between generating the file
 * and using a path named in the profile, fixes the realm and derives the timeouts. Callers then
 * call useKdc for each KDC they try, writeKrb5Conf to produce the file, and markSuccess when a KDC
 * answers.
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

import jp.co.velralio.xgp.common.authentication.AuthenticationException;
import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.ConnectionServer;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.utils.GCAdapter;

public class Krb5Config
{

    private final ConnectionServer server;
    private final String realm;
    /**
     * Entries in the same key form as the profile properties; buildConfigMap applies them after
     * the profile's, so they win on a shared key.
     */
    private final Map overrides;
    /**
     * Total wait in milliseconds, which Krb5Environment copies into the xgp.auth.timeout property.
     */
    private final long timeout;
    /**
     * True when the profile has no default realm; then no file is generated and the profile must
     * name one.
     */
    private final boolean useSpecifiedFile;

    /**
     * Key of the profile property holding the path of a ready-made krb5.conf.
     */
    public static String createSpecifiedFile(String authType)
    {
        return (new StringBuffer(String.valueOf(authType))).append(":system:java.security.krb5.conf").toString();
    }

    public static String createDefaultRealmKey(String authType)
    {
        return (new StringBuffer(String.valueOf(authType))).append(":krb:libdefaults:default_realm").toString();
    }

    public static String createDomainRealmKey(String authType, String domainName)
    {
        return (new StringBuffer(String.valueOf(authType))).append(":krb:domain_realm:").append(domainName).toString();
    }

    public static String createTimeoutKey(String authType)
    {
        return (new StringBuffer(String.valueOf(authType))).append(":krb:libdefaults:kdc_timeout").toString();
    }

    /**
     * Example: authType "AD" and realm "R" give "AD:krb:realms:R\kdc", which nests kdc inside the
     * R block of [realms].
     */
    public static String createRealmKdcKey(String authType, String realm)
    {
        return (new StringBuffer(String.valueOf(authType))).append(":krb:realms:").append(realm).append("\\kdc").toString();
    }

    public static String createRealmMasterKdcKey(String authType, String realm)
    {
        return (new StringBuffer(String.valueOf(authType))).append(":krb:realms:").append(realm).append("\\kdc").toString();
    }

    public Krb5Config(final ConnectionServer s)
    {
        if(s == null)
            throw new NullPointerException("server is null");
        server = s;
        overrides = new HashMap();
        // Whether the profile has a default realm decides between a generated file and a named
        // one.
        String sysRealm = (String)server.getProfile().getAuthenticationProperty(defaultRealmKey());
        if(sysRealm != null)
        {
            useSpecifiedFile = false;

            // Example: with no server domain and default realm "R1", domain becomes "r1"; its
            // domain_realm entry, or else "R1", gives the realm.
            String domain = null != s.getDomainName() ? s.getDomainName() : sysRealm.toLowerCase();
            
        	String domainRealmKey = createDomainRealmKey(s.getAuthType(), domain);
            String realm = (String)server.getProfile().getAuthenticationProperty(domainRealmKey);
            
            if (null == realm && null != domain) {
            	realm = domain.toUpperCase();
            }
            // A realm different from the default overrides default_realm, so the written file
            // names the server's realm.
            if (null != realm && !realm.equals(sysRealm)) {
                this.realm = realm;
                overrides.put(defaultRealmKey(), realm);
            } else {
            	this.realm = sysRealm;
            }

            long timeoutMsec;

            if(s instanceof Krb5Server)
            {
                // Each trusted domain's KDC list becomes a realms entry under the upper-cased
                // domain.
                putTrustedDomainKdcs(overrides, s.getAuthType(), (Krb5Server)s);
                Long connectionTimeout = s.getConnectionTimeout();
                if(connectionTimeout != null)
                {
                    // Krb5Server splits the connection timeout: 10000 ms gives kdc_timeout 5000
                    // and a total of 15000; other servers use 10000 as kdc_timeout and 30000 in
                    // total, and without a connection timeout the total is 90000 and kdc_timeout
                    // is not overridden.
                    long kdctimeoutMsec = connectionTimeout.longValue() / 2L;
                    overrides.put(timeoutKey(), new Long(kdctimeoutMsec));
                    timeoutMsec = kdctimeoutMsec * 3L;
                } else
                {
                    timeoutMsec = 90000L;
                }
            } else
            {
                Long connectionTimeout = s.getConnectionTimeout();
                if(connectionTimeout != null)
                {
                    overrides.put(timeoutKey(), connectionTimeout);
                    timeoutMsec = connectionTimeout.longValue() * 3L;
                } else
                {
                    timeoutMsec = 90000L;
                }
            }
            timeout = timeoutMsec;
        } else
        {
            // Without a default realm, realm stays null and the total timeout is fixed at 90000
            // ms.
            useSpecifiedFile = true;
            realm = null;
            timeout = 90000L;
            return;
        }
    }

    final String getProfileId()
    {
        return server.getProfile().getId();
    }

    final String getAuthType()
    {
        return server.getAuthType();
    }

    final String[] getConnects()
    {
        return server.getConnects();
    }

    final long getTimeout()
    {
        return timeout;
    }

    /**
     * Replaces the realm's kdc entry in the overrides, so each call leaves only the latest KDC; a
     * null kdc keeps the previous one.
     */
    final void useKdc(final String kdc)
    {
        if(kdc != null)
        {
            overrides.put(createRealmKdcKey(server.getAuthType(), realm), kdc);
            overrides.put(createRealmMasterKdcKey(server.getAuthType(), realm), kdc);
        }
    }

    /**
     * Returns the path to install: the configured file as-is without writing, fname being ignored,
     * or else fname regenerated from the merged settings.
     */
    final String writeKrb5Conf(final String fname)
        throws IOException
    {
        if(fname == null)
            throw new NullPointerException("path is null");
        if(useSpecifiedFile)
        {
            String path = (String)server.getProfile().getAuthenticationProperty(createSpecifiedFile(server.getAuthType()));
            if(path == null)
                throw new IOException("krb5.conf is not found");
            else
                return path;
        }

        File conf = new File(fname);
        File parent = conf.getParentFile();
        if(!parent.exists())
        {
            parent.mkdirs();
        }
        
        AuthenticationLog.debug((new StringBuffer("Generating krb5.conf: ")).append(conf).toString());
        
        // FileWriter replaces any earlier content, and the finally block closes the file even if
        // building or writing fails.
        FileWriter writer = new FileWriter(conf);
        try
        {
            Map configMap = buildConfigMap();
            writeSections(writer, configMap);
        }
        finally
        {
            writer.close();
        }
        return conf.getAbsolutePath();
    }

    /**
     * Records the working KDC on the server and then commits the profile; a null KDC does nothing.
     */
    final void markSuccess(String kdc)
        throws AuthenticationException
    {
        if(kdc != null)
        {
            server.success(kdc);
            server.getProfile().commit();
        }
    }

    private String defaultRealmKey()
    {
        return createDefaultRealmKey(server.getAuthType());
    }

    private String timeoutKey()
    {
        return createTimeoutKey(server.getAuthType());
    }

    /**
     * Collects the profile's properties for this auth type, lets overrides replace them, then
     * groups keys under the prefix into a map of section name to section map.
     */
    private Map buildConfigMap()
    {
        Profile profile = server.getProfile();
        String authType = server.getAuthType();
        String prefix = (new StringBuffer(String.valueOf(authType))).append(":krb:").toString();
        Map serverConfigMap = new HashMap();
        java.util.Iterator pkvs = profile.getAuthenticationPropertyIterator(authType);
        do
        {
            if(!pkvs.hasNext())
                break;
            Map.Entry pkv = (Map.Entry)pkvs.next();
            serverConfigMap.put(pkv.getKey(), pkv.getValue());
        } while(true);

        serverConfigMap.putAll(overrides);
        Map configMap = new HashMap();
        String key;
        for(Iterator iterator = serverConfigMap.keySet().iterator(); iterator.hasNext();)
        {
            key = (String)iterator.next();
            Object value = serverConfigMap.get(key);
            // Keys outside the krb: prefix, such as the system: file path key, are left out.
            if(!key.startsWith(prefix))
                continue;
            // "section:rest" below the "krb:" part; the section name comes before the first colon
            String path = key.substring(authType.length() + 1).substring("krb:".length());
            int idx = path.indexOf(":");
            // An entry needs a non-empty section and a colon: "AD:krb:libdefaults:kdc_timeout"
            // gives section libdefaults and entry kdc_timeout, while "AD:krb:x" is dropped.
            if(1 <= idx)
            {
                String sectionName = path.substring(0, idx);
                Map section;
                if(configMap.containsKey(sectionName))
                {
                    section = (Map)configMap.get(sectionName);
                } else
                {
                    section = new HashMap();
                    configMap.put(sectionName, section);
                }
                putConfigValue(section, path.substring(idx + 1), value);
            }
        }

        String udpPreferenceLimit;
        long udp_preference_limit = GCAdapter.getLongWithFullId("Authentication.kerberos.udp_preference_limit");
        // A positive global limit goes into libdefaults as a string, capped at 65535; 70000 is
        // written as 65535.
        if(udp_preference_limit > 0L)
        {
            String keyword = "Authentication.kerberos.udp_preference_limit";
            AuthenticationLog.debug((new StringBuffer()).append(authType).append(": ").append(keyword).append(": ").append(udp_preference_limit).toString());
            if(udp_preference_limit > 65535L)
            {
                udp_preference_limit = 65535L;
                AuthenticationLog.debug((new StringBuffer("Authentication.kerberos.udp_preference_limit has been changed to: ")).append(udp_preference_limit).toString());
            }
            Map libdefaults = (Map)configMap.get("libdefaults");
            udpPreferenceLimit = (new StringBuilder()).append("").append(udp_preference_limit).toString();
            libdefaults.put("udp_preference_limit", udpPreferenceLimit);
        }
        return configMap;
    }

    /**
     * Stores value at a backslash-separated path inside map; a leading backslash (idx 0) makes the
     * whole path a plain key.
     */
    private static void putConfigValue(Map map, String path, Object value)
    {
        int idx = path.indexOf('\\');
        if(0 < idx)
        {
            String key = path.substring(0, idx);
            String subpath = path.substring(idx + 1);
            if(map.containsKey(key))
            {
                // Under an existing Map the rest of the path recurses; under a List it goes into
                // the first Map element, or into a new Map appended when there is none.
                Object val = map.get(key);
                if(val instanceof Map)
                {
                    putConfigValue((Map)val, subpath, value);
                } else
                if(val instanceof List)
                {
                    Iterator i$ = ((List)val).iterator();
                    do
                    {
                        if(!i$.hasNext())
                            break;
                        Object element = i$.next();
                        if(element instanceof Map)
                        {
                            putConfigValue((Map)element, subpath, value);
                            return;
                        }
                    } while(true);
                    Map subMap = new HashMap();
                    putConfigValue(subMap, subpath, value);
                    ((List)val).add(subMap);
                } else
                {
                    List list = new ArrayList(2);
                    list.add(val);
                    list.add(value);
                    map.put(key, list);
                }
            } else
            {
                Map subMap = new HashMap();
                putConfigValue(subMap, subpath, value);
                map.put(key, subMap);
            }
        } else
        if(map.containsKey(path))
        {
            // A repeated leaf key keeps every value in a list, old first: kdc "k1" then "k2" gives
            // ["k1", "k2"], and a list value is merged into it.
            Object val = map.get(path);
            if(val instanceof List)
            {
                if(value instanceof List)
                    ((List)val).addAll((List)value);
                else
                    ((List)val).add(value);
            } else
            if(value instanceof List)
            {
                ((List)value).add(0, val);
                map.put(path, value);
            } else
            {
                List list = new ArrayList(2);
                list.add(val);
                list.add(value);
                map.put(path, list);
            }
        } else
        {
            map.put(path, value);
        }
    }

    /**
     * Writes each section as "[name]" followed by its entries and a blank line; HashMap order
     * decides the order of sections and entries.
     */
    private static void writeSections(Writer writer, Map sections)
        throws IOException
    {
        Map.Entry section;
        for(Iterator i$ = sections.entrySet().iterator(); i$.hasNext(); writer.write("\n"))
        {
            section = (Map.Entry)i$.next();
            String sectionName = (String)section.getKey();
            writer.write((new StringBuffer("[")).append(sectionName).append("]\n").toString());
            Map map = (Map)section.getValue();
            java.util.Iterator i$1 = map.entrySet().iterator();
            while(i$1.hasNext()) 
            {
                Map.Entry entry = (Map.Entry)i$1.next();
                writeEntry(writer, (String)entry.getKey(), entry.getValue());
            }
        }

    }

    /**
     * Nested maps become "key = {" blocks closed by "}", and list or String[] values repeat the
     * key once per element, so kdc with k1 and k2 gives two kdc lines.
     */
    private static void writeEntry(Writer writer, String key, Object val)
        throws IOException
    {
        AuthenticationLog.debug((new StringBuffer("writeEntry - ")).append(key).append("=").append(val).toString());
        if(val instanceof Map)
        {
            writer.write(key);
            writer.write(" = {\n");
            Map map = (Map)val;
            java.util.Iterator mapIterator = map.entrySet().iterator();
            while(mapIterator.hasNext()) 
            {
                Map.Entry entry = (Map.Entry)mapIterator.next();
                writeEntry(writer, (String)entry.getKey(), entry.getValue());
            }
            writer.write("}\n");
        } else
        if(val instanceof List)
        {
            List list = (List)val;
            java.util.Iterator listIterator = list.iterator();
            while(listIterator.hasNext()) 
            {
                Object element = listIterator.next();
                writeEntry(writer, key, element);
            }
        } else
        if(val instanceof String[])
        {
            String array[] = (String[])val;
            for(int i = 0; i < array.length; i++)
            {
                writer.write(key);
                writer.write(" = ");
                writer.write(array[i]);
                writer.write("\n");
            }

        } else
        {
            writer.write(key);
            writer.write(" = ");
            writer.write(val.toString());
            writer.write("\n");
        }
    }

    /**
     * Maps each trusted domain to its KDC array under the upper-cased domain's realms kdc key; the
     * array is later written one line per KDC.
     */
    private static void putTrustedDomainKdcs(Map configMap, String authType, Krb5Server server)
    {
        Map trustInfos = server.getTrustedDomainInfo();
        java.util.Iterator trustInfosIterator = trustInfos.keySet().iterator();
        do
        {
            if(!trustInfosIterator.hasNext())
                break;
            String targetDomain = (String)trustInfosIterator.next();
            String kdcs[] = (String[])trustInfos.get(targetDomain);
            configMap.put(createRealmKdcKey(authType, targetDomain.toUpperCase()), kdcs);
        } while(true);
    }
}
