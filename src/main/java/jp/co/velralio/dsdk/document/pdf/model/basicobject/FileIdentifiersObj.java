/*
 * Produces the two 16-byte file identifiers of a PDF file and serializes them as an array of two
 * hexadecimal strings. When the constructor gets no identifiers, the first is an MD5 digest of the
 * current time, the constructor's id string and the class-load time. The second starts as a copy
 * of the first. Each getBytesIterator call writes the current pair and then replaces the second
 * identifier, so consecutive serializations differ in that entry. A static flag shared by all
 * instances switches to a test mode that fixes both identifiers to a constant pattern and rotates
 * the second instead of hashing again.
 */
package jp.co.velralio.dsdk.document.pdf.model.basicobject;

import java.io.IOException;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Stack;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.common.PdfConstant;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfInnerException;
import jp.co.velralio.dsdk.document.pdf.mode.PdEncryptEngineMode;
import jp.co.velralio.dsdk.document.pdf.mode.PdFunctionMode;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregateBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;

import org.bouncycastle.crypto.digests.MD5Digest;

public class FileIdentifiersObj implements PdfBasicObject {
    /**
     * release mode.
     */
    private static final boolean MODE_RELEASE = true;

    /**
     * test mode.
     */
    private static final boolean MODE_TEST = false;

    /**
     * mode.
     */
    private static boolean outputMode = MODE_RELEASE;

    /**
     * 1st object arrayからアクセスするためのオフセット
     */
    private static final int ARRAY_INDEX_0 = 0;

    /**
     * TEST_ID
     */
    private static final byte[] TEST_ID = new byte[] { (byte) 0x01, (byte) 0x23, (byte) 0x45, (byte) 0x67, (byte) 0x89,
        (byte) 0xAB, (byte) 0xCD, (byte) 0xEF, (byte) 0x01, (byte) 0x23, (byte) 0x45, (byte) 0x67, (byte) 0x89,
        (byte) 0xAB, (byte) 0xCD, (byte) 0xEF };

    /** 生成開始時間 */
    private static final long STATIC_CURRENT_TIME = System.currentTimeMillis();

    /**
     * The length of the file ID.
     */
    private static final int FILE_ID_LENGTH = 16;

    private byte[] firstId;

    private byte[] secondId;

    private String ricohId;

    /**
     * 
     * @return getBytesIteratorメソッドで得られたOBJECTのBytesIterator
     */
    public BytesIterator getBytesIterator() throws RpdfException, ImageProcessingException, IOException {
        ArrayObj fileIdObj = new ArrayObj();
        fileIdObj.add(new HexadecimalStringObj(getFirstIdString()));
        fileIdObj.add(new HexadecimalStringObj(getSecondIdString()));

        // The hex strings above were built from the current arrays, so the output holds the
        // identifiers as they are now. The update below only affects the next serialization.
        BytesIterator bytesItr = new BytesAggregateBytesItr(fileIdObj);
        // SecondStringを更新しさえすればよい。
        updateSecondID();
        return bytesItr;
    }

    public FileIdentifiersObj(String ricohId) {
        this(null, null, ricohId);
    }

    public FileIdentifiersObj(byte[] firstId, byte[] secondId, String ricohId) {
        if (ricohId == null) {
            throw new NullPointerException("ricohId can't be null");
        }
        this.ricohId = ricohId;

        this.firstId = firstId;
        this.secondId = secondId;

        // Missing identifiers are generated here: the first from a fresh digest, the second as a
        // copy of the first, so both start equal.
        if (this.firstId == null) {
            this.firstId = getNewId();
        }

        if (this.secondId == null) {
            this.secondId = new byte[this.firstId.length];
            System.arraycopy(this.firstId, 0, this.secondId, 0, TEST_ID.length);
        }

        // Checked after generation, so a generated 16-byte MD5 identifier passes and only
        // caller-supplied arrays can fail here.
        if (this.firstId.length != FILE_ID_LENGTH) {
            throw new IllegalArgumentException("firstId length is illegal.");
        }
        if (this.secondId.length != FILE_ID_LENGTH) {
            throw new IllegalArgumentException("secondId length is illegal.");
        }
        // In test mode both arrays are overwritten with TEST_ID. When the caller passed arrays,
        // these are the caller's own arrays, because they are stored without copying.
        if (!outputMode) {
            System.arraycopy(TEST_ID, 0, this.firstId, 0, TEST_ID.length);
            System.arraycopy(TEST_ID, 0, this.secondId, 0, TEST_ID.length);
        }
    }

