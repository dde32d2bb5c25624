package jp.co.velralio.xgp.common.authentication;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.authentication.naming.NamingException;

/**
 * 認証機能で使用するすべてのDirectoryToolを提供するファクトリ。
 *
 */
public interface DirectoryToolkit {

    /**
     * <p>ServerへアクセスしてUserのemailアドレスやホームディレクトリ名などの
     * ユーザ情報を取得して、これをUserInfoPrincipalとしてSubjectに追加します。</p>
     *
     * <p>認証時のProfileで使えるすべてのAuthTypeについて、
     *    Serverからユーザ情報を取得します。</p>
     * @param subject 認証済みのSubject
     * @return userInfoPrincipalを追加したSubject。
     *          再度appendUserInfoを行ってもユーザ情報は重複して追加されません。
     * @exception NamingException ServerへのAccessに失敗した場合。
     */
    public Subject appendUserInfo(Subject subject) throws NamingException;

    /**
     * <p>指定したAuthTypeに対応するUserInfoは引数から設定し、引数に含まれない
     *    AuthTypeについてはfromServerがtrueの場合のみServerへアクセスして
     *    取得します。</p>
     *
     * <p>例えば、{["ntlm", "emailntlm", "homentlm"],
     *          ["ldap", "emailldap", "homeldap"]} というuserInfos引数を指定して、
     *    認証時のProfileで使えるAuthTypeが"ntlm", "ldap", "kerberos"の
     *    場合について、"ntlm", "ldap"に対するUserInfoが引数の通り作られ、"kerberos"
     *    については引数で指定されていないのでserverにアクセスしてUserInfoが生成
     *    されます。</p>
     *
     *
     * @param subject 認証済みのSubject
     * @param userInfos UserInfoを生成するための情報。必ずuserInfoの0番目の要素は
     *                  認証方式でなければならない。要素数が3未満のものは無視される。
     * @param fromServer Serverへのアクセス可否。
     * @return userInfoPrincipalを追加したSubject。
     *         再度appendUserInfoを行ってもユーザ情報は重複して追加されません。
     * @exception NamingException ServerへのAccessに失敗した場合。
     */
    public Subject appendUserInfo(Subject subject, String[][] userInfos,
                            boolean fromServer) throws NamingException;


    /**
     * 指定したドメインに対するDirectoryToolを返す。
     * 対象となるドメインは、認証で使うドメインが対象となる。
     * 認証時に成功したドメインでなければgetDirectoryToolできない可能性がある。
     * @param subject 認証済みのSubject
     * @param domainName 取得したいドメイン名
     * @param authType 認証タイプ
     * @param profileId 利用するProfileID
     * @return ドメイン名に対するDirectoryToolのオブジェクト
     * @throws NamingException
     */
    public DirectoryTool getDirectoryTool(Subject subject,
            String domainName, String authType, String profileId)
            throws NamingException;
    
    /**
     * 認証に使うドメインのDirectoryToolを返す。<br>
     * @param subject 認証済みのSubject
     * @param authType 認証タイプ
     * @param profileId 利用するProfileID
     * @return ドメイン名に対するDirectoryToolのオブジェクト
     * @throws NamingException
     */
    public DirectoryTool getDirectoryTool(Subject subject, String authType, String profileId)
            throws NamingException;
    
    /**
     * 信頼されているドメイン一覧を取得します（デフォルトプロファイルのみ）
     * 
     * @param domainName
     * @return String[]
     * @exception NamingException
     */
    public String[] getTrustedDomainNames(String domainName)
            throws NamingException;

    /**
     * OwnerProfileIDに従って、信頼されているドメイン名一覧を返す。
     *
     * 第2引数で指定されたProfileID のProfile及び第3引数で指定
     * されたAuthType(Provider)に定義されている信頼されたドメイン名
     * の一覧を返す。
     *
     * @param subject 認証に使う Principal を含む Subject。
     * @param ownerProfileId 認証プロファイルID。
     * @param authType 認証 Provider 名。
     * @param domainName 現在選択されているドメイン名。
     * @return 信頼されているドメイン名一覧。
     * @throws NamingException ドメイン名の参照に失敗した場合。
     */
    public String[] getTrustedDomainNames(
                            Subject subject,
                            String ownerProfileId,
                            String authType,
                            String domainName)
                                throws NamingException;

    
    /**
     * OwnerProfile を直接指定して、信頼されているドメイン名一覧を返す。
     *
     * 第2引数で指定されたProfile及び第3引数で指定されたAuthType(Provider)
     * に定義されている信頼されたドメイン名の一覧を返す。
     *
     * @param subject 認証に使う Principal を含む Subject。
     * @param profile 認証プロファイル。
     * @param authType 認証 Provider 名。
     * @param domainName 現在選択されているドメイン名。
     * @return 信頼されているドメイン名一覧。
     * @throws NamingException ドメイン名の参照に失敗した場合。
     */
    public String[] getTrustedDomainNames(
                            Subject subject,
                            Profile profile,
                            String authType,
                            String domainName)
                                throws NamingException;
    
    /**
     * 第3引数で指定されたAuthTypeに定義されている信頼されたドメイン名の
     * 一覧を返す。
     *
     * @param subject 認証に使う Principal を含む Subject。
     * @param domainName 現在選択されているドメイン名。
     * @param authType 認証 Provider 名。
     * @return 信頼されているドメイン名一覧。
     * @throws NamingException ドメイン名の参照に失敗した場合。
     */
    public String[] getTrustedDomainNames(
                            Subject subject,
                            String domainName,
                            String authType)
                                throws NamingException;

}
