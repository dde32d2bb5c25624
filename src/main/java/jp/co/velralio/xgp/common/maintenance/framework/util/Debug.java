package jp.co.velralio.xgp.common.maintenance.framework.util;

/**
 * デバッグクラス（フレームワーク用）
 * 
 */
public class Debug {

    /** デバッグblock制御用の変数 */
    private static boolean debugEnabled;

    static {
        //　・デバッグモードは、システムプロパティ”DebugMaintenace”が
        //　　設定されている際に有効になる。
        debugEnabled = null != System.getProperty("DebugMaintenace", null);
    }

    /**
     * メッセージ表示（準備） パラメータが指定されていない場合
     * <p>　・デバッグモード時のみ出力する<br>
     * 　・"[DEBUG Manitenance] "を付加して出力する<br>
     * <p>
     * @param message
     *            出力するメッセージ
     */
    public static void println(final String message) {

        // The flag is read once at class load from the system property, so setDebugMode is the
        // only way to change it afterwards; any value of the property, even an empty one, turns
        // debug mode on.
        if (debugEnabled) {
            System.out.println("[DEBUG Manitenance] " + message);
        }
    }

    /**
     * メッセージ表示（準備） パラメータが指定されている場合
     * <p>　・デバッグモード時のみ出力する<br>
     * 　・パラメータを番号付きで出力する<br>
     * <p>
     * @param params
     *            出力するパラメータ
     */
    public static void println(final Object[] params) {

        // Each element is printed with its index so that a null entry still shows up as "null" and
        // keeps its position.
        if (debugEnabled) {
            if (params == null) {
                System.out.println("  params : null");
            }else {
                // パラメータの区別をして出力
                for (int i = 0; i < params.length; i++) {
                    System.out.println("  param[" + i
                            + "]"
                            + "     : " + params[i]);
                }
            }
        }
    }

    /**
     * メッセージ表示（準備） パラメータが指定されている場合
     * <p>　・デバッグモード時のみ出力する<br>
     * 　・"[DEBUG Manitenance] "を付加して出力する<br>
     * <p>
     * @param message
     *            メッセージ
     * @param params
     *            パラメータ
     */
    public static void println(final String message,
            final Object[] params) {

        // メッセージを出力
        println(message);

        // The message line is already guarded by println(String), so this check only governs the
        // parameter lines that follow it.
        if (debugEnabled) {
            if (params == null) {
                System.out.println("  params : null");
            } else {
                for (int i = 0; i < params.length; i++) {
                    System.out.println("  param[" + i
                            + "]"
                            + "     : " + params[i]);
                }
            }
        }
    }

    /**
     * デバックモードか取得
     * <p>
     * @return デバッグモードなら、真を返す。<br>
     *         １．デバッグモードなら、真<br>
     *         ２．通常モードなら、偽<br>
     */
    public static boolean isDebugMode() {

        return debugEnabled;
    }

    /**
     * デバックモードに設定
     * <p>
     * @param bl
     *            trueなら、デバックモードに設定
     */
    public static void setDebugMode(final boolean bl) {

        // This is a plain static write with no synchronization, so other threads may keep seeing
        // the old value for a while.
        debugEnabled = bl;
    }
}
