package jp.co.velralio.xgp.sdip.apl.util;

/**
 * リソースID
 *
 */
public final class ResourceID {

    /* メニュ－ */
    /**
     * プロジェクトメニュー
     */
    public static final String LABEL_PROJECT_MENU = "SDiP_LCD_B3";
    /**
     * OverwriteFile
     */
    public static final String LABEL_METADATA_UI_NEXT = "SDiP_LCD_B25";

    /** ServicHome １*/
    public static final String LABEL_SERVICE_HOME_1 = "SDiP_LCD_B33";
    /** ServicHome ２*/
    public static final String LABEL_SERVICE_HOME = "SDiP_LCD_B34";

    /** Configuration １*/
    public static final String LABEL_CONFIGURATION_1 = "SDiP_LCD_B43";



    /**
     * サービス
     */
    public static final String LABEL_SERVICE = "SDiP_LCD_B90";
    /**
     * オプション
     */
    public static final String LABEL_SERVICE_OPTION = "SDiP_LCD_B92";
    /**
     * 環境設定
     */
    public static final String LABEL_CONFIGURATION = "SDiP_LCD_B171";
    /**
     * Metadata Input UI
     */
    public static final String LABEL_METADATA_UI = "SDiP_LCD_B341";


    /*
     * 以下のIDはドキュメント登録画面で利用されます。
     */
    /**
     * 継続ボタン
     */
    public static final String SCAN_STATUS_CONTINUE = "SDIP_LCD_B183_B184";
    /**
     * バッチ結合の継続ボタン
     */
    public static final String SCAN_STATUS_BATCH_CONTINUE = "SDIP_LCD_B185";
    /**
     * 自動給紙の継続ボタン
     */
    public static final String SCAN_STATUS_SADF_CONTINUE = "SDIP_LCD_B186";

    /**
     * 停止ボタン
     */
    public static final String SCAN_STATUS_STOP = "SDIP_LCD_B187";

    /**
     * 継続ボタンのラベル
     */
    public static final String SCAN_BTN_CONTINUE = "SDIP_LCD_B188";
    /**
     * 停止ボタンのラベル
     */
    public static final String SCAN_BTN_STOP = "SDIP_LCD_B189";

    /**
     * スキャン終了通知
     */
    public static final String SCAN_COMPLETE = "SDIP_LCD_B395";

    /**
     * スキャン状態(B4 orientation:1 & original orientation : 1)
     */
    public static final String SCAN_STATUS_1ST_MIXBATCH_1ST_PAGE = "ANCOM_BT00756_1";

    /**
     * スキャンOK
     */
    public static final String SCAN_ENABLE_MSG = "SDiP_LCD_B245";

    /**
     * 装置起動時の自動ログオフ設定
     */
    public static final String AUTO_LOGOFF_MSG = "SDiP_LCD_B246";

    /**
     * 給紙不良
     */
    public static final String ERROR_SCAN_PAPER_JAM = "SDIP_LCD_B247";

    /**
     * スキャナーカバー開
     */
    public static final String ERROR_SCAN_COVER_OPEN = "SDIP_LCD_B248";

    /**
     * 自動原稿搬送装置 が上昇
     */
    public static final String ERROR_SCAN_PLATEN_UP = "SDIP_LCD_B248_1_B249";

    /**
     * スキャナーエラー
     */
    public static final String ERROR_SCAN_OTHER_REASON = "SDIP_LCD_B250";

    /**
     * スキャナビジー
     */
    public static final String ERROR_SCAN_BUSY = "SDIP_LCD_B251";

    /**
     * 大きさ未特定
     */
    public static final String ERROR_SCAN_UNKNOWN_SIZE = "SDIP_LCD_B252_WVGA";

    /**
     * 原稿が置かれていません
     */
    public static final String ERROR_SCAN_ORGINAL_SET = "SDIP_LCD_B253";

    /**
     * 原稿が残っています
     */
    public static final String ERROR_SCAN_ORGINAL_LEFT = "SDIP_LCD_B254";

    /**
     * 容量オーバー
     */
    public static final String ERROR_SCAN_NO_SPACE = "SDIP_LCD_B255";

