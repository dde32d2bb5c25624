/*
 * Assigns a numeric ID to each event the plugin system can raise, as int constants with no
 * behaviour. Dividing an ID by 100 gives its category (1 system, 4 project, 10 maintenance, 13
 * remote processing) and the remainder numbers the event within it, so PROJECT_COPY_AFTER is 4 ×
 * 100 + 18 = 418. Most events come as a pair where the BEFORE ID is odd and the matching AFTER ID
 * is that value plus one.
 */
package jp.co.velralio.xgp.common.plugin.event;

/**
 * 各種イベントのイベントIDです。
 */
public class EventID {
    // システム管理関連
    public static final int SYSTEM_GENERAL_UPDATE_BEFORE                  = 101;
    /**
     * This pairs with 101 as the after side of the same general system update; every system pair
     * follows this pattern up to 127 and 128.
     */
    public static final int SYSTEM_GENERAL_UPDATE_AFTER                   = 102;
    public static final int SYSTEM_SERVICE_ADMIN_SETTING_UPDATE_BEFORE    = 103;
    public static final int SYSTEM_SERVICE_ADMIN_SETTING_UPDATE_AFTER     = 104;
    public static final int SYSTEM_AUTHPROFILE_CREATE_BEFORE              = 105;
    public static final int SYSTEM_AUTHPROFILE_CREATE_AFTER               = 106;
    public static final int SYSTEM_AUTHPROFILE_DELETE_BEFORE              = 107;
    public static final int SYSTEM_AUTHPROFILE_DELETE_AFTER               = 108;
    public static final int SYSTEM_AUTHPROFILE_UPDATE_BEFORE              = 109;
    public static final int SYSTEM_AUTHPROFILE_UPDATE_AFTER               = 110;
    public static final int SYSTEM_DEFALT_AUTHPROFILE_UPDATE_BEFORE       = 111;
    public static final int SYSTEM_DEFALT_AUTHPROFILE_UPDATE_AFTER        = 112;
    public static final int SYSTEM_ADMIN_UPDATE_BEFORE                    = 113;
    public static final int SYSTEM_ADMIN_UPDATE_AFTER                     = 114;
    public static final int SYSTEM_JOB_UPDATE_BEFORE                      = 115;
    public static final int SYSTEM_JOB_UPDATE_AFTER                       = 116;
    public static final int SYSTEM_LOG_UPDATE_BEFORE                      = 117;
    public static final int SYSTEM_LOG_UPDATE_AFTER                       = 118;
    public static final int SYSTEM_SITE_CERTIFICATE_IMPORT_BEFORE         = 119;
    public static final int SYSTEM_SITE_CERTIFICATE_IMPORT_AFTER          = 120;
    public static final int SYSTEM_SITE_CERTIFICATE_DELETE_BEFORE         = 121;
    public static final int SYSTEM_SITE_CERTIFICATE_DELETE_AFTER          = 122;
    public static final int SYSTEM_PRIVATE_KEY_IMPORT_BEFORE              = 123;
    public static final int SYSTEM_PRIVATE_KEY_IMPORT_AFTER               = 124;
    public static final int SYSTEM_PRIVATE_KEY_DELETE_BEFORE              = 125;
    public static final int SYSTEM_PRIVATE_KEY_DELETE_AFTER               = 126;
    /**
     * The system category ends at 128, and its values must stay below 201 so they do not fall into
     * the profile range that starts there.
     */
    public static final int SYSTEM_REPLACE_UPDATE_BEFORE				  = 127;
    public static final int SYSTEM_REPLACE_UPDATE_AFTER					  = 128;
    
    // プロファイル管理関連
    public static final int PROFILE_CREATE_BEFORE                 = 201;
    /**
     * Profile events occupy 201 to 208, with create, delete and update pairs followed by the
     * service admin setting pair.
     */
    public static final int PROFILE_CREATE_AFTER                  = 202;
    public static final int PROFILE_DELETE_BEFORE                 = 203;
    public static final int PROFILE_DELETE_AFTER                  = 204;
    public static final int PROFILE_UPDATE_BEFORE                 = 205;
    public static final int PROFILE_UPDATE_AFTER                  = 206;
    public static final int PROFILE_SERVICE_ADMIN_SETTING_UPDATE_BEFORE = 207;
    public static final int PROFILE_SERVICE_ADMIN_SETTING_UPDATE_AFTER  = 208;
    
