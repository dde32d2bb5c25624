/*
 * Wraps a DSDK Window as a UI-parts container that keeps an ordered list of child parts: component
 * lists, nested containers, virtual windows, tab navigators and icons. String attributes arrive
 * through setAttributes and are stored in fields, so they can be set before the DSDK window
 * exists. create() then builds or reuses the window, applies the stored bounds, appearance, enable
 * state, font and colors, and creates or adds each child by type. show, draw and repaint refresh
 * the children first and then the window and nested containers. removeAll, destroy and the remove
 * methods tear children down by type, and many of the other public methods forward straight to the
 * wrapped window.
 */
package jp.co.velralio.xgp.common.uipartsforxg.windowcontainer;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jp.co.velralio.dsdk.panel.AttributeColor;
import jp.co.velralio.dsdk.panel.AttributeType;
import jp.co.velralio.dsdk.panel.Color;
import jp.co.velralio.dsdk.panel.ColorDef;
import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.Container;
import jp.co.velralio.dsdk.panel.Dialog;
import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.Frame;
import jp.co.velralio.dsdk.panel.HilightDuplicationException;
import jp.co.velralio.dsdk.panel.ImageIcon;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.dsdk.panel.event.KeyListener;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Point;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsBMPIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystemEvent;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsView;
import jp.co.velralio.xgp.common.uipartsforxg.WindowAppearanceTable;
import jp.co.velralio.xgp.common.uipartsforxg.component.InternalComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentListImpl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsDsdkComponent;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsImageButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsImageImpl;
import jp.co.velralio.xgp.common.uipartsforxg.navigator.UIPartsCacheNavigator;
import jp.co.velralio.xgp.common.uipartsforxg.navigator.UIPartsCacheTabNavigatorImpl;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;

/**
 * Keys this class does not handle are passed on to UIPartsImpl by setAttributes, getAttribute and
 * the state methods, and the ID and user data are read and written through inherited methods.
 */
public class UIPartsWindowContainerImpl extends UIPartsImpl implements UIPartsWindowContainerEx {

	// attributes
	/** ID */
	public static final String ATTR_ID             = AttributesConstant.ATTR_ID;
	/** Appearance */
	public static final String ATTR_APPEARANCE_TYPE = AttributesConstant.ATTR_APPEARANCE_TYPE;
	/** Title of tab */
	public static final String ATTR_TITLE           = AttributesConstant.ATTR_TITLE;
	/** Visible of DSDK Container (Actual behavior) */
	public static final String ATTR_VISIBLE         = AttributesConstant.ATTR_VISIBLE;
	/** Foreground color */
	public static final String ATTR_ATTRCOLOR_FG    = AttributesConstant.ATTR_ATTRCOLOR_FG;
	/** Background color */
	public static final String ATTR_ATTRCOLOR_BG    = AttributesConstant.ATTR_ATTRCOLOR_BG;
	/** Attribute of specified height */
	public static final String ATTR_RECT_H          = AttributesConstant.ATTR_RECT_H;
	/** Attribute of specified width */
	public static final String ATTR_RECT_W          = AttributesConstant.ATTR_RECT_W;
	/** Attribute of specified x grid position */
	public static final String ATTR_RECT_X          = AttributesConstant.ATTR_RECT_X;
	/** Attribute of specified y grid position */
	public static final String ATTR_RECT_Y          = AttributesConstant.ATTR_RECT_Y;
	/** Attribute of Enable of DSDK Container (Actual behavior) */
	public static final String ATTR_ENABLE          = AttributesConstant.ATTR_ENABLE;
	/** Attribute of Font */
	public static final String ATTR_FONT            = AttributesConstant.ATTR_FONT;

	/**
	 * Keys reported by getKeyList, in this order; setAttributes and getAttribute handle every one
	 * of them here rather than in the superclass.
	 */
	private static final String[] attributeNames = { ATTR_ID, ATTR_APPEARANCE_TYPE, ATTR_TITLE,
		ATTR_VISIBLE, ATTR_ATTRCOLOR_FG, ATTR_ATTRCOLOR_BG, ATTR_RECT_X, ATTR_RECT_Y, ATTR_RECT_W, ATTR_RECT_H, ATTR_ENABLE, ATTR_FONT };

	/**
	 * Container list
	 */
	private Vector children;

	/**
	 * Layout rectangle kept apart from the window's own geometry; both constructors start it at
	 * 0,0,0,0, and setRect and create push it to the window.
	 */
	private Rect rect;

	/**
	 * Resolved from the appearance type string by setAttributes or setAppearanceType and kept so
	 * that create can apply it to a window built later.
	 */
	private Window.Appearance appearance;
	/**
	 * Null until a constructor, setWindow, create or setInternalWin sets it, and set back to null
	 * by destroy; most delegate methods below dereference it without a check.
	 */
	private Window window;
	/**
	 * Set by a parent container's add; create reads it to find a frame when no window has been
	 * supplied.
	 */
	private UIParts parentUIParts;
	/**
	 * Only stored and returned for ATTR_TITLE; nothing in this class applies it to the window.
	 */
	private String tabTitle;
	/** Page Number */
	private int pageNumber;

	/**
	 * Set at the end of create(); setEnabled and setVisible pass changes on to children only once
	 * it is true.
	 */
	private boolean created;
	/**
	 * Shared point returned by getAbsPoint, so create adds nothing to child coordinates.
	 */
	private static final Point origin = new Point(0, 0);
	/** Enable */
	private boolean enabled = true;
	/** Visible */
	private boolean visible = true;
	/** Font */
	private Font font;

	/** Background color */
	private UIPartsColor windowBGUIPartsColor;
	/** Foreground color */
	private UIPartsColor windowFGUIPartsColor;

	/**
	 * These two flags, not enabled and visible, are what getAttribute reports for ATTR_VISIBLE and
	 * ATTR_ENABLE; setVisible and setEnabled update them, and the setDisplay methods can change
	 * them on their own.
	 */
	private boolean displayVisible = true;
	private boolean displayEnabled = true;

	/**
	 * Sets a copy of the given window as the internal window.
	 * @param window Window
	 */
	public void setWindow(Window window) {
		// Builds a new Window from the argument rather than keeping the caller's instance; the
		// children and the created flag are left as they are.
		this.window = new Window(window);
	}

	public List getKeyList() {
		// Arrays.asList gives a fixed-size view of the array, so calling add or remove on the
		// returned list throws UnsupportedOperationException.
		return Arrays.asList(attributeNames);
	}

