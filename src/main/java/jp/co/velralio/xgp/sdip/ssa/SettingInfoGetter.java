/*
 * Provides process-wide configuration lookups and per-job upload state, all as static members.
 * Settings come from the GlobalConfiguration instance obtained through InstanceProvider, and each
 * gc-taking getter uses a hard-coded default when that instance is null, while the timeouts come
 * from system properties. getConnectUrls builds the primary and secondary connect URLs.
 * getMainServerURL chooses between them using the isPrimaryAccessDenied, isSecondary and
 * connectableStates state. getUploadURL combines them with the per-job load-balance plans and
 * saved UploadServerEntry objects. The other maps are keyed by job, batch or process ID and follow
 * a set, get and delete pattern where a missing key reads as false, zero or NONE_ERROR, and each
 * entry stays until its delete method is called.
 */
package jp.co.velralio.xgp.sdip.ssa;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.co.velralio.xgp.common.authentication.utils.ProfileUtil;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;
import jp.co.velralio.xgp.sdip.ssa.type.SSAConstants;

/**
 * スマートデバイス内に存在する設定情報のゲッターを
 * 定義するクラス
 *
 */
public class SettingInfoGetter {
    /**
     * メインのURL
     */
    private static String mainServerUrl = null;
    /**
     * ベースとなるパス
     */
    private static final String baseDirectory =
        new File(".").getAbsoluteFile().getParentFile().getAbsolutePath().replace('\\', '/');
    /**
     * テンポラリーデータを格納するパス
     */
    private static final String tempDataPath = new StringBuffer().append(baseDirectory).append("/temp/sa").toString();
    /**
     * デフォルトのシステムモード
     */
    private static final String defaultSystemMode = SSAConstants.SYSTEM_MODE_EMBEDDED;
    /**
     * セカンダリーURLが使用されているのみどうかを
     * 判断するフラグ
     */
    private static boolean  isSecondary = false;
    /**
     * サーバーに対する接続可能状態
     */
    private static Map connectableStates = new HashMap();

    /**
     * Private, so callers never create instances; the only instance ever built is the throwaway
     * enclosing object that saveCurrentUploadServerUrl needs for the non-static inner
     * UploadServerEntry.
     */
    private SettingInfoGetter() {

    }
    /**
     * 設定より、HTTPSポートを取得する
     * 
     * @return HTTPSポート
     */
    public static int getHttpsPort() {
        GlobalConfiguration gc = getGlobalConfiguration();
        // The configured long is narrowed to int for the port, and no default value is passed to
        // getLong here, unlike most getters in this class.
        return (int) gc.getLong(SSAConstants.HTTPS_PORT);
    }
    /**
     * 接続先ＵＲＬを取得する
     * 
     * @param gc 設定情報値オブジェクト
     * @return 対となるURL
     */
    public static String getMainServerURL(GlobalConfiguration gc) {
        // Starts from the primary URL, and the branches below may swap it for the secondary.
        // Worked cases: the denied flag is set, the primary is not marked connectable and a
        // secondary exists, so the secondary is returned and isSecondary becomes true. In the
        // other case isSecondary is already true and the primary is now marked connectable, so the
        // primary is returned and isSecondary is cleared.
        String url = getPrimaryServerURL(gc);

        // The denied flag is consumed by the first call after it is set, so one reported failure
        // triggers one switch check. The switch happens only when the primary is not recorded as
        // connectable and a secondary is configured; otherwise the primary URL is kept.
        if (getIsPrimaryAccessDenied()) { // プライマリサーバにアクセス不可時はセカンダリーURLを使いに変える
            setIsPrimaryAccessDenied(false);
            // connectableStates is looked up with the full connect URL built by getConnectUrls,
            // including the appended path. Only entries stored under that exact string count, and
            // an unknown key reads as not connectable.
            if (!getIsConnectable(url)) {
                String secondaryServerURL = getSecondaryServerURL(gc);

                if (secondaryServerURL != null) {
                    setIsSecondary(true);
                    url = secondaryServerURL;
                }
            }
        } else if (getIsSecondary()) {
            if (getIsConnectable(url)) {
                setIsSecondary(false);
            } else {
                String secondaryServerURL = getSecondaryServerURL(gc);

                // If the secondary has disappeared from configuration, the code falls back to the
                // primary and clears isSecondary, so later calls take the plain primary path
                // again.
                if (secondaryServerURL == null) {
                    url = getPrimaryServerURL(gc);
                    setIsSecondary(false);
                } else {
                    url = secondaryServerURL;
                }
            }
        }

        if (getIsDebug()) {
            CommonUtils.logWrite("SettingInfoGetter", "getConnectURL - get url succedded, master url: " + url);
        }

        // Logs only when the chosen URL differs from the previous call's result. A change to null
        // is logged only if a value existed before. Non-null values are compared ignoring case, so
        // a change that differs only in letter case is not logged.
        if (url == null) {
            if (mainServerUrl != null) {
                CommonUtils.logWrite("SettingInfoGetter", "getMainServerURL", "Main url is initialized or changed, url: " + url, "info");
            }
        } else if (!url.equalsIgnoreCase(mainServerUrl)){
            CommonUtils.logWrite("SettingInfoGetter", "getMainServerURL", "Main url is initialized or changed, url: " + url, "info");
        }

        // mainServerUrl serves only the change detection above; it is overwritten on every call,
        // including with null.
        mainServerUrl = url;

        return url;

    }
    /**
     * プライマリーサーバーのＵＲＬを取得する
     * 
     * @param gc 設定情報値オブジェクト
     * @return プライマリーサーバーのＵＲＬ
     */
    public static String getPrimaryServerURL(GlobalConfiguration gc) {
        // Null when the configuration is missing or lists no server URLs, because getConnectUrls
        // then returns an empty map.
        String url;
        Map connectUrls;

        connectUrls = getConnectUrls(gc);
        url = (String) connectUrls.get(SSAConstants.URL_MAIN_SERVER_URL);
        return url;
    }
    /**
     * プライマリーサーバーのＵＲＬを取得する
     * 
     * @return プライマリーサーバーのＵＲＬ
     */
    public static String getPrimaryServerURL() {
        return getPrimaryServerURL(getGlobalConfiguration());
    }
    /**
     * セカンダリーサーバーのＵＲＬを取得する
     * 
     * @param gc 設定情報値オブジェクト
     * @return セカンダリーサーバーのＵＲＬ
     */
    public static String getSecondaryServerURL(GlobalConfiguration gc) {
        // Null unless at least two server URLs are configured, because getConnectUrls only adds
        // the secondary key for a second entry.
        String url;
        Map connectUrls;

        connectUrls = getConnectUrls(gc);
        url = (String) connectUrls.get(SSAConstants.URL_SECONDARY_SERVER_URL);
        return url;
    }
    /**
     * セカンダリーサーバーのＵＲＬを取得する
     * 
     * @return セカンダリーサーバーのＵＲＬ
     */
    public static String getSecondaryServerURL() {
        return getSecondaryServerURL(getGlobalConfiguration());
    }
    
