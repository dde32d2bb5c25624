/*
 * Contract for UIParts buttons, combining the component-list lifecycle with DSDK component access.
 * It covers selection state, displayed text and modes, shape string, color, icon and type
 * attribute objects, toggling, action listeners and commands, buzzer, alignment and a linked
 * sub-object. The action listeners in this package select or toggle the button returned by the
 * event source's getSubObject, then repaint it. They use ToggleAction.forceRepaint when the button
 * implements ToggleAction.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import jp.co.velralio.dsdk.panel.Buzzer;
import jp.co.velralio.dsdk.panel.HorizontalAlignment;
import jp.co.velralio.dsdk.panel.Text;
import jp.co.velralio.dsdk.panel.event.ActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.Point;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsBMPIcon;

/**
 * UIPartsButton is the interface for UIParts buttons.
 */

public interface UIPartsButton extends InternalComponentList, UIPartsDsdkComponent {

    /**
     * CheckBoxAction flips this state and RadioButtonAction only sets it to true, both through
     * setSelected.
     */
    boolean isSelected();

    void setSelected(boolean selected);

    void setDispText(String content);

    String getDispText();

    int getDispMode();

    void setDispMode(int mode);

    int getViewMode();

    void setViewMode(int mode);

    void setGroupListener(UIPartsActionListener listener);

    /**
     * CheckBoxAction and RadioButtonAction cast getSubObject's result to UIPartsButton. A button
     * that feeds those listeners must therefore hold a UIPartsButton here, often itself, or the
     * cast fails.
     */
    void setSubObject(Object object);

    Object getSubObject();

    /**
     * UIPartsArrowButton sets this in its constructor, so any later call replaces that shape.
     */
    void setShapeString(String shape);

    String getShapeString();

    UIPartsAttributeColor getUIPartsAttributeColor();

    UIPartsAttributeIcon getUIPartsAttributeIcon();

    UIPartsAttributeType getUIPartsAttributeType();

    UIPartsBMPIcon getUIPartsImageIcon();

    void setUIPartsAttributeColor(UIPartsAttributeColor partsAttributeColor);

    void setUIPartsAttributeIcon(UIPartsAttributeIcon partsAttributeIcon);

    void setUIPartsAttributeType(UIPartsAttributeType partsAttributeType);

    void setUIPartsImageIcon(UIPartsBMPIcon imageIcon);

    void changeToggle();

    Point getAbsPoint();

    String getTitle();

    void setTitle(String title);

    void setVisible(boolean visible);

    String stringTrimer(String content);

    Object call(String methodName, Object parameters);

    void setBounds(int x, int y, int width, int height);

    /*
     * 水平配置設定
     */
    HorizontalAlignment getHorizontalAlignment();

    void setHorizontalAlignment(HorizontalAlignment halign);

    /*
     * ブザー音
     */
    void setBuzzer(Buzzer buzzer);

    Buzzer getBuzzer();

    public String getLabel();

    public void setLabel(String value);

    public void setLabel(Text value);

    /*
     * ボタンアニメーション用
     */
    public boolean getWink();

    /*
     * ボタンアニメーション用
     */
    public void setWink(boolean wink);

    /*
     * アクションリスナ及びアクションコマンド
     */
    public void addActionListener(ActionListener listener);

    public void removeActionListener(ActionListener listener);

    public ActionListener[] getActionListeners();

    public String getActionCommand();

    public void setActionCommand(String actionCommand);

    /*
     * トグル
     */
    public void setToggleType(int type);

    public int getToggleType();

    /*
     * 形状を固定するかどうか
     */
    public void setInvariableShape(boolean flag);

    public boolean isInvariableShape();

    public void setGroupRepaint(boolean value);

}
