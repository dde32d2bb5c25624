package jp.co.velralio.xgp.common.uiparts4llcd;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import jp.co.velralio.dsdk.simplepanel.Component;
import jp.co.velralio.dsdk.simplepanel.Container;
import jp.co.velralio.dsdk.simplepanel.Window;

/**
 * sdk-uipartsの部品をグループ化するクラス
 * 
 */
public class UIPartsComponentImpl implements UIPartsComponent {

	/**
	 * 下位のコンポーネントを格納するリスト
	 */
	private Vector children = new Vector();

	/**
	 * このコンポーネントの長方形定義
	 */
	private Rect rect = new Rect(0, 0, 0, 0);

	/**
	 * 親UIPartsComponentを示す
	 */
	private UIPartsComponent parent = null;

	/**
	 * このコンポーネントの値を保持
	 */
	private String value = null;

	/**
	 * このコンポーネントが使用可能かを示す
	 */
	private boolean enabled = true;

	/**
	 * このコンポーネントが可視化されているか否かを示す
	 */
	private boolean visible = true;

	/**
	 * ActionSetManage is a map of action sets keyed by event type.
	 */
	private Map actionSets = new HashMap();

	/**
	 * Object for managing properties.
	 */
	private Map attributes = new HashMap();

	/**
	 * コンポーネントを一意に識別するためのID
	 */
	private String id = "";

	/**
	 * ユーザーデータを保持するためのオブジェクト
	 */
	private Object userData = null;

	/**
	 * selfEnabled is a flag indicating whether the component itself can be use when setting the parent's Enables flag as false(disenabled). 
	 */
	private boolean selfEnabled = true;

	/**
	 * selfVisible is a flag indicating whether the component itself is visible when setting the parent's Visible flag as false(disvisible). 
	 */
	private boolean selfVisible = true;
	
	/****************************************************
	 * Constructor
	 ****************************************************/

	public UIPartsComponentImpl() {
	}

	/****************************************************
	 * Property acceser
	 ****************************************************/

	/**
	 * コンポーネントIDを取得する
	 *
	 * @return id
	 */
	public String getId() {
		return id;
	}

	/**
	 * コンポーネントにIDを設定する
	 *
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * ユーザーデータを取得する
	 *
	 * @return userData ユーザーデータを格納するObject
	 */
	public Object getUserData() {
		return userData;
	}

	/**
	 * コンポーネントにユーザデータを設定する
	 *
	 * @param userData ユーザーデータを格納するObject
	 */
	public void setUserData(Object userData) {
		this.userData = userData;
	}

	/**
	 * UIコンポーネントにこのコンポーネントの属性を設定する
	 *
	 * @param args key-valueペア
	 * @throws UIPartsException
	 */
	public void setAttributes(Map args) throws UIPartsException {
		attributes.putAll(args);
	}

	/**
	 * 属性の設定を取得する
	 *
	 * @param key key-valueペア
	 * @return 属性
	 */
	public String getAttribute(String key) {
		return (String) attributes.get(key);
	}

	/**
	 * 使用可能か返す
	 *
	 * @return enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * 使用可能フラグを立てる(true = 使用可能)
	 *
	 * @param enabled 使用可能フラグ
	 */
	public void setEnabled(boolean enabled) {
		// When disabling, a child that was self-enabled is disabled but keeps selfEnabled true, so
		// re-enabling the parent restores it. Children that were disabled on their own stay
		// disabled when the parent is re-enabled.
		this.enabled = enabled;
		for (int i = 0 ; i < children.size() ; i++) {
			if (!(children.get(i) instanceof UIPartsComponentImpl))
				continue;
			UIPartsComponentImpl componentImpl = (UIPartsComponentImpl) children.get(i);
			if (!enabled && componentImpl.isSelfEnabled()) {
				componentImpl.setEnabled(false);
				componentImpl.setSelfEnabled(true);
			} else if (!enabled && !componentImpl.isSelfEnabled()) {
				componentImpl.setEnabled(false);
			} else if (enabled && componentImpl.isSelfEnabled()) {
				componentImpl.setEnabled(true);
			}
		}
		// Set last because the child calls above overwrite the children's own selfEnabled flags.
		selfEnabled = enabled;
	}

