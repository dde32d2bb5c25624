/*
 * Converts between an XML data file and a plain map from key to value object. getDataInfo reads
 * the file through XmlAccessor.getInstance() and turns each Elem into an object with
 * TypeConverter. saveDataInfo goes the other way: it builds an ElemSet from the map and hands it
 * to the legacy 1.0 writer or the 1.1 writer. Both methods are static and keep no state between
 * calls.
 */
package jp.co.velralio.xgp.common.datastore.accessor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.datastore.util.TypeConverter;

public class DataXmlAccessor
{
    /**
     * XMLファイルからデータを読み込む
     * 
     * @param filepath
     *            XMLファイルパス
     * @return キー/値のペア情報
     */
    public static Map getDataInfo(String filepath)
    {
        // The map is created before the load result is checked, so a file that yields no ElemSet
        // gives an empty map rather than null.
        Map result = new HashMap();
        XmlAccessor accessor = XmlAccessor.getInstance();
        ElemSet tmpElemSet = null;
        if ((tmpElemSet = accessor.load(filepath)) != null)
        {
            Elem tmpElem = null;
            for (Iterator itor = tmpElemSet.iterator(); itor.hasNext();)
            {
                tmpElem = (Elem) itor.next();
                result.put(tmpElem.getKey(), TypeConverter.elem2Object(tmpElem));
            }
        }
        return result;
    }

    /**
     * データをXMLファイルに保存する
     *
     * @param filepath
     *            XMLファイルパス
     * @param dataInfo
     *            データ
     * @throws DataStoreException
     *             XMLファイルの保存に失敗した場合
     */
    public static void saveDataInfo(String filepath, Map dataInfo) throws DataStoreException
    {
        // This overload always writes the 1.1 format.
        saveDataInfo(filepath, dataInfo, "1.1");
    }

    /**
     * データをXMLファイルに保存する
     *
     * @param filepath
     *            XMLファイルパス
     * @param dataInfo
     *            データ
     * @param version
     *            XMLファイルバージョン(1.0/1.1)
     * @throws DataStoreException
     *             XMLファイルの保存に失敗した場合
     */
    public static void saveDataInfo(String filepath, Map dataInfo, String version) throws DataStoreException
    {
        ElemSet tmpElemSet = new ElemSet();
        Map.Entry tmpEntry = null;
        for (Iterator itor = dataInfo.entrySet().iterator(); itor.hasNext();)
        {
            tmpEntry = (Map.Entry) itor.next();
            // Map keys are cast to String, so a key of any other type fails here with
            // ClassCastException, before any file is written.
            Elem elem = TypeConverter.object2Elem((String) tmpEntry.getKey(), tmpEntry.getValue());
            // addElem throws DataStoreException when the set already holds an Elem with the same
            // key, and the save then stops before anything is written.
            tmpElemSet.addElem(elem);
        }
        // The version must match exactly. "1.0" selects the legacy writer and "1.1" the current
        // one. Any other string, such as "1.1 " with a trailing space, ends in the
        // IllegalArgumentException below. A null version throws NullPointerException from equals.
        if( version.equals("1.0"))
        {
            LegacyXmlAccessor.getInstance().save(filepath, tmpElemSet);
            return;
        }
        if( version.equals("1.1"))
        {
            XmlAccessor.getInstance().save(filepath, tmpElemSet);
            return;
        }
        throw new IllegalArgumentException("version should be 1.0 or 1.1");
    }
}
