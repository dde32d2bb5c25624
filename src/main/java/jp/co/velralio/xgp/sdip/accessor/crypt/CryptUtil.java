/*
 * Wraps CryptUtilWrapper's encrypt and decrypt calls around one CryptKeyInfo, so callers pass only
 * the data. The chosen constructor decides whether crypto is enabled. A non-empty map is decrypted
 * into a key and IV, while a null or empty map falls back to the key and IV for perpetuated data.
 * Any SDiPSecurityException during construction leaves the instance disabled. Each operation
 * checks _supportCrypt first, and when it is false or the input is null it returns a fixed
 * fallback value without calling CryptUtilWrapper. That fallback differs from method to method.
 */
package jp.co.velralio.xgp.sdip.accessor.crypt;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.sdip.security.CryptUtilWrapper;
import jp.co.velralio.xgp.sdip.security.SDiPSecurityException;
import jp.co.velralio.xgp.sdip.util.SystemLog;

/**
 * 暗号関連ユーティリティクラス
 */
public class CryptUtil
{
	/** 暗号関連情報 */
	private CryptKeyInfo keyInfo = null;
	/** サポートフラグ */
	protected boolean _supportCrypt = false;
	
	/**
	 * 暗号化/復号化を行わないコンストラクタ。
	 */
	public CryptUtil()
	{
		// In every constructor _supportCrypt becomes true only after keyInfo has been set. The
		// operations test it before calling keyInfo's getters.
		_supportCrypt = false;
	}

	/**
	 * 暗号化/復号化を行うためのコンストラクタ。
	 * 
	 * パラメータが渡された場合はその共通鍵・IVを復号して使用し、
	 * 渡されない場合は永続化データ用の共通鍵・IVを使用する。
	 * 失敗した場合は暗号化/復号化を使用不可とする。
	 * @param	params パラメータ
	 */
	public CryptUtil( Map params)
	{
		try
		{
			// Any map with at least one key takes the decrypt path. A non-empty map missing either
			// entry therefore throws and disables crypto; it does not fall back to the perpetuated
			// key.
			if (params != null && params.keySet().size() > 0)
			{
				// getInitializeParameters decrypts both entries with the local private key first,
				// so CryptKeyInfo ends up holding the decrypted key and IV.
				keyInfo = new CryptKeyInfo(CryptKeyInfo.getInitializeParameters(params));
				_supportCrypt = true;
			}

			// paramsが渡されない場合は永続化データの共通鍵で暗号化を行う。
			else
			{
				// The perpetuated-data key and IV are used as returned, with no decryption. If
				// either is null, the CryptKeyInfo constructor throws and the catch below disables
				// crypto.
				Map perpetuatedParams = new HashMap();
				perpetuatedParams.put(CryptKeyInfo.COMMON_KEY, getCommonKeyForPerpetuatedData());
				perpetuatedParams.put(CryptKeyInfo.INITIALIZE_VECTOR, getCommonKeyIVForPerpetuatedData());
				keyInfo = new CryptKeyInfo(perpetuatedParams);
				_supportCrypt = true;
			}
		}
		catch (SDiPSecurityException e)
		{
			// The constructor itself never throws. A failure only clears keyInfo and the flag, so
			// each later operation returns its fallback value.
			keyInfo = null;
			_supportCrypt = false;
			SystemLog.writeDebug("","sdipprsc", "CryptUtil", "CryptUtil()", 0, 0, "[Debug] Encrypt/Decrypt function is not supported.");
		}
	}

	/**
	 * 暗号化/復号化を行うためのコンストラクタ。
	 *
	 * 既に暗号連関のデータを利用して暗号化/復号化を行う場合に使用する。
	 *
	 * @param	keyInfo 暗号関連情報
	 */
	public CryptUtil( CryptKeyInfo keyInfo)
	{
		this.keyInfo = keyInfo;
		// A null keyInfo gives a disabled instance rather than an exception.
		if (this.keyInfo != null)
		{
			_supportCrypt = true;
		}
		else
		{
			_supportCrypt = false;
		}
	}

	/**
	 * Getter
	 * 
	 * @return CryptKeyInfo
	 */
	public CryptKeyInfo getCryptKeyInfo()
	{
		return this.keyInfo;
	}

	/**
	 * 機密性を保証する必要がある情報を、ローカル秘密鍵で復号化する。
	 *
	 * @param	encrypt ローカル公開鍵にて暗号化された文字列
	 * @return	String	復号後の文字列
	 * @throws SDiPSecurityException
	 */
	public String decryptByLocalPrivateKey(String encrypt) throws SDiPSecurityException
	{
		// This method uses the local private key held by CryptUtilWrapper, not keyInfo. It still
		// returns the input unchanged when crypto is disabled.
		if (encrypt == null || !_supportCrypt)
		{
			return encrypt;
		}

		return CryptUtilWrapper.decryptByLocalPrivateKey(encrypt);
	}

