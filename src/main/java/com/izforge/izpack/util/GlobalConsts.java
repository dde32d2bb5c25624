package com.izforge.izpack.util;

/**
 * Names of the install variables and attributes shared by the installer's panels and listeners,
 * and the values they hold.
 */
public final class GlobalConsts {

    private GlobalConsts() {
    }

    /** Values of the flag variables. */
    public static final String TRUE = "true";
    /**
     * Flags are compared with equals, so only exactly "true" counts. "True" does not.
     */
    public static final String FALSE = "false";

    /** Variable: "true" when a registered install of the product is updated. Also an INSTALL_MODE value. */
    public static final String UPDATE_INSTALL = "UPDATE_INSTALL";
    /** Variable: NEW_INSTALL, UPDATE_INSTALL or VERSIONUP_INSTALL. */
    public static final String INSTALL_MODE = "INSTALL_MODE";
    /**
     * INSTALL_MODE values. UPDATE_INSTALL is also a flag variable's name, so changing its text
     * changes both.
     */
    public static final String NEW_INSTALL = "NEW_INSTALL";
    public static final String VERSIONUP_INSTALL = "VERSIONUP_INSTALL";

    /** Variables set by install.xml: product type as region, separator, grade (e.g. "DOM_server"), and version a.b.c.d. */
    public static final String PRODUCT_TYPE = "PRODUCT_TYPE";
    public static final String RELEASE_VERSION = "RELEASE_VERSION";
    public static final String DISPLAY_NAME = "DISPLAY_NAME";
    public static final String LANG_TYPE = "LANG_TYPE";
    /**
     * DataFilesHandler builds each kept file's path as DATA_PATH followed by a REUSED_DATA_FILES
     * entry, with no separator added.
     */
    public static final String DATA_PATH = "DATA_PATH";
    public static final String REBOOT = "REBOOT";

    /** Values found in an earlier install or its data folder. */
    public static final String OLD_PRODUCT_TYPE = "OLD_PRODUCT_TYPE";
    public static final String OLD_RELEASE_VERSION = "OLD_RELEASE_VERSION";
    /** Attribute: Properties of the earlier install. */
    public static final String OLD_INSTALL_INFO = "OLD_INSTALL_INFO";
    /** Attribute: List of the paths in the earlier install's install.log. */
    public static final String OLD_INSTALLED_PATHS = "OLD_INSTALLED_PATHS";
    /**
     * "true" here, like an update install, makes DataFilesHandler keep the REUSED_DATA_FILES over
     * the install.
     */
    public static final String PRODUCT_OLD_DATA_REUSE = "PRODUCT_OLD_DATA_REUSE";
    public static final String TEMPLATE_INSTALL_SHOW = "TEMPLATE_INSTALL_SHOW";

    /** Files and folders that were there before the install (RemainFilesHandler lists). */
    public static final String REMAIN_FILES = "REMAIN_FILES";
    public static final String REMAIN_FOLDERS = "REMAIN_FOLDERS";
    /** Data files kept over an install (RemainFilesHandler list of paths below the data path). */
    public static final String REUSED_DATA_FILES = "REUSED_DATA_FILES";
    /** ';'-separated pairs "highest created folder" VALUE_SEPERATOR "path". */
    public static final String INSTALLER_CREATED_PATHS = "INSTALLER_CREATED_PATHS";
    /**
     * In a regular expression "|" means alternation, so splitting on it needs it escaped.
     */
    public static final String VALUE_SEPERATOR = "|";

    /** Backup of the earlier install taken by the install panel. */
    public static final String TEMP_BACKUP_FOLDER = "TEMP_BACKUP_FOLDER";
    public static final String TEMP_BACKUP_DATA_FOLDER = "TEMP_BACKUP_DATA_FOLDER";
    public static final String BACKUP_COMPLETED = "BACKUP_COMPLETED";

    /** Attributes read from installConditions.xml. */
    public static final String CHECK_OS_ENABLED = "CHECK_OS_ENABLED";
    public static final String PATH_MAX_LENGTH = "PATH_MAX_LENGTH";
    public static final String DATAPATH_MAX_LENGTH = "DATAPATH_MAX_LENGTH";
    public static final String FORBIDDEN_PATHS = "FORBIDDEN_PATHS";
    public static final String ROOT_PATH_FORBIDDEN = "ROOT_PATH_FORBIDDEN";
    public static final String APP_NEED_SPACE = "APP_NEED_SPACE";

    /** Encoding of the installinfo entry of the uninstaller jar. */
    public static final String DEFAULT_ENCODING = "UTF-8";
}
