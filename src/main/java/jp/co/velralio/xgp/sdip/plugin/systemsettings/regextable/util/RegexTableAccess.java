/*
 * Wraps a table manager and one selected regex replacement table for routing. initialize builds
 * the manager from a directory, setRegexRoutingParam picks the table and the document properties
 * from a parameter map, and the lookup methods then read the target property from a document,
 * resolve the profile's short ID, search the table on the trimmed value and may auto-register
 * unmatched values. Calls must follow that order, since lookups return null while no table is
 * selected. The manager, table and routing settings are mutable instance state with no
 * synchronization. Import, export and listing go through the same manager and table.
 */
package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.distsetting.DistSettingConsts;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.csvutil.CsvReader;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.RegexTable;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.RegexTableManager;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.TableManager;

import org.apache.commons.lang.StringUtils;
import org.apache.oro.text.regex.Perl5Compiler;

/**
 * 正規表現テーブルを操作するアクセスクラス。
 * 
 */
public class RegexTableAccess
{
    /** ルーティングに使用するテーブル名. */
    private String tableName = null;
    /** コンポーネントドキュメントプロパティ. */
    private String targetProperty = null;
    /** アンマッチタイプ. */
    private String unmatchMode = RegexRoutingConstants.UNMATCH_MODE_ERROR_SUCCESS;
    /** 正規表現ルーティング結果格納プロパティ. */
    private String outputProperty = null;
    /** テーブルマネージャのインスタンス. */
    private TableManager tableManager = null;
    /** 正規表現テーブルのインスタンス. */
    private RegexTable table = null;
    
    /**
     * Directory used in place of the real table store when testMode is set; the default is the
     * test resource folder relative to the working directory.
     */
    private String resourceDir = "src/test/resources/" ;
    /**
     * When true, initialize() reads tables from resourceDir instead of asking RegexTableUtil for
     * the management directory.
     */
    private boolean testMode = false;
    
    /**
     * コンストラクタ.
     */
    public RegexTableAccess()
    {
        // ユニットテストで使用するコンストラクタ
    }
    /**
     * コンストラクタ.
     * @param testModeIn テストモードの場合true
     */
    public RegexTableAccess(boolean  testModeIn)
    {
        // ユニットテストで使用するコンストラクタ
        testMode = testModeIn ;
    }
    /**
     * Test constructor that also replaces the resource directory used while testMode is true.
     */
    public RegexTableAccess(boolean  testModeIn,
                            String   resourceDirIn )
    {
        // ユニットテストで使用するコンストラクタ
        testMode    = testModeIn ;
        resourceDir = resourceDirIn ;
    }

    /**
     * テーブルマネージャを取得する。
     * @return テーブルマネージャ
     */
    public TableManager getTableManager()
    {
        return tableManager;
    }
    
    /**
     * テーブルマネージャを生成、初期化する。<br>
     * 正規表現変換テーブルはテーブル保存先ディレクトリを指定し、
     * テーブル情報を読み込む。
     * @return true:成功/false:失敗
     */
    public boolean initialize()
    {
        String tableStorePath = null ;
        // In test mode the configured resource directory is used; otherwise the path comes from
        // RegexTableUtil, and any error there is printed and leaves the path null.
        if ( testMode )
        {
            // テストプログラムで使用
            tableStorePath = resourceDir ;
        }
        else
        {
            try
            {
                // 実機動作に使用
                tableStorePath = RegexTableUtil.getRegexTableMngDirectory();
            }
            catch( Throwable e)
            {
                e.printStackTrace();
            }
        }
        
        // A null or blank path stops here with false, before any manager is created.
        if (StringUtils.isBlank(tableStorePath))
        {
            System.out.println("Can not get TableStore Path.");
            return false;
        }
        return initialize(tableStorePath);
    }

