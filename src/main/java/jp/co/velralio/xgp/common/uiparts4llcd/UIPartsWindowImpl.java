/*
 * Wraps a simplepanel Window owned by the root frame and keeps a vector of UI parts components
 * beside it. Lifecycle calls (create, update, repaint, destroy) and enabled or visible changes go
 * to each UIPartsComponentImpl child first and then to the Window. The constructor registers the
 * instance with ListenerExecutor as a child window and destroy unregisters it, so those two calls
 * bracket the window's life. Action sets are held in a map keyed by event type, and dispatchAction
 * gives an event to enabled, visible children before the window's own ACTION_ALL set. The showing
 * flag follows show, dispose and destroy, and the appearance string from setAppearance also
 * decides whether create draws an extra line.
 */
package jp.co.velralio.xgp.common.uiparts4llcd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import jp.co.velralio.dsdk.simplepanel.Component;
import jp.co.velralio.dsdk.simplepanel.Container;
import jp.co.velralio.dsdk.simplepanel.Pattern;
import jp.co.velralio.dsdk.simplepanel.Window;

/**
 * <p>
 * UIPartsWindowのデフォルト実装。
 * </p>
 */
public class UIPartsWindowImpl implements UIPartsWindow {
	// 外見設定値 : アラートA
	public static final String APPEARANCE_ALERT_A = "alertA";
	// 外見設定値 : アラートB
	public static final String APPEARANCE_ALERT_B = "alertB";
	// 外見設定値 : バナー
	public static final String APPEARANCE_BANNER = "banner";
	// 外見設定値 : 黒
	public static final String APPEARANCE_BLACK = "black";
	// 外見設定値 : 枠無し
	public static final String APPEARANCE_NO_FRAME = "noFrame";
	// 外見設定値 : 単線枠
	public static final String APPEARANCE_SIN_EDGE = "sinEdge";
	// 外見設定値 : 白バナー
	public static final String APPEARANCE_WHITE_BANNER = "whiteBanner";
	// 外見
	private String appearance = "";
	// Windowクラスのオブジェクト
	private Window window = null;
	// 表示状態
	private boolean showing = false;
	// イベント・タイプ毎のアクション・セット
	private Map actionSets = new HashMap();
	// ウィンドウ・モード
	private int windowMode = 0;
	// コンポーネントのベクター
	private Vector components = new Vector();
	// 表示位置
	private Rect rect = new Rect(0, 0, 0, 0);
	// 親コンポーネント
	private UIPartsComponent parentComponent = null;
	// 値
	private String value = null;
	// 有効化
	private boolean enabled = true;
	// 可視化
	private boolean visible = true;
	// 属性情報
	private Map attributes = new HashMap();
	// ID
	private String id = "";
	// ユーザ・データ
	private Object userData = null;

	/**
	 * デフォルトコンストラクタ。<br>
	 * ウィンドウ・モード 0 でポップアップ・ウィンドウを生成する。<br>
	 */
	public UIPartsWindowImpl() {
		// Delegates with mode 0, so every instance goes through the one constructor that builds
		// the Window and registers it.
		this(0);
	}

