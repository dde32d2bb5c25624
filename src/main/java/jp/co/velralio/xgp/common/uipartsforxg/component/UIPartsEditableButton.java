package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.AbstractLabel;
import jp.co.velralio.dsdk.panel.Button;
import jp.co.velralio.dsdk.panel.Buzzer;
import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.Font;
import jp.co.velralio.dsdk.panel.HorizontalAlignment;
import jp.co.velralio.dsdk.panel.ImageIconAppendException;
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
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;

/**
 * This class merges UIPartsButtonImpl and UIPartsLabelImpl and
 * it make possible to set texts.
 * Furthermore this can change the display by changing the position and size of the label.
 */
public class UIPartsEditableButton extends UIPartsComponentListImpl implements UIPartsButton {
    /** X coordinate of the shared icon */
    private int iconX;
    /** Y coordinate of the shared icon */
    private int iconY;
    /** X coordinate of the NONE icon */
    private int noneIconX;
    /** Y coordinate of the NONE icon */
    private int noneIconY;
    /** X coordinate of the INVERSE icon */
    private int inverseIconX;
    /** Y coordinate of the INVERSE icon */
    private int inverseIconY;
    /** X coordinate of the GRAY icon */
    private int grayIconX;
    /** Y coordinate of the GRAY icon */
    private int grayIconY;
    /** X coordinate of the INV_GRAY icon */
    private int invGrayIconX;
    /** Y coordinate of the INV_GRAY icon */
    private int invGrayIconY;

    /**
     * <code>SHAPE_FB_STANDALONE</code>Standalone figure of FrontButton
     */
    public static final String SHAPE_FB_STANDALONE = "uiparts.buttonlabelset.shape.STANDALONE";

    /**
     * <code>ACTION_BTN</code>Key name of action to register in UIPartsEditableButton.
     */
    public static final String ACTION_BTN = AttributesConstant.ACTION_BTN;

    /**
     * <code>ATTR_ALIGNMENT</code>Attribute value of ATTR_ALIGNMENT.<br>
     * sub:"ALIGNMENT_CENTER", "ALIGNMENT_LEFT".
     */
    public static final String ATTR_ALIGNMENT = AttributesConstant.ATTR_ALIGNMENT;
    /**
     *<b>Attribute value of ATTR_INVARIABLE_SHAPE</b>.<br>
     * <code>true</code>:The button's shape is in non transition status.<br>
     * <code>false</code>:Not a invariable shape.
     */
    public static final String ATTR_INVARIABLE_SHAPE = AttributesConstant.ATTR_INVARIABLE_SHAPE;
    /**
     * <b>Attribute value of UIPartsEditableButton</b>.<br>
     * This attribute is to set or acquire the text of this UIParts.<br>
     */
    public static final String ATTR_TEXT = AttributesConstant.ATTR_TEXT;

    /**
     * <b>Color attribute of button label</b>.<br>
     * - field:normal state(display state = UIPartsAttributeType.NONE,
     * color attribute = UIPartsAttributeColor.UIPartsAttribute.FG)
     */
    public static final String ATTR_ATTRCOLOR_FG = AttributesConstant.ATTR_ATTRCOLOR_FG;
    /**
     * <b>Color attribute of button label</b>.<br>
     * - field:normal state(display state = UIPartsAttributeType.NONE,
     * color attribute = UIPartsAttributeColor.UIPartsAttribute.BG)
     */
    public static final String ATTR_ATTRCOLOR_BG = AttributesConstant.ATTR_ATTRCOLOR_BG;
    /**
     * <b>Color attribute of button label color</b>.<br>
     * - field:normal state(display state = UIPartsAttributeType.NONE, color attribute = UIPartsAttributeColor.UIPartsAttribute.BG)
     */
    public static final String ATTR_ATTRCOLOR_BG_NONE = AttributesConstant.ATTR_ATTRCOLOR_BG_NONE;
    /**
     * <b>Color attribute of button label color</b>.<br>
     * - field:normal state(display state = UIPartsAttributeType.NONE, color attribute = UIPartsAttributeColor.UIPartsAttribute.FG)
     */
    public static final String ATTR_ATTRCOLOR_FG_NONE = AttributesConstant.ATTR_ATTRCOLOR_FG_NONE;
    /**
     * <b>Color attribute of button label color</b>.<br>
     * - field:selected state(display state = UIPartsAttributeType.INVERSE,
     * color attribute = UIPartsAttributeColor.UIPartsAttribute.BG)
     */
    public static final String ATTR_ATTRCOLOR_BG_INVERSE = AttributesConstant.ATTR_ATTRCOLOR_BG_INVERSE;
    /**
     * <b>Color attribute of button label color</b>.<br>
     * - field:selected state(display state = UIPartsAttributeType.INVERSE,
     * color attribute = UIPartsAttributeColor.UIPartsAttribute.FG)
     */
    public static final String ATTR_ATTRCOLOR_FG_INVERSE = AttributesConstant.ATTR_ATTRCOLOR_FG_INVERSE;
    /**
     * <b>Color attribute of button label color</b>.<br>
     * - field:disabled state(display state = UIPartsAttributeType.GRAY, color attribute = UIPartsAttributeColor.UIPartsAttribute.BG)
     */
    public static final String ATTR_ATTRCOLOR_BG_GRAY = AttributesConstant.ATTR_ATTRCOLOR_BG_GRAY;
    /**
     * <b>Color attribute of button label color</b>.<br>
     * - field:disabled state(display state = UIPartsAttributeType.GRAY, color attribute = UIPartsAttributeColor.UIPartsAttribute.FG)
     */
    public static final String ATTR_ATTRCOLOR_FG_GRAY = AttributesConstant.ATTR_ATTRCOLOR_FG_GRAY;
    /**
     * <b>Color attribute of button label color</b>.<br>
     * - field:selected disabled state(display state = UIPartsAttributeType.INV_GRAY, color attribute = UIPartsAttributeColor.UIPartsAttribute.FG)
     */
    public static final String ATTR_ATTRCOLOR_FG_INV_GRAY = AttributesConstant.ATTR_ATTRCOLOR_FG_INV_GRAY;
    /**
     * <b>Color attribute of button label color</b>.<br>
     * - field:selected disabled state(display state = UIPartsAttributeType.INV_GRAY, color = UIPartsAttributeColor.UIPartsAttribute.BG)
     */
    public static final String ATTR_ATTRCOLOR_BG_INV_GRAY = AttributesConstant.ATTR_ATTRCOLOR_BG_INV_GRAY;

