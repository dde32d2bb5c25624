/*
 * Holds Active Directory connection data for one profile domain, read from the profile's directory
 * properties at construction: the provider URL, a primary server, an ordered server list and a
 * connection timeout. The primary is the master KDC when one is configured, otherwise it is
 * derived from the provider URL. After a successful connection, success stores a timestamp and the
 * reordered list back into the profile, so servers built later start from that order.
 */
package jp.co.velralio.xgp.common.plugin.authentication.ad;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.DirectoryConnector;
import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;

/**
 * ActiveDirectory接続用のサーバー情報保持クラス<br />
 */
public final class ActiveDirectoryServer extends DirectoryConnector.Server {

  /** プロバイダURLを保持する変数 */
  private final String providerURL;

  /** 優先サーバーアドレスを保持する変数 */
  private final String primary;

  /** 接続タイムアウトを保持する変数 */
  private final Long connTimeout;

  /**
   * 接続用サーバーを保持する配列
   */
  private String[] connectServers;

  /**
   * コンストラクタ<br />
   * 保持するActive Directory接続用の情報を取得する。
   * @param profileId プロファイルID
   * @param domainName ドメイン名
   */
  public ActiveDirectoryServer(String profileId, String domainName) {
    super(profileId, "ActiveDirectory", domainName);

    // ProviderURL
    this.providerURL = (String)getProfile().getDirectoryProperty(getDomainName(),
        ActiveDirectoryConfiguration.DirectoryProperty.PROVIDER_URL.getName());

    // MasterKDC
    String master = (String)getProfile().getDirectoryProperty(getDomainName(),
        ActiveDirectoryConfiguration.DirectoryProperty.MASTER_KDC.getName());

    // プライマリサーバーを取得(providerURLから算出)
    // マスターKDCが設定されている場合は、その値を優先・採用する。
    if (master == null) {
      // With no master KDC, the primary address is derived from the provider URL by
      // ProfileUtil.getServerAddress.
      this.primary = ProfileUtil.getServerAddress(this.providerURL);
    } else {
      this.primary = master;
    }

    // 接続先配列を取得
    String[] connects = (String[])getProfile().getDirectoryProperty(getDomainName(),
        ActiveDirectoryConfiguration.DirectoryProperty.KDC_LIST.getName());
    // Without a configured KDC list, the primary alone becomes a one-element list, which skips the
    // sorting branch below.
    this.connectServers = (connects == null) ? new String[] { this.primary } : connects;

    // ソート対象サーバーが2台以上いる場合のみ、ソートを行う。
    if (this.connectServers.length > 1) {

      // The stored login timestamp, or 0 when none is stored, is passed to the superclass reset
      // before the list is read again.
      Long ltime = (Long) getProfile().getDirectoryProperty(getDomainName(),
          ActiveDirectoryConfiguration.DirectoryProperty.LOGIN_TIMESTAMP.getName());
      if (ltime != null) {
        super.resetConnectServer(ltime);

      } else {
        super.resetConnectServer(new Long(0));
      }

      //ソートリストを取得
      String[] sort = (String[]) getProfile().getDirectoryProperty(getDomainName(),
          ActiveDirectoryConfiguration.DirectoryProperty.KDC_LIST.getName());

      //ソートリストが存在しない場合、現在のリストをそのまま使う。
      if (sort == null) {
        // connects cannot be null here, because a null list gives a one-element array and never
        // enters this branch.
        sort = connects;
      }
      this.connectServers = sort;
    }

    // ConnectionTimeout
    this.connTimeout = (Long)getProfile().getDirectoryProperty(getDomainName(),
        ActiveDirectoryConfiguration.DirectoryProperty.CONNECTION_TIMEOUT.getName());
  }

  /**
   * 接続タイムアウト時間を返す。
   * @return Long 接続タイムアウト時間
   */
  public Long getConnectionTimeout() {
    // Is null when no connection timeout is configured.
    return this.connTimeout;
  }

  /**
   * 接続サーバーアドレス一覧を返す
   * @return String[] 接続サーバーアドレス一覧
   */
  public String[] getConnects() {
    // Returns the internal array itself, so a caller that changes its elements changes this
    // server's list.
    return this.connectServers;
  }

  /**
   * プライマリサーバーアドレスを返す
   * @return String プライマリ接続サーバーアドレス
   */
  public String getPrimary() {
    return this.primary;
  }

  /**
   * プロバイダURLを返す
   * @return プロバイダURL
   */
  public String getProviderURL() {
    return this.providerURL;
  }

  /**
   * {@link DirectoryConnector.Server#success(String)}<br />
   * 接続サーバーリストをソートする。リストが1台以下の場合は処理を終了する
   */
  public boolean success(String addr) {

    // ソート対象サーバーが1台以下である場合は、処理を終了する。
    if (this.connectServers.length <= 1) {
      // With one server there is nothing to reorder, so no timestamp is stored and false is
      // returned.
      AuthenticationLog.debug("skip timestamp and sort address");
      return false;
    }

    //接続先配列をソートする。
    String[] sortAddr = ProfileUtil.sort(this.connectServers, addr);

    // The timestamp is saved even when sorting yields null, so the reset in the constructor sees
    // the latest success time.
    getProfile().setDirectoryProperty(getDomainName(),
        ActiveDirectoryConfiguration.DirectoryProperty.LOGIN_TIMESTAMP.getName(),
        new Long(System.currentTimeMillis()));

    // The stored KDC list is replaced only when ProfileUtil.sort returns a new order.
    if (sortAddr != null) {

      getProfile().setDirectoryProperty(getDomainName(),
          ActiveDirectoryConfiguration.DirectoryProperty.KDC_LIST.getName(),
          sortAddr);
    }

    return true;
  }
}
