package jp.co.velralio.dsdk.document.pdf.security;

import jp.co.velralio.dsdk.document.pdf.PdPasswordSecurity;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfInnerException;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.util.StringUtility;

/**
 * <p>It is the abstract class of the cipher that is assumed to have been from ISO 32000-1PDF 1.7 Password Cipher.<br>
 * PasswordEncryptor class generates the advance data of the password encryption.<br>
 * It is the abstract class because the calculation of each item changes by key length 40 bits or 128 bits.<br>
 * PasswordEncryptor instance by key length 40 bits is made by PasswordEncryptor40.<br>
 * PasswordEncryptor instance by key length 128 bits is made by PasswordEncryptor128.</p>
 */
public abstract class PasswordEncryptor extends Encryptor {

	/** Constant value */
	private static final int NUMBER_0 = 0;
	
	/** Length of the processed password. Longer passwords are truncated to this length, shorter ones are padded. */
	protected static final int PASSWORD_PROCESSED_STR_LENGTH = 32;
	
	/** The value of password length from which password processing is not performed */
	protected static final int PASSWORD_LENGTH_ZERO = 0;
	
	/** Logical shift length 8 */
	protected static final int LOGIC_SHIFT_8 = 8;

	/** Logical shift length 16 */
	protected static final int LOGIC_SHIFT_16 = 16;	
	
	/** Logical shift length 24 */
	protected static final int LOGIC_SHIFT_24 = 24;
	
	/** Number of bits of 1-byte */
	protected static final int SINGLE_BYTE_BIT_COUNT = 8;
	
	/** Byte number for storing from the permValue to PermissionByteArray in the ascending order. */
	protected static final int PERMISSION_BYTE_ARRAY_LENGTH = 4;

	/** Byte number for storing from the object number to ObjectNumberArray in the ascending order. */	
	protected static final int OBJECT_NUMBER_ARRAY_LENGTH = 3;

	/** Byte number for storing from the generation to GenerationNumberArray in the ascending order. */	
	protected static final int GENERATION_NUMBER_ARRAY_LENGTH = 2;

	/** Array indexes */
	protected static final int ARRAY_INDEX_0 = 0;
	protected static final int ARRAY_INDEX_1 = 1;
	protected static final int ARRAY_INDEX_2 = 2;
	protected static final int ARRAY_INDEX_3 = 3;
	
	/** Length of an empty array. */
	protected static final int ARRAY_ENPTY = 0;
	
	/**
	 * The maximum byte number of DataEncryptKey.
	 */
	protected static final int DATA_ENCRYPT_KEY_LENGTH_MAX = 16;
	
	
	/**
	 * The binary array of 32 bytes for the password padding.<br>
	 */
	protected static final byte[] ENCRYPT_PADDING_STR_ARRAY = new byte[]{(byte) 0x28, (byte) 0xBF, (byte) 0x4E, (byte) 0x5E, (byte) 0x4E, (byte) 0x75, (byte) 0x8A, (byte) 0x41,
		(byte) 0x64, (byte) 0x00, (byte) 0x4E, (byte) 0x56, (byte) 0xFF, (byte) 0xFA, (byte) 0x01, (byte) 0x08,
		(byte) 0x2E, (byte) 0x2E, (byte) 0x00, (byte) 0xB6, (byte) 0xD0, (byte) 0x68, (byte) 0x3E, (byte) 0x80,
		(byte) 0x2F, (byte) 0x0C, (byte) 0xA9, (byte) 0xFE, (byte) 0x64, (byte) 0x53, (byte) 0x69, (byte) 0x7A};
	
	/** The permission value of the document */
	private int permValue;
	
	/** Structure of the PDF file */
	private PdfStructure pdfStructure;
	
	/** The O value */
	private byte[] ownerValue;
	
	/** The encryption key */
	private byte[] encryptionKey;
	
	/** The U value */
	private byte[] userValue;
	
	/** The encryption strategy used by this encryptor. */
	private EncryptStrategy encryptStrategy;
	
	/** The password security. */
	private PdPasswordSecurity security;
	
