/*
 * Holds the tag and attribute names of the distribution data XML, shared by the parser and element
 * readers so both match the same names.
 */
package jp.co.velralio.xgp.sdip.accessor;

/**
 * 配信データXMLスキーマ定数クラス。
 *
 */
public class DistributionDataXmlConsts {
    public static final String DISTRIBUTION_DATA = "distributionData";
    public static final String DESTINATION_DATA = "destinationData";
    public static final String PROFILE = "profile";
    public static final String GROUP = "group";
    public static final String ID = "id";
    /**
     * Also used as a required key in the plugin search attribute maps.
     */
    public static final String INDEX = "index";
    public static final String PROJECT = "project";
    public static final String USER_INPUT_DATA = "userInputData";
    public static final String PLUGIN = "plugin";
    public static final String TYPE = "type";
    public static final String LOGIN_INFO = "loginInfo";
    public static final String FLOW_SKIP_INFO = "flowSkipInfo";
}
