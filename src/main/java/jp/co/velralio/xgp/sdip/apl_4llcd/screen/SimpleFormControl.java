/*
 * Shows a list of DisplayItem form fields one at a time inside a fixed rectangle of a window, with
 * a caption label above the field and an "n/total" page label. The constructor seeds formParams
 * from each item's paramId and value. create() then builds the first field, nextFormItem and
 * previousFormItem cycle through the list, and showItem swaps the field component. Field
 * components take their value from formParams, so updateFormItem must copy the shown field's value
 * back before moving on, or the edit is lost. executeFormItemEvent runs the current item's onEnter
 * events through an inner handler that can jump to other fields and read their values.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uiparts4llcd.ActionKeyConstant;
import jp.co.velralio.xgp.common.uiparts4llcd.EventType;
import jp.co.velralio.xgp.common.uiparts4llcd.Rect;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionListener;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsActionSet;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsComboBox;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsComponent;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsComponentImpl;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsLabelImpl;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsTextEdit;
import jp.co.velralio.xgp.common.uiparts4llcd.UIPartsWindow;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.Action;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.ActionEventHandler;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.DisplayItem;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.GroupItem;
import jp.co.velralio.xgp.sdip.apl_4llcd.screen.info.SendEvent;

import org.apache.commons.lang.StringUtils;

/**
 * フォームアイテムを1項目ずつ切り替えて表示・編集するコントロール
 */
public class SimpleFormControl {

	// 呼び出し元ウィンドウ
	private UIPartsWindow window;

	// 表示領域
	private Rect bounds;

	// ページ番号ラベル
	private UIPartsLabelImpl pageLabel = new UIPartsLabelImpl();

	// アクションイベント
	private UIPartsActionListener listener;

	// 表示アイテムリスト（DisplayItemを要素にもつリスト）
	private List items;

	// 表示中のアイテム
	private DisplayItem currentItem;

	// 表示しているアイテムの上に表示するラベルコンポーネント
	private UIPartsLabelImpl labelComponent;

	// アイテムに対応したコンポーネント
	private UIPartsComponent itemComponent;

	// パラメータ格納用
	private Map formParams;

	/**
	 * コンストラクタ
	 * @param window 表示しているウィンドウ
	 * @param bounds 表示領域
	 * @param items 表示対象のフォームアイテムリスト
	 * @param pageLabelRect ページ数を表示するためのラベルの矩形範囲
	 */
	public SimpleFormControl(UIPartsWindow window, Rect bounds, List items,
			Rect pageLabelRect) {
		this.window = window;
		this.bounds = bounds;
		this.items = items;

		// パラメータ格納用マップ（キー：paramId、値：設定値）
		this.formParams = new HashMap();
		// With a null or empty list nothing is selected and formParams stays empty; create() reads
		// currentItem's label, so it requires a non-empty list.
		if (null != this.items && this.items.size() > 0) {
			this.currentItem = (DisplayItem) items.get(0);
			this.initFormParams();
		}
		
		// Without a rect the page label keeps the bounds UIPartsLabelImpl starts with.
		if (null != pageLabelRect){
			((UIPartsComponentImpl)this.pageLabel).setRect(pageLabelRect);
		}
	}

	/**
	 * 各アイテムのparamIdと値のセットをformParamsに格納する。
	 */
	private void initFormParams() {
		// Each paramId maps to the item's current value; for a group item that is the selected
		// child's value or null. Items sharing a paramId overwrite each other, the later one in
		// the list winning, and a null paramId is kept as a HashMap null key.
		for (int i = 0; i < items.size(); i++) {
			DisplayItem item = (DisplayItem) items.get(i);
			final String key = item.getParamId();
			final String value = item.getValue();
			this.formParams.put(key, value);
		}
	}

