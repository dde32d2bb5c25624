package jp.co.velralio.dsdk.document.pdf.security;

import jp.co.velralio.dsdk.document.pdf.PdPasswordSecurity;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

/**
 * <p>
 * It is the password encrypter that is assumed to have been from ISO32000-1PDF 1.7 Password Crypt.Key lengths 128 bits.
 * </p>
 * <p>
 * PasswordEncryptor128 generates advance data to do cryptographic processing with key lengths 128 bits.
 * </p>
 */
public class PasswordEncryptor128 extends PasswordEncryptor {
	
	/** Constant value */
	
	/** Count of the MD5 process repetition of the OwnerValue */
	public static final int OWNER_VALUE_MD5_COUNT = 51;

	/** Start value of the encryption process repetition of the OwnerValue */
	public static final int ENCRYPT_COUNT_START = 1;
	
	/** End value of the encryption process repetition of the OwnerValue */
	public static final int ENCRYPT_COUNT_END = 20;
	
	/** Length of the array which piles up in order 32 octet of ENCRYPT_PADDING_STR_ARRAY and the FiledIDs in the array used for the MD5 processing of the U value */
	public static final int USER_VALUE_PADDING_STRING_ARRAY_LENGTH = 48;
	
	/** Length of the U value of the Encrypt Dictionary */
	public static final int USER_VALUE_ARRAY_LENGTH = 32;
	
