/*
 * Stores a common key and its initialization vector, both taken from a parameter map under the
 * keys commonKey and initializeVector. The static getInitializeParameters decrypts both values
 * with the local private key into a new map. The constructor stores the values of whatever map it
 * receives as they are. Both methods reject a map that lacks either non-null entry by throwing
 * SDiPSecurityException.
 */
package jp.co.velralio.xgp.sdip.accessor.crypt;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.sdip.security.CryptUtilWrapper;
import jp.co.velralio.xgp.sdip.security.SDiPSecurityException;

/**
 * 暗号関連
 * 共通鍵
 */
public class CryptKeyInfo
{
	/**
	 * 機密性を保証する必要がある情報を暗号化してやり取りする場合に使用する、
	 * 共通鍵暗号方式の共通鍵
	 */
	public static final String COMMON_KEY = "commonKey";
	/**
	 * INITIALIZE VECTOR
	 */
	public static final String INITIALIZE_VECTOR = "initializeVector";

	/** 共通鍵 */
	private String commonKey = null;
	/** INITIALIZE VECTOR */
	private String initializeVector = null;

	/**
	 * Getter
	 * 
	 * @return String
	 */
	protected String getCommonKey()
	{
		return this.commonKey;
	}
	
	/**
	 * Getter
	 * 
	 * @return String
	 */
	protected String getInitializeVector()
	{
		return this.initializeVector;
	}

	/**
	 * INITIALIZE VECTOR、共通鍵が含まれるパラメータから復号化を行う。
	 */
	protected static Map getInitializeParameters(Map params) throws SDiPSecurityException
	{
		// Both keys must be present with non-null values. A null map, a missing key or a null
		// value each lead to the exception, never to a partial map.
		if (params != null && params.containsKey(COMMON_KEY) && params.get(COMMON_KEY) != null
				&& params.containsKey(INITIALIZE_VECTOR) && params.get(INITIALIZE_VECTOR) != null)
		{
			// The input map is not modified; only the decrypted values are put into this new map.
			Map ret = new HashMap();
			ret.put(COMMON_KEY, CryptUtilWrapper.decryptByLocalPrivateKey((String)params.get(COMMON_KEY)));
			ret.put(INITIALIZE_VECTOR, CryptUtilWrapper.decryptByLocalPrivateKey((String)params.get(INITIALIZE_VECTOR)));
			return ret;
		}
		else
		{
			throw new SDiPSecurityException();
		}
	}

	/**
	 * コンストラクタ
	 * 
	 * @param params パラメータ
	 */
	public CryptKeyInfo( Map params) throws SDiPSecurityException
	{
		// This is the same presence check as getInitializeParameters, but the values are stored
		// without decryption.
		if (params != null && params.containsKey(COMMON_KEY) && params.get(COMMON_KEY) != null
				&& params.containsKey(INITIALIZE_VECTOR) && params.get(INITIALIZE_VECTOR) != null)
		{
			this.commonKey = (String)params.get(COMMON_KEY);
			this.initializeVector = (String)params.get(INITIALIZE_VECTOR);
		}
		else
		{
			throw new SDiPSecurityException();
		}
	}
}