    /**
     * ロードバランスサーバーのアドレスを取得する
     * 
     * @param gc 設定情報値オブジェクト
     * @return ロードバランスサーバーＵＲＬ
     */
    public static String[] getLoadBalanceUrls(GlobalConfiguration gc) {
        
        // The empty array doubles as the getStringArray default, so a null gc or a missing key
        // both give an empty result rather than null.
        String[] loadBalanceUrls = new String[0];
        if(gc != null) {
            loadBalanceUrls = gc.getStringArray(SSAConstants.URL_LOADBALANCE_SERVER_URL, loadBalanceUrls);
        }
        
        String[] loadBalanceConnectUrls = new String[loadBalanceUrls.length];
        
        if (getIsDebug()) {
            CommonUtils.logWrite("SettingInfoGetter", "getLoadBalanceUrls - result: ");
        }

        for (int i = 0; i < loadBalanceUrls.length; i ++) {
            StringBuffer buff = new StringBuffer(30);
            buff.append(loadBalanceUrls[i]);
            // Adds a slash only when the entry does not already end with one, then appends
            // URL_PATH. For example, "srv" becomes "srv/" followed by URL_PATH, while "srv/" keeps
            // its single slash. For an empty entry both sides are -1, so no slash is added. The
            // output keeps the input's order and length.
            if (loadBalanceUrls[i].lastIndexOf("/") != loadBalanceUrls[i].length() -  1) {
                buff.append("/");
            }
            buff.append(SSAConstants.URL_PATH);
            loadBalanceConnectUrls[i] = buff.toString();
            if (getIsDebug()) {
                CommonUtils.logWrite("SettingInfoGetter", "load balance url: " + loadBalanceConnectUrls[i]);
            }
        }
        
        return loadBalanceConnectUrls;
    }
    
    /**
     * 画像のアップロード先ＵＲＬを取得する
     * 
     * @param gc 設定情報値オブジェクト
     * @param jobId ジョブＩＤ
     * @return アップロード先ＵＲＬ
     */
    public static String getUploadURL(String jobId, GlobalConfiguration gc) {
        // The chosen URL is resolved in this order: the URL already saved for the job, unless it
        // is the sentinel; then the job's next load-balance URL; then the secondary; then the
        // primary. A newly chosen URL is saved so later calls for the same job reuse it.
        String uploadURL = null;

        uploadURL = getCurrentUploadUrl(jobId);

        // getCurrentUploadUrl returns the sentinel both when the job has no entry and when
        // useCurrentServerUrlForSomeTimes has used up its reuse count, so either case selects a
        // new server here.
        if (uploadURL.equals(SSAConstants.UPLOAD_INFO_SAVE_LAST_SERVER_URL_NULL)) {
            // getNextTargetServerUrl removes the URL it returns from the job's plan, so each pass
            // through this branch consumes one load-balance URL.
            if((uploadURL = getNextTargetServerUrl(jobId)) == null) {
                if (getIsDebug()) {
                    CommonUtils.logWrite("SettingInfoGetter", "getUploadURL - target server url is null, and secondary server url is used");
                }
                uploadURL = getSecondaryServerURL(gc);
                // セカンダリサーバーのURLが取得できなかった場合はプライマリサーバーのURLを使用する
                if (uploadURL == null) {
                    if (getIsDebug()) {
                        CommonUtils.logWrite("SettingInfoGetter", "getUploadURL - secondary server url is null, and primary server url is used");
                    }
                    uploadURL = getPrimaryServerURL(gc);
                }
            }
            // Saving creates a fresh entry whose try count starts at zero, replacing the exhausted
            // or missing one.
            saveCurrentUploadServerUrl(jobId, uploadURL);
        }

        return uploadURL;
    }

    /**
     * 画像のアップロード先ＵＲＬを取得する
     * 
     * @param jobId ジョブＩＤ
     * @return アップロード先ＵＲＬ
     */
    public static String getUploadURL(String jobId) {
        // Same selection as the two-argument overload, except that each fallback fetches
        // GlobalConfiguration from InstanceProvider itself.
        String uploadURL = null;

        uploadURL = getCurrentUploadUrl(jobId);

        if (uploadURL.equals(SSAConstants.UPLOAD_INFO_SAVE_LAST_SERVER_URL_NULL)) {
            if((uploadURL = getNextTargetServerUrl(jobId)) == null) {
                if (getIsDebug()) {
                    CommonUtils.logWrite("SettingInfoGetter", "getUploadURL - target server url is null, and secondary server url is used");
                }
                uploadURL = getSecondaryServerURL(getGlobalConfiguration());
                // セカンダリサーバーのURLが取得できなかった場合はプライマリサーバーのURLを使用する
                if (uploadURL == null) {
                    if (getIsDebug()) {
                        CommonUtils.logWrite("SettingInfoGetter", "getUploadURL - secondary server url is null, and primary server url is used");
                    }
                    uploadURL = getPrimaryServerURL(getGlobalConfiguration());
                }
            }
            saveCurrentUploadServerUrl(jobId, uploadURL);
        }
        return uploadURL;
    }

    /**
     * 設定より、プライマリーとセカンダリーの接続先ＵＲＬを取得する
     * 
     * @param gc 設定情報値オブジェクト
     * @return 接続先ＵＲＬのマップ
     */
    public static Map getConnectUrls(GlobalConfiguration gc) {
        // Always returns a map, never null. Keys are present only for URLs that could be built, so
        // missing ones read as null through getPrimaryServerURL and getSecondaryServerURL.
        Map connectUrls = new HashMap();

        if (gc != null) {
            String[] serverUrls = gc.getStringArray(SSAConstants.URL_SERVER_URLS);
            // Only the first two configured entries are used: index 0 becomes the primary and
            // index 1 the secondary, and any further entries are ignored. Each gets the same
            // trailing-slash rule and URL_PATH suffix as getLoadBalanceUrls.
            if (serverUrls != null && serverUrls.length > 0) {
                StringBuffer buff = new StringBuffer(50);
                buff.append(serverUrls[0]);
                if (serverUrls[0].lastIndexOf("/") != serverUrls[0].length() - 1) {
                    buff.append("/");
                }
                buff.append(SSAConstants.URL_PATH);
                connectUrls.put(SSAConstants.URL_MAIN_SERVER_URL, buff.toString());

                // 二番目のURLはセカンダリーサーバーとする
                if (serverUrls.length >= 2) {
                    // Empties the shared buffer before the secondary is built, so no primary text
                    // is carried into it.
                    buff.delete(0, buff.length());
                    buff.append(serverUrls[1]);
                    if (serverUrls[1].lastIndexOf("/") != serverUrls[1].length() - 1) {
                        buff.append("/");
                    }
                    buff.append(SSAConstants.URL_PATH);
                    connectUrls.put(SSAConstants.URL_SECONDARY_SERVER_URL, buff.toString());
                }
            } else if (getIsDebug()) {
                CommonUtils.logWrite("SettingInfoGetter", "getConnectURL - get urls failed");
            }
        } else if (getIsDebug()) {
            CommonUtils.logWrite("SettingInfoGetter", "getConnectURL - get urls failed");
        }

        return connectUrls;
    }

    /**
     * プライマリーサーバーにアクセスできないかのフラグ
     */
    private static boolean isPrimaryAccessDenied = false;

    /**
     * プライマリーサーバーにアクセスできないかのフラグを取得する
     * 
     * @return フラグ
     */
    public static boolean getIsPrimaryAccessDenied() {
        return isPrimaryAccessDenied;
    }

    /**
     * プライマリーサーバーにアクセスできないかのフラグを設定する
     * 
     * @param isPrimaryAccessDenied フラグ
     */
    public static void setIsPrimaryAccessDenied(boolean isPrimaryAccessDenied) {
        // Setting true makes the next getMainServerURL call consider switching to the secondary;
        // that call resets the flag to false.
        SettingInfoGetter.isPrimaryAccessDenied = isPrimaryAccessDenied;
    }

    /**
     * Maps a job ID to its UploadServerEntry. It is written by saveCurrentUploadServerUrl, read by
     * getCurrentUploadUrl and useCurrentServerUrlForSomeTimes, and cleared per job by
     * deleteCurrentServerUrl.
     */
    private static Map currentUploadUrls = new HashMap();

