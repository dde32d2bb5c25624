package jp.co.velralio.xgp.sdip.util.auth.ntlm;

/**
 * NtChallengeResponseなどが持つ<br>ターゲット情報
 */
interface TargetInfo {
  
  /**
   * バイト配列のターゲット情報を返す
   * @return バイト配列のターゲット情報
   */
  byte[] toByteArray();
  
  /**
   * サーバ時間を取り出す
   * @return サーバ時間
   */
  Long getMsvAvTimestamp();
}
