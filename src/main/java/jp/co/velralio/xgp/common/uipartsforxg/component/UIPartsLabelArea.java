package jp.co.velralio.xgp.common.uipartsforxg.component;

import jp.co.velralio.dsdk.panel.BlinkSettings;
import jp.co.velralio.dsdk.panel.HorizontalAlignment;
import jp.co.velralio.dsdk.panel.Text;
import jp.co.velralio.dsdk.panel.VerticalAlignment;
import jp.co.velralio.xgp.common.uipartsforxg.Point;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeType;

/**
 * Multi-line label contract. Lines are kept as a list that can be indexed, added to and removed
 * from, and at most LINE_MAX lines are meant to be shown.
 */
public interface UIPartsLabelArea extends InternalComponentList, UIPartsDsdkComponent {

    /** 表示できる行数の最大値 */
    public static final int LINE_MAX = 20;

    /**
     * 絶対値のPointクラスを返す。
     */
    public Point getAbsPoint();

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
     * DispModeを返す。
     */
    public int getDispMode();

    /**
     * ViewModeを返す。
     */
    public int getViewMode();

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
     * Disp Modeを設定する。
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
     * {@inheritDoc}
     */
    public void setTitle(String title);

    /**
     * タイトルを追加する。
     * 
     * @param title
     *            追加するタイトル
     */
    public void addTitle(String[] title);

    /**
     * 表示する文字列を追加する。
     * 
     * @param aDispstr
     *            追加する文字列
     */
    public void addDispText(String[] aDispstr);

    /**
     * ViewModeを設定する。
     * 
     * @param mode
     *            設定するView Mode
     */
    public void setViewMode(int mode);

    /**
     * タイトル文字列の配列を返す。
     */
    public String[] getStringTitle();

    /**
     * タイトル文字列を返す。
     */
    public String getTitle();

    /**
     * 表示する文字列を返す。
     */
    public String getDispText();

    /**
     * 表示する文字列の配列を返す。
     */
    public String[] getStringDispText();

    /**
     * タイトルを削除する。
     * 
     * @param index
     */
    public void removeTitle(int index);

    /**
     * 文字列のサイズを調節する。
     */
    public String stringTrimer(String srcString);

    /**
     * テキストを追加する。<BR>
     * 表示部品にテキストを追加する。<BR>
     * 
     * @param text
     *            追加するテキスト。
     */
    public void addText(Text text);

    /**
     * テキストを複数追加する。<BR>
     * 表示部品にテキストを追加する。<BR>
     * 
     * @param text
     *            追加するテキスト。
     */
    public void addText(Text[] text);

    /**
     * テキストを追加する。<BR>
     * 表示部品にテキストを追加する。<BR>
     * テキストをスペース区切りで入力する事で自動で改行する。<BR>
     * 
     * @param text
     *            追加するテキスト。
     */
    public void addText(String text);

    /**
     * テキストを複数追加する。<BR>
     * 表示部品にテキストを追加する。<BR>
     * テキストをスペース区切りで入力する事で自動で改行する。<BR>
     * 
     * @param text
     *            追加するテキスト。
     */
    public void addText(String[] text);

    /**
     * テキストを取得する。<BR>
     * テキストクラスで取得される。<BR>
     * 
     * @return Text[]
     */
    public Text[] getTextList();

    /**
     * テキストを取得する。<BR>
     * 文字列の配列(実際に表示されている文字)で取得される。<BR>
     * 
     * @return String
     */
    public String[] getStringList();

    /**
     * テキストを指定して取得する。<BR>
     * 指定のListIndexの表示されている文字列を取得する。<BR>
     * 
     * @param listIndex
     *            取得するList番号
     * @return String
     */
    public String getText(int listIndex);

    /**
     * リストの行数を取得する。
     * 
     * @return リストの行数
     */
    public int getRows();

    /**
     * テキストを削除する。<BR>
     * 入力されたテキストに一致するテキストを削除する。<BR>
     * 
     * @param text
     *            削除するテキスト
     */
    public void removeText(Text text);

    /**
     * テキストを削除する。<BR>
     * 入力されたテキストに一致するテキストを削除する。<BR>
     * 
     * @param text
     *            削除するテキスト
     */
    public void removeText(String text);

    /**
     * テキストを削除する。<BR>
     * 入力されたIndexの行を削除する。<BR>
     * 
     * @param listIndex
     *            削除するLIST番号
     */
    public void removeText(int listIndex);

    /**
     * テキストを指定して追加する。<BR>
     * 入力されたIndexの行にテキストを追加する。<BR>
     * テキストはテキストクラスで追加される <BR>
     * 
     * @param text
     *            追加するテキスト
     * @param listIndex
     *            追加するIndex
     */
    public void setText(Text text, int listIndex);

    /**
     * テキストを指定して追加する。<BR>
     * 入力されたIndexの行にテキストを追加する。<BR>
     * 文字列でテキストを追加する。<BR>
     * 
     * @param text
     *            追加するテキスト
     * @param listIndex
     *            追加するIndex
     */
    public void setText(String text, int listIndex);

    /**
     * Border decoration drawn around the lines. It takes one of the UIPartsDecoration constants
     * NONE, SQUARE or UNDERLINED.
     */
    UIPartsDecoration getUIPartsBox();

    void setUIPartsBox(UIPartsDecoration uipartsBox);

    VerticalAlignment getVerticalAlignment();

    void setVerticalAlignment(VerticalAlignment aVerticalAlignment);

    /**
     * Number of lines currently shown. This is separate from getRows, which counts the stored
     * lines.
     */
    int getDisplayedLines();

    void setDisplayedLines(int aDisplayedLines);

    BlinkSettings getBlinkSettings();

    void setBlinkSettings(BlinkSettings aBlinkSettings);

    /**
     * プロパティtitleを設定する。<br>
     * タイトルを設定する。
     * 
     * @param titles
     */
    public void setTitle(String[] titles);

    /**
     * Title at the given index, matching the array passed to setTitle(String[]).
     */
    public String getTitle(int index);

    /**
     * Indicate the presence and size of the border.
     */
    static final class UIPartsDecoration {

        /**
         * No box.
         */
        public static final UIPartsDecoration NONE = new UIPartsDecoration();

        /**
         * Draw a small square to contain each line of text.
         */
        public static final UIPartsDecoration SQUARE = new UIPartsDecoration();

        /**
         * Draw a line under each line of text.
         */
        public static final UIPartsDecoration UNDERLINED = new UIPartsDecoration();

        /**
         * Private constructor to avoid instantiation.
         * 
         * @see #NONE
         * @see #SQUARE
         * @see #UNDERLINED
         */
        private UIPartsDecoration() {
        }
    }
}
