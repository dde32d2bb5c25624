/*
 * Runs one of three maintenance jobs on the global configuration and the user agents, chosen by a
 * type code: reset, backup to a zip, or restore from a zip. execute keeps its progress and outcome
 * in fields read by getProgress and getStatus, so each instance reflects only its latest run.
 * setGlobalConfig must be called before any job, since all three jobs use the configuration.
 * Backup and restore both stage files in a "work" directory beside the given zip, with "gc" and
 * "agent" subdirectories made through resolvePath and ensureDirectory. Any exception in a job
 * becomes a MaintenanceException of type COMPONENT_ERROR and leaves the status at error.
 */
package jp.co.velralio.xgp.common.maintenance.impl;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import jp.co.velralio.xgp.common.archive.Zipper;
import jp.co.velralio.xgp.common.datastore.util.ZipFileHandler;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationExtension;
import jp.co.velralio.xgp.common.maintenance.framework.Maintenance;
import jp.co.velralio.xgp.common.maintenance.framework.MaintenanceConsts;
import jp.co.velralio.xgp.common.maintenance.framework.exception.MaintenanceException;
import jp.co.velralio.xgp.common.maintenance.framework.exception.MaintenanceExceptionType;

import org.apache.commons.io.FileUtils;

/**
 * メンテナンス処理エージェント
 * 
 */
public class MaintenanceProcessingAgent implements Maintenance {

    /**
     * グローバルコンフィグ
     */
    private GlobalConfiguration configuration = null;

    /** 処理進捗率 */
    private int progress = 0;

    /** ステータス */
    private int status = MaintenanceConsts.MAINTENANCE_EXECUTE_COMPLETE;

    /**
     * {@inheritDoc}
     */
    public void setGlobalConfig(final GlobalConfiguration globalConfiguration) {

        // Rejecting null here keeps the later casts in the private helpers from hitting a null
        // configuration through this path.
        if (globalConfiguration == null) {
            throw new NullPointerException("The globalConfiguration can't be null");
        }

        // グローバルコンフィグをフィールドに設定
        configuration = globalConfiguration;
    }

    /**
     * {@inheritDoc}
     */
    public void execute(final int type, final Map params) throws MaintenanceException {

        // 処理進捗率
        progress = 0;
        // ステータスを処理中に設定
        status = MaintenanceConsts.MAINTENANCE_EXECUTE_PROCESSING;

        // The three type checks are independent ifs. An unknown type runs nothing and still ends
        // as complete with progress 100. A missing path parameter makes new File(null) throw,
        // which is caught below.
        try {

            //
            // －－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
            // 初期化
            // －－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
            if (MaintenanceConsts.MAINTENANCE_TYPE_INITIALIZE == type) {
                // 初期化の場合──初期化処理を実行
                initializeConfiguration();
                // RegexTableディレクトリの削除
                deleteRegexTable();
            }

            //
            // －－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
            // バックアップ
            // －－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
            if (MaintenanceConsts.MAINTENANCE_TYPE_BACKUP == type) {

                // パス取得
                String destPath = (String) params.get(
                        MaintenanceConsts.MAINTENANCE_PARAM_PATH);

                // ディレクトリ作成＆〜取得
                String workPath = createWorkDirectory(MaintenanceProcessingAgent.resolvePath(
                        new File(destPath).getParent(), "work"));

                // Global Config のディレクトリ作成
                String gcPath = createGcDirectory(workPath);

                // Global Config のバックアップ
                backupConfiguration(gcPath);

                // 各ユーザエージェントのディレクトリ作成
                String agentPath = createAgentDirectory(workPath);

                // 各ユーザエージェントの zip 作成
                Zipper.compress(
                        "maintenance"
                        , MaintenanceProcessingAgent.resolvePath(agentPath
                                , "agent.zip"));

                // ワークディレクトリを出力先に zip 圧縮
                ZipFileHandler.zip(workPath, destPath, true);
            }

            //
            // －－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
            // リストア
            // －－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
            if (MaintenanceConsts.MAINTENANCE_TYPE_RESTORE == type) {

                // パス取得
                String workPath = (String) params.get(
                        MaintenanceConsts.MAINTENANCE_PARAM_PATH);

                // ディレクトリ作成＆〜取得
                String srcPath = createWorkDirectory(MaintenanceProcessingAgent.resolvePath(
                        new File(workPath).getParent(), "work"));

                // zip をワークディレクトリに解凍
                ZipFileHandler.unzip(workPath, srcPath, false);

                // Global Config のディレクトリ
                String gcPath = createGcDirectory(srcPath);

                // Global Config のリストア
                restoreConfiguration(gcPath);

                // 各ユーザエージェントのディレクトリ
                String agentPath = createAgentDirectory(srcPath);

                // 各ユーザエージェント zip 解凍
                Zipper.uncompress(
                        "maintenance"
                        , MaintenanceProcessingAgent.resolvePath(agentPath
                                , "agent.zip"));
                
                // ua.dat ファイルをインストールパスの etc にコピー
                copyUaFile(MaintenanceProcessingAgent.ensureDirectory(
                        MaintenanceProcessingAgent.resolvePath(srcPath
                        , "ua")));
            }

        } catch (Exception exception) {
            // 例外をスロー
            status = MaintenanceConsts.MAINTENANCE_EXECUTE_ERROR;
            // Only the cause's message is carried into the MaintenanceException. Progress stays at
            // 0 after a failure.
            throw new MaintenanceException(MaintenanceExceptionType.COMPONENT_ERROR, 
                                exception.getMessage());
        }

        // 処理完了
        progress = 100;
        // Progress jumps straight from 0 to 100; no intermediate values are set anywhere in this
        // class.
        status = MaintenanceConsts.MAINTENANCE_EXECUTE_COMPLETE;
    }

