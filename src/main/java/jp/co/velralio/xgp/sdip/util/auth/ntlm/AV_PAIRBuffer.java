package jp.co.velralio.xgp.sdip.util.auth.ntlm;

/**
 * AV_PAIRのラッパークラス
 */
class AV_PAIRBuffer extends NTLMBuffer implements AV_PAIR {

  /**
   * コンストラクタ
   * @param buffer
   * @param start
   */
  public AV_PAIRBuffer(byte[] buffer, int start) {
    super(buffer, start);
  }

  @Override
  public int getAvId() {
    // The ID sits at offset 0 and the length at offset 2, both relative to this pair's start.
    return getShort(0);
  }

  @Override
  public int getAvLen() {
    return getShort(2);
  }

  /**
   * Value(オフセット4)からLong値を得る
   */
  public long getValueToLong() {
    // Reads 8 bytes starting right after the 4-byte header. This only makes sense for 8-byte
    // values such as the timestamp, and AvLen is not checked.
    return this.getLong(4);
  }

  /*
   * [MS-NLMP] 2.2.2.1 AV_PAIRs
   * The AV_PAIR strucutre defines an attribute/value pair.

     typedef struct _AV_PAIR
     {
       USHORT AvId;
       USHORT AvLen;
       BYTE  Value[1];
     } AV_PAIR, *PAV_PAIR;

    AvId: This field contains an ID that maps to a member of the AvId enumeration.
    AvLen: This field contains the count, in bytes, of the Value field.
    Value: This field contains the attribute value.
    There is more than one AV_PAIR structure in an NTLM message; AV_PAIRs are attached in an
    array form to the end of certain messages. The total length of AV_PAIRs and Terminator is
    specified in DestinationInfo.
  */
}
