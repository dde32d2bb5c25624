/*
 * Maintains a working directory of screen XML files under the data path, one subfolder per set ID,
 * and fetches any missing file through SsaAdapter. loadScreen builds the file path, asks isExist
 * whether it is already there, which creates the parent folder when it is not, and only then
 * downloads. cleanWorkDirectory wipes the whole tree, so the next loads fetch fresh copies.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen;

import java.io.File;
import java.util.HashMap;

import jp.co.velralio.xgp.sdip.apl_4llcd.AppInfoMgr;
import jp.co.velralio.xgp.sdip.apl_4llcd.LoginManager;
import jp.co.velralio.xgp.sdip.apl_4llcd.UIActionException;
import jp.co.velralio.xgp.sdip.apl_4llcd.XGAplException;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.SsaAdapter;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.SsaAdapterException;
import jp.co.velralio.xgp.sdip.apl_4llcd.util.SystemLogUtils;

import org.apache.commons.io.FileUtils;

/**
 * The Class ScreenLoader.
 */
public class ScreenLoader {

    /** The screen root dir. */
    private static final String screenRootDir = System
        .getProperty("xgp.dataPath")
        + "tmp/xg-apl/screen/";

    /** load profile. */
    public static final int ITEM_TYPE_PROFILE = 0;
    /** load project. */
    public static final int ITEM_TYPE_PROJECT = 1;
    /** load auth. */
    public static final int ITEM_TYPE_AUTH = -1;

    /**
     * 指定パスが存在するかチェック。
     * 
     * @param screenPath
     *            画面XMLのパス
     * @return true, if is exist
     */
    protected boolean isExist(String screenPath) {

        // Returns true only when the path already exists; otherwise it returns false after making
        // sure the folder that will hold the file exists.
        boolean ret = false;

        File file = new File(screenPath);

        // 該当パスが見つからない場合、空のディレクトリを作成する
        if (!file.exists()) {

            // ファイルの場合、親ディレクトリを参照
            if (!file.isDirectory()) {
                // A missing path is never reported as a directory, so this branch runs whenever
                // the path is absent; for .../screen/P1/ProjectSelector it creates .../screen/P1/.
                file = file.getParentFile();
            }

            // ディレクトリが見つからない場合、生成する
            if (!file.exists()) {
                file.mkdirs();
            }

        } else {
            ret = true;
        }

        return ret;
    }

    /**
     * 指定のセットIDにある画面XMLを読み込む。
     * 
     * @param setId
     *            the set id
     * @param screenName
     *            the screen name
     * @param itemType
     *            the item type
     * 
     * @return 読み込まれた画面XMLのパス
     * @throws UIActionException
     *             the UI action exception
     * @throws XGAplException
     */
    public String loadScreen(String setId, String screenName, int itemType)
        throws UIActionException, XGAplException {

        // ワークディレクトリの画面XMLパスを設定
        String screenPath =
            new StringBuffer(screenRootDir).append(setId).append("/").append(
                screenName).toString();

        try {

            // 未設定の場合
            if (!isExist(screenPath)) {
                // Authentication screens go through loadAuthScreenXml; every other item type,
                // including any value besides the three constants, uses loadScreenById with the
                // login subject.
                if (itemType == ITEM_TYPE_AUTH) {
                    // SSAから読み込み
                    SsaAdapter
                        .getInstance()
                        .loadAuthScreenXml(setId, screenName, screenPath,
                            AppInfoMgr.getAppLanguage());
                } else {
                    long startLoadScreen = System.currentTimeMillis();
                    // SSAから読み込み
                    HashMap screenMap = new HashMap();
                    // The adapter receives a one-entry map pairing the screen name with its
                    // working-directory path.
                    screenMap.put(screenName, screenPath);
                    SsaAdapter.getInstance().loadScreenById(setId,
                        LoginManager.getInstance().getLoginSubject(),
                        screenMap, AppInfoMgr.getAppLanguage());
                    
                    // Logs the elapsed milliseconds of the non-auth fetch only; the auth branch is
                    // not timed.
                    SystemLogUtils.writePerformanceLog(
                        "ScreenLoader.loadScreen()", (System
                            .currentTimeMillis() - startLoadScreen));
                }
            }
        } catch (SsaAdapterException e) {
            // The adapter's exception is rethrown carrying the item type; other exceptions pass
            // through untouched.
            e.setItemType(itemType);
            throw e;
        }

        return screenPath;
    }

    /**
     * 画面作業ディレクトリをクリーニング。<br>
     */
    public synchronized static void cleanWorkDirectory() {

        // Synchronized on the class so two cleanups cannot run at once; any failure, including a
        // partial delete, is swallowed, and isExist recreates missing folders on the next load.
        try {
            File screenTmpDir = new File(screenRootDir);
            if (screenTmpDir.exists()) {
                FileUtils.forceDelete(screenTmpDir);
            }
        } catch (Exception e) {
            // 削除失敗は無視する
        }
    }

}
