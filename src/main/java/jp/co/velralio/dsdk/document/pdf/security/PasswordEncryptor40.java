package jp.co.velralio.dsdk.document.pdf.security;

import jp.co.velralio.dsdk.document.pdf.PdPasswordSecurity;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;

/**
 * <p>Password encrypter that is assumed to have been from ISO32000-1PDF 1.7 Password Crypt.Key lengths 40 bits.<br>This generates advance data to do cryptographic processing by key length 40 bits.
 */
public class PasswordEncryptor40 extends PasswordEncryptor {
	
	/**
	 * Constructor.
	 * @param pdfStructure the PDF file structure.
	 * @param security the password security.
	 * @param encryptStrategy the encryption strategy. Set key length e.g. 40 bits/128 bits
	 * @param permValue the value which shows the permission for the document.
	 */
	public PasswordEncryptor40(PdfStructure pdfStructure,
			PdPasswordSecurity security,
			EncryptStrategy encryptStrategy,
			int permValue) {
		
		super(pdfStructure, security, encryptStrategy, permValue);
	}

	/**
	 * Builds the owner value. The padded owner password is digested, or the open password is used
	 * when the owner password is null or empty. The first 5 bytes (40 bits) of that digest become
	 * the key that encrypts the padded open password.
	 */
	protected byte[] calculateOwnerValue() {
		// The security object is acquired.
		PdPasswordSecurity security = getPasswordSecurity();
		
		// The open password is acquired.
		String openPassword = security.getOpenPassword();
		
		// The permission password is acquired.
		String permissionPassword = security.getPermissionPassword();
		
		byte[] candidate = null;
		
		if((permissionPassword == null) || (permissionPassword.length() == 0)) {
			// The permission password is handled as a replacement in the open password only when not registered.
			// Permission password processing
			candidate = processPassword(openPassword);
		} else {
			// Permission password processing
			candidate = processPassword(permissionPassword);
		}
		
		// The digest of the candidate is calculated.
		byte[] hashResult = getEncryptStrategy().digest(candidate);
		
		//The array specifying an encryption key is generated.
		byte[] md5Result = new byte[5];
		
		//Only 5 bytes from the beginning are used as the key.
		System.arraycopy(hashResult, ARRAY_INDEX_0, md5Result, ARRAY_INDEX_0, md5Result.length);
		
		//User password processing
		byte[] opPassArray = processPassword(openPassword);
		
		//At 40, the setup of the EncryptKey is set to 5 bytes.
		getEncryptStrategy().setKey(md5Result);
		// The strategy keeps this owner key after the call, so any later encryption must set its
		// own key first, as calculateUserValue does.
		return getEncryptStrategy().encrypt(opPassArray,opPassArray.length);
	}

	/**
	 * Reads getOwnerValue, so the owner value must already exist when this runs. The key is the
	 * first 5 bytes of one digest over all four parts.
	 */
	protected byte[] calculateEncryptionKey() {
		
		// The security object is acquired.
		PdPasswordSecurity security = getPasswordSecurity();
		
		// The open password is acquired.
		String openPassword = security.getOpenPassword();
		
		//User password processing
		byte[] userByteArray = processPassword(openPassword);
		
		byte[] ownerValue = this.getOwnerValue();
		
		int permValue = this.getPermValue();
		
		byte[] permValueByteArray = new byte[PERMISSION_BYTE_ARRAY_LENGTH];
		
		// The permission value is written low byte first; for example -4 (0xFFFFFFFC) gives FC FF
		// FF FF. Each cast keeps only the low 8 bits, so the sign fill from >> does not matter.
		byte val1 = (byte)permValue;
		byte val2 = (byte)(permValue>>LOGIC_SHIFT_8);
		byte val3 = (byte)(permValue>>LOGIC_SHIFT_16);
		byte val4 = (byte)(permValue>>LOGIC_SHIFT_24);
		
		permValueByteArray[ARRAY_INDEX_0] = val1;
		permValueByteArray[ARRAY_INDEX_1] = val2;
		permValueByteArray[ARRAY_INDEX_2] = val3;
		permValueByteArray[ARRAY_INDEX_3] = val4;
		
		//The first ID of the file is acquired from the FileTrailer.
		byte[] fileIdArray = getPdfStructure().getFileTrailer().getFileIdentifiers().getFirstID();
		
		//Arrays are piled up in order of the User password, Owner value, permission value, and Doc ID.
		byte[] resultBlock = new byte[userByteArray.length+ownerValue.length+permValueByteArray.length+fileIdArray.length];
		
		// l User password processing
		System.arraycopy(userByteArray, ARRAY_INDEX_0,resultBlock,ARRAY_INDEX_0,userByteArray.length);
		// l OwnerValue
		System.arraycopy(ownerValue, ARRAY_INDEX_0,resultBlock,userByteArray.length,ownerValue.length);
		// l Permission value
		System.arraycopy(permValueByteArray, ARRAY_INDEX_0,resultBlock,userByteArray.length+ownerValue.length,permValueByteArray.length);
		// l Document ID
		System.arraycopy(fileIdArray, ARRAY_INDEX_0,resultBlock,userByteArray.length+ownerValue.length+permValueByteArray.length,fileIdArray.length);
		
		// The MD5 process is done by the array of the encryption object. Because encryption is 40 length.
		// Because an array of 16 bytes is returned, for 40 cases, it pulls ahead 5 bytes.
		byte[] hashResult = getEncryptStrategy().digest(resultBlock);
		
		byte[] result = new byte[5];
		
		System.arraycopy(hashResult, ARRAY_INDEX_0,result,ARRAY_INDEX_0,result.length);
		
		return result;
	}

	protected byte[] calculateUserValue() {

		// Replaces the key left by calculateOwnerValue with the 5-byte encryption key.
		this.getEncryptStrategy().setKey(this.getEncryptionKey());
		return this.getEncryptStrategy().encrypt(ENCRYPT_PADDING_STR_ARRAY,ENCRYPT_PADDING_STR_ARRAY.length);
	}
	public int getKeyLength() {
		return 40;
	}
}
