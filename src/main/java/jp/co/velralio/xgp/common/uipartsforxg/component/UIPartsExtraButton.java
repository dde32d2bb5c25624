package jp.co.velralio.xgp.common.uipartsforxg.component;

import jp.co.velralio.dsdk.panel.Text;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeIcon;

/**
 * タイトル、ラベル、アイコンを表示可能なボタン
 * 
 * このインターフェースを継承、実装するトリガもしくはチェックボタンは、 テキストラベル、アイコンが追加できます。
 * 
 * @see UIPartsButton
 * @see jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeIcon
 */
public interface UIPartsExtraButton extends UIPartsButton {
    /**
     * Upper bound on the number of icons a button of this type holds; with a value of 1, a single
     * icon slot is the most that callers can rely on.
     */
    public static final int ICON_MAX = 1;
    /**
     * Cap on text lines and title columns. Because Button-type components cannot handle more than
     * one label, the label and title methods use this value to stop an endless loop, and exceeding
     * it is rejected with an IllegalArgumentException.
     */
    public static final int LINE_MAX = 20;

    /**
     * タイトルを追加します。
     * @param title タイトル文字列群。{@code null},{@code ""}の場合何もしない
     * @see #removeTitle(int)
     * @see #getStringTitle()
     * @throws IllegalArgumentException 引数が{@code null}
     */
    void addTitle(String[] title);

    /**
     * 表示文字列を追加します。<br>
     * @param dispText 文字列群
     * @throws IllegalArgumentException 引数が{@code null}
     * @see #removeText(jp.co.velralio.dsdk.panel.Text)
     * @see #getTextList()
     */
    void addDispText(String[] dispText);

    /**
     * タイトル文字列群を取得します。
     * @return タイトル文字列群
     * @see #addTitle(String[])
     */
    String[] getStringTitle();

    /**
     * 表示文字列を取得します。<br>
     * @return 文字列群
     * @see #addLabel(String[])
     * @see #getTextList()
     */
    String[] getStringDispText();

    /**
     * タイトルを削除します。<br>
     * 
     * 指定した文字配列をタイトルとして持つ文字配列図形の
     * 保持を解除します。該当しない場合何もしません。
     * 
     * @param index 最上位0
     * @see #addTitle(String[])
     * @throws IndexOutOfBoundsException カラムの最大数を超えるインデックスが指定された場合
     */
    void removeTitle(int index);

    /**
     * 表示文字列を追加します。<br>
     * 
     * シナリオで使用される事は無いメソッドですが、
     * Button系コンポーネントはラベルが2つ以上扱えないため、
     * {@link #LINE_MAX}で無限ループするのを防ぎます。
     * @return 追加した行数
     * @param str 文字列
     * @throws IllegalArgumentException 引数が不正な場合
     * <ul>
     * <li>{@code null}</li>
     * <li>空文字の場合</li>
     * <li>コンストラクタ時に{@link #LINE_MAX}を超えた場合</li>
     * <li>同名の文字列変数が存在する場合</li>
     * </ul>
     * @see #removeText(jp.co.velralio.dsdk.panel.Text)
     * @see #getTextList()
     */
    int addLabel(String str);

    /**
     * 表示文字列を追加します。<br>
     * 
     * シナリオで使用される事は無いメソッドですが、
     * Button系コンポーネントはラベルが2つ以上扱えないため、
     * {@link #LINE_MAX}で無限ループするのを防ぎます。
     * @param index インデックス
     * @param str 文字列
     * @throws IllegalArgumentException 引数が不正な場合
     * <ul>
     * <li>{@code null}</li>
     * <li>空文字の場合</li>
     * <li>コンストラクタ時に{@link #LINE_MAX}を超えた場合</li>
     * <li>同名の文字列変数が存在する場合</li>
     * </ul>
     * @see #removeText(jp.co.velralio.dsdk.panel.Text)
     * @see #getTextList()
     */
    void addLabel(int index, String str);

    /**
     * 表示可能な文字列を追加します。<br>
     * @param text 文字列
     * @return 追加した行数
     * @throws IllegalArgumentException 引数が{@code null}
     * @see #removeText(jp.co.velralio.dsdk.panel.Text)
     * @see #getTextList()
     */
    int addLabel(Text text);

    /**
     * 表示可能な文字列を追加します。<br>
     * @param index インデックス
     * @param text 文字列
     * @throws IllegalArgumentException 引数が{@code null}または既に同IDが存在する場合
     * @see #removeText(jp.co.velralio.dsdk.panel.Text)
     * @see #getTextList()
     */
    void addLabel(int index, Text text);

    /**
     * 表示可能な文字列群を追加します。<br>
     * @param str 文字列群
     * @throws IllegalArgumentException 引数が{@code null}か、既に同IDが存在する場合
     * @see #removeText(jp.co.velralio.dsdk.panel.Text)
     * @see #getTextList()
     */
    void addLabel(String[] str);

    /**
     * 表示可能な文字列群を追加します。<br>
     * @param text 文字列群
     * @throws IllegalArgumentException 引数が{@code null}か、既に同IDが存在する場合
     * @see #removeText(jp.co.velralio.dsdk.panel.Text)
     * @see #getTextList()
     */
    void addLabel(Text[] text);

