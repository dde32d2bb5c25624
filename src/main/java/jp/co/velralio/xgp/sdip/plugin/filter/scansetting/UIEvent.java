package jp.co.velralio.xgp.sdip.plugin.filter.scansetting;

import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.common.EventResult;
import jp.co.velralio.xgp.sdip.plugin.common.UIEventResult;
import jp.co.velralio.xgp.sdip.plugin.sdk.PluginException;

/**
 * UIイベントを受け付けるインターフェースを定義します。
 *
 */
public interface UIEvent {


    /**
     * UIイベントを受け付けます。
     *
     * @param formId 画面のID
     * @param itemId スキャン設定画面内の各要素のID
     * @param value 選択内容が変更された場合のみ変更後の値
     * @param hierarchicalPlugin
     * @param renderingInfo
     * @param locale
     * @return
     */
    public EventResult uiEvent(String formId, String itemId, String value, Map hierarchicalPlugin, Map renderingInfo, String locale) throws PluginException;


    /**
     * [ファイル形式]ドロップダウンリストの値変更時イベントを処理します。
     *
     * @param itemId スキャン設定画面内の各要素のID
     * @param value  選択内容が変更された場合のみ変更後の値
     * @param hierarchicalPlugin
     * @param renderingInfo
     * @param resetCustomSize カスタムサイズ選択中にコンボボックス項目を切り替えた場合は、カスタムサイズ入力フィールドをクリアする
     * @param locale 実行環境のロケール
     * @return 各UI項目の値変更後の状態を保持するEventResult
     */
    public UIEventResult fileFormatUEInProject(String itemId, String value, Map hierarchicalPlugin, Map renderingInfo, boolean resetCustomSize, String locale) throws PluginException;


    /**
     * コンボボックス項目の変更後に、以後のアクションを定義します。
     *
     * @param value
     * @param renderingInfo
     * @return 各UI項目の値変更後の状態を保持するEventResult
     */
	UIEventResult comboBoxUEInProject(String itemId, String value, Map hierarchicalPlugin, Map renderingInfo, String caller, String locale) throws PluginException;


    /**
     * ラジオボタンで選択時に以後のアクションを定義します。
     *
     * @param itemId スキャン設定画面内の各要素のID
     * @param hierarchicalPlugin
     * @param renderingInfo
     * @param locale 実行環境のロケール
     * @return 各UI項目の値変更後の状態を保持するEventResult
     */
    UIEventResult radioButtonGroupUEInProject(String itemId, Map hierarchicalPlugin, Map renderingInfo, String locale, String caller) throws PluginException;


    /**
     * チェックボックスがチェックされたイベントを処理します。
     *
     * @param value 選択内容が変更された場合のみ変更後の値(Stringでtrue/falseが渡される)
     * @param hierarchicalPlugin
     * @param locale 実行環境のロケール
     * @return 各UI項目の値変更後の状態を保持するEventResult
     */
    UIEventResult checkBoxUEInProject(String value, Map hierarchicalPlugin, String locale) throws PluginException;

            /**
             * Handler for a change in the OCR language combo box. It takes the same arguments as
             * the other per-item handlers, including resetCustomSize.
             */
            public abstract UIEventResult ocrLanguageComboBoxUEInProject(String itemId, String value, Map hierarchicalPlugin, Map renderingInfo, boolean resetCustomSize, String locale) throws PluginException;
     /**
      * Handler for a change in the remove-blank-pages radio group.
      */
     public abstract UIEventResult removeBlankPagesRadioButtonGroupUEInProject(String itemId, String value, Map hierarchicalPlugin, Map renderingInfo, boolean resetCustomSize, String locale) throws PluginException;
     /**
      * Handler for a change in the blank detection level combo box.
      */
     public abstract UIEventResult blankDetectLevelComboBoxUEInProject(String itemId, String value, Map hierarchicalPlugin, Map renderingInfo, boolean resetCustomSize, String locale) throws PluginException;
     /**
      * Switches the UI to the project setting screen. No value is passed, because only the item ID
      * and the current state are needed.
      */
     public abstract UIEventResult changeToProjectSettingUI(String itemId, Map hierarchicalPlugin, Map renderingInfo, String locale) throws PluginException;

     /**
      * Called when the dialog is closed with OK, to return the final state of the items.
      */
     public abstract UIEventResult onCloseOK(String itemId, Map hierarchicalPlugin, Map renderingInfo, String locale) throws PluginException;
}
