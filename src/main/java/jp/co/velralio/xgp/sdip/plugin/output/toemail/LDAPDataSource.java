package jp.co.velralio.xgp.sdip.plugin.output.toemail;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import jp.co.velralio.xgp.common.authentication.LDAPHelper;
import jp.co.velralio.xgp.common.authentication.naming.Attribute;
import jp.co.velralio.xgp.common.authentication.naming.Attributes;
import jp.co.velralio.xgp.common.authentication.naming.DirContext;
import jp.co.velralio.xgp.common.authentication.naming.JNDIWrapper;
import jp.co.velralio.xgp.common.authentication.naming.LdapContext;
import jp.co.velralio.xgp.common.authentication.naming.NamingEnumeration;
import jp.co.velralio.xgp.common.authentication.naming.NamingException;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.output.toemail.exception.DataSourceException;
import jp.co.velralio.xgp.sdip.plugin.output.toemail.exception.ToEmailExceptionHandler;
import jp.co.velralio.xgp.sdip.plugin.output.toemail.util.PluginUtil;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.util.smtp.smime.SMimeCertPathBuilder;
import jp.co.velralio.xgp.sdip.util.smtp.util.SdkUtil;
import jp.co.velralio.xgp.sdip.util.smtp.util.ValidationUtil;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * 機能説明：LDAPDataSourceクラス<br>
 * </p>
 */
public class LDAPDataSource implements DataSource
{

    /**
     * LDAPに接続するときに使用します。
     */
    private LdapContext ctx;

    /**
     * LDAP検索するための基準DN。
     */
    private String baseDN;

    /**
     * LDAP検索条件。
     */
    private String ldapSearchCondition = defaultSearchFilter;

    /**
     * LDAPの表示文字列(i.e. uid, cn, gecos)。
     */
    private String[] displayAttr = NAME_ATTR;

    /**
     * LDAPの証明書属性。
     */
    private String certiricateAttr;

    /**
     * LDAPのemailアドレス属性。
     */
    private String internalAttr = MAIL_ATTR;

    // ユーザーObjectClass
    private static final String USER_OBJ_CLASS = "person";

    // その他 LDAP属性
    private static final String[] NAME_ATTR = new String[]{"cn"};

    private static final String MAIL_ATTR = "mail";

    // default search filter
    private static String defaultSearchFilter = new StringBuffer().append(
            "(&(objectClass=").append(USER_OBJ_CLASS).append(")(").append(
            MAIL_ATTR).append("=").append(
            "*^s*").append("))").toString();

