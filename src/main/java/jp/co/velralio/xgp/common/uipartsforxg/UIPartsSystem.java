/*
 * Holds the UI parts' process-wide settings and shared state in one lazily created singleton. The
 * constructor works out the platform version and whether the panel is colour. Keyboard type and
 * USB device setters start and stop sessions on the keyboard manager. Resource bundles for
 * strings, rectangles, sizes and points, the language label file and the half-width character
 * table are loaded lazily and cached. setAttributes routes an attribute map to the individual
 * setters. Parts share the single action flag, the front dialog, the editing button, the
 * send-event token, the panel lock and the # key press time recorded by a listener on the root
 * frame.
 */
package jp.co.velralio.xgp.common.uipartsforxg;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import jp.co.velralio.dsdk.core.system.struct.MachineCompo;
import jp.co.velralio.dsdk.core.system.struct.StructInfo;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardLanguage;
import jp.co.velralio.dsdk.opt.usb.kbd.KeyboardManager;
import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.PanelMode;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.dsdk.panel.event.KeyAdapter;
import jp.co.velralio.dsdk.panel.event.KeyEvent;
import jp.co.velralio.dsdk.xlet.XletContext;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsComponentList;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsExtraButton;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsGroupControl;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsLabel;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsLabelArea;
import jp.co.velralio.xgp.common.uipartsforxg.component.UIPartsTextEditableButton;
import jp.co.velralio.xgp.common.uipartsforxg.dialog.UIPartsDialogImpl;
import jp.co.velralio.xgp.common.uipartsforxg.navigator.UIPartsCacheNavigator;
import jp.co.velralio.xgp.common.uipartsforxg.util.AppConfig;
import jp.co.velralio.xgp.common.uipartsforxg.util.UsbKeyLayout;
import jp.co.velralio.xgp.common.uipartsforxg.windowcontainer.UIPartsWindowContainer;

/**
 * UIParts共通動作に関するデータを扱うクラス
 * <p>
 */
public class UIPartsSystem {


    /** プロパティファイルディレクトリ */
    public static final String propertiesDir = "jp.co.velralio.xgp.common.uipartsforxg."; //$NON-NLS-1$

    // Singlton
    private static UIPartsSystem instance = null;

    // ROOTフレーム
    private Window rootFrame;

    // 即時描画モード
    private boolean immediatePaint = true;

    // フォーカスのあるパーツ(Focusable参照)
    @SuppressWarnings("unused")
    private Focusable focusObj = null;

    /**
     * Set once in the constructor from a system property and only read afterwards, through
     * isDebugMode.
     */
    private boolean debugMode = false;

    /**
     * Stored by setXletContext. In USB keyboard mode it is also handed to the keyboard manager,
     * and setKeyboardType hands it over again after it restarts the session.
     */
    private XletContext xletContext;

    /**
     * Major platform version after clamping in the constructor: above 4 becomes 4 and 3 becomes 2.
     * It is appended to resource bundle names, so it decides which bundle set is read.
     */
    public int DSDKVERSION;

    /**
     * キーボードの属性を表す定数
     */
    public static final String ATTR_KEYBOARD_TYPE = "keyboardType"; //$NON-NLS-1$

    /**
     * ベンダIDの属性を表す定数
     */
    public static final String ATTR_USBKEY_VENDOR_ID = "usbVendorId"; //$NON-NLS-1$

    /**
     * プロダクトIDの属性を表す定数
     */
    public static final String ATTR_USBKEY_PRODUCT_ID = "usbProductId"; //$NON-NLS-1$

    /**
     * XletContextの属性を表す定数
     */
    public static final String ATTR_XLET_CONTEXT = "xletContext"; //$NON-NLS-1$

    /**
     * テキスト情報ファイルパスの属性を表す定数
     */
    public static final String ATTR_WORD_FILE_PATH = "wordFilePath"; //$NON-NLS-1$

    /**
     * Xletインストールパスの属性を表す定数
     */
    public static final String ATTR_INSTALL_PATH = "installPath"; //$NON-NLS-1$

    /**
     * USBキーボードレイアウト設定の属性を表す定数<br>
     * ※本属性値に設定したMapにより、USBキーボードにどのようなレイアウトを使用するかを決定します。<br>
     * キーは設定言語を表す定数、バリューはそのキーに設定された言語使用時に適用するレイアウト定数を表します。<br>
     * ・キーには、MainMenuSetting.ATTR_LANGUAGEに設定可能な値を設定可能とします。<br>
     * ・バリューには、USBキーボードレイアウトを表す定数を設定可能とします。<br>
     * それ以外の値をバリューに設定した場合は、USBキーボードから入力される文字は全て英語(USキー)として<br>
     * 処理します。<br>
     */
    public static final String ATTR_USBKEY_LAYOUT_MAP = "usbLayoutMap"; //$NON-NLS-1$

    /**
     * ソフトウェアキーの種別の属性を表す定数<br>
     * 本属性値は、文字入力キーに対しての種別を設定可能とします。<br>
     * ※本属性値に設定したMapにより、比較的入力文字の少ないキーボード、<br>
     * 比較的入力文字の多いキーボードを切り替えます。<br>
     * キーには、比較的入力文字の少ないキーボードとなるSoftKeyboardIdを表す定数<br>
     * を設定、バリューにはfalse(全角用キーボード(比較的入力文字が多い)の場合)、true(半ち文字よう(比較的入力文字が少ない)の場合)<br>
     * どちらか一つを設定してください。<br>
     * 例）<br>
     * SoftKeyKind.ALPHA_DIGIT, Boolean(true)<br>
     * ※キーに設定可能なSoftKeyboardIdを表す定数はSoftKeyKindを参照。<br>
     * ※本属性値に設定されていないキーは全て、比較的入力文字の多いキーボードが適用となります。
     */
    public static final String ATTR_SOFTKEY_KIND_MAP = "softKeyKindMap"; //$NON-NLS-1$

    /**
     * キーボード種類を「ソフトウェアキーボード」に設定する場合に使用する定数です。
     */
    public static final long SOFT_KEYBOARD = 0x1;

    /**
     * キーボード種類を「ＵＳＢキーボード」に設定する場合に使用する定数です。
     */
    public static final long HARD_KEYBOARD = 0x2;

    // キーボード種類を表し SOFT_KEYBOARD : ソフトウェアキーボード HARD_KEYBOARD : ＵＳＢキーボード
    private long keyboardType = SOFT_KEYBOARD;

