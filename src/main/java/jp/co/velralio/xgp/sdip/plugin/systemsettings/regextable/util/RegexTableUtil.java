/*
 * Works out the regex table directories under the "xgp.dataPath" system property and creates each
 * one on first use. Also moves table rows between CSV files and lists of row maps. Export writes
 * one CSV line per row in the column order of the TABLE_CONTENT_* keys. Import first copies the
 * rows already present, then turns each CSV line into a row map through
 * RegexRoutingUtil.convertEntryMap. The stream form of import first calls checkImportCSVHeaders,
 * which marks the stream and resets it afterwards, so the data reader starts from the top again
 * and then skips any header lines it found. Every subdirectory getter calls
 * getRegexTableHomeDirectory first, so the home directory always exists before a child is created
 * under it.
 */
package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.csvutil.CsvLine;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.csvutil.CsvReader;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.csvutil.CsvWriter;

import org.apache.commons.lang.StringUtils;

/**
 * 概要: 正規表現テーブルUtilクラス
 * <p>
 * 詳細: 正規表現テーブルUtilクラス
 * <p>
 * 
 */
public class RegexTableUtil {

    /**
     * プロパティから、system.dataPathを取得する。
     * 
     * @return system.dataPath
     */
    public static String getSystemDataPath() {
        // Returns null when the property is not set. The value feeds every path built in this
        // class.
        return System.getProperty("xgp.dataPath");
    }
    
    /**
     * プロパティから、正規表現テーブルホームディレクトリ(絶対パス)を取得する。
     * データパス配下にディレクトリ名が付く。(RegexTable)
     * 存在しなければ、ディレクトリが作成される。
     * 
     * @return 正規表現テーブルホームディレクトリ(絶対パス)
     */
    public static String getRegexTableHomeDirectory() {
        String regexTableHomeDirectory = null;
        // システムデータパス
        String systemDataPath = getSystemDataPath();
        // 正規表現テーブルホームディレクトリ
        StringBuffer sbPath = new StringBuffer();
        sbPath.append(systemDataPath);
        // No separator is put between the data path and "RegexTable", so the property must end
        // with a separator. For example "/data/" gives "/data/RegexTable".
        sbPath.append(RegexTableConstants.HOME_DIRECTORY);
        regexTableHomeDirectory = sbPath.toString();
        // 正規表現テーブルフォルダ作成
        File homePathFolder = new File(regexTableHomeDirectory);
        if( !homePathFolder.exists() ) {
            // The result of mkdirs is ignored, so the path is returned even when the directory
            // could not be created.
            homePathFolder.mkdirs();
        }
        return regexTableHomeDirectory;
    }
    
    /**
     * プロパティから、正規表現テーブルImportディレクトリ(絶対パス)を取得する。
     * 正規表現テーブルのホームディレクトリ配下にディレクトリ名が付く。(Import)
     * 存在しなければ、ディレクトリが作成される。
     * 
     * @return 正規表現テーブルImportディレクトリ(絶対パス)
     */
    public static String getRegexTableImportDirectory() {
        String regexTableImportDirectory = null;
        // 正規表現テーブルホームディレクトリ
        String homeDirectory = getRegexTableHomeDirectory();
        // 正規表現テーブルImportディレクトリ
        StringBuffer sbPath = new StringBuffer();
        sbPath.append(homeDirectory);
        // The path is built as home + "/" + "Import". Because the home getter runs first, both
        // levels exist once this method returns.
        sbPath.append("/");
        sbPath.append(RegexTableConstants.IMPORT_DIRECTORY);
        regexTableImportDirectory = sbPath.toString();
        // 正規表現テーブルImportフォルダ作成
        File importPathFolder = new File(regexTableImportDirectory);
        if( !importPathFolder.exists() ) {
            importPathFolder.mkdirs();
        }
        return regexTableImportDirectory;
    }
    
    /**
     * プロパティから、正規表現テーブルExportディレクトリ(絶対パス)を取得する。
     * 正規表現テーブルのホームディレクトリ配下にディレクトリ名が付く。(Export)
     * 存在しなければ、ディレクトリが作成される。
     * 
     * @return 正規表現テーブルExportディレクトリ(絶対パス)
     */
    public static String getRegexTableExportDirectory() {
        String regexTableExportDirectory = null;
        // 正規表現テーブルホームディレクトリ
        String homeDirectory = getRegexTableHomeDirectory();
        // 正規表現テーブルExportディレクトリ
        StringBuffer sbPath = new StringBuffer();
        sbPath.append(homeDirectory);
        sbPath.append("/");
        sbPath.append(RegexTableConstants.EXPORT_DIRECTORY);
        regexTableExportDirectory = sbPath.toString();
        // 正規表現テーブルExportフォルダ作成
        File importPathFolder = new File(regexTableExportDirectory);
        if( !importPathFolder.exists() ) {
            importPathFolder.mkdirs();
        }
        return regexTableExportDirectory;
    }
    
