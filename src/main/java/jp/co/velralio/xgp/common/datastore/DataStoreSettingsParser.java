package jp.co.velralio.xgp.common.datastore;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.common.datastore.util.XmlUtil;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * A helper class that parses the DataStore settings xml.
 */
final class DataStoreSettingsParser {


    /** string that defines the xml tag used for defining DataStores */
    private static String dataStoreTag = "data-store";

    /** The full xml String to parse */
    private String xml;

    /**
     * Constructor an object to parse DataStore xml files.
     * @param xml the xml file to parse
     */
    public DataStoreSettingsParser(String xml) {
        this.xml = xml;
    }

    /**
     * Parse the xml.
     * @return a list containing Maps of name->value pairs for each xml Element in the xml file passed to the constructor
     */
    public final List parseDataStores() {

        Document doc = XmlUtil.getDocument(this.xml);

        List result = new LinkedList();

        Node root = doc.getRootElement();

        // Non-element children such as text and comments are skipped; any other element under the
        // root stops the whole parse.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (!(root.getChild(i) instanceof Element)) {
                continue;
            }

            Element current = (Element) root.getChild(i);

            if (!current.getName().equals(dataStoreTag)) {
                // Every element directly under the root must be a data-store element.
                throw new RuntimeException("ERROR: the setting format in dataStore.xml is wrong!");
            }

            Map dataStoreMap = new HashMap();

            for (int j = 0; j < current.getChildCount(); j++) {
                if (!(current.getChild(j) instanceof Element)) {
                    continue;
                }

                // Each child element becomes one map entry of name to text; a repeated child name
                // keeps only its last value.
                String name = ((Element) current.getChild(j)).getName();
                String value = XmlUtil.getText((Element) current.getChild(j));
                dataStoreMap.put(name, value);
            }

            // One map per data-store element, kept in document order.
            result.add(dataStoreMap);
        }

        return result;
    }
}
