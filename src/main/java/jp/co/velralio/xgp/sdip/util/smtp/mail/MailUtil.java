/*
 * Static helpers for building MIME messages: Base64 encoding of bodies, RFC 2047 encoded words for
 * header values, MIME type lookup by file extension, US-ASCII charset detection and boundary
 * strings. encodeHeaderValue is the most involved. It sizes each encoded word with getNeedLength
 * so its Base64 text fits a header line, and uses getBreakPosition to cut the value at character
 * boundaries, so no multi-byte character is split between two words.
 */
package jp.co.velralio.xgp.sdip.util.smtp.mail;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.commons.codec.binary.Base64;

public class MailUtil {

    //file extension Mime types Map
    private static Hashtable sMimeTypes = new Hashtable();

    //default mimetype
    private static String sDefaultMimeType = "application/octet-stream";

    /**
     * Width budget for one header line; encodeHeaderValue subtracts the encoded-word markers, one
     * more character and the first-line prefix from it.
     */
    private static final int SMTP_LINE_MAX = 75;

    static {
        // Keys are matched exactly by getMimeType, so upper-case extensions need their own
        // entries, as GIF and JPG have.
        sMimeTypes.put("html", "text/html");
        sMimeTypes.put("htm", "text/html");
        sMimeTypes.put("txt", "text/plain");
        sMimeTypes.put("text", "text/plain");
        sMimeTypes.put("gif", "image/gif");
        sMimeTypes.put("GIF", "image/gif");
        sMimeTypes.put("ief", "image/ief");
        sMimeTypes.put("jpeg", "image/jpeg");
        sMimeTypes.put("jpg", "image/jpeg");
        sMimeTypes.put("jpe", "image/jpeg");
        sMimeTypes.put("JPG", "image/jpeg");
        sMimeTypes.put("tiff", "image/tiff");
        sMimeTypes.put("tif", "image/tiff");
        sMimeTypes.put("xwd", "image/x-xwindowdump");
        sMimeTypes.put("ai", "application/postscript");
        sMimeTypes.put("eps", "application/postscript");
        sMimeTypes.put("ps", "application/postscript");
        sMimeTypes.put("pdf", "application/x-pdf");
        sMimeTypes.put("rtf", "application/rtf");
        sMimeTypes.put("tex", "application/x-tex");
        sMimeTypes.put("texinfo", "application/x-texinfo");
        sMimeTypes.put("texi", "application/x-texinfo");
        sMimeTypes.put("t", "application/x-troff");
        sMimeTypes.put("tr", "application/x-troff");
        sMimeTypes.put("roff", "application/x-troff");
        sMimeTypes.put("au", "audio/basic");
        sMimeTypes.put("midi", "audio/midi");
        sMimeTypes.put("mid", "audio/midi");
        sMimeTypes.put("aifc", "audio/x-aifc");
        sMimeTypes.put("aif", "audio/x-aiff");
        sMimeTypes.put("aiff", "audio/x-aiff");
        sMimeTypes.put("mpeg", "audio/x-mpeg");
        sMimeTypes.put("mpg", "audio/x-mpeg");
        sMimeTypes.put("wav", "audio/x-wav");
        sMimeTypes.put("mpeg", "video/mpeg");
        sMimeTypes.put("mpg", "video/mpeg");
        sMimeTypes.put("mpe", "video/mpeg");
        sMimeTypes.put("qt", "video/quicktime");
        sMimeTypes.put("mov", "video/quicktime");
        sMimeTypes.put("avi", "video/x-msvideo");
        sMimeTypes.put("zip", "application/zip");
        sMimeTypes.put("gzip", "application/x-gzip");
        sMimeTypes.put("tar", "application/x-tar");
        sMimeTypes.put("rtf", "apllication/rtf");
        sMimeTypes.put("class", "application/java");
    }