	/**
	 * コンポーネントを、呼び出し元ウィンドウへ追加する。
	 * @param listener アクションイベントリスナ
	 */
	public void create(UIPartsActionListener listener) {
		
		DisplayItem displayItem = this.currentItem;
		
		// 入力フィールドの上にラベルを表示
		UIPartsLabelImpl fieldLabel = new UIPartsLabelImpl();
		// The caption takes the top 12 units of bounds; fields from createComponent start 14 below
		// the top, leaving a gap of 2.
		fieldLabel.setRect(new Rect(this.bounds.getX(), this.bounds.getY(), this.bounds.getWidth(), 12));
		fieldLabel.setHorizontalAlignment("left");
		fieldLabel.setTitle(displayItem.getLabel());
		this.labelComponent = fieldLabel;
		
		// The listener must be stored before createComponent, which attaches the Enter or select
		// action only when this field is non-null.
		this.listener = listener;
		this.itemComponent = this.createComponent(this.currentItem);

		// An item whose type matches none of EditBox, ComboBox or Label yields no component, and
		// then the caption is not added either, though the page label below still is.
		if (null != this.labelComponent && null != this.itemComponent) {
			this.window.add(this.labelComponent);
			this.window.add(this.itemComponent);
		}
		
		// ページ番号（現在の項目/全項目数）を表示する
		String pageIndex = this.buildPageIndex();
		this.pageLabel.setTitle(pageIndex);
		this.window.add(pageLabel);
	}

	/**
	 * ページ番号表示のためにページ番号を組み立てる
	 * 
	 * @return 「現在の項目番号/全項目数」形式の文字列（項目が無い場合は空文字）
	 */
	private String buildPageIndex() {
		StringBuffer buf = new StringBuffer();
		if (null != this.items && null != this.currentItem && this.items.size() > 0) {
			// Example: the third item of a five-item list has indexOf 2, shown as "3/5".
			int idx = this.items.indexOf(this.currentItem);
			idx = idx + 1;
			int size= this.items.size();
			buf.append(idx).append("/").append(size);
		}
		return buf.toString();
	}

	
	/**
	 * @return formParams フォーム用パラメータ
	 */
	public Map getFormParameters() {
		// Returns a copy, so changes the caller makes to the map do not reach formParams; the
		// String values themselves are shared.
		HashMap map=new HashMap();
		map.putAll(this.formParams);
		return map;
	}

	/**
	 * フォームアイテムに定義されているイベントを実行する
	 */
	public void executeFormItemEvent() {
		// The item is captured once, so even if a handler's findTarget switches the shown field
		// during the loop, the actions iterated stay those of the item shown on entry.
		DisplayItem currentDisplayItem = this.getCurrentDisplayFormItem();
		Action[] actionDefinitions=currentDisplayItem.getActions();
		
		// One handler bound to this control serves every event in the loop.
		FormActionHandler handler = new FormActionHandler();
		
		for (int i = 0; i < actionDefinitions.length; i++) {
			Action action = actionDefinitions[i];
			final String actionId = action.getId();
			// Only actions whose id is onEnter in any letter case are run, and their events
			// execute in list order.
			if ( "onEnter".equalsIgnoreCase(actionId) ) {
				// 送信イベントが定義されている場合、実行する
				List eventList = action.getEvent();
				for ( int j = 0; j < eventList.size(); j++ ) {
					SendEvent event = (SendEvent)eventList.get(j);
					System.out.println("[XG-SD] Execute send event. " + "event.execute(handler);");					
					event.execute(handler);
				}
			}
		}
	}

	/**
	 * 表示中のコンポーネントの値をフォームパラメータへ反映する
	 */
	public void updateFormItem() {
		String value = null;
		// Only text edits and combo boxes carry an editable value; for a Label, or when there is
		// no component, value stays null and formParams is left as is. A combo's value comes from
		// the "value" key of the selected option map built by buildOptions.
		if (this.itemComponent instanceof UIPartsTextEdit) {
			value = this.itemComponent.getValue();
		} else if (this.itemComponent instanceof UIPartsComboBox) {
			Map m = ((UIPartsComboBox)this.itemComponent).getSelectedItem();
			value = (String) m.get("value");
		}
		if (null != value) {
			String key = this.currentItem.getParamId();
			this.formParams.put(key, value);
		}
	}

