/*
 * A text label that takes its settings from string attribute maps and reports them back the same
 * way. setAttributes parses known keys, applies each one and removes it, then passes whatever
 * remains to a UIPartsImpl delegate; getAttribute reads the values back from live component state,
 * with the same delegate as the fallback. The full title is kept in fulltext, and the shown text
 * is recomputed by FontManager from that title whenever the title, rect or bounds change. Reverse
 * and enabled state are encoded together in one AttributeType, so setEnabled and setReverse each
 * read the other's current state before choosing the type.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.AttributeType;
import jp.co.velralio.dsdk.panel.Container;
import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.HorizontalAlignment;
import jp.co.velralio.dsdk.panel.Label;
import jp.co.velralio.dsdk.panel.Text;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.FontManager;
import jp.co.velralio.xgp.common.uipartsforxg.Point;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsStateImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystemEvent;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsVirtualWindow;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerEx;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainerImpl;

/**
 * Label subclass that implements UIPartsLabel; the parent link, the user rect and the display
 * flags kept here are what the attribute, state and positioning methods below work from.
 */
public class UIPartsLabelImpl extends Label implements UIPartsLabel {
	
	public static final String ATTR_ALIGNMENT =
		AttributesConstant.ATTR_ALIGNMENT;
		 
	public static final String ATTR_RECT_H =
		AttributesConstant.ATTR_RECT_H;
		 
	public static final String ATTR_RECT_W =
		AttributesConstant.ATTR_RECT_W;

	public static final String ATTR_RECT_X =
		AttributesConstant.ATTR_RECT_X;

	public static final String ATTR_RECT_Y =
		AttributesConstant.ATTR_RECT_Y;

	public static final String ATTR_ENABLE =
		AttributesConstant.ATTR_ENABLE;

	public static final String ATTR_FONT =
		AttributesConstant.ATTR_FONT;

	public static final String ATTR_REVERSE =
		AttributesConstant.ATTR_REVERSE;

	public static final String ATTR_VISIBLE =
		AttributesConstant.ATTR_VISIBLE;

	public static final String ATTR_ID =
		AttributesConstant.ATTR_ID;

	public static final String ATTR_TEXT =
		AttributesConstant.ATTR_TEXT;

	public static final String ATTR_DISPLAY_TEXT =
		AttributesConstant.ATTR_DISPLAY_TEXT;
		 
	public static final String ALIGNMENT_CENTER =
		AttributesConstant.ALIGNMENT_CENTER;
		 
	public static final String ALIGNMENT_LEFT =
		AttributesConstant.ALIGNMENT_LEFT;
		
	// 色属性
	public static final String ATTR_ATTRCOLOR_FG =
		AttributesConstant.ATTR_ATTRCOLOR_FG;
	
	public static final String ATTR_ATTRCOLOR_BG =
		AttributesConstant.ATTR_ATTRCOLOR_BG;
	  
	public static final String ATTR_ATTRCOLOR_BG_NONE =
		AttributesConstant.ATTR_ATTRCOLOR_BG_NONE;
	
	public static final String ATTR_ATTRCOLOR_FG_NONE =
		AttributesConstant.ATTR_ATTRCOLOR_FG_NONE;
		
	public static final String ATTR_ATTRCOLOR_BG_INVERSE =
		AttributesConstant.ATTR_ATTRCOLOR_BG_INVERSE;
		
	public static final String ATTR_ATTRCOLOR_FG_INVERSE =
		AttributesConstant.ATTR_ATTRCOLOR_FG_INVERSE;
		
	public static final String ATTR_ATTRCOLOR_BG_GRAY =
		AttributesConstant.ATTR_ATTRCOLOR_BG_GRAY;
		
	public static final String ATTR_ATTRCOLOR_FG_GRAY =
		AttributesConstant.ATTR_ATTRCOLOR_FG_GRAY;
		
	public static final String ATTR_ATTRCOLOR_FG_INV_GRAY =
		AttributesConstant.ATTR_ATTRCOLOR_FG_INV_GRAY;
		
	public static final String ATTR_ATTRCOLOR_BG_INV_GRAY =
		AttributesConstant.ATTR_ATTRCOLOR_BG_INV_GRAY;
		
		
	/**
	 * Width-fitting mode passed to FontManager.getString each time the display text is recomputed;
	 * the constructor starts it at 16.
	 */
	private int dispMode;

	/**
	 * Owning part, set through setParentUIParts; getAbsPoint and getWindow only use it when it is
	 * one of the container types they check for.
	 */
	private UIParts parent = null;
	
	/**
	 * Delegate that holds the id and user data, and that handles every attribute key this class
	 * does not consume itself.
	 */
	private UIPartsImpl base;
	
 	/**
 	 * Stored and returned only; no method shown here reads it.
 	 */
 	private int viewMode;