    /**
     * 画像アップロードサーバーの情報を保存する内部クラス
     *
     */
    private final class UploadServerEntry {

        /**
         * 再利用回数
         */
        private int     tryCount = 0;

        /**
         * URL
         */
        private String  url;

        /**
         * コンストラクタ
         * @param s URL
         */
        public UploadServerEntry(String s) {
            // The try count starts at zero for every new entry, so each saved URL gets the full
            // reuse allowance.
            url = s;
        }

        /**
         * URLを設定する
         * 
         * @param s URL
         */
        public final void setUrl(String s) {
            url = s;
        }

        /**
         * URLを取得する
         * @return URL
         */
        public final String getUrl() {
            return url;
        }

        /**
         * 再利用回数を取得する
         * @return 再利用回数
         */
        public final int getTryCount() {
            return tryCount;
        }

        /**
         * 再利用回数を増やす
         */
        public final void incrementTryCount() {
            // Counts reuses of the saved URL. useCurrentServerUrlForSomeTimes compares this count
            // against getTryTimesWithOldUrl to decide when the URL is given up.
            this.tryCount++;
        }

    }

    /**
     * 現在のアップロードサーバーのＵＲＬを保存する。
     * 
     * @param jobId ジョブＩＤ
     * @param url　ＵＲＬ
     */
    public static void saveCurrentUploadServerUrl(String jobId, String url) {
        // UploadServerEntry is a non-static inner class, so a SettingInfoGetter instance is
        // created only to act as its enclosing object. Any earlier entry for the job, along with
        // its try count, is replaced.
        currentUploadUrls.put(jobId, new SettingInfoGetter().new UploadServerEntry(url));
    }

    /**
     * 現在のアップロードサーバーのＵＲＬを取得する。
     * 
     * @param jobId ジョブＩＤ
     * @return アップロードサーバーのＵＲＬ
     */
    public static String getCurrentUploadUrl(String jobId) {
        // A job without an entry gets the sentinel constant; getUploadURL and isUseLastSystemMode
        // compare against it to tell "no usable saved server" from a real URL.
        UploadServerEntry e = (UploadServerEntry) currentUploadUrls.get(jobId);
        if (e == null) {
            return SSAConstants.UPLOAD_INFO_SAVE_LAST_SERVER_URL_NULL;
        }
        return e.getUrl();
    }

    /**
     * アップロードサーバーのＵＲＬを再利用の回数分だけ利用するように設定する
     * 
     * @param jobId ジョブＩＤ
     * @param gc 設定情報値オブジェクト
     */
    public static void useCurrentServerUrlForSomeTimes(String jobId, GlobalConfiguration gc) {
        // Precondition: an entry must already exist for the job. Worked example with a limit of 2:
        // calls finding counts 0 and 1 raise them to 1 and 2. The third call finds 2, which is not
        // below 2, so the URL is set to the sentinel.
        UploadServerEntry e = (UploadServerEntry) currentUploadUrls.get(jobId);
        int setTimes = e.getTryCount();

        if (getIsDebug()) {
            CommonUtils.logWrite("SettingInfoGetter", "useCurrentServerUrlForSomeTimes -  setTimes: " + setTimes);
        }

        if (setTimes < getTryTimesWithOldUrl(gc)) {

            e.incrementTryCount();
        } else {
            // 同じサーバーを再利用回数分をトライ済みの場合、最後使ったサーバー情報をnullにします。
            if (!e.getUrl().equals(SSAConstants.UPLOAD_INFO_SAVE_LAST_SERVER_URL_NULL)) {
                e.setUrl(SSAConstants.UPLOAD_INFO_SAVE_LAST_SERVER_URL_NULL);
            }
        }

    }

    /**
     * 最後使ったアップロードサーバーのＵＲＬを削除する。
     * 
     * @param jobId　ジョブＩＤ
     */
    public static void deleteCurrentServerUrl(String jobId) {
        // After removal, getCurrentUploadUrl returns the sentinel for this job, so the next upload
        // chooses a server afresh.
        if (currentUploadUrls.containsKey(jobId)) {
            currentUploadUrls.remove(jobId);
        }
    }

    /**
     * 画像の転送スレッドの可能数を取得する。
     * 
     * @param gc　設定情報値オブジェクト
     * @return（画像の転送スレッド）の上限数
     */
    public static int getTransmitThreadCeiling(GlobalConfiguration gc) {
        // The default of 3 is used when gc is null, and it is also passed to getLong for a missing
        // key. The long is narrowed to int.
        long tempUpload = 3;
        if (gc != null) {
            tempUpload = gc.getLong(SSAConstants.TRANSMIT_THREAD_CEILING, tempUpload);
            if (getIsDebug()) {
                CommonUtils.logWrite("SettingInfoGetter", "transmit thread ceiling: " + tempUpload);
            }
        }
        return (int) tempUpload;
    }

    /**
     * 実行スレッドの可能数を取得する。
     * 
     * @param gc　設定情報値オブジェクト
     * @return（実行スレッド）の上限数
     */
    public static int getExecuteThreadCeiling(GlobalConfiguration gc) {
        // Same pattern as the transmit ceiling: default 3, configured value narrowed to int.
        long executeThreadCeiling = 3;
        if (gc != null) {
            executeThreadCeiling = gc.getLong(SSAConstants.EXECUTE_THREAD_CEILING, executeThreadCeiling);
            if (getIsDebug()) {
                CommonUtils.logWrite("SettingInfoGetter", "execute thread ceiling: " + executeThreadCeiling);
            }
        }
        return (int) executeThreadCeiling;
    }

    /**
     * 処理中ジョブの上限数を取得する。
     * 
     * @param gc　設定情報値オブジェクト
     * @return（処理中ジョブ）の上限数
     */
    public static int getBlockedJobCeiling(GlobalConfiguration gc) {
        // Same pattern again with its own key; default 3.
        long blockedJobCeiling = 3;
        if (gc != null) {
            blockedJobCeiling = gc.getLong(SSAConstants.BLOCKED_JOB_CEILING, blockedJobCeiling);
            if (getIsDebug()) {
                CommonUtils.logWrite("SettingInfoGetter", "blocked job thread ceiling: " + blockedJobCeiling);
            }
        }
        return (int) blockedJobCeiling;
    }

    /**
     * 最後使ったシステムモードを使うか判定します。
     * 　
     * @param jobId　JobId
     */
    public static boolean isUseLastSystemMode(String jobId) {
        if (getIsDebug()) {
            CommonUtils.logWrite("SettingInfoGetter", "isUseLastSystemMode - last server url" + getCurrentUploadUrl(jobId));
        }
        // True whenever a real server URL is saved for the job and has not been reset to the
        // sentinel, which is the same test getUploadURL uses to decide on reuse.
        if (getCurrentUploadUrl(jobId).equals(SSAConstants.UPLOAD_INFO_SAVE_LAST_SERVER_URL_NULL)) {
            return false;
        } else {
            return true;
        }
    }

    private static Map reuploadProcesses = new HashMap();

    /**
     * 再アップロード処理中を判定するフラグを設定する。
     * 
     * @param jobID 保存用ＩＤ
     * @param isReupLoadProcess フラグ
     */
    public static void setIsReupLoadProcess(String jobID, boolean isReupLoadProcess) {
        // Each job ID has its own flag; a job never set reads false in getIsReuploadProcess.
        reuploadProcesses.put(jobID, new Boolean(isReupLoadProcess));
    }
    /**
     * 再アップロード処理中を判定するフラグを取得する。
     * 
     * @param jobID 保存用ＩＤ
     * @return フラグ
     */
    public static boolean getIsReuploadProcess(String jobID) {
        Boolean value = (Boolean) reuploadProcesses.get(jobID);

        if (value == null) {
            return false;
        }

        return value.booleanValue();
    }
    /**
     * 再アップロード処理中を判定するフラグを削除する。
     * 
     * @param jobID 保存用ＩＤ
     */
    public static void deleteIsReuploadProcess(String jobID) {
        reuploadProcesses.remove(jobID);
    }

