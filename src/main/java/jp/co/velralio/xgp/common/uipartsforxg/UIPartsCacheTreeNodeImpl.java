/*
 * Models one node of a cached tree. Children are held in a Vector in insertion order, and every
 * add and remove keeps each child's parent link in step. Title, flags, counts, line number and
 * value are kept in fields; setAttributes parses them out of string maps and getAttribute turns
 * them back into strings, so only the remaining keys reach the superclass. Lookups and removal by
 * line number scan only the direct children, and two listener slots are picked by button key.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentListImpl;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;

/**
* UIPartsCacheTreeNodeの実装クラス<br>
*
*/
public class UIPartsCacheTreeNodeImpl extends UIPartsImpl implements UIPartsCacheTreeNode {

    // ツリーノードの子ノード
    private Vector children = null;
    // ツリーノードのタイトル
    private String title = null;
    // ツリーノードの親ノード
    private UIPartsCacheTreeNode parent = null;
    // enabled属性
    private boolean enabled = true;
    // 葉ノードかそうでないか
    private boolean leaf = true;
    // リスト中で選択しているか否か
    private boolean selected = false;
    // ツリーノードがrootノードか否か
    private boolean root = false;

    // ツリー・ノードのボタン部分にリスナを登録
    private UIPartsActionListener buttonActionListener = null;

    /**
     * Second of the two listener slots, chosen by ACTION_PLUSBTN; set, get and remove ignore any
     * key other than ACTION_BTN and ACTION_PLUSBTN.
     */
    private UIPartsActionListener plusButtonActionListener = null;

    // タグ・コンテント語
    public static final String ATTR_TEXT = AttributesConstant.ATTR_TEXT;
    public static final String ATTR_SELECTED = AttributesConstant.ATTR_SELECTED;
    public static final String ATTR_ENABLE = AttributesConstant.ATTR_ENABLE;
    public static final String ACTION_BTN = AttributesConstant.ACTION_BTN;
    public static final String ACTION_PLUSBTN = AttributesConstant.ACTION_PLUSBTN;
    public static final String ATTR_LEAF = AttributesConstant.ATTR_LEAF;
    public static final String ATTR_ALL_COUNT = AttributesConstant.ATTR_ALL_COUNT;
    public static final String ATTR_LINE_NUM = AttributesConstant.ATTR_LINE_NUM;

    /**
     * Keys reported by getKeyList; these are also the keys getAttribute answers from fields.
     */
    private static final String[] keyNames = {
        UIPartsImpl.ATTR_ID,
        ATTR_TEXT,
        ATTR_SELECTED,
        ATTR_ENABLE,
        ATTR_LEAF,
        ATTR_ALL_COUNT,
        ATTR_LINE_NUM
    };

    @Override
    public List getKeyList() {
        // Fixed-size list view backed by keyNames.
        return Arrays.asList(keyNames);
    }

    /**
     * デフォルトコンストラクタ
     */
    public UIPartsCacheTreeNodeImpl() {
        // Children begin empty; the leaf flag is kept on its own and is not derived from the child
        // count.
        children = new Vector();
    }

    @Override
    public void setRect(Rect rect) {
        // 未実装
    }

    @Override
    public Rect getRect() {
        // 未実装
        return null;
    }

    @Override
    public void eventChangeLocale( UIPartsSystemEvent event) {
        // 未実装
    }

    public void add(int index, UIPartsCacheTreeNode newChild) {
        // The parent link is set before insertion; Vector.add shifts later children right, and an
        // index outside 0..size throws ArrayIndexOutOfBoundsException.
        newChild.setParent(this);
        children.add(index, newChild);
    }

    public void remove(UIPartsCacheTreeNode aChild) {
        // 該当する項目の親ノードを空にする
        UIPartsCacheTreeNode treeNode = (UIPartsCacheTreeNode) children.get(children.indexOf(aChild));
        treeNode.setParent(null);

        // 該当するノードを削除する
        children.remove(aChild);
    }

    public int getChildCount() {
        return children.size();
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Enumeration getChildren() {
        // Enumerates the live Vector in insertion order, not a copy.
        return children.elements();
    }

    public UIPartsCacheTreeNode getParent() {
        return this.parent;
    }

    public void setParent(UIPartsCacheTreeNode newParent) {
        this.parent = newParent;
    }

    public boolean isRoot() {
        return this.root;
   }

    public void setRoot(boolean root) {
        this.root = root;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean e) {
        this.enabled = e;
    }

    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean l) {
        this.leaf = l;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean s) {
        this.selected = s;
    }

    public UIPartsActionListener getActionListener(String key) {
        // ボタン名が一致する場合にはリスナを返却する
        if (key.equals(ACTION_BTN)) {
            // ACTION_BTN selects the main button listener; any unknown key falls through to null.
            return buttonActionListener;
        } else if (key.equals(ACTION_PLUSBTN)) {
            return plusButtonActionListener;
        }

        return null;
    }