	public int getViewMode() {
		return viewMode;
	}

	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}
	/**
	 * Untruncated title; it starts as "" so the equals checks in setRect and setBounds never see
	 * null, and an empty title skips the recompute.
	 */
	private String 	fulltext;

	
	/**
	 * Keys this label recognises, returned by getKeyList; ATTR_DISPLAY_TEXT can be read through
	 * getAttribute but setAttributes never consumes it, so it reaches the base delegate.
	 */
	private static final String[] attributeKeys = {
		ATTR_ID,
		ATTR_RECT_X, 
		ATTR_RECT_Y,
		ATTR_RECT_W,
		ATTR_RECT_H,
		ATTR_ENABLE,
		ATTR_FONT,
		ATTR_REVERSE,
		ATTR_VISIBLE,
		ATTR_TEXT,
		ATTR_ATTRCOLOR_FG,
		ATTR_ATTRCOLOR_BG,
		ATTR_ATTRCOLOR_BG_NONE,
		ATTR_ATTRCOLOR_FG_NONE,
		ATTR_ATTRCOLOR_BG_INVERSE,
		ATTR_ATTRCOLOR_FG_INVERSE,
		ATTR_ATTRCOLOR_BG_GRAY,
		ATTR_ATTRCOLOR_FG_GRAY,
		ATTR_ATTRCOLOR_FG_INV_GRAY,
		ATTR_ATTRCOLOR_BG_INV_GRAY,
		ATTR_DISPLAY_TEXT,
		ATTR_ALIGNMENT
	};

	/**
	 * Colour table for each attribute type; initialize sets it, so the null checks in
	 * setAttributes only matter if it was cleared some other way.
	 */
	private UIPartsAttributeColor	attrColor = null;

	/**
	 * Arrays.asList gives a fixed-size list backed by the static array, so add or remove throw,
	 * and set would write into the shared key table.
	 */
	public List getKeyList() {

		return Arrays.asList(attributeKeys);
	}

	/**
	 * The base delegate and fulltext must exist before initialize runs, because initialize ends up
	 * in setBounds, which reads fulltext.
	 */
	public UIPartsLabelImpl() {
		this.base = new UIPartsImpl();
		
		this.fulltext = "";
		this.dispMode = 16;
		this.viewMode = 1;
		initialize();

	}

	public void eventChangeLocale(UIPartsSystemEvent event) {
	}

	/**
	 * Maps the Label alignment back to the string constants; any alignment other than CENTER or
	 * LEFT gives null.
	 */
	public String getAlignment() {
		if (super.getHorizontalAlignment().equals(HorizontalAlignment.CENTER)) {
			return	ALIGNMENT_CENTER;
		}
		if (super.getHorizontalAlignment().equals(HorizontalAlignment.LEFT)) {
			return	ALIGNMENT_LEFT;
		}
		return	null;
	}

	/**
	 * Each recognised key is read from live state rather than from a stored map, so the result
	 * reflects later direct setter calls; unknown keys are answered by the base delegate.
	 */
	public String getAttribute(String key) {
		if (key.equals(ATTR_RECT_X)) {
			// getRect creates a zero rect when none is set, so an unplaced label reports "0"
			// rather than failing.
			return String.valueOf(this.getRect().getX());
		}
		if (key.equals(ATTR_RECT_Y)) {
			return String.valueOf(this.getRect().getY());
		}
		if (key.equals(ATTR_RECT_W)) {
			return String.valueOf(this.getRect().getWidth());
		}
		if (key.equals(ATTR_RECT_H)) {
			return String.valueOf(this.getRect().getHeight());
		}
		if (key.equals(ATTR_FONT)) {
			return super.getFont().toString();
		}
		if (key.equals(ATTR_VISIBLE)) {
			// Reports the separate display flag kept by setVisible and setDisplayVisible, not the
			// component's own visibility.
			return String.valueOf(this.isDisplayVisible());
		}
		if (key.equals(ATTR_ENABLE)) {
			return String.valueOf(this.isDisplayEnabled());
		}
		if (key.equals(ATTR_REVERSE)) {
			return String.valueOf(this.isReverse());
		}
		if (key.equals(ATTR_TEXT)) {
			// ATTR_TEXT gives the full title, while ATTR_DISPLAY_TEXT gives the possibly shortened
			// text actually shown.
			return this.getTitle();
		}
		if (key.equals(ATTR_DISPLAY_TEXT)) {
			return this.getDispText();
		}
		if (key.equals(ATTR_ALIGNMENT)) {
			return getAlignment();
		}
		if (key.equals(ATTR_ATTRCOLOR_BG)) {
			// The plain BG key and ATTR_ATTRCOLOR_BG_NONE both read the NONE type, so they always
			// return the same colour.
			UIPartsColor color = attrColor.getColor(UIPartsAttributeType.NONE,  UIPartsAttributeColor.UIPartsAttribute.BG);
			return	color.getColorStr();
		} 
		if (key.equals(ATTR_ATTRCOLOR_BG_GRAY)) {
			UIPartsColor color = attrColor.getColor(UIPartsAttributeType.GRAY,  UIPartsAttributeColor.UIPartsAttribute.BG);
			return	color.getColorStr();
		} 
		if (key.equals(ATTR_ATTRCOLOR_BG_INV_GRAY)) {
			UIPartsColor color = attrColor.getColor(UIPartsAttributeType.INV_GRAY,  UIPartsAttributeColor.UIPartsAttribute.BG);
			return	color.getColorStr();
		} 
		if (key.equals(ATTR_ATTRCOLOR_BG_INVERSE)) {
			UIPartsColor color = attrColor.getColor(UIPartsAttributeType.INVERSE,  UIPartsAttributeColor.UIPartsAttribute.BG);
			return	color.getColorStr();
		}
		if (key.equals(ATTR_ATTRCOLOR_BG_NONE)) {
			UIPartsColor color = attrColor.getColor(UIPartsAttributeType.NONE,  UIPartsAttributeColor.UIPartsAttribute.BG);
			return	color.getColorStr();
		}
		if (key.equals(ATTR_ATTRCOLOR_FG)) {
			// Likewise the plain FG key and ATTR_ATTRCOLOR_FG_NONE both read the NONE type's
			// foreground.
			UIPartsColor color = attrColor.getColor(UIPartsAttributeType.NONE,  UIPartsAttributeColor.UIPartsAttribute.FG);
			return	color.getColorStr();
		}
		if (key.equals(ATTR_ATTRCOLOR_FG_GRAY)) {
			UIPartsColor color = attrColor.getColor(UIPartsAttributeType.GRAY,  UIPartsAttributeColor.UIPartsAttribute.FG);
			return	color.getColorStr();
		}
		if (key.equals(ATTR_ATTRCOLOR_FG_INV_GRAY)) {
			UIPartsColor color = attrColor.getColor(UIPartsAttributeType.INV_GRAY,  UIPartsAttributeColor.UIPartsAttribute.FG);
			return	color.getColorStr();
		}
		if (key.equals(ATTR_ATTRCOLOR_FG_INVERSE)) {
			UIPartsColor color = attrColor.getColor(UIPartsAttributeType.INVERSE,  UIPartsAttributeColor.UIPartsAttribute.FG);
			return	color.getColorStr();
		}
		if (key.equals(ATTR_ATTRCOLOR_FG_NONE)) {
			UIPartsColor color = attrColor.getColor(UIPartsAttributeType.NONE,  UIPartsAttributeColor.UIPartsAttribute.FG);
			return	color.getColorStr();
		}
		if (key.equals(ATTR_ID)) {
			return	getId();
		}
		return base.getAttribute(key);
		
	}

	/**
	 * A type without an underlying AttributeType object is ignored, and the current type stays in
	 * place.
	 */
	public void setUIPartsAttributeType(UIPartsAttributeType attrType) {
		if (attrType.getAttributeTypeObj() != null) {
			super.setAttributeType(attrType.getAttributeTypeObj());
		}
	}
	
	/**
	 * Compares the current Label type with each wrapper type's object in turn and returns null
	 * when none of the seven match.
	 */
	public UIPartsAttributeType getUIPartsAttributeType() {
		AttributeType type = (AttributeType)super.getAttributeType();
		
		if (type.equals(UIPartsAttributeType.NONE.getAttributeTypeObj())) {
			return UIPartsAttributeType.NONE;
		}

		if (type.equals(UIPartsAttributeType.INVERSE.getAttributeTypeObj())) {
			return UIPartsAttributeType.INVERSE;
		}

		if (type.equals(UIPartsAttributeType.INV_GRAY.getAttributeTypeObj())) {
			return UIPartsAttributeType.INV_GRAY;
		}

		if (type.equals(UIPartsAttributeType.GRAY.getAttributeTypeObj())) {
			return UIPartsAttributeType.GRAY;
		}

		if (type.equals(UIPartsAttributeType.EXTEND1.getAttributeTypeObj())) {
			return UIPartsAttributeType.EXTEND1;
		}

		if (type.equals(UIPartsAttributeType.EXTEND2.getAttributeTypeObj())) {
			return UIPartsAttributeType.EXTEND2;
		}

		if (type.equals(UIPartsAttributeType.EXTEND3.getAttributeTypeObj())) {
			return UIPartsAttributeType.EXTEND3;
		}

		return null;
	}


	public int getDispMode() {
		return dispMode;
	}

	public String getId() {
	
		return base.getId();
	}

	/**
	 * The rect is created lazily, so callers never get null, and a later setRect replaces this
	 * same field.
	 */
	public Rect getRect() {
		if (uirect == null) {
			uirect = new Rect(0,0,0,0);
		}
		return uirect;
	}

	/**
	 * Returns the text the Label shows, which can be shorter than getTitle after fitting to the
	 * width.
	 */
	public String getDispText() {
		return super.getText();
	}

	/**
	 * Resets the bounds to zero, then installs a colour table whose background is
	 * ColorConsts.CLEARNESS and whose INVERSE foreground is black on the colour panel model and
	 * white otherwise.
	 */
	protected void initialize() {
		super.setBounds(0, 0, 0, 0);

    	//init attribute
        UIPartsAttributeColor UIPartsAttrColor = new UIPartsAttributeColor();
		
		UIPartsAttrColor.setColor(UIPartsAttributeColor.UIPartsAttribute.BG, ColorConsts.CLEARNESS);
		if  (
				UIPartsSystem.getInstance().isColorPanelModel()
			) {
			UIPartsAttrColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.FG, UIPartsColor.BLACK);
		} else {
			UIPartsAttrColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.FG, UIPartsColor.WHITE);
		}
        
        // Going through the setter keeps attrColor and the Label's own attribute colour object in
        // step.
        this.setUIPartsAttributeColor(UIPartsAttrColor);            
	}
	
	/**
	 * The default setup runs first, so the rect given here replaces any rect it left behind.
	 */
	protected void initialize(Rect rect) {
		this.initialize();
	
		this.setRect(rect);
	}


	/**
	 * True for both reverse types, INVERSE when enabled and INV_GRAY when disabled, so the answer
	 * does not depend on the enabled state.
	 */
	public boolean isReverse() {
		AttributeType type = (AttributeType)super.getAttributeType();
		if ( (type == AttributeType.INVERSE) ||
		     (type == AttributeType.INV_GRAY) ) {
			return	true;
		}
		return	false;
	}

	public void removeActionListener(String key) {
		// 特に使用しないので処理せず
	}

	
	/**
	 * The user rect holds the position relative to the parent and the requested size; repaint
	 * turns it into real bounds.
	 */
	Rect uirect = null;
	
	/**
	 * Moves the component to the absolute position of the rect (when a rect exists) before
	 * painting; the actual paint happens only when UIPartsSystem asks for immediate painting, so
	 * otherwise only the bounds change.
	 */
	public void repaint() {
		if (uirect != null)
	    	this.setBounds(this.getAbsPoint().getX(), this.getAbsPoint().getY(), this.uirect.getWidth(), this.uirect.getHeight());
	    if(UIPartsSystem.getInstance().isImmediatePaint()) {   
			super.repaint();
	    } 
	}

	/**
	 * Adds the parent's absolute origin to the rect origin, walking up through the parents; for
	 * example rect (5, 8) inside a container at (100, 40) gives (105, 48), and with no rect or an
	 * unknown parent only the local part is used.
	 */
	public Point getAbsPoint() {
		int	resx = 0;
		int	resy = 0;
		
		if	(uirect != null) {
			resx = uirect.getX();
			resy = uirect.getY();
		}
		
		if (this.parent instanceof UIPartsComponentListImpl) {
			Point parentPoint = ((UIPartsComponentListImpl)this.parent).getAbsPoint();
			resx += parentPoint.getX();
			resy += parentPoint.getY();
			
			return new Point(resx, resy);
		} else if (this.parent instanceof UIPartsWindowContainerImpl) {
			Point parentPoint = ((UIPartsWindowContainerImpl)this.parent).getAbsPoint();
			resx += parentPoint.getX();
			resy += parentPoint.getY();
			
			return new Point(resx, resy);
		} else if (this.parent instanceof UIPartsVirtualWindow) {
			Point parentPoint = ((UIPartsVirtualWindow)this.parent).getAbsPoint();
			resx += parentPoint.getX();
			resy += parentPoint.getY();
			
			return new Point(resx, resy);
		} else {
			return new Point(resx, resy);
		}
	}
	
	/**
	 * Labels raise no actions, so the event and listener methods are empty and getActionKeys
	 * returns null.
	 */
	public void sendEvent(String key) {}
	
	public void setActionListener(String key, UIPartsActionListener listener) {}

	public String[] getActionKeys() {
		return null;
	}

	/**
	 * An unknown value only prints a message and leaves the alignment as it was, unlike the
	 * boolean attributes, which throw.
	 */
	public void setAlignment(String	alignment) {
		if (alignment.equals(ALIGNMENT_CENTER)) {
			super.setHorizontalAlignment(HorizontalAlignment.CENTER);
		} else if (alignment.equals(ALIGNMENT_LEFT)) {
			super.setHorizontalAlignment(HorizontalAlignment.LEFT);
		} else {
			System.out.println("[SDK_F_UIPAT]LabelImpl::alignment is wrong.");
		}
	}

    /**
     * 属性を色で扱うときに使用します。 
     * 
     */
    public void setUIPartsAttributeColor(UIPartsAttributeColor color) {
        attrColor = color;
        super.setAttributeColor(color.getAttributeColorObj());
    }
    
    /**
     * Rebuilds attrColor from the Label's current attribute colour, replacing the cached object
     * each time it is called, not just returning it.
     */
    public UIPartsAttributeColor getUIPartsAttributeColor() {
    	this.attrColor = new UIPartsAttributeColor(super.getAttributeColor());
    	return this.attrColor;
    }


	/**
	 * Keys are applied in a fixed order and each one is removed once handled, so only unknown keys
	 * reach the base delegate; when a value is bad an exception is thrown, but the attributes
	 * handled before it stay applied.
	 */
	public void setAttributes(Map map) throws UIPartsException {

		Map attributes = PartsUtil.trimAttributeMap(map);
		
		// The font string must equal the toString of a member of the F12 family; when nothing
		// matches the font stays unchanged.
		if (attributes.containsKey(ATTR_FONT)) {
			Font result = null;
			String value = (String) attributes.get(ATTR_FONT);
			List list = Font.F12.family();
			for (Iterator iterator = list.iterator(); iterator.hasNext();) 
			{
				Font specList = (Font) iterator.next();
				String str = specList.toString();
				if(value.equals(str)){
					result = specList;
					break;
				}
			}
			if (result != null) {
				this.setFont(result);
			}

			attributes.remove(UIPartsComponentListImpl.ATTR_FONT);
			// 処理を終えた属性を排除する
		}

		// Only the exact strings "true" and "false" are accepted, and anything else throws
		// BAD_PARAMETER.
		if (attributes.containsKey(ATTR_VISIBLE)) {
			if (((String) attributes.get(ATTR_VISIBLE)).equals("true")) {
				this.setVisible(true);
			} else if (((String) attributes.get(ATTR_VISIBLE))
					.equals("false")) {
				this.setVisible(false);
			} else
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER,
				"ATTR_VISIBLE is wrong.");
			attributes.remove(ATTR_VISIBLE);
		}

		// Enable is applied before reverse, so setReverse below picks the type using the updated
		// enabled state.
		if (attributes.containsKey(ATTR_ENABLE)) {
			if (((String) attributes.get(ATTR_ENABLE)).equals("true")) {
				this.setEnabled(true);
			} else if (((String) attributes.get(ATTR_ENABLE)).equals("false")) {
				this.setEnabled(false);
			} else
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER,
				"ATTR_ENABLE is wrong.");
			attributes.remove(ATTR_ENABLE);
		}

		// setReverse combines this flag with isEnabled, giving INVERSE or INV_GRAY for "true" and
		// NONE or GRAY for "false".
		if (attributes.containsKey(ATTR_REVERSE)) {
			if (((String) attributes.get(ATTR_REVERSE)).equals("true")) {
				this.setReverse(true);
			} else if (((String) attributes.get(ATTR_REVERSE)).equals("false")) {
				this.setReverse(false);
			} else
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER,
				"ATTR_REVERSE is wrong.");
			attributes.remove(ATTR_REVERSE);
		}

		if (attributes.containsKey(ATTR_ALIGNMENT)) {
			this.setAlignment((String) attributes.get(ATTR_ALIGNMENT));
			attributes.remove(ATTR_ALIGNMENT);
		}

		// 寸法は、基準点とサイズが設定されていること。
		if ((attributes.containsKey(ATTR_RECT_X))
				&& (attributes.containsKey(ATTR_RECT_Y))
				&& (attributes.containsKey(ATTR_RECT_W))
				&& (attributes.containsKey(ATTR_RECT_H))) {
			
			int x;
			try {
				x = Integer.parseInt((String) attributes.get(ATTR_RECT_X));
			} catch (NumberFormatException nfe) {
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER, nfe, "ATTR_RECT_X is wrong.");
			}
			
			int y;
			try {
				y = Integer.parseInt((String) attributes.get(ATTR_RECT_Y));
			} catch (NumberFormatException nfe) {
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER, nfe, "ATTR_RECT_Y is wrong.");
			}
			
			int w;
			try {
				w = Integer.parseInt((String) attributes.get(ATTR_RECT_W));
			} catch (NumberFormatException nfe) {
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER, nfe, "ATTR_RECT_W is wrong.");
			}
			
			int h;
			try {
				h = Integer.parseInt((String) attributes.get(ATTR_RECT_H));
			} catch (NumberFormatException nfe) {
				throw new UIPartsException(
						UIPartsExceptionType.BAD_PARAMETER, nfe, "ATTR_RECT_H is wrong.");
			}
			
			// The rect is set before the text, so the title set next is the one the width fitting
			// uses from then on.
			this.setRect(new Rect(x, y, w, h));

			// 以下の処理を終えた属性を排除する
			attributes.remove(ATTR_RECT_X);
			attributes.remove(ATTR_RECT_Y);
			attributes.remove(ATTR_RECT_W);
			attributes.remove(ATTR_RECT_H);
		}

		// Goes through setTitle, so the full value is stored and the shown text is fitted to the
		// current width.
		if (attributes.containsKey(ATTR_TEXT)) {
			this.setTitle((String) attributes.get(ATTR_TEXT));
			// 処理を終えた属性を排除する
			attributes.remove(ATTR_TEXT);
		}

		if (attributes.containsKey(ATTR_ID)) {
			this.setId((String) attributes.get(ATTR_ID));
			attributes.remove(ATTR_ID);
		}

		// Each colour key changes one entry in the cached table, then pushes the whole table back
		// to the Label so the drawn colours change straight away.
		if (attributes.containsKey(ATTR_ATTRCOLOR_BG)) {
			if (attrColor == null)
			this.attrColor = this.getUIPartsAttributeColor();
			this.attrColor.setColor(UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor ((String) attributes.get(ATTR_ATTRCOLOR_BG)));
			this.setUIPartsAttributeColor(this.attrColor);
			attributes.remove(ATTR_ATTRCOLOR_BG);
		} 
		if (attributes.containsKey(ATTR_ATTRCOLOR_FG)) {
			if (attrColor == null)	
			this.attrColor = this.getUIPartsAttributeColor();
			this.attrColor.setColor(UIPartsAttributeColor.UIPartsAttribute.FG, new UIPartsColor ((String) attributes.get(ATTR_ATTRCOLOR_FG)));
			this.setUIPartsAttributeColor(this.attrColor);
			attributes.remove(ATTR_ATTRCOLOR_FG);
		} 
			
		if (attributes.containsKey(ATTR_ATTRCOLOR_BG_NONE)) {
			if (attrColor == null)	
			this.attrColor = this.getUIPartsAttributeColor();
			this.attrColor.setColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor ((String) attributes.get(ATTR_ATTRCOLOR_BG_NONE)));
			this.setUIPartsAttributeColor(this.attrColor);
			attributes.remove(ATTR_ATTRCOLOR_BG_NONE);
		} 
			
		if (attributes.containsKey(ATTR_ATTRCOLOR_FG_NONE)) {
			if (attrColor == null)
			this.attrColor = this.getUIPartsAttributeColor();
			this.attrColor.setColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.FG, new UIPartsColor ((String) attributes.get(ATTR_ATTRCOLOR_FG_NONE)));
			this.setUIPartsAttributeColor(this.attrColor);
			attributes.remove(ATTR_ATTRCOLOR_FG_NONE);
		} 
			
		if (attributes.containsKey(ATTR_ATTRCOLOR_BG_INVERSE)) {
			if (attrColor == null)
			this.attrColor = this.getUIPartsAttributeColor();
			this.attrColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor ((String) attributes.get(ATTR_ATTRCOLOR_BG_INVERSE)));
			this.setUIPartsAttributeColor(this.attrColor);
			attributes.remove(ATTR_ATTRCOLOR_BG_INVERSE);
		} 
		if (attributes.containsKey(ATTR_ATTRCOLOR_FG_INVERSE)) {
			if (attrColor == null)
			this.attrColor = this.getUIPartsAttributeColor();
			this.attrColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.FG, new UIPartsColor ((String) attributes.get(ATTR_ATTRCOLOR_FG_INVERSE)));
			this.setUIPartsAttributeColor(this.attrColor);
			attributes.remove(ATTR_ATTRCOLOR_FG_INVERSE);
		} 
		if (attributes.containsKey(ATTR_ATTRCOLOR_BG_GRAY)) {
			if (attrColor == null)
			this.attrColor = this.getUIPartsAttributeColor();
			this.attrColor.setColor(UIPartsAttributeType.GRAY, UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor ((String) attributes.get(ATTR_ATTRCOLOR_BG_GRAY)));
			this.setUIPartsAttributeColor(this.attrColor);
			attributes.remove(ATTR_ATTRCOLOR_BG_GRAY);
		} 
		if (attributes.containsKey(ATTR_ATTRCOLOR_FG_GRAY)) {
			if (attrColor == null)
			this.attrColor = this.getUIPartsAttributeColor();
			this.attrColor.setColor(UIPartsAttributeType.GRAY, UIPartsAttributeColor.UIPartsAttribute.FG, new UIPartsColor ((String) attributes.get(ATTR_ATTRCOLOR_FG_GRAY)));
			this.setUIPartsAttributeColor(this.attrColor);
			attributes.remove(ATTR_ATTRCOLOR_FG_GRAY);
		} 
		if (attributes.containsKey(ATTR_ATTRCOLOR_BG_INV_GRAY)) {
			if (attrColor == null)
			this.attrColor = this.getUIPartsAttributeColor();
			this.attrColor.setColor(UIPartsAttributeType.INV_GRAY, UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor ((String) attributes.get(ATTR_ATTRCOLOR_BG_INV_GRAY)));
			this.setUIPartsAttributeColor(this.attrColor);
			attributes.remove(ATTR_ATTRCOLOR_BG_INV_GRAY);
		} 
		if (attributes.containsKey(ATTR_ATTRCOLOR_FG_INV_GRAY)) {
			if (attrColor == null)
			this.attrColor = this.getUIPartsAttributeColor();
			this.attrColor.setColor(UIPartsAttributeType.INV_GRAY, UIPartsAttributeColor.UIPartsAttribute.FG, new UIPartsColor ((String) attributes.get(ATTR_ATTRCOLOR_FG_INV_GRAY)));
			this.setUIPartsAttributeColor(this.attrColor);
			attributes.remove(ATTR_ATTRCOLOR_FG_INV_GRAY);
		} 

		// Only keys that were not consumed above are left at this point.
		base.setAttributes(attributes);
	}

	public void setDispMode(int dispMode) {
		this.dispMode = dispMode;
	}

	/**
	 * Picks the type from the new enabled flag and the current reverse state: enabled gives NONE
	 * or INVERSE, disabled gives GRAY or INV_GRAY.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		if (enabled) {
			AttributeType type = AttributeType.NONE; 
			if (this.isReverse())  {
				type = AttributeType.INVERSE; 
			} 
			super.setAttributeType(type);
		} else {
			AttributeType type = AttributeType.GRAY; 
			if (this.isReverse())  {
				type = AttributeType.INV_GRAY; 
			} 
			super.setAttributeType(type);
		}
		// Keeps the flag that getAttribute reports for ATTR_ENABLE in step.
		this.setDisplayEnabled(enabled);
	}

	public void setFont(Font font) {
		super.setFont(font);
	}

	public void setId(String id) {
		base.setId(id);
	}

	/**
	 * Stores the rect without moving the component; the title is fitted again here against the
	 * current width, and again in setBounds once repaint applies the new size.
	 */
	public void setRect(Rect rect) {
		this.uirect = rect;
		
		if (fulltext.equals("") ==  false) 
			this.setTitle(fulltext);
	}
	
	/**
	 * Uses isEnabled, so switching reverse keeps the gray or non-gray half of the type as it was.
	 */
	public void setReverse(boolean reverse) {
		
		if (reverse) {
			if (this.isEnabled()) {
				super.setAttributeType(AttributeType.INVERSE);
			} else {
				super.setAttributeType(AttributeType.INV_GRAY);
			}
		} else {
			if (this.isEnabled()) {
				super.setAttributeType(AttributeType.NONE);
			} else {
				super.setAttributeType(AttributeType.GRAY);
			}
		}
	}

	/**
	 * FontManager cuts the text to fit the present component width using dispMode and the current
	 * font, and the result is what the Label shows; fulltext is left as it is.
	 */
	public void setDispText(String dispText) {
		FontManager fm = FontManager.getInstance();
		Font font = super.getFont();
		String getStr = fm.getString(dispText, super.getWidth(), this.dispMode, font);
		
		super.setText(getStr);
	}
	
	/**
	 * Grows the height to the font height when it is too small, for example from 10 to a font
	 * height of 16, updating both the component and the rect, so the text is not clipped; fulltext
	 * is not changed.
	 */
	public void setDispText(Text text) {
	    FontManager fm = FontManager.getInstance();
	    int fontHeight = fm.getHeight(this.getFont());
	    int h = super.getHeight();
		if (h < fontHeight) {
			this.setSize(super.getWidth(), fontHeight);
			this.getRect().setWH(super.getWidth(), fontHeight);
		}

	    super.setText(text);
	}

	/**
	 * Keeps the component's visibility and the reported display flag the same.
	 */
	public void setVisible(boolean visible) {
		 
		super.setVisible(visible);
		setDisplayVisible(visible);

	}

	public UIParts getParentUIParts() {
		return parent;
	}

	public void setParentUIParts(UIParts parentParts) {
		this.parent = parentParts;
	}

	public void create() {
	}

	/**
	 * Hands the request to the parent when it is one of four container types; with no parent or
	 * any other type it returns null.
	 */
	public Window getWindow() {

		Window window = null;
		
		if (this.parent != null) {
			if ( this.parent instanceof InternalComponentList) {
				 return ((InternalComponentList)this.parent).getWindow();
			} else if ( this.parent instanceof UIPartsWindowContainerImpl) {
				return ((UIPartsWindowContainerImpl)this.parent).getWindow();
			} else if ( this.parent instanceof UIPartsVirtualWindow) {				
				return ((UIPartsVirtualWindow)this.parent).getWindow();
			} else if ( this.parent instanceof UIPartsWindowContainerEx) {				
				return ((UIPartsWindowContainerEx)this.parent).getWindow();
			}
		}
		
		return window;
	}


	public void setUserData(Object userData) {
		base.setUserData(userData);
	}
	
	public Object getUserData() {
		return base.getUserData(); 
	}

	/**
	 * Negative values become 0, so setBounds(-5, 10, 20, -1) ends up as (0, 10, 20, 0); the title
	 * is then fitted again because the width may have changed.
	 */
	public void setBounds(int x, int y, int w, int h) {
		if(x < 0) {
			 x = 0;
		}
		if(y < 0) {
			 y = 0;
		}
		if(w < 0) {
			 w = 0;
		}
		if(h < 0) {
			 h = 0;
		}
		super.setBounds(x, y, w, h);
		
		if (fulltext.equals("") ==  false) 
			this.setTitle(fulltext);
	}
	
	/**
	 * Clamps negative coordinates to 0 like setBounds, but leaves the text alone because the width
	 * does not change.
	 */
	public void setLocation(int x, int y) {
		if(x < 0) {
			 x = 0;
		}
		if(y < 0) {
			 y = 0;
		}
		super.setLocation(x, y);
	}

	/**
	 * Negative sizes become 0; the text is not fitted again here, unlike in setBounds.
	 */
	public void setSize(int w, int h) {
		if(w < 0) {
			 w = 0;
		}
		if(h < 0) {
			 h = 0;
		}
		super.setSize(w, h);
	}
	
	/**
	 * The full text must be stored before the shown text is made, because later rect and bounds
	 * changes fit it again from fulltext.
	 */
	public void setTitle(String dispText) {
		this.fulltext = dispText;
		this.setDispText(dispText);
	}
	
	/**
	 * Shows Text content without touching fulltext, so a later setRect or setBounds puts the last
	 * String title back.
	 */
	public void setTitle(Text text) {
		this.setDispText(text);
	}
	
	public String getTitle() {
		return this.fulltext;
	}
	
	/**
	 * Separate from the component's own visibility; setVisible and setDisplayVisible change it,
	 * and getAttribute reports it.
	 */
	private boolean displayVisible = true; 
	
	public boolean isDisplayVisible() {
		return displayVisible;
	}

	public void setDisplayVisible(boolean displayVisible) {
		this.displayVisible = displayVisible;
	}

	/**
	 * Removes the label from its window when there is one; with no window it does nothing.
	 */
	public void destroy() {
		if (getWindow() != null) {
			((Container) getWindow()).remove(this);
		}
	}

	public void removeAllInWin() {
		if (getWindow() != null) {
			((Container) getWindow()).remove(this);
		}
	}
	
	/**
	 * Free value saved and restored through the ATTR_VALUE entry of the parts state.
	 */
	private String	strValue = null;
	 
	public String getValue() {
		return strValue;
	}

	public void setValue(String value) {
		strValue = value;
	}

	public UIPartsActionListener getActionListener(String key) {
		return null;
	}
	
	/**
	 * Collects the attributes that UIPartsSystem lists for this part, skipping null values, then
	 * adds the value and the default-type background and foreground colours under prefixed keys.
	 */
	public UIPartsState getUIPartsState() {
		UIPartsState result = new UIPartsStateImpl();
		String[]	dataInfoKey = UIPartsSystem.getInstance().getDataInfoKey(this);
		for (int i = 0; i < dataInfoKey.length; i++) {
			String value = this.getAttribute(dataInfoKey[i]);
			if (value != null) {
				result.put(dataInfoKey[i], value);
			}
		}

		result.put(AttributesConstant.ATTR_VALUE, getValue());
		
		//色
        UIPartsColor	color = this.attrColor.getColor(UIPartsAttributeColor.UIPartsAttribute.BG);
        if (color.getColorStr() != null) {
        result.put(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_BG, color.getColorStr());
        }

		color = this.attrColor.getColor(UIPartsAttributeColor.UIPartsAttribute.FG);
        if (color.getColorStr() != null) {
        result.put(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_FG, color.getColorStr());
        }
        
		return result;
	}

	/**
	 * Changes the state passed in, turning prefixed colour keys back into the attribute keys and
	 * taking out the value, then applies the rest as attributes; a bad value is only printed and
	 * not thrown.
	 */
	public void setUIPartsState(UIPartsState partsState) {
		
		//色
		if (partsState.containsKey(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_BG)) {
			partsState.put(ATTR_ATTRCOLOR_BG, partsState.get(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_BG));
			partsState.remove(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_BG);
		}

		if (partsState.containsKey(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_FG)) {
			partsState.put(ATTR_ATTRCOLOR_FG, partsState.get(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_FG));
			partsState.remove(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_FG);
		}
		
		if (partsState.containsKey(AttributesConstant.ATTR_VALUE)) {
			this.setValue(partsState.getValue());
			partsState.remove(AttributesConstant.ATTR_VALUE);
		}
		
		try {
			this.setAttributes(partsState);
		} catch (UIPartsException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * A null key list gives an empty map; each key is looked up through getAttribute, so unknown
	 * keys get whatever the base delegate returns.
	 */
	public Map getAttributes(List keys) {
		Map result = new HashMap();
		if (keys != null) {
			for (Iterator itr = keys.iterator(); itr.hasNext();) {
				String key = (String) itr.next();
				result.put(key, getAttribute(key));
			}
		}
		return result;
	}
	
	/**
	 * Reported for ATTR_ENABLE; setEnabled keeps it in step with the component.
	 */
	boolean displayEnabled = true;

	public void setDisplayEnabled(boolean displayEnabled) {
		this.displayEnabled = displayEnabled;
	}

	public boolean isDisplayEnabled() {
		return displayEnabled;
	}

}
