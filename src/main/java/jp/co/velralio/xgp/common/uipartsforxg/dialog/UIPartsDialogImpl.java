/*
 * Wraps one dsdk Dialog. Each constructor creates it with the given parent or the root frame and
 * passes it to setInternalWin; given a Rect or a Size, it also sets the container's rect, working
 * out the top-left from the parent's bounds for a Size. show and showSelf register the dialog with
 * UIPartsSystem before showing it, and dispose, destroy and finalize remove it. The modal
 * attribute is handled here, every other key goes to UIPartsWindowContainerImpl, and the Dialog
 * getters and setters delegate to the wrapped Dialog.
 */
package jp.co.velralio.xgp.common.uipartsforxg.dialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.Dialog;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Point;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.Size;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerImpl;

/**
 * UIParts ダイアログ クラス<br>
 *
 * @see UIPartsDialog
 *
 */
public class UIPartsDialogImpl extends UIPartsWindowContainerImpl
                                                implements UIPartsDialogEx {
    /**
     * モーダルダイアログ設定(boolean)属性名<br>
     * @see jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant#ATTR_MODAL
     */
    public static final String ATTR_MODAL =
            AttributesConstant.ATTR_MODAL;
     
    /**
     * Attribute names reported by getKeyList: the window container keys plus ATTR_MODAL.
     */
    private static final String[] keyList4 = {
        
        UIPartsWindowContainerImpl.ATTR_ID,
        UIPartsWindowContainerImpl.ATTR_APPEARANCE_TYPE,
        UIPartsWindowContainerImpl.ATTR_VISIBLE,
        UIPartsWindowContainerImpl.ATTR_ATTRCOLOR_FG,
        UIPartsWindowContainerImpl.ATTR_ATTRCOLOR_BG,
        UIPartsWindowContainerImpl.ATTR_RECT_X,
        UIPartsWindowContainerImpl.ATTR_RECT_Y,
        UIPartsWindowContainerImpl.ATTR_RECT_W,
        UIPartsWindowContainerImpl.ATTR_RECT_H,
        UIPartsWindowContainerImpl.ATTR_ENABLE,
        UIPartsWindowContainerImpl.ATTR_FONT,
       
        ATTR_MODAL,
    };
    
    /**
     * Assigned only in the constructors, so every delegating method acts on the same Dialog.
     */
    private Dialog dialog = null;
    /**
     * Last top-left worked out by the Size constructors or setDefPos; it stays null for the other
     * constructors.
     */
    private Point position = null;
 
    //Disposeイベント、Destroyイベントにより、UIPartsSystem側でダイアログ管理MAPをクリアさせるための追加
    //ダイアログ管理MAPよダイアログを削除する(再表示まで)
    public void destroy() {
        //デフォルトダイアログセット用
        UIPartsSystem uiparts = UIPartsSystem.getInstance();

        // The dialog leaves UIPartsSystem's dialog map before the superclass tears the window
        // down.
        uiparts.removeDialog(this);

        super.destroy();
    }

    public void dispose() {
        //デフォルトダイアログセット用
        UIPartsSystem uiparts = UIPartsSystem.getInstance();

        uiparts.removeDialog(this);

        super.dispose();
    }

    public void show() {
        //デフォルトダイアログセット用
        UIPartsSystem uiparts = UIPartsSystem.getInstance();

        // Registered in UIPartsSystem's dialog map before it is displayed, so the map already
        // holds it while show runs.
        uiparts.setDialog(this);

        super.show();
    }
    
    public void showSelf() {
        //デフォルトダイアログセット用
        UIPartsSystem uiparts = UIPartsSystem.getInstance();

        // showSelf registers the dialog the same way as show.
        uiparts.setDialog(this);

        super.showSelf();
    }

    
    /**
     * @return サポートする属性名のリスト
     */
    public List getKeyList(){
        // Arrays.asList gives a fixed-size list backed by the shared static array: add or remove
        // throws UnsupportedOperationException, and set would change the list for every instance.
        return Arrays.asList(keyList4);
    }
    
    /**
     * UIPartsDialogImpl生成する。
     * <br>
     * ルートフレームを親としてダイアログを生成する。
     *
     */
    public UIPartsDialogImpl() {
        super();
        UIPartsSystem uiparts = UIPartsSystem.getInstance();
        // The no-argument form parents the dialog on the root frame.
        Window parent = uiparts.getRootFrame();
        dialog = new Dialog(parent);
        // The other constructors call setRect only after this hand-over.
        super.setInternalWin(dialog);
    }

    /**
     * 指定エリアサイズにてエレメントを生成し<br>
     * ダイアログを生成する
     * <br>
     * @param parent 親にあたるWindowクラスのオブジェクト
     */
    public UIPartsDialogImpl(Window parent) {
        super();
        dialog = new Dialog(parent);
        super.setInternalWin(dialog);
    }

    /**
     *(指定エリアサイズにてエレメントを生成し<br>
     * ダイアログを生成する)<br>
     * <br>
     * ダイアログのサイズとしてRectを受け取る。
     * <br>
     * @param parent 親にあたるWindowクラスのオブジェクト
     * @param rect UIPartsRectインスタンス
     */
    public UIPartsDialogImpl(Window parent,Rect rect) {
        // This form is non-modal, whereas the Size form is modal.
        this(parent, false, rect);
    }

   /**
     *(指定エリアサイズにてエレメントを生成し<br>
     * ダイアログを生成する)<br>
     * <br>
     * ダイアログのサイズとしてRectを受け取る。<br>
     * <br>
     * @param parent 親にあたるWindowクラスのオブジェクト
     * @param modal モダールダイアログを指定
     * @param rect UIPartsRectインスタンス
     */
    public UIPartsDialogImpl(Window parent,
                             boolean modal,
                             Rect rect) {
        super();
        dialog = new Dialog(parent, modal);
        super.setInternalWin(dialog);
        // ウィンドウコンテナのRect設定
        setRect(new Rect(rect.getX(),rect.getY(),rect.getWidth(),rect.getHeight()));
    }

    /**
     *(指定エリアサイズにてエレメントを生成し<br>
     * ダイアログを生成する)<br>
     * <br>
     * ダイアログのサイズとしてSizeを受け取り<br>
     * 親ダイアログの中央位置に表示する。<br>
     * モーダルダイアログとして
     * <br>
     * @param parent 親にあたるWindowクラスのオブジェクト
     * @param size ダイアログ枠のサイズ(UIPartsSize)
     */
    public UIPartsDialogImpl(Window parent,Size size) {
        // Defaults to a modal dialog centred on the parent.
        this(parent, true, size);
    }

   /**
     * (指定エリアサイズにてエレメントを生成し<br>
     * ダイアログを生成する)<br>
     * <br>
     * ダイアログのサイズとしてSizeを受け取り<br>
     * 親ダイアログの中央位置に表示する。<br>
     * <br>
     * @param parent 親にあたるWindowクラスのオブジェクト
     * @param modal モダールダイアログを指定
     * @param size ダイアログ枠のサイズ(UIPartsSize)
     */
    public UIPartsDialogImpl(Window parent,
            boolean modal,
            Size size) {
        super();
        dialog = new Dialog(parent, modal);
        super.setInternalWin(dialog);

        // 親ダイアログの中央位置に表示する
        position = getCenter(parent,size);
        // ウィンドウコンテナのRect設定
        setRect(new Rect(position.getX(),position.getY(),size.getWidth(),size.getHeight()));
    }
    
    /**
     * 親ウィンドウの中央に配置する座標をDialogサイズにより計算
     * @param parent 親にあたるWindowクラスのオブジェクト
     * @param size ダイアログ枠のサイズ
     * @return 座標(各値は1以上)
     */
    public Point getCenter(Window parent,Size size) {
        // Works on half sizes with integer division, so odd sizes round down. With parent x=0 and
        // width 1280 and a dialog width of 615, x is 0 + (640 - 307) = 333.
        int parentWinW = ((Component) parent).getWidth() / 2;
        int parentWinH = ((Component) parent).getHeight() / 2;

        int dialogWinW = size.getWidth() / 2;
        int dialogWinH
                = size.getHeight() / 2;

        int posx
                = ((Component) parent).getX() + (parentWinW - dialogWinW);
        int posy
                = ((Component) parent).getY() + (parentWinH - dialogWinH);
        
        // A dialog larger than the parent starts left of or above it: parent x=100 and width 400
        // with dialog width 615 give 100 - (307 - 200) = -7.
        if (parentWinW < dialogWinW) {
            posx
                    = ((Component) parent).getX() - (dialogWinW - parentWinW);
        }
        if (parentWinH < dialogWinH) {
            posy
                    = ((Component) parent).getY() - (dialogWinH - parentWinH);
        }
        
        // Each coordinate is raised to at least 1, so the -7 above becomes 1.
        return new Point(Math.max(1, posx), Math.max(1, posy));
    }

    /**
     * 生成時の位置を設定するコンストラクタ<br>
     * @param parent 親にあたるWindowクラスのオブジェクト
     * @param modal モダールダイアログを指定
     * @param size ダイアログ枠のサイズ
     * @param axis 座標位置番号<br>
                   定数定義【LEFT_TOP,RIGHT_TOP,CENTER,LEFT_BOTTOM,RIGHT_BOTTOM】
     */
    public UIPartsDialogImpl(Window parent,
                             boolean modal,
                             Size size,
                             int axis) {
        super();
        dialog = new Dialog(parent, modal);
        super.setInternalWin(dialog);

        // ダイアログ位置設定
        position = null; //座標位置null化

        // Unknown axis values fall back to centring, so position is always set before setRect uses
        // it.
        switch (axis) {
            case DialogConsts.LEFT_TOP:
                position = getLeftTop(parent, size);
                break;

            case DialogConsts.RIGHT_TOP:
                position = getRightTop(parent, size);
                break;

            case DialogConsts.CENTER:
                position = getCenter(parent, size);
                break;

            case DialogConsts.LEFT_BOTTOM:
                position = getLeftBottom(parent, size);
                break;

            case DialogConsts.RIGHT_BOTTOM:
                position = getRightBottom(parent, size);
                break;

            default:
                position = getCenter(parent, size);
        }
        // ウィンドウコンテナのRect設定
        setRect(new Rect(position.getX(),position.getY(),size.getWidth(),size.getHeight()));
    }

    /**
     * ダイアログの生成後の座標位置を設定する。<br>
     * @param parent 親にあたるWindowクラスのオブジェクト
     * @param size ダイアログ枠のサイズ
     * @param axis 座標位置番号<br>
                   定数定義【LEFT_TOP,RIGHT_TOP,CENTER,LEFT_BOTTOM,RIGHT_BOTTOM】
     */
    public void setDefPos(Window parent,Size size,int axis) {
        //座標位置null化
        position = null;

        // Places an existing dialog the same way as the axis constructor; only the rect changes,
        // while the modal flag and the wrapped Dialog stay as they are.
        switch (axis) {
            case DialogConsts.LEFT_TOP:
                position = getLeftTop(parent, size);
                break;

            case DialogConsts.RIGHT_TOP:
                position = getRightTop(parent, size);
                break;

            case DialogConsts.CENTER:
                position = getCenter(parent, size);
                break;

            case DialogConsts.LEFT_BOTTOM:
                position = getLeftBottom(parent, size);
                break;

            case DialogConsts.RIGHT_BOTTOM:
                position = getRightBottom(parent, size);
                break;

            default:
                position = getCenter(parent, size);
        }
        // ウィンドウコンテナのRect設定
        setRect(new Rect(position.getX(),position.getY(),size.getWidth(),size.getHeight()));

    }

    /**
     * 座標位置(LEFT_TOP)取得
     * @param parent 親にあたるWindowクラスのオブジェクト
     * @param size UIPartsSizeインスタンス
     * @return UIPartsPoint
     */
    protected final Point getLeftTop(Window parent,Size size) {
        // The result depends only on the parent's position: one pixel in from its top-left corner,
        // with no clamping.
        int posx = ((Component) parent).getX() + 1;
        int posy = ((Component) parent).getY() + 1;

        return new Point(posx, posy);
    }

    /**
     * 座標位置(RIGHT_TOP)取得
     * @param parent 親にあたるWindowクラスのオブジェクト
     * @param size UIPartsSizeインスタンス
     * @return UIPartsPoint
     */
    protected final Point getRightTop(Window parent,Size size) {
        int parentWinW = ((Component) parent).getWidth();
        int dialogWinW = size.getWidth();

        int posx = 0;
        int posy = 0;

        // Right edge one pixel inside the parent's: parent x=0 and width 1280 with dialog width
        // 615 give 0 + 1280 - 1 - 615 = 664.
        posx = ((Component) parent).getX() +
               (parentWinW - 1 - dialogWinW);

        if (parentWinW < dialogWinW) {
            posx = ((Component) parent).getX() - (dialogWinW - parentWinW);
        }

        posy = ((Component) parent).getY() + 1;
        
        // Only x is clamped to at least 1; y is the parent's y plus 1.
        return new Point(Math.max(1, posx), posy);
        
    }

    /**
     * 座標位置(LEFT_BOTTOM)取得
     * @param parent 親にあたるWindowクラスのオブジェクト
     * @param size UIPartsSizeインスタンス
     * @return UIPartsPoint
     */
    protected final Point getLeftBottom(Window parent,Size size) {
        int parentWinH = ((Component) parent).getHeight();
        int dialogWinH = size.getHeight();

        int posx = 0;
        int posy = 0;

        posx = ((Component) parent).getX() + 1;
        // Bottom edge one pixel inside the parent's: parent y=0 and height 720 with dialog height
        // 335 give 720 - 1 - 335 = 384.
        posy = ((Component) parent).getY() + (parentWinH - 1 - dialogWinH);

        if (parentWinH < dialogWinH) {
            posy = ((Component) parent).getY() - (dialogWinH - parentWinH);
        }
        
        // Only y is clamped; x is the parent's x plus 1.
        return new Point(posx, Math.max(1, posy));
    }

    /**
     * 座標位置(RIGHT_BOTTOM)取得
     * @param parent 親にあたるWindowクラスのオブジェクト
     * @param size UIPartsSizeインスタンス
     * @return UIPartsPoint
     */
    protected final Point getRightBottom(Window parent,Size size) {
        int parentWinW = ((Component) parent).getWidth();
        int parentWinH = ((Component) parent).getHeight();
        int dialogWinW = size.getWidth();
        int dialogWinH = size.getHeight();

        int posx = 0;
        int posy = 0;

        // Combines the right and bottom rules; with the sizes above the point is (664, 384).
        posx = ((Component) parent).getX() +
               (parentWinW - 1 - dialogWinW);
        posy = ((Component) parent).getY() +
               (parentWinH - 1 - dialogWinH);

        if (parentWinW < dialogWinW) {
            posx = ((Component) parent).getX() - (dialogWinW - parentWinW);
        }

        if (parentWinH < dialogWinH) {
            posy = ((Component) parent).getY() - (dialogWinH - parentWinH);
        }
        
        return new Point(Math.max(1, posx), Math.max(1, posy));
    }
    
    // Dialog getAppearance()実装
    public Window.Appearance getAppearance() {
        return ((Window) this.dialog).getAppearance();
    }
    
    
    // Dialog.getAttributeColor()実装
    public UIPartsAttributeColor getUIPartsAttributeColor() {
        // Only DSDKVERSION 2 yields a wrapper around the Dialog's attribute colour; version 1 and
        // any other value give null, so callers must allow for null.
        if(UIPartsSystem.getInstance().DSDKVERSION == 1) {
            return null;
        } else if(UIPartsSystem.getInstance().DSDKVERSION == 2) {
            UIPartsAttributeColor attributecolor
                = new UIPartsAttributeColor(((Component) this.dialog).getAttributeColor());
            return attributecolor;
        } else {
            return null;
        }
    }
    
    /**
     *
     * ダイアログ(内部Dialog)がモーダルかを取得します
     *
     */
    public boolean isModal() {
        return this.dialog.isModal();
    }


    // Dialog.setAppearance()実装
    public void setAppearance(Window.Appearance appearance) {
        ((Window) this.dialog).setAppearance(appearance);
    }

    /**
     *
     * ダイアログ(内部Dialog)のモーダルを設定します(デフォルトはtrue)<br>
     *
     */
    public void setModal(boolean modal) {
        this.dialog.setModal(modal);
    }

    // Dialog.setAttributeColor()実装
    public void setUIPartsAttributeColor(UIPartsAttributeColor attractivecolor) {
        // Applied only when DSDKVERSION is 2; otherwise the call has no effect.
        if(UIPartsSystem.getInstance().DSDKVERSION == 1) {
            // 何もしない
        } else if(UIPartsSystem.getInstance().DSDKVERSION == 2) {
            ((Component) this.dialog).setAttributeColor(attractivecolor.getAttributeColorObj());
        }
    }
    
    /*ダイアログ作成*/
    public void create(Window parent) {
    }
    
    /**
     * 内部で管理しているDsdkInstanceのGetter<br>
     * <br>
     * @return Dialog インスタンス
     *
     */
    public Dialog getDlg() {
        // Returns the wrapped instance itself, not a copy.
        return this.dialog;
    }
    
    /**
     * 属性を設定する.
     * モーダル設定以外の属性はUIPartsWindowContainerImplで処理する。
     * @param attrs 属性名と属性値のマップ
     * @throws UIPartsException 属性の設定に失敗した場合
     */
    public void setAttributes(final Map attrs)
                                                throws UIPartsException {
        // The modal key is removed from the map returned by PartsUtil.trimAttributeMap, so the
        // superclass does not receive it.
        final Map attributes = PartsUtil.trimAttributeMap(attrs);
        // モーダルダイアログ設定 : boolean "true" or "false"
        if(attributes.containsKey(ATTR_MODAL)) {
            // new Boolean(String) is true only for "true" in any letter case; any other value,
            // null included, turns modality off.
            setModal(new Boolean((String)attributes.get(ATTR_MODAL)));
            attributes.remove(ATTR_MODAL);
        }
        super.setAttributes(attributes);
    }

    /**
     * サポートする属性名の属性値取得.
     * @return String 属性値
     * @param keyName 属性名
     */
    public String getAttribute(final String keyName) {
        // モーダルダイアログ設定 : "true" or "false"
        if(keyName.equals(ATTR_MODAL)) {
            // Answers with the same "true" or "false" strings that setAttributes accepts.
            return (isModal() ? "true" : "false");
        }
        else if(keyName.equals(ATTR_APPEARANCE_TYPE)) {
            // 処理なし
        }
        // ATTR_APPEARANCE_TYPE and every other key are answered by the superclass.
        return super.getAttribute(keyName);
    }
    
    /**
     * When the dialog is finalized by the garbage collector, it is removed from UIPartsSystem's
     * dialog map before the superclass finalizer runs.
     */
    protected void finalize() throws Throwable {
        //デフォルトダイアログセット用
        UIPartsSystem uiparts = UIPartsSystem.getInstance();

        // DialogがGCされる段階により、ダイアログ管理MAPよダイアログを削除する
        uiparts.removeDialog(this);
        
        super.finalize();
    }

    public void forceCloseDialog() {
        // dispose and destroy each call removeDialog, so a forced close removes the dialog from
        // the map twice; UIPartsComboBoxDialog replaces this path with its listener when one is
        // set.
        this.dispose();
        this.destroy();
    }
}
