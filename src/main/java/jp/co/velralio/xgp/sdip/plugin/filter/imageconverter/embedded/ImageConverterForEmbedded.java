/*
 * Merges runs of consecutive TIFF sections of a document handler into multi-page TIFF files when
 * the target is MultiPageTiff, and leaves the document as it is for SinglePageTiff and Jpeg.
 * execute checks the job parameters and settles the target format, taking it from the
 * operation-panel choices in the global parameters when asked to. For MultiPageTiff it first asks
 * downstream plugins for a size limit through findPlugin and getSizeDivide. pairNumberMapping then
 * groups sections into runs, and processFilesInWorkSpace splits long runs and writes files into
 * the temp area, recording each file's section in the instance map multiTiffMap. execute adds
 * those files to their sections and deletes the sections not kept, while initialize publishes the
 * supported formats into the plugin configuration.
 */
package jp.co.velralio.xgp.sdip.plugin.filter.imageconverter.embedded;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.security.auth.Subject;

import jp.co.velralio.dsdk.document.image.ImMultiPageTiff;
import jp.co.velralio.dsdk.document.image.ImTiffImage;
import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.xgp.common.sdh.DhConsts;
import jp.co.velralio.xgp.common.sdh.DhException;
import jp.co.velralio.xgp.common.sdh.DocumentHandler;
import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.ExceptionType;
import jp.co.velralio.xgp.sdip.plugin.common.ExecuteResult;
import jp.co.velralio.xgp.sdip.plugin.common.ProcessResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.DistributionConfig;
import jp.co.velralio.xgp.sdip.plugin.sdk.FilterPluginInterface;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginCommunication;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginConfiguration;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginDataExchange;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;
import jp.co.velralio.xgp.sdip.plugin.sdk.SystemLog;

import org.apache.commons.io.IOUtils;

/**
 * TIFF変換Pluginクラス
 *
 */
public class ImageConverterForEmbedded implements FilterPluginInterface
{
    /** Tiff拡張子(1) */
    private static final String TIFF_FILE_EXTENSION1 = "tif";

    /** Tiff拡張子(2) */
    private static final String TIFF_FILE_EXTENSION2 = "tiff";

    /** Directory区切り文字 */
    private static final String DIRECTORY_SEPARATOR = File.separator;

    /** ソース名 */
    private static final String SOURCE_NAME = "ImageConverterForEmbedded.java";


    /** プラグインID */
    private String pluginID;


    /**
     * jobParam key that selects the conversion. MultiPageTiff and SinglePageTiff are matched
     * exactly, Jpeg ignoring case, and FormatChosenFromOperationPanel makes execute derive the
     * target itself; any other value, or a missing key, makes execute throw.
     */
    private static final String TARGET_FORMAT = "target_format";
    /**
     * jobParam key; only when it is present does execute look up downstream plugins for a size
     * limit, and its value is handed to them as the project ID.
     */
    private static final String PROJECT_ID = "_ProjectID";
    /**
     * jobParam key for this plugin's index in the job. getSizeDivide declares a local variable
     * with the same name, which there holds a downstream plugin's index instead.
     */
    private static final String pluginIndex = "_PluginIndex";

    /** divide limitを求めるパラメータキー */
    private static final String DIVIDE_SIZE = "DivideSize";
    /** divide limitを求めるパラメータの言語指定 */
    private static final String DIVIDE_SIZE_LANG="en_US";
    /** divide limitを求めるパラメータの後続プラグインに対する指定パラメータ */
    private static final String DIVIDE_SIZE_PROJECT_ID = "ProjectID";
    /**
     * Together with the project-ID key above, these name the four entries of the map that
     * getSizeDivide passes to each downstream plugin's getIntValue: project ID, that plugin's own
     * index, job ID and this plugin's ID as caller.
     */
    private static final String DIVIDE_SIZE_PLUGIN_INDEX = "PluginIndex";
    private static final String DIVIDE_SIZE_JOB_ID = "JobID";
    private static final String DIVIDE_SIZE_CALLER = "Caller";

    /** ターゲットフォーマット */
    private static final String FORMAT_TIFF_MULTIPAGE = "MultiPageTiff";
    /**
     * SinglePageTiff and Jpeg need no work in execute. The panel value makes execute map the scan
     * mode to the chosen black-and-white or colour file format first.
     */
    private static final String FORMAT_TIFF_SINGLEPAGE = "SinglePageTiff";
    private static final String FORMAT_JPEG = "Jpeg";
    private static final String FORMAT_CHOSEN_FROM_OPERATION_PANEL = "FormatChosenFromOperationPanel";

    /** コンポーネントID */
    private static final String COMPONENTID = "plgflimg";

    /** プラグインタイプ */
    private static final String PluginType = "Filter";

    /** GCキーに使う区切文字 */
    private static final String GC_SEPARATOR = ".";

    /** ファイル形式格納先 */
    private static final String GC_FILE_FORMAT_STORE_PATH = "tmp.common-serverless.file-format";
    /** ファイル形式ID(formatID) */
    private static final String GC_KEY_FORMATID = GC_FILE_FORMAT_STORE_PATH +
                                                    GC_SEPARATOR + "formatID" +
                                                    GC_SEPARATOR;
    /** プラグインID(pluginID) */
    private static final String GC_KEY_PLUGINID = GC_FILE_FORMAT_STORE_PATH +
                                                    GC_SEPARATOR + "pluginID" +
                                                    GC_SEPARATOR;
    /** プラグイン種別(pluginType) */
    private static final String GC_KEY_PLUGINTYPE = GC_FILE_FORMAT_STORE_PATH +
                                                    GC_SEPARATOR + "pluginType" +
                                                    GC_SEPARATOR;
    /** リソースID(resourceID) */
    private static final String GC_KEY_RESOURCEID = GC_FILE_FORMAT_STORE_PATH +
                                                    GC_SEPARATOR + "resourceID" +
                                                    GC_SEPARATOR;
    /** コンポーネントID(componentID) */
    private static final String GC_KEY_COMPONENTID = GC_FILE_FORMAT_STORE_PATH +
                                                    GC_SEPARATOR + "componentID" +
                                                    GC_SEPARATOR;
    /** 1bitサポート(black-and-white) */
    private static final String GC_KEY_BLK_AND_WHITE = GC_FILE_FORMAT_STORE_PATH +
                                                    GC_SEPARATOR + "black-and-white" +
                                                    GC_SEPARATOR;
    /** 24bitサポート(color) */
    private static final String GC_KEY_COLOR = GC_FILE_FORMAT_STORE_PATH +
                                                    GC_SEPARATOR + "color" +
                                                    GC_SEPARATOR;
    /** WEB向け表示(visibleType) */
    private static final String GC_KEY_VISIBLE_TYPE = GC_FILE_FORMAT_STORE_PATH +
                                                    GC_SEPARATOR + "visibleType" +
                                                    GC_SEPARATOR;
    /** WEB向け表示順(display-order) */
    private static final String GC_KEY_DISPLAY_ORDER = GC_FILE_FORMAT_STORE_PATH +
                                                    GC_SEPARATOR + "display-order" +
                                                    GC_SEPARATOR;
    /** Plugin-Configuration情報の暗黙的フィルターのPluginID */
    private static final String GC_KEY_IMPLICIT_PLUGINID = "filter-implicit.id";
    /** ツリー表示(tree-display-formatID) */
    private static final String GC_KEY_TREE_DISPLAY_ID = GC_FILE_FORMAT_STORE_PATH +
                                                    GC_SEPARATOR + "tree-display-formatID" +
                                                    GC_SEPARATOR;

    /** ツリー表示マルチページ */
    private static final String FORMAT_TIFF_MULTIPAGE_TREE_DISPLAY = "file_format_tiff/multi[@tiff_comp]mmr";
    /** ツリー表示シングルページ */
    private static final String FORMAT_TIFF_SINGLEPAGE_TREE_DISPLAY = "file_format_tiff/single[@tiff_comp]mmr";

    // ****************************************************
    // * class
    // ****************************************************
    /** グローバルパラメータ */
    private static final String GLOBAL_PARAMETER = "_global";


    // ****************************************************
    // * エラーコード
    // *
    // * 4桁で1モジュールとなり，その前にリソースIDが付加される。
    // * 0000は未分類エラー。
    // ****************************************************
    /** ERR_BASE */
    private static final int ERR_BASE = 53010000;
    /** ERR_UNSPECIFIED */
    private static final int ERR_UNSPECIFIED = ERR_BASE + 1;
    /** 無効なコンバート形式 */
    private static final int ERR_INVALID_CONVERT_FORMAT= ERR_BASE + 8;
    /** ファイル操作エラー */
    private static final int ERR_FILE_ACCESS = ERR_BASE + 4;
    /**  イメージ処理エラー */
    private static final int ERR_IMAGE_PROCESS = ERR_BASE + 2;


    // ****************************************************
    // * instance member
    // ****************************************************
    /** マルチTIFFファイルパスとセクション番号のマップ */
    private Map multiTiffMap = new HashMap();


    // ****************************************************
    // * instance member
    // ****************************************************
    /** スキャンモード[黒用]パラメータタグ */
    static final String PARAM_SELECTED_MODE = "scanOrgType";
    /** ユーザー選択ファイルフォーマット[黒用]パラメータタグ */
    static final String PARAM_SELECTED_FORMAT_BW = "file_format_bw";
    /** ユーザー選択ファイルフォーマット[カラー用]パラメータタグ */
    static final String PARAM_SELECTED_FORMAT_COLOR= "file_format_color";

    //黒スキャンモード
    static final String[] SCAN_MODE_MONO_LIST = {
        "TEXT_TYPE",
        "OCR_TYPE",
        "MIXED_TYPE",
        "PHOTO_TYPE",
    };

    //カラースキャンモード
    static final String[] SCAN_MODE_COLOR_LIST = {
        "GRAYSCALE_TYPE",
        "FULL_COLOR_MIXED_TYPE",
        "FULL_COLOR_PHOTO_TYPE",
        "AUTO_SELECT",
    };