    /**
     * プロパティから、正規表現テーブル管理ディレクトリディレクトリ(絶対パス)を取得する。
     * 正規表現テーブルのホームディレクトリ配下にディレクトリ名が付く。(TableMng)
     * 存在しなければ、ディレクトリが作成される。
     * 
     * @return 正規表現テーブル管理ディレクトリ(絶対パス)
     */
    public static String getRegexTableMngDirectory() {
        String regexTableMngDirectory = null;
        // 正規表現テーブルホームディレクトリ
        String homeDirectory = getRegexTableHomeDirectory();
        // 正規表現テーブル管理ディレクトリ
        StringBuffer sbPath = new StringBuffer();
        sbPath.append(homeDirectory);
        sbPath.append("/");
        sbPath.append(RegexTableConstants.TABLE_DIRECTORY);
        regexTableMngDirectory = sbPath.toString();
        // 正規表現テーブル管理フォルダ作成
        File mngPathFolder = new File(regexTableMngDirectory);
        if( !mngPathFolder.exists() ) {
            mngPathFolder.mkdirs();
        }
        return regexTableMngDirectory;
    }
    
    /**
     * プロパティの、正規表現テーブルXML設定ファイルフルパスを取得する。
     * @return 正規表現テーブル設定XMLファイルフルパス
     */
    public static String getRegexTableConfigXmlPath() {
        // 正規表現テーブル設定XMLファイルフルパス
        String xmlPath = null;
        // 正規表現テーブルホームディレクトリ
        String homeDirectory = getRegexTableHomeDirectory();
        StringBuffer xmlSb = new StringBuffer();
        xmlSb.append(homeDirectory);
        xmlSb.append("/");
        // Only the home directory is created on the way. Neither TableMng nor the XML file is
        // created, unlike in getRegexTableMngDirectory.
        xmlSb.append(RegexTableConstants.TABLE_DIRECTORY);
        xmlSb.append("/");
        xmlSb.append("regex-table-config.xml");
        xmlPath = xmlSb.toString();

        return xmlPath;
    }
    
    /**
     * プロパティから、正規表現テーブルWorkディレクトリ(絶対パス)を取得する。
     * 正規表現テーブルのホームディレクトリ配下にディレクトリ名が付く。(TempWorkDir)
     * 存在しなければ、ディレクトリが作成される。
     * 
     * @return 正規表現テーブルWorkディレクトリ(絶対パス)
     */
    public static String getRegexTableWorkDirectory() {
        String regexTableWorkDirectory = null;
        // 正規表現テーブルホームディレクトリ
        String homeDirectory = getRegexTableHomeDirectory();
        // 正規表現テーブルWorkディレクトリ
        StringBuffer sbPath = new StringBuffer();
        sbPath.append(homeDirectory);
        sbPath.append("/");
        sbPath.append(RegexTableConstants.WORK_DIRECTORY);
        regexTableWorkDirectory = sbPath.toString();
        // 正規表現テーブルWorkフォルダ作成
        File workPathFolder = new File(regexTableWorkDirectory);
        if( !workPathFolder.exists() ) {
            workPathFolder.mkdirs();
        }
        return regexTableWorkDirectory;
    }
    
    /**
     * プロパティから、正規表現テーブルBackupディレクトリ(絶対パス)を取得する。
     * 正規表現テーブルのホームディレクトリ配下にディレクトリ名が付く。(Backup)
     * 存在しなければ、ディレクトリが作成される。
     * 
     * @return 正規表現テーブルBackupディレクトリ(絶対パス)
     */
    public static String getRegexTableBackupDirectory() {
        String regexTableBackupDirectory = null;
        // 正規表現テーブルホームディレクトリ
        String homeDirectory = getRegexTableHomeDirectory();
        // 正規表現テーブルBackupディレクトリ
        StringBuffer sbPath = new StringBuffer();
        sbPath.append(homeDirectory);
        sbPath.append("/");
        sbPath.append(RegexTableConstants.BACKUP_DIRECTORY);
        regexTableBackupDirectory = sbPath.toString();
        // 正規表現テーブルBackupフォルダ作成
        File backupPathFolder = new File(regexTableBackupDirectory);
        if( !backupPathFolder.exists() ) {
            backupPathFolder.mkdirs();
        }
        return regexTableBackupDirectory;
    }
    
    /**
     * プロパティから、正規表現テーブルRestoreディレクトリ(絶対パス)を取得する。
     * 正規表現テーブルのホームディレクトリ配下にディレクトリ名が付く。(Restore)
     * 存在しなければ、ディレクトリが作成される。
     * 
     * @return 正規表現テーブルRestoreディレクトリ(絶対パス)
     */
    public static String getRegexTableRestoreDirectory() {
        String regexTableRestoreDirectory = null;
        // 正規表現テーブルホームディレクトリ
        String homeDirectory = getRegexTableHomeDirectory();
        // 正規表現テーブルRestoreディレクトリ
        StringBuffer sbPath = new StringBuffer();
        sbPath.append(homeDirectory);
        sbPath.append("/");
        sbPath.append(RegexTableConstants.RESTORE_DIRECTORY);
        regexTableRestoreDirectory = sbPath.toString();
        // 正規表現テーブルRestoreフォルダ作成
        File restorePathFolder = new File(regexTableRestoreDirectory);
        if( !restorePathFolder.exists() ) {
            restorePathFolder.mkdirs();
        }
        return regexTableRestoreDirectory;
    }
    
