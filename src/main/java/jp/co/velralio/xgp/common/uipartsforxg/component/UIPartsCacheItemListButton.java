/*
 * Builds a list-row button: one inner button covers the whole component, and up to seven labels
 * lie side by side over it, each label taking a column width from a space array. The constructor
 * sets default colours and creates the inner button. The labels are only built in create, which
 * runs calSpace to resolve unspecified widths, createElementLabel, positionalCalculation to place
 * the labels, and elementAdd to clip and attach them. The created flag gates most label-facing
 * methods, so title, display-mode and selection changes reach the labels only after create.
 * Selection, colours, shape, toggle type, listeners and user data live on the inner button, and
 * the labels share its attribute colour object.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.AbstractLabel;
import jp.co.velralio.dsdk.panel.Buzzer;
import jp.co.velralio.dsdk.panel.HorizontalAlignment;
import jp.co.velralio.dsdk.panel.Text;
import jp.co.velralio.dsdk.panel.event.ActionListener;
import jp.co.velralio.dsdk.panel.event.KeyListener;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor.UIPartsAttribute;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsBMPIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;

/** <code>UIPartsCacheItemListButton</code>は、キャッシュアイテムリストボタンコンポーネントです。
 * 
 */
public class UIPartsCacheItemListButton extends UIPartsComponentListImpl implements UIPartsButton, UIPartsListItem {
    
    /** 選択状態 */
    public static final String ATTR_SELECTED = AttributesConstant.ATTR_SELECTED;
    
    /** 形状を固定するかどうか */
    public static final String ATTR_INVARIABLE_SHAPE = AttributesConstant.ATTR_INVARIABLE_SHAPE;
    
    /** トグルタイプ */
    public static final String ATTR_TOGGLE_TYPE = AttributesConstant.ATTR_TOGGLE_TYPE;
    
    /** ボタン描画用の前景色 */
    public final static String ATTR_ATTRCOLOR_FG = AttributesConstant.ATTR_ATTRCOLOR_FG;
    
    /** ボタン描画用の背景色 */
    public final static String ATTR_ATTRCOLOR_BG = AttributesConstant.ATTR_ATTRCOLOR_BG;
    
    /** 通常状態のボタンの背景色 */
    public final static String ATTR_ATTRCOLOR_BG_NONE = AttributesConstant.ATTR_ATTRCOLOR_BG_NONE;
    /** 通常状態のボタンの前景色 */
    public final static String ATTR_ATTRCOLOR_FG_NONE = AttributesConstant.ATTR_ATTRCOLOR_FG_NONE;
    
    /** 選択状態のボタンの背景色 */
    public final static String ATTR_ATTRCOLOR_BG_INVERSE = AttributesConstant.ATTR_ATTRCOLOR_BG_INVERSE;
    /** 選択状態のボタンの前景色 */
    public final static String ATTR_ATTRCOLOR_FG_INVERSE = AttributesConstant.ATTR_ATTRCOLOR_FG_INVERSE;
    
    /** グレー状態のボタンの前景色 */
    public final static String ATTR_ATTRCOLOR_FG_GRAY = AttributesConstant.ATTR_ATTRCOLOR_FG_GRAY;
    /** グレー状態のボタンの背景色 */
    public final static String ATTR_ATTRCOLOR_BG_GRAY = AttributesConstant.ATTR_ATTRCOLOR_BG_GRAY;
    
    /** グレー選択状態のボタンの前景色 */
    public final static String ATTR_ATTRCOLOR_FG_INV_GRAY = AttributesConstant.ATTR_ATTRCOLOR_FG_INV_GRAY;
    /** グレー選択状態のボタンの背景色 */
    public final static String ATTR_ATTRCOLOR_BG_INV_GRAY = AttributesConstant.ATTR_ATTRCOLOR_BG_INV_GRAY;
    
    /** 形状 */
    public static final String ATTR_SHAPE = AttributesConstant.ATTR_SHAPE;
    
    
    /** ボタン押下時のアクション */
    public static final String ACTION_BTN = AttributesConstant.ACTION_BTN;
    
    
    /** トグルなし */
    public final static int TOGGLE_NONE = AttributesConstant.TOGGLE_NONE;
    /** トグル時に同位のものが選択ができなくなる */
    public final static int TOGGLE_RADIO = AttributesConstant.TOGGLE_RADIO;
    /** トグル時に同位のものを複数選択できる */
    public final static int TOGGLE_CHECKBOX = AttributesConstant.TOGGLE_CHECKBOX;
    
    /** トグルなし */
    public final static String TOGGLE_TYPE_NONE = AttributesConstant.TOGGLE_TYPE_NONE;
    /** トグル時に同位のものが選択ができなくなる */
    public final static String TOGGLE_TYPE_RADIO = AttributesConstant.TOGGLE_TYPE_RADIO;
    /** トグル時に同位のものを複数選択できる */
    public final static String TOGGLE_TYPE_CHECKBOX = AttributesConstant.TOGGLE_TYPE_CHECKBOX;
    
    /**
     * Inner button sized to the full component; it holds selection, toggle type, shape, colours
     * and the action listeners that this class forwards to.
     */
    private UIPartsButtonImpl button = null;
    
    /**
     * One label per item; init sizes the array to ELEMENT_MAX, but its entries stay null until
     * createElementLabel runs during create.
     */
    private UIPartsLabelImpl[] labels = null;
    
    /**
     * Titles stored before the labels exist; createElementLabel copies the non-null entries into
     * the new labels.
     */
    private String[] titles = null;
    
    /** アイテムの数 */
    private int itemNum = 1;
    
    /** スペース*/
    private int[] space = null;
    
    /** ラベル描画エリアの上側のYオフセット*/
    private static final int labelSpaceUpperY = UIPartsSystem.getInstance().getRectInfo("uiparts.itemlistbutton.labelspace.upper.y");
    
