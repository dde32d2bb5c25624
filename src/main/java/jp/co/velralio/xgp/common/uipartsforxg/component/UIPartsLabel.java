package jp.co.velralio.xgp.common.uipartsforxg.component;

import jp.co.velralio.dsdk.panel.ColorDef;
import jp.co.velralio.dsdk.panel.HorizontalAlignment;
import jp.co.velralio.dsdk.panel.Text;
import jp.co.velralio.xgp.common.uipartsforxg.Point;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeType;

/**
 * Label contract layered over the panel SDK text component. Text can be given either as a String
 * or as a panel Text object, and both setText and setDispText offer each form.
 */
public interface UIPartsLabel extends InternalComponentList, UIPartsDsdkComponent {

    /**
     * {@inheritDoc}
     */
    public String getText();

    /**
     * {@inheritDoc}
     */
    public void setText(Text newText);

    /**
     * {@inheritDoc}
     */
    public void setText(String newText);

    /**
     * {@inheritDoc}
     */
    public HorizontalAlignment getHorizontalAlignment();

    /**
     * {@inheritDoc}
     */
    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment);

    /**
     * テキストの配置設定。
     *
     * @return テキストの配置設定。
     */
    public String getAlignment();

    /**
     * UIパーツ種類属性を設定する。
     *
     * @param uipartsAttributeType
     *            UIパーツ種類属性
     */
    public void setUIPartsAttributeType(UIPartsAttributeType uipartsAttributeType);

    /**
     * UIパーツ種類属性を取得する。
     *
     * @return UIパーツ種類属性
     */
    public UIPartsAttributeType getUIPartsAttributeType();

    /**
     * DispModeを返す。
     */
    public int getDispMode();

    /**
     * 表示するテキストを返す。
     */
    public String getDispText();

    /**
     * ViewModeを返す。
     */
    public int getViewMode();

    /**
     * 絶対値のPointクラスを返す。
     */
    public Point getAbsPoint();

    /**
     * テキストの配置設定。
     *
     * @param aStr
     *            テキストの配置設定。
     */
    public void setAlignment(String aStr);

    /**
     * {@inheritDoc}
     */
    public void setUIPartsAttributeColor(UIPartsAttributeColor uipartsAttributeColor);

    /**
     * {@inheritDoc}
     */
    public UIPartsAttributeColor getUIPartsAttributeColor();

    /**
     * DispModeを設定する。
     *
     * @param mode
     *            Disp Mode
     */
    public void setDispMode(int mode);

    /**
     * 表示するテキストを設定する。
     *
     * @param text
     *            表示するテキスト
     */
    public void setDispText(String text);

    /**
     * 表示するテキスト文字列を設定する。
     *
     * @param text
     *            表示するテキスト文字列
     */
    public void setDispText(Text text);

    /**
     * ViewModeを設定する。
     *
     * @param viewMode
     *            設定するView Mode
     */
    public void setViewMode(int viewMode);

    /**
     * {@inheritDoc}
     */
    public void setTitle(String title);

    /**
     * {@inheritDoc}
     */
    public void setTitle(Text title);

    /**
     * {@inheritDoc}
     */
    public String getTitle();

    /**
     * プロパティforegroundを設定する。
     *
     * @param foreground 文字の前景色
     */
    public void setForeground(ColorDef foreground);

    /**
     * プロパティbackgroundを設定する。
     *
     * @param background 文字の背景色
     */
    public void setBackground(ColorDef background);

    /**
     * プロパティforegroundを取得する。
     *
     * @return foreground カラー
     */
    public ColorDef getForeground();

    /**
     * プロパティbackgroundを取得する。
     *
     * @return background カラー
     */
    public ColorDef getBackground();
}
