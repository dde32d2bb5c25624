package jp.co.velralio.dsdk.document.pdf.util;

/**
 * バイト配列の一部範囲を表すクラスです。
 *
 */
public class BytesRange {
}
