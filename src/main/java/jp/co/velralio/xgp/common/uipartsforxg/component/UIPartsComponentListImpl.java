/*
 * Holds a list of child parts (SDK Components, nested component lists and other parts) and pushes
 * its own enabled, visible, font and reverse state down to them. Attributes arrive as a string map
 * in setAttributes, which parses and applies the known keys and passes the rest to the superclass,
 * while getAttribute reads them back as strings. create and repaint place each child at its rect
 * offset by this list's absolute point, which getAbsPoint finds by walking up parentUIParts, and
 * create adds SDK Components to the window that getWindow finds the same way. The displayVisible
 * and displayEnabled flags keep the state requested for a part itself, apart from the state forced
 * on it by a hidden or disabled parent.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.Container;
import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Point;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystemEvent;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsView;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsVirtualWindow;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerEx;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerImpl;

public class UIPartsComponentListImpl extends UIPartsImpl implements InternalComponentList {

	/**
	 * Owning part, set by the parent's add; getWindow and getAbsPoint walk up through it, so it
	 * must be set before create.
	 */
	private UIParts parentUIParts = null;
    /**
     * Free value carried through getUIPartsState and setUIPartsState.
     */
    private String value = null;
	/**
	 * Position relative to the parent's absolute point; starts at 0,0,0,0, and getAbsPoint treats
	 * null as offset 0,0.
	 */
	private Rect rect = null;
	/**
	 * Children in the order they were added; holds both Components and InternalComponentLists, so
	 * each loop checks types.
	 */
	private Vector children = null;


	// 識別用Key
	public static final String ATTR_RECT_H		 = AttributesConstant.ATTR_RECT_H;
	public static final String ATTR_RECT_W       = AttributesConstant.ATTR_RECT_W;
	public static final String ATTR_RECT_X 	     = AttributesConstant.ATTR_RECT_X;
	public static final String ATTR_RECT_Y 	     = AttributesConstant.ATTR_RECT_Y;
	public static final String ATTR_ENABLE       = AttributesConstant.ATTR_ENABLE;
	public static final String ATTR_FONT         = AttributesConstant.ATTR_FONT;
	public static final String ATTR_REVERSE      = AttributesConstant.ATTR_REVERSE;
	public static final String ATTR_VISIBLE      = AttributesConstant.ATTR_VISIBLE;

	/**
	 * Keys reported by getKeyList; getAttribute also answers ATTR_ID through getId.
	 */
	private static final String[] attributeKeys = {
		ATTR_ID, ATTR_ENABLE, ATTR_RECT_X, ATTR_RECT_Y, ATTR_RECT_W, ATTR_RECT_H, ATTR_VISIBLE, ATTR_FONT, ATTR_REVERSE
	};
	public List getKeyList() {
		// Arrays.asList returns a fixed-size view, so callers cannot add or remove keys through
		// it.
		return Arrays.asList(attributeKeys);
	}

	/**
	 * Requested state of this list; add copies only the off states to new children.
	 */
	private boolean enabled = true;
	private Font font;
	private boolean reverse;
	private boolean visible = true;

	/**
	 * Own requested visibility and enablement, kept true while a parent hides or disables this
	 * list; getAttribute reports these flags, not visible and enabled.
	 */
	private boolean displayVisible = true;
	private boolean displayEnabled = true;

    /**
     * コンストラクタ
     */
    public UIPartsComponentListImpl() {
        super();
        children = new Vector();
        rect = new Rect(0, 0, 0, 0);
    }


    public Font getFont() {
        return font;
    }
    public boolean isEnabled() {
        return enabled;
    }
    public boolean isReverse() {
        return reverse;
    }
    public boolean isVisible() {
        return visible;
    }

	/**
	 * For view children, disabling keeps their displayEnabled as it was: a child whose flag was
	 * true is disabled and then has the flag set back to true, because a setEnabled like this one
	 * also overwrites it. Enabling then turns on only children whose flag is still true, so a
	 * child disabled on its own stays off. Plain Components just take the new flag.
	 */
	public void setEnabled(boolean newEnableFlg) {
		enabled = newEnableFlg;
		for(int i=0; i<children.size(); i++) {
			Object obj = null;
			if((obj = children.get(i)) instanceof UIPartsView){

                UIPartsView mv = (UIPartsView)obj;
                if( !newEnableFlg ){
                if(mv.isDisplayEnabled()) {
                        mv.setEnabled(false);
                        mv.setDisplayEnabled(true);
                	} else {
                        mv.setEnabled(false);
                	}
                } else if( newEnableFlg ) {
                	if(mv.isDisplayEnabled()) {
                		mv.setEnabled(true);
                	}
                }
            } else if (obj instanceof Component) {
            	((Component) obj).setEnabled(newEnableFlg);
            }
		}
        // Done after the loop so this list's own flag matches the last request; a parent calling
        // this then restores it if needed.
        setDisplayEnabled(newEnableFlg);

	}
    /**
     * Components are tested first, so a child that is both gets the Component font call.
     */
    public void setFont(Font newFont) {
        font = newFont;
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof Component) {
                ((Component) children.get(i)).setFont(newFont);
            } else if (children.get(i) instanceof UIPartsComponentList) {
                ((UIPartsComponentList) children.get(i)).setFont(newFont);
            }
        }
    }
    /**
     * Only nested component lists receive the flag; plain Components are left unchanged.
     */
    public void  setReverse(boolean newFlg) {
        reverse = newFlg;
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof UIPartsComponentList) {
                ((UIPartsComponentList) children.get(i)).setReverse(newFlg);
            }
        }

    }
    /**
     * Same keep-and-restore scheme as setEnabled, using displayVisible: hiding saves each view
     * child's own flag, and showing turns on only children whose flag is true.
     */
    public void setVisible(boolean newvisibleFlg) {
    	visible = newvisibleFlg;
        for (int i = 0; i < children.size(); i++) {
        	if(children.get(i) instanceof UIPartsView) {
        		UIPartsView mv = (UIPartsView)children.get(i);
        		if( !newvisibleFlg ){
        		if(mv.isDisplayVisible()) {
        			 mv.setVisible(false);
        			 mv.setDisplayVisible(true);
        		} else {
                     mv.setVisible(false);
        		}
        		} else if( newvisibleFlg ) {
        			if(mv.isDisplayVisible()) {
    					mv.setVisible(true);
    				}
    			}

        	} else if (children.get(i) instanceof Component) {
                ((Component) children.get(i)).setVisible(newvisibleFlg);
            }
        }

        // Set last, so a parent's setVisible(false) can set it back to true afterwards.
        setDisplayVisible(newvisibleFlg);
    }

    /**
     * 属性を設定する
     *
     */
    public void setAttributes(Map parameters) throws UIPartsException {

        // Each known key is applied and removed from the trimmed copy, and only what is left goes
        // to super.setAttributes.
        Map trimmedParameters = PartsUtil.trimAttributeMap(parameters);

    	// フォントを設定
    	if (trimmedParameters.containsKey(ATTR_FONT)) {
    		// Looks up the font by comparing the name with toString of each member of the family
    		// of Font.F12; an unknown name leaves the font unchanged, but the key is still
    		// removed.
    		String fontDetail = (String) trimmedParameters.get(ATTR_FONT);
            Font f = null;
            Iterator iterator = Font.F12.family().iterator();
            while (iterator.hasNext()) {
                jp.co.velralio.dsdk.util.Enum e = (jp.co.velralio.dsdk.util.Enum) iterator.next();
                if (fontDetail.equals(e.toString())) {
                    f = (Font) e;
                    break;
                }
            }
    		if(f != null) {
                setFont(f);
    		}
    		trimmedParameters.remove(ATTR_FONT);

    	}

		// 矩形情報を設定
		if (trimmedParameters.containsKey(ATTR_RECT_X) && trimmedParameters.containsKey(ATTR_RECT_Y)
				&& trimmedParameters.containsKey(ATTR_RECT_W) && trimmedParameters.containsKey(ATTR_RECT_H)) {
			// Needs all four keys; with only some of them the rect stays unchanged and those keys
			// go on to the superclass. Numbers are parsed in x, y, w, h order, so with x="10" and
			// y="abc" the ATTR_RECT_Y error is thrown and the rect is not changed.
			int x = 0;
			int y = 0;
			int w = 0;
			int h = 0;
			try {
				x = Integer.parseInt((String) trimmedParameters.get(ATTR_RECT_X));
			}catch(NumberFormatException e){
				 throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,e, "ATTR_RECT_X is wrong.");
			}

			try {
				y = Integer.parseInt((String) trimmedParameters.get(ATTR_RECT_Y));
			}catch(NumberFormatException e){
				 throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,e, "ATTR_RECT_Y is wrong.");
			}

			try {
				w = Integer.parseInt((String) trimmedParameters.get(ATTR_RECT_W));
			}catch(NumberFormatException e){
				 throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,e, "ATTR_RECT_W is wrong.");
			}

			try {
				h = Integer.parseInt((String) trimmedParameters.get(ATTR_RECT_H));
			}catch(NumberFormatException e){
				 throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER,e, "ATTR_RECT_H is wrong.");
			}

			setRect(new Rect(x, y, w, h));

			trimmedParameters.remove(ATTR_RECT_X);
			trimmedParameters.remove(ATTR_RECT_Y);
			trimmedParameters.remove(ATTR_RECT_W);
			trimmedParameters.remove(ATTR_RECT_H);
		}

		if (trimmedParameters.containsKey(ATTR_VISIBLE)) {
			// Boolean.valueOf gives true only for "true" in any case, so "TRUE" shows the list and
			// "yes" or "1" hides it.
			setVisible(Boolean.valueOf( (String) trimmedParameters.get(ATTR_VISIBLE)).booleanValue());
			trimmedParameters.remove(ATTR_VISIBLE);
		}
		if (trimmedParameters.containsKey(ATTR_ENABLE)) {
			// Applied after visibility, in the same string form.
			setEnabled(Boolean.valueOf( (String) trimmedParameters.get(ATTR_ENABLE)).booleanValue());
			trimmedParameters.remove(ATTR_ENABLE);
		}
		if (trimmedParameters.containsKey(ATTR_REVERSE)) {
			setReverse(Boolean.valueOf( (String) trimmedParameters.get(ATTR_REVERSE)).booleanValue());
			trimmedParameters.remove(ATTR_REVERSE);
		}

		// 識別IDを設定
		if ( trimmedParameters.containsKey(ATTR_ID) ) {
			setId((String) trimmedParameters.get(ATTR_ID) );
			trimmedParameters.remove(ATTR_ID);
		}
		super.setAttributes(trimmedParameters);

    }

    public String getAttribute(String attributeName) {
		if (attributeName.equals(ATTR_RECT_X)) {
			// Rect values are returned as decimal strings, e.g. an x of 15 gives "15".
			return String.valueOf(getRect().getX());
		} else if (attributeName.equals(ATTR_RECT_Y)) {
			return String.valueOf(getRect().getY());
		} else if (attributeName.equals(ATTR_RECT_W)) {
			return String.valueOf(getRect().getWidth());
		} else if (attributeName.equals(ATTR_RECT_H)) {
			return String.valueOf(getRect().getHeight());
		} else if (attributeName.equals(ATTR_FONT)) {
			if(getFont() == null){
				return null;
			} else {
				return ((jp.co.velralio.dsdk.util.Enum) getFont()).toString();
			}
		} else if (attributeName.equals(ATTR_VISIBLE)) {
			// Reports the own requested state, so a child hidden only by its parent still reads
			// "true".
			return String.valueOf(isDisplayVisible());
		} else if (attributeName.equals(ATTR_ENABLE)) {
			return String.valueOf(isDisplayEnabled());
		} else if (attributeName.equals(ATTR_REVERSE)) {
			return String.valueOf(isReverse());
		} else if (attributeName.equals(ATTR_ID) ) {
			return getId();
		} else {
			return super.getAttribute(attributeName);
		}
    }

    public void setRect(Rect r) {
    	// Stores the reference without moving anything; children take the new place on the next
    	// create or repaint.
    	rect = r;
    }
    public Rect getRect() {
		return rect;
    }

    /**
     * DS-SDKが扱える部品を作成時に呼ばれる
     */
	public void create() {
        // Each child's bounds are its rect plus this list's absolute point; for example a list at
        // absolute (20,30) and a child rect (5,5,100,16) give bounds (25,35,100,16). A child with
        // a null rect gets a zero rect and keeps its old bounds. Nested lists are created before
        // being added, and plain Components are added with their existing bounds.
        Point p = getAbsPoint();
        Container cont = getWindow();
		for(int i=0; i<children.size(); i++) {
			Object obj = null;
			if((obj = children.get(i)) instanceof Component) {
				if (obj instanceof InternalComponentList) {
					if(((InternalComponentList) obj).getRect() == null ){
						((InternalComponentList) obj).setRect(new Rect(0, 0, 0, 0));
					} else {
						((Component) obj).setBounds(((UIPartsComponentList) obj).getRect().getX() + p.getX(),
								((UIPartsComponentList) obj).getRect().getY() + p.getY(), ((UIPartsComponentList) obj).getRect().getWidth(), ((UIPartsComponentList) obj)
										.getRect().getHeight());
					}
	            	 ((InternalComponentList) obj).create();
				}
				// The window is used without a null check, so a Component child needs a parent
				// chain that reaches a window.
				cont.add(((Component) obj));
			        
			}else if (obj instanceof UIPartsDsdkComponent ) {
				if(((UIPartsComponentList) obj).getRect() == null ){
					((UIPartsComponentList) obj).setRect(new Rect(0, 0, 0, 0));
				} else {
					((UIPartsDsdkComponent) obj).setBounds(((UIPartsComponentList) obj).getRect().getX() + p.getX(),
							((UIPartsComponentList) obj).getRect().getY() + p.getY(), ((UIPartsComponentList) obj).getRect().getWidth(), ((UIPartsComponentList) obj)
									.getRect().getHeight());
				}
				((InternalComponentList)obj).create();
            } else if (obj instanceof UIPartsComponentList ) {
            	 ((InternalComponentList)obj).create();
            }
		}

	}

	/**
	 * Updates bounds like create but adds nothing to the window; Component children are repainted,
	 * nested non-Component lists repaint their own children, and virtual windows are shown again.
	 */
	public void repaint() {
        Point p = getAbsPoint();
		for(int i=0; i<children.size(); i++) {
			Object obj = null;
			if((obj = children.get(i)) instanceof Component) {
				if (obj instanceof UIPartsComponentList) {
					if(((UIPartsComponentList) obj).getRect() == null ){
						((UIPartsComponentList) obj).setRect(new Rect(0, 0, 0, 0));
					} else {
						((Component) obj).setBounds(((UIPartsComponentList) obj).getRect().getX() + p.getX(),
								((UIPartsComponentList) obj).getRect().getY() + p.getY(), ((UIPartsComponentList) obj).getRect().getWidth(), ((UIPartsComponentList) obj)
										.getRect().getHeight());
					}
				}
	            ((Component)obj).repaint();
			}else if (obj instanceof UIPartsComponentList ) {
            	 ((InternalComponentList)obj).repaint();
			} else if (obj instanceof UIPartsVirtualWindow  ) {
				((UIPartsVirtualWindow)obj).show();
			}
		}
	}

	public void setParentUIParts(UIParts p) {
		parentUIParts = p;
	}

	public UIParts getParentUIParts() {
		return parentUIParts;
	}

	/**
	 * Locale changes are ignored; there is no text here to update.
	 */
	public void eventChangeLocale(UIPartsSystemEvent e) {

	}

	public void sendEvent(String eventName) throws UIPartsException {

	}

	/**
	 * 処理を行わない
	 */
	public void setActionListener(String eventType, UIPartsActionListener listener) {

	}

	/**
	 * 処理を行わない
	 */
	public UIPartsActionListener getActionListener(String eventType) {

		// Always null, so callers must check before use.
		return null;
	}

	/**
	 * 処理を行わない
	 */
	public String[] getActionKeys() {

		// Always null rather than an empty array.
		return null;
	}

	public void removeActionListener(String eventType) {

	}

    public Window getWindow() {
        // Resolves the window by asking the parent, which may recurse up several lists; it is null
        // when there is no parent or the parent is none of the four handled types.
        Window wd = null;
        if (parentUIParts != null) {
            if (parentUIParts instanceof InternalComponentList) {
                wd = ((InternalComponentList) parentUIParts).getWindow();
            } else if (parentUIParts instanceof UIPartsWindowContainerImpl) {
                wd = ((UIPartsWindowContainerImpl) parentUIParts).getWindow();
            } else if (parentUIParts instanceof UIPartsWindowContainerEx) {
               wd = ((UIPartsWindowContainerEx) parentUIParts).getWindow();
            } else if (parentUIParts instanceof UIPartsVirtualWindow) {
               wd = ((UIPartsVirtualWindow) parentUIParts).getWindow();
            } 
        }
        return wd;
    }


    protected void add( Component obj ) {
		// Only the off states are copied, so a hidden child added to a visible list stays hidden.
		if(!isVisible()) obj.setVisible(false);
		if(!isEnabled()) obj.setEnabled(false);
		if(getFont() != null) obj.setFont(getFont());
		children.add(obj);
	}

	protected void add( InternalComponentList obj ) {
		// The parent is set first so the child can resolve its window and absolute point; the off
		// states then use the same keep-and-restore of display flags as setVisible and setEnabled.
		obj.setParentUIParts(this);
		if(!isVisible()) {
			if(obj.isDisplayVisible()) {
				obj.setVisible(false);
				obj.setDisplayVisible(true);
		} else {
			obj.setVisible(false);
		}
		}
		if(!isEnabled()) {
			if(obj.isDisplayEnabled()) {
				obj.setEnabled(false);
				obj.setDisplayEnabled(true);
		} else {
			obj.setEnabled(false);
		}
		}
		if(getFont() != null) obj.setFont(getFont());
		children.add( obj );
	}

	public Vector getContainer() {
		// Returns the live vector, so changes through it change this list's children.
		return children;
	}

	protected void remove(UIPartsComponentList uiParts) {
		// Removes the child from the list only; it is not taken out of the window.
		children.remove(uiParts);
	}

	public void destroy() {
		// Window removal happens only when a window resolves; nested lists destroy their own
		// children, and Components are removed from the window directly.
		if (getWindow() != null) {
			for (int i = 0; i < children.size(); i++) {
				if (children.get(i) instanceof UIPartsComponentList) {
					((UIPartsComponentList) children.get(i)).destroy();
				} else if (children.get(i) instanceof Component) {
					((Container)getWindow()).remove( (Component) children.get(i));
				}
			}
		}
		// Children are cleared even when no window was found.
		children.removeAllElements();
		children.clear();

	}

	public Point getAbsPoint() {
        // Adds this rect's offset to the parent's absolute point, recursively: a parent at (10,20)
        // and rect x=5, y=5 give (15,25). Parents of any other type, including
        // UIPartsWindowContainerEx, add nothing, so the offset alone is returned.
        int x = 0;
        int y = 0;
        if (rect != null) {
            x = rect.getX();
            y = rect.getY();
        }

        if (parentUIParts instanceof UIPartsComponentListImpl) {
            Point pPoint = ((UIPartsComponentListImpl) parentUIParts).getAbsPoint();
            int px = pPoint.getX() + x;
            int py = pPoint.getY() + y;
            return new Point(px, py);
        } else if (parentUIParts instanceof UIPartsWindowContainerImpl) {
            Point pPoint = ((UIPartsWindowContainerImpl) parentUIParts).getAbsPoint();
            int px = pPoint.getX() + x;
            int py = pPoint.getY() + y;
            return new Point(px, py);
        } else if (parentUIParts instanceof UIPartsVirtualWindow) {
            Point pPoint = ((UIPartsVirtualWindow) parentUIParts).getAbsPoint();
            int px = pPoint.getX() + x;
            int py = pPoint.getY() + y;
            return new Point(px, py);
        } else {
            return new Point(x, y);
        }
	}

	public boolean isDisplayVisible() {
		return displayVisible;
	}

	public void setDisplayVisible(boolean displayVisible) {
		this.displayVisible = displayVisible;
	}

	public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public UIPartsState getUIPartsState() {
        UIPartsState state = super.getUIPartsState();
        // Adds the value to the state built by the superclass.
        state.put(AttributesConstant.ATTR_VALUE, getValue());
        return state;
    }
    public void setUIPartsState(UIPartsState state) {

        // Removes the value key from the caller's state before handing it to the superclass, so
        // the passed map is changed.
        if (state.containsKey(AttributesConstant.ATTR_VALUE)) {
            setValue(state.getValue());
            state.remove(AttributesConstant.ATTR_VALUE);
        }

        super.setUIPartsState(state);
    }

    public void setDisplayEnabled(boolean displayEnabled){
    	this.displayEnabled = displayEnabled;
    }

    public boolean isDisplayEnabled(){
    	return this.displayEnabled;
    }


}
