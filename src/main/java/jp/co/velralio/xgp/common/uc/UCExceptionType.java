/*
 * Defines a closed set of numbered error kinds as shared constants, each registering itself by its
 * code in a static map when it is constructed. search maps an int code back to its constant and
 * falls back to UNKNOWN_ERROR when the code is not registered. readResolve routes deserialization
 * through search, so a deserialized value is the same instance as the constant. Registration
 * happens in the constructor, so INDEX must be initialized before the first constant is created;
 * its position above the constants guarantees this.
 */
package jp.co.velralio.xgp.common.uc;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UCExceptionType implements Serializable
{

	private static final long serialVersionUID = 1L;

	/** 属性 */

	/** 種議 */
	protected final int type;

	/** 種議Map */
	private static final Map INDEX = new HashMap();

	/** コンストラクタ */

	/**
	 * 当コンストラクタは使用不可とします。
	 * 
	 * @throws Exception
	 *             パラメータなし
	 */
	protected UCExceptionType() throws Exception
	{
		// Always throws, so no instance can be built without a code, and a subclass constructor
		// that reaches super() fails.
		throw new Exception("The exception name not specified.");
	}

	/**
	 * コンストラクタ
	 * 
	 * @param type
	 *            種議
	 */
	protected UCExceptionType(int type)
	{

		// The decimal string of the code becomes the INDEX key, so a second instance with the same
		// code replaces the earlier one in the map.
		this.type = type;

		// 種議を登録
		INDEX.put(String.valueOf(type), this);

	}

	// UnifedClient例外
	public static final UCExceptionType FATAL_ERROR = new UCExceptionType(0);

	public static final UCExceptionType UNKNOWN_ERROR = new UCExceptionType(1);

	public static final UCExceptionType UNEXPECTED_EXCEPTION = new UCExceptionType(
			2);

	public static final UCExceptionType SPECIFIED_APPLICATION_NOT_FOUND = new UCExceptionType(
			3);

	public static final UCExceptionType ACCESS_DENIED = new UCExceptionType(4);

	public static final UCExceptionType NOT_ENOUGH_MEMORY = new UCExceptionType(
			5);

	public static final UCExceptionType NOT_ENOUGH_DISK_SPACE = new UCExceptionType(
			6);

	public static final UCExceptionType SPECIFIED_FUNCTION_NOT_SUPPORTED = new UCExceptionType(
			7);

	public static final UCExceptionType SPECIFIED_METHOD_NOT_SUPPORTED = new UCExceptionType(
			8);

	public static final UCExceptionType INVALID_PARAMETER = new UCExceptionType(
			9);

	public static final UCExceptionType AUTHENTICATION_ERROR = new UCExceptionType(
			10);

	public static final UCExceptionType DSDK_ERROR = new UCExceptionType(11);

	public static final UCExceptionType SCANNER_SERVICE_ERROR = new UCExceptionType(
			12);

	public static final UCExceptionType FAX_SERVICE_ERROR = new UCExceptionType(
			13);

	public static final UCExceptionType IO_ERROR = new UCExceptionType(14);


	/**
	 * メソッド
	 */

	/** ゲッター／セッター */

	/**
	 * 種議を取得します。
	 * 
	 * @return 種議
	 */
	public int getType()
	{

		return type;

	}

	/**
	 * 特定の UCExceptionType オブジェクトをインデックスから検索します。
	 * 
	 * @param type
	 *            種議
	 * @return 該当する UCExceptionType オブジェクト（見つからない場合はUNKNOWN_ERROR）
	 */
	public static UCExceptionType search(int type)
	{

		// 該当する UCExceptionType オブジェクトを取得
		UCExceptionType found = (UCExceptionType) INDEX.get(String
				.valueOf(type));

		// 抽出エラーチェック
		if (found == null)
		{

			// 見つからない場合は、UNKNOWN_ERRORを返す
			return UNKNOWN_ERROR;
	
		}

		// 戻り値の生成
		return found;

	}

	/**
	 * A deserialized type resolves to the shared constant of its code, so identity comparisons
	 * keep working.
	 */
	protected Object readResolve()
	{

		// A code absent from INDEX deserializes as UNKNOWN_ERROR; for example, a stream holding
		// type 99 resolves to the constant with code 1.
		return search(type);

	}

}
