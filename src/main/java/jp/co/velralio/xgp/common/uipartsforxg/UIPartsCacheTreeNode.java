package jp.co.velralio.xgp.common.uipartsforxg;

import java.util.Enumeration;

/**
* UIPartsCacheTreeNodeのインターフェース
*
*/
public interface UIPartsCacheTreeNode extends UIParts {

    /**
     * ツリーに含まれる全てのノード数を取得する<br>
     *
     * @return ツリーに含まれる全てのノード数
     */
    public int getAllCount();

    /**
     * ツリーに含まれる全てのノード数を設定する<br>
     *
     * @param allCount ノード数
     */
    public void setAllCount(int allCount);

    /**
     * ラインナンバーを取得する<br>
     *
     * @return ラインナンバー
     */
    public int getLineNumber();

    /**
     * ラインナンバーを設定する<br>
     *
     * @param no ラインナンバー
     */
    public void setLineNumber(int no);

    /**
     * ノードに属する子ノードのラインナンバーを取得する<br>
     *
     * @return 子ノードのラインナンバーの配列
     */
    public int[] getCacheNodeLineNumberArray();

    /**
     * 指定のインデックスの位置にノードを追加する<br>
     * 渡されたノードは直接ノードに追加される
     *
     * @param index インデックス
     * @param childNode インデックスの位置に設定するノード
     */
    public void add(int index, UIPartsCacheTreeNode childNode);

    /**
     * ノードを追加する<br>
     * 渡されたノードは直接ノードに追加される
     *
     * @param childNode 追加するノード
     */
    public void add(UIPartsCacheTreeNode childNode);

    /**
     * ノード配下の全ての項目を追加する<br>
     * 渡されたノードは直接ノードに追加される。
     *
     * @param nodes 項目
     */
    public void addNodes(UIPartsCacheTreeNode[] nodes);

    /**
     * 指定したラインナンバーのノードを削除する
     *
     * @param lineNo ラインナンバー
     */
    public void remove(int lineNo);

    /**
     * ノードから項目を削除する。<br>
     * 渡されたノードは直接ノードから削除される。
     *
     * @param childNode 削除するノード
     */
    public void remove(UIPartsCacheTreeNode childNode);

    /**
     * ツリーノードの全ての項目を削除する。
     */
    public void removeAllChildren();

    /**
     * ツリーノードに属するノードの配下の項目数を取得する
     *
     * @return 項目数
     */
    public int getChildCount();

    /**
     * ツリータイトルを取得する<br>
     *
     * @return ツリータイトル
     */
    public String getTitle();

    /**
     * ツリータイトルを設定する
     *
     * @param title ツリータイトル
     */
    public void setTitle(String title);

    /**
     * ツリーノードに含まれている子ノードをEnumerationインタフェースで取得する<br>
     *
     * @return ノード(Enumeration)
     */
    public Enumeration getChildren();

    /**
     * ツリーノードの親ノードを取得する
     *
     * @return 親ノード
     */
    public UIPartsCacheTreeNode getParent();

    /**
     * ツリーノードの親ノードを設定する<br>
     *
     * @param parentNode 親ノード
     */
    public void setParent(UIPartsCacheTreeNode parentNode);

    /**
     * ツリーノードがRootノードか否かを取得する<br>
     *
     * @return RootノードならばTrue, そうでなければFalse
     */
    public boolean isRoot();

    /**
     * ノードのラインナンバーを指定して子ノードを取得する。
     *
     * @param lineNo ライン番号
     *
     * @return 子ノード
     */
    public UIPartsCacheTreeNode getChildAt(int lineNo);

    /**
     * ツリーノードのenabled属性を取得する
     *
     * @return enabled属性
     */
    public boolean isEnabled();

    /**
     * ツリーノードのenabled属性を設定する<br>
     *
     * @param e enabledに設定する値
     */
    public void setEnabled(boolean e);

    /**
     * ツリーノードが葉ノードかそうでないかを取得する
     *
     * @return 葉ノードならtrue そうでない場合false
     */
    public boolean isLeaf();

    /**
     * ツリーノードが葉ノードかそうでないかを設定する<br>
     *
     * @param l 葉ノードかそうでないか
     */
    public void setLeaf(boolean l);

    /**
     * ツリーノードがリスト中で選択状態か否かを設定する<br>
     *
     * @param s 選択状態
     */
    public void setSelected(boolean s);

    /**
     * ツリーノードがリスト中で選択状態か否かを取得する
     *
     * @return 選択状態
     */
    public boolean isSelected();

    /**
     * ツリーノードのボタン部分にリスナを登録する
     *
     * @param key キー
     * @param listener リスナ
     */
    public void setActionListener(String key, UIPartsActionListener listener);

    /**
     * ツリーノードのボタン部分のリスナを取得する
     *
     * @param key キー
     *
     * @return リスナ
     */
    public UIPartsActionListener getActionListener(String key);

    /**
     * 選択した対象についたvalue属性を設定する
     *
     * @param value value
     */
    public void setValue(String value);

    /**
     * ノードに含まれる項目のvalue属性を取得する
     *
     * @return value
     */
    public String getValue();

    /**
     * ボタン部分に登録されたリスナを削除する
     *
     * @param key キー
     */
    public void removeActionListener(String key);

}
