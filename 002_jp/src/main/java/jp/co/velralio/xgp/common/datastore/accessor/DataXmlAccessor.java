package jp.co.velralio.xgp.common.datastore.accessor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.exception.DataStoreException;
import jp.co.velralio.xgp.common.datastore.util.TypeConverter;

/**
 * Loads and saves data maps as XML files.
 */
public class DataXmlAccessor {
	
    /**
    * Reads the data of the xml file.
    * @param path xml file path.
    * @return map of key to value.
    */	
	public static Map getDataInfo(String path) {
		// Returns an empty map, never null, for a missing or empty file.
		Map map = new HashMap();
		ElemSet elemSet = DataXml.getInstance().getAllProps(path);
		if (elemSet != null) {
			for (Iterator it = elemSet.iterator(); it.hasNext();) {
				Elem elem = (Elem) it.next();
				map.put(elem.getKey(), TypeConverter.elem2Object(elem));
			}
		}
		return map;
	}

    /**
     * Saves the map as XML version 1.1.
     * @param path xml file path.
     * @param map data set to be stored
     * @throws DataStoreException
     */
	public static void saveDataInfo(String path, Map map) throws DataStoreException {
		saveDataInfo(path, map, "1.1");
	}

    /**
     * Saves the map as XML of the given version.
     * @param path xml file path.
     * @param map data set to be stored
     * @param version xml version.
     * @throws DataStoreException
     */
	public static void saveDataInfo(String path, Map map, String version) throws DataStoreException {
		ElemSet elemSet = new ElemSet();
		// Keys must be Strings; a duplicate after Elem's trimming, such as "a" and " a", throws
		// ELEM_ALREADY_EXIST.
		for(Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			elemSet.addElem(TypeConverter.object2Elem((String) entry.getKey(), entry.getValue()));
		}
		
		// Only "1.0" and "1.1" are accepted; the version string is compared exactly.
		if (version.equals("1.0")) {
			DataXml_Ver10.getInstance().createXmlFile(path, elemSet);
		} else if (version.equals("1.1")) {
			DataXml.getInstance().createXmlFile(path, elemSet);
		} else {
			throw new IllegalArgumentException("version should be 1.0 or 1.1");
		}
	}
}