    /**
     * コネクションタイムアウトを取得する
     * 
     * @return コネクションタイムアウト値
     */
    public static int getConnectTimeOut() {
        // Read from a system property rather than GlobalConfiguration, with a default of 10000. A
        // non-numeric value makes parseInt throw NumberFormatException.
        String timeout = System.getProperty( SSAConstants.CONNECTION_TIME_OUT, "10000" );
        return Integer.parseInt(timeout);
    }

    /**
     * 通信タイムアウトを取得する
     * @return 通信タイムアウト値
     */
    public static int getCommunicationTimeOut() {
        // Default 30000. It also serves as the fallback for getCommunicationTimeOut(processId) and
        // for the login timeout when there is no configuration.
        String timeout = System.getProperty( SSAConstants.COMMUNICATION_TIME_OUT, "30000" );
        return Integer.parseInt(timeout);
    }

    /**
     * ログイン時の通信タイムアウトを取得する
     * 
     * @param aGroupId グループＩＤ
     * @return ログイン時の通信タイムアウト値
     */
    public static int getLoginCommunicationTimeOut(String aGroupId) {
        // Sources are tried in order: first a group-specific socket timeout from ProfileUtil; then
        // the connection-timeout system property times the server limit; then the connect timeout
        // times margin times limit. Any Throwable from the profile lookup is ignored and the next
        // source is used.
        if (aGroupId != null) {
            try {
                return (int) ProfileUtil.getSocketTimeout(aGroupId);
            } catch (Throwable t) {
                // 処理しない
            }
        }

        GlobalConfiguration gc = getGlobalConfiguration();
        // Without a configuration object, the plain communication timeout is returned (30000 by
        // default).
        if (gc == null) {
            return getCommunicationTimeOut();
        }

        long loginCommTimeOut = gc.getLong("Authentication.connServerLimit", 3L);
        // 通信回数(server.limitの値)×コネクションタイムアウト(connecttimeout)の時間を値とする※１
        String timeoutProperty = System.getProperty("gsnx.auth.connectionTimeout");
        // Worked example: a property value of 5000 with Authentication.connServerLimit missing
        // (default 3) gives 15000.
        if (timeoutProperty != null) {
            // ※１：値が取得できた場合はこの値をログイン時の通信タイムアウト値とする
            return Integer.parseInt(timeoutProperty) * (int) loginCommTimeOut;
        }

        long loginCommMarginTimeOut = gc.getLong("Authentication.connectionMargin", 3L);

        // ※２： ログイン時の通信タイムアウト単体での取得値がない場合は、通常時のコネクションタイムアウトと通常タイムアウト値で算出する
        return getConnectTimeOut() * (int) (loginCommMarginTimeOut * loginCommTimeOut);
    }

    /**
     * アップロードサイズの最大値を設定より、取得する
     * 
     * @return 最大サイズ
     */
    public static long getUploadSizeMax() {
        GlobalConfiguration gc = getGlobalConfiguration();
        return getUploadSizeMax(gc);
    }
    /**
     * アップロードサイズの最大値を設定より、取得する
     * 
     * @param gc 設定情報
     * @return デフォルトサイズ；1024KB
     */
    public static long getUploadSizeMax(GlobalConfiguration gc) {
        // The default of 1024 applies when gc is null or the key is missing; the Javadoc gives the
        // unit as KB.
        long value = 1024L;

        if (gc != null) {
            value = gc.getLong("ssa.uploadSizeMax", 1024L);
        }

        if (getIsDebug()) {
            CommonUtils.logWrite("getUploadSizeMax = " + value);
        }

        return value;
    }
    /**
     * デバッグモードかを設定より、取得する
     * 
     * @param gc 設定情報
     * @return デバッグモードフラグ
     */
    public static boolean getIsDebug(GlobalConfiguration gc) {
        boolean isDebug = false;

        if (gc != null) {
            isDebug = gc.getBoolean(SSAConstants.IS_DEBUG, false);
        }

        return isDebug;
    }
    /**
     * デバッグモードかを設定より、取得する
     * 
     * @return デバッグモードフラグ
     */
    public static boolean getIsDebug() {
        // Every debug-guarded log in this class calls this overload, so each check fetches
        // GlobalConfiguration from InstanceProvider again and picks up the current setting.
        return getIsDebug(getGlobalConfiguration());
    }

    /**
     * ごみ画像の回収間隔を設定より、取得する
     * 
     * @param gc 設定値オブジェクト
     * @return 回収間隔
     */
    public static long getPictureGarbageCheckInterval(GlobalConfiguration gc) {
        // The default is 24 when gc is null or the key is missing. The value passes through an int
        // cast before being returned as long.
        long value = 24;
        if (gc != null) {
            value = gc.getLong(SSAConstants.PICTURE_GARBAGE_CHECK_INTERVAL, value);
        }
        return (int) value;
    }

    /**
     * データ格納パスを設定より、取得する
     * 
     * @return パス
     */
    public static String getDataPath() {
        return getDataPath(getGlobalConfiguration());
    }

    /**
     * データ格納パスを設定より、取得する
     * 
     * @param gc 設定値オブジェクト
     * @return 画像の格納ディレクトリ
     */
    public static String getDataPath(GlobalConfiguration gc) {
        // The gc argument is not consulted. The system property wins; otherwise tempDataPath is
        // used, which is the absolute working directory with backslashes turned into slashes plus
        // "/temp/sa". For example, a working directory of C:\app gives C:/app/temp/sa.
        String dataPath = System.getProperty(CommonConsts.GC_DATAPATH);
        if (dataPath == null) {
            dataPath = tempDataPath;
        }
        return dataPath;
    }

    /**
     * セカンダリーサーバーに接続するかのフラグを設定する
     * 
     * @param is 設定値
     */
    public static void setIsSecondary(boolean is) {
        // getMainServerURL also sets and clears this flag while choosing between primary and
        // secondary.
        isSecondary = is;
    }

    /**
     * セカンダリーサーバーに接続するかのフラグを取得する
     * 
     * @return 設定値
     */
    public static boolean getIsSecondary() {
        return isSecondary;
    }

    /**
     * システムモードを設定より、取得する
     * 
     * @param gc 設定値オブジェクト
     * @return システムモード
     */
    public static String getSystemMode(GlobalConfiguration gc) {
        return getSystemMode(gc, null);
    }

    /**
     * システムモードを設定より、取得する
     * 
     * @param gc 設定値オブジェクト
     * @param systemMode システムモード
     * @return システムモード
     */
    public static String getSystemMode(GlobalConfiguration gc, String systemMode) {

        // An explicit mode is accepted only if it equals one of the two mode constants ignoring
        // case, and it is returned in the caller's casing. A null or any other value falls through
        // to the configured mode, then to the embedded default.
        if (SSAConstants.SYSTEM_MODE_SERVER.equalsIgnoreCase(systemMode)
            || SSAConstants.SYSTEM_MODE_EMBEDDED.equalsIgnoreCase(systemMode)) {
            return systemMode;
        } else {
            String modeValue = defaultSystemMode;

            if (gc != null) {
                modeValue = gc.getString(SSAConstants.SYSTEM_MODE, defaultSystemMode);
                if (getIsDebug()) {
                    CommonUtils.logWrite("SettingInfoGetter", "getSystemMode succeeded - system mode: " + modeValue);
                }
            } else {
                if (getIsDebug()) {
                    CommonUtils.logWrite("SettingInfoGetter", "there is error in getSystemMode!!!"
                        + " gc is null!! and default mode(embedded) is used");
                }
            }

            if (getIsDebug()) {
                CommonUtils.logWrite("SettingInfoGetter", "getSystemMode - system mode: " + modeValue);
            }
            return modeValue;
        }
    }

