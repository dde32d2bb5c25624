/*
 * Static helpers shared by the custom UI parts: loading per-panel property bundles into a
 * process-wide cache, turning property values into scaled rectangles, computing page ranges for
 * paged lists, formatting display names, opening validation dialogs and repainting the top window.
 * The file-backed helpers all follow one pattern: create a directory at the given path if nothing
 * exists there, build an ItemsToXml on it and delegate the read or write. Because those helpers
 * are static synchronized they share the class lock, so no two of them run at once.
 */
package jp.co.velralio.xgp.common.uiframework.custom;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import jp.co.velralio.xgp.common.uiframework.Screen;
import jp.co.velralio.xgp.common.uiframework.ScreenManager;
import jp.co.velralio.xgp.common.uiframework.UIFrameworkConstants;
import jp.co.velralio.xgp.common.uiframework.builders.ScreenContext;
import jp.co.velralio.xgp.common.uiframework.util.CommonUtil;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.StringSeparate;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;

/**
 * カスタムUIパーツ共通ユーティリティクラスです。
 */
public class CustomUIPartsUtil {

    /**
     * Maps a bundle base name (class name, with or without a panel suffix) to the Properties read
     * from it; it is created lazily and never cleared here, so each bundle is read at most once
     * per name.
     */
    private static Map propertiesCache;