    /**
     * <b>Attribute value of UIPartsEditableButton</b>.<br>
     * Icon file of UIPartsAttributeIcon, shared by all states.<br>
     */
    public static final String ATTR_ATTRICON = AttributesConstant.ATTR_ATTRICON;
    /**
     * <b>Attribute value of UIPartsEditableButton</b>.<br>
     * Icon file of UIPartsAttributeIcon: none status.(UIPartsAttributeType.NONE)<br>
     */
    public static final String ATTR_ATTRICON_NONE = AttributesConstant.ATTR_ATTRICON_NONE;
    /**
     * <b>Attribute value of UIPartsEditableButton</b>.<br>
     * Icon file of UIPartsAttributeIcon: inverse display status.(UIPartsAttributeType.INVERSE)<br>
     */
    public static final String ATTR_ATTRICON_INVERSE = AttributesConstant.ATTR_ATTRICON_INVERSE;
    /**
     * <b>Attribute value of UIPartsEditableButton</b>.<br>
     * Icon file of UIPartsAttributeIcon: half tone status.(UIPartsAttributeType.GRAY)<br>
     */
    public static final String ATTR_ATTRICON_GRAY = AttributesConstant.ATTR_ATTRICON_GRAY;
    /**
     * <b>Attribute value of UIPartsEditableButton</b>.<br>
     * Icon file of UIPartsAttributeIcon: inverse half tone status.(UIPartsAttributeType.INV_GRAY)<br>
     */
    public static final String ATTR_ATTRICON_INV_GRAY = AttributesConstant.ATTR_ATTRICON_INV_GRAY;
    /**
     * <b>Attribute value of UIPartsEditableButton</b>.<br>
     * X coordinate of the icon of ATTR_ATTRICON_NONE.<br>If ATTR_ATTRICON_NONE_X is not set, ATTR_ATTRICON_X is used.<br>
     */
    public static final String ATTR_ATTRICON_NONE_X = AttributesConstant.ATTR_ATTRICON_NONE_X;
    /**
     * <b>Attribute value of UIPartsEditableButton</b>.<br>
     * X coordinate of the icon of ATTR_ATTRICON_INVERSE.<br>If ATTR_ATTRICON_INVERSE_X is not set, ATTR_ATTRICON_X is used.<br>
     */
    public static final String ATTR_ATTRICON_INVERSE_X = AttributesConstant.ATTR_ATTRICON_INVERSE_X;
    /**
     * <b>Attribute value of UIPartsEditableButton</b>.<br>
     * X coordinate of the icon of ATTR_ATTRICON_GRAY.<br>If ATTR_ATTRICON_GRAY_X is not set, ATTR_ATTRICON_X is used.<br>
     */
    public static final String ATTR_ATTRICON_GRAY_X = AttributesConstant.ATTR_ATTRICON_GRAY_X;
    /**
     * <b>Attribute value of UIPartsEditableButton</b>.<br>
     * X coordinate of the icon of ATTR_ATTRICON_INV_GRAY.<br>If ATTR_ATTRICON_INV_GRAY_X is not set, ATTR_ATTRICON_X is used.<br>
     */
    public static final String ATTR_ATTRICON_INV_GRAY_X = AttributesConstant.ATTR_ATTRICON_INV_GRAY_X;
    /**
     * <b>Attribute value of UIPartsEditableButton</b>.<br>
     * Shared x coordinate of ATTR_ATTRICON, and default of ATTR_ATTRICON_NONE_X, ATTR_ATTRICON_INVERSE_X,
     * ATTR_ATTRICON_GRAY_X and ATTR_ATTRICON_INV_GRAY_X.<br>
     */
    public static final String ATTR_ATTRICON_X = AttributesConstant.ATTR_ATTRICON_X;
    /**
     * <b>Attribute value of UIPartsEditableButton</b>.<br>
     * Y coordinate of the icon of ATTR_ATTRICON_NONE.<br>If ATTR_ATTRICON_NONE_Y is not set, ATTR_ATTRICON_Y is used.<br>
     */
    public static final String ATTR_ATTRICON_NONE_Y = AttributesConstant.ATTR_ATTRICON_NONE_Y;
    /**
     * <b>Attribute value of UIPartsEditableButton</b>.<br>
     * Y coordinate of the icon of ATTR_ATTRICON_INVERSE.<br>If ATTR_ATTRICON_INVERSE_Y is not set, ATTR_ATTRICON_Y is used.<br>
     */
    public static final String ATTR_ATTRICON_INVERSE_Y = AttributesConstant.ATTR_ATTRICON_INVERSE_Y;
    /**
     * <b>Attribute value of UIPartsEditableButton</b>.<br>
     * Y coordinate of the icon of ATTR_ATTRICON_GRAY.<br>If ATTR_ATTRICON_GRAY_Y is not set, ATTR_ATTRICON_Y is used.<br>
     */
    public static final String ATTR_ATTRICON_GRAY_Y = AttributesConstant.ATTR_ATTRICON_GRAY_Y;
    /**
     * <b>Attribute value of UIPartsEditableButton</b>.<br>
     * Y coordinate of the icon of ATTR_ATTRICON_INV_GRAY.<br>If ATTR_ATTRICON_INV_GRAY_Y is not set, ATTR_ATTRICON_Y is used.<br>
     */
    public static final String ATTR_ATTRICON_INV_GRAY_Y = AttributesConstant.ATTR_ATTRICON_INV_GRAY_Y;
    /**
     * <b>Attribute value of UIPartsEditableButton</b>.<br>
     * Shared y coordinate of ATTR_ATTRICON, and default of ATTR_ATTRICON_NONE_Y, ATTR_ATTRICON_INVERSE_Y,
     * ATTR_ATTRICON_GRAY_Y and ATTR_ATTRICON_INV_GRAY_Y.<br>
     */
    public static final String ATTR_ATTRICON_Y = AttributesConstant.ATTR_ATTRICON_Y;
    /**
     * <b>Attribute value of UIPartsEditableButton</b>.<br>
     * Set the character string instead of <code>Shape</code> object.<br>
     */
    public static final String ATTR_SHAPE = AttributesConstant.ATTR_SHAPE;
    /**
     * <b>Attribute value of UIPartsEditableButton</b>.<br>
     * X coordinate of the label rectangle.<br>
     * If it is not set, the label margin is used.
     */
    public static final String ATTR_LABEL_RECT_X = AttributesConstant.ATTR_LABEL_RECT_X;
    /**
     * <b>Attribute value of UIPartsEditableButton</b>.<br>
     * Y coordinate of the label rectangle.<br>
     * If it is not set, the label margin is used.
     */
     public static final String ATTR_LABEL_RECT_Y = AttributesConstant.ATTR_LABEL_RECT_Y;
     /**
      * <b>Attribute value of UIPartsEditableButton</b>.<br>
      * Width of the label rectangle.<br>
      * If it is not set, the button width minus x and the label margin is used.
      */
     public static final String ATTR_LABEL_RECT_W = AttributesConstant.ATTR_LABEL_RECT_W;
     /**
      * <b>Attribute value of UIPartsEditableButton</b>.<br>
      * Height of the label rectangle.<br>
      * If it is not set, the button height minus y and the label margin is used.
      */
     public static final String ATTR_LABEL_RECT_H = AttributesConstant.ATTR_LABEL_RECT_H;
     /**
      * <b>The character which the UIPartsEditableButton button shows</b>.<br>
      * Acquires the text currently displayed by the label.
      */
     public static final String ATTR_DISPLAY_TEXT = AttributesConstant.ATTR_DISPLAY_TEXT;

    /**
     * <b>ALIGNMENT_CENTER</b>.<br>
     * sub: Use to use for ATTR_ALIGNMENT attribute.<br>.
     * Please look at ATTR_ALIGNMENT for details.
     */
    public static final String ALIGNMENT_CENTER = AttributesConstant.ALIGNMENT_CENTER;
    /**
     * <b>ALIGNMENT_LEFT</b>.<br>
     * sub: Use to use for ATTR_ALIGNMENT attribute.<br>
     * Please look at ATTR_ALIGNMENT for details.
     */
    public static final String ALIGNMENT_LEFT = AttributesConstant.ALIGNMENT_LEFT;
    /**
     * <b>Attribute value of UIPartsEditableButton</b>.<br>
     * Attribute value to set or acquire setSelect status if this parts is toggle button<br>
     * sub:boolean value<br>
     */
    public static final String ATTR_SELECTED = AttributesConstant.ATTR_SELECTED;
    /**
     * <b>Attribute value of UIPartsEditableButton</b>.<br>
     * Attribute value to set or acquire toggle type<br>
     * option:TOGGLE_TYPE_NONE,TOGGLE_TYPE_RADIO,TOGGLE_TYPE_CHECKBOX,TOGGLE_TYPE_WINK<br>
     */
    public static final String ATTR_TOGGLE_TYPE = AttributesConstant.ATTR_TOGGLE_TYPE;
    /**
     * <b>Button type : Value of ATTR_TOGGLE_TYPE(Default)</b>.<br>
     */
    public static final String TOGGLE_TYPE_NONE = AttributesConstant.TOGGLE_TYPE_NONE;
    /**
     * <b>Button type : Value of ATTR_TOGGLE_TYPE(Radio button)</b>.<br>
     */
    public static final String TOGGLE_TYPE_RADIO = AttributesConstant.TOGGLE_TYPE_RADIO;
    /**
     * <b>Button type : Value of ATTR_TOGGLE_TYPE(Checkbox)</b>.<br>
     */
    public static final String TOGGLE_TYPE_CHECKBOX = AttributesConstant.TOGGLE_TYPE_CHECKBOX;
    /**
     * <b>Button type : Value of ATTR_TOGGLE_TYPE(Single status transition button)</b>.<br>
     */
    public static final String TOGGLE_TYPE_WINK = AttributesConstant.TOGGLE_TYPE_WINK;
    /**
     * <b>Button type : Not toggle buttons</b>.<br>
     */
    public static final int TOGGLE_NONE = AttributesConstant.TOGGLE_NONE;
    /**
     * <b>Button type : Exclusive multiple-choice button</b>.<br>
     */
    public static final int TOGGLE_RADIO = AttributesConstant.TOGGLE_RADIO;
    /**
     * <b>Button type : Non-exclusive multiple-choice button</b>.<br>
     */
    public static final int TOGGLE_CHECKBOX = AttributesConstant.TOGGLE_CHECKBOX;
    /**
     * <b>Button type : Single status transition button</b>.
     */
    public static final int TOGGLE_WINK = AttributesConstant.TOGGLE_WINK;

