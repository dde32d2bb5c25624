/*
 * Computes NTLM version 1 one-way hashes and challenge responses from fields shared with
 * NTLMAuthentication: password, challenges, negFlg, md4 and the response fields. The DES cipher
 * and MD5 digest must be set before getLMOWF or computeResponse runs. Both hashes are computed
 * once and cached. computeResponse chooses a response layout from negFlg, then derives
 * sessionBaseKey from the NT hash.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * NTLMv1バージョンの<br>NTLM認証
 */
class NTLMv1Authentication extends NTLMAuthentication {
  /** デバッグ出力用 */
  static boolean DEBUG = false;

  /** MD5計算機 */
  protected MessageDigest md5;

  /** DES暗号処理 */
  protected Cipher des;

  /** LMワンウェイハッシュ値 */
  private byte[] lmowf;

  /** NTワンウェイハッシュ値 */
  private byte[] ntowf;

  /**
   * コンストラクタ
   */
  public NTLMv1Authentication() {
    debug = DEBUG;
  }

  /**
   * DES暗号処理系をセットする。NTLMv1の認証時のみ使用<br>
   * @param des DES暗号処理系
   * @see NTLMv1Authentication#des
   */
  public void setDESCipher(Cipher des) {
    this.des = des;
  }

  /**
   * MD5計算機をセットする。NTLMv1の認証時のみ使用<br>
   * @param md5 MD5計算機
   * @see NTLMv1Authentication#md5
   */
  public void setMD5Digest(MessageDigest md5) {
    this.md5 = md5;
  }

  /** {@inheritDoc} */
  public byte[] getNTOWF() {
    // Cached on first use; nothing shown here clears it.
    if (ntowf == null) {
      ntowf = md4Pw();
    }
    return ntowf;
  }

  /** {@inheritDoc} */
  public byte[] getLMOWF() throws NTLMException {
    if (lmowf == null) {
      // NTLM v1に基づく場合
      // パスワードを大文字に変換して新規用意
      byte[] upASCII = toUpperCase(password);
      try {
        // 先頭７バイトと次の７バイトを切り出し用意
        byte[] keys = new byte[16];
        // The upper-cased password fills two zero-padded 7-byte slots at offsets 0 and 8. A
        // 10-byte password puts bytes 0-6 at 0 and bytes 7-9 at 8, and bytes past 14 are dropped.
        if (upASCII.length <= 7) {
          System.arraycopy(upASCII, 0, keys, 0, upASCII.length);
        } else {
          System.arraycopy(upASCII, 0, keys, 0, 7);
          int len = upASCII.length > 14 ? 7 : upASCII.length - 7;
          System.arraycopy(upASCII, 7, keys, 8, len);
        }
        // DES鍵を設定
        CryptUtil.setDESKey(keys, 0);
        CryptUtil.setDESKey(keys, 8);
        // それぞれの７バイトによる暗号鍵で定数を暗号化する
        try {
          // Each init reads its key half before doFinal writes ciphertext into the same buffer, so
          // the finished buffer holds the two encrypted constants.
          des.init(Cipher.ENCRYPT_MODE,
                   new SecretKeySpec(keys, 0, 8, "DES"));
          des.doFinal(LM_STR, 0, LM_STR.length, keys, 0);
          des.init(Cipher.ENCRYPT_MODE,
                   new SecretKeySpec(keys, 8, 8, "DES"));
          des.doFinal(LM_STR, 0, LM_STR.length, keys, 8);
        } catch (GeneralSecurityException ex) {
          throw new NTLMException(ex.getMessage());
        }
        lmowf = keys;
      } finally {
        // ワークをクリア
        if (upASCII != null) {
          // The upper-cased copy is zeroed even when encryption throws.
          Arrays.fill(upASCII, (byte)0x00);
        }
      }
    }
    return lmowf;
  }

  /** {@inheritDoc} */
  public void computeResponse() throws NTLMException {
    try {
      // ２つのワンウェイハッシュ値のいずれかと
      // チャレンジを用いてレスポンスを作成
      // NTLM v1に基づく場合
      // レスポンス用データ領域用意
      byte[] ntResp;
      byte[] lmResp;
      byte[] lmowf_p = getLMOWF();
      byte[] ntowf_p = getNTOWF();
      // With bit 0x80000 of negFlg set, the NT response uses an MD5 of server plus client
      // challenge; otherwise both responses use the server challenge directly.
      if ((negFlg & 0x80000) != 0) {
        // サーバチャレンジとクライアントチャレンジのMD5ハッシュ値を作成
        md5.update(serverChallenge);
        md5.update(clientChallenge);
        byte[] constantMd5hash = md5.digest();
        // NTレスポンスとLMレスポンス用データ領域作成
        ntResp = new byte[24];
        // Fresh arrays are zeroed, so copying the client challenge in leaves it followed by 16
        // zero bytes.
        lmResp = new byte[16 + clientChallenge.length];
        // NTレスポンスはハッシュ値から作成し、
        // LMレスポンスはクライアントチャレンジの後ろを0で埋めたもの
        CryptUtil.DESL(des, ntowf_p, constantMd5hash,
                       ntResp, 0);
        System.arraycopy(clientChallenge, 0,
                         lmResp, 0, clientChallenge.length);
      } else {
        // 24バイトのNTレスポンス作成
        ntResp = new byte[24];
        CryptUtil.DESL(des, ntowf_p, serverChallenge,
                       ntResp, 0);
        // With bit 0x400 set, the LM response is the same array as the NT response, not a copy.
        if ((negFlg & 0x400) != 0) {
          // NTのレスポンスをLMレスポンスとして設定
          lmResp = ntResp;
        } else {
          // LMワンウェイハッシュ値からLMレスポンス作成
          lmResp  = new byte[24];
          CryptUtil.DESL(des, lmowf_p, serverChallenge,
                         lmResp, 0);
        }
      }
      // LM/NTレスポンス設定
      lmChallengeResponse = lmResp;
      ntChallengeResponse = ntResp;
      // セッションベースキーを作成
      sessionBaseKey = getNTOWF().clone();
      // The clone keeps the cached NT hash intact, because the MD4 digest is written back into the
      // same 16 bytes.
      md4.update(sessionBaseKey, 0, 16);
      md4.digest(sessionBaseKey, 0, sessionBaseKey.length);
    } catch (GeneralSecurityException ex) {
      throw new NTLMException(ex.getMessage());
    }catch (java.lang.IllegalStateException ex) {
      throw new NTLMException(ex.getMessage());
    }
  }
}
