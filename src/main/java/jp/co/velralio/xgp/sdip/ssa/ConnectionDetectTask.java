/*
 * Runs a background check of whether a server can be reached, retrying until a request gets any
 * reply from it or a stop is requested. All state is static and shared: each constructor sets the
 * target URL, check size and job id, marks the task active and clears any stop request. run()
 * holds an energy lock throughout; if SettingInfoGetter already reports the server connectable it
 * just clears active, otherwise it loops through sleeping, sending a detect-server request through
 * ConnectionResolver and recording the outcome with setIsConnectable. Static methods let other
 * code query activity, request a stop and switch between light and heavy checks.
 */
package jp.co.velralio.xgp.sdip.ssa;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;

public class ConnectionDetectTask implements Runnable {

    /**
     * Because this is static, building another instance retargets a check that is already running;
     * run() also replaces it with the primary server URL after each attempt.
     */
    private static String serverUrl = "";

    private static GlobalConfiguration globalConfiguration;

    // 0:軽い通信チェック, 0以外:重い通信チェック
    private static long fileSize = 0;

    /**
     * True from construction until run() exits by any path; other code reads it through
     * isActive().
     */
    private static Boolean active = false;

    /**
     * Set by destroy() and tested before and after each sleep in the retry loop; every constructor
     * resets it, so a new instance starts with no pending stop.
     */
    private static Boolean destroyRequested = false;

    /**
     * Empty for light checks; set by the heavy constructor or shiftToHeavyMode and only read back
     * through getJobId here.
     */
    private static String jobId;

    /**
     * Uses the configuration it is given instead of looking one up, and starts in light mode with
     * an empty job id.
     */
    public ConnectionDetectTask(String serverUrl,
        GlobalConfiguration globalConfiguration) {
        this.serverUrl = serverUrl;
        this.globalConfiguration = globalConfiguration;
        this.fileSize = 0;
        this.jobId = "";
        synchronized (active) {
            active = true;
        }
        synchronized (destroyRequested) {
            destroyRequested = false;
        }
    }

    /**
     * A non-zero fileSize makes this a heavy check; the configuration is looked up through
     * InstanceProvider.
     */
    public ConnectionDetectTask(String serverUrl, long fileSize, String jobId) {
        this.serverUrl = serverUrl;
        this.fileSize = fileSize;
        this.jobId = jobId;
        this.globalConfiguration = loadGlobalConfiguration();
        synchronized (active) {
            active = true;
        }
        synchronized (destroyRequested) {
            destroyRequested = false;
        }
    }

    /**
     * Light check with a looked-up configuration and an empty job id.
     */
    public ConnectionDetectTask(String serverUrl) {
        this.serverUrl = serverUrl;
        this.fileSize = 0;
        this.globalConfiguration = loadGlobalConfiguration();
        this.jobId = "";
        synchronized (active) {
            active = true;
        }
        synchronized (destroyRequested) {
            destroyRequested = false;
        }
    }

