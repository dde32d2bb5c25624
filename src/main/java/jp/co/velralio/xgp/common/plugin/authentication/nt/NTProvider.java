/*
 * Connects NT authentication to the provider interface: it names the login module and principal
 * classes, supplies the configuration and principal converter, and creates the failover and
 * directory tool objects. setUpProfile turns a profile's NT properties and per-domain DC settings
 * into the option map the login module reads, including the "dc.<DOMAIN>" keys that doLogin looks
 * up. No prepare login module is used and the provider is not Kerberos.
 */
package jp.co.velralio.xgp.common.plugin.authentication.nt;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.Configuration;
import jp.co.velralio.xgp.common.authentication.DirectoryDataAccessor;
import jp.co.velralio.xgp.common.authentication.DirectoryTool;
import jp.co.velralio.xgp.common.authentication.DomainInfo;
import jp.co.velralio.xgp.common.authentication.Failover;
import jp.co.velralio.xgp.common.authentication.NTLoginModule;
import jp.co.velralio.xgp.common.authentication.Profile;
import jp.co.velralio.xgp.common.authentication.impl.CapitalizedConverter;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;
import jp.co.velralio.xgp.common.authentication.spi.InternalProvider;
import jp.co.velralio.xgp.common.authentication.spi.PrincipalConverter;

/**
 * NTプロバイダの実装を提供します。
 * 
 * 
 */
public class NTProvider implements InternalProvider {

    /**
     * Equals 2; setUpProfile drops these characters plus one separator from each property key.
     */
    private static final int AUTHENTICATION_TYPE_LENGTH = "NT"
            .length();

    public void cleanUpProfile(Profile profile) throws IOException {
        if (null == profile) {
            throw new NullPointerException("profile is null.");
        }
        // NT認証ではプロファイルのお掃除はない
    }

    public Configuration getConfiguration() {
        return NTConfiguration.INSTANCE;
    }

    /**
     * Must stay equal to the fully qualified name of NTLoginModuleImpl, since it is given as a
     * string rather than a class reference.
     */
    public String getLoginModuleClass() {
        return "jp.co.velralio.xgp.common.plugin.authentication.nt.NTLoginModuleImpl";
    }

    public Class getPrincipalClass() {
        return NTLoginModule.NTPrincipal.class;
    }

    /**
     * Both arguments are ignored; every caller gets the same shared converter.
     */
    public PrincipalConverter newConverter(
            DirectoryDataAccessor directoryAccessor, Object adapter) {
        return CapitalizedConverter.INSTANCE;
    }

    public String normalizePrincipal(String principal) {
        return CapitalizedConverter.INSTANCE.normalizePrincipal(principal);
    }

    /**
     * Builds login module options from the profile. Each NT property key must be at least three
     * characters long, since the first three are cut off. Keys that then start with "ntauth:" lose
     * those seven characters, so a remainder of "ntauth:debug" becomes option "debug". Values are
     * stored through toString.
     */
    public Map setUpProfile(Profile profile) {
        if (null == profile) {
            throw new NullPointerException("profile is null.");
        }

        Map options = new HashMap();
        for (Iterator i = profile.getAuthenticationPropertyIterator("NT"); i
                .hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            // 認証タイプの接頭辞と区切り文字を除いたキー
            String key = ((String) entry.getKey())
                    .substring(AUTHENTICATION_TYPE_LENGTH + 1);
            if (key.startsWith("ntauth:")) {
                options.put(key.substring(7), entry.getValue().toString());
                continue;
            }
            // ':' を含む他の設定は出力しない
            if (0 > key.indexOf(':')) {
                options.put(key, entry.getValue().toString());
            }
        }

        // This call takes no auth type, so DC settings are read for every domain in the profile.
        // Domain names are upper-cased, and these entries are put last, so they replace any
        // property option with the same key.
        String[] domains = profile.getDomainNames();
        for (int i = 0; i < domains.length; i++) {
            String dc = (String) profile.getDirectoryProperty(domains[i], NTConfiguration.KeyProperty.DOMAIN_CONTROLLER_DIRECTORY.getName());
            if (null != dc) {
                options.put("dc." + domains[i].toUpperCase(), dc);
            }
            String dcs = (String) profile.getDirectoryProperty(domains[i], NTConfiguration.KeyProperty.SECONDARY_DOMAIN_CONTROLLERS_DIRECTORY.getName());
            if (null != dcs) {
                options.put("secondary_dcs." + domains[i].toUpperCase(), dcs);
            }
        }

        return options;
    }

    public DirectoryTool getDirectoryTool(Subject subject,
            String principalName, String password, String realm, Map adapter)
            throws NamingException {
        // A missing native library or class is turned into a NamingException of type
        // OperationNotSupportedException; the full stack is logged only when debug logging is on.
        try {
        return new NTDirectoryTool(realm, 
                new NTDirectoryDataAccessor(password, principalName, realm), 
                subject);
        } catch (UnsatisfiedLinkError e) {
            if (AuthenticationLog.isDebugEnabled()) {
                AuthenticationLog.debug("Unable to load JNI dll.", e);
            } else {
                AuthenticationLog.info("Unable to load JNI dll." + e.getMessage());
            }
            throw NamingFactory.newNamingException(
                    "javax.naming.OperationNotSupportedException",
                    "Directory tool for NT authentication is not supported.");
        } catch (NoClassDefFoundError e) {
            if (AuthenticationLog.isDebugEnabled()) {
                AuthenticationLog.debug("Unable to load JNI dll.", e);
            } else {
                AuthenticationLog.info("Unable to load JNI dll." + e.getMessage());
            }
            throw NamingFactory.newNamingException(
                    "javax.naming.OperationNotSupportedException",
                    "Directory tool for NT authentication is not supported.");
        }
    }
    
    public boolean hasDirectoryTool() {
        // The mere presence of this system property turns the directory tool off, whatever its
        // value.
        if (System.getProperty("dsdk.dsdk.version") != null) {
            AuthenticationLog.debug("NTDirectoryTool is not support on MFP");
            return false;    
        }
        return true;
}

    public Failover getFailover(Profile profile) {
        // Throws when the profile does not list "NT" among its auth types.
        return new NTFailover(profile);
    }

    public String getPrepareLoginModuleClass() {
        // Null means no prepare login module, which is why the matching options are an empty map.
        return null;
    }
    public Map getPrepareLoginModuleOptions(Profile profile) {
        return Collections.EMPTY_MAP;
    }
    public boolean isKerberos() {
        return false;
    }
    /**
     * {@inheritDoc}
     */
    public DomainInfo getDomainInfo() {
        return new NTDomainInfo();
    }
}