	/**
	 * コンポーネントのvalueを取得する
	 *
	 * @return value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * コンポーネントにvalue設定をする
	 *
	 * @param value 設定する値
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * このコンポーネントの可視化有無を返す
	 *
	 * @return visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * このコンポーネントの可視化のステータスを設定する
	 *
	 * @param visible 可視化のステータス
	 */
	public void setVisible(boolean visible) {
		// Same cascade as setEnabled: each child's own visibility survives the parent being hidden
		// and shown again.
		this.visible = visible;
		for (int i = 0 ; i < children.size() ; i++) {
			if (!(children.get(i) instanceof UIPartsComponentImpl))
				continue;
			UIPartsComponentImpl componentImpl = (UIPartsComponentImpl) children.get(i);
			if (!visible && componentImpl.isSelfVisible()) {
				componentImpl.setVisible(false);
				componentImpl.setSelfVisible(true);
			} else if (!visible && !componentImpl.isSelfVisible()) {
				componentImpl.setVisible(false);
			} else if (visible && componentImpl.isSelfVisible()) {
				componentImpl.setVisible(true);
			}
		}
		selfVisible = visible;
	}

	/**
	 * UIコンポーネントを生成する
	 */
	public void create() {
		for (int i = 0 ; i < children.size() ; i++) {
			if (!(children.get(i) instanceof UIPartsComponentImpl))
				continue;
			UIPartsComponentImpl componentImpl = (UIPartsComponentImpl) children.get(i);
			componentImpl.create();
		}
	}

	/**
	 * UIコンポーネントを破棄する
	 */
	public void destroy() {
		// Raw panel Components are removed from the enclosing window, while UI parts are destroyed
		// recursively. The child list is emptied afterwards, so a second destroy does nothing.
		for (int i = 0 ; i < children.size() ; i++) {
			if (children.get(i) instanceof Component) {
				Component child = (Component) children.get(i);
				Container root = getWindow();
				if (root != null) {
					root.remove(child);
				}
			} else if (children.get(i) instanceof UIPartsComponentImpl) {
				UIPartsComponentImpl componentImpl = (UIPartsComponentImpl) children.get(i);
				componentImpl.destroy();
			}
		}
		this.children.clear();
	}

	/**
	 * 親のxy座標を元に、自分自身の絶対座標を計算する
	 *
	 * @return 絶対座標
	 */
	public Point getAbsPoint() {
		// Adds up the offsets of all UIPartsComponentImpl ancestors; for example, a child at (3,1)
		// in a parent at (10,20) gives (13,21). A missing rect counts as (0,0).
		int x = 0;
		int y = 0;
		if (rect != null) {
			x = rect.getX();
			y = rect.getY();
		}
		// 親がUIPartsComponentImplであれば、親の絶対座標を取得して自分の絶対座標を計算
		if (parent instanceof UIPartsComponentImpl) {
			x += ((UIPartsComponentImpl) parent).getAbsPoint().getX();
			y += ((UIPartsComponentImpl) parent).getAbsPoint().getY();
			return new Point(x, y);
		}
		// 親がコンポーネントでなければ、自分の座標だけを返す
		return new Point(x, y);
	}

	/**
	 * パーツの親のwindowを取得する
	 *
	 * @return Windowオブジェクト
	 */
	public Window getWindow() {
		// Walks up the parents to a window; returns null if the chain ends without one, such as
		// before the part is added.
		Window window = null;
		UIPartsComponent parent = getParentUIPartsComponent();
		if (parent != null) {
			if (parent instanceof UIPartsComponentImpl) {
				UIPartsComponentImpl impl = (UIPartsComponentImpl) parent;
				window = impl.getWindow();
			} else if (parent instanceof UIPartsWindowImpl) {
				UIPartsWindowImpl windowImpl = (UIPartsWindowImpl) parent;
				window = windowImpl.getWindow();
			}
		}
		return window;
	}

	/****************************************************
	 * Semi-public
	 ****************************************************/

	/**
	 * 全てのchildrenに再描画命令を送る
	 */
	public void repaint() {
		for (int i = 0 ; i < children.size() ; i++) {
			if (!(children.get(i) instanceof UIPartsComponentImpl))
				continue;
			UIPartsComponentImpl componentImpl = (UIPartsComponentImpl) children.get(i);
			componentImpl.repaint();
		}
	}

	/**
	 * 全てのchildrenに更新命令を送る
	 */
	public void update() {
		for (int i = 0 ; i < children.size() ; i++) {
			if (!(children.get(i) instanceof UIPartsComponentImpl))
				continue;
			UIPartsComponentImpl componentImpl = (UIPartsComponentImpl) children.get(i);
			componentImpl.update();
		}
	}

	/**
	 * コンポーネントを子に追加する
	 *
	 * @param component 追加する子
	 */
	public void add(UIPartsComponent component) {
		// Only UIPartsComponentImpl children get their parent link set; other components are
		// stored without one.
		if (component instanceof UIPartsComponentImpl) {
			UIPartsComponentImpl componentImpl = (UIPartsComponentImpl) component;
			componentImpl.setParentUIPartsComponent(this);
		}
		children.add(component);
	}

