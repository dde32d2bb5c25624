/*
 * Base for custom parts that are virtual windows: it gives no-op or null defaults for the value
 * and item methods of the custom part contract, and leaves initialization, listeners, extension
 * data, required-input checks and result output to subclasses. It keeps its own required flag:
 * setAttributes reads the flag from the attribute map before handing the map to the parent, and
 * getAttribute answers that key from the flag instead of the parent.
 */
package jp.co.velralio.xgp.common.uiframework.custom;

import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.builders.ScreenContext;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsVirtualWindow;

import org.kxml2.kdom.Element;

/**
 * カスタムUIパーツのウィンドウ共通クラスです。<br>
 */
public abstract class CustomUIPartsWindow extends UIPartsVirtualWindow implements CustomUIParts {

    /** 仮想ウィンドウ要素が入力必須かを表す */
    protected boolean required;

    /**
     * 何もしません。
     * @param conditionValues 条件値の格納リスト
     */
    public void setValues(List conditionValues) {
        // The default ignores condition values; subclasses that accept them override both
        // setValues overloads.
        return;
    }

    /**
     * 何もしません。
     * @param conditionValues 条件値を表す文字列
     * @param isSetDefaultValue 条件値の格納リスト
     */
    public void setValues(String conditionValues, List isSetDefaultValue) {
        return;
    }

    /**
     * 常にnullを返します。
     * @see jp.co.velralio.xgp.common.uiframework.custom.CustomUIParts#getValues(java.lang.String)
     */
    public ItemEnumeration getValues(String type) {
        // Both getValues overloads return null by default, so subclasses that produce values must
        // override them.
        return null;
    }

    /**
     * 常にnullを返します。
     * @see jp.co.velralio.xgp.common.uiframework.custom.CustomUIParts#getValues()
     */
    public ItemEnumeration getValues() {
        return null;
    }

    /**
     * 属性値を設定します。
     * @param attributes 属性を格納するハッシュマップ
     * @throws UIPartsException 属性値の設定に失敗した場合
     */
    public void setAttributes(Map attributes) throws UIPartsException {
        // The required attribute is read only when present, so a map without it keeps the earlier
        // value; Boolean.valueOf gives true only for the text true in any letter case, and false
        // otherwise, including for null.
        if (attributes.containsKey(CustomUIPartsConstants.REQUIRED)) {
            this.required = Boolean.valueOf((String) attributes.get(CustomUIPartsConstants.REQUIRED)).booleanValue();
        }
        // The whole map, required included, is still passed to the parent afterwards.
        super.setAttributes(attributes);
    }

    /**
     * 指定された属性名の属性値を返します。
     * @param key 属性名
     * @return 属性値を表す文字列
     */
    public String getAttribute(String key) {
        String attr = null;
        // The required key is answered from the field as true or false, so it reflects what
        // setAttributes read.
        if (CustomUIPartsConstants.REQUIRED.equals(key)) {
            attr = String.valueOf(this.required);
        } else {
            attr = super.getAttribute(key);
        }
        return attr;
    }

    /**
     * 何もしません。
     * @param valuesList 値のリスト
     */
    public void addValues(List valuesList) {
        return;
    }

    /**
     * The item setters default to no-ops and never throw, despite their declared exception.
     */
    public void setItems(List valuesList) throws UIFrameworkException {
        return;
    }

    public void addItems(List valuesList) throws UIFrameworkException {
        return;
    }

    /**
     * カスタムUIパーツの結果データを指定されたMapに設定します。
     * @param paramsMap 結果の設定先となるMap
     * @throws UIFrameworkException 設定失敗時例外
     */
    public abstract void setResult(Map paramsMap) throws UIFrameworkException;

    /**
     * カスタムUIパーツに設定項目が入力必須であるかを取得します。
     * @return 入力必須であるかを表すboolean型フラグ
     */
    public abstract boolean isRequiredInput();

    public abstract void setExtensionData(Element extensionData) throws UIFrameworkException;

    /**
     * 指定されたタイプに設定されているユーザリスナを取得します。
     * @param type イベントの種類を表す文字列
     * @return UIPartsActionListenerのインスタンス
     */
    public abstract UIPartsActionListener getActionListener(String type);

    /**
     * 指定されたタイプにイベントを処理するためのユーザリスナを設定します。
     * @param type イベントの種類を表す文字列
     * @param listener UIPartsActionListenerのインスタンス
     */
    public abstract void setActionListener(String type, UIPartsActionListener listener);

    /**
     * 部品を初期化します。
     * @see jp.co.velralio.xgp.common.uiframework.custom.CustomUIParts#initialize(jp.co.velralio.xgp.common.uiframework.builders.ScreenContext)
     * @param context 画面コンテキスト
     * @throws UIFrameworkException 初期化処理に失敗した場合。
     */
    public abstract void initialize(ScreenContext context) throws UIFrameworkException;

    /*
     * エレメントのステートを取得します。
     */
    public UIPartsState getUIPartsState() {
        // Both state accessors pass straight through to UIPartsVirtualWindow.
        return super.getUIPartsState();
    }

    /*
     * エレメントのステートを設定します。
     */
    public void setUIPartsState(UIPartsState state) {
        super.setUIPartsState(state);
    }

}
