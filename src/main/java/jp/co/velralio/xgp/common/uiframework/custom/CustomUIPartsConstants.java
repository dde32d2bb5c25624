package jp.co.velralio.xgp.common.uiframework.custom;

/**
 * カスタムUIパーツに使用する定数値を定義するクラスです。
 * 定数値の他にSEARCH_LABELなどのラベルのリソースIDも定数として定義されています。
 */
public class CustomUIPartsConstants {

    /** TO宛先マーク */
    public static final String TO_MARK = "To";

    /** CC宛先マーク */
    public static final String CC_MARK = "Cc";

    /** BCC宛先マーク */
    public static final String BCC_MARK = "Bcc";

    /** 返信先マーク */
    public static final String REPLY_TO_MARK = "ReplyTo";

    /** : */
    public static final String COLON = ":";

    /** ; */
    public static final String SEMICOLON = ";";

    /** > */
    public static final String GREATER_THAN = ">";

    /** < */
    public static final String LESS_THAN = "<";

    /** , */
    public static final String COMMA = ",";

    // テーブル項目：表示名
    public static final String ITEM_LABEL = "label";

    // テーブル項目：返却値
    public static final String ITEM_VALUE = "value";

    // 入力チェックルール
    public static final String VALIDATION_RULE = "validationRule";

    // 表示モード
    public static final String DISPLAY_MODE = "displayMode";

    /** 最大文字数超過時のメッセージID */
    public static final String INVALID_INPUT_MAX_LENGTH = "SDiP_LCD_B366";

    /** メールアドレス不正時のメッセージID */
    public static final String INVALID_EMIAL_ENTRY = "SDiP_LCD_B103";

    /** 入力不一致時のメッセージID */
    public static final String INVALID_MATCH_ENTRY = "SDiP_LCD_B378";

    /** 部品種別 */
    public static final String TYPE = "type";

    /** 部品固有のID */
    public static final String ID = "id";

    /** 部品の矩形を表す属性。 */
    public static final String RECT = "rect";

    /** 座標指定、矩形の先頭のX座標位置。 */
    public static final String X = "x";

    /** 座標指定、矩形の先頭のY座標位置。 */
    public static final String Y = "y";

    /** 座標指定、矩形の横幅。 */
    public static final String WIDTH = "width";

    /** 座標指定、矩形の縦幅。 */
    public static final String HEIGHT = "height";

    /** 有効かどうかを表す属性 */
    public static final String ENABLED = "enabled";

    /** 表示するかどうかを表す属性 */
    public static final String VISIBLE = "visible";

    /** 操作時に必須かどうかを表す属性 */
    public static final String REQUIRED = "required";

    /** 検索を許可するかどうかを表す属性 */
    public static final String ALLOW_SEARCH = "allowSearch";

    /** 手動入力を許可するかどうかを表す属性 */
    public static final String MANUAL_ENTRY = "manualEntry";

    /** 複数選択を許可するかどうかを表す属性 */
    public static final String ALLOW_MULTIPLE_SELECTION = "allowMultipleSelection";

    /** リストに一覧表示させる要素数 */
    public static final String VIEWABLE_ITEM_NUM = "viewableItemNum";

    /** スクロール時に移動するアイテムの数 */
    public static final String SCROLL_ITEM_NUM = "scrollItemNum";

    /** TOの使用有無を表す属性 */
    public static final String SHOW_TO = "showTo";

    /** CCの使用有無を表す属性 */
    public static final String SHOW_CC = "showCc";

    /** BCCの使用有無を表す属性 */
    public static final String SHOW_BCC = "showBcc";

    /** 返信先の使用有無を表す属性 */
    public static final String SHOW_REPLY_TO = "showReplyTo";

    /** デフォルトのドメイン */
    public static final String DEFAULT_DOMAIN = "defaultDomain";

    /** キーボードの言語 */
    public static final String KEYBOARD_LANGUAGE = "keyboardLanguage";

    /** 文字サイズ */
    public static final String FONT_SIZE = "fontSize";

    /** リスト上に表示する属性名 */
    public static final String DISPLAYING_ATTRIBUTE = "displayingAttribute";

    /** 選択候補アイテムの種類 （選択肢リスト、ツリー） */
    public static final String SELECTABLE_ITEM_TYPE = "selectableItemType";

    /** 選択一覧アイテム   */
    public static final String CANDIDATE_ADDR = "candidates";

    /** 選択種別（チェックボックス、ラジオボタン…） */
    public static final String SELECT_CATEGORY = "selectionCategory";

    /** 選択・入力が必須となる条件のルール */
    public static final String REQUIRED_RULE = "requiredRule";

    /** 値 */
    public static final String VALUE = "value";