	/**
	 * @special Constructor
	 * @param window Window
	 */
	public UIPartsWindowContainerImpl(Window window) {
		// Wraps the argument in a new Window, just as setWindow and create(Window) do.
		this.window = new Window(window);
		// The logged hash code is that of the argument, not of the new wrapper.
		System.out.println("[UIPAT]WINCON.const.win=" + window.hashCode());
		// Both constructors set up children and rect; the rest of the class assumes children is
		// non-null until destroy clears it.
		children = new Vector();
		rect = new Rect(0, 0, 0, 0);

	}

	/**
	 * @special Constructor
	 */
	public UIPartsWindowContainerImpl() {
		// No window here; create() later takes one from the parent's frame, or create(Window)
		// supplies one.
		children = new Vector();
		rect = new Rect(0, 0, 0, 0);
	}

	/**
	 * Disposes the own window and, recursively, only those children that are
	 * UIPartsWindowContainerImpl; other children and the list itself stay unchanged.
	 */
	public void dispose() {
		if (window != null) {
			window.dispose();
		}

		// children is null only after destroy, so this guards a dispose that follows destroy.
		if (children == null) {
			System.out.println("[SDK_F_UIPAT]componentContainer is null - UIPartsWindowContainerImpl#dispose()");
			return;
		}

		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) instanceof UIPartsWindowContainerImpl) {
				UIPartsWindowContainer container = (UIPartsWindowContainer) children.get(i);
				container.dispose();
			}
		}
	}

	/**
	 * Gets Window list.
	 *
	 * @return Child list.
	 */
	public UIParts[] getChildList() {
		// The array is a snapshot in registration order; later add or remove calls do not change
		// it.
		UIParts[] array = new UIParts[children.size()];
		children.copyInto(array);
		return array;
	}

	/**
	 * removeAll runs first because its per-child teardown only happens while window is non-null;
	 * only then is the window detached from its owner and cleared.
	 */
	public void destroy() {
		if (window != null) {
			removeAll();

			((Container) window.getOwner()).remove(window);
			window = null;
		}
		// After this, show, repaint and dispose return early on the null list, while most other
		// methods index children without a check.
		children = null;
	}

	/**
	 * Removes all registered children.
	 */
	public void removeAll() {
		// Per-child teardown happens only when a window exists; without one the list is simply
		// cleared below. A child matching more than one type is handled by the first branch that
		// matches, in the order component list, window container, navigator, plain Component.
		if (window != null) {
			for (int i = 0; i < children.size(); i++) {
				if (children.get(i) instanceof UIPartsComponentList) {
					((UIPartsComponentList) children.get(i)).destroy();
				} else if (children.get(i) instanceof UIPartsWindowContainer) {
					((UIPartsWindowContainer) children.get(i)).destroy();
				} else if (children.get(i) instanceof UIPartsCacheNavigator) {
					((UIPartsCacheNavigator) children.get(i)).removeAll();
				} else if (children.get(i) instanceof Component) {
					// A failed removal is logged and the loop goes on with the next child.
					try {
						((Container) getWindow()).remove((Component) children.get(i));
					} catch (Exception e) {
						System.out.println("[SDK_F_UIPAT]WindowImpl::remove err.");
					}
				}
			}
		}
		// The list is cleared only after the loop, since the loop indexes into it.
		children.removeAllElements();

		// Clears every DSDK component from the window, including any added through add(Component),
		// which never enter children.
		if (window != null) {
			((Container) window).removeAll();
		}
	}

	/**
	 * Sets the attribute of window container.
	 *
	 * @param atts attribute map
	 * @throws UIPartsException when wrong attributes are set.
	 */
	public void setAttributes(Map atts) throws UIPartsException {
		// Each handled key is removed from the trimmed map, so super.setAttributes receives only
		// the keys left over. The rectangle is set only when all four keys are present; with any
		// one missing, none is applied and all four pass on to super. Example: x "10", y "20", w
		// "100", h "50" gives Rect(10, 20, 100, 50).
		Map attributes = PartsUtil.trimAttributeMap(atts);

		/*
		 * Attribute of rectangle
		 */
		if (attributes.containsKey(ATTR_RECT_X)
				&& attributes.containsKey(ATTR_RECT_Y)
				&& attributes.containsKey(ATTR_RECT_W)
				&& attributes.containsKey(ATTR_RECT_H)) {
			int rectX;
			int rectY;
			int rectW;
			int rectH;

			// The rectangle is handled first, so a bad number throws before any attribute from
			// this call has been applied. Integer.parseInt(null) throws NumberFormatException, so
			// a null value also becomes BAD_PARAMETER.
			try {
				rectX = Integer.parseInt((String) attributes.get(ATTR_RECT_X));
			} catch (NumberFormatException e) {
				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e,
						"ATTR_RECT_X is wrong.");
			}

			// Unlike the X parse, this and the next two catch any Exception, so a value that fails
			// the String cast is reported as BAD_PARAMETER too.
			try {
				rectY = Integer.parseInt((String) attributes.get(ATTR_RECT_Y));
			} catch (Exception e) {
				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e,
						"ATTR_RECT_Y is wrong.");
			}

			try {
				rectW = Integer.parseInt((String) attributes.get(ATTR_RECT_W));
			} catch (Exception e) {
				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e,
						"ATTR_RECT_W is wrong.");
			}

			try {
				rectH = Integer.parseInt((String) attributes.get(ATTR_RECT_H));
			} catch (Exception e) {
				throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e,
						"ATTR_RECT_H is wrong.");
			}

			// setRect also sets the window's bounds right away when a window exists.
			this.setRect(new Rect(rectX, rectY, rectW, rectH));

			attributes.remove(ATTR_RECT_X);
			attributes.remove(ATTR_RECT_Y);
			attributes.remove(ATTR_RECT_W);
			attributes.remove(ATTR_RECT_H);
		}

		// Stored through the inherited ID setter, which getChild lookups and removeUIParts later
		// match against.
		if (attributes.containsKey(ATTR_ID)) {
			this.setId((String) attributes.get(ATTR_ID));
			attributes.remove(ATTR_ID);
		}

		// The window's appearance changes at once if a window exists; otherwise create applies it
		// later.
		if (attributes.containsKey(ATTR_APPEARANCE_TYPE)) {
			this.setAppearanceType((String) attributes.get(ATTR_APPEARANCE_TYPE));
			attributes.remove(ATTR_APPEARANCE_TYPE);
		}

		if (attributes.containsKey(ATTR_TITLE)) {
			this.setTabTitle((String) attributes.get(ATTR_TITLE));
			attributes.remove(ATTR_TITLE);
		}

		// Boolean.valueOf yields true only for "true" in any case; "TRUE" gives true, while "yes",
		// "1" or a null value give false.
		if (attributes.containsKey(ATTR_ENABLE)) {
			this.setEnabled(Boolean.valueOf((String) attributes.get(ATTR_ENABLE)).booleanValue());
			attributes.remove(ATTR_ENABLE);
		}
		// Parsed the same way as ATTR_ENABLE; setVisible also updates the display flag and any
		// nested containers.
		if (attributes.containsKey(ATTR_VISIBLE)) {
			this.setVisible(Boolean.valueOf((String) attributes.get(ATTR_VISIBLE)).booleanValue());
			attributes.remove(ATTR_VISIBLE);
		}

		// The name is matched against toString of each font in the F12 family; with no match the
		// font is left unchanged and no error is raised.
		if (attributes.containsKey(ATTR_FONT)) {
			Font font = null;
			String fontName = (String) attributes.get(ATTR_FONT);
			for (Iterator it = Font.F12.family().iterator(); it.hasNext();) {
				Font tmp = (Font) it.next();
				if (tmp.toString().equals(fontName)) {
					font = tmp;
					break;
				}
			}
			if (font != null) {
				this.setFont(font);
			}
			attributes.remove(UIPartsComponentListImpl.ATTR_FONT);
		}

		// Background is applied before foreground; each color string is turned into a UIPartsColor
		// and pushed to the window if one exists.
		if (attributes.containsKey(ATTR_ATTRCOLOR_BG)) {
			this.setWindowBGUIPartsColor(new UIPartsColor((String) attributes
					.get(ATTR_ATTRCOLOR_BG)));
			attributes.remove(ATTR_ATTRCOLOR_BG);
		}
		if (attributes.containsKey(ATTR_ATTRCOLOR_FG)) {
			this.setWindowFGUIPartsColor(new UIPartsColor((String) attributes
					.get(ATTR_ATTRCOLOR_FG)));
			attributes.remove(ATTR_ATTRCOLOR_FG);
		}

		// Only the keys not consumed above reach the superclass.
		super.setAttributes(attributes);
	}

	/**
	 * Gets attribute.
	 *
	 * @param name Attribute
	 * @return attribute value
	 */
	public String getAttribute(String name) {
		// Attribute of rectangle
		if (name.equals(ATTR_RECT_X)) {
			// The rectangle values come from the stored rect, not from the window's current
			// geometry, so a setBounds call made directly is not reflected here.
			return String.valueOf(getRect().getX());
		} else if (name.equals(ATTR_RECT_Y)) {
			return String.valueOf(getRect().getY());
		} else if (name.equals(ATTR_RECT_W)) {
			return String.valueOf(getRect().getWidth());
		} else if (name.equals(ATTR_RECT_H)) {
			return String.valueOf(getRect().getHeight());
		}

		// Other attributes
		else if (name.equals(ATTR_ID)) {
			// name must be non-null, since each branch calls equals on it.
			return this.getId();
		} else if (name.equals(ATTR_TITLE)) {
			return this.getTabTitle();
		} else if (name.equals(ATTR_APPEARANCE_TYPE)) {
			return this.getAppearanceType();
		} else if (name.equals(ATTR_ENABLE)) {
			// Reports displayEnabled, which a parent can set apart from the enabled field that
			// isEnabled returns.
			return String.valueOf(isDisplayEnabled());
		} else if (name.equals(ATTR_VISIBLE)) {
			return String.valueOf(isDisplayVisible());
		} else if (name.equals(ATTR_FONT)) {
			// getFont prefers the window's font, so a font changed on the window directly is what
			// this reports.
			if (this.getFont() == null) {
				return null;
			} else {
				return this.getFont().toString();
			}
		} else if (name.equals(ATTR_ATTRCOLOR_BG)) {
			// Null until a background color has been set; otherwise the stored string form is
			// returned.
			if (windowBGUIPartsColor == null) {
				return null;
			} else {
				return this.getWindowBGUIPartsColor().getColorStr();
			}
		} else if (name.equals(ATTR_ATTRCOLOR_FG)) {
			if (windowFGUIPartsColor == null) {
				return null;
			} else {
				return this.getWindowFGUIPartsColor().getColorStr();
			}
		} else {
			// Keys not handled here, including ones outside attributeNames, are answered by
			// UIPartsImpl.
			return super.getAttribute(name);
		}

	}

	// setting/getting methods
	/**
	 * Sets the rectangle; also applies it to the window if one exists.
	 * @param rect
	 */
	public void setRect(Rect rect) {
		// The bounds are applied to the window before the field is stored; without a window the
		// rect is only stored, and create applies it later.
		if (window != null) {
			((Component) getWindow()).setBounds(rect.getX(), rect.getY(), rect.getWidth(),
					rect.getHeight());
		}
		this.rect = rect;
	}

	public Rect getRect() {
		return this.rect;
	}

	/**
	 * Window object is obtained.
	 *
	 * @return Window object
	 */
	public Window getWindow() {
		// Simply the field, so callers get null before create or after destroy.
		if (window != null) {
			return window;
		} else {
			return null;
		}
	}

	/**
	 * Create CacheWindow.
	 */
	public void create() {

		// Without a window, one is built under the frame that holds the parent's window. The
		// parent's window is looked up by the first type that matches, so a parent must be
		// registered through add for this path to produce a window.
		if (window == null) {
			// Starts as null here, because this branch is entered only when window is null.
			Window sourceWin = window;
			if (window == null && parentUIParts != null) {
				if (parentUIParts instanceof InternalComponentList) {
					sourceWin = ((InternalComponentList) parentUIParts).getWindow();

				} else if (parentUIParts instanceof UIPartsCacheTabNavigatorImpl) {
					sourceWin = ((UIPartsCacheTabNavigatorImpl) parentUIParts).getWindow();
				} else if (parentUIParts instanceof UIPartsVirtualWindow) {
					sourceWin = ((UIPartsVirtualWindow) parentUIParts).getWindow();
				} else if (parentUIParts instanceof UIPartsWindowContainerEx) {
					sourceWin = ((UIPartsWindowContainerEx) parentUIParts).getWindow();
				}

				// findFrame walks up from the parent's window to the enclosing Frame. Example: a
				// nested container added to this one has this as its parent, matches the
				// UIPartsWindowContainerEx branch, and gets a new Window owned by the same frame
				// as this window.
				this.window = new Window(findFrame(sourceWin));
			}
		}

		((Component) this.window).setBounds(rect.getX(), rect.getY(), rect.getWidth(),
				rect.getHeight());

		// Attributes
		if (appearance != null) {
			// Applied only when an appearance type was set; otherwise the window keeps its own.
			this.window.setAppearance(appearance);
		}
		((Component) this.window).setEnabled(enabled);

		((Component) this.window).setFont(font);
		// Calling the setters again pushes the stored colors to the window that now exists.
		if (windowFGUIPartsColor != null) {
			this.setWindowFGUIPartsColor(windowFGUIPartsColor);
		}

		if (windowBGUIPartsColor != null) {
			this.setWindowBGUIPartsColor(windowBGUIPartsColor);
		}

		// Always 0,0, so each child is placed at its own rect coordinates; a child rect of (5, 8,
		// 40, 20) becomes bounds (5, 8, 40, 20).
		Point absPoint = this.getAbsPoint();

		Container component = this.getWindow();
		// Children are created in registration order, and each takes only the first branch whose
		// type it matches.
		for (int i = 0; i < children.size(); i++) {
			Object obj = children.get(i);
			// Icons are painted straight onto the window at their own coordinates; they are not
			// added as components.
			if (obj instanceof ImageIcon) {
				ImageIcon image = (ImageIcon) obj;
				image.paintIcon(this.window, image.getX(), image.getY());
			} else if (obj instanceof UIPartsBMPIcon) {
				UIPartsBMPIcon image = (UIPartsBMPIcon) obj;
				image.paintIcon(this.window, image.getX(), image.getY());
			} else if (obj instanceof Component) {
				// A component list that is also a DSDK Component is placed and created before it
				// is added to the window.
				if (obj instanceof InternalComponentList) {

					((Component) obj).setBounds(
							((InternalComponentList) obj).getRect().getX() + absPoint.getX(),
							((InternalComponentList) obj).getRect().getY() + absPoint.getY(),
							((InternalComponentList) obj).getRect().getWidth(),
							((InternalComponentList) obj).getRect().getHeight());

					// Immediate painting is switched off around each child's create and set back
					// to true afterwards, not restored to whatever value it had before.
					UIPartsSystem.getInstance().setImmediatePaint(false);
					((InternalComponentList) obj).create();
					UIPartsSystem.getInstance().setImmediatePaint(true);
				}

				// Every Component child is added to the window, whether or not it is also a
				// component list.
				component.add((Component) obj);
			} else if (obj instanceof UIPartsWindowContainerEx) {
				// The nested container runs its own create; its parent link, set in add, leads it
				// to this container's window and frame.
				UIPartsWindowContainerEx windowContainer = (UIPartsWindowContainerEx) obj;
				windowContainer.create();
			} else if (obj instanceof UIPartsDsdkComponent) {
				// A child with no rect gets a zero rect and no bounds on this pass; otherwise its
				// rect is offset by the origin. The casts assume such a child also implements
				// UIPartsComponentList and InternalComponentList.
				if (((UIPartsComponentList) obj).getRect() == null) {
					((UIPartsComponentList) obj).setRect(new Rect(0, 0, 0, 0));
				} else {
					((UIPartsDsdkComponent) obj).setBounds(
							((UIPartsComponentList) obj).getRect().getX() + absPoint.getX(),
							((UIPartsComponentList) obj).getRect().getY() + absPoint.getY(),
							((UIPartsComponentList) obj).getRect().getWidth(),
							((UIPartsComponentList) obj).getRect().getHeight());
				}

				UIPartsSystem.getInstance().setImmediatePaint(false);
				((InternalComponentList) obj).create();
				UIPartsSystem.getInstance().setImmediatePaint(true);
			} else if (obj instanceof InternalComponentList) {
				InternalComponentList component2 = (InternalComponentList) obj;
				UIPartsSystem.getInstance().setImmediatePaint(false);
				component2.create();
				UIPartsSystem.getInstance().setImmediatePaint(true);
			} else if (obj instanceof UIPartsCacheTabNavigatorImpl) {
				UIPartsCacheTabNavigatorImpl navi = (UIPartsCacheTabNavigatorImpl) obj;
				UIPartsSystem.getInstance().setImmediatePaint(false);
				navi.create();
				UIPartsSystem.getInstance().setImmediatePaint(true);
			} else if (obj instanceof UIPartsVirtualWindow) {
				UIPartsVirtualWindow virtualWindow = (UIPartsVirtualWindow) obj;
				UIPartsSystem.getInstance().setImmediatePaint(false);
				virtualWindow.create();
				UIPartsSystem.getInstance().setImmediatePaint(true);
			}

		}

		// Marks the container as built; from now on setEnabled and setVisible reach the children.
		created = true;
	}

	/**
	 * Registers parent UIParts.
	 *
	 * @param uiParts UIParts.
	 */
	public void setParentUIParts(UIParts uiParts) {
		// Read by create to find a frame when this container has no window of its own.
		this.parentUIParts = uiParts;
	}

	/**
	 * Gets parent UIParts.
	 *
	 * @return UIParts.
	 */
	public UIParts getParentUIParts() {
		return parentUIParts;
	}

	/**
	 * Executes the process correspondent to Event change locale.
	 *
	 * @param event System event
	 */
	public void eventChangeLocale(UIPartsSystemEvent event) {
		// Forwards the event to each child that is UIParts; icons that are not are skipped, and
		// the window itself gets nothing.
		Object obj;
		for (int i = 0; i < children.size(); i++) {
			obj = children.get(i);

			if (obj instanceof UIParts) {
				((UIParts) obj).eventChangeLocale(event);
			}
		}
	}

	/**
	 * Registers UIPartsBMPIcon object.
	 *
	 * @param icon UIPartsBMPIcon
	 */
	public void add(UIPartsBMPIcon icon) {
		// No parent link is set; the icon is only painted onto the window during create.
		children.add(icon);
	}

	/**
	 * Registers UIPartsWindowContainer object.
	 *
	 * @param window UIPartsWindowContainer
	 */
	public void add(UIPartsWindowContainer window) {

		// Only UIPartsWindowContainerEx and UIPartsVirtualWindow instances are registered; any
		// other implementation is ignored without error. The parent link lets the child's create
		// find the frame.
		if (window instanceof UIPartsWindowContainerEx) {
			UIPartsWindowContainerEx compList = (UIPartsWindowContainerEx) window;
			compList.setParentUIParts(this);

			children.add(compList);
		} else if (window instanceof UIPartsVirtualWindow) {
			UIPartsVirtualWindow compList = (UIPartsVirtualWindow) window;
			compList.setParentUIParts(this);

			children.add(compList);
		}

	}

	/**
	 * Registers UIPartsComponentList object.
	 *
	 * @param componentList UIPartsComponentList
	 */
	public void add(UIPartsComponentList componentList) {

		// Only InternalComponentList instances are registered; other component lists are ignored.
		if (componentList instanceof InternalComponentList) {
			InternalComponentList re = (InternalComponentList) componentList;

			re.setParentUIParts(this);
			children.add(re);
		}
	}

	/**
	 * Registers UIPartsCacheNavigator object.
	 *
	 * @param navi UIPartsCacheNavigator
	 */
	public void add(UIPartsCacheNavigator navi) {
		// Only the tab navigator implementation is registered, and it is linked through setParent
		// rather than setParentUIParts.
		if (navi instanceof UIPartsCacheTabNavigatorImpl) {
			UIPartsCacheTabNavigatorImpl n = (UIPartsCacheTabNavigatorImpl) navi;
			n.setParent(this);
			children.add(n);
		}
	}

	/**
	 * Registers appearance type.
	 *
	 * @param appearanceType Appearance type
	 */
	public void setAppearanceType(String appearanceType) {
		// The looked-up appearance is stored whether or not a window exists, so create can apply
		// it later.
		appearance = WindowAppearanceTable.getInstance().getAppearance(appearanceType);


		if (window != null) {
			window.setAppearance(appearance);
		}
	}

	/**
	 * Gets appearance type.
	 *
	 * @return Appearance type
	 */
	public String getAppearanceType() {
		// Before a window exists this reports the stored appearance; afterwards it reads the
		// window's own, so it also reflects changes made on the window directly.
		if (window == null) {
			return appearance == null ? null : appearance.toString();
		}
		return window.getAppearance().toString();
	}

	/**
	 * Gets child of WindowContainer.
	 *
	 * @param id ID
	 */
	public UIPartsWindowContainer getChildWindowContainer(String id) {
		// Linear search in registration order; the first child with an equal ID wins, and id must
		// be non-null.
		UIPartsWindowContainer returnObj;
		for (int i = 0; i < children.size(); i++) {
			Object obj = children.get(i);
			if (obj instanceof UIPartsWindowContainer) {
				returnObj = (UIPartsWindowContainer) obj;
				if (id.equals(returnObj.getId())) {
					return returnObj;
				}
			}
		}
		return null;
	}

	/**
	 * Gets child of UIPartsComponentList.
	 *
	 * @param id ID
	 */
	public UIPartsComponentList getChildComponent(String id) {
		// Same search as getChildWindowContainer, restricted to component lists.
		UIPartsComponentList returnObj;
		for (int i = 0; i < children.size(); i++) {
			Object obj = children.get(i);
			if (obj instanceof UIPartsComponentList) {
				returnObj = (UIPartsComponentList) obj;
				if (id.equals(returnObj.getId())) {
					return returnObj;
				}
			}
		}
		return null;
	}

	/**
	 * Gets child of NeoNavigator.
	 *
	 * @param id ID
	 */
	public UIPartsCacheNavigator getChildNeoNavigator(String id) {
		// Same search again, restricted to navigators.
		UIPartsCacheNavigator returnObj;
		for (int i = 0; i < children.size(); i++) {
			Object obj = children.get(i);
			if (obj instanceof UIPartsCacheNavigator) {
				returnObj = (UIPartsCacheNavigator) obj;
				if (id.equals(returnObj.getId())) {
					return returnObj;
				}
			}
		}
		return null;
	}

	/**
	 * Displays CacheWindowContainer.
	 */
	public void show() {
		// Nothing is shown before a window exists or after destroy.
		if (window == null || children == null) {
			return;
		}

		// Children are refreshed first with immediate painting off; the finally block turns it
		// back on even if a child throws.
		try {
			UIPartsSystem.getInstance().setImmediatePaint(false);

			// show or repaint children (NeoNavigator, virtual window, images, components)
			for (int i = 0; i < children.size(); i++) {
				Object obj = children.get(i);
				if (obj instanceof UIPartsVirtualWindow) {
					((UIPartsVirtualWindow) obj).show();
				} else if (obj instanceof UIPartsCacheTabNavigatorImpl) {
					UIPartsCacheTabNavigatorImpl component = (UIPartsCacheTabNavigatorImpl) obj;
					component.show();
				} else if (obj instanceof UIPartsImageImpl) {
					((UIPartsImageImpl) obj).repaint();

				} else if (obj instanceof UIPartsImageButton) {
					((UIPartsImageButton) obj).repaint();
				} else if (obj instanceof InternalComponentList) {
					((InternalComponentList) obj).repaint();
				}
			}
		} finally {
			UIPartsSystem.getInstance().setImmediatePaint(true);
		}

		try {
			// The window is shown only after its children are refreshed; nested
			// UIPartsWindowContainerImpl children are then shown one by one, each repeating both
			// passes.
			window.show();

			for (int i = 0; i < children.size(); i++) {
				Object obj = children.get(i);
				if (obj instanceof UIPartsWindowContainerImpl) {
					((UIPartsWindowContainerImpl) obj).show();
				}
			}
		} catch (Throwable e) {
			// On any failure the front dialog is still repainted before the error is rethrown,
			// except when this window is itself a Dialog.
			if (!(window instanceof Dialog)) {
				UIPartsSystem.getInstance().repaintFrontDialog(null);
			}
			throw e;
		}

		// After a non-Dialog window is shown, the front dialog is repainted so it stays drawn
		// above it.
		if (!(window instanceof Dialog)) {
			UIPartsSystem.getInstance().repaintFrontDialog(null);
		}
	}

	/**
	 * Draws CacheWindowContainer. 
	 * This method does not call show(). This is for refreshing window contents. 
	 */
	public void draw() {

		// Same child pass as show, but without the immediate-paint switch, without showing the
		// window and without the front dialog repaint; nested containers get draw, not show.
		for (int i = 0; i < children.size(); i++) {
			Object obj = children.get(i);

			if (obj instanceof UIPartsVirtualWindow) {
				((UIPartsVirtualWindow) obj).show();
			} else if (obj instanceof UIPartsCacheTabNavigatorImpl) {
				UIPartsCacheTabNavigatorImpl component = (UIPartsCacheTabNavigatorImpl) obj;
				component.show();
			} else if (obj instanceof UIPartsImageImpl) {
				((UIPartsImageImpl) obj).repaint();
			} else if (obj instanceof UIPartsImageButton) {
				((UIPartsImageButton) obj).repaint();
			} else if (obj instanceof InternalComponentList) {
				((InternalComponentList) obj).repaint();
			}
		}

		for (int i = 0; i < children.size(); i++) {
			Object obj = children.get(i);
			if (obj instanceof UIPartsWindowContainerImpl) {
				((UIPartsWindowContainerImpl) obj).draw();
			}
		}
	}

	/*
	 * Shows its own CacheWindow and disposes the child windows.
	 */
	public void showSelf() {

		// Virtual window children are disposed before the own window is shown.
		for (int i = 0; i < children.size(); i++) {
			Object obj = children.get(i);
			if (obj instanceof UIPartsVirtualWindow) {
				((UIPartsVirtualWindow) obj).dispose();
			}
		}

		try {
			// After showing, every nested window container other than a virtual window is
			// disposed; virtual windows are skipped because the first loop already disposed them.
			window.show();

			for (int i = 0; i < children.size(); i++) {
				Object obj = children.get(i);
				if (!(obj instanceof UIPartsVirtualWindow)) {
					if (obj instanceof UIPartsWindowContainer) {
						((UIPartsWindowContainer) obj).dispose();
					}
				}
			}
		} catch (Throwable e) {
			// Same front-dialog handling as show, on both failure and success.
			if (!(window instanceof Dialog)) {
				UIPartsSystem.getInstance().repaintFrontDialog(null);
			}
			throw e;
		}

		if (!(window instanceof Dialog)) {
			UIPartsSystem.getInstance().repaintFrontDialog(null);
		}
	}

	/**
	 * Removes UIPartsComponentList from this container.
	 *
	 * @param componentList UIParts
	 */
	public void removeComponent(UIPartsComponentList componentList) {
		// A child that is a DSDK Component is only detached from the window, while any other
		// component list is destroyed; in both cases it then leaves the list.
		if (componentList instanceof Component) {
			try {
				((Container) window).remove((Component) componentList);
			} catch (Exception e) {
				System.out.println("[SDK_F_UIPAT]WindowImpl::remove err.");
			}
		} else if (componentList instanceof UIPartsComponentList) {
			componentList.destroy();
		}
		children.remove(componentList);
	}

	/**
	 * Destroys and removes WindowContainer.
	 *
	 * @param windowContainer Container
	 */
	public void removeWindowContainer(UIPartsWindowContainer windowContainer) {
		// The container is destroyed before it is dropped from the list.
		windowContainer.destroy();
		children.remove(windowContainer);

	}

	/**
	 * Removes NeoNavigator.
	 *
	 * @param neoNavigator NeoNavigator
	 */
	public void removeNeoNavigator(UIPartsCacheNavigator neoNavigator) {
		// The navigator's contents are cleared first, then it is dropped from the list.
		neoNavigator.removeAll();
		children.remove(neoNavigator);
	}

	/**
	 * Removes UIParts with the given ID from WindowContainer.
	 *
	 * @param id ID
	 */
	public void removeUIParts(String id) {

		// Only children that are UIParts are compared by ID, so icons cannot be removed this way.
		for (int i = 0; i < children.size(); i++) {
			Object obj = children.get(i);
			if (obj instanceof UIParts) {
				UIParts uiParts = (UIParts) obj;

				// Teardown follows the same type order as removeAll: component lists destroyed,
				// plain Components detached, window containers destroyed, navigators cleared.
				if (id.equals(uiParts.getId())) {
					if (uiParts instanceof UIPartsComponentList) {
						((UIPartsComponentList) uiParts).destroy();
					} else if (uiParts instanceof Component) {
						try {
							((Container) window).remove((Component) uiParts);
						} catch (Exception e) {
							System.out.println("[SDK_F_UIPAT]WindowImpl::remove err.");
						}

					} else {
                        if (uiParts instanceof UIPartsWindowContainer) {
                            removeWindowContainer((UIPartsWindowContainer)uiParts);
                        } else if (uiParts instanceof UIPartsCacheNavigator) {
                            ((UIPartsCacheNavigator) uiParts).removeAll();
                        }

					}
					children.remove(uiParts);
				}
			}
		}
	}

	/**
	 * Gets child of WindowContainer.
	 *
	 * @return Child container list
	 */
	public UIPartsWindowContainer[] getChildWindowContainerList() {
		// Filters by type and keeps registration order; a child that implements several of these
		// types shows up in each matching list.
		Vector vector = new Vector();
		for (int i = 0; i < children.size(); i++) {
			Object obj = children.get(i);
			if (obj instanceof UIPartsWindowContainer) {
				vector.add((UIPartsWindowContainer) obj);
			}
		}
		UIPartsWindowContainer[] array = new UIPartsWindowContainer[vector.size()];
		vector.copyInto(array);
		return array;
	}

	/**
	 * Gets child of UIPartsComponentList.
	 *
	 * @return List of UIPartsComponentList.
	 */
	public UIPartsComponentList[] getChildComponentList() {
		Vector vector = new Vector();
		for (int i = 0; i < children.size(); i++) {
			Object obj = children.get(i);
			if (obj instanceof UIPartsComponentList) {
				vector.add((UIPartsComponentList) obj);
			}
		}
		UIPartsComponentList[] array = new UIPartsComponentList[vector.size()];
		vector.copyInto(array);
		return array;
	}

	/**
	 * Gets child of NeoNavigator.
	 *
	 * @return List of CacheNavigator
	 */
	public UIPartsCacheNavigator[] getChildNeoNavigatorList() {
		Vector vector = new Vector();
		for (int i = 0; i < children.size(); i++) {
			Object obj = children.get(i);
			if (obj instanceof UIPartsCacheNavigator) {
				vector.add((UIPartsCacheNavigator) obj);
			}
		}
		UIPartsCacheNavigator[] array = new UIPartsCacheNavigator[vector.size()];
		vector.copyInto(array);
		return array;
	}

	/**
	 * Genarates component with created window.
	 *
	 * @param window Window to be set
	 */
	public void create(Window window) {
		// Wraps the given window, then runs create, which skips the frame lookup because a window
		// is now set.
		this.window = new Window(window);
		this.create();
	}

	/**
	 * Finds frame.
	 *
	 * @param component DSDK component
	 * @return Frame object
	 */
	private static Frame findFrame(Window component) {
		// Walks the getParent chain from the given window and returns the first Frame, which may
		// be the window itself, or null when the chain ends first.
		Component retFrame = component;
		while (!(retFrame instanceof Frame)) {
			if ((retFrame = retFrame.getParent()) == null) {
				return null;
			}
		}
		if (retFrame == null) {
			return null;
		}
		return (Frame) retFrame;
	}

	/**
	 * Gets all UIParts
	 *
	 * @return UIParts List
	 */
	public UIParts[] getUIPartsAll() {
		// Same snapshot as getChildList.
		UIParts[] array = new UIParts[children.size()];
		this.children.copyInto(array);
		return array;
	}

	public String getTabTitle() {
		return tabTitle;
	}

	public void setTabTitle(String title) {
		this.tabTitle = title;
	}

	/**
	 * Gets location.
	 *
	 * @return location (always 0,0)
	 */
	public Point getAbsPoint() {
		// Always the shared origin, which is why create adds nothing to child positions.
		return origin;
	}

	public boolean isCreate() {
		return this.created;
	}

	/*
	 * Refreshes all window contents
	 */
	public void repaint() {
		// Same two-pass shape as show, but calls repaint on the children, the window and nested
		// containers instead of show.
		if (window == null || this.children == null) {
			return;
		}

		// repaint children (NeoNavigator, virtual window, images, components)
		UIPartsSystem.getInstance().setImmediatePaint(false);
		try {
			for (int i = 0; i < children.size(); i++) {
				Object obj = children.get(i);
				if (obj instanceof UIPartsVirtualWindow) {
					((UIPartsWindowContainer) obj).repaint();
				} else if (obj instanceof UIPartsCacheTabNavigatorImpl) {
					UIPartsCacheTabNavigatorImpl component = (UIPartsCacheTabNavigatorImpl) obj;
					component.repaint();
				} else if (obj instanceof UIPartsImageImpl) {
					((UIPartsImageImpl) obj).repaint();

				} else if (obj instanceof UIPartsImageButton) {
					((UIPartsImageButton) obj).repaint();
				} else if (obj instanceof InternalComponentList) {

					((InternalComponentList) obj).repaint();
				}

			}
		} finally {
			UIPartsSystem.getInstance().setImmediatePaint(true);
		}
		try {
			window.repaint();
			for (int i = 0; i < children.size(); i++) {
				Object obj = children.get(i);
				if (obj instanceof UIPartsWindowContainerImpl) {
					((UIPartsWindowContainer) obj).repaint();
				}
			}
		} catch (Throwable e) {
			if (!(window instanceof Dialog)) {
				UIPartsSystem.getInstance().repaintFrontDialog(null);
			}
			throw e;
		}

		if (!(window instanceof Dialog)) {
			UIPartsSystem.getInstance().repaintFrontDialog(null);
		}
	}

	// Delegation to the DSDK Window

	public Component add(Component component, int index) {
		// This and the other delegates work only on the DSDK window, so they need a non-null
		// window, and the values they set are not kept in this object's fields for create to
		// reapply. Components added here never enter children.
		return ((Container) window).add(component, index);
	}

	public Component add(Component component) {
		return ((Container) window).add(component);
	}

	public void addKeyListener(KeyListener listener) {
		((Component) window).addKeyListener(listener);
	}

	public AttributeColor getAttributeColor() {
		return ((Component) window).getAttributeColor();
	}

	public AttributeType getAttributeType() {
		return ((Component) window).getAttributeType();
	}

	public ColorDef getBackground() {
		return ((Component) window).getBackground();
	}

	public Component getComponent(int index) {
		return ((Container) window).getComponent(index);
	}

	public int getComponentCount() {
		return ((Container) window).getComponentCount();
	}

	public Component[] getComponents() {
		return ((Container) window).getComponents();
	}

	/**
	 * Falls back to the stored font when there is no window yet.
	 */
	public Font getFont() {
		if (window != null) {
			return ((Component) window).getFont();
		} else {
			return font;
		}
	}

	public ColorDef getForeground() {
		return ((Component) window).getForeground();
	}

	public int getHeight() {
		return ((Component) window).getHeight();
	}

	public KeyListener[] getKeyListeners() {
		return ((Component) window).getKeyListeners();
	}

	public String getName() {
		return ((Component) window).getName();
	}

	public Window[] getOwnedWindows() {
		return this.window.getOwnedWindows();
	}

	public Window getOwner() {
		return this.window.getOwner();
	}

	/**
	 * Unlike most delegates, returns null instead of using a missing window.
	 */
	public Container getParent() {
		if (this.window == null) {
			return null;
		} else {
			return ((Component) window).getParent();
		}
	}

	public int getWidth() {
		return ((Component) window).getWidth();
	}

	public Color getWindowBGColor() {
		return this.window.getWindowBGColor();
	}

	public Color getWindowFGColor() {
		return this.window.getWindowFGColor();
	}

	public int getX() {
		return ((Component) window).getX();
	}

	public int getY() {
		return ((Component) window).getY();
	}

	public void invalidate() {
		((Container) window).invalidate();
	}

	/**
	 * Returns the last value passed to setEnabled, not the window's own state.
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	public boolean isValid() {
		return ((Component) window).isValid();
	}

	/**
	 * Returns the last value passed to setVisible, not the window's own state.
	 */
	public boolean isVisible() {
		return this.visible;
	}

	public void remove(Component component) {
		((Container) window).remove(component);
	}

	public void remove(int index) {
		((Container) window).remove(index);
	}

	public void removeKeyListener(KeyListener listener) {
		((Component) window).removeKeyListener(listener);
	}

	public void setAttributeColor(AttributeColor color) {
		((Component) window).setAttributeColor(color);
	}

	public void setAttributeType(AttributeType type) {
		((Component) window).setAttributeType(type);
	}

	public void setBackground(ColorDef color) {
		((Component) window).setBackground(color);
	}

	public void setBounds(int x, int y, int width, int height) {
		// Negative values are clamped to 0, so (-5, 10, 200, -1) becomes (0, 10, 200, 0); unlike
		// setRect, the stored rect is not updated.
		int _x = (x >= 0 ? x : 0);
		int _y = (y >= 0 ? y : 0);
		int _width = (width >= 0 ? width : 0);
		int _height = (height >= 0 ? height : 0);
		((Component) window).setBounds(_x, _y, _width, _height);
	}

	/**
	 * Order: field, window, the children once created, then the display flag.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (this.window != null) {
			((Component) window).setEnabled(enabled);
		}

		if (this.created) {

			for (int i = 0; i < children.size(); i++) {
				Object obj = children.get(i);
				if (obj instanceof UIPartsView) {
					UIPartsView view = (UIPartsView) obj;
					// When disabling, each view is disabled; one that reported display-enabled has
					// that flag set back to true, so when the container is enabled again the
					// branch below re-enables it. A view still reporting display-disabled at that
					// point is left as it is.
					if (!enabled) {
						if (view.isDisplayEnabled()) {
							view.setEnabled(false);
							view.setDisplayEnabled(true);
						} else {
							view.setEnabled(false);
						}
					} else {
						if (enabled && view.isDisplayEnabled()) {
							view.setEnabled(true);
						}
					}
				} else if (obj instanceof Component) {
					((Component) obj).setEnabled(enabled);
				}
			}
		}
		// The display flag always follows the last call, whatever the children did.
		this.setDisplayEnabled(enabled);
	}

	public void setFont(Font font) {
		// Stored so create can apply it to a window built later.
		this.font = font;
		if (this.window != null) {
			((Component) window).setFont(font);
		}
	}

	public void setForeground(ColorDef color) {
		((Component) window).setForeground(color);
	}

	public void setHighlightOff() {
		window.setHighlightOff();
	}

	/**
	 * A HilightDuplicationException is printed and swallowed, so the caller is not told whether
	 * highlighting took effect.
	 */
	public void setHighlightOn() {
		try {
			window.setHighlightOn();
		} catch (HilightDuplicationException e) {
			e.printStackTrace();
		}
	}

	public void setHighlightOn(Window[] windows) {
		try {
			window.setHighlightOn(windows);
		} catch (HilightDuplicationException e) {
			e.printStackTrace();
		}
	}

	public void setLocation(int x, int y) {
		((Component) window).setLocation(x, y);
	}

	public void setName(String name) {
		((Component) window).setName(name);
	}

	public void setOwnerWindow(Window owner) {
		window.setOwnerWindow(owner);
	}

	public void setSize(int width, int height) {
		((Component) window).setSize(width, height);
	}

	/**
	 * Only nested UIPartsWindowContainerImpl children follow, recursively and only after create;
	 * other children keep their own visibility.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
		this.setDisplayVisible(visible);

		if (this.window != null) {
			window.setVisible(visible);
		}
		if (this.created) {

			for (int i = 0; i < children.size(); i++) {
				Object obj = children.get(i);
				if (obj instanceof UIPartsWindowContainerImpl) {
					((UIPartsWindowContainerImpl) obj).setVisible(visible);
				}
			}
		}
	}

	/**
	 * Gets BG color.
	 *
	 * @return BG color
	 */
	public UIPartsColor getWindowBGUIPartsColor() {
		return windowBGUIPartsColor;
	}

	/**
	 * Gets FG color.
	 *
	 * @return FG color
	 */
	public UIPartsColor getWindowFGUIPartsColor() {
		return windowFGUIPartsColor;
	}

	/**
	 * Sets BG color.
	 * @param bgColor BG color
	 */
	public void setWindowBGUIPartsColor(UIPartsColor bgColor) {
		// Stored so create can reapply it; pushed to the window at once when one exists.
		this.windowBGUIPartsColor = bgColor;
		if (window != null) {
			window.setWindowBGColor(bgColor.getColorObj());
		}
	}

	/**
	 * Sets FG color.
	 * @param fgColor FG color
	 */
	public void setWindowFGUIPartsColor(UIPartsColor fgColor) {
		// Handled the same way as the background color.
		this.windowFGUIPartsColor = fgColor;
		if (window != null) {
			window.setWindowFGColor(fgColor.getColorObj());
		}
	}

	public void toFront() {
		window.toFront();
	}

	public void validate() {
		((Container) window).validate();
	}

	public Object getTreeLock() {
		return ((Component) window).getTreeLock();
	}

	/**
	 * Generic call entry; always returns null.
	 */
	public Object call(String methodID, Object arg) {
		// Always null, for any method ID and argument.
		return null;
	}

	/**
	 * Unlike setWindow and the constructor, this keeps the caller's window instance itself rather
	 * than a new wrapper around it.
	 */
	protected void setInternalWin(Window internalWindow) {
		this.window = internalWindow;

	}

	/**
	 * Get Page number.
	 *
	 * @return Page number
	 */
	public int getPageNumber() {
		// Only stored and returned; nothing in this class reads it.
		return pageNumber;
	}

	/**
	 * Set page number.
	 *
	 * @param pageNumber Page number
	 */
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	/**
	 * true:visible
	 * false:invisible
	 *
	 * @return display visibility
	 */
	public boolean isDisplayVisible() {
		return displayVisible;
	}

	/**
	 * true:visible
	 * false:invisible
	 * 
	 * @param displayVisible display visibility
	 */
	public void setDisplayVisible(boolean displayVisible) {
		this.displayVisible = displayVisible;
	}

	public void setDisplayEnabled(boolean displayEnabled) {
		this.displayEnabled = displayEnabled;
	}

	public boolean isDisplayEnabled() {
		return displayEnabled;
	}

	public UIPartsState getUIPartsState() {
		// User data, when non-null, is added under ATTR_SP_INFO_1 on top of the superclass state.
		UIPartsState state = super.getUIPartsState();
		if (this.getUserData() != null) {
			state.put(AttributesConstant.ATTR_SP_INFO_1, this.getUserData());
		}

		return state;
	}

	public void setUIPartsState(UIPartsState uiPartsState) {
		// Takes the user data back out of the state object, which changes the caller's object, so
		// the superclass does not receive that key.
		if (uiPartsState.containsKey(AttributesConstant.ATTR_SP_INFO_1)) {
			setUserData(uiPartsState.get(AttributesConstant.ATTR_SP_INFO_1));
			uiPartsState.remove(AttributesConstant.ATTR_SP_INFO_1);
		}
		super.setUIPartsState(uiPartsState);
	}

}