    private UIPartsButtonImpl button = null;
    private UIPartsLabelImpl label = null;

    private static final int labelMarginX = UIPartsSystem.getInstance().getRectInfo("uiparts.editablebutton.labelX.margin");
    private static final int labelMarginY = UIPartsSystem.getInstance().getRectInfo("uiparts.editablebutton.labelY.margin");

    /** Filler color used as background */
    private UIPartsColor placeholderColor;

    /** Icon for each display state */
    private UIPartsAttributeIcon attributeIcon = null;

    /** Color components for the Attribute  */
    private UIPartsAttributeColor attributeColor = null;

    /** Rectangle for Label  */
    private Rect labelRect = null;

    private boolean labelRectSet = false;

    /** invariable shape flag. if true and parts type uses figure, not transit shape.  */
    private boolean invariableShape;

    /**
     * Keys of all attributes.
     */
    private static final String [] attributeKeys5 = new String []{
        UIPartsImpl.ATTR_ID , UIPartsComponentListImpl.ATTR_ENABLE , UIPartsComponentListImpl.ATTR_RECT_X , UIPartsComponentListImpl.ATTR_RECT_Y ,
        UIPartsComponentListImpl.ATTR_RECT_W , UIPartsComponentListImpl.ATTR_RECT_H , UIPartsComponentListImpl.ATTR_VISIBLE , UIPartsComponentListImpl.ATTR_FONT,
        ATTR_ALIGNMENT, ATTR_INVARIABLE_SHAPE ,
        ATTR_TEXT, ATTR_ATTRCOLOR_FG, ATTR_ATTRCOLOR_BG, ATTR_ATTRCOLOR_BG_NONE, ATTR_ATTRCOLOR_FG_NONE,
        ATTR_ATTRCOLOR_BG_INVERSE, ATTR_ATTRCOLOR_FG_INVERSE, ATTR_ATTRCOLOR_BG_GRAY, ATTR_ATTRCOLOR_FG_GRAY, ATTR_ATTRCOLOR_FG_INV_GRAY , ATTR_ATTRCOLOR_BG_INV_GRAY ,
        ATTR_ATTRICON , ATTR_ATTRICON_NONE , ATTR_ATTRICON_INVERSE , ATTR_ATTRICON_GRAY , ATTR_ATTRICON_INV_GRAY ,
        ATTR_ATTRICON_NONE_X , ATTR_ATTRICON_INVERSE_X , ATTR_ATTRICON_GRAY_X , ATTR_ATTRICON_INV_GRAY_X, ATTR_ATTRICON_X,
        ATTR_ATTRICON_NONE_Y , ATTR_ATTRICON_INVERSE_Y , ATTR_ATTRICON_GRAY_Y , ATTR_ATTRICON_INV_GRAY_Y, ATTR_ATTRICON_Y ,
        ATTR_SHAPE,
        ATTR_LABEL_RECT_X, ATTR_LABEL_RECT_Y, ATTR_LABEL_RECT_W, ATTR_LABEL_RECT_H,
        ATTR_DISPLAY_TEXT,
        ATTR_SELECTED, ATTR_TOGGLE_TYPE
    };

    /**
     * Fetch list of keys for all attribute.
     */
    public List getKeyList() {
        return Arrays.asList(attributeKeys5);
    }

    /**
     * Constractor.
     */
    public UIPartsEditableButton() {

        // Create button object.
        button = new UIPartsButtonImpl();
        // The button's sub object is this composite, not the inner button, so code that reads the
        // sub object back from the button gets the editable button.
        setSubObject(this);
        button.setEnabled(true);

        // Create label object.
        label = new UIPartsLabelImpl();
        // Must run after the label is created, because alignment is stored only on the label.
        // Centered text is the default.
        setAlignment(UIPartsLabelImpl.ALIGNMENT_CENTER);

        // Instance for Label and button, set the attribute "none".
        button.setUIPartsAttributeType(UIPartsAttributeType.NONE);
        button.setVisible(true);
        label.setUIPartsAttributeType(UIPartsAttributeType.NONE);
        label.setVisible(true);

        // Set filler color to background.
        UIPartsAttributeColor attr = new UIPartsAttributeColor();
        // This filler color becomes the background for every display state through the state-less
        // setColor call below. Per-state BG attributes can later replace it.
        placeholderColor = new UIPartsColor(255, 0, 255);
        // Only the INVERSE foreground depends on the panel type: black on color panels, white
        // otherwise. The other foregrounds keep the defaults of UIPartsAttributeColor.
        if (UIPartsSystem.getInstance().isColorPanelModel()) {
            attr.setColor(UIPartsAttributeType.INVERSE, UIPartsAttribute.FG, UIPartsColor.BLACK);
        } else {
            attr.setColor(UIPartsAttributeType.INVERSE, UIPartsAttribute.FG, UIPartsColor.WHITE);
        }
        attr.setColor(UIPartsAttribute.BG, placeholderColor);
        // One color object is shared by label and button from here on, so later changes to it
        // reach both.
        setUIPartsAttributeColor(attr);

        // Initialize rectangle parameter.
        if (getRect() == null) {
            setRect(new Rect(0, 0, 50, 50));
        }

        // Add button/label.
        add((InternalComponentList) button);
        add((InternalComponentList) label);
    }


    /**
     * Acquire alignment in label showing char string<br>.
     *
     * @return char string showing aligenment(<code>ALIGNMENT_CENTER,ALIGNMENT_LEFT</code>)
     */
    public String getAlignment() {
        return label.getAlignment();
    }

    /**
     * Acquire Font of label.<br>
     *
     * @return font of label
     */
    public Font getFont() {
        return label.getFont();
    }

    /**
     * Acquire char string for label.<br>
     *
     * @return label's char string
     */
    public String getTitle() {
        return label.getTitle();
    }

    /**
     * Get the visible flg of this object.
     * @return true is visible, false not visible.
     */
    public boolean isVisible() {
        // The composite counts as visible when either part is visible, even if setVisible left
        // them out of step.
        if (button.isVisible() || label.isVisible()) {
            return true;
        }
        return false;
    }

    /**
     * Repaint the label and the button.
     */
    public void repaint() {
        label.repaint();
        button.repaint();
    }