    /** ラベル描画エリアの下側のYオフセット*/
    private static final int labelSpaceBottomY = UIPartsSystem.getInstance().getRectInfo("uiparts.itemlistbutton.labelspace.bottom.y");
    
    /** 各エレメントの左右のマージン */
    private final static int elementMargin = 2;
    
    /** エレメント間のすき間 */
    private final static int elementGap = 4;
    
    /** 属性の一覧 */
    private static final String[] attrKeys = {
        UIPartsImpl.ATTR_ID, 
        UIPartsComponentListImpl.ATTR_ENABLE, 
        UIPartsComponentListImpl.ATTR_RECT_X, 
        UIPartsComponentListImpl.ATTR_RECT_Y, 
        UIPartsComponentListImpl.ATTR_RECT_W, 
        UIPartsComponentListImpl.ATTR_RECT_H, 
        UIPartsComponentListImpl.ATTR_VISIBLE, 
        UIPartsComponentListImpl.ATTR_FONT, 
        ATTR_SELECTED, 
        ATTR_INVARIABLE_SHAPE,
        ATTR_TOGGLE_TYPE,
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
        ATTR_SHAPE};
    
    /** 属性の一覧
     * @return 属性の一覧
     */
    @Override
    public List getKeyList() {
        // Arrays.asList gives a fixed-size view over the static array, so callers cannot add or
        // remove keys through it.
        return Arrays.asList(attrKeys);
    }
    
    /**
     * Colour set shared by reference with the inner button and every label, so a change made
     * inside it shows in all of them; setUIPartsAttributeColor replaces it as a whole.
     */
    private UIPartsAttributeColor attributeColor = null;
    
    /**
     * Set only at the end of create; until then no labels exist, and the label-facing setters do
     * nothing or return placeholder values.
     */
    private boolean created = false;
    
    /**
     * エレメント最大数
     */
    protected static final int ELEMENT_MAX = 7;
    
    /** <code>UIPartsCacheItemListButton</code>コンストラクタ。スペース配列の要素数をアイテム数とする */
    public UIPartsCacheItemListButton(int[] spaceArea) {
        // init runs first and gives space a seven-slot array, which the next line replaces with
        // the caller's array, so space ends up null when spaceArea is null.
        init();
        // The array is stored without copying, so calSpace writes the resolved widths back into
        // the caller's array and getSpace returns that same object.
        this.space = spaceArea;
        if (spaceArea != null) {
            // The item count equals the number of given widths; with a null array it stays at the
            // default of 1.
            itemNum = spaceArea.length;
        }
    }
    
