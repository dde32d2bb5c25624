/*
 * Extends NTCredentials with an NTLM protocol version and negotiate flags.
 * NTLMScheme.createSession reads them to configure its client session in place of its own
 * defaults. Each constructor overrides only the values it is given.
 */
package jp.co.velralio.xgp.sdip.util.auth.http;

import jp.co.velralio.xgp.sdip.util.auth.ntlm.ClientSession;
import jp.co.velralio.xgp.sdip.util.auth.ntlm.NTLMProtocol;

import org.apache.commons.httpclient.NTCredentials;

/**
 * NTLMプロトコルバージョンとネゴシエーションフラグを指定できるクレデンシャル
 */
public class NTCredentialsExt extends NTCredentials {

  /** NTLMバージョン */
  private NTLMProtocol prot = ClientSession.NTLMV2;

  /** NTLM交渉パラメータ */
  private int flags = 33566725;

  /**
   * Keeps the default NTLMV2, which differs from NTLMScheme's default ClientSession.NTLM, so using
   * this class alone changes the protocol.
   */
  public NTCredentialsExt(String userName, String password, String host, String domain) {

    super(userName, password, host, domain);
  }

  public NTCredentialsExt(String userName, String password, String host, String domain,
                          NTLMProtocol prot) {

    super(userName, password, host, domain);
    this.prot = prot;
  }

  /**
   * Replaces the default flags value, which equals NTLMScheme.NEGOTIATE_FLAGS.
   */
  public NTCredentialsExt(String userName, String password, String host, String domain,
                          int flags) {

    super(userName, password, host, domain);
    this.flags = flags;
  }

  public NTCredentialsExt(String userName, String password, String host, String domain,
                          NTLMProtocol prot, int flags) {

    super(userName, password, host, domain);
    this.prot  = prot;
    this.flags = flags;
  }

  /** NTLMプロトコルバージョンのゲッタ */
  public NTLMProtocol getProtocol() {
    return this.prot;
  }

  /** NTLMネゴシエーションフラグのゲッタ */
  public int getNegotiateFlags() {
    return this.flags;
  }

}
