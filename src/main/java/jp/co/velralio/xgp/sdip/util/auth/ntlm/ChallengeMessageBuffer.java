/*
 * Reads the fields of a received NTLM CHALLENGE_MESSAGE at fixed offsets in its byte array. The
 * constructor rejects any message whose type is not 2.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

/**
 * チャレンジメッセージ用のバッファ
 */
class ChallengeMessageBuffer extends NTLMMessageBuffer implements ChallengeMessage {

  /**
   * @param buffer
   */
  public ChallengeMessageBuffer(byte[] buffer) {
    super(buffer);

    int messageType = getMessageType();
    // CHALLENGE_MESSAGE
    if (messageType != 2) {
        // ClientProcessImpl.challenge converts this exception into a BadMessageException.
        throw new IllegalArgumentException("Message type=" + messageType);
    }
  }

  /*
   * [MS-NLMP] 2.2.1.2 CHALLENGE_MESSAGE
   *   NegotiateFlags : negotiated flags (オフセット20)

                         0             1             2             3
                         0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
                        +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
                        |                       NegotiateFlags                          |
                        +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
   */
  @Override
  public int getNegotiateFlags(){
    return getInt(20);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public byte[] getChallenge() {
    // The 8-byte server nonce starts at offset 24.
    return getBytes(24, 8);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public TargetInfo getTargetInfo() {
    TargetInfoBuffer ret = null;

    // NTLMSSP_NEGOTIATE_TARGET_INFO
    if ((getNegotiateFlags() & 0x800000 ) != 0) {
      // Offset 44 holds TargetInfoBufferOffset, and the target info is parsed at that position in
      // the same buffer; without the flag, null is returned.
      ret = new TargetInfoBuffer(buffer, getInt(44));
    }

    return ret;
  }
}
