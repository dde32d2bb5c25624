/*
 * Adjusts the attributes of one screen-definition element so that a screen laid out for one
 * display size fits the system panel size, and then hands the element to the next handler in the
 * chain. A static initializer reads the stretch properties once into shared maps, lists and
 * arrays. The first handleContext call on an instance resolves the screen's display size and
 * stretch mode, derives the X/Y factors and the smaller-panel flag, and keeps them in fields for
 * later elements. When stretching is enabled, it scales coordinates, swaps icon references for
 * panel-specific files, records per-element stretch factors, centers icons and maps font names to
 * panel fonts.
 */
package jp.co.velralio.xgp.common.uiframework.builders;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkException;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkSystem;
import jp.co.velralio.xgp.common.uiframework.XmlParserWrapper;
import jp.co.velralio.xgp.common.uiframework.util.ExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;

import org.kxml2.kdom.Element;

public class StretchHandler extends UIPartsBuilderHandler {
    /**
     * Horizontal and vertical factors, where 1.0 leaves attributes unchanged. They stay 1.0 when
     * the stretch map has no entry for the display and panel pair.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    /**
     * True when the system panel ranks before the screen's display size in the relation string. It
     * enables stretching only together with a smaller-stretch setting.
     */
    private boolean smallerStretch = false;
    /**
     * Stays null until a non-null display size is read, so the lookup in handleContext repeats on
     * each call while it is null and runs once after that.
     */
    private String displaySize;
    private String stretchMode;

    /**
     * Read from a system property once at class load. Every key built from it uses its lower-case
     * form.
     */
    private static final String systemPanelSize = System.getProperty(UIFrameworkConstants.SYSTEM_PANEL_SIZE);

    private static final String STRETCH_PROPERTIES_FILE = "display-stretch.properties";
    private static final String CONFIG_DIR = "etc";

    private static final String REF_PREFIX = "ref:/";
    /**
     * Joins the display size and the panel size into a stretch map key. Any properties key that
     * contains it is treated as a factor entry.
     */
    private static final String SIZE_KEY_SUFFIX = "2";
    /**
     * Separates size names in the relation string, for example "a<b<c".
     */
    private static final String TAG_OPEN = "<";
    private static final String RELATION_KEY = "small_relation";
    private static final String X_TARGET_KEY = "stretch_x_target";
    private static final String LIST_X_TARGET_KEY = "stritch_list_x_target";
    private static final String Y_TARGET_KEY = "stretch_y_target";
    private static final String ICON_TARGET_KEY = "stretch_icon_target";
    private static final String FONT_KEY = "font";
    private static final String MULTIBYTE_KEY = "multibyte";

    private static final String STRETCH_X_ATTR = "stretchX";
    private static final String STRETCH_Y_ATTR = "stretchY";
    private static final String ADJUST_ICON_X_ATTR = "adjustIconX";
    private static final String ADJUST_ICON_Y_ATTR = "adjustIconY";
    private static final String ICON_WIDTH_ATTR = "iconWidth";
    private static final String ICON_HEIGHT_ATTR = "iconHeight";

    /**
     * Maps lower-case "<display>2<panel>" keys to float[2] factors indexed by X_INDEX and Y_INDEX.
     */
    private static final HashMap stretchMap;
    /**
     * Attribute names to rewrite on each element. xTargets and yTargets hold single integers,
     * listXTargets holds SPLIT_COMMA separated integers and iconTargets holds icon references.
     * Each list is null when its property is absent or empty.
     */
    private static final ArrayList xTargets;
    private static final ArrayList listXTargets;
    private static final ArrayList yTargets;
    private static final ArrayList iconTargets;

    /**
     * Three font names for the system panel, indexed 0 to 2 by the font mapping in handleContext.
     * Each array is null when its property is missing or has fewer than three entries.
     */
    private static final String[] normalFontSizes;
    private static final String[] multiByteFontSizes;

    private static final int X_INDEX = 0;
    private static final int Y_INDEX = 1;

