/*
 * DES helpers for NTLM responses. DESL derives three DES keys from a 16-byte secret with setDESKey
 * and encrypts the same 8-byte block under each, writing 24 bytes. setDESKey spreads seven key
 * bytes over eight and calls setParity to fix each byte's low bit.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

class CryptUtil{

	public static void DESL(
		Cipher cipher,
		byte[] lm_str,
		byte[] key,
		byte[] result,
		int off
	) throws IllegalStateException,ShortBufferException,IllegalBlockSizeException,BadPaddingException,NoSuchAlgorithmException,NoSuchPaddingException,InvalidKeyException {

		// Key bytes 0-6, 8-14 and 16-17 receive lm_str bytes 0-6, 7-13 and 14-15, and the fresh
		// array leaves the rest zero, so lm_str needs at least 16 bytes and result needs room for
		// off+24.
		byte[] keyBytes = new byte[24];
		System.arraycopy(lm_str,0,keyBytes,0,7);
		System.arraycopy(lm_str,7,keyBytes,8,7);
		System.arraycopy(lm_str,14,keyBytes,16,2);

		setDESKey(keyBytes,0);
		setDESKey(keyBytes,8);
		setDESKey(keyBytes,16);

		SecretKeySpec skeySpec1 = new SecretKeySpec(keyBytes,0,8,"DES");
		SecretKeySpec skeySpec2 = new SecretKeySpec(keyBytes,8,8,"DES");
		SecretKeySpec skeySpec3 = new SecretKeySpec(keyBytes,16,8,"DES");

		// All three passes encrypt key bytes 0-7, so key must hold at least 8 bytes.
		cipher.init(Cipher.ENCRYPT_MODE,skeySpec1);
		cipher.doFinal(key,0,8,result,off);
		cipher.init(Cipher.ENCRYPT_MODE,skeySpec2);
		cipher.doFinal(key,0,8,result,off+8);
		cipher.init(Cipher.ENCRYPT_MODE,skeySpec3);
		cipher.doFinal(key,0,8,result,off+16);

	}

	public static void setDESKey(byte[] key) {
		key[7] = (byte)(key[6] << 1);
		key[6] = (byte)((key[5] << 2) | (( key[6] & 0xff) >>> 6));
		key[5] = (byte)((key[4] << 3) | (( key[5] & 0xff) >>> 5));
		key[4] = (byte)((key[3] << 4) | (( key[4] & 0xff) >>> 4));
		key[3] = (byte)((key[2] << 5) | (( key[3] & 0xff) >>> 3));
		key[2] = (byte)((key[1] << 6) | (( key[2] & 0xff) >>> 2));
		key[1] = (byte)((key[0] << 7) | (( key[1] & 0xff) >>> 1));
		CryptUtil.setParity(key,0,8);
	}

	public static void setDESKey(byte[] key,int index) {
		// Walks from the high byte down so each source byte is read before it is overwritten,
		// leaving seven key bits in the top of each output byte. Example: seven 0xFF bytes become
		// eight 0xFE bytes after parity.
		key[index+7] = (byte)(key[index+6] << 1);
		key[index+6] = (byte)((key[index+5] << 2) | (( key[index+6] & 0xff) >>> 6));
		key[index+5] = (byte)((key[index+4] << 3) | (( key[index+5] & 0xff) >>> 5));
		key[index+4] = (byte)((key[index+3] << 4) | (( key[index+4] & 0xff) >>> 4));
		key[index+3] = (byte)((key[index+2] << 5) | (( key[index+3] & 0xff) >>> 3));
		key[index+2] = (byte)((key[index+1] << 6) | (( key[index+2] & 0xff) >>> 2));
		key[index+1] = (byte)((key[index+0] << 7) | (( key[index+1] & 0xff) >>> 1));
		setParity(key,index,8);
	}

	/**
	 * Sets bit 0 so each byte has an odd number of one bits: the shifts fold bits 1-7 into bit 0,
	 * and an even count sets it. Example: 0x00 becomes 0x01, while 0xFE stays 0xFE.
	 */
	public static void setParity(byte[] bytes, int offset, int length) {
		for(int i=offset;i<offset+length;i++){
			byte b = bytes[i];
			b = (byte)((b >>> 7) ^
				 (b >>> 6) ^
				 (b >>> 5) ^
				 (b >>> 4) ^
				 (b >>> 3) ^
				 (b >>> 2) ^
				 (b >>> 1));
			boolean bit = (b & 0x01) == 0;
			if(bit){
				bytes[i] |= 0x01;
			} else {
				bytes[i] &= 0xFE;
			}
		}
	}
}
