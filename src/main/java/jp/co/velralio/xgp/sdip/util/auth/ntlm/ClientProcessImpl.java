/*
 * Holds the client side of an NTLM exchange, and its steps must run in order. negotiate builds the
 * NEGOTIATE_MESSAGE from the configured flags. challenge parses the server's CHALLENGE_MESSAGE and
 * has a subclass build the NTLMAuthentication. authenticate filters the server flags, computes the
 * key exchange key and session key, and has a subclass assemble the AUTHENTICATE_MESSAGE. Hash,
 * cipher and MAC objects are created on first use and kept, and nonces come from the two Nonce
 * sources passed to the constructor.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import jcifs.util.HMACT64;
import jcifs.util.MD4;

/**
 * クライアント認証処理実装
 */
abstract class ClientProcessImpl implements ClientProcess {
  /** CHALLENGE_MESSAGEのフラグのうち受け入れるもの */
  private static int FLAGS = -497512717;

  /**
   * Created on first use by the getters below and then reused.
   */
  private MessageDigest md4, md5;
  private Cipher des, rc4;
  private Mac hmacMD5;
  /**
   * Set by challenge and used by authenticate, so challenge must run first.
   */
  private NTLMAuthentication auth;

  /**
   * randomNonce fills the random session key and clientNonce fills the client challenge.
   */
  private Nonce randomNonce, clientNonce;
  private byte[] randomSessionKey = null;
  private byte[] clientChallenge  = null;
  protected boolean debug = false;

  /** クライアント側のNTLM設定フラグ */
  private int  clientConfigFlags;

  /** サーバーチャレンジの受信した時のNTLMネゴシエーションフラグ */
  private int  negFlg;

  /** セッションキー */
  private byte[] exportedSessionKey = new byte[16];

  /**
   * Stored by negotiate and later passed to newAuthMsg.
   */
  protected String user, userDom;

  public ClientProcessImpl(final Nonce randomNonce, final Nonce clientNonce) {
    this.randomNonce = randomNonce;
    this.clientNonce = clientNonce;
  }

  @Override
  public int getClientConfigFlags() {
    return clientConfigFlags;
  }

  @Override
  public void setClientConfigFlags(int configFlags) {
    this.clientConfigFlags = configFlags;
  }

  @Override
  public int getNegFlg() {
    return negFlg;
  }

  /**
   * MD4を得る
   */
  protected MessageDigest getMD4Digest() {
    // Falls back to the jcifs MD4 implementation when no provider offers MD4.
    if (md4 == null){
      try {
        md4 = MessageDigest.getInstance("MD4");
      } catch (NoSuchAlgorithmException e) {
        md4 = new MD4();
      }
    }
    return md4;
  }

  /**
   * MD5を得る
   */
  protected MessageDigest getMD5Digest() {
    // Unlike MD4 and HMAC-MD5 there is no fallback here; a missing algorithm becomes an unchecked
    // NTLMRuntimeException.
    try {
      if (md5 == null) md5 = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      throw new NTLMRuntimeException(e.getMessage());
    }
    return md5;
  }

  /**
   * HMAC_MD5を得る
   */
  protected Mac getHmacMD5Mac() {
    if (hmacMD5 == null){
      try {
        hmacMD5 = Mac.getInstance("HmacMD5");
      } catch (NoSuchAlgorithmException e) {
        // Falls back to MacImpl wrapping HmacMD5 when no provider offers the algorithm.
        hmacMD5 = new MacImpl(new HmacMD5(), null, "HmacMD5");
      }
    }
    return hmacMD5;
  }

  /**
   * DESを得る
   */
  protected Cipher getDESCipher() {
    try {
      // ECB without padding, so callers must pass whole 8-byte blocks.
      if (des == null) des = Cipher.getInstance("DES/ECB/NoPadding");
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      throw new NTLMRuntimeException(e.getMessage());
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
      throw new NTLMRuntimeException(e.getMessage());
    }
    return des;
  }

  /**
   * RC4を得る
   */
  protected Cipher getRC4Cipher() {
    try {
      if (rc4 == null) rc4 = Cipher.getInstance("RC4");
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      throw new NTLMRuntimeException(e.getMessage());
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
      throw new NTLMRuntimeException(e.getMessage());
    }
    return rc4;
  }

  /**
   * ランダムセッションキーの取得
   */
  protected byte[] getRandomSessionKey() {
    // Generated on the first call and returned unchanged afterwards, unless nextRandomSessionKey
    // is called.
    if (randomSessionKey == null) {
      randomSessionKey = new byte[16];
      nextRandomSessionKey();
    }
    return randomSessionKey;
  }

