package jp.co.velralio.xgp.common.authentication;

import java.util.Map;

/**
 * ディレクトリ情報へアクセスするメソッドを提供するクラスです。
 */
public class DefaultDirectoryDataAccessor extends AbstractDirectoryDataAccessor {

  /**
   * <code>DirectoryDataAccessor</code>を構築するコンストラクタです。
   *
   * @param authType 認証タイプ
   * @param domainName ドメイン名
   * @param profileId プロファイルＩＤ
   */
  public DefaultDirectoryDataAccessor(String authType, String domainName, String profileId) {
    // The data is read from the profile settings for this auth type, domain and profile id.
    super(authType, domainName, profileId);
  }

  /**
   * LDAPの接続情報を返します．
   *
   * @return LDAPContext 接続用情報
   */
  public Map getEnvProperties() {
    return LDAPHelper.createDirContextEnvironment(getStringProperty("providerUrl"));
  }

  /**
   * Groupのベースになる事前条件を取得します．
   * @return String Groupベース事前条件オブジェクト
   */
  public String getGroupBaseDN() {
    // If group_base_dn is not set, base_dn is used.
    String groupBaseDn = getStringProperty("group_base_dn");
    if (null != groupBaseDn) {
      return groupBaseDn;
    }
    return getStringProperty("base_dn");
  }

  /**
   * ログインIDに相当するattribute名を取得します．
   * @return String attribute名
   */
  public String getPrincipalKey() {
    return getStringProperty("principalKey");
  }

  /**
   * Base DNを返します。
   * @return base DN
   */
  public String getRootDN() {
    return getStringProperty("base_dn");
  }

  /**
   * 検索スコープを返します。
   *
   * @return 検索スコープ
   */
  public int getSearchScope() {
    // A Number is used directly, anything else is parsed as text. A missing property throws
    // NullPointerException, and text that is not a number throws NumberFormatException.
    Object scope = getProperty("search_scope");
    if (scope instanceof Number) {
      return ((Number)scope).intValue();
    }
    return Integer.parseInt(scope.toString());
  }

  /**
   * Userのベースになる事前条件を取得します．
   * @return String Userベース事前条件オブジェクト
   */
  public String getUserBaseDN() {
    // If user_base_dn is not set, base_dn is used.
    String userBaseDn = getStringProperty("user_base_dn");
    if (null != userBaseDn) {
      return userBaseDn;
    }
    return getStringProperty("base_dn");
  }

  private String getStringProperty(String propName) {
    // A value that is not a String throws ClassCastException here.
    return (String)getProperty(propName);
  }
}
