package jp.co.velralio.xgp.sdip.util.convert.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.xgp.sdip.accessor.KDomUtil;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Converts a plug-in's PluginUI XML (PluginUI / Screen / Section / Set / controls, laid out by
 * row and column) into the screen XML of the device UI framework
 * (screens / screen / window / page / part).
 * <p>
 * The screen is laid out on a WVGA panel and stretched by the framework to the panel in use.
 * Each Section becomes one page of the window, the pages stacked from top to bottom; each
 * control of a Set (or of the Section itself) becomes one part, placed by its row, column,
 * rowspan and colspan on the grid of its Section. A part keeps the control's id, so the values
 * read back from the screen are keyed by the ids the plug-in defined.
 */
public class UiSchemaConverter {

    /** Display size the converted screen is laid out for. */
    public static final String DISPLAY_SIZE = "WVGA";

    /** Width of the WVGA panel. */
    public static final int PANEL_WIDTH = 800;

    /** Height of the WVGA panel. */
    public static final int PANEL_HEIGHT = 480;

    /** Height of one grid row when the rows leave room. */
    private static final int MAX_ROW_HEIGHT = 60;

    /**
     * Only static methods; not instantiable.
     */
    private UiSchemaConverter() {
    }

    /**
     * Converts the first Screen of a PluginUI document and writes the screen XML to a file.
     *
     * @param input PluginUI XML (UTF-8)
     * @param uiType path of the screen XML file to write
     * @param screenId id of the screen to use when the PluginUI Screen has none
     * @param controllerId handler category of the plug-in
     * @param categoryId plug-in index
     * @return id of the written screen element (the PluginUI Screen id), or null when the
     *         document holds no Screen
     * @throws IOException when the input cannot be parsed or the file cannot be written
     */
    public static String convert(InputStream input, String uiType, String screenId,
            String controllerId, String categoryId) throws IOException {
        // Only the first Screen under the root is converted; any further Screen is ignored.
        Element pluginScreen = KDomUtil.findChildElement(parse(input).getRootElement(), "Screen");
        if (pluginScreen == null) {
            return null;
        }
        String id = pluginScreen.getAttributeValue(null, "id");
        if (id == null || id.length() == 0) {
            // A missing or empty Screen id falls back to screenId, which then also names the
            // window, e.g. "main" gives "main_window".
            id = screenId;
        }
        Element screen = createScreen(id);
        // The window fills the whole 800 x 480 panel at the origin.
        screen.addChild(Node.ELEMENT, buildWindow(pluginScreen, id + "_window", 0, 0, PANEL_WIDTH,
                PANEL_HEIGHT));
        write(screen, uiType);
        return id;
    }

    /**
     * Reads a PluginUI document (UTF-8).
     */
    public static Document parse(InputStream input) throws IOException {
        KXmlParser parser = new KXmlParser();
        Document document = new Document();
        try {
            parser.setInput(new InputStreamReader(input, "UTF-8"));
            document.parse(parser);
        } catch (XmlPullParserException e) {
            throw new IOException("Invalid PluginUI XML: " + e.getMessage());
        }
        return document;
    }

    /**
     * Creates a screen element with the attributes every screen needs.
     */
    public static Element createScreen(String id) {
        Element screen = KDomUtil.createElement("screen");
        screen.setAttribute(null, "id", id);
        screen.setAttribute(null, "displaySize", DISPLAY_SIZE);
        screen.setAttribute(null, "stretch", "ON");
        return screen;
    }