    /**
     * プロパティから、正規表現テーブルコンテンツディレクトリ(絶対パス)を取得する。
     * 正規表現テーブル管理用ディレクトリ配下にディレクトリ名が付く。(TableStore)
     * 存在しなければ、ディレクトリが作成される。
     * 
     * @return 正規表現テーブルコンテンツディレクトリ(絶対パス、末尾に"/"付き)
     */
    public static String getRegexTableContentDirectory() {
        String contentDirectory = null;
        // 正規表現テーブル管理用ディレクトリ
        String mngDirectory = getRegexTableMngDirectory();
        // 正規表現テーブルコンテンツディレクトリ
        StringBuffer sbPath = new StringBuffer();
        // Builds on getRegexTableMngDirectory, so the result is home/TableMng/TableStore, and all
        // three levels are created if missing.
        sbPath.append(mngDirectory);
        sbPath.append("/");
        sbPath.append(RegexTableConstants.TABLE_CONT_DIRECTORY);
        contentDirectory = sbPath.toString();
        // 正規表現テーブルコンテンツフォルダ作成
        File backupPathFolder = new File(contentDirectory);
        if( !backupPathFolder.exists() ) {
            backupPathFolder.mkdirs();
        }
        // 返却準備
        StringBuffer returnPath = new StringBuffer();
        returnPath.append(contentDirectory);
        // The trailing "/" lets callers append a file name directly. The directory is checked and
        // created without that slash.
        returnPath.append("/");
        
        return returnPath.toString();
    }
    
    /**
     * 指定ディレクトリ配下のテーブル中身の保存ディレクトリを取得する
     * 
     * @param tableStoreDir 正規表現テーブルの管理ディレクトリ
     * 
     * @return 正規表現テーブル中身の保存ディレクトリ 
     */
    public static String getRegexTableContentDirectory(String tableStoreDir) {
        String contentDirectory = null;
        // 正規表現テーブルコンテンツディレクトリ
        StringBuffer sbPath = new StringBuffer();
        // Works like the no-argument form, but under a directory the caller supplies. Because
        // mkdirs also creates missing parents, tableStoreDir itself is created when absent.
        sbPath.append(tableStoreDir);
        sbPath.append("/");
        sbPath.append(RegexTableConstants.TABLE_CONT_DIRECTORY);
        contentDirectory = sbPath.toString();
        // 正規表現テーブルコンテンツフォルダ作成
        File backupPathFolder = new File(contentDirectory);
        if( !backupPathFolder.exists() ) {
            backupPathFolder.mkdirs();
        }
        // 返却準備
        StringBuffer returnPath = new StringBuffer();
        returnPath.append(contentDirectory);
        returnPath.append("/");
        
        return returnPath.toString();
    }
    
    
    /**
     * 正規表現テーブルリストをCSVファイルにExportします
     * <p>
     * 
     * @param tableMap テーブルマップ
     * @param csvFilePath CSVファイルパス
     * @param distSettingName 配信設定名称
     * @param language 言語
     * @param encoding 文字コード
     * 
     * @return 成否
     */
    public static boolean executeExportListMap(List tableMap, String csvFilePath, 
            String distSettingName, String language, String encoding) {
        // The result stays true unless something is thrown inside the try. A null list or a blank
        // path returns false before any file is opened.
        boolean result = true;
        if(null == tableMap) return false;
        
        // CSVファイルパスチェック
        if( StringUtils.isBlank(csvFilePath) ) return false;
        
        // CSVライター生成
        CsvWriter writer = null;
        try {
            writer = new CsvWriter(csvFilePath, encoding);
            // The header written here carries version 2 and the language. Import reads this header
            // back through checkImportCSVHeaders.
            writer.addCsvHeaders(RegexTableConstants.CSV_VERSION_2, language);
            
            for(Iterator iterRecord = tableMap.iterator(); iterRecord.hasNext();) {
                // 変換用の行ハッシュ
                Map record = (Map)iterRecord.next();
                
                // 内部値に変換したハッシュ
                Map showMap = ResourceConverter.getInnerValueForTable(record, 
                    RegexTableConstants.TABLE_CONTENT_INFO_TYPE, distSettingName, language);
                
                if(null != showMap) {                 
                    // <COMPAREITEM>
                    String compareItem = (String)showMap.get(RegexTableConstants.TABLE_CONTENT_IN);
                    // A row without a compare item is dropped, while a missing OUTVAL, ISUSED or
                    // PROFILEID is written as an empty string. For example {COMPAREITEM:"a.*"}
                    // becomes the line a.*,,,.
                    if(null == compareItem  || compareItem.length() == 0) {
                        continue;
                    }
                    
                    // <OUTVAL>
                    String outVal = (String)showMap.get(RegexTableConstants.TABLE_CONTENT_OUT);
                    if(null == outVal) {
                        outVal = "";
                    }
                    
                    // <ISUSED>
                    String isUsed = (String)showMap.get(RegexTableConstants.TABLE_CONTENT_USESTATUS);
                    if(null == isUsed) {
                        isUsed = "";
                    }
                    
                    // <PROFILEID>
                    String profile = (String)showMap.get(RegexTableConstants.TABLE_CONTENT_PROFILEID);
                    if(null == profile) {
                        profile = "";
                    }
                    
                    // CSVライターに渡すデータリストを作成
                    // {<COMPAREITEM>,<OUTVAL>,<ISUSED>,<PROFIELEID>}
                    CsvLine csvLine = new CsvLine();
                    csvLine.addItem(compareItem); 
                    csvLine.addItem(outVal);
                    csvLine.addItem(isUsed);
                    csvLine.addItem(profile);
                    writer.addCsvRecord(csvLine);
                        
                }
            }
            
        } catch(Throwable t) {
            // Any Throwable, including a cast error from a bad element, is printed and logged with
            // code 56120006, and the method returns false.
            t.printStackTrace();
            result = false;
            SystemLogWrapper.failedOnlyWriteLog("",
                    RegexTableConstants.COMPONENT_ID,
                    56120006, "RegexTableUtil.java",
                    "executeExportListMap", t.getMessage());
            
        } 
        
        return result;

    }
    