    /**
     * 連接不能
     */
    public static final String ERROR_SCAN_CONNECT = "SDIP_LCD_B256";

    /**
     * 不正パラメータ
     */
    public static final String ERROR_SCAN_ILLGEAL_PARAMETER = "SDIP_LCD_B258";

    /**
     * メモリ不足
     */
    public static final String ERROR_SCAN_NO_MEM = "SDIP_LCD_B260";

    /*
     * 以下のIDはプレビュー画面で利用されます。
     */
    /**
     * 文字認識可能なページがありません。
     */
    public static final String ERROR_SCAN_SEARCHABLE_PDF_ALLBLANK = "SDiP_uWVGA_LCD_B131";
    /**
     * 文字認識処理中にエラーが発生したため、PDF生成に失敗しました。
     */
    public static final String ERROR_SCAN_SEARCHABLE_PDF_PREVIEW = "SDiP_uWVGA_LCD_B132";

    /*
     * 以下のIDはプロジェクト最新化画面、プロジェクト選択画面で利用されます。
     */

    /**
     * プロジェクトの最新化
     */
    public static final String UPDATE_PROFILE_DLG_TIP = "SDiP_LCD_B326";

    /**
     * 最新化ボタン
     */
    public static final String UPDATE_BTN_LABEL = "SDiP_LCD_B327";

    /**
     * 無償版で起動する旨を示すテキスト
     */
    public static final String TRIAL_ISTRIAL = "SDiP_LCD_B439";

    /**
     * 利用可能回数のプレフィックス
     */
    public static final String TRIAL_ISTRIAL_PREFIX = "SDiP_LCD_B439_1";

    /**
     * 利用回数のサフィックス
     */
    public static final String TRIAL_ISTRIAL_SUFFIX = "SDiP_LCD_B439_3";

    /**
     * 無償版の有効期限切れ
     */
    public static final String TRIAL_FINISHED = "SDiP_LCD_B440";

    /**
     * 回数をカウントできないので、制限無くアプリを起動できることを示すテキスト
     */
    public static final String TRIAL_UNABLE_TO_COUNT = "SDiP_LCD_B441";
    /**
     * ログイン時のサーバ接続
     */
    public static final String LOGIN_CONNECT = "SDiP_LCD_B363";

    /**
     * キャンセルボタン
     */
    public static final String WIND_CANCEL = "SDiP_LCD_B12";

    /**
     * OKボタン
     */
    public static final String WIND_OK = "SDiP_LCD_B16";

    /**
     * プロジェクト選択案内
     */
    public static final String PROJECT_JOB_MSG = "SDiP_LCD_B330";

    /**
     * ジョブログウィンドウのタイトルタイトル
     */
    public static final String JOB_WIND_TITLE = "SDiP_LCD_B15";

    /**
     * ジョブ状態列
     */
    public static final String JOB_COLUMN_STATUS = "SDiP_LCD_B17";
    /**
     * プロジェクト名列
     */
    public static final String JOB_COLUMN_PROJ_NAME = "SDiP_LCD_B18";
    /**
     * 登録日時間列
     */
    public static final String JOB_COLUMN_DATE = "SDiP_LCD_B19";
    /**
     * ユーザ名列
     */
    public static final String JOB_COLUMN_USER_NAME = "SDiP_LCD_B20";
    /**
     * ドキュメント名列
     */
    public static final String JOB_COLUMN_DOC_NAME = "SDiP_LCD_B21";
    /**
     * 枚数列
     */
    public static final String JOB_COLUMN_PAGES = "SDiP_LCD_B22";

    /**
     * 準備完了
     */
    public static final String JOB_STATUS_READY = "SDiP_LCD_B317";
    /**
     * 処理中
     */
    public static final String JOB_STATUS_PROCESSING = "SDiP_LCD_B318";
    /**
     * エラー
     */
    public static final String JOB_STATUS_ERROR = "SDiP_LCD_B319";
    /**
     * 処理エラー
     */
    public static final String JOB_STATUS_FATAL = "SDiP_LCD_B320";
    /**
     * 一時停止
     */
    public static final String JOB_STATUS_SUSPEND = "SDiP_LCD_B321";
    /**
     * 完了
     */
    public static final String JOB_STATUS_COMPLETE = "SDiP_LCD_B322";
    /**
     * 削除
     */
    public static final String JOB_STATUS_DELETE = "SDiP_LCD_B323";

