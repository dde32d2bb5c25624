package jp.co.velralio.xgp.common.log.appender.joblog;

import java.io.UnsupportedEncodingException;

/**
 * バイト配列操作クラス.<br>
 */
public class ByteArrays {
    /**
     * 第1引数のバイト配列に第2引数のバイト配列をマージした配列を返す.
     *
     * @param head                      配列A
     * @param tail                      配列B
     * @param offset                    配列Bの開始位置
     * @param len                       配列Bのデータ長
     * @return                          配列A+Bを返す.
     */
    public static byte[] cat(byte[] head, byte[] tail, int offset, int len) {
        // A null head counts as empty, so the result is just the tail slice; tail must hold
        // offset+len bytes.
        byte[] new_array = null;
        int harray_len = null != head ? head.length : 0;
        int new_len;

        new_array = new byte[new_len = harray_len + len];
        if (null != head) {
            copy(new_array, 0, head, 0, harray_len);
        }
        // The tail slice goes right after the head bytes, e.g. head of 3 and len 2 gives a 5-byte
        // array with tail at positions 3 and 4.
        copy(new_array, harray_len, tail, offset, len);
        return new_array;
    }

    /**
     * 第1引数のバイト配列に第2引数のバイト配列をマージした配列を返す.
     *
     * @param head                      配列A
     * @param offset                    配列Aの開始位置
     * @param len                       配列Aのデータ長
     * @param tail                      配列B
     * @return                          配列A+Bを返す.
     */
    public static byte[] cat(byte[] head, int offset, int len, byte[] tail) {
        int new_len;
        // A null tail counts as empty; head must hold offset+len bytes or the copy throws.
        byte[] new_array = new byte[new_len = len + (null != tail ? tail.length : 0)];

        copy(new_array, 0, head, offset, len);
        if (null != tail) {
            copy(new_array, len, tail, 0, tail.length);
        }
        return new_array;
    }

    /**
     * バイト配列をコピーする.
     *
     * @param dst                       コピー先配列
     * @param dst_offset                コピー先配列の開始位置
     * @param src                       コピー元配列
     * @param src_offset                コピー元配列の開始位置
     * @param len                       コピーサイズ
     */
    public static void copy(byte[] dst, int dst_offset, byte[] src, int src_offset, int len) {
        // Plain forward byte loop; a negative or zero len copies nothing, and out-of-range indexes
        // throw ArrayIndexOutOfBoundsException.
        int i, doff = dst_offset, soff = src_offset;

        for ( i = 0; i < len ; i++) {
            dst[doff] = src[soff];
            doff++;
            soff++;
        }
    }

    /**
     * バイト配列末尾から指定文字を逆方向に検索する.
     *
     * @param data                      対象となるバイト配列
     * @param index                     データの終端
     * @param ch                        対象となるキャラクタ
     * @return                          見つかった場合は先頭からのオフセット位置、見つからなかった場合は-1。
     */
    public static int lastIndexOf(byte[] data, int index, byte ch) {
        // Searches data[index-1] down to data[0]; index is exclusive, so lastIndexOf(d, 0, c)
        // returns -1 at once.
        for (index--; (index >= 0) && (ch != data[index]); index--);
        return index;
    }

    /**
     * UTF-8表記でのバイト数を計算する.
     *
     * @param src_str                   対象文字列
     * @param src_byteoffset            バイト開始オフセット
     * @return                          バイト数を返す.
     */
    public static int getByteLength(String src_str, int src_byteoffset) {
        String str;
        int byte_len = -1;

        // The offset is a char index into the string, not a byte index; the result is the UTF-8
        // byte count of the first src_byteoffset chars.
        str = src_str.substring(0, src_byteoffset);
        try {
            byte_len = (str.getBytes("UTF-8")).length;
        } catch (UnsupportedEncodingException e) {
            // because impossible to happen.
        }
        // Stays -1 only if UTF-8 were unsupported, which every Java platform provides.
        return byte_len;
    }
}