    /**
     * 属性をセットします。
     */
    @Override
    public void setAttributes(Map map) throws UIPartsException {
        // Works on the trimmed map; each attribute handled here is removed from it, so
        // super.setAttributes only sees the remaining keys.
        Map work = PartsUtil.trimAttributeMap(map);
        
        if (work.containsKey(ATTR_INVARIABLE_SHAPE)) {
            // Boolean.valueOf gives true only for the text "true", ignoring case; any other text,
            // or a null value, gives false.
            setInvariableShape(Boolean.valueOf((String) work.get(ATTR_INVARIABLE_SHAPE)).booleanValue());
            work.remove(ATTR_INVARIABLE_SHAPE);
        }
        
        if (work.containsKey(ATTR_ENABLE)) {
            this.setEnabled(Boolean.valueOf((String) work.get(ATTR_ENABLE)).booleanValue());
            work.remove(ATTR_ENABLE);
        }
        if (work.containsKey(ATTR_REVERSE)) {
            this.setReverse(Boolean.valueOf((String) work.get(ATTR_REVERSE)).booleanValue());
            work.remove(ATTR_REVERSE);
        }
        if (work.containsKey(ATTR_SELECTED)) {
            // Goes straight to the inner button rather than through setSelected, so labels that
            // already exist keep their reverse state here; labels built later read the selection
            // in createElementLabel.
            button.setSelected(Boolean.valueOf((String) work.get(ATTR_SELECTED)).booleanValue());
            work.remove(ATTR_SELECTED);
        }
        if (work.containsKey(ATTR_VISIBLE)) {
            this.setVisible(Boolean.valueOf((String) work.get(ATTR_VISIBLE)).booleanValue());
            work.remove(ATTR_VISIBLE);
        }
        if (work.containsKey(ATTR_SHAPE)) {
            this.setShapeString((String) work.get(ATTR_SHAPE));
            work.remove(ATTR_SHAPE);
        }
        // ac stays null unless a colour key is present; it is fetched once from the inner button,
        // changed in place, and written back at the end so that the field and the button both
        // point to it.
        UIPartsAttributeColor ac = null;
        
        if (work.containsKey(ATTR_ATTRCOLOR_BG)) {
            ac = getUIPartsAttributeColor();
            // The plain FG and BG keys use the two-argument setColor, while the state-specific
            // keys below pass a UIPartsAttributeType explicitly.
            ac.setColor(UIPartsAttribute.BG, 
                    new UIPartsColor((String) work.get(ATTR_ATTRCOLOR_BG)));
            work.remove(ATTR_ATTRCOLOR_BG);
        }
        if (work.containsKey(ATTR_ATTRCOLOR_FG)) {
            if (ac == null) {
                ac = getUIPartsAttributeColor();
            }
            ac.setColor(UIPartsAttribute.FG, 
                    new UIPartsColor((String) work.get(ATTR_ATTRCOLOR_FG)));
            work.remove(ATTR_ATTRCOLOR_FG);
        }
        if (work.containsKey(ATTR_ATTRCOLOR_BG_NONE)) {
            if (ac == null) {
                ac = getUIPartsAttributeColor();
            }
            ac.setColor(UIPartsAttributeType.NONE, UIPartsAttribute.BG, 
                    new UIPartsColor((String) work.get(ATTR_ATTRCOLOR_BG_NONE)));
            work.remove(ATTR_ATTRCOLOR_BG_NONE);
        }
        if (work.containsKey(ATTR_ATTRCOLOR_FG_NONE)) {
            if (ac == null) {
                ac = getUIPartsAttributeColor();
            }
            ac.setColor(UIPartsAttributeType.NONE, UIPartsAttribute.FG, 
                    new UIPartsColor((String) work.get(ATTR_ATTRCOLOR_FG_NONE)));
            work.remove(ATTR_ATTRCOLOR_FG_NONE);
        }
        if (work.containsKey(ATTR_ATTRCOLOR_BG_INVERSE)) {
            if (ac == null) {
                ac = getUIPartsAttributeColor();
            }
            ac.setColor(UIPartsAttributeType.INVERSE, UIPartsAttribute.BG, 
                    new UIPartsColor((String) work.get(ATTR_ATTRCOLOR_BG_INVERSE)));
            work.remove(ATTR_ATTRCOLOR_BG_INVERSE);
        }
        if (work.containsKey(ATTR_ATTRCOLOR_FG_INVERSE)) {
            if (ac == null) {
                ac = getUIPartsAttributeColor();
            }
            ac.setColor(UIPartsAttributeType.INVERSE, UIPartsAttribute.FG, 
                    new UIPartsColor((String) work.get(ATTR_ATTRCOLOR_FG_INVERSE)));
            work.remove(ATTR_ATTRCOLOR_FG_INVERSE);
        }
        if (work.containsKey(ATTR_ATTRCOLOR_BG_GRAY)) {
            if (ac == null) {
                ac = getUIPartsAttributeColor();
            }
            ac.setColor(UIPartsAttributeType.GRAY, UIPartsAttribute.BG, 
                    new UIPartsColor((String) work.get(ATTR_ATTRCOLOR_BG_GRAY)));
            work.remove(ATTR_ATTRCOLOR_BG_GRAY);
        }
        if (work.containsKey(ATTR_ATTRCOLOR_FG_GRAY)) {
            if (ac == null) {
                ac = getUIPartsAttributeColor();
            }
            ac.setColor(UIPartsAttributeType.GRAY, UIPartsAttribute.FG, 
                    new UIPartsColor((String) work.get(ATTR_ATTRCOLOR_FG_GRAY)));
            work.remove(ATTR_ATTRCOLOR_FG_GRAY);
        }
        if (work.containsKey(ATTR_ATTRCOLOR_BG_INV_GRAY)) {
            if (ac == null) {
                ac = getUIPartsAttributeColor();
            }
            ac.setColor(UIPartsAttributeType.INV_GRAY, UIPartsAttribute.BG, 
                    new UIPartsColor((String) work.get(ATTR_ATTRCOLOR_BG_INV_GRAY)));
            work.remove(ATTR_ATTRCOLOR_BG_INV_GRAY);
        }
        if (work.containsKey(ATTR_ATTRCOLOR_FG_INV_GRAY)) {
            if (ac == null) {
                ac = getUIPartsAttributeColor();
            }
            ac.setColor(UIPartsAttributeType.INV_GRAY, UIPartsAttribute.FG, 
                    new UIPartsColor((String) work.get(ATTR_ATTRCOLOR_FG_INV_GRAY)));
            work.remove(ATTR_ATTRCOLOR_FG_INV_GRAY);
        }
        if (ac != null) {
            // Applying the colour object again keeps attributeColor, which the labels use,
            // pointing at the same object as the button.
            setUIPartsAttributeColor(ac);
        }
        
        if (work.containsKey(ATTR_TOGGLE_TYPE)) {
            String str = (String)work.get(ATTR_TOGGLE_TYPE);
            // The toggle type is handed to the button by name and is left in the map, so
            // super.setAttributes also receives it.
            this.button.setToggleTypeByName(str);
        }
        super.setAttributes(work);
    }
    
    
    /**
     * 属性値を取得します。
     */
    @Override
    public String getAttribute(String key) {
        String ret = null;
        // The colour object comes from the inner button and is fetched for every key, even when
        // the key is not a colour.
        UIPartsAttributeColor ac = getUIPartsAttributeColor();
        if (key.equals(ATTR_INVARIABLE_SHAPE)) {
            ret = String.valueOf(isInvariableShape());
        } else if (key.equals(ATTR_ENABLE)) {
            ret = String.valueOf(this.isEnabled());
        } else if (key.equals(ATTR_SELECTED)) {
            ret = String.valueOf(isSelected());
        } else if (key.equals(ATTR_ATTRCOLOR_BG)) {
            // The plain background key reads the NONE state, so it returns the same value as
            // ATTR_ATTRCOLOR_BG_NONE; in the same way ATTR_ATTRCOLOR_FG matches
            // ATTR_ATTRCOLOR_FG_NONE.
            UIPartsColor cr = ac.getColor(UIPartsAttributeType.NONE, 
                    UIPartsAttribute.BG);
            ret = cr.getColorStr();
        } else if (key.equals(ATTR_ATTRCOLOR_BG_GRAY)) {
            UIPartsColor cr = ac.getColor(UIPartsAttributeType.GRAY, 
                    UIPartsAttribute.BG);
            ret = cr.getColorStr();
        } else if (key.equals(ATTR_ATTRCOLOR_BG_INV_GRAY)) {
            UIPartsColor cr = ac.getColor(UIPartsAttributeType.INV_GRAY, 
                    UIPartsAttribute.BG);
            ret = cr.getColorStr();
        } else if (key.equals(ATTR_ATTRCOLOR_BG_INVERSE)) {
            UIPartsColor cr = ac.getColor(UIPartsAttributeType.INVERSE, 
                    UIPartsAttribute.BG);
            ret = cr.getColorStr();
        } else if (key.equals(ATTR_ATTRCOLOR_BG_NONE)) {
            UIPartsColor cr = ac.getColor(UIPartsAttributeType.NONE, 
                    UIPartsAttribute.BG);
            ret = cr.getColorStr();
        } else if (key.equals(ATTR_ATTRCOLOR_FG)) {
            UIPartsColor cr = ac.getColor(UIPartsAttributeType.NONE, 
                    UIPartsAttribute.FG);
            ret = cr.getColorStr();
        } else if (key.equals(ATTR_ATTRCOLOR_FG_GRAY)) {
            UIPartsColor cr = ac.getColor(UIPartsAttributeType.GRAY, 
                    UIPartsAttribute.FG);
            ret = cr.getColorStr();
        } else if (key.equals(ATTR_ATTRCOLOR_FG_INV_GRAY)) {
            UIPartsColor cr = ac.getColor(UIPartsAttributeType.INV_GRAY, 
                    UIPartsAttribute.FG);
            ret = cr.getColorStr();
        } else if (key.equals(ATTR_ATTRCOLOR_FG_INVERSE)) {
            UIPartsColor cr = ac.getColor(UIPartsAttributeType.INVERSE, 
                    UIPartsAttribute.FG);
            ret = cr.getColorStr();
        } else if (key.equals(ATTR_ATTRCOLOR_FG_NONE)) {
            UIPartsColor cr = ac.getColor(UIPartsAttributeType.NONE, 
                    UIPartsAttribute.FG);
            ret = cr.getColorStr();
        } else if (key.equals(ATTR_SHAPE)) {
            ret = this.getShapeString();
        } else if (key.equals(ATTR_TOGGLE_TYPE)) {
            // Maps the button's integer toggle type back to its name; a value that matches none of
            // the three constants falls through to the superclass lookup.
            if (this.getToggleType() == TOGGLE_NONE) {
                ret = TOGGLE_TYPE_NONE;
            } else if (this.getToggleType() == TOGGLE_RADIO) {
                ret = TOGGLE_TYPE_RADIO;
            } else if (this.getToggleType() == TOGGLE_CHECKBOX) {
                ret = TOGGLE_TYPE_CHECKBOX;
            } else {
                ret = super.getAttribute(key);
            }
        } else {
            // Every other key, including visible and reverse, is answered by the superclass.
            ret = super.getAttribute(key);
        }
        return ret;
    }
    
