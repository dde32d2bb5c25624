/*
 * Routes every screen, profile, login, distribution and icon request through one process-wide
 * SsaAdapter to a shared ScreenProvider, timing each provider call and writing the elapsed
 * milliseconds to the performance log. initialize or setScreenProvider must run before the other
 * calls; only some methods check the provider for null first, and the rest call it directly.
 * Several methods pick a system mode the same way: the project distribution mode if given,
 * otherwise the PROFILE_REFERENCE setting and the shared ServerReferenceState flag. On a server
 * failure under profile sync they fall back to embedded mode and clear that flag. Screen and
 * profile files are cached under the product data path in tmp/xg-apl/screen/, with trimScreenCache
 * evicting old entries, and icons under tmp/xg-apl/icons/.
 */
package jp.co.velralio.xgp.sdip.apl.adapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.Subject;

import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIActionResult;
import jp.co.velralio.xgp.sdip.apl.LoginManager;
import jp.co.velralio.xgp.sdip.apl.ViewState;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.screen.PluginData;
import jp.co.velralio.xgp.sdip.apl.util.ServerReferenceState;
import jp.co.velralio.xgp.sdip.apl.util.SystemLogUtils;
import jp.co.velralio.xgp.sdip.apl.util.XgAppUtil;
import jp.co.velralio.xgp.sdip.ssa.ScreenProvider;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;
import jp.co.velralio.xgp.sdip.ssa.spul.ScreenProviderUpLoader;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;
import jp.co.velralio.xgp.sdip.ssa.type.SimpleResult;
import jp.co.velralio.xgp.sdip.util.SDiPConsts;
import jp.co.velralio.xgp.sdip.util.SystemLog;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.kxml2.kdom.Document;

/**
 * ScreenProviderへの呼び出しをまとめるアダプタクラスです。
 */
public class SsaAdapter {
    /**
     * インスタンス
     */
    private static SsaAdapter instance = null;
    /**
     * Null until initialize or setScreenProvider runs. Every provider-backed method reads this one
     * field, so replacing it changes the target of all later calls.
     */
    private ScreenProvider screenProvider = null;

    /**
     * Static monitor held by both icon loaders, so one thread's cache check, provider copy and
     * rename cannot interleave with another thread's work on the same icon cache.
     */
    private static final Object lock = new Object();

    /**
     * コンストラクタ。
     */
    private SsaAdapter() {
    }

    /**
     * インスタンスを決定します。
     * @return SsaAdapterのインスタンス
     */
    public static synchronized SsaAdapter getInstance() {
        // The method is synchronized, so two threads racing on the first call still create only
        // one adapter.
        if (instance == null) {
            instance = new SsaAdapter();
        }
        return instance;
    }

    /**
     * ScreenProviderのインスタンスを取得します。
     * @return ScreenProviderのインスタンス
     */
    public ScreenProvider getScreenProvider() {
        return this.screenProvider;
    }

    /**
     * A null jobId throws NullPointerException even when no provider is set. A non-null jobId with
     * no provider returns false without logging.
     */
    public boolean isComplete(String jobId) throws SSAException, NullPointerException {
        //ジョブID NULLチェック
        if (jobId == null) {
            throw new NullPointerException();
        }

        boolean bRes = false;
        if (screenProvider != null) {
            // Wall-clock timing around the provider call; the same start, call, subtract and log
            // pattern repeats in most methods below.
            long startTime = System.currentTimeMillis();
            bRes = this.screenProvider.isComplete(jobId);
            long time = System.currentTimeMillis() - startTime;
            SystemLogUtils.writePerformanceLog("ssaProvider.isComplete()", time);
        }

        return bRes;
    }

    /**
     * Returns true only when the provider's result has type 1 and its string equals the success
     * status. A thrown SSAException is logged and treated like a missing result, so callers never
     * see it and just get false.
     */
    public boolean isSuccess(String jobId) {
        boolean bRet = false;
        SimpleResult sRes = null;
        try {
            long startTime = System.currentTimeMillis();
            sRes = this.screenProvider.getResult(jobId);
            long time = System.currentTimeMillis() - startTime;
            SystemLogUtils.writePerformanceLog("ssaProvider.getResult()", time);
        } catch (SSAException e) {
            String message = "Job upload failed. SSAException occurred."
                + " Exception message: " + e.getMessage();
            SystemLog.writeError("", "sdipesac", "SsaAdapter.java",
                "isSuccess()", 0, message);
            // Makes sure the null branch below runs and logs "sRes is null" after a failed lookup.
            sRes = null;
        }
        if (sRes != null) {
            // Type 1 is treated as a String result here, as the cast and the debug message in the
            // else branch show.
            if (sRes.getResultType() == 1) {
                final String result = (String) sRes.getResult();
                if (result.compareTo(SSAConstants.UPLOAD_STATUS_SUCCESS) == 0) {
                    bRet = true;
                } else if (result.compareTo(SSAConstants.UPLOAD_STATUS_FAILED_REUPLOAD_FAILED) == 0) {
                    bRet = false;
                } else if (result.compareTo(SSAConstants.UPLOAD_STATUS_FAILED_UCPLUGIN_ERROR) == 0) {
                    bRet = false;
                } else if (result.compareTo(SSAConstants.UPLOAD_STATUS_FAILED_UNKNOWN_ERROR) == 0) {
                    bRet = false;
                }
            } else {
                // SimpleResult is not a string type.
                SystemLogUtils.writeDebugLog("sRes is not string : " + sRes.getResultType());
            }
        } else {
            // get SimpleResult is null.
            SystemLogUtils.writeDebugLog("sRes is null");
        }
        return bRet;
    }

    /**
     * ScreenProviderを初期化します。
     * @return 処理の実行結果
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public synchronized String initialize() throws SSAException {
        // Convenience form that takes the mode from the project distribution setting.
        final String systemMode = XgAppUtil.getProjectDistMode();
        return initialize(systemMode);
    }

    /**
     * ScreenProviderを初期化します。
     * @param systemMode [IN]連携先種別
     * @return 処理の実行結果
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public synchronized String initialize(String systemMode) throws SSAException {
        String taskID = null;

        // A ScreenProviderUpLoader is created only when nothing is set yet, so a provider injected
        // through setScreenProvider is kept and only re-initialized.
        if (screenProvider == null) {
            screenProvider = new ScreenProviderUpLoader();
        }
        // Returns whatever task ID the provider hands back for the given mode.
        taskID = this.screenProvider.initialize(systemMode);

        return taskID;
    }

    /**
     * ScreenProviderを設定します。
     * @param ssaProvider ScreenProviderのインスタンス
     */
    public void setScreenProvider(ScreenProvider ssaProvider) {
        // Not guarded by the instance lock that initialize uses, so callers should set the
        // provider before other threads start using the adapter.
        this.screenProvider = ssaProvider;
    }

