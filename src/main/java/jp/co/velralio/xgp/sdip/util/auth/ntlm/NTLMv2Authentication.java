/*
 * Computes NTLM version 2 hashes and responses from fields shared with NTLMAuthentication. The
 * HmacMD5 Mac, user, domain, server name and server time must be set before computeResponse. One
 * Mac is re-initialised for each HMAC and reused for the NT hash, both responses and the session
 * base key. The NT hash is computed once and cached, and the LM hash is the same array.
 * computeResponse builds a client blob, HMACs it with the server challenge and prepends that HMAC
 * to form the NT response.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * NTLMv2バージョンの<br>NTLM認証
 */
class NTLMv2Authentication extends NTLMAuthentication {
  /** デバッグ出力用 */
  static boolean DEBUG = false;

  /** 6オクテットの0データ */
  private static final byte[] Z6 = {0, 0, 0, 0, 0, 0};

  /** 4オクテットの0データ */
  private static final byte[] Z4 = {0, 0, 0, 0};

  /** HmacMD5計算機 */
  private Mac hmacMD5 = null;

  /** ユーザ名 */
  private String user;

  /** ユーザが属するドメイン */
  private String userDom;

  /** サーバからのネゴシエーションでおくられてきたサーバ時間 */
  private long time;

  /** サーバ名（サーバから送られてきたデータ） */
  private byte[] serverName;

  /** LMワンウェイハッシュ値 */
  private byte[] lmowf;

  /** NTワンウェイハッシュ値 */
  private byte[] ntowf;

  /**
   * コンストラクタ
   */
  public NTLMv2Authentication() {
    debug = DEBUG;
  }

  /**
   * HmacMD5計算機をセットする。NTLMv2の認証時のみ使用<br>
   * @param hmacMD5 HmacMD5計算機
   * @see NTLMv2Authentication#hmacMD5
   */
  public void setHmacMD5Mac(Mac hmacMD5) {
    this.hmacMD5 = hmacMD5;
  }

  /**
   * セットする。ユーザ名<br>
   * @param user ユーザ名
   * @see NTLMv2Authentication#user
   */
  public void setUser(String user) {
    this.user = user;
  }

  /**
   * セットする。ユーザが属するドメイン<br>
   * @param userDom ユーザが属するドメイン
   * @see NTLMv2Authentication#userDom
   */
  public void setUserDom(String userDom) {
    this.userDom = userDom;
  }

  /**
   * セットする。サーバ名（サーバから送られてきたデータ）<br>
   * @param serverName サーバ名（サーバから送られてきたデータ）
   * @see NTLMv2Authentication#serverName
   */
  public void setServerName(byte[] serverName) {
    this.serverName = serverName;
  }

  /**
   * セットする。サーバからのネゴシエーションでおくられてきたサーバ時間<br>
   * @param time サーバからのネゴシエーションでおくられてきたサーバ時間
   * @see NTLMv2Authentication#time
   */
  public void setTime(long time) {
    this.time = time;
  }

  /** {@inheritDoc} */
  public byte[] getNTOWF() throws NTLMException {
    // NTLM v2に基づく場合
    // 最初の１回のみ生成して後は用意したものを使う
    if (ntowf == null) {
      // 大文字に変換したユーザ名・ドメインを
      // Unicode（リトルエンディアン）のバイト列にする
      byte[] userByte = BYTES0;
      // A null user or domain contributes BYTES0. Otherwise the upper-cased text is encoded as
      // UTF-16 little-endian without a byte-order mark, or in the platform charset if that
      // encoding is unavailable.
      if (user != null) {
        try {
          userByte = user.toUpperCase().
          getBytes("UnicodeLittleUnmarked");
        } catch (UnsupportedEncodingException ex1) {
          userByte = user.toUpperCase().getBytes();
        }
      }
      byte[] userDomByte = BYTES0;
      if (userDom != null) {
        try {
          userDomByte = userDom.toUpperCase().
          getBytes("UnicodeLittleUnmarked");
        } catch (UnsupportedEncodingException ex1) {
          userDomByte = userDom.toUpperCase().getBytes();
        }
      }
      // パスワードを使って暗号鍵作成
      try {
        // The key is the MD4 of the password and the message is user then domain, so swapping the
        // two updates below changes the hash.
        hmacMD5.init(new SecretKeySpec(md4Pw(), "HmacMD5"));
      } catch (InvalidKeyException ex) {
        throw new NTLMException(ex.getMessage());
      }
      // 先頭に暗号鍵があって、その後に「大文字に変換したユーザ名」＋
      // 「大文字に変換したドメイン」を用いる
      hmacMD5.update(userByte);
      hmacMD5.update(userDomByte);
      ntowf = hmacMD5.doFinal();
    }
    return ntowf;
  }

  /** {@inheritDoc} */
  public byte[] getLMOWF() throws NTLMException {
    // NTLM v2に基づく場合
    // 最初の１回のみ生成して後は用意したものを使う
    if (lmowf == null) {
      // NTワンウェイハッシュ値と同じものを使う
      getNTOWF();
      // Shares the array with ntowf instead of copying it.
      lmowf = ntowf;
    }
    return lmowf;
  }