    @Override
    public void run() {
        XGPEnergyControl esc = new XGPEnergyControl();
        // Records whether lock() returned, so the outer finally unlocks only a lock that was
        // actually taken.
        boolean isLock = false;
        try {
            esc.lock();
            isLock = true;
            ConnectionResolver connectionResolver = ConnectionResolver
                .getInstance();
            // 接続判定
            boolean isSSA = SettingInfoGetter.getIsConnectable(serverUrl);
            // 接続不可
            if (isSSA == false) {
                // Keeps the creator and the folder list under fixed keys so the cleanup after a
                // successful request can find them; the folder list starts empty.
                Map<String, Object> reqProperties = new HashMap<String, Object>();
                List<Object> createList = new ArrayList<Object>();
                reqProperties.put("uniqueFolder", createList);
                RequestDataCreator creator = new RequestDataCreator();
                reqProperties.put("creator", creator);
                creator
                    .setMethodName(CommonConsts.METHODNAME_DETECTSERVER);
                // The creator is built once before the loop, so the size captured here is sent on
                // every attempt even if the mode changes later.
                creator.setFileSize(fileSize);
                // 接続もレスポンスが返されたかの判定(falseで未受信、trueで受信)
                // 接続が一度でも成功した場合は＋ログ出力必要。
                boolean responseCheck = false;
                boolean success = false;
                // A stop seen here, after an attempt, ends the loop and falls through to clearing
                // active.
                while (success == false && destroyRequested == false) {
                    try {
                        // The sleep comes before the request, so even the first attempt waits one
                        // configured interval.
                        Thread
                            .sleep(SettingInfoGetter
                                .getConnectionDetectInterval(globalConfiguration));
                    } catch (InterruptedException ie) {
                        // An interrupt ends the task at once; the outer finally still releases the
                        // energy lock.
                        CommonUtils.logWrite("ConnectionDetectTask", "end");
                        synchronized (active) {
                            active = false;
                        }
                        return;
                    }
                    // 接続再判定のタイミングで停止した場合はreturn
                    if (destroyRequested == true) {
                        CommonUtils.logWrite("ConnectionDetectTask", "end");
                        synchronized (active) {
                            active = false;
                        }
                        return;
                    }
                    try {

                        // 接続確認。レスポンスが返る(タイムアウトしない)、つまり応答あり、とする。(ファイル妥当性チェックは問わない)
                        connectionResolver.execute(creator, serverUrl);
                        // レスポンスが返ってきているということなので、内容は見ずに接続ＯＫとする
                        success = true;
                        // Creator and folder cleanup run only on this path, when execute returns
                        // without throwing.
                        responseCheck = true;
                        RequestDataCreator creatorToClean;
                        if ((creatorToClean = (RequestDataCreator) reqProperties
                            .get("creator")) != null) {
                            creatorToClean.clean();
                        }
                        List foldersToDelete;
                        if ((foldersToDelete = (List) reqProperties
                            .get("uniqueFolder")) != null) {
                            CommonUtils.deleteDirectories(foldersToDelete);
                        }
                    } catch (IOException ie) {
                        // 例外発生時。サーバーからの応答の無い例外が発生し得るパターン。(IOExceptionからハンドリング)
                    } catch (SSAException se) {
                        // サーバーからのエラーレスポンスが返った場合を想定
                        // A refused or timed-out connection comes as CONNECTION_FAILED, with no
                        // reply.
                        if (!SSAExceptionType.CONNECTION_FAILED.equals(se.getType())) {
                            // Any other exception type means the server answered, even with an
                            // error, so it counts as reachable; CONNECTION_FAILED leaves success
                            // false and the loop tries again after the next interval.
                            success = true;
                            responseCheck = true;
                        }
                    } finally {
                        // レスポンスが返ってきた場合はエラーが発生しても接続ＯＫとする
                        if (responseCheck) {
                            // The log wording depends on fileSize at this moment, which
                            // shiftToLightMode or shiftToHeavyMode may have changed since the
                            // creator was built.
                            if (fileSize == 0) {
                                CommonUtils.logWrite(
                                    "ConnectionDetectTask",
                                    "light detection successful");
                            } else {
                                CommonUtils.logWrite(
                                    "ConnectionDetectTask",
                                    "heavy detection successful");
                            }
                            SettingInfoGetter
                                .setIsConnectable(serverUrl, true);
                        } else {
                            // どんなエラーが出ても、正常に通信できなければ接続不可にする。
                            SettingInfoGetter.setIsConnectable(serverUrl,
                                false);
                        }
                    }

                    // Every later attempt, and the connectable flag it records, uses the
                    // configured primary server URL rather than the URL first passed in.
                    serverUrl = SettingInfoGetter
                        .getPrimaryServerURL(globalConfiguration);
                }
            }
            // active is cleared when the check ends normally, and in the catch below when an
            // exception is thrown.
            synchronized (active) {
                active = false;
            }
        } catch (Exception e) {
            // An IllegalStateException, such as a refused energy lock, ends the task like any other
            // exception; run() is not entered again.
            synchronized (active) {
                active = false;
            }
        } finally {
            // Any failure while unlocking is swallowed so that it cannot escape run().
            if (isLock) {
                try {
                    esc.unlock();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * ConnectionDetectTaskが有効か否かを返します。<br>
     * @return ConnectionDetectTaskが有効な場合:true、有効でない場合:false
     */
    public static final boolean isActive() {
        synchronized (active) {
            return active;
        }
    }

    /**
     * Only requests a stop; the running loop notices it after the current sleep or request, and
     * isActive() turns false only when run() returns.
     */
    static public void destroy() {
        synchronized (destroyRequested) {
            destroyRequested = true;
        }
    }

    /**
     * 軽い通信方式に切り替えます。<br>
     */
    static public void shiftToLightMode() {
        // Only changes the shared size; a creator already built by a running check keeps the size
        // it was given.
        fileSize = 0;
    }

    /**
     * 重い通信方式に切り替えます。<br>
     */
    static public void shiftToHeavyMode(String JobId, long fileSize) {
        // The parameter shadows the static field of the same name, so the class name is needed to
        // assign it.
        ConnectionDetectTask.fileSize = fileSize;
        ConnectionDetectTask.jobId = JobId;
    }

    /**
     * 軽い通信方式か否かを返します。<br>
     * @return isLightMode
     */
    static public boolean isLightMode() {
        // Light mode means a size of exactly zero; any other value, including a negative one,
        // counts as heavy.
        if (fileSize == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * ジョブ識別子を返します。<br>
     * @return JobId
     */
    static public final String getJobId() {
        return jobId;
    }

    /**
     * グローバルコンフィグレーションオブジェクトを取得します。<br>
     * @return globalConfiguration(グローバルコンフィグレーション)
     */
    private static GlobalConfiguration loadGlobalConfiguration() {
        // Looks the configuration up by its registered name and casts the result to
        // GlobalConfiguration.
        return (GlobalConfiguration) InstanceProvider
            .getInstance("GlobalConfiguration");
    }
}
