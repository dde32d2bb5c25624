package jp.co.velralio.xgp.common.uiparts4llcd;

/**
 * 本クラスでは、アクションイベントに関する定数を定義します。
 * 具体的にはActionKeyとのマッピング情報を定義します。
 *
 */
public class ActionConstant {

    /** 全アクションキーを意味します。 **/
    public final static int ACTION_KEY_ALL = 10000;
    /** OKキー、Enterキー押下を意味します。 **/
    public final static int ACTION_ON_ENTER = 10001;
    /** Cancelキー押下を意味します。 **/
    public final static int ACTION_ON_CANCEL = 10002;
    /** Checkキー押下を意味します。 **/
    public final static int ACTION_ON_SELECT = 10005;
    /** クリック押下を意味します。 **/
    public final static int ACTION_ON_CLICK = 10006;
    /** ↑キー押下を意味します。 **/
    public final static int ACTION_ON_ITEM_SCROLL_UP = 10007;
    /** ↓キー押下を意味します。 **/
    public final static int ACTION_ON_ITEM_SCROLL_DOWN = 10008;
    /** ←キー押下を意味します。 **/
    public final static int ACTION_ON_LEFT = 10009;
    /** →キー押下を意味します。 **/
    public final static int ACTION_ON_RIGHT = 10010;
    /** #キー押下（プルダウン）を意味します。 **/
    public final static int ACTION_ON_PULL_DOWN = 10011;
    /** 上方向にスクロール操作を意味します。 **/
    public final static int ACTION_ON_PAGE_SCROLL_UP = 10012;
    /** 下方向にスクロール操作を意味します。 **/
    public final static int ACTION_ON_PAGE_SCROLL_DOWN = 10013;
    /** F1キー押下を意味します。 **/
    public final static int ACTION_ON_F1 = 10014;
    /** F2キー押下を意味します。 **/
    public final static int ACTION_ON_F2 = 10015;
    /** F3キー押下を意味します。 **/
    public final static int ACTION_ON_F3 = 10016;
}