	/**
	 * The zero bytes to add to the lower part of the U value (byte array which consists only of 0x00).<br>
	 */	
	public static final byte[] USER_VALUE_LOWER_16BYTE = new byte[]{(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
																	(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
																	(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
																	(byte) 0x00, (byte) 0x00};
	
	/**
	 * Constructor.
	 * @param pdfStructure the PDF file structure.
	 * @param security    the password security.
	 * @param encryptStrategy the encryption strategy. Set key length e.g. 40 bits/128 bits
	 * @param permValue   the value which shows the permission for the document.
	 */
	public PasswordEncryptor128(PdfStructure pdfStructure,
			PdPasswordSecurity security, 
			EncryptStrategy encryptStrategy,
			int permValue) {
		
		super(pdfStructure, security, encryptStrategy, permValue);
	}

	/**
	 * Builds the O value: a key is digested from the padded permission password, then the padded
	 * open password is encrypted 20 times with keys derived from it.
	 */
	protected byte[] calculateOwnerValue() {

		// The security object is acquired.
		PdPasswordSecurity security = getPasswordSecurity();
		
		// The open password is acquired.
		String openPassword = security.getOpenPassword();
		
		// The permission password is acquired.
		String permissionPassword = security.getPermissionPassword();
		
		byte[] resultByteArray = null;
		
		// A null or empty permission password falls back to the open password, so an O value can
		// still be made when only the open password is set.
		if((permissionPassword == null) || (permissionPassword.length() == 0)) {
			// The permission password is handled as a replacement in the open password only when not registered.
			permissionPassword = openPassword;
		}
		
		// l Permission password processing
		resultByteArray = processPassword(permissionPassword);
		
		// The MD5 process is repeated 51 times, each time using the previous result as input.
		for(int md5Count = 0 ;md5Count < OWNER_VALUE_MD5_COUNT; md5Count++){
			resultByteArray = getEncryptStrategy().digest(resultByteArray);
		}
		
		byte[] md5Result = new byte[16];
		
		//算出された先頭16バイトのみ使用する。
		System.arraycopy(resultByteArray,ARRAY_INDEX_0 ,md5Result ,ARRAY_INDEX_0, md5Result.length);
		
		// l User password processing
		byte[] userByteArray = processPassword(openPassword);
		
		// Round 0 uses md5Result unchanged and the loop below adds rounds 1 to 19, making 20
		// encryptions in all.
		getEncryptStrategy().setKey(md5Result);
		
		// The first loop behavior (md5Count = 0) is encrypted 20 times by the XOR of the result byte array obtained in the first 16 bytes and 0 which are obtained above and the input byte array.
		byte[] encryptResultBuffer = getEncryptStrategy().encrypt(userByteArray,userByteArray.length);
		
		for(int eCount = ENCRYPT_COUNT_START ;eCount < ENCRYPT_COUNT_END ; eCount++){
			
			// A fresh array each round leaves md5Result untouched, so every round key comes from
			// the same base key. For example, base byte 0xA5 in round 3 gives 0xA6.
			byte[] candidate = new byte[md5Result.length];
			
			for(int keyCnt = 0; keyCnt < md5Result.length; keyCnt++) {
				candidate[keyCnt] = (byte)(md5Result[keyCnt]^(byte)eCount);
			}
			
			getEncryptStrategy().setKey(candidate);
			encryptResultBuffer = getEncryptStrategy().encrypt(encryptResultBuffer,encryptResultBuffer.length);
		}
		
		return encryptResultBuffer;
	}
	/**
	 * The key depends on the O value read through getOwnerValue, so a change to either password
	 * changes the key.
	 */
	protected byte[] calculateEncryptionKey() {

		// The security object is acquired.
		PdPasswordSecurity security = getPasswordSecurity();
		
		// The open password is acquired.
		String openPassword = security.getOpenPassword();
		
		// l User password processing
		byte[] userByteArray = processPassword(openPassword);
		
		byte[] ownerValue = this.getOwnerValue();
		
		int permValue = this.getPermValue();
		
		byte[] permValueByteArray = new byte[PERMISSION_BYTE_ARRAY_LENGTH];
		
		// The permission value is laid out low byte first. With shifts of 8, 16 and 24, -3900
		// (0xFFFFF0C4) gives C4 F0 FF FF. Each cast keeps only the low 8 bits, so the
		// sign-extending >> has no effect.
		byte val1 = (byte)permValue;
		byte val2 = (byte)(permValue>>LOGIC_SHIFT_8);
		byte val3 = (byte)(permValue>>LOGIC_SHIFT_16);
		byte val4 = (byte)(permValue>>LOGIC_SHIFT_24);

		permValueByteArray[ARRAY_INDEX_0] = val1;
		permValueByteArray[ARRAY_INDEX_1] = val2;
		permValueByteArray[ARRAY_INDEX_2] = val3;
		permValueByteArray[ARRAY_INDEX_3] = val4;

		// The first ID of the file is acquired from the FileTrailer.
		byte[] fileIdArray = getPdfStructure().getFileTrailer().getFileIdentifiers().getFirstID();

		// The pieces are joined with no separators, and the digest depends on this order. A null
		// first ID fails here with NullPointerException.
		byte[] resultBlock = new byte[userByteArray.length+ownerValue.length+permValueByteArray.length + fileIdArray.length];
		
		// An array is piled up in order of the user password, Owner value, permission value, and Doc ID.
		System.arraycopy(userByteArray, ARRAY_INDEX_0,resultBlock,ARRAY_INDEX_0,userByteArray.length);
		System.arraycopy(ownerValue, ARRAY_INDEX_0,resultBlock,userByteArray.length,ownerValue.length);
		System.arraycopy(permValueByteArray, ARRAY_INDEX_0,resultBlock,userByteArray.length+ownerValue.length,permValueByteArray.length);
		System.arraycopy(fileIdArray, ARRAY_INDEX_0,resultBlock,userByteArray.length+ownerValue.length+permValueByteArray.length,fileIdArray.length);
		

		// The MD5 process is repeated 51 times.
		for(int md5Count = 0;md5Count<OWNER_VALUE_MD5_COUNT;md5Count++){
			resultBlock = getEncryptStrategy().digest(resultBlock);
		}
		// The first 16 octets are used as the key.
		byte[] result = new byte[16];
		
		// Only 16 bytes are kept, matching the 128 bits returned by getKeyLength.
		System.arraycopy(resultBlock, ARRAY_INDEX_0,result,ARRAY_INDEX_0,result.length);
		
		return result;
	}
	protected byte[] calculateUserValue() {

		// The encryption key is acquired.
		byte[] encryptionKey = this.getEncryptionKey();
		
		// The first ID of the file is acquired from the FileTrailer.
		byte[] fileIdArray = getPdfStructure().getFileTrailer().getFileIdentifiers().getFirstID();
		
		// The arrays which pile up in ENCRYPT_PADDING_STR_ARRAY of 32 octets and order of the FiledIDs of the PDF file
		// (32 octets plus the length of the file ID) are made.
		byte[] targetByte = new byte[ENCRYPT_PADDING_STR_ARRAY.length + fileIdArray.length];
		
		// The ENCRYPT_PADDING_STR_ARRAY is placed as the first 32 bytes.
		System.arraycopy(ENCRYPT_PADDING_STR_ARRAY, ARRAY_INDEX_0,targetByte,ARRAY_INDEX_0,ENCRYPT_PADDING_STR_ARRAY.length);
		
		// This array is added after the padding, from the 33rd octet.
		System.arraycopy(fileIdArray, ARRAY_INDEX_0,targetByte,ENCRYPT_PADDING_STR_ARRAY.length,fileIdArray.length);
		
		// The MD5 process is done by the array of the encryption object.
		byte[] resultByteArray = getEncryptStrategy().digest(targetByte);
		
		// The first encryption uses the encryption key as it is.
		getEncryptStrategy().setKey(encryptionKey);
		
		byte[] encryptResultBuffer = getEncryptStrategy().encrypt(resultByteArray,resultByteArray.length);
		
		// The first loop behavior ("for" syntax eCount = 0) is encrypted 20 times by the XOR of the result byte array obtained in the first 16 bytes and 0 and the input byte array.
		for(int eCount = ENCRYPT_COUNT_START ;eCount < ENCRYPT_COUNT_END ; eCount++){
			
			// The round keys follow the O value scheme: each key byte is XORed with the round
			// number 1 to 19, after a first round with the plain key.
			byte[] candidate = new byte[encryptionKey.length];
			
			for(int keyCnt = 0; keyCnt < encryptionKey.length; keyCnt++) {
				candidate[keyCnt] = (byte)(encryptionKey[keyCnt]^(byte)eCount);
			}
			
			getEncryptStrategy().setKey(candidate);
			encryptResultBuffer = getEncryptStrategy().encrypt(encryptResultBuffer,resultByteArray.length);
		}

		// The result is extended to 32 bytes, the rest being filled with zeros.
		byte[] resultValue = new byte[USER_VALUE_ARRAY_LENGTH];
		
		// The new array starts zero-filled, so every byte after the copied result is zero. The
		// result plus the appended bytes must fit in 32 bytes, or arraycopy throws.
		System.arraycopy(encryptResultBuffer, ARRAY_INDEX_0,resultValue,ARRAY_INDEX_0,encryptResultBuffer.length);
		System.arraycopy(PasswordEncryptor128.USER_VALUE_LOWER_16BYTE, ARRAY_INDEX_0,resultValue,encryptResultBuffer.length,PasswordEncryptor128.USER_VALUE_LOWER_16BYTE.length);
		
		return resultValue;
	}

	public int getKeyLength() {
		return 128;
	}
}