    /**
     * Builds the window of a PluginUI Screen: one page per Section, one part per control.
     *
     * @param pluginScreen the PluginUI Screen element
     * @param windowId id of the window; page i gets the id windowId + "_" + i
     * @param x left of the window
     * @param y top of the window
     * @param width width of the window
     * @param height height of the window
     * @return the window element
     */
    public static Element buildWindow(Element pluginScreen, String windowId, int x, int y,
            int width, int height) {
        Element window = KDomUtil.createElement("window");
        window.setAttribute(null, "type", "Window");
        window.setAttribute(null, "id", windowId);
        setRect(window, x, y, width, height);

        Element[] sections = KDomUtil.getChildElements(pluginScreen, "Section");
        // grids[i][j] is the cell of controls[i][j]. Both are filled before any page is built,
        // because the row height depends on the rows of all Sections.
        int[][][] grids = new int[sections.length][][];
        Element[][] controls = new Element[sections.length][];
        int totalRows = 0;
        for (int i = 0; i < sections.length; i++) {
            controls[i] = collectControls(sections[i]);
            grids[i] = layoutGrid(controls[i]);
            totalRows += rowCount(grids[i]);
        }
        // Rows share the panel height, capped at 60: 10 rows give min(60, 480 / 10) = 48, and 5
        // rows give 60. With no rows the division is skipped. Above 480 rows the integer division
        // gives 0.
        int rowHeight = (totalRows == 0) ? MAX_ROW_HEIGHT : Math.min(MAX_ROW_HEIGHT, height / totalRows);

        int pageTop = 0;
        for (int i = 0; i < sections.length; i++) {
            int rows = rowCount(grids[i]);
            int columns = columnCount(grids[i]);
            // Integer division: 3 columns give 266 px each, leaving 2 px of the width unused. A
            // Section with no controls counts as one column.
            int cellWidth = width / Math.max(columns, 1);
            Element page = KDomUtil.createElement("page");
            // Pages are numbered from 1, e.g. "main_window_1" with pageNumber 1.
            page.setAttribute(null, "id", windowId + "_" + (i + 1));
            page.setAttribute(null, "pageNumber", String.valueOf(i + 1));
            // Pages are stacked, so each page's y is the sum of the heights of the pages above it.
            setRect(page, 0, pageTop, width, rows * rowHeight);
            for (int j = 0; j < controls[i].length; j++) {
                int[] cell = grids[i][j];
                Element part = convertControl(controls[i][j]);
                if (part == null) {
                    // A control that convertControl drops still keeps its cell, so its rows remain
                    // in the page height and later controls stay where they were laid out.
                    continue;
                }
                // A colspan of 0 runs to the right edge: with 4 columns, a control at column 1
                // spans 3 cells. At or past the last column it still gets one cell.
                int colspan = (cell[3] > 0) ? cell[3] : Math.max(columns - cell[1], 1);
                // Coordinates are relative to the page: a control on row 2 with 48 px rows has y =
                // 96 whatever the page's own y.
                setRect(part, cell[1] * cellWidth, cell[0] * rowHeight, colspan * cellWidth,
                        cell[2] * rowHeight);
                page.addChild(Node.ELEMENT, part);
            }
            window.addChild(Node.ELEMENT, page);
            pageTop += rows * rowHeight;
        }
        return window;
    }

    /**
     * Writes a screen element as a screens document (UTF-8) to the given path.
     */
    public static void write(Element screen, String path) throws IOException {
        Element screens = KDomUtil.createElement("screens");
        screens.addChild(Node.ELEMENT, screen);
        Document document = new Document();
        document.setEncoding("UTF-8");
        document.addChild(Node.ELEMENT, screens);

        File file = new File(path);
        if (file.getParentFile() != null) {
            // If the directory cannot be created, the FileOutputStream constructor below throws
            // FileNotFoundException, an IOException.
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            KXmlSerializer serializer = new KXmlSerializer();
            serializer.setOutput(out, "UTF-8");
            document.write(serializer);
            serializer.flush();
        } finally {
            // Closed even when serialization throws.
            out.close();
        }
    }

