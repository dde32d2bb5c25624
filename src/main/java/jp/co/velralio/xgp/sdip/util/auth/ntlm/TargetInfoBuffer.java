package jp.co.velralio.xgp.sdip.util.auth.ntlm;

/**
 * NtChallengeResponseなどが持つ<br>ターゲット情報
 * AVPairバッファ処理系
 */
class TargetInfoBuffer extends AV_PAIRsBuffer implements TargetInfo {
  /**
   * コンストラクタ 
   * 
   * @param bytes バイト配列
   * @param offset オフセット
   */
  public TargetInfoBuffer(byte[] bytes, int offset) {
    super(bytes, offset);
  }
  
  /** {@inheritDoc} */
  public Long getMsvAvTimestamp() {
    // AV_ID 7 = MsvAvTimestamp
    return getAV_Long(7);
  }
}