    /**
     * 言語の選択
     */
    public static final String LANG_WIND_TITLE = "SDiP_LCD_B191";
    /**
     * 言語(日本語)
     */
    public static final String LANG_TYPE_JP = "SDiP_LCD_B192";
    /**
     * 言語(英語)
     */
    public static final String LANG_TYPE_EN = "SDiP_LCD_B193";
    /**
     * 言語(ドイツ語)
     */
    public static final String LANG_TYPE_DE = "SDiP_LCD_B194";
    /**
     * 言語(フランス語)
     */
    public static final String LANG_TYPE_FR = "SDiP_LCD_B195";

    /**
     * 言語(イタリア語)
     */
    public static final String LANG_TYPE_IT = "SDiP_LCD_B196";
    /**
     * 言語(スペイン語)
     */
    public static final String LANG_TYPE_ES = "SDiP_LCD_B197";
    /**
     * 言語(オランダ語)
     */
    public static final String LANG_TYPE_NL = "SDiP_LCD_B198";

    /**
     *言語選択案内
     */
    public static final String LANG_WIND_TIP = "SDiP_LCD_B324";

    /**
     * 次の画面への遷移時のエラー
     */
    public static final String ERROR_CHANGE_SCREEN = "SDiP_LCD_B295";

    /**
     * 自動ログアウト（指定した時間が経過したため、ログアウトしました。）
     */
    public static final String ERROR_AUTO_LOGOUT = "SDiP_LCD_B296";

    /**
     * サマリ取得時のエラー
     */
    public static final String ERROR_GET_SUMMARY = "SDiP_LCD_B297";

    /**
     * ジョブログの取得時のエラー
     */
    public static final String ERROR_GET_JOBLOG = "SDiP_LCD_B298";

    /**
     * サービス起動時のエラー
     */
    public static final String ERROR_INVOKE_SERVICE = "SDiP_LCD_B299";

    /**
     * スキャン画像送信時のエラー
     */
    public static final String ERROR_DELIVERY_SCAN_DOC = "SDiP_LCD_B300";

    /**
     * アイコンの取得時のエラー
     */
    public static final String ERROR_IMPORT_ICONS = "SDiP_LCD_B301";

    /**
     * FAX送信時のエラー
     */
    public static final String ERROR_DELIVERY_FAX_DOC = "SDiP_LCD_B302";

    /**
     * プロジェクト読み込み時のエラー
     */
    public static final String ERROR_LOAD_PROJECT = "SDiP_LCD_B303";

    /**
     * プロジェクトのプロファイルの読み込み時のエラー
     */
    public static final String ERROR_LOAD_PROFILE = "SDiP_LCD_B304";

    /**
     * 画像の分析処理時のエラー
     */
    public static final String ERROR_ANALYZE_IMAGE_FILE = "SDiP_LCD_B305";

    /**
     * 用紙サイズの特定時のエラー
     */
    public static final String ERROR_SPECIFY_PAPER_SIZE = "SDiP_LCD_B306";

    /**
     * 未定義のエラー
     */
    public static final String ERROR_UNEXPECTED = "SDiP_LCD_B307";

    /**
     * サーバ接続のエラー
    */
    public static final String ERROR_CONN_SERVER = "SDiP_LCD_B314";

    /**
     * 認証に失敗しました。
    */
    public static final String ERROR_AUTH = "SDiP_LCD_B342_WVGA";

    /**
     * 管理者に問い合わせてください。
     */
    public static final String ERROR_CONTACT_ADMIN = "SDiP_LCD_B348_1";

    /**
     * フォルダ一覧更新中メッセージ
     */
    public static final String TIP_LISTING_MSG = "SDiP_LCD_B365";

