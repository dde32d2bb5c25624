/*
 * Helpers for the reverse-connection screens, which reach the UI framework through ScreenManager
 * to clear the parent window, read and write component attributes by id, and read a combo box
 * selection. Other helpers build the language-dependent screen XML path, check the device
 * destination, read the fax line types, sort out exceptions that mean a profile is missing, and
 * wrap text at spaces for fixed-width messages. Attribute values travel as strings, so boolean
 * values are turned into the "true" and "false" constants before they reach the framework.
 */
package jp.co.velralio.xgp.sdip.apl.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.Container;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsCacheItemImpl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsCacheComboBox;
import jp.co.velralio.xgp.sdip.apl.XgSDiPApplication;
import jp.co.velralio.xgp.sdip.apl.exception.ExceptionType;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAException;
import jp.co.velralio.xgp.sdip.ssa.exception.SSAExceptionType;

import org.apache.commons.lang.StringUtils;

/**
 * リバース接続用のUtilクラス
 *
 */
public class ReverseSyncUtil {

    /**
     * Text属性の指定値
     */
    public static final String TEXT = "text";
    /**
     * Label属性の指定値
     */
    public static final String LABEL = "label";
    /**
     * Value属性の指定値
     */
    public static final String VALUE = "value";
    /**
     * ID属性の指定値
     */
    public static final String ID = "id";
    /**
     * Name属性の指定値
     */
    public static final String NAME = "name";
    /**
     * Selected属性の指定値
     */
    public static final String SELECTED = "selected";
    /**
     * Enabled属性の指定値
     */
    public static final String ENABLED = "enabled";
    /**
     * Visible属性の指定値
     */
    public static final String VISIBLE = "visible";

    /**
     * Java用のTrue
     */
    public static final String TRUE = "true";
    /**
     * Java用のFalse
     */
    public static final String FALSE = "false";


    /**
     * 親ウィンドウの子コンポーネントを全て削除し、再描画します。<br>
     * <br>
     * 各種コンポーネントの情報を書き換えて画面を更新する場合、親ウィンドウをクリア処理を行います。<br>
     */
    public static void cleanParentWindow() {
        // When no parent window exists, the method does nothing; otherwise it removes every child
        // and calls repaint so that the emptied window is redrawn.
        Window parentWindow = ScreenManager.getUIFramework().getParentWindow();
        if (parentWindow != null) {
            Container container = (Container) parentWindow;
            container.removeAll();
            parentWindow.repaint();
        }
    }

    /**
     * スクリーンXMLファイルのパスを返す。
     * 画面の言語がマルチバイト言語でない場合は、fileNameで指定されたファイル名。マルチバイト言語の場合は、fileNameで指定されたファイル名の語尾に"_MBL"を付けたものとなる。
     * ファイルパスのディレクトリは、システムプロパティxgp.installPathの下の/uc-apps/jp.co.velralio.xgp.sdip.apl.XgSDiPApplication/となる。
     *
     * @param fileName  スクリーンファイル名(拡張子.xmlを除く)
     * @return スクリーンファイルパス
     */
    public static String getScreenXmlFilePath(String fileName) {

        String xmlPath = null;

        // The current language decides the suffix, so for fileName "login" a multibyte language
        // gives "login_MBL.xml" and any other language gives "login.xml".
        Language language =
                XgSDiPApplication.getAppInforMgr().getCurrentLanguage();

        // 画面の言語の判定
        // (マルチバイト言語の場合には拡張子の前に_MBLをつける。)
        if (language.isMultibyte()) {
            xmlPath = fileName + "_MBL" + ".xml";
        } else {
            // ファイル名を設定
            xmlPath = fileName + ".xml";
        }

        // ベースのdirectoryを加味すると以下の様になる。
        String sth =
                System.getProperty("xgp.installPath")
                        + "/uc-apps/jp.co.velralio.xgp.sdip.apl.XgSDiPApplication/"
                        + xmlPath;

        // System.getProperty returns null for an unset property, and string concatenation then
        // makes the path start with the text "null".
        return sth;
    }


    /**
     * 接続先のローカライズ種類を判定するメソッド
     *
     * @return デスチネーションジャパンである場合にはTrue
     */
    public static boolean isDestinationJP() {
        DeviceInfo deviceInfo = DeviceInfo.getInstance();
        // The literal is the receiver of equals, so a null destination gives false rather than an
        // exception.
        return "DEST_JP".equals(deviceInfo.getDestination());
    }