    /**
     * Written and read only through the two accessors below; no other method in this class
     * consults it.
     */
    private static boolean isInServer;

    /**
     * サーバーに接続するかのフラグを設定する
     * 
     * @param is 設定値
     */
    public static void setIsInServer(boolean is) {
        isInServer = is;
    }

    /**
     * サーバーに接続するかのフラグを取得する
     * 
     * @return 設定値
     */
    public static boolean getIsInServer() {
       return isInServer;
    }

    /**
     * 再アップロードをサポートするかを設定より、取得する
     * 
     * @param gc 設定値オブジェクト
     * @return 再アップロードをサポートするか
     */
    public static boolean getIsReupLoadSupported(GlobalConfiguration gc) {
        // The same SSAConstants default is used both when gc is null and when the key is missing.
        boolean isUpload = SSAConstants.IS_REUPLOAD_SUPPORTED_DEFAULT_VALUE;

        if (gc != null) {
            isUpload = gc.getBoolean(SSAConstants.IS_REUPLOAD_SUPPORTED,
                SSAConstants.IS_REUPLOAD_SUPPORTED_DEFAULT_VALUE);
        }

        return isUpload;
    }

    /**
     * 旧のサーバオブジェクにアクセス再試行の回数を取得する
     * 
     * @param gc 設定値オブジェクト
     * @return 旧のサーバオブジェクにアクセス再試行の回数
     */
    public static int getTryTimesWithOldUrl(GlobalConfiguration gc) {
        if (gc != null) {
            // The configured long is narrowed to int, and the same constant serves as the default
            // with or without gc.
            return (int) gc.getLong(SSAConstants.TRY_TIMES_WITH_OLD_URL, SSAConstants.DEFAULT_TRY_TIMES_WITH_OLD_URL);
        } else {
            return (int) SSAConstants.DEFAULT_TRY_TIMES_WITH_OLD_URL;
        }
    }

    /**
     * Maps a job ID to a Boolean; a job never set reads false in getIsFirstTimeUploadForId.
     */
    private static Map firstTimeUploadMap = new HashMap();

    /**
     * 初回であるを判定するフラグを設定する
     * 
     * @param key ジョブＩＤ
     * @param isUpload フラグ
     */
    public static void setIsFirstTimeUploadForId(String key, boolean isUpload) {
        firstTimeUploadMap.put(key, new Boolean(isUpload));
    }

    /**
     * 初回アップロード動作中を判定するフラグを取得する。
     * 
     * @param key　ジョブＩＤ
     * @return　フラグ
     */
    public static boolean getIsFirstTimeUploadForId(String key) {
        if (firstTimeUploadMap.containsKey(key)) {
            return ((Boolean) firstTimeUploadMap.get(key)).booleanValue();
        } else return false;
    }

    /**
     * 初回アップロード動作中を判定するフラグを削除する。
     * 
     * @param key ジョブＩＤ
     */
    public static void deleteIsFirstTimeUploadForId(String key) {
        firstTimeUploadMap.remove(key);
    }

    /**
     * Counts are stored as decimal strings, so each update parses the old value, adjusts it and
     * writes back a new string.
     */
    private static Map reuploadTimesMap = new HashMap();

    /**
     * 再利用回数を１加える
     * 
     * @param key ジョブＩＤ
     */
    public static void incrementReuploadTimes(String key) {
        // The first increment for a key stores 1 directly. For example, three calls leave "1",
        // then "2", then "3".
        if (!reuploadTimesMap.containsKey(key)) {
            reuploadTimesMap.put(key, Integer.toString(1));
            return;
        }

        int count = Integer.parseInt((String) reuploadTimesMap.get(key));
        count++;
        reuploadTimesMap.put(key, Integer.toString(count));
    }

    /**
     * 再利用回数を１減らす
     * 
     * @param key ジョブＩＤ
     */
    public static void decrementReuploadTimes(String key) {
        // Decrementing an unknown key does nothing and creates no entry.
        if (!reuploadTimesMap.containsKey(key)) {
            return;
        }

        int count = Integer.parseInt((String) reuploadTimesMap.get(key));
        count--;
        reuploadTimesMap.put(key, Integer.toString(count));
    }

    /**
     * 再利用回数を取得する
     * 
     * @param key ジョブＩＤ
     * @return 回数
     */
    public static int getReuploadTimes(String key) {
        // A missing key reads as 0.
        String count = (String) reuploadTimesMap.get(key);
        if (count == null) {
            return 0;
        } else {
            return Integer.parseInt(count);
        }
    }

    /**
     * 再利用回数を削除する
     * 
     * @param key ジョブＩＤ
     */
    public static void deleteReuploadTimes(String key) {
        reuploadTimesMap.remove(key);
    }

    /**
     * Maps a job ID to a Boolean; unset jobs read false.
     */
    private static Map reuploadExpiredMap = new HashMap();

    /**
     * 再利用期限になったかを判定するフラグを設定する
     * 
     * @param key ジョブＩＤ
     * @param isReupload フラグ
     */
    public static void setReuploadExpired(String key, boolean isReupload) {
        reuploadExpiredMap.put(key, new Boolean(isReupload));
    }

    /**
     * 再利用期限になったかを判定するフラグを取得する。
     * 
     * @param key　ジョブＩＤ
     * @return　フラグ
     */
    public static boolean getReuploadExpired(String key) {
        Boolean value;
        value = (Boolean) reuploadExpiredMap.get(key);

        if (value != null) {
            return value.booleanValue();
        } else {
            return false;
        }

    }

    /**
     * 再利用期限になったかを判定するフラグを削除する。
     * 
     * @param key ジョブＩＤ
     */
    public static void deleteReuploadExpired(String key) {
        reuploadExpiredMap.remove(key);
    }

    /**
     * Maps a job ID to a Boolean; unset jobs read false in getSocketTimeOutExisted.
     */
    private static Map socketTimeOutExistedMap = new HashMap();

    /**
     * ソケットタイムアウトがあるかをフラグを設定する。
     * 
     * @param key ジョブＩＤ
     * @param socketTimeOutExisted フラグ
     */
    public static void setSocketTimeOutExisted(String key, boolean socketTimeOutExisted) {
        socketTimeOutExistedMap.put(key, new Boolean(socketTimeOutExisted));
    }

    /**
     * ソケットタイムアウトがあるかをフラグを取得する。
     * 
     * @param key　ジョブＩＤ
     * @return　フラグ
     */
    public static boolean getSocketTimeOutExisted(String key) {
        Boolean value;
        value = (Boolean) socketTimeOutExistedMap.get(key);

        if (value == null) {
            return false;
        } else {
            return value.booleanValue();
        }
    }

    /**
     * ソケットタイムアウトがあるかをフラグを削除する。
     * 
     * @param key ジョブＩＤ
     */
    public static void deleteSocketTimeOutExisted(String key) {
        socketTimeOutExistedMap.remove(key);
    }

    /**
     * Per-process timeout overrides, stored as strings. Processes without an override use the
     * global communication timeout.
     */
    private static Map communicationTimeouts = new HashMap();