    /**
     * アプリケーション起動中メッセージ
     */
    public static final String TIP_STARING_APP_MSG = "SDiP_LCD_B368";


    /**
     * フォルダ検索中メッセージ
     */
    public static final String TIP_SEARCHING_MSG = "SDiP_LCD_B369";

    /**
     * サブフォルダ参照中メッセージ
     */
    public static final String TIP_BROSE_SUBFOLDER_MSG = "SDiP_LCD_B371";


    /**
     * 上位フォルダ参照中メッセージ
     */
    public static final String TIP_RETURN_PARENT_MSG = "SDiP_LCD_B372";

    /**
     * 配信失敗
     */
    public static final String ERROR_DELIVERY_DATA = "SDiP_LCD_B333";

    /**
     * 表示更新中
     */
    public static final String TIP_REFRESHING_MSG = "SDiP_LCD_B345";

    /**
     * スキャン失敗
     */
    public static final String ERROR_SCAN_FAILED_MSG = "SDiP_LCD_B349_B350";

    /**
     * サービス切替中
     */
    public static final String TIP_SWITCHING_SCREEN_MSG = "SDiP_LCD_B351_B352";

    /**
     * 「メタデータの入力（NEXT）」ボタンクリック時のエラーを示すリソースID
     */
    public static final String ERROR_START_APP = "SDiP_LCD_B94";

    /**
     * イベントの監視に失敗しました。
     */
    public static final String ERROR_EVENT_FAILED = "SDiP_LCD_B291";

    /*
     * 以下イベント受信時のエラーメッセージ向けになります。
     */
    /**
     * 表示の更新に失敗しました
     */
    public static final String ERROR_REFRESH_MSG = "SDiP_LCD_B346";

    /**
     * データをスキャンできません。XGSDiPサーバ情報を再設定してください。
     */
    public static final String ERROR_INVALID_SERVER_INFO = "SDiP_LCD_B347";

    /**
     * ハードディスク又はフラッシュメモリーが破損した場合のエラーコード
     */
    public static final String HARD_DISK_FULL = "40200001";

    /**
     * 内部のデータ書き込みエラーが発生しました。
     */
    public static final String SDiP_LCD_B96 = "SDiP_LCD_B96";

    /**
     * 入力パラメータが不正です。
     */
    public static final String MEMORY_ERROR = "SDiP_LCD_B97";

    /**
     * サービス応答なし
     */
    public static final String SDiP_LCD_B145 = "SDiP_LCD_B145";

    /**
     * 送信ボタンが長押しされてたため送信しないことを通知するメッセージ。
     */
    public static final String SDiP_LCD_B147 = "SDiP_LCD_B147";

    /**
     * 端末の時刻変更によりログアウト
     */
    public static final String SDiP_LCD_B289 = "SDiP_LCD_B289";

    /**
     * 120秒以上処理が終わらない場合、エラーダイアログをポップアップ。
     */
    public static final String SDiP_LCD_B312 = "SDiP_LCD_B312";

    /**
     * このサービスは一定時間操作しないとログアウトします。ENTERキーでログアウト時間を更新できます。
     */
    public static final String SDiP_LCD_B313 = "SDiP_LCD_B313";

    /**
     * サーバ接続がエラーになりました。メール・FAXと共用のサーバ宛先設定のIPアドレスに値を正しく入力してください。ユーザ側で操作できないので、保守員に連絡してください。
     */
    public static final String SDiP_LCD_B314 = "SDiP_LCD_B314";

    /**
     * サーバが応答・処理エラーになりました。ログイン時のサーバ接続と同じIPアドレスのサーバ又はログイン可能なユーザ情報に値を正しく入力してください。ユーザ側で操作できないので、保守員に連絡してください。
     */
    public static final String SDiP_LCD_B332 = "SDiP_LCD_B332";

    /**
     * ログイン時のサーバ接続のIPアドレスがSSAの管理対象と一致しません。IPアドレスを正しく入力してください。ユーザ側で操作できないので、保守員に連絡してください。
     */
    public static final String SDiP_LCD_B342 = "SDiP_LCD_B342_WVGA";

