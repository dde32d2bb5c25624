/*
 * Extracts the stored value of a UI parts state according to the data type recorded in it.
 * setUIPartsState reads that type once and caches it; getValue then returns the stored map or
 * plain value, or rebuilds an enumeration item or node through the memory or XML stock models.
 * Single-selection states are deep-copied by serialization before the memory model receives them.
 * Multiple-selection states are read from an XML file only when the uiparts.tempdir system
 * property is set, and otherwise produce null.
 */
package jp.co.velralio.xgp.common.uipartsforxg.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.ItemStockMemory;
import jp.co.velralio.xgp.common.uipartsforxg.ItemStockXml;
import jp.co.velralio.xgp.common.uipartsforxg.NodeStockMemory;
import jp.co.velralio.xgp.common.uipartsforxg.NodeStockXml;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsEnumerationItem;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsEnumerationNode;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;

/**
 * UIPartsStateのオブジェクトからオブジェクトを取得します<br>
 * UIPartsState に保持されているオブジェクトが Serializable かつそのクラスが null でないとき、
 * オブジェクトの複製を返します。<br>
 */
public class UIPartsStateUtil {

    /** UIPartsState */
    private UIPartsState state;
    /** データタイプ */
    private String dataType;


    /**
     * コンストラクタです。
     */
    public UIPartsStateUtil() {
    }


    /**
     * コンストラクタです。
     * @param tempstate UIPartsStateインスタンス
     */
    public UIPartsStateUtil(UIPartsState tempstate) {
    	setUIPartsState(tempstate);
    }

    /**
     * UIPartsStateを設定します。
     * @param tempstate UIPartsStateインスタンス
     */
    public void setUIPartsState(UIPartsState tempstate) {
        state = tempstate;
        // The type is read only here, so later changes to the state's type are not seen; an absent
        // type means a plain value.
        dataType = (String) state.get(AttributesConstant.STATE_TYPE);
        if (dataType == null) {
            dataType = "String";
        }
    }

    /**
     * データタイプを返します。
     * @return String
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * オブジェクトを返します。
     * @return オブジェクトの複製 または null
     */
    public Object getValue() {

        // The no-argument constructor leaves the state unset, and getValue then returns null.
        if (state == null) {
            return null;
        }
        if (dataType.equals("Map") ) {
            UIPartsState stateV = state;
            // The map is returned as stored, without going through deepCopy as the enumeration
            // paths do.
            return (Map) stateV.get(AttributesConstant.ATTR_SP_INFO_2);
        }
        else if (dataType.equals("UIPartsEnumerationItem") ) {
            return buildEnumerationItem(state);
        }
        else if (dataType.equals("UIPartsEnumerationNode") ) {
            return buildEnumerationNode(state);
        }
        else {
            // Any other type, including the default "String", falls through to the state's own
            // value.
            return state.getValue();
        }
    }

