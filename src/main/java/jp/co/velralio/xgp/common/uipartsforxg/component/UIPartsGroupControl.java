package jp.co.velralio.xgp.common.uipartsforxg.component;

/**
 * グループ化したボタンを操作するためのインターフェース
 * 
 * 通常ボタンのグループ化された、ラジオボタンやタブは、 シナリオ上、1グループの{@link jp.co.velralio.dsdk.panel.Button}として扱う。
 * このクラスはシナリオ上のイベントトリガで渡される値を解析し、内部で装飾描画を行う。
 * 
 * また、シナリオからアクセス可能API(設定、取得処理)を提供する。
 *
 * @see UIPartsComponentList
 */
public interface UIPartsGroupControl extends UIPartsComponentList {
    
    /**
     * グループにボタンを追加する
     * @param btn 追加させたいボタン
     */
    void add(UIPartsButton btn);
    
    /**
     * 選択されたボタンの選択状態を解消する
     */
    void cancelSelected();
    
    /**
     * 追加されているボタンの配列を用意して返す
     * @return グループに追加されているボタンの配列
     */
    UIPartsButton[] getAllBtns();
    
    /**
     * 選択されているボタンを配列にまとめて返す
     * @return 選択されているボタンの配列
     */
    UIPartsButton[] getSelectedBtns();
    
    /**
     * グループからボタンを削除する
     * @param btn 削除したいボタン
     */
    void remove(UIPartsButton btn);
    
    /**
     * ボタンの選択状態を変更する。ラジオボタン等はひとつのみになる
     * 文字列として指定された値に文字列の値として一致するボタンを選択する
     * @param value 選択させたい値の文字列
     * @throws IllegalArgumentException 引数のvalueがnull、空文字列の場合、
     * もしくは存在しない値が指定された場合
     */
    void setSelected(String value);
    
    /**
     * 現在の選択状態のボタンを全て返す
     * @return 選択状態のボタンが持つ値の配列
     */
    String[] getSelected();
    
    /**
     * 複数のボタンを追加する
     * @param btns 追加させるボタンの配列
     */
    void addBtns(UIPartsButton[] btns);

    /**
     * 追加されている全てのボタンを削除する
     */
    void removeAllBtn();

    /**
     * 複数のボタンを選択状態にする
     * @param values 選択させたい値の配列
     */
    void setSelected(String[] values);

    /**
     * 現在の状態を元に描画をやり直す
     */
    void update();

    /**
     * 内部処理としてボタンを選択状態、非選択状態にするか
     * 
     * trueとしてセットされればこのクラスを継承するクラス内で
     * 自動的にその操作(タブ描画位置の変更など)をやってくれる。
     * 
     * しかし、外部からのイベントトリガを元に内部にある自動描画の処理を開始されたい場合があり得る。
     * その場合は対象となるクラスでこのメソッドがfalseを返す様にオーバーライドする。
     * 
     * @return 選択状態を内部で管理するならtrue、外部で描画管理をする場合はfalseを返す
     */
    boolean isInternalUse();
    
    /**
     * ボタンの選択状態、または、非選択状態にする
     * 
     * マルチステートボタン等の選択状態に応じて装飾効果を変える場合等に使用されることを想定している
     * 
     * また、グループの情報を使った描画をする場合、対象となるボタンの選択状態、非選択状態によって
     * 何らかの処理を挟む場合もあることを想定しているためpublicメソッドとして保持
     * 
     * @param selected 選択させたい値、もしくは選択解除したい値
     * @param isSelect 選択状態にするならtrue、非選択状態にするならfalse
     */
    void changeSelected(String selected, boolean isSelect);
}
