/*
 * Holds the definition of one display field, or of a group field whose child GroupItems act as its
 * options. Every public constructor funnels into the private one, which replaces a null label or
 * value with an empty string and sets the group flag only for the group form. Getters for child
 * items, attributes, option attributes and actions never return null, substituting fresh empty
 * containers. A group's value is derived from its selected child rather than from the stored
 * value, and items sort by label.
 */
package jp.co.velralio.xgp.sdip.apl_4llcd.screen.info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ディスプレイ表示用のアイテムの情報を保持
 */
public class DisplayItem implements Comparable{

	// グループの場合、子要素のフィールドはここの要素に格納
	private List items;

	// アイテムのID
	private String id;

	// アイテムのパラメータのID
	private String paramId;

	// 表示されるアイテムの表示周りの属性
	// （enabledなど）
	private Map attributes;

	// 表示されるアイテムのvalue属性
	private String value;

	// 表示されるアイテムのoption属性
	private Map optionAttrs;

	// アクション定義
	private Action[] actions;

	/**
	 * コンストラクタ
	 */
	public DisplayItem(
			String id,
			String type,
			String label,
			String value,
			Map attrs,
			Map optionAttrs,
			Action[] actions) {
		// Plain field: no children, no paramId, not a group.
		this(id, type, label, value, null, attrs, optionAttrs, actions, null, false);
	}

	/**
	 * paramId付
	 */
	public DisplayItem(
			String id,
			String type,
			String label,
			String value,
			Map attrs,
			Map optionAttrs,
			Action[] actions,
			String paramId) {
		this(id, type, label, value, null, attrs, optionAttrs, actions, paramId, false);
	}
	
	/**
	 * グループ
	 */
	public DisplayItem(
			String id,
			String type,
			String label,
			String value,
			List groupItems,
			Map attrs,
			Map optionAttrs,
			Action[] actions) {
		// Only this constructor marks the item as a group; paramId stays null unless setParamId is
		// called later.
		this(id, type, label, value, groupItems, attrs, optionAttrs, actions, null, true);
	}

	private DisplayItem(
			String id,
			String type,
			String label,
			String value,
			List groupItems,
			Map attrs,
			Map optionAttrs,
			Action[] actions,
			String paramId,
			boolean isGroup) {
		this.id = id;
		this.type = type;
		// label is assigned only here, so it is never null, which compareTo relies on.
		this.label = defaultString(label, "");
		this.value = defaultString(value, "");
		this.items = groupItems;
		this.attributes = attrs;
		this.optionAttrs = optionAttrs;
		this.actions = actions;
		this.paramId = paramId;
		this.group = isGroup;
	}

	/**
	 * 文字列がnullの時に指定したデフォルト文字列を返す。
	 * @param value 文字列
	 * @param def デフォルト文字列
	 * @return value この文字列がnullでないならそれを、そうでなければデフォルト文字列を返す
	 */
	private static String defaultString(String value, String def) {
		return (value == null) ? def : value;
	}

	/**
	 * フィールドタイプ
	 */
	private String type;

	/**
	 * フィールドラベル
	 */
	private String label;

	/**
	 * グループか通常要素か
	 */
	private boolean group;

	/**
	 * グループフィールドなのか通常フィールドなのか。
	 * @return グループフィールドなら「true」を返す
	 */
	public boolean isGroup() {
		return this.group;
	}

	/**
	 * フィールドタイプを設定する。
	 * @param type フィールドタイプ
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * IDを取得する。
	 * @return id
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * フィールドタイプを取得する。
	 * @return type フィールドタイプ
	 */
	public String getType() {
		return this.type;
	}

	/**
	 * ラベル取得。
	 * @return label フィールドラベル
	 */
	public String getLabel() {
		return this.label;
	}

	/**
	 * @return value 値（グループフィールドの場合は選択されているアイテムの値）
	 */
	public String getValue() {
		String value = null;
		if (isGroup()) {
		// グループフィールドの場合
			// 選択アイテムの値を返す
			List options = getItems();
			// The loop does not stop at the first hit, so with children A and B both selected, B's
			// value is returned; with none selected the result is null.
			for (int i = 0; i < options.size(); i++) {
				GroupItem item = (GroupItem) options.get(i);
				if (item.isSelected()) {
					value = item.getValue();
				}
			}
			// 選択アイテムが無い場合はnullを返す
		}
		else {
		// それ以外の場合
			value = this.value;
		}
		return value;
	}

	/**
	 * @param value 値
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * 子要素群を取得する
	 *（グループアイテムの場合は子要素群を返す）
	 * @return items
	 */
	public List getItems() {
		// A present list is returned itself, so changes made through it alter this item; the empty
		// substitute is new on each call and changes to it are lost.
		return (this.items == null)
			? new ArrayList(0) : this.items;
		// ※nullと空リストを区別する場合は注意
	}

	/**
	 * @return attrs フィールドの属性
	 */
	public Map getAttributes() {
		return (this.attributes == null)
			? new HashMap(0) : this.attributes;
		// ※nullと空リストを区別する場合は注意
	}

	/**
	 * @return optionAttrs フィールドのoption属性
	 */
	public Map getOptionAttrs() {
		return (this.optionAttrs == null)
			? new HashMap(0) : this.optionAttrs;
		// ※nullと空リストを区別する場合は注意
	}

	/**
	 * @return actions アクション
	 */
	public Action[] getActions() {
		return (this.actions == null)
			? new Action[0] : this.actions;
		// ※nullと空リストを区別する場合は注意
	}

	/**
	 * パラメータIDを取得する。
	 * @return paramId パラメータID
	 */
	public String getParamId() {
		return this.paramId;
	}

	/**
	 * 子表示アイテム
	 */
	private List childItems;
	public boolean hasChildDisplayItem(){
		if (null != this.childItems
				&& this.childItems.size() > 0) {
			return true;
		}
		return false;
	}
	public List getChildDiplayItems(){
		return (null == this.childItems
				? new ArrayList(0)
						: this.childItems);
	}
	/**
	 * Creates the child list lazily, so hasChildDisplayItem is false until the first add.
	 */
	final void addChildItem(DisplayItem item) {
		if (null == this.childItems) {
			this.childItems = new ArrayList();
		}
		this.childItems.add(item);
	}

	/**
	 * パラメータIDを設定する。
	 * @param paramId パラメータID
	 */
	final void setParamId(String paramId) {
		this.paramId = paramId;
	}
	
	/**
	 * Orders by label with String.compareTo, so "Age" sorts before "Name"; comparing with a
	 * non-DisplayItem throws ClassCastException.
	 */
	public int compareTo(Object another){
		return this.label.compareTo(((DisplayItem)another).getLabel());
	}
}