    /**
     * 正規表現テーブルリストをCSVファイルにExportします
     * <p>
     * 
     * @param regexTableList 正規表現テーブルリスト
     * @param csvFilePath CSVファイルパス
     * @return 成否
     */
    public static boolean executeExportList(List regexTableList, String csvFilePath) {
        // This form writes no header and uses the writer's default encoding. Each element must be
        // a List of at least three Strings, and a shorter list throws IndexOutOfBoundsException,
        // which is caught and returns false.
        boolean result = true;
        if(null == regexTableList) return false;
        
        // CSVファイルパスチェック
        if( StringUtils.isBlank(csvFilePath) ) return false;
        
        // CSVライター生成
        CsvWriter writer = null;
        try {
            writer = new CsvWriter(csvFilePath);

            for(Iterator iterRecord = regexTableList.iterator(); iterRecord.hasNext();) {
                // 変換用の行ハッシュ
                // {"<COMPAREITEM>", "<OUTVAL>",  "<ISUSED>"}
                List recordList = (List) iterRecord.next();
                
                // <COMPAREITEM>
                String compareItem = (String) recordList.get(0);
                // <OUTVAL>
                String outVal = (String) recordList.get(1);
                // <ISUSED>
                String isUsed = (String) recordList.get(2);
                
                // CSVライターに渡すデータリストを作成
                // {<COMPAREITEM>,<OUTVAL>,<ISUSED>}
                CsvLine csvLine = new CsvLine();
                csvLine.addItem(compareItem); 
                csvLine.addItem(outVal);
                csvLine.addItem(isUsed);
                writer.addCsvRecord(csvLine);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } 
        
        return result;
    }
    
    /**
     * 正規表現テーブルファイルを正規表現テーブルに展開します
     * <p>
     * 
     * @param importFilePath Importファイルパス
     * @param beforeRegexTableList 既存正規表現テーブル
     * 
     * @return 正規表現テーブルList 
     */
    public static List executeImport(String importFilePath, List beforeRegexTableList) {
        // 正規表現テーブルのリスト
        List regexTableList = new ArrayList();
        // 従前の正規表現テーブルを展開する
        if(null != beforeRegexTableList) {
            // Copies the existing rows while dropping null entries. The row maps themselves are
            // shared with the caller's list.
            for(int i = 0; i < beforeRegexTableList.size();i++) {
                Map recordMap = (Map) beforeRegexTableList.get(i);
                if(null != recordMap) {
                    regexTableList.add(recordMap);
                }
            }
        }
        
        // 引数チェック
        if( StringUtils.isBlank(importFilePath) ) return regexTableList;
        
        // 読み込みリーダー
        CsvReader reader = new CsvReader();
        try {
            // CSVファイルロード
            reader.csvFileOpen(importFilePath);
       
            String csvStr = "";
            // 行読み込み
            while(null != (csvStr = reader.nextLine())) {
                // 展開した表ハッシュ
                Map regexMap = RegexRoutingUtil.convertEntryMap(csvStr);
                // CSVの照合項目
                String compareItem = (null == regexMap) ? null : (String)regexMap.get(RegexTableConstants.TABLE_CONTENT_IN);
                // Key重複の項目を削除
                removeDuplicatedItem(compareItem, regexTableList);
                // 正規表現テーブルリストを追記
                if(null != regexMap) {
                    // If convertEntryMap returns null, the row is skipped and reading continues.
                    regexTableList.add(regexMap);
                }             
            }  
        } catch(Exception e) {
            // An error stops reading, but the rows gathered so far are still returned.
            e.printStackTrace();
        } finally {
            reader.csvFileClose();
        }
        
        return regexTableList;
    }
    
    /**
     * 正規表現テーブルファイルを正規表現テーブルに展開します
     * <p>
     * 
     * @param importFileStream Importファイルストリーム
     * @param regexTableMapList  展開済み正規表現テーブルリスト
     * @param distSettingName  配信設定名称
     * @param useLocation 利用場所
     * 
     * @return 正規表現テーブルリスト
     * @throws PluginException 
     */
    public static List executeImport(InputStream importFileStream, 
            List regexTableMapList, String distSettingName, String useLocation) throws PluginException {
        // 正規表現テーブルリスト
        List regexTableList = new ArrayList();
        
        // プロジェクトマップ 
        // ALL_PROFILE：プロファイルリスト項目(プロファイル表示値、プロファイルUUID、プロファイルショートID)
        // ALL_ONEACTION_PROJECT：プロファイル表示値：プロジェクトリスト項目(プロジェクト表示値、プロジェクトUUID、プロジェクトショートID)
        Map projectMap = null;
        // プロファイル一覧
        List allProfileList = null;
        // プロファイルごとのプロジェクト一覧
        Map allProjectMap = null;
        // Profiles and projects are looked up only for the flow-redirect location "0". Otherwise
        // allProfileList and allProjectMap stay null when they are passed to
        // getDisplayNameForTable.
        if(RegexTableConstants.TABLE_USING_LOCATION_FLOWREDIRECT.equals(useLocation)) {
            // 全プロファイル一覧情報
            projectMap = getDistSettingAllInfo(distSettingName);
            // プロファイル一覧
            allProfileList = (List) projectMap.get("ALL_PROFILE");
            // プロジェクト一覧
            allProjectMap = (Map) projectMap.get("ALL_ONEACTION_PROJECT");
        }
        
        // 既存正規表現テーブルリストを展開する
        if(null != regexTableMapList) {
            for(int i = 0; i < regexTableMapList.size();i++) {
                Map recordMap = (Map) regexTableMapList.get(i);
                if(null != recordMap) {
                    
                    // The caller's row maps are changed in place. OUTVAL and PROFILEID display
                    // values are replaced by inner values before the row is converted back for
                    // display below.
                    if(RegexTableConstants.TABLE_USING_LOCATION_FLOWREDIRECT.equals(useLocation)) {
                        String projectUuid = null;
                        String inProfileUuid = null;
                        // プロジェクト情報の変更
                        String outVal = (String)recordMap.get(RegexTableConstants.TABLE_CONTENT_OUT);
                        // OUTVALにリソースIDを入れ替える
                        projectUuid = ResourceConverter.getInnerValFromDisplayVal(
                                ResourceConverter.RESOURCE_ID_TYPE_PROJECTID, 
                                outVal, 
                                distSettingName);
                        // 変更
                        recordMap.put(RegexTableConstants.TABLE_CONTENT_OUT, projectUuid);
                        
                        // プロファイル
                        String profile = (String)recordMap.get(RegexTableConstants.TABLE_CONTENT_PROFILEID);
                        // プロファイルの表示値をUUIDに変換
                        inProfileUuid = ResourceConverter.getInnerValFromDisplayVal(
                                ResourceConverter.RESOURCE_ID_TYPE_PROFILEID, 
                                profile, 
                                distSettingName);
                        // 変更
                        recordMap.put(RegexTableConstants.TABLE_CONTENT_PROFILEID, inProfileUuid);
                    }
                    
                    // 使用状態の表示値を内部値に変換
                    String status = (String)recordMap.get(RegexTableConstants.TABLE_CONTENT_USESTATUS);
                    // The ISUSED value is converted for every location, not only for flow
                    // redirect.
                    String uuid = ResourceConverter.getInnerValFromDisplayVal(
                            ResourceConverter.RESOURCE_ID_TYPE_USING_STATUS, 
                            status, 
                            distSettingName);
                    recordMap.put(RegexTableConstants.TABLE_CONTENT_USESTATUS, uuid);
                    
                    // 変換後のマップ
                    Map afterMap = ResourceConverter.getDisplayNameForTable(
                            recordMap, RegexTableConstants.TABLE_CONTENT_INFO_TYPE,
                            distSettingName,
                            useLocation,
                            allProfileList,
                            allProjectMap);
                    
                    // A row whose conversion yields null or an empty map is left out of the
                    // result.
                    if(null != afterMap && 0 < afterMap.size()) {
                        regexTableList.add(afterMap);
                    }
                }
            }
        }
        

        
        // インポート処理
        if(null == importFileStream) {
            // When there is no stream, the result holds only the converted existing rows.
            return regexTableList;
        }  
        
        // CSV種別
        String fileEncoding = checkImportCSVHeaders(importFileStream, useLocation);   
        // 読み込みリーダー
        CsvReader reader = new CsvReader(fileEncoding);
        try {
            // CSVファイルロード
            reader.csvFileOpen(importFileStream);
            
            // ヘッダForm
            if(null != fileEncoding) {
                // ヘッダ分をスキップ
                reader.skipCsvHeaders(RegexTableConstants.CSV_VERSION_2);
            }
            
            String csvStr = null;
            // 行読み込み
            while(null != (csvStr = reader.nextLine())) {
                
                // CSV行からルーティングマップを生成
                Map regexMap = RegexRoutingUtil.convertEntryMap(csvStr);
                // Unlike the path form, this loop does not remove duplicates. A CSV row whose
                // COMPAREITEM matches an existing row is added next to it.
                if(null == regexMap || 0 == regexMap.size()) {
                    continue;
                } 
                // 項目の表示値を変換した後のマップ
                Map afterMap = ResourceConverter.getDisplayNameForTable(
                        regexMap, 
                        RegexTableConstants.TABLE_CONTENT_INFO_TYPE,
                        distSettingName,
                        useLocation,
                        allProfileList,
                        allProjectMap);
                    
                if(null != afterMap && 0 < afterMap.size()) {
                    // 正規表現テーブルリストに追加
                    regexTableList.add(afterMap);
                }                                  
            }
        } catch(Throwable t) {            
            // Read or conversion errors are logged with code 56120006 and not rethrown, so the
            // rows read so far are returned.
            SystemLogWrapper.failedOnlyWriteLog("",
                    RegexTableConstants.COMPONENT_ID,
                    56120006, "RegexTableUtil.java",
                    "executeImport", t.getMessage());
        } finally {
            reader.csvFileClose();
        }
        
        return regexTableList;
    }
    
    /**
     * 既存途中の照合項目を削除します
     * <p>
     * 
     * @param compareItem 照合項目
     * @param beforeRegexTableList 既存途中
     * @return 照合項目と既存途中が共に有効であればtrue
     */
    public static boolean removeDuplicatedItem(String compareItem, 
            List beforeRegexTableList) {
        
        // Returns false and changes nothing when the key is blank or the list is null. Otherwise
        // it returns true, even when no row matched.
        if(StringUtils.isBlank(compareItem)) return false;
        if(null == beforeRegexTableList) return false;
        
        // 既存途中から削除する項目番号
        int deleteNum = -1;
        for(int i = 0; i < beforeRegexTableList.size(); i++) {
            Map recordMap = (Map) beforeRegexTableList.get(i);
            if(null != recordMap) {
                // 照合項目
                String existComapreItem = (String) recordMap.get(RegexTableConstants.TABLE_CONTENT_IN);
                // Only the first matching row is removed. Rows whose compare item is blank never
                // match.
                if (StringUtils.isNotBlank(existComapreItem) && compareItem.equals(existComapreItem)) {
                    deleteNum = i;
                    break;
                }
            }
        }
        
        if(-1 != deleteNum) {
            beforeRegexTableList.remove(deleteNum);
        }
        
        return true;
    }
    
    /**
     * 配信設定の全情報を取得
     * <p>
     * 
     * @param distSettingName 配信設定名
     * 
     * @return HashMap ALL_PROFILE：プロファイルリスト（プロファイル表示値、プロファイルUUID、ショートID）；
     * ALL_ONEACTION_PROJECT：（プロファイル表示値、プロジェクトリスト（表示値、UUID，ショートID））
     */
    public static Map getDistSettingAllInfo(String distSettingName) {
        // Takes element 0 of each profile entry as its display name and lists that profile's
        // projects under that name. If no profiles are found, ALL_PROFILE holds the list as it
        // came back (null or empty) and ALL_ONEACTION_PROJECT holds an empty map.
        Map allInfoMap = new HashMap();
        List profileList = null;
        Map projectMap = new HashMap();
        
        // プロファイルリスト項目(表示値、UUID、ショートID)
        profileList = ResourceConverter.getAllDisplayNameListOfDistSetting(
                DistSettingConsts.ItemType.PROFILE, 
                null, 
                distSettingName, 
                null);
        
        // プロファイルリストを取得
        if(null != profileList && 0 != profileList.size()) {
            for(int i = 0; i < profileList.size(); i++) {
                // プロファイル情報
                List tempInfo = (List) profileList.get(i);
                
                // プロジェクトリスト項目(表示値、UUID、ショートID)
                String profileDisplayName = (String)tempInfo.get(0);
                List profileOneactionList = ResourceConverter.getAllDisplayNameListOfDistSetting(
                        DistSettingConsts.ItemType.PROJECT, 
                        profileDisplayName, 
                        distSettingName, 
                        null);
                projectMap.put(profileDisplayName, profileOneactionList);
            }
        }
        
        // マップに追加
        allInfoMap.put("ALL_PROFILE", profileList);
        allInfoMap.put("ALL_ONEACTION_PROJECT", projectMap);
        
        return allInfoMap;
    }
    
    /**
     * 正規表現テーブル設定XMLを検証します
     * 
     * @param tableMngDir 正規表現テーブル管理ディレクトリ
     * @return 検証成否
     */
    public static boolean validateTableConfigXml(String tableMngDir) {
        boolean result = true;
        // xml-parser部品ラッパー
        XmlParserWrapper xmlParser = null;
        try {
            // There are two stages, and a failure in either logs code 56120006 and returns false.
            // If construction fails, readElement is not attempted.
            xmlParser = new XmlParserWrapper(tableMngDir);
        } catch(Throwable t) {
            result = false;
            SystemLogWrapper.failedOnlyWriteLog("",
                    RegexTableConstants.COMPONENT_ID,
                    56120006, "RegexTableUtil.java",
                    "validateTableConfigXml", t.getMessage());
        }
        if(null == xmlParser) {
            return result;
        }
        
        try {
            xmlParser.readElement();
        } catch(Throwable t) {
            result = false;
            SystemLogWrapper.failedOnlyWriteLog("",
                    RegexTableConstants.COMPONENT_ID,
                    56120006, "RegexTableUtil.java",
                    "validateTableConfigXml", t.getMessage());
        } finally {
            // destroy runs whenever the parser was built, whether or not readElement succeeded.
            xmlParser.destroy();
        }
        return result;
    }
    
    /**
     * 正規表現テーブルインポートCSVヘッダーをチェックします
     * 1行目～4行目.
     * 1行目：#GlobalScan
     * 2行目：#Filter Selection:  VALUE
     * 3行目：#Format Ver: 
     * 4行目：#Charset: 
     * 
     * @param importFileStream　インポートCSVファイルストリーム
     * @param useLocation 利用場所
     * @return String CSV文字コード（ヘッダがなければnull）
     * @throws PluginException
     */
    public static String checkImportCSVHeaders(InputStream importFileStream, String useLocation) 
            throws PluginException {
        // CSV文字コード
        String charSet = RegexTableConstants.ENCODE_INNERVAL_UTF8;
        
        // The charset defaults to UTF-8. It is returned unchanged when a header has no errors
        // other than a non-PluginException, which is logged.
        CsvReader csvReader = new CsvReader();
        try {
            // マーク
            importFileStream.mark(0);
            // Importファイルを開く
            csvReader.csvFileOpen(importFileStream);

            // 1行目
            String csvLine = csvReader.nextLine();
            // 空白行
            boolean isSpaceLine = false;
            // Skips leading blank lines. If the file is empty or holds only blank lines, null is
            // returned, and finally still resets the stream.
            while((null != csvLine) && (!StringUtils.isNotBlank(csvLine))) {
                isSpaceLine = true;
                csvLine = csvReader.nextLine();
            }
            
            if(null == csvLine) {
                return null;
            }
            
            // Trim
            csvLine = csvLine.trim();

            // Trailing commas are removed so that a line such as "#GlobalScan,,," still counts as
            // the header. Blank lines before data with no header are allowed, but blank lines
            // before a header throw error 56120009.
            if(RegexTableConstants.CSV_HEADER_LINE_1.equals(trimTrailingCommas(csvLine))) {
                // 空白行はエラー
                if(isSpaceLine) {
                    throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA, 
                            RegexTableConstants.COMPONENT_ID, 
                            56120009, 0,
                            "Please delete blank rows before Csv headers.");
                }
                // 2行目
                csvLine = csvReader.nextLine();
                csvLine = trimTrailingCommas(csvLine);
                String filterSelection = null;
                filterSelection = extractHeaderValue(csvLine,
                        RegexTableConstants.CSV_HEADER_LINE_2, "Line 2 in CSV Header is incorrect");
                // The filter selection must equal useLocation exactly. For example "#Filter
                // Selection: 0" passes only when useLocation is "0".
                if(useLocation.equals(filterSelection)) {
                    // パス
                } else {
                    throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA, 
                            RegexTableConstants.COMPONENT_ID, 
                            56120011, 0,
                            "Filter Selection is incorrect");
                }
                
                // 3行目
                csvLine = csvReader.nextLine();
                csvLine = trimTrailingCommas(csvLine);
                String csvVerStr = null;
                csvVerStr = extractHeaderValue(csvLine, 
                        RegexTableConstants.CSV_HEADER_LINE_3, "Line 3 in CSV Header is incorrect");
                if(String.valueOf(RegexTableConstants.CSV_VERSION_2).equals(csvVerStr)) {
                    // パス
                } else {
                    throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA, 
                            RegexTableConstants.COMPONENT_ID, 
                            56120012, 0,
                            "CSV Version is incorrect");
                }
                
                // 4行目
                csvLine = csvReader.nextLine();
                csvLine = trimTrailingCommas(csvLine);
                String encoding = null;
                encoding = extractHeaderValue(csvLine,
                        RegexTableConstants.CSV_HEADER_LINE_4, 
                        "Line 4 in CSV Header is incorrect");

                // The display name is matched without regard to case. For example "windows
                // shift-jis" maps to "MS932".
                if(isXGSupportedEncoding(encoding)) {
                    charSet = getInnerValueOfSupportedEncoding(encoding); 
                } else {
                   throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA, 
                           RegexTableConstants.COMPONENT_ID, 
                           56120013, 0,
                           "The specified CharSet is not supported.");
                }

            } else {
                // ヘッダがなければ、CSVファイルの第一行からデータ展開
                return null;
            }          
            
        } catch(PluginException e) {
            // Header errors propagate to the caller. Any other Throwable is logged, and the UTF-8
            // default is returned, so the caller still skips header lines.
            throw e;
        } catch (Throwable t) {
            SystemLogWrapper.failedOnlyWriteLog("",
                    RegexTableConstants.COMPONENT_ID,
                    56120006, "RegexTableUtil.java",
                    "checkImportCSVHeaders", t.getMessage());
        } finally {
            // リセット
            try {
                // An IOException from reset, such as one from a stream that does not support mark,
                // is ignored.
                importFileStream.reset();
            } catch (IOException e) {
            }
            csvReader.csvFileClose();
        }
        return charSet;
    }

    /**
     * 行末のカンマを除去する
     * 
     * @param line 対象行
     * @return 行末のカンマを除去した文字列
     */
    private static String trimTrailingCommas(final String line) {
        if (null == line) {
            return null;
        }
        String result = line;
        // Removes every trailing comma. For example "a,b,," becomes "a,b", and ",,," becomes "".
        while (result.endsWith(",")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
    
    /**
     * 文字コードXGPでてサポートするかどうかのチェック
     * 
     * @param encoding
     * @return
     */
    public static boolean isXGSupportedEncoding(String encoding) {
        boolean result = false;
        // A null encoding gives false, because equalsIgnoreCase returns false for null. Only the
        // four display names are accepted.
        if (RegexTableConstants.ENCODE_DISNAME_UTF8.equalsIgnoreCase(encoding)
                || RegexTableConstants.ENCODE_DISNAME_WINJIS
                        .equalsIgnoreCase(encoding)
                || RegexTableConstants.ENCODE_DISNAME_JIS
                        .equalsIgnoreCase(encoding)
                || RegexTableConstants.ENCODE_DISNAME_LATIN1
                        .equalsIgnoreCase(encoding)) {
            result = true;
        }

        return result;
    }
    /**
     * 文字コードXGPで対応するJavaの値を取得する.
     * 
     * @param encoding
     *            CSVヘッダで記載している文字コード
     * @return
     */
    public static String getInnerValueOfSupportedEncoding(String encoding) {
        // An unknown name falls back to UTF-8, so callers check isXGSupportedEncoding first when
        // an unknown name must be rejected.
        String charSet = RegexTableConstants.ENCODE_INNERVAL_UTF8;
        if (RegexTableConstants.ENCODE_DISNAME_UTF8
                .equalsIgnoreCase(encoding)) {
            charSet = RegexTableConstants.ENCODE_INNERVAL_UTF8;
        }
        else if (RegexTableConstants.ENCODE_DISNAME_WINJIS
                .equalsIgnoreCase(encoding)) {
            charSet = RegexTableConstants.ENCODE_INNERVAL_WINJIS;
        }
        else if (RegexTableConstants.ENCODE_DISNAME_JIS
                .equalsIgnoreCase(encoding)) {
            charSet = RegexTableConstants.ENCODE_INNERVAL_JIS;
        }
        else if (RegexTableConstants.ENCODE_DISNAME_LATIN1
                .equalsIgnoreCase(encoding)) {
            charSet = RegexTableConstants.ENCODE_INNERVAL_LATIN1;
        }

        return charSet;
    }
    
    /**
     * CSV HEADERの値を取得する
     * 
     * @param line
     * @param prefix
     * @param msg
     * @return
     * @throws PluginException
     */
    private static String extractHeaderValue(final String line,
            final String prefix, final String msg) throws PluginException {
        // A blank line, a missing prefix and an empty value all throw code 56120010 with the
        // caller's message.
        if (StringUtils.isBlank(line)) {
            throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA,
                    RegexTableConstants.COMPONENT_ID,
                    56120010, 0,
                    msg);
        }

        String trimed = line.trim();
        if (!trimed.startsWith(prefix)) {
            throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA,
                    RegexTableConstants.COMPONENT_ID,
                    56120010, 0,
                    msg);
        }

        // The line is trimmed before the prefix check, so leading spaces are allowed. For example
        // " #Charset: JIS " yields "JIS".
        String value = trimed.substring(prefix.length());
        if (StringUtils.isBlank(value)) {
            throw new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA,
                    RegexTableConstants.COMPONENT_ID,
                    56120010, 0,
                    msg);
        }

        return value.trim();
    }
}