    /**
     * <p>エンコード、分割、配列になりエンコードされた文字列を生成する。</p>
     *
     * @param pValue    変換文字列
     * @param pCharset  エンコードタイプ
     * @param pFirst    1行目の字下げ文字列
     * @return エンコード後の文字列
     */
    public static String encodeHeaderValue(String pValue, String pCharset, String pFirst) throws UnsupportedEncodingException {
        String wEncodeValue = "";
        byte[] wBytes;
        //分割サイズ
        int wFirstNeedSize = SMTP_LINE_MAX - new StringBuffer().append("=?").append(pCharset).append("?B?").append("?=").toString().length() - 1;
        // The first word shares its line with the header name, so its room also shrinks by the
        // prefix length plus two; with the 42-character Content-Disposition prefix from
        // MimeBodyPart this leaves 18.
        wFirstNeedSize = wFirstNeedSize - (pFirst.length() + 2);
        int[] wArray = new int[2];
        int wPos = 0;
        wBytes = pValue.getBytes(pCharset);


        // A value whose bytes fit the first word's budget is encoded as a single word with no
        // folding; for 18 characters of room that budget is getNeedLength(18) = 11 bytes.
        if (getNeedLength(wFirstNeedSize) < wBytes.length) {
            int wNeedSize = SMTP_LINE_MAX - new StringBuffer().append("=?").append(pCharset).append("?B?").append("?=").toString().length() - 1;
            // The first word takes whole characters up to the 11-byte budget, e.g. three 3-byte
            // UTF-8 characters (9 bytes), since a fourth would make 12.
            wArray = getBreakPosition(pValue, 0, getNeedLength(wFirstNeedSize), pCharset);
            wPos = wArray[0];
            wEncodeValue = new StringBuffer().append(wEncodeValue).append("=?").append(pCharset).append("?B?").append(new String(encodeData(pValue.substring(0, wPos).getBytes(pCharset)))).append("?=").toString();
            // Later words get the full 62 characters, which is up to getNeedLength(62) = 44 bytes
            // each, and once the rest fits it is taken whole; a 30-byte name therefore gives a
            // 9-byte first word and a 21-byte second word.
            while (wPos < pValue.length()) {
                int wSize;
                if (getNeedLength(wNeedSize) < pValue.substring(wPos).getBytes(pCharset).length) {
                    wArray = getBreakPosition(pValue, wPos, getNeedLength(wNeedSize), pCharset);
                    wSize = wArray[0] - wPos;
                } else {
                    wSize = pValue.length() - wPos;
                }

                // Each later word starts on a new line that begins with a space, which makes it a
                // folded continuation of the same header.
                wEncodeValue = new StringBuffer().append(wEncodeValue).append("\r\n =?").append(pCharset).append("?B?").append(new String(encodeData(pValue.substring(wPos, wPos + wSize).getBytes(pCharset)))).append("?=").toString();
                wPos = wPos + wSize;
            }
        } else {
            wEncodeValue = new StringBuffer().append(wEncodeValue).append("=?").append(pCharset).append("?B?").append(new String(encodeData(wBytes))).append("?=").toString();
        }

        return wEncodeValue;
    }

    /**
     * <p>文字列に対しBASE64エンコードを行う</p>
     *
     * @param pData 変換文字列byte配列
     * @return エンコード後の文字列byte配列
     */
    public static byte[] encodeData(byte[] pData) {
        // A null input gives a zero-length array rather than null.
        if (null == pData) {
            return "".getBytes();
        } else {
            return Base64.encodeBase64(pData);
        }
    }

    /**
     * <p>文字列に対しBASE64エンコードを行う（76文字ごとに改行）</p>
     *
     * @param pData 変換文字列byte配列
     * @return エンコード後の文字列byte配列
     */
    public static byte[] encodeDataChunked(byte[] pData) {
        if (null == pData) {
            return "".getBytes();
        }
        // Commons Codec splits the output into 76-character lines, each ending in CRLF.
        byte[] chunked = Base64.encodeBase64Chunked(pData);
        // The last line ends with CRLF too; it is dropped, callers end the text themselves.
        int length = chunked.length;
        // The length check covers an empty result, which has no trailing CRLF to drop.
        if (length >= 2 && chunked[length - 2] == '\r' && chunked[length - 1] == '\n') {
            length -= 2;
        }
        byte[] result = new byte[length];
        System.arraycopy(chunked, 0, result, 0, length);
        return result;
    }

    /**
     * <p>文字列に対しBASE64エンコードを行う</p>
     *
     * @param pData   変換文字列byte配列
     * @param pOffSet コピーするデータのoffSet
     * @param pSize   コピーするデータのサイズ
     * @return エンコード後の文字列byte配列
     */
    public static byte[] encodeData(byte[] pData, int pOffSet, int pSize) {

        // Encodes pSize bytes starting at pOffSet; the range must lie inside pData, or the copy
        // throws ArrayIndexOutOfBoundsException.
        byte[] wTmpData = new byte[pSize];
        for (int i = 0; i < pSize; i++) {
            wTmpData[i] = pData[pOffSet + i];
        }
        return Base64.encodeBase64(wTmpData);
    }