  /**
   * 次のランダムセッションキーの取得
   */
  protected byte[] nextRandomSessionKey() {
    // Fills the existing 16-byte array in place, so getRandomSessionKey must have allocated it
    // first.
    randomNonce.next(randomSessionKey);
    return randomSessionKey;
  }

  /**
   * クライアントチャレンジの取得
   */
  protected byte[] getClientChallenge() {
    // Allocated and filled with 8 bytes on the first call, then returned unchanged unless
    // nextClientChallenge is called.
    if (clientChallenge == null) {
      clientChallenge = new byte[8];
      nextClientChallenge();
    }
    return clientChallenge;
  }

  /**
   * 次のクライアントチャレンジの取得
   */
  protected byte[] nextClientChallenge() {
    clientNonce.next(clientChallenge);
    return clientChallenge;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public byte[] negotiate(String userDom, String user, String host, byte[] version) throws NTLMException {
    // Starts from the configured flags and clears the bits for absent values. Example: with no
    // domain and no version, 0x1000 and 0x2000000 are cleared, the domain is written as an empty
    // string and no version bytes are added.
    int flags = clientConfigFlags;

    this.userDom = userDom;
    this.user    = user;

    // NTLMSSP_NEGOTIATE_OEM_DOMAIN_SUPPLIED
    if (this.userDom == null || this.userDom.length() == 0) {
      flags &= ~0x1000;
    }
    // NTLMSSP_NEGOTIATE_OEM_WORKSTATION_SUPPLIED
    if (host == null || host.length() == 0) {
      flags &= ~0x2000;
    }
    // NTLMSSP_NEGOTIATE_VERSION
    if (version == null || version.length == 0) {
      flags &= ~0x2000000;
    }

    // NEGOTIATE_MESSAGE
    NTLMMessageFactory nego = new NTLMMessageFactory(1);
    nego.addInt(flags,false);
    // The domain and host are written only when their bits are still set; otherwise empty strings
    // are added in their place.
    nego.addString((flags & 0x1000) == 0 ? "" : this.userDom, true, true);
    nego.addString((flags & 0x2000) == 0 ? "" : host, true, true);
    if ((flags & 0x2000000) != 0) {
      nego.addBytes(version, false);
    }

    return nego.getBytes();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void challenge(final byte[] challenge) throws NTLMException {
    try {
      // Parsing errors of both caught kinds are rethrown as BadMessageException carrying the raw
      // challenge bytes. The server's flags are saved in negFlg for authenticate to filter.
      ChallengeMessage chal = new ChallengeMessageBuffer(challenge);
      // negFlag保持
      this.negFlg = chal.getNegotiateFlags();

      // チャレンジからNTLM認証情報を生成する
      auth = newNTLMAuthentication(challenge);
    } catch (IndexOutOfBoundsException e) {
      throw new BadMessageException(e.getMessage(), challenge);
    } catch (IllegalArgumentException e) {
      throw new BadMessageException(e.getMessage(), challenge);
    }
  }

  /**
   * 新しいNTLMAuthenticationシーケンスを生成する
   * @throws NTLMException
   */
  protected abstract NTLMAuthentication newNTLMAuthentication(byte[] challenge) throws NTLMException;

  /**
   * {@inheritDoc}
   */
  @Override
  public byte[] authenticate(String user, final char[] password, final byte[] version) throws NTLMException {
    // Filters the server's flags before anything below reads negFlg.
    negFlag();

    byte[] ret_auth;

    // バージョン情報が指定された場合のみNTLMSSP_NEGOTIATE_VERSIONを立てる
    if (version == null || version.length == 0) {
      // The VERSION bit follows the version argument, not what the server sent.
      negFlg &= ~0x2000000;
    } else {
      negFlg |= 0x2000000;
    }

    auth.setPassword(password);
    // Runs before newKeyExchangeKey, which reads values from auth.
    auth.computeResponse();
    ret_auth = newKeyExchangeKey();
    byte[] msgKey = null;
    // NTLMSSP_NEGOTIATE_KEY_EXCH
    if ((negFlg & 0x40000000) != 0) {
      // キー交換を行う場合、ランダムセッションキーをKeyExchangeKeyでRC4暗号化する
      exportedSessionKey = getRandomSessionKey();
      try {
        Cipher rc4 = getRC4Cipher();
        // RC4 is initialised again on each call, so its key stream restarts for every message.
        rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ret_auth, "RC4"));
        msgKey = rc4.update(exportedSessionKey);
      } catch (InvalidKeyException ike) {
        throw new NTLMException(ike.getMessage());
      }
    } else {
      // キー交換を行わない場合、KeyExchangeKeyをそのままセッションキーとする
      exportedSessionKey = ret_auth;
      msgKey = new byte[0];
    }

    // The name stored by negotiate fills the userName position, and this method's own user
    // argument fills the Workstation position. The flags passed are the filtered ones, with the
    // VERSION bit adjusted.
    return newAuthMsg(auth, userDom, this.user, user, msgKey, negFlg, version, MIC()).getBytes();
  }

