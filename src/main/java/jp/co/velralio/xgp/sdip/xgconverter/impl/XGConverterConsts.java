/*
 * Shared string constants for the converter: the path separator, the keys under which the caller's
 * parameter map supplies region, grades and major and minor versions, and file names. The nested
 * class groups the converters settings file name and its XML tag names.
 */
package jp.co.velralio.xgp.sdip.xgconverter.impl;

/**
 * XGConverter用の定数クラスです。
 */
public class XGConverterConsts {
	
	/** ディレクトリ区切り文字 */
	public static final String DIR_SEPERATOR = "/";
	
	/** コマンドパラメータキー(地域名) */
	public static final String REGION = "region";
	/** コマンドパラメータキー(変換先グレード名) */
	public static final String DEST_GRADE = "destGrade";
	/** コマンドパラメータキー(変換先バージョン名(Major)) */
	public static final String DEST_MAJOR_VERSION = "destMajorVersion";
	/** コマンドパラメータキー(変換先バージョン名(Minor)) */
	public static final String DEST_MINOR_VERSION = "destMinorVersion";
	/** コマンドパラメータキー(変換元グレード名) */
	public static final String SRC_GRADE = "srcGrade";
	/** コマンドパラメータキー(変換元バージョン名(Major)) */
	public static final String SRC_MAJOR_VERSION = "srcMajorVersion";
	/** コマンドパラメータキー(変換元バージョン名(Minor)) */
	public static final String SRC_MINOR_VERSION = "srcMinorVersion";
	
	/** UI言語設定ファイル名 */
	public static final String UILANGUAGE_FILE_NAME = "UILanguage.xml";
	
	/**
	 * 変換対象に関する設定ファイル関連の定数を持つクラスです。
	 */
	public abstract static class ConvertersSetting{
		/**
		 * The enclosing class is abstract, so this group is used through its static fields rather
		 * than through instances.
		 */
		public static String FILE_NAME = "ConvertersSetting.xml";
		// 変換対象の識別子グループ
		public static String TAG_Converters = "Converters";
		// 変換対象の識別子
		public static String TAG_Converter = "Converter";
		// 変換対象の識別子
		public static String TAG_Converter_Id = "Converter_Id";
		// 変換対象のクラスパス
		public static String TAG_Converter_Class = "Converter_Class";
	}
}