	/**
	 * Subclass overrides of the three calculate methods run from here, before any subclass
	 * constructor body, so they can rely only on the fields assigned in this constructor.
	 */
	protected PasswordEncryptor(PdfStructure pdfStructure, PdPasswordSecurity security, 
			EncryptStrategy encryptStrategy, int permValue) {
		
		// All three references are checked before any field is set, so a rejected call never
		// reaches initialize.
		if(pdfStructure == null) {
			throw new NullPointerException("pdfStructure can't be null.");
		}
		if(encryptStrategy == null) {
			throw new NullPointerException("encryptStrategy can't be null.");
		}
		if(security == null) {
			throw new NullPointerException("security can't be null.");
		}
		
		this.pdfStructure = pdfStructure;
		this.encryptStrategy = encryptStrategy;
		this.security = security;
		this.permValue = permValue;
		
		// Must stay last: initialize reads pdfStructure, security, permValue and the strategy
		// through the getters.
		initialize();	
	}
	
	/**
	 * <p>
	 * Calculates the O value, encryption key, and U value, and sets those results in this field.
	 * </p>
	 */
	private void initialize() {
		
		// The owner value is calculated from the permission password,
		// or from the open password when no permission password is set.
		
		// The owner value is calculated.
		ownerValue = calculateOwnerValue();
		
		// The encryption key is calculated.
		encryptionKey = calculateEncryptionKey();
		
		// The user value is calculated.
		userValue = calculateUserValue();
	}
	
	/**
	 * Calculates the owner value and returns the calculation result.
	 *
	 * @return the owner value.
	 */
	protected abstract byte[] calculateOwnerValue();
	
	/**
	 * Calculates the encryption key and returns the calculation result.
	 *
	 * @return the encryption key.
	 */
	protected abstract byte[] calculateEncryptionKey();
	
	/**
	 * Calculates the user value and returns the calculation result.
	 *
	 * @return the user value.
	 */
	protected abstract byte[] calculateUserValue();
	
	/**
	 * Returns the owner value.
	 *
	 * @return the owner value.
	 */
	public byte[] getOwnerValue() {
		// Returns the stored array itself, so a caller's change to it changes this encryptor's O
		// value.
		return ownerValue;
	}
	
	/**
	 * Returns the encryption key.
	 *
	 * @return the encryption key.
	 */
	protected byte[] getEncryptionKey() {
		return encryptionKey;
	}
	
	/**
	 * Returns the user value.
	 *
	 * @return the user value.
	 */
	public byte[] getUserValue() {
		// Returns the stored array itself, so a caller's change to it changes this encryptor's U
		// value.
		return userValue;
	}
	
	/**
	 * Retrieving key length of password e.g. 40 bits/128 bits
	 * @return Key length of password
	 */
	public abstract int getKeyLength();
	
	/**
	 * Sets a key.
	 *
	 * @param objNum the object number. 1 or a higher value.
	 * @param genNum the generation number. 0 or a higher value.
	 * @throws IllegalArgumentException if objNum is less than 1.<br>
	 * 			  Or, if genNum is a negative number.
	 */
	public void setKeyParameter(int objNum, int genNum){
		
		// Zero is rejected as well as negatives; calculateDataEncryptionKey repeats both checks.
		if(objNum <= NUMBER_0){
			throw new IllegalArgumentException("objNum is negative.");
		}
		
		if(genNum < NUMBER_0){
			throw new IllegalArgumentException("genNum is negative.");
		}
		//data encryption keyは密暗号に使用する鍵で、ファイル暗号鍵要素値とobject番号とgeneration番号から計算可能な値である。
		getEncryptStrategy().setKey(calculateDataEncryptionKey(objNum, genNum));
	}
	
