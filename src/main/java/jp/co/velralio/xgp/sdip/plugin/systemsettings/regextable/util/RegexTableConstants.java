/*
 * Shared keys, codes and names for the regex table code, used by RegexTableUtil. The
 * TABLE_CONTENT_* strings are the map keys of one table row and fix the column order of exported
 * CSV lines. The directory names are joined into paths under the system data path. The CSV header
 * prefixes and version are checked when a CSV file is imported. The pairs of encoding display
 * names and inner values turn the header's charset into the name handed to the CSV reader.
 */
package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util;

public class RegexTableConstants {

    /** 正規表現テーブルコンポーネントID*/
    public static final String COMPONENT_ID = "plgssreg";
    
    /** テーブル構成項目 */
    public static final String REGEX_TABLE_TABLENAME = "name";                              // 正規表現テーブル名
    /**
     * Keys of the table's basic settings, such as its name, auto entry, default output, type and
     * location. Each one sits beside the Japanese label that it represents.
     */
    public static final String REGEX_TABLE_AUTOENTRY = "autoEntry";                  // 自動登録
    public static final String REGEX_TABLE_DEFAULT_OUT = "defaultOut";                 // デフォルト出力メソッド
    public static final String REGEX_TABLE_USING_TYPE = "type";                               // 利用形態
    public static final String REGEX_TABLE_LOCATION = "location";                           // 対象コンポーネント
    public static final String REGEX_TABLE_REGEX_CONT = "regexContent";                  // 正規表現テーブルファイル名
    public static final String REGEX_TABLE_INDEX = "index";                                          // 管理番号
    public static final String REGEX_TABLE_EXPORT_ENCODE = "encoding";                 //文字コード
    public static final String TABLE_LOCATION_USING_LOCATION = "USING_LOCATION";
    
    public static final String REGEX_TABLE_REGEX_TABLE = "regexTable";
    
	/** テーブル基本情報を保存するハッシュマップのキー */
	public static final int TABLE_BASIC_INFO_TYPE 			    = 0;
	
    /** テーブル中身情報を保存するハッシュマップのキー */
	public static final int TABLE_CONTENT_INFO_TYPE         = 1;
	
	/** コンボックス画面表示値タイプ */
	public static final int COMBOX_VALUE_TYPE_SHORTID 	    = 0;
	/**
	 * Selects which form of a resource a combo box shows: its short ID (0), its UUID (1) or its
	 * display name (2).
	 */
	public static final int COMBOX_VALUE_TYPE_UUID 	            = 1;
	public static final int COMBOX_VALUE_TYPE_DISPLAYNAME   = 2;
	
	/** 正規表現テーブルコンテンツ項目*/
    public static final String TABLE_CONTENT_IN                                                  = "COMPAREITEM";
    /**
     * Keys of each row map. Export writes them in this order: COMPAREITEM, OUTVAL, ISUSED,
     * PROFILEID. A row whose COMPAREITEM is empty is not exported, and import uses COMPAREITEM to
     * find a duplicate row.
     */
    public static final String TABLE_CONTENT_OUT                                                 = "OUTVAL";
    public static final String TABLE_CONTENT_USESTATUS                                  = "ISUSED";
    public static final String TABLE_CONTENT_PROFILEID                                   = "PROFILEID";
    
    /**
     * The codes are strings rather than ints, so they are compared with equals against values that
     * come from maps and CSV text.
     */
    public final static String TABLE_USING_TYPE_NORMAL                               = "0";
    public final static String TABLE_USING_TYPE_REGEX                                     = "1";
    
    /**
     * The import header's "#Filter Selection:" value must equal one of these codes exactly. Only
     * "0" (flow redirect) makes import load the profile and project lists.
     */
    public final static String TABLE_USING_LOCATION_FLOWREDIRECT                    = "0";  // 転送先
    public final static String TABLE_USING_LOCATION_REGEXROUTING                      = "1";  // 文字列解析
    
    public final static String TABLE_USING_AUTOENTRY_ENABLE                             = "1";    // 自動追加有効
    public final static String TABLE_USING_AUTOENTRY_DISABLE                             = "0";     // 自動追加無効
    
    /**
     * Internal values of ISUSED. Import turns the display value in a row into one of these codes
     * through ResourceConverter.
     */
    public final static String CONTENT_USESTATUS_USING                                            = "1";        // 使用中
    public final static String CONTENT_USESTATUS_NOTUSING                                    = "0";        // 未使用
    
    public final static String SELECTED_STATUS_OFF                                                    = "0";        // 選択しない
    public final static String SELECTED_STATUS_ON                                                         = "1";        //選択する
    
    
    /**
     * HOME_DIRECTORY is appended straight to the data path. Every other directory name is added
     * after a "/", and TableStore sits inside TableMng rather than inside the home directory.
     */
    public final static String HOME_DIRECTORY                                           = "RegexTable";       // ホームディレクトリ名称
    public final static String IMPORT_DIRECTORY                                       = "Import";       // Importディレクトリ名称
    public final static String EXPORT_DIRECTORY                                       = "Export";       // Exportディレクトリ名称
    public final static String BACKUP_DIRECTORY                                         = "Backup";       // Backupディレクトリ名称
    public final static String TABLE_DIRECTORY                                            = "TableMng";       // 正規表現テーブル保存ディレクトリ名称
    public final static String RESTORE_DIRECTORY                                        = "Restore";       // Restoreディレクトリ名称
    public final static String WORK_DIRECTORY                                             = "TempWorkDir";       // ワークディレクトリ名称
    public final static String TABLE_CONT_DIRECTORY                                   = "TableStore";       // 正規表現テーブル保存ディレクトリ配下内容ディレクトリ名称
    
    /** CSV HEADER */
    public final static String CSV_HEADER_LINE_1                                                = "#GlobalScan";
    /**
     * Each header line starts with its prefix, and the value follows on the same line. For example
     * "#Format Ver: 2" yields "2" once the prefix is removed and the rest is trimmed.
     */
    public final static String CSV_HEADER_LINE_2                                                = "#Filter Selection:";
    public final static String CSV_HEADER_LINE_3                                                = "#Format Ver:";
    public final static String CSV_HEADER_LINE_4                                                = "#Charset:";
    public final static int CSV_VERSION_2                                                                 = 2;
    public final static int CSV_LINE_COUNT                                                               = 4;
    
    // 文字コード
    public final static String ENCODE_DISNAME_UTF8                                                   = "UTF-8";
    public final static String ENCODE_INNERVAL_UTF8                                                  = "UTF-8";
    public final static String ENCODE_DISNAME_WINJIS                                                 = "Windows Shift-JIS";
    public final static String ENCODE_INNERVAL_WINJIS                                                = "MS932";
    public final static String ENCODE_DISNAME_JIS                                                      = "JIS";
    public final static String ENCODE_INNERVAL_JIS                                                      = "ISO2022JP";
    public final static String ENCODE_DISNAME_LATIN1                                                = "Latin-1";
    public final static String ENCODE_INNERVAL_LATIN1                                               = "ISO8859_1";
    
   public final static String  PROFILE_MISMATCH                                                     = "REGEX_TABLE_PROFILE_MISMATCHED";
   public final static String   NO_PROJECT                                                                   = "REGEX_TABLE_NO_PROJECT";
  
   public final static int MAX_TABLE_NAME_LENGTH                                                  = 128;
   public final static int MIN_TABLE_NAME_LENGTH                                                  = 1;
}