    /**
     * 表示の更新に失敗しました¥nホーム画面からやり直してください。（利用制限されます。）
     */
    public static final String SDiP_LCD_B345 = "SDiP_LCD_B345";

    /**
     * データをスキャンできません。メール・FAX共用のサーバ宛先設定を正しく入力してください。（利用制限されます。）ユーザ側で操作できないので、保守員に連絡してください。
     */
    public static final String SDiP_LCD_B348 = "SDiP_LCD_B348";

    /**
     * プロジェクトの送信処理中に認証遷移（MFP・サーバ）が実行し、サーバ処理がエラーになりました。再送信してください。
     */
    public static final String SDiP_LCD_B375 = "SDiP_LCD_B375";

    /**
     * Facilityの数がLimitを超えました。mainFacilityId→subFacilityIdの順でFacilityの数が多くなっているか、認証情報などの付加情報量が多くなっています。管理者に問い合わせてください。
     */
    public static final String SDiP_LCD_B377 = "SDiP_LCD_B377";

    /**
     * 読み込み失敗（タグなし）
     */
    public static final String REQUIRED_OUTPUT_SAMMARY = "SDiP_LCD_B33";

    /**
     * 入力長・文字エラー
     */
    public static final String REQUIRED_FILTER_SAMMARY = "SDiP_LCD_B181";

    /**
     * 読み込み失敗
     */
    public static final String OPTIONAL_OUTPUT_SUMMARY = "SDiP_LCD_B37";

    /**
     * プラグインのメッセージのリソースID
     */
    public static final String SDiP_Plgin_00067 = "SDiP_Plgin_00067";

    /**
     * RuntimeException
     */
    public static final String RUNTIME_ERROR_ERRCODE = "40200009";

    /**
     * アプリ終停止に伴い業務が実行直後だった場合に、業務終了処理がIceLandから途中で実行できず、ログインした状態で次回アプリが立ち上がってしまう
     */
    public static final String ICELANDNA_ERROR_ERRCODE = "40201001";

    /**
     * 内部のデータ書き込みエラーが発生しました。
     */
    public static final String SDiP_LCD_B96_ERRCODE = "40200010";

    /**
     * 入力パラメータが不正です。
     */
    public static final String MEMORY_ERROR_ERRCODE = "40200011";

    /**
     * サービス応答なし
     */
    public static final String SDiP_LCD_B145_ERRCODE = "40200012";

    /**
     * 端末の時刻変更によりログアウト
     */
    public static final String SDiP_LCD_B289_ERRCODE = "40200013";

    /**
     * 120秒以上処理が終わらない場合、エラーダイアログをポップアップ。
     */
    public static final String SDiP_LCD_B312_ERRCODE = "40200014";

    /**
     * このサービスは一定時間操作しないとログアウトします。ENTERキーでログアウト時間を更新できます。
     */
    public static final String SDiP_LCD_B313_ERRCODE = "40200015";

    /**
     * サーバ接続がエラーになりました。メール・FAXと共用のサーバ宛先設定のIPアドレスに値を正しく入力してください。ユーザ側で操作できないので、保守員に連絡してください。
     */
    public static final String SDiP_LCD_B314_ERRCODE = "40200016";

    /**
     * サーバが応答・処理エラーになりました。ログイン時のサーバ接続と同じIPアドレスのサーバ又はログイン可能なユーザ情報に値を正しく入力してください。ユーザ側で操作できないので、保守員に連絡してください。
     */
    public static final String SDiP_LCD_B332_ERRCODE = "40200017";

    /**
     * ログイン時のサーバ接続のIPアドレスがSSAの管理対象と一致しません。IPアドレスを正しく入力してください。ユーザ側で操作できないので、保守員に連絡してください。
     */
    public static final String SDiP_LCD_B342_ERRCODE = "40200018";

    /**
     * データをスキャンできません。メール・FAX共用のサーバ宛先設定を正しく入力してください。（利用制限されます。）ユーザ側で操作できないので、保守員に連絡してください。
     */
    public static final String SDiP_Plgin_00067_ERRCODE = "40200019";