    /**
     * 部品毎にプロパティをロードして返します。
     * @param obj 部品インスタンス。
     * @return プロパティオブジェクト。
     */
    static Properties loadPanelProperties(Object obj) {
        String className = obj.getClass().getName();
        ResourceBundle bundle = null;

        // パネルの種別を添字にしたクラス名のリソースがあればそれをロードする。
        String appended = "";
        // The numeric panel type property takes precedence; only when it is absent is the panel
        // size property used, with its text taken unchanged as the suffix.
        String panelsize = System.getProperty("dsdk.panel.paneltype");
        if (null == panelsize) {
            panelsize = System.getProperty("dsdk.panel.panelsize");
        } else {
            // The panel type is parsed as an integer and mapped to a suffix name; for example 2
            // gives the bundle name ClassName_uWVGA.
            int panel = Integer.parseInt(panelsize);
            if (panel == 1) {
                panelsize = "WVGA";
            } else if (panel == 2) {
                panelsize = "uWVGA";
            } else if (panel == 3) {
                panelsize = "SVGA";
            } else if (panel == 4) {
                panelsize = "4LINE";
            } else if (panel == 5) {
                panelsize = "2LINE";
            } else {
                // Numbers outside 1 to 5 give the suffix unknown and a console notice; the lookup
                // below then falls back to the plain class-name bundle when no such bundle exists.
                panelsize = "unknown";
                System.out.println("[XG-SD] PanelSize is unknown.");
            }
        }
        appended = "_" + panelsize;

        String path = new StringBuffer().append(className).append(appended).toString();
        if (null == propertiesCache) {
            propertiesCache = new HashMap();
        }
        // A cache hit skips loading entirely; on a miss the panel-specific bundle is tried first.
        if (propertiesCache.containsKey(path) == false) {
            Properties p = new Properties();
            try {
                bundle = ResourceBundle.getBundle(path);
            } catch (MissingResourceException e) {
                // パネル別のリソースが無い場合はクラス名のリソースを使用する。
                path = className;
                // After MissingResourceException the key switches to the plain class name, and
                // that bundle is fetched only when not yet cached; otherwise bundle stays null and
                // the cached entry is returned below.
                if (propertiesCache.containsKey(path) == false) {
                    bundle = ResourceBundle.getBundle(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bundle != null) {
                try {
                    Enumeration keys = bundle.getKeys();
                    while (keys.hasMoreElements()) {
                        String key, value;
                        key = (String) keys.nextElement();
                        value = bundle.getString(key);
                        // Keys and values are trimmed before storing, so surrounding spaces in the
                        // resource never reach callers.
                        if (null != key && null != value) {
                            p.setProperty(key.trim(), value.trim());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stored under path, which by now is either the panel-specific name or the plain
                // class name, matching the lookup on return.
                propertiesCache.put(path, p);
            }
        }
        // The cached Properties becomes the defaults of a fresh Properties, so callers can set
        // values on their copy without touching the cache. If nothing was ever cached for path,
        // get returns null and the caller gets an empty Properties.
        return new Properties((Properties) propertiesCache.get(path));
    }

    /**
     * プロパティの設定値から矩形を生成して返します。
     *
     * @param path 部品の座標の設定値をpropertyから取得する際のprefix
     * @param prop プロパティオブジェクト。
     * @param pathResolution 基準座標の設定値をpropertyから取得する際のprefix
     * @param wScaleFactor 横方向の倍率
     * @param hScaleFactor 縦方向の倍率
     * @return 矩形。設定値が数値でない場合は全て0の矩形。
     */
    static Rect getRect(String path, Properties prop, String pathResolution, float wScaleFactor, float hScaleFactor) {
        // Part keys are path.x, path.y, path.w and path.h; the base offset comes from
        // pathResolution.x and pathResolution.y.
        String xKey = new StringBuffer().append(path).append(".x").toString();
        String yKey = new StringBuffer().append(path).append(".y").toString();
        String wKey = new StringBuffer().append(path).append(".w").toString();
        String hKey = new StringBuffer().append(path).append(".h").toString();

        Object obj = null;
        try {
            // X and Y are the base offset plus the part's own offset, scaled and rounded; width
            // and height are only scaled. Example: pathResolution.x=10, path.x=20, path.w=100,
            // wScaleFactor=1.5 gives x=round(45)=45 and width=150.
            obj = new Rect(Math.round((Integer.parseInt(prop.getProperty(new StringBuffer().append(pathResolution)
                    .append(".x").toString())) + Integer.parseInt(prop.getProperty(xKey))) * wScaleFactor),
                    Math.round((Integer.parseInt(prop.getProperty(new StringBuffer().append(pathResolution).append(".y")
                            .toString()))
                            + Integer.parseInt(prop.getProperty(yKey))) * hScaleFactor),
                    Math.round(Integer.parseInt(prop.getProperty(wKey)) * wScaleFactor),
                    Math.round(Integer.parseInt(prop.getProperty(hKey)) * hScaleFactor));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            // A missing key makes getProperty return null and Integer.parseInt throw
            // NumberFormatException, just as for non-numeric text, so any absent or bad value
            // yields a zero rectangle.
            obj = new Rect(0, 0, 0, 0);
        }
        return (Rect) obj;
    }

    /**
     * 項目数・ページ数からそれぞれのページにおける表示範囲を決定します。
     * @param itemMax 全項目数
     * @param pageNum 現在表示すべきページ数
     * @param viewItemNum 1ページに表示するアイテム数
     * @return 配列[表示開始アイテム番号, 表示終了アイテム番号, ページ数]（1-origin）
     */
    static int[] getPageRange(int itemMax, int pageNum, int viewItemNum) {
        int startSeatOfCurrentPage = 0;
        int endSeatOfCurrentPage = 0;

        // An empty list reports one page whose end precedes its start, so a loop from start to end
        // runs zero times.
        if (itemMax <= 0) {
            return new int[] {1, 0, 1};
        }
        // Ceiling division with viewItemNum assumed positive: 25 items at 10 per page gives 3
        // pages, 20 items gives 2.
        int pageTotal = (itemMax % viewItemNum > 0) ? (itemMax / viewItemNum + 1)
                : itemMax / viewItemNum;
        // 現在表示ページを範囲内に収める。
        if (pageNum < 1) {
            // Out-of-range page numbers are clamped into 1..pageTotal rather than rejected.
            pageNum = 1;
        }
        if (pageNum > pageTotal) {
            pageNum = pageTotal;
        }

        // 表示開始アイテム番号
        startSeatOfCurrentPage = (pageNum - 1) * viewItemNum + 1;

        if (pageTotal == 1) {
            endSeatOfCurrentPage = itemMax;
        } else {
            if (pageNum == pageTotal) {
                // On a full last page the end is itemMax; otherwise the remainder is added to the
                // start. Example: 25 items, 10 per page, page 3 starts at 21 and ends at
                // 21-1+5=25.
                if ((itemMax % viewItemNum) == 0) { // 最終ページが埋まっている場合
                    endSeatOfCurrentPage = itemMax;
                } else {
                    endSeatOfCurrentPage = startSeatOfCurrentPage - 1 + itemMax % viewItemNum;
                }
            } else if (pageNum == 1 && pageTotal != 1) {
                endSeatOfCurrentPage = viewItemNum;
            } else {
                // Earlier pages are full: with 10 per page, page 2 covers 11..20.
                endSeatOfCurrentPage = startSeatOfCurrentPage + viewItemNum - 1;
            }
        }
        return new int[] {startSeatOfCurrentPage, endSeatOfCurrentPage, pageTotal};
    }

    /**
     * 選択したItemListの追加・入替を行います。
     * @param filepath XMLファイルパス
     * @param addList 追加アイテムのリスト
     * @param categoryList カテゴリのリスト
     * @param fileattrname 属性を設定するタグ名
     * @param versionName バージョンを設定するタグ名
     */
    static synchronized void saveSelectedItems(String filepath, List addList, List categoryList, String fileattrname,
            String versionName) {
        // mkdirs creates a directory at filepath itself, plus any missing parents, when nothing
        // exists there; ItemsToXml is then built on that path.
        File f = new File(filepath);
        if (f.exists() == false) {
            f.mkdirs();
        }
        ItemsToXml iToXml = new ItemsToXml(filepath, fileattrname, versionName);
        iToXml.updateSelectedItems(addList, categoryList);
    }

    /**
     * Variant of saveSelectedItems that also passes targetList to ItemsToXml and mode to
     * updateSelectedItems, under the same directory step and class lock.
     */
    static synchronized void saveSelectedItemsWithCandidates(String filepath, List addList, List categoryList,
            String fileattrname, String versionName, String mode, List targetList) {
        File f = new File(filepath);
        if (f.exists() == false) {
            f.mkdirs();
        }
        ItemsToXml iToXml = new ItemsToXml(filepath, fileattrname, versionName, targetList);
        iToXml.updateSelectedItems(addList, categoryList, mode);
    }

    /**
     * 表示用の名前を生成します。
     * @param map 各パラメータを格納するマップ
     * @param paramList カンマ区切りのパラメータ名
     * @return 表示用の名前
     */
    static String formatDisplayName(Map map, String paramList) {
        // There are only two slots, so paramList names one or two keys: the first gives the main
        // text, the second an optional part wrapped in angle brackets.
        String[] params = new String[2];
        final String COMMA = ",";

        StringSeparate strSeparate = new StringSeparate();
        String[] keys = strSeparate.str2array(paramList, COMMA);
        // 各要素の前後の空白をトリムする。
        for (int i = 0; i < keys.length; i++) {
            keys[i] = keys[i].trim();
        }

        // Values are looked up by the trimmed names, so "name, mail" and "name,mail" behave alike.
        for (int i = 0; i < keys.length; i++) {
            params[i] = (String) map.get(keys[i]);
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(params[0]);
        // Example: map {name=N, mail=M} with paramList "name,mail" yields N<M>; if the second key
        // is absent from the map, or only one name is given, the result is just N.
        if (params[1] != null) {
            buffer.append("<").append(params[1]).append(">");
        }
        return buffer.toString();
    }

    /**
     * 選択されているアイテムリストから選択解除をされたものは削除されます。
     * @param componentName XMLファイルパス
     * @param desItemList 選択をされているアイテムリスト
     * @param childName 属性を設定するタグ名
     * @param currentProperty 属性値
     */
    static synchronized void removeDeSelectedItems(String componentName, List desItemList, String childName,
            String currentProperty) {

        // Same directory step as the save helpers; the comparison with desItemList is left to
        // ItemsToXml.
        File f = new File(componentName);
        if (f.exists() == false) {
            f.mkdirs();
        }
        ItemsToXml iToXml = new ItemsToXml(componentName, childName, currentProperty);
        iToXml.filterDeSelectedItems(desItemList);
    }

    /**
     * 選択されているアイテムリストから選択解除をされたものは削除されます。
     * @param componentName XMLファイルパス
     * @param desItemMap 選択をされているアイテムのマップ
     * @param childName 属性を設定するタグ名
     * @param currentProperty 属性値
     */
    static synchronized void removeDeSelectedItemsByMap(String componentName, Map desItemMap, String childName,
            String currentProperty) {

        // Map-based counterpart of removeDeSelectedItems, calling the Map overload of
        // filterDeSelectedItems.
        File f = new File(componentName);
        if (f.exists() == false) {
            f.mkdirs();
        }
        ItemsToXml iToXml = new ItemsToXml(componentName, childName, currentProperty);
        iToXml.filterDeSelectedItems(desItemMap);
    }

    /**
     * 指定されたファイルを削除します。
     * @param componentName ファイル名またはディレクトリ名
     */
    static synchronized void deleteFile(String componentName) {
        // Deletes only when something exists at the path; the boolean result of delete is not
        // checked.
        File f = new File(componentName);
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * 引数で指定したXMLファイルに格納されているアイテムをItemEnumeration形式で取得します。
     * @param componentName ファイル名またはディレクトリ名
     * @param nodeName ノード属性値
     * @param itemName アイテム属性値
     * @return ItemEnumerationのインスタンス
     */
    static synchronized ItemEnumeration getItemEnumeration(String componentName, String nodeName, String itemName) {
        // Same directory step as the save helpers, then returns what ItemsToXml.getItemEnumeration
        // produces.
        File f = new File(componentName);
        if (f.exists() == false) {
            f.mkdirs();
        }
        ItemsToXml iToXml = new ItemsToXml(componentName, nodeName, itemName);
        return iToXml.getItemEnumeration();
    }

    /**
     * 引数で指定したXMLファイルに格納されているアイテムを条件でフィルタリングした上で ItemEnumeration形式で取得します。
     * @param componentName ファイル名またはディレクトリ名
     * @param condition 条件のリスト
     * @param nodeName ノード属性値
     * @param itemName アイテム属性値
     * @return ItemEnumerationのインスタンス
     */
    static synchronized ItemEnumeration getFilteredItemEnumeration(String componentName, List condition, String nodeName,
            String itemName) {

        File f = new File(componentName);
        if (f.exists() == false) {
            f.mkdirs();
        }
        ItemsToXml iToXml = new ItemsToXml(componentName, nodeName, itemName);
        return iToXml.getItemEnumeration(condition);
    }

    /**
     * targetList goes to the ItemsToXml constructor and condItem to getItemEnumeration.
     */
    static synchronized ItemEnumeration getItemEnumerationWithCandidates(String componentName, List condItem,
            String nodeName, String itemName, List targetList) {

        File f = new File(componentName);
        if (f.exists() == false) {
            f.mkdirs();
        }
        ItemsToXml iToXml = new ItemsToXml(componentName, nodeName, itemName, targetList);
        return iToXml.getItemEnumeration(condItem);
    }

    /**
     * Parameters arrive as itemName then nodeName, the reverse of the sibling methods, but reach
     * ItemsToXml in the same nodeName, itemName order.
     */
    static synchronized ItemEnumeration getItemEnumerationWithSelection(String componentName, List condItem,
            String itemName, String nodeName, String mode, List targetList) {
        File f = new File(componentName);
        if (f.exists() == false) {
            f.mkdirs();
        }
        ItemsToXml iToXml = new ItemsToXml(componentName, nodeName, itemName, targetList);
        return iToXml.getItemEnumeration(condItem, mode);
    }

    /**
     * ValidationDialogを生成し、表示します。
     * @param paRic 親のコンポーネントリスト
     * @param displayParams 属性を格納するハッシュマップ
     * @param msgKey メッセージのキー
     * @param openMode ダイアログのオープンモード
     */
    static void showValidationDialog(UIPartsComponentList paRic, Map displayParams, String msgKey, int openMode) {
        String msgText = null;

        // Only the maximum-length message has its separator placeholder replaced by the fixed text
        // 128; other keys are shown as read from resources.
        if (CustomUIPartsConstants.INVALID_INPUT_MAX_LENGTH.equals(msgKey)) { // 最大文字数を埋め込む
            msgText = CommonUtil.getStringFromResourceId(msgKey);
            msgText = CommonUtil.replaceString(msgText, UIFrameworkConstants.STR_REPLACE_SEPARATOR, "128");
        } else {
            msgText = CommonUtil.getStringFromResourceId(msgKey);
        }
        // Open mode and the original display attributes are set before show receives the resolved
        // text.
        ValidationDialog vd = new ValidationDialog(paRic);

        vd.setOpenMode(openMode);
        vd.setOrignalAttributes(displayParams);
        vd.show(msgText);
    }

    /**
     * コンテキストスクリーンの再描画を行います。
     */
    static void repaintScreen(ScreenContext context) {
        UIParts tw = null;
        Screen sc = null;

        // カレントスクリーンを取得
        if (context != null) {
            // A given context decides the screen; otherwise the screen manager's current screen is
            // used. Each step tolerates null, so a missing screen or top window means no repaint.
            sc = context.getScreen();
        } else {
            sc = ScreenManager.getInstance().getCurrentScreen();
        }

        if (sc != null) {
            tw = sc.getTopWindow();
        }

        if (tw != null) {
            tw.repaint();
        }
    }
}
