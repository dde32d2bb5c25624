/*
 * Parses a run of AV_PAIR entries, beginning at a given offset, into an ordered list and a lookup
 * by ID. It records how many bytes the run occupies, including the terminator, and can copy those
 * bytes out.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *  [MS-NLMP] 2.2.2.1 AV_PAIRs.
 *  
 *  AV_PAIRsのラッパークラス
 */
class AV_PAIRsBuffer extends NTLMBuffer {
  /**
   * list keeps every pair in order; map keeps only the last pair seen for each ID.
   */
  private ArrayList list = new ArrayList();
  private HashMap map = new HashMap();

  private int length;

  /**
   * コンストラクタ
   * @param buffer
   * @param start
   */
  public AV_PAIRsBuffer(byte[] buffer, int start) {
    super(buffer, start);
    AV_PAIRBuffer av;
    do {
      av = new AV_PAIRBuffer(buffer, start);
      list.add(av);
      map.put(new Integer(av.getAvId()), av);
      // Each step skips the 4-byte header plus AvLen. Example: a pair with AvLen 8 followed by the
      // terminator with AvLen 0 advances start by 12, then by 4, for 16 bytes in all. The
      // terminator is stored too, so getAV_PAIR(0) finds it.
      start += av.getAvLen() + 4; // avIdとavLenの長さ(WORD x 2)
    } while (av.getAvId() != 0);          // MsvAvEOL
    length = start - offset;
  }

  /**
   * 指定したMsvAv各種タイプのAV_PAIRBufferを得る。存在しない場合、nullとなる。
   * @param id AV_PAIRのタイプ
   */
  protected AV_PAIRBuffer getAV_PAIR(int id) {
    return (AV_PAIRBuffer) map.get(new Integer(id));
  }

  /**
   * 存在しない場合nullとなる
   */
  protected Long getAV_Long(int id) {
    Long avTimestamp = null;
    AV_PAIRBuffer avPair = getAV_PAIR(id);
    if (avPair != null) {
      // Reads the value as a long from offset 4 of the pair, just past the header.
      avTimestamp = new Long(avPair.getValueToLong());
    }
    return avTimestamp;
  }

  /**
   * [MS-NLMP] 3.1.5.1.2 Client Receives a CHALLENGE_MESSAGE from the Server
   * の メッセージを作成するためにAV_PAIR* にコピーするためにAV_PAIRBufferをコピーする
   */
  public byte[] toByteArray() {
    byte[] avPairs = new byte[length];
    System.arraycopy(buffer, offset, avPairs, 0, length);
    return avPairs;
  }
}
