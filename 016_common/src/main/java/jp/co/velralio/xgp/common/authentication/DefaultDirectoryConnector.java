package jp.co.velralio.xgp.common.authentication;

import java.io.IOException;
import java.util.Hashtable;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.common.authentication.naming.NamingFactory;

/**
 * ディレクトリへの接続機能を提供するクラスです．
 */
public class DefaultDirectoryConnector extends AbstractDirectoryConnector {

  /**
   * authType and domainName are used only by the Subject-based overload, to pick the account.
   */
  private final String authType; 
	private final String domainName;
	public DefaultDirectoryConnector(String anAuthType, String aDomainName) {
		authType = anAuthType;
		domainName = aDomainName;
	}

    /**
     * LdapContextを生成します．
     * @param env LdapContextに渡すenvironment
     * @param ssl SSLを使ってLDAPサーバに接続するかの値
     * @return DirContext ディレクトリコンテキスト
     * @throws NamingException 一般的なはエラーで接続失敗した場合
     * @throws IOException 通信で問題があった場合
     */
    public DirContext createDirContext(Hashtable env,
                                       boolean ssl,
                                       boolean authTls) throws NamingException, IOException {

        //匿名認証でLdapContextを生成する
        //connectionTimeoutの設定は createDirContext(factory, env) 内で行う
        env.put(DirContext.SECURITY_AUTHENTICATION, "none" );

        // This puts "none" into the caller's env table, overwriting any authentication setting it
        // already held.
        return createDirContext(new LdapContextFactory(ssl, authTls), env);
    }

    /**
     * LdapContextを生成します．
     * @param env LdapContextに渡すenvironment
     * @param principal 認証用のId
     * @param credential 認証用のパスワード
     * @param ssl SSLを使ってLDAPサーバに接続するかの値
     * @return DirContext ディレクトリコンテキスト
     * @throws NamingException 一般的なはエラーで接続失敗した場合
     * @throws IOException   通信で問題があった場合
     */
    public DirContext createDirContext(Hashtable env,
                                       String principal,
                                       String credential,
                                       boolean ssl,
                                       boolean authTls) throws NamingException, IOException {

        return createDirContext(new CredentialContextFactory(
            principal, credential, ssl, authTls), env);
    }

    /**
     * LdapContextを生成します．
     * @param env LdapContextに渡すenvironment
     * @param subject 環境を引き継いだSubject
     * @param ssl SSLを使ってLDAPサーバに接続するかの値
     * @return DirContext ディレクトリコンテキスト
     * @throws NamingException 一般的なはエラーで接続失敗した場合
     * @throws IOException 通信で問題があった場合
     */
    public DirContext createDirContext(Hashtable env,
                                       Subject subject,
                                       boolean ssl,
                                       boolean authTls) throws NamingException, IOException {

        Account account = createAccount(subject, authType, domainName);
    	// The principal and password are taken from the account resolved from the subject for this
    	// auth type and domain.
    	return createDirContext(new CredentialContextFactory(account.getPrincipal(), account.getPassword(), ssl, authTls), env );
    }

    /**
     * LdapContextを生成します．
     * @param env LdapContextに渡すenvironment
     * @return DirContext ディレクトリコンテキスト
     * @throws IOException JNDI接続で通信で問題があった場合
     * @throws NamingException JNDI接続で一般的なはエラーで接続失敗した場合
     */
    public DirContext createDirContext(Hashtable env)
        throws NamingException, IOException {

        return createDirContext(new NamingContextFactory(), env);
    }


    /**
     * LdapContextを生成します．
     * @param factory DirContext生成用のファクトリクラス
     * @param env LdapContextに渡すenvironment
     * @return DirContext ディレクトリコンテキスト
     * @throws IOException JNDI接続で通信で問題があった場合
     * @throws NamingException JNDI接続で一般的なはエラーで接続失敗した場合
     */
    protected DirContext createDirContext(DirContextFactory factory, Hashtable env)
        throws NamingException, IOException {

        // connectTimeout値の設定
        final String sTout = "com.sun.jndi.ldap.connect.timeout";
        // A timeout the caller has already set is kept. Otherwise 30000 ms (30 seconds) is added,
        // which also changes the caller's env table.
        if (!env.containsKey(sTout)) {
        	env.put(sTout, "30000");
        }

        return factory.createContext(env);
    }


/**
 * ライブラリ非依存のLdapContextファクトリです．
 */
interface DirContextFactory {

    /**
     * LdapContextを生成します．
     * @param env LdapContextに渡すenvironment
     * @return DirContext ディレクトリコンテキスト
     * @throws IOException JNDI接続で通信で問題があった場合
     * @throws NamingException JNDI接続で一般的なはエラーで接続失敗した場合
     */
    public DirContext createContext(Hashtable env)
        throws NamingException, IOException;
}

/**
 * LdapContextを生成するファクトリクラスです．<br>
 * </p>
 */
static class LdapContextFactory implements DirContextFactory{
    protected boolean useSsl;
    protected boolean useStartTls;

    LdapContextFactory(boolean ssl, boolean authTls) {
        useSsl = ssl;
        this.useStartTls = authTls;
    }

    /**
     * LdapContextを生成します．
     * @param env LdapContextに渡すenvironment
     * @return DirContext ディレクトリコンテキスト
     * @throws IOException JNDI接続で通信で問題があった場合
     * @throws NamingException JNDI接続で一般的なはエラーで接続失敗した場合
     * @see DirContextFactory#createContext
     */
    public DirContext createContext(Hashtable env)
        throws NamingException, IOException {

        return LDAPHelper.createDirContext(env, useSsl, useStartTls);
    }
}

static final class NamingContextFactory implements DirContextFactory{

    /**
     * LdapContextを生成します．
     * @param env LdapContextに渡すenvironment
     * @return DirContext ディレクトリコンテキスト
     * @throws IOException JNDI接続で通信で問題があった場合
     * @throws NamingException JNDI接続で一般的なはエラーで接続失敗した場合
     * @see DirContextFactory#createContext
     */
    public final DirContext createContext(Hashtable env)
        throws NamingException, IOException {

        return NamingFactory.newDirContext(env);
    }
}

/**
 * Adds a bind principal and password; the SSL and StartTLS flags come from the parent class.
 */
static final class CredentialContextFactory extends LdapContextFactory {

    private String principal;
    private String password;

    CredentialContextFactory(String aPrincipal, String aPassword,
                             boolean ssl, boolean authTls) {
        super(ssl, authTls);
        this.principal = aPrincipal;
        this.password = aPassword;
    }

    /**
     * LdapContextを生成します．
     * @param env LdapContextに渡すenvironment
     * @return DirContext ディレクトリコンテキスト
     * @throws IOException JNDI接続で通信で問題があった場合
     * @throws NamingException JNDI接続で一般的なはエラーで接続失敗した場合
     * @see DirContextFactory#createContext
     */
    public final DirContext createContext(Hashtable env)
        throws NamingException, IOException {

        return LDAPHelper.createDirContext(env, principal, password, super.useSsl, super.useStartTls);
    }
}

}
