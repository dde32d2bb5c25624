/*
 * Static string helpers for repeating a character, splitting and zero-padding dotted IPv4 text,
 * checking for digit-only strings, and measuring or cutting text by its Shift_JIS byte length.
 * checkStringByLength calls calStringByteLength once for each shorter candidate it tries.
 */
package jp.co.velralio.xgp.common.uipartsforxg.util;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.StringTokenizer;

/**
 * 文字列操作クラスです。
 */
public class StringUtility {

    /**
     * 指定した文字列の長さ分、指定文字を文字列に埋め込みます。
     * @param fill 埋め込み対象文字列
     * @param word 埋め込む文字
     * @return 埋め込んだ後のString
     */
    public static String Fill(String fill, char word) {
        // Uses only the length of the given string, not its content, so "abc" with '*' gives
        // "***".
        return Fill(fill.length(), word);
    }

    /**
     * 指定した数字分、指定文字を文字列に埋め込みます。
     * @param d 埋め込む数字
     * @param word 埋め込む文字
     * @return 埋め込んだ後のString
     */
    public static String Fill(int d, char word) {
        if (d == 0) return ""; //$NON-NLS-1$
        String rt = ""; //$NON-NLS-1$
        // A negative count skips the loop and also yields an empty string.
        for(int i = 0; i < d; i++) {
           rt = rt + word; //$NON-NLS-1$
        }
        return rt;
    }

    /**
     * IPアドレスを分解しbyteに格納します。
     * @param addre IPアドレス文字列
     * @return IPアドレスbyte
     */
    public static byte[] sepIPAddress(String addre) {

        StringTokenizer stk = new StringTokenizer(addre, "."); //$NON-NLS-1$

        // StringTokenizer skips empty parts, so "1..2.3" has three tokens and is rejected.
        byte[] adr = new byte[stk.countTokens()];

        //分割数が4でない時、不正な文字列の為nullを返す。
        if( adr.length != 4){
            return null;
        }

        int i = 0;
        String s;
        try {
            while (stk.hasMoreTokens()) {
                s = stk.nextToken();
                // byteValue keeps only the low eight bits, so "192" is stored as -64 and "300"
                // wraps to 44; only non-numeric parts are rejected.
                adr[i++] = new Integer(s).byteValue();
            }
        }catch (NumberFormatException nfe) {
            return null;
        }

        return adr;
    }

    /**
     * IPアドレスを3桁固定長にします。
     * @param addre IPアドレス文字列
     * @return 3桁固定長のIPアドレス文字列
    */
    public static String paddingIPaddress(String addre) {

        // A null or empty string is returned as it is.
        if(addre == null || addre.length() == 0){
            return addre;
        }

        Format formatter = new DecimalFormat("000"); //$NON-NLS-1$
        String splitter = "."; //$NON-NLS-1$
        StringBuffer buf = new StringBuffer();

        StringTokenizer st = new StringTokenizer(addre, splitter);

        String s;
        try {
            while (st.hasMoreTokens()) {
                s = st.nextToken();
                // A part such as "1" becomes "001"; a part longer than three digits is kept as it
                // is.
                String adr = formatter.format( new Integer(s) );
                buf.append(adr + splitter);
            }

            //終端文字は削除する。
            buf.deleteCharAt( buf.length() -1);
        }catch (NumberFormatException nfe) {
            // Any non-numeric part returns the input unchanged.
            return addre;
        }

        return buf.toString();
    }

    /**
     * 数値のみの文字列であることを保証するためのメソッドです。
     * @param chStr 数値のみの文字列
     * @return 数値の場合、true.<br>
     *         数値以外の場合、false.
     */
    public static boolean isNumberString(String chStr){
        char ch;

        boolean ret = true;
        int len;
        int idx;

        // An empty string skips the loop and counts as numeric; only the ASCII digits 0 to 9 pass,
        // so signs and decimal points fail.
        len = chStr.length();
        idx = 0;
        while(idx < len){
            ch = chStr.charAt(idx);
            if( ch < '0' || ch > '9'){
                ret = false;
                break;
            }
            idx++;
        }
        return ret;
    }

    /**
     * 文字列のShift_JISでのバイト長を返します。
     * @param str 対象の文字列
     * @return バイト長
     */
    public static int calStringByteLength(String str){
        int byteLength = 0;

        try {
            byteLength = str.getBytes("Shift_JIS").length;
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return ( byteLength);
    }

    /**
     * 文字列の長さチェックを行います。
     * 渡された文字列をShift_Jis表記に変換し、そのバイト数が maxLengthで指定された長さを超えるようであれば
     * 指定長を超えない文字列にして返します。
     * @param str チェックする対象の文字列
     * @param maxLength 許容する最大バイト長（Shift_JisのByte長基準）
     * @return maxLengthバイト長以下の文字列/空文字
     */
    public static String checkStringByLength(String str, int maxLength){
        String result = "";

        if( str == null){
            return result;
        }

        int byteLength = calStringByteLength(str);

        if( byteLength > maxLength){

            // Drops one trailing character per pass until the text fits: for "あいう", which is 6
            // bytes, with maxLength 4 the second pass returns "あい". The loop stops before an empty
            // prefix, so if even the first character is too long the empty result is returned.
            for( int i=str.length()-1 ; i>0 ; --i){
                str = str.substring( 0, i );
                if( calStringByteLength(str) <= maxLength ){
                    return str;
                }
            }
        } else{

            return str;
        }

        return result;
    }
}
