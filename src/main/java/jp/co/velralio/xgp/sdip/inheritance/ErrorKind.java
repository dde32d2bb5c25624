/*
 * Defines the internal error kinds as a fixed set of constants, each built once when the class
 * initializes and registered by name in a static map. PresetLocator tags each PresetException with
 * one of these kinds. Inheritance compares them by identity (==) to decide whether to fall back to
 * a property's own values or convert the error to a public type.
 */
package jp.co.velralio.xgp.sdip.inheritance;

import java.util.HashMap;
import java.util.Map;

/**
 * 継承処理の内部エラー種別を表します。
 * 
 */
final class ErrorKind {

	/**
	 * エラー保持
	 */
	private static final Map kindsByName = new HashMap();

	/** ファイルが未設定 */
	public static final ErrorKind FILE_NOT_SET =
		new ErrorKind("FILE_NOT_SET");

	/** パラメータ不正 */
	public static final ErrorKind PARAMETER_ERROR =
		new ErrorKind("PARAMETER_ERROR");

	/** 対象ファイルが見つからない */
	public static final ErrorKind FILE_NOT_FOUND =
		new ErrorKind("FILE_NOT_FOUND");

	/** 存在しないアイテム */
	public static final ErrorKind ITEM_NOT_EXIST =
		new ErrorKind("ITEM_NOT_EXIST");

	/** システム入出力エラー */
	public static final ErrorKind IO_EXCEPTION =
		new ErrorKind("IO_EXCEPTION");

	/** 非実行権 */
	public static final ErrorKind NON_EXECUTABLE_OPERATION =
		new ErrorKind("NON_EXECUTABLE_OPERATION");

	/** 予期しないエラー */
	public static final ErrorKind UNEXPECTED =
		new ErrorKind("UNEXPECTED");

	/**
	 * コンストラクタ
	 * @param name エラーの種別
	 */
	private ErrorKind(String name) {
		// Registering from the constructor works because the map field is declared above the
		// constants, so it already exists when each constant is built.
		kindsByName.put(name, this);
	}
}