	/**
	 * Encrypts a byte array and returns the ciphertext as the byte array.
	 *
	 * @param data the byte array to encrypt.
	 * @param validLength the valid length of the byte array.
	 * @param dataType the data type. The data type can ultimately become Hex data by the Crypt filter when it is specifying the value of String.<br>
	 *                 Assumed, a value, a value which becomes the Hex data, and the Hex data itself are input according to the kind.
	 * @return the ciphertext.
	 * @throws IllegalArgumentException if the data is a zero-length byte array.
	 *                                  Or, if the valid length is a negative number.<br>
	 *                                  Or, if the valid length is larger than the data.<br>
	 *                                  Or, if dataType is illegal.
	 * @throws NullPointerException     if the data is {@code null}.
	 */
	public byte[] encrypt(byte[] data, int validLength, int dataType) {
		if(data == null) {
			throw new NullPointerException("data can't be null.");
		}
		
		// An empty array is rejected even when validLength is 0.
		if(data.length == 0) {
			throw new IllegalArgumentException("data is empty.");
		}
		
		if(validLength < 0) {
			throw new IllegalArgumentException("validLength is negative.");
		}
		
		// validLength equal to data.length is allowed, as is 0 with non-empty data.
		if(data.length < validLength){
			throw new IllegalArgumentException("validLength is larger than data.lenth.");
		}
		
		byte[] encdata;
		// Only type 10 gets escape sequences inserted after encryption; 11, 20 and 21 return the
		// strategy's output unchanged, and any other value throws.
		switch(dataType){
			case 10:
				//ヘキサデシマルASCIIスタイルに変換が必要なデータは、暗号化後にエスケープシーケンスを挿入する
				encdata = StringUtility.insertEscapeSequence(getEncryptStrategy().encrypt(data, validLength));
				break;
			case 11:
			case 20:
			case 21:
				//それ以外のデータは暗号化結果のバイナリデータをそのまま返す
				encdata = getEncryptStrategy().encrypt(data, validLength);
				break;
			default:
				throw new IllegalArgumentException("dataType is illegal.");
		}
		return encdata;
	}
	
	/* (non-Javadoc)
	 * @see jp.co.velralio.dsdk.document.pdf.security.Encryptor#encrypt(byte[], int, byte[], int)
	 */
	public int encrypt(byte[] inputData,int validLength, byte[] outputData, int dataType ) throws RpdfInnerException {
		if(inputData == null) {
			throw new NullPointerException("inputData can't be null.");
		}
		
		if(inputData.length == 0) {
			throw new IllegalArgumentException("data is empty.");
		}
		
		if(validLength < 0) {
			throw new IllegalArgumentException("validLength is negative.");
		}
		
		if(inputData.length < validLength){
			throw new IllegalArgumentException("validLength is larger than inputData.length.");
		}

		if(outputData == null) {
			throw new NullPointerException("outputData can't be null.");
		}
		
		// Output capacity is checked only for emptiness; getOutputSize reports the strategy's size
		// for a given validLength.
		if(outputData.length == 0) {
			throw new IllegalArgumentException("data is empty.");
		}

		
		int encLen = 0;
	
		// This buffer form accepts only types 20 and 21, so types 10 and 11 must use the
		// array-returning encrypt.
		switch(dataType){
			case 20:
			case 21:
				encLen = getEncryptStrategy().encrypt(inputData, validLength, outputData);
				break;
			default:
				throw new IllegalArgumentException("dataType is illegal.");
		}
		return encLen;
	}
	
	/* (non-Javadoc)
	 * @see jp.co.velralio.dsdk.document.pdf.security.Encryptor#getOutputSize(int)
	 */
	public int getOutputSize(int validLength){
		return getEncryptStrategy().getOutputSize(validLength);
	}
	