	/**
	 * 機密性を保証する必要がある情報を、シンクライアント共通鍵暗号方式の共通鍵で復号化する。
	 *
	 * @param	encrypt 共通鍵にて暗号化された文字列
	 * @return	String	復号後の文字列
	 * @throws SDiPSecurityException
	 */
	public String decryptByCommonKey(String encrypt) throws SDiPSecurityException
	{
		// When crypto is disabled the input string is returned as is, and null input returns null.
		if (encrypt == null || !_supportCrypt)
		{
			return encrypt;
		}
		return CryptUtilWrapper.decryptByCommonKey(keyInfo.getCommonKey(), keyInfo
				.getInitializeVector(), encrypt);
	}

	/**
	 * 共通鍵で暗号化された文字列配列を復号化する。
	 *
	 * @param	encrypt[] 共通鍵にて暗号化された文字列配列
	 * @return	String	復号後の文字列
	 * @throws SDiPSecurityException
	 */
	public String decryptByCommonKeyFromStringArray(String encrypt[])
			throws SDiPSecurityException
	{
		if (encrypt == null || !_supportCrypt)
		{
			// Unlike decryptByCommonKey, null input or disabled crypto yields an empty string, not
			// null.
			return "";
		}
		return CryptUtilWrapper.decryptByCommonKeyFromStringArray(keyInfo.getCommonKey(), keyInfo
				.getInitializeVector(), encrypt);
	}

	/**
	 * 共通鍵で暗号化された文字列をバイト配列に復号化する。
	 *
	 * @param	encrypt 共通鍵にて暗号化されたStringオブジェクト
	 * @return	byte	復号後のバイト配列
	 * @throws SDiPSecurityException
	 */
	public byte[] decryptByCommonKeyToBytes(String encrypt) throws SDiPSecurityException
	{
		if (encrypt == null || !_supportCrypt)
		{
			// The null-or-disabled case yields null here, not an empty array.
			return null;
		}
		return CryptUtilWrapper.decryptByCommonKeyToBytes(keyInfo.getCommonKey(), keyInfo
				.getInitializeVector(), encrypt);
	}

	/**
	 * 機密性を保証する必要がある情報を、シンクライアント共通鍵暗号方式の共通鍵で暗号化する。
	 *
	 * @param	contents	暗号化する文字列
	 * @return	String	暗号化された文字列
	 * @throws SDiPSecurityException
	 */
	public String encryptByCommonKey(String contents) throws SDiPSecurityException
	{
		if (contents == null || !_supportCrypt)
		{
			// Unlike the decrypt methods, the disabled case returns an empty string instead of
			// passing the input through.
			return "";
		}
		return CryptUtilWrapper.encryptByCommonKey(keyInfo.getCommonKey(), keyInfo
				.getInitializeVector(), contents);
	}

	/**
	 * 機密性を保証する必要がある情報を、シンクライアント共通鍵暗号方式の共通鍵で暗号化する。
	 *
	 * @param	contents	暗号化する文字列
	 * @return	String[]	暗号化された文字列配列
	 * @throws SDiPSecurityException
	 */
	public String[] encryptByCommonKeyToStringArray(String contents) throws SDiPSecurityException
	{
		if (contents == null || !_supportCrypt)
		{
			// A zero-length array marks the null-or-disabled case.
			return new String[0];
		}
		return CryptUtilWrapper.encryptByCommonKeyToStringArray(keyInfo.getCommonKey(), keyInfo
				.getInitializeVector(), contents);
	}

	/**
	 * 機密性を保証する必要がある情報を、シンクライアント共通鍵暗号方式の共通鍵で暗号化する。
	 *
	 * @param	contents	暗号化するバイト配列
	 * @return	String	暗号化された文字列
	 * @throws SDiPSecurityException
	 */
	public String encryptByCommonKeyFromBytes(byte[] contents) throws SDiPSecurityException
	{
		if (contents == null || !_supportCrypt)
		{
			// Both null input and disabled crypto return an empty string, the same as
			// encryptByCommonKey.
			return "";
		}
		return CryptUtilWrapper.encryptByCommonKeyFromBytes(keyInfo.getCommonKey(), keyInfo
				.getInitializeVector(), contents);
	}

	/**
	 * 永続化データを暗号化/復号化するためのキーを取得。
	 */
	public static String getCommonKeyForPerpetuatedData()
	{
		// Static so it can be used without an instance; the map constructor calls it for its
		// fallback key.
		return CryptUtilWrapper.getCommonKeyForPerpetuatedData();
	}

	/**
	 * 永続化データを暗号化/復号化するためのＩＶを取得。
	 */
	public static String getCommonKeyIVForPerpetuatedData()
	{
		return CryptUtilWrapper.getCommonKeyIVForPerpetuatedData();
	}
}