    /**
     * 業務終了処理が完了しなかった場合(iceland)
     */
    public static final String SDiP_LCD_ERRCODE_APLSW = "40201002";

    /**
    * 未登録メッセージ画面タイトル
    */
    public static final String REVERSE_NOPROF_MESSAGE = "SDiP_LCD_B525";
    /**
     * 未登録メッセージ画面上部
     */
    public static final String REVERSE_NOPROF_MESSAGE_UPPER = "SDiP_LCD_B525_1";
    /**
     * 未登録メッセージ画面下部
     */
    public static final String REVERSE_NOPROF_MESSAGE_BOTTOM = "SDiP_LCD_B525_2";
    /**
     * [Address]テキスト
     */
    public static final String REVERSE_IPADDRESS = "SDiP_LCD_B526";
    /**
     * [Port Number]テキスト
     */
    public static final String REVERSE_PORT_NUMBER = "SDiP_LCD_B527";
    /**
     * [Site Name]テキスト
     */
    public static final String REVERSE_SITE_NAME = "SDiP_LCD_B528";
    /**
     * [Use Site]テキスト
     */
    public static final String REVERSE_CONNECT = "SDiP_LCD_B529";
    /**
     * [Device Name]テキスト
     */
    public static final String REVERSE_DEVICE_NAME = "SDiP_LCD_B530";
    /**
     * [Profile Name]テキスト
     */
    public static final String REVERSE_PROFILE_NAME = "SDiP_LCD_B531";
    /**
     * [Scanner]テキスト
     */
    public static final String REVERSE_USE_SCANNER = "SDiP_LCD_B532";
    /**
     * [Fax]テキスト
     */
    public static final String REVERSE_USE_FAX = "SDiP_LCD_B533";
    /**
     * [Project Name]テキスト
     */
    public static final String REVERSE_PROJECT_NAME = "SDiP_LCD_B534";
    /**
     * [G3-1]テキスト
     */
    public static final String REVERSE_USE_G3_1_PORT = "SDiP_LCD_B535";
    /**
     * [G3-2]テキスト
     */
    public static final String REVERSE_USE_G3_2_PORT = "SDiP_LCD_B536";
    /**
     * [G3-3]テキスト
     */
    public static final String REVERSE_USE_G3_3_PORT = "SDiP_LCD_B537";
    /**
     * [Internet]テキスト
     */
    public static final String REVERSE_USE_INTERNET_PORT = "SDiP_LCD_B538";
    /**
     * [IP]テキスト
     */
    public static final String REVERSE_USE_IP_PORT = "SDiP_LCD_B539";
    /**
     * [G4]テキスト
     */
    public static final String REVERSE_USE_G4_PORT = "SDiP_LCD_B540";
    /**
     * [Yes]テキスト
     */
    public static final String REVERSE_YES = "SDiP_LCD_B541";
    /**
     * [No]テキスト
     */
    public static final String REVERSE_NO = "SDiP_LCD_B542";
    /**
     * 未入力メッセージ
     */
    public static final String REVERSE_IS_NOT_ENTERED = "SDiP_LCD_B543";
    /**
     * 入力キャンセルメッセージ
     */
    public static final String REVERSE_CANCEL = "SDiP_LCD_B544";
    /**
     * 無効入力メッセージ
     */
    public static final String REVERSE_IS_INVALID = "SDiP_LCD_B545";
    /**
     * DeviceActivate処理（WVGA）
     */
    public static final String LOGIN_USER = "SDiP_LCD_B546";


