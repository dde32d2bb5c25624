/*
 * Shared constants for plugin synchronization: integer result codes for a sync run, and the Zipper
 * keys PluginDeliveryUtility passes when compressing Conf.zip and Plugins.zip.
 */
package jp.co.velralio.xgp.sdip.plugin.management.synchronize;

public class PluginSyncConstants {

    /** 同期処理実行結果失敗. */
    public static final int SYNC_RESULT_FAILED = -1;

    /** 同期処理実行結果完了. */
    public static final int SYNC_RESULT_COMPLETE = 0;

    /** 同期処理実行結果再起動が必要. */
    public static final int SYNC_RESULT_REQUIRED_REBOOT = 1;

    /** Conf.zip圧縮時のZipperキー. */
    public static final String ZIPPER_KEY_CONF = "pluginconf";

    /** Plugins.zip圧縮時のZipperキー. */
    public static final String ZIPPER_KEY_PLUGINS = "plugins";
}