    /** 処理をスキップするファイルフォーマットリスト */
    static final String[] SKIP_FORMAT_LIST = {
        "searchable_pdf_multi",
        "searchable_pdfa_multi",
        "searchable_pdf_multi_high"
    };
    /**
     * Fallback page cap used when the configuration holds no value under GC_KEY_MAX_PAGE_NUM;
     * processFilesInWorkSpace splits any run with more sections than the cap.
     */
    private static final int DEFAULT_MAX_CONVERT_PAGE_NUMBER = 100;

    /**
     * Read with PluginConfiguration.getLong and cast to int; it bounds how many sections one
     * output TIFF may combine.
     */
    private static final String GC_KEY_MAX_PAGE_NUM = "image-converter-plugin-emb.max-page-per-tiff";

    /** プラグイン名 */
    private static final String PLUGIN_NAME = "[ImageConverterForEmbedded] : ";
    
    /**
     * Key under which the map of tracked plugin parameters is attached both to exception info and
     * to the result's tracking data; only the target format is ever put into that map.
     */
    private final String PLUGIN_PARAMETER = "plugin_parameter";
    
    /**
     * jobParam key for the execution-time plugin index; when the key exists execute prefers it
     * over _PluginIndex as the starting point for finding downstream plugins.
     */
    private static final String JOB_EXECUTE_PLUGININDEX = "_JobExecutePluginIndex";

    /**
     * 指定された後続のプラグインから divide size limit を解析し、最小のサイズ制限を返す
     * 
     * @return divide.size.limit
     * @throws PluginException 
     */
    private int getSizeDivide(List prev, String projectId, String jobId, String lang) throws PluginException {
        // 0 stands for no limit, and it stays 0 unless some downstream plugin answers with a
        // positive value.
        int size = 0;
        
        try {
            // getPluginID also stores the fixed ID into the pluginID field; the ID is sent to
            // every downstream plugin as the Caller entry and used to look up its instance.
            String pluginId = this.getPluginID();
            
            // 言語
            if ( lang == null || 
                    lang.length() == 0) {
                // A null or empty language falls back to en_US before it is passed on to the
                // downstream plugins.
                lang=DIVIDE_SIZE_LANG;
            }
            // 後続プラグインにより制限が決まっている場合はその数を使用する。
            // 複数のプラグインがある場合は一番小さい制限で実施する。
            if ( prev.size() > 0 ) {
                // Each element is a descriptor map from DistributionConfig carrying the plugin's
                // index and id as strings, as gathered by findPlugin.
                Iterator ite=prev.iterator();
                while ( ite.hasNext() ) {
                    Map map = (Map)ite.next();
                    String pluginIndex = (String)map.get("index");
                    String strCurrId = (String)map.get("id");
                    try {
                        // A returned instance that is not a PluginDataExchange throws
                        // ClassCastException on the cast. That, like a PluginException from the
                        // lookup, is caught just below, so a plugin without the feature only costs
                        // a debug line and the search goes on.
                        PluginDataExchange pluginDataExchange = (PluginDataExchange)PluginCommunication.getPluginInstance(pluginId, strCurrId, DIVIDE_SIZE);
                        if ( pluginDataExchange.supportsIntValue(DIVIDE_SIZE) ) {
                            HashMap obj = new HashMap();
                            obj.put(DIVIDE_SIZE_PROJECT_ID, projectId);
                            obj.put(DIVIDE_SIZE_PLUGIN_INDEX, pluginIndex);
                            obj.put(DIVIDE_SIZE_JOB_ID, jobId);
                            obj.put(DIVIDE_SIZE_CALLER, pluginId);
                            
                            int newSize = pluginDataExchange.getIntValue(DIVIDE_SIZE, lang, obj);
                            // Keeps the smallest positive answer: for answers 0, 5000 and 3000 in
                            // that order, size goes 0, 5000, 3000. Zero and negative answers are
                            // ignored.
                            if ( newSize > 0 &&
                                    (size == 0 || newSize < size) ) {
                                size = newSize;
                            }
                            
                            
                        }
                    } catch ( ClassCastException e ) {
                        // Both catch blocks only log at debug level and continue with the next
                        // descriptor.
                        SystemLog.writeDebug(jobId, 
                                COMPONENTID, 
                                SOURCE_NAME, 
                                "ImageConverterForEmbedded#getSizeDivide()", 
                                0, 
                                "Plugin " + strCurrId + " doesn't support size divide limit. Skipping."
                            );
                    } catch ( PluginException e ) {
                        SystemLog.writeDebug(jobId, 
                                COMPONENTID, 
                                SOURCE_NAME, 
                                "ImageConverterForEmbedded#getSizeDivide()", 
                                0, 
                                "Plugin " + strCurrId + " doesn't support size divide limit. Skipping. "
                            );
                    }
                }
            }
        } catch ( Exception e ) {
            // Failures outside the inner try, such as a ClassCastException from a descriptor that
            // is not a Map, end the whole search as an unexpected PluginException with the generic
            // error code.
            throw new PluginException (ExceptionType.UNEXPECTED_EXCEPTION,
                    COMPONENTID,
                    ERR_UNSPECIFIED,
                    0,
                    e.getMessage());
        
        }
        // Returns 0 when prev is empty or no plugin gave a positive limit, which
        // processFilesInWorkSpace treats as no size division.
        return size;
    }

    /**
     * 後続のプラグインを取得する
     * 
     * @return 後続のプラグイン
     * @param jobId Job-ID
     * @param currIndex Current Index 現在のプラグインIndex
     * @param currId Current Plugin-ID 現在のプラグインID
     * @throws PluginException プラグインの呼び出しでエラーがあった場合
     */
    private List findPlugin(String jobId,
            String currIndex,
            String currId,
            List prevPlugins) throws PluginException {
        
        try {
            // Asks the distribution configuration which plugins follow the one identified by
            // currId at currIndex within this job.
            List nextPlugins = DistributionConfig.getNextPluginList(currId, currIndex, jobId);
            if ( nextPlugins.size() == 0 ) {
                // A plugin with nothing after it ends this branch of the recursion.
                return prevPlugins;
            } else if ( nextPlugins.size() > 0 ) {
                List nextPlugin = nextPlugins;
                // All direct successors are appended before any of them is expanded. A plugin
                // reachable along two paths is appended once per path, which does not change the
                // minimum getSizeDivide computes.
                prevPlugins.addAll(nextPlugins);
                Iterator ite=nextPlugin.iterator();
                while ( ite.hasNext() ) {
                    Map map = (Map)ite.next();
                    String nextIndex = (String)map.get("index");
                    String nextId = (String)map.get("id");
                    // The recursive call fills the same prevPlugins list in place, so its return
                    // value is not needed.
                    findPlugin(jobId, nextIndex, nextId, prevPlugins);
                }
            }
        } catch ( PluginException e ) {
            // A PluginException passes through unchanged here; execute still wraps whatever
            // escapes its lookup block into a new PluginException.
            throw e;
        } catch ( Exception e ) {
            throw new PluginException (ExceptionType.UNEXPECTED_EXCEPTION,
                    COMPONENTID,
                    ERR_UNSPECIFIED,
                    0,
                    e.getMessage());
        }
        
        // The result is the same list object that was passed in, now holding every plugin found
        // downstream.
        return prevPlugins;
    }

