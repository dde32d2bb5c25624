/*
 * Static logging front end over a single log4j logger obtained for this class; the private
 * constructor keeps it from being instantiated. writeDetailLog converts a loosely typed map into
 * an SdipDetailLogInfo record, fills defaults for missing entries and logs it at info level.
 * writeSystemLog builds a SystemLogInfo and routes it by a level name, and its shorter overload
 * fixes the component ID. writeDebugLog uses that overload at debug level and then logs the bare
 * note as well. Callers such as EventWrapper pass the level constants defined here.
 */
package jp.co.velralio.xgp.sdip.distribution.wrapper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.sdip.distribution.util.DistributionWorkerUtil;
import jp.co.velralio.xgp.sdip.log.types.SdipDetailLogInfo;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;

/**
 * ログのLOG出力クラスです。
 */
public class LogWrapper {
    /** ジョブID */
    public static final String LOGINFO_JOBID = "JobId";
    /** 開始日時 */
    public static final String LOGINFO_STARTDATE = "StartDate";
    /** 終了日時 */
    public static final String LOGINFO_ENDDATE = "EndDate";
    /** プラグイン種別 */
    public static final String LOGINFO_PLUGINKIND = "PluginKind";
    /** 送信先情報 */
    public static final String LOGINFO_ADDRESS = "Address";
    /** 送信先情報 */
    public static final String LOGINFO_ADDRESS_PATHS = "AddressPath";
    /** 送信先情報数 */
    public static final String LOGINFO_ADDRESSCOUNT = "AddressCount";
    /** 送信先数 */
    public static final String LOGINFO_DESTINATIONCOUNT = "DestinationCount";
    /** ページサイズ */
    public static final String LOGINFO_PAGESIZE = "PageSize";
    /** ページ数 */
    public static final String LOGINFO_PAGECOUNT = "PageCount";
    /** プラグイン実行結果 */
    public static final String LOGINFO_STATUS = "status";
    /** リトライ回数 */
    public static final String LOGINFO_RETRYCOUNT = "RetryCount";
    /** プラグイン情報 */
    public static final String LOGINFO_PLUGININFO = "PluginInfo";
    /** コンポーネントID */
    public static final String LOGINFO_COMPONENTID = "componentID";
    /** エラーコード */
    public static final String LOGINFO_ERRORCODE = "errorCode";
    /** エラーアクションコード */
    public static final String LOGINFO_ACTIONCODE = "ActionCode";
    /** プラグイン種別 */
    public static final String LOGINFO_PLUGINTYPE = "PluginType";
    /** プラグインインデクス */
    public static final String LOGINFO_PLUGININDEX = "PluginIndex";
    /** ジョブタイプ */
    public static final String LOGINFO_JOBTYPE = "JobType";
    /** プロジェクトID */
    public static final String LOGINFO_PROJECTID = "ProjectId";
    /** 世代日時 */
    public static final String LOGINFO_GENERATIONDATE = "generationDate";
    /** 表示名 */
    public static final String LOGINFO_DISPLAYNAME = "displayName";
    /** 残り送信先情報 */
    public static final String LOGINFO_REMAINS = "Remains";
    /** 残り送信先情報数 */
    public static final String LOGINFO_REMAINSCOUNT = "RemainsCount";        
    /** プラグインパラメータ */
    public static final String LOGINFO_PLUGINPARAMETER = "PluginParameter";

    /** ログレベル デバック */
    public static final String LOGLEVEL_DEBUG = "debug";
    /** ログレベル 情報 */
    public static final String LOGLEVEL_INFO = "info";
    /** ログレベル 警告 */
    public static final String LOGLEVEL_WARNING = "warning";
    /** ログレベル エラー */
    public static final String LOGLEVEL_ERROR = "error";
    /** ログレベル 重大 */
    public static final String LOGLEVEL_FATAL = "fatal";

    /** ロガー */
    private static final Logger logger = Logger.getLogger(LogWrapper.class);

    /** コンストラクタです。 */
    private LogWrapper() {
        // コンストラクタ封じ込め
    }

