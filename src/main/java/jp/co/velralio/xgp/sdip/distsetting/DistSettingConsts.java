/*
 * Collects the string constants shared by the items and their factories: item type names, the
 * per-type schema keys under which fields are stored, short ID settings and copy modes. Every
 * schema class keeps a static key list, filled when the class is first initialized, and returns it
 * through a package-private getKeys. System_Schema's list stays empty. Common_Schema holds the
 * keys shared by all types, and the other schemas hold keys for their own type.
 */
package jp.co.velralio.xgp.sdip.distsetting;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.xgp.common.datastore.data.DataConsts;

public class DistSettingConsts {
    // アイテム種別
    public abstract static class ItemType {

        // 各アイテムのカテゴリ名
        public static final String DEVICE = "Device";
        public static final String PROFILE = "Profile";
        public static final String GROUP = "Group";
        public static final String PROJECT = "Project";
        public static final String PLUGIN = "Plugin";
        public static final String SYSTEM = "System";
        public static final String AUTH = "Auth";
    }

    // アイテム共通スキーマ情報定義クラス
    public abstract static class Common_Schema {

        // 共通スキーマ情報
        public static final String UUID = DataConsts.TAG_DATA_ID;
        public static final String NAME = "NAME";
        public static final String SHORTID = "SHORTID";
        public static final String TargetUUID = "TargetUUID";
        public static final String ParentUUID = "ParentUUID";
        public static final String ChildrenUUID = "ChildrenUUID";

        // ファイル名一覧
        public static final String FileNames = "FileNames";

        // Version
        public static final String Version = "Version";

        // 一時アイテム判定
        protected static final String IsTemporary = "IsTemporary";

        /**
         * Returns the shared list itself, not a copy, so a change made by one caller is seen by
         * every later caller. The same holds for each schema's getKeys.
         */
        static List getKeys() {
            return keys;
        }

        /**
         * Static initializers run in textual order, so this list is created before the block below
         * adds to it.
         */
        private static List keys = new ArrayList();
        static {
            keys.add(UUID);
            keys.add(NAME);
            keys.add(SHORTID);
            keys.add(TargetUUID);
            keys.add(ParentUUID);
            keys.add(ChildrenUUID);
            keys.add(FileNames);
            keys.add(Version);
            keys.add(IsTemporary);
        }
    }

    // デバイススキーマ情報定義クラス
    public abstract static class Device_Schema {

        // 属性リスト
        public static final String ATTRIBUTE = "Attribute";

        // デバイス種別
        public static final String DEVICE_TYPE = "DeviceType";

        // バインドされたプロファイルのUUID
        static final String bindedProfileUuid = "BindedProfileUUID";

        // プロファイルバージョン
        public static final String PROFILE_VERSION = "ProfileVersion";

        // システムバージョン
        public static final String SYSTEM_VERSION = "SystemVersion";

        // システム設定バージョン
        public static final String SYSTEM_SETTINGS_VERSION = "SystemSettingVersion";

        static List getKeys() {
            return keys;
        }

        /**
         * The list is created inside the static block, which finishes during class initialization,
         * before any getKeys call can return it.
         */
        private static List keys;
        static {
            keys = new ArrayList();
            keys.add(DEVICE_TYPE);
            keys.add(bindedProfileUuid);
            keys.add(ATTRIBUTE);
            keys.add(PROFILE_VERSION);
            keys.add(SYSTEM_VERSION);
            keys.add(SYSTEM_SETTINGS_VERSION);
        }
    }

    // プロファイルスキーマ情報定義クラス
    public abstract static class Profile_Schema {

        public static final String LOGOFF_TIME = "LogoffTime";
        public static final String JOB_LOG_MODE = "JobLogMode";
        public static final String JOB_LOG_MASK_MODE = "JobLogMaskMode";
        public static final String DOC_NAME_TYPE = "DocNameType";
        public static final String SCREEN_SIZE = "ScreenSize";
        public static final String DATE_FORMAT = "DateFormat";
        /**
         * The value is the same string as Project_Schema.AUTHENTICATION_SETTING, so both types
         * store this field under one key name.
         */
        public static final String AUTHENTICATION_SETTING = "AuthenticationSetting";
        public static final String NEXT_DOCUMENT_TIME = "NextDocumentTime";
        public static final String PROCESSING_IF_NEXT_DOCUMENT_TIMEOUT = "ProcessingIfNextDocumentTimeout";

