/*
 * Holds string constants used as property keys and allowed property values for the application,
 * grouped in two abstract nested classes that carry only static final fields. The key strings are
 * the node names read from configuration sections, and the value class lists the accepted
 * operating modes.
 */
package jp.co.velralio.xgp.sdip.apl;

/**
 * XgSDiPApplicationに関するプロパティなど静的データ定義のホルダークラス.
 *
 */
public class XgSdipAppConsts {

        /**
         * XgSDiPApplicationに関するプロパティキーの登録&定義用の入れ子クラス.
         */
        public abstract static class PropertyKey {
                // RISモードで使われる領域セクションにあるDOMノードのプロパティキー
                public static final String MODE = "mode";
                public static final String IS_PROFILE_SYNC = "isProfileSync";
                public static final String TOP_SCREEN_ID = "top_screen_id";
                public static final String PROFILE_ID = "profile_id";
                public static final String FAX_PROJECT_DIST_MODE = "faxProjectDistMode";
                // SystemConfigurationセクションにあるDOMノードのプロパティキーここから
                public static final String ENABLED_SCANNER = "enabled_scanner";
                public static final String ENABLED_FAX = "enabled_fax";
                /**
                 * The constant names end in FAX_G3_1 and so on, but the key strings read
                 * enabled_line_g3_1 and so on, so lookups must use these strings as written.
                 */
                public static final String ENABLED_FAX_G3_1 = "enabled_line_g3_1";
                public static final String ENABLED_FAX_G3_2 = "enabled_line_g3_2";
                public static final String ENABLED_FAX_G3_3 = "enabled_line_g3_3";
                public static final String ENABLED_FAX_G4 = "enabled_line_g4";
                public static final String ENABLED_FAX_IP = "enabled_line_ip";
                public static final String ENABLED_FAX_INTERNET = "enabled_line_internet";
                // SystemConfigurationセクションにあるDOMノードのプロパティキーここまで
                public static final String REMOTE_SITES = "remote_sites";
                public static final String APP_VERSION = "app_version";
                // RISモードで使われる直前起動アプリ情報のクラス定数 ここから
                public static final String PRIOR_APP_SPEC = "priorAppSpec";
                // ゲストで最後に起動したアプリ情報 Map Key
                public static final String PRIOR_APP_SPEC_GUEST = "priorAppSpecGuest";
                // RISモードで使われる直前起動アプリ情報のクラス定数 ここまで

                // PrimaryServerセクション
                static final String VERSION1 = "version1";
                /**
                 * These four keys have package access only, unlike the public keys above, so only
                 * classes in this package can refer to them.
                 */
                static final String VERSION2 = "version2";
                static final String PRIMARY_HOST = "primary_host";
                static final String PRIMARY_HOST_PORT = "primary_host_port";
        }

        /**
         * XgSDiPApplicationに関するプロパティ値の登録&定義用の入れ子クラス.
         */

        public abstract static class PropertyValue {

                // 動作モードの許容値
                public static final String MODE_EMBEDDED = "embedded";
                /**
                 * A mode property is expected to hold one of these two strings, and callers do the
                 * comparison with them.
                 */
                public static final String MODE_SERVER = "server";

        }

}
