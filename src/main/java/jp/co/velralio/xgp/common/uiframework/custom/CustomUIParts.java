package jp.co.velralio.xgp.common.uiframework.custom;

import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.builders.ScreenContext;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;

import org.kxml2.kdom.Element;

/**
 * カスタムUIパーツ共通インターフェースです。
 */
public interface CustomUIParts extends UIParts {

    /**
     * カスタムUIパーツを初期化して設定します。
     * @param context 画面コンテキスト
     * @throws UIFrameworkException 初期化失敗時例外
     */
    public void initialize(ScreenContext context) throws UIFrameworkException;

    /**
     * カスタムUIパーツに条件値を設定します。
     * @param conditionValues 条件値の格納リスト
     */
    public void setValues(List conditionValues);

    /**
     * カスタムUIパーツに条件値を設定します。
     * @param conditionValues 条件値を表す文字列
     * @param isSetDefaultValue 条件値の格納リスト
     */
    public void setValues(String conditionValues, List isSetDefaultValue);

    /**
     * カスタムUIパーツから条件値を取得します。
     * @param type 結果タイプ
     * @return 条件値のアイテム列挙
     */
    public ItemEnumeration getValues(String type);

    /**
     * カスタムUIパーツから選択一覧値を取得します。
     * @return 選択一覧値のアイテム列挙
     */
    public ItemEnumeration getValues();

    /**
     * カスタムUIパーツに対してリスナーを設定します。<br>
     * リスナーをイベントと対応するIDで登録します。
     * @param id イベントに対応するID
     * @param actionListener カスタムUIパーツに指定したイベントを監視するリスナー
     */
    public void setActionListener(String id, UIPartsActionListener actionListener);

    /**
     * カスタムUIパーツに設定したリスナーを取得します。<br>
     * イベントに対応するIDでリスナーを取得します。
     * @param id イベントに対応するID
     */
    public UIPartsActionListener getActionListener(String id);

    /**
     * カスタムUIパーツに拡張部品で指定するデータを設定します。
     * @param element 拡張部品データ
     * @throws UIFrameworkException 拡張部品データ設定失敗時の例外
     */
    public void setExtensionData(Element element) throws UIFrameworkException;

    /**
     * カスタムUIパーツに設定項目が入力必須であるかを取得します。
     * @return 入力必須であるかを表すboolean型フラグ
     */
    public boolean isRequiredInput();

    /**
     * カスタムUIパーツの結果データを指定されたMapに設定します。
     * @param paramsMap 結果の設定先となるMap
     * @throws UIFrameworkException 設定失敗時例外
     */
    public void setResult(Map paramsMap) throws UIFrameworkException;
}