    /**
     * Set layout.
     * @param alignment
     */
    public void setAlignment(String alignment) {
        // A null alignment throws NullPointerException here, because equals is called on the
        // argument.
        if (alignment.equals(ALIGNMENT_CENTER)) {
            label.setHorizontalAlignment(HorizontalAlignment.CENTER);
            return;
        }
        if (alignment.equals(ALIGNMENT_LEFT)) {
            label.setHorizontalAlignment(HorizontalAlignment.LEFT);
            return;
        }
        // Any value other than the two constants only prints a message. The label keeps its
        // previous alignment, and no exception is raised.
        System.out.println("[SDK_F_UIPAT]EditableButton::alignment is wrong.");
        return;
    }

    /**
     * Set color attribute.
     * Set display state to button label.
     *
     * @param attributeColor Color attribute
     */
    public void setUIPartsAttributeColor(UIPartsAttributeColor attributeColor) {
        // The same instance is kept here and handed to both children. setAttributes changes this
        // object in place and then calls this method again so that both children pick up the
        // change.
        this.attributeColor = attributeColor;
        label.setUIPartsAttributeColor(attributeColor);
        button.setUIPartsAttributeColor(attributeColor);
    }

    /**
     * Acquire display state of button label.
     *
     * @return display state of label
     */
    public UIPartsAttributeColor getUIPartsAttributeColor() {
        // if color attribute is null, call getUIPartsAttributeColor() of UIPartsButtonImpl.
        if (this.attributeColor == null) {
            // Until a color object is set here, the button's color object is used. setAttributes
            // takes it over through this path, and the constructor always sets one.
            return button.getUIPartsAttributeColor();
        }
        return this.attributeColor;
    }

    /**
     * Set type of Parts.<br>
     * Set the type to both label and button.
     * <table border = 1 cellpadding=2>
     * <tr><td>NONE</td><td>Normal</td></tr>
     * <tr><td>INVERSE</td><td>Inversed</td></tr>
     * <tr><td>GRAY</td><td>Gray</td></tr>
     * <tr><td>INV_GRAY</td><td>Inverse and gray</td></tr>
     * </table>
     *
     * @param type Parts type
     */
    public void setUIPartsAttributeType(UIPartsAttributeType type) {
        this.label.setUIPartsAttributeType(type);
        this.button.setUIPartsAttributeType(type);
    }

    /**
     * Acquire type of parts.<br>
     * Get attributes defined by UIParts.
     * @return UIParts type(null:UIParts is different between button and char string,NONE/INVERSE/GRAY/INV_GRAY:UIParts is the same between button and char string)
     */
    public UIPartsAttributeType getUIPartsAttributeType() {
        // The types are compared by reference. A null result means the label and the button were
        // given different display types.
        if (label.getUIPartsAttributeType() == button.getUIPartsAttributeType()) {
            return button.getUIPartsAttributeType();
        }
        return null;
    }

    /**
     * Set font of Label.
     * @param font font of Label
     */
    public void setFont(Font font) {
        label.setFont(font);
    }

    /**
     * Set Shape as String.
     * @param shapeStr string showing Shape, or null
     */
    public void setShapeString(String shapeStr) {
        button.setShapeString(shapeStr);
    }

    /**
     * Acquire character string which indicates figure.<br>
     * @return figured string or null
     */
    public String getShapeString() {
        return button.getShapeString();
    }

    /**
     * Set title of label.<br>
     * @param title label value
     */
    public void setTitle(String title) {
        label.setTitle(title);
    }

    /**
     * Set visible parameter.
     * @param visible true is On, false is Off.
     */
    public void setVisible(boolean visible) {
        button.setVisible(visible);
        label.setVisible(visible);
        // The display-visible flag of the superclass is kept in step with the two children.
        this.setDisplayVisible(visible);
    }

    /**
     * Set listener for defined action.
     * @param actionName action name
     * @param listener action listener
     */
    public void setActionListener(String actionName, UIPartsActionListener listener) {
        button.setActionListener(actionName, listener);
    }


    /**
     * Remove listener for defined action.
     * @param actionName action name
     */
    public void removeActionListener(String actionName) {
        button.removeActionListener(actionName);
    }

    /**
     * Send the event to the button.<br>
     * @param eventName
     */
    public void sendEvent(String eventName) {
        button.sendEvent(eventName);
    }

    /**
     * Get reverse display status of button.
     * @return true:reverse display,false: normal
     */
    public boolean isReverse() {
        return button.isReverse();
    }

    /**
     * Set reverse display status of button and label.
     * @param reverse true:reverse display,false: normal
     */
    public void setReverse(boolean reverse) {
        button.setReverse(reverse);
        label.setReverse(reverse);
    }