    /**
     * 接続コンフリクトメッセージ（Admin連携時のみ出力されるメッセージ）
     */
    public static final String REVERSE_FAIL_CONNECT_ADMINTOOL = "SDiP_ORI_B001";
    /**
     * Deviceの初期起動時にSiteを取得できない場合に出力されるメッセージ
     */
    public static final String REVERSE_SECONDARY_SERVER = "SDiP_ORI_B002";
    /**
     * リバースモードでロードバランス先、及び、Admin起動序列によって
     * Site設定の遅れがあった場合に出力されるメッセージ
     */
    public static final String REVERSE_LOADBALANCE_SERVER="SDiP_ORI_B003";
    /**
     * 別Siteからの接続済み、かつ、別Deviceからの接続済みの場合に
     * 出力されるメッセージ
     */
    public static final String REVERSE_CONNECTION_CONFLICT = "SDiP_ORI_B004";
    /**
     * Project、Profileを受信できなかったメッセージ
     */
    public static final String REVERSE_NO_PROJ_OR_PROF = "SDiP_ORI_B005";
    /**
     * Deviceのリバース接続数上限を超えた場合に出力されるメッセージ
     */
    public static final String REVERSE_LIMIT_OVER = "SDiP_ORI_B006";

    /**
     * Siteのメンテナンス中時メッセージ
     */
    public static final String REVERSE_MAINTENANCE = "SDiP_ORI_B007";

    /**
     * 未接続エラーメッセージ
     */
    public static final String REVERSE_FAIL_CONNECT_DEVICE = "SDiP_ORI_B008";

    /**
     * Deviceメンテナンス中時メッセージ
     */
    public static final String REVERSE_MAINTENANCE_PERFORMED = "SDiP_ORI_B009";

    /**
     * Deviceアクティベートが行われていない場合に表示
     */
    public static final String REVERSE_ACTIVATION_REQUIRED = "SDiP_ORI_B010";
    
    /**
     * Reverse接続アプリ起動時の再接続要求
     */
    public static final String REVERSE_SERVICE_RESTART = "SDiP_ORI_B011";
    
    /**
     * Reverse接続時,別のDeviceからの接続時
     */
    public static final String REVERSE_ANOTHER_DEVICE = "SDiP_ORI_B012";
    /**
     * Reverse接続時,ADMおいてタッチパネル仕様による失敗時
     */
    public static final String REVERSE_DISPLAY_SIZE_DIFFER = "SDiP_ORI_B013";

    /**
     * Fw種別チェック不一致メッセージ
     */
    public static final String APLSW_FAILED = "RIS_SD_LCD_E13";

    /**
     * 利用に必要な環境が整っていないメッセージ
     */
    public static final String ERROR_ENV = "RIS_SD_LCD_2";

    /**
     * 内蔵するプロファイルが設定されていない場合に参照される、プロジェクト選択画面表示時の旨のメッセージ
     */
    public static final String BUILTIN_PROFILE_MSG = "RIS_SD_LCD_24";

    /**
     * 認証処理実行時メッセージ
     */
    public static final String AUTH_PROCESSING ="RIS_SD_LCD_5";

    /**
     * 認証情報入力エラー
     */
    public static final String AUTH_REENTER ="RIS_SD_LCD_6";

    /**
     * 認証エラーメッセージ
     */
    public static final String AUTH_ERRCODE ="RIS_SD_LCD_7";

    /**
     * 認証解除処理実行時メッセージ
     */
    public static final String AUTH_OUT_PROCESSING ="ANCOM_BT00790";

    /**
     * 認証解除失敗時
     */
    public static final String AUTH_OUT_FAILED ="RIS_SD_LCD_12";

    /**
     * 認証解除待ち
     */
    public static final String AUTH_OUT_FAILED_WAIT ="RIS_SD_LCD_13";

    /**
     * 認証解除再起動要求
     */
    public static final String AUTH_OUT_FAILED_REBOOT ="RIS_SD_LCD_14";

    /**
     * 認証登録が失敗した場合
     */
    public static final String AUTH_CREG_FAILED ="RIS_SD_LCD_10";

    /**
     * 利用規制警告
     */
    public static final String QUOTA_WARNING ="RIS_SD_LCD_15";

    /**
     * 利用規制警告
     */
    public static final String QUOTA_WARNING2 ="RIS_SD_LCD_16";

    /**
     * 現在ポイント表示
     */
    public static final String QUOTA_POINT ="RIS_SD_LCD_17";

    /**
     * 複合機の使用ができないことを通知するメッセージ
     */
    public static final String QUOTA_RESTRICTION ="RIS_SD_LCD_19";