    /**
     * コンポーネント詳細ログのLoggerwrite処理を行います。
     * 
     * @param map
     *            ログ情報
     * 
     * @throws なし
     */
    public static void writeDetailLog(@SuppressWarnings("unchecked") final Map map) {
        // DistributionWorkerUtil receives the caller's map as given, before the defaults below are
        // filled in; this method only reads the map and never modifies it.
        DistributionWorkerUtil.logWrite_Props(map, "detailLogs");

        // ログ情報をコンポーネント詳細ログへ書き込む処理
        SdipDetailLogInfo sdipDetailLogInfo = new SdipDetailLogInfo();

        // Each entry is read by its key constant and cast to a fixed type. Missing strings default
        // to "", dates to the current time and counts to 0. A value of another type throws
        // ClassCastException, for example a Long stored under AddressCount.
        Object work = map.get(LOGINFO_JOBID);
        if (work == null) {
            work = "";
        }
        sdipDetailLogInfo.setJobId((String) work);

        work = map.get(LOGINFO_STARTDATE);
        if (work == null) {
            // Start, end and generation dates each get their own Calendar.getInstance call when
            // missing, so their defaults can differ by a few milliseconds.
            work = Calendar.getInstance();
        }
        sdipDetailLogInfo.setStartDate((Calendar) work);

        work = map.get(LOGINFO_ENDDATE);
        if (work == null) {
            work = Calendar.getInstance();
        }
        sdipDetailLogInfo.setEndDate((Calendar) work);

        work = map.get(LOGINFO_PLUGINKIND);
        if (work == null) {
            work = "";
        }
        sdipDetailLogInfo.setPluginKind((String) work);

        work = map.get(LOGINFO_ADDRESS);
        if (work == null) {
            work = "";
        }
        sdipDetailLogInfo.setAddress((String) work);

        // Unlike the other strings, AddressPath has no default, and a missing entry is passed on
        // as null.
        sdipDetailLogInfo.setAddressPaths((String) map.get(LOGINFO_ADDRESS_PATHS));

        work = map.get(LOGINFO_ADDRESSCOUNT);
        int addressCount = 0;
        if (work != null) {
            // The Integer is unboxed, so an explicit 0 in the map and a missing entry produce the
            // same logged value.
            addressCount = (Integer) work;
        }
        sdipDetailLogInfo.setAddressCount(addressCount);

        work = map.get(LOGINFO_DESTINATIONCOUNT);
        int destinationCount = 0;
        if (work != null) {
            destinationCount = (Integer) work;
        }
        sdipDetailLogInfo.setDestinationCount(destinationCount);

        work = map.get(LOGINFO_PAGESIZE);
        int pageSize = 0;
        if (work != null) {
            pageSize = (Integer) work;
        }
        sdipDetailLogInfo.setPageSize(pageSize);

        work = map.get(LOGINFO_PAGECOUNT);
        int pageCount = 0;
        if (work != null) {
            pageCount = (Integer) work;
        }
        sdipDetailLogInfo.setPageCount(pageCount);

        work = map.get(LOGINFO_STATUS);
        if (work == null) {
            work = "";
        }
        sdipDetailLogInfo.setStatus((String) work);

        work = map.get(LOGINFO_RETRYCOUNT);
        int retryCount = 0;
        if (work != null) {
            retryCount = (Integer) work;
        }
        sdipDetailLogInfo.setRetryCount(retryCount);

        work = map.get(LOGINFO_PLUGININFO);
        if (work == null) {
            work = "";
        }
        sdipDetailLogInfo.setPluginInfo((String) work);

        work = map.get(LOGINFO_COMPONENTID);
        if (work == null) {
            work = "";
        }
        sdipDetailLogInfo.setComponentID((String) work);

        work = map.get(LOGINFO_ERRORCODE);
        int errorCode = 0;
        if (work != null) {
            errorCode = (Integer) work;
        }
        sdipDetailLogInfo.setErrorCode(errorCode);

        work = map.get(LOGINFO_ACTIONCODE);
        int actionCode = 0;
        if (work != null) {
            actionCode = (Integer) work;
        }
        sdipDetailLogInfo.setActionCode(actionCode);

        work = map.get(LOGINFO_PLUGINTYPE);
        if (work == null) {
            work = "";
        }
        sdipDetailLogInfo.setPluginType((String) work);

        work = map.get(LOGINFO_PLUGININDEX);
        if (work == null) {
            work = "";
        }
        sdipDetailLogInfo.setPluginIndex((String) work);

        work = map.get(LOGINFO_JOBTYPE);
        if (work == null) {
            work = "";
        }
        sdipDetailLogInfo.setJobType((String) work);

        work = map.get(LOGINFO_PROJECTID);
        if (work == null) {
            work = "";
        }
        sdipDetailLogInfo.setProjectId((String) work);

        work = map.get(LOGINFO_GENERATIONDATE);
        if (work == null) {
            work = Calendar.getInstance();
        }
        sdipDetailLogInfo.setGenerationDate((Calendar) work);

        work = map.get(LOGINFO_DISPLAYNAME);
        if (work == null) {
            work = "";
        }
        // The displayName entry is stored as the record's plugin name.
        sdipDetailLogInfo.setPluginName((String) work);

        work = map.get(LOGINFO_REMAINS);
        if (work == null) {
            work = "";
        }
        sdipDetailLogInfo.setRemains((String) work);

        work = map.get(LOGINFO_REMAINSCOUNT);
        int remainsCount = 0;
        if (work != null) {
            remainsCount = (Integer) work;
        }
        sdipDetailLogInfo.setRemainsCount(remainsCount);

        work = map.get(LOGINFO_PLUGINPARAMETER);
        if (work == null) {
            // Missing plugin parameters become an empty map rather than null.
            work = new HashMap();
        }
        sdipDetailLogInfo.setPluginParameter((Map) work);

        ((Category) logger).info(sdipDetailLogInfo);
    }