    /**
     * テーブルマネージャを生成、初期化する。<br>
     * 正規表現変換テーブルはテーブル保存先ディレクトリを指定し、
     * テーブル情報を読み込む。
     * @param directory 正規表現テーブル保存先ディレクトリ
     * @return true:成功/false:失敗
     */
    public boolean initialize(String directory)
    {
        boolean paramOk = true;
        // The manager is created only once and then reused, so a later call re-initializes the
        // same manager with the new directory.
        if (null == this.tableManager)
        {
            this.tableManager = new RegexTableManager();
        }
        
        try
        {
            this.tableManager.initialize(directory);
        }
        catch (Throwable e)
        {
            paramOk = false;
            // On any failure the manager is dropped, so setRegexRoutingParam then fails and the
            // listing methods return empty results until a later initialize succeeds.
            this.tableManager = null;
            // 失敗ログ(56120006)を出力する。
            SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006, "RegexTableAccess.java", "initialize", e.getMessage());
        }
        return paramOk;
    }
    
    /**
     * 正規表現ルーティングに必要なパラメータをセットする。
     * @param params DisributionMapから取得したパラメータ
     * @return true:成功/false:失敗
     */
    public boolean setRegexRoutingParam(Map params)
    {
        boolean paramOk = true;
        
        // The table name is required: a blank name, a missing manager or a name the manager does
        // not know each make the result false.
        tableName = (String) params.get(RegexRoutingConstants.REGEX_ROUTING_TABLENAME);
        if (!StringUtils.isBlank(tableName))
        {
            if (null == this.tableManager)
            { // Tablemanageが生成されていない場合
                paramOk = false;
            }
            else
            { // 正規表現変換テーブルを取得する。
                table = this.tableManager.getTable(tableName);
                if (null == this.table)
                {
                    paramOk = false;
                }
            }
        }
        else
        { // テーブルが設定されていない場合
            paramOk = false;
        }

        // テーブルが正常に設定されている場合のみ処理する。
        if (paramOk)
        {
            // コンポーネントドキュメントプロパティを取得する。
            targetProperty = (String) params.get(RegexRoutingConstants.REGEX_ROUTING_COMP_DOCPROP);

            // The compared document property must be non-empty; the optional settings below are
            // read only after this check passes.
            if (null == targetProperty || 0 == targetProperty.length())
            {
                paramOk = false;
            }
            
            if (paramOk)
            {
                // 正規表現ルーティング結果格納プロパティを取得する。
                String outputProperty = (String) params.get(RegexRoutingConstants.REGEX_ROUTING_OUTPUT_DOCPROP);
                // The output property and unmatch mode are optional; when absent, the values from
                // an earlier call or the field defaults stay, so unmatchMode keeps
                // UNMATCH_MODE_ERROR_SUCCESS unless set.
                if (null != outputProperty)
                {
                    this.outputProperty = outputProperty;
                }

                // ヒットしなかった場合の変換結果出力タイプを取得する。
                String unmatchMode = (String) params.get(RegexRoutingConstants.REGEX_ROUTING_UNMATCH_MODE);
                if (null != unmatchMode)
                {
                    this.unmatchMode = unmatchMode;
                }
            }
        }
        
        // A false result can still leave tableName, table and targetProperty changed by the steps
        // that ran before the failing check.
        return paramOk;
    }
    
    /**
     * 正規表現比較対象プロパティのプロパティ値を取得する。
     * @return 正規表現比較対象プロパティのプロパティ値
     */
    public String getRegexTargetPropertyVal()
    {
        return this.targetProperty;
    }

    /**
     * 入力文字列のプロパティ値を取得する。
     * @param kjMap プロファイル連携で連携を受けた文書情報
     * @return String マジックキーにより取得した値。
     * 取得できない等の失敗の場合はnullを返す。
     */
    public String searchTargetPropertyValInSDH(DocumentHandler kjMap)
    {
        String inputString = null;
        if ( null == kjMap )
        {
            return null;
        }
        String targetProp = getRegexTargetPropertyVal();
        if ( null != targetProp )
        {
            List ret = null;
            // The property is read from the basic category as a list, and with several values the
            // last one is used; for example [x, y] gives y.
            ret = kjMap.getPropertyByList("basic", targetProp);
            if ( (null != ret) && (0 != ret.size()) )
            {
                inputString = (String) ret.get(ret.size() - 1);
            }
        }
        return inputString;
    }
    
    /**
     * プロファイルのProfileIDを取得する。
     * @param kjMap プロファイル連携で連携を受けた文書情報
     * @return String プロファイルのProfileID。
     * 取得できない等の失敗の場合はnullを返す。
     */
    private static String findProfileShortId(DocumentHandler kjMap)
    {
        String profileId = null;
        if ( null == kjMap )
        {
            return null;
        }
        String magicKey = "profileId";
        if ( null != magicKey )
        {
            List ret = null;
            // The profile UUID is read the same way as the target property, taking the last value
            // of the basic profileId list.
            ret = kjMap.getPropertyByList("basic", magicKey);
            if ( (null != ret) && (0 != ret.size()) )
            {
                profileId = (String) ret.get(ret.size() - 1);
            }
        }
        String shortId = null;
        if (StringUtils.isNotBlank(profileId))
        {
            String langCode = null;
            if (null != kjMap)
            {
                langCode = kjMap.getPropertyByString("basic", "language");
            }
            // A document with no language falls back to Japanese, so the profile search runs with
            // the locale code ja.
            if (langCode == null)
            {
                langCode = Locale.JAPANESE.toString();
            }
            DistSettingWrp wrpClass = new DistSettingWrp();
            Map keyMap = new HashMap();
            // The profile is searched by its UUID through the distribution setting wrapper.
            keyMap.put(DistSettingConsts.Common_Schema.UUID, profileId);
            // プロファイルを取得する。
            List ItemList = wrpClass.searchItemInfoList(DistSettingConsts.ItemType.PROFILE, keyMap, langCode);
            // The short ID is taken only when exactly one profile is found; zero or several
            // results give null.
            if (null != ItemList && 1 == ItemList.size())
            {
                Map tmpMap = new HashMap();
                tmpMap = (Map) ItemList.get(0);
                shortId = (String) tmpMap.get(DistSettingConsts.Common_Schema.SHORTID);
            }
        }
        return shortId;
    }

    /**
     * コンポーネントドキュメントのプロパティ値を元にテーブルを検索する。<br>
     * マッチするデータが見つかった場合は出力値を返し、
     * マッチするデータが見つからない場合は設定になっているアンマッチモードに従う。
     * @param kjMap プロファイル連携プラグインで連携を受けた文書情報
     * @return String 出力値。取得できない等の失敗の場合はnullを返す。
     */
    public String getRegexRoutingResult(DocumentHandler kjMap)
    {
        String result = null;
        String searchStr = searchTargetPropertyValInSDH(kjMap);
        // An absent or empty target value ends the lookup with null before the profile or job ID
        // is read; kjMap cannot be null past this point, because a null document already gave null
        // here.
        if (null == searchStr || 0 == searchStr.length())
        {
            return null;
        }
        // The profile's short ID, not its UUID, is passed on and compared with each entry's
        // profile ID; jobId is used only for logging.
        String profileId = findProfileShortId(kjMap);
        String jobId = kjMap.getPropertyByString("basic", "jobId");
        result = getRegexRoutingResult(searchStr, profileId, jobId);
        return result;
    }

    /**
     * 入力値の前後の空白を除いてテーブルを検索し、出力値を返す。
     * @param searchStr 入力値
     * @param profileId プロファイルのProfileID
     * @param jobId ジョブID
     * @return String 出力値。取得できない等の失敗の場合はnullを返す。
     */
    private String getRegexRoutingResult(String searchStr, String profileId, String jobId)
    {
        final String ERR_CODE_MISMATCH = "REGEX_TABLE_PROFILE_MISMATCHED";
        final String ERR_CODE_NO_OUTPUT = "REGEX_TABLE_NO_PROJECT";
        String outString = null;
        if (null == this.table)
        {
            return null;
        }
        if (null == searchStr || searchStr.length() == 0)
        {
            return null;
        }
        // A table with no usage type set gives null before any search.
        if (StringUtils.isBlank(getRegexTypePropertyVal()))
        {
            return null;
        }
        String trimmedStr = searchStr.trim();
        boolean insertFlag = false;
        // The search uses the trimmed value, so " abc " is looked up as abc.
        List entry = this.table.findEntry(trimmedStr, profileId);
        if (null != entry)
        {
            // Entry columns follow the order input, output, use status, profile ID, so index 3
            // holds the entry's profile ID and index 1 its output.
            String entryProfileId = (String) entry.get(3);
            // A mismatch is reported only when both IDs are present and differ ignoring case; the
            // error code string is then returned in place of an output, so callers receive it as a
            // result value.
            if (null != entryProfileId && null != profileId && profileId.compareToIgnoreCase(entryProfileId) != 0)
            { // エントリのProfileIDが一致しない場合
                return ERR_CODE_MISMATCH;
            }
            outString = (String) entry.get(1);
            // An entry whose output is empty returns its own error code, while a null output is
            // returned as null.
            if (outString != null && outString.compareTo("") == 0)
            { // 出力値が空の場合
                return ERR_CODE_NO_OUTPUT;
            }
        }
        else
        {
            // Without a match, only the default unmatch mode supplies the table's default output
            // and other modes leave null; auto-registration of the trimmed value is tried in every
            // mode.
            if (RegexRoutingConstants.UNMATCH_MODE_DEFAULT.equals(getRegexUnmatchModePropertyVal()))
            {
                outString = getRegexDefOutPropertyVal();
            }
            insertFlag = autoInsertEntry(trimmedStr);
        }
        // An info line is written only when trimming changed the input, such as " abc" against
        // abc; it records the trimmed form, whether a non-empty output came back (a default output
        // also counts as Matched) and whether the value was added to the table.
        if (!searchStr.equals(trimmedStr))
        { // 前後の空白を除いた場合はログを出力する。
            String matchResult;
            if (!StringUtils.isEmpty(outString))
            {
                matchResult = "Matched";
            }
            else
            {
                matchResult = "Not matched";
            }
            String name = this.table.getName();
            String insertResult;
            if (insertFlag)
            {
                insertResult = new StringBuffer().append("[").append(trimmedStr)
                        .append("] is added to the replacement table [").append(name).append("].").toString();
            }
            else
            {
                insertResult = new StringBuffer().append("The value is not added to the replacement table [")
                        .append(name).append("].").toString();
            }
            SystemLog.writeInfo(jobId, "plgssreg", "RegexTableAccess.java", "getRegexRoutingResult", 56120016,
                    new StringBuffer().append("[Replacement Table] The value [").append(searchStr)
                    .append("] is trimmed to [").append(trimmedStr)
                    .append("] before matching. The result of matching [").append(matchResult).append("]. ")
                    .append(insertResult).toString());
        }
        return outString;
    }
    
    /**
     * コンポーネントドキュメントのプロパティ値を元にテーブルを検索する。<br>
     * マッチするデータが見つかった場合は条件に一致するエントリをリストに追加して返し、
     * マッチするデータが見つからない場合はnullを返す。
     * @param kjMap プロファイル連携プラグインで連携を受けた文書情報
     * @return List 一致するエントリのリスト。一致するエントリが無い場合はnull。
     */
    public List getRegexRoutingResultEntry(DocumentHandler kjMap)
    {
        List result = null;
        String searchStr = searchTargetPropertyValInSDH(kjMap);
        if (null == searchStr || 0 == searchStr.length())
        {
            return null;
        }
        String profileId = findProfileShortId(kjMap);
        String jobId = kjMap.getPropertyByString("basic", "jobId");
        result = getRegexRoutingResultEntry(searchStr, profileId, jobId);
        return result;
    }

    /**
     * 入力値の前後の空白を除いてテーブルを検索し、一致するエントリを返す。
     * @param searchStr 入力値
     * @param profileId プロファイルのProfileID
     * @param jobId ジョブID
     * @return List 一致するエントリ。一致するエントリが無い場合はnull。
     */
    private List getRegexRoutingResultEntry(String searchStr, String profileId, String jobId)
    {
        if (null == this.table)
        {
            return null;
        }
        if (null == searchStr || searchStr.length() == 0)
        {
            return null;
        }
        if (StringUtils.isBlank(getRegexTypePropertyVal()))
        {
            return null;
        }
        String trimmedStr = searchStr.trim();
        // Unlike getRegexRoutingResult, the entry is returned as found, with no profile ID check
        // and no default output.
        List entry = this.table.findEntry(trimmedStr, profileId);
        boolean insertFlag = false;
        if (null == entry)
        {
            // Auto-registration is tried only on a miss.
            insertFlag = autoInsertEntry(trimmedStr);
        }
        if (!searchStr.equals(trimmedStr))
        { // 前後の空白を除いた場合はログを出力する。
            String matchResult;
            // Any non-empty entry counts as Matched in the log line.
            if (entry != null && !entry.isEmpty())
            {
                matchResult = "Matched";
            }
            else
            {
                matchResult = "Not matched";
            }
            String name = this.table.getName();
            String insertResult;
            if (insertFlag)
            {
                insertResult = new StringBuffer().append("[").append(trimmedStr)
                        .append("] is added to the replacement table [").append(name).append("].").toString();
            }
            else
            {
                insertResult = new StringBuffer().append("The value is not added to the replacement table [")
                        .append(name).append("].").toString();
            }
            SystemLog.writeInfo(jobId, "plgssreg", "RegexTableAccess.java", "getRegexRoutingResultEntry", 56120016,
                    new StringBuffer().append("[Replacement Table] The value [").append(searchStr)
                    .append("] is trimmed to [").append(trimmedStr)
                    .append("] before matching. The result of matching [").append(matchResult).append("]. ")
                    .append(insertResult).toString());
        }
        return entry;
    }

    /**
     * Adds an unmatched value as a new entry when the table's auto-entry setting equals the enable
     * value ignoring case, and returns whether an entry was added.
     */
    private boolean autoInsertEntry(String inString)
    {
        String searchString = inString;
        if (RegexTableConstants.TABLE_USING_AUTOENTRY_ENABLE.equalsIgnoreCase(getRegexAutoEntryPropertyVal()))
        {
            boolean insertFlag = false;
            try
            {
                String outString = "";
                String useStatus = RegexTableConstants.CONTENT_USESTATUS_NOTUSING;
                // The three-argument findEntry, with no profile and an empty output, decides
                // whether the value is already present; an entry is added only when it is not.
                if (!this.table.findEntry(searchString, null, outString))
                {
                    if (RegexTableConstants.TABLE_USING_TYPE_REGEX.equals(this.table
                            .getProperty(RegexTableConstants.REGEX_TABLE_USING_TYPE)))
                    { // テーブル設定が正規表現の場合、Entry検索キーのメタ文字をエスケープする。
                        // For regex-type tables the value is escaped first so the new entry
                        // matches it literally; for example a.b is stored as a\.b and no longer
                        // matches axb.
                        searchString = Perl5Compiler.quotemeta(searchString);
                    }
                    // A new entry carries an empty output, the not-using status and an empty
                    // profile ID.
                    this.table.addEntry(searchString, outString, useStatus, "");
                    insertFlag = true;
                }
            }
            catch (Throwable e)
            {
                // Any error is logged and reported as no insertion, so the lookup that caused it
                // still returns normally.
                insertFlag = false;
                // 失敗ログ(56120006)を出力する。
                SystemLogWrapper.failedOnlyWriteLog("", "plgssreg", 56120006, "RegexTableAccess.java", "autoInsertIntoTable", e.getMessage());
            }
            return insertFlag;
        }
        return false;
    }

    /**
     * 正規表現変換結果出力ドキュメントプロパティを取得する。
     * @return 正規表現変換結果出力ドキュメントプロパティ
     */
    public String getRegexResultPropertyVal()
    {
        return this.outputProperty;
    }
    
    /**
     * アンマッチタイプを取得する。
     * @return アンマッチタイプ
     */
    public String getRegexUnmatchModePropertyVal()
    {
        return this.unmatchMode;
    }
    
    /**
     * 無指定の場合の出力文字列を取得する。
     * @return RegexTableConstants.REGEX_TABLE_DEFAULT_OUTの値
     */
    public String getRegexDefOutPropertyVal()
    {
        // This and the other table property getters return null until setRegexRoutingParam has
        // selected a table.
        if (null == table)
        {
            return null;
        }
        return this.table.getProperty(RegexTableConstants.REGEX_TABLE_DEFAULT_OUT);
    }
    
    /**
     * テーブルの種類を取得する。
     * @return 現在指定されているテーブルのテーブルタイプ
     */
    public String getRegexTypePropertyVal()
    {
        if (null == table)
        {
            return null;
        }
        return this.table.getProperty(RegexTableConstants.REGEX_TABLE_USING_TYPE);
    }
    
    /**
     * テーブルの保存場所を取得する。
     * @return テーブルの保存場所
     */
    public String getRegexLocationPropertyVal()
    {
        if (null == table)
        {
            return null;
        }
        return this.table.getProperty(RegexTableConstants.REGEX_TABLE_LOCATION);
    }
    
    /**
     * テーブルの自動登録が有効か無効かを取得する。
     * @return 自動登録の設定値
     */
    public String getRegexAutoEntryPropertyVal()
    {
        if (null == table)
        {
            return null;
        }
        return this.table.getProperty(RegexTableConstants.REGEX_TABLE_AUTOENTRY);
    }
    
    /**
     * テーブル内容をCSVファイルにExportする。
     * @param exportFilePath Export用CSVファイルパス(含むファイル名)
     * @return true:成功/false:失敗
     */
    public boolean executeExport(String exportFilePath)
    {
        List resultList = null;
        // Without a selected table nothing is written; otherwise every entry goes to
        // RegexTableUtil.executeExportList, whose result is returned.
        if (null == table)
        {
            return false;
        }
        // テーブルの全Entryを取得
        resultList = this.table.getAllEntries();
        // "executeExportList"を呼び出して、Exportを行う。
        return RegexTableUtil.executeExportList(resultList, exportFilePath);
    }

    /**
     * CSVファイルをテーブルにImportする。
     * @param importFilePath Import用CSVファイルパス(含むファイル名)
     * @return true:成功/false:失敗
     */
    public boolean executeImport(String importFilePath)
    {
        String importEntry = null;
        boolean resultFlg = false;
        // ファイルパスがない場合
        if (StringUtils.isBlank(importFilePath))
        {
            return resultFlg;
        }
        // テーブルインスタンスが設定されていない場合
        if (null == table)
        {
            return resultFlg;
        }
        
        CsvReader csvReader = new CsvReader();
        List importList = null;
        
        try
        {
            csvReader.csvFileOpen(importFilePath);
            
            while (null != (importEntry = csvReader.nextLine()))
            {
                // Each line is split into tokens; a blank line gives null and is skipped, and so
                // is any line without exactly four tokens.
                importList = RegexRoutingUtil.convertEntryList(importEntry);
                if (null != importList)
                {
                    // 1行分の文字列が、4つの要素で構成されている場合のみ処理する。
                    if (importList.size() == 4)
                    {   // テーブルから同じ入力値を持つエントリを検索する。
                        // Rows are upserted by input value: an existing entry is updated with the
                        // row's output, status and profile ID, otherwise a new entry is added.
                        if (null != table.getEntry((String)importList.get(0)))
                        {   // 同じものがある場合は、更新する。
                            resultFlg = table.updateEntry((String)importList.get(0),
                                                          (String)importList.get(1),
                                                          (String)importList.get(2),
                                                          (String)importList.get(3));
                        }
                        else
                        {   // 同じものがない場合は、追加する。
                            resultFlg = table.addEntry((String)importList.get(0),
                                                       (String)importList.get(1),
                                                       (String)importList.get(2),
                                                       (String)importList.get(3));
                        }
                    }
                }
            }
            // Once every line is read the result is set to true, so a row whose add or update
            // returned false does not change the outcome; only an exception gives false.
            resultFlg = true;
        }
        catch (Exception ex)
        {
            resultFlg = false;
            ex.printStackTrace();
        }
        finally
        {
            // The reader is closed in finally, so the file is released after errors too.
            csvReader.csvFileClose();
        }

        return resultFlg;
    }

    /**
     * テーブル情報を全て取得する。<br>
     * 情報はテーブルマネージャが保持しているものを取得する。<br>
     * テーブルは以下の情報を含む。
     * テーブルの名前、保存位置、変更日付、最大エントリ数、テーブルID、テーブルタイプ、テーブル保存パス。<br>
     * RegexTableConstants.TABLE_PROPERTIES_NAME = テーブルの名前<br>
     * RegexTableConstants.TABLE_PROPERTIES_MODIFIED = 変更日付<br>
     * RegexTableConstants.TABLE_PROPERTIES_MAXENTRY = 最大エントリ数<br>
     * RegexTableConstants.TABLE_PROPERTIES_LOCATION = 保存位置<br>
     * RegexTableConstants.TABLE_PROPERTIES_TABLE_ID = IDタイプ<br>
     * RegexTableConstants.TABLE_PROPERTIES_TABLETYPE = テーブルタイプ<br>
     * RegexTableConstants.TABLE_PROPERTIES_TABLE_DIR = テーブル保存パス<br>
     * RegexTableConstants.TABLE_PROPERTIES_TABLECONTENTTYPE = テーブル内容形式<br>
     * テーブル数だけMapを格納したリストを返す。
     * @return 正規表現テーブルに関する情報のList
     */
    public List getAllTables()
    {
        List resultTableList = new LinkedList();
        List org = null;
        // A missing manager or a null answer from it yields an empty list; otherwise the manager's
        // list is passed on as it was given.
        if (null == this.tableManager)
        {
            return resultTableList;
        }
        org = this.tableManager.getAllTablePropertiesList();
        if (null == org)
        {
            return resultTableList;
        }
        resultTableList = org;
        return resultTableList;
    }
    
    /**
     * テーブルのIDを全て取得する。<br>
     * 情報はテーブルマネージャが保持しているものを取得する。<br>
     * Tableのindexとそれに対するIDの情報。<br>
     * IDが取得できない場合は空のMapを返す。
     * @return テーブルのIDを格納したMap
     */
    public Map getAllTableIndexs()
    {
        Map resultMap = new HashMap();
        Map org = null;
        // Same fallback as getAllTables: without a manager or with a null answer, an empty map is
        // returned.
        if (null == this.tableManager)
        {
            return resultMap;
        }
        org = tableManager.getAllTableIndexList();
        if (null == org)
        {
            return resultMap;
        }
        resultMap = org;
        return resultMap;
    }
    
    /**
     * テーブルのIDを位置別で取得する。<br>
     * テーブルインデックス番号とテーブルIDが対になるマップのリストを返す。<br>
     * テーブルが1つも設定されていない場合は長さが0のリストを返す。<br>
     * 正規表現変換テーブルの位置指定は REGEX_TABLE_LOCATION_UNDER_MGR<br>
     * か REGEX_TABLE_LOCATION_WEB_CONF<br>
     * でないとならない。<br>
     * テーブルの保存位置とIDの情報を取得する。
     * @param location テーブルの保存場所
     * @return テーブルのIDを格納したMapを格納したList
     */
    public List getAllTableIndexsByLocation(String location)
    {
        List resultList = new ArrayList();
        List org = null;
        // The location is passed through unchecked; a missing manager or null answer gives an
        // empty list.
        if (null == this.tableManager)
        {
            return resultList;
        }
        org = tableManager.getAllTableIndexListByLocation(location);
        if (null == org)
        {
            return resultList;
        }
        resultList = org;
        return resultList;
    }
    
    /**
     * 処理中のテーブルマネージャのテーブル情報を全て削除する。
     */
    public void clearAllTables()
    {
        // Without a manager there is nothing to clear and the call does nothing.
        if (null == this.tableManager)
        {
            return;
        }
        tableManager.removeAllTable();
    }
    
    /**
     * テーブル中に記録されている内容を全て取得する。<br>
     * マップに設定されている値のkeyはRegexTableConstants.TABLE_CONTENT_##を参照すること。<br>
     * @param rTableId テーブルのIndex番号
     * @return テーブル情報を格納したリスト。
     */
    public List getTableAllContents(String rTableId)
    {
        List resultList = new LinkedList();
        List org = null;
        // A missing manager or an unknown table ID answered with null gives an empty list rather
        // than null.
        if (null == this.tableManager)
        {
            return resultList;
        }
        org = tableManager.getTableAllContents(rTableId);
        if (null == org)
        {
            return resultList;
        }
        resultList = org;
        return resultList;
    }
}