	/**
	 * 次の項目へ移動。
	 */
	public void nextFormItem() {
		int idx = this.items.indexOf(this.currentItem);
		int size= this.items.size();
		// Wraps around: with 3 items, index 2 moves to 0; a current item not in the list (index
		// -1) moves to 0.
		int nextIdx = (idx + 1 == size) ? 0 : (idx + 1);
		this.showItem((DisplayItem) this.items.get(nextIdx));
	}

	/**
	 * 前の項目へ移動。
	 */
	public void previousFormItem() {
		int idx = this.items.indexOf(this.currentItem);
		int size= this.items.size();
		// Wraps around: index 0 of 3 items moves to index 2.
		int nextIdx = (idx - 1 >= 0) ? (idx - 1) : size - 1;
		this.showItem((DisplayItem) this.items.get(nextIdx));
	}

	/**
	 * 項目表示切替
	 * @param nextItem 次の項目
	 */
	private void showItem(DisplayItem nextItem) {
		// nextItem must be an element of items, since its index is used to fetch it back.
		int nextIdx = this.items.indexOf(nextItem);
		// The old field is removed first so only one field component sits in the bounds; the
		// caption label object is reused and only retitled.
		this.window.remove(this.itemComponent);
		
		this.currentItem = (DisplayItem) this.items.get(nextIdx);

		// ページ番号を表示する
		String pageIndex = this.buildPageIndex();
		this.pageLabel.setTitle(pageIndex);
		this.labelComponent.setTitle(this.currentItem.getLabel());
		// If the new item's type is unsupported, itemComponent becomes null and the window shows
		// the caption with no field.
		this.itemComponent = this.createComponent(this.currentItem);
		if (null != this.itemComponent) {
			this.window.add(this.itemComponent);
			// Unlike the first field added in create(), a replacement field has create() called on
			// it once it is on the window.
			this.itemComponent.create();
		}
	}

	/**
	 * 現在表示しているアイテムを返す。
	 * @return currentItem 現在表示しているアイテム
	 */
	public DisplayItem getCurrentDisplayFormItem() {
		return this.currentItem;
	}