  /** {@inheritDoc} */
  public void computeResponse() throws NTLMException {
    // ２つのワンウェイハッシュ値のいずれかと
    // チャレンジを用いてレスポンスを作成
    try {
      // NTLMv2に基づく場合
      // 事前に用意しておいたワンウェイハッシュ値を使う
      byte[] ntowfb = getNTOWF();
      byte[] lmowfb = getLMOWF();
      int offset = 0;
      // 自身のレスポンス用の作業領域を用意
      // (サイズ＝2+6+8+clientChallenge.length+4+serverName.length+4)
      byte[] resp = new byte[2+Z6.length+8+clientChallenge.length+
      Z4.length+serverName.length+Z4.length];
      // The blob is two 0x01 bytes, six zeros, an 8-byte time, the client challenge, four zeros,
      // the server name and four zeros. With an 8-byte challenge and a 20-byte server name it is
      // 2+6+8+8+4+20+4 = 52 bytes.
      resp[offset] = 0x01;
      offset++;
      resp[offset] = 0x01;
      offset++;
      System.arraycopy(Z6, 0, resp, offset, Z6.length);
      offset += Z6.length;
      // time setting
      resp[offset] = (byte)(time & 0xffL);
      offset++;
      // The 64-bit time goes out least significant byte first, so time 0x0102 gives 02 01 00 00 00
      // 00 00 00.
      resp[offset] = (byte)((time >> 8) & 0xffL);
      offset++;
      resp[offset] = (byte)((time >> 16) & 0xffL);
      offset++;
      resp[offset] = (byte)((time >> 24) & 0xffL);
      offset++;
      resp[offset] = (byte)((time >> 32) & 0xffL);
      offset++;
      resp[offset] = (byte)((time >> 40) & 0xffL);
      offset++;
      resp[offset] = (byte)((time >> 48) & 0xffL);
      offset++;
      resp[offset] = (byte)((time >> 56) & 0xffL);
      offset++;
      System.arraycopy(clientChallenge, 0,
                       resp, offset, clientChallenge.length);
      offset += clientChallenge.length;
      System.arraycopy(Z4, 0, resp, offset, Z4.length);
      offset += Z4.length;
      // serverName is copied unchanged, as the server sent it.
      System.arraycopy(serverName, 0, resp, offset,
                       serverName.length);
      offset += serverName.length;
      System.arraycopy(Z4, 0, resp, offset, Z4.length);
      offset += Z4.length;
      // サーバチャレンジと作業領域によるHMAC MD5チャレンジレスポンス作成
      hmacMD5.init(new SecretKeySpec(ntowfb, "HmacMD5"));
      hmacMD5.update(serverChallenge);
      hmacMD5.update(resp);
      // tresp is the 16-byte HMAC, keyed by the NT hash, of the server challenge followed by the
      // blob. The NT response is tresp with the blob appended, for example 16 + 52 = 68 bytes.
      byte[] tresp = hmacMD5.doFinal();
      // NTレスponse作成(HMAC値＋作業領域)
      byte[] chalrsp =
        new byte[tresp.length + resp.length];
      System.arraycopy(tresp, 0, chalrsp, 0,
                       tresp.length);
      System.arraycopy(resp, 0, chalrsp,
                       tresp.length, resp.length);
      ntChallengeResponse = chalrsp;
      // LMレスponse作成(HMAC値＋クライアントチャレンジ)
      hmacMD5.init(new SecretKeySpec(lmowfb, "HmacMD5"));
      hmacMD5.update(serverChallenge);
      hmacMD5.update(clientChallenge);
      // The LM response is built the same way over the client challenge alone, giving 16 bytes
      // plus the challenge, or 24 for an 8-byte challenge.
      byte[] lmtresp = hmacMD5.doFinal();
      byte[] lmchalrsp =
        new byte[lmtresp.length + clientChallenge.length];
      System.arraycopy(lmtresp, 0, lmchalrsp, 0, lmtresp.length);
      System.arraycopy(clientChallenge, 0, lmchalrsp,
                       lmtresp.length, clientChallenge.length);
      lmChallengeResponse = lmchalrsp;
      // セッションベースキーを作成
      // NTレスポンスのHMAC値をNTワンウェイハッシュ値を鍵としてHMAC MD5
      hmacMD5.init(new SecretKeySpec(ntowfb, "HmacMD5"));
      // The session base key depends on tresp, so it must come after the NT response step.
      hmacMD5.update(tresp);
      sessionBaseKey = hmacMD5.doFinal();
    } catch (GeneralSecurityException ex) {
      throw new NTLMException(ex.getMessage());
    }catch (java.lang.IllegalStateException ex) {
      // Key errors and IllegalStateException from the Mac both reach callers as NTLMException
      // carrying only the message.
      throw new NTLMException(ex.getMessage());
    }
  }
}
