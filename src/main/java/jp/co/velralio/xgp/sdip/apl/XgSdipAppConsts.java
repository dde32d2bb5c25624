/*
 * Defines the property key names the application understands, and the values it uses for the mode
 * key, as string constants in two nested holder classes.
 */
package jp.co.velralio.xgp.sdip.apl;

/**
 * アプリ全般に関わる定数.
 */
public class XgSdipAppConsts {

    /**
     * システム変数のキーのうち、アプリが理解するキー.
     */
    public static abstract class PropertyKey {

        /**
         * Every key below is a blank final given its value once in the static block. Because the
         * holder class is abstract, it cannot be instantiated.
         */
        public static final String MODE;

        /**
         * Each constant is the literal property name used with ApplicationProperty; for example
         * MODE is "mode", which AppInforMgr.getAppMode reads.
         */
        public static final String IS_PROFILE_SYNC;

        public static final String PROFILE_ID;

        public static final String TOP_SCREEN_ID;

        public static final String FAX_PROJECT_DIST_MODE;

        public static final String ENABLED_SCANNER;

        public static final String ENABLED_FAX;

        public static final String ENABLED_FAX_G3_1;

        public static final String ENABLED_FAX_G3_2;

        public static final String ENABLED_FAX_G3_3;

        public static final String ENABLED_FAX_G4;

        public static final String ENABLED_FAX_IP;

        public static final String ENABLED_FAX_INTERNET;

        /**
         * バージョン.
         */
        public static final String APP_VERSION;

        /**
         * 旧uiへスイッチするかどうか.
         */
        public static final String PRIOR_APP_SPEC;

        /**
         * These four keys are package-private, so only classes in this package can refer to them.
         */
        static final String version1Key;

        static final String version2Key;

        static final String primaryHostKey;

        static final String primaryHostPortKey;

        public static final String REMOTE_SITES;


        static {
            // --- setting ---

            // 共通
            MODE = "mode";

            /** プロファイルとの同期 */
            IS_PROFILE_SYNC = "isProfileSync";

            // スキャン部分
            /** 既定の画面ID */
            TOP_SCREEN_ID = "top_screen_id";

            // 共通部分
            /** プロファイルID */
            PROFILE_ID = "profile_id";

            /** ファクス処理方式 */
            FAX_PROJECT_DIST_MODE = "faxProjectDistMode";

            /** 使用スキャナ */
            ENABLED_SCANNER = "enabled_scanner";

            /** 使用ファクス */
            ENABLED_FAX = "enabled_fax";

            /** 使用アナログ回線1 */
            ENABLED_FAX_G3_1 = "enabled_line_g3_1";

            /** 使用アナログ回線2 */
            ENABLED_FAX_G3_2 = "enabled_line_g3_2";

            /** 使用アナログ回線3 */
            ENABLED_FAX_G3_3 = "enabled_line_g3_3";

            /** 使用G4回線 */
            ENABLED_FAX_G4 = "enabled_line_g4";

            /** 使用IPファクス回線 */
            ENABLED_FAX_IP = "enabled_line_ip";

            /** 使用InternetファクスProfile */
            ENABLED_FAX_INTERNET = "enabled_line_internet";

            REMOTE_SITES = "remote_sites";

            // その他
            version1Key = "version1";
            version2Key = "version2";
            primaryHostKey = "primary_host";
            primaryHostPortKey = "primary_host_port";



            // --- internal ---
            // アプリケーションバージョン
            APP_VERSION = "app_version";
            // 前版
            PRIOR_APP_SPEC = "priorAppSpec";
        }
    }

    /**
     * システム変数の値で、アプリケーション内だけで使う値.
     */
    public static abstract class PropertyValue {

        /**
         * Values of the "mode" key that AppInforMgr.getAppMode returns, assigned in the static
         * block below.
         */
        public static final String MODE_EMBEDDED;

        public static final String MODE_SERVER;

        static {
            MODE_EMBEDDED = "embedded";
            MODE_SERVER = "server";
        }
    }

}
