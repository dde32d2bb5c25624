package jp.co.velralio.xgp.sdip.util.auth.ntlm;

/**
 * All multi-byte fields are little-endian, and offsets are measured from the start of the message.
 * The Payload holds the TargetName and TargetInfo bytes, located by their offset fields.
 */
interface ChallengeMessage extends NTLMMessage {
/*
 *  [MS-NLMP] 2.2.1.2 CHALLENGE_MESSAGE
 *
         2nd Message(Server -> Client)
  <Fields>
 1. Signature              : NULL terminated ASCII string "NTLMSSP".
 2. MessageType            : 0x00000002
 3. TargetNameFields       :
       - ulong16 Length
       - ulong16 Space
       - ulong32 Offset
 4. NegotiateFlags         : negotiated flags
 5. ServerChallenge        : 64-bit nonce
 6. Reserved               :x0(8byte)
 7. TargetInfoFields       :
        - ulong16 Length
        - ulong16 Space
        - ulong32 Offset
 8. Version                : 8byte : informational only
                                    : not unless NTLMSSP_NEGOTIATE_VERSION flag
 9. Payload
       0         1         2         3         4         5         6
       0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |                        Signature                              | 0
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |                      MessageType              = 0x00000002    | 8
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |    TargetNameLen              | TargetNameMaxLen              | 12
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |                       TargetNameBufferOffset                  | 16
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |                       NegotiateFlags                          | 20
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |                      ServerChallenge                          | 24
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |                      Reserved                                 | 32
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |    TargetInfoLen              | TargetInfoMaxLen              | 40
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |                      TargetInfoBufferOffset                   | 44
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |                             Version                           | 48
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     |                                                               | 56
     +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
 */

  /**
   * <p>
   * Negotiate Flagの取得.
   * </P>
   */
  public int getNegotiateFlags();

  /**
   * <P>
   * サーバーチャレンジの取得
   * </P>
   *
   * [MS-NLMP] 2.2.2.3 NTLM Response - NTLM v1
   * [MS-NLMP] 2.2.2.5 NTLM v2 Response - NTLM v2
   * のComputeResponseパラメータ「ServerChallenge (MsvChallenge)」になる
   */
  public byte[] getChallenge();

   /**
    * <p>
    * TargetInfoフィールドの取得
    * </P>
    *
    * NTLMSSP_NEGOTIATE_TARGET_INFOが立っていない場合はnull
    */
  public TargetInfo getTargetInfo();
}