     // グループ管理関連
    public static final int GROUP_CREATE_BEFORE                   = 301;
    /**
     * Group events use 301 to 306, made up of three create, delete and update pairs that follow
     * the odd BEFORE, even AFTER rule.
     */
    public static final int GROUP_CREATE_AFTER                    = 302;
    public static final int GROUP_DELETE_BEFORE                   = 303;
    public static final int GROUP_DELETE_AFTER                    = 304;
    public static final int GROUP_UPDATE_BEFORE                   = 305;
    public static final int GROUP_UPDATE_AFTER                    = 306;
    
    // プロジェクト管理関連
    public static final int PROJECT_CREATE_BEFORE                = 401;
    public static final int PROJECT_CREATE_AFTER                 = 402;
    public static final int PROJECT_DELETE_BEFORE                = 403;
    public static final int PROJECT_DELETE_AFTER                 = 404;
    public static final int PROJECT_UPDATE_BEFORE               = 405;
    public static final int PROJECT_UPDATE_AFTER                = 406;
    public static final int PROJECT_MOVE_BEFORE                       = 407;
    public static final int PROJECT_MOVE_AFTER                        = 408;
    public static final int PROJECT_GENERAL_UPDATE_BEFORE      = 409;
    public static final int PROJECT_GENERAL_UPDATE_AFTER       = 410;
    /**
     * Unlike the pairs above, 411 to 416 are single events with no BEFORE/AFTER split, so their
     * odd or even value carries no meaning. The pair pattern resumes with the copy pair at 417 and
     * 418.
     */
    public static final int PROJECT_EDIT_START                    = 411;
    public static final int PROJECT_EDIT_APPLY                    = 412;
    public static final int PROJECT_EDIT_END                      = 413;
    public static final int PROJECT_LOGIN                         = 414;
    public static final int PROJECT_LOGOUT                        = 415;
    public static final int PROJECT_KEEP_SESSION                  = 416;
    public static final int PROJECT_COPY_BEFORE                   = 417;
    public static final int PROJECT_COPY_AFTER                    = 418;
    
    // プロジェクトサービス関連
    public static final int PROJECT_SERVICE_ADD_BEFORE                    = 501;
    /**
     * Project service events are numbered apart from project events, so division tells them apart:
     * 507 / 100 = 5 for a service event, against 4 for the project events above.
     */
    public static final int PROJECT_SERVICE_ADD_AFTER                     = 502;
    public static final int PROJECT_SERVICE_REMOVE_BEFORE                 = 503;
    public static final int PROJECT_SERVICE_REMOVE_AFTER                  = 504;
    public static final int PROJECT_SERVICE_USER_SETTING_UPDATE_BEFORE    = 505;
    public static final int PROJECT_SERVICE_USER_SETTING_UPDATE_AFTER     = 506;
    public static final int PROJECT_SERVICE_ADMIN_SETTING_UPDATE_BEFORE   = 507;
    public static final int PROJECT_SERVICE_ADMIN_SETTING_UPDATE_AFTER    = 508;
    public static final int PROJECT_SERVICE_FLOW_CHANGE_BEFORE            = 509;
    public static final int PROJECT_SERVICE_FLOW_CHANGE_AFTER             = 510;
    
    // ワンタッチスキャン関連
    public static final int PROJECT_ONETOUCH_SCAN_CHANGE_BEFORE = 601;
    /**
     * The one-touch scan category holds only this one pair, 601 and 602.
     */
    public static final int PROJECT_ONETOUCH_SCAN_CHANGE_AFTER    = 602;
    
    // メタデータセット関連
    public static final int METADATA_UPDATE_BEFORE            = 701;
    /**
     * These are compile-time constants, so Java copies their values into calling code when it is
     * compiled. Renumbering an ID here does not reach callers that were already compiled until
     * they are rebuilt.
     */
    public static final int METADATA_UPDATE_AFTER             = 702;
    