    /**
     * 処理進捗率を取得する
     * <p>
     * @return 処理進捗率
     */
    public int getProgress() {
        // Reads 0 while a job is running or after it fails, and 100 after it succeeds.
        return progress;
    }

    /**
     * ステータスを取得する
     * <p>
     * @return ステータス
     */
    public int getStatus() {
        // Holds the processing, complete or error constant left by the last execute call.
        return status;
    }

    /**
     * グローバル・コンフィグ初期化
     * <p>
     * @throws MaintenanceException
     *             初期化失敗
     */
    private void initializeConfiguration() throws MaintenanceException {

        // A configuration that does not implement GlobalConfigurationExtension throws
        // ClassCastException. That exception escapes this catch but is wrapped by execute.
        try {
            // 拡張インターフェースとして呼び出す
            ((GlobalConfigurationExtension) configuration).initializeConfig();
        } catch (GlobalConfigurationException exception) {
            // 例外トレースだけ出力
            exception.printStackTrace();
            // 例外スロー
            throw new MaintenanceException(MaintenanceExceptionType.COMPONENT_ERROR, 
                    exception.getMessage());
        }
    }

    /**
     * RegexTableディレクトリの削除
     * <p>
     */
    private static void deleteRegexTable() {
        // RegexTableディレクトリを削除
        File regexDir = new File(
                     System.getProperty("xgp.dataPath")
                   , "RegexTable");

        // RegexTableディレクトリの削除(例外は無視)
        try {
            // FileUtils.deleteDirectory returns quietly when the directory is absent. If
            // xgp.dataPath is unset, the File parent is null and "RegexTable" resolves against the
            // working directory.
            FileUtils.deleteDirectory(regexDir);
        } catch (IOException e) {
            // 無視する
        }
    }

    /**
     * グローバル・コンフィグのバックアップ処理
     * <p>
     * @param srcPath
     *            バックアップ作成先
     * @throws MaintenanceException
     *             バックアップに失敗した場合
     */
    private void backupConfiguration(final String srcPath) throws MaintenanceException {

        // srcPath is the "gc" directory under the work directory, for example /backup/work/gc when
        // the target is /backup/m.zip.
        try {
            // 拡張インターフェースとして呼び出す
            ((GlobalConfigurationExtension) configuration).backup(srcPath);
        } catch (GlobalConfigurationException exception) {
            // 例外トレースだけ出力
            exception.printStackTrace();
            // 例外スロー
            throw new MaintenanceException(MaintenanceExceptionType.COMPONENT_ERROR,
                    exception.getMessage());
        }
    }