    /**
     * FAX機能に関する情報を取得する
     * @return FAX回線種別(faxLineType)のリスト
     */
    public static List getFaxCapability() {
        XgSDiPApplication xgSDiPApplication =
                new XgSDiPApplication();

        // 対象Capability名
        List capabilityList = new ArrayList();
        // Only the fax capability is requested, and the result is read from the map under the key
        // "faxLineType".
        capabilityList.add(XgSDiPConstants.PROP_FAX);
        Map capabilityMap =
            xgSDiPApplication.getCapabilities(capabilityList);

        // Map.get gives null when the key is absent, so callers must handle a null list; a value
        // that is not a List fails the cast.
        return (List) capabilityMap.get("faxLineType");
    }


    /**
     * リソースIDから取得した文字列でコンポーネントのラベルを更新するメソッド<br>
     * @param componentId 対象コンポーネントのID
     * @param labelResourceId 表示用ラベルのリソースID
     */
    public static void updateLabel
            (String componentId, String labelResourceId) {
        // リソースを取得
        String value =
            XgAppUtil.getStringFromResourceIDStr(labelResourceId,
                XgSDiPApplication.getAppInforMgr().getAppLanguage());
        // リバースのValue仕様へ更新
        updateComponentInfo(componentId, LABEL, value);
    }

    /**
     * XGのコンポーネントを取得し、属性値を更新するメソッド
     * @param componentId コンポーネントID
     * @param key 更新したい属性のkey
     * @param value 更新属性のvalue
     */
    public static void updateComponentInfo
            (String componentId, String key, boolean value) {
        // The boolean is mapped to the TRUE or FALSE string constant and passed to the String
        // overload, so both overloads share the same failure handling.
        if (value) {
            updateComponentInfo(componentId, key, TRUE);
        } else {
            updateComponentInfo(componentId, key, FALSE);
        }
    }

    /**
     * XGのコンポーネントを取得し、属性値を更新するメソッド
     * @param componentId コンポーネントID(XMLにてAPL側で定義)
     * @param key 更新したい属性のkey
     * @param value 更新属性のvalue
     */
    public static void updateComponentInfo
            (String componentId, String key, String value) {
        // A framework failure is printed and swallowed, so the caller gets no sign that the
        // attribute was left unchanged.
        try {
            ScreenManager.getUIFramework().updateComponentInfo
                    (componentId, key, value);
        } catch (UIFrameworkException e) {
            e.printStackTrace();
            // 何もしない
            return;
        }
    }

    /**
     * 属性値を取得するメソッド
     * @param componentId コンポーネントID
     * @param key 取得したい属性のkey
     * @return 指定した属性のvalue(属性が存在しない場合はnull)
     * @throws UIActionException 属性取得失敗時例外
     */
    public static String getComponentInfo
            (String componentId, String key) throws UIActionException {
        try {
            return ScreenManager.getUIFramework().getComponentInfo
                (componentId, key);
        } catch (UIFrameworkException e) {
            // Unlike the update methods, a read failure is rethrown as UIActionException of type
            // UNEXPECTED_EXCEPTION, with the framework exception kept as its cause.
            throw new UIActionException(
                ExceptionType.UNEXPECTED_EXCEPTION,
                null,
                e);
        }
    }

    /**
     *  現在の画面のComboBoxで選択されているものの値を取得する
     * @param componentId コンポーネントID
     * @return コンボボックスの選択されているものの値(取得できない場合はnull)
     * @throws UIActionException 取得失敗時例外
     */
    public static String getComboBoxValue
            (String componentId) throws UIActionException {
        String comboBoxValueId = null;

        // Every failure in this chain returns null through the catch below: a component that is
        // not found, a component that is not a UIPartsCacheComboBox, or no selected item.
        try {
            UIPartsCacheComboBox comboBox = (UIPartsCacheComboBox)
                ScreenManager.
                getInstance().
                getCurrentScreen().
                findUIParts(componentId);
            UIPartsCacheItemImpl selectedValue =
                comboBox.
                getSelectedItems().getNextItem();
            // The result is the value of the item that getNextItem returns from the selection, not
            // its label.
            comboBoxValueId = selectedValue.getValue();
        } catch (Exception e) {
            return null;
        }

        return comboBoxValueId;
    }