    /** ボタンの初期位置などの初期値を設定します。 */
    protected void init() {
        // Called from the constructor before the space array is assigned, so this default array is
        // replaced at once; labels and titles get seven slots regardless of the item count.
        space = new int[ELEMENT_MAX];
        labels = new UIPartsLabelImpl[ELEMENT_MAX];
        titles = new String[ELEMENT_MAX];
        attributeColor = new UIPartsAttributeColor();
        // Default colours: the normal and gray states share one background value, and the inverse
        // and inverse-gray states share another, so selection shows as a background change.
        attributeColor.setColor(UIPartsAttributeType.NONE, 
                UIPartsAttribute.BG, new UIPartsColor(236, 242, 248));
        attributeColor.setColor(UIPartsAttributeType.INVERSE, 
                UIPartsAttribute.BG, new UIPartsColor(255, 200, 0));
        // On colour panel models the selected-state foreground is black, otherwise it is white;
        // this is chosen once, at construction.
        if (UIPartsSystem.getInstance().isColorPanelModel()) {
            attributeColor.setColor(UIPartsAttributeType.INVERSE, 
                UIPartsAttribute.FG, UIPartsColor.BLACK);
        } else {
            attributeColor.setColor(UIPartsAttributeType.INVERSE, 
                    UIPartsAttribute.FG, UIPartsColor.WHITE);
        }
        attributeColor.setColor(UIPartsAttributeType.GRAY, UIPartsAttribute.BG, 
                new UIPartsColor(236, 242, 248));
        attributeColor.setColor(UIPartsAttributeType.INV_GRAY, 
                UIPartsAttribute.BG, new UIPartsColor(255, 200, 0));
        button = new UIPartsButtonImpl();
        button.setUIPartsAttributeColor(attributeColor);
        // The button starts with a fixed shape key and with winking off; setShapeString and
        // setWink later change these on the same button.
        button.setShapeString("uiparts.treeimpl.shape.NODE");
        button.setWink(false);
        button.setVisible(true);
        
        // The button is added first, so in the child list it comes before the labels that
        // elementAdd appends during create.
        this.add((InternalComponentList) button);
        // The argument is ignored: the override below always registers this component as the
        // button's sub-object.
        this.setSubObject(this);
    }
    
    @Override
    public void create() {
        // Labels are built and placed before super.create runs, and created is set only after both
        // steps finish.
        makeComponents();
        super.create();
        created = true;
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }
    
    
    @Override
    public void setReverse(boolean reverse) {
        super.setReverse(reverse);
    }
    
    /**
     * ラベルの生成およびサイズの設定をします。
     */
    protected void makeComponents() {
        // Order matters: widths must be resolved before the labels are placed, the labels must
        // exist before positionalCalculation sets their rectangles, and the clipping in elementAdd
        // needs those rectangles.
        calSpace();
        createElementLabel();
        positionalCalculation();
        elementAdd();
    }
    
    /** ラベル生成後の再計算 */
    protected void updateElement() {
        // Recomputes widths and positions for labels that already exist, without creating or
        // adding any; it relies on the labels made by create.
        calSpace();
        positionalCalculation();
    }
    
    /**
     * ラベル要素をaddする。
     */
    protected void elementAdd() {
        // A label that starts inside the button but ends past its right edge is narrowed to end
        // elementMargin short of that edge. For example, with button width 200 and a label at x
        // 104 with width 120, 224 > 200, so the width becomes 200 - 104 - 2 = 94. A label that
        // starts at or beyond the button width is added unchanged.
        int eleX = 0;
        int eleY = 0;
        int eleW = 0;
        int eleH = 0;
        for (int i = 0; i < itemNum; i++) {
            eleX = labels[i].getRect().getX();
            eleY = labels[i].getRect().getY();
            eleW = labels[i].getRect().getWidth();
            eleH = labels[i].getRect().getHeight();
            if (eleX < this.button.getRect().getWidth() 
                && eleX + eleW > this.button.getRect().getWidth()) {
                labels[i].setRect(new Rect(eleX, eleY, 
                        this.button.getRect().getWidth() - eleX - elementMargin, eleH));
            }
            // Each label is added after the button, which keeps the child order: button, then
            // labels 0 to itemNum-1.
            this.add((InternalComponentList) labels[i]);
        }
    }
    