    public void setActionListener(String key, UIPartsActionListener listener) {
        // ボタン名が一致する方のリスナを設定する
        if (key.equals(ACTION_BTN)) {
            this.buttonActionListener = listener;
        } else if (key.equals(ACTION_PLUSBTN)) {
            this.plusButtonActionListener = listener;
        }
    }

    public void setAttributes(Map attr) throws UIPartsException {

        // Every recognised key is converted into a field and removed, so that getAttribute answers
        // it from that field and the superclass never stores a second copy.
        attr = PartsUtil.trimAttributeMap(attr);

        if (attr.containsKey(ATTR_ALL_COUNT)) {
            // Integer.parseInt accepts only decimal text such as "12"; anything else throws
            // NumberFormatException directly rather than UIPartsException.
            setAllCount(Integer.parseInt((String) attr.get(ATTR_ALL_COUNT)));
            attr.remove(ATTR_ALL_COUNT);
        }
        if (attr.containsKey(ATTR_LINE_NUM)) {
            setLineNumber(Integer.parseInt((String) attr.get(ATTR_LINE_NUM)));
            attr.remove(ATTR_LINE_NUM);
        }
        if (attr.containsKey(UIPartsComponentListImpl.ATTR_ENABLE)) {
            // Flags accept exactly "true" or "false" in lower case; any other text, e.g. "TRUE",
            // throws BAD_PARAMETER.
            if (((String) attr.get(UIPartsComponentListImpl.ATTR_ENABLE)).equals("true")) {
                setEnabled(true);
            } else if (((String) attr.get(UIPartsComponentListImpl.ATTR_ENABLE)).equals("false")) {
                setEnabled(false);
            } else {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, "ATTR_ENABLE is wrong.");
            }
            attr.remove(UIPartsComponentListImpl.ATTR_ENABLE);
        }
        if (attr.containsKey(ATTR_SELECTED)) {
            if (((String) attr.get(ATTR_SELECTED)).equals("true")) {
                setSelected(true);
            } else if (((String) attr.get(ATTR_SELECTED)).equals("false")) {
                setSelected(false);
            } else {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, "ATTR_SELECTED is wrong.");
            }
            attr.remove(UIPartsComponentListImpl.ATTR_REVERSE);
        }
        if (attr.containsKey(ATTR_TEXT)) {
            // The text attribute becomes the title, which getAttribute later returns for
            // ATTR_TEXT.
            setTitle((String) attr.get(ATTR_TEXT));
            attr.remove(ATTR_TEXT);
        }
        if (attr.containsKey(ATTR_LEAF)) {
            // Same strict "true"/"false" parsing as the other flags.
            if (((String) attr.get(ATTR_LEAF)).equals("true")) {
                setLeaf(true);
            } else if (((String) attr.get(ATTR_LEAF)).equals("false")) {
                setLeaf(false);
            } else {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, "ATTR_LEAF is wrong.");
            }
            attr.remove(ATTR_LEAF);
        }

        if (attr.containsKey(AttributesConstant.ATTR_VALUE)) {
            // Value is set before the ID so that an ID in the same map overwrites the one setValue
            // derives, e.g. {value "v1", id "n1"} on a new node ends with ID "n1"; the value key
            // itself stays in the map.
            setValue((String) attr.get(AttributesConstant.ATTR_VALUE));
        }

        if (attr.containsKey(UIPartsImpl.ATTR_ID)) {
            setId((String) attr.get(UIPartsImpl.ATTR_ID));
            attr.remove(UIPartsImpl.ATTR_ID);
        }

        super.setAttributes(attr);
    }

    public void removeAllChildren() {
        // Works depth-first: each child is detached and emptied recursively, so the whole subtree
        // loses its links, not just this level.
        for (int i = 0; i < children.size(); i++) {
            ((UIPartsCacheTreeNode) children.get(i)).setParent(null);
            ((UIPartsCacheTreeNode) children.get(i)).removeAllChildren();
        }

        // Cleared only after the loop, so the indexes stay valid while the children are walked.
        children.removeAllElements();
    }

    public void addNodes(UIPartsCacheTreeNode[] node) {
        // A null array does nothing; otherwise the nodes are appended in order, each with its
        // parent set.
        if (node != null) {
            for (int i = 0; i < node.length; i++) {
                this.add(node[i]);
            }
        }
    }

    public void removeActionListener(String key) {
        // Clears only the slot named by key; unknown keys change nothing.
        if (key.equals(ACTION_BTN)) {
            this.buttonActionListener = null;
        } else if (key.equals(ACTION_PLUSBTN)) {
            this.plusButtonActionListener = null;
        }
    }

    // ツリーノードに設定されるvalue
    private String value;
    // ツリーノードに含まれるノードの全ノード数(node size・the number of node)
    private int allCount;
    // ラインナンバー
    private int lineNumber;

    /**
     * 選択した対象についたvalue属性を設定する
     *
     * @param value value
     */
    public void setValue(String value) {
        // The value is kept only in this field; getAttribute and getUIPartsState read it from
        // here.
        this.value = value;

        // 事前にIDが設定されていない場合は、設定された値を元にIDを設定する
        if (getId() == null) {
            // Only an empty ID is filled from the value; an existing ID is kept.
            setId(value);
        }
    }

    /**
     * ノードに含まれる項目のvalue属性を取得する
     *
     * @return value
     */
    public String getValue() {
        return this.value;
    }

    /**
     * ツリーノードに含まれる全てのノード数を取得する<br>
     *
     * @return ツリーに含まれる全てのノード数
     */
    public int getAllCount() {
        return this.allCount;
    }
    /**
     * ツリーノードに含まれる全てのノード数を設定する<br>
     *
     * @param allCount ノード数
     */
    public void setAllCount(int allCount) {
        // Stored as given; no count is taken from the children.
        this.allCount = allCount;
    }
    /**
     * ノードに項目を追加する<br>
     * 渡された項目は直接ノードに追加される。
     *
     * @param item 追加する項目
     */
    public void add(UIPartsCacheTreeNode item) {
        // Appends at the end after setting the parent link, so getChildren returns nodes in the
        // order they were added.
        item.setParent(this);
        children.add(item);
    }

    /**
     * Field-backed keys come back as strings, e.g. enabled gives "true" and allCount 0 gives "0";
     * only the text can be null, when no title is set.
     */
    public String getAttribute(String key) {
        if (key.equals(ATTR_ALL_COUNT)) {
            return String.valueOf(getAllCount());
        } else if (key.equals(ATTR_LINE_NUM)) {
            return String.valueOf(getLineNumber());
        } else if (key.equals(ATTR_ENABLE)) {
            return String.valueOf(isEnabled());
        } else if (key.equals(ATTR_SELECTED)) {
            return String.valueOf(isSelected());
        } else if (key.equals(ATTR_TEXT)) {
            return getTitle();
        } else if (key.equals(ATTR_LEAF)) {
            return String.valueOf(isLeaf());
        } else if (key.equals(UIPartsImpl.ATTR_ID)) {
            return getId();
        } else if (key.equals(AttributesConstant.ATTR_VALUE)) {
            return getValue();
        }
        return super.getAttribute(key);
    }

    public int getLineNumber() {
        return this.lineNumber;
    }

    public void setLineNumber(int no) {
        this.lineNumber = no;
    }

    public UIPartsCacheTreeNode getChildAt(int lineNo) {
        // Matches on each child's line number, not its position, and only among direct children;
        // the first match wins, e.g. with line numbers 5 and 7, getChildAt(7) returns the second
        // child and getChildAt(1) returns null.
        Enumeration nodesEnum = getChildren();
        while (nodesEnum.hasMoreElements()) {
            UIPartsCacheTreeNode node = (UIPartsCacheTreeNode) nodesEnum.nextElement();
            if (lineNo == node.getLineNumber()) {
                return node;
            }
        }

        return null;
    }

    public void remove(int lineNo) {
        Enumeration nodesEnum = getChildren();
        while (nodesEnum.hasMoreElements()) {
            UIPartsCacheTreeNode node = (UIPartsCacheTreeNode) nodesEnum.nextElement();
            if (lineNo == node.getLineNumber()) {
                remove(node);
                // Stops at the first match, so the enumeration does not go on over the Vector that
                // was just changed.
                break;
            }
        }
    }

    public UIPartsState getUIPartsState() {
        // Starts from the superclass state, then overwrites the listed keys with values taken from
        // the fields.
        UIPartsState _hashmap = super.getUIPartsState();
        String[] keys =
            {
                ATTR_TEXT,
                ATTR_SELECTED,
                ATTR_ENABLE,
                ATTR_LEAF,
                ATTR_ALL_COUNT,
                ATTR_LINE_NUM
        };
        for (int i = 0; i < keys.length; i++) {
            String tmpStr = getAttribute(keys[i]);
            // Only the title can be null here, so a node without a title leaves ATTR_TEXT as the
            // superclass gave it.
            if (tmpStr != null) {
                _hashmap.put(keys[i], tmpStr);
            }
        }
        // The value is always written, even when null.
        _hashmap.put(AttributesConstant.ATTR_VALUE, getValue());
        return _hashmap;
    }

    public void setUIPartsState(UIPartsState state) {
        // The value is applied and taken out of the caller's state before the superclass handles
        // the rest.
        if (state.containsKey(AttributesConstant.ATTR_VALUE)) {
            setValue(state.getValue());
            state.remove(AttributesConstant.ATTR_VALUE);
        }
        super.setUIPartsState(state);
    }

    public int[] getCacheNodeLineNumberArray() {
        // Sized to the direct child count and filled in child order, e.g. children with line
        // numbers 3 and 4 give {3, 4}.
        int[] lineArray = new int[getChildCount()];
        int lCount = 0;
        Enumeration children = getChildren();
        while (children.hasMoreElements()) {
            UIPartsCacheTreeNode node = (UIPartsCacheTreeNode) children.nextElement();
            lineArray[lCount++] = node.getLineNumber();
        }
        return lineArray;
    }

}