    /**
     * <p>ファイルのMIMEタイプを返す</p>
     *
     * @param pFilename ファイル名
     * @return MIMEタイプ
     */
    public static String getMimeType(String pFilename) {

        String str;
        String mimetype = null;
        if (pFilename == null) {
            return sDefaultMimeType;
        }
        // Only the text after the last dot counts, so "data.tar.gz" is looked up as "gz", which is
        // not in the table and gives application/octet-stream.
        int i = pFilename.lastIndexOf(".");

        if (i < 0) {
            return sDefaultMimeType;
        }
        str = pFilename.substring(i + 1);
        // A name that ends in a dot has an empty extension and gets the default type.
        if (str.length() == 0) {
            return sDefaultMimeType;
        }
        // The lookup is case-sensitive: "a.JPG" finds image/jpeg, but "a.Jpg" falls back to the
        // default.
        mimetype = (String) sMimeTypes.get(str);
        if (mimetype != null) {
            return mimetype;
        } else {
            return sDefaultMimeType;
        }
    }

    /**
     * <p>エンコードタイプが USーASCIIかを判断</p>
     *
     * @param pEncodeType エンコードタイプ
     * @return 判別結果
     */
    public static boolean isUsAscii(String pEncodeType) {
        String[] wValidType = new String[12];
        wValidType[0] = "ANSI_X3.4-1968";
        wValidType[1] = "iso-ir-6";
        wValidType[2] = "ANSI_X3.4-1986";
        wValidType[3] = "ISO_646.irv:1991";
        wValidType[4] = "ASCII";
        wValidType[5] = "ISO646-US";
        wValidType[6] = "US-ASCII";
        wValidType[7] = "us";
        wValidType[8] = "IBM367";
        wValidType[9] = "cp367";
        wValidType[10] = "csASCII";
        wValidType[11] = "";


        if (pEncodeType == null) {
            return false;
        }
        // Names are compared ignoring case, so "us-ascii" and "US-ASCII" both count; null is
        // rejected before the loop.
        for (int i = 0; i < wValidType.length; i++) {

            if (wValidType[i].equalsIgnoreCase(pEncodeType)) {
                return true;
            }
        }

        return false;

    }

    /**
     * <p>エンコード後の文字数に収まるエンコード前のバイト数を返す</p>
     *
     * @param pEncodedSize エンコード後の文字数
     * @return エンコード前のバイト配列サイズ
     */
    private static int getNeedLength(int pEncodedSize) {
        // Base64 turns n bytes into 4 times n/3 rounded up characters, so this returns a byte
        // count whose encoding fits pEncodedSize; e.g. 62 gives (186 - 8) / 4 = 44 bytes, which
        // encode to 60 characters.
        return (3 * pEncodedSize - 8) / 4;
    }

    /**
     * <p>エンコード後の文字列の分割位置を返す</p>
     *
     * @param pString        文字列
     * @param pStartPos      開始位置
     * @param pEncodedSize   エンコード後の文字列サイズ
     * @param pCharset       エンコードタイプ
     * @return 実際の文字数,エンコード後の文字数
     */
    private static int[] getBreakPosition(String pString, int pStartPos, int pEncodedSize, String pCharset) throws UnsupportedEncodingException {

        int len = 0;
        int[] pos;
        pos = new int[2];
        int wPos1 = pStartPos;
        char[] c = new char[1];
        int wRet;

        // Adds one character at a time, measuring the encoded bytes of the whole run so far. It
        // stops before a character that would overflow the limit, or right after the limit is hit exactly.
        while (wPos1 < pString.length()) {
            int wNext = wPos1 + Character.charCount(pString.codePointAt(wPos1));

            // The run is encoded as one string, so a surrogate pair is measured as one character.
            wRet = pString.substring(pStartPos, wNext).getBytes(pCharset).length;
            if (wRet > pEncodedSize) {
                break;
            }
            len = wRet;
            wPos1 = wNext;
            if (len == pEncodedSize) {
                break;
            }
        }
        // pos[0] is the exclusive end index in pString, and pos[1] is the byte length in pCharset
        // of the text from pStartPos up to that index; encodeHeaderValue uses only pos[0].
        pos[0] = wPos1;
        pos[1] = len;

        return pos;
    }

    public static class UniqueValue {

        /**
         * Shared by all callers and incremented on each call, so boundaries created in one run
         * differ at least by their counter.
         */
        private static int partCount = 0;

        public static String getUniqueBoundaryValue() {

            StringBuffer buffer = new StringBuffer();
            // The boundary joins the counter, the hash code of this new StringBuffer and the
            // current time in milliseconds.
            buffer.append("----=_part_").append(partCount++).append("_").append(buffer.hashCode()).append(".").append(System.currentTimeMillis());
            return buffer.toString();
        }
    }
}