    /**
     * シリアライズ可能なセレクターアイテムからオブジェクトの複製を作成します。
     * @param state 利用者が設定したUIPartsState
     * @return UIPartsEnumerationItem
     */
    private static UIPartsEnumerationItem buildEnumerationItem(UIPartsState state) {

        UIPartsEnumerationItem selectedItem      = null;
        boolean           mutipleSettingFlag = false;

        // マルチセレクター設定判定
        String mutipleSetting = (String) state.get(AttributesConstant.ATTR_MULTIPLE_SELECTION);
        // Only the exact text "true" turns on multiple selection; null or any other text leaves it
        // off.
        if (mutipleSetting == null) {
            mutipleSettingFlag = false;
        } else if (mutipleSetting.equals("true")) {
            mutipleSettingFlag = true;
        }

        /* UIPartsSystemを経由せずにファイルを処理するモードかの判断処理を行う
         * "uiparts.tempdir"システムプロパティが指定されていればXML変換モード
         */
        boolean isXMLMode = false;
        // Any value of the property, even an empty one, turns on XML mode; only its presence is
        // checked.
        String   tmpdir   = System.getProperty("uiparts.tempdir");
        if (tmpdir == null) {
            isXMLMode = false;
        } else if (tmpdir != null ) {
            isXMLMode = true;
        }

        /* InnerMapのみを格納する場合
         * concreteState は Map であることを期待
         */
        if (!mutipleSettingFlag) {

            // ATTR_SP_INFO_3 is used only when ATTR_SP_INFO_2 is null.
            Object result = state.get(AttributesConstant.ATTR_SP_INFO_2);
            if(result == null ){
                Object result2 = state.get(AttributesConstant.ATTR_SP_INFO_3);
                if( result2 != null){
                    result = result2;
                }
            }
            try {
                // If copying throws, result keeps the uncopied object; a value that is not
                // Serializable becomes null instead.
                result = deepCopy(result);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            // メモリモデルでセレクターアイテム生成
            selectedItem = new ItemStockMemory(false, result).getSelectedEnumerationItems();

        } else {

            // 複数セレクター
            if (isXMLMode == true) {
                // Only the text after the last slash is passed on, so "abc/defg.xml" gives
                // "defg.xml", and a path with no slash is passed whole.
                String pathName = (String) state.get(AttributesConstant.DATA_FILE_PATH);
                String xmlFileName = pathName.substring(pathName.lastIndexOf("/") + 1);
                ItemStockXml tmpStock = new ItemStockXml("item", xmlFileName);
                selectedItem = tmpStock.getSelectedEnumerationItems();
            }
        }
        // Null when multiple selection is set but XML mode is off.
        return selectedItem;
    }

    /**
     * シリアライズ可能なセレクターノードからオブジェクトの複製を作成します。
     * @param state UIPartsState
     * @return セレクターノード（UIPartsEnumerationNode）
     */
    private static UIPartsEnumerationNode buildEnumerationNode(UIPartsState state) {

        UIPartsEnumerationNode  selectedNode = null;
        boolean           mutipleSettingFlag = false;

        // マルチセレクター設定判定
        String mutipleSetting = (String) state.get(AttributesConstant.ATTR_MULTIPLE_SELECTION);
        if (mutipleSetting == null) {
            mutipleSettingFlag = false;
        } else if (mutipleSetting.equals("true")) {
            mutipleSettingFlag = true;
        }

        /* UIPartsSystemを経由せずにファイルを処理するモードかの判断処理を行う
         * tempdirシステムプロパティが指定されていればXML変換モード
         */
        boolean isXMLMode = false;
        // Same check as on the item path: XML mode only needs the property to be present.
        String   tmpdir   = System.getProperty("uiparts.tempdir");
        if (tmpdir == null) {
            isXMLMode = false;
        } else if (tmpdir != null ) {
            isXMLMode = true;
        }

        /* 複数セレクターの場合
         * ATTR_SP_INFO_2の中身はSDKのMapModelを含むInnerMapを想定されている
         */
        if (mutipleSettingFlag == true) {
            // 複数セレクター
            if (isXMLMode == true) {
                // The multiple-selection path reads the file path from DATA_FILE_PATH, as the
                // item path does.
                String pathName = (String) state.get(AttributesConstant.DATA_FILE_PATH);
                String xmlFileName = pathName.substring(pathName.lastIndexOf("/") + 1); // abc/defg.xml
                NodeStockXml tmpStock = new NodeStockXml("node", xmlFileName);
                selectedNode = tmpStock.getSelectedEnumerationItems();
            }
        } else {
            // Single selection builds a node from the memory model in either mode.
            {
                /* 単一セレクター
                 * ATTR_SP_INFO_2の中身はSDKのMapModelを含むOuterMapを想定されている
                 */
                Object result = null;
                try {
                    // Unlike the item path there is no ATTR_SP_INFO_3 fallback, and if copying
                    // throws, result stays null.
                    result = deepCopy( state.get(AttributesConstant.ATTR_SP_INFO_2) );
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }

                // メモリセレクターモデルでセレクターノードを生成
                NodeStockMemory memoryStock = new NodeStockMemory(mutipleSettingFlag, result);
                selectedNode =  memoryStock.getSelectedEnumerationItems();
            }
        }
        // Null when multiple selection is set but XML mode is off.
        return selectedNode;
    }

    /**
     * オブジェクトの複製を作成します。
     * @param obj オブジェクト
     * @return オブジェクトの複製
    */
    private static Object deepCopy(Object obj)
            throws IOException, ClassNotFoundException {

        // A null input and an object that is not Serializable both give null, so callers cannot
        // tell the two apart.
        if (obj == null){
            return null;
        }

        if( !(obj instanceof Serializable) ){
            return null;
        }

        // 一度吐き出す
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        // The whole object graph is written, so any object inside it that is not serializable
        // throws NotSerializableException, which is an IOException.
        oos.writeObject(obj);
        oos.close();

        byte[] serializeData = bos.toByteArray();

        // もどす
        ObjectInputStream ois = new ObjectInputStream( new ByteArrayInputStream(serializeData) );
        // Reading the bytes back builds new instances of the serialized objects, so the copy can
        // go to the stock model without being tied to the state's objects.
        Object returnObj = ois.readObject();
        ois.close();

        return returnObj;
    }
}