	/**
	 * コンポーネント生成
	 * @param item フォームアイテム
	 */
	private UIPartsComponent createComponent(DisplayItem item) {
		UIPartsComponentImpl component = null;

		// Field Type 毎にコンポーネントのインスタンス生成
		String type = item.getType();
		// The type is matched ignoring case against EditBox, ComboBox and Label; any other type
		// leaves component null.
		if ("EditBox".equalsIgnoreCase(type)) {

			// テキストコンポーネントのインスタンス生成
			UIPartsTextEdit textEdit = new UIPartsTextEdit();
			((UIPartsComponentImpl)textEdit).setRect(new Rect(this.bounds.getX()+6, this.bounds.getY()+14, this.bounds.getWidth()-6, 16));
			
			// Id
			((UIPartsComponentImpl)textEdit).setId(item.getId());
			
			// TextEditのラベル= Field Label
			textEdit.setSkbTitle(item.getLabel());

			// Param Idをキーにparamsから取り出し一時保存された値をセット
			String key = item.getParamId();
			// The value comes from formParams rather than from the item, so a value saved by
			// updateFormItem reappears when the user returns to this field.
			String value = (String) this.formParams.get(key);
			textEdit.setValue(value);

			// Field Attributes
			Map attributes = item.getAttributes();
			// enabled
			boolean enabled = getBooleanAttr(attributes, "enabled", false);
			// enabled and visible are false unless the attribute is present and reads "true" in
			// any case, so an item with no attributes produces a disabled, hidden field.
			textEdit.setEnabled(enabled);
			// visible
			boolean visible = getBooleanAttr(attributes, "visible", false);
			((UIPartsComponentImpl)textEdit).setVisible(visible);

			// isPassword
			boolean password = getBooleanAttr(attributes, "isPassword", false);
			textEdit.setPasswordMode(password);
			
			// minLength
			String minLength = getStringAttr(attributes, "minLength", null);
			// commons-lang isNumeric treats an empty string as numeric, hence the isBlank test.
			// "12" sets 12, while "-1" and "" are skipped; a digit string too large for int makes
			// Integer.valueOf throw NumberFormatException out of this method.
			if ( (minLength != null) 
				&& StringUtils.isNumeric(minLength) 
				&& !StringUtils.isBlank(minLength) ) {
				
				textEdit.setSkbMinLength(Integer.valueOf(minLength));
			}
			
			// maxLength
			String maxLength = getStringAttr(attributes, "maxLength", null);
			// Same acceptance rule as minLength.
			if ( (maxLength != null) 
				&& StringUtils.isNumeric(maxLength) 
				&& !StringUtils.isBlank(maxLength) ) {
				textEdit.setSkbMaxLength(Integer.valueOf(maxLength));
			}
			
			// validationRule
			String validationRule = getStringAttr(attributes, "validationRule", null);
			if ( validationRule != null )
				textEdit.setValidataionRule(validationRule);
			
			//------------------------
			// イベント登録
			// - onEnter
			//------------------------
			if (null != this.listener) {
				// Key code passed to the listener for Enter on a text field.
				int id[] = { ActionKeyConstant.ACTION_KEY_SOFT_OK };
				((UIPartsComponentImpl)textEdit).addActionSet(new UIPartsActionSet(EventType.ON_ENTER, id, this.listener));
			}
			component = textEdit;
		}
		else if ("ComboBox".equalsIgnoreCase(type)) {
			UIPartsComboBox comboBox = new UIPartsComboBox();
			String paramKey = item.getParamId();
			// The stored value decides which option buildOptions marks as selected.
			String paramValue = (String) this.formParams.get(paramKey);
			((UIPartsComponentImpl)comboBox).setId(item.getId());
			List options = buildOptions(item, paramValue);
			comboBox.setItems(options);
			comboBox.setRect(new Rect(this.bounds.getX()+6, this.bounds.getY()+14, this.bounds.getWidth()-6, 16));
			comboBox.setComboTitle(item.getLabel());

			// Field Attributes
			Map attrs = item.getAttributes();
			// enabled
			boolean enabled = getBooleanAttr(attrs, "enabled", false);
			((UIPartsComponentImpl)comboBox).setEnabled(enabled);
			// visible
			boolean visible = getBooleanAttr(attrs, "visible", false);
			((UIPartsComponentImpl)comboBox).setVisible(visible);

			if (null != this.listener) {
				// Key code passed to the listener when a combo option is selected.
				int id[] = { ActionKeyConstant.ACTION_KEY_OK };
				((UIPartsComponentImpl)comboBox).addActionSet(new UIPartsActionSet(EventType.ON_SELECT, id, this.listener));
			}
			component = comboBox;
		}
		else if ("Label".equalsIgnoreCase(type)) {
			// A Label field shows the stored parameter value as both its title and its value; with
			// no stored entry both are null.
			UIPartsLabelImpl label = new UIPartsLabelImpl();
			((UIPartsComponentImpl)label).setRect(new Rect(this.bounds.getX()+6, this.bounds.getY()+14, this.bounds.getWidth()-6, 16));
			((UIPartsComponentImpl)label).setId(item.getId());
			String paramKey = item.getParamId();
			String paramValue = (String) this.formParams.get(paramKey);
			label.setTitle(paramValue);
			((UIPartsComponentImpl)label).setValue(paramValue);
			label.setHorizontalAlignment("left");

			// enabled
			Map attrs = item.getAttributes();
			boolean enabled = getBooleanAttr(attrs, "enabled", false);
			label.setEnabled(enabled);
			// visible
			boolean visible = getBooleanAttr(attrs, "visible", false);
			label.setVisible(visible);
			
			component = label;
		}

		// Null for an unsupported type; callers check for it before adding to the window.
		return (UIPartsComponent) component;
	}

	/*
	 * Map内の特定属性値をboolean型として取得
	 * キーが存在しない場合はfalseを返す（defaultValueは使用しない）。
	 */
	private static boolean getBooleanAttr(Map attrs, String attrName, boolean defaultValue) {
		// Boolean.valueOf gives true only for "true" ignoring case, so "yes" or "1" read as false;
		// a non-String value throws ClassCastException at the cast.
		boolean attr = false;
		if (attrs != null && attrs.containsKey(attrName)) {
			String value = (String) attrs.get(attrName);
			attr = (Boolean.valueOf(value)).booleanValue();
		}
		return attr;
	}
	
