package jp.co.velralio.dsdk.document.pdf.util;

import java.io.IOException;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfInnerException;
import jp.co.velralio.dsdk.document.pdf.security.Encryptor;

/**
 * Iteratorで読みだしたByte列を暗号化します。
 *
 */
public class EncryptBytesIterator extends AbstractBytesIterator implements BytesIterator {

    /** bytesを取得するBytesIterator */
    private BytesIterator itr;

    /** オブジェクト番号 */
    private int objNum;

    /** 世代番号 */
    private int genNum;

    /** Encryptor */
    private Encryptor encryptor;

    /** 暗号化対象データ種別 */
    private char dataType;

    /** 暗号化用バッファ */
    private byte[] encryptBuf;

    /**
     * コンストラクタです。
     *
     * @param itr bytesを取得するBytesIterator
     * @param objNum objNum
     * @param genNum genNum
     * @param encryptor Encryptor
     * @param dataType 暗号化対象分野
     */
    public EncryptBytesIterator(InputStreamBytesItr itr, int objNum, int genNum,
            Encryptor encryptor, char dataType) {
        if (itr == null) {
            throw new NullPointerException("itr can't be null.");
        }
        if (objNum <= 0) {
            throw new IllegalArgumentException("objNum is illegal.");
        }
        if (genNum < 0) {
            throw new IllegalArgumentException("genNum is negative.");
        }
        if (encryptor == null) {
            throw new NullPointerException("encryptor can't be null.");
        }

        this.itr = itr;
        this.objNum = objNum;
        this.genNum = genNum;
        this.encryptor = encryptor;
        switch (dataType) {
        case '\u0014': {
            this.dataType = dataType;
            break;
        }
        default:
            throw new IllegalArgumentException("dataType is illegal.");
        }
    }

    /**
     * コンストラクタです。
     *
     * @param itr bytesを取得するBytesIterator
     * @param objNum objNum
     * @param genNum genNum
     * @param encryptor Encryptor
     * @param dataType 暗号化対象分野
     */
    public EncryptBytesIterator(StringBytesItr itr, int objNum, int genNum,
            Encryptor encryptor, char dataType) {
        if (itr == null) {
            throw new NullPointerException("itr can't be null.");
        }
        if (objNum <= 0) {
            throw new IllegalArgumentException("objNum is illegal.");
        }
        if (genNum < 0) {
            throw new IllegalArgumentException("genNum is negative.");
        }
        if (encryptor == null) {
            throw new NullPointerException("encryptor can't be null.");
        }

        this.itr = itr;
        this.objNum = objNum;
        this.genNum = genNum;
        this.encryptor = encryptor;
        switch (dataType) {
        case '\u0015': {
            this.dataType = dataType;
            break;
        }
        default:
            throw new IllegalArgumentException("dataType is illegal.");
        }
    }

    /**
     * コンストラクタです。
     *
     * @param itr bytesを取得するBytesIterator
     * @param objNum objNum
     * @param genNum genNum
     * @param encryptor Encryptor
     * @param dataType 暗号化対象分野
     */
    public EncryptBytesIterator(RandomAccessBytesItr itr, int objNum, int genNum,
            Encryptor encryptor, char dataType) {
        if (itr == null) {
            throw new NullPointerException("itr can't be null.");
        }
        if (objNum <= 0) {
            throw new IllegalArgumentException("objNum is illegal.");
        }
        if (genNum < 0) {
            throw new IllegalArgumentException("genNum is negative.");
        }
        if (encryptor == null) {
            throw new NullPointerException("encryptor can't be null.");
        }

        this.itr = itr;
        this.objNum = objNum;
        this.genNum = genNum;
        this.encryptor = encryptor;
        switch (dataType) {
        case '\n':
        case '\u000b':
        case '\u0014': {
            this.dataType = dataType;
            break;
        }
        default:
            throw new IllegalArgumentException("dataType is illegal.");
        }
    }

    protected void initItr() throws RpdfException, RuntimeException, ImageProcessingException, IOException {
        super.initItr();
        encryptor.setKeyParameter(objNum, genNum);
    }

    /**
     * 処理を終了します。
     */
    protected void finilizeItr() throws RuntimeException, RpdfException, IOException {
        super.finilizeItr();
        itr.deleteIterator();
    }

    /**
     * Bytesを暗号化します。
     */
    protected void calcNextElement() throws RuntimeException, RpdfException, IOException, ImageProcessingException {
        if (itr.hasNext()) {
            byte[] origin = itr.nextBytes();
            if (itr.getValidLength() == 0) {
                return;
            }

            if (encryptBuf == null) {
                encryptBuf = new byte[encryptor.getOutputSize(itr.getValidLength())];
            }

            int len = 0;

            try {
                len = encryptor.encrypt(origin, itr.getValidLength(), encryptBuf, dataType);
            } catch (RpdfInnerException e) {
                throw new IllegalStateException(e.getMessage());
            }

            setBytesBuf(encryptBuf, len);
        }
    }
}