	/**
	 * Calculates the data encryption key.
	 *
	 * @param objNum the object number. It is defined to a 1 or more numeric.
	 * @param genNum the version number. It is defined to a more than 0 numeric.<br>
	 * @return the data encryption key.
	 * @throws IllegalArgumentException if objNum is 0 or a negative value.
	 *                               Or, if genNum is a negative value.
	 */
	private byte[] calculateDataEncryptionKey(int objNum, int genNum) {
		
		if(objNum <= NUMBER_0) {
			throw new IllegalArgumentException("objNum is negative.");
		}
		if(genNum < NUMBER_0) {
			throw new IllegalArgumentException("objNum is negative.");
		}
		// File key, then 3 object-number bytes, then 2 generation bytes; a 5-byte key gives a
		// 10-byte candidate.
		byte[] candidate = new byte[getEncryptionKey().length + OBJECT_NUMBER_ARRAY_LENGTH + GENERATION_NUMBER_ARRAY_LENGTH];
		byte num1 = 0;
		byte num2 = 0;
		byte[] objectNumberArray = new byte[OBJECT_NUMBER_ARRAY_LENGTH];
		byte[] generationNumberArray = new byte[GENERATION_NUMBER_ARRAY_LENGTH];
		int workObjNum = objNum;
		int workGenNum = genNum;
		
		// Bytes are stored low byte first; objNum 0x012345 gives 45 23 01, and bits above 24 are
		// dropped by the casts.
		num1 = (byte) workObjNum;
		num2 = (byte) (workObjNum >> LOGIC_SHIFT_8);
		
		objectNumberArray[ARRAY_INDEX_0] = num1;
		objectNumberArray[ARRAY_INDEX_1] = num2;
		
		num1 = (byte) (workObjNum >> LOGIC_SHIFT_16);
		
		objectNumberArray[ARRAY_INDEX_2] = num1;
		
		// genNum 0x0102 gives 02 01; bits above 16 are dropped.
		num1 = (byte) workGenNum;
		num2 = (byte) (workGenNum >> LOGIC_SHIFT_8);
		
		generationNumberArray[ARRAY_INDEX_0] = num1;
		generationNumberArray[ARRAY_INDEX_1] = num2;
		
		byte[] encKey = getEncryptionKey();
		
		//暗号鍵要素値とobject番号とgeneration番号をつなぐ。
		System.arraycopy(encKey, ARRAY_INDEX_0, candidate, ARRAY_INDEX_0, encKey.length);
		System.arraycopy(objectNumberArray, ARRAY_INDEX_0, candidate, encKey.length, objectNumberArray.length);
		System.arraycopy(generationNumberArray, ARRAY_INDEX_0, candidate, encKey.length + objectNumberArray.length, generationNumberArray.length);
		
		//ハッシュ計算
		byte[] hashResult = getEncryptStrategy().digest(candidate);
		byte[] result = null;
		//鍵は16バイトまで。
		if(candidate.length >= DATA_ENCRYPT_KEY_LENGTH_MAX)
		{
			result = new byte[DATA_ENCRYPT_KEY_LENGTH_MAX];
		}
		else
		{
			result = new byte[candidate.length];
		}
		// The digest must return at least result.length bytes, or arraycopy throws.
		System.arraycopy(hashResult, ARRAY_INDEX_0, result, ARRAY_INDEX_0, result.length);
		
		return result;
	}
	
	/** 
	 * Returns Structure of the PDF file. 
	 * @return PdfStructure 
	 */
	public PdfStructure getPdfStructure() {
		return pdfStructure;
	}

	/** 
	 * Returns the value which shows the permission for the document. 
	 * @return int
	 */
	public int getPermValue() {
		return permValue;
	}

	/**
	 * Returns whether the data length varies, as reported by the encryption strategy.
	 *
	 * @return the result of the encryption strategy.
	 */
	public boolean isVaryingDataLength() {
		return this.encryptStrategy.isVaryingDataLength();
	}
	
	/** 
	 * Returns the PasswordSecurity. 
	 * @return PasswordSecurity
	 */
	public PdPasswordSecurity getPasswordSecurity() {
		return security;
	}
	
	/**
	 * Processes the password.
	 *
	 * @param password the password.
	 * @return the processed password.
	 * @throws NullPointerException if the password is {@code null}.
	 */
	protected byte[] processPassword(String password) {
		
		if(password == null) {
			throw new NullPointerException("password can't be null.");
		}
		
		// The result is always exactly 32 bytes, whatever the password length.
		byte[] candidate = new byte[PASSWORD_PROCESSED_STR_LENGTH];
		
		// getBytes() uses the platform default charset, so a non-ASCII password can give different
		// bytes, and a different key, on another platform.
		byte[] binPass = password.getBytes();
		//trim
		if(binPass.length >= PASSWORD_PROCESSED_STR_LENGTH) {
			// The code after 32 Lang is truncated, and it is used for the data ahead of 32 octet while the length of the password character string is 32 octets or more.
			System.arraycopy(binPass,ARRAY_INDEX_0,candidate, ARRAY_INDEX_0 , candidate.length);
		} else {
			// When the length of the character string is less than 32 octets, the removed space part is made up of the first part of ENCRYPT_PADDING_STR_ARRAY and it is used as password.
			System.arraycopy(binPass,ARRAY_INDEX_0, candidate, ARRAY_INDEX_0, binPass.length);
			// A 5-byte password fills bytes 0 to 4 and takes the first 27 padding bytes for 5 to
			// 31; an empty password yields the padding array unchanged.
			System.arraycopy(ENCRYPT_PADDING_STR_ARRAY,ARRAY_INDEX_0, candidate, binPass.length, candidate.length - binPass.length);

		}
		
		return candidate;
	}
	public EncryptStrategy getEncryptStrategy() {
		return encryptStrategy;
	}
}