    /**
     * 画面定義ファイル読み込みを行います。
     * @param screenId [IN]画面ID
     * @param key [IN]キー
     * @param filePath [IN]ファイルパス
     * @return 処理の実行結果
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public String loadScreenXml(String screenId, String key, String filePath)
    throws SSAException {
        // Takes the mode from the project distribution setting, then defers to the four-argument
        // form.
        String systemMode = XgAppUtil.getProjectDistMode();
        final String screenPath = this.loadScreenXml(screenId,
                                                     key,
                                                     filePath,
                                                     systemMode);
        return screenPath;
    }

    /**
     * 画面定義ファイル読み込みを行います。
     * @param screenId [IN]画面ID
     * @param key [IN]キー
     * @param filePath [IN]ファイルパス
     * @param systemMode [IN]連携先種別
     * @return 処理の実行結果
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public String loadScreenXml(String screenId, String key, String filePath, String systemMode)
    throws SSAException {
        // The path is made absolute first, so a relative filePath such as "a/b.xml" resolves
        // against the process working directory before it goes into the map.
        File file = new File(filePath);
        final String path = file.getAbsolutePath();

        // The map carries key to path into loadScreenById. The value returned at the end is read
        // back from it.
        HashMap hme = new HashMap();
        hme.put(key, path);

        long startTime;
        // An existing file counts as a cache hit: the provider is not called and the absolute path
        // is returned as is.
        if (!file.exists()) {
            Subject sub = null;

            // A missing login subject is tolerated only for the key "ProjectSelector" (any case).
            // In that case sub stays null and the screen is loaded without a subject; for any
            // other key the SSAException is rethrown.
            try {
                LoginManager LM = LoginManager.getInstance();
                sub = LM.getLoginSubject();
            } catch (SSAException e) {
                if (!"ProjectSelector".equalsIgnoreCase(key)) {
                    throw e;
                }
            }

            // The application language is passed as the locale, unlike logout, which always sends
            // Japanese.
            final String locale = XgSDiPApplication.getAppInforMgr().getAppLanguage();

            startTime = System.currentTimeMillis();
            this.screenProvider.loadScreenById(
                                                screenId
                                                , sub
                                                , hme
                                                , locale
                                                , systemMode
                                              );
            long time = System.currentTimeMillis() - startTime;
            SystemLogUtils.writePerformanceLog("loadScreenXml - ssaProvider.loadScreenById()", time);
        }

        // Returns the map's value for key. That is the absolute path unless loadScreenById put a
        // different value under the same key.
        return (String) hme.get(key);
    }

    /**
     * プロジェクト定義ファイル読み込みを行います。
     * @param tmpFileDirId [IN]ファイルディレクトリID
     * @param screenId [IN]画面ID
     * @param key [IN]キー
     * @return 処理の実行結果
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public String loadProjectAuthFile(final String tmpFileDirId, final String screenId, final String key)
    throws SSAException {
        // Builds "<tmpFileDirId>/nocache/<key>.xml". For example, tmpFileDirId "P1" and key "auth"
        // give "P1/nocache/auth.xml".
        final StringBuffer buf = new StringBuffer();
        buf.append(tmpFileDirId);
        buf.append("/");
        buf.append("nocache");
        buf.append("/");
        buf.append(key);
        buf.append(".xml");
        final String screenFile = buf.toString();
        // The full path becomes "<productDataPath>tmp/xg-apl/screen/P1/nocache/auth.xml" in the
        // example above. Unlike loadScreenXml, the provider is called whether or not the file
        // already exists.
        final String screenDir =
            new StringBuffer(
                XgSDiPApplication.getAppInforMgr().getProductDataPath()).append(
                "tmp/xg-apl/screen/").toString();
        final String screenPath =
            new StringBuffer(screenDir).append(screenFile).toString();
        File file = new File(screenPath);

        final String path = file.getAbsolutePath();

        HashMap hme = new HashMap();
        hme.put(key, path);

        final String locale = XgSDiPApplication.getAppInforMgr().getAppLanguage();
        final String systemMode = XgAppUtil.getProjectDistMode();
        //SSA連携
        long startTime = System.currentTimeMillis();
        // Uses the project distribution mode without the server/embedded selection that
        // loadProfile performs.
        SimpleResult sRet =
            this.screenProvider.loadAuthScreen(
                                               screenId
                                               , path
                                               , locale
                                               , systemMode);

        // The result must carry a Map under "params" and an ArrayList under "paramsList"; these
        // initialize the LoginManager before any subject is needed. The logged time includes that
        // initialization.
        Map params = (Map) sRet.getParameterData().get("params");
        ArrayList paramsList = (ArrayList) sRet.getParameterData().get("paramsList");
        LoginManager lm = LoginManager.getInstance();
        lm.init(params, paramsList);

        long time = System.currentTimeMillis() - startTime;
        SystemLogUtils.writePerformanceLog("loadProjectAuthFile - ssaProvider.loadScreenById()", time);

        // Passes the file path; trimScreenCache touches its parent directory and may evict the
        // oldest entry in the screen cache.
        trimScreenCache(screenPath);

        return path;
    }

    /**
     * システム設定を読み込みます。
     * @param tmpFileDirId [IN]ファイルディレクトリID
     * @param key [IN]キー
     * @return 処理の実行結果
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public String loadProfile(final String tmpFileDirId, final String key)
    throws SSAException {
        return loadProfile(tmpFileDirId, key, null);
    }

    /**
     * システム設定を読み込みます。
     * @param tmpFileDirId [IN]ファイルディレクトリID
     * @param key [IN]キー
     * @param systemModeParam [IN]連携先種別
     * @return 処理の実行結果
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public String loadProfile(final String tmpFileDirId, final String key, String systemModeParam)
    throws SSAException {
        // A blank directory ID returns null at once: nothing is loaded, trimmed or reloaded.
        if (StringUtils.isBlank(tmpFileDirId)) {
            return null;
        }

        // The profile lives at "<productDataPath>tmp/xg-apl/screen/<tmpFileDirId>/profile.xml";
        // tmpFileDirId is also passed as the screen ID below.
        String screenFile = new StringBuffer(tmpFileDirId).append("/profile.xml").toString();
        final String screenDir =
            new StringBuffer(
                XgSDiPApplication.getAppInforMgr().getProductDataPath()).append(
                "tmp/xg-apl/screen/").toString();
        final String screenPath =
            new StringBuffer(screenDir).append(screenFile).toString();

        String path = null;
        String systemMode = null;
        // An explicit mode skips the PROFILE_REFERENCE selection entirely; the null-mode overload
        // is what triggers it.
        if (systemModeParam != null) {
            systemMode = systemModeParam;
            path = getInstance().loadScreenXml(tmpFileDirId, key, screenPath, systemModeParam);
        } else {
            // Reads the PROFILE_REFERENCE setting with a null default. A null value fails the
            // equalsIgnoreCase check and falls into the last branch.
            String referServer = GCAdapter.getStringWithFullId(SSAConstants.PROFILE_REFERENCE, null);

            if (SSAConstants.PROFILE_REFERENCE_SERVER_AND_EMBEDDED.equalsIgnoreCase(referServer)) {
                // PROFILE_REFERENCEが"サーバと端末ストレージ間で同期"の場合
                if (ServerReferenceState.getEnabledReferServer()) {
                    // サーバ側を見に行く設定の場合
                    try {
                        // サーバへプロファイルリソースを取得
                        systemMode = SSAConstants.SYSTEM_MODE_SERVER;
                        // Server mode is tried first while ServerReferenceState still allows it.
                        path = getInstance().loadScreenXml(tmpFileDirId, key, screenPath, systemMode);
                    } catch (SSAException e) {
                        if (!XgAppUtil.isProfileSync()) {
                            throw e;
                        }

                        // 同期モードでのみ通信失敗時にサーバを見ないようにする処理を行う。
                        ServerReferenceState.setEnabledReferServer(false);

                        // サーバへプロファイルリソースの取得に失敗
                        systemMode = SSAConstants.SYSTEM_MODE_EMBEDDED;
                        // Retry in embedded mode. Clearing ServerReferenceState just before it
                        // also sends later loadProfile, login, logout and reloadProfileProperty
                        // calls straight to embedded mode. An exception from this retry
                        // propagates.
                        path = getInstance().loadScreenXml(tmpFileDirId, key, screenPath, systemMode);
                    }
                } else {
                    // サーバ側を見に行かない設定の場合 (ログイン不可な状況が発生している場合)

                    if (!XgAppUtil.isProfileSync()) {
                        // 同期モード以外では予期せぬ状態なのでエラー
                        throw new SSAException(SSAExceptionType.CONNECTION_FAILED,
                            "Is not state that can be connected to the host.");
                    }

                    // 通信失敗状態の場合はプロファイルリソースのみ取得
                    systemMode = SSAConstants.SYSTEM_MODE_EMBEDDED;
                    // Server reference is already disabled, so profile sync goes straight to
                    // embedded mode.
                    path = getInstance().loadScreenXml(tmpFileDirId, key, screenPath, systemMode);
                }
            } else {
                // PROFILE_REFERENCEが"サーバと端末ストレージ間で同期"以外

                if (XgAppUtil.isProfileSync()) {
                    // Outside server-and-embedded mode, profile sync forces embedded mode;
                    // otherwise the application's own mode is used.
                    systemMode = SSAConstants.SYSTEM_MODE_EMBEDDED;
                } else {
                    systemMode = XgSDiPApplication.getAppInforMgr().getAppMode();
                }
                path = getInstance().loadScreenXml(tmpFileDirId, key, screenPath, systemMode);
            }
        }

        trimScreenCache(screenPath);

        // The properties are reloaded with the mode that actually succeeded, so
        // reloadProfileProperty skips its own selection. The key goes in as its profile-file
        // argument.
        if (path != null) {
            //プロファイルから必要な値
            reloadProfileProperty(tmpFileDirId, key, systemMode);
        }

        return path;
    }

    /**
     * プロジェクト設定ファイルを読み込みます。
     * @param projectName [IN]プロジェクトファイル名
     * @param file [IN]ファイル名
     * @return 処理の実行結果
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public String loadFlowXml4Project(final String projectName, String file)
    throws SSAException {
        // Same cache-hit rule as loadScreenXml, but always under the FILE_ID_FLOW_SETTING key and
        // through loadScreen with the project name.
        File tempFile = new File(file);
        final String path = tempFile.getAbsolutePath();

        HashMap hme = new HashMap();
        hme.put(SDiPConsts.DistSetting.FILE_ID_FLOW_SETTING, path);

        long startTime;
        // The file-existence check is the only test for a cache hit; the provider is never
        // consulted when the file is present.
        if (!tempFile.exists()) {
            // Unlike loadScreenXml, a failure to get the login subject is not caught here; it
            // propagates.
            LoginManager LM = LoginManager.getInstance();
            Subject sub = LM.getLoginSubject();

            final String locale = XgSDiPApplication.getAppInforMgr().getAppLanguage();
            final String systemMode = XgAppUtil.getProjectDistMode();
            startTime = System.currentTimeMillis();
            this.screenProvider.loadScreen(projectName, sub, hme, locale, systemMode);
            long time = System.currentTimeMillis() - startTime;
            SystemLogUtils.writePerformanceLog("loadFlowXml4Project - ssaProvider.loadScreen()", time);
        }

        return (String) hme.get(SDiPConsts.DistSetting.FILE_ID_FLOW_SETTING);
    }

    /**
     * 動的画面を読み込みます。
     * @param screenXMLKey [IN]キー
     * @param projectId [IN]プロジェクトID
     * @param controlId [IN]コントロールID
     * @param itemId [IN]アイテムID
     * @param screenServiceId [IN]画面ID
     * @param eventType [IN]イベントパターンタイプ
     * @param eventSubType [IN]イベントパターンサブタイプ
     * @param params [IN]パラメータ
     * @param paramsByRefer [IN]パラメータリスト(参照渡し)
     * @param paramsByOwner [IN]パラメータリスト(自分渡し)
     * @return 処理の実行結果
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public SimpleResult loadDynamicScreen(
                  String screenXMLKey
                , String projectId
                , String controlId
                , String itemId
                , String screenServiceId
                , String eventType
                , String eventSubType
                , Map params
                , Map paramsByRefer
                , Map paramsByOwner
    ) throws SSAException {
            // Adds the current login subject, application language and project distribution mode
            // to the caller's arguments and returns the provider's result unchanged.
            LoginManager LM = LoginManager.getInstance();
            Subject sub = LM.getLoginSubject();

            final String locale = XgSDiPApplication.getAppInforMgr().getAppLanguage();
            final String systemMode = XgAppUtil.getProjectDistMode();
            //SSA連携
            long startTime = System.currentTimeMillis();
            SimpleResult ssares = this.screenProvider.loadDynamicScreen(
                        screenXMLKey
                        , projectId
                        , controlId
                        , itemId
                        , screenServiceId
                        , eventType
                        , eventSubType
                        , params
                        , paramsByRefer
                        , paramsByOwner
                        , sub
                        , locale
                        , systemMode
                        );
            long time = System.currentTimeMillis() - startTime;
            // The event type is appended to the log label, so timings can be told apart per event
            // pattern.
            SystemLogUtils.writePerformanceLog("ssaProvider.loadDynamicScreen() " + eventType, time);
            return ssares;
    }

    /**
     * 画面の初期パラメータ値についてSSAに問合わせます。
     * @param screenId [IN]画面ID
     * @param controlId [IN]コントロールID
     * @param params [IN]パラメータ
     * @param paramsList [IN]パラメータリスト
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public SimpleResult getInitialParameters(String screenId, String controlId, Map params, Map paramsList) throws SSAException {
        // No login subject is sent for this query, only language and distribution mode.
        final String locale = XgSDiPApplication.getAppInforMgr().getAppLanguage();
        final String systemMode = XgAppUtil.getProjectDistMode();

        long startTime = System.currentTimeMillis();
        SimpleResult sRes = this.screenProvider.getInitialParameters(
                screenId
                , controlId
                , params
                , paramsList
                , locale
                , systemMode
                );
        long time = System.currentTimeMillis() - startTime;
        SystemLogUtils.writePerformanceLog("ssaProvider.getInitialParameters() ", time);

        return sRes;
    }

    /**
     * イベント処理を行います。
     * @param screenId [IN]画面ID
     * @param controlId [IN]コントロールID
     * @param isFilterEvent [IN]フィルタ有無
     * @param eventType [IN]イベントパターンタイプ
     * @param eventSubType [IN]イベントパターンサブタイプ
     * @param itemId [IN]アイテムID
     * @param pageName [IN]画面名
     * @param editorName [IN]コントロール名
     * @param params [IN]パラメータ
     * @param paramsByRefer [IN]パラメータリスト(参照渡し)
     * @param paramsByOwner [IN]パラメータリスト(自分渡し)
     * @return 処理の実行結果
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public SimpleResult uiEventAction(
                  String screenId
                , String controlId
                , boolean isFilterEvent
                , String eventType
                , String eventSubType
                , String itemId
                , String pageName
                , String editorName
                , Map params
                , Map paramsByRefer
                , Map paramsByOwner
    ) throws SSAException {
            LoginManager LM = LoginManager.getInstance();
            Subject sub = LM.getLoginSubject();

            final String locale = XgSDiPApplication.getAppInforMgr().getAppLanguage();
            final String systemMode = XgAppUtil.getProjectDistMode();
            //SSA連携
            long startTime = System.currentTimeMillis();
            // The provider takes its arguments in a different order from this method's parameters:
            // isFilterEvent, itemId, pageName and editorName come before controlId. Keep that in
            // mind when changing either side.
            SimpleResult ssares = this.screenProvider.doAction(
                        screenId
                        , isFilterEvent
                        , itemId
                        , pageName
                        , editorName
                        , controlId
                        , eventType
                        , eventSubType
                        , params
                        , paramsByRefer
                        , paramsByOwner
                        , sub
                        , locale
                        , systemMode
                        );
            long time = System.currentTimeMillis() - startTime;
            SystemLogUtils.writePerformanceLog("uiEventAction - ssaProvider.doAction()" + eventSubType, time);
            return ssares;

    }

    /**
     * ログインします
     * @param pageId [IN]画面ID
     * @param retparams [IN]パラメータ
     * @param sessionID [IN]セッションID
     * @param systemModeParam [IN]連携先種別
     * @return Subject クライアント証明書
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public Subject login(
                  String pageId
                , Map retparams
                , String sessionID
                , String systemModeParam
    ) throws SSAException {

        long startTime;
        long time;

        startTime = System.currentTimeMillis();
        // Direct login with a caller-chosen mode; no fallback happens here.
        Subject ret = screenProvider.login(
                                           pageId
                                           , retparams
                                           , sessionID
                                           , systemModeParam
                                          );

        time = System.currentTimeMillis() - startTime;
        SystemLogUtils.writePerformanceLog("ssaProvider.login()", time);
        return ret;
    }

    /**
     * ログインします。
     * @param pageId [IN]画面ID
     * @param retparams [IN]パラメータ
     * @param sessionID [IN]セッションID
     * @return Subject クライアント証明書
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public Subject login(
                  String pageId
                , Map retparams
                , String sessionID
    ) throws SSAException {
        // A non-null project distribution mode always wins. Only when it is null does
        // PROFILE_REFERENCE decide, by the same rules loadProfile uses.
        String systemMode = XgAppUtil.getProjectDistMode();
        if (systemMode != null) {
            return this.login(pageId, retparams, sessionID, systemMode);
        }

        // For example, PROFILE_REFERENCE set to server-and-embedded, server reference enabled and
        // profile sync on: the server login is tried first, and if it throws, the flag is cleared
        // and the embedded login result is returned.
        String referServer = GCAdapter.getStringWithFullId(SSAConstants.PROFILE_REFERENCE, null);

        // With server reference already disabled and no profile sync, the method throws
        // CONNECTION_FAILED without calling the provider.
        if (SSAConstants.PROFILE_REFERENCE_SERVER_AND_EMBEDDED.equalsIgnoreCase(referServer)) {
            if (ServerReferenceState.getEnabledReferServer()) {
                // サーバを見に行く設定の場合
                try {
                    return this.login(pageId, retparams, sessionID, SSAConstants.SYSTEM_MODE_SERVER);
                } catch (SSAException e) {
                    if (XgAppUtil.isProfileSync()) {
                        // 同期モードでのみ通信失敗時にサーバを見ないようにする処理を行う。
                        ServerReferenceState.setEnabledReferServer(false);

                        // Any exception from the embedded retry propagates to the caller.
                        return this.login(pageId, retparams, sessionID,
                            SSAConstants.SYSTEM_MODE_EMBEDDED);
                    } else {
                        throw e;
                    }
                }
            } else {
                // サーバを見に行かない設定の場合
                // (最新プロファイルを取得できなかった場合の状態。サーバへのログインは不可)

                if (XgAppUtil.isProfileSync()) {
                    // プロファイルの同期のみであれば端末内のログインが可能
                    return this.login(pageId, retparams, sessionID,
                        SSAConstants.SYSTEM_MODE_EMBEDDED);
                } else {
                    // それ以外では予期せぬ状態なのでエラー
                    throw new SSAException(SSAExceptionType.CONNECTION_FAILED,
                        "Is not state that can be connected to the host.");
                }
            }
        } else {
            // サーバもしくは端末内が必須 (サーバ参照のみ/プロファイルの同期のみ)

            if (XgAppUtil.isProfileSync()) {
                systemMode = SSAConstants.SYSTEM_MODE_EMBEDDED;
            } else {
                systemMode = XgSDiPApplication.getAppInforMgr().getAppMode();
            }
            // Outside server-and-embedded mode the mode is embedded under profile sync, otherwise
            // the application mode.
            return this.login(pageId, retparams, sessionID, systemMode);
        }
    }

    /**
     * ログインします。
     * @param pageId[IN]画面ID
     * @param subject[OUT] クライアント証明書
     * @param retparams[IN] パラメータ
     * @param sessionID[IN] セッションID
     * @param systemModeParam[IN] 連携先種別
     * @return Subject クライアント証明書
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public Subject login(
                  String pageId
                , Subject subject
                , Map retparams
                , String sessionID
                , String systemModeParam
    ) throws SSAException {

        long startTime;
        long time;
        Subject ret = null;

        startTime = System.currentTimeMillis();
        // Subject-carrying form: the caller's subject is passed through to the provider together
        // with the chosen mode.
        ret = screenProvider.login(
              pageId
            , subject
            , retparams
            , sessionID
            , systemModeParam
        );

        time = System.currentTimeMillis() - startTime;
        SystemLogUtils.writePerformanceLog("ssaProvider.login()", time);
        return ret;
    }

    /**
     * ログインします。
     * @param pageId [IN]画面ID
     * @param retparams [IN]パラメータ
     * @param sessionID [IN]セッションID
     * @return Subject クライアント証明書
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public Subject login(
                  String pageId
                , Subject subject
                , Map retparams
                , String sessionID
    ) throws SSAException {
        // Repeats the mode selection of the three-argument login, passing the caller's subject
        // through on every path.
        String systemMode = XgAppUtil.getProjectDistMode();
        if (systemMode != null) {
            return this.login(pageId
                     , subject
                     , retparams
                     , sessionID
                     , systemMode);
        }

        String referServer =
            GCAdapter.getStringWithFullId(
                SSAConstants.PROFILE_REFERENCE, null);

        if (SSAConstants.PROFILE_REFERENCE_SERVER_AND_EMBEDDED
            .equalsIgnoreCase(referServer)) {

            if (ServerReferenceState.getEnabledReferServer()) {
                // サーバを見に行く設定の場合
                try {
                    return this.login(pageId
                                                 , subject
                                                 , retparams
                                                 , sessionID
                                                 , SSAConstants.SYSTEM_MODE_SERVER);
                } catch (SSAException e) {
                    if (XgAppUtil.isProfileSync()) {
                        // 同期モードでのみ通信失敗時にサーバを見ないようにする処理を行う。
                        ServerReferenceState.setEnabledReferServer(false);

                        return this.login(pageId
                                                 , subject
                                                 , retparams
                                                 , sessionID
                                                 , SSAConstants.SYSTEM_MODE_EMBEDDED);
                    } else {
                        throw e;
                    }
                }
            } else {
                // サーバを見に行かない設定の場合
                // (最新プロファイルを取得できなかった場合の状態。サーバへのログインは不可)

                if (XgAppUtil.isProfileSync()) {
                    // プロファイルの同期のみであれば端末内のログインが可能
                    return this.login(pageId
                                             , subject
                                             , retparams
                                             , sessionID
                                             , SSAConstants.SYSTEM_MODE_EMBEDDED);
                } else {
                    // それ以外では予期せぬ状態なのでエラー
                    throw new SSAException(SSAExceptionType.CONNECTION_FAILED,
                        "Is not state that can be connected to the host.");
                }
            }
        } else {
            // サーバもしくは端末内が必須 (サーバ参照のみ/プロファイルの同期のみ)

            if (XgAppUtil.isProfileSync()) {
                systemMode = SSAConstants.SYSTEM_MODE_EMBEDDED;
            } else {
                systemMode = XgSDiPApplication.getAppInforMgr().getAppMode();
            }
            return this.login(pageId
                     , subject
                     , retparams
                     , sessionID
                     , systemMode);
        }
    }

    /**
     * ログアウトします。
     * @param subject [IN]クライアント証明書
     * @param sessionID [IN]セッションID
     * @param systemModeParam [IN]連携先種別
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public void logout(
                  Subject subject
                , String sessionID
                , String systemModeParam
    ) throws SSAException {

        long startTime;
        long time;

        startTime = System.currentTimeMillis();
        // The locale is always Locale.JAPANESE as a string ("ja"), whatever the application
        // language.
        screenProvider.logout(sessionID, Locale.JAPANESE.toString(), subject, systemModeParam);
        time = System.currentTimeMillis() - startTime;
        SystemLogUtils.writePerformanceLog("ssaProvider.logout()", time);
    }

    /**
     * ログアウトします。
     * @param subject [IN]クライアント証明書
     * @param sessionID [IN]セッションID
     */
    public void logout(
                  Subject subject
                , String sessionID
    ) {
        // Follows the same mode selection as login, but catches every SSAException at the end.
        // That includes its own CONNECTION_FAILED and a rethrown server failure, so callers never
        // see an exception from this overload; it is only printed.
        try {
            String systemMode = XgAppUtil.getProjectDistMode();
            if (systemMode != null) {
                this.logout(subject, sessionID, systemMode);
                return;
            }

            String referServer =
                GCAdapter.getStringWithFullId(
                    SSAConstants.PROFILE_REFERENCE, null);

            if (SSAConstants.PROFILE_REFERENCE_SERVER_AND_EMBEDDED.equalsIgnoreCase(referServer)) {

                if (ServerReferenceState.getEnabledReferServer()) {
                    // サーバを見に行く設定の場合
                    try {
                        // A successful server logout returns at once and skips the embedded path.
                        this.logout(subject, sessionID,
                            SSAConstants.SYSTEM_MODE_SERVER);
                        return;
                    } catch (SSAException e) {
                        if (XgAppUtil.isProfileSync()) {
                            // 同期モードでのみ通信失敗時にサーバを見ないようにする処理を行う。
                            ServerReferenceState.setEnabledReferServer(false);

                            // After the embedded fallback the method falls through to its end; an
                            // exception from this retry is caught by the outer handler.
                            this.logout(subject, sessionID,
                                SSAConstants.SYSTEM_MODE_EMBEDDED);
                        } else {
                            throw e;
                        }
                    }
                } else {
                    // サーバを見に行かない設定の場合
                    // (最新プロファイルを取得できなかった場合の状態。サーバへのログインは不可)

                    if (XgAppUtil.isProfileSync()) {
                        // プロファイルの同期のみであれば端末内のログインが可能
                        this.logout(subject, sessionID,
                            SSAConstants.SYSTEM_MODE_EMBEDDED);
                        return;
                    } else {
                        // それ以外では予期せぬ状態なのでエラー
                        throw new SSAException(SSAExceptionType.CONNECTION_FAILED,
                            "Is not state that can be connected to the host.");
                    }
                }
            } else {
                // サーバもしくは端末内が必須 (サーバ参照のみ/プロファイルの同期のみ)

                if (XgAppUtil.isProfileSync()) {
                    systemMode = SSAConstants.SYSTEM_MODE_EMBEDDED;
                } else {
                    systemMode = XgSDiPApplication.getAppInforMgr().getAppMode();
                }
                this.logout(subject, sessionID, systemMode);
            }
        } catch (SSAException e) {
            // The failure is only printed to standard error; nothing is returned to show that
            // logout did not complete.
            e.printStackTrace();
        }
    }

