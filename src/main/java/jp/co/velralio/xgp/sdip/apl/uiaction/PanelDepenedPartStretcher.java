/*
 * Applies per-device position and size overrides to parts of a screen when it initialises. On an
 * onInit action, doAction builds a settings key from the display size and screen ID.
 * parseConfiguration turns the keys under it into a map from part name to attribute overrides, and
 * parseAttributes splits each "name=value" entry. For each configured part found on the current
 * screen, the overrides are laid over its current coordinate and size attributes and written back.
 */
package jp.co.velralio.xgp.sdip.apl.uiaction;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.uc.DeviceInfo;
import jp.co.velralio.xgp.common.uiframework.ActionResult;
import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.sdip.apl.adapter.GCAdapter;
import jp.co.velralio.xgp.sdip.apl.exception.ACLException;
import jp.co.velralio.xgp.sdip.apl.exception.UIActionException;

import org.kxml2.kdom.Document;

/**
 *
 * [概要] OnInit時に、設定値に従って画面のパーツ位置・サイズをストレッチするハンドラ。<br>
 *
 */
public class PanelDepenedPartStretcher implements UIActionHandler2 {

    /**
     *
     * [概要] ストレッチ対象のパーツ属性名。<br>
     *
     */
    private static final String[] attributeNames = new String[] {
            UIFrameworkConstants.UIPARTS_ATTR_XCORDINATE, // XCOORDINATE <x0>
            UIFrameworkConstants.UIPARTS_ATTR_YCORDINATE, // YCOORDINATE <y0>
            UIFrameworkConstants.UIPARTS_ATTR_WIDTH, // WIDTH <x1>
            UIFrameworkConstants.UIPARTS_ATTR_HEIGHT // HEIGHT <y1>
    };

    /**
     * イベント処理実装<br>
     * 事後条件：常にnullを返す<br>
     *
     * @param actionName
     *            画面ID<br>
     * @param actionId
     *            パーツID<br>
     * @param actionType
     *            アクション種別(onInit時のみ処理する)<br>
     * @param inDoc
     *            呼び出し元から渡されたInputDoc<br>
     * @param paramMap
     *            呼び出し元から渡されたパラメーター<br>
     * @return null<br>
     * @throws UIActionException
     *             UIアクションExceptionの親<br>
     * @throws ACLException
     *             acl未設定等<br>
     */
    public ActionResult doAction(String screenID, String actionID, String actionType,
            Document document, List userSession) throws UIActionException, ACLException {

        // Any other action type, compared case-insensitively, does nothing and returns null.
        if (UIFrameworkConstants.ACTION_ONINIT.equalsIgnoreCase(actionType)) {
            Screen currentScreen = ScreenManager.getUIFramework().getCurrentScreen();

            try {

                // For display size S and screen ID X the prefix is "ris.xg-apl.stretch.S.X".
                String props = "ris.xg-apl.stretch." +
                        DeviceInfo.getInstance().getDisplaySize() + "." + screenID;

                Map configuration = this.parseConfiguration(props);
                // Parts named in the settings but absent from the current screen are skipped.
                for (Iterator iterator = configuration.keySet().iterator(); iterator
                        .hasNext();) {
                    String partsName = (String) iterator.next();

                    UIParts parts = currentScreen
                            .findUIParts(partsName);

                    if (parts != null) {

                        Map stretchValues = (Map) configuration
                                .get(partsName);

                        // 変更前のパーツX0、Y0、X1、Y1を取得
                        Map partDescriptionBefore = parts.getAttributes(Arrays.asList(attributeNames));

                        // The copy starts from the four current values; configured values replace
                        // matching keys and any other configured key is added too, so attributes
                        // not configured keep their current values.
                        Map partDescriptionAfter = new HashMap(partDescriptionBefore);

                        partDescriptionAfter.putAll(stretchValues);
                        parts.setAttributes(partDescriptionAfter);
                    }
                }
            } catch (Exception e) {
                // A failure anywhere stops processing; parts already updated keep their new
                // attributes.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * ストレッチ設定値をパースします。
     *
     * @param props
     *            プロパティ名
     * @return ストレッチ設定のパース結果
     */
    private static Map parseConfiguration(String props) {

        // A null result means no settings, and an empty map is returned.
        String[] partIds =  GCAdapter.getKeys(props);

        Map configuration = new HashMap();

        // 設定がない場合は空のまま返す
        if (partIds != null) {
            int length = partIds.length;

            for (int indexOfPart = 0; indexOfPart < length; indexOfPart++) {

                // The part name is the text after the last dot, so key
                // "ris.xg-apl.stretch.S.X.OKBtn" yields "OKBtn"; a key without a dot is used
                // whole. Two keys ending in the same name leave only the later one.
                int lastIndex = partIds[indexOfPart].lastIndexOf(".");
                String partsName = null;
                if (lastIndex >= 0) {
                    partsName = partIds[indexOfPart].substring(lastIndex + ".".length());
                } else {
                    partsName = partIds[indexOfPart];
                }
                // A key with no value yields an empty array, hence an empty override map and an
                // unchanged part.
                String[] attributes = GCAdapter.getStringArrayWithFullId(partIds[indexOfPart], new String[0]);
                Map attributeValues = parseAttributes(attributes);
                configuration.put(partsName, attributeValues);
            }
        }
        return configuration;
    }

    /**
     *
     * [概要] ストレッチするパーツ情報を{@link java.util.Map}に格納。
     *
     * @param attributes
     *            ストレッチするパーツ情報(「名前=値」形式)
     * @return ストレッチするパーツ情報(Map格納)
     */
    private static Map parseAttributes(String[] attributes) {
        int length = attributes.length;

        Map attributeValues = new HashMap();

        for (int i = 0; i < length; i++) {
            // Each entry is split at its first '=' and both sides trimmed, so " w = 120 " gives
            // key "w" and value "120"; later duplicates overwrite earlier ones. An entry with no
            // '=' makes substring throw, which aborts the parse and reaches doAction's catch
            // before any part is changed.
            int indexOfEquals = attributes[i].indexOf("=");
            attributeValues.put(attributes[i].substring(0, indexOfEquals).trim(),
                    attributes[i].substring(indexOfEquals + "=".length()).trim());

        }
        // Values stay strings exactly as read after trimming.
        return attributeValues;
    }

}