    /**
     * Ordering of size names separated by TAG_OPEN, used by indexOfKey to decide whether the panel
     * ranks before the display size. It is null when the property is absent, which leaves
     * smallerStretch false.
     */
    private static final String relationValue;

    private static final int FIRST_INDEX = 0;
    private static final int SECOND_INDEX = 1;
    private static final int THIRD_INDEX = 2;

    static {
        // the properties file is read once and released after all settings are taken
        Properties properties = loadProperties();
        stretchMap = loadStretchMap(properties);
        relationValue = properties.getProperty(RELATION_KEY);
        xTargets = loadList(properties, X_TARGET_KEY);
        listXTargets = loadList(properties, LIST_X_TARGET_KEY);
        yTargets = loadList(properties, Y_TARGET_KEY);
        iconTargets = loadList(properties, ICON_TARGET_KEY);
        normalFontSizes = loadFontSizes(properties, false);
        multiByteFontSizes = loadFontSizes(properties, true);
        // Only the loaded Properties object is emptied. The map, lists and arrays built above are
        // separate objects and keep their contents.
        properties.clear();
    }

    public StretchHandler(String id) {
    }

    /**
     * Runs the stretch steps on root in place and then calls the superclass, which forwards to the
     * next handler. A NumberFormatException from parsing attribute numbers is wrapped as a build
     * failure.
     */
    public void handleContext(ScreenContext screenContext, Element root) throws UIFrameworkException {
        try {
            if (displaySize == null) {
                if (screenContext == null) {
                    // Without a screen context, the size and mode come from root's own attributes.
                    displaySize = XmlParserWrapper
                            .getAttrValue(root, UIFrameworkConstants.SCREEN_DISPLAYSIZE);
                    stretchMode = XmlParserWrapper.getAttrValue(root, UIFrameworkConstants.SCREEN_STRETCH);
                } else {
                    // With a context, they come from the screen's attribute map, converted with
                    // toString.
                    displaySize = screenContext.getScreen().getScreenAttibutes().get("displaySize").toString();
                    stretchMode = screenContext.getScreen().getScreenAttibutes().get("stretch").toString();
                }

                if (displaySize != null && displaySize.length() > 0) {
                    // Compares positions from indexOfKey. With relation "a<b<c", panel "a" gives 2
                    // and display "b" gives 4, so 2 < 4 sets the flag. A panel missing from a
                    // relation that lists the display gives -1 and also sets it, while a missing
                    // display size gives -1 and clears it.
                    smallerStretch = (relationValue != null
                            ? indexOfKey(relationValue, systemPanelSize.toLowerCase())
                                    < indexOfKey(relationValue, displaySize.toLowerCase()) : false);

                    // A null result means no factor pair exists for this display and panel, so the
                    // factors keep their current values.
                    float[] tmp = getStretchFactors(displaySize);

                    if (tmp != null && tmp.length == 2) {
                        this.scaleX = tmp[X_INDEX];
                        this.scaleY = tmp[Y_INDEX];
                    }
                }
            }

            // All attribute rewriting below depends on this check. The font step further down
            // tests the same condition again.
            if (isStretchEnabled()) {
                // Each x target is multiplied by scaleX and rounded by scaleAttribute, which
                // leaves it untouched when the factor is exactly 1.
                if (xTargets != null && xTargets.size() > 0) {
                    for (int i = 0; i < xTargets.size(); i++) {
                        scaleAttribute(root, xTargets.get(i).toString(), this.scaleX);
                    }
                }

                // comma separated x values of list targets
                if (listXTargets != null && listXTargets.size() > 0) {
                    for (int i = 0; i < listXTargets.size(); i++) {
                        String target = listXTargets.get(i).toString();
                        String columnXStr = null;
                        String tempXStr = null;
                        float scale = this.scaleX;

                        // Float.MIN_VALUE is the smallest positive float, so this skips the list
                        // only when the factor is exactly 1.0.
                        if (Math.abs(scale - 1.0f) < Float.MIN_VALUE) {
                            continue;
                        }

                        columnXStr = root.getAttributeValue("", target);

                        if (null != columnXStr && !"".equals(columnXStr)) {
                            StringTokenizer st = new StringTokenizer(
                                    columnXStr, UIFrameworkConstants.SPLIT_COMMA);
                            StringBuffer sb = new StringBuffer();

                            // With SPLIT_COMMA as the separator and factor 1.5, the values 10 and
                            // 21 become 15 and 32, because Math.round(31.5) is 32. The first value
                            // is written without a leading separator and later ones after
                            // SPLIT_COMMA, and spaces around tokens are dropped.
                            if (st.hasMoreTokens()) {
                                sb.append(String.valueOf(Math.round(Integer.parseInt(st.nextToken().trim())*scale)));
                            }
                            while (st.hasMoreTokens()) {
                                tempXStr = st.nextToken().trim();
                                tempXStr = String.valueOf(Math.round(Integer.parseInt(tempXStr) * scale));
                                sb.append(UIFrameworkConstants.SPLIT_COMMA);
                                sb.append(tempXStr);
                            }
                            root.setAttribute("", target, sb.toString());
                        }
                    }
                }
                if (yTargets != null && yTargets.size() > 0) {
                    for (int i = 0; i < yTargets.size(); i++) {
                        scaleAttribute(root, yTargets.get(i).toString(), this.scaleY);

                    }
                }
                // Only references starting with ref:/ are rewritten. Other icon values stay as
                // they are.
                if (iconTargets != null && iconTargets.size() > 0) {
                    for (int i = 0; i < iconTargets.size(); i++) {
                        String target = iconTargets.get(i).toString();
                        String panelSize = systemPanelSize;
                        String src = root.getAttributeValue("", target);

                        if (src != null && src.length() >= 1) {

                            if (src.startsWith(REF_PREFIX)) {
                                // The panel size goes in front of the last SPLIT_DOT. When the
                                // separators are a dot and an underscore, ref:/dir/name.ext turns
                                // into ref:/dir/name_<panel>.ext.
                                int lastDot = src.lastIndexOf(UIFrameworkConstants.SPLIT_DOT);
                                String tmpStr = src.substring(0, lastDot);
                                String tmpStr2 = src.substring(lastDot);
                                StringBuffer sb = new StringBuffer();

                                sb.append(tmpStr);
                                sb.append(UIFrameworkConstants.SPLIT_UNDERLINE);
                                sb.append(panelSize);
                                sb.append(tmpStr2);

                                String str = sb.toString();
                                sb.delete(0, sb.length());
                                // The existence check uses the file root path plus the new
                                // reference without its ref:/ prefix. If the file exists, the
                                // attribute becomes the panel-specific reference; otherwise it
                                // becomes ref:/dummy.bmp.
                                sb.append(UIPartsSystem.getInstance().getFileRootPath());
                                sb.append(File.separator);
                                sb.append(str.substring(REF_PREFIX.length()));
                                try {
                                    File file = new File(sb.toString());

                                    boolean isExist = file.exists();

                                    if (isExist) {
                                        root.setAttribute("", target, str);
                                    } else {
                                        sb.delete(0, sb.length());
                                        sb.append(REF_PREFIX);
                                        sb.append("dummy.bmp");
                                        root.setAttribute("", target, sb.toString());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // stretchX
                String value = null;
                // stretchX is written even when absent, so each stretched element carries a
                // factor. An element with stretchX "2" and scaleX 1.5 gets "3.0", while one
                // without it gets the panel factor.
                float elementScaleX = this.scaleX;
                if ((value = XmlParserWrapper.getAttrValue(root, STRETCH_X_ATTR)) != null && value.length() > 0) {
                    // The product is kept for this element only, so later elements handled by
                    // this instance start again from the panel factor.
                    elementScaleX = Float.parseFloat(value) * this.scaleX;
                }
                root.setAttribute("", STRETCH_X_ATTR, String.valueOf(elementScaleX));
                // stretchY
                float elementScaleY = this.scaleY;
                // The vertical factor follows the same rule with scaleY.
                if ((value = XmlParserWrapper.getAttrValue(root, STRETCH_Y_ATTR)) != null && value.length() > 0) {
                    elementScaleY = Float.parseFloat(value) * this.scaleY;
                }
                root.setAttribute("", STRETCH_Y_ATTR, String.valueOf(elementScaleY));

                // icon adjustIconX
                if (Boolean.valueOf((value = XmlParserWrapper.getAttrValue(root, ADJUST_ICON_X_ATTR))).booleanValue()) {
                    String origionWidth = XmlParserWrapper.getAttrValue(root, UIFrameworkConstants.UIPARTS_ATTR_WIDTH);
                    String iconWidth = XmlParserWrapper.getAttrValue(root, ICON_WIDTH_ATTR);
                    if (iconWidth != null) {
                        int offset = (Integer.parseInt(origionWidth) - Integer.parseInt(iconWidth)) / 2;
                        if (offset > 0) {
                            root.setAttribute("", UIFrameworkConstants.UIPARTS_ATTR_ICON_X, String.valueOf(offset));
                        } else {
                            root.setAttribute("", UIFrameworkConstants.UIPARTS_ATTR_ICON_X, String.valueOf(0));
                        }
                    }
                }

                //icon adjustIconY
                if (Boolean.valueOf(value = XmlParserWrapper.getAttrValue(root, ADJUST_ICON_Y_ATTR)).booleanValue()) {
                    // Vertical counterpart of the icon centering: height 50 and iconHeight 20 give
                    // 15.
                    String origionHeight = XmlParserWrapper.getAttrValue(root, UIFrameworkConstants.UIPARTS_ATTR_HEIGHT);
                    String iconHeight = XmlParserWrapper.getAttrValue(root, ICON_HEIGHT_ATTR);
                    if (iconHeight != null) {
                        int offset = (Integer.parseInt(origionHeight) - Integer.parseInt(iconHeight)) / 2;
                        if (offset > 0) {
                            root.setAttribute("", UIFrameworkConstants.UIPARTS_ATTR_ICON_Y, String.valueOf(offset));
                        } else {
                            root.setAttribute("", UIFrameworkConstants.UIPARTS_ATTR_ICON_Y, String.valueOf(0));
                        }
                    }
                }

                // Two specific appearance type values are cleared, and each is replaced by its own
                // fixed background color. Any other value is left unchanged.
                if ((value = XmlParserWrapper.getAttrValue(root, AttributesConstant.ATTR_APPEARANCE_TYPE)) != null
                        && value.equals("COL_XW_H_08B")) {
                    root.setAttribute("", AttributesConstant.ATTR_APPEARANCE_TYPE, "");
                    root.setAttribute("", AttributesConstant.ATTR_ATTRCOLOR_BG, "#405AA7");
                } else if (value != null && value.equals("COL_XWAH_04B")) {
                    root.setAttribute("", AttributesConstant.ATTR_APPEARANCE_TYPE, "");
                    root.setAttribute("", AttributesConstant.ATTR_ATTRCOLOR_BG, "#D5E3EC");
                }
            }

            // font-size
            if (screenContext != null) {

                String tmp = UIFrameworkConstants.UIPARTS_ATTR_FONTSIZE;
                String defaultFontSize = screenContext.getdefaultFontSize();
                String fontSize = root.getAttributeValue("", tmp);

                if (fontSize == null || fontSize.length() < 1) {
                    // An element without its own font size takes the screen default.
                    fontSize = (defaultFontSize != null ? defaultFontSize : fontSize);
                }

                if (isStretchEnabled()) {
                    String newFontSize = null;

                    if (fontSize != null && fontSize.length() >= 1) {
                        // 将字体替换为面板对应的字体
                        if (fontSize.equals("RMF26")) {
                            // RMF26, RMF17W and RMF13 take entries 2, 1 and 0 of the normal set.
                            // F24, F16 and F12 take the same entries of the multibyte set.
                            newFontSize = normalFontSizes[2];
                        } else if (fontSize.equals("RMF17W")) {
                            newFontSize = normalFontSizes[1];
                        } else if (fontSize.equals("RMF13")) {
                            newFontSize = normalFontSizes[0];
                        } else if (fontSize.equals("F24")) {
                            newFontSize = multiByteFontSizes[2];
                        } else if (fontSize.equals("F16")) {
                            newFontSize = multiByteFontSizes[1];
                        } else if (fontSize.equals("F12")) {
                            newFontSize = multiByteFontSizes[0];
                        } else {
                            // Unknown names fall back to the middle entry of the set for the
                            // current language.
                            newFontSize = ScreenManager.getInstance().isMultiByteLaguage() ?
                                    multiByteFontSizes[1] : normalFontSizes[1];
                        }
                    } else {
                        // An element with no font size at all also gets the middle entry for the
                        // language.
                        newFontSize = ScreenManager.getInstance().isMultiByteLaguage() ?
                                multiByteFontSizes[1] : normalFontSizes[1];
                    }

                    // A missing or empty mapped name keeps the original size.
                    fontSize = (newFontSize != null && newFontSize.length() > 0) ?
                            newFontSize : fontSize;
                }
                root.setAttribute("", tmp, fontSize);
            }

        } catch (NumberFormatException e) {
            throw new UIFrameworkException(ExceptionType.BUILD_UIPARTS_FAIL,
                    "StretchHanlder", "handleContext", "handle stretch error, ", e);
        }
        // Forwarding happens after all edits, so later handlers see the rescaled attributes.
        super.handleContext(screenContext, root);
    }

    /**
     * Overrides the factors. A later first handleContext call with a non-empty display size still
     * replaces them when the stretch map has an entry for it.
     */
    public void setStretch(float scaleX, float scaleY, float menufont) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Rounds the scaled integer: "100" at 1.5 becomes "150", and "7" at 1.5 becomes "11" because
     * 10.5 rounds up. Empty or absent attributes are left alone, and a non-integer raises
     * NumberFormatException.
     */
    private static void scaleAttribute(Element root, String attr, float scale) {

        if (Math.abs(scale - 1.0f) < Float.MIN_VALUE) {
            return;
        }
        String fetchStr = null;
        int tempValue = 0;

        fetchStr = root.getAttributeValue("", attr);

        if (null != fetchStr && !"".equals(fetchStr)) {
            tempValue = Integer.parseInt(fetchStr) ;
            root.setAttribute("", attr, String.valueOf(Math.round(tempValue * scale)));
        }

    }

    /**
     * Keeps entries whose key contains SIZE_KEY_SUFFIX anywhere and whose value has at least two
     * SPLIT_COMMA separated floats. Empty values are skipped and extra tokens are ignored. One
     * malformed entry makes the whole result null after printing the trace.
     */
    private static HashMap loadStretchMap(Properties p) {

        if (p == null) {
            return null;
        }

        try {
            StringTokenizer st = null;
            HashMap sizeMap = new HashMap(3);

            for (Iterator it = p.entrySet().iterator(); it.hasNext();) {
                Map.Entry obj = (Map.Entry) it.next();
                String key = obj.getKey().toString();
                if (!(key.indexOf(SIZE_KEY_SUFFIX) > -1)) {
                    continue;
                }
                String value = obj.getValue().toString();

                if (value != null && value.length() > 0) {
                    st = new StringTokenizer(value, UIFrameworkConstants.SPLIT_COMMA);
                    float[] tmp = new float[2];
                    tmp[X_INDEX] = Float.parseFloat(st.nextToken().trim());
                    tmp[Y_INDEX] = Float.parseFloat(st.nextToken().trim());
                    sizeMap.put(key, tmp);
                }
            }
            return sizeMap;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the lookup key in lower case, so display "Wide" and panel "SMALL" give "wide2small".
     * It returns null when there is no entry, and a NullPointerException from a null map is caught
     * and also reported as null.
     */
    private static float[] getStretchFactors(String displaySize) {
        StringBuffer sb = new StringBuffer(3);

        sb.append(displaySize.toLowerCase());
        sb.append(SIZE_KEY_SUFFIX);
        sb.append(systemPanelSize.toLowerCase());

        try {
            return (float[]) stretchMap.get(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The key is FONT_KEY and SPLIT_DOT, optionally followed by MULTIBYTE_KEY and SPLIT_DOT, then
     * the lower-case panel size. The value needs at least three SPLIT_COMMA separated names; extra
     * names are ignored and fewer yield null.
     */
    private static String[] loadFontSizes(Properties p, boolean multibyte) {

        if (p == null) {
            return null;
        }
        String[] sizes = new String[3];
        StringBuffer sb = new StringBuffer(5);

        sb.append(FONT_KEY);
        sb.append(UIFrameworkConstants.SPLIT_DOT);

        if (multibyte) {
            sb.append(MULTIBYTE_KEY);
            sb.append(UIFrameworkConstants.SPLIT_DOT);
        }

        sb.append(systemPanelSize.toLowerCase());

        String value = p.getProperty(sb.toString());

        if (value == null || value.length() <= 0) {
            return null;
        }

        StringTokenizer st = new StringTokenizer(value, UIFrameworkConstants.SPLIT_COMMA);

        try {
            sizes[FIRST_INDEX] = st.nextToken().trim();
            sizes[SECOND_INDEX] = st.nextToken().trim();
            sizes[THIRD_INDEX] = st.nextToken().trim();

            return sizes;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Enabled when the mode equals SCREEN_STRETCH_ON. It is also enabled when smallerStretch is
     * set and either the system-wide smaller-stretch setting or the mode SCREEN_STRETCH_SMALLERON
     * asks for it. A null stretchMode fails both mode tests.
     */
    private boolean isStretchEnabled() {

        if ((UIFrameworkSystem.isSmallerStretch() && smallerStretch)
                || (UIFrameworkConstants.SCREEN_STRETCH_SMALLERON.equals(stretchMode)
                        && smallerStretch) || UIFrameworkConstants.SCREEN_STRETCH_ON.equals(stretchMode)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the position just past the token that equals key after trimming, meaning past its
     * following TAG_OPEN, or the string length for the last token, and -1 when the key is absent.
     * For "a<b<c", a gives 2, b gives 4 and c gives 5, so a larger result means a later place in
     * the order.
     */
    private static int indexOfKey(String s, String key) {

        String tmpKey = null;

        for (int len = 0, open_len = 0; len < s.length();) {
            if ((open_len = s.indexOf(TAG_OPEN, len)) > -1) {
                tmpKey = s.substring(len, open_len);
                len = open_len + 1;
            } else {
                tmpKey = s.substring(len);
                len = s.length();
            }
            if (tmpKey.trim().equals(key)) {
                return len;
            }
        }
        return -1;
    }

    /**
     * Splits a SPLIT_COMMA separated property into trimmed names in order. It returns null when
     * the property is missing or empty, and callers check for that before looping.
     */
    private static ArrayList loadList(Properties p, String key) {

        String value = p.getProperty(key);

        if (value != null && value.length() > 0) {
            StringTokenizer st = new StringTokenizer(value, UIFrameworkConstants.SPLIT_COMMA);
            ArrayList a = new ArrayList();
            while (st.hasMoreTokens()) {
                a.add(st.nextToken().trim());
            }
            return a;
        }
        return null;
    }

    /**
     * The path is the install path directly followed by CONFIG_DIR, so the install path must end
     * with a separator. Any failure prints the trace and returns null.
     */
    private static Properties loadProperties() {

        StringBuffer sb = new StringBuffer();

        sb.append(UIPartsSystem.getInstance().getInstallPath());
        sb.append(CONFIG_DIR);
        sb.append(File.separator);
        sb.append(STRETCH_PROPERTIES_FILE);

        Properties p = new Properties();

        try {
            p.load(new FileInputStream(sb.toString()));
            return p;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