    /**
     * スペースを計算します。
     */
    protected void calSpace() {
        // spaceが渡されなかった場合は自分の全体サイズを均等に割り付けます
        int averageSpace = 0;
        int notSizeCount = 0;
        int widthSum = 0;
        
        // With no widths given, a single slot takes the whole button width; a negative first entry
        // is also replaced by the full width before the other entries are resolved.
        if (space == null) {
            space = new int[1];
            space[0] = this.button.getRect().getWidth();
        } else {
            if (space[0] < 0) {
                space[0] = this.button.getRect().getWidth();
            }
        }
        
        // A negative entry means no width was given and is counted; non-negative entries are
        // summed as fixed widths.
        for (int i = 0; i < itemNum; i++) {
            if (space[i] < 0) {
                // スペースが指定されていない場合
                notSizeCount++;
            } else {
                widthSum += space[i];
            }
        }
        
        // spaceが指定されていなかった場合の残りの領域から均等に割り当て領域を割り当てます
        if (notSizeCount > 0) {
            // 各エレメントの領域計算
            averageSpace = (this.button.getRect().getWidth() - widthSum) / notSizeCount;
            // The width left after the fixed columns is split evenly, by integer division, among
            // the unspecified ones, and never goes below zero. For example, with button width 300
            // and space {100, -1, -1}: widthSum is 100, notSizeCount is 2, and each gets (300 -
            // 100) / 2 = 100.
            if (averageSpace < 0) {
                averageSpace = 0;
            }
        }
        
        // The resolved widths are written back into space, so no negative entries remain; later
        // calls from setRect keep these widths instead of splitting the new width again.
        for (int i = 0; i < itemNum; i++) {
            if (space[i] < 0) {
                space[i] = averageSpace;
            }
        }
        
    }
    
    /**
     * 子供部品を生成します。
     */
    protected void createElementLabel() {
        // The selection is read once from the button, so new labels start in the same reverse
        // state.
        boolean reverse = isSelected();
        for (int i = 0; i < itemNum; i++) {
            labels[i] = new UIPartsLabelImpl();
            // Each label uses the component's shared colour object, the same one the button holds.
            labels[i].setUIPartsAttributeColor(this.attributeColor);
            // Only non-null titles are applied; labels without one keep the title UIPartsLabelImpl
            // starts with.
            if (titles[i] != null) {
                labels[i].setTitle(titles[i]);
            }
            if (reverse) {
                labels[i].setUIPartsAttributeColor(this.attributeColor);
            }
            
            labels[i].setReverse(reverse);
        }
    }
    
    /**
     * 各エレメントの配置計算をします。
     */
    protected void positionalCalculation() {
        // Labels start elementMargin in from the left and labelSpaceUpperY down; their height is
        // the button height minus the upper and lower offsets.
        int startX = elementMargin; // 最初要素の開始位置
        int startY = labelSpaceUpperY;
        int width = 0;
        int height = this.button.getRect().getHeight() - labelSpaceUpperY - labelSpaceBottomY;
        
        for (int i = 0; i < itemNum; i++) {
            if (i == 0) {
                // The first label loses a margin on each side plus half a gap; later labels lose a
                // margin on each side plus a full gap. For example, with space {100, 100}: label 0
                // sits at x 2 with width 100 - 4 - 2 = 94, startX becomes 2 + 100 + 2 = 104, and
                // label 1 sits at x 104 with width 100 - 4 - 4 = 92.
                width = space[i] - (elementMargin << 1) - elementGap/2;
                labels[i].setRect(new Rect(startX, startY, width, height));
            } else {
                width = space[i] - (elementMargin << 1) - elementGap;
                labels[i].setRect(new Rect(startX, startY, width, height));
            }
            if (i == 0) {
                // The half gap added after the first column shifts every later column by
                // elementGap/2, which is 2; later columns advance by their full space width only.
                startX = startX + space[i] + elementGap/2; // elementGapの半分のサイズを開始点に加算
            } else {
                startX = startX + space[i];
            }
            
            // The shared colour object is applied again on each pass, so a colour set through
            // setUIPartsAttributeColor reaches the labels at the next layout.
            labels[i].setUIPartsAttributeColor(this.attributeColor);
        }
    }
    
    
    @Override
    public void setRect(Rect rect) {
        // The component keeps the given rectangle, while the inner button always gets one at 0,0
        // with the same width and height.
        super.setRect(rect);
        Rect brect = new Rect(0, 0, rect.getWidth(), rect.getHeight());
        button.setRect(brect);
        
        // Before create only the button is resized. Afterwards widths and positions are redone,
        // but since calSpace leaves no negative widths the columns keep their earlier widths and
        // only the label height follows the new size; the clipping from elementAdd is not
        // repeated.
        if (labels != null && created) {
            calSpace();
            positionalCalculation();
        }
    }
    
    /**
     * 各エレメントのスペースを返します。
     */
    public int[] getSpace() {
        // Returns the live array, which holds resolved widths after create; changes made to it
        // take effect at the next layout.
        return space;
    }
    
    /**
     * 各ラベルのタイトルを返します。
     */
    public String[] getTitleList() {
        // labels is non-null after init, so this reads the label objects themselves, whose entries
        // are only filled in by create.
        if (labels != null) {
            String[] str = new String[itemNum];
            for (int i = 0; i < str.length; i++) {
                str[i] = labels[i].getTitle();
            }
            return str;
        } else {
            return null;
        }
    }
    