  /**
   * 新しい認証メッセージを生成する
   */
  protected abstract NTLMMessageFactory newAuthMsg(NTLMAuthentication auth, String domainName, String userName, String Workstation, byte[] EncryptedRandomSessionKey, int negotiateFlags, byte[] Version, byte[] MIC);

  /**
   * Masking with FLAGS drops every bit outside the accepted set. Example: if 0x80000 and 0x80 are
   * both set, 0x80 is cleared; if bit 0 is set, bit 1 is cleared; bit 31 is cleared whenever
   * 0x20000000 is set.
   */
  private void negFlag() {
    int i = negFlg;
    i &= FLAGS;

    // EXTENDED_SESSIONSECURITYならLM_KEYを落とす
    if ((i & 0x80000) != 0) i &= ~0x80;
    // 128ならば56を落とす
    if ((i & 0x20000000) != 0) i &= 0x7fffffff;
    // UNICODEならばOEMを落とす
    if ((i & 1) != 0) i &= ~2;

    negFlg = i;
  }

  private byte[] newKeyExchangeKey() throws NTLMException {
    byte[] ret;

    // NTLMSSP_NEGOTIATE_EXTENDED_SESSIONSECURITY
    if ((negFlg & 0x80000) != 0) {
      // [MS-NLMP] 3.4.5.1 KXKEY
      // KeyExchangeKey = HMAC_MD5(MD4(NTOWF), ServerChallenge + ClientChallenge)
      byte [] a = new byte[16];
      // clientChallenge is read directly, so it must already hold the challenge generated for this
      // exchange.
      System.arraycopy(auth.getServerChallenge(), 0, a, 0, 8);
      System.arraycopy(clientChallenge, 0, a, 8, 8);

      MessageDigest md = getMD4Digest();
      md.update(auth.getNTOWF());
      MessageDigest md5Hmac = new HMACT64(md.digest());
      ret = md5Hmac.digest(a);
    } else {
      ret = KXKEY();
    }
    return ret;
  }


  /**
   * Chooses by flags in order: LM_KEY first, then bit 0x400000, and otherwise the session base key
   * as it is.
   */
  private byte[] KXKEY() throws NTLMException {
    byte[] ret = new byte[16];
    byte[] sessionKey = auth.getSessionBaseKey();

    // NTLMSSP_NEGOTIATE_LM_KEY
    if ((negFlg & 0x80) != 0) {
      // [MS-NLMP] 3.4.5.1 KXKEY
      //    先頭8byte :DES(SessionBaseKey[0..6], LmChallengeResponse[0..7])
      //    末尾8byte :DES(SessionBaseKey[7] + 0xBD..., LmChallengeResponse[0..7])
      byte[] LmChallengeResponse = auth.getLmChallengeResponse();

      // SessionBaseKey[0..6]
      System.arraycopy(sessionKey, 0, ret, 0, 7);

      // DES鍵に変換する
      CryptUtil.setDESKey(ret);

      try {
        // The key is built from ret before doFinal writes the first DES block into ret[0..7], so
        // ret serves both as key material and as output.
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ret, 0, 8, "DES"));

        des.doFinal(LmChallengeResponse, 0, 8, ret); // バイト配列結合
        byte[] temp = new byte[]{sessionKey[7], (byte)0xbd, (byte)0xbd, (byte)0xbd, (byte)0xbd, (byte)0xbd, (byte)0xbd, (byte)0x00};
        CryptUtil.setDESKey(temp);

        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(temp, 0, 8, "DES"));

        des.doFinal(LmChallengeResponse, 0, 8, ret, 8); // バイト配列結合
      } catch (GeneralSecurityException gse) {
        throw new NTLMException(gse.getMessage());
      }
    } else if ((negFlg & 0x400000) != 0) {
      // [MS-NLMP] 3.4.5.1 KXKEY
      // LMOWFの先頭8bytes
      System.arraycopy(auth.getLMOWF(), 0, ret, 0, 8);
    } else {
      // Copies the whole session base key into the 16-byte result.
      System.arraycopy(sessionKey, 0, ret, 0, sessionKey.length);
    }

    return ret;
  }

  /**
   * クライアントメッセージのMICを生成する.
   * 16バイトのゼロ埋め配列を返す。
   */
  protected byte[] MIC() {
    byte[] MIC = new byte[16]; // 現在はnullバイト16個固定
    return MIC;
  }
}