    // 接続機器のプロダクトID
    private short productId;

    // 接続機器のベンダID
    private short vendorId;

    // 設定ファイルパス
    private String wordPath = "";

    // Xlet InstallPath
    private String installPath = "/mnt/sd2/sdk/dsdk/xlet/336920960/";

    // 再入力の判断時間
    private long retypeSleepTimeInterval = -1;

    // 再入力タイムアウト時間（頻繁に入力された場合）
    private long retypeTimeOutInterval = -1;

    // USBキーボードのレイアウト情報
    private Map usbKeyLayout = null;

    // ソフトウェアキーの種別（SoftKeyKind)
    private Map softKeyKind = null;

    // 半角入力判断のテーブル
    private List halfFont = null;

    // ロケール対応フラグ(デフォルト：false)
    private boolean multiByteLanguage = false;

    // true:パネル操作ロック
    private boolean lockPanel = false;

    // インスタンス取得
    @SuppressWarnings("synthetic-access")
    private UIPartsSystem() {
        // When the property is absent, version 1 is assumed and the colour checks below leave
        // colorPanelModel false.
        String dsdkVersion = System.getProperty("dsdk.dsdk.version");
        if (dsdkVersion == null) {
            DSDKVERSION = 1;
        } else {
            // Only the first dot-separated token is parsed, so "4.1.0" gives 4. If the string has
            // no tokens, for example "..", the whole string is passed to parseInt, which then
            // throws NumberFormatException out of the constructor.
            StringTokenizer tokenizer = new StringTokenizer(dsdkVersion, ".");
            String major = dsdkVersion;
            if (tokenizer.countTokens() > 0) {
                major = tokenizer.nextToken();
            }
            DSDKVERSION = Integer.parseInt(major);
        }
        System.out.println("dsdk.version=" + DSDKVERSION);
        // Versions 5 and up share the bundles and behaviour of version 4, and version 3 shares
        // those of version 2.
        if (DSDKVERSION > 4) {
            DSDKVERSION = 4;
        }else if(DSDKVERSION ==3){
            DSDKVERSION =2;
        } 

        // After clamping, any value above 2 is 4, so version 4 is always treated as colour.
        // Version 2 needs the model-specific checks below, and 1 or lower stays monochrome.
        if (DSDKVERSION > 2) {
            colorPanelModel = true;
        } else if (DSDKVERSION == 2) {
            // The two listed model names decide colour from the machine composition data; any
            // other model falls back to the panel's reported colour mode.
            String model = System.getProperty("dsdk.machine.model.name");
            System.out.println("machine name=" + model);
            if (model.equals("250001") || model.equals("250002")) {
                // destination==0 モノクロ機
                // destination>0 カラー機
                int pos = StructInfo
                        .getMemberPosition(MachineCompo.class
                                .getName(), "machine_destination");
                byte[] bArray = MachineCompo.getInstance().getMCompoByteData();
                System.out.println("destination pos=" + pos);
                System.out.println("bArray=" + bArray[pos]);
                if (bArray[pos] != 0) {
                    colorPanelModel = true;
                }
            } else if (PanelMode.getColorMode() == PanelMode.ColorMode.LC_COLOR) {
                colorPanelModel = true;
            }
        }
        System.out.println("colormode=" + colorPanelModel);
        // Debug mode is on only for the exact string "true"; any other value, or no property,
        // leaves it off.
        if ("true".equals(System.getProperty("gsnx.uiparts.debug"))) {
            debugMode = true;
            System.out.println("[UIPAT]debug mode = true"); //$NON-NLS-1$
        } else {
            debugMode = false;
        }
    }

    /**
     * finalize
     */
    @SuppressWarnings("unused")
    protected void finalize() throws Throwable {
        // When the USB keyboard was active, the session started by setKeyboardType or setUsbDevice
        // is stopped using the stored handle.
        if (getKeyboardType() == HARD_KEYBOARD) {
            KeyboardManager kManager = KeyboardManager.getInstance();
            kManager.stop(keyboardHandle);
        }
        super.finalize();
    }

    /**
     * インスタンスを取得します。
     *
     * @return 戻り値 Singletonインスタンス
     */
    public static synchronized UIPartsSystem getInstance() {
        // The class-level lock makes concurrent first calls construct only one instance, so the
        // version detection and its console output run once.
        if (instance == null) {
            instance = new UIPartsSystem();
        }
        return instance;
    }

