/*
 * Shows one BMP image icon inside a parent part's window; every path, whatever its extension,
 * becomes a UIPartsBMPIcon. Position and visibility set while no icon exists, or after the icon is
 * replaced, are held in rect and visible with the dirty flag raised. create, reached from repaint,
 * replays them onto the icon. The window and the absolute drawing point are found through the
 * parent given to setParentUIParts, so without a parent repaint draws nothing. setAttributes
 * handles the path and the four rectangle keys and passes all other keys, visibility among them,
 * to the superclass.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.ImageIconAppendException;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Point;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsBMPIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImage;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsVirtualWindow;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerEx;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerImpl;

/**
 * アイコンを表す部品のクラス
 */
public class UIPartsImageImpl_V4 extends UIPartsImpl  
                                         implements InternalComponentList {

    /** アイコンのパス */
    public static final String ATTR_PATH = AttributesConstant.ATTR_ATTRICON;
    /** 領域 高さ */
    public static final String ATTR_RECT_H = AttributesConstant.ATTR_RECT_H;
    /** 領域 幅 */
    public static final String ATTR_RECT_W = AttributesConstant.ATTR_RECT_W;
    /** 領域 X座標 */
    public static final String ATTR_RECT_X = AttributesConstant.ATTR_RECT_X;
    /** 領域 Y座標 */
    public static final String ATTR_RECT_Y = AttributesConstant.ATTR_RECT_Y;
    
    /**  属性キーのリスト */
    private static final String[] attributeKeys = {
        ATTR_ID
        ,ATTR_RECT_X
        ,ATTR_RECT_Y
        ,ATTR_RECT_W
        ,ATTR_RECT_H
        ,ATTR_PATH};

    /** アイコンをオペレートするインスタンス */
    private UIPartsImage icon;
    
    /**
     * 属性キーの一覧を返す
     * @return 属性キーの一覧
     */
    public List getKeyList() {
        // Fixed-size view over the shared static array, so add and remove throw
        // UnsupportedOperationException.
        return Arrays.asList(attributeKeys);
    }

    /** アイコンのパス */
    private String path;
    /** 表示フラグ */
    private boolean visible = true;
    /** 座標、幅、高さを保持 */
    private Rect rect;
    /** セットするパラメータ */
    private String value;
    /** 属性のセットを行ったかのフラグ */
    private boolean dirty;
    /** 親パーツ */
    private UIParts parentParts;

    /**
     * コンストラクタ
     */
    public UIPartsImageImpl_V4(){
        // Until setAttributes supplies a path there is no icon, so setRect and setVisible only
        // store their values and raise dirty.
        super();
    }
    
    /**
     * コンストラクタ
     * @param path アイコンのパス
     * @throws UIPartsException アイコンの作成に失敗した場合
     */
    public UIPartsImageImpl_V4(String path) throws UIPartsException{
        
        //Create icon
        this.icon = createIcon(path);
        
    }
    
    /**
     * アイコンの作成
     * @param path アイコンのパス
     * @return 作成したアイコン
     * @throws UIPartsException 作成に失敗した場合
     */
    private UIPartsImage createIcon(String path) throws UIPartsException{
        
        // The path field is set on every call; later paths also replace the existing icon.
        if (this.path == null) {
            // No path is stored yet, so there is no earlier icon to tear down.
            this.path = path;
        }
        else {
            this.path = path;
            if (icon != null) {
                // The old icon is detached before the new one replaces it, and dirty makes the
                // next create reapply rect and visibility. destroy does nothing without a window,
                // in which case the old icon is just dropped when the caller overwrites the field.
                this.destroy();
                this.dirty = true;
            }
        }
        
        // The extension is not inspected, so "a.jpg" is also loaded as a BMP icon. If construction
        // throws, the path field already holds the new path, while icon keeps its previous value,
        // or is null if destroy ran.
        try {

            return new UIPartsBMPIcon(path);
            
        }
        catch (ImageIconAppendException e) {
            // ImageIconAppendException is caught ahead of the general Exception so that it gets
            // its own type, FAIL_CREATE_ICON_BY_TYPE_J. Any other exception becomes
            // FAIL_CREATE_ICON, with the cause attached in both cases.
            throw new UIPartsException(UIPartsExceptionType.FAIL_CREATE_ICON_BY_TYPE_J, e, "jp.co.velralio.dsdk.panel.ImageIconAppendException");
        }
        catch (Exception e) {
            throw new UIPartsException(UIPartsExceptionType.FAIL_CREATE_ICON, e, "It fails by factors other than ImageIconAppendException");
        }
    }
    
    /**
     * 部品を削除する
     */
    public void destroy() {
        
        // Without a window nothing is removed and icon is kept.
        if (getWindow() == null) {
        }
        else {
            
            if (icon == null) {
                return;
            }
            // Removing the icon and clearing the field makes repaint return early and makes
            // setRect and setVisible store values instead.
            if (icon instanceof UIPartsBMPIcon) {
                //アイコンを削除
                ((UIPartsBMPIcon) icon).removeIcon( getWindow() );
                icon = null;
            }
        }
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#getActionListener(java.lang.String)
     */
    public UIPartsActionListener getActionListener(String key) {
        
        // Listener methods and sendEvent are empty, so no listener is ever returned.
        return null;
    }
    
    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#getAttribute(java.lang.String)
     */
    public String getAttribute(String key){
        
        // 拡張属性のCHECK
        if (key.equals(ATTR_PATH)) { 
            // key must be non-null. Returns the last path given to createIcon, or null before any
            // call.
            return path;
        }
        else if (key.equals(ATTR_RECT_X)) {
            // These values come from getRect, so without an icon they read the stored rect, which
            // is null until setRect has been called.
            return String.valueOf(getRect().getX());
        }
        else if (key.equals(ATTR_RECT_Y)) {
            return String.valueOf(getRect().getY());
        }
        else if (key.equals(ATTR_RECT_W)) {
            return String.valueOf(getRect().getWidth());
        }
        else if (key.equals(ATTR_RECT_H)) {
            return String.valueOf(getRect().getHeight());
        }
        else {
            // Visibility is not answered here; it goes to the superclass along with all other
            // keys.
            return super.getAttribute(key);
        }
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#getFont()
     */
    public Font getFont() {
        
        return null;
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#getValue()
     */
    public String getValue() {

        // Only stored by setValue; not used for drawing.
        return value;
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#isEnabled()
     */
    public boolean isEnabled() {
        
        // setEnabled and setReverse do nothing, so these states stay false.
        return false;
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#isReverse()
     */
    public boolean isReverse() {

        return false;
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#isVisible()
     */
    public boolean isVisible() {
        return visible;
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#removeActionListener(java.lang.String)
     */
    public void removeActionListener(String key) {
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#repaint()
     */
    public void repaint() {
        
        // There is nothing to draw with no icon yet or after destroy.
        if (icon == null) {
            return;
        }
        // Pending rect and visibility are replayed before painting.
        if (dirty) {
            create();
        }
        // The icon is drawn only when visible and attached to a window: it is removed first, then
        // painted at its absolute point. The window is repainted only in immediate-paint mode.
        if (icon instanceof UIPartsBMPIcon) {
            //表示領域削除
            if (visible && getWindow() != null) {
                ((UIPartsBMPIcon) icon).removeIcon( getWindow() );
                ((UIPartsBMPIcon) icon).paintIcon( getWindow(), getAbsPoint().getX(), getAbsPoint().getY() );
                if (UIPartsSystem.getInstance().isImmediatePaint()) {
                    getWindow().repaint();
                }
            }
        }
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#sendEvent(java.lang.String)
     */
    public void sendEvent(String key) {
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#setActionListener(java.lang.String, jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener)
     */
    public void setActionListener(String key, UIPartsActionListener listener) {
    }

    /**
     * アクションのキーの一覧を返す
     * @return アクションのキーの一覧
     */
    public String[] getActionKeys() {
        // Returns null rather than an empty array.
        return null;
    }
    
    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#setAttributes(java.util.Map)
     */
    public void setAttributes(Map attr) throws UIPartsException {
        
        //Trim map
        attr = PartsUtil.trimAttributeMap(attr);
        
        // The path is handled first so that the rectangle applies to the new icon. Consumed keys
        // are removed so that super.setAttributes does not see them again. A later rectangle error
        // leaves this new icon in place.
        if ( attr.containsKey( ATTR_PATH )) {
            
            //再設定
            this.icon = createIcon((String)attr.get( ATTR_PATH ));
            attr.remove(ATTR_PATH);
        }
        // 座標
        if ( attr.containsKey( UIPartsComponentListImpl.ATTR_RECT_X )
                && attr.containsKey( UIPartsComponentListImpl.ATTR_RECT_Y )
                && attr.containsKey( UIPartsComponentListImpl.ATTR_RECT_W )
                && attr.containsKey( UIPartsComponentListImpl.ATTR_RECT_H )) {

            // Applied only when all four rectangle keys are present; a partial set passes through
            // untouched.
            int x = 0;
            int y = 0;
            int w = 0;
            int h = 0;
            
            // Parsed one at a time so that the BAD_PARAMETER message names the failing key; a null
            // value also throws NumberFormatException. If w is "abc", x and y are parsed but
            // setRect never runs, so the previous rect stays.
            try {
                x = Integer.parseInt( (String) attr.get( UIPartsImageImpl_V4.ATTR_RECT_X ) );
            } catch (NumberFormatException e) {
                throw new UIPartsException(
                        UIPartsExceptionType.BAD_PARAMETER
                        ,e
                        ,"ATTR_RECT_X is wrong."
                );
            }
            
            try {
                y = Integer.parseInt( (String) attr.get( UIPartsImageImpl_V4.ATTR_RECT_Y ) );
            } catch (NumberFormatException e) {
                throw new UIPartsException(
                        UIPartsExceptionType.BAD_PARAMETER
                        ,e
                        ,"ATTR_RECT_Y is wrong."
                );
            }
            try {
                w = Integer.parseInt( (String) attr.get( UIPartsImageImpl_V4.ATTR_RECT_W ) );
            } catch (NumberFormatException e) {
                throw new UIPartsException(
                        UIPartsExceptionType.BAD_PARAMETER
                        ,e
                        ,"ATTR_RECT_W is wrong."
                );
            }
            try {
                h = Integer.parseInt( (String) attr.get( UIPartsImageImpl_V4.ATTR_RECT_H ) );
            } catch (NumberFormatException e) {
                throw new UIPartsException(
                        UIPartsExceptionType.BAD_PARAMETER
                        ,e
                        ,"ATTR_RECT_H is wrong."
                );
            }
            
            // Moves the icon now, or stores the rect as pending when there is no icon.
            setRect( new Rect( x, y, w, h ) );
            
            attr.remove(UIPartsImageImpl_V4.ATTR_RECT_X);
            attr.remove(UIPartsImageImpl_V4.ATTR_RECT_Y);
            attr.remove(UIPartsImageImpl_V4.ATTR_RECT_W);
            attr.remove(UIPartsImageImpl_V4.ATTR_RECT_H);
        }
        // Remaining keys are passed to UIPartsImpl.
        super.setAttributes(attr);
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#setEnabled(boolean)
     */
    public void setEnabled(boolean param){
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#setFont(jp.co.velralio.dsdk.panel.Font)
     */
    public void setFont(Font font) {
        
        //フォントは設定できないので何もせず正常終了する
        
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#setRect(jp.co.velralio.xgp.common.uipartsforxg.Rect)
     */
    public void setRect(Rect rect) {
        
        // With no icon, the rect is kept and dirty is raised so that create applies it.
        if (icon == null) {
            //保持して後で設定
            this.rect = rect;
            dirty = true;
            return;
        }

        // Only x and y go to the icon; width and height are kept in the stored rect, but getRect
        // reports the icon's own size. For example, setRect(5, 5, 100, 100) on an icon 16 wide and
        // 16 high reads back as (5, 5, 16, 16).
        this.rect = rect;
        icon.setX(rect.getX());
        icon.setY(rect.getY());
    }
    
    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#getRect()
     */
    public Rect getRect() {
        
        // Before an icon exists, the stored rect is returned directly, so the result is null until
        // setRect has been called.
        if (icon == null) {
            return rect;
        }
        // A new Rect is built from the live icon values on each call.
        return new Rect( icon.getX(), icon.getY(), icon.getWidth(), icon.getHeight());
    }
    
    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#setReverse(boolean)
     */
    public void setReverse(boolean param){
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#setValue(java.lang.String)
     */
    public void setValue(String value) {
        this.value = value;
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#setVisible(boolean)
     * @param visible 表示するか否か(アイコンが未作成の場合は保持して後で設定する)
     */
    public void setVisible(boolean visible) {
        
        // Stored first so that create can replay it.
        this.visible = visible;
        
        // With no icon, the value is kept for later and dirty is raised.
        if (icon == null){
            dirty = true;
            return;
        }
        // With a window, showing the icon removes and then redraws it at its absolute point, and
        // hiding it just removes it. With no window only the flag changes, and repaint draws it
        // once a window is reachable.
        if (icon instanceof UIPartsBMPIcon) {
            //表示領域
            if(getWindow() != null) {
                if(visible) {
                    ((UIPartsBMPIcon) icon).removeIcon( getWindow() );
                    ((UIPartsBMPIcon) icon).paintIcon( getWindow(), getAbsPoint().getX(), getAbsPoint().getY() );
                } else {
                    ((UIPartsBMPIcon) icon).removeIcon( getWindow() );
                }
            }
        }
    }
    
    /**
     * 保持していた座標と表示の設定をアイコンに反映する。
     */
    public void create() {
        
        // Without an icon the replay waits, with dirty kept raised.
        if (icon == null) {
            this.dirty = true;
            return;
        }
        // Now that icon exists, setRect moves it and setVisible draws or removes it when a window
        // is reachable.
        if(this.dirty) {
            //座標とVisibleの設定をしなおし
            if(this.rect != null) {
                setRect(this.rect);
            }
            setVisible(this.visible);
        }       
        
        // Cleared so that repaint replays only after a new change.
        this.dirty = false;
        
    }

    /**
     * 該当するWindowを取得する
     * @return window 該当するWindow
     * 
     */
    public Window getWindow() {
            // Parent types are tried in the order InternalComponentList, UIPartsWindowContainerEx,
            // UIPartsVirtualWindow, and the first match gives the window. Otherwise the result is
            // null, and drawing and destroy skip the window work.
            if(this.parentParts != null) {
                if(this.parentParts  instanceof InternalComponentList) {
                    InternalComponentList parent = (InternalComponentList)this.parentParts;
                    return parent.getWindow();
                }
                else if(this.parentParts  instanceof UIPartsWindowContainerEx) {
                    UIPartsWindowContainerEx parent = (UIPartsWindowContainerEx)this.parentParts;
                    return parent.getWindow();
                }
                else if(this.parentParts  instanceof UIPartsVirtualWindow) {
                    UIPartsVirtualWindow parent = (UIPartsVirtualWindow)this.parentParts;
                    return parent.getWindow();
                }
                
            }
            return null;
    }
    
    /**
     * 親のUIPartsを設定する。
     * @param parentParts 親のUIParts
     */
    public void setParentUIParts(UIParts parentParts) {
        // Needed before painting, because getWindow and getAbsPoint both go through it.
        this.parentParts = parentParts;
    }

    /**
     * 親のUIPartsを返す。
     * @return parentParts 親のUIParts
     */
    public UIParts getParentUIParts() {
        return this.parentParts;
    }
    
    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#isDisplayVisible()
     */
    public boolean isDisplayVisible() {

        // Display-level visibility and enablement are not tracked. These getters return false and
        // their setters do nothing, separate from the visible field.
        return false;
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#setDisplayVisible(boolean)
     */
    public void setDisplayVisible(boolean visible) {
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#getAbsPoint()
     */
    public Point getAbsPoint() {
        
        // Requires an icon, whose x and y are read first.
        int absoluteX = 0;
        int absoluteY = 0;
        
        int ownerX = icon.getX();
        int ownerY = icon.getY();
        
        // Icon coordinates are relative to the parent, whose absolute point is added: an icon at
        // (8, 4) in a container at (200, 100) gives (208, 104). Other parent types, including some
        // that getWindow accepts, or no parent at all, yield the icon's own x and y.
        if (this.parentParts instanceof UIPartsComponentListImpl) {
            UIPartsComponentListImpl list = (UIPartsComponentListImpl) this.parentParts;
            Point absPoint = list.getAbsPoint();
            absoluteX = ownerX + absPoint.getX();
            absoluteY = ownerY + absPoint.getY();
            return new Point(absoluteX,absoluteY);
        }   
        else if(this.parentParts  instanceof UIPartsWindowContainerImpl) {
            UIPartsWindowContainerImpl parent = (UIPartsWindowContainerImpl)this.parentParts;
            Point absPoint = parent.getAbsPoint();
            absoluteX = ownerX + absPoint.getX();
            absoluteY = ownerY + absPoint.getY();
            return new Point(absoluteX,absoluteY);
        }
        else if(this.parentParts  instanceof UIPartsVirtualWindow) {
            UIPartsVirtualWindow parent = (UIPartsVirtualWindow)this.parentParts;
            Point absPoint = parent.getAbsPoint();
            absoluteX = ownerX + absPoint.getX();
            absoluteY = ownerY + absPoint.getY();
            return new Point(absoluteX,absoluteY);
        }
        
        return new Point(ownerX,ownerY);
    }

    /**
     * 部品の状態を保持した一時テーブルを返す。<br>
     * 各派生クラスで拡張したものを返却する。<br>
     * 
     * @return 設定を保持したUIPartsState<br>
     */
    public UIPartsState getUIPartsState()
    {
        // Adds the icon path under the path key to the superclass state, or null if no path was
        // ever set.
        UIPartsState waitObject = super.getUIPartsState();
        waitObject.put(AttributesConstant.ATTR_ATTRICON, getAttribute(AttributesConstant.ATTR_ATTRICON));
        return waitObject;
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#setDisplayEnabled(boolean)
     */
    public void setDisplayEnabled(boolean enabled) {
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#isDisplayEnabled()
     */
    public boolean isDisplayEnabled() {

        return false;
    }
}