    /**
     * 各ラベルのタイトルを設定します。
     */
    public void setTitle(String[] titleList) {
        // Copies entries index by index into the seven-slot titles array; a null list instead sets
        // the first itemNum stored titles to empty text.
        if (titleList != null) {
            for (int i = 0; i < titleList.length; i++) {
                titles[i] = titleList[i];
            }
        } else {
            for (int i = 0; i < itemNum; i++) {
                titles[i] = new String("");
            }
        }
        // After create, non-null entries also go straight to the matching labels; a null list
        // changes only the stored titles, not the labels already shown.
        if (labels != null && created && titleList != null) {
            for (int i = 0; i < labels.length && i < titleList.length; i++) {
                if (titleList[i] != null && labels[i] != null) {
                    labels[i].setTitle(titleList[i]);
                }
            }
        }
    }
    
    /**
     * 各ラベルのタイトルを設定します。
     */
    public void setTitle(Text[] titleList) {
        // Stored titles take the text form of each Text, up to ELEMENT_MAX entries; after create,
        // the Text objects themselves go to the first itemNum labels.
        for (int i = 0; i < titleList.length && i < ELEMENT_MAX; i++) {
            titles[i] = titleList[i].toString();
        }
        if (labels != null && created) {
            for (int i = 0; i < itemNum; i++) {
                labels[i].setTitle(titleList[i]);
            }
        }
    }
    
    /**
     * 指定したラベルのタイトルを設定します。
     */
    public void setTitle(String title, int index) {
        // Before create the call has no effect, and unlike the array forms it never updates the
        // stored titles.
        if ((labels != null && created) && labels.length > index) {
            labels[index].setTitle(title);
        }
    }
    
    /**
     * 指定したラベルのタイトルを設定します。
     */
    public void setTitle(Text title, int index) {
        // Same as the String form: it only reaches a label once create has run, and the titles
        // array is left unchanged.
        if ((labels != null && created) && labels.length > index) {
            labels[index].setTitle(title);
        }
    }
    
    /**
     * リストアイテムの個数を返します。
     * @return リストアイテムの個数
     */
    public int getItemNum() {
        return itemNum;
    }
    
    /**
     * リストアイテムの個数をセットします。
     * @param itemNum リストアイテムの個数
     */
    public void setItemNum(int itemNum) {
        // Only the count changes. Labels are built for itemNum entries during create, so a change
        // made afterwards does not add or remove labels, and the arrays hold at most ELEMENT_MAX
        // entries.
        this.itemNum = itemNum;
    }
    
    /**
     * ラベルの表示アライメントを左詰めに設定します。
     */
    public void setAlignmentLeft() {
        // Works directly on the label objects with no created check, so it needs create to have
        // run first; the centring methods below follow the same rule.
        for (int i = 0; i < itemNum; i++) {
            ((AbstractLabel) labels[i]).setHorizontalAlignment(
                    HorizontalAlignment.LEFT);
        }
    }
    
    /**
     * 指定したラベルの表示アライメントを左詰めに設定します。
     * @param index ラベルインデックス
     */
    public void setAlignmentLeft(int index) {
        ((AbstractLabel) labels[index]).setHorizontalAlignment(
                HorizontalAlignment.LEFT);
    }
    
    /**
     * ラベルの表示アライメントを中央寄せに設定します。
     */
    public void setAlignmentCenter() {
        for (int i = 0; i < itemNum; i++) {
            ((AbstractLabel) labels[i]).setHorizontalAlignment(
                    HorizontalAlignment.CENTER);
        }
    }
    
    /**
     * 指定したラベルの表示アライメントを中央詰めに設定します。
     * @param index ラベルインデックス
     */
    public void setAlignmentCenter(int index) {
        ((AbstractLabel) labels[index]).setHorizontalAlignment(
                HorizontalAlignment.CENTER);
    }
    
    /**
     * 指定したアクションキーのリスナを削除する。
     * 
     * @param key 削除したいリスナのアクションキー。
     */
    public void removeActionListener(String key) {
        // Only the ACTION_BTN key is forwarded to the inner button; any other key is ignored here.
        if (key.equals(ACTION_BTN)) {
            this.button.removeActionListener(key);
        }
    }
    
    /**
     * ボタンが押されたときのアクションリスナを設定する。
     * 
     * @param listener ボタン押下イベントを受け取るオブジェクトを渡す。
     */
    
    public void setActionListener(String key, 
            UIPartsActionListener listener) {
        // Listeners for other keys are dropped silently, so only button presses can be listened
        // for through this method.
        if (key.equals(ACTION_BTN)) {
            this.button.setActionListener(key, listener);
        }
    }
    
    /**
     * アクションリスナ取得する。
     * @return アクションリスナが設定されているキーの配列 
     */
    public String[] getActionKeys() {
        return this.button.getActionKeys();
    }
    
    /**
     * 指定したアクションキーのリスナを取得する。
     * 
     * @param key 取得したいリスナのアクションキー
     * @return リスナ 取得したいリスナのアクションキーに対応するリスナ。
     */
    public UIPartsActionListener getActionListener(String key) {
        UIPartsActionListener listener = null;
        // Any key other than ACTION_BTN yields null without asking the button.
        if (key.equals(ACTION_BTN)) {
            listener = this.button.getActionListener(key);
        }
        
        return listener;
    }
    
    /**
     * 選択状態を取得する。
     * 
     * @return {@code true}選択状態である。
     */
    public boolean isSelected() {
        // The selection state lives only on the inner button.
        return this.button.isSelected();
    }
    