    /**
     * The controls of a Section: the children of its Sets and the controls placed in it directly.
     */
    private static Element[] collectControls(Element section) {
        List list = new ArrayList();
        Element[] children = KDomUtil.getChildElements(section);
        for (int i = 0; i < children.length; i++) {
            // Only one level of Set is flattened. Document order is kept, so Set items and direct
            // controls appear as written.
            if ("Set".equals(children[i].getName())) {
                Element[] items = KDomUtil.getChildElements(children[i]);
                for (int j = 0; j < items.length; j++) {
                    list.add(items[j]);
                }
            } else {
                list.add(children[i]);
            }
        }
        return (Element[]) list.toArray(new Element[list.size()]);
    }

    /**
     * Cells {row, column, rowspan, colspan} of the controls. A control without a row goes on the
     * row after the previous control; one without a colspan (0 here) reaches the right edge.
     */
    private static int[][] layoutGrid(Element[] controls) {
        int[][] cells = new int[controls.length][];
        int nextRow = 0;
        for (int i = 0; i < controls.length; i++) {
            // nextRow follows the previous control's row, not its rowspan: after a control at row
            // 0 with rowspan 2, a control without a row lands on row 1.
            int row = getInt(controls[i], "row", nextRow);
            // rowspan is at least 1 and colspan at least 0. The column is not clamped, so a
            // negative column is kept.
            cells[i] = new int[] {row, getInt(controls[i], "column", 0),
                    Math.max(getInt(controls[i], "rowspan", 1), 1),
                    Math.max(getInt(controls[i], "colspan", 0), 0)};
            nextRow = row + 1;
        }
        return cells;
    }

    private static int rowCount(int[][] cells) {
        int rows = 0;
        for (int i = 0; i < cells.length; i++) {
            // The end row is exclusive: a cell at row 2 with rowspan 3 needs 5 rows.
            rows = Math.max(rows, cells[i][0] + cells[i][2]);
        }
        return rows;
    }

    private static int columnCount(int[][] cells) {
        int columns = 0;
        for (int i = 0; i < cells.length; i++) {
            // A colspan of 0 counts as one column, so a control that runs to the right edge does
            // not widen the grid.
            columns = Math.max(columns, cells[i][1] + Math.max(cells[i][3], 1));
        }
        return columns;
    }

    /**
     * Converts one PluginUI control into a part (or group) element, or null for a control the
     * device screen does not show.
     */
    private static Element convertControl(Element control) {
        String name = control.getName();
        Element part;
        if ("Label".equals(name)) {
            part = createPart("part", "Label", control);
            copy(control, part, "label", "label");
            copy(control, part, "align", "align");
        } else if ("EditBox".equals(name)) {
            part = createPart("part", "EditBox", control);
            // The EditBox's initial text comes from its Value child and is written to the label
            // attribute.
            String value = getValueText(control);
            if (value != null) {
                part.setAttribute(null, "label", value);
            }
            copy(control, part, "isPassword", "isPassword");
            copy(control, part, "maxLength", "maxLength");
            copy(control, part, "title", "title");
        } else if ("NumberCounter".equals(name)) {
            part = createPart("part", "NumCountUpDownEditBox", control);
            // A Value child wins over a value attribute.
            String value = getValueText(control);
            if (value != null) {
                part.setAttribute(null, "label", value);
            } else {
                copy(control, part, "value", "label");
            }
            copy(control, part, "minValue", "minValue");
            copy(control, part, "maxValue", "maxValue");
        } else if ("ComboBox".equals(name)) {
            // A ComboBox becomes a group element, with its items as children.
            part = createPart("group", "PageComboBox", control);
            copy(control, part, "viewableItemNum", "viewableItemNum");
            addComboBoxItems(control, part);
        } else if ("CheckBox".equals(name)) {
            part = createPart("part", "Button", control);
            part.setAttribute(null, "toggle", "check");
            copy(control, part, "label", "label");
            copy(control, part, "selected", "selected");
        } else if ("Button".equals(name)) {
            part = createPart("part", "Button", control);
            copy(control, part, "label", "label");
        } else if ("HLine".equals(name)) {
            part = createPart("part", "HorizontalSeparator", control);
        } else {
            return null;
        }
        // Actions are appended after the option and any item children.
        addActions(control, part);
        return part;
    }