    /**
     * プロファイル無しを伝える例外かどうか判定する
     * 以下の場合にプロファイル無しと判定する
     * ・例外(UIActionExceptionの場合はその原因)がTARGET_NOT_FOUNDのSSAExceptionの場合
     * ・例外がLOAD_PROFILE_FAILのUIActionExceptionの場合
     * @param t 例外
     * @return 判定結果
     */
    public static boolean isNoProfileException(Throwable t) {
        Throwable throwable = t;

        // For a UIActionException, the first check tests its error cause; any other throwable is
        // tested as it stands.
        if (throwable instanceof UIActionException) {
            throwable = ((UIActionException) throwable).getErrorCause();
        }

        // cause=TARGET_NOT_FOUNDエラーの場合
        boolean isTargetNotFound =
            (throwable instanceof SSAException
                && SSAExceptionType.TARGET_NOT_FOUND.getName().
                    equals(((SSAException) throwable).
                    getName())) ? true : false;
        // A match is made by comparing the SSAException's name with the name of TARGET_NOT_FOUND,
        // not by comparing the type object.
        if (isTargetNotFound) {
            return true;
        }

        // プロファイルの読み込みに失敗した場合
        boolean isLoadProfileFail =
            (t instanceof UIActionException
             && ((UIActionException) t).getExceptionType()
                 == ExceptionType.LOAD_PROFILE_FAIL) ? true : false;
        // This check uses the original t, not the unwrapped cause, so a UIActionException of type
        // LOAD_PROFILE_FAIL counts whatever its cause is.
        if (isLoadProfileFail) {
            return true;
        }

        return false;
    }

    /**
     * スペースで文字列を分解し
     * 1行プリントした時に枠に収める文字数までの文字列を改行を含む文字列にして返す<br>
     * <N文字分の幅>でメッセージを表示する場合の画面が崩れないように使う
     * 1単語がN文字を超える場合、その1単語がそのまま表示され枠を超える。<br>
     * @param str  表示文字列　
     * @param allInlineMaxCharCount  許可最大文字長
     * @return 折り返し含む文字列
     */
    public static String getBreakedString
        (String str, int allInlineMaxCharCount) {
        // 表示メッセージ・行間隔は決まっているので、
        // 欲しい文字数以下におさめれば枠内に収まる
        String strSpace = " ";
        String delim = " ";
        // StringUtils.split treats runs of spaces as one separator and drops empty tokens, so an
        // empty string gives no words and the method returns "".
        List strElms = Arrays.asList(StringUtils.split(str, delim));
        // 改行付き文字列作成
        StringBuffer retStr =   new StringBuffer("");
        int lineLetterCnt = 0;
        for (int i = 0; i < strElms.size(); i++) {
            String elm = (String) strElms.get(i);
            String addStr = null;
            // Each word is measured with one trailing space. For example, with a limit of 10,
            // "hello world" goes like this: "hello" fits (0+6), the count becomes 5, then 5+6=11
            // exceeds 10, so "world" moves to a new line and the result is "hello\nworld". With a
            // limit of 11, both words stay on one line.
            int addStrLen = elm.length() + strSpace.length();
            if (((lineLetterCnt + addStrLen) >
                allInlineMaxCharCount)) {
                // この文字個数のまとまりを今行で入れられない場合
                // 改行して文字を乗せて次の行へ移動
                if (i != 0) {
                    // No break is written before the first word, so the output never begins with a
                    // newline.
                    retStr.append("\n");
                }
                addStr = elm;
                // The line count restarts at this word's length, so a word longer than the limit
                // is kept whole on its own line.
                lineLetterCnt = elm.length();
            } else {
                if (i != 0) {
                    // A space is written only between words on the same line, never at the start
                    // of a line.
                    retStr.append(strSpace);
                    lineLetterCnt = lineLetterCnt + strSpace.length();
                }
                // この文字を今行の最後に入れる
                addStr = elm;
                // The count adds the word length; the space appended above is already counted, so
                // the count matches the text actually on the line.
                lineLetterCnt = lineLetterCnt + elm.length();
            }
            retStr.append(addStr);
        }
        return retStr.toString();
    }

}