    /**
     * グローバル・コンフィグのリストア処理
     * <p>
     * @param restorePath
     *            リストア対象のファイルパス
     * @throws MaintenanceException
     *             リストアに失敗した場合
     */
    private void restoreConfiguration(final String restorePath) throws MaintenanceException {

        // restorePath is the "gc" directory filled by the earlier unzip into the work directory.
        try {
            // 拡張インターフェースとして呼び出す
            ((GlobalConfigurationExtension) configuration).restore(restorePath);
        } catch (GlobalConfigurationException exception) {
            // 例外トレースだけ出力
            exception.printStackTrace();
            // 例外スロー
            throw new MaintenanceException(MaintenanceExceptionType.COMPONENT_ERROR,
                    exception.getMessage());
        }
    }
    
    /**
     * ua.dat ファイルをインストールパスの etc へコピー
     * <p>
     * @param workPath ワークディレクトリパス
     */
    private void copyUaFile(final String workPath) throws MaintenanceException {
        // ワークディレクトリにua.datが存在する場合にファイルをetcにコピーする。
        File file = new File(MaintenanceProcessingAgent.resolvePath(
                workPath, "ua.dat"));
        // ua.dat is optional in a backup; when it is absent, the restore skips this step without
        // error.
        if (file.exists()) {
            try {
                // The target is built by plain concatenation, so xgp.installPath must end with a
                // separator. For example, "/opt/xgp/" gives "/opt/xgp/etc/ua.dat".
                FileUtils.copyFile(file,
                        new File(System.getProperty(
                               "xgp.installPath") + "etc/" 
                                      + "ua.dat"));
            } catch (IOException e) {
                // A failed copy is reported as COMPONENT_ERROR carrying only the IOException
                // message.
                throw new MaintenanceException(
                        MaintenanceExceptionType.COMPONENT_ERROR, e.getMessage());
            }
        }
    }

    /**
     * 作業用ルート・ディレクトリの生成処理
     * <p>
     * @param target
     *            作業用ルートディレクトリのパス
     * @return 作業用ルートディレクトリのパス
     */
    private String createWorkDirectory(final String target) {

        // execute passes the sibling "work" of the zip's parent. A bare name such as "m.zip" has a
        // null parent, so the directory becomes "work" relative to the working directory.
        return MaintenanceProcessingAgent.ensureDirectory(target);
    }

    /**
     * Global Config用ディレクトリの生成処理
     * <p>
     * @param workPath
     *            作業用ディレクトリのパス
     * @return Global Config用ディレクトリのパス
     */
    private String createGcDirectory(final String workPath) {

        // Makes, for example, /backup/work/gc. Restore reuses it after unzipping, so an existing
        // directory is kept as is.
        return MaintenanceProcessingAgent.ensureDirectory(
                MaintenanceProcessingAgent.resolvePath(workPath, "gc"));
    }

    /**
     * 各ユーザエージェント用ディレクトリの生成処理
     * <p>
     * @param workPath
     *            作業用ディレクトリのパス
     * @return 各ユーザエージェント用ディレクトリのパス
     */
    private String createAgentDirectory(final String workPath) {

        // The agent.zip archive is written into, or read from, this directory.
        return MaintenanceProcessingAgent.ensureDirectory(
                MaintenanceProcessingAgent.resolvePath(workPath, "agent"));
    }

    /**
     * パスを生成する
     * <p>
     * @param parent 親パス
     * @param child 子パス
     * @return パス
     */
    private static String resolvePath(final String parent
            , final String child) {

        // ファイルを生成してパスを返す
        return new File(parent, child).getPath();
    }

    /**
     * ディレクトリを生成してパスを返す
     * <p>
     * @param path パス
     * @return パス
     */
    private static String ensureDirectory(final String path) {

        // ファイルを生成
        File directory = new File(path);
        // 存在しない場合
        if (!directory.exists()) {
            // ディレクトリを生成
            directory.mkdir();
        }

        // パスを返す
        return directory.getPath();
    }

}