        public static final String MAX_CHINDREN_COUNT_PER_PAGE = "MaxChildrenCountPerPage";

        public static final String TITLE = "Title";
        /**
         * This key list holds nine of this schema's constants, in the order added below.
         */
        private static List keys = new ArrayList();
        static {
            keys.add(LOGOFF_TIME);
            keys.add(JOB_LOG_MODE);
            keys.add(JOB_LOG_MASK_MODE);
            keys.add(DOC_NAME_TYPE);
            keys.add(SCREEN_SIZE);
            keys.add(DATE_FORMAT);
            keys.add(AUTHENTICATION_SETTING);
            keys.add(MAX_CHINDREN_COUNT_PER_PAGE);
            keys.add(TITLE);
        }

        static List getKeys() {
            return keys;
        }
    }

    // グループスキーマ情報定義クラス
    public abstract static class Group_Schema {

        // 他のTAMSでの同名グループの表示非表示の可否
        public static final String DISPLAY_ENABLED = "DisplayEnabled";

        static List getKeys() {
            return keys;
        }

        private static List keys = new ArrayList();
        static {
            keys.add(DISPLAY_ENABLED);
        }
    }

    // プロジェクトスキーマ情報定義クラス
    public abstract static class Project_Schema {

        public static final String PROJECT_TYPE = "ProjectType";

        // 認証設定
        public static final String AUTHENTICATION_SETTING = "AuthenticationSetting";

        // ACL認証グループ名（プリンシパル名）
        public static final String AUTH_GROUP_PRINCIPAL_NAME = "AuthGroupPrincipalName";

        //  ACL(式)認証グループ名
        public static final String ACL_AUTHENTICATION_SETTING = "AclAuthenticationSetting";

        /**
         * Holds all four Project_Schema constants, in declaration order.
         */
        private static List keys = new ArrayList();
        static {
            keys.add(PROJECT_TYPE);
            keys.add(AUTHENTICATION_SETTING);
            keys.add(AUTH_GROUP_PRINCIPAL_NAME);
            keys.add(ACL_AUTHENTICATION_SETTING);
        }

        static List getKeys() {
            return keys;
        }
    }

    // プラグインスキーマ情報定義クラス
    public abstract static class Plugin_Schema {

        // プラグインID
        public static final String PLUGIN_ID = "PluginId";
        // インデックス
        public static final String INDEX = "Index";

        static List getKeys() {
            return keys;
        }

        private static List keys = new ArrayList();
        static {
            // Plugin keys are listed in the order the two constants are declared.
            keys.add(PLUGIN_ID);
            keys.add(INDEX);
        }
    }

    // システムスキーマ情報定義クラス
    public abstract static class System_Schema {

        static List getKeys() {
            return keys;
        }

        /**
         * Nothing is ever added, so getKeys returns an empty list and System items have no
         * type-specific keys.
         */
        private static List keys = new ArrayList();
    }

    // 認証スキーマ情報定義クラス
    public abstract static class Auth_Schema {

        public static final String AUTH_PROFILE_ID = "AuthProfileID";
        /**
         * AuthFactory stores and reads the static flag under exactly this string, including its
         * lowercase first letter.
         */
        public static final String IS_STATIC = "isStatic";

        static List getKeys() {
            return keys;
        }

        private static List keys = new ArrayList();
        static {
            keys.add(AUTH_PROFILE_ID);
            keys.add(IS_STATIC);
        }
    }

    // ShortID採番用情報クラス
    protected abstract static class ItemStoreInfo {

        /**
         * Unlike the other constants in this class, this field is not final, so code with access
         * can reassign the file name at run time.
         */
        protected static String ITEM_STORE_INFO_FILE = "ItemStoreInfo.properties";

        // ShortIDの最大値
        protected static final long SHORT_ID_MAX_VALUE = Long.MAX_VALUE;

        protected static final String NEXT_SHORT_ID = "NextShortId";
    }

    // モード種別
    public abstract static class CopyMode {

        // deep
        public static final String DEEP = "deep";
        // shallow
        public static final String SHALLOW = "shallow";
        // link
        public static final String LINK = "link";
    }

}