    /**
     * 文字列群を取得します。<br>
     * @return 文字列群
     * @see #addLabel(String[])
     * @see #getTextList()
     */
    String[] getStringList();

    /**
     * 指定行の文字列を取得します。<br>
     * @param index 取得したい行のインデックス
     * @return 文字列群
     */
    String getLabel(int index);

    /**
     * 表示文字列を取得します。<br>
     * @return 文字列群
     * @see #addLabel(String[])
     */
    Text[] getTextList();

    /**
     * 表示文字列を削除します。<br>
     * @param index インデックス。最上位0
     * @see #removeText(jp.co.velralio.dsdk.panel.Text)
     * @see #addLabel(jp.co.velralio.dsdk.panel.Text)
     * @see #getTextList()
     * @throws IllegalArgumentException 指定インデックスが表示文字列数を超えた場合
     */
    void removeLabel(int index);

    /**
     * 表示文字列を削除します。<br>
     * @param text 文字列
     * @see #addLabel(jp.co.velralio.dsdk.panel.Text)
     * @see #getTextList()
     * @throws IllegalArgumentException 引数が{@code null}か表示文字列に存在しない場合
     */
    void removeLabel(String text);

    /**
     * 表示文字列を削除します。<br>
     * @param text 表示文字列
     * @see #addLabel(jp.co.velralio.dsdk.panel.Text)
     * @see #getTextList()
     * @throws IllegalArgumentException 引数が{@code null}か表示文字列に存在しない場合
     */
    void removeText(Text text);

    /**
     * 既にある表示文字列を変更します。<br>
     * 
     * シナリオで使用される事は無いメソッドですが、
     * Button系コンポーネントはラベルが2つ以上扱えないため、
     * {@link #LINE_MAX}で無限ループするのを防ぎます。
     * @param str 表示文字列
     * @param index インデックス。最上位0
     * @see #addLabel(String[])
     * @see #getTextList()
     * @throws IllegalArgumentException 引数が{@code null}か空文字の場合
     * @throws IndexOutOfBoundsException 指定された行数が存在しない場合
     */
    void setLabel(String str, int index);

    /**
     * 既にある表示文字列を変更します。<br>
     * @param text 表示文字列
     * @param index インデックス。最上位0
     * @see #addLabel(jp.co.velralio.dsdk.panel.Text[])
     * @see #getTextList()
     * @throws IllegalArgumentException 引数が{@code null}
     * @throws IndexOutOfBoundsException 指定された行数が存在しない場合
     */
    void setLabel(Text text, int index);

    /**
     * 表示文字列を一行だけ削除して、表示文字列を追加します。<br>
     * 
     * {@link #addLabel(String[])}は下に付け加えるのに対して、
     * ﾃｷｽﾄ配置をセンタリングしてﾃｷｽﾄを一行だけ表示します。
     * @param str 表示文字列
     * @throws IllegalArgumentException 指定された文字列が{@code null}又は空文字である場合
     * @see #addLabel(java.lang.String)
     */
    void setLabel(String str);

    /**
     * 表示文字列を一行だけ削除して、表示文字列を追加します。<br>
     * @param text 表示文字列
     * @throws IllegalArgumentException 引数が{@code null}
     * @see #addLabel(jp.co.velralio.dsdk.panel.Text)
     */
    void setLabel(Text text);

    /**
     * 表示文字列を取得します。<br>
     * 
     * 1行だけのテキストを設定された場合のみ取得可能です。複数行設定されている場合はnullを返します。
     * @return 表示文字列
     * @see #setLabel(java.lang.String)
     * @see #addLabel(java.lang.String)
     * @see #getTextList()
     */
    String getLabel();

    /**
     * アイコンを削除する。<br>
     * @param icon アイコン
     * @see #addUIPartsAttributeIcon(jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeIcon)
     */
    void removeUIPartsAttributeIcon(UIPartsAttributeIcon icon);

    /**
     * アイコンを設定します。
     * @param icon アイコン
     * @param index インデックス。最上位0
     * @throws IndexOutOfBoundsException 指定されたインデックスが無い場合
     */
    void setIcon(UIPartsAttributeIcon icon, int index);

    /**
     * アイコンを追加します。<br>
     * @param icon アイコン
     * @return icon追加した場所。左から。
     * @see #removeUIPartsAttributeIcon(jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeIcon)
     * @throws IllegalArgumentException 引数が{@code null}
     */
    int addUIPartsAttributeIcon(UIPartsAttributeIcon icon);

    /**
     * タイトル文字カラムを設定します。
     * 
     * シナリオで使用される事は無いメソッドですが、
     * Button系コンポーネントはタイトルが2つ以上扱えないため、
     * {@link #LINE_MAX}で無限ループするのを防ぎます。
     * @param titles 追加タイトル
     * @see #addTitle(String[])
     * @throws IllegalArgumentException {@code titles}が{@code null}の場合
     */
    void setTitle(String[] titles);
}
