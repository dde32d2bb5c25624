/*
 * Groups string constants for distribution-setting file names, parameter-data map keys and
 * plugin-info keys in nested abstract classes. The outer class and its nested classes hold no
 * instance state. The values are used only as lookup names.
 */
package jp.co.velralio.xgp.sdip.util;

public class SDiPConsts
{
    public static abstract class DistSetting
    {

        public static final String FILE_ID_SCREEN_SETTING = "ScreenSetting.xml";
        public static final String FILE_ID_PLUGIN_DEFAULT_SETTING = "PluginDefaultSetting.xml";
        public static final String FILE_ID_FLOW_SETTING = "FlowSetting.xml";
        public static final String FILE_ID_PLUGIN_PRE_SETTING = "PluginPreSetting.xml";
        public static final String FILE_ID_ADMIN_TOOL_SCREEN = "AdminToolScreen.xml";
        /**
         * FILE_ID_AUTH_SCREEN uses the same file name as FILE_ID_SCREEN_SETTING, so both constants
         * refer to "ScreenSetting.xml".
         */
        public static final String FILE_ID_AUTH_SCREEN = "ScreenSetting.xml";
        public static final String FILE_ID_SCREEN_INDEX = "index.xml";
        public static final String FILE_ID_AUTH_DEFAULT_PARAMETER = "AuthDefaultParameter.xml";

    }

    public static abstract class ParameterData
    {

        /**
         * These are map keys for UI parameters and a required list inside parameter data.
         */
        public static final String MAP_KEY_UI_PARAMETERS = "ui_parameters";
        public static final String MAP_KEY_REQUIRED_LIST = "required_list";

    }

    public static abstract class PluginInfo
    {

        /**
         * Capability and AdminLoginVisible are key names, while DirectorySearchable is a value
         * that can be stored under one of them.
         */
        public static final String KEY_CAPABILITY = "Capability";
        public static final String KEY_ADMIN_LOGIN_VISIBLE = "AdminLoginVisible";
        public static final String VALUE_DIRECTORY_SEARCHABLE = "DirectorySearchable";

    }
}
