/*
 * Shows one image icon inside a parent part's window. A JPEG icon is used when the SDK version is
 * above 1 and the path has a JPEG extension, and a BMP icon otherwise. Position and visibility set
 * while no icon exists, or after the icon is replaced, are held in the rect and visible fields
 * with the dirty flag raised. create, usually reached through repaint, replays them onto the icon.
 * The window and the absolute drawing point are both found through the parent given to
 * setParentUIParts; without a parent, getWindow returns null and BMP drawing is skipped.
 * setAttributes is the usual entry: it handles the icon path, the four rectangle keys and
 * visibility, then passes the rest to the superclass.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.Container;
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
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsJPEGIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsVirtualWindow;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerEx;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerImpl;

/**
 * アイコンを表す部品のクラス
 */
public class UIPartsImageImpl_V2 extends UIPartsImpl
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
		// Arrays.asList gives a fixed-size view over the shared static array, so callers can't add
		// or remove entries. The visibility key is not in this list, even though getAttribute and
		// setAttributes handle it.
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
    public UIPartsImageImpl_V2(){
    	// With this constructor no icon exists until setAttributes supplies a path. Until then
    	// setRect and setVisible only store their values and raise the dirty flag.
    	super();
    }
    
    /**
     * コンストラクタ
     * @param path アイコンのパス
     * @throws UIPartsException アイコンの作成に失敗した場合
     */
    public UIPartsImageImpl_V2(String path) throws UIPartsException{
    	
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
    	
    	// The path field is updated on every call, so getAttribute(ATTR_PATH) reports the path
    	// of the current icon after it is replaced.
    	if (this.path == null) {
    		// No path has been stored yet, so there is no earlier icon to tear down.
    		this.path = path;
    	}
    	else {
    		this.path = path;
        	if (icon != null) {
        		// destroy detaches the old icon before the caller overwrites the icon field, and
        		// dirty makes the next create or repaint reapply the stored rect and visibility to
        		// the new icon. With no window, destroy leaves the old icon alone and its
        		// reference is simply replaced.
        		this.destroy();
        		this.dirty = true;
        	}
    	}
    	
    	// The extension test is a plain substring search for four fixed spellings. With
    	// DSDKVERSION 2, "img/a.JPG" and "img/a.jpeg.bmp" both give a JPEG icon, while
    	// "img/a.Jpg", or any path under version 1, gives a BMP icon. Above version 1 a null path
    	// makes indexOf throw inside this try, so it surfaces as FAIL_CREATE_ICON.
    	try {
    		//同一パスでJavaはjpg,jpeg,bmpの共存ができるが,拡張子で判断できるので,2以上で拡張子で判断
    		if(UIPartsSystem.getInstance().DSDKVERSION > 1 && 
    				(path.indexOf(".jpg") != -1 || path.indexOf(".jpeg")!= -1 || path.indexOf(".JPG") != -1 || path.indexOf(".JPEG")!= -1)) {
    			return new UIPartsJPEGIcon(path);
    		}
    		else {
    			return new UIPartsBMPIcon(path);
    		}
    	}
		catch (ImageIconAppendException e) {
			// The more specific ImageIconAppendException must be caught before Exception. It maps
			// to FAIL_CREATE_ICON_BY_TYPE_J, and any other exception maps to FAIL_CREATE_ICON,
			// with the cause kept in both cases.
			throw new UIPartsException(UIPartsExceptionType.FAIL_CREATE_ICON_BY_TYPE_J, e, "jp.co.velralio.dsdk.panel.ImageIconAppendException");
		}
		catch (Exception e) {
			// If construction throws, the caller's assignment is skipped. The path field then
			// already holds the new path, while icon keeps its old value, or is null if destroy
			// ran.
			throw new UIPartsException(UIPartsExceptionType.FAIL_CREATE_ICON, e, "It fails by factors other than ImageIconAppendException");
		}
    }
    
    /**
     * 部品を削除する
     */
    public void destroy() {
    	
    	// With no window the icon can't be detached, so icon is left untouched. Only a part with a
    	// window ends up with icon set to null.
    	if (getWindow() == null) {
    	}
    	else {
        	
        	if (icon == null) {
        		return;
        	}
        	// Each icon kind is detached in its own way: a BMP icon removes itself from the
        	// window, and a JPEG icon's image item is removed from the window used as a Container.
        	// Clearing icon makes repaint return early and makes setRect and setVisible fall back
        	// to storing values.
        	if (icon instanceof UIPartsBMPIcon) {
        		//アイコンを削除
        		((UIPartsBMPIcon) icon).removeIcon( getWindow() );
            	icon = null;
        	}
        	else if (icon instanceof UIPartsJPEGIcon) {
        		((Container)getWindow()).remove(((UIPartsJPEGIcon)icon).getImageItemObj());
        		icon = null;
        	}
    	}
    }

    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#getActionListener(java.lang.String)
     */
    public UIPartsActionListener getActionListener(String key) {
    	
    	// Listener setters and sendEvent do nothing, so no listener is ever returned.
    	return null;
    }
    
    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#getAttribute(java.lang.String)
     */
    public String getAttribute(String key){
		
		// 拡張属性のCHECK
	    if (key.equals(ATTR_PATH)) { 
	    	// key must not be null, since key.equals is called on it first. Returns the last path
	    	// passed to createIcon, even if that creation failed.
	    	return path;
	    }
        else if (key.equals(ATTR_RECT_X)) {
            // Rectangle values come from getRect. With an icon they reflect its live position and
            // its own size; without one they come from the stored rect, or are zeros.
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
		else if (key.equals(UIPartsComponentListImpl.ATTR_VISIBLE)) {
			// Reports the held flag, which setVisible updates even before an icon exists.
			return String.valueOf(isVisible());
	    }
		else {
			// Any other key is answered by UIPartsImpl.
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

    	// value is only stored by setValue; nothing here draws or parses it.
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
    	
    	// There is nothing to draw before an icon exists or after destroy has cleared it.
    	if (icon == null) {
    		return;
    	}
    	// Pending rect and visibility are replayed first, so the paint below uses values set while
    	// the icon was missing or being replaced.
    	if (dirty) {
    		create();
    	}
    	// A BMP icon is removed and redrawn at its absolute point only when it is visible and
    	// attached to a window. The window itself is repainted only in immediate-paint mode.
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
    	else if (icon instanceof UIPartsJPEGIcon) {
    		// A JPEG icon is an item that create added to the window, so only that item is
    		// repainted, and only in immediate-paint mode.
    		if (UIPartsSystem.getInstance().isImmediatePaint()) {
    			((UIPartsJPEGIcon)icon).repaint();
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
    	// Returns null rather than an empty array, so callers must check before iterating.
    	return null;
    }
    
    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#setAttributes(java.util.Map)
     */
    public void setAttributes(Map attr) throws UIPartsException {
    	
    	//Trim map
    	attr = PartsUtil.trimAttributeMap(attr);
    	
        // The path is handled first so that the rectangle and visibility below apply to the new
        // icon. Each handled key is removed so that super.setAttributes sees only the rest. A
        // later rectangle error still leaves this new icon in place.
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

            // The rectangle keys are used only as a full set of four. A partial set stays in the
            // map and goes on to the superclass.
            int x = 0;
            int y = 0;
            int w = 0;
            int h = 0;
            
            // Each coordinate is parsed on its own so that the BAD_PARAMETER message names the bad
            // key; a key present with a null value also throws NumberFormatException. For example,
            // x "10" with y "2a" fails on Y before setRect runs, so the old rect is kept.
            try {
            	x = Integer.parseInt( (String) attr.get( UIPartsImageImpl_V2.ATTR_RECT_X ) );
            } catch (NumberFormatException e) {
        		throw new UIPartsException(
        				UIPartsExceptionType.BAD_PARAMETER
        				,e
        				,"ATTR_RECT_X is wrong."
        		);
            }
            
            try {
                y = Integer.parseInt( (String) attr.get( UIPartsImageImpl_V2.ATTR_RECT_Y ) );
            } catch (NumberFormatException e) {
        		throw new UIPartsException(
        				UIPartsExceptionType.BAD_PARAMETER
        				,e
        				,"ATTR_RECT_Y is wrong."
        		);
            }
            try {
                w = Integer.parseInt( (String) attr.get( UIPartsImageImpl_V2.ATTR_RECT_W ) );
            } catch (NumberFormatException e) {
        		throw new UIPartsException(
        				UIPartsExceptionType.BAD_PARAMETER
        				,e
        				,"ATTR_RECT_W is wrong."
        		);
            }
            try {
                h = Integer.parseInt( (String) attr.get( UIPartsImageImpl_V2.ATTR_RECT_H ) );
            } catch (NumberFormatException e) {
        		throw new UIPartsException(
        				UIPartsExceptionType.BAD_PARAMETER
        				,e
        				,"ATTR_RECT_H is wrong."
        		);
            }
            
            // setRect moves the icon if one exists, otherwise it stores the rect as pending.
            setRect( new Rect( x, y, w, h ) );
            
            attr.remove(UIPartsImageImpl_V2.ATTR_RECT_X);
            attr.remove(UIPartsImageImpl_V2.ATTR_RECT_Y);
            attr.remove(UIPartsImageImpl_V2.ATTR_RECT_W);
            attr.remove(UIPartsImageImpl_V2.ATTR_RECT_H);
        }

        // 表示
        if ( attr.containsKey( UIPartsComponentListImpl.ATTR_VISIBLE ) ) {
          // Boolean.valueOf treats only "true", in any letter case, as true, so "yes", "1" or a
          // null value hide the icon.
          setVisible( Boolean.valueOf( (String) attr.get( UIPartsComponentListImpl.ATTR_VISIBLE ) ).booleanValue() );
          attr.remove(UIPartsComponentListImpl.ATTR_VISIBLE);
        }
        
        // Keys not consumed above are passed to UIPartsImpl.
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
    	
    	// Without an icon, the rect is kept and dirty is raised so that create applies it once an
    	// icon exists.
    	if (icon == null) {
    		//保持して後で設定
    		this.rect = rect;
    		dirty = true;
        	return;
    	}

    	// Only x and y reach the icon; width and height stay in the stored rect, and getRect
    	// reports the icon's own size. For example, setRect(10, 20, 50, 50) on an icon 32 wide and
    	// 32 high reads back as (10, 20, 32, 32).
    	this.rect = rect;
    	icon.setX(rect.getX());
    	icon.setY(rect.getY());
    }
    
    /* (非 Javadoc)
     * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl#getRect()
     */
    public Rect getRect() {
    	
    	// Before an icon exists, the stored rect is returned as is, or a fresh all-zero rect if
    	// none was set, so this method never returns null.
    	if (icon == null) {
    		if (rect == null) {
    			return new Rect(0,0,0,0);
    		}
    		else {
    			return rect;
    		}
    	}
    	// With an icon, a new Rect is built from the icon's live values on each call, so changing
    	// the returned Rect does not move the icon.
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
    	
        // The flag is stored first so that create and repaint can replay it later.
        this.visible = visible;
        
        // With no icon, the value waits for create, flagged through dirty.
        if (icon == null){
        	dirty = true;
        	return;
        }
        // A BMP icon with a window is removed before each paint and drawn only when visible.
        // Without a window only the flag changes, and a later repaint with a window draws it. A
        // JPEG icon takes the flag directly.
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
        else if (icon instanceof UIPartsJPEGIcon) {
        	((UIPartsJPEGIcon)icon).setVisible(visible);
        }
    }
    
    /**
     * JPEGアイコンのイメージを表示する。
     * 保持していた座標と表示の設定を反映する。
     */
    public void create() {
    	
    	// Without an icon the replay is postponed by keeping dirty raised.
    	if (icon == null) {
    		this.dirty = true;
    		return;
    	}
		// Now that icon exists, setRect and setVisible act on it instead of storing again. For a
		// BMP icon with a window, setVisible also draws or removes it.
		if(this.dirty) {
			//座標とVisibleの設定をしなおし
			if(this.rect != null) {
				setRect(this.rect);
			}
			setVisible(this.visible);
		}    	
		
    	if (icon instanceof UIPartsBMPIcon) {
    		//BMPの処理はsetVisibleで。
    	}
    	else if (icon instanceof UIPartsJPEGIcon) {
    		// The JPEG icon is moved to its absolute point and its image item is added to the
    		// window. getAbsPoint adds the parent's offset to the icon's current x and y. With the
    		// icon at (10, 20) and a parent at (100, 50), the icon is placed at (110, 70), which
    		// getRect then reports.
    		icon.setX(getAbsPoint().getX());
    		icon.setY(getAbsPoint().getY());
    		((Container)getWindow()).add(((UIPartsJPEGIcon)icon).getImageItemObj());
    	}
    	// Cleared last so that the replay above runs once per change.
    	this.dirty = false;
    	
    }

    /**
     * 該当するWindowを取得する
     * @return window 該当するWindow
     * 
     */
	public Window getWindow() {
	    	// The parent is checked as InternalComponentList first, then UIPartsWindowContainerEx,
	    	// then UIPartsVirtualWindow, and the first match supplies the window. With no parent,
	    	// or a parent of another type, the result is null, and destroy and BMP drawing then
	    	// skip the window work.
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
		// Must be set before painting, since the window and the absolute point are both found
		// through it.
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
    	// their setters do nothing, independent of the visible field.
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
		
		// Requires an icon, since its x and y are read first.
		int absoluteX = 0;
		int absoluteY = 0;
		
		int ownerX = icon.getX();
		int ownerY = icon.getY();
    	
		// The icon's coordinates are relative to the parent, whose own absolute point is added: an
		// icon at (10, 20) in a list at (100, 50) gives (110, 70). Only these three parent classes
		// add an offset. Any other parent, including one that getWindow accepts through
		// InternalComponentList or UIPartsWindowContainerEx, or no parent at all, yields the
		// icon's own x and y.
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
		else if(this.parentParts instanceof UIPartsVirtualWindow) {
			UIPartsVirtualWindow parent = (UIPartsVirtualWindow)this.parentParts;
			Point absPoint = parent.getAbsPoint();
			absoluteX = ownerX + absPoint.getX();
			absoluteY = ownerY + absPoint.getY();
	    	return new Point(absoluteX,absoluteY);
		}
		
    	return new Point(ownerX,ownerY);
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
    
    /**
     * 部品の状態を保持した一時テーブルを返す。<br>
     * 各派生クラスで拡張したものを返却する。<br>
     * 
     * @return 設定を保持したUIPartsState<br>
     */
    public UIPartsState getUIPartsState()
    {
        // Adds the visibility string, "true" or "false", to the superclass state.
        UIPartsState waitObject = super.getUIPartsState();
        waitObject.put(AttributesConstant.ATTR_VISIBLE, getAttribute(AttributesConstant.ATTR_VISIBLE));
        return waitObject;
    }
}