	/**
	 * コンストラクタ。<br>
	 * 指定したモードでポップアップ・ウィンドウの生成。<br>
	 * 
	 * @param windowMode
	 *            ウィンドウ・モード
	 */
	public UIPartsWindowImpl(int windowMode) {
		super();

		// rootFrameを親とするWindowを生成する。
		this.window = new Window(UIPartsSystem.getInstance().getRootFrame());
		// Registration happens at construction, before any show, and is undone only by destroy
		// through removeChildWindow.
		ListenerExecutor.getInstance().addChildWindow(this);
		this.windowMode = windowMode;
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#getWindowMode()
	 */
	public int getWindowMode() {
		return this.windowMode;
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#getId()
	 */
	public String getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#setId(java.lang.String)
	 */
	public void setId(String id) {
		this.id = id;
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#getUserData()
	 */
	public Object getUserData() {
		return this.userData;
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#setUserData(java.lang.Object)
	 */
	public void setUserData(Object obj) {
		this.userData = obj;
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#setAttributes(java.util.Map)
	 */
	public void setAttributes(Map attributes) throws UIPartsException {
		// Merges into the existing map: names absent from the argument keep their old values, and
		// names present in it are overwritten.
		this.attributes.putAll(attributes);
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#getAttribute(java.lang.String)
	 */
	public String getAttribute(String name) {
		// The value is cast to String and is null for a name never set.
		return (String) this.attributes.get(name);
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#isEnabled()
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#getValue()
	 */
	public String getValue() {
		return this.value;
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#setValue(java.lang.String)
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#isVisible()
	 */
	public boolean isVisible() {
		return this.visible;
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#create()
	 */
	public void create() {
		// Children are created in insertion order; entries that are not UIPartsComponentImpl are
		// skipped, here as in update and repaint.
		for (int componentIndex = 0; componentIndex < components.size(); ++componentIndex) {
			Object object = components.get(componentIndex);
			if (object instanceof UIPartsComponentImpl) {
				UIPartsComponentImpl component = (UIPartsComponentImpl) object;
				component.create();
			}
		}

		// setAppearance maps "whiteBanner" to SIN_EDGE, so this branch switches the Window to
		// NO_FRAME and adds a one-pixel line at y 15 instead. The width is read from the rect at
		// this moment, so with a rect 240 wide the pattern is (0, 15, 240, 1); setRect must come
		// before create for the line to span the window.
		if (getAppearance().equals(APPEARANCE_WHITE_BANNER)) {
			// 白バナーの下端に引く線のパターン。
			Pattern pattern = new Pattern(0, 15,
					this.getRect().getWidth(), 1, Pattern.Type.ALL1);
			// バナー時は枠無しにする。
			getWindow().setAppearance(Window.Appearance.NO_FRAME);
			((Container) getWindow()).add(pattern);
		}
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#update()
	 */
	public void update() {
		for (int componentIndex = 0; componentIndex < components.size(); ++componentIndex) {
			Object object = components.get(componentIndex);
			if (object instanceof UIPartsComponentImpl) {
				UIPartsComponentImpl component = (UIPartsComponentImpl) object;
				component.update();
			}
		}
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#add(jp.co.velralio.xgp.common.uiparts4llcd.UIPartsComponent)
	 */
	public void add(UIPartsComponent component) {
		// Only UIPartsComponentImpl children get their parent link back to this window.
		if (component instanceof UIPartsComponentImpl)
			((UIPartsComponentImpl) component).setParentUIPartsComponent(this);

		// The Vector accepts the same component twice, and every loop over it would then visit
		// that component twice.
		this.components.add(component);
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#remove(jp.co.velralio.xgp.common.uiparts4llcd.UIPartsComponent)
	 */
	public void remove(UIPartsComponent component) {
		// The child is destroyed before it leaves the vector; Vector.remove drops only the first
		// equal entry.
		component.destroy();
		this.components.remove(component);
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#getUIPartsComponent(java.lang.String)
	 */
	public UIPartsComponent getUIPartsComponent(String id) {
		for (int componentIndex = 0; componentIndex < components.size(); ++componentIndex) {
			// Linear search that returns the first child with a matching id. Every element is cast
			// to UIPartsComponentImpl, so the vector must hold only that type when this runs.
			if (id.equals(((UIPartsComponentImpl) components.get(componentIndex)).getId()) == true) {
				return (UIPartsComponent) components.get(componentIndex);
			}
		}
		// null when no child has the id.
		return null;
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#getParentUIPartsComponent()
	 */
	public UIPartsComponent getParentUIPartsComponent() {
		return parentComponent;
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#setParentUIPartsComponent(jp.co.velralio.xgp.common.uiparts4llcd.UIPartsComponent)
	 */
	public void setParentUIPartsComponent(UIPartsComponent parent) {
		this.parentComponent = parent;
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#getRect()
	 */
	public Rect getRect() {
		return this.rect;
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#getComponents()
	 */
	public Vector getComponents() {
		// Returns the field itself, not a copy, so changes made by the caller change this window's
		// children.
		return this.components;
	}

	/**
	 * キーイベントを受け取るコンポーネントか判定する。
	 * 
	 * @param c
	 *            コンポーネント
	 * @return boolean 配下に含めてキーイベントを受け取る場合は true。 含めない場合は false。
	 */
	protected boolean checkKeyEnabled(UIPartsComponentImpl c) {
		// A child takes key events only when it is both enabled and visible.
		if ((c.isEnabled()) && (c.isVisible()))
			return true;
		else
			return false;
	}

	/**
	 * イベントを有効かつ可視の配下コンポーネントへ渡し、
	 * その後ウィンドウ自身の ACTION_ALL のアクション・セットへ渡す。<br>
	 * 
	 * @param actionEvent
	 *            Event Object
	 * @exception UIPartsException
	 */
	void dispatchAction(UIPartsActionEvent actionEvent) throws UIPartsException {

		Vector childComp = this.getComponents();

		// UIPartsComponentImplだけを対象にする。
		ArrayList<UIPartsComponentImpl> list = new ArrayList<UIPartsComponentImpl>();
		for (int i = 0; i < childComp.size(); i++) {
			if (childComp.get(i) instanceof UIPartsComponentImpl) {
				UIPartsComponentImpl c = (UIPartsComponentImpl) childComp.get(i);
				if (checkKeyEnabled(c))
					list.add(c);
			}
		}

		for (UIPartsComponentImpl child : list) {
			// The source is set again before each child, so every child sees this window as the
			// source.
			actionEvent.setSource(this);
			child.handleEvent(actionEvent);
		}

		// UIPartsWindowのイベント発行
		UIPartsActionSet actionSet = null;
		// With no ACTION_ALL set registered, only the children receive the event.
		if ((actionSet = this.getActionSet(EventType.ACTION_ALL)) == null) {
			return;
		}

		actionEvent.setSource(this);
		// The event type is overwritten with ACTION_ALL whatever type the event carried.
		actionEvent.setEventType(EventType.ACTION_ALL);
		try {
			actionSet.dispatch(actionEvent);
		} catch (UIPartsException e) {
			// An exception from the window's own action set is printed and not rethrown.
			e.printStackTrace();
		}
	}

	/* 
	 * (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#dispose()
	 */
	public void dispose() {
		// Hides and disposes the Window only; the ListenerExecutor registration and the children
		// stay until destroy.
		this.showing = false;
		if (window != null) {
			window.dispose();
		}
	}

	/**
	 * ウィンドウを前面にして表示する。<br>
	 */
	public void show() {
		// The window is moved to the front in ListenerExecutor before it is shown.
		ListenerExecutor.getInstance().frontWindow(this);

		if (window != null) {
			// On a second show the Window is brought to the front before show is called again.
			if (showing) {
				window.toFront(); // すでに表示されている場合
			}
			window.show();
		}
		// The flag is set even when the Window is null.
		this.showing = true;
	}

	/* 
	 * (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#toFront()
	 */
	public void toFront() {
		ListenerExecutor.getInstance().frontWindow(this);
		if (window != null) {
			window.toFront();
		}
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#removeAll()
	 */
	public void removeAll() {
		// Unlike remove, children are cleared here without destroy being called on them.
		this.window.removeAll();
		this.components.clear();
	}

	/* 
	 * (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#destroy()
	 */
	public void destroy() {
		// フラグを戻す。
		this.showing = false;
		// Unregistered before the children are torn down.
		ListenerExecutor.getInstance().removeChildWindow(this);

		// 子供を全て削除する。
		for (int componentIndex = 0; componentIndex < components.size(); ++componentIndex) {
			Object object = components.get(componentIndex);

			// Entries that are simplepanel Components are detached from the Window, while
			// UIPartsComponentImpl entries are destroyed.
			if (object instanceof Component) {
				Container c;
				if ((c = this.getWindow()) != null) {
					c.remove((Component) object);
				}
			} else if (object instanceof UIPartsComponentImpl) {
				UIPartsComponentImpl component = (UIPartsComponentImpl) object;
				component.destroy();
			}
		}

		this.components.clear();

		// 自分自身も削除する。
		Container container;
		// The window reference is cleared only when the Window has an owner; methods that check
		// for null then skip the Window.
		if ((container = this.window.getOwner()) != null) {
			container.remove(window);
			this.window = null;
		}
	}

	/* 
	 * (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#getAppearance()
	 */
	public String getAppearance() {
		return appearance;
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#setAppearance(java.lang.String)
	 */
	public void setAppearance(String appearance) {

		// The raw string is stored first, so getAppearance returns for example "whiteBanner" even
		// though the Window gets SIN_EDGE.
		this.appearance = appearance;

		Window.Appearance o;
		if (appearance.equals(APPEARANCE_ALERT_A)) {
			o = Window.Appearance.ALERT_A;
		} else if (appearance.equals(APPEARANCE_ALERT_B)) {
			o = Window.Appearance.ALERT_B;
		} else if (appearance.equals(APPEARANCE_BANNER)) {
			o = Window.Appearance.BANNER;
		} else if (appearance.equals(APPEARANCE_BLACK)) {
			o = Window.Appearance.BLACK;
		} else if (appearance.equals(APPEARANCE_NO_FRAME)) {
			o = Window.Appearance.NO_FRAME;
		} else if (appearance.equals(APPEARANCE_SIN_EDGE)) {
			o = Window.Appearance.SIN_EDGE;
		} else {
			// それ以外は単線枠を設定
			o = Window.Appearance.SIN_EDGE;
		}

		// Unknown strings, including "whiteBanner", end up as SIN_EDGE here.
		this.window.setAppearance(o);
	}

	/* 
	 * (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#getWindow()
	 */
	public Window getWindow() {
		return this.window;
	}

	/* 
	 * (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#getAbsPoint()
	 */
	public Point getAbsPoint() {
		// ウィンドウの絶対座標は常に原点とする。
		return new Point(0, 0);
	}

	/* 
	 * (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#repaint()
	 */
	public void repaint() {
		// 表示順番を一番前にしてから、各コンポーネントとwindowを再描画する。
		ListenerExecutor.getInstance().frontWindow(this);
		// Children are repainted before the Window itself.
		for (int componentIndex = 0; componentIndex < components.size(); ++componentIndex) {
			Object object = components.get(componentIndex);
			if (object instanceof UIPartsComponentImpl) {
				UIPartsComponentImpl component = (UIPartsComponentImpl) object;
				component.repaint();
			}
		}

		if (window != null) {
			this.window.repaint();
		}
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled) {
		// Example: a child with selfEnabled true is disabled when the window is disabled, and then
		// has the flag set back to true. A later setEnabled(true) on the window therefore enables
		// it again, while a child without the flag stays disabled.
		this.enabled = enabled;
		// selfEnabled値を持っている（つまり個別設定している）コンポーネントは
		// 有効化の場合のみ個別値を反映するようにする。
		for (int componentIndex = 0; componentIndex < components.size(); ++componentIndex) {
			Object object = components.get(componentIndex);

			if (object instanceof UIPartsComponentImpl) {
				UIPartsComponentImpl component = (UIPartsComponentImpl) object;
				if (enabled == false) {
					// 無効化
					if (component.isSelfEnabled()) {
						// 個別にenabledをtrueに設定している場合はコンポーネント自体を無効化する。
						component.setEnabled(false);
						// 個別にenabled=true設定したことを伝える。
						component.setSelfEnabled(true);
					} else {
						component.setEnabled(false);
					}
				} else if ((enabled == true) && (component.isSelfEnabled())) {
					component.setEnabled(true);
				}
			}
		}

		// The Window's own enable state is applied after all children.
		if (window != null) {
			((Component) this.window).setEnable(enabled);
		}
	}

	/* (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#setRect(jp.co.velralio.xgp.common.uiparts4llcd.Rect)
	 */
	public void setRect(Rect rect) {
		// The given Rect is stored by reference and returned as is by getRect, and its x, y, width
		// and height become the Window bounds.
		this.rect = rect;
		if (window != null) {
			((Component) this.window).setBounds(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
		}
	}

	/* 
	 * (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		// Uses the same rule as setEnabled with the selfVisible flag: only children that set
		// visible themselves are shown again when the window becomes visible.
		this.visible = visible;
		// selfVisible値を持っている（つまり個別設定している）コンポーネントは
		// 可視化の場合のみ個別値を反映するようにする。
		for (int componentIndex = 0; componentIndex < components.size(); ++componentIndex) {
			if (components.get(componentIndex) instanceof UIPartsComponentImpl) {
				UIPartsComponentImpl component = (UIPartsComponentImpl) components.get(componentIndex);
				if (visible == false) {
					// 非表示化
					if (component.isSelfVisible()) {
						// 個別にvisibleをtrueに設定している場合はコンポーネント自体を非表示化する。
						component.setVisible(false);
						// 個別にvisible=true設定したことを伝える。
						component.setSelfVisible(true);
					} else {
						component.setVisible(false);
					}
				} else if ((visible == true) && (component.isSelfVisible())) {
					component.setVisible(true);
				}
			}
		}

		if (window != null) {
			((Component) this.window).setVisible(visible);
		}
	}

	/* 
	 * (non-Javadoc)
	 * @see jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow#isShowing()
	 */
	public boolean isShowing() {
		return this.showing;
	}

	/**
	 * このウィンドウでは何も処理しない。
	 * 
	 * @param eventType
	 *            イベントタイプ
	 * @exception UIPartsException
	 */
	public void sendEvent(EventType eventType) throws UIPartsException {
	}

	/**
	 * アクション・セットをそのイベント・タイプで登録する。<br>
	 * 同じイベント・タイプが登録済みの場合は置き換える。<br>
	 * 
	 * @param actionSet
	 *            アクション・セット
	 */
	public void addActionSet(UIPartsActionSet actionSet) {
		// A null set is ignored.
		if (actionSet == null)
			return;

		EventType eventType = actionSet.getEventType();
		// Keyed by event type, so a second set for the same type replaces the first.
		this.actionSets.put(eventType, actionSet);
	}

	/**
	 * アクションを削除する
	 * 
	 * @param actionSet
	 */
	public void removeActionSet(UIPartsActionSet actionSet) {
		// Removes whatever set is registered under this set's event type, even if it is a
		// different object.
		this.actionSets.remove(actionSet.getEventType());
	}

	/**
	 * アクションセットを取得する
	 * 
	 * @return
	 */
	public UIPartsActionSet[] getActionSet() {
		// Order follows the HashMap and is unspecified; the array is empty when nothing is
		// registered.
		return (UIPartsActionSet[]) actionSets.values().toArray(new UIPartsActionSet[0]);
	}

	/**
	 * イベントタイプを指定してアクションセットを取得する
	 * 
	 * @param eventType
	 * @return
	 */
	public UIPartsActionSet getActionSet(EventType eventType) {
		// null when no set is registered for the type.
		return (UIPartsActionSet) this.actionSets.get(eventType);
	}

	/**
	 * 既存のアクションセットを全て取り除く
	 */
	public void removeAllActionSet() {
		this.actionSets.clear();
	}
}