    /**
     * 処理からタイムアウトの時間を設定する。
     * 
     * @param processId　処理番号
     * @param communicationTimeout タイムアウトの時間
     */
    public static void setCommunicationTimeout(String processId, int communicationTimeout) {
        communicationTimeouts.put(processId, Integer.toString(communicationTimeout));
    }

    /**
     * 処理からタイムアウトの時間を取得する。
     * 
     * @param processId　処理番号
     * @return タイムアウトの時間
     */
    public static int getCommunicationTimeOut(String processId) {
        // 処理ごとの設定がない場合は、通常の通信タイムアウトを使用する
        String timeout = null;
        // Worked example: after setCommunicationTimeout(id, 45000), this returns 45000 for that
        // id, while any other id gets the system-property value, 30000 by default.
        if (communicationTimeouts.containsKey(processId)) {
            timeout = (String) communicationTimeouts.get(processId);
        }

        if (timeout == null) {
            return getCommunicationTimeOut();
        } else {
            return Integer.parseInt(timeout);
        }
    }

    /**
     * 処理からタイムアウトの時間を削除する。
     * 
     * @param processId 処理番号
     */
    public static void deleteCommunicationTimeout(String processId) {
        communicationTimeouts.remove(processId);
    }

    /**
     * 再利用の回数を設定より、取得する
     * 
     * @param gc 設定値オブジェクト
     * @return 回数
     */
    public static int getReuploadCeiling(GlobalConfiguration gc) {
        // The default of 5 applies when gc is null or the key is missing; the value is narrowed to
        // int.
        long reuploadCeiling = 5;

        if (gc != null) {
            reuploadCeiling = gc.getLong(SSAConstants.REUPLOAD_CEILING, reuploadCeiling);
        }
        return (int) reuploadCeiling;
    }

    /**
     * 再利用の回数を設定より、取得する
     * 
     * @return 回数
     */
    public static int getReuploadCeiling() {
        return getReuploadCeiling(getGlobalConfiguration());
    }

    /**
     * Maps a process ID to the last recorded transmit exception type; a missing entry reads as
     * NONE_ERROR.
     */
    private static Map transmitExceptionTypes = new HashMap();

    /**
     * 通信例外タイプを設定する
     * 
     * @param processId 実行中の処理番号
     * @param exceptionType 例外の種類
     */
    public static void setTransmitExceptionType(String processId, SSAExceptionType exceptionType) {
        transmitExceptionTypes.put(processId, exceptionType);
    }

    /**
     * 通信例外タイプを取得する
     * 
     * @param processId 実行中の処理番号
     * @return 例外の種類
     */
    public static SSAExceptionType getTransmitExeceptionType(String processId) {
        // A null lookup covers both a missing key and a stored null, and either returns
        // NONE_ERROR.
        if (transmitExceptionTypes.get(processId) == null) return SSAExceptionType.NONE_ERROR;
        else return (SSAExceptionType) transmitExceptionTypes.get(processId);
    }

    /**
     * 通信例外タイプを削除する
     * 
     * @param processId 実行中の処理番号
     */
    public static void deleteTransmitExeceptionType(String processId) {
        transmitExceptionTypes.remove(processId);
    }

    /**
     * Maps a job ID to a Boolean; unset jobs read false.
     */
    private static Map internalServerErrorExistedMap = new HashMap();

    /**
     * アップロード連続失敗回数オーバーを判定するフラグ
     * 
     * @param key ジョブＩＤ
     * @param internalServerErrorExisted フラグ
     */
    public static void setIsInternalServerErrorExisted(String key, boolean internalServerErrorExisted) {
        internalServerErrorExistedMap.put(key, new Boolean(internalServerErrorExisted));
    }

    /**
     * アップロード連続失敗回数オーバーを判定するフラグ
     * 
     * @param key ジョブＩＤ
     * @return フラグ
     */
    public static boolean getIsInternalServerErrorExisted(String key) {
        if (internalServerErrorExistedMap.get(key) == null) return false;
        else return ((Boolean) internalServerErrorExistedMap.get(key)).booleanValue();
    }

    /**
     * アップロード連続失敗回数オーバーを判定するフラグ
     * 
     * @param key ジョブＩＤ
     */
    public static void deleteIsInternalServerErrorExisted(String key) {
        internalServerErrorExistedMap.remove(key);
    }

    /**
     * A single flag shared by all jobs, unlike the per-job maps around it.
     */
    private static boolean isServerSaErrorExisted = false;

    /**
     * サーバーで障害が発生したが判定するフラグ
     * 
     * @param isServerSaErrorExisted フラグ
     */
    public static void setIsServerSaErrorExisted(boolean isServerSaErrorExisted) {
        SettingInfoGetter.isServerSaErrorExisted = isServerSaErrorExisted;
    }

    /**
     * サーバーで障害が発生したが判定するフラグ
     * 
     * @return フラグ
     */
    public static boolean getIsServerSaErrorExisted() {
        return SettingInfoGetter.isServerSaErrorExisted;
    }

    /**
     * Maps a batch ID to a count stored as a decimal string. Increment, set and get all lock on
     * this map, so concurrent increments for one batch are not lost.
     */
    private static Map transmittedNumbers = new HashMap();

    /**
     * アップロードジョブのセット数を１加える
     * 
     * @param batchId　バッチＩＤ
     */
    public static void incrementTransmittedNumber(String batchId) {
        synchronized(transmittedNumbers) {
            // A new batch starts at "0" and is incremented straight away, so the first call stores
            // "1".
            if (!transmittedNumbers.containsKey(batchId)) {
                transmittedNumbers.put(batchId, Integer.toString(0));
            }
            int number = Integer.parseInt((String) transmittedNumbers.get(batchId));
            number++;
            transmittedNumbers.put(batchId, Integer.toString(number));
        }
    }

    /**
     * アップロードジョブのセット数を設定する
     * 
     * @param batchId　バッチＩＤ
     * @param number 設定値
     */
    public static void setTransmittedNumber(String batchId, String number) {
        synchronized(transmittedNumbers) {
            // The string is stored as given; incrementTransmittedNumber later parses it with
            // parseInt, so it needs to be a decimal integer.
            transmittedNumbers.put(batchId, number);
        }
    }

    /**
     * アップロードジョブのセット数を取得する
     * 
     * @param batchId　バッチＩＤ
     * @return アップロードジョブのセット数
     */
    public static String getTransmittedNumber(String batchId) {
        String number = null;
        synchronized(transmittedNumbers) {
            number = (String) transmittedNumbers.get(batchId);
        }
        // Unknown batches read as "0", matching the starting value used by
        // incrementTransmittedNumber.
        if (number == null) {
            number = "0";
        }
        return number;
    }

    /**
     * アップロードジョブのセット数を削除する
     * 
     * @param batchId　バッチＩＤ
     */
    public static void deleteTransmittedNumber(String batchId) {
        transmittedNumbers.remove(batchId);
    }

    private static Map executeExceptionTypes = new HashMap();

    /**
     * 実行例外タイプを設定する
     * 
     * @param processId 実行中の処理番号
     * @param exceptionType 例外の種類
     */
    public static void setExecuteExceptionType(String processId, SSAExceptionType exceptionType) {
        executeExceptionTypes.put(processId, exceptionType);
    }

    /**
     * 実行例外タイプを取得する
     * 
     * @param processId 実行中の処理番号
     * @return 例外の種類
     */
    public static SSAExceptionType getExecuteExeceptionType(String processId) {
        if (executeExceptionTypes.get(processId) == null) return SSAExceptionType.NONE_ERROR;
        else return (SSAExceptionType) executeExceptionTypes.get(processId);
    }

