package jp.co.velralio.dsdk.document.pdf.util;

/**
 * Bytesの範囲を指定するIteratorです。
 *
 */
public class BytesRangingBytesItr extends AbstractBytesIterator {
 
 /**
  * デフォルトコンストラクタです。
  */
 public BytesRangingBytesItr() {
 }

 /**
  * Range Idを指定するコンストラクタです。
  * @param hashCode Range Id
  *
  */
 public BytesRangingBytesItr(long hashCode) {
 }
 
 /**
  * Range Idを返します。
  * @return 常に0
  */
 public long getHashCode() {
    // Stub values: the id is always 0 and the range always null, and calcNextElement sets nothing,
    // so this iterator is empty.
    return 0L;
 }
 
 /**
  * Rangeを返します。
  * @return 常にnull
  */
 public long[] getRange() {
    return null;
 }
 
 /**
  * 要素を設定しません。
  */
 protected void calcNextElement() {
 }
 
}