    /**
     * 実行処理実施。
     *
     * @param docHandler   Document Handler
     * @param jobParam ジョブパラメータ
     * @param subject Subject
     * @param jobStatus ジョブステータス(0)
     * @return プラグイン処理結果
     * @throws PluginException プラグイン異常終了
     */
    public synchronized ProcessResult execute(DocumentHandler docHandler,
                                            Map jobParam,
                                            Subject subject,
                                            int jobStatus)
        throws PluginException
    {
        // Stays 0, meaning no size split, unless the job has a project ID and a downstream plugin
        // reports a limit.
        int divideSize = 0;
        // Echoed in tracking data and exception info; only the target format is ever added, just
        // after it is validated.
        Map trackingPluignParameter = new HashMap();
        //パラメータチェック        
        if (docHandler == null)
        {
            // Each of the four checks below throws INVALID_PARAMETER with the same message and an
            // info map of component, error and action codes. The jobId check must come before the
            // job ID is read and used in every log call that follows.
            PluginException ex = new PluginException(
                                    ExceptionType.INVALID_PARAMETER,
                                    COMPONENTID, ERR_UNSPECIFIED, 0,
                                    "NULL is specified for required parameters.");
            
            Map exInfo = new HashMap();
            exInfo.put("component_id", COMPONENTID);
            exInfo.put("error_code", Integer.toString(ERR_UNSPECIFIED));
            exInfo.put("action_code", "0");
            exInfo.put("extra", "NULL is specified for required parameters.");
            ex.setAdditionalInfo(exInfo);
            
            throw ex;
        }
        
        // The job ID is read from the basic property group twice, once to check it and once to
        // keep it.
        if (docHandler.getPropertyByString("basic", "jobId") == null)
        {
            PluginException ex = new PluginException(
                                    ExceptionType.INVALID_PARAMETER,
                                    COMPONENTID, ERR_UNSPECIFIED, 0,
                                    "NULL is specified for required parameters.");            

            Map exInfo = new HashMap();
            exInfo.put("component_id", COMPONENTID);
            exInfo.put("error_code", Integer.toString(ERR_UNSPECIFIED));
            exInfo.put("action_code", "0");
            exInfo.put("extra", "NULL is specified for required parameters.");
            ex.setAdditionalInfo(exInfo);

            throw ex;
        }
        String strJobID = docHandler.getPropertyByString("basic", "jobId");
        SystemLog.writeDebug(strJobID, PLUGIN_NAME + "execute() called.");

        if (jobParam == null){
            PluginException ex = new PluginException(
                                    ExceptionType.INVALID_PARAMETER,
                                    COMPONENTID, ERR_UNSPECIFIED, 0,
                                    "NULL is specified for required parameters.");

            Map exInfo = new HashMap();
            exInfo.put("component_id", COMPONENTID);
            exInfo.put("error_code", Integer.toString(ERR_UNSPECIFIED));
            exInfo.put("action_code", "0");
            exInfo.put("extra", "NULL is specified for required parameters.");
            ex.setAdditionalInfo(exInfo);

            throw ex;
        }

        // Only this check attaches the tracking map, which is still empty at this point.
        if (jobParam.get(TARGET_FORMAT) == null){
            PluginException ex = new PluginException(
                                    ExceptionType.INVALID_PARAMETER,
                                    COMPONENTID, ERR_UNSPECIFIED, 0,
                                    "NULL is specified for required parameters.");

            Map exInfo = new HashMap();
            exInfo.put("component_id", COMPONENTID);
            exInfo.put("error_code", Integer.toString(ERR_UNSPECIFIED));
            exInfo.put("action_code", "0");
            exInfo.put("extra", "NULL is specified for required parameters.");
            exInfo.put(PLUGIN_PARAMETER, trackingPluignParameter);
            ex.setAdditionalInfo(exInfo);

            throw ex;
        }
        // May be overwritten below when the panel choice maps to a format this plugin handles.
        String targetFormat = (String)jobParam.get(TARGET_FORMAT);
        trackingPluignParameter.put(TARGET_FORMAT, jobParam.get(TARGET_FORMAT));
        
        // Reported in tracking data; both stay 0 unless the MultiPageTiff branch runs.
        long totalSize = 0;
        long totalPageNum = 0;

        if (FORMAT_CHOSEN_FROM_OPERATION_PANEL.equals(targetFormat))
        {
            //利用者がオペレーションパネルからファイル形式を選択した場合
            //ローカルモジュールで設定されたグローバルパラメータで判定する
            String outputFormat = null;
            // Values in the global parameters are read as lists and only their first element is
            // used. A missing list or empty value throws a runtime exception that is not turned
            // into a PluginException.
            Map globalParam = (Map)jobParam.get(GLOBAL_PARAMETER);

            //スキャンモード[黒用]の取得
            List paramSelectedMode = (List)globalParam.get(PARAM_SELECTED_MODE);
            String selectedMode = (String)paramSelectedMode.get(0);

            // A mode found in neither list leaves outputFormat null. Null matches none of the
            // handled or skip formats and so falls through to the implicit branch.
            if(Arrays.asList(SCAN_MODE_MONO_LIST).contains(selectedMode)){
                //モノクロスキャン時
                outputFormat = (String)((List)globalParam.get(PARAM_SELECTED_FORMAT_BW)).get(0);

            }else if (Arrays.asList(SCAN_MODE_COLOR_LIST).contains(selectedMode) ){
                //カラースキャン時
                outputFormat = (String)((List)globalParam.get(PARAM_SELECTED_FORMAT_COLOR)).get(0);
            }

            //選択されたファイル形式が、ファイル形式毎のフォーマットに該当したらファイル変換処理を行う
            //targetFormat変数のみ上書き変更
            if (FORMAT_TIFF_MULTIPAGE.equals(outputFormat) || FORMAT_TIFF_SINGLEPAGE.equals(outputFormat)
                    || FORMAT_JPEG.equalsIgnoreCase(outputFormat))
            {
                // From here the panel choice behaves as if it had been given directly as
                // target_format.
                targetFormat = outputFormat;
            }
            else if (this.isSkipFormat(outputFormat))
            {
                // Searchable-PDF choices return instruction 1 with zero totals and an explanatory
                // extra text, leaving the document untouched.
                ExecuteResult executeResult = new ExecuteResult();
                executeResult.setInstruction(1);
                Map tracking = new HashMap();
                tracking.put("total_processed_data_size", "0");
                tracking.put("total_processed_page_count", "0");
                tracking.put("extra", "Skip conversion because OCR scan format is selected. Selected FileFormat:" + outputFormat);
                tracking.put(PLUGIN_PARAMETER, trackingPluignParameter);
                executeResult.setTrackingData(tracking);
                return executeResult; 
            }

            else
            {
                // Any other choice is handed to the plugin named in configuration: instruction 4
                // with that plugin's ID and the type Filter, and this plugin listed as the prior
                // plugin. No tracking data is set on this result.
                ExecuteResult executeResult = new ExecuteResult();
                // インスラクションに"4"を設定。暗黙的に指定された後段のプラグインへ処理をさせる
                // ※結果コードが"4"の場合、SDiPが後段の暗黙的指定をチェックするためインスラクションに指定されたプラグインIDを後段に指定しておく
                String implicitPluginId = PluginConfiguration.getString(GC_KEY_IMPLICIT_PLUGINID);
                Map instructedParam = new HashMap();
                instructedParam.put("PluginID", implicitPluginId);
                instructedParam.put("PluginType", PluginType);
                
                // 前段のプラグインとして、このプラグインのIDとインデックスを指定する
                Map plugin = new HashMap();
                // Reads the field directly; it holds the ID only if getPluginID has already run on
                // this instance.
                plugin.put("pluginID", this.pluginID);
                // The index comes from _PluginIndex even when _JobExecutePluginIndex is present,
                // unlike the downstream lookup further on.
                plugin.put("pluginIndex", (String)jobParam.get(pluginIndex));
                List plugins = new ArrayList();
                plugins.add(plugin);
                
                instructedParam.put("_priorPlugins", plugins);
                executeResult.setInstructedParameter(instructedParam);
                executeResult.setInstruction(4);
                SystemLog.writeDebug(strJobID, PLUGIN_NAME + "Implicit conversion mode.");
                return executeResult;
            }
        }

        //出力先のフォーマットを確認し、対応したファイルを出力する
        //"SinglePageTiff"の場合は何もしない
        //"Jpeg"の場合は何もしない
        if (FORMAT_TIFF_SINGLEPAGE.equals(targetFormat) || FORMAT_JPEG.equalsIgnoreCase(targetFormat)) {
            //何も処理を行わない
            SystemLog.writeDebug(strJobID, PLUGIN_NAME + "Convert format is skipped.");
        } else if (FORMAT_TIFF_MULTIPAGE.equals(targetFormat)) {
            //"MultiPageTiff"
            try {
                //変換後TIFFファイル名
                //Pluginがジョブで独占するワークスペースで処理済みTIFFファイルを作成
                //最後に、SDHに登録
                String newTiffPath = "";
                String newTiffName = "";
                
                // Downstream size limits are looked up only when the job has a project ID; without
                // one, runs are split by page count alone.
                if ( jobParam.get(PROJECT_ID) != null ) {
                    List nextPlugins = new ArrayList();

                    String projectID = (String)jobParam.get(PROJECT_ID);
                    // _JobExecutePluginIndex wins whenever the key exists, even if its value is
                    // null.
                    String currIndex = 
                        ( jobParam.containsKey(JOB_EXECUTE_PLUGININDEX)?
                        (String)jobParam.get(JOB_EXECUTE_PLUGININDEX):
                        (String)jobParam.get(pluginIndex) );

                    // Starts from this plugin's ID field and index and collects every plugin after
                    // it. getSizeDivide then reduces those to the smallest positive limit, using
                    // the document language from the basic property group.
                    nextPlugins = findPlugin(strJobID, currIndex, pluginID, nextPlugins);
                    divideSize = getSizeDivide(nextPlugins, projectID, strJobID, docHandler.getPropertyByString("basic", "language"));
                }
            } catch (Exception ex) {
                // Any failure here, including a PluginException from the lookup, is logged and
                // rethrown as a new unexpected PluginException without additional info.
                SystemLog.writeError(strJobID, COMPONENTID, SOURCE_NAME, "execute", ERR_UNSPECIFIED, "Exception detail [" + ex.getMessage() + "]");
                throw new PluginException(
                							ExceptionType.UNEXPECTED_EXCEPTION, COMPONENTID,
                							ERR_UNSPECIFIED, 0, ex.getMessage());
            }
 
            // Three parallel lists indexed by section number minus one: absolute path, file name
            // and extension. Missing files get empty strings so the indices stay aligned.
            List origTiffList = new ArrayList();
            List origTiffNameList = new ArrayList();
            List origTiffExtList = new ArrayList();

            //引数SDH(DocumentHandler)からTIFF情報(ファイルパス・ファイル名)を取得する
            int sectionNum = docHandler.getSectionCount();
            SystemLog.writeDebug(strJobID, PLUGIN_NAME + "Number of sections in SDH : " + sectionNum);
            // Sections are numbered from 1 up to and including the count.
            for (int count = 1; count <= sectionNum; count++) {
                // getFilePath returns null for a missing file. In that case the name and
                // extension stay null and are replaced by the null checks that follow.
                String strTiffPath = getFilePath(docHandler, count, DhConsts.PRIMARY);
                String strTiffName = (strTiffPath == null) ? null : getFileName(strTiffPath);
                String extName = (strTiffPath == null) ? null : getExtention(strTiffPath);

                //Null文字処理
                if (null == strTiffPath) {
                    strTiffPath = "";
                }
                if (null == strTiffName) {
                    strTiffName = "";
                }
                if (null == extName) {
                    extName = "";
                }

                // An empty extension never matches tif or tiff, so a missing file breaks a run of
                // TIFF sections in two.
                origTiffList.add(strTiffPath);
                origTiffNameList.add(strTiffName);
                origTiffExtList.add(extName);
            }

            // 変換先のセクションを配列扱い↓↓↓↓↓
            // Change target sections as array.
            Map pairNumberMap = pairNumberMapping(origTiffExtList);
            // Each key is the first section of a run and each value is the run length minus one.
            // For a run of three TIFFs and a lone TIFF the values are 2 and 0, so the page total
            // becomes 3.
            Iterator it = pairNumberMap.keySet().iterator();
            while (it.hasNext())
            {
                Integer key = (Integer)it.next();
                Integer number = (Integer)pairNumberMap.get(key);
                if (number.intValue() > 0) {
                    // number counts the sections after the first, so number+1 is the run length;
                    // single sections add nothing.
                    totalPageNum += number.intValue()+1;
                }
            }
            //↑↑↑↑↑↑↑

            // MultiPageTiffの実作成。
            // ワークスペース内で変換され、最終的にSDHに追加される。
            // DocumentHandlerの管理の関係で、この時点では元のsectionも残っている。
            multiTiffMap.clear();
            // Returns the section numbers to keep. As a side effect it fills multiTiffMap with
            // each new file path and the section that file belongs to.
            List arrOfSaveMultipleTiffSections = processFilesInWorkSpace(docHandler, origTiffList, origTiffNameList, pairNumberMap, strJobID, trackingPluignParameter, divideSize);

            //ワークスペースに作成したファイルを実際にセクションに追加
            try {
                // multiTiffMap is cleared just before processFilesInWorkSpace fills it during this
                // call, so entries from an earlier failed run do not remain in it.
                Iterator iterator = multiTiffMap
                        .keySet().iterator();

                while (iterator.hasNext())
                {
                    //newTIFFのファイルパス
                    String newTiffPath = (String)iterator.next();
                    // A path that no longer exists adds nothing to the size total but is still
                    // handed to addFile.
                    if ( new File(newTiffPath).exists() ) {
                        totalSize += (new File(newTiffPath)).length();
                    }
                    //作成したTIFFを記憶しておいたセクション番号に追加する
                    int sectionNumber = (Integer)multiTiffMap
                            .get(newTiffPath);
                    // The new file reuses the primary file properties of the section it goes into,
                    // and is added with the move copy mode.
                    Map mapFileProperty = docHandler.getFileProperties(
                            sectionNumber, DhConsts.PRIMARY);
                    docHandler.addFile(newTiffPath,
                                        sectionNumber,
                                        DhConsts.PRIMARY,
                                        mapFileProperty,
                                        DhConsts.COPY_MODE_MOVE);

                }
                SystemLog.writeDebug(strJobID, PLUGIN_NAME + "Add new sections in SDH.");

                // Delete old sections
                // 元のセクションを削除
                for (int i = sectionNum; i >= 1; i--) {
                    if( !( arrOfSaveMultipleTiffSections.contains( new Integer(i) ) ) ){
                        docHandler.deleteSection(i);
                    }
                 }
                SystemLog.writeDebug(strJobID, PLUGIN_NAME + "Delete old sections in SDH.");

            } catch (DhException ex) {
            	// Add or delete failures are reported as unexpected errors with the generic code
            	// and the tracking map; sections already added or deleted stay as they are.
            	PluginException pEx = new PluginException(
                                        ExceptionType.UNEXPECTED_EXCEPTION, COMPONENTID,
                                        ERR_UNSPECIFIED, 0,
                                        "DocumentHandler : Cannot add or delete sections. -> "
                                                + ex.getMessage());
                Map exInfo = new HashMap();
                exInfo.put("component_id", COMPONENTID);
                exInfo.put("error_code", Integer.toString(ERR_UNSPECIFIED));
                exInfo.put("action_code", "0");
                exInfo.put("extra", "DocumentHandler : Cannot add or delete sections. -> " + ex.getMessage());
                exInfo.put(PLUGIN_PARAMETER, trackingPluignParameter);
                pEx.setAdditionalInfo(exInfo);
                throw pEx;
            } catch (IOException ex) {
            	// An IOException from addFile gets the same treatment, with a message naming only
            	// the adding step.
            	PluginException pEx = new PluginException(
            								ExceptionType.UNEXPECTED_EXCEPTION, COMPONENTID,
                                            ERR_UNSPECIFIED, 0,
                                            "DocumentHandler : Cannot add sections. -> "
                                                    + ex.getMessage());
                Map exInfo = new HashMap();
                exInfo.put("component_id", COMPONENTID);
                exInfo.put("error_code", Integer.toString(ERR_UNSPECIFIED));
                exInfo.put("action_code", "0");
                exInfo.put("extra", "DocumentHandler : Cannot add sections. -> " + ex.getMessage());
                exInfo.put(PLUGIN_PARAMETER, trackingPluignParameter);
                pEx.setAdditionalInfo(exInfo);
                throw pEx;
            }
        } else {
            // Any target other than the four known values is an invalid-parameter error carrying
            // its own error code.
            SystemLog.writeDebug(strJobID, PLUGIN_NAME + "Convert format is invalid.");
            PluginException ex = new PluginException(ExceptionType.INVALID_PARAMETER,
                                            			COMPONENTID, ERR_INVALID_CONVERT_FORMAT, 0,
                                            			"Convert format is invalid.");

            Map exInfo = new HashMap();
            exInfo.put("component_id", COMPONENTID);
            exInfo.put("error_code", Integer.toString(ERR_INVALID_CONVERT_FORMAT));
            exInfo.put("action_code", "0");
            exInfo.put("extra", "Convert format is invalid.");
            exInfo.put(PLUGIN_PARAMETER, trackingPluignParameter);
            ex.setAdditionalInfo(exInfo);

            throw ex;
        }

        //処理済みシグナルを返却
        ExecuteResult executeResult = new ExecuteResult();
        // Instruction 1 is returned for SinglePageTiff, Jpeg and MultiPageTiff alike; only
        // MultiPageTiff can produce non-zero totals.
        executeResult.setInstruction(1);
        Map tracking = new HashMap();
        tracking.put("total_processed_data_size", Long.toString(totalSize));
        tracking.put("total_processed_page_count", Long.toString(totalPageNum));
        tracking.put(PLUGIN_PARAMETER, trackingPluignParameter);
        executeResult.setTrackingData(tracking);
        // The map is an instance field shared across calls; it is emptied here too, so it keeps no
        // paths of this job.
        multiTiffMap.clear();
        return executeResult;
    }
    /**
     * execute()の分割処理として分離 Plugin内でMultiTiff作成し、Thread終了時にSDHに登録
     *
     * @param docHandler
     *            SDH
     * @param origTiffList
     *            TIFFファイルパスのリスト
     * @param origTiffNameList
     *            TIFFファイル名のリスト
     * @param pairNumberMap
     *            処理対象セクションの順番とページ数の組み合わせ
     * @param strJobID
     *            ジョブID
     * @param trackingPluignParameter
     *            トラッキング用プラグインパラメータ
     * @param divideSize
     *            分割サイズ制限(0以下の場合は分割しない)
     * @return 保存するセクション番号のリスト
     * @throws PluginException
     */
    public synchronized List processFilesInWorkSpace(DocumentHandler docHandler,
                                        List origTiffList, List origTiffNameList,
                                        Map pairNumberMap, String strJobID,
                                        Map trackingPluignParameter,
                                        int divideSize) throws PluginException {
        //セクション及びページの数分だけループ
        Iterator iterator = pairNumberMap.keySet().iterator();
        // Keys are first section numbers and values the count of sections after the first, as
        // pairNumberMapping builds them.
        Integer keyObj;   //pairNumberMapのキー
        Integer valueObj;   //pairNumberMapの値
        int iSectionIndex = 0;// 処理対象セクションの順番
        // Running count of size-divided files written during this call, passed as the naming base
        // so later pieces continue the numbering.
        int idx = 0;
        //加工後のpairNumberMap(ページ数が上限を超えるものを分割する)
        Map newPairNumberMap = new HashMap();
        //分割マルチTIF用リスト
        List newTIFList = new ArrayList();
        //TIFの分割制限
        int MAX_PAGE_NUM = (int) PluginConfiguration.getLong(GC_KEY_MAX_PAGE_NUM, DEFAULT_MAX_CONVERT_PAGE_NUMBER);
        //pageNumMaxのセクションページの分割処理
        while (iterator.hasNext()) {
            // Splits each run into pieces of at most MAX_PAGE_NUM sections. With the default 100,
            // key 1 with value 249 (250 sections) becomes 1→99, 101→99 and 201→49, that is
            // sections 1–100, 101–200 and 201–250.
            keyObj = (Integer) iterator.next();
            valueObj = (Integer) pairNumberMap.get(keyObj);
            int pageNum = valueObj.intValue();
            //ページの割り振り 必ずMAX_PAGE_NUM
            while(pageNum > MAX_PAGE_NUM){
                // A full piece stores MAX_PAGE_NUM-1 because values count the sections after the
                // first; the next piece starts MAX_PAGE_NUM sections later.
                newPairNumberMap.put(keyObj, new Integer(MAX_PAGE_NUM-1));
                keyObj = new Integer(keyObj.intValue() + MAX_PAGE_NUM);
                pageNum = pageNum - MAX_PAGE_NUM;
            }
            newPairNumberMap.put(keyObj, new Integer(pageNum));
        }

        //newPairNumberMapにしたがってワークスペースに出力
        List arrOfSaveMultipleTiffSections = new ArrayList();
        // newPairNumberMap is a HashMap, so pieces come out in no fixed order; each piece's files
        // are tied to its own section numbers, so placement does not depend on that order.
        iterator = newPairNumberMap.keySet().iterator(); //イテレータを初期化
        //処理の開始↓↓↓↓↓
        // Starting process.
        while (iterator.hasNext()) {
            iSectionIndex++;
            //セクション及びページの数を取得
            keyObj = (Integer) iterator.next();
            valueObj = (Integer) newPairNumberMap.get(keyObj);
            int sectIdx = keyObj.intValue();
            // sectIdx is 1-based, matching both the handler's section numbers and origTiffNameList
            // at index sectIdx-1.
            int pageNum = valueObj.intValue();

            List arrFilePathList;
            //初め、終わりのセクション番号を設定↓↓↓↓↓
            // Setting start and end section index number.
            int startSection = sectIdx;
            // endSection is inclusive: a piece with value 2 starting at section 4 covers sections
            // 4, 5 and 6.
            int endSection = sectIdx + pageNum;
            //初め、終わりのセクション番号を設定↑↑↑↑↑
            if(pageNum == 0) {
                arrOfSaveMultipleTiffSections.add(new Integer(sectIdx));
                continue;
            }
            // Sections whose primary path is null are left out, so a piece may yield fewer paths
            // than sections.
            arrFilePathList = getFilePathList(docHandler, startSection, endSection ,trackingPluignParameter);

            //ワークスペースのパスを取得
            //マルチページのTIFFをワークスペースに保存
            String workSpacePath = docHandler.getTempAreaPath();
            StringBuffer newTiffPath = new StringBuffer(workSpacePath);
            // ワークスペースのパス値の末尾にファイル区切り文字（'/'）が付いていなければ追加
            if (!workSpacePath.endsWith(DIRECTORY_SEPARATOR))
            {
                newTiffPath.append(DIRECTORY_SEPARATOR);
            }
            String newName;
            // With a size limit one piece may become several files. The i-th file is mapped to
            // section sectIdx+i, which lies inside the piece because files never outnumber pages;
            // those sections are kept and receive the files.
            if(divideSize>0){
            	newTIFList = convertToMultipageTIFF_BySize(arrFilePathList,newTiffPath,strJobID,trackingPluignParameter,divideSize,idx);
                // idx advances by the number of files just written, so the next piece's names
                // start after them.
                idx += newTIFList.size();
                int counter=0;
                for ( int i = 0; i< newTIFList.size(); i++){
                	Integer section = new Integer(sectIdx+counter);
                	arrOfSaveMultipleTiffSections.add( section );
                	multiTiffMap.put( newTIFList.get(i), section );
                	counter++;
                }
            } else{
	            // Without a size limit the file takes the original name of the piece's first
	            // section, made unique in the temp area by changeFileName, and is mapped to that
	            // section.
	            newTiffPath.append((String) origTiffNameList.get(sectIdx - 1));
	            //保存ファイル名を指定する
	            newName = changeFileName(newTiffPath.toString(),trackingPluignParameter);
	            convertToMultipageTIFF(arrFilePathList, newName,strJobID,trackingPluignParameter);
	            //save sections to DocumentHandler
	            Integer tmpSection = new Integer(sectIdx);
	            arrOfSaveMultipleTiffSections.add( tmpSection );
	            // ワークスペースに保存したTIFFファイルのパスと、SDHとの紐付き情報(セクション番号)を記憶しておく
	            multiTiffMap.put(newName, tmpSection);
            }
        }
        //処理の終了↑↑↑↑↑
        return arrOfSaveMultipleTiffSections;
    }
    /**
     * 存在しないファイル名を作成する
     * @param path
     * @return
     * @throws PluginException
     */
    public String changeFileName(String path, Map trackingPluignParameter) throws PluginException
    {
        // The extension is the text after the last dot, and prefix is the path up to that dot.
        String extention = getExtention(path);
        String prefix = null;
        if (!("").equals(extention)) {
            prefix = path.substring(0, path.lastIndexOf("."));
        }
        
        String fileName = null;

        // Tries suffixes 0001 upward and returns the first path that is not an existing file. For
        // /ws/scan.tif that is /ws/scan_0001.tif, or /ws/scan_0002.tif when the first exists; the
        // 10000th attempt throws instead.
        int count = 0;
        while (true) {
            if (++count > 9999)
            {
                PluginException ex = new PluginException(
                                        ExceptionType.UNEXPECTED_EXCEPTION, COMPONENTID,
                                        ERR_UNSPECIFIED, 0,
                                        "The subfix of overlapping file name over the maxsuffix.");
                Map exInfo = new HashMap();
                exInfo.put("component_id", COMPONENTID);
                exInfo.put("error_code", Integer.toString(ERR_UNSPECIFIED));
                exInfo.put("action_code", "0");
                exInfo.put("extra", "The subfix of overlapping file name over the maxsuffix.");
                exInfo.put(PLUGIN_PARAMETER, trackingPluignParameter);
                ex.setAdditionalInfo(exInfo);

                throw ex;
        }
        String separater = "_";
        String strCount =String.valueOf(count);
        // Left-pads to four digits: for count 12, "000012".substring(2) gives "0012".
        String cnt = ("0000"+strCount).substring(strCount.length());
        StringBuffer sb = new StringBuffer(prefix).append(separater).append(cnt).append(".").append(extention);
        fileName = sb.toString();

        if (!(new File(fileName).isFile())) {
            break;
        }
    }
        return fileName;
    }