    /** 表示名 */
    public static final String LABEL = "label";

    /** 表示名 */
    public static final String SEARCHED_TITLE = "title";

    /** 部品値   */
    public static final String SEARCHED_VALUE = "value";

    /** 表示名 */
    public static final String FOLDER_ITEM_LABEL = "label";

    /** 部品値 */
    public static final String FOLDER_ITEM_VALUE = "value";

    /** isLeaf */
    public static final String FOLDER_ITEM_ISLEAF = "isLeaf";

    /** id */
    public static final String FOLDER_ITEM_ID = "id";

    /** 選択一覧アイテム   */
    public static final String CANDIDATE_FOLDER = "candidates";

    /** Treeを表すMARK   */
    public static final String MARK_TREE = "Tree";

    /** ScrollListを表すMARK   */
    public static final String MARK_SCROLLLIST = "ScrollList";

    /** 該当なしを表すMARK */
    public static final String MARK_NONE = "none";

    /** テーブルの区切り文字 */
    public static final String TABLE_SPLIT = "\n";

    /** 総ページ数を表す文字列 */
    public static final String TOTALPAGE = "totalPage";

    /** 現在ページ数を表す文字列 */
    public static final String CURRENTPAGE = "currentPage";

    /** 次ページを表す文字列 */
    public static final String NEXTPAGE = "nextPage";

    /** 検索ラベルのキー */
    public static final String SEARCH_LABEL = "searchLabel";

    /** 選択一覧ラベルのキー */
    public static final String SELECTED_LIST_LABEL = "selectedListLabel";

    /** 手動入力ラベルのキー */
    public static final String MANUAL_ENTRY_LABEL = "manualEntryLabel";

    /** 全解除ラベルのキー */
    public static final String RESET_ALL_LABEL = "resetAllLabel";

    /** ルートラベルのキー */
    public static final String ROOT_LABEL = "rootLabel";

    /** ツリー表示ラベルのキー */
    public static final String VIEW_FOLDERS_LABEL = "treeViewLabel";

    /** 選択済みラベルのキー */
    public static final String SELECTED_LABEL = "selectedLabel";

    /** 「メール」の選択種別 */
    public static final String SELECTED_EMAIL = "Email";

    /** 「フォルダ」の選択種別 */
    public static final String SELECTED_FOLDER = "Folder";

    /** 「TO」ラベルのキー */
    public static final String DEST_TO_LABEL = "toLabel";

    /** 「CC」ラベルのキー */
    public static final String DEST_CC_LABEL = "ccLabel";

    /** 「BCC」ラベルのキー */
    public static final String DEST_BCC_LABEL = "bccLabel";

    /** 「返信先」ラベルのキー */
    public static final String DEST_REPLY_LABEL = "replyToLabel";

    /** 検索結果 */
    public static final String SEARCHRESULT = "searchResult";

    /** 検索条件 */
    public static final String SEARCHCONDITION = "searchCondition";

    /** 選択されたアイテム */
    public static final String SELECTED_ITEMS = "selectedItems";

    /** ノードリスト */
    public static final String NODE_LIST = "nodeList";

    /** 候補アイテム */
    public static final String CANDIDATE_ITEMS = "candidateItems";

    /** 「名前」ラベルのキー */
    public static final String NAME_LABEL = "nameLabel";

    /** 「コード」ラベルのキー */
    public static final String CODE_LABEL = "codeLabel";

    /** 「すべて表示」ラベルのキー */
    public static final String VIEW_ALL_LABEL = "viewAllLabel";

    /** 「最新」ラベルのキー */
    public static final String RECENT_LABEL = "recentLabel";

    /** 「解除」ラベルのキー */
    public static final String RESET_LABEL = "resetLabel";

    /** 選択アイテムの種別を表示するかどうかを表す属性 */
    public static final String DISPLAY_ITEM_CATEGORY = "isDisplaySelectedItemCategory";

    /** 選択アイテムの種別の表示幅を表す属性 */
    public static final String ITEM_CATEGORY_WIDTH = "selectedItemCategoryWidth";

    /** 手動入力の確認を表すキー */
    public static final String CONFIRM_MANUAL_ENTRY = "confirmManualEntry";

    /** ItemValueのkey */
    public static final String ITEM_VALUE_ID = "valueId";

    /** 選択済みラベルのキー */
    public static final String VALUES_SELECTED_LABEL = "selectedLabel";

    /** サマリの表示属性 */
    public static final String DISP_ATTR_OF_SUMMARY = "dispAttrOfSummary";

    /** 選択アイテムの表示属性 */
    public static final String DISP_ATTR_OF_SELECTEDITEMS = "dispAttrOfSelectedItems";

}
