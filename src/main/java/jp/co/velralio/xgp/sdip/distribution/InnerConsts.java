package jp.co.velralio.xgp.sdip.distribution;

/**
 * 定数クラス
 * 
 */
public class InnerConsts {

    /**
     * FlowのComponentID
     */
    public static final String FLOW_COMPONENT_ID = "sdipprsc";

    /**
     * Errorcode定義:エラーなし
     */
    public static final int ERRORCODE_NONE = 0;

    /**
     * Errorcode定義:置換成功
     */
    public static final int ERRORCODE_REPLACEMENT_SUCCESS = 30300000;

    /**
     * Errorcode定義:置換エラー
     */
    public static final int ERRORCODE_REPLACEMENT_ERROR = 30300001;

    /**
     * Errorcode定義:設定によるスキップ
     */
    public static final int ERRORCODE_SKIP_SETTINGS = 30300002;

    /**
     * Errorcode定義:認証によるスキップ
     */
    public static final int ERRORCODE_SKIP_AUTH = 30300003;

    /**
     * Errorcode定義:実行タイムアウト
     */
    public static final int ERRORCODE_EXECUTION_TIMEOUT = 30300004;

    /**
     * Errorcode定義:内部エラー
     */
    public static final int ERRORCODE_INTERNAL = 30300100;

    /**
     * ActionCodeなし
     */
    public static final int ACTIONCODE_NONE = 0;

    /**
     * fddmに持たせるPROP_IDに対するキー ID番号
     */
    public static final String PROP_ID = "id";

    /**
     * fddmに持たせるPROP_INDEXに対するキー INDEX
     */
    public static final String PROP_INDEX = "index";

    /**
     * fddmに持たせるPROP_TYPEに対するキー TYPE 種別
     */
    public static final String PROP_TYPE = "type";

    /**
     * fddmに持たせるPROP_REQUIREDに対するキー REQUIRED 必須/必須ではない(true/false)
     */
    public static final String PROP_REQUIRED = "required";

    /**
     * fddmに持たせるPROP_ISCOMPLETEに対するキー ISCOMPLETE 処理終了/処理終了ではない（True/False）
     */
    public static final String PROP_ISCOMPLETE = "isComplete";

    /**
     * fddmに持たせるPROP_WORKPATHに対するキー WORKPATH ワークパス
     */
    public static final String PROP_WORKPATH = "workPath";

    /**
     * fddmに持たせるPROP_DOCXMLPATHに対するキー
     */
    public static final String PROP_DOCXMLPATH = "docXmlPath";

    /**
     * fddmに持たせるPROP_RETRYCOUNTに対するキー_リトライ回数
     */
    public static final String PROP_RETRYCOUNT = "retryCount";

    /**
     * fddmに持たせるPROP_DISPLAYNAMEに対するキー DISPLAY_NAME プラグイン名
     */
    public static final String PROP_DISPLAYNAME = "displayName";

    /**
     * fddmに持たせるPROP_ERRORTYPEに対するキー
     */
    public static final String PROP_ERRORTYPE = "errorType";

    /**
     * fddmに持たせるPROP_ERRORCODEに対するキー
     */
    public static final String PROP_ERRORCODE = "errorCode";

    /**
     * fddmに持たせるPROP_DUPLICATED_REDIRECTに対するキー
     */
    public static final String PROP_DUPLICATED_REDIRECT = "duplicated_redirect";

    /**
     * fddmに持たせるPROP_STARTPLUGINIDに対するキー スタートポイント
     */
    public static final String PROP_STARTPLUGINID = "startPluginID";

    /**
     * fddmに持たせるPROP_STARTPLUGININDEXに対するキー
     */
    public static final String PROP_STARTPLUGININDEX = "startPluginIndex";

    /**
     * fddmに持たせるPROP_AUTHTYPEに対するキー
     */
    public static final String PROP_AUTHTYPE = "authType";

    /**
     * fddmに持たせるPROP_ORG_INDEXに対するキー
     */
    public static final String PROP_ORG_INDEX = "originalIndex";

    /**
     * fddmに持たせるPROP_ORG_PROJECT_IDに対するキー
     */
    public static final String PROP_ORG_PROJECT_ID = "originalProjectId";

    /**
     * プラグイン情報 REQUIRED_TRUE
     */
    public static final String PLUGIN_REQUIRED_TRUE = "true";

    /**
     * プラグイン情報 REQUIRED_FALSE
     */
    public static final String PLUGIN_REQUIRED_FALSE = "false";

    /**
     * プラグイン情報 ISCOMPLETE_TRUE
     */
    public static final String PLUGIN_ISCOMPLETE_TRUE = "true";

    /**
     * プラグイン情報 ISCOMPLETE_FALSE
     */
    public static final String PLUGIN_ISCOMPLETE_FALSE = "false";

    /**
     * インスタンス化禁止
     */
    private InnerConsts() {
    }
}