    /**
     * DHから分割ファイルパスのリスト取得
     *
     * @param docHandler
     *            SDH
     * @param startSection
     *            開始セクション番号
     * @param endSection
     *            終了セクション番号
     * @return 処理対象ファイルのファイルパスのリスト
     */
    public List getFilePathList(DocumentHandler docHandler, int startSection,
            int endSection ,Map trackingPluignParameter) throws PluginException {

        // Only the start section is validated; the end is passed to the handler as given.
        if (startSection < 1) {
            // 1未満のセクション番号指定はエラーとする。
        	PluginException ex = new PluginException (ExceptionType.UNEXPECTED_EXCEPTION,
                                            					COMPONENTID,
                                                                ERR_UNSPECIFIED,
                                                                0,
                                                                "DocumentHandler : Section number is invalid.");

            Map exInfo = new HashMap();
            exInfo.put("component_id", COMPONENTID);
            exInfo.put("error_code", Integer.toString(ERR_UNSPECIFIED));
            exInfo.put("action_code", "0");
            exInfo.put("extra", "DocumentHandler : Section number is invalid.");
            exInfo.put(PLUGIN_PARAMETER, trackingPluignParameter);
            ex.setAdditionalInfo(exInfo);

            throw ex;
        }

        List alFilePathList = new ArrayList();
        //新TIFF作成
        for (int i = startSection; i <= endSection; i++) {
            String tiffPath = docHandler.getFilePath(i, DhConsts.PRIMARY);
            if (tiffPath != null) {
                alFilePathList.add(tiffPath);
            }
        }
        return alFilePathList;
    }