    /**
     * 実行例外タイプを削除する
     * 
     * @param processId 実行中の処理番号
     */
    public static void deleteExecuteExeceptionType(String processId) {
        executeExceptionTypes.remove(processId);
    }

    /**
     * Maps a job ID to that job's load-balance plan. The readers below cast each plan to TreeMap,
     * with string keys and URL lists as values (the check method also accepts a single URL
     * string), so stored plans must have that shape.
     */
    private static Map loadBalanceUrlsWithJobInfo = new TreeMap();

    /**
     * ロードバランスとURLなどの情報を設定する
     * 
     * @param jobIdStr １番目ジョブＩＤ
     * @param loadBalanceUrls 現在ジョブに画像をアップロードするサーバーの情報
     */
    public static void setLoadBalanceUrlsWithJobInfo(String jobIdStr, Map loadBalanceUrls) {
        // The map is stored by reference, and getNextTargetServerUrl removes URLs and keys from it
        // in place, so the caller's map shrinks as URLs are consumed.
        loadBalanceUrlsWithJobInfo.put(jobIdStr, loadBalanceUrls);
    }

    /**
     * ロードバランスとURLなどの情報を取得する
     * 
     * @param jobIdStr 1番目ジョブＩＤ
     * @return 現在ジョブに画像をアップロードするサーバーの情報
     */
    public static Map getLoadBalanceUrlsWithJobInfo(String jobIdStr) {
        return (Map) loadBalanceUrlsWithJobInfo.get(jobIdStr);
    }

    /**
     * 次使用するURLを取得する
     * 
     * @param jobIdStr ジョブＩＤ
     * @return 次使用するURL
     */
    @SuppressWarnings("unchecked")
    public static String getNextTargetServerUrl(String jobIdStr) {
        TreeMap loadBalanceUrlsWithJobId;
        String url = null;
        // Worked example: a plan {"a": [u1, u2], "b": [u3]} yields u1, then u2 (after which key
        // "a" is dropped), then u3, then null. TreeMap ordering means the lowest key is always
        // served first.
        if (loadBalanceUrlsWithJobInfo.containsKey(jobIdStr)) {
            loadBalanceUrlsWithJobId = (TreeMap) loadBalanceUrlsWithJobInfo.get(jobIdStr);
            if (loadBalanceUrlsWithJobId.size() > 0) {
                String key = (String) loadBalanceUrlsWithJobId.firstKey();  // ジョブＩＤ
                List urls = (List) loadBalanceUrlsWithJobId.get(key);       // ＵＲＬリスト
                if (urls.size() > 0) {
                    // リストからURLが順番に取り出す(リストの頭から)
                    url = (String) urls.remove(0);
                    // Dropping the emptied key makes firstKey move on to the next key on the
                    // following call.
                    if (urls.size() == 0) {
                        loadBalanceUrlsWithJobId.remove(key);
                    }
                }
            }
        }
        return url;
    }

    /**
     * 現在の画像アップロードのサーバのURLを取得する
     * 
     * @param jobIdStr ジョブＩＤ
     * @return URL
     */
    @SuppressWarnings("unchecked")
    public static String getTargetServerUrlForCheck(String jobIdStr) {
        String targetUrl = "";
        TreeMap loadBalanceUrlsWithJobId;
        String key;
        Object value;
        // Peeks without removing anything. It returns the head of the first key's list, "" for an
        // empty list, or the value itself when it is a String. Precondition: the job must have a
        // non-empty plan.
        loadBalanceUrlsWithJobId = (TreeMap) loadBalanceUrlsWithJobInfo.get(jobIdStr);
        key = (String) loadBalanceUrlsWithJobId.firstKey();     // ジョブＩＤ
        value = loadBalanceUrlsWithJobId.get(key);              // ＵＲＬリスト
        if (value instanceof List) {
            List urls = (List) value;
            if (urls.size() > 0) {
                targetUrl = (String) urls.get(0); // アップロード済みサーバーを判定するためのURLを取得(一番目のURLを取得する)
            }
        } else {
            targetUrl = (String) value;
        }
        return targetUrl;
    }

    /**
     * 画像アップロードのサーバーの情報を削除する
     * 
     * @param jobIdStr ジョブＩＤ
     */
    public static void deleteLoadBalanceUrlsWithJobInfo(String jobIdStr) {
        loadBalanceUrlsWithJobInfo.remove(jobIdStr);
    }

    /**
     * 再アップロードの間隔を設定より、取得する
     * 
     * @param gc 設定情報オブジェクト
     * @return 間隔（ミリ秒）
     */
    public static int getReuploadInterval(GlobalConfiguration gc) {
        // Default 60 * 1000 = 60000 ms when gc is null or the key is missing; narrowed to int.
        long reuploadInterval = 60 * 1000;

        if (gc != null) {
            reuploadInterval = gc.getLong(SSAConstants.REUPLOAD_INTERVAL, reuploadInterval);
        }
        return (int) reuploadInterval;
    }

    /**
     * 再アップロードの間隔を設定より、取得する
     * 
     * @return 間隔（ミリ秒）
     */
    public static int getReuploadInterval() {
        return getReuploadInterval(getGlobalConfiguration());
    }

    /**
     * 接続チェックの間隔を設定より、取得する
     * 
     * @param gc 設定情報オブジェクト
     * @return 間隔（ミリ秒）
     */
    public static int getConnectionDetectInterval(GlobalConfiguration gc) {
        // Same default of 60000 ms and int narrowing as the reupload interval.
        long connectionDetectInterval = 60 * 1000;

        if (gc != null) {
            connectionDetectInterval = gc.getLong(SSAConstants.CONNECTION_DETECT_INTERVAL, connectionDetectInterval);
        }
        return (int) connectionDetectInterval;
    }

    /**
     * 接続状態値を設定する
     * 
     * @param ipAddress 接続先
     * @param isConnectable 接続可能な場合、true
     */
    public static void setIsConnectable(String ipAddress, boolean isConnectable) {
        // Writes and reads both lock connectableStates. Keys must match the strings
        // getMainServerURL passes, which are full connect URLs from getConnectUrls.
        synchronized (connectableStates) {
            connectableStates.put(ipAddress, new Boolean(isConnectable));
        }
    }

    /**
     * 接続状態値を取得する
     * 
     * @param ipAddress 接続先
     * @return 接続可能な場合、true
     */
    public static boolean getIsConnectable(String ipAddress) {
        Object value = null;

        synchronized (connectableStates) {
            value = connectableStates.get(ipAddress);
        }

        // A key that was never recorded counts as not connectable, so getMainServerURL's switch
        // check treats an unknown primary as down.
        if (value == null) {
            return false;
        }

        return ((Boolean) value).booleanValue();
    }

    /**
     * メインサービスのロードバランス割合を設定より、取得する。
     * 
     * @return 割合
     * @throws NumberFormatException 設定値が数値でない場合
     */
    public static double getMainServerShare() throws NumberFormatException {
        return getMainServerShare(getGlobalConfiguration());
    }

    /**
     * メインサービスのロードバランス割合を設定より、取得する。
     * 
     * @param gc 設定情報オブジェクト
     * @return 割合
     * @throws NumberFormatException 設定値が数値でない場合
     */
    public static double getMainServerShare(GlobalConfiguration gc) throws NumberFormatException {
        // The setting is kept as a string and parsed, so a non-numeric value throws
        // NumberFormatException; the default is "1".
        String mainServerShare = "1";

        if (gc != null) {
            mainServerShare = gc.getString(SSAConstants.LOAD_BALANCE_CUSTOMIZE_MAIN_SERVER_SHARE, mainServerShare);
        }
        return Double.parseDouble(mainServerShare);
    }