    // ジョブ関連
    public static final int JOB_CREATE_BEFORE                     = 801;
    /**
     * Job events run 801 to 812 as six pairs, from creation through flow handling.
     */
    public static final int JOB_CREATE_AFTER                      = 802;
    public static final int JOB_DELETE_BEFORE                     = 803;
    public static final int JOB_DELETE_AFTER                      = 804;
    public static final int JOB_STATUS_CHANGE_BEFORE              = 805;
    public static final int JOB_STATUS_CHANGE_AFTER               = 806;
    public static final int JOB_GIVE_PRIORITY_BEFORE              = 807;
    public static final int JOB_GIVE_PRIORITY_AFTER               = 808;
    public static final int JOB_TO_SERVICE_BEFORE                 = 809;
    public static final int JOB_TO_SERVICE_AFTER                  = 810;
    public static final int JOB_FLOW_BEFORE                       = 811;
    public static final int JOB_FLOW_AFTER                        = 812;
    
    // デバイス関連
    public static final int DEVICE_CREATE_BEFORE                  = 901;
    /**
     * Device events run 901 to 908, and the sync pair at 907 and 908 sits after the create, delete
     * and update pairs.
     */
    public static final int DEVICE_CREATE_AFTER                   = 902;
    public static final int DEVICE_DELETE_BEFORE                  = 903;
    public static final int DEVICE_DELETE_AFTER                   = 904;
    public static final int DEVICE_UPDATE_BEFORE                  = 905;
    public static final int DEVICE_UPDATE_AFTER                   = 906;
    public static final int DEVICE_SYNC_BEFORE                    = 907;
    public static final int DEVICE_SYNC_AFTER                     = 908;
    
    // メンテナンス関連
    public static final int MAINT_INITIALIZE_BEFORE                = 1001;
    /**
     * Category 10 is the first to need four digits, and the scheme still holds: 1002 / 100 = 10
     * gives the category and 1002 % 100 = 2 gives the sequence.
     */
    public static final int MAINT_INITIALIZE_AFTER                = 1002;
    public static final int MAINT_RECOVER_BEFORE                 = 1003;
    public static final int MAINT_RECOVER_AFTER                 = 1004;
    public static final int MAINT_BACKUP_BEFORE                 = 1005;
    public static final int MAINT_BACKUP_AFTER                   = 1006;
    public static final int MAINT_RESOTRE_BEFORE                  = 1007;
    public static final int MAINT_RESOTRE_AFTER                   = 1008;
    public static final int MAINT_SYSTEMSTATUS_CHANGE_BEFORE      = 1009;
    public static final int MAINT_SYSTEMSTATUS_CHANGE_AFTER       = 1010;
    
    // アプリケーション関連
    public static final int APPLICATION_INSTALL_BEFORE             = 1101;
    /**
     * Application events start the 11xx range; the install pair is 1101 and 1102 and the upgrade
     * pair is 1103 and 1104.
     */
    public static final int APPLICATION_INSTALL_AFTER             = 1102;
    public static final int APPLICATION_UPGRADE_BEFORE                    = 1103;
    public static final int APPLICATION_UPGRADE_AFTER                     = 1104;
    public static final int APPLICATION_UNINSTALL_BEFORE          = 1105;
    
    // プラグイン関連
    public static final int PLUGIN_INSTALL_BEFORE                         = 1201;
    /**
     * Plugin events run 1201 to 1208 as four pairs: install, uninstall, enable and disable.
     */
    public static final int PLUGIN_INSTALL_AFTER                          = 1202;
    public static final int PLUGIN_UNINSTALL_BEFORE               = 1203;
    public static final int PLUGIN_UNINSTALL_AFTER                        = 1204;
    public static final int PLUGIN_ENABLE_BEFORE                          = 1205;
    public static final int PLUGIN_ENABLE_AFTER                           = 1206;
    public static final int PLUGIN_DISABLE_BEFORE                 = 1207;
    public static final int PLUGIN_DISABLE_AFTER                  = 1208;
    
    // リモートプロセッシング
    public static final int REMOTE_PROCESS_BEFORE                 = 1301;
    /**
     * The highest ID defined is 1302, the after side of the remote processing pair, whose before
     * side is 1301.
     */
    public static final int REMOTE_PROCESS_AFTER                      = 1302;
}