	/**
	 * コンポーネントを子から削除する
	 *
	 * @param component 削除するコンポーネント
	 */
	public void remove(UIPartsComponent component) {
		this.children.remove(component);
	}

	/**
	 * コンポーネントを検索する。IDが一致するコンポーネントを返す。
	 * コンポーネントが存在しなければnullを返す。
	 *
	 * @param ObjectID 検索するオブジェクトID
	 * @return コンポーネント
	 */
	public UIPartsComponent getUIPartsComponent(String ObjectID) {
		for (int i = 0; i < children.size(); i++) {
			// Children that are not UIPartsComponentImpl are skipped, and ObjectID must be
			// non-null; the first id match wins.
			if (!(children.get(i) instanceof UIPartsComponentImpl))
				continue;
			UIPartsComponentImpl tmp = (UIPartsComponentImpl) children.get(i);
			String tid = tmp.getId();
			if (ObjectID.equals(tid)) {
				return (UIPartsComponent) children.get(i);
			}
		}
		return null;
	}

	/**
	 * コンポーネントの親を取得する
	 *
	 * @return 親のコンポーネント
	 */
	public UIPartsComponent getParentUIPartsComponent() {
		return parent;
	}

	/**
	 * 指定されたコンポーネントを自コンポーネントの親コンポーネントとして設定
	 *
	 * @param parent 親として設定するコンポーネント
	 */
	public void setParentUIPartsComponent(UIPartsComponent parent) {
		this.parent = parent;
	}

	/**
	 * コンポーネントの位置・大きさを示す長方形を取得する
	 *
	 * @return 長方形
	 */
	public Rect getRect() {
		return rect;
	}

	/**
	 * 指定した位置・大きさでコンポーネントを設定する
	 *
	 * @param rect 位置・大きさ
	 */
	public void setRect(Rect rect) {
		this.rect = rect;
	}

	/**
	 * 下位のコンポーネントを格納したリストを取得する
	 *
	 * @return 下位のコンポーネントを格納したリスト
	 */
	public Vector getComponents() {
		return children;
	}

	/**
	 * イベントを処理する
	 *
	 * @param e アクションイベントクラス
	 * @throws UIPartsException
	 */
	void handleEvent(UIPartsActionEvent e) throws UIPartsException {
	}

	/**
	 * selfEnabledのsetterメソッド
	 */
	final void setSelfEnabled(boolean selfEnabled) {
		this.selfEnabled = selfEnabled;
	}

	/**
	 * selfEnabledのgetterメソッド
	 */
	final boolean isSelfEnabled() {
		return selfEnabled;
	}

	/**
	 * selfVisibleのgetterメソッド
	 */
	final boolean isSelfVisible() {
		return selfVisible;
	}

	/**
	 * selfVisibleのsetterメソッド
	 */
	final void setSelfVisible(boolean selfVisible) {
		this.selfVisible = selfVisible;
	}

	public void sendEvent(EventType eventType) throws UIPartsException {
	}

	/****************************************************
	 * Action set utility
	 ****************************************************/

	/**
	 * アクションセットを追加する
	 *
	 * @param actCtr ActionSet
	 */
	public void addActionSet(UIPartsActionSet actCtr) {
		if (actCtr == null)
			return;
		EventType eventType = actCtr.getEventType();
		// One set per event type; adding another set of the same type replaces the previous one.
		actionSets.put(eventType, actCtr);
	}

	/**
	 * アクションセットを削除する
	 *
	 * @param actCtr ActionSet
	 */
	public void removeActionSet(UIPartsActionSet actCtr) {
		// Throws on a null argument, unlike addActionSet.
		actionSets.remove(actCtr.getEventType());
	}

	/**
	 * 配列として設定されているActionSetを取り出す
	 *
	 * @return アクションセット配列
	 */
	public UIPartsActionSet[] getActionSet() {
		return (UIPartsActionSet[]) actionSets.values().toArray(new UIPartsActionSet[0]);
	}

	/**
	 * 指定したタイプのActionSetを取り出す
	 *
	 * @param eventType ActionSet を取り出す場合に指定されるTYPE
	 * @return アクションセット
	 */
	public UIPartsActionSet getActionSet(EventType eventType) {
		return (UIPartsActionSet) actionSets.get(eventType);
	}

	/**
	 * コンポーネントに設定されているActionSetを全て削除する
	 */
	public void removeAllActionSet() {
		actionSets.clear();
	}
}