    /**
     * Set attribute values.
     * @param attributes Map of attributes.
     */
    public void setAttributes(Map attributes) throws UIPartsException {

        // Trim the attribute map; handled keys are removed and the rest go to the superclass.
        Map trimedAttributes = PartsUtil.trimAttributeMap(attributes);

        // When there is a invariable shape attribute, set.
        if (trimedAttributes.containsKey(ATTR_INVARIABLE_SHAPE)) {
            // Boolean.valueOf gives true only for "true", in any letter case. Every other string,
            // and null, turns the flag off.
            setInvariableShape(Boolean.valueOf((String) trimedAttributes.get(ATTR_INVARIABLE_SHAPE)).booleanValue());
            trimedAttributes.remove(ATTR_INVARIABLE_SHAPE);
        }

        // layout
        if (trimedAttributes.containsKey(ATTR_ALIGNMENT)) {
            setAlignment((String) trimedAttributes.get(ATTR_ALIGNMENT));
            trimedAttributes.remove(ATTR_ALIGNMENT);
        }
        // Set BG display state.
        if (trimedAttributes.containsKey(ATTR_ATTRCOLOR_BG)) {
            // The color object is fetched only when none is held yet. Every color key below then
            // changes that same object in place.
            if (attributeColor == null) {
                attributeColor = getUIPartsAttributeColor();
            }
            // The BG color is set without a display state, while getAttribute reads
            // ATTR_ATTRCOLOR_BG back from the NONE state. The per-state keys below run later, so
            // they win over this value within one call.
            attributeColor.setColor(UIPartsAttribute.BG, new UIPartsColor((String)trimedAttributes.get(ATTR_ATTRCOLOR_BG)));
            setUIPartsAttributeColor(attributeColor);
            trimedAttributes.remove(ATTR_ATTRCOLOR_BG);
        }
        // To FG display state, set.
        if (trimedAttributes.containsKey(ATTR_ATTRCOLOR_FG)) {
            if (attributeColor == null) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttribute.FG, new UIPartsColor((String)trimedAttributes.get(ATTR_ATTRCOLOR_FG)));
            setUIPartsAttributeColor(attributeColor);
            trimedAttributes.remove(ATTR_ATTRCOLOR_FG);
        }
        // Set BG display state of NONE status.
        if (trimedAttributes.containsKey(ATTR_ATTRCOLOR_BG_NONE)) {
            if (attributeColor == null) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.NONE, UIPartsAttribute.BG, new UIPartsColor((String)trimedAttributes.get(ATTR_ATTRCOLOR_BG_NONE)));
            setUIPartsAttributeColor(attributeColor);
            trimedAttributes.remove(ATTR_ATTRCOLOR_BG_NONE);
        }
        // Set FG display state of NONE status.
        if (trimedAttributes.containsKey(ATTR_ATTRCOLOR_FG_NONE)) {
            if (attributeColor == null) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.NONE, UIPartsAttribute.FG, new UIPartsColor((String)trimedAttributes.get(ATTR_ATTRCOLOR_FG_NONE)));
            setUIPartsAttributeColor(attributeColor);
            trimedAttributes.remove(ATTR_ATTRCOLOR_FG_NONE);
        }
        // Set BG display state of INVERSE status.
        if (trimedAttributes.containsKey(ATTR_ATTRCOLOR_BG_INVERSE)) {
            if (attributeColor == null) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttribute.BG, new UIPartsColor((String)trimedAttributes.get(ATTR_ATTRCOLOR_BG_INVERSE)));
            setUIPartsAttributeColor(attributeColor);
            trimedAttributes.remove(ATTR_ATTRCOLOR_BG_INVERSE);
        }
        // Set FG display state of INVERSE status.
        if (trimedAttributes.containsKey(ATTR_ATTRCOLOR_FG_INVERSE)) {
            if (attributeColor == null) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.INVERSE, UIPartsAttribute.FG, new UIPartsColor((String)trimedAttributes.get(ATTR_ATTRCOLOR_FG_INVERSE)));
            setUIPartsAttributeColor(attributeColor);
            trimedAttributes.remove(ATTR_ATTRCOLOR_FG_INVERSE);
        }
        // Set BG display state of GRAY status.
        if (trimedAttributes.containsKey(ATTR_ATTRCOLOR_BG_GRAY)) {
            if (attributeColor == null) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.GRAY, UIPartsAttribute.BG, new UIPartsColor((String)trimedAttributes.get(ATTR_ATTRCOLOR_BG_GRAY)));
            setUIPartsAttributeColor(attributeColor);
            trimedAttributes.remove(ATTR_ATTRCOLOR_BG_GRAY);
        }
        // Set FG display state of GRAY status.
        if (trimedAttributes.containsKey(ATTR_ATTRCOLOR_FG_GRAY)) {
            if (attributeColor == null) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.GRAY, UIPartsAttribute.FG, new UIPartsColor((String)trimedAttributes.get(ATTR_ATTRCOLOR_FG_GRAY)));
            setUIPartsAttributeColor(attributeColor);
            trimedAttributes.remove(ATTR_ATTRCOLOR_FG_GRAY);
        }
        // Set BG display state of INV_GRAY status.
        if (trimedAttributes.containsKey(ATTR_ATTRCOLOR_BG_INV_GRAY)) {
            if (attributeColor == null) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.INV_GRAY, UIPartsAttribute.BG, new UIPartsColor((String)trimedAttributes.get(ATTR_ATTRCOLOR_BG_INV_GRAY)));
            setUIPartsAttributeColor(attributeColor);
            trimedAttributes.remove(ATTR_ATTRCOLOR_BG_INV_GRAY);
        }
        // Set FG display state of INV_GRAY status.
        if (trimedAttributes.containsKey(ATTR_ATTRCOLOR_FG_INV_GRAY)) {
            if (attributeColor == null) {
                attributeColor = getUIPartsAttributeColor();
            }
            attributeColor.setColor(UIPartsAttributeType.INV_GRAY, UIPartsAttribute.FG, new UIPartsColor((String)trimedAttributes.get(ATTR_ATTRCOLOR_FG_INV_GRAY)));
            setUIPartsAttributeColor(attributeColor);
            trimedAttributes.remove(ATTR_ATTRCOLOR_FG_INV_GRAY);
        }

        // Only ImageIconAppendException is caught here. A coordinate that is not a number throws
        // an unchecked NumberFormatException out of this method, unlike the rectangle keys, which
        // are wrapped in UIPartsException.
        try {
            // Shared X coordinate; also the default X of every state.
            if (trimedAttributes.containsKey(ATTR_ATTRICON_X)) {
                // The shared X is parsed before any per-state X, so that a per-state key in the
                // same map overrides it. Setting the shared X resets every per-state X that an
                // earlier call stored in the fields.
                iconX = Integer.parseInt((String) trimedAttributes.get(ATTR_ATTRICON_X));
                noneIconX = iconX;
                inverseIconX = iconX;
                grayIconX = iconX;
                invGrayIconX = iconX;
                trimedAttributes.remove(ATTR_ATTRICON_X);
            }
            // Shared Y coordinate; also the default Y of every state.
            if (trimedAttributes.containsKey(ATTR_ATTRICON_Y)) {
                // The same ordering rule applies to Y: the shared value is handled first and then
                // overwrites all four per-state Y fields.
                iconY = Integer.parseInt((String) trimedAttributes.get(ATTR_ATTRICON_Y));
                noneIconY = iconY;
                inverseIconY = iconY;
                grayIconY = iconY;
                invGrayIconY = iconY;
                trimedAttributes.remove(ATTR_ATTRICON_Y);
            }
            // Whether any icon is set.
            boolean noneAttach = false;
            if (trimedAttributes.containsKey(ATTR_ATTRICON)) {
                noneAttach = true;
                if (attributeIcon == null) {
                    attributeIcon = getUIPartsAttributeIcon();
                }
                UIPartsBMPIcon icon = new UIPartsBMPIcon((String)trimedAttributes.get(ATTR_ATTRICON));
                // The shared icon uses iconX and iconY. These stay 0 unless ATTR_ATTRICON_X or
                // ATTR_ATTRICON_Y was given in this call or an earlier one.
                icon.setX(iconX);
                icon.setY(iconY);
                attributeIcon.setIcon(icon);
                trimedAttributes.remove(ATTR_ATTRICON);
            }
            // X coordinate of ATTR_ATTRICON_NONE status.
            if (trimedAttributes.containsKey(ATTR_ATTRICON_NONE_X)) {
                // A per-state coordinate takes effect only for an icon set in this call or a later
                // one. An icon that was already placed is not moved.
                noneIconX = Integer.parseInt((String) trimedAttributes.get(ATTR_ATTRICON_NONE_X));
                trimedAttributes.remove(ATTR_ATTRICON_NONE_X);
            }
            // Y coordinate of ATTR_ATTRICON_NONE status.
            if (trimedAttributes.containsKey(ATTR_ATTRICON_NONE_Y)) {
                noneIconY = Integer.parseInt((String) trimedAttributes.get(ATTR_ATTRICON_NONE_Y));
                trimedAttributes.remove(ATTR_ATTRICON_NONE_Y);
            }
            // Picutre of ATTR_ATTRICON_NONE status.
            if (trimedAttributes.containsKey(ATTR_ATTRICON_NONE)) {
                noneAttach = true;
                if (attributeIcon == null) {
                    attributeIcon = getUIPartsAttributeIcon();
                }
                UIPartsBMPIcon icon = new UIPartsBMPIcon((String)trimedAttributes.get(ATTR_ATTRICON_NONE));
                icon.setX(noneIconX);
                icon.setY(noneIconY);
                attributeIcon.setIcon(UIPartsAttributeType.NONE, icon);
                trimedAttributes.remove(ATTR_ATTRICON_NONE);
            }
            // X coordinate of ATTR_ATTRICON_INVERSE status.
            if (trimedAttributes.containsKey(ATTR_ATTRICON_INVERSE_X)) {
                inverseIconX = Integer.parseInt((String) trimedAttributes.get(ATTR_ATTRICON_INVERSE_X));
                trimedAttributes.remove(ATTR_ATTRICON_INVERSE_X);
            }
            // Y coordinate of ATTR_ATTRICON_INVERSE status.
            if (trimedAttributes.containsKey(ATTR_ATTRICON_INVERSE_Y)) {
                inverseIconY = Integer.parseInt((String) trimedAttributes.get(ATTR_ATTRICON_INVERSE_Y));
                trimedAttributes.remove(ATTR_ATTRICON_INVERSE_Y);
            }
            // Picutre of ATTR_ATTRICON_INVERSE status.
            if (trimedAttributes.containsKey(ATTR_ATTRICON_INVERSE)) {
                noneAttach = true;
                if (attributeIcon == null) {
                    attributeIcon = getUIPartsAttributeIcon();
                }
                UIPartsBMPIcon icon = new UIPartsBMPIcon((String)trimedAttributes.get(ATTR_ATTRICON_INVERSE));
                icon.setX(inverseIconX);
                icon.setY(inverseIconY);
                attributeIcon.setIcon(UIPartsAttributeType.INVERSE, icon);
                trimedAttributes.remove(ATTR_ATTRICON_INVERSE);
            }
            // X coordinate of ATTR_ATTRICON_GRAY status.
            if (trimedAttributes.containsKey(ATTR_ATTRICON_GRAY_X)) {
                grayIconX = Integer.parseInt((String) trimedAttributes.get(ATTR_ATTRICON_GRAY_X));
                trimedAttributes.remove(ATTR_ATTRICON_GRAY_X);
            }
            // Y coordinate of ATTR_ATTRICON_GRAY status.
            if (trimedAttributes.containsKey(ATTR_ATTRICON_GRAY_Y)) {
                grayIconY = Integer.parseInt((String) trimedAttributes.get(ATTR_ATTRICON_GRAY_Y));
                trimedAttributes.remove(ATTR_ATTRICON_GRAY_Y);
            }
            // Picutre of ATTR_ATTRICON_GRAY status.
            if (trimedAttributes.containsKey(ATTR_ATTRICON_GRAY)) {
                noneAttach = true;
                if (attributeIcon == null) {
                    attributeIcon = getUIPartsAttributeIcon();
                }
                UIPartsBMPIcon icon = new UIPartsBMPIcon((String)trimedAttributes.get(ATTR_ATTRICON_GRAY));
                icon.setX(grayIconX);
                icon.setY(grayIconY);
                attributeIcon.setIcon(UIPartsAttributeType.GRAY, icon);
                trimedAttributes.remove(ATTR_ATTRICON_GRAY);
            }
            // X coordinate of ATTR_ATTRICON_INV_GRAY status.
            if (trimedAttributes.containsKey(ATTR_ATTRICON_INV_GRAY_X)) {
                invGrayIconX = Integer.parseInt((String) trimedAttributes.get(ATTR_ATTRICON_INV_GRAY_X));
                trimedAttributes.remove(ATTR_ATTRICON_INV_GRAY_X);
            }
            // Y coordinate of ATTR_ATTRICON_INV_GRAY status.
            if (trimedAttributes.containsKey(ATTR_ATTRICON_INV_GRAY_Y)) {
                invGrayIconY = Integer.parseInt((String) trimedAttributes.get(ATTR_ATTRICON_INV_GRAY_Y));
                trimedAttributes.remove(ATTR_ATTRICON_INV_GRAY_Y);
            }
            // Picutre of ATTR_ATTRICON_INV_GRAY status.
            if (trimedAttributes.containsKey(ATTR_ATTRICON_INV_GRAY)) {
                noneAttach = true;
                if (attributeIcon == null) {
                    attributeIcon = getUIPartsAttributeIcon();
                }
                UIPartsBMPIcon icon = new UIPartsBMPIcon((String)trimedAttributes.get(ATTR_ATTRICON_INV_GRAY));
                icon.setX(invGrayIconX);
                icon.setY(invGrayIconY);
                attributeIcon.setIcon(UIPartsAttributeType.INV_GRAY, icon);
                trimedAttributes.remove(ATTR_ATTRICON_INV_GRAY);
            }
            // Whether attachment is set or not.
            if (noneAttach) {
                // If no icon key was present, the button's icon set is left untouched, even when
                // only coordinates changed.
                setUIPartsAttributeIcon(attributeIcon);
            }
        } catch (ImageIconAppendException e) { // The icon could not be appended.
            // If appending an icon fails, icons set before the failure stay in attributeIcon, but
            // setUIPartsAttributeIcon is skipped. The unprocessed icon keys remain in the map and
            // are passed to the superclass.
            e.printStackTrace();
        }

        // Set the rectangle only when all four values are given.
        if (trimedAttributes.containsKey(ATTR_RECT_X) &&
            trimedAttributes.containsKey(ATTR_RECT_Y) &&
            trimedAttributes.containsKey(ATTR_RECT_W) &&
            trimedAttributes.containsKey(ATTR_RECT_H) ) {
            int rectX;
            int rectY;
            int rectW;
            int rectH;
            try {
                rectX = Integer.parseInt((String) trimedAttributes.get(ATTR_RECT_X));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_RECT_X is wrong.");
            }
            try {
                rectY = Integer.parseInt((String) trimedAttributes.get(ATTR_RECT_Y));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_RECT_Y is wrong.");
            }
            try {
                rectW = Integer.parseInt((String) trimedAttributes.get(ATTR_RECT_W));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_RECT_W is wrong.");
            }
            try {
                rectH = Integer.parseInt((String) trimedAttributes.get(ATTR_RECT_H));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_RECT_H is wrong.");
            }
            // setRect also gives the label its default rectangle, but only if no label rectangle
            // exists yet.
            setRect(new Rect(rectX, rectY, rectW, rectH));
            trimedAttributes.remove(ATTR_RECT_X);
            trimedAttributes.remove(ATTR_RECT_Y);
            trimedAttributes.remove(ATTR_RECT_W);
            trimedAttributes.remove(ATTR_RECT_H);
        }
        // Attribute of the rectangle of label.
        if (trimedAttributes.containsKey(ATTR_LABEL_RECT_X) ||
            trimedAttributes.containsKey(ATTR_LABEL_RECT_Y) ||
            trimedAttributes.containsKey(ATTR_LABEL_RECT_W) ||
            trimedAttributes.containsKey(ATTR_LABEL_RECT_H) ) {
            // Any single label key is enough here. X and Y fall back to the margins, and W and H
            // fall back to the space left after the position and one margin.
            int rectX = labelMarginX;
            int rectY = labelMarginY;
            if (trimedAttributes.containsKey(ATTR_LABEL_RECT_X)) {
                try {
                    rectX = Integer.parseInt((String) trimedAttributes.get(ATTR_LABEL_RECT_X));
                } catch (NumberFormatException e) {
                    throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_LABEL_RECT_X is wrong.");
                }
                trimedAttributes.remove(ATTR_LABEL_RECT_X);
            }
            if (trimedAttributes.containsKey(ATTR_LABEL_RECT_Y)) {
                try {
                    rectY = Integer.parseInt((String) trimedAttributes.get(ATTR_LABEL_RECT_Y));
                } catch (NumberFormatException e) {
                    throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_LABEL_RECT_Y is wrong.");
                }
                trimedAttributes.remove(ATTR_LABEL_RECT_Y);
            }
            // Default size depends on the label position.
            int rectW = getRect().getWidth() - rectX - labelMarginX;
            int rectH = getRect().getHeight() - rectY - labelMarginY;
            if (trimedAttributes.containsKey(ATTR_LABEL_RECT_W)) {
                try {
                    rectW = Integer.parseInt((String) trimedAttributes.get(ATTR_LABEL_RECT_W));
                } catch (NumberFormatException e) {
                    throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_LABEL_RECT_W is wrong.");
                }
                trimedAttributes.remove(ATTR_LABEL_RECT_W);
            }
            if (trimedAttributes.containsKey(ATTR_LABEL_RECT_H)) {
                try {
                    rectH = Integer.parseInt((String) trimedAttributes.get(ATTR_LABEL_RECT_H));
                } catch (NumberFormatException e) {
                    throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_LABEL_RECT_H is wrong.");
                }
                trimedAttributes.remove(ATTR_LABEL_RECT_H);
            }
            // A result that is zero or negative is not rejected here and is passed to the label as
            // it is.
            setLabelRect(new Rect(rectX, rectY, rectW, rectH));
        }
        // Set figure.
        if (trimedAttributes.containsKey(ATTR_SHAPE)) {
            // The shape string is forwarded to the button only; the label has no shape.
            setShapeString((String) trimedAttributes.get(ATTR_SHAPE));
            trimedAttributes.remove(ATTR_SHAPE);
        }
        // Char string of button.
        if (trimedAttributes.containsKey(ATTR_TEXT)) {
            setTitle((String) trimedAttributes.get(ATTR_TEXT));
            trimedAttributes.remove(ATTR_TEXT);
        }

        // Setting of select.
        if (trimedAttributes.containsKey(ATTR_SELECTED)) {
            // setSelected also resets the display type of both parts from the selection and the
            // enabled state. That replaces any display type set before it.
            setSelected(Boolean.valueOf((String) trimedAttributes.get(ATTR_SELECTED)).booleanValue());
            trimedAttributes.remove(ATTR_SELECTED);
        }
        // Alignment setting.
        if (trimedAttributes.containsKey(ATTR_ALIGNMENT)) {
            setAlignment((String) trimedAttributes.get(ATTR_ALIGNMENT));
            trimedAttributes.remove(ATTR_ALIGNMENT);
        }
        // Toggle type setting.
        if (trimedAttributes.containsKey(ATTR_TOGGLE_TYPE)) {
            // This key stays in the map, so the superclass receives it as well.
            String toggleType = (String) trimedAttributes.get(ATTR_TOGGLE_TYPE);
            button.setToggleTypeByName(toggleType);
        }
        // Call the original method.
        super.setAttributes(trimedAttributes);
    }

    /**
     * Acquire attribute for this object.
     * @param attribute Attribute type
     * @return Values of each attribute for this parts
     */
    public String getAttribute(String attribute) {
        if (attribute.equals(ATTR_INVARIABLE_SHAPE)) {
            return String.valueOf(isInvariableShape());
        }
        if (attribute.equals(ATTR_SELECTED)) {
            return String.valueOf(isSelected());
        }
        if (attribute.equals(ATTR_TEXT)) {
            return getTitle();
        }
        if (attribute.equals(ATTR_DISPLAY_TEXT)) {
            return getDispText();
        }
        if (attribute.equals(ATTR_ATTRCOLOR_BG)) {
            // The shared BG key and ATTR_ATTRCOLOR_BG_NONE both read the NONE state, so they
            // return the same string.
            return this.attributeColor.getColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.BG).getColorStr();
        }
        if (attribute.equals(ATTR_ATTRCOLOR_BG_GRAY)) {
            return this.attributeColor.getColor(UIPartsAttributeType.GRAY, UIPartsAttributeColor.UIPartsAttribute.BG).getColorStr();
        }
        if (attribute.equals(ATTR_ATTRCOLOR_BG_INV_GRAY)) {
            return this.attributeColor.getColor(UIPartsAttributeType.INV_GRAY, UIPartsAttributeColor.UIPartsAttribute.BG).getColorStr();
        }
        if (attribute.equals(ATTR_ATTRCOLOR_BG_INVERSE)) {
            return this.attributeColor.getColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.BG).getColorStr();
        }
        if (attribute.equals(ATTR_ATTRCOLOR_BG_NONE)) {
            return this.attributeColor.getColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.BG).getColorStr();
        }
        if (attribute.equals(ATTR_ATTRCOLOR_FG)) {
            return this.attributeColor.getColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.FG).getColorStr();
        }
        if (attribute.equals(ATTR_ATTRCOLOR_FG_GRAY)) {
            return this.attributeColor.getColor(UIPartsAttributeType.GRAY, UIPartsAttributeColor.UIPartsAttribute.FG).getColorStr();
        }
        if (attribute.equals(ATTR_ATTRCOLOR_FG_INV_GRAY)) {
            return this.attributeColor.getColor(UIPartsAttributeType.INV_GRAY, UIPartsAttributeColor.UIPartsAttribute.FG).getColorStr();
        }
        if (attribute.equals(ATTR_ATTRCOLOR_FG_INVERSE)) {
            return this.attributeColor.getColor(UIPartsAttributeType.INVERSE, UIPartsAttributeColor.UIPartsAttribute.FG).getColorStr();
        }
        if (attribute.equals(ATTR_ATTRCOLOR_FG_NONE)) {
            return this.attributeColor.getColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.FG).getColorStr();
        }
        // When no label rectangle has been set, the four label keys read as "0".
        if (attribute.equals(ATTR_LABEL_RECT_X)) {
            return String.valueOf(getLabelRect().getX());
        }
        if (attribute.equals(ATTR_LABEL_RECT_Y)) {
            return String.valueOf(getLabelRect().getY());
        }
        if (attribute.equals(ATTR_LABEL_RECT_W)) {
            return String.valueOf(getLabelRect().getWidth());
        }
        if (attribute.equals(ATTR_LABEL_RECT_H)) {
            return String.valueOf(getLabelRect().getHeight());
        }
        if (attribute.equals(ATTR_SHAPE)) {
            return getShapeString();
        }
        if (attribute.equals(ATTR_ALIGNMENT)) {
            return getAlignment();
        }
        if (attribute.equals(ATTR_TOGGLE_TYPE)) {
            // A toggle type matching none of the four constants is looked up in the superclass
            // instead.
            if (getToggleType() == TOGGLE_NONE) {
                return TOGGLE_TYPE_NONE;
            } else if (getToggleType() == TOGGLE_RADIO) {
                return TOGGLE_TYPE_RADIO;
            } else if (getToggleType() == TOGGLE_CHECKBOX) {
                return TOGGLE_TYPE_CHECKBOX;
            } else if (getToggleType() == TOGGLE_WINK) {
                return TOGGLE_TYPE_WINK;
            }
        }

        return super.getAttribute(attribute);
    }

    /**
     * Nonexistence method.
     */
    public void setChildAttribute(String childName, Map attribute) {
    }
    /**
     * Nonexistence method.
     */
    public Object getChildAttribute(String childName, String attribute) {
        return null;
    }
    /**
     * Nonexistence method.
     */
    public String stringTrimer(String opt) {
        return null;
    }
    /**
     * Nonexistence method.
     */
    public Object call(String methodName, Object parameters) {
        return null;
    }

    /**
     * Nonexistence method.
     */
    public void setBounds(int x, int y, int width, int height) {
    }

    /**
     * Set coordinate of Component.<br>
     * The button gets the full size at origin 0.<br>
     * If no label rectangle is set yet, the label is inset by the label margins.
     */
    public void setRect(Rect rect) {
        // Set coordinate of starting point of each label and button to 0.
        Rect subRect = new Rect(0, 0, rect.getWidth(), rect.getHeight());
        label.getTitle();
        super.setRect(rect);
        button.setRect(subRect);
        // The default label rectangle follows each resize until setLabelRect is called.
        if (!labelRectSet) {
            // Default label rectangle inset by the margins.
            labelRect = new Rect(subRect.getX() + labelMarginX,
                             subRect.getY() + labelMarginY,
                             subRect.getWidth() - (labelMarginX << 1),
                             subRect.getHeight() - (labelMarginY << 1));
            label.setRect(labelRect);
        }
    }

    /**
     * Set rectangular attribute of label text.<br>
     * @param labelRect coordinate of label.
     */
    public void setLabelRect(Rect labelRect) {
        // The rectangle is used by reference and is relative to this composite. No check against
        // the button size is made.
        labelRectSet = true;
        this.labelRect = labelRect;
        label.setRect(labelRect);
    }

    /**
     * Acquire coordinate of label.<br>
     * @return coordinate of label
     */
    public Rect getLabelRect() {
        // The zero rectangle is built fresh each time and is not stored, so labelRect stays null.
        if (labelRect == null) {
            // No label rectangle set yet.
            return new Rect(0, 0, 0, 0);
        }
        return labelRect;
    }

    /**
     * Obtain value of the disp mode of the label.<br>
     * @return dispMode
     */
    public int getDispMode() {
        return label.getDispMode();
    }
    /**
     * Set value of the disp mode of the label.<br>
     * @param dispMode disp mode
     */
    public void setDispMode(int dispMode) {
        label.setDispMode(dispMode);
    }
    /**
     * Obtain view mode of the label.<br>
     * @return viewMode
     */
    public int getViewMode() {
        return label.getViewMode();
    }
    /**
     * Set view mode of the label.<br>
     * @param viewMode view mode
     */
    public void setViewMode(int viewMode) {
        label.setViewMode(viewMode);
    }
    /**
     * Set character string displayed by the label.
     * @param dispText Character string which label shows while display
     */
    public void setDispText(String dispText) {
        label.setDispText(dispText);
    }
    /**
     * Acquire value currently of displayed char string or label.
     *
     * @return Value of displayed char string or label
     */
    public String getDispText() {
        return label.getDispText();
    }

    /**
     * Judge selective status.<br>
     *
     * @return <code>true</code>:selected,<code>false</code>:not selected
     */
    public boolean isSelected() {
        return button.isSelected();
    }

    /**
     * set selective status.<br>
     *
     * @param b <code>true</code>:selected、<code>false</code>:not selected
     */
    public void setSelected(boolean b) {
        this.button.setSelected(b);
        UIPartsAttributeType type = UIPartsAttributeType.NONE;
        // Selected maps to INVERSE, or INV_GRAY when disabled. Not selected maps to NONE, or GRAY
        // when disabled.
        if (b) {
            type = UIPartsAttributeType.INVERSE;
            if (!isEnabled()) {
                type = UIPartsAttributeType.INV_GRAY;
            }
        } else {
            type = UIPartsAttributeType.NONE;
            if (!isEnabled()) {
                type = UIPartsAttributeType.GRAY;
            }
        }
        setUIPartsAttributeType(type);
    }

    /**
     * Set the group listener of the button.
     *@param actionList listener
     */
    public void setGroupListener(UIPartsActionListener actionList) {
        button.setGroupListener(actionList);
    }

    /**
     * Obtain char string of ActionCommand.
     *@return String of ActionCommand
     */
    public String getActionCommand() {
        // The inner button must also be a panel Button for this cast to hold.
        return ((Button)button).getActionCommand();
    }

    /**
     * Set user defined object.
     * @param obj user defined object
     */
    public void setSubObject(Object obj) {
        button.setSubObject(obj);
    }

    /**
     * Get user defined object.
     * @return user defined object
     */
    public Object getSubObject() {
        return button.getSubObject();
    }

    /**
     * Obtain icon of the button.<br>
     *
     * @return icon (UIPartsBMPIcon)
     */
    public UIPartsBMPIcon getUIPartsImageIcon() {
        return button.getUIPartsImageIcon();
    }

    /**
     * Acquire icon for each display state of the button.<br>
     * @return attribute image Icon
     */
    public UIPartsAttributeIcon getUIPartsAttributeIcon() {
        return button.getUIPartsAttributeIcon();
    }

    /**
     * set attribute image Icon.<br>
     *<br>
     * @param attributeIcon attribute image Icon
     */
    public void setUIPartsAttributeIcon(UIPartsAttributeIcon attributeIcon) {
        button.setUIPartsAttributeIcon(attributeIcon);
    }

    /**
     * set image Icon.<br>
     *
     * @param icon image Icon
     */
    public void setUIPartsImageIcon(UIPartsBMPIcon icon) {
        button.setUIPartsImageIcon(icon);
    }

    /**
     * inverse the status. The current status can be get through isSelected();.
     */
    public void changeToggle() {
        // The toggle goes through setSelected, so the display type of the label and the button
        // follows the new state.
        setSelected(!isSelected());
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return label.getHorizontalAlignment();
    }

    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
        label.setHorizontalAlignment(horizontalAlignment);
    }

    public String getLabel() {
        // This always returns null. The text is read through getTitle.
        return null;
    }

    public Buzzer getBuzzer() {
        return button.getBuzzer();
    }

    public void setLabel(Text text) {
    }

    public boolean getWink() {
        return button.getWink();
    }

    public void setBuzzer(Buzzer buz) {
        button.setBuzzer(buz);
    }

    public void setLabel(String str) {
    }

    public void setWink(boolean mode) {
        button.setWink(mode);
    }

    public void addActionListener(ActionListener actionListener) {
        button.addActionListener(actionListener);
    }

    public void removeActionListener(ActionListener actionListener) {
        button.removeActionListener(actionListener);
    }

    public ActionListener[] getActionListeners() {
        return button.getActionListeners();
    }

    public UIPartsActionListener getActionListener(String str) {
        return button.getActionListener(str);
    }

    public String[] getActionKeys() {
        return button.getActionKeys();
    }

    public void setActionCommand(String str) {
        button.setActionCommand(str);
    }

    /**
     * Add KeyListener to UIPartsEditableButton.
     * Add KeyListener to label and button.
     * @param keyListener KeyListener
     */
    public void addKeyListener(KeyListener keyListener) {
        // The listener is registered on both parts, so it can receive key events from each of
        // them.
        button.addKeyListener(keyListener);
        label.addKeyListener(keyListener);
    }

    /**
     * Delete KeyListener to UIPartsEditableButton.
     * Delete KeyListener from label and button.
     * @param keyListener KeyListener
     */
    public void removeKeyListener(KeyListener keyListener) {
        button.removeKeyListener(keyListener);
        label.removeKeyListener(keyListener);
    }

    public KeyListener[] getKeyListeners() {
        // This always returns null, even after listeners have been added.
        return null;
    }

    /**
     * Set toggle type of UIPartsEditableButton.<br>
     * @param toggleType toggle type
     */
    public void setToggleType(int toggleType) {
        button.setToggleType(toggleType);
    }

    /**
     * Acquire toggle type.<br>
     * @return toggle type
     */
    public int getToggleType() {
        return button.getToggleType();
    }

    /**
     * Acquire state.<br>
     * Adds alignment and the BG/FG colors to the state of the superclass.
     *  @return map
     */
    public UIPartsState getUIPartsState() {
        UIPartsState s = super.getUIPartsState();
        // The state is built by the superclass and then extended with the alignment and the
        // state-less BG and FG colors.
        s.put(ATTR_ALIGNMENT, getAttribute(ATTR_ALIGNMENT));

        // Get each Color attribute.
        UIPartsColor bColor = attributeColor.getColor(UIPartsAttributeColor.UIPartsAttribute.BG);
        // The colors are stored under prefixed keys. setUIPartsState maps them back to the plain
        // attribute keys.
        if (bColor.getColorStr() != null) {
            s.put(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_BG, bColor.getColorStr());
        }
        bColor = attributeColor.getColor(UIPartsAttributeColor.UIPartsAttribute.FG);
        if (bColor.getColorStr() != null) {
            s.put(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_FG, bColor.getColorStr());
        }
        return s;
    }

    /**
     * Set invariable shape flag.
     * @param invariableShape
     */
    public void setInvariableShape(boolean invariableShape) {
        this.invariableShape = invariableShape;
        button.setInvariableShape(invariableShape);
    }

    /**
     * Get invariable shape flag.
     * @return true:inner shape is invariable, false:not invariable
     */
    public boolean isInvariableShape() {
        return invariableShape;
    }

    /**
     * Suspend or resume repaint for the group.
     *
     * @param isSuspend true: suspend repaint, false: resume repaint
     */
    public void setGroupRepaint(boolean isSuspend) {
        button.setGroupRepaint(isSuspend);
    }

    /**
     * Restore state.
     * Prefixed BG/FG color keys are mapped back to their attribute keys.
     *
     * @param s state
     */
    public void setUIPartsState(UIPartsState s) {

        // The caller's state object is changed in place: each prefixed color key is renamed to its
        // plain key before the superclass restores the state.
        if (s.containsKey(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_BG)) {
            s.put(ATTR_ATTRCOLOR_BG, s.get(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_BG));
            s.remove(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_BG);
        }

        if (s.containsKey(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_FG)) {
            s.put(ATTR_ATTRCOLOR_FG, s.get(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_FG));
            s.remove(AttributesConstant.PARTS_STATE_PREFIX + ATTR_ATTRCOLOR_FG);
        }

        // Set parameter.
        super.setUIPartsState(s);

    }
}