    /**
     * 選択状態を設定する。
     * 
     * @param selected {@code true}ボタンを選択状態にする。
     * 
     */
    public void setSelected(boolean selected) {
        // The button is updated at once, and labels follow only after create. On selection the
        // shared colour is applied again before reversing; on deselection only the reverse flag is
        // cleared.
        this.button.setSelected(selected);
        if (labels != null && created) {
            if (selected) {
                for (int i = 0; i < itemNum; i++) {
                    labels[i].setUIPartsAttributeColor(this.attributeColor);
                    labels[i].setReverse(selected);
                }
            } else {
                for (int i = 0; i < itemNum; i++) {
                    labels[i].setReverse(selected);
                }
            }
        }
    }
    
    /**
     * グループリピント指示子を設定する。
     * 
     * @param groupRepaint
     *            グループリピント指示。
     */
    public void setGroupRepaint(boolean groupRepaint) {
        this.button.setGroupRepaint(groupRepaint);
    }
    
    /**
     * 最後のラベルに表示用文字列を設定する。
     * @param text 表示用文字列。
     */
    public void setDispText(String text) {
        if (labels != null && created) {
            // The display text goes to the last item's label, at index itemNum - 1; before create
            // the call does nothing, and getDispText returns null.
            labels[itemNum - 1].setDispText(text);
        }
    }
    
    /**
     * 最後のラベルの表示用文字列を取得する。
     * @return 表示用文字列。
     */
    public String getDispText() {
        if (labels != null && created) {
            return labels[itemNum - 1].getDispText();
        }
        return null;
    }
    
    /**
     * 表示状態を返します。
     * @return ラベル表示モード
     */
    public int getDispMode() {
        if (labels != null && created) {
            // Reads the first label only; setDispMode gives every label the same mode, so that
            // value stands for all of them. -1 is returned before create.
            return labels[0].getDispMode();
        }
        return -1;
    }
    
    /**
     * 表示状態をセットします。
     * @param mode ラベル表示モード
     */
    public void setDispMode(int mode) {
        if (labels != null && created) {
            for (int i = 0; i < itemNum; i++) {
                labels[i].setDispMode(mode);
            }
        }
    }
    
    /**
     * 本ラベルの表示形状を返す。
     * @return 表示形状
     */
    public int getViewMode() {
        if (labels != null && created) {
            // As with getDispMode, the first label's value is returned for the whole row, and -1
            // before create.
            return labels[0].getViewMode();
        }
        return -1;
    }
    
    /** 本ラベルの表示形状を設定する。
     * @param mode 表示形状
     */
    public void setViewMode(int mode) {
        if (labels != null && created) {
            for (int i = 0; i < itemNum; i++) {
                labels[i].setViewMode(mode);
            }
        }
    }
    
    /**
     * ボタンと各ラベルを再描画する。
     */
    public void repaint() {
        // The button repaints first and the labels after it; null labels are skipped, so this
        // works before create as well.
        this.button.repaint();
        for (int i = 0; i < itemNum; i++) {
            if (labels[i] != null) {
                labels[i].repaint();
            }
        }
    }
    
    /** 表示しているラベルの幅を返します。
     * @param index 対象ラベルのインデックス
     * @return 表示しているラベルの幅
     */
    public int getViewLabelWidth(int index) {
        // Returns -1 before create and for any index outside 0 to itemNum-1; otherwise it returns
        // the label width after any clipping in elementAdd.
        if (labels == null) {
            return -1; // ViewデータがNullの場合は負の値を返す
        } else {
            if ((created && index >= 0) && index < itemNum) {
                return labels[index].getRect().getWidth();
            } else {
                return -1;
            }
        }
    }
    
    /** リスナー設定
     * @param listener リスナー 
     */
    public void setGroupListener(UIPartsActionListener listener) {
        this.button.setGroupListener(listener);
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public Object getUserData() {
        return button.getUserData();
    }
    
    /**
     * 
     * {@inheritDoc}
     * 
     */
    public void setUserData(Object userData) {
        button.setUserData(userData);
    }
    
    /** イベントを送信する。
     * 
     * @param key 送信するアクションキー
     */
    public void sendEvent(String key) {
        this.button.sendEvent(key);
    }
    
    /** ボタンのサブオブジェクトとしてこのコンポーネントをセットします。引数は使用しません。 */
    public void setSubObject(Object superObject) {
        // The argument is ignored: the button's sub-object is always this component, as first set
        // from init.
        this.button.setSubObject(this);
    }
    
    /** 子オブジェクトを取得します。 */
    public Object getSubObject() {
        return this.button.getSubObject();
    }
    
    
    /** 形状をセットする。
     * 
     * @param shape 形状を表す文字列
     */
    public void setShapeString(String shape) {
        this.button.setShapeString(shape);
    }
    
    /** 形状を表す文字列を返します。
     * @return 形状を表す文字列
     */
    public String getShapeString() {
        return this.button.getShapeString();
    }
    
    
    /**
     * ボタン描画用の色を設定します。
     */
    public void setUIPartsAttributeColor(UIPartsAttributeColor attr) {
        // The button and the field take the same object, so the labels pick it up at the next
        // positionalCalculation, createElementLabel or setSelected(true) call.
        this.button.setUIPartsAttributeColor(attr);
        this.attributeColor = attr;
    }
    
    /**
     * ボタン描画用の色を取得します。
     * @return UIPartsAttributeColorを返します。
     */
    public UIPartsAttributeColor getUIPartsAttributeColor() {
        // Read from the button rather than from attributeColor.
        return this.button.getUIPartsAttributeColor();
    }
    
    /**
     * {@inheritDoc}<br>
     * このコンポーネントでは何もしない。
     */
    public void setUIPartsImageIcon(UIPartsBMPIcon icon) {
        // nop
    }
    
    /**
     * Image icons are not supported: this getter always returns null, and the setter above does
     * nothing.
     */
    public UIPartsBMPIcon getUIPartsImageIcon() {
        return null;
    }
    
    public void setUIPartsAttributeType(UIPartsAttributeType attrType) {
        // The attribute type is set on the button and on every label that exists; before create
        // only the button receives it.
        this.button.setUIPartsAttributeType(attrType);
        // 各ラベルにも属性タイプを設定する
        for (int i = 0; i < itemNum; i++) {
            if (labels[i] != null) {
                labels[i].setUIPartsAttributeType(attrType);
            }
        }
    }
    
    /**
     * Empty here, while the getter below reads the icon attribute from the button.
     */
    public void setUIPartsAttributeIcon(UIPartsAttributeIcon attrType) {
    }

    public UIPartsAttributeIcon getUIPartsAttributeIcon() {
        return this.button.getUIPartsAttributeIcon();
    }
    
    public UIPartsAttributeType getUIPartsAttributeType() {
        return this.button.getUIPartsAttributeType();
    }
    
    /**
     * The ActionListener-based methods, key listeners, label, buzzer, alignment and action-command
     * members from the implemented interfaces do nothing or return null; press events go through
     * setActionListener with ACTION_BTN instead.
     */
    public void addActionListener(ActionListener actionListener) {
    }
    
    public void changeToggle() {
    }
    
    public ActionListener[] getActionListeners() {
        return null;
    }
    
    public Buzzer getBuzzer() {
        return null;
    }
    
    public HorizontalAlignment getHorizontalAlignment() {
        return null;
    }
    
    public String getLabel() {
        return null;
    }
    
    public void removeActionListener(ActionListener actionListener) {
    }
    
    public void setBuzzer(Buzzer buzzer) {
    }
    
    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
    }
    