    /**
     * ファイルリストをマルチページTIFFに変換
     * @param arrTiffPathList 元ファイル
     * @param strNewTiff 保存ファイル名
     * @param strJobID
     * @throws PluginException
     */
    private void convertToMultipageTIFF(List<String> arrTiffPathList,
    										String strNewTiff,
    										String strJobID,
    										Map trackingPluignParameter)
    throws PluginException
    {
        SystemLog.writeDebug(strJobID, PLUGIN_NAME + "Creating Multi Page Tiff!");

        // ワークスペースにマルチページTIFFを作成
        ImMultiPageTiff multiPageTiff = new ImMultiPageTiff();
        SyncFileOutputStream sfos = null;

        try {
            if (multiPageTiff != null) {
                // ワークスペースの元TIFFファイルをマルチページTIFFに画像追加
                for (int tiffCount = 0; tiffCount < arrTiffPathList.size(); tiffCount++) {
                    ImTiffImage current = new ImTiffImage(arrTiffPathList.get(tiffCount));
                    multiPageTiff.append(current);
                }
                // 生成したマルチページTIFFをワークスペースに保存
                File multipageTiffFile = new File(strNewTiff);
                // The stream gets a sync threshold of 1024 × 1024 bytes before the image data is
                // written; createMultiPageTiff uses the same value.
                sfos = new SyncFileOutputStream(multipageTiffFile);
                long megaByte = (long)1024 * 1024;
                sfos.setSyncThreshold(megaByte);
                multiPageTiff.write(sfos);
            }
        }catch(FileNotFoundException ex){
        	// FileNotFoundException must be caught before IOException because it is a subclass;
        	// both map to the file-access code, while image errors map to the image-processing
        	// code.
        	PluginException Ex= new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA,
                    									COMPONENTID, ERR_FILE_ACCESS, 0,
                    									"File cannot be accessed.");
            Map exInfo = new HashMap();
            exInfo.put("component_id", COMPONENTID);
            exInfo.put("error_code", Integer.toString(ERR_FILE_ACCESS));
            exInfo.put("action_code", "0");
            exInfo.put("extra", "File cannot be accessed.");
            exInfo.put(PLUGIN_PARAMETER, trackingPluignParameter);
            Ex.setAdditionalInfo(exInfo);
            throw Ex;
        }catch(ImageProcessingException e){
        	PluginException Ex = new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA,
                                                    COMPONENTID, ERR_IMAGE_PROCESS, 0,
                                                    "Image cannot be processed.");
            Map exInfo = new HashMap();
            exInfo.put("component_id", COMPONENTID);
            exInfo.put("error_code", Integer.toString(ERR_IMAGE_PROCESS));
            exInfo.put("action_code", "0");
            exInfo.put("extra", "Image cannot be processed.");
            exInfo.put(PLUGIN_PARAMETER, trackingPluignParameter);
            Ex.setAdditionalInfo(exInfo);
            