    private byte[] getNewId() {
        long time = System.currentTimeMillis();
        // The digest input is the current millis, then the id string, then the class-load millis,
        // joined as text. getBytes uses the platform default charset.
        StringBuffer idSource = new StringBuffer().append(time).append(this.ricohId).append(STATIC_CURRENT_TIME);
        MessageDigest digest = null;
        boolean useEngine = false;
        // The BouncyCastle MD5Digest engine is used only when the limitation level is 1 and the
        // engine mode is DIRECT_BOUNCYCASTLE. Every other combination goes through the JCA
        // MessageDigest. Both give a 16-byte MD5 result.
        if (PdFunctionMode.getLimitationLevel() == PdFunctionMode.LIMITATION_LEVEL_1) {
            if (PdEncryptEngineMode.getEngineMode() == PdEncryptEngineMode.DIRECT_BOUNCYCASTLE) {
                useEngine = true;
            }
        }
        if (useEngine) {
            MD5Digest digestEngine = new MD5Digest();
            byte[] newByteId = new byte[digestEngine.getDigestSize()];
            digestEngine.update(idSource.toString().getBytes(), 0, idSource.toString().getBytes().length);
            digestEngine.doFinal(newByteId, 0);
            return newByteId;
        } else {
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException nsae) {
                // Rethrown unchecked because the constructor and updateSecondID do not declare
                // NoSuchAlgorithmException.
                throw new IllegalStateException(nsae.getMessage());
            }
            return digest.digest(idSource.toString().getBytes());
        }
    }

    /**
     * Return first File Identifier
     * 
     * @return first File Identifier
     */
    public byte[] getFirstID() {
        // Returns the stored array, not a copy, so changes made through it alter this object.
        return this.firstId;
    }

    /**
     * Return second File Identifier
     * 
     * @return 2nd File Identifier
     */
    public byte[] getSecondID() {
        return this.secondId;
    }

    /**
     * 
     * SecondString更新
     */
    public void updateSecondID() throws RpdfInnerException {
        if (!outputMode) { // 出力モードがreleaseでない場合、
            // 要素をすべて一つ前に進める(最後の要素には最初の要素)
            byte fch = this.secondId[0];
            // Rotates left by one: bytes [a, b, c, ..., p] become [b, c, ..., p, a], so after 16
            // updates the starting order returns.
            for (int i = 0; i < this.secondId.length; i++) {
                if (i < this.secondId.length - 1) {
                    this.secondId[i] = this.secondId[i + 1];
                } else {
                    this.secondId[i] = fch;
                }
            }
        } else { // 出力モードがreleaseの場合
            // Release mode hashes again. Since the time is part of the input, two calls in the
            // same millisecond produce the same second identifier.
            this.secondId = getNewId();
        }
    }

    /* (non-Javadoc)
     * @see jp.co.velralio.dsdk.document.pdf.model.basicobject.PdfBasicObject#reproducedObject()
     */
    public Object reproducedObject() {
        // 何もしない
        return this;
    }

    /**
     * XMLフォーマットで情報を出力する。
     * 
     * @param printStream ストリーム
     * @param printStack 情報スタック
     */
    public void outputXmlFormat(PrintStream printStream, Stack printStack) {
        // 何もしない
    }

    /**
     * 
     * @return first File Identifier string
     */
    private String getFirstIdString() {
        return getIdString(this.firstId);
    }

    /**
     * 
     * @return second File Identifier string
     */
    private String getSecondIdString() {
        return getIdString(this.secondId);
    }

    private String getIdString(byte[] id) {
        if (id == null) {
            throw new NullPointerException("id can't be null.");
        }
        StringBuffer idString = new StringBuffer();
        for (int i = 0; i < id.length; i++) {
            // Each byte becomes two table entries, high nibble first. The & 0x0F is needed because
            // a byte is sign-extended when shifted: 0xAB is -85, -85 >> 4 is -6, and -6 & 0x0F is
            // 10. An empty array gives an empty string.
            idString.append(PdfConstant.HEXA_STR_ARRAY[(id[i] >> 4) & 0x0F]);
            idString.append(PdfConstant.HEXA_STR_ARRAY[id[i] & 0x0F]);
        }
        return idString.toString();
    }

    /**
     * true selects release behaviour and false selects test behaviour, matching MODE_RELEASE and
     * MODE_TEST.
     */
    public static void setMode(boolean m) {
        outputMode = m;
    }

}/**
 * File Identifiers type
 */
