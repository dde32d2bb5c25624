/*
 * Describes a cipher by a PDF name object, an algorithm name and a flag telling whether output
 * length may differ from input length. The private constructor limits instances to constants
 * declared here.
 */
package jp.co.velralio.dsdk.document.pdf.security;

import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;

public class EncryptAlgorithm {

    /**
     * ARCFOUR passes false, so its encrypted output matches the input length byte for byte.
     */
    public static final EncryptAlgorithm ARCFOUR = new EncryptAlgorithm(NameObj.V2, "ARCFOUR", false);

    private NameObj nameObj;
    private boolean isVaryingDataLength;

    private String algoName;

    private EncryptAlgorithm(NameObj nameObj, String algoName, boolean isVaryingDataLength) {
	this.nameObj = nameObj;
	this.algoName = algoName;
	this.isVaryingDataLength = isVaryingDataLength;

    }

    public NameObj getNameObj() {
	return this.nameObj;

    }

    public String getAlgorithmName() {
	return this.algoName;
    }

    public void setAlgorithmName(String algoName) {
	this.algoName = algoName;
    }

    public boolean isVaryingDataLength() {
	return isVaryingDataLength;
    }

}