    /**
     * UI-Partsの共通動作に関する設定を行います。<br>
     * 各属性の詳しい値については、各属性の値を表す定数を参照してください。<br>
     * 属性値にnullを設定しても何の処理も行われません。<br>
     *
     * @param attr UI-Partsの共通動作の動作に関する設定を行う属性
     * @exception UIPartsException 属性値の変換に失敗した場合に発生
     */
    @SuppressWarnings({ "unused", "synthetic-access" })
    public void setAttributes(Map attr) throws UIPartsException {

        // Each attribute is applied only when its key is present and its value has the expected
        // type; anything else is ignored without error. The keyboard type is applied first, so the
        // USB device, XletContext and layout steps below already see the new type. For example, a
        // map holding HARD_KEYBOARD and an XletContext results in the context being forwarded to
        // the keyboard manager.
        if (attr.containsKey(ATTR_KEYBOARD_TYPE) && attr.get(ATTR_KEYBOARD_TYPE) instanceof Long) {
            setKeyboardType(((Long) attr.get(ATTR_KEYBOARD_TYPE)).longValue());
        }

        // Both IDs must be present for the device to change; a map with only one of them leaves
        // the device as it was.
        if (attr.containsKey(ATTR_USBKEY_PRODUCT_ID) && attr.containsKey(ATTR_USBKEY_VENDOR_ID)) {
            Short prodId = null;
            Short vId = null;

            if (attr.get(ATTR_USBKEY_PRODUCT_ID) instanceof Short) {
                prodId = (Short) attr.get(ATTR_USBKEY_PRODUCT_ID);
            }

            if (attr.get(ATTR_USBKEY_VENDOR_ID) instanceof Short) {
                vId = (Short) attr.get(ATTR_USBKEY_VENDOR_ID);
            }

            setUsbDevice(vId, prodId);
        }

        if (attr.containsKey(ATTR_WORD_FILE_PATH) && attr.get(ATTR_WORD_FILE_PATH) instanceof String) {
            setWordPath((String) attr.get(ATTR_WORD_FILE_PATH));
        }

        // setInstallPath also triggers the half-width table load, so supplying this attribute can
        // read a file.
        if (attr.containsKey(ATTR_INSTALL_PATH) && attr.get(ATTR_INSTALL_PATH) instanceof String) {
            setInstallPath((String) attr.get(ATTR_INSTALL_PATH));
        }

        if (attr.containsKey(ATTR_XLET_CONTEXT) && attr.get(ATTR_XLET_CONTEXT) instanceof XletContext) {
            setXletContext((XletContext) attr.get(ATTR_XLET_CONTEXT));
        }

        // The layout map is stored whatever the keyboard type. The keyboard language is switched
        // at once only in USB keyboard mode; otherwise setLanguage applies it later.
        if (attr.containsKey(ATTR_USBKEY_LAYOUT_MAP) && attr.get(ATTR_USBKEY_LAYOUT_MAP) instanceof Map) {

            Map layoutMap = (Map) attr.get(ATTR_USBKEY_LAYOUT_MAP);
            // レイアウトをセット
            setUsbKeyLayout(layoutMap);

            // USBキーボードの場合は、USBキーのレイアウトを変更
            if (getKeyboardType() == UIPartsSystem.HARD_KEYBOARD) {
                // The current display language is the lookup key. A missing entry or a non-String
                // value selects US English, as the attribute's contract describes.
                if (layoutMap != null && layoutMap.get(language) instanceof String) {
                    String layoutStr = (String) layoutMap.get(language);
                    KeyboardLanguage kbLang = UsbKeyLayout.getKeyboardLanguage(layoutStr);
                    KeyboardManager kManager = KeyboardManager.getInstance();
                    kManager.getKeyboardContext().setLanguage(kbLang);
                } else {
                    KeyboardManager kManager = KeyboardManager.getInstance();
                    kManager.getKeyboardContext().setLanguage(KeyboardLanguage.ENGLISH_US);
                }
            }

        }
        // ソフトウェアキーの種別（SoftKeyboard Id)
        if (attr.containsKey(ATTR_SOFTKEY_KIND_MAP) && attr.get(ATTR_SOFTKEY_KIND_MAP) instanceof Map) {
            // The caller's map object itself is kept, so changes the caller later makes to that
            // map are seen by getSoftKeyKind.
            Map map = (Map) attr.get(ATTR_SOFTKEY_KIND_MAP);
            this.softKeyKind = map;
        }

    }

    /**
     * UI-Partsの共通動作の動作に関する設定値を取得します。<br>
     *
     * @param attr UI-Partsの共通動作の動作に関する設定値を取得する属性の既定型パラメータ
     * @return 引数で指定された設定項目の設定値
     */
    @SuppressWarnings("unused")
    public Object getAttribute(String attr) {

        // Values come back boxed, and a key not listed here returns null.
        if (ATTR_KEYBOARD_TYPE.equals(attr)) {
            return new Long(getKeyboardType());
        }

        if (ATTR_USBKEY_PRODUCT_ID.equals(attr)) {
            return new Short(getProductId());
        }

        if (ATTR_USBKEY_VENDOR_ID.equals(attr)) {
            return new Short(getVendorId());
        }

        if (ATTR_WORD_FILE_PATH.equals(attr)) {
            return getWordPath();
        }

        if (ATTR_INSTALL_PATH.equals(attr)) {
            return getInstallPath();
        }

        if (ATTR_XLET_CONTEXT.equals(attr)) {
            return getXletContext();
        }
        if (ATTR_USBKEY_LAYOUT_MAP.equals(attr)) {
            return getUsbKeyLayout();
        }
        // ソフトウェアキーの種別（SoftKeyKind）
        if (ATTR_SOFTKEY_KIND_MAP.equals(attr)) {
            return getSoftKeyKind();
        }

        return null;
    }

    // プロパティ情報
    private Properties stringProperties;

    /**
     * 指定したキーの文字列を取得する
     */
    @SuppressWarnings("unused")
    public String get(String key) {
        // The bundle is read on the first call only, under the name propertiesDir +
        // "uiparts_system" + version (version 4 gives "...uiparts_system4"), and copied into a
        // Properties cache. Later calls read the cache, and an unknown key returns null.
        if (stringProperties == null) {
            stringProperties = new Properties();
            // プロパティファイルより設定項目と設定値を取得する
            String uiPartsFile = propertiesDir + "uiparts_system" + DSDKVERSION;
            ResourceBundle rb = ResourceBundle.getBundle(uiPartsFile, Locale.getDefault());

            Enumeration keys = rb.getKeys();
            while (keys.hasMoreElements()) {
                String setKey = (String) keys.nextElement();
                String property = rb.getString(setKey);
                // If copying an entry throws, the failure is logged and only that key is skipped,
                // so the rest of the bundle is still cached.
                try {
                    stringProperties.put(setKey, property);
                } catch (Exception e) {
                    System.out.println("[SDK_F_UIPAT]System::Cannot get properties:"); //$NON-NLS-1$
                    continue;
                }
            }
        }
        return stringProperties.getProperty(key);

    }

    private Properties rectInfo;