	private static String getStringAttr(Map attrs, String attrName, String defaultValue){
		// Returns null when attrs is null or lacks the key; defaultValue is not read.
		String attr = null;
		if ( (attrs != null) && attrs.containsKey(attrName) ) {
			attr = (String) attrs.get(attrName);
		}
		return attr;
	}

	/**
	 * コンボボックスのオプション項目リストを生成
	 * @param field フォームアイテム
	 * @param value 値
	 * @return アイテム
	 */
	private static List buildOptions(DisplayItem field, String value) {
		List options = new ArrayList();
		// optionの値を取得
		List itemList = field.getItems();

		// Each GroupItem becomes a map with id, label, value and a "true"/"false" selected string.
		// Stored "B" against options A and B marks only B; a null stored value marks none, and
		// options sharing the stored value are all marked.
		for (int i = 0; i < itemList.size(); i++) {
			GroupItem item = (GroupItem)itemList.get(i);
			Map option = new HashMap();
			option.put("id", item.getId());
			option.put("label", item.getLabel());
			String itemValue = item.getValue();
			option.put("value", itemValue);
			option.put("selected", String.valueOf(null != value && value.equals(itemValue)));
			options.add(option);
		}
		return options;
	}

	/**
	 * 編集フォーム用アクションイベントハンドラ。
	 * 
	 */
	private final class FormActionHandler implements ActionEventHandler {

		private FormActionHandler(){
		}

		/**
		 * Resolving a target switches the displayed field to that item, so the returned component
		 * is the freshly built one now on screen.
		 */
		public final UIPartsComponent findTarget(String targetId) {
			DisplayItem targetItem = findItemById(SimpleFormControl.this, targetId);
			// 画面表示設定
			SimpleFormControl.showItemFor(SimpleFormControl.this, targetItem);
			// アクションを適用するためのコンポーネント
			return SimpleFormControl.getItemComponent(SimpleFormControl.this);
		}

		public final String findPartAttr(String targetId, String attr) {
			String value = null;
			DisplayItem targetItem = findItemById(SimpleFormControl.this, targetId);
			// "value" in any case reads the target's parameter from a copy of formParams,
			// reflecting updateFormItem; any other name reads the raw attribute map, giving null
			// when the name is absent.
			if ("value".equalsIgnoreCase(attr)) {
				String key = targetItem.getParamId();
				Map params = getFormParameters();
				value = (String) params.get(key);
			} else {
				Map attrs = targetItem.getAttributes();
				value = (String) attrs.get(attr);
			}
			return value;
		}
	}

	/**
	 * アイテムをID指定で取得する。
	 * @param control 対象フォーム
	 * @param id 文字列ID
	 * @return item 検索されたフォームアイテムインスタンス（1度見つかればbreakし次の要素は調べない）
	 */
	static DisplayItem findItemById(SimpleFormControl control, String id) {
		DisplayItem item = null;
		// Linear scan by item id that returns the first match or null; id must be non-null because
		// equals is called on it.
		for (int i = 0; i < control.items.size(); i++) {
			DisplayItem loopItem = (DisplayItem) control.items.get(i);
			if (id.equals(loopItem.getId())) {
				item = loopItem;
				break;
			}
		}
		return item;
	}

	/**
	 * フォームアイテムを表示するメソッド。
	 * @param control 対象フォーム
	 * @param item 次表示するフォームアイテムインスタンス
	 */
	static void showItemFor(SimpleFormControl control, DisplayItem item) {
		// These static helpers give the inner handler its route to showItem and itemComponent.
		control.showItem(item);
	}

	/**
	 * アイテムのコンポーネントを取得する。
	 * @param control 対象フォーム
	 * @return component 該当するコンポーネント
	 */
	static UIPartsComponent getItemComponent(SimpleFormControl control) {
		return control.itemComponent;
	}
}