    /**
     * リソース配布処理(旧)を行います。（個別ファイル用）
     * @param source [IN]送信データ
     * @param urlMetrix [IN]URL情報
     */
    public void transmit(File source, Map urlMetrix) {
        // 保留
    }

    /**
     * リソース配布処理を行います。（複数ファイル用）
     * @param fileList [IN]送信データ
     * @param dstFileList [IN]送信先データ
     * @param sessionID [IN]セッションID
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public void transmit(
                  List fileList
                , List dstFileList
                , String sessionID
    ) throws SSAException {
        // A null session ID makes this a silent no-op; the four-argument form checks again because
        // it can be called directly.
        if (sessionID == null) {
            return;
        }

        final String systemMode = XgAppUtil.getProjectDistMode();
        transmit(fileList, dstFileList, sessionID, systemMode);
    }

    /**
     * リソース配布処理を行います。（複数ファイル用）
     * @param fileList [IN]送信データ
     * @param dstFileList [IN]送信先データ
     * @param sessionID [IN]セッションID
     * @param systemMode [IN]連携先種別
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public void transmit(
                  List fileList
                , List dstFileList
                , String sessionID
                , String systemMode) throws SSAException {
        // Returns without calling the provider when there is no session; no error is reported.
        if (sessionID == null) {
            return;
        }

        long startTime;
        long time;

        startTime = System.currentTimeMillis();
        screenProvider.transmit(sessionID, fileList, dstFileList, systemMode);
        time = System.currentTimeMillis() - startTime;
        SystemLogUtils.writePerformanceLog("ssaProvider.transmit()", time);

    }

    /**
     * 設定値を連携します。
     * @param metrix [IN]設定値
     * @param sDoc [IN]DOCソース
     * @param sub [IN]クライアント証明書
     * @param sessionID [IN]セッションID
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public void distribute(
                  Map metrix
                , Document sDoc
                , Subject sub
                , String sessionID
    ) throws SSAException {
        // A null session means nothing is distributed, with no error; otherwise the project
        // distribution mode is used.
        if (sessionID == null) {
            return;
        }

        final String systemMode = XgAppUtil.getProjectDistMode();

        this.distribute(metrix, sDoc, sub, sessionID, systemMode);

    }

    /**
     * 設定値を連携します。
     * @param metrix [IN]設定値
     * @param sDoc [IN]DOCソース
     * @param sub [IN]クライアント証明書
     * @param sessionID [IN]セッションID
     * @param systemMode [IN]連携先種別
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public void distribute(
                 Map metrix
               , Document sDoc
               , Subject sub
               , String sessionID
               , String systemMode
               ) throws SSAException {
        // The same null-session guard is repeated so direct callers of this overload get the same
        // no-op.
        if (sessionID == null) {
            return;
        }

        long startTime;
        long time;

        startTime = System.currentTimeMillis();
        screenProvider.distribute(sessionID, metrix, sDoc, sub, systemMode);
        time = System.currentTimeMillis() - startTime;
        SystemLogUtils.writePerformanceLog("ssaProvider.distribute()", time);
    }

    /**
     * 終了処理を行います。
     * @param sessionID [IN]セッションID
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public void terminate(
                  String sessionID
    ) throws SSAException {
        // Either a missing provider or a null session makes terminate a no-op, so it can be called
        // during shutdown before initialization.
        if (screenProvider != null && sessionID != null) {
            long startTime;
            long time;

            startTime = System.currentTimeMillis();
            screenProvider.terminate(sessionID);
            time = System.currentTimeMillis() - startTime;
            SystemLogUtils.writePerformanceLog("ssaProvider.terminate()", time);
        }
    }

    /**
     * 指定されたディレクトリ下をアイテムでフィルタ後、項目名、項目値のリストを取得します。
     * @param path [IN]対象ディレクトリパス
     * @param distID [IN]アイテムID
     * @return 処理の実行結果
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public Map getItemProps(String path, String distID)
    throws SSAException {
        String systemMode = XgAppUtil.getProjectDistMode();
        return this.getItemProps(path, distID, systemMode);
    }

    /**
     * 指定されたディレクトリ下をアイテムでフィルタ後、項目名、項目値のリストを取得します。
     * @param path [IN]対象ディレクトリパス
     * @param distID [IN]アイテムID
     * @param systemModeParam [IN]連携先種別
     * @return 処理の実行結果
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public Map getItemProps(String path, String distID, String systemModeParam)
    throws SSAException {

        long startTime;
        long time;

        startTime = System.currentTimeMillis();
        // Always passes true as the third provider argument; the item type the caller wants is
        // sent in distID.
        final Map ret = screenProvider.getDistSettingItemProp(path, distID,
            true, systemModeParam);
        time = System.currentTimeMillis() - startTime;
        SystemLogUtils.writePerformanceLog("ssaProvider.getDistSettingItemProp()", time);

        return ret;
    }

    /**
     * プラグインアイコン読み込みを行います。
     * @param uiFrameworkId [IN]privateスコープのキー値
     * @param attKey [IN]画面要素名
     * @param plugInId [IN]プラグイン識別値
     * @param value [IN]アイコンファイル名
     * @return 処理の実行結果
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public ActionResult loadPluginIcon(String uiFrameworkId, String attKey, String plugInId, String value)
    throws SSAException {
        // The whole body runs under the static lock, so icon loads are serialized across all
        // threads.
        synchronized (lock) {

            ActionResult actRes = new UIActionResult();
            // Any blank argument yields an empty UIActionResult with no modifying attributes, not
            // null.
            if (StringUtils.isBlank(uiFrameworkId) || StringUtils.isBlank(attKey) || StringUtils.isBlank(plugInId) || StringUtils.isBlank(value)) {
                return actRes;
            }

            String localDir = null;
            // After the guard above plugInId is non-blank and the built string contains a literal,
            // so localDir becomes "<productDataPath>tmp/xg-apl/icons/plugin/<plugInId>/".
            if (!StringUtils.isBlank(plugInId)) {
                String smbIconDir = new StringBuffer()
                        .append(XgSDiPApplication.getAppInforMgr().getProductDataPath())
                        .append("tmp/xg-apl/icons/").toString();
                if (!StringUtils.isBlank(smbIconDir)) {
                    localDir = new StringBuffer(smbIconDir)
                                    .append("plugin/")
                                    .append(plugInId)
                                    .append("/")
                                    .toString();
                }
            }

            String smbIconDir2 = localDir;

            // With stretch on, the display size is inserted before the extension. For example,
            // "run.png" with display size S becomes "run_S.png".
            if (XgAppUtil.isStretchOn()) {
                try {
                    // 画面サイズ付きのファイル名に変換する
                    int index = value.lastIndexOf(".");
                    // A name with no dot makes lastIndexOf return -1 and substring throw. The
                    // catch below prints the exception and value stays unchanged, so the plain
                    // name is used.
                    String head = value.substring(0, index);
                    String tail = value.substring(index);

                    DeviceInfo ds2 = DeviceInfo.getInstance();
                    value = new StringBuffer()
                        .append(head)
                        .append("_")
                        .append(ds2.getDisplaySize())
                        .append(tail).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The cache path uses the possibly size-suffixed name, so each display size gets its
            // own cached file.
            String smbIconPath = new StringBuffer().append(smbIconDir2).append(value).toString();

            boolean smbfile = false;

            if (StringUtils.isBlank(smbIconPath)) {
                smbfile = false;
            } else {
                File f = new File(smbIconPath);
                smbfile = f.exists();
            }

            // A missing cache file triggers a copy from the plugin into the plugin icon directory
            // under the same file name.
            if (!smbfile) { // キャッシュに無い場合
                // キャッシュ作成
                try {
                    // キャッシュファイルコピー
                    String mode = XgAppUtil.getProjectDistMode();
                    long ks = System.currentTimeMillis();
                    // The provider receives the adjusted file name, so it must be able to supply
                    // the size-suffixed variant.
                    screenProvider.loadIconFileFromPlugin(smbIconDir2, uiFrameworkId, attKey, plugInId, value, mode);
                    long es = System.currentTimeMillis();

                    SystemLogUtils.writePerformanceLog("ssaProvider.loadIconFileFromPlugin()", es - ks);

                } catch (Exception e) {
                    // Any exception, including runtime ones, is logged and turned into an empty
                    // result instead of propagating.
                    SystemLogUtils.writeExceptionLog("Plugin icon not found.", e);
                    return actRes;
                }
            }

            String url = null;
            File f2 = new File(smbIconPath);
            try {
                // The icon URL is built from the expected cache path; whether the copy actually
                // produced the file is not checked again.
                url = f2.toURL().toString();
            } catch (MalformedURLException e) {
                return actRes;
            }

            Map modifyingAttributes = new HashMap(1);
            // The attribute key is attKey plus ".icon". For example, attKey "btn1" gives
            // "btn1.icon" mapped to a file URL.
            modifyingAttributes.put(attKey + ".icon", url);
            actRes.setModifyingAttributes(modifyingAttributes);

            return actRes;

        }
    }

    /**
     * 配布設定アイテムからアイコンを取得します。
     * @param uiFrameworkId [IN]privateスコープのキー値
     * @param value [IN]アイコンファイル名
     * @param fileName [IN]ファイル名
     * @return 処理の実行結果
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public ActionResult loadIconFromDistSettings(String uiFrameworkId, String value, String fileName)
    throws SSAException {
        return this.loadIconFromDistSettings(uiFrameworkId, value, fileName, "icon");
    }

    /**
     * 配布設定アイテムからアイコンを取得します。
     * @param uiFrameworkId [IN]privateスコープのキー値
     * @param value [IN]アイコンファイル名
     * @param fileName [IN]ファイル名
     * @param iconAttribute [IN]アイコン種別
     * @return 処理の実行結果
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public ActionResult loadIconFromDistSettings(String uiFrameworkId, String value, String fileName, String iconAttribute)
    throws SSAException {
        // Only the five icon attribute names are accepted. Any other value, including null,
        // returns null, not an empty result, before the lock is taken.
        if (!"icon".equals(iconAttribute) && !"enabledIcon".equals(iconAttribute) && !"disabledIcon".equals(iconAttribute)
                && !"selectedIcon".equals(iconAttribute) && !"selectedDisabledIcon".equals(iconAttribute)) {
            String message = "The parameter is invalid";
            SystemLogUtils.writeDebugLog(message);
            return null;
        }

        // Shares the static lock with loadPluginIcon, so plugin and item icon loads never run at
        // the same time.
        synchronized (lock) {
            ActionResult actRes = new UIActionResult();
            // Blank input returns an empty result, which sets no attributes.
            if (StringUtils.isBlank(uiFrameworkId) || StringUtils.isBlank(value) || StringUtils.isBlank(fileName)) {
                return actRes;
            }

            // Given the guard above, tmpDir is always "<productDataPath>tmp/xg-apl/icons/item/".
            String tmpDir = null;
            if (!StringUtils.isBlank(value)) {
                String smbIconDir = new StringBuffer()
                        .append(XgSDiPApplication.getAppInforMgr().getProductDataPath())
                        .append("tmp/xg-apl/icons/").toString();
                if (!StringUtils.isBlank(smbIconDir)) {
                    tmpDir = new StringBuffer(smbIconDir)
                                    .append("item/").toString();
                }
            }

            String smbIconDir = tmpDir;

            boolean cachefile = false;

            // The cached name joins value and fileName with an underscore. For example, value "D1"
            // and fileName "a.png" give ".../icons/item/D1_a.png".
            if (!StringUtils.isBlank(value) && !StringUtils.isBlank(fileName)) {
                String smbIconDir2 = new StringBuffer()
                        .append(XgSDiPApplication.getAppInforMgr().getProductDataPath())
                        .append("tmp/xg-apl/icons/").toString();
                if (!StringUtils.isBlank(smbIconDir2)) {
                    String cacheItemIconDir = new StringBuffer(smbIconDir2)
                        .append("item/")
                        .append(value)
                        .append("_")
                        .append(fileName).toString();
                    File f = new File(cacheItemIconDir);
                    cachefile = f.exists();
                }
            }

            String smbIconPath;
            // On a cache hit the provider is not called and the cached path is used directly.
            if (cachefile) { // キャッシュに有る場合
                smbIconPath = new StringBuffer()
                    .append(smbIconDir)
                    .append(value)
                    .append("_")
                    .append(fileName).toString();
            } else {

                // キャッシュ作成
                String mode = XgAppUtil.getProjectDistMode();
                long ks = System.currentTimeMillis();
                // On a miss the provider writes fileName into the item directory. An SSAException
                // from it propagates, unlike in loadPluginIcon.
                screenProvider.loadIconFileFromDistSettingItem(smbIconDir, value, fileName, mode);
                long es = System.currentTimeMillis();
                SystemLogUtils.writePerformanceLog("ssaProvider.loadIconFileFromDistSettingItem()", es - ks);

                if (!StringUtils.isBlank(smbIconDir)) {
                    File cacheFile = new File(new StringBuffer()
                        .append(smbIconDir).append(fileName).toString());

                    // The downloaded file must appear under its plain name; if it does not, an
                    // empty result is returned.
                    if (cacheFile.exists()) {
                        smbIconPath = new StringBuffer()
                            .append(smbIconDir)
                            .append(value)
                            .append("_")
                            .append(fileName).toString();

                        // リネーム
                        File file = new File(smbIconPath);
                        // Renaming to "<value>_<fileName>" is what lets the next call hit the
                        // cache. The boolean result of renameTo is not checked, and the URL below
                        // uses the new name either way.
                        cacheFile.renameTo(file);
                    } else {
                        return actRes;
                    }
                } else {
                    return actRes;
                }
            }

            if (StringUtils.isBlank(smbIconPath)) {
                return actRes;
            }
            // URLに変換できない場合はパスのまま使用する
            String url = smbIconPath;
            // If the path cannot be turned into a URL, the raw file path stays in url.
            File f = new File(smbIconPath);
            try {
                url = f.toURL().toString();
            } catch (MalformedURLException e) {
                // The stack trace is printed and processing continues with the plain path.
                e.printStackTrace();
            }

            if (StringUtils.isBlank(url)) {
                return actRes;
            }
            Map modifyingAttributes = new HashMap(1);
            // The attribute key is uiFrameworkId, a dot and the icon attribute. For example,
            // "item3.disabledIcon".
            modifyingAttributes.put(uiFrameworkId + "." + iconAttribute, url);
            actRes.setModifyingAttributes(modifyingAttributes);

            return actRes;
        }
    }

    /**
     *  メッセージテキストを取得します。
     * @param pluginId [IN]プラグイン識別値
     * @param sessionId [IN]セッションID
     * @param messageKey [IN]メッセージキー
     * @param params [IN]パラメータ
     * @param activeRequestId [IN]アクティブリクエストID
     * @param pendingRequestId [IN]ペンディングリクエストID
     * @param pluginCategory [IN]プラグインカテゴリ
     * @param usePluginParams [IN]プラグインparameterの追加フラグ
     * @return 処理の実行結果
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public String getConfirmText(
                       String pluginId
                     , String sessionId
                     , String messageKey           // key
                     , Map params
                     , int activeRequestId
                     , int pendingRequestId
                     , String pluginCategory
                     , boolean usePluginParams
    ) throws SSAException {
        // The subject comes from LoginManager, so the login state must be set up first.
        LoginManager lm = LoginManager.getInstance();
        Subject subject = lm.getLoginSubject();

        // グローバルプロパティを読込む
        Map globalProperties = XgAppUtil.getGlobalParameter();
        if (globalProperties != null) {
            // Adds the global parameters to the caller's params map under "_global" on both paths,
            // so the caller's map is changed.
            params.put("_global", globalProperties);
        }

        // 現在表示しているプロジェクトのIDを取得する
        String projectId = (String) ViewState.getInstance().getCurrentProjInfos().get("ProjectId");

        final String systemMode = XgAppUtil.getProjectDistMode();
        SimpleResult ssares = null;
        // プラグインParameterを使用する場合
        if (usePluginParams) {
            // Collects the stored properties of the matching plugin setting; these are merged with
            // the caller's params below.
            Map retParamsByOwner      = null;

            Map currentParamsByOwner  = params;
            String currentMessageKey  = messageKey;
            String currentPluginId    = pluginId;

            // 選択されているプロジェクトをViewStateから取得
            Map pluginProj                 = ViewState.getInstance().getProjectSetting().getPluginSettings();

            // Scans the project's plugin settings for the entry whose key equals the unique
            // identifier built from pluginId and messageKey; the first match wins.
            if (null != pluginProj && 0 != pluginProj.size()) {
                Iterator it = pluginProj.keySet().iterator();
                while (it.hasNext()) {
                    Object key = it.next();
                    // The identifier comes from PluginData.getUniqueIdentifier, so keys stored in
                    // the plugin settings must be built the same way.
                    if (key.equals(PluginData.getUniqueIdentifier(currentPluginId, currentMessageKey))) {
                        PluginData parameters = (PluginData) pluginProj.get(key);
                        retParamsByOwner      = parameters.getParameterData().getProperties();
                        break;
                    }
                }
            }
            if (retParamsByOwner != null) {
                // putAll writes the caller's entries into the map returned by getProperties; on
                // duplicate keys the caller's values win.
                retParamsByOwner.putAll(currentParamsByOwner);
            } else {
                retParamsByOwner = currentParamsByOwner;
            }

            Map paramsByOwner  = retParamsByOwner;
            long startTime = System.currentTimeMillis();
            // Sends the current project ID and the merged map as the owner parameters.
            ssares =
                screenProvider
                .getConfirmText(
                     projectId
                   , pluginId
                   , sessionId
                   , messageKey
                   , paramsByOwner
                   , activeRequestId
                   , pendingRequestId
                   , pluginCategory
                   , subject
                   , systemMode
                  );
            long time = System.currentTimeMillis() - startTime;
            SystemLogUtils.writePerformanceLog("ssaProvider.getConfirmText()", time);
        } else {
            // プラグインParameterを使用せず、引数をそのまま渡す場合
            long startTime = System.currentTimeMillis();
            // Without plugin parameters, the project ID is null and the caller's params, with
            // "_global" added, are passed as is.
            ssares =
                screenProvider
                .getConfirmText(
                     null
                   , pluginId
                   , sessionId
                   , messageKey
                   , params
                   , activeRequestId
                   , pendingRequestId
                   , pluginCategory
                   , subject
                   , systemMode
                  );
            long time = System.currentTimeMillis() - startTime;
            SystemLogUtils.writePerformanceLog("ssaProvider.getConfirmText()", time);
        }

        // Only a type 1 result is returned as text; a null or non-string result becomes an empty
        // string, never null.
        if (ssares != null && ssares.getResultType() == 1) {
            return (String) ssares.getResult();
        } else {
            return "";
        }
    }

    /**
     * プロファイル情報を再読み込みします。
     * @param tmpFileDirId [IN]ファイルディレクトリID
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public void reloadProfileProperty(final String tmpFileDirId)
    throws SSAException {
        // Passing null for both key and mode makes the three-argument form run the full
        // PROFILE_REFERENCE selection.
        this.reloadProfileProperty(tmpFileDirId, null, null);
    }

    /**
     * プロファイル情報を再読み込みします。
     * @param tmpFileDirId [IN]プロファイルファイルのティレクトリPATH
     * @param profeleFile [IN]キー
     * @param systemModeParam [IN]連携先種別
     * @throws SSAException 同期実行時に例外が発生した場合
     */
    public void reloadProfileProperty(final String tmpFileDirId, final String profeleFile, String systemModeParam)
    throws SSAException {

        // Does nothing when checkEnvironment fails or no profile directory is given.
        if (!XgAppUtil.checkEnvironment()) {
            return;
        }

        // プロファイルがnullの時
        if (tmpFileDirId == null) {
            return;
        }

        // UCのプロファイル情報を取得
        Map distItem2 = new HashMap();

        // systemMode records the mode being tried, so the catch block below can tell whether the
        // failed attempt was in server mode.
        String systemMode = null;
        try {
            // An explicit mode, as passed by loadProfile, skips selection and reads the profile
            // item properties directly.
            if (systemModeParam != null) {
                systemMode = systemModeParam;
                distItem2 = getInstance().getItemProps(
                                            tmpFileDirId
                                            , SSAConstants.DIST_ITEM_TYPE_PROFILE, systemModeParam);
            } else {
                // Same mode selection as loadProfile, applied to getItemProps with the profile
                // item type instead of a file load.
                String referServer = GCAdapter.getStringWithFullId(SSAConstants.PROFILE_REFERENCE, null);

                if (SSAConstants.PROFILE_REFERENCE_SERVER_AND_EMBEDDED.equalsIgnoreCase(referServer)) {
                    // PROFILE_REFERENCEが"サーバと端末ストレージ間で同期"の場合
                    if (ServerReferenceState.getEnabledReferServer()) {
                        // サーバ側を見に行く設定の場合
                        try {
                           // サーバへプロファイルリソースを取得
                            systemMode = SSAConstants.SYSTEM_MODE_SERVER;
                            distItem2 = getInstance().getItemProps(
                                                        tmpFileDirId
                                                        , SSAConstants.DIST_ITEM_TYPE_PROFILE, systemMode);
                        } catch (SSAException e) {
                            // Without profile sync a server failure is rethrown at once; the outer
                            // catch then rethrows it again because sync is off.
                            if (!XgAppUtil.isProfileSync()) {
                                throw e;
                            }

                            // 同期モードでのみ通信失敗時にサーバを見ないようにする処理を行う。
                            ServerReferenceState.setEnabledReferServer(false);

                            // サーバへプロファイルリソースの取得に失敗
                            systemMode = SSAConstants.SYSTEM_MODE_EMBEDDED;
                            distItem2 = getInstance().getItemProps(
                                                        tmpFileDirId
                                                        , SSAConstants.DIST_ITEM_TYPE_PROFILE, systemMode);
                        }
                    } else {
                        // サーバ側を見に行かない設定の場合 (ログイン不可な状況が発生している場合)

                        if (XgAppUtil.isProfileSync()) {
                            // 通信失敗状態の場合はプロファイルリソースのみ取得
                            systemMode = SSAConstants.SYSTEM_MODE_EMBEDDED;
                            // Embedded mode only, because server reference was disabled earlier.
                            distItem2 = getInstance().getItemProps(
                                                        tmpFileDirId
                                                        , SSAConstants.DIST_ITEM_TYPE_PROFILE, systemMode);
                        } else {
                            // 同期モード以外では予期せぬ状態なのでエラー
                            throw new SSAException(SSAExceptionType.CONNECTION_FAILED,
                                "Is not state that can be connected to the host.");
                        }
                    }
                } else {
                    // PROFILE_REFERENCEが"サーバと端末ストレージ間で同期"以外
                    if (XgAppUtil.isProfileSync()) {
                        systemMode = SSAConstants.SYSTEM_MODE_EMBEDDED;
                    } else {
                        systemMode = XgSDiPApplication.getAppInforMgr().getAppMode();
                    }
                    // Any SSAException here reaches the outer catch with a non-server mode and is
                    // rethrown.
                    distItem2 = getInstance().getItemProps(
                                                tmpFileDirId
                                                , SSAConstants.DIST_ITEM_TYPE_PROFILE, systemMode);
                }

            }
        } catch (SSAException e) {
            // systemMode holds the mode of the attempt that failed. Only a server-mode failure
            // under profile sync falls back to embedded mode, and that fallback goes through
            // loadProfile. loadProfile then calls reloadProfileProperty again with an explicit
            // mode, so this call returns without reloading.
            if (SSAConstants.SYSTEM_MODE_SERVER.equalsIgnoreCase(systemMode)
                    && XgAppUtil.isProfileSync()) {
                // 同期モードのみ、通信失敗時にサーバを見ないようにする処理を行う。
                ServerReferenceState.setEnabledReferServer(false);

                loadProfile(tmpFileDirId, profeleFile, SSAConstants.SYSTEM_MODE_EMBEDDED);
                return;
            } else {
                throw e;
            }
        }

        // Reached only on success.
        XgSDiPApplication.getAppInforMgr().getProfileProps().reloadAll(distItem2);

        // 日付フォーマット
        String dateFormat = XgSDiPApplication.getAppInforMgr().getProfileProps().getDateFormat();
        // The date format from the freshly reloaded profile is pushed into the UI framework, so it
        // takes effect without restarting screens.
        ScreenManager.getUIFramework().setDateFormat(dateFormat);
    }