    /**
     * 指定したキーの文字列を取得する
     */
    @SuppressWarnings("unused")
    public int getRectInfo(String key) {
        // Uses the same lazy copy-into-cache pattern as get. When AppConfig supplies a resource
        // suffix it replaces the version number in the bundle name, so one bundle family can serve
        // all versions.
        if (rectInfo == null) {
            rectInfo = new Properties();
            // プロパティファイルより設定項目と設定値を取得する

            String uiPartsFile = null;
            String resSuffix = null;
            if ((resSuffix = AppConfig.getResourceSuffix()) != null) {
                uiPartsFile = propertiesDir + "uiparts_rect" + resSuffix;
            } else {
                uiPartsFile = propertiesDir + "uiparts_rect" + DSDKVERSION;
            }
            ResourceBundle rb = ResourceBundle.getBundle(uiPartsFile, Locale.getDefault());

            Enumeration keys = rb.getKeys();
            while (keys.hasMoreElements()) {
                String setKey = (String) keys.nextElement();
                String property = rb.getString(setKey);
                try {
                    rectInfo.put(setKey, property);
                } catch (Exception e) {
                    System.out.println("[SDK_F_UIPAT]System::Cannot get properties:"); //$NON-NLS-1$
                    continue;
                }
            }
        }
        // A missing key makes getProperty return null, and parseInt(null) throws
        // NumberFormatException, as does a non-numeric value; both give 0. A result of 0 therefore
        // also means "not configured".
        try {
            return Integer.parseInt(rectInfo.getProperty(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Properties sizeInfo;

    /**
     * 指定したキーの文字列を取得する
     */
    @SuppressWarnings("unused")
    public int getSizeInfo(String key) {
        // Works like getRectInfo but with the uiparts_size bundle and its own cache, so each
        // bundle is read on its own first request.
        if (sizeInfo == null) {
            sizeInfo = new Properties();
            // プロパティファイルより設定項目と設定値を取得する

            String uiPartsFile = null;
            String resSuffix = null;
            if ((resSuffix = AppConfig.getResourceSuffix()) != null) {
                uiPartsFile = propertiesDir + "uiparts_size" + resSuffix;
            } else {
                uiPartsFile = propertiesDir + "uiparts_size" + DSDKVERSION;
            }
            ResourceBundle rb = ResourceBundle.getBundle(uiPartsFile, Locale.getDefault());

            Enumeration keys = rb.getKeys();
            while (keys.hasMoreElements()) {
                String setKey = (String) keys.nextElement();
                String property = rb.getString(setKey);
                try {
                    sizeInfo.put(setKey, property);
                } catch (Exception e) {
                    System.out.println("[SDK_F_UIPAT]System::Cannot get properties:"); //$NON-NLS-1$
                    continue;
                }
            }
        }
        try {
            // As in getRectInfo, missing or non-numeric values come back as 0.
            return Integer.parseInt(sizeInfo.getProperty(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Properties pointInfo;

    /**
     * 指定したキーの文字列を取得する
     */
    @SuppressWarnings("unused")
    public int getPointInfo(String key) {
        // Works like getRectInfo but with the uiparts_point bundle and its own separate cache.
        if (pointInfo == null) {
            pointInfo = new Properties();
            // プロパティファイルより設定項目と設定値を取得する

            String uiPartsFile = null;
            String resSuffix = null;
            if ((resSuffix = AppConfig.getResourceSuffix()) != null) {
                uiPartsFile = propertiesDir + "uiparts_point" + resSuffix;
            } else {
                uiPartsFile = propertiesDir + "uiparts_point" + DSDKVERSION;
            }
            ResourceBundle rb = ResourceBundle.getBundle(uiPartsFile, Locale.getDefault());

            Enumeration keys = rb.getKeys();
            while (keys.hasMoreElements()) {
                String setKey = (String) keys.nextElement();
                String property = rb.getString(setKey);
                try {
                    pointInfo.put(setKey, property);
                } catch (Exception e) {
                    System.out.println("[SDK_F_UIPAT]System::Cannot get properties:"); //$NON-NLS-1$
                    continue;
                }
            }
        }
        try {
            // As in getRectInfo, missing or non-numeric values come back as 0.
            return Integer.parseInt(pointInfo.getProperty(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * ROOTフレームを取得する
     */
    public Window getRootFrame() {
        return rootFrame;
    }

    /**
     * ROOTフレームを設定する
     */
    public void setRootFrame(Window rootFrame) {
        // Each call registers a new SharpKeyListener on the frame passed in. That listener writes
        // pushSharpKeyTime, which isPushSharpKey and clearSharpKeyStatus work with.
        this.rootFrame = rootFrame;
        ((Component) this.rootFrame).addKeyListener(new SharpKeyListener());
    }

    /**
     * #キーの押下状態を判断するKeyListener<br>
     * (#キーについては、押下状態を維持する必要があるため)<br>
     */
    private final class SharpKeyListener extends KeyAdapter {

        private SharpKeyListener() {
        }

        /**
         * Records when the key was pressed. isPushSharpKey reports it as held until release or
         * until 10 seconds pass.
         */
        public final void keyPressed(KeyEvent event) {
            // キーコード11: #キー
            if (event.getKeyCode() == 11) {
                pushSharpKeyTime = System.currentTimeMillis();
            }
        }

        public final void keyReleased(KeyEvent event) {
            if (event.getKeyCode() == 11) {
                // Zero is the "not pressed" value that isPushSharpKey checks first.
                pushSharpKeyTime = 0;
            }
        }

    }

    /**
     * 即時描画モードを取得する
     */
    public boolean isImmediatePaint() {
        return immediatePaint;
    }

    /**
     * 即時描画モードを設定する
     */
    public void setImmediatePaint(boolean immediatePaint) {
        // When this is false, repaintFrontDialog repaints nothing and returns false.
        this.immediatePaint = immediatePaint;
    }

    /**
     * 属性に指定するキーの一覧を取得する
     * 
     * @param parts 取得対象
     * @return キーの一覧
     */
    public String[] getDataInfoKey(UIParts parts) {
        // Every part gets the ID and REQUIRED keys. The button, label and group-control checks run
        // only for parts that are also UIPartsComponentList; the other branches are exclusive
        // alternatives to it.
        List keys = new ArrayList();

        keys.add(AttributesConstant.ATTR_ID);

        keys.add(AttributesConstant.ATTR_REQUIRED);

        if (parts instanceof UIPartsComponentList) {
            keys.add(AttributesConstant.ATTR_ENABLE);

            keys.add(AttributesConstant.ATTR_VISIBLE);

            keys.add(AttributesConstant.ATTR_FONT);

            keys.add(AttributesConstant.ATTR_REVERSE);

            // Buttons drop the REVERSE key added just above. They add shape, text, selection, the
            // eight colour keys and the toggle type, and UIPartsExtraButton skips SHAPE.
            if (parts instanceof UIPartsButton) {
                // List.remove(Object) removes the first equal element, here the single REVERSE
                // entry added above.
                keys.remove(AttributesConstant.ATTR_REVERSE);
                keys.add(AttributesConstant.ATTR_INVARIABLE_SHAPE);
                keys.add(AttributesConstant.ATTR_TEXT);
                keys.add(AttributesConstant.ATTR_SELECTED);
                if (!(parts instanceof UIPartsExtraButton)) {
                    keys.add(AttributesConstant.ATTR_SHAPE);
                }
                keys.add(AttributesConstant.ATTR_ATTRCOLOR_FG_NONE);
                keys.add(AttributesConstant.ATTR_ATTRCOLOR_BG_NONE);
                keys.add(AttributesConstant.ATTR_ATTRCOLOR_FG_INVERSE);
                keys.add(AttributesConstant.ATTR_ATTRCOLOR_BG_INVERSE);
                keys.add(AttributesConstant.ATTR_ATTRCOLOR_FG_GRAY);
                keys.add(AttributesConstant.ATTR_ATTRCOLOR_BG_GRAY);
                keys.add(AttributesConstant.ATTR_ATTRCOLOR_FG_INV_GRAY);
                keys.add(AttributesConstant.ATTR_ATTRCOLOR_BG_INV_GRAY);
                keys.add(AttributesConstant.ATTR_TOGGLE_TYPE);
            }

            // Labels and label areas keep REVERSE and add text, alignment and the normal and gray
            // colour pairs, but not the inverse colour pairs.
            if (parts instanceof UIPartsLabel || parts instanceof UIPartsLabelArea) {
                keys.add(AttributesConstant.ATTR_TEXT);
                keys.add(AttributesConstant.ATTR_ALIGNMENT);
                keys.add(AttributesConstant.ATTR_ATTRCOLOR_FG_NONE);
                keys.add(AttributesConstant.ATTR_ATTRCOLOR_BG_NONE);
                keys.add(AttributesConstant.ATTR_ATTRCOLOR_FG_GRAY);
                keys.add(AttributesConstant.ATTR_ATTRCOLOR_BG_GRAY);

            }
            if (parts instanceof UIPartsGroupControl) {
                keys.remove(AttributesConstant.ATTR_REVERSE);
            }
        } else if (parts instanceof UIPartsWindowContainer) {
            keys.add(AttributesConstant.ATTR_ENABLE);
            keys.add(AttributesConstant.ATTR_VISIBLE);
            keys.add(AttributesConstant.ATTR_ATTRCOLOR_FG);
            keys.add(AttributesConstant.ATTR_ATTRCOLOR_BG);
            keys.add(AttributesConstant.ATTR_TITLE);
            keys.add(AttributesConstant.ATTR_PAGE_NUMBER);
        } else if (parts instanceof UIPartsCacheNavigator) {
            keys.add(AttributesConstant.ATTR_BUTTON_COUNT);
            keys.add(AttributesConstant.ATTR_TABBTN_H);
            keys.add(AttributesConstant.ATTR_TABBTN_W);
            keys.add(AttributesConstant.ATTR_TABBTN_SHAPE);
            keys.add(AttributesConstant.ATTR_SCROLL_VISIBLE);
            keys.add(AttributesConstant.ATTR_TABBTN_W);

        }
        // This check is independent of the branches above, so the page keys are appended to
        // whatever keys those branches already added.
        if (parts instanceof UIPartsCacheScroll) {
            keys.add(AttributesConstant.ATTR_CURRENT_PAGE);
            keys.add(AttributesConstant.ATTR_ALL_PAGE_COUNT);
        }

        // The array keeps insertion order, so the ID and REQUIRED keys always come first.
        return (String[]) keys.toArray(new String[keys.size()]);
    }

    /**
     * Set only in the constructor; it stays false for versions below 2 and for version 2 machines
     * not detected as colour.
     */
    private boolean colorPanelModel;

    public boolean isColorPanelModel() {
        return colorPanelModel;
    }

    private String fileRootPath;

    /**
     * uixmlファイルへのルートパスを設定
     * 
     * @param fileRootPath uixmlファイルへのルートパス
     */
    public void setFileRootPath(String fileRootPath) {
        this.fileRootPath = fileRootPath;
    }

    /**
     * uixmlファイルへのルートパスを取得
     * 
     * @return uixmlファイルへのルートパス
     */
    public String getFileRootPath() {
        return fileRootPath;
    }

    /**
     * The default is "en_US". The value forms part of the label file name and is the key used to
     * look up the USB layout map.
     */
    private String language = "en_US";
    private Properties labelProperties;

    /**
     * 表示言語設定
     * 
     * @param language 言語
     * @param multiByte ロケール対応フラグ
     */
    public void setLanguage(String language, boolean multiByte) {
        // The label file is reloaded only when the language actually changes. labelProperties is
        // cleared first, so if the load fails getLabelString returns IDs instead of stale text.
        if (!this.language.equals(language)) {
            this.language = language;
            this.multiByteLanguage = multiByte;
            labelProperties = null;
            // テキスト情報ファイルを読み込む
            loadLabelFile();
        } else {
            this.language = language;
            this.multiByteLanguage = multiByte;
        }

        // The keyboard language is set again on every call in USB keyboard mode, even when the
        // display language is unchanged. Languages missing from the layout map fall back to US
        // English.
        if (getKeyboardType() == UIPartsSystem.HARD_KEYBOARD) {
            Map layoutMap = getUsbKeyLayout();
            if (layoutMap != null && layoutMap.get(language) instanceof String) {
                String layoutStr = (String) layoutMap.get(language);
                KeyboardLanguage kbLang = UsbKeyLayout.getKeyboardLanguage(layoutStr);
                KeyboardManager kManager = KeyboardManager.getInstance();
                kManager.getKeyboardContext().setLanguage(kbLang);
            } else {
                KeyboardManager kManager = KeyboardManager.getInstance();
                kManager.getKeyboardContext().setLanguage(KeyboardLanguage.ENGLISH_US);
            }
        }
    }

    /**
     * 設定言語を取得
     * 
     * @return 言語
     */
    public String getLanguage() {
        return language;
    }

    /**
     * stringIdから翻訳テキスト取得
     * 
     * @param stringId ID
     * @return テキスト
     */
    public String getLabelString(String stringId) {
        // While no labels are loaded, each call tries to load again, and on failure the ID itself
        // is returned. Once labels are loaded, an ID missing from the file returns null, not the
        // ID.
        if (labelProperties == null) {
            loadLabelFile();
        }
        if (labelProperties == null) {
            return stringId;
        }
        return labelProperties.getProperty(stringId);
    }

    /**
     * Builds the name wordPath + "uipartslabel_" + language + ".properties". For example, "/w/"
     * with "ja_JP" gives "/w/uipartslabel_ja_JP.properties", so wordPath must end with a
     * separator. Only FileNotFoundException leads to the language-less fallback file.
     */
    private void loadLabelFile() {
        // テキスト情報ファイルを読み込む
        if (getWordPath() == null) {
            return;
        }
        if ("".equals(getWordPath())) {
            //wordPathの指定がない場合はDefaultテキストを使用する
            return;
        }
        // Properties.load reads the stream as ISO 8859-1, so non-Latin label text must be stored
        // as Unicode escapes. On any failure the field is set back to null, which makes
        // getLabelString return IDs.
        labelProperties = new Properties();
        try {
            labelProperties.load(new FileInputStream(getWordPath() + "uipartslabel_" + language + ".properties"));
        } catch (FileNotFoundException e1) {
            // ワードファイルが設定言語のものがなかった場合、生のワードファイルを読み込む
            try {
                labelProperties.load(new FileInputStream(getWordPath() + "uipartslabel.properties"));
            } catch (FileNotFoundException e2) {
                // ファイルがない場合はnull
                labelProperties = null;
                e2.printStackTrace();
            } catch (IOException e2) {
                labelProperties = null;
                e2.printStackTrace();
            }
        } catch (IOException e1) {
            labelProperties = null;
            e1.printStackTrace();
        }
    }

    private boolean actionRunning = false;
    private static Object actionLock = new Object();

    /**
     * 他のActionが無ければ、フラグONにする。
     * 
     * @return actionを実行して良ければ、true
     */
    public boolean startAction() {
        // A locked panel refuses every action without touching the running flag, so the lock
        // cannot leave the flag stuck on.
        if (isLockPanel()) {
            // パネルロック時は常にfalse
            return false;
        }
        // The test and set happen under one lock, so only one caller gets true until endAction. A
        // caller that got true must call endAction, or every later action is refused.
        synchronized (actionLock) {
            if (actionRunning == false) {
                actionRunning = true;
                return true;
            }
            return false;
        }
    }

    /**
     * アクションを行うフラグをOFFにする
     */
    @SuppressWarnings("synthetic-access")
    public synchronized void endAction() {
        synchronized (actionLock) {
            // Clears the flag for any caller; no ownership is checked.
            actionRunning = false;
        }
    }

    private UIPartsDialogImpl frontDialog;
    private static Object dialogLock = new Object();

    /**
     * 即時描画パーツの変更に連動したダイアログの即時描画を行う
     * 
     * @param frame
     * @return ダイアログを再描画した場合:true
     */
    public boolean repaintFrontDialog(Window frame) {
        synchronized (dialogLock) {
            // Repaints only in immediate-paint mode. The frame is repainted before the dialog so
            // the dialog is drawn over it, and true is returned only when a dialog window was
            // repainted.
            if (getInstance().isImmediatePaint()) {
                if (frame != null) {
                    frame.repaint();
                }
                Window dialog = null;
                if (frontDialog != null && (dialog = frontDialog.getWindow()) != null) {
                    dialog.repaint();
                    return true;
                }
                return false;
            }
            return false;
        }
    }

    /**
     * 表示要求のあったダイアログを登録、表示ダイアログの即時描画
     */
    public void setDialog(UIPartsDialogImpl dialog) {
        synchronized (dialogLock) {
            // Only one front dialog is tracked; registering another replaces the earlier one
            // silently.
            frontDialog = dialog;
        }
    }

    /**
     * ダイアログを表示から削除する
     */
    public void removeDialog(UIPartsDialogImpl dialog) {
        synchronized (dialogLock) {
            // The dialog is cleared only if it is the registered one. A late removal of an older
            // dialog therefore cannot clear a newer one.
            if (frontDialog != null && frontDialog.equals(dialog)) {
                frontDialog = null;
            }
        }
    }

    /**
     * モーダルダイアログかどうかをしらべる
     * 
     * @return モーダルダイアログの場合:true
     */
    public boolean isModalDialog() {
        synchronized (dialogLock) {
            // Without a registered dialog this reports non-modal.
            if (frontDialog != null) {
                return frontDialog.isModal();
            }
            return false;
        }
    }

    /**
     * @return the focusObj
     */
    public Focusable getFocusObj() {
        return focusObj;
    }

    /**
     * @param focusObj the focusObj to set
     */
    public void setFocusObj(Focusable focusObj) {
        this.focusObj = focusObj;
    }

    /**
     * デバッグモードの取得
     * 
     * @return デバッグモードの場合:true
     */
    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Time in milliseconds of the last # key press; 0 means not pressed.
     */
    private long pushSharpKeyTime = 0;

    /**
     * The value returned by the keyboard manager's start, passed back to stop. It is null until a
     * USB keyboard session has been started.
     */
    private Object keyboardHandle = null;

    /**
     * USBキーボードの接続状態を調べる
     * 
     * @return USBキーボードが接続されている場合:true
     */
    @SuppressWarnings("unused")
    public boolean isConnected() {
        // The keyboard manager is queried only in USB keyboard mode; in software keyboard mode
        // this is always false.
        if (getKeyboardType() == UIPartsSystem.HARD_KEYBOARD) {
            KeyboardManager kManager = KeyboardManager.getInstance();
            return kManager.isConnected();
        }
        return false;
    }

    /**
     * XletContextを取得します。
     */
    @SuppressWarnings("unused")
    public XletContext getXletContext() {
        return xletContext;
    }

    /**
     * XletContextを設定します。<br>
     * XletContextはキーボード機能を使う場合には必須のパラメータとなります。
     * 
     * @param xletContext XletContext
     */
    public void setXletContext(XletContext xletContext) {
        this.xletContext = xletContext;
        // The context is stored in every mode but forwarded only in USB keyboard mode, so
        // setKeyboardType forwards it again when it switches to HARD.
        if (keyboardType == UIPartsSystem.HARD_KEYBOARD) {
            KeyboardManager kManager = KeyboardManager.getInstance();
            kManager.setXletContext(xletContext);
        }
    }

    /**
     * #キーが押下中かどうかを取得する(押下から10秒を超えた場合は解除)
     * 
     * @return #キーが押下中の場合:true
     */
    public boolean isPushSharpKey() {
        // Pressed at time t and checked at t+10001 ms, diff is 10001, which is over 10000, so the
        // state is cleared and false is returned. At exactly t+10000 it is still true.
        if (pushSharpKeyTime == 0) {
            return false;
        }
        long currTime = System.currentTimeMillis();
        long diff = currTime - pushSharpKeyTime;
        if (diff > 10000) {
            pushSharpKeyTime = 0;
            return false;
        }
        return true;
    }

    /**
     * #キーの押下状態をクリアする
     */
    public void clearSharpKeyStatus() {
        pushSharpKeyTime = 0;
    }

    /**
     * @return キーボード種類
     */
    public long getKeyboardType() {
        return keyboardType;
    }

    /**
     * @param newType キーボード種類
     */
    @SuppressWarnings("unused")
    public void setKeyboardType(long newType) {
        // The current IDs are captured and the new type is stored before the keyboard manager
        // calls, so the setXletContext call below already sees HARD and forwards the context.
        short vendId = vendorId;
        short prodId = productId;
        long oldType = keyboardType;
        keyboardType = newType;
        // Switching to HARD restarts the session, restricted to candidate devices, and re-passes
        // the XletContext. If start fails, the type reverts to SOFT. In this path the candidate is
        // removed and then re-added.
        if (newType == HARD_KEYBOARD) {
            try {
                KeyboardManager.getInstance().removeCandidateDevice(vendId, prodId);
                KeyboardManager.getInstance().stop(keyboardHandle);
                KeyboardManager.getInstance().handleCandidateDevicesOnly(true);
                KeyboardManager.getInstance().addCandidateDevice(vendId, prodId);
                keyboardHandle = KeyboardManager.getInstance().start();
                if (xletContext != null) {
                    setXletContext(xletContext);
                }
            } catch (java.io.IOException e) {
                e.printStackTrace();
                keyboardType = SOFT_KEYBOARD;
            }
        } else {
            // Only a HARD to non-HARD switch stops the session; setting SOFT while already SOFT
            // does nothing.
            if (oldType == HARD_KEYBOARD) {
                KeyboardManager.getInstance().removeCandidateDevice(vendId, prodId);
                KeyboardManager.getInstance().stop(keyboardHandle);
            }
        }
    }

    /**
     * 再指定タイムアウトの設定
     * 
     * @param interval ミリ秒
     */
    public void setRetypeTimeOutInterval(long interval) {
        // The value is stored as given with no range check; the default of -1 stays until this is
        // called.
        this.retypeTimeOutInterval = interval;
    }

    /**
     * 再指定時間の設定<br>
     * キーイングし、キーイングし、、、な運用時<br>
     * 文字入力中と判断する設定<br>
     * 
     * @param interval ミリ秒
     */
    public void setRetypeSleepTimeInterval(long interval) {
        this.retypeSleepTimeInterval = interval;
    }

    /*
     * 再指定タイムアウトの取得
     */
    public long getRetypeTimeOutInterval() {
        return retypeTimeOutInterval;
    }

    /*
     * 再指定時間の取得
     */
    public long getRetypeSleepTimeInterval() {
        return retypeSleepTimeInterval;
    }

    /**
     * @return プロダクトID
     */
    public short getProductId() {
        return productId;
    }

    /**
     * @param vendorId ベンダID
     * @param productId プロダクトID
     */
    @SuppressWarnings({ "unused", "synthetic-access" })
    public void setUsbDevice(short vendorId, short productId) {
        // The old IDs are kept so the previous candidate can be removed before the new one is
        // added. In software keyboard mode the IDs are only stored and are used when the type
        // later changes to HARD.
        short oldVendorId = this.vendorId;
        short oldProdId = this.productId;
        this.vendorId = vendorId;
        this.productId = productId;
        if (keyboardType == UIPartsSystem.HARD_KEYBOARD) {
            KeyboardManager.getInstance().removeCandidateDevice(oldVendorId, oldProdId);
            KeyboardManager.getInstance().stop(keyboardHandle);
            KeyboardManager.getInstance().handleCandidateDevicesOnly(true);
            KeyboardManager.getInstance().addCandidateDevice(vendorId, productId);
            try {
                keyboardHandle = KeyboardManager.getInstance().start();
            } catch (java.io.IOException e) {
                e.printStackTrace();
                // Because the old type is HARD here, setKeyboardType removes the newly added
                // candidate and stops the session again before the type becomes SOFT.
                setKeyboardType(SOFT_KEYBOARD);
            }
        }
    }

    /**
     * @return ベンダID
     */
    public short getVendorId() {
        return vendorId;
    }

    /**
     * @param vendorId ベンダID
     */
    public void setVendorId(short vendorId) {
        // Only the field changes, with no session restart, unlike setUsbDevice; the next
        // setKeyboardType(HARD) or setUsbDevice uses it.
        this.vendorId = vendorId;
    }

    /**
     * @return 設定ファイルパス
     */
    public String getWordPath() {
        return wordPath;
    }

    /**
     * @param wordPath 設定ファイルパス
     */
    public void setWordPath(String wordPath) {
        // Labels are not reloaded here. The new path is used at the next loadLabelFile, after a
        // language change or while no labels are loaded.
        this.wordPath = wordPath;
    }

    /**
     * @return Map
     */
    public Map getUsbKeyLayout() {
        return usbKeyLayout;
    }

    /**
     * @param usbKeyLayout USBキーボードのレイアウト情報
     */
    public void setUsbKeyLayout(Map usbKeyLayout) {
        this.usbKeyLayout = usbKeyLayout;
    }

    /**
     * @return halfFont
     */
    public List getHalfFont() {
        return halfFont;
    }

    /**
     * 半角文字の対応テーブル読み込み
     */
    private void loadHalfFontTable() {
        // The list is created before the file is opened, so a missing file leaves an empty
        // non-null table and later calls do not try again.
        if (halfFont != null) {
            return;
        }

        halfFont = new ArrayList();

        // テキスト情報ファイルを読み込む
        FileInputStream stream = null;
        try {
            // installPath is joined directly with "/etc/uiparts_half_font.txt", so the file is
            // found only under that install path.
            stream = new FileInputStream(getInstallPath() + "/etc/uiparts_half_font.txt");
        } catch (FileNotFoundException e) {
            System.out.println("fail to Half font setting. file not found.");
            e.printStackTrace();
            return;
        }

        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(stream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            System.out.println("fail to Half font setting. unsupported encoding.");
            e1.printStackTrace();
            try {
                stream.close();
            } catch (IOException e) {
            }
            return;
        }
        BufferedReader bReader = new BufferedReader(reader);

        String readS = null;
        while (true) {
            readS = null;
            try {
                readS = bReader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
            if (readS == null) {
                break;
            }
            // Each remaining line is one decimal, 0x or # hex, or 0-prefixed octal value for
            // Integer.decode, or a low-high range. "0x20" is stored as {32, -1} and "0x20-0x7E" as
            // {32, 126}.
            if (readS.length() == 0 || readS.charAt(0) == '#') {
                // 空行・コメント行
                continue;
            }
            int hyphenIndex = -1;
            // The first "-" marks a range, so "-5" splits into "" and "5". Decoding "" throws
            // NumberFormatException, and that line is skipped below.
            if ((hyphenIndex = readS.indexOf("-")) == -1) {
                // 単体の場合
                int[] values = new int[2];
                values[0] = Integer.decode(readS).intValue();
                values[1] = -1;
                // 全角文字のテーブルに登録
                halfFont.add(values);
            } else {
                // 範囲指定の場合
                int[] values = new int[2];
                try {
                    values[0] = Integer.decode(readS.substring(0, hyphenIndex)).intValue();
                    values[1] = Integer.decode(readS.substring((hyphenIndex + 1))).intValue();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // A malformed range is logged and skipped, and the entries already read are
                    // kept.
                    continue;
                }
                // 全角文字のテーブルに登録
                halfFont.add(values);
            }
        }

        try {
            // The buffered reader is closed before the underlying stream.
            bReader.close();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 入力言語による全角・半角の判定<br>
     * 本メソッドは半角文字入力が可能な言語設定の場合、半角文字が引数に渡された場合の処理に時間がかかるため<br>
     * 半角文字入力を行わない言語の場合はtrueを返す。
     * 
     * @param ch 判定文字
     * @return true:半角文字可 false:半角文字不可
     */
    public boolean checkHalfFont(char ch) {
        boolean isHalf = false;

        // Languages not flagged as multibyte accept every character without loading the table.
        if (!isMultiByteLaguage()) {
            return true;
        }

        if (halfFont == null) {
            loadHalfFontTable();
        }

        // Linear scan that stops at the first match. With entry {32, 126}, 'A' (65) matches; with
        // an empty table every character gives false.
        for (int i = 0; i < halfFont.size(); i++) {
            int[] values = (int[]) halfFont.get(i);
            if (values[1] == -1) {
                // 単体の場合、１文字のみチェック
                if (values[0] == ch) {
                    isHalf = true;
                    break;
                }
            } else {
                // 範囲指定の場合、範囲内かどうかチェック
                if (values[0] <= ch && values[1] >= ch) {
                    isHalf = true;
                    break;
                }
            }
        }

        return isHalf;
    }

    /**
     * @return Xletインストールパス
     */
    public String getInstallPath() {
        return installPath;
    }

    /**
     * @param installPath Xletインストールパス
     */
    public void setInstallPath(String installPath) {
        this.installPath = installPath;
        // Because the load returns at once when a table exists, changing the install path after
        // the first load does not reread the file.
        loadHalfFontTable();
    }

    /**
     * ロケール対応フラグ
     * 
     * @return ロケール対応フラグ
     */
    public boolean isMultiByteLaguage() {
        return multiByteLanguage;
    }

    /**
     * ソフトウェアキーボードの種別（SoftKeyKindを反映）情報を取得する
     */
    public Map getSoftKeyKind() {
        return softKeyKind;
    }

    /**
     * Default interval in milliseconds; setWinkTime replaces it without validation.
     */
    private long winkTime = 100;

    /**
     * ウィンクの時間間隔設定
     * 
     * @param winkTime　ミリ秒
     */
    public void setWinkTime(long winkTime) {
        this.winkTime = winkTime;
    }

    /**
     * ウィンクの時間間隔取得
     * 
     * @return ミリ秒
     */
    public long getWinkTime() {
        return winkTime;
    }

    private Object sendEventExecOwner = null;
    private Object sendEventLock = new Object();

    /**
     * 実行権の取得
     * 
     * @return 実行権
     */
    public Object getSendEventExecRight() {
        // The first caller creates the token, and later callers get the same object while it is
        // held. The token marks that a send is in progress but does not exclude other callers.
        synchronized (sendEventLock) {
            if (sendEventExecOwner == null) {
                sendEventExecOwner = new Object();
            }
            return sendEventExecOwner;
        }
    }

    /**
     * 実行権の破棄
     * 
     * @param ownObj 実行権
     */
    public void releaseSendEventExecRight(Object ownObj) {
        synchronized (sendEventLock) {
            // Releasing with any object other than the current token is ignored. Since holders
            // share one token, any of them can release it.
            if (sendEventExecOwner != null && sendEventExecOwner.equals(ownObj)) {
                sendEventExecOwner = null;
            }
        }
    }

    /**
     * sendEventの実行状態を取得する
     */
    public boolean isSendEventExec() {
        // Read without sendEventLock, so the result reflects the field at that moment only.
        if (sendEventExecOwner != null) {
            return true;
        }
        return false;
    }

    /**
     * ダイアログを強制クローズする<br>
     * 文字入力中の場合、キャンセル処理を行う。
     */
    public void forceCloseDialog() {
        // ダイアログ表示中の場合はクローズ
        if (frontDialog != null) {
            // The front dialog is closed before text editing is cancelled. Neither step takes
            // dialogLock or textEditLock.
            frontDialog.forceCloseDialog();
        }
        // 文字入力中の場合はキャンセル処理
        if (textEditPart != null) {
            try {
                // An exception from the cancel ends the method quietly; no rethrow happens.
                textEditPart.sendEvent(UIPartsTextEditableButton.ACTION_CANCEL);
            } catch (Exception e) {
                // 表示中のダイアログによる遷移中などで文字入力パートが解放されている場合は例外発生
                return;
            }
        }
    }

    private static UIPartsTextEditableButton textEditPart;
    private Object textEditLock = new Object();

    /**
     * 選択inputのセット
     *
     * @param button 選択中のUIPartsTextEditableButton
     */
    public void setTextEditPart(UIPartsTextEditableButton button) {
        synchronized (textEditLock) {
            // The button is held in a static field, and forceCloseDialog cancels its editing.
            textEditPart = button;
        }
    }

    /**
     * 選択inputの解除
     */
    public void removeTextEditPart() {
        synchronized (textEditLock) {
            textEditPart = null;
        }
    }

    /**
     * パネルロック状態の設定。<br>
     * RootFrameによるイベントコントロールを無効にします。
     * 
     * @param flg ロック有効ならtrue, 無効要求ならfalse
     */
    public void setLockPanel(boolean flg) {
        // startAction reads this flag and refuses new actions while it is true. An action already
        // running is not affected.
        lockPanel = flg;
    }

    /**
     * パネルロック状態の取得
     * 
     * @return ロック有効ならtrue, 無効要求ならfalse
     */
    public boolean isLockPanel() {
        return lockPanel;
    }
}// class