    /**
     * システムログのLoggerwrite処理を行います。
     * 
     * @param level
     *            ログレベル
     * @param source
     *            ソース
     * @param position
     *            ポジション
     * @param note
     *            備考
     * @param componentID
     *            コンポーネントID
     * @param errorCode
     *            エラーコード
     * @param actionCode
     *            アクションコード
     * @param jobID
     *            ジョブID
     * 
     * @throws なし
     */
    public static void writeSystemLog(final String level, final String source,
            final String position, final String note, final String componentID,
            final int errorCode, final int actionCode, final String jobID) {

        // level must be non-null because equalsIgnoreCase is called on it. For debug with debug
        // logging disabled, the method returns before building the record.
        if (level.equalsIgnoreCase(LOGLEVEL_DEBUG)) {
            if (!((Category) logger).isDebugEnabled()) {
                return;
            }
        }

        SystemLogInfo systemLogInfo = new SystemLogInfo();
        systemLogInfo.setSource(source);
        systemLogInfo.setPosition(position);
        systemLogInfo.setNote(note);
        systemLogInfo.setComponentID(componentID);
        systemLogInfo.setErrorCode(errorCode);
        systemLogInfo.setActionCode(actionCode);
        systemLogInfo.setJobId(jobID);

        // Level names match ignoring case, so "ERROR" logs at error. A name that matches none of
        // the five constants logs nothing.
        if (level.equalsIgnoreCase(LOGLEVEL_DEBUG)) {
            ((Category) logger).debug(systemLogInfo);
            return;
        }
        if (level.equalsIgnoreCase(LOGLEVEL_INFO)) {
            ((Category) logger).info(systemLogInfo);
            return;
        }
        if (level.equalsIgnoreCase(LOGLEVEL_WARNING)) {
            ((Category) logger).warn(systemLogInfo);
            return;
        }
        if (level.equalsIgnoreCase(LOGLEVEL_ERROR)) {
            ((Category) logger).error(systemLogInfo);
            return;
        }
        if (level.equalsIgnoreCase(LOGLEVEL_FATAL)) {
            ((Category) logger).fatal(systemLogInfo);
            return;
        }
    }

    /**
     * システムログのLoggerwriteメソッドです（SDIP用）。
     * コンポーネントIDには"sdipprsc"を設定します。
     * 
     * @param level
     *            ログレベル
     * @param source
     *            ソース
     * @param position
     *            ポジション
     * @param note
     *            備考
     * @param errorCode
     *            エラーコード
     * @param actionCode
     *            アクションコード
     * @param jobID
     *            ジョブID
     * 
     * @throws なし
     */
    public static void writeSystemLog(final String level, final String source,
            final String position, final String note, final int errorCode,
            final int actionCode, final String jobID) {
        // Delegates with component ID "sdipprsc", the same value EventWrapper puts in its default
        // results.
        writeSystemLog(level, source, position, note,
                "sdipprsc", errorCode,
                actionCode, jobID);
    }

    /**
     * デバッグログのLoggerwrite処理を行います。
     * 
     * @param note
     *            備考
     * 
     * @throws なし
     */
    public static void writeDebugLog(final String note) {
        // With debug enabled, the note is logged twice: first as a SystemLogInfo with empty
        // source, position and job ID and zero codes, then as the bare string below. With debug
        // disabled, both calls do nothing.
        writeSystemLog(
                LOGLEVEL_DEBUG,
                "",
                "",
                note,
                0,
                0, "");
        if (((Category) logger).isDebugEnabled()) {
            ((Category) logger).debug(note);
        }
    }
}