            throw Ex;
        }catch(IOException io){
        	PluginException Ex = new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA,
                                                COMPONENTID, ERR_FILE_ACCESS, 0,
                                                "File cannot be accessed.");
            Map exInfo = new HashMap();
            exInfo.put("component_id", COMPONENTID);
            exInfo.put("error_code", Integer.toString(ERR_FILE_ACCESS));
            exInfo.put("action_code", "0");
            exInfo.put("extra", "File cannot be accessed.");
            exInfo.put(PLUGIN_PARAMETER, trackingPluignParameter);
            Ex.setAdditionalInfo(exInfo);
            
            throw Ex;
        }finally{
            // Closing runs on success and failure alike; a failure to close is only printed, so a
            // completed write is not turned into an error.
            try {
                if (sfos != null) {
                    sfos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 拡張子が.tif、.tiffの連続ファイルにペアの値(セクション番号,ページ数)を渡す
     *
     * @param origTiffExtList
     *            拡張子リスト
     * @return １連の連続TIFFペア(セクション番号,ページ数)
     */
    public Map pairNumberMapping(List origTiffExtList) {
        // A TreeMap returns keys in ascending section order, which execute and
        // processFilesInWorkSpace iterate over.
        Map existSectionInfoMap = new TreeMap(); // 含TIFFファイル
        // １連の連続TIFFペア(セクション番号,ページ数)のマップを生成
        // １連の連続TIFFペア(セクション番号,ページ数)を作成する
        String strCurrentExtName = "";
        String strPreExtName = "";
        // 作成したペアを格納するマップ
        int nSectionNumSub = 0;
        Integer numObjCurrent = null;
        Integer numObjPri = null;
        Integer nSubObj = null;
        // Trace for extensions tif, tif, tif, pdf, tif: i=1 puts 1→0; i=2 and i=3 overwrite the
        // run's entry, giving 1→1 then 1→2; i=4 puts 4→0 and resets the run length; i=5 puts 5→0.
        // Result {1→2, 4→0, 5→0}.
        for (int i = 1; i <= origTiffExtList.size(); i++) {
            numObjCurrent = new Integer(i);
            strCurrentExtName = (String) origTiffExtList.get(i - 1);
            if ((TIFF_FILE_EXTENSION1.equalsIgnoreCase(strCurrentExtName))
                || (TIFF_FILE_EXTENSION2.equalsIgnoreCase(strCurrentExtName))) {
                nSectionNumSub++;
                if ((TIFF_FILE_EXTENSION1.equalsIgnoreCase(strPreExtName))
                    || (TIFF_FILE_EXTENSION2.equalsIgnoreCase(strPreExtName))) {
                    // Rewrites the run's entry under its first section, current minus run length
                    // plus one, with the run length minus one.
                    existSectionInfoMap.remove(numObjCurrent);
                    nSubObj = new Integer(numObjCurrent.intValue() - nSectionNumSub + 1);
                    existSectionInfoMap.put(nSubObj, new Integer(nSectionNumSub - 1));
                } else {
                    existSectionInfoMap.put(numObjCurrent, new Integer(0)); // 連続TIFFの先頭セクションの場合
                }
            }
            // その他拡張子セクションの場合
            else {
                // Every non-TIFF section gets its own 0 entry, so it survives as an unmerged
                // section.
                existSectionInfoMap.put(numObjCurrent, new Integer(0));
                // A run of exactly one TIFF ending here has its entry put again as 0, leaving it a
                // single unmerged section.
                if (nSectionNumSub == 1) {
                    // 単独TIFFのペア作成
                    numObjPri = new Integer(numObjCurrent.intValue() - nSectionNumSub);
                    existSectionInfoMap.put(numObjPri, new Integer(0));
                }
                nSectionNumSub = 0;
            }
            strPreExtName = strCurrentExtName;
        }
        return existSectionInfoMap;
    }

    /**
     * DHからファイルパスを取得
     *
     * @param docHandler
     *            処理対象DH
     * @param currentSectionNumber
     *            現在処理対象になっているセクション番号
     * @param fileType
     *            ファイルタイプ
     * @return ファイルパス
     */
    public String getFilePath(DocumentHandler docHandler,
                            int currentSectionNumber, String fileType) {
        String filePathFromHandler = docHandler.getFilePath(
                currentSectionNumber, fileType);
        // Null both when the handler has no path and when the file is absent on disk; otherwise
        // the absolute path, which gives getFileName a separator to find.
        if (filePathFromHandler == null) {
            return null;
        }
        File isFilePath = new File(filePathFromHandler);
        if (!isFilePath.exists()) {
            return null;
        }
        return isFilePath.getAbsolutePath();
    }

    /**
     * 拡張子の取得
     *
     * @param strFilePathName
     *            ファイル名
     * @return 拡張子文字列
     */
    public String getExtention(String strFilePathName) {
        String strExtension = "";
        String currentFileNameChar = null;
        // 拡張子の区切り文字を探す
        int extentionStartPos = strFilePathName.lastIndexOf('.');
        if (extentionStartPos != -1) {
            // 区切り文字からのサブストリングを拡張子とする
            currentFileNameChar = strFilePathName.substring(
                    extentionStartPos + 1, strFilePathName.length());
        }
        if (currentFileNameChar == null) {
            strExtension = "";
        } else {
            strExtension = currentFileNameChar;
        }
        return strExtension;
    }

    /**
     * ファイル名の取得
     *
     * @param strFilePathName
     *            ファイルパス
     * @return ファイル名
     */
    public String getFileName(String strFilePathName) {
        String strFileName = "";
        String currentFileNameChar = null;
        // ファイル区切り文字を探す
        int nextStartPos = strFilePathName.lastIndexOf(DIRECTORY_SEPARATOR);
        if (nextStartPos != -1) {
            // 区切り文字からのサブストリングをファイル名とする
            currentFileNameChar = strFilePathName.substring(nextStartPos + 1,
                    strFilePathName.length());
        }
        if (currentFileNameChar == null) {
            strFileName = "";
        } else {
            strFileName = currentFileNameChar;
        }
        return strFileName;
    }


    /**
     * 初期化処理実施。
     * <p>
     * 「ファイル形式」をコンフィグレーションに書き込む。
     *
     * @param intLayer
     *            プラグイン初期化レイヤ
     * @return true/false 処理可否 true可
     */
    public boolean initialize(int intLayer) {
        SystemLog.writeDebug(null, PLUGIN_NAME + "initialize() called.");

        boolean blnResult = true;

        // 呼び出されたレイヤにて動作を条件分岐
        switch (intLayer) {
            // Layer 1 writes the supported formats into configuration, layer 2 only logs, and any
            // other layer does nothing; all three paths return true.
            case 1:  // SDIPレイヤから呼び出された場合
                blnResult = this.initLocal();
                break;
            case 2: // アプリレイヤから呼び出された場合
                blnResult = this.initGlobal();
                break;
            // SDIPレイヤ、アプリレイヤ以外から呼び出された場合は何もせずに返す。
            default:
                break;
        }

        return blnResult;
    }

    /**
     * SDIPレイヤのinitialize()から呼び出される処理。
     * <p>
     * グローバルコンフィグレーションへの書き込み処理を行う。
     * ローカルコンフィグレーションはSDIPレイヤ起動時に作成されるのでここでは行わない。
     * 
     * @return true/false 処理可否 true可
     */
    private boolean initLocal(){
        boolean blnResult = true;

        // writeFileFormatToGlobalConfiguration reads the pluginID field, so it writes the fixed ID
        // only when getPluginID has already run.
        SystemLog.writeDebug(null, PLUGIN_NAME + "initialize(local) called.");

        //「ファイル形式」全項目をコンフィグレーションの指定ディレクトリに設定する
        this.writeFileFormatToGlobalConfiguration();

        return blnResult;
    }

    /**
     * APレイヤのinitialize()から呼び出される処理。
     * <p>
     * 省略可
     * 
     * @return true/false 処理可否 true可
     */
    private boolean initGlobal(){
        boolean blnResult = true;

        SystemLog.writeDebug(null, PLUGIN_NAME + "initialize(global) called.");

        return blnResult;
    }

    /**
     * 「ファイル形式」全項目をコンフィグレーションに書き込む。
     * <p>
     * このPluginがサポートしているファイル形式分の以下の情報をコンフィグレーションに書き込む。
     * 書き込むキーパスは /tmp/common-serverless/file-format/各formatID(
     * TIFF、PDF、BMPなど)の各項目です。
     * submit-dialogなどのタグがコンフィグレーションに書き込まれている場合は考慮されない（上書き注意）
     * 項目： ・ツリー表示名(formatID/item/submit-dialogのkey属性) 例：ファイル形式_Tiff ・プラグインID
     * 例：com.velralio.sdk.plugin.direct-export ・プラグイン種別 例：Plugin ・リソースID(i18n化時変更し易い用にする為の項目)
     * 例：0500001 ・モノクロサポート(24bitの場合 - false) 例：black-and-[white] ・カラーサポート(24bitの場合 -
     * true) 例：[color] ・WEBUI上表示するかどうか(1bitの場合 - true 8bit以上の場合 - false) 例：[visible]
     */
    public void writeFileFormatToGlobalConfiguration() {
        // *************************** MultiPageTiff（マルチページTIFF）
        // ***************************

        // formatID
        PluginConfiguration.setString(GC_KEY_FORMATID + FORMAT_TIFF_MULTIPAGE,
                FORMAT_TIFF_MULTIPAGE);
        // プラグインID
        PluginConfiguration.setString(GC_KEY_PLUGINID + FORMAT_TIFF_MULTIPAGE,
                this.pluginID);
        // プラグインタイプ
        PluginConfiguration.setString(GC_KEY_PLUGINTYPE
                + FORMAT_TIFF_MULTIPAGE, PluginType);
        // リソースID
        PluginConfiguration.setString(GC_KEY_RESOURCEID
                + FORMAT_TIFF_MULTIPAGE, "SDiP_Plgin_00581");
        // コンポーネントID
        PluginConfiguration.setString(GC_KEY_COMPONENTID
                + FORMAT_TIFF_MULTIPAGE, COMPONENTID);
        // 1bitサポート
        PluginConfiguration.setBoolean(GC_KEY_BLK_AND_WHITE
                + FORMAT_TIFF_MULTIPAGE, true);
        // カラーサポート
        PluginConfiguration.setBoolean(GC_KEY_COLOR + FORMAT_TIFF_MULTIPAGE,
                false);
        // WEBUI上表示するかどうか
        PluginConfiguration.setBoolean(GC_KEY_VISIBLE_TYPE
                + FORMAT_TIFF_MULTIPAGE, true);
        // WEBUI上表示順序
        PluginConfiguration.setString(GC_KEY_DISPLAY_ORDER
                + FORMAT_TIFF_MULTIPAGE, "5000");
        // ツリー表示フォーマットID
        PluginConfiguration.setString(GC_KEY_TREE_DISPLAY_ID
                + FORMAT_TIFF_MULTIPAGE, FORMAT_TIFF_MULTIPAGE_TREE_DISPLAY);

        // *************************** SinglePageTiff（ファイル毎TIFF）
        // ***************************

        // formatID
        PluginConfiguration.setString(GC_KEY_FORMATID
                + FORMAT_TIFF_SINGLEPAGE, FORMAT_TIFF_SINGLEPAGE);
        // プラグインID
        PluginConfiguration.setString(GC_KEY_PLUGINID
                + FORMAT_TIFF_SINGLEPAGE, this.pluginID);
        // プラグインタイプ
        PluginConfiguration.setString(GC_KEY_PLUGINTYPE
                + FORMAT_TIFF_SINGLEPAGE, PluginType);
        // リソースID
        PluginConfiguration.setString(GC_KEY_RESOURCEID
                + FORMAT_TIFF_SINGLEPAGE, "SDiP_Plgin_00580");
        // コンポーネントID
        PluginConfiguration.setString(GC_KEY_COMPONENTID
                + FORMAT_TIFF_SINGLEPAGE, COMPONENTID);
        // 1bitサポート
        PluginConfiguration.setBoolean(GC_KEY_BLK_AND_WHITE
                + FORMAT_TIFF_SINGLEPAGE, true);
        // カラーサポート
        PluginConfiguration.setBoolean(
                GC_KEY_COLOR + FORMAT_TIFF_SINGLEPAGE, false);
        // WEBUI上表示するかどうか
        PluginConfiguration.setBoolean(GC_KEY_VISIBLE_TYPE
                + FORMAT_TIFF_SINGLEPAGE, false);
        // WEBUI上表示順序
        PluginConfiguration.setString(GC_KEY_DISPLAY_ORDER
                + FORMAT_TIFF_SINGLEPAGE,
                "5020");
        // ツリー表示フォーマットID
        PluginConfiguration.setString(GC_KEY_TREE_DISPLAY_ID
                + FORMAT_TIFF_SINGLEPAGE, FORMAT_TIFF_SINGLEPAGE_TREE_DISPLAY);

        // *************************** Jpeg（Jpeg画像）
        // ***************************

        // formatID
        PluginConfiguration.setString(GC_KEY_FORMATID + FORMAT_JPEG,
                FORMAT_JPEG);
        // プラグインID
        PluginConfiguration.setString(GC_KEY_PLUGINID + FORMAT_JPEG,
                this.pluginID);
        // プラグインタイプ
        PluginConfiguration.setString(GC_KEY_PLUGINTYPE + FORMAT_JPEG,
                PluginType);
        // リソースID
        PluginConfiguration.setString(GC_KEY_RESOURCEID + FORMAT_JPEG,
                "SDiP_Plgin_00693");
        // コンポーネントID
        PluginConfiguration.setString(GC_KEY_COMPONENTID + FORMAT_JPEG,
                COMPONENTID);
        // 1bitサポート
        PluginConfiguration.setBoolean(GC_KEY_BLK_AND_WHITE + FORMAT_JPEG,
                false);
        // カラーサポート
        PluginConfiguration.setBoolean(GC_KEY_COLOR + FORMAT_JPEG, true);
        // WEBUI上表示するかどうか
        PluginConfiguration.setBoolean(GC_KEY_VISIBLE_TYPE + FORMAT_JPEG,
                true);
        // WEBUI上表示順序
        PluginConfiguration.setString(GC_KEY_DISPLAY_ORDER + FORMAT_JPEG,
                "5000");

    }


    /**
     * backup処理。（未使用）
     * 
     * @param backupKeyPath
     *            プラグインが設定した/tmp/component/以降のコンフィグレーションのキー
     * @throws PluginException プラグイン異常終了
     */
    public void backup(String backupKeyPath) throws PluginException {
        // 省略
    }

    /**
     * restore処理。（未使用）
     * 
     * @param restoreKeyPath
     *            プラグインが設定した/tmp/component/以降のコンフィグレーションのキー
     * @throws PluginException プラグイン異常終了
     */
    public void restore(String restoreKeyPath) throws PluginException {
        // 省略
    }

    /**
     * サイズ制限ごとに分割したマルチページTIFFを作成する。
     *
     * @param arrOrigTiffList  a list of TIFF files in workspace.
     * @return paths of the created TIFF files.
     * @throws PluginException in case of error
     */
    private ArrayList convertToMultipageTIFF_BySize(List<String> arrOrigTiffList,
    										StringBuffer newTiffPath,
    										String strJobID,
    										Map trackingPluignParameter,
    										int sizeLimit,
    										int indexBase)
    throws PluginException
    {
        // Collects pages into one ImMultiPageTiff and writes it out whenever adding the next page
        // would push the estimated size past sizeLimit, returning the written paths in order.
        SystemLog.writeDebug(strJobID, PLUGIN_NAME + "Creating Multi Page Tiff Divided By Size!");

        SystemLog.writeDebug(strJobID, PLUGIN_NAME + "tiffList.size(): " +arrOrigTiffList.size() +", sizeLimit: "+ sizeLimit);
        ImMultiPageTiff multiPageTiff = new ImMultiPageTiff();
        ArrayList  newTiffList = new ArrayList();
        //const
        int dataSize = 0;

        //for naming
        int counter=indexBase;
        // After the page at lastIndex everything pending is written; an empty input runs no
        // iteration and returns an empty list.
        int lastIndex = arrOrigTiffList.size()-1;
        // Every size-divided file is named from this base plus _NNNN and the extension of the page
        // being processed when it is written.
        String newTiffName="tmp_TIF_Name";
        //sizeLimit method
        try{
            for(int i = 0; i <arrOrigTiffList.size(); i++){
                String fileName = arrOrigTiffList.get(i);
                File currentTIFF = new File(fileName);
                // The estimate adds each file's length plus an offset that depends on the page's
                // 1-based position in the pending file: 0 for the first, -95 for the second, -103
                // after that.
                int offset=getOffset(multiPageTiff.getPageNum()+1);
                dataSize+=currentTIFF.length()+offset;
                // Trace with sizeLimit 1000 and three 400-byte files: 400, then 400+400-95=705,
                // then 705+400-103=1002, past the limit. The first two pages are written as file
                // 0001, and the third restarts the estimate at 400 and, being last, becomes file
                // 0002.
                SystemLog.writeDebug(strJobID, PLUGIN_NAME + "["+i+"] dataSize: " + dataSize + " (currentTIFF.length(): "+ currentTIFF.length()+")");

                //閾値にかかる場合（別ファイルに出力）
                if(dataSize > sizeLimit){
                    //何も登録されていなければ作成処理を行わない
                    if(0!=multiPageTiff.getPageNum()){
                        // Only a non-empty pending file is written, so a single page larger than
                        // the limit is still appended and output on its own.
                        counter++;
                        String tiffName = newTiffName+"_"+getSuffixNum(counter)+"."+getExtention(arrOrigTiffList.get(i).toString());
                        StringBuffer pathObj = new StringBuffer().append(newTiffPath).append(tiffName);
                        newTiffList.add( pathObj.toString() );
                        createMultiPageTiff(multiPageTiff, pathObj.toString());
                        multiPageTiff = new ImMultiPageTiff();
                        // The estimate restarts with only the current page at offset 0, since that
                        // page becomes the first of the next file.
                        dataSize=new Long(currentTIFF.length()).intValue()+getOffset(1);
                    }
                    //あふれたTIF分を設定（元ファイルに足りない場合、新規で作成する）
                    multiPageTiff.append(new ImTiffImage(arrOrigTiffList.get(i)));
                    // When the overflowing page is also the last, it is written at once as a file
                    // of its own.
                    if(i==lastIndex){
                        counter++;
                        String tiffName = newTiffName+"_"+getSuffixNum(counter)+"."+getExtention(arrOrigTiffList.get(i).toString());
                        StringBuffer pathObj = new StringBuffer().append(newTiffPath).append(tiffName);
                        newTiffList.add( pathObj.toString() );
                        createMultiPageTiff(multiPageTiff, pathObj.toString());
                    }
                }
                //閾値にかからない場合（追記していく）
                else{
                    //TIF分を設定
                    multiPageTiff.append(new ImTiffImage(arrOrigTiffList.get(i)));

                    //ファイル出力処理
                    if(i==lastIndex){
                        // Reaching the last page under the limit flushes everything pending into
                        // the final file.
                        counter++;
                        String tiffName = newTiffName+"_"+getSuffixNum(counter)+"."+getExtention(arrOrigTiffList.get(i).toString());
                        StringBuffer pathObj = new StringBuffer().append(newTiffPath).append(tiffName);
                        newTiffList.add( pathObj.toString() );
                        createMultiPageTiff(multiPageTiff, pathObj.toString());
                    }
                }
            }
        }catch(FileNotFoundException ex){
        	// Error mapping matches convertToMultipageTIFF; files written before a failure stay in
        	// the temp area and appear in no returned list.
        	PluginException Ex= new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA,
                    COMPONENTID, ERR_FILE_ACCESS, 0,
                    "File cannot be accessed.");
            Map exInfo = new HashMap();
            exInfo.put("component_id", COMPONENTID);
            exInfo.put("error_code", Integer.toString(ERR_FILE_ACCESS));
            exInfo.put("action_code", "0");
            exInfo.put("extra", "File cannot be accessed.");
            exInfo.put(PLUGIN_PARAMETER, trackingPluignParameter);
            Ex.setAdditionalInfo(exInfo);
            throw Ex;
        }catch(ImageProcessingException e){
        	PluginException Ex = new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA,
                        				COMPONENTID, ERR_IMAGE_PROCESS, 0,
                        				"Image cannot be processed.");
            Map exInfo = new HashMap();
            exInfo.put("component_id", COMPONENTID);
            exInfo.put("error_code", Integer.toString(ERR_IMAGE_PROCESS));
            exInfo.put("action_code", "0");
            exInfo.put("extra", "Image cannot be processed.");
            exInfo.put(PLUGIN_PARAMETER, trackingPluignParameter);
            Ex.setAdditionalInfo(exInfo);
            throw Ex;
        }catch(IOException io){
        	PluginException Ex = new PluginException(ExceptionType.FAILED_TO_PROCESS_DATA,
                        				COMPONENTID, ERR_FILE_ACCESS, 0,
                        				"File cannot be accessed.");
            Map exInfo = new HashMap();
            exInfo.put("component_id", COMPONENTID);
            exInfo.put("error_code", Integer.toString(ERR_FILE_ACCESS));
            exInfo.put("action_code", "0");
            exInfo.put("extra", "File cannot be accessed.");
            exInfo.put(PLUGIN_PARAMETER, trackingPluignParameter);
            Ex.setAdditionalInfo(exInfo);
            throw Ex;
        }

        SystemLog.writeDebug(strJobID, PLUGIN_NAME + "newTiffList.size(): " +newTiffList.size());
        return newTiffList;
    }

    /**
     * サイズ計算に付与されるオフセット要素の取得
     * 先頭ページと、続きのページでオフセットが異なるためこのような処理になっている
     * @param number ページ数
     * @return
     */
    private int getOffset(int number){
        //単独ページのときはオフセットなし
        if(number<2){
            // A first page, or a position below 1, gets no offset.
            return 0;
        }
        //マルチページの先頭ページのときはマイナス95
        if(number==2){
            return -95;
        }
        //マルチページの２ページ目以降のときはマイナス１０３
        return -103;
    }

    /**
     * 付与する番号を4桁の文字列にする
     * @param number　
     * @return フォーマット後番号文字列
     */
    private String getSuffixNum(int number){
        // Pads to at least four digits without grouping: 7 gives 0007, 12345 stays 12345.
        NumberFormat nfFrom=NumberFormat.getInstance();
        nfFrom.setMinimumIntegerDigits(4);
        nfFrom.setGroupingUsed(false);
        return nfFrom.format(number);
    }

    /**
     * 受け取ったMultiPageTiffオブジェクトで結合パスからファイルを作成する。
     * @param multiPageTiff
     * @param path
     * @throws FileNotFoundException
     * @throws IOException
     * @throws ImageProcessingException
     */
    private void createMultiPageTiff(ImMultiPageTiff multiPageTiff,String path)throws FileNotFoundException, IOException, ImageProcessingException{
        SystemLog.writeDebug(null, PLUGIN_NAME + "createMultiPageTiff is called. multiPageTiff.getPageNum(): " + multiPageTiff.getPageNum());
        SyncFileOutputStream osOut=null;
        // The stream is opened before the try, so a failure to open leaves nothing to close; once
        // open, it is closed quietly whatever write does.
        osOut = new SyncFileOutputStream(new File(path));
        try{
            //----------------------------------------
            // セッションO/PStream(osOut)をImMultiPageTiffのMethodに渡す
            //----------------------------------------
            osOut.setSyncThreshold(1048576);
            multiPageTiff.write(osOut);
        }finally{
            IOUtils.closeQuietly(osOut);
        }
    }

    /**
     * 後処理・終了処理実施。(何もしない)
     */
    public void recovery() throws PluginException
    {
        // 省略
    }

    /**
     * SDIP Global Submodule実行デバッグ用関数。(何もしない)
     *
     * @param keyname
     *            データ種別(String)
     * @param data
     *            任意のデータ(Object)
     * @return boolean(デバッグするか否か)
     */
    public boolean permitCommunication(String keyname, Object data)
    {
        return false; // SDIPの通常通りの処理を許可す
    }

    /**
     * 後処理・終了処理は不要（何もしない）
     */
    public void shutdown()
    {
        // 省略
    }

    /**
     * データ種別(String)から任意のデータを引数とした時に処理を実行しするか否かを戻す処理。(何もしない)
     *
     * @param strJobID            ジョブID
     * @param strDataType    データ種別(String)
     * @param objectValue   任意のデータ(Object)
     */
    public boolean getBooleanValue(String strJobID, String strDataType, Object objectValue)
    {
        // Like the other value getters below, returns a fixed default without looking at its
        // arguments, and the matching supports methods all return false.
        return false;
    }

    /**
     * データ種別(String)から任意のデータを引数とした時にその処理の結果を戻す処理。(未サポート）
     *
     * @param strJobID            ジョブID
     * @param strDataType    データ種別(String)
     * @param objectValue   任意のデータ(Object)
     */
    public byte getByteValue(String strJobID, String strDataType, Object objectValue)
    {
        return 0;
    }

    /**
     * データ種別(String)から任意のデータを引数とした時にその処理の結果を戻す処理。(未サポート）
     *
     * @param strJobID            ジョブID
     * @param strDataType    データ種別(String)
     * @param objectValue   任意のデータ(Object)
     */
    public char getCharValue(String strJobID, String strDataType, Object objectValue)
    {
        return 0;
    }

    /**
     * データ種別(String)から任意のデータを引数とした時にその処理の結果を戻す処理。(未サポート）
     *
     * @param strJobID            ジョブID
     * @param strDataType    データ種別(String)
     * @param objectValue   任意のデータ(Object)
     */
    public double getDoubleValue(String strJobID, String strDataType, Object objectValue)
    {
        return 0;
    }

    /**
     * データ種別(String)から任意のデータを引数とした時にその処理の結果を戻す処理。(未サポート）
     *
     * @param strJobID            ジョブID
     * @param strDataType    データ種別(String)
     * @param objectValue   任意のデータ(Object)
     */
    public float getFloatValue(String strJobID, String strDataType, Object objectValue)
    {
        return 0;
    }

    /**
     * データ種別(String)から任意のデータを引数とした時にその処理の結果を戻す処理。(未サポート）
     *
     * @param strJobID            ジョブID
     * @param strDataType    データ種別(String)
     * @param objectValue   任意のデータ(Object)
     */
    public int getIntValue(String strJobID, String strDataType, Object objectValue)
    {
        // Fixed 0 here; getSizeDivide never calls it on this class because supportsIntValue
        // returns false first.
        return 0;
    }

    /**
     * データ種別(String)から任意のデータを引数とした時にその処理の結果を戻す処理。(未サポート）
     *
     * @param strJobID            ジョブID
     * @param strDataType    データ種別(String)
     * @param objectValue   任意のデータ(Object)
     */
    public long getLongValue(String strJobID, String strDataType, Object objectValue)
    {
        return 0;
    }

    /**
     * データ種別(String)から任意のデータを引数とした時にその処理の結果を戻す処理。(未サポート）
     *
     * @param strJobID            ジョブID
     * @param strDataType    データ種別(String)
     * @param objectValue   任意のデータ(Object)
     */
    public Object getObjectValue(String strJobID, String strDataType, Object objectValue)
    {
        return null;
    }

    /**
     * データ種別(String)から任意のデータを引数とした時にその処理の結果を戻す処理。(未サポート）
     *
     * @param strJobID            ジョブID
     * @param strDataType    データ種別(String)
     * @param objectValue   任意のデータ(Object)
     */
    public short getShortValue(String strJobID, String strDataType, Object objectValue)
    {
        return 0;
    }

    /**
     * データ種別(String)から任意のデータを引数とした時にその処理の結果を戻す処理。(未サポート）
     *
     * @param strJobID            ジョブID
     * @param strDataType    データ種別(String)
     * @param objectValue   任意のデータ(Object)
     */
    public String getStringValue(String strJobID, String strDataType, Object objectValue)
    {
        return null;
    }

    /**
     * データ種別(String)が処理をサポートしているか否かを戻す処理。
     * <p>
     * booleanをサポートしない
     * 
     * @param strDataType    データ種別(String)
     */
    public boolean supportsBooleanValue(String strDataType)
    {
        return false;
    }

    /**
     * データ種別(String)が処理をサポートしているか否かを戻す処理。
     * <p>
     * byteをサポートしない
     * 
     * @param strDataType    データ種別(String)
     */
    public boolean supportsByteValue(String strDataType)
    {
        return false;
    }

    /**
     * データ種別(String)が処理をサポートしているか否かを戻す処理。
     * <p>
     * charをサポートしない
     * 
     * @param strDataType    データ種別(String)
     */
    public boolean supportsCharValue(String strDataType)
    {
        return false;
    }

    /**
     * データ種別(String)が処理をサポートしているか否かを戻す処理。
     * <p>
     * doubleをサポートしない
     * 
     * @param strDataType    データ種別(String)
     */
    public boolean supportsDoubleValue(String strDataType)
    {
        return false;
    }

    /**
     * データ種別(String)が処理をサポートしているか否かを戻す処理。
     * <p>
     * floatをサポートしない
     * 
     * @param strDataType    データ種別(String)
     */
    public boolean supportsFloatValue(String strDataType)
    {
        return false;
    }

    /**
     * データ種別(String)が処理をサポートしているか否かを戻す処理。
     * <p>
     * intをサポートしない
     * 
     * @param strDataType    データ種別(String)
     */
    public boolean supportsIntValue(String strDataType)
    {
        // Returning false makes getSizeDivide add no limit when an instance of this class appears
        // downstream of another one.
        return false;
    }

    /**
     * データ種別(String)が処理をサポートしているか否かを戻す処理。
     * <p>
     * longをサポートしない
     * 
     * @param strDataType    データ種別(String)
     */
    public boolean supportsLongValue(String strDataType)
    {
        return false;
    }

    /**
     * データ種別(String)が処理をサポートしているか否かを戻す処理。
     * <p>
     * Objectをサポートしない
     * 
     * @param strDataType    データ種別(String)
     */
    public boolean supportsObjectValue(String strDataType)
    {
        return false;
    }

    /**
     * データ種別(String)が処理をサポートしているか否かを戻す処理。
     * <p>
     * shortをサポートしない
     * 
     * @param strDataType    データ種別(String)
     */
    public boolean supportsShortValue(String strDataType)
    {
        return false;
    }

    /**
     * データ種別(String)が処理をサポートしているか否かを戻す処理。
     * <p>
     * Stringをサポートしない
     * 
     * @param strDataType    データ種別(String)
     */
    public boolean supportsStringValue(String strDataType)
    {
        return false;
    }

    /**
     * SDIP GUIモジュールからの読出し処理。
     * <p>
     * 未使用のため省略
     *
     * @param formInfo
     *            ファイルフォーマット情報
     * @param subject
     *            Subject
     * @param strLanguage
     *            セッション文字コード
     * @return 確認メッセージ
     * @throws PluginException
     */
    public String getConfirmationText(Map formInfo, int priority, int jobPosition,
            Subject subject, String strLanguage) throws PluginException
    {
        return null;
    }

    /**
     * GUIからのイベントを受けた際に呼ばれるメソッド。
     * <p>
     * 未使用のため省略
     *
     * @param component
     *            コンポーネント名
     * @param uiTaskID
     *            タスクID
     * @param srcComponentID
     *            Component-ID
     * @param formInfo
     *            ファイルフォーマット情報
     * @param displayInfo
     *            コンポーネント
     * @param subject
     *            Subject
     * @param mstrLanguage
     *            セッション文字コード
     * @return
     */
    public EventResult uiEvent(String component, String uiTaskID,
            String srcComponentID, Map formInfo,
            Map displayInfo, Subject subject, String mstrLanguage) throws PluginException
    {
        // No GUI events are handled; callers receive null instead of an EventResult.
        return null;
    }

    /**
     * Iniファイルの値をコンフィグレーションに上書きするために利用する処理。
     * <p>
     * 未使用なので省略
     */
    public void initializeSettings() throws PluginException
    {
        // Ini設定は初期化動作は行わない。
    }

    /**
     * プラグインIDの取得。
     *
     * <p>
     * プラグインIDを"@ImageConverterForEmbedded"に設定して返す
     * </p>
     *
     * @return プラグインID("@ImageConverterForEmbedded")
     *
     */
    public String getPluginID()
    {
    	// Every call overwrites the pluginID field with the same fixed ID. execute and
    	// writeFileFormatToGlobalConfiguration read the field directly, so they see null until
    	// this method has run on the instance.
    	pluginID="@ImageConverterForEmbedded";
        return pluginID;
    }
    
    private boolean isSkipFormat(String strFormat)
    {
        // Compares ignoring case against the searchable-PDF formats; a null format matches none
        // and yields false, sending execute to the implicit branch.
        for (int loopCount = 0; loopCount < SKIP_FORMAT_LIST.length; loopCount++) {
            if (SKIP_FORMAT_LIST[loopCount].equalsIgnoreCase(strFormat))
            {
                return true;
            }
        }
        return false;
    }
}
