/*
 * Reads the data-store definitions XML with XmlUtil and turns each data-store element under the
 * root into a Map from each child element's name to its text. The maps are returned in a List, one
 * per data-store element, in document order. Any other element directly under the root aborts the
 * whole read.
 */
package jp.co.velralio.xgp.common.datastore;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.util.XmlUtil;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

/**
 * 
 * 
 * <p>
 * 
 * data-store.xml 설정파일의 파석용 클래스,
 * 1개 data-store tag에서 설정된 data-store속성을 Map으로
 * data-store tag 개수만큼 list형태로 돌려준다.
 * 
 * </p>
 *
 */
class DataStoreDefinitionsXml {

    /**
     * The only element name accepted directly under the root.
     */
    public static final String TAG_DATA_STORE = "data-store";

    /**
     * 
     * 
     * @param xmlPathOfDataStoreDefinitions
     */
    public DataStoreDefinitionsXml(String xmlPathOfDataStoreDefinitions) {
        // The file is not read here; each getAllDataStoreSettings call parses it again.
        _xmlFilePath = xmlPathOfDataStoreDefinitions;
    }

    /**
     * data-store tag개수만큼 list형태로 돌려준다.
     * 1개datastore tag마다 설정된 hashMap의 list
     * 
     * @return data-store설정들의 list
     */
    public List getAllDataStoreSettings() {
        Document doc = XmlUtil.getDocument(_xmlFilePath);
        List list = new LinkedList();
        Element root = doc.getRootElement();

        int countOfElementDataStore = root.getChildCount();
        for (int i = 0; i < countOfElementDataStore; i++) {
            Object ele = root.getChild(i);
            // Text, comments and other non-element nodes under the root are skipped; only elements
            // are checked.
            if (ele instanceof Element) {
                Element child = (Element)ele;
                if (child.getName().equals(TAG_DATA_STORE)) {
                    Map tempGroup = new HashMap();

                    int countOfSetting = child.getChildCount();
                    for (int j = 0; j < countOfSetting; j++) {
                        Object o = child.getChild(j);
                        if (o instanceof Element) {
                            Element newEs = (Element)o;
                            String childName = newEs.getName();
                            String childTextValue = XmlUtil.getText(newEs);
                            // The keys are child element names, so a repeated child name keeps
                            // only its last value; for example, two "id" children with "a" then
                            // "b" leave "b".
                            tempGroup.put(childName,
                                    formatStringValue(childTextValue));
                        }
                    }
                    list.add(tempGroup);
                } else {
                    // One unexpected element fails the whole call, and no partial list is
                    // returned.
                    throw new RuntimeException("ERROR: the setting format in dataStore.xml is wrong!");
                }
            }
        }

        return list;
    }

    /**
     * 스트링포메트 설정
     * 
     * @param stringValueXmlConfig
     * @return formated string
     */
    private String formatStringValue(String stringValueXmlConfig) {
            // Returns the text unchanged.
            return stringValueXmlConfig;
    }

    /** xml 파일 path */
    private String _xmlFilePath;
}