    /**
     * カラー・コピー処理制限ルール違反 警告
     */
    public static final String QUOTA_RULE_NG_COLORCOPY ="RIS_SD_LCD_20";

    /**
     * カラー・印刷処理制限ルール違反 警告
     */
    public static final String QUOTA_RULE_NG_COLORPRINT ="RIS_SD_LCD_21";

    /**
     * プリンタ・仕様制限ルール(片面)処理制限ルール違反 警告
     */
    public static final String QUOTA_RULE_NG_SIMPLEXPRINT ="RIS_SD_LCD_22";

    /**
     * ユーザの情報タイトル
     */
    public static final String QUOTA_USERINFOTITLE ="RIS_SD_LCD_23";

    /**
     * 残りポイント表示
     */
    public static final String QUOTA_POINT_LOGIN ="RIS_SD_LCD_18";

    /**
     * 本日の利用限度
     */
    public static final String QUOTA_POINT_LIMIT ="RIS_SD_LCD_18_2";

    /**
     * ユーザ名
     */
    public static final String QUOTA_USERNAME = "SDiP_LCD_B9";

    /**
     * 利用EcoPrint種別のリソースID
     */
    public static final String ESA_NAME_XGSD = "RIS_ESA_XGSD";

    /**
     * 利用EcoPrint種別のリソースID
     */
    public static final String ESA_NAME_MCAP = "RIS_ESA_MCAP";

    /**
     * 利用EcoPrint種別のリソースID
     */
    public static final String ESA_NAME_ICELAND = "RIS_ESA_ICELAND";

    /**
     * 利用EcoPrint種別のリソースID
     */
    public static final String ESA_NAME_FLEX = "RIS_ESA_FLEX";

    /**
     * 標準機能種別のリソースID
     */
    public static final String STDA_NAME_COPY = "RIS_STDA_COPY";

    /**
     * 標準機能種別のリソースID
     */
    public static final String STDA_NAME_DOCUMENTSERVER = "RIS_STDA_DOCUMENTSERVER";

    /**
     * 標準機能種別のリソースID
     */
    public static final String STDA_NAME_FACSIMILE = "RIS_STDA_FACSIMILE";

    /**
     * 標準機能種別のリソースID
     */
    public static final String STDA_NAME_PRINTER = "RIS_STDA_PRINTER";

    /**
     * 標準機能種別のリソースID
     */
    public static final String STDA_NAME_SCANNER = "RIS_STDA_SCANNER";

    /**
     * プロジェクト起動時のエラー
     */
    public static final String ERROR_LAUNCH_PROJECT = "RIS_SD_LCD_27";

    /**
     * パスワード確認メッセージ
     */
    public static final String PWDCONFIRM_MSG = "RIS_SD_LCD_25";

    /**
     * SKB初期指示テキスト
     */
    public static final String PWDCONFIRM_SKB_PWD = "SDiP_LCD_B10";

    /**
     * 入力完了
     */
    public static final String PWDCONFIRM_BTN_ENTER = "RIS_SD_LCD_26";

    /**
     * pin登録エラーメッセージ
     */
    public static final String PIN_REGIST_FAILED = "RIS_SD_LCD_E_1204_A1001001";

    /**
     * pin未登録
     */
    public static final String PIN_UNDEFINED = "RIS_SD_LCD_1204_3";

    //PreviewAutocloseProcess
    /**
     * 未定複写処理中にPreview画面の連携が解除された場合のpopupコンテントメッセージ
     */
    public static final String PREVIEW_AUTOCLOSE_PROCESS = "SDiP_Admin_02566";

    /**
     * サーバから削除されたものに対するpopup→OK/Cancelボタンの後、選択された場合の処理(cancel)
     */
    public static final String PREVIEW_AUTOCLOSE_CANCEL = "SDiP_Admin_02567";

    /**
     * IDm未登録メッセージ
     */
    public static final String SECPIN_NOT_REG = "SDiP_LCD_B578";
    /**
     * IceLand登録failed
     */
    public static final String ERROR_REG_LANGUAGE = "RIS_SD_LCD_E_A1000190C";

}
