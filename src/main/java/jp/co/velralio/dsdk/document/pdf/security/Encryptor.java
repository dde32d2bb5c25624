package jp.co.velralio.dsdk.document.pdf.security;

import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfInnerException;

/**
 * Encrypts PDF object data under a key that depends on the object. Callers pass the object and
 * generation numbers to setKeyParameter before each encrypt call. isVaryingDataLength tells
 * whether getOutputSize may return a length other than the input length.
 */
public abstract class Encryptor {

    /**
     * Sets KeyParameter of Encryptor.
     * 
     * @param objNum
     *            object number of input
     * @param genId
     *            generation Id of input
     */
    public abstract void setKeyParameter(int objNum, int genId);

    /**
     * creates encrypted data.
     * 
     * @param data
     *            input data.
     * @param validLength
     *            length of input data.
     * @param strType
     *            string type
     * @return encrypted data
     */
    public abstract byte[] encrypt(byte[] data, int validLength, int strType);

    /**
     * create encrypted data.
     * 
     * @param inputData
     *            input data.
     * @param inputLength
     *            length of input data.
     * @param outputData
     *            output data
     * @param outputOffset
     *            offset of output data
     * @return length of encrypted data
     */
    public abstract int encrypt(byte[] inputData, int inputLength, byte[] outputData, int outputOffset) throws RpdfInnerException;

    /**
     * Gets bytes length of encrypted data
     * 
     * @param inputLen
     *            length of input data
     * @return bytes length of encrypted data
     */
    public abstract int getOutputSize(int inputLen);

    /**
     * return true if the returned length of CipherStream by getOutputSize is except to have
     * variation. false if return the same length of input data.
     * 
     * @return true if the returned length of CipherStream by getOutputSize is except to have
     *         variation. false if return the same length of input data.
     */
    public abstract boolean isVaryingDataLength();
}
