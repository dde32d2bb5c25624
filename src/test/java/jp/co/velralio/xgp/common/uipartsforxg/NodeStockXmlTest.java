/*
 * Checks four behaviours of the large panel's UI parts: the XML-backed node stock, the two colour
 * classes' shared standard colour, a parts exception that keeps its type through serialization,
 * and an empty item stock. In the node stock, a later list for a page replaces that page's earlier
 * list. A stock rebuilt from only the saved file's name enumerates the same selection. The stock
 * tests point the "uiparts.tempdir" property at the rule's folder before they build a stock.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file-backed selection of a multi-selection tree: a page's list replaces the earlier one,
 * and a tree restored from the saved file name sees the same selection.
 */
public class NodeStockXmlTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds a tree node that carries only an id, so the stock tests can compare the nodes they
     * get back by id.
     */
    private static UIPartsCacheTreeNode node(String id) {
        UIPartsCacheTreeNodeImpl n = new UIPartsCacheTreeNodeImpl();
        n.setId(id);
        return n;
    }

    @Test
    public void restoredStockEnumeratesLatestSelectionPerPage() throws Exception {
        System.setProperty("uiparts.tempdir", tmp.getRoot().getPath());
        NodeStock stock = new NodeStockXml(NodeStock.MODE_NODE, null);
        // Page 0 first gets a and b, then only b, and page 1 gets c, so the latest selection per
        // page is b followed by c.
        stock.updateSelectedItemList(0, Arrays.asList(new Object[] {node("a"), node("b")}), "root");
        stock.updateSelectedItemList(0, Arrays.asList(new Object[] {node("b")}), "root");
        stock.updateSelectedItemList(1, Arrays.asList(new Object[] {node("c")}), "root");

        String saved = (String) stock.getSelectedInfo();
        // Only the file name is passed on, not the path that getSelectedInfo returned.
        NodeStock restored = new NodeStockXml(NodeStock.MODE_NODE, new File(saved).getName());
        UIPartsEnumerationNode e = restored.getSelectedEnumerationItems();
        List ids = new ArrayList();
        while (e.hasMoreItems()) {
            UIPartsCacheTreeNode n = e.getNextItem();
            // Every enumerated node must come back marked as selected.
            assertTrue(n.isSelected());
            ids.add(n.getId());
        }
        assertEquals(Arrays.asList(new Object[] {"b", "c"}), ids);
    }

    /** The standard colors are set whichever of the two color classes is read first. */
    @Test
    public void colorTypeReadFirstGivesTheStandardColors() throws Exception {
        String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
        URL[] urls = new URL[path.length];
        for (int i = 0; i < path.length; i++) {
            urls[i] = new File(path[i]).toURI().toURL();
        }
        // The parent is the system loader's parent, so this loader loads the UI parts classes
        // afresh and their static initializers run again, in the order the next lines choose.
        ClassLoader fresh = new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent());
        // Class.forName with true initializes UIPartsColorType before anything touches
        // UIPartsColor.
        Object white = Class.forName(UIPartsColorType.class.getName(), true, fresh).getField("WHITE").get(null);
        assertNotNull(white);
        // Both classes must expose the very same WHITE instance, not two equal ones.
        assertSame(white, Class.forName(UIPartsColor.class.getName(), true, fresh).getField("WHITE").get(null));
    }

    @Test
    public void partsFailureSurvivesSerialization() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(new UIPartsException(UIPartsExceptionType.FAIL_CREATE_ICON, "no icon"));
        out.close();
        UIPartsException e = (UIPartsException) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The type is compared by identity, so after deserialization the type must be the same
        // constant.
        assertSame(UIPartsExceptionType.FAIL_CREATE_ICON, e.getType());
    }

    @Test
    public void emptyItemStockGivesNoItems() throws Exception {
        System.setProperty("uiparts.tempdir", tmp.getRoot().getPath());
        ItemStock stock = new ItemStockXml(ItemStock.MODE_ITEM, null);
        // Asking for up to ten items from an empty stock gives a zero-length array.
        assertEquals(0, stock.getSelectedEnumerationItems().getNextItem(10).length);
    }
}