    /**
     * 機能説明：LDAPを接続し<br>
     * 入力値：LDAP設定情報<br>
     * 備考：
     * 
     */
    public void init( Map para )
            throws DataSourceException
    {
        // サーバ設定情報取得
        // サーバアドレス
        String serverAddress = (String)para.get( "LdapServerAddress" );
        // User
        String[] user = null;
        Class cl_user = para.get( "LdapUsername" ) == null ? null : para.get( "LdapUsername" ).getClass();
        if ( String.class.equals( cl_user ) )
        {

            String singleUser = (String)para.get( "LdapUsername" );
            user = new String[1];
            user[0] = singleUser;
        }
        else if ( String[].class.equals( cl_user ) )
        {

            user = (String[])para.get( "LdapUsername" );
        }
        // Password
        String passwd = (String)para.get( "LdapPassword" );
        // Server Port
        String serverPort = (String)para.get( "LdapServerPort" );
        // User Authenticate Mode
        String authMode = (String)para.get( "LdapAuthMode" );
        // Use SSL
        String useSSL = (String)para.get( "LdapUseSSL" );
        // Base DN
        baseDN = (String)para.get( "LdapBaseDN" );

        // Validation
        // the parameter 'LdapServerAddress' is null or empty.
        if ( StringUtils.isBlank( serverAddress ) )
        {
            throw new DataSourceException(
                    "the parameter 'LdapServerAddress' is null or empty." );
        }
        // the parameter 'LdapServerPort' is invalid.
        if ( !ValidationUtil.isValidServerPort( serverPort ) )
        {
            throw new DataSourceException(
                    new StringBuffer().append(
                            "the parameter 'LdapServerPort'is invalid: ").append(
                            serverPort ).toString() );
        }
        // LdapUsername: set with an empty string if it is null or empty
        if ( (user == null) || (user.length == 0) )
        {
            user = new String[1];
            user[0] = StringUtils.EMPTY;
        }
        // LdapPassword: set with an empty string if it is null.
        if ( passwd == null )
        {
            passwd = StringUtils.EMPTY;
        }
        // LdapBaseDN: set with an empty string if it is null.
        if ( baseDN == null )
        {
            baseDN = StringUtils.EMPTY;
        }

        String url = new StringBuffer( "ldap://" ).append(
                serverAddress ).append( ":" ).append(
                serverPort ).toString();

        Hashtable env = new Hashtable();
        env.put( DirContext.INITIAL_CONTEXT_FACTORY,
                "com.sun.jndi.ldap.LdapCtxFactory" );
        env.put( DirContext.PROVIDER_URL, url );
        env.put( DirContext.REFERRAL, "ignore" );
        // 匿名認証モード
        if ( "anonymous".equals( authMode ) )
        {
            env.put( DirContext.SECURITY_AUTHENTICATION,
                    "none" );
        }
        // 匿名以外（NULLを含む）は、simple認証になる。
        else
        {
            env.put( DirContext.SECURITY_AUTHENTICATION,
                    "simple" );
            env.put( DirContext.SECURITY_CREDENTIALS, passwd );
        }
        // ldap over ssl
        boolean bLdapSSL = false;
        boolean bLdapTLS = false;
        if ( "ssl".equals( useSSL ) )
        {
            bLdapSSL = true;
        }
        else if ( "tls".equals( useSSL ) )
        {
            bLdapTLS = true;
        }

        // LDAPに接続します。
        boolean isConnected = false;
        for ( int i = 0; i < user.length && isConnected == false; i++ )
        {
            // get principal.
            if ( "ldapProxyUser".equals( authMode ) ||
                    "ldapLoginUser".equals( authMode ) )
            {
                String principal = user[i];
                // set with an empty string if it is null.
                if ( principal == null )
                {
                    principal = StringUtils.EMPTY;
                }
                env.put( DirContext.SECURITY_PRINCIPAL, principal );
            }
            try
            {

                ctx = (LdapContext)LDAPHelper.createDirContext( env, bLdapSSL,
                        bLdapTLS );
                isConnected = true;
            }
            catch ( NamingException e )
            {
                ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "init",
                        "[ToSMTP LDAP] Failed to connect to the LDAP Server [" +
                                url + "]", e.getMessage() );
                isConnected = false;

                // if all attempts to be connected failed, throw exception.
                if ( i == user.length - 1 )
                {
                    throw new DataSourceException( e.toString() );
                }
            }
            catch ( Exception e )
            {
                ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "init",
                        "[ToSMTP LDAP] Failed to connect to the LDAP Server [" +
                                url + "]", e.getMessage() );
                isConnected = false;

                // if all attempts to be connected failed, throw exception.
                if ( i == user.length - 1 )
                {
                    throw new DataSourceException( e.toString() );
                }
            }
        }

        // Serarch Condition
        String searchCondition = (String)para.get( "LdapSearchCondition" );
        if ( (searchCondition != null) && !"".equals( searchCondition ) )
        {
            ldapSearchCondition = searchCondition;
        }

        // Display Name Config
        String displayName = (String)para.get( "LdapDisplayAttr" );
        if ( (displayName != null) && !"".equals( displayName ) )
        {
            String[] attr = tokenize( displayName, "," );
            if ( 0 < attr.length )
            {
                displayAttr = attr;
            }
        }

        // Internal Mailaddress Attribute
        String mailAddress = (String)para.get( "LdapInternalAttr" );
        if ( (mailAddress != null) && !"".equals( mailAddress ) )
        {
            internalAttr = mailAddress;
        }

        // 接続パラメータをログ出力
        // server url
        ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "init", "[ToSMTP LDAP] server url: " +
                url, null );
        // user
        for ( int i = 0; i < user.length; i++ )
        {
            ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "init", "[ToSMTP LDAP] user: " +
                    user[i], null );
        }
        // base dn
        ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "init", "[ToSMTP LDAP] base dn: " +
                baseDN, null );
        // use ssl
        ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "init", "[ToSMTP LDAP] use SSL: " +
                bLdapSSL, null );
        ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "init", "[ToSMTP LDAP] use StartTLS: " +
                bLdapTLS, null );
        // display attr
        ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "init", "[ToSMTP LDAP] display attr: " +
                concat( displayAttr, "," ), null );
        // mailaddress attr
        ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "init", "[ToSMTP LDAP] email address attr: " +
                internalAttr, null );
    }

    /**
     * 機能説明：
     * 
     * LDAPを接続し 
     * 
     * 入力値：LDAP設定情報
     * 
     * 備考：
     * 
     */
    public void initCertificate( Map para )
            throws DataSourceException
    {
        // サーバ設定情報取得
        // サーバアドレス
        String serverAddress = (String)para.get( "LdapServerAddress" );
        // User
        String[] user = null;
        Class cl_user = para.get( "LdapUsername" ) == null ? null : para.get( "LdapUsername" ).getClass();
        if ( String.class.equals( cl_user ) )
        {

            String singleUser = (String)para.get( "LdapUsername" );
            user = new String[1];
            user[0] = singleUser;
        }
        else if ( String[].class.equals( cl_user ) )
        {

            user = (String[])para.get( "LdapUsername" );
        }
        // Password
        String passwd = (String)para.get( "LdapPassword" );
        // Server Port
        String serverPort = (String)para.get( "LdapServerPort" );
        // User Authenticate Mode
        String authMode = (String)para.get( "LdapAuthMode" );
        // Use SSL
        String useSSL = (String)para.get( "LdapUseSSL" );
        // Base DN
        baseDN = (String)para.get( "LdapBaseDN" );

        // Validation
        // the parameter 'LdapServerAddress' is null or empty.
        if ( StringUtils.isBlank( serverAddress ) )
        {
            throw new DataSourceException(
                    "the parameter 'LdapServerAddress' is null or empty." );
        }
        // the parameter 'LdapServerPort' is invalid.
        if ( !ValidationUtil.isValidServerPort( serverPort ) )
        {
            throw new DataSourceException(
                    new StringBuffer().append(
                            "the parameter 'LdapServerPort'is invalid: ").append(
                            serverPort ).toString() );
        }
        // LdapUsername: set with an empty string if it is null or empty
        if ( (user == null) || (user.length == 0) )
        {
            user = new String[1];
            user[0] = StringUtils.EMPTY;
        }
        // LdapPassword: set with an empty string if it is null.
        if ( passwd == null )
        {
            passwd = StringUtils.EMPTY;
        }
        // LdapBaseDN: set with an empty string if it is null.
        if ( baseDN == null )
        {
            baseDN = StringUtils.EMPTY;
        }

        String url = new StringBuffer( "ldap://" ).append(
                serverAddress ).append( ":" ).append(
                serverPort ).toString();

        Hashtable env = new Hashtable();
        env.put( DirContext.INITIAL_CONTEXT_FACTORY,
                "com.sun.jndi.ldap.LdapCtxFactory" );
        env.put( DirContext.PROVIDER_URL, url );
        env.put( DirContext.REFERRAL, "ignore" );
        // 匿名認証モード
        if ( "anonymous".equals( authMode ) )
        {
            env.put( DirContext.SECURITY_AUTHENTICATION,
                    "none" );
        }
        // 匿名以外（NULLを含む）は、simple認証になる。
        else
        {
            env.put( DirContext.SECURITY_AUTHENTICATION,
                    "simple" );
            env.put( DirContext.SECURITY_CREDENTIALS, passwd );
        }
        // ldap over ssl
        boolean bLdapSSL = false;
        boolean bLdapTLS = false;
        if ( "ssl".equals( useSSL ) )
        {
            bLdapSSL = true;
        }
        else if ( "tls".equals( useSSL ) )
        {
            bLdapTLS = true;
        }

        // LDAPに接続します。
        boolean isConnected = false;
        for ( int i = 0; i < user.length && isConnected == false; i++ )
        {
            // get principal.
            if ( "ldapProxyUser".equals( authMode ) ||
                    "ldapLoginUser".equals( authMode ) )
            {
                String principal = user[i];
                // set with an empty string if it is null.
                if ( principal == null )
                {
                    principal = StringUtils.EMPTY;
                }
                env.put( DirContext.SECURITY_PRINCIPAL, principal );
            }
            try
            {

                ctx = (LdapContext)LDAPHelper.createDirContext( env, bLdapSSL,
                        bLdapTLS );
                isConnected = true;
            }
            catch ( NamingException e )
            {
                ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "initCertificate",
                        "[ToSMTP LDAP] Failed to connect to the LDAP Server [" +
                                url + "]", e.getMessage() );
                isConnected = false;

                // if all attempts to be connected failed, throw exception.
                if ( i == user.length - 1 )
                {
                    throw new DataSourceException( e.toString() );
                }
            }
            catch ( Exception e )
            {
                ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "initCertificate",
                        "[ToSMTP LDAP] Failed to connect to the LDAP Server [" +
                                url + "]", e.getMessage() );
                isConnected = false;

                // if all attempts to be connected failed, throw exception.
                if ( i == user.length - 1 )
                {
                    throw new DataSourceException( e.toString() );
                }
            }
        }

        // Certificate Attr Name.
        String certificateAttr = (String)para.get( "CertificateAttr" );
        if ( (certificateAttr != null) && !"".equals( certificateAttr ) )
        {
            certiricateAttr = certificateAttr;
        }
        else
        {
            certiricateAttr = "userCertificate";
        }

        // 接続パラメータをログ出力
        // server url
        ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "init", "[ToSMTP LDAP] server url: " +
                url, null );
        // user
        for ( int i = 0; i < user.length; i++ )
        {
            ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "init", "[ToSMTP LDAP] user: " +
                    user[i], null );
        }
        // base dn
        ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "init", "[ToSMTP LDAP] base dn: " +
                baseDN, null );
        // use ssl
        ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "init", "[ToSMTP LDAP] use SSL: " +
                bLdapSSL, null );
        ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "init", "[ToSMTP LDAP] use StartTLS: " +
                bLdapTLS, null );
        ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "init", "[ToSMTP LDAP] certiricate attr: " +
                certiricateAttr, null );
    }

    /**
     * 機能説明：LDAPからすべてのデータを取得する。<br>
     * 
     * 出力値：1:0件の場合、空のList</br> 2:存在する場合、List型データ</br> 備考：
     */
    public List getList()
            throws DataSourceException
    {
        return search( "*" );
    }

    /**
     * 機能説明：LDAPから所定データを取得する（ページなし、idをキーとして追加順）。<br>
     * 
     * 入力値：文字列<br>
     * 
     * 出力値：1:0件の場合、空のList</br> 2:存在する場合、List型データ</br> 備考：
     */
    public List search( String searchKey, String idKey )
            throws DataSourceException
    {

        if ( ctx == null )
        {
            throw new DataSourceException( "LDAP Datasource not initialized." );
        }

        List result = new ArrayList();
        Attributes attr = null;
        NamingEnumeration ne = null;
        int cnt = 0;
        try
        {
            // ldapSearch Condition
            String filter = convertSearchFilter( searchKey );
            // set search condition
            Object searchCond = createSearchControl();
            // search
            if ( isSupportedControl( "1.2.840.113556.1.4.319" ) )
            {
                // LDAP Server supports PageSearch.
                byte[] cookies = new byte[0];
                List temp;
                do
                {
                    temp = ctx.search( baseDN, filter, searchCond,
                            1000, cookies );
                    cookies = ctx.getResponseCookie();
                    ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "search", "[ToSMTP LDAP] hit result: " +
                            temp.size(), null );
                    for ( int i = 0, max = temp.size(); i < max; i++ )
                    {
                        fetchOneResult( temp.get( i ), result, idKey ,true);
                        cnt++;
                    }
                    temp.clear();
                }
                while ( 0 != cookies.length );
            }
            else
            {
                // default, use jndi
                ne = ((DirContext)ctx).search( baseDN, filter, searchCond );
                while ( ne.hasMore() )
                {
                    fetchOneResult( ne.next(), result, idKey ,true);
                    cnt++;
                }
            }
        }
        catch ( NamingException e )
        {
            if ( cnt == 0 )
            {
                throw new DataSourceException( e.toString() );
            }
            else
            {
                ToEmailExceptionHandler.writeInfoLog( "LDAPDataSource", "search",
                        "[ToSMTP LDAP] get " + cnt +
                                " search result before " + e.toString(), null );
            }
        }
        finally
        {
            try
            {
                if ( ne != null )
                {
                    ne.close();
                }
                ctx.unbind();
            }
            catch ( Exception ig )
            {
            }
        }
        return result;
    }

    /**
     * 機能説明：LDAPから所定データを取得する（ページなし）。<br>
     * 
     * 入力値：文字列<br>
     * 
     * 出力値：1:0件の場合、空のList</br> 2:存在する場合、List型データ</br> 備考：
     */
    public List search( String searchKey )
            throws DataSourceException
    {
        return search( searchKey, "value" );
    }

    /**
     * 機能説明：検索結果1件を取り出し、Listに追加する。<br>
     * 
     * 入力値：検索結果オブジェクト、Listオブジェクト、値のキーを示す文字列、追加するかどうか<br>
     * 
     * 処理内容：メールアドレス属性または表示名が無い場合は除き、checkがtrueの場合のみListにMapを追加する。<br>
     * 
     * 出力値：true:有効な結果、false:無効な結果<br>
     * 
     * 備考：
     */
    private boolean fetchOneResult( Object key, List result, String idKey, boolean check )
    {
        // Pick up Value
        Object value = null;
        Attribute attrValue = null;
        Attributes attrs = JNDIWrapper.getAttributes( key );
        // pop up mail address attr
        attrValue = attrs.get( internalAttr );
        try
        {
            // pop up display name attr
            String userName = null;
            List displayList = new ArrayList();
            for ( int i = 0; i < displayAttr.length; ++i )
            {
                Attribute nameAttr = attrs.get( displayAttr[i] );
                if ( null != nameAttr )
                {
                    value = nameAttr.get();
                    if ( null != value )
                    {
                        displayList.add( value.toString() );
                    }
                }
            }
            if ( 0 < displayList.size() )
            {
                userName = concat( (String[])(displayList.toArray( new String[displayList.size()] )),
                        ", " );
            }

            if ( (null == attrValue) || (userName == null) )
            {
                return false;
            }
            if ( check != true )
            {
                return true;
            }
            // create HashMap for result
            Map map = new HashMap( SdkUtil.getInitSize( 3 ) );
            // put mail address
            map.put( idKey, attrValue.get() );
            // put display name
            map.put( "label", userName );
            // put dn
            map.put( "id", JNDIWrapper.getName( key ) );
            result.add( map );
        }
        catch ( NamingException e )
        {
            return false;
        }
        return true;
    }

    /**
     * 機能説明：全ての文字を置換する<br/>
     * 
     * 入力値：１．検索文字<br/>２．置換文字（例："^s"）<br/>３．置換値<br/>
     * 本文中の置換文字をすべて置換値に置換する。<br/> 出力値：文字列<br/>
     * 
     * 備考：
     */
    private String replace( String target, String replace, String with )
    {
        String wrk = target;
        // Replace target
        int i = wrk.indexOf( replace );
        while ( i != -1 )
        {
            // 文字列が先頭の場合
            if ( i == 0 )
            {
                wrk = with + wrk.substring( i + replace.length() );
            }
            else
            {
                wrk = wrk.substring( 0, i ) + with +
                        wrk.substring( i + replace.length() );
            }
            i = wrk.indexOf( replace, i + with.length() );
        }
        // Return
        return wrk;
    }

    /**
     * 機能説明：文字列が存在するかを判定する<br>
     * 
     * 入力値：１．検索文字列<br>
     * ２．含まれているかどうか検索している文字列<br>
     * 
     * 含まれている場合はtrue、そうでない場合はfalse
     * 
     * 備考：
     */
    private boolean contains( String target, String search )
    {
        return (target.indexOf( search ) != -1);
    }

    /**
     * 機能説明：コネクションを解放する。<br>
     * 
     * 備考：
     */
    public void release()
            throws DataSourceException
    {
        if ( ctx == null )
        {
            return;
        }
        try
        {
            ctx.close();
            ctx = null;
        }
        catch ( NamingException e )
        {
            throw new DataSourceException( e.getMessage() );
        }

    }

    /**
     * 機能説明：コネクションを解放する<br>
     * 
     * 備考：
     */
    protected void finalize()
            throws Throwable
    {
        // コネクションを解放
        try
        {
            release();
        }
        catch ( DataSourceException e )
        {
        }
        super.finalize();
    }

    /**
     * 機能説明：タイムアウトの時間取得<br>
     * 備考：設定不正の場合は、デフォルトの5分を返す
     * 
     * @return int
     */
    private int getTimeoutValue()
    {
        String timeoutTime = PluginConfiguration.getString(
                "toEmail.ldapConnTimeout" );
        int time = 0;
        if ( timeoutTime != null )
        {
            try
            {
                time = Integer.parseInt( timeoutTime );
            }
            catch ( NumberFormatException e )
            {
                // 起動定義不正の場合は、デフォルト値を使用する。
                time = 0;
            }
        }
        if ( time > 0 )
        {
            return time;
        }
        return 300000;
    }

    /**
     * 機能説明：LDAP条件置換<br>
     * 備考：
     * 
     * @param keyword String
     * @return String
     */
    private String convertSearchFilter( String keyword )
    {
        String filter = ldapSearchCondition;
        if ( (keyword != null) && !"".equals( keyword.trim() ) )
        {
            filter = replace( filter, "^s",
                    escapeFilterKeyword( keyword ) );
        }
        else
        {
            filter = replace( filter, "^s",
                    "*" );
        }
        // 重複*を削除
        while ( contains( filter, "**" ) )
        {
            filter = replace( filter, "**",
                    "*" );
        }

        ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "searchLDAP", "[ToSMTP LDAP] search filter: " +
                filter, null );

        return filter;
    }

    /**
     * 機能説明：LDAP条件置換<br>
     * 
     * 備考：
     * 
     * @return String
     */
    private String convertSearchFilterForCertificate( String searchKey )
    {
        String searchFilter = "";
        
        searchFilter = MAIL_ATTR + "=" + escapeFilterValue( searchKey );
        
        ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "convertSearchFilterForCertificate", "[ToSMTP LDAP] search filter: " + searchFilter, null );
        return searchFilter;
    }

    /**
     * 機能説明：LDAP検索フィルタの値に含まれる特殊文字をエスケープする<br>
     * 
     * 備考：nullの場合はnullを返す
     */
    private String escapeFilterValue( String value )
    {
        if ( value == null )
        {
            return null;
        }
        StringBuffer buf = new StringBuffer();
        for ( int i = 0; i < value.length(); i++ )
        {
            char c = value.charAt( i );
            switch ( c )
            {
                case '\\':
                    buf.append( "\\5c" );
                    break;
                case '*':
                    buf.append( "\\2a" );
                    break;
                case '(':
                    buf.append( "\\28" );
                    break;
                case ')':
                    buf.append( "\\29" );
                    break;
                case '\u0000':
                    buf.append( "\\00" );
                    break;
                default:
                    buf.append( c );
                    break;
            }
        }
        return buf.toString();
    }

    /**
     * 機能説明：検索キーワードに含まれる特殊文字をエスケープする<br>
     * 
     * 備考：ワイルドカード（*）はそのまま残す
     */
    private String escapeFilterKeyword( String value )
    {
        StringBuffer buf = new StringBuffer();
        for ( int i = 0; i < value.length(); i++ )
        {
            char c = value.charAt( i );
            switch ( c )
            {
                case '\\':
                    buf.append( "\\5c" );
                    break;
                case '(':
                    buf.append( "\\28" );
                    break;
                case ')':
                    buf.append( "\\29" );
                    break;
                case '\u0000':
                    buf.append( "\\00" );
                    break;
                default:
                    buf.append( c );
                    break;
            }
        }
        return buf.toString();
    }

    /**
     * 機能説明：対応しているcontrolか判定する<br>
     * 
     * 入力値：比較するOID<br>
     * 
     * 出力値：true：対応<br>false：未対応<br>
     * 
     * 備考：
     */
    private boolean isSupportedControl( String oid )
    {
        boolean result = false;
        NamingEnumeration ne = null;
        try
        {
            // supportedControl属性のみ取得
            Attributes attrs = null;
            attrs = ((DirContext)ctx).getAttributes( "",
                    new String[]{"supportedControl"} );
            if ( attrs == null )
            {
                return false;
            }
            Attribute attr = attrs.get( "supportedControl" );
            if ( attr == null )
            {
                return false;
            }
            ne = attr.getAll();
            while ( ne.hasMore() )
            {
                if ( oid.equals( (String)ne.next() ) )
                {
                    ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "isPageResultControlSupported", "[ToSMTP LDAP] support specified supportedControl:" +
                            oid, null );
                    result = true;
                    break;
                }
            }
        }
        catch ( Exception e )
        {
            result = false;
        }
        finally
        {
            try
            {
                if ( ne != null )
                {
                    ne.close();
                }
            }
            catch ( Exception e )
            {
            }
        }
        return result;
    }

    /**
     * 機能説明：LDAPから所定データを取得する（ページング）。<br>
     * 
     * 入力値：文字列<br>
     * 
     * 出力値：1:0件の場合、空のList</br> 2:存在する場合、List型データ</br> 備考：
     */
    public List search( String searchKey, String idKey, PagedResultInfo pageInfo )
            throws DataSourceException
    {

        if ( ctx == null )
        {
            throw new DataSourceException( "LDAP Datasource not initialized." );
        }

        List result = new ArrayList();
        try
        {
            // 検索条件作成
            String filter = convertSearchFilter( searchKey );
            // set search condition
            Object searchCond = createSearchControl();
            if ( isSupportedControl( "1.2.840.113556.1.4.319" ) )
            {
                // LDAP Server supports PageSearch.
                pagedSearch( filter, searchCond, result, idKey, pageInfo );
            }
            else
            {
                // default, use jndi
                normalSearch( filter, searchCond, result, idKey, pageInfo );
            }
        }
        catch ( NamingException e )
        {
            if ( result.size() == 0 )
            {
                throw new DataSourceException( e.toString() );
            }
            else
            {
                ToEmailExceptionHandler.writeInfoLog( "LDAPDataSource", "search",
                        "[ToSMTP LDAP] get " + result.size() +
                                " search result before " + e.toString(), null );
            }
        }
        return result;
    }

    /**
     * <p>
     * 機能説明   LDPAへの接続確認を行います。
     * </p>
     * 備考
     * 
     */    
    public void checkConnection( Map para )
            throws DataSourceException
    {
        // サーバ設定情報取得
        // サーバアドレス
        String serverAddress = (String)para.get( "LdapServerAddress" );
        // Server Port
        String serverPort = (String)para.get( "LdapServerPort" );
        // Use SSL
        String useSSL = (String)para.get( "LdapUseSSL" );
        
        // Validation
        // the parameter 'LdapServerAddress' is null or empty.
        if ( StringUtils.isBlank( serverAddress ) )
        {
            throw new DataSourceException( "LDAP(S) Server is not specified.", 
            		54020020 );
        }
        
        String url = new StringBuffer( "ldap://" )
                .append( serverAddress ).append( ":" ).append( serverPort ).toString();

        Hashtable env = new Hashtable();
        env.put( DirContext.INITIAL_CONTEXT_FACTORY, 
                "com.sun.jndi.ldap.LdapCtxFactory" );
        env.put( DirContext.PROVIDER_URL, url );
        // For anonymous.
        env.put( DirContext.SECURITY_AUTHENTICATION,
                "none" );

        // ldap over ssl
        boolean bLdapSSL = false;
        boolean bLdapTLS = false;
        if ( "ssl".equals( useSSL ) )
        {
            bLdapSSL = true;
        }
        else if ( "tls".equals( useSSL ) )
        {
            bLdapTLS = true;
        }
        // LDAPに接続します。（Anonymous接続のみチェック）
        DirContext context = null;
        try
        {
            context = (LdapContext)LDAPHelper.createDirContext( env, bLdapSSL, bLdapTLS );
        }
        catch ( Exception e )
        {
            throw new DataSourceException( e.toString(), 
            		54020024 );
        }
        finally
        {
            try
            {
                context.close();
            }
            catch ( Throwable e )
            {
            }
        }

    }

    /**
     * 機能説明：LDAP検索（ページング時）<br>
     * 備考：
     */
    private void pagedSearch( String filter, Object searchCond, List result, 
            String idKey, PagedResultInfo pageInfo ) 
            throws NamingException
    {
        List temp = new ArrayList();
        // ADのpagedcontrol初期値が0 byte
        byte[] cookies = new byte[0];
        // cnt：検索ヒット数 
        int cnt = 0;
        // 収集したし、これ以上jdnicontrolからresultを取得しないフラグ
        boolean stopSpider = false;
        try
        {
            while ( !stopSpider )
            {
                // 検索件数上限はパラメータ
                temp = ctx.search( baseDN, filter,
                        searchCond, 1000, cookies );
                int max = temp.size();
                for ( int i = 0; i < max; ++i )
                {
                    if ( fetchOneResult( temp.get( i ), result, idKey,
                            (pageInfo.getStart() <= cnt) &&
                                    (cnt <= pageInfo.getEnd()) ) )
                    {
                        cnt++;
                    }
                    // 終了位置を超えた場合
                    if ( cnt > pageInfo.getEnd() )
                    {
                        stopSpider = true;
                        break;
                    }
                }
                temp.clear();
                // 収集完了の場合、ループを抜ける
                if ( stopSpider )
                {
                    break;
                }
                // 再度cookieを取得
                cookies = ctx.getResponseCookie();
                // debugログ出力
                ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "search", "[ToSMTP LDAP] hit result: " +
                        max, null );
                // 次ページ存在しない場合、この以後処理を不要
                if ( 0 == cookies.length )
                {
                    break;
                }
            }
        }
        finally
        {
            // 最後に
            ctx.unbind();
        }
        // 戻り値を作成加工
        if ( result.size() > (pageInfo.getEnd() - pageInfo.getStart()) )
        {
            result.remove( result.size() - 1 );
        }
        pageInfo.setCount( cnt );
    }

    private void normalSearch( String filter, Object searchCond, List result, 
            String idKey, PagedResultInfo pageInfo )
            throws NamingException, DataSourceException
    {// JNDI control
        boolean usePaging = false;
        if ( "server".equals( System.getProperty( 
                "gsnx.type" ) ) )
        {
            usePaging = true;
        }
        else
        {
            JNDIWrapper.setCountLimit( searchCond, 1000L );
        }
        // 取得件数
        int cnt = 0;
        // JNDI検索
        NamingEnumeration ne = ((DirContext)ctx).search( baseDN, filter,
                searchCond );
        try
        {
            while ( ne.hasMore() )
            {
                if ( fetchOneResult( ne.next(), result, idKey,
                        (pageInfo.getStart() <= cnt) &&
                                (cnt <= pageInfo.getEnd()) ) )
                {
                    cnt++;
                }
                if ( usePaging )
                {
                    if ( cnt > pageInfo.getEnd() )
                    {
                        // 次ページが一段落、そのため処理継続不要
                        break;
                    }
                }
            }
        }
        catch ( NamingException e )
        {
            if ( "SIZE_LIMIT_EXCEEDED".equals( e.getDetail() ) )
            {
                // ヒット数が上限を超
                result.clear();
                // エラー出力
                throw new DataSourceException( "Search hit exceeds 1000.",
                		54020018 );
            }
            throw e;
        }
        finally
        {
            try
            {
                if ( ne != null )
                {
                    ne.close();
                }
            }
            catch ( Exception ig )
            {
            }
        }
        // 戻り値を作成加工
        if ( result.size() > (pageInfo.getEnd() - pageInfo.getStart()) )
        {
            result.remove( result.size() - 1 );
        }
        pageInfo.setCount( cnt );
    }

    /**
     * 機能説明：
     * <p>
     * 表示名属性とメールアドレス属性を返す検索コントロールを作成する。
     * </p>
     * 備考：
     */
    private Object createSearchControl()
    {
        Object searchCond = JNDIWrapper.newSearchControls(
                0L, 2 );
        // get LDAP returning Attributes
        String[] stringAttributes = new String[displayAttr.length + 1];
        System.arraycopy( displayAttr, 0, stringAttributes, 0,
                displayAttr.length );
        stringAttributes[stringAttributes.length - 1] = internalAttr;
        // set LDAP returning Attributes
        JNDIWrapper.setReturningAttributes( searchCond, stringAttributes );
        // set time limit
        JNDIWrapper.setTimeLimit( searchCond, getTimeoutValue() );
        // return search control
        return searchCond;
    }

    /**
     * 機能説明：
     * <p>
     * 証明書属性を返す検索コントロールを作成する。
     * </p>
     * 備考：
     */
    private Object createCertificateSearchControl()
    {
        Object searchCond = JNDIWrapper.newSearchControls(
                0L, 2 );
        // get LDAP returning Attributes
        String[] stringAttributes = new String[1];
        stringAttributes[0] = certiricateAttr;
        // set LDAP returning Attributes
        JNDIWrapper.setReturningAttributes( searchCond, stringAttributes );
        // set time limit
        JNDIWrapper.setTimeLimit( searchCond, getTimeoutValue() );
        // return search control
        return searchCond;
    }

    /**
     * sort Searchを呼び出し、戻ったresultを全て戻すためのリスト<br>
     * 
     */
    public List sortSearch( String searchKey, String idKey,
            PagedResultInfo pageInfo, String attrName )
            throws DataSourceException
    {
        if ( ctx == null )
        {
            throw new DataSourceException( "LDAP Datasource not initialized." );
        }
        
        // sort search 用control oid
        String sortControl = "1.2.840.113556.1.4.473";
        // 検索条件作成
        Object searchCond = createSearchControl();
        // ldapSearch condition
        String filter = convertSearchFilter( searchKey );
        // 戻り用込み変数の初期化
        NamingEnumeration ne = null;
        List result = new ArrayList();
        // アプリサイドソート対象かどうかを判別
        boolean isAppSort = true;
        // 検索件数の上限を設定
        JNDIWrapper.setCountLimit( searchCond, 1000L );
        boolean p2p = false;
        if ("p2p".equals( System
            .getProperty( "gsnx.type" ) )) {
            p2p = true;
        }
        try
        {
            if ( !p2p && isSupportedControl( sortControl ) &&
                    isSupprotSortControl() && (1 >= displayAttr.length) )
            {
                ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "sortSearch",
                        "[ToSMTP LDAP] Called LDAP server sort.", StringUtils.EMPTY );
                // allow LDAP sort
                ne = ((DirContext)ctx).sortSearch( baseDN, filter, searchCond,
                        attrName );
                isAppSort = false;
            }
            else
            {
                ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "sortSearch",
                        "[ToSMTP LDAP] Called search without LDAP server sort.", StringUtils.EMPTY );
                ne = ((DirContext)ctx).search( baseDN, filter, searchCond );
            }
        }
        catch ( NamingException e )
        {
            // 検索エラーは、処理継続不可としてエラー終了
            throw new DataSourceException(
                    "[ToSMTP LDAP] Failed to get sorting search.errorMessage:" +
                            e.toString() );
        }
        // 取得件数
        int cnt = 0;
        try
        {
            while ( ne.hasMore() )
            {
                if ( fetchOneResult( ne.next(), result, idKey, true ) )
                {
                    // 取り込んだ場合のみ、カウントアップ
                    cnt++;
                }
            }
        }
        catch ( NamingException e )
        {
            if ( "SIZE_LIMIT_EXCEEDED".equals( e.getDetail() ) )
            {
                // ヒット数が上限を超
                result.clear();
                // エラー出力
                throw new DataSourceException( "[ToSMTP LDAP]Search hit exceeds 1000.", 
                        54020018 );
            }
            else if ( "PARTIAL_RESULT".equals( e.getDetail() ) )
            {
                // PARTIAL RESULTの場合は、取得済みの結果で処理を続ける。
            }
            else
            {
                result.clear();
                throw new DataSourceException( 
                        "[ToSMTP LDAP] Failed to get enumerating lists.errorMessage:"
                                + e.toString()  );
            }
        }
        finally
        {
            try
            {
                if ( ne != null )
                {
                    ne.close();
                }
            }
            catch ( Exception ig )
            {
            }
        }
        pageInfo.setCount( cnt );
        // 必要な場合、プラグインでソートを行う。
        if ( isAppSort )
        {
            // アプリソート
            pluginSort( result );
        }
        // 戻り
        return result;
    }
    
    // アプリでmapをソート
    private void pluginSort(List result){
        Collections.sort( result , new Comparator() {
                    public int compare( Object a , Object b )
                    {
                        if ( !(a instanceof Map) || !(b instanceof Map) )
                        {
                            throw new ClassCastException();
                        }
                        else
                        {
                            return ((Map)a)
                                    .get( "label" )
                                    .toString()
                                    .compareToIgnoreCase(
                                            ((Map)b).get(
                                                    "label" )
                                                    .toString() );
                        }
                    }

                } );
        ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "pluginSort", "[ToSMTP LDAP] end plugin sort.", 
                StringUtils.EMPTY );
    }

    /**
     * Utility method.
     * Judge supported sort control.
     * @return true if the sort control can be created
     */
    private boolean isSupprotSortControl()
    {
        //If the sort control can be instantiated without error, it is supported.
        try
        {
          javax.naming.ldap.SortControl.class.getConstructor(new Class[]{ String.class, Boolean.TYPE}).newInstance(new Object[]{new String("test") , new Boolean(true)});
        }
        catch ( NoClassDefFoundError e )
        {
            ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "isSupprotSortControl", 
                    "[ToSMTP LDAP] NoClassDefFoundError.", StringUtils.EMPTY );
            return false;
        }           
        catch ( InstantiationException e )
        {
            ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "isSupprotSortControl", 
                    "[ToSMTP LDAP] InstantiationException.message:"+e.getMessage(), StringUtils.EMPTY );
            return false;
        }
        catch ( IllegalAccessException e )
        {
            ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "isSupprotSortControl", 
                    "[ToSMTP LDAP] IllegalAccessException.message:"+e.getMessage(), StringUtils.EMPTY );
            return false;
        }
        catch ( Exception e )
        {
            ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "isSupprotSortControl", 
                    "[ToSMTP LDAP] Exception.message:"+e.getMessage(), StringUtils.EMPTY );
            return false;
        }
        catch ( Throwable e )
        {
            ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "isSupprotSortControl", 
                    "[ToSMTP LDAP] Throwable.message:"+e.getMessage(), StringUtils.EMPTY );
            return false;
        }
        return true;
    }

    /**
     * 機能説明：文字列の切断<br>
     * 入力値：１．文字列<br>
     * ２．区切り文字<br>
     * 出力値：区切り文字で区切って文字列を配列にして返す<br>
     * 備考：
     * 
     * @param str
     *            String
     * @param del
     *            String
     * @return String[]
     */
    private String[] tokenize( String str, String del )
    {
        List ll = new ArrayList();
        String dp = str;
        StringTokenizer st = new StringTokenizer( dp, del );
        while ( st.hasMoreTokens() )
        {
            String secstr = st.nextToken();
            // trim
            secstr = secstr.trim();
            // length check
            if ( 0 < secstr.length() )
            {
                ll.add( secstr );
            }
        }
        return (String[])(ll.toArray( new String[ll.size()] ));
    }

    /**
     * 機能説明：文字列の結合<br>
     * 入力値：１．文字列の配列<br>
     * ２．区切り文字<br>
     * 出力値：区切り文字で区切って連結された文字列<br>
     * 備考：
     * 
     * @param str
     *            String[]
     * @param del
     *            String
     * @return String
     */
    private String concat( String[] str, String del )
    {
        StringBuffer buf = new StringBuffer();
        for ( int i = 0; i < str.length; ++i )
        {
            if ( 0 < i )
            {
                buf.append( del );
            }
            buf.append( str[i] );
        }
        return buf.toString();
    }
    
    /**
         * Get Certitication List from LDAP server
         * @param addressList
         * @param pid
         * @param noCertAddressList list to which addresses without a valid certificate are added
         * @return list of valid certificates
         * @throws DataSourceException
         */
        public List getCertificationList( List addressList, String pid, List noCertAddressList )
                throws DataSourceException
        {
            // Declare list.
            List certificationList = new ArrayList();
            
            if ( addressList == null )
            {
                ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "getCertificationList", 
                        "[ToSMTP LDAP] addressList is empty.", pid );
                return certificationList;
            }
            
            for ( int i = 0; i < addressList.size(); i++ )
            {
                // Declare
                NamingEnumeration ne = null;
                // Target mail address
                String targetMailaddr = null;
                boolean isFoundValudCertificate = false;
                // Synthesis Search Condition
                targetMailaddr = convertSearchFilterForCertificate( (String)addressList.get( i ) );
                //Create serarch control.
                Object searchCond = createCertificateSearchControl();
                // search
                try
                {
                    // Show a retrieve address.
                    ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "getCertificationList", 
                            "[ToSMTP LDAP]Target address:" + targetMailaddr, pid );
                    // Referencing the certificate of LDAP Server
                    ne = ((DirContext)ctx).search( baseDN, targetMailaddr,
                            searchCond );
                    // If there are certificates, Add a valid certificate into the certificate list.
                    if ( null != ne )
                    {
                        isFoundValudCertificate = addCertificate( ne, certificationList, pid, (String)addressList.get( i ) );
                    }
                    
                    //If we cannot get any certificates for a address, add the address-string into a address list in order to use it later.
                    if( false == isFoundValudCertificate )
                    {
                        PluginUtil.updateNoCertAddressList( 
                                "LDAPDataSource", 
                                "getCertificationList", 
                                noCertAddressList,
                                (String)addressList.get( i ),
                                pid, StringUtils.EMPTY);
                    }
                }
                catch ( NamingException e )
                {
                    e.printStackTrace();
                    PluginUtil.updateNoCertAddressList( "LDAPDataSource", 
                            "getCertificationList", noCertAddressList,
                            (String)addressList.get( i ), pid, e.getMessage() );
                }
            }
            
            //return
            return certificationList;
        }

        private boolean addCertificate( NamingEnumeration namingEnum, List certificationList, final String pid, String targetAddress )
        {
            boolean isFoundValudCertificate = false;
            try
            {
                // Add the first valid certificate into the certificate list.
                while ( namingEnum.hasMore() )
                {
                    Object searchResult = namingEnum.next();
                    
                    Attributes attrs = JNDIWrapper.getAttributes( searchResult );
                    ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "addCertificate", 
                            "[ToSMTP LDAP]Certificate attributes:" + attrs.toString(), pid );
                    
                    // Get all attributes of the certificate.
                    X509Certificate x509certificate = getValidCertificationFromAttribute( attrs, pid );
                    
                    // If there is valid certificate, Add into the certificate list.
                    if ( null != x509certificate )
                    {
                        certificationList.add( x509certificate );
                        isFoundValudCertificate = true;
                        break;
                    }
                }
                
                // If no valid certificate was found, show log.
                if( isFoundValudCertificate == false )
                {
                    ToEmailExceptionHandler.writeWarningLog( "LDAPDataSource", "addCertificate", 
                            "[ToSMTP LDAP]There is no valid certificate.Address:" + targetAddress, pid, 
                            54020101 );
                }
            }
            //exception handling
            catch ( NamingException e )
            {
                e.printStackTrace();
                ToEmailExceptionHandler.writeWarningLog( "LDAPDataSource", "addCertificate",
                    "[ToSMTP LDAP]NamingException has happened. Message:" + e.getMessage(), pid, 
                    54020101 );
                return false;
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                ToEmailExceptionHandler.writeWarningLog( "LDAPDataSource", "addCertificate",
                    "[ToSMTP LDAP]Exception has happened. Message:" + e.getMessage(), pid, 
                    54020101 );
                return false;
            }
            return isFoundValudCertificate;
        }

        /**
         * Get the first valid certificate from the attributes.
         * @param attrs
         * @param pid
         * @return valid certificate, or null if there is none
         */
        private X509Certificate getValidCertificationFromAttribute(
                Attributes attrs, final String pid )
        {
            // Get all attributes.
            NamingEnumeration attrEnum = attrs.getAll();
            //Declare local variable.
            X509Certificate x509certificate = null;
            while( true )
            {
                try
                {
                    if( attrEnum.hasMore() == false )
                    {
                        break;
                    }
                }
                catch ( NamingException e )
                {
                    e.printStackTrace();
                    ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", 
                            "getValidCertificationFromAttribute", 
                            "[ToSMTP LDAP]NamingException happened by hasMore()." +
                            "Message:" + e.getMessage(), pid );
                    return null;
                }
                
                try
                {
                    //get a value of any attribute that has more
                    Attribute attr = (Attribute)attrEnum.next();
                    //Declare
                    ByteArrayInputStream certStream = null;
                    //Check each value of the attribute
                    for ( int i = 0; i < attr.size(); i++ )
                    {
                        byte[] certBytes = (byte[])attr.get( i );
                        certStream = new ByteArrayInputStream( certBytes );
                        // Certificate obtained
                        CertificateFactory certFactory = CertificateFactory.getInstance( "X.509" );
                        x509certificate = (X509Certificate)certFactory.generateCertificate( certStream );
                        ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "addCertificate", 
                                "[ToSMTP LDAP]Found x509certificate.", pid );
                        
                        try
                        {
                            if ( isValidCertification( x509certificate, pid )
                                    && isValidCertificationPath( x509certificate, pid ) )
                            {
                                return x509certificate;
                            }
                        }
                        catch ( CertificateException e )
                        {
                            ToEmailExceptionHandler.writeWarningLog( "LDAPDataSource", "getValidCertificationFromAttribute", 
                                    "[ToSMTP LDAP]CertificateException has happened. " +
                                    "Message:" + e.getMessage(), pid, 
                                    54020104 );
                        }
                    }
                }
                //exception handling
                catch ( NamingException e )
                {
                    e.printStackTrace();
                    ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", 
                            "getValidCertificationFromAttribute", 
                            "[ToSMTP LDAP]NamingException has happened." +
                            "Message:" + e.getMessage(), pid );
                }
                catch ( CertificateException e )
                {
                    ToEmailExceptionHandler.writeWarningLog( "LDAPDataSource", "getValidCertificationFromAttribute", 
                            "[ToSMTP LDAP]CertificateException has happened. " +
                            "Message:" + e.getMessage(), pid, 
                            54020104 );
                    e.printStackTrace();
                    // Nothing to do.
                }
                catch ( PluginException e )
                {
                    e.printStackTrace();
                    ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", 
                            "getValidCertificationFromAttribute", 
                            "[ToSMTP LDAP]PluginException happened." +
                            "Message:" + e.getMessage(), pid );
                }
            }
            // Not return any certificates
            return null;
        }
        
        /*
         * Judge valid certification. 
         */
        private boolean isValidCertification( X509Certificate x509certificate, final String pid ) 
                throws CertificateExpiredException, CertificateNotYetValidException,
                CertificateParsingException, PluginException
        {
            boolean result = false;
            try
            {
                x509certificate.checkValidity();
            }
            catch ( CertificateExpiredException e )
            {
                throw e;
            }
            catch ( CertificateNotYetValidException e )
            {
                throw e;
            }
            //Check extra settings    
            //Check KeyUsage:keyEncipherment(2)
            boolean[] keyUsageArray = x509certificate.getKeyUsage();
            if ( keyUsageArray != null && keyUsageArray[2] )
            {
                ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "isValidCertification", 
                        "[ToSMTP LDAP]Found target KeyUsage Certificate.", pid );
                
                //Check ExtendedKeyUsage
                List keyUsageList = x509certificate.getExtendedKeyUsage();
                if( keyUsageList == null )
                {
                    throw new PluginException( 
                            ExceptionType.INVALID_PARAMETER,
                            "[ToSMTP LDAP]Failed to get keyUsageList." );
                }
                // Check the OID in the list.
                for ( int i = 0; i < keyUsageList.size(); i++ )
                {
                    if( "1.3.6.1.5.5.7.3.4".equals( (String)keyUsageList.get( i ) ))
                    {
                        ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "isValidCertification", 
                                "[ToSMTP LDAP]Found a target OID certification:" +
                                keyUsageList.get( i ), pid );
                        //This certificate is target certificate.
                        result = true;
                        break;
                    }
                }
                if( result == false )
                {
                    //This certificate has no target OID
                    ToEmailExceptionHandler.writeWarningLog( "LDAPDataSource", "isValidCertification", 
                            "[ToSMTP LDAP]There is no OID:1.3.6.1.5.5.7.3.4", pid, 
                            54020104 );
                }
            }
            else
            {
                //This certificate has no target keyUsage
                ToEmailExceptionHandler.writeWarningLog( "LDAPDataSource", "isValidCertification", 
                        "[ToSMTP LDAP]There is no KeyUsage:keyEncipherment.", pid, 
                        54020104 );
            }
            
            return result;
        }
        
        /**
         * Validate certification path.
         * @param x509certificate
         * @return true if a certification path could be built
         */
        private boolean isValidCertificationPath( final X509Certificate x509certificate,
            final String pid )
        {
            boolean result = false;
            //Validate certification path.
            try
            {
                SMimeCertPathBuilder certPathBuilder = new SMimeCertPathBuilder();
                certPathBuilder.buildCertPath( x509certificate );
                result = true;
            }
            catch ( Exception e )
            {
                e.printStackTrace();
                ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "isValidCertification",
                        "[ToSMTP LDAP]This mail address doesn't have a valid certificate."
                        + " Error Message:" + e.getMessage(), pid );
            }
            catch ( Throwable e )
            {
                e.printStackTrace();
                ToEmailExceptionHandler.writeDebugLog( "LDAPDataSource", "isValidCertification",
                    "[ToSMTP LDAP]This mail address doesn't have a valid certificate." +
                    " Error Message:" + e.getMessage(), pid );
            }
            return result;
        }

}