    private static Element createPart(String tag, String type, Element control) {
        Element part = KDomUtil.createElement(tag);
        part.setAttribute(null, "type", type);
        copy(control, part, "id", "id");
        copy(control, part, "enabled", "enabled");
        copy(control, part, "visible", "visible");
        String id = control.getAttributeValue(null, "id");
        // The option child records the plug-in's id; a control without an id gets neither an id
        // nor an option.
        if (id != null) {
            Element option = KDomUtil.createElement("option");
            option.setAttribute(null, "pluginPartId", id);
            part.addChild(Node.ELEMENT, option);
        }
        return part;
    }

    /**
     * ComboBox Data/Item children become items; the item at Data's selectedIndex is selected.
     */
    private static void addComboBoxItems(Element control, Element group) {
        Element data = KDomUtil.findChildElement(control, "Data");
        if (data == null) {
            return;
        }
        // The default of 0 selects the first item; an index outside the items selects none.
        int selectedIndex = getInt(data, "selectedIndex", 0);
        Element[] items = KDomUtil.getChildElements(data, "Item");
        for (int i = 0; i < items.length; i++) {
            Element item = KDomUtil.createElement("item");
            copy(items[i], item, "id", "id");
            copy(items[i], item, "label", "label");
            String value = getValueText(items[i]);
            if (value != null) {
                item.setAttribute(null, "value", value);
            }
            if (i == selectedIndex) {
                item.setAttribute(null, "selected", "true");
            }
            group.addChild(Node.ELEMENT, item);
        }
    }

    /**
     * Action children (SendEvent, ChangeAttribute) become the framework's action executors
     * (sendEvent, changeAttribute) with the same attributes.
     */
    private static void addActions(Element control, Element part) {
        Element[] actions = KDomUtil.getChildElements(control, "Action");
        for (int i = 0; i < actions.length; i++) {
            Element action = KDomUtil.createElement("action");
            copy(actions[i], action, "id", "id");
            // Only SendEvent and ChangeAttribute steps are kept. An Action without them still
            // produces an empty action element.
            Element[] steps = KDomUtil.getChildElements(actions[i]);
            for (int j = 0; j < steps.length; j++) {
                String stepName = steps[j].getName();
                if (!"SendEvent".equals(stepName) && !"ChangeAttribute".equals(stepName)) {
                    continue;
                }
                // Lowercases the first letter, so "SendEvent" becomes "sendEvent".
                Element step = KDomUtil.createElement(Character.toLowerCase(stepName.charAt(0))
                        + stepName.substring(1));
                for (int k = 0; k < steps[j].getAttributeCount(); k++) {
                    // Every attribute is copied by name under the null namespace.
                    step.setAttribute(null, steps[j].getAttributeName(k), steps[j].getAttributeValue(k));
                }
                action.addChild(Node.ELEMENT, step);
            }
            part.addChild(Node.ELEMENT, action);
        }
    }

    /** Text of the first Value child, or null. */
    private static String getValueText(Element control) {
        Element value = KDomUtil.findChildElement(control, "Value");
        return value == null ? null : KDomUtil.getText(value);
    }

    private static void setRect(Element element, int x, int y, int width, int height) {
        element.setAttribute(null, "x", String.valueOf(x));
        element.setAttribute(null, "y", String.valueOf(y));
        element.setAttribute(null, "width", String.valueOf(width));
        element.setAttribute(null, "height", String.valueOf(height));
    }

    private static void copy(Element from, Element to, String fromName, String toName) {
        String value = from.getAttributeValue(null, fromName);
        if (value != null) {
            to.setAttribute(null, toName, value);
        }
    }

    private static int getInt(Element element, String name, int defaultValue) {
        String value = element.getAttributeValue(null, name);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Surrounding spaces are trimmed, so " 3 " reads as 3; "3.5" or "" gives the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
