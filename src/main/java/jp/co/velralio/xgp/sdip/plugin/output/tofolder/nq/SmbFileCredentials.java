/*
 * Builds the jNQ credentials used to reach an SMB share, either from a Kerberos Subject or from a
 * user name, password and domain, and lazily opens a single Mount with them. Every constructor
 * first calls setConfig, which writes static jNQ client settings (maximum security level, retry
 * count, optional console logging and DNS servers taken from the system resolver). Because those
 * settings are static, the most recently constructed instance decides them for all instances.
 * Callers construct the object, then call mount(host, share), then read getMount.
 */
package jp.co.velralio.xgp.sdip.plugin.output.tofolder.nq;

import com.visuality.nq.auth.Credentials;
import com.visuality.nq.auth.PasswordCredentials;
import com.visuality.nq.auth.SubjectCredentials;
import com.visuality.nq.client.Client;
import com.visuality.nq.client.Mount;
import com.visuality.nq.common.NqException;
import com.visuality.nq.config.Config;

import java.util.List;

import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileException;
import jp.co.velralio.xgp.sdip.plugin.output.tofolder.common.FileSystemLog;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;

import sun.net.dns.ResolverConfiguration;

public class SmbFileCredentials {

    private static final String CLASS_NAME = "(nq)smbFileCredentials.java";

    private Credentials credentials = null;
    private Mount mount = null;

    private String domain;
    private String username;
    private String password;

    /**
     * Kerberos path: only the domain is copied from the authenticator, so username and password
     * stay null, and the credentials wrap the authenticator's Subject.
     */
    public SmbFileCredentials(NqKerb5Authenticator auth) throws NqException, FileException {
        this.mount = null;
        this.domain = auth.getDomain();

        final String METHORD_NAME = "smbFileCredentials(Krb5)";
        FileSystemLog.writeDebugLog(CLASS_NAME, METHORD_NAME, "domain=" + domain, null);
        // The true flag selects security level 4 instead of the NTLM level 3.
        setConfig(true);
        credentials = new SubjectCredentials(auth.getSubject(),domain);
    }
    
    public SmbFileCredentials(NqNtlmPasswordAuthentication na) throws NqException, FileException {
        final String METHOD_NAME = "smbFileCredentials(Ntlm)";
        domain = na.getDomain();
        username = na.getUsername();
        password = na.getPassword();
        FileSystemLog.writeDebugLog(CLASS_NAME, METHOD_NAME, "domain=" + domain + ", user=" + username, null);
        ntlmCredentials();
    }
    public SmbFileCredentials(String username, String password, String domain) throws NqException, FileException
    {
        this.domain = domain;
        this.username = username;
        this.password = password;
        
        final String METHOD_NAME = "SmbFile(Smbfile, Ntlm)";
        FileSystemLog.writeDebugLog(CLASS_NAME, METHOD_NAME, "domain=" + this.domain + ", user=" + this.username, null);
        ntlmCredentials();
    }
    
    /**
     * Reads the username, password and domain fields, so each caller assigns all three before
     * calling it, as both NTLM constructors do.
     */
    private void ntlmCredentials() throws NqException, FileException {
        setConfig(false);
        credentials = new PasswordCredentials(username,password,domain);
    }

    /**
     * Creates the Mount only on the first call; later calls keep the existing mount and ignore
     * their host and share arguments.
     */
    public void mount(String host, String shareName) throws NqException {
        final String METHOD_NAME = "mount";
        FileSystemLog.writeDebugLog(CLASS_NAME, METHOD_NAME, "this.mount=" + mount, null);
        if (mount == null) {
            FileSystemLog.writeDebugLog(CLASS_NAME, METHOD_NAME, "host=" + host + ", shareName=" + shareName, null);
            mount = new Mount(host, shareName, credentials);
        }
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public Mount getMount() {
        return mount;
    }

    /**
     * DNS設定をセットします。
     */
    private void setDNS() throws NqException {
        // ネームサーバ一覧を取得する
        List<String> nameservers =
            ResolverConfiguration.open().nameservers();

        // With an empty resolver list the DNS setting already in jNQ is left untouched.
        if (nameservers.size() == 0) {
            // ネームサーバ情報が無い場合、何もしない
            return;
        }

        // セミコロンで連結する
        StringBuffer sbDNS = new StringBuffer("");
        boolean isFirst = true;
        for (String dns : nameservers) {
            if (null == dns) {
                continue;
            }

            if (isFirst) {
                sbDNS.append(dns);
                isFirst = false;
                continue;
            }

            sbDNS.append(";");
            sbDNS.append(dns);
        }

        // NqConfigにセット
        final String METHOD_NAME = "setDNS";
        FileSystemLog.writeDebugLog(CLASS_NAME, METHOD_NAME,
            "dns=" + sbDNS.toString(), null);
        Config.jnq.set("DNS", sbDNS.toString());
    }


    /**
     * Writes process-wide jNQ settings, so each call replaces the values set by any earlier
     * instance.
     */
    private void setConfig(boolean isKrb) throws NqException {
		final String METHOD_NAME = "setConfig";
		// 最大セキュリティレベル設定
		if(isKrb){
			// Kerberos
			Client.setMaxSecurityLevel(4);
			FileSystemLog.writeDebugLog(CLASS_NAME, METHOD_NAME, "Set MaxSecurityLevel = " + String.valueOf(4),null);
		}else{
			// NTLM
			Client.setMaxSecurityLevel(3);
			FileSystemLog.writeDebugLog(CLASS_NAME, METHOD_NAME, "Set MaxSecurityLevel = " + String.valueOf(3),null);
		}

        // リトライ回数設定
        int retryCount = (int)PluginConfiguration.getLong("toFolder.embedded_dsdk.smb.nq.retrycount", 3);
        Config.jnq.set("RETRYCOUNT", retryCount);

        // ログ出力設定
        boolean nqLog = PluginConfiguration.getBoolean("toFolder.embedded_dsdk.smb.nq.log", false);
        // Console logging is switched on only when the plugin flag is true; otherwise the logging
        // settings are not changed here.
        if (nqLog) {
           FileSystemLog.writeInfoLog(CLASS_NAME, METHOD_NAME, "jNQ logout == true.",null);
           Config.jnq.set("LOGTOCONSOLE", true);
           Config.jnq.set("LOGTHRESHOLD", 2001);
        }

        // DNS servers are applied last, after the security level, retry and logging settings.
        setDNS();
    }
}