    public void setLabel(String label) {
    }
    
    public void setActionCommand(String actionCommand) {
    }
    
    public void setLabel(Text label) {
    }
    
    public String getActionCommand() {
        return null;
    }
    
    public void setTitle(String title) {
    }
    
    /**
     * Always reports false, while setWink below is passed on to the button.
     */
    public boolean getWink() {
        return false;
    }
    
    public void setWink(boolean wink) {
        this.button.setWink(wink);
    }
    
    /** 何もせず null を返します。 */
    public String stringTrimer(String str) {
        
        return null;
    }
    
    public void addKeyListener(KeyListener listener) {
    }
    
    public KeyListener[] getKeyListeners() {
        return null;
    }
    
    public void removeKeyListener(KeyListener listener) {
    }
    
    public String getTitle() {
        return null;
    }
    
    /** 何もせず null を返します。 */
    public Object call(String key, Object option) {
        return null;
    }
    
    
    /**
     * Does nothing; setRect is the method that resizes this component and its button.
     */
    public void setBounds(int x, int y, int width, int height) {
        
    }
    
    /**
     * トグルタイプを設定します。
     * @param toggleType トグルタイプ
     */
    public void setToggleType(int toggleType) {
        // Forwarded to the button; getAttribute can name only the values TOGGLE_NONE, TOGGLE_RADIO
        // and TOGGLE_CHECKBOX.
        this.button.setToggleType(toggleType);
    }
    
    /**
     * トグルタイプを取得します。
     * @see jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButtonImpl#getToggleType()
     */
    public int getToggleType() {
        return this.button.getToggleType();
    }
    
    /** 形状が変わるのか、そのまま見せるかをセットします。<br> */
    public void setInvariableShape(boolean invariable) {
        // The flag is kept here as well as in the button, and isInvariableShape reads this copy.
        invariableShape = invariable;
        this.button.setInvariableShape(invariableShape);
    }
    
    /** 形状が変わるのか、そのまま見せるかを取得します。<br> */
    public boolean isInvariableShape() {
        return invariableShape;
    }
    /**
     * False until setInvariableShape is called, either directly or through the
     * ATTR_INVARIABLE_SHAPE attribute.
     */
    private boolean invariableShape;
    
    /** 状態を取得します。
     * @return 状態を保持したUIPartsState
     */
    public UIPartsState getUIPartsState() {
        // Adds the button's plain background and foreground colours to the inherited state under
        // PARTS_STATE_PREFIX keys, skipping any colour whose text form is null.
        UIPartsState ret = super.getUIPartsState();
        UIPartsAttributeColor ac = getUIPartsAttributeColor();
        UIPartsColor cr;
        cr = ac.getColor(UIPartsAttribute.BG);
        if (cr.getColorStr() != null) {
            ret.put(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_BG, 
                    cr.getColorStr());
        }
        cr = ac.getColor(UIPartsAttribute.FG);
        if (cr.getColorStr() != null) {
            ret.put(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_FG, 
                    cr.getColorStr());
        }
        return ret;
    }
    
    /**
     * 状態をセットします。
     * @param uiPartsState 状態を保持したUIPartsState
     */
    public void setUIPartsState(UIPartsState uiPartsState) {
        // Prefixed colour entries are renamed to the plain attribute keys before the state goes to
        // the superclass; the object passed in is changed itself, so the caller sees the renamed
        // keys afterwards.
        if (uiPartsState.containsKey(AttributesConstant.PARTS_STATE_PREFIX 
                + ATTR_ATTRCOLOR_BG)) {
            uiPartsState.put(ATTR_ATTRCOLOR_BG, 
                    uiPartsState.get(AttributesConstant.PARTS_STATE_PREFIX 
                            + ATTR_ATTRCOLOR_BG));
            uiPartsState.remove(AttributesConstant.PARTS_STATE_PREFIX 
                    + ATTR_ATTRCOLOR_BG);
        }
        if (uiPartsState.containsKey(AttributesConstant.PARTS_STATE_PREFIX 
                + ATTR_ATTRCOLOR_FG)) {
            uiPartsState.put(ATTR_ATTRCOLOR_FG, 
                    uiPartsState.get(AttributesConstant.PARTS_STATE_PREFIX 
                            + ATTR_ATTRCOLOR_FG));
            uiPartsState.remove(AttributesConstant.PARTS_STATE_PREFIX 
                    + ATTR_ATTRCOLOR_FG);
        }
        super.setUIPartsState(uiPartsState);
    }
    
    
}