    /**
     * バランスサービスのロードバランス割合を設定より、取得する。
     * 
     * @return 割合
     * @throws NumberFormatException 設定値が数値でない場合
     */
    public static double getBalanceServerShare() throws NumberFormatException {
        return getBalanceServerShare(getGlobalConfiguration());
    }

    /**
     * バランスサービスのロードバランス割合を設定より、取得する。
     * 
     * @param gc 設定情報オブジェクト
     * @return 割合
     * @throws NumberFormatException 設定値が数値でない場合
     */
    public static double getBalanceServerShare(GlobalConfiguration gc) throws NumberFormatException {
        // Parsed like the main share, with a default of "3".
        String balanceServerShare = "3";

        if (gc != null) {
            balanceServerShare = gc.getString(SSAConstants.LOAD_BALANCE_CUSTOMIZE_BALANCE_SERVER_SHARE, balanceServerShare);
        }
        return Double.parseDouble(balanceServerShare);
    }

    /**
     * デフォルトの負荷調整機能が使用かをフラグを取得する。
     * 
     * @return フラグ
     */
    public static boolean getLoadInfoUseBuiltin() {
        return getLoadInfoUseBuiltin(getGlobalConfiguration());
    }

    /**
     * デフォルトの負荷調整機能が使用かをフラグを取得する。
     * 
     * @param gc 設定情報オブジェクト
     * @return フラグ
     */
    public static boolean getLoadInfoUseBuiltin(GlobalConfiguration gc) {
        // Defaults to true when gc is null or the key is missing.
        boolean loadInfoUseBuiltin = true;

        if (gc != null) {
            loadInfoUseBuiltin = gc.getBoolean(SSAConstants.LOAD_BALANCE_CUSTOMIZE_LOAD_INFO_USE_BUILTIN, loadInfoUseBuiltin);
        }
        return loadInfoUseBuiltin;
    }

    /**
     * カスタマイジ負荷クラスのJARファイルのパスを取得する。
     * 
     * @return パス
     */
    public static String getLoadInfoCustomizeJarPath() {
        return getLoadInfoCustomizeJarPath(getGlobalConfiguration());
    }

    /**
     * カスタマイジ負荷クラスのJARファイルのパスを取得する。
     * 
     * @param gc 設定情報オブジェクト
     * @return パス
     */
    public static String getLoadInfoCustomizeJarPath(GlobalConfiguration gc) {
        // An empty string is returned when gc is null or the key is missing.
        String loadInfoCustomizeJarPath = "";

        if (gc != null) {
            loadInfoCustomizeJarPath = gc.getString(SSAConstants.LOAD_BALANCE_CUSTOMIZE_LOAD_INFO_CUSTOMIZE_JAR_PATH, loadInfoCustomizeJarPath);
        }
        return loadInfoCustomizeJarPath;
    }

    /**
     * カスタマイジ負荷クラスのクラス名を取得する。
     * 
     * @return 名前
     */
    public static String getLoadInfoCustomizeClassName() {
        return getLoadInfoCustomizeClassName(getGlobalConfiguration());
    }

    /**
     * カスタマイジ負荷クラスのクラス名を取得する。
     * 
     * @param gc 設定情報オブジェクト
     * @return 名前
     */
    public static String getLoadInfoCustomizeClassName(GlobalConfiguration gc) {
        // An empty string is returned when gc is null or the key is missing.
        String LoadInfoCustomizeClassName = "";

        if (gc != null) {
            LoadInfoCustomizeClassName = gc.getString(SSAConstants.LOAD_BALANCE_CUSTOMIZE_LOAD_INFO_CUSTOMIZE_CLASS_NAME, LoadInfoCustomizeClassName);
        }
        return LoadInfoCustomizeClassName;
    }

    /**
     * メインサービス優先設定を取得する。
     * 
     * @return 設定値
     */
    public static boolean getMainServerPreceded() {
        return getMainServerPreceded(getGlobalConfiguration());
    }

    /**
     * メインサービス優先設定を取得する。
     * 
     * @param gc 設定情報オブジェクト
     * @return 設定値
     */
    public static boolean getMainServerPreceded(GlobalConfiguration gc) {
        // Defaults to false when gc is null or the key is missing.
        boolean mainServerPriority = false;

        if (gc != null) {
            mainServerPriority = gc.getBoolean(SSAConstants.LOAD_BALANCE_CUSTOMIZE_MAIN_SERVER_PRECEDED, mainServerPriority);
        }
        return mainServerPriority;
    }

    /**
     * ロードバランスのしきい値を取得する。
     * 
     * @return 設定値
     */
    public static double getLoadBalanceThreshold() {
        return getLoadBalanceThreshold(getGlobalConfiguration());
    }

    /**
     * ロードバランスのしきい値を取得する。
     * 
     * @param gc 設定情報オブジェクト
     * @return 設定値
     */
    public static double getLoadBalanceThreshold(GlobalConfiguration gc) {
        // Parsed from a string with a default of "0", so a non-numeric setting throws
        // NumberFormatException.
        String loadBalanceThreshold = "0";

        if (gc != null) {
            loadBalanceThreshold = gc.getString(SSAConstants.LOAD_BALANCE_CUSTOMIZE_LOAD_BALANCE_THRESHOLD, loadBalanceThreshold);
        }
        return Double.parseDouble(loadBalanceThreshold);
    }
    
    /**
     * グローバル設定情報を取得する。
     * 
     * @return グローバル設定情報
     */
    private static GlobalConfiguration getGlobalConfiguration() {
        // Looks up the shared instance by the name "GlobalConfiguration". When this yields null,
        // every gc-taking getter that checks for null falls back to its default.
        return (GlobalConfiguration) InstanceProvider.getInstance("GlobalConfiguration");
    }
    
    /**
     *  キャッシュが既に存在しているかどうかの確認を行う。
     *  
     * @param key キャッシュキー
     * 
     * @return true:キャッシュが存在する。 false:キャッシュが存在しない。
     */
    public static boolean isRemoteCacheExist(Object key, String remoteAddress) {
        // remoteCacheInfos maps a cache key to the list of remote addresses holding it. The result
        // is true only when the key exists and its list contains the address.
        List list = (List) remoteCacheInfos.get(key);
        if(list == null) {
            return false;
        } else if(!list.contains(remoteAddress)) {
            return false;
        }
        return true;
    }
    
    /**
     *  キャッシュ情報を削除する。
     *  
     * @param key キャッシュキー
     */
    public static void removeCacheInfo(Object key, String remoteAddress) {
        List list = (List) remoteCacheInfos.get(key);
        if(list != null) {
            // Removing the last address leaves an empty list under the key instead of deleting the
            // key; isRemoteCacheExist still returns false for it.
            list.remove(remoteAddress);
        }
    }
    
    /**
     *  キャッシュ情報を追加する。
     *  
     * @param key キャッシュキー
     */
    public static void addCacheInfo(Object key, String remoteAddress) {
        // Each address is kept at most once per key, and the first address for a key creates its
        // list.
        List list = (List) remoteCacheInfos.get(key);
        if(list != null) {
            if (!list.contains(remoteAddress)) {
                list.add(remoteAddress);
            }
        } else {
            list = new ArrayList();
            list.add(remoteAddress);
            remoteCacheInfos.put(key, list);
        }
    }
    
    /**
     *  キャッシュ情報を初期化する。
     */
    public static void cleanCacheInfo() {
        // Drops every key and its address list at once, so every isRemoteCacheExist check returns
        // false afterwards.
        remoteCacheInfos.clear();
    }

    /**
     * キャッシュ情報Map
     * remoteCacheInfos: [キー, リモートアドレスのList]
     */
    private static Map remoteCacheInfos = new HashMap();
}
