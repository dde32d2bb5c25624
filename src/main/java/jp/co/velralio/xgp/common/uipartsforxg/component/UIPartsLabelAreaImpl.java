/*
 * Wraps the panel library's LabelArea as a UI part that is configured through string attributes.
 * setAttributes parses a key/value map into font, visibility, enable state, reverse state,
 * alignment, bounds, text and per-attribute-type colours, and getAttribute turns the same state
 * back into strings. Text is kept in two places: fulltext holds every logical line the caller
 * supplied, while the LabelArea rows hold only the lines that fit the height of uirect, each
 * trimmed by FontManager to the rect width. Resizing through setRect or setBounds replays fulltext
 * through setTitle, which rebuilds the rows. Enabled and reversed state share one AttributeType,
 * and id, user data and unhandled keys go to a UIPartsImpl delegate.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.AttributeType;
import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.HorizontalAlignment;
import jp.co.velralio.dsdk.panel.LabelArea;
import jp.co.velralio.dsdk.panel.VerticalAlignment;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.FontManager;
import jp.co.velralio.xgp.common.uipartsforxg.Point;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.StringSeparate;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor.UIPartsAttribute;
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

public class UIPartsLabelAreaImpl extends LabelArea implements UIPartsLabelArea {

    public static final String ATTR_ALIGNMENT = AttributesConstant.ATTR_ALIGNMENT;
    public static final String ATTR_VERTICAL_ALIGNMENT = AttributesConstant.ATTR_VERTICAL_ALIGNMENT;
	public static final String ATTR_RECT_H = AttributesConstant.ATTR_RECT_H;
	public static final String ATTR_RECT_W = AttributesConstant.ATTR_RECT_W;
	public static final String ATTR_RECT_X = AttributesConstant.ATTR_RECT_X;
	public static final String ATTR_RECT_Y = AttributesConstant.ATTR_RECT_Y;
	public static final String ATTR_ENABLE = AttributesConstant.ATTR_ENABLE;
	public static final  String ATTR_FONT = AttributesConstant.ATTR_FONT;
	public static final  String ATTR_REVERSE = AttributesConstant.ATTR_REVERSE;
	public static final String ATTR_VISIBLE = AttributesConstant.ATTR_VISIBLE;
	public static final String ATTR_ID = AttributesConstant.ATTR_ID;
	public static final String ATTR_TEXT = AttributesConstant.ATTR_TEXT;
    public static final String ALIGNMENT_CENTER = AttributesConstant.ALIGNMENT_CENTER;
    public static final String ALIGNMENT_LEFT = AttributesConstant.ALIGNMENT_LEFT;
    public static final String ALIGNMENT_TOP = AttributesConstant.ALIGNMENT_TOP;
    public static final String ALIGNMENT_MIDDLE = AttributesConstant.ALIGNMENT_MIDDLE;
	public static final String ATTR_ATTRCOLOR_FG = AttributesConstant.ATTR_ATTRCOLOR_FG;
	public static final String ATTR_ATTRCOLOR_BG = AttributesConstant.ATTR_ATTRCOLOR_BG;
	public static final String ATTR_ATTRCOLOR_BG_NONE = AttributesConstant.ATTR_ATTRCOLOR_BG_NONE;
	public static final String ATTR_ATTRCOLOR_FG_NONE = AttributesConstant.ATTR_ATTRCOLOR_FG_NONE;
	public static final String ATTR_ATTRCOLOR_BG_INVERSE = AttributesConstant.ATTR_ATTRCOLOR_BG_INVERSE;
	public static final String ATTR_ATTRCOLOR_FG_INVERSE = AttributesConstant.ATTR_ATTRCOLOR_FG_INVERSE;
	public static final String ATTR_ATTRCOLOR_BG_GRAY = AttributesConstant.ATTR_ATTRCOLOR_BG_GRAY;
	public static final String ATTR_ATTRCOLOR_FG_GRAY = AttributesConstant.ATTR_ATTRCOLOR_FG_GRAY;
	public static final String ATTR_ATTRCOLOR_FG_INV_GRAY = AttributesConstant.ATTR_ATTRCOLOR_FG_INV_GRAY;
	public static final String ATTR_ATTRCOLOR_BG_INV_GRAY = AttributesConstant.ATTR_ATTRCOLOR_BG_INV_GRAY;
	public static final String ATTR_DISPLAY_TEXT = AttributesConstant.ATTR_DISPLAY_TEXT;

	/**
	 * Passed unchanged to FontManager.getString as its mode argument whenever a line is fitted to
	 * the width; it is changed only through setDispMode.
	 */
	private int  dispMode = 16;

	/**
	 * Every logical line set through setTitle or addTitle, in order, including lines that did not
	 * fit the height and so have no row. It is the source replayed on resize and returned for
	 * ATTR_TEXT.
	 */
	private ArrayList fulltext;	

	/**
	 * Owner used by getAbsPoint and getWindow. Only the container types tested there add an offset
	 * or supply a window; any other parent counts as no parent.
	 */
	private UIParts parent = null;	
	
	/**
	 * Delegate that holds the id, the user data and any attribute keys this class does not
	 * interpret itself.
	 */
	private UIPartsImpl base;
	
	/**
	 * Only stored and returned; nothing else in this class reads it.
	 */
	private int viewMode = 1;
	
	/**
	 * Keys reported by getKeyList. getAttribute has a branch for each of these keys, so none of
	 * them reaches the delegate on read.
	 */
	private static final String[] attributeKeys = {ATTR_ID, ATTR_RECT_X,
		ATTR_RECT_Y, ATTR_RECT_W, ATTR_RECT_H,ATTR_ENABLE,ATTR_FONT, 
		ATTR_REVERSE, 
		ATTR_VISIBLE, ATTR_TEXT, ATTR_ATTRCOLOR_FG, ATTR_ATTRCOLOR_BG,
		ATTR_ATTRCOLOR_BG_NONE, ATTR_ATTRCOLOR_FG_NONE, ATTR_ATTRCOLOR_BG_INVERSE, 
		ATTR_ATTRCOLOR_FG_INVERSE, ATTR_ATTRCOLOR_BG_GRAY, ATTR_ATTRCOLOR_FG_GRAY,
		ATTR_ATTRCOLOR_FG_INV_GRAY, ATTR_ATTRCOLOR_BG_INV_GRAY, ATTR_DISPLAY_TEXT,
		ATTR_ALIGNMENT, ATTR_VERTICAL_ALIGNMENT};
	
	/**
	 * Colour table last pushed to the LabelArea. getAttribute and getUIPartsState read it
	 * directly, while getUIPartsAttributeColor replaces it with a new wrapper built from the
	 * library's current colours.
	 */
	private UIPartsAttributeColor attrColor = null;
	
	/**
	 * Logical rectangle relative to the parent, kept apart from the LabelArea bounds, which are
	 * absolute. Its width drives line trimming and its height decides how many rows are shown. It
	 * is 0,0,0,0 after initialize, so addTitle shows no line until a rect is set.
	 */
	private Rect uirect = null;	
	
	/**
	 * When true, the next setDispText clears all rows first. addTitle and addDispText set it to
	 * false just before each call so rows accumulate, and setDispText sets it back to true
	 * afterwards.
	 */
	private boolean textremoveflag = true;
	
	/**
	 * Holds the last value given to setVisible; ATTR_VISIBLE is answered from this flag, not from
	 * the LabelArea.
	 */
	private boolean displayVisible = true;
	
	/**
	 * Holds the last value given to setEnabled; ATTR_ENABLE is answered from this flag.
	 */
	boolean displayEnabled = true;
	
	/**
	 * Value string carried into and out of UIPartsState under ATTR_VALUE; no other method here
	 * reads it.
	 */
	private String strValue = null;
	
	/**
	 * Returns a fixed-size list view over the static key array.
	 */
	public List getKeyList() {
		return Arrays.asList(attributeKeys);
	}

	/**
	 * Builds the delegate, then sets the default text storage, bounds and colours.
	 */
	public UIPartsLabelAreaImpl() {
		base = new UIPartsImpl();
		initialize();
	}
	
	/**
	 * Locale events are ignored; the text stays as it was set.
	 */
	public void eventChangeLocale(UIPartsSystemEvent e) {
		
	}

	/**
	 * Maps only CENTER and LEFT back to their attribute strings; any other horizontal alignment on
	 * the LabelArea yields null.
	 */
	public String getAlignment(){
		
		if (super.getHorizontalAlignment().equals(HorizontalAlignment.CENTER)){
			return AttributesConstant.ALIGNMENT_CENTER;
		}
		else if (super.getHorizontalAlignment().equals(HorizontalAlignment.LEFT)){
			return AttributesConstant.ALIGNMENT_LEFT;
		}
		
		return null;
	}
	
	/**
	 * Maps only MIDDLE and TOP back to their attribute strings; any other vertical alignment
	 * yields null.
	 */
	public String getStrVerticalAlignment(){
		
		if (super.getVerticalAlignment().equals(VerticalAlignment.MIDDLE)){
			return AttributesConstant.ALIGNMENT_MIDDLE;
		}
		else if (super.getVerticalAlignment().equals(VerticalAlignment.TOP)){
			return AttributesConstant.ALIGNMENT_TOP;
		}
		
		return null;
	}
	
	/**
	 * Answers each key from live state. ENABLE and VISIBLE come from the cached flags, rect keys
	 * from uirect, and colour keys from the cached attrColor, which initialize always sets. Keys
	 * not matched here fall through to the delegate.
	 */
	public String getAttribute(String key) {
        		
		if (key.equals(ATTR_ENABLE)) {
			return String.valueOf(isDisplayEnabled());
		} else if (key.equals(ATTR_FONT)) {
			// setAttributes looks up a font by comparing against toString of each font in
			// Font.F12's family, so this string can be fed back for those fonts.
			return super.getFont().toString();
		} else if (key.equals(ATTR_RECT_X)) {
			return String.valueOf(getRect().getX());
		} else if (key.equals(ATTR_RECT_Y)) {
			return String.valueOf(getRect().getY());
		} else if (key.equals(ATTR_RECT_W)) {
			return String.valueOf(getRect().getWidth());
		} else if (key.equals(ATTR_RECT_H)) {
			return String.valueOf(getRect().getHeight());
		} else if (key.equals(ATTR_REVERSE)) {
			return String.valueOf(isReverse());
		} else if (key.equals(ATTR_TEXT)) {
			// Joins all logical lines with "\n", including lines that did not fit.
			// ATTR_DISPLAY_TEXT joins only the rows actually shown, after width trimming.
			return joinLines(getStringTitle());
		} else if (key.equals(ATTR_DISPLAY_TEXT)) {
			return joinLines(getStringDispText());
		} else if (key.equals(ATTR_VISIBLE)) {
			return String.valueOf(isDisplayVisible());
		} else if (key.equals(ATTR_ID)) {
			return getId();
		} else if (key.equals(ATTR_ALIGNMENT)) {
			return this.getAlignment();
		} else if (key.equals(ATTR_VERTICAL_ALIGNMENT)) {
			return getStrVerticalAlignment();
		} else if (key.equals(ATTR_ATTRCOLOR_BG)) {
			// The plain BG key reads the NONE attribute type, the same entry that
			// ATTR_ATTRCOLOR_BG_NONE reads.
			UIPartsColor col = attrColor.getColor(UIPartsAttributeType.NONE, UIPartsAttribute.BG);
			return col.getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_BG_GRAY)) {
			UIPartsColor col = attrColor.getColor(UIPartsAttributeType.GRAY, UIPartsAttribute.BG);
			return col.getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_BG_INV_GRAY)) {
			UIPartsColor col = attrColor.getColor(UIPartsAttributeType.INV_GRAY, UIPartsAttribute.BG);
			return col.getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_BG_INVERSE)) {
			UIPartsColor col = attrColor.getColor(UIPartsAttributeType.INVERSE, UIPartsAttribute.BG);
			return col.getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_BG_NONE)) {
			UIPartsColor col = attrColor.getColor(UIPartsAttributeType.NONE, UIPartsAttribute.BG);
			return col.getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_FG)) {
			// The plain FG key reads the NONE attribute type, the same entry that
			// ATTR_ATTRCOLOR_FG_NONE reads.
			UIPartsColor col = attrColor.getColor(UIPartsAttributeType.NONE, UIPartsAttribute.FG);
			return col.getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_FG_GRAY)) {
			UIPartsColor col = attrColor.getColor(UIPartsAttributeType.GRAY, UIPartsAttribute.FG);
			return col.getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_FG_INV_GRAY)) {
			UIPartsColor col = attrColor.getColor(UIPartsAttributeType.INV_GRAY, UIPartsAttribute.FG);
			return col.getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_FG_INVERSE)) {
			UIPartsColor col = attrColor.getColor(UIPartsAttributeType.INVERSE, UIPartsAttribute.FG);
			return col.getColorStr();
		} else if (key.equals(ATTR_ATTRCOLOR_FG_NONE)) {
			UIPartsColor col = attrColor.getColor(UIPartsAttributeType.NONE, UIPartsAttribute.FG);
			return col.getColorStr();
		} 
			
			
		
		// Any other key is answered by the delegate.
		return base.getAttribute(key);
	}

	public int getDispMode() {
		return dispMode;
	}

	public String getId() {
		return base.getId();
	}

	public Rect getRect() {
		return uirect;
	}
	public int getViewMode() {
		return viewMode;
		
	}
	/**
	 * Sets the defaults: empty fulltext, LabelArea bounds of 50 by 50 at the origin, a zero-size
	 * uirect, and a colour table with a clear background. The INVERSE foreground is BLACK on
	 * colour panel models and WHITE otherwise.
	 */
	protected void initialize() {
		
		fulltext = new ArrayList();		
		
		// Calls the LabelArea version directly, which skips this class's clamping and text replay.
		super.setBounds(0, 0, 50, 50);
		uirect = new Rect(0,0,0,0);
		
		UIPartsAttributeColor attcolor = new UIPartsAttributeColor();						
		attcolor.setColor(UIPartsAttribute.BG, ColorConsts.CLEARNESS);
		if (UIPartsSystem.getInstance().isColorPanelModel() == true) {
			attcolor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttribute.FG,UIPartsColor.BLACK); 	
		} else {
			attcolor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttribute.FG,UIPartsColor.WHITE); 
		}
		// Stores the table and pushes it to the LabelArea, so attrColor is non-null from here on;
		// the colour branches of getAttribute and getUIPartsState depend on that.
		setUIPartsAttributeColor(attcolor);
	}
	
	/**
	 * Sets the LabelArea bounds from r but leaves uirect at zero size. The setBounds override
	 * replays fulltext, which is still empty at this point.
	 */
	protected void initialize(Rect r) {
		initialize();
		setBounds(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}
	

	/**
	 * Derives reverse from the attribute type alone: INVERSE and INV_GRAY count as reversed, and
	 * every other type, including the EXTEND types, does not.
	 */
	public boolean isReverse() {
		AttributeType att =super.getAttributeType();
		if(att == AttributeType.INVERSE || att == AttributeType.INV_GRAY ) {
			return  true;
		} else {
			return  false;
		}
	}
	
	
	public void removeActionListener(String listenerKey) {
	}
	
	/**
	 * Recomputes the LabelArea bounds from the absolute point and the uirect size before painting,
	 * so a moved parent takes effect here. Setting the bounds also rebuilds the rows from
	 * fulltext. The library repaint runs only when the system has immediate painting enabled.
	 */
	public void repaint() {
		if (uirect !=null) {
			setBounds(getAbsPoint().getX(), getAbsPoint().getY(), uirect.getWidth(), uirect.getHeight());
		}
		if(UIPartsSystem.getInstance().isImmediatePaint()) {
			super.repaint();
		}
		
	}

	public void sendEvent(String eventKey) {
		
	}
	public void setActionListener(String eventKey, UIPartsActionListener UIPartsActionListener) {
		
	}
	
	/**
	 * Returns null rather than an empty array; no event keys or listeners are kept by this class.
	 */
	public String[] getActionKeys() {
		return null;
	}
	
	
	/**
	 * An unknown string prints a message and leaves the alignment unchanged. A null argument
	 * throws NullPointerException from equals.
	 */
	public void setAlignment(String alignment){
		
		if(alignment.equals(AttributesConstant.ALIGNMENT_CENTER)){
			super.setHorizontalAlignment(HorizontalAlignment.CENTER);
		}
		else if(alignment.equals(AttributesConstant.ALIGNMENT_LEFT)){
			super.setHorizontalAlignment(HorizontalAlignment.LEFT);
		}
		else{
			System.out.println("[SDK_F_UIPAT]LabelAreaImpl::alignment is wrong.");
		}

	}
    /**
     * Same rules as setAlignment: unknown strings print a message and change nothing, and null
     * throws.
     */
    public void setVerticalAlignment(String alignment){
        
        if(alignment.equals(AttributesConstant.ALIGNMENT_MIDDLE)){
            super.setVerticalAlignment(VerticalAlignment.MIDDLE);
        }
        else if(alignment.equals(AttributesConstant.ALIGNMENT_TOP)){
            super.setVerticalAlignment(VerticalAlignment.TOP);
        }
        else{
            System.out.println("[SDK_F_UIPAT]LabelAreaImpl::alignment is wrong.");
        }

    }
	
	
	
	/**
	 * Keeps the wrapper by reference and pushes its library object to the LabelArea. setAttributes
	 * calls this again after each colour edit so the change reaches the panel.
	 */
	public void setUIPartsAttributeColor(UIPartsAttributeColor attrColor) {
		this.attrColor = attrColor;
		super.setAttributeColor(attrColor.getAttributeColorObj());
		
	}

	/**
	 * Replaces the cached wrapper with a new one built from the LabelArea's current colours, so
	 * the cache matches what the panel holds.
	 */
	public UIPartsAttributeColor getUIPartsAttributeColor() {
		this.attrColor = new UIPartsAttributeColor(super.getAttributeColor());
		return attrColor;
	}
	
	/**
	 * Ignores any type whose library object is null; the current attribute type then stays as it
	 * was.
	 */
	public void setUIPartsAttributeType(UIPartsAttributeType attrtype) {
		if (attrtype.getAttributeTypeObj() != null) {
			super.setAttributeType(attrtype.getAttributeTypeObj());
		}
	}
	
	/**
	 * Matches the current AttributeType against each UIParts type in turn and returns null if none
	 * match.
	 */
	public UIPartsAttributeType getUIPartsAttributeType() {
		UIPartsAttributeType retatt = null;
		
		AttributeType att = super.getAttributeType();
		if(att.equals(UIPartsAttributeType.NONE.getAttributeTypeObj())) {
			retatt = UIPartsAttributeType.NONE;
		} else if (att.equals(UIPartsAttributeType.INVERSE.getAttributeTypeObj())) {
			retatt = UIPartsAttributeType.INVERSE;
		} else if (att.equals(UIPartsAttributeType.INV_GRAY.getAttributeTypeObj())) {
			retatt = UIPartsAttributeType.INV_GRAY;
		} else if (att.equals(UIPartsAttributeType.GRAY.getAttributeTypeObj())) {
			retatt = UIPartsAttributeType.GRAY;
		} else if (att.equals(UIPartsAttributeType.EXTEND1.getAttributeTypeObj())) {
			retatt = UIPartsAttributeType.EXTEND1;
		}else if (att.equals(UIPartsAttributeType.EXTEND2.getAttributeTypeObj())) {
			retatt = UIPartsAttributeType.EXTEND2;
		} else if (att.equals(UIPartsAttributeType.EXTEND3.getAttributeTypeObj())) {
			retatt = UIPartsAttributeType.EXTEND3;
		}
		
		return retatt;
	}
	
	

	/**
	 * Handles keys in a fixed order, removing each handled key so that only the rest reach the
	 * delegate at the end. Enable is applied before reverse, and the rect before the text, so new
	 * text is fitted to the new rect. A bad boolean or integer throws BAD_PARAMETER partway
	 * through, and keys handled before it stay applied.
	 */
	public void setAttributes(Map attributes) throws UIPartsException {
		Map attr = PartsUtil.trimAttributeMap(attributes);
		// Font names are matched only within Font.F12's family by toString; a name that matches
		// nothing is dropped without error.
		if (attr.containsKey(ATTR_FONT)) {
			Font f = null;
			String st = (String) attr.get(ATTR_FONT);
			List list = Font.F12.family();
			Iterator iter = list.iterator();
			while(iter.hasNext()) {
				Font temp = (Font) iter.next();
				if (st.equals(temp.toString())) {
					f = temp;
					break;
				}
			}
			if (f!=null) setFont(f);
			attr.remove(UIPartsComponentListImpl.ATTR_FONT);
		}
		// Only the exact strings "true" and "false" are accepted; anything else throws. A
		// non-String value fails the cast with ClassCastException.
		if (attr.containsKey(ATTR_VISIBLE)) {
			if((((String) attr.get(ATTR_VISIBLE)).equals("true"))) {
				setVisible(true);
			} else if((((String) attr.get(ATTR_VISIBLE)).equals("false"))) {
				setVisible(false);
			}
			else throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, "ATTR_VISIBLE is wrong.");
			attr.remove(ATTR_VISIBLE);
		}
		if (attr.containsKey(ATTR_ENABLE)) {
			boolean isEnable;
			if((((String) attr.get(ATTR_ENABLE)).equals("true"))) {
				isEnable = true;
				setEnabled(isEnable);
			} else if((((String) attr.get(ATTR_ENABLE)).equals("false"))) {
				isEnable = false;
				setEnabled(isEnable);
			}
			else throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, "ATTR_ENABLE is wrong.");
			attr.remove(ATTR_ENABLE);
		}
		// Runs after the enable branch, so setReverse sees the enabled state set above when it
		// chooses between INVERSE and INV_GRAY.
		if (attr.containsKey(ATTR_REVERSE)) {
			boolean isReverse;
			if((((String) attr.get(ATTR_REVERSE)).equals("true"))) {
				isReverse = true;
				setReverse(isReverse);
			} else if((((String) attr.get(ATTR_REVERSE)).equals("false"))) {
				isReverse = false;
				setReverse(isReverse);
			}
			else throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, "ATTR_REVERSE is wrong.");
			attr.remove(ATTR_REVERSE);
		}
		if (attr.containsKey(ATTR_ALIGNMENT)) {
			setAlignment((String)attr.get(ATTR_ALIGNMENT));
			attr.remove(ATTR_ALIGNMENT);
		}
		
		if (attr.containsKey(ATTR_VERTICAL_ALIGNMENT)) {
		    setVerticalAlignment((String)attr.get(ATTR_VERTICAL_ALIGNMENT));
            attr.remove(ATTR_VERTICAL_ALIGNMENT);
        }
		
		// The rect is applied only when all four of X, Y, W and H are present. With a partial set
		// those keys stay in the map and go to the delegate. Example: "10", "5", "100", "40" give
		// Rect(10,5,100,40); a W of "abc" throws BAD_PARAMETER before the rect changes.
		if (attr.containsKey(ATTR_RECT_X) && attr.containsKey(ATTR_RECT_Y) && attr.containsKey(ATTR_RECT_W)
				&& attr.containsKey(ATTR_RECT_H)) {
			int x, y, w, h;
			
			try {
				x = Integer.parseInt((String)attr.get(ATTR_RECT_X));
			} catch(NumberFormatException e) {
				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, "ATTR_RECT_X is wrong.");
			}	
			
			try {
				y = Integer.parseInt((String)attr.get(ATTR_RECT_Y));
			} catch(NumberFormatException e) {
				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, "ATTR_RECT_Y is wrong.");
			}
			
			try {
				w = Integer.parseInt((String)attr.get(ATTR_RECT_W));
			} catch(NumberFormatException e) {
				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, "ATTR_RECT_W is wrong.");
			}
			
			try {
				h = Integer.parseInt((String)attr.get(ATTR_RECT_H));
			} catch(NumberFormatException e) {
				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, "ATTR_RECT_H is wrong.");
			}
			
			// setRect stores the rect and replays the text; the LabelArea bounds follow on the
			// next repaint.
			setRect(new Rect(x, y, w, h));
			attr.remove(ATTR_RECT_X);
			attr.remove(ATTR_RECT_Y);
			attr.remove(ATTR_RECT_W);
			attr.remove(ATTR_RECT_H);
		}
		// Splits the text with "\n" as the separator and replaces all existing lines with the
		// result.
		if (attr.containsKey(ATTR_TEXT)) {
			String attrTitle = (String) attr.get(ATTR_TEXT);
			StringSeparate str = new StringSeparate();
			String[] tmp = str.str2array(attrTitle, "\n");
			setTitle(tmp);
			attr.remove(ATTR_TEXT);
		}
		// Each colour key fetches the table if the cache is null, edits one entry, and pushes the
		// whole table back at once. The plain BG and FG keys call setColor without an attribute
		// type.
		if(attr.containsKey(ATTR_ATTRCOLOR_BG)) {
			if (attrColor == null) attrColor = getUIPartsAttributeColor();
			attrColor.setColor(UIPartsAttribute.BG, new UIPartsColor((String)attr.get(ATTR_ATTRCOLOR_BG)));
			setUIPartsAttributeColor(attrColor);
			attr.remove(ATTR_ATTRCOLOR_BG);
		}
		
		if(attr.containsKey(ATTR_ATTRCOLOR_FG)) {
			if (attrColor == null) attrColor = getUIPartsAttributeColor();
			attrColor.setColor(UIPartsAttribute.FG, new UIPartsColor((String)attr.get(ATTR_ATTRCOLOR_FG)));
			setUIPartsAttributeColor(attrColor);
			attr.remove(ATTR_ATTRCOLOR_FG);
		}
		if(attr.containsKey(ATTR_ATTRCOLOR_BG_NONE)) {
			if (attrColor == null) attrColor = getUIPartsAttributeColor();
			attrColor.setColor(UIPartsAttributeType.NONE, UIPartsAttribute.BG, 
					new UIPartsColor((String)attr.get(ATTR_ATTRCOLOR_BG_NONE)));
			setUIPartsAttributeColor(attrColor);
			attr.remove(ATTR_ATTRCOLOR_BG_NONE);
		}
		
		if(attr.containsKey(ATTR_ATTRCOLOR_FG_NONE)) {
			if (attrColor == null) attrColor = getUIPartsAttributeColor();
			attrColor.setColor(UIPartsAttributeType.NONE, UIPartsAttribute.FG, 
					new UIPartsColor((String)attr.get(ATTR_ATTRCOLOR_FG_NONE)));
			setUIPartsAttributeColor(attrColor);
			attr.remove(ATTR_ATTRCOLOR_FG_NONE);
		}
		
		if(attr.containsKey(ATTR_ATTRCOLOR_BG_INVERSE)) {
			if (attrColor == null) attrColor = getUIPartsAttributeColor();
			attrColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttribute.BG, 
					new UIPartsColor((String)attr.get(ATTR_ATTRCOLOR_BG_INVERSE)));
			setUIPartsAttributeColor(attrColor);
			attr.remove(ATTR_ATTRCOLOR_BG_INVERSE);
		}
		
		if(attr.containsKey(ATTR_ATTRCOLOR_FG_INVERSE)) {
			if (attrColor == null) attrColor = getUIPartsAttributeColor();
			attrColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttribute.FG, 
					new UIPartsColor((String)attr.get(ATTR_ATTRCOLOR_FG_INVERSE)));
			setUIPartsAttributeColor(attrColor);
			attr.remove(ATTR_ATTRCOLOR_FG_INVERSE);
		}
		
		if(attr.containsKey(ATTR_ATTRCOLOR_BG_GRAY)) {
			if (attrColor == null) attrColor = getUIPartsAttributeColor();
			attrColor.setColor(UIPartsAttributeType.GRAY, UIPartsAttribute.BG, 
					new UIPartsColor((String)attr.get(ATTR_ATTRCOLOR_BG_GRAY)));
			setUIPartsAttributeColor(attrColor);
			attr.remove(ATTR_ATTRCOLOR_BG_GRAY);
		}
		
		if(attr.containsKey(ATTR_ATTRCOLOR_FG_GRAY)) {
			if (attrColor == null) attrColor = getUIPartsAttributeColor();
			attrColor.setColor(UIPartsAttributeType.GRAY, UIPartsAttribute.FG, 
					new UIPartsColor((String)attr.get(ATTR_ATTRCOLOR_FG_GRAY)));
			setUIPartsAttributeColor(attrColor);
			attr.remove(ATTR_ATTRCOLOR_FG_GRAY);
		}
		
		if(attr.containsKey(ATTR_ATTRCOLOR_BG_INV_GRAY)) {
			if (attrColor == null) attrColor = getUIPartsAttributeColor();
			attrColor.setColor(UIPartsAttributeType.INV_GRAY, UIPartsAttribute.BG, 
					new UIPartsColor((String)attr.get(ATTR_ATTRCOLOR_BG_INV_GRAY)));
			setUIPartsAttributeColor(attrColor);
			attr.remove(ATTR_ATTRCOLOR_BG_INV_GRAY);
		}
		
		if(attr.containsKey(ATTR_ATTRCOLOR_FG_INV_GRAY)) {
			if (attrColor == null) attrColor = getUIPartsAttributeColor();
			attrColor.setColor(UIPartsAttributeType.INV_GRAY, UIPartsAttribute.FG, 
					new UIPartsColor((String)attr.get(ATTR_ATTRCOLOR_FG_INV_GRAY)));
			setUIPartsAttributeColor(attrColor);
			attr.remove(ATTR_ATTRCOLOR_FG_INV_GRAY);
		}
		if(attr.containsKey(ATTR_ID)) {
			setId((String)attr.get(ATTR_ID));
			attr.remove(ATTR_ID);
		}
		
		// Whatever keys remain, including a partial rect set, go to the delegate.
		base.setAttributes(attr);
	}
	
	/**
	 * Joins lines with "\n" through StringSeparate, the separator that setAttributes splits
	 * ATTR_TEXT on.
	 */
	private static String joinLines(String[] orlist) {
		
		StringSeparate str = new StringSeparate();
		return str.array2str(orlist,"\n");
	}

	public void setDispMode(int set) {
		dispMode = set;		
	}
	/**
	 * Combines the new enable state with the current reverse state: enabled gives NONE or INVERSE,
	 * and disabled gives GRAY or INV_GRAY. isReverse is read before the type is replaced, so it
	 * sees the old type. Example: a reversed label being disabled goes from INVERSE to INV_GRAY
	 * and stays reversed.
	 */
	public void setEnabled(boolean set) {
		super.setEnabled(set);
		AttributeType att;
		if (set == true) {
			att = AttributeType.NONE;
			if (isReverse() == true) att = AttributeType.INVERSE;
			
		} else {
			att = AttributeType.GRAY;
			if (isReverse() == true) att = AttributeType.INV_GRAY;
		}
		
		super.setAttributeType(att);
		
		setDisplayEnabled(set);
	}

	public void setFont(Font font) {
		super.setFont(font);	
	}

	public void setId(String id) {
		base.setId(id);
	}
	
	/**
	 * Stores the rect and, if any text exists, rebuilds the rows under the new width and height
	 * limits. The lines are copied to an array first because setTitle clears fulltext before
	 * adding them back.
	 */
	public void setRect(Rect r) {
	
		uirect = r;
		if (fulltext.size()>0) {
			String[] lines = (String[]) fulltext.toArray(new String[0]);
			setTitle(lines);
		}
		
	}

	/**
	 * Keeps the enabled half of the attribute type and sets the reverse half: enabled gives
	 * INVERSE or NONE, and disabled gives INV_GRAY or GRAY.
	 */
	public void setReverse(boolean reverse) {
		if (reverse) {
			if(isEnabled()) {
				setAttributeType(AttributeType.INVERSE);
			} else {
				setAttributeType(AttributeType.INV_GRAY);
			}
			
		} else {
			if(isEnabled()) {
				setAttributeType(AttributeType.NONE);
			} else {
				setAttributeType(AttributeType.GRAY);
			}
		}
	}
	
	/**
	 * Appends one row, with FontManager trimming str to the uirect width using dispMode and the
	 * current font. Called on its own, it clears all rows first. It does not record str in
	 * fulltext, so the row is replaced by the next resize replay whenever fulltext is non-empty.
	 */
	public void setDispText(String str) {
		
		if (textremoveflag) {
			
			clearText();
		}
		
		FontManager fm = FontManager.getInstance();
		Font font = getFont();
		
		super.addText(fm.getString(str,getRect().getWidth(), dispMode, font));
		// Reset here so that a later direct call clears the rows again.
		textremoveflag = true;
		
	}
	
	/**
	 * Makes title the only logical line and always shows it, even when the rect height is zero,
	 * because no height check is made on this path.
	 */
	public void setTitle(String title) {
		
		fulltext.clear();
		clearText();
		
		fulltext.add(title);
		setDispText(title);
		
	}
	
	/**
	 * Replaces all text; addTitle's height check decides which lines become rows.
	 */
	public void setTitle(String[] title) {
		
		fulltext.clear();
		clearText();
        
		addTitle(title);
	}

	/**
	 * Walks from the last row down to row 0, so each index is still valid when it is removed.
	 */
	private void clearText() {
		
		
		int lines = super.getRows();
		
		for (int ln = lines-1; ln >= 0; ln--) {
			super.removeText(ln);
		}
		
	}
	
	public void addTitle(String[] title) {
		
		FontManager fm = FontManager.getInstance();
		Font font = getFont();
		
		for (int i = 0; i < title.length; i++) {
			
			fulltext.add(title[i]);
			
			if (i * fm.getHeight(font) < uirect.getHeight()) {
				textremoveflag = false;
				setDispText(title[i]);
			}
		}
		
	}
	
	/**
	 * Shows rows without recording them in fulltext. The height check is offset by
	 * fulltext.size(): with 3 stored lines, font height 12 and rect height 48, only title[0] fits,
	 * since 36 is below 48 and 48 is not.
	 */
	public void addDispText(String[] title) {
		
		FontManager fm = FontManager.getInstance();
		Font font = getFont();
		for (int i = 0; i < title.length; i++) {
			
			if ((fulltext.size()+i) * fm.getHeight(font) < uirect.getHeight()) {
				textremoveflag = false;
				setDispText(title[i]);
			}
		}
		
	}
	
	public void setViewMode(int mode) {
		viewMode = mode;
		
	}

	/**
	 * Updates both the LabelArea and the cached flag that ATTR_VISIBLE reports.
	 */
	public void setVisible(boolean isVisible) {
		
		super.setVisible(isVisible);
		setDisplayVisible(isVisible);
	}
	
	public UIParts getParentUIParts() {
		return parent;
	}

	public void setParentUIParts(UIParts parent) {
		this.parent = parent;
		
	}
	
	public void create() {
		
	}
	
	/**
	 * Adds uirect's x and y to the parent's absolute point, which resolves up the chain for the
	 * three container types tested here. Any other parent, or none, leaves the relative point as
	 * the result. Example: a rect at (10,5) in a container at (100,40) gives (110,45); a null
	 * uirect starts from (0,0).
	 */
	public Point getAbsPoint() {
		int x = 0;
		int y = 0;
		
		if (uirect != null) {
			x = uirect.getX();
			y = uirect.getY();
		}
		
		if (parent instanceof UIPartsComponentListImpl) {
			Point parent_p = ((UIPartsComponentListImpl) parent).getAbsPoint();
			int xx = x + parent_p.getX();
			int yy = y + parent_p.getY();
			return new Point(xx, yy);
		} else if (parent instanceof UIPartsWindowContainerImpl) {
			Point parent_p = ((UIPartsWindowContainerImpl) parent).getAbsPoint();
			int xx = x + parent_p.getX();
			int yy = y + parent_p.getY();
			return new Point(xx, yy);
		} else if (parent instanceof UIPartsVirtualWindow) {
			Point parent_p = ((UIPartsVirtualWindow) parent).getAbsPoint();
			int xx = x + parent_p.getX();
			int yy = y + parent_p.getY();
			return new Point(xx, yy);
		}
		
		return new Point(x, y);
	}
	
	
	/**
	 * Resolves the window through the parent. It returns null when there is no parent or its type
	 * is not one of the four tested, and destroy and removeAllInWin then do nothing.
	 */
	public Window getWindow() {
		
		if (parent != null) {
			
			if (parent instanceof InternalComponentList) {
				
				InternalComponentList ipi = (InternalComponentList) parent;
				return ipi.getWindow();
				
			} else if (parent instanceof UIPartsWindowContainerImpl) {

				UIPartsWindowContainerImpl crm = (UIPartsWindowContainerImpl) parent;
				return crm.getWindow();
				
			} else if (parent instanceof UIPartsVirtualWindow) {
				
				UIPartsVirtualWindow vw = (UIPartsVirtualWindow) parent;
				return vw.getWindow();
				
			} else if (parent instanceof UIPartsWindowContainerEx) {
                
                UIPartsWindowContainerEx ewc = (UIPartsWindowContainerEx) parent;
                return ewc.getWindow();
                
            }
		}
		
		return null;
	}
	public void setUserData(Object userData) {
		base.setUserData(userData);
	}
	public Object getUserData() {
		return base.getUserData();
	}
	
	/**
	 * Clamps negative values to zero, so (-5,10,80,-1) becomes (0,10,80,0), then rebuilds the rows
	 * from fulltext. uirect is not changed, so the row count still follows uirect's height.
	 */
	public void setBounds(int newX, int newY, int newWidth, int newHeight) {
		
		if (newX < 0) newX = 0;
		if (newY < 0) newY = 0;
		if (newWidth < 0) newWidth = 0;
		if (newHeight < 0) newHeight = 0;
		
		super.setBounds(newX, newY, newWidth, newHeight);
		
		if (fulltext.size()>0) {
			String[] lines = (String[]) fulltext.toArray(new String[0]);
			setTitle(lines);
		}
		
	}
	
	/**
	 * Only clamps the position; the rows are not rebuilt because the size is unchanged.
	 */
	public void setLocation(int x, int y) {
		
		if (x < 0) x = 0;
		if (y < 0) y = 0;

		super.setLocation(x, y);
		
	}
	
	/**
	 * Only clamps the size; unlike setBounds, this does not rebuild the rows.
	 */
	public void setSize(int newWidth, int newHeight) {
		
		if (newWidth < 0) newWidth = 0;
		if (newHeight < 0) newHeight = 0;
		
        super.setSize(newWidth, newHeight);
    
	}

	public boolean isDisplayVisible() {
		return displayVisible;
	}

	public void setDisplayVisible(boolean displayVisible) {
		this.displayVisible = displayVisible;
	}

	public void destroy() {
		if(getWindow() != null) getWindow().remove(this);
		
	}
	
	public void removeAllInWin() {
		if(getWindow() != null) getWindow().remove(this);
		
	}
	
	/**
	 * Returns a new array of every logical line, including lines that are not shown.
	 */
	public String[] getStringTitle() {
		return (String[]) fulltext.toArray(new String[0]);
	}
	
	/**
	 * Returns the first logical line; throws IndexOutOfBoundsException when no text has been set.
	 */
	public String getTitle() {
		return (String) fulltext.get(0);
	}
	/**
	 * Returns the first displayed row, which is the width-trimmed form of the first line.
	 */
	public String getDispText() {
		return super.getText(0);
	}
	
	public String[] getStringDispText() {
		return super.getStringList();
	}
	
	/**
	 * Removes the same index from fulltext and from the rows. The indices match only for lines
	 * that are displayed, because lines past the height limit exist in fulltext alone.
	 */
	public void removeTitle(int value) {
		fulltext.remove(value);
		super.removeText(value);
	}
	
	/**
	 * Trims str to the rect width without adding a row. If the rect is shorter than one font line,
	 * the LabelArea is first resized to that line height while uirect stays unchanged. Example:
	 * font height 16 and rect height 10 lead to setSize(width, 16).
	 */
	public String stringTrimer(String str) {
		
		FontManager fm = FontManager.getInstance();
		Font f =getFont();
		int hei = fm.getHeight(f);
		int area = uirect.getHeight();
		
		
		if (area < hei) {
			setSize(uirect.getWidth(),hei);
		}
		
		return fm.getString(str,uirect.getWidth(),dispMode,f);
	}
	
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
	 * Maps the library's box decoration to the UIParts one; any other decoration gives null.
	 */
	public UIPartsLabelArea.UIPartsDecoration getUIPartsBox() {
		UIPartsLabelArea.UIPartsDecoration ret = null;
		jp.co.velralio.dsdk.util.Enum decorate = super.getBox().getDecoration();
		if(decorate.equals(Box.Decoration.NONE)) {
			ret = UIPartsLabelArea.UIPartsDecoration.NONE;
		} else if (decorate.equals(Box.Decoration.SQUARE)) {
			ret = UIPartsLabelArea.UIPartsDecoration.SQUARE;
		} else if (decorate.equals(Box.Decoration.UNDERLINED)) {
			ret = UIPartsLabelArea.UIPartsDecoration.UNDERLINED;
		}
		return ret;
	}
	
	/**
	 * A decoration matching none of the three leaves the current box unchanged.
	 */
	public void setUIPartsBox(UIPartsLabelArea.UIPartsDecoration decorate) {
		
		if(decorate.equals(UIPartsLabelArea.UIPartsDecoration.NONE)) {
			Box b = new Box(Box.Decoration.NONE);
			super.setBox(b);
		} else if (decorate.equals(UIPartsLabelArea.UIPartsDecoration.SQUARE)) {
			Box b = new Box(Box.Decoration.SQUARE);
			super.setBox(b);
		} else if (decorate.equals(UIPartsLabelArea.UIPartsDecoration.UNDERLINED)) {
			Box b = new Box(Box.Decoration.UNDERLINED);
			super.setBox(b);
		}
	}

	/**
	 * Copies all lines and then indexes into them; an index out of range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getTitle(int index) {
		
		return getStringTitle()[index];
	}
	
	
	
	/**
	 * Builds a snapshot from the keys the system lists for this part, skipping null answers, then
	 * adds the value and the vertical alignment. The BG and FG colours are stored under
	 * PARTS_STATE_PREFIX keys, and setUIPartsState renames them back to the plain colour keys.
	 */
	public UIPartsState getUIPartsState() {
		UIPartsState state = new UIPartsStateImpl();
        String[] keys = UIPartsSystem.getInstance().getDataInfoKey(this);
        for(int i = 0; i < keys.length; i++) {
            String value = getAttribute(keys[i]);
            if (value != null) state.put(keys[i], value);
            
        }
        state.put(AttributesConstant.ATTR_VALUE, getValue());
        state.put(ATTR_VERTICAL_ALIGNMENT, getStrVerticalAlignment());
        
        UIPartsColor col = this.attrColor.getColor(UIPartsAttribute.BG);
        if (col.getColorStr() != null) {
        	state.put(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_BG, col.getColorStr());
        }
        UIPartsColor col2 = this.attrColor.getColor(UIPartsAttribute.FG);
        if (col2.getColorStr() != null) {
        	state.put(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_FG, col2.getColorStr());
        }
        return state;
	}
	
	
	/**
	 * Renames the prefixed colour keys to the plain ones and takes out the value, then applies the
	 * remaining keys through setAttributes. The passed state itself is modified. Parse errors are
	 * printed and not rethrown, and keys handled before the failing one stay applied.
	 */
	public void setUIPartsState(UIPartsState state) {
		
		if (state.containsKey(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_BG)) {
			state.put(ATTR_ATTRCOLOR_BG, state.get(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_BG));
			state.remove(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_BG);
		}
		if (state.containsKey(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_FG)) {
			state.put(ATTR_ATTRCOLOR_FG, state.get(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_FG));
			state.remove(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_FG);
		}
		if (state.containsKey(AttributesConstant.ATTR_VALUE)) {
			this.setValue(state.getValue());
			state.remove(AttributesConstant.ATTR_VALUE);
		}
		
		try {
			this.setAttributes(state);
		} catch (UIPartsException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null list yields an empty map. Each listed key maps to getAttribute's answer, which may be
	 * null, for example an alignment outside the mapped ones.
	 */
	public Map getAttributes(List keylist) {
		
		Map ret = new HashMap();
		
		if (keylist != null) {
			Iterator keys = keylist.iterator();
			while(keys.hasNext()) {
				String key = (String) keys.next();
				ret.put(key, getAttribute(key));
			}
		}
		
		
		return ret;
	}

	/**
	 * Only the cached flag is set; setEnabled calls this after changing the LabelArea and its
	 * attribute type.
	 */
	public void setDisplayEnabled(boolean displayEnabled) {
		this.displayEnabled = displayEnabled;
		
	}

	public boolean isDisplayEnabled() {
		return this.displayEnabled;
	}

}