    /**
     *  システムデフォルト言語を取得します。
     * @return システムデフォルト言語
     * @throws SSAException SSA動作失敗時
     */
    public String getSystemDefLang() throws SSAException {

        String defLang = null;

        // Returns null when no provider is set; otherwise the provider's default language for the
        // distribution mode.
        if (null != this.screenProvider) {
            String mode = XgAppUtil.getProjectDistMode();

            long startTime = System.currentTimeMillis();
            defLang = this.screenProvider.getDefaultLanguage(mode);
            long time = System.currentTimeMillis() - startTime;
            SystemLogUtils.writePerformanceLog("ssaProvider.getDefaultLanguage()", time);
        }

        return defLang;
    }
    /**
     * プロジェクトの画面定義ディレクトリ一覧のファイルを削除します。
     * @param tmpFileDir String
     */
    private static void trimScreenCache(String tmpFileDir) {
        // The argument is a cached file path, not a directory. For profile.xml under
        // ".../screen/P1/", the parent is P1, a direct child of the screen directory.
        File childFile = new File(tmpFileDir);
        File parentFile = childFile.getParentFile();
        // Touching the parent's modification time marks it as most recently used, so it is not
        // picked for eviction below.
        if (parentFile.isDirectory()) {
            // 親ディレクトリの最終更新日時を現在時刻に更新する。
            parentFile.setLastModified(System.currentTimeMillis());

            StringBuffer grandParentPathBuf = new StringBuffer()
                .append(XgSDiPApplication.getAppInforMgr().getProductDataPath())
                .append("tmp/xg-apl/screen/");
            // Eviction always scans the fixed screen cache root, whatever directory was passed in.
            File grandParentFile = new File(grandParentPathBuf.toString());

            // screenフォルダ配下のファイル一覧を取得します。
            File[] files = grandParentFile.listFiles();
            // Eviction starts only when the entry count exceeds the limit strictly. For example, a
            // limit of 3 with 4 entries removes one entry; each call removes at most one.
            if (files.length > XgAppUtil.getProjectCacheCount()) {
                // 最終更新日時が最小のファイルを検索します。
                File absoluteMinFile = files[0];
                // Linear search for the entry with the smallest last-modified time; on a tie the
                // earlier entry in listing order is kept.
                for (int i = 1; i < files.length; i++) {
                    if (absoluteMinFile.lastModified() > files[i].lastModified()) {
                        absoluteMinFile = files[i];
                    }
                }
                // Only a directory is deleted; if the oldest entry is a plain file, nothing is
                // removed and the count stays over the limit.
                if (absoluteMinFile.isDirectory()) {
                    try {
                        FileUtils.forceDelete(absoluteMinFile);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * ログインユーザにアクセス可能であるか判定する。
     *
     * @param sub Subject クライアント証明書
     * @param key String キー（プロジェクトID or 業務ユースケースID）
     * @return boolean アクセス可否
     * @throws SSAException SSA動作失敗時
     */
    public boolean isAccessibleWithACL(Subject sub, String key) throws SSAException {
        boolean result = false;

        // Without a provider, access is reported as denied (false).
        if (null != this.screenProvider) {
            String mode = XgAppUtil.getProjectDistMode();

            long startTime = System.currentTimeMillis();
            result = this.screenProvider.isAccessibleWithACL(sub, key, mode);
            long time = System.currentTimeMillis() - startTime;
            SystemLogUtils.writePerformanceLog("ssaProvider.isAccessibleWithACL()", time);
        }

        return result;
    }

    /**
     * <br>[機  能]  イベント発行を行う必要があるかどうか確認する
     * <br>[解  説]
     * <br>[備  考]
     * @param eventNo int イベント番号
     * @param projectId String プロジェクトID
     * @return true:イベント発行する false:イベント発行しない
     * @throws SSAException 例外
     */
    public boolean isTriggerEventRequired(int eventNo, String projectId) throws SSAException {
        boolean result = false;

        // Without a provider this reports that no event needs to be triggered.
        if (null != this.screenProvider) {
            String mode = XgAppUtil.getProjectDistMode();

            long startTime = System.currentTimeMillis();
            result = this.screenProvider.isTriggerEventRequired(eventNo, projectId, mode);
            long time = System.currentTimeMillis() - startTime;
            SystemLogUtils.writePerformanceLog("ssaProvider.isTriggerEventRequired()", time);
        }

        return result;
    }

    /**
     * <br>[機  能]  イベントを配信する
     * <br>[解  説]
     * @param eventNo int イベント番号
     * @param subject Subject クライアント証明書
     * @param params Map パラメータリスト(参照渡し)
     * @param projectId String プロジェクトID
     * @return 処理の実行結果
     * @throws SSAException 例外
     */
    public Map triggerEvent(int eventNo, Subject subject, Map params, String projectId) throws SSAException {
        Map result = null;

        // Returns null when no provider is set, so callers must handle a null map.
        if (null != this.screenProvider) {
            String mode = XgAppUtil.getProjectDistMode();

            long startTime = System.currentTimeMillis();
            result = this.screenProvider.triggerEvent(eventNo, subject, params, projectId, mode);
            long time = System.currentTimeMillis() - startTime;
            SystemLogUtils.writePerformanceLog("ssaProvider.triggerEvent()", time);
        }

        return result;
    }

    /**
     * <br>[機  能]  セッションIDを発行する
     * <br>[解  説]
     * <br>[備  考]
     * @return sessionId セッションID
     */
    public String initializeSession() {
        String sessionId = null;

        // No distribution mode is passed here; returns null when no provider is set.
        if (null != this.screenProvider) {
            long startTime = System.currentTimeMillis();
            sessionId = this.screenProvider.initializeSession();
            long time = System.currentTimeMillis() - startTime;
            SystemLogUtils.writePerformanceLog("ssaProvider.initializeSession()", time);
        }

        return sessionId;
    }

    /**
     * <br>[機  能]  業務ユースケースごとのカスタムファイルをキャッシュに格納する
     * <br>[解  説]
     * <br>[備  考]
     * @param cacheFileDir String キャッシュフォルダ名
     * @param distItemId String 配布アイテムID
     * @param fileName String ファイル名
     * @throws SSAException 例外
     */
    public void loadCustomScreenFiles(String cacheFileDir, String distItemId, String fileName) throws SSAException {

        String mode = XgAppUtil.getProjectDistMode();

        // Reuses the item icon loader to copy custom files into the given cache directory. There
        // is no null check or performance log, and no rename as in loadIconFromDistSettings.
        this.screenProvider.loadIconFileFromDistSettingItem(cacheFileDir, distItemId, fileName, mode);
    }

    /**
     * <br>[機  能]  ログインユーザにアクセス可能なプロジェクトID一覧を取得する
     * <br>[解  説]
     * <br>[備  考]
     * @param sub Subject クライアント証明書
     * @param params Map パラメータリスト（参照渡し）
     * @return プロジェクトIDリスト
     * @throws SSAException 例外
     */
    public Map loadAclPrjIds(Subject sub, Map params) throws SSAException {

        // Returns null without a provider; the provider call itself is not timed or logged.
        if (null != this.screenProvider) {
            String mode = XgAppUtil.getProjectDistMode();
            return this.screenProvider.getAccessiblePrjIds(sub, params, mode);
        }
        return null;
    }

}
