/*
 * Shows an image inside a framed preview region and lets the user zoom through a fixed set of
 * reduction rates and scroll the visible cut in eight directions, optionally mirroring the visible
 * part on a small locator view. Settings arrive through setAttributes or the individual setters
 * and are mostly just stored until create() builds the base frame button, the locator, the control
 * buttons and the ImageItem that draws the picture. The ImageItem's ImageOption holds the live
 * view state, a reduction rate plus a cut rectangle in image pixels, which the button listeners
 * read, change and write back before updating button enablement and the locator. zoomIndex selects
 * which entry of zoomLevels is in use. The created flag decides whether a setter acts at once or
 * leaves the work to create().
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.panel.Image;
import jp.co.velralio.dsdk.panel.ImageItem;
import jp.co.velralio.dsdk.panel.ImageOption;
import jp.co.velralio.dsdk.panel.Window;
import jp.co.velralio.dsdk.panel.event.ActionEvent;
import jp.co.velralio.xgp.common.uipartsforxg.AttributesConstant;
import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIParts;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsActionListener;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsEnhancing;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsException;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsExceptionType;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsState;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsStateImpl;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsSystem;
import jp.co.velralio.xgp.common.uipartsforxg.util.PartsUtil;

/**
 * Acts as a composite part: the preview frame, the locator and the buttons are added to the
 * inherited component list, while the ImageItem is attached to the window separately. Implementing
 * UIPartsEnhancing lets outside code supply its own button parts before create() and look them up
 * afterwards by identifier or by id.
 */
public class UIPartsPreviewImageControl extends UIPartsComponentListImpl implements UIPartsEnhancing {

    /** メンバー変数群 */
    private UIPartsPreviewImageControl self;
    /**
     * Recreated on every create(). Its rect is the preview region, and its width and height drive
     * the fit zoom in initPreviewImage, the centring arithmetic, the scroll clamps and the checks
     * for whether the scaled image still overflows the frame.
     */
    private UIPartsButton baseButton;              //プレビュー領域のベースボタン
    private String filePath;                       //プレビュー領域に表示する画像のパス
    /**
     * Null when no path was given or loading failed. imageItem and zoomLevels are only built while
     * this is non-null.
     */
    private Image image;                           //プレビュー領域に表示する画像
    /**
     * Drawn on the window itself rather than through the component list, so repaint, setVisible
     * and destroy forward to it by hand. Its ImageOption carries the current reduction rate and
     * cut rectangle, which the listeners treat as the current view.
     */
    private ImageItem imageItem;                   //プレビュー用画像
    /**
     * Runs from 0, the fit-to-frame level, up to allZoomCount and indexes zoomLevels. It is reset
     * to 0 whenever a new image is loaded after creation.
     */
    private int zoomIndex;                         //現在のズーム段階
    private UIPartsButton zoomInButton;            //ズーム(In)ボタン
    private UIPartsButton zoomOutButton;           //ズーム(Out)ボタン
    private UIPartsButton scrollUpButton;          //スクロール(上)ボタン
    private UIPartsButton scrollDownButton;        //スクロール(下)ボタン
    private UIPartsButton scrollLeftButton;        //スクロール(左)ボタン
    private UIPartsButton scrollRightButton;       //スクロール(右)ボタン
    private UIPartsButton scrollUpperLeftButton;   //スクロール(左上)ボタン
    private UIPartsButton scrollBottomLeftButton;  //スクロール(左下)ボタン
    private UIPartsButton scrollUpperRightButton;  //スクロール(右上)ボタン
    private UIPartsButton scrollBottomRightButton; //スクロール(右下)ボタン
    private Rect previewRegionRect;                //プレビュー領域の矩形
    private Rect previewLocatorRect;               //プレビューロケータの矩形
    private UIPartsPreviewLocator previewLocatorView;       //プレビューロケータ描画用のコンポーネント
    /**
     * Read inside create(): previewLocatorView is only built if this is true at that moment. Later
     * reads through isPreviewLocator() decide whether the listeners and setFilePath update that
     * view.
     */
    private boolean locatorEnabled = true;         //プレビューロケータの有効有無
    /**
     * These flags are raised only by the amount setters while the part is not yet created. When a
     * flag is still false at clamping time, the clamp replaces the amount with a third of the base
     * button's size.
     */
    private boolean verticalAmountSet = false;    //スクロール値(垂直)が設定されているか
    private boolean horizontalAmountSet = false;  //スクロール値(水平)が設定されているか
    /** スクロール値(垂直) */
    private int scrollVerticalAmount;
    /** スクロール値(水平) */
    private int scrollHorizontalAmount;
    /** プレビュー領域ベースボタンの形状固定フラグ */
    private boolean previewRegionInvariableShape = true;
    /** 全体表示から等倍までのズーム段階数 */
    private int allZoomCount = 2;
    /** scrollUp押下時のアクションリスナー */
    private UIPartsActionListener scrollUpListener;
    /** scrollDown押下時のアクションリスナー */
    private UIPartsActionListener scrollDownListener;
    /** scrollLeft押下時のアクションリスナー */
    private UIPartsActionListener scrollLeftListener;
    /** scrollRight押下時のアクションリスナー */
    private UIPartsActionListener scrollRightListener;
    /** zoomIn押下時のアクションリスナー */
    private UIPartsActionListener zoomInListener;
    /** zoomOut押下時のアクションリスナー */
    private UIPartsActionListener zoomOutListener;
    /** scrollUpperLeft押下時のアクションリスナー */
    private UIPartsActionListener scrollUpperLeftListener;
    /** scrollBottomLeft押下時のアクションリスナー */
    private UIPartsActionListener scrollBottomLeftListener;
    /** scrollUpperRight押下時のアクションリスナー */
    private UIPartsActionListener scrollUpperRightListener;
    /** scrollBottomRight押下時のアクションリスナー */
    private UIPartsActionListener scrollBottomRightListener;
    /** プレビュー領域ベースボタンの形状文字列 */
    private String previewRegionShapeString = null;
    /**
     * Null until a locator colour attribute or the setter supplies one. create() passes it to the
     * locator only when it is non-null, so otherwise the locator keeps its own colours.
     */
    private UIPartsAttributeColor locatorAttributeColor = null;
    /** ボタン表示フラグ */
    private boolean previewButtons = true;
    /** create済みか */
    private boolean created = false;
    /** ボタンの初期状態を設定済みか */
    private boolean enableStateApplied = false;
    /** 各ズーム時の拡大率を格納 */
    private float[] zoomLevels;

    /** define */
    public static final String ATTR_PREVIEW_REGION_RECT_X = AttributesConstant.ATTR_PREVIEW_REGION_RECT_X;
    public static final String ATTR_PREVIEW_REGION_RECT_Y = AttributesConstant.ATTR_PREVIEW_REGION_RECT_Y;
    public static final String ATTR_PREVIEW_REGION_RECT_W = AttributesConstant.ATTR_PREVIEW_REGION_RECT_W;
    public static final String ATTR_PREVIEW_REGION_RECT_H = AttributesConstant.ATTR_PREVIEW_REGION_RECT_H;
    public static final String ATTR_PREVIEW_LOCATOR_RECT_X = AttributesConstant.ATTR_PREVIEW_LOCATOR_RECT_X;
    public static final String ATTR_PREVIEW_LOCATOR_RECT_Y = AttributesConstant.ATTR_PREVIEW_LOCATOR_RECT_Y;
    public static final String ATTR_PREVIEW_LOCATOR_RECT_W = AttributesConstant.ATTR_PREVIEW_LOCATOR_RECT_W;
    public static final String ATTR_PREVIEW_LOCATOR_RECT_H = AttributesConstant.ATTR_PREVIEW_LOCATOR_RECT_H;
    public static final String ATTR_SCROLL_VERTICAL_AMOUNT = AttributesConstant.ATTR_SCROLL_VERTICAL_AMOUNT;
    public static final String ATTR_SCROLL_HORIZONTAL_AMOUNT = AttributesConstant.ATTR_SCROLL_HORIZONTAL_AMOUNT;
    public static final String ATTR_PATH = AttributesConstant.ATTR_PATH;
    public static final String ATTR_LOCATOR_ATTRCOLOR = AttributesConstant.ATTR_LOCATOR_ATTRCOLOR;
    public static final String ATTR_LOCATOR_ATTRCOLOR_NONE = AttributesConstant.ATTR_LOCATOR_ATTRCOLOR_NONE;
    public static final String ATTR_LOCATOR_ATTRCOLOR_GRAY = AttributesConstant.ATTR_LOCATOR_ATTRCOLOR_GRAY;
    public static final String ATTR_PREVIEW_LOCATOR = AttributesConstant.ATTR_PREVIEW_LOCATOR;
    public static final String ATTR_PREVIEW_REGION_SHAPE = AttributesConstant.ATTR_PREVIEW_REGION_SHAPE;
    public static final String ATTR_PREVIEW_REGION_INVARIABLE_SHAPE = AttributesConstant.ATTR_PREVIEW_REGION_INVARIABLE_SHAPE;
    public static final String ATTR_ALL_ZOOM_COUNT = AttributesConstant.ATTR_ALL_ZOOM_COUNT;
    public static final String ATTR_PREVIEW_BUTTONS = AttributesConstant.ATTR_PREVIEW_BUTTONS;

    /** 操作キー一覧 */
    private static final String[] keys = {
        UIPartsComponentListImpl.ATTR_RECT_X,
        UIPartsComponentListImpl.ATTR_RECT_Y,
        UIPartsComponentListImpl.ATTR_RECT_W,
        UIPartsComponentListImpl.ATTR_RECT_H,
        UIPartsImpl.ATTR_ID,
        UIPartsComponentListImpl.ATTR_ENABLE,
        UIPartsComponentListImpl.ATTR_FONT,
        UIPartsComponentListImpl.ATTR_VISIBLE,
        ATTR_PREVIEW_REGION_RECT_X,
        ATTR_PREVIEW_REGION_RECT_Y,
        ATTR_PREVIEW_REGION_RECT_W,
        ATTR_PREVIEW_REGION_RECT_H,
        ATTR_PREVIEW_LOCATOR_RECT_X,
        ATTR_PREVIEW_LOCATOR_RECT_Y,
        ATTR_PREVIEW_LOCATOR_RECT_W,
        ATTR_PREVIEW_LOCATOR_RECT_H,
        ATTR_SCROLL_VERTICAL_AMOUNT,
        ATTR_SCROLL_HORIZONTAL_AMOUNT,
        ATTR_PATH,
        ATTR_LOCATOR_ATTRCOLOR,
        ATTR_LOCATOR_ATTRCOLOR_NONE,
        ATTR_LOCATOR_ATTRCOLOR_GRAY,
        ATTR_PREVIEW_LOCATOR,
        ATTR_PREVIEW_REGION_SHAPE,
        ATTR_PREVIEW_REGION_INVARIABLE_SHAPE,
        ATTR_ALL_ZOOM_COUNT,
        ATTR_PREVIEW_BUTTONS
    };

    // Listener
    public static final String ACTION_SCROLL_IMAGE_UP = AttributesConstant.ACTION_SCROLL_IMAGE_UP;
    public static final String ACTION_SCROLL_IMAGE_DOWN = AttributesConstant.ACTION_SCROLL_IMAGE_DOWN;
    public static final String ACTION_SCROLL_IMAGE_LEFT = AttributesConstant.ACTION_SCROLL_IMAGE_LEFT;
    public static final String ACTION_SCROLL_IMAGE_RIGHT = AttributesConstant.ACTION_SCROLL_IMAGE_RIGHT;
    public static final String ACTION_ZOOM_IN = AttributesConstant.ACTION_ZOOM_IN;
    public static final String ACTION_ZOOM_OUT = AttributesConstant.ACTION_ZOOM_OUT;
    public static final String ACTION_SCROLL_IMAGE_UPPER_LEFT = AttributesConstant.ACTION_SCROLL_IMAGE_UPPER_LEFT;
    public static final String ACTION_SCROLL_IMAGE_BOTTOM_LEFT = AttributesConstant.ACTION_SCROLL_IMAGE_BOTTOM_LEFT;
    public static final String ACTION_SCROLL_IMAGE_UPPER_RIGHT = AttributesConstant.ACTION_SCROLL_IMAGE_UPPER_RIGHT;
    public static final String ACTION_SCROLL_IMAGE_BOTTOM_RIGHT = AttributesConstant.ACTION_SCROLL_IMAGE_BOTTOM_RIGHT;

    // Buttons ID
    public static final String BUTTON_SCROLL_UP = AttributesConstant.BUTTON_SCROLL_UP;
    public static final String BUTTON_SCROLL_DOWN = AttributesConstant.BUTTON_SCROLL_DOWN;
    public static final String BUTTON_SCROLL_LEFT = AttributesConstant.BUTTON_SCROLL_LEFT;
    public static final String BUTTON_SCROLL_RIGHT = AttributesConstant.BUTTON_SCROLL_RIGHT;
    public static final String BUTTON_ZOOM_IN = AttributesConstant.BUTTON_ZOOM_IN;
    public static final String BUTTON_ZOOM_OUT = AttributesConstant.BUTTON_ZOOM_OUT;
    public static final String BUTTON_SCROLL_UPPER_LEFT = AttributesConstant.BUTTON_SCROLL_UPPER_LEFT;
    public static final String BUTTON_SCROLL_BOTTOM_LEFT = AttributesConstant.BUTTON_SCROLL_BOTTOM_LEFT;
    public static final String BUTTON_SCROLL_UPPER_RIGHT = AttributesConstant.BUTTON_SCROLL_UPPER_RIGHT;
    public static final String BUTTON_SCROLL_BOTTOM_RIGHT = AttributesConstant.BUTTON_SCROLL_BOTTOM_RIGHT;

    /**
     * コンストラクタ
     */
    public UIPartsPreviewImageControl() {
        // self keeps a reference to this instance so the inner listeners can pass the control
        // itself as the source of the ActionEvent they forward to user listeners.
        super();
        self = this;
    }

    /**
     * この部品にパラメータを格納する。<br>
     * @throws UIPartsException
     *
     */
    public void setAttributes(Map attributes) throws UIPartsException {

        // The parameter is replaced by the trimmed map, and each key handled below is removed from
        // it. The final super.setAttributes call therefore only sees keys this class does not
        // consume.
        attributes = PartsUtil.trimAttributeMap(attributes);

        // ------------- 座標等 -------------
        if (attributes.containsKey(UIPartsComponentListImpl.ATTR_RECT_X)
            && attributes.containsKey(UIPartsComponentListImpl.ATTR_RECT_Y)
            && attributes.containsKey(UIPartsComponentListImpl.ATTR_RECT_W)
            && attributes.containsKey(UIPartsComponentListImpl.ATTR_RECT_H)) {
            // All four keys present: each value is parsed separately, so a bad one raises
            // BAD_PARAMETER naming that key. Nothing is stored unless all four parse.
            int x;
            int y;
            int w;
            int h;
            try {
                x = Integer.parseInt((String)attributes.get(UIPartsComponentListImpl.ATTR_RECT_X));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_RECT_X is wrong.");
            }
            try {
                y = Integer.parseInt((String)attributes.get(UIPartsComponentListImpl.ATTR_RECT_Y));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_RECT_Y is wrong.");
            }
            try {
                w = Integer.parseInt((String)attributes.get(UIPartsComponentListImpl.ATTR_RECT_W));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_RECT_W is wrong.");
            }
            try {
                h = Integer.parseInt((String)attributes.get(UIPartsComponentListImpl.ATTR_RECT_H));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_RECT_H is wrong.");
            }
            this.setRect(new Rect(x, y, w, h));
            attributes.remove(UIPartsComponentListImpl.ATTR_RECT_X);
            attributes.remove(UIPartsComponentListImpl.ATTR_RECT_Y);
            attributes.remove(UIPartsComponentListImpl.ATTR_RECT_W);
            attributes.remove(UIPartsComponentListImpl.ATTR_RECT_H);
        } else if (attributes.containsKey(UIPartsComponentListImpl.ATTR_RECT_X)
                && attributes.containsKey(UIPartsComponentListImpl.ATTR_RECT_Y)) {
            // Only X and Y present: the rect is set with width and height 0. If W or H arrives
            // without both X and Y, neither branch runs and those keys pass through to the
            // superclass.
            int w = 0;
            int h = 0;
            int x;
            int y;
            try {
                x = Integer.parseInt((String)attributes.get(UIPartsComponentListImpl.ATTR_RECT_X));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_RECT_X is wrong.");
            }
            try {
                y = Integer.parseInt((String)attributes.get(UIPartsComponentListImpl.ATTR_RECT_Y));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_RECT_Y is wrong.");
            }
            this.setRect(new Rect(x, y, w, h));
            attributes.remove(UIPartsComponentListImpl.ATTR_RECT_X);
            attributes.remove(UIPartsComponentListImpl.ATTR_RECT_Y);
        }

        // ------------- プレビュー領域単独の矩形領域 -------------
        if (attributes.containsKey(ATTR_PREVIEW_REGION_RECT_X)
            && attributes.containsKey(ATTR_PREVIEW_REGION_RECT_Y)
            && attributes.containsKey(ATTR_PREVIEW_REGION_RECT_W)
            && attributes.containsKey(ATTR_PREVIEW_REGION_RECT_H)) {
            // The preview region rect is only stored here. It takes effect at the next create(),
            // where it becomes the base button's rect and the reference for zoom and scroll
            // geometry. An incomplete set of these four keys is skipped by this block.
            int x;
            int y;
            int w;
            int h;
            try {
                x = Integer.parseInt((String)attributes.get(ATTR_PREVIEW_REGION_RECT_X));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_PREVIEW_REGION_RECT_X is wrong.");
            }
            try {
                y = Integer.parseInt((String)attributes.get(ATTR_PREVIEW_REGION_RECT_Y));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_PREVIEW_REGION_RECT_Y is wrong.");
            }
            try {
                w = Integer.parseInt((String)attributes.get(ATTR_PREVIEW_REGION_RECT_W));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_PREVIEW_REGION_RECT_W is wrong.");
            }
            try {
                h = Integer.parseInt((String)attributes.get(ATTR_PREVIEW_REGION_RECT_H));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_PREVIEW_REGION_RECT_H is wrong.");
            }
            this.setPreviewRegionRect(new Rect(x, y, w, h));
            attributes.remove(ATTR_PREVIEW_REGION_RECT_X);
            attributes.remove(ATTR_PREVIEW_REGION_RECT_Y);
            attributes.remove(ATTR_PREVIEW_REGION_RECT_W);
            attributes.remove(ATTR_PREVIEW_REGION_RECT_H);
        }

        // ------------- プレビューロケータの矩形領域 -------------
        if (attributes.containsKey(ATTR_PREVIEW_LOCATOR_RECT_X)
            && attributes.containsKey(ATTR_PREVIEW_LOCATOR_RECT_Y)
            && attributes.containsKey(ATTR_PREVIEW_LOCATOR_RECT_W)
            && attributes.containsKey(ATTR_PREVIEW_LOCATOR_RECT_H)) {
            // Stored for the locator view. It is read only in create(), where a null value is
            // replaced by a default rect.
            int x;
            int y;
            int w;
            int h;
            try {
                x = Integer.parseInt((String)attributes.get(ATTR_PREVIEW_LOCATOR_RECT_X));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_PREVIEW_LOCATOR_RECT_X is wrong.");
            }
            try {
                y = Integer.parseInt((String)attributes.get(ATTR_PREVIEW_LOCATOR_RECT_Y));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_PREVIEW_LOCATOR_RECT_Y is wrong.");
            }
            try {
                w = Integer.parseInt((String)attributes.get(ATTR_PREVIEW_LOCATOR_RECT_W));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_PREVIEW_LOCATOR_RECT_W is wrong.");
            }
            try {
                h = Integer.parseInt((String)attributes.get(ATTR_PREVIEW_LOCATOR_RECT_H));
            } catch (NumberFormatException e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_PREVIEW_LOCATOR_RECT_H is wrong.");
            }
            this.setPreviewLocatorRect(new Rect(x, y, w, h));
            attributes.remove(ATTR_PREVIEW_LOCATOR_RECT_X);
            attributes.remove(ATTR_PREVIEW_LOCATOR_RECT_Y);
            attributes.remove(ATTR_PREVIEW_LOCATOR_RECT_W);
            attributes.remove(ATTR_PREVIEW_LOCATOR_RECT_H);
        }

        // ------------- スクロール移動量（縦） -------------
        if (attributes.containsKey(ATTR_SCROLL_VERTICAL_AMOUNT)) {
            // Any exception, including a ClassCastException from a non-string value, becomes
            // BAD_PARAMETER. Before creation the value is only stored and marked as set, and
            // clamping to the frame waits for create().
            try {
                setScrollVerticalAmount(Integer.parseInt((String)attributes.get(ATTR_SCROLL_VERTICAL_AMOUNT)));
            } catch (Exception e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_SCROLL_VERTICAL_AMOUNT is wrong.");
            }
            attributes.remove(ATTR_SCROLL_VERTICAL_AMOUNT);
        }

        // ------------- スクロール移動量（横） -------------
        if (attributes.containsKey(ATTR_SCROLL_HORIZONTAL_AMOUNT)) {
            try {
                setScrollHorizontalAmount(Integer.parseInt((String)attributes.get(ATTR_SCROLL_HORIZONTAL_AMOUNT)));
            } catch (Exception e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_SCROLL_HORIZONTAL_AMOUNT is wrong.");
            }
            attributes.remove(ATTR_SCROLL_HORIZONTAL_AMOUNT);
        }

        // ------------- 画像のパス -------------
        if (attributes.containsKey(ATTR_PATH)) {
            // setFilePath can throw MalformedURLException for a bad file:/ URL, and that is
            // wrapped here as BAD_PARAMETER. A classpath path that cannot be found is not an
            // error: it only logs and leaves the image null.
            try {
                this.setFilePath((String)attributes.get(ATTR_PATH));
            } catch (Exception e) {
                throw new UIPartsException(UIPartsExceptionType.BAD_PARAMETER, e, "ATTR_PATH is wrong.");
            }
            attributes.remove(ATTR_PATH);
        }

        // ------------- ロケータの色 -------------
        UIPartsAttributeColor atc = null;
        // All three colour keys write into one UIPartsAttributeColor, either the existing locator
        // colour or a new one. The plain key sets the background without a type, while the NONE
        // and GRAY keys set the background for that type only.
        if (attributes.containsKey(ATTR_LOCATOR_ATTRCOLOR)) {
            atc = this.getLocatorUIPartsAttributeColor();
            if (atc == null) {
                atc = new UIPartsAttributeColor();
            }
            atc.setColor(UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor((String)attributes.get(ATTR_LOCATOR_ATTRCOLOR)));
            attributes.remove(ATTR_LOCATOR_ATTRCOLOR);
        }
        // atc may already hold the object from the block above, so the NONE colour is added to the
        // same instance instead of replacing it.
        if (attributes.containsKey(ATTR_LOCATOR_ATTRCOLOR_NONE) ) {
            if (atc == null) {
                atc = this.getLocatorUIPartsAttributeColor();
            }
            if (atc == null) {
                atc = new UIPartsAttributeColor();
            }
            atc.setColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor((String)attributes.get(ATTR_LOCATOR_ATTRCOLOR_NONE)));
            attributes.remove(ATTR_LOCATOR_ATTRCOLOR_NONE);
        }
        if (attributes.containsKey(ATTR_LOCATOR_ATTRCOLOR_GRAY) ) {
            if (atc == null) {
                atc = this.getLocatorUIPartsAttributeColor();
            }
            if (atc == null) {
                atc = new UIPartsAttributeColor();
            }
            atc.setColor(UIPartsAttributeType.GRAY, UIPartsAttributeColor.UIPartsAttribute.BG, new UIPartsColor((String)attributes.get(ATTR_LOCATOR_ATTRCOLOR_GRAY)));
            attributes.remove(ATTR_LOCATOR_ATTRCOLOR_GRAY);
        }
        // The colour is written back only when at least one colour key was present, so a map
        // without colour keys leaves the locator colour untouched.
        if (atc != null ) {
            this.setLocatorUIPartsAttributeColor(atc);
        }

        // ------------- プレビューロケータ -------------
        if (attributes.containsKey(ATTR_PREVIEW_LOCATOR)) {
            // Boolean.valueOf yields true only for the string true, in any letter case. Any other
            // value, including a misspelling, turns the locator off.
            this.setPreviewLocator(Boolean.valueOf((String)attributes.get(ATTR_PREVIEW_LOCATOR)).booleanValue());
            attributes.remove(ATTR_PREVIEW_LOCATOR);
        }

        // ------------- プレビュー領域ベースボタンの形状文字列 -------------
        if (attributes.containsKey(ATTR_PREVIEW_REGION_SHAPE)) {
            // The shape string is stored as given and applied to the base button and the locator
            // frame at the next create().
            this.setPreviewRegionShapeString((String)attributes.get(ATTR_PREVIEW_REGION_SHAPE));
            attributes.remove(ATTR_PREVIEW_REGION_SHAPE);
        }

        // ------------- プレビュー領域ベースボタンの形状が固定か否か -------------
        if (attributes.containsKey(ATTR_PREVIEW_REGION_INVARIABLE_SHAPE)) {
            this.setPreviewRegionInvariableShape(Boolean.valueOf((String)attributes.get(ATTR_PREVIEW_REGION_INVARIABLE_SHAPE)).booleanValue());
            attributes.remove(ATTR_PREVIEW_REGION_INVARIABLE_SHAPE);
        }

        // ------------- ズーム段階数 -------------
        if (attributes.containsKey(ATTR_ALL_ZOOM_COUNT)) {
            // Unlike the keys above, this parsing is not wrapped, so a non-numeric value surfaces
            // as NumberFormatException rather than UIPartsException. setAllZoomCount then clamps
            // the number into 0 to 4.
            this.setAllZoomCount(Integer.parseInt((String)attributes.get(ATTR_ALL_ZOOM_COUNT)));
            attributes.remove(ATTR_ALL_ZOOM_COUNT);
        }

        // ------------- ボタン表示 -------------
        if (attributes.containsKey(ATTR_PREVIEW_BUTTONS)) {
            this.setPreviewButtons(Boolean.valueOf((String)attributes.get(ATTR_PREVIEW_BUTTONS)).booleanValue());
            attributes.remove(ATTR_PREVIEW_BUTTONS);
        }

        // Remaining keys, such as id, enable, font and visible, are handled by the superclass.
        // Keys consumed above never reach it.
        super.setAttributes(attributes);
    }

    /**
     * この部品の指定したAttributeを返す。<br>
     * キーが null の場合は例外が発生する。
     * @param key 取得するAttributeのキー
     * @return 取得するAttributeを保有するString
     *
     */
    public String getAttribute(String key) {

        // Fetched once for the three colour keys. A null key throws NullPointerException at the
        // first equals call.
        UIPartsAttributeColor lAttr = this.getLocatorUIPartsAttributeColor();

        if (key.equals(ATTR_PREVIEW_REGION_RECT_X)) {
            // Rect keys return null rather than a default when the rect was never set. The
            // defaults are only written into the fields inside create().
            if (previewRegionRect != null) {
                return String.valueOf(this.getPreviewRegionRect().getX());
            } else {
                return null;
            }
        } else if (key.equals(ATTR_PREVIEW_REGION_RECT_Y)) {
            if (previewRegionRect != null) {
                return String.valueOf(this.getPreviewRegionRect().getY());
            } else {
                return null;
            }
        } else if (key.equals(ATTR_PREVIEW_REGION_RECT_W)) {
            if (previewRegionRect != null) {
                return String.valueOf(this.getPreviewRegionRect().getWidth());
            } else {
                return null;
            }
        } else if (key.equals(ATTR_PREVIEW_REGION_RECT_H)) {
            if (previewRegionRect != null) {
                return String.valueOf(this.getPreviewRegionRect().getHeight());
            } else {
                return null;
            }
        } else if (key.equals(ATTR_PREVIEW_LOCATOR_RECT_X)) {
            if (previewLocatorRect != null) {
                return String.valueOf(this.getPreviewLocatorRect().getX());
            } else {
                return null;
            }
        } else if (key.equals(ATTR_PREVIEW_LOCATOR_RECT_Y)) {
            if (previewLocatorRect != null) {
                return String.valueOf(this.getPreviewLocatorRect().getY());
            } else {
                return null;
            }
        } else if (key.equals(ATTR_PREVIEW_LOCATOR_RECT_W)) {
            if (previewLocatorRect != null) {
                return String.valueOf(this.getPreviewLocatorRect().getWidth());
            } else {
                return null;
            }
        } else if (key.equals(ATTR_PREVIEW_LOCATOR_RECT_H)) {
            if (previewLocatorRect != null) {
                return String.valueOf(this.getPreviewLocatorRect().getHeight());
            } else {
                return null;
            }
        } else if (key.equals(ATTR_SCROLL_VERTICAL_AMOUNT)) {
            // Returns the stored amount, which after create() is the clamped value and not
            // necessarily the one passed in.
            return String.valueOf(this.getScrollVerticalAmount());
        } else if (key.equals(ATTR_SCROLL_HORIZONTAL_AMOUNT)) {
            return String.valueOf(this.getScrollHorizontalAmount());
        } else if (key.equals(ATTR_PATH)) {
            return this.filePath;
        } else if (key.equals(ATTR_LOCATOR_ATTRCOLOR)) {
            // The plain colour key and the NONE key both read back the NONE-type background
            // colour.
            if (lAttr == null) {
                return null;
            } else {
                UIPartsColor color = lAttr.getColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.BG);
                return color.getColorStr();
            }
        } else if (key.equals(ATTR_LOCATOR_ATTRCOLOR_NONE)) {
            if (lAttr == null) {
                return null;
            } else {
                UIPartsColor color = lAttr.getColor(UIPartsAttributeType.NONE, UIPartsAttributeColor.UIPartsAttribute.BG);
                return color.getColorStr();
            }
        } else if (key.equals(ATTR_LOCATOR_ATTRCOLOR_GRAY)) {
            if (lAttr == null) {
                return null;
            } else {
                UIPartsColor color = lAttr.getColor(UIPartsAttributeType.GRAY, UIPartsAttributeColor.UIPartsAttribute.BG);
                return color.getColorStr();
            }
        } else if (key.equals(ATTR_PREVIEW_LOCATOR)) {
            return String.valueOf(this.isPreviewLocator());
        } else if (key.equals(ATTR_PREVIEW_REGION_SHAPE)) {
            return this.getPreviewRegionShapeString();
        } else if (key.equals(ATTR_PREVIEW_REGION_INVARIABLE_SHAPE)) {
            return String.valueOf(this.isPreviewRegionInvariableShape());
        } else if (key.equals(ATTR_ALL_ZOOM_COUNT)) {
            return String.valueOf(this.getAllZoomCount());
        } else if (key.equals(ATTR_PREVIEW_BUTTONS)) {
            return String.valueOf(this.isPreviewButtons());
        } else {
            // Any key not handled above, known or unknown, is resolved by the superclass.
            return super.getAttribute(key);
        }
    }

    /**
     * この部品に指定したキーのActionListenerを設定する。<p>
     * 本メソッドを呼び出した後は指定のKeyのイベント発生時に
     * 引数として渡したListenerの{@link UIPartsActionListener#actionPerformed(ActionEvent)}メソッドが呼び出される。<p>
     * 各キーの通知タイミングは以下である。<br>
     * <center>
     * <table border="1" cellpadding="1" cellspacing="0">
     *   <thead>
     *     <tr>
     *       <th scope="col">キー（定数）</th>
     *       <th scope="col">返信タイミング</th>
     *     </tr>
     *   </thead>
     *   <tbody>
     *     <tr>
     *       <td>ACTION_SCROLL_IMAGE_UP</td>
     *       <td>スクロール(上)ボタン押下時</td>
     *     </tr>
     *     <tr>
     *       <td>ACTION_SCROLL_IMAGE_DOWN</td>
     *       <td>スクロール(下)ボタン押下時</td>
     *     </tr>
     *     <tr>
     *       <td>ACTION_SCROLL_IMAGE_LEFT</td>
     *       <td>スクロール(左)ボタン押下時</td>
     *     </tr>
     *     <tr>
     *       <td>ACTION_SCROLL_IMAGE_RIGHT</td>
     *       <td>スクロール(右)ボタン押下時</td>
     *     </tr>
     *     <tr>
     *       <td>ACTION_ZOOM_IN</td>
     *       <td>ズーム(In)ボタン押下時</td>
     *     </tr>
     *     <tr>
     *       <td>ACTION_ZOOM_OUT</td>
     *       <td>ズーム(Out)ボタン押下時</td>
     *     </tr>
     *     <tr>
     *       <td>ACTION_SCROLL_IMAGE_UPPER_LEFT</td>
     *       <td>スクロール(左上)ボタン押下時</td>
     *     </tr>
     *     <tr>
     *       <td>ACTION_SCROLL_IMAGE_BOTTOM_LEFT</td>
     *       <td>スクロール(左下)ボタン押下時</td>
     *     </tr>
     *     <tr>
     *       <td>ACTION_SCROLL_IMAGE_UPPER_RIGHT</td>
     *       <td>スクロール(右上)ボタン押下時</td>
     *     </tr>
     *     <tr>
     *       <td>ACTION_SCROLL_IMAGE_BOTTOM_RIGHT</td>
     *       <td>スクロール(右下)ボタン押下時</td>
     *     </tr>
     *   </tbody>
     * </table>
     * </center>
     * @param key 設定するActionListenerのKey
     * @param listener キーに対応するUIPartsActionListener
     */
    public void setActionListener(String key, UIPartsActionListener listener) {

        // An unknown key is silently ignored, and a null key throws NullPointerException. Passing
        // a null listener empties the slot, just as removeActionListener does.
        if (key.equals(ACTION_SCROLL_IMAGE_UP)) {
            this.scrollUpListener = listener;
        } else if (key.equals(ACTION_SCROLL_IMAGE_DOWN)) {
            this.scrollDownListener = listener;
        } else if (key.equals(ACTION_SCROLL_IMAGE_LEFT)) {
            this.scrollLeftListener = listener;
        } else if (key.equals(ACTION_SCROLL_IMAGE_RIGHT)) {
            this.scrollRightListener = listener;
        } else if (key.equals(ACTION_ZOOM_IN)) {
            this.zoomInListener = listener;
        } else if (key.equals(ACTION_ZOOM_OUT)) {
            this.zoomOutListener = listener;
        } else if (key.equals(ACTION_SCROLL_IMAGE_UPPER_LEFT)) {
            this.scrollUpperLeftListener = listener;
        } else if (key.equals(ACTION_SCROLL_IMAGE_BOTTOM_LEFT)) {
            this.scrollBottomLeftListener = listener;
        } else if (key.equals(ACTION_SCROLL_IMAGE_UPPER_RIGHT)) {
            this.scrollUpperRightListener = listener;
        } else if (key.equals(ACTION_SCROLL_IMAGE_BOTTOM_RIGHT)) {
            this.scrollBottomRightListener = listener;
        }
    }

    /**
     *
     * Actionキーの一覧を取得する<p>
     *
     * @return 設定可能なActionキーの一覧
     *
     */
    public String[] getActionKeys() {
        // A new array is built on each call, so callers can change the result without affecting
        // this control. This local array hides the static attribute key list of the same name.
        String[] keys = {
            ACTION_SCROLL_IMAGE_UP,
            ACTION_SCROLL_IMAGE_DOWN,
            ACTION_SCROLL_IMAGE_LEFT,
            ACTION_SCROLL_IMAGE_RIGHT,
            ACTION_ZOOM_IN,
            ACTION_ZOOM_OUT,
            ACTION_SCROLL_IMAGE_UPPER_LEFT,
            ACTION_SCROLL_IMAGE_BOTTOM_LEFT,
            ACTION_SCROLL_IMAGE_UPPER_RIGHT,
            ACTION_SCROLL_IMAGE_BOTTOM_RIGHT
        };
        return keys;
    }

    /**
     * この部品に設定されている指定したキーのActionListenerを返す。<p>
     * キーが null の場合は例外が発生する。<p>
     * @param key 取得するActionListenerのキー
     * @return 設定されているActionListener。設定されていない場合はnullを返す。
     */
    public UIPartsActionListener getActionListener(String key) {

        // Returns null both for an unset listener and for an unknown key, so the caller cannot
        // tell the two cases apart.
        if (key.equals(ACTION_SCROLL_IMAGE_UP)) {
            return this.scrollUpListener;
        } else if (key.equals(ACTION_SCROLL_IMAGE_DOWN)) {
            return this.scrollDownListener;
        } else if (key.equals(ACTION_SCROLL_IMAGE_LEFT)) {
            return this.scrollLeftListener;
        } else if (key.equals(ACTION_SCROLL_IMAGE_RIGHT)) {
            return this.scrollRightListener;
        } else if (key.equals(ACTION_ZOOM_IN)) {
            return this.zoomInListener;
        } else if (key.equals(ACTION_ZOOM_OUT)) {
            return this.zoomOutListener;
        } else if (key.equals(ACTION_SCROLL_IMAGE_UPPER_LEFT)) {
            return this.scrollUpperLeftListener;
        } else if (key.equals(ACTION_SCROLL_IMAGE_BOTTOM_LEFT)) {
            return this.scrollBottomLeftListener;
        } else if (key.equals(ACTION_SCROLL_IMAGE_UPPER_RIGHT)) {
            return this.scrollUpperRightListener;
        } else if (key.equals(ACTION_SCROLL_IMAGE_BOTTOM_RIGHT)) {
            return this.scrollBottomRightListener;
        } else {
            return null;
        }
    }

    /**
     * この部品に設定したActionListenerを無効化する（NULLを設定する）。<p>
     * キーが null の場合は例外が発生する。<p>
     * @param key 無効化するActionListenerのキー
     */
    public void removeActionListener(String key) {

        // Only the user's slot is cleared. The internal button listeners stay installed, so
        // zooming and scrolling keep working.
        if (key.equals(ACTION_SCROLL_IMAGE_UP)) {
            this.scrollUpListener = null;
        } else if (key.equals(ACTION_SCROLL_IMAGE_DOWN)) {
            this.scrollDownListener = null;
        } else if (key.equals(ACTION_SCROLL_IMAGE_LEFT)) {
            this.scrollLeftListener = null;
        } else if (key.equals(ACTION_SCROLL_IMAGE_RIGHT)) {
            this.scrollRightListener = null;
        } else if (key.equals(ACTION_ZOOM_IN)) {
            this.zoomInListener = null;
        } else if (key.equals(ACTION_ZOOM_OUT)) {
            this.zoomOutListener = null;
        } else if (key.equals(ACTION_SCROLL_IMAGE_UPPER_LEFT)) {
            this.scrollUpperLeftListener = null;
        } else if (key.equals(ACTION_SCROLL_IMAGE_BOTTOM_LEFT)) {
            this.scrollBottomLeftListener = null;
        } else if (key.equals(ACTION_SCROLL_IMAGE_UPPER_RIGHT)) {
            this.scrollUpperRightListener = null;
        } else if (key.equals(ACTION_SCROLL_IMAGE_BOTTOM_RIGHT)) {
            this.scrollBottomRightListener = null;
        }
    }

    /**
     * この部品を画面上に作成する。
     */
    public void create() {

        /* ベースボタンの生成 */
        baseButton = new UIPartsButtonImpl();

        /* デフォルトRectプレビュー領域の矩形を設定 */
        if (previewRegionRect == null) {
            // Default preview region used when none was configured. The value is written back to
            // previewRegionRect, so getAttribute reports it afterwards.
            previewRegionRect = new Rect(0, 0, 428, 332);
        }
        // The base button must have its rect before initPreviewImage runs, because the fit zoom
        // and the image position are computed from it.
        baseButton.setRect(previewRegionRect);

        /* デフォルトの形状文字列を設定 */
        if (previewRegionShapeString == null) {
            // Default frame shape when none was set. As with the rect, it is written back to the
            // field, so the locator below and later getAttribute calls see the same string.
            previewRegionShapeString = "COL_XF_S_01B";
        }
        baseButton.setShapeString(previewRegionShapeString);
        baseButton.setInvariableShape(previewRegionInvariableShape);
        super.add(baseButton);

        // Only an image loaded before create() is prepared here. An image set afterwards goes
        // through the created branch of setFilePath instead.
        if (image != null) {
            /* プレビュー用画像を設定 */
            initPreviewImage();
        }

        /* ロケータ        */
        if (locatorEnabled) {
            // The locator is sized from the image dimensions, or 0 by 0 when no image is loaded.
            // setFilePath later passes the real size through setImageSize.
            if (image != null) {
                previewLocatorView = new UIPartsPreviewLocator(image.getWidth(), image.getHeight());
            } else {
                previewLocatorView = new UIPartsPreviewLocator(0, 0);
            }
            /* デフォルトRectプレビューロケータの矩形を設定 */
            if (previewLocatorRect == null) {
                // The default locator rect is applied only when none was configured, and it is
                // stored back into the field.
                previewLocatorRect = new Rect(550, 260, 128, 96);
            }
            previewLocatorView.setRect(previewLocatorRect);
            if (locatorAttributeColor != null) {
                previewLocatorView.setImageRegionUIPartsAttributeColor(locatorAttributeColor);
            }
            if (previewRegionShapeString != null) {
                // previewRegionShapeString cannot be null here because of the default above, so
                // the locator frame uses the same shape as the base button.
                previewLocatorView.setBaseFrameShapeString(previewRegionShapeString);
            }
            previewLocatorView.setBaseFrameInvariableShape(previewRegionInvariableShape);
            super.add(previewLocatorView);
        }

        /* 各ボタン */
        if (previewButtons) {
            /* ズームアウトボタン */
            if (zoomOutButton == null) {
                // A zoom button with default geometry is built only when no button was supplied
                // through addEnhancingUIParts. A supplied button keeps its own rect and title.
                zoomOutButton = new UIPartsButtonImpl();
                zoomOutButton.setRect(new Rect(0, 336, 96, 32));
                zoomOutButton.setTitle("－");
            }
            // Any toggle type other than TOGGLE_WINK is reset to TOGGLE_NONE, so these buttons act
            // as plain push buttons unless a supplied button was configured to wink.
            if (zoomOutButton.getToggleType() != UIPartsButtonImpl.TOGGLE_WINK) {
                zoomOutButton.setToggleType(UIPartsButtonImpl.TOGGLE_NONE);
            }
            // A new internal listener is registered under ACTION_BTN on each create(). User code
            // hooks into presses through setActionListener on this control, and the internal
            // listener forwards to it.
            zoomOutButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new ZoomOutListener());
            super.add(zoomOutButton);
            /* ズームインボタン */
            if (zoomInButton == null) {
                zoomInButton = new UIPartsButtonImpl();
                zoomInButton.setRect(new Rect(100, 336, 96, 32));
                zoomInButton.setTitle("＋");
            }
            if (zoomInButton.getToggleType() != UIPartsButtonImpl.TOGGLE_WINK) {
                zoomInButton.setToggleType(UIPartsButtonImpl.TOGGLE_NONE);
            }
            zoomInButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new ZoomInListener());
            super.add(zoomInButton);
            /* スクロールアップボタン */
            if (scrollUpButton == null) {
                // The default scroll buttons are UIPartsArrowButton instances that differ only in
                // rect and arrow icon.
                UIPartsArrowButton arrowBtn = new UIPartsArrowButton();
                arrowBtn.setRect(new Rect(432, 168, 32, 80));
                arrowBtn.setIconType(UIPartsArrowButton.IconType.UP_ARROW);
                // The cast compiles only because UIPartsArrowButton is usable as a
                // UIPartsButtonImpl. The field itself is typed as UIPartsButton.
                scrollUpButton = (UIPartsButtonImpl)arrowBtn;
            }
            if (scrollUpButton.getToggleType() != UIPartsButtonImpl.TOGGLE_WINK) {
                scrollUpButton.setToggleType(UIPartsButtonImpl.TOGGLE_NONE);
            }
            scrollUpButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new ScrollUpListener());
            super.add(scrollUpButton);
            /* スクロールダウンボタン */
            if (scrollDownButton == null) {
                UIPartsArrowButton arrowBtn = new UIPartsArrowButton();
                arrowBtn.setRect(new Rect(432, 252, 32, 80));
                arrowBtn.setIconType(UIPartsArrowButton.IconType.DOWN_ARROW);
                scrollDownButton = (UIPartsButtonImpl)arrowBtn;
            }
            if (scrollDownButton.getToggleType() != UIPartsButtonImpl.TOGGLE_WINK) {
                scrollDownButton.setToggleType(UIPartsButtonImpl.TOGGLE_NONE);
            }
            scrollDownButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new ScrollDownListener());
            super.add(scrollDownButton);
            /* スクロールレフトボタン */
            if (scrollLeftButton == null) {
                UIPartsArrowButton arrowBtn = new UIPartsArrowButton();
                arrowBtn.setRect(new Rect(264, 336, 80, 32));
                arrowBtn.setIconType(UIPartsArrowButton.IconType.LEFT_SMALL_ARROW);
                scrollLeftButton = (UIPartsButtonImpl)arrowBtn;
            }
            if (scrollLeftButton.getToggleType() != UIPartsButtonImpl.TOGGLE_WINK) {
                scrollLeftButton.setToggleType(UIPartsButtonImpl.TOGGLE_NONE);
            }
            scrollLeftButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new ScrollLeftListener());
            super.add(scrollLeftButton);
            /* スクロールライトボタン */
            if (scrollRightButton == null) {
                UIPartsArrowButton arrowBtn = new UIPartsArrowButton();
                arrowBtn.setRect(new Rect(348, 336, 80, 32));
                arrowBtn.setIconType(UIPartsArrowButton.IconType.RIGHT_SMALL_ARROW);
                scrollRightButton = (UIPartsButtonImpl)arrowBtn;
            }
            if (scrollRightButton.getToggleType() != UIPartsButtonImpl.TOGGLE_WINK) {
                scrollRightButton.setToggleType(UIPartsButtonImpl.TOGGLE_NONE);
            }
            scrollRightButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new ScrollRightListener());
            super.add(scrollRightButton);
            /* スクロール左上ボタン */
            if (scrollUpperLeftButton == null) {
                UIPartsArrowButton arrowBtn = new UIPartsArrowButton();
                // The four diagonal buttons form a two-by-two grid right of the frame: x 432 and
                // 464, y 0 and 80, each 32 by 80. Upper-left and upper-right are in the top row.
                arrowBtn.setRect(new Rect(432, 0, 32, 80));
                arrowBtn.setIconType(UIPartsArrowButton.IconType.UPPER_LEFT_SMALL_ARROW);
                scrollUpperLeftButton = (UIPartsButtonImpl)arrowBtn;
            }
            if (scrollUpperLeftButton.getToggleType() != UIPartsButtonImpl.TOGGLE_WINK) {
                scrollUpperLeftButton.setToggleType(UIPartsButtonImpl.TOGGLE_NONE);
            }
            scrollUpperLeftButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new ScrollUpperLeftListener());
            super.add(scrollUpperLeftButton);
            /* スクロール左下ボタン */
            if (scrollBottomLeftButton == null) {
                UIPartsArrowButton arrowBtn = new UIPartsArrowButton();
                arrowBtn.setRect(new Rect(432, 80, 32, 80));
                arrowBtn.setIconType(UIPartsArrowButton.IconType.BOTTOM_LEFT_SMALL_ARROW);
                scrollBottomLeftButton = (UIPartsButtonImpl)arrowBtn;
            }
            if (scrollBottomLeftButton.getToggleType() != UIPartsButtonImpl.TOGGLE_WINK) {
                scrollBottomLeftButton.setToggleType(UIPartsButtonImpl.TOGGLE_NONE);
            }
            scrollBottomLeftButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new ScrollBottomLeftListener());
            super.add(scrollBottomLeftButton);
            /* スクロール右上ボタン */
            if (scrollUpperRightButton == null) {
                UIPartsArrowButton arrowBtn = new UIPartsArrowButton();
                arrowBtn.setRect(new Rect(464, 0, 32, 80));
                arrowBtn.setIconType(UIPartsArrowButton.IconType.UPPER_RIGHT_SMALL_ARROW);
                scrollUpperRightButton = (UIPartsButtonImpl)arrowBtn;
            }
            if (scrollUpperRightButton.getToggleType() != UIPartsButtonImpl.TOGGLE_WINK) {
                scrollUpperRightButton.setToggleType(UIPartsButtonImpl.TOGGLE_NONE);
            }
            scrollUpperRightButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new ScrollUpperRightListener());
            super.add(scrollUpperRightButton);
            /* スクロール右下ボタン */
            if (scrollBottomRightButton == null) {
                UIPartsArrowButton arrowBtn = new UIPartsArrowButton();
                arrowBtn.setRect(new Rect(464, 80, 32, 80));
                arrowBtn.setIconType(UIPartsArrowButton.IconType.BOTTOM_RIGHT_SMALL_ARROW);
                scrollBottomRightButton = (UIPartsButtonImpl)arrowBtn;
            }
            if (scrollBottomRightButton.getToggleType() != UIPartsButtonImpl.TOGGLE_WINK) {
                scrollBottomRightButton.setToggleType(UIPartsButtonImpl.TOGGLE_NONE);
            }
            scrollBottomRightButton.setActionListener(UIPartsButtonImpl.ACTION_BTN, new ScrollBottomRightListener());
            super.add(scrollBottomRightButton);
            //状態の設定
            if (isEnabled()) {
                // Button states are set here only if the part is enabled. Otherwise setEnabled
                // applies them the first time it is called after creation. updateZoomButtons
                // touches all ten button fields, which are non-null here because each was built
                // above if missing.
                updateZoomButtons();
                enableStateApplied = true;
            }
        }

        // super.create() runs after all child parts are added. The ImageItem is attached to the
        // window only afterwards, outside the component list.
        super.create();

        if (imageItem != null) {
            Window win = super.getWindow();
            win.add(imageItem);
        }
        /* 各種scrollの量を設定されたrectに合わせて”クランプ”する */
        clampScrollVertical();
        clampScrollHorizontal();
        // From here on, setters act at once: setFilePath rebuilds the image item, and the scroll
        // amount setters clamp immediately.
        created = true;
    }

    /**
     * この部品を画面上から削除する。
     */
    public void destroy() {
        // The ImageItem lives on the window, not in the component list, so it is removed here
        // separately after the inherited parts.
        super.destroy();

        if (imageItem != null) {
            Window win = super.getWindow();
            win.remove(imageItem);
        }
    }

    public void repaint() {
        // The image item is repainted before the inherited parts.
        if (imageItem != null) {
            imageItem.repaint();
        }
        super.repaint();
    }

    /**
     * この部品の操作可否を設定する。<br>
     */
    public void setEnabled(boolean enable) {
        // super.setEnabled runs first. The zoom button state is then applied at most once per
        // instance, only after create() and only when buttons are shown, which covers a part that
        // was created while disabled.
        super.setEnabled(enable);
        //状態の設定
        if (created && previewButtons && !enableStateApplied) {
            updateZoomButtons();
            enableStateApplied = true;
        }
    }

    /**
     * この部品の表示状態を設定する。
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Mirrored by hand because the ImageItem is not one of the inherited child parts.
        if (imageItem != null) {
            imageItem.setVisible(visible);
        }
    }

    /**
     * プレビュー領域に設定する画像のパスを設定する。
     * @param path 画像のパス
     */
    public void setFilePath(String path) throws MalformedURLException {
        /* パスがnullでないことを確認 */
        if (path != null) {
            // A null path is ignored, and the previous image and path stay in place. Three forms
            // are accepted: a file:/ URL, a ref:/ path under the system file root, and anything
            // else as a classpath resource.
            Image img = null;
            String temp = path;
            if (temp.indexOf("file:/") == 0) {
                /* ユーザファイルの読み込み */
                img = new Image(new URL(temp));
            } else if (temp.startsWith("ref:/")) {
                /* 共通ファイルの参照 */
                String rootPath = UIPartsSystem.getInstance().getFileRootPath();
                // The ref:/ prefix is stripped and the rest is joined to the root with exactly one
                // separator. For example, with separator / and root /data, ref:/img/a.png leaves
                // img/a.png. That gains a leading / because neither side has one, giving
                // /data/img/a.png.
                temp = temp.substring("ref:/".length());
                if (rootPath.endsWith(File.separator) && temp.startsWith(File.separator)) {
                    temp = temp.substring(1);
                } else if (!rootPath.endsWith(File.separator) && !temp.startsWith(File.separator)) {
                    temp = File.separator + temp;
                }
                temp = rootPath + temp;
                img = new Image(new File(temp).toURL());
            } else {
                // Resolved against the runtime class's package unless the path starts with /.
                // getResource is called twice, once to test for the resource and once to load it.
                if (getClass().getResource(temp) != null) {
                    img = new Image(getClass().getResource(temp));
                } else {
                    // A missing resource only prints a message and leaves img null. The path is
                    // still stored below.
                    System.out.println("[SDK_F_UIPAT]" + this.getClass().getName() + " :err");
                }
            }
            // Both fields are overwritten even when loading failed, so getFilePath can return a
            // path whose image is null.
            this.image = img;
            this.filePath = path;
            // Before create() nothing more is needed, because create() builds the image item from
            // the stored image.
            if (created) {
                if (imageItem != null) {
                    Window win = super.getWindow();
                    win.remove(imageItem);
                }
                if (image != null) {
                    initPreviewImage();
                } else {
                    // With no image, the item is dropped and zoomIndex reset. When buttons are
                    // shown, updateZoomButtons sees the null image and disables all ten buttons.
                    imageItem = null;
                    zoomIndex = 0;
                    if (previewButtons) {
                        updateZoomButtons();
                    }
                }
                // The rebuilt item is attached to the window, the locator learns the new image
                // size, and the view restarts at zoom level 0, the fit-to-frame rate.
                if (imageItem != null) {
                    Window win = super.getWindow();
                    win.add(imageItem);
                    /* zoomの判定を初期化 */
                    if (isPreviewLocator()) {
                        previewLocatorView.setImageSize(image.getWidth(), image.getHeight());
                    }
                    zoomIndex = 0;
                    if (previewButtons) {
                        updateZoomButtons();
                    }
                }
            }
        }
    }

    /**
     * プレビュー領域に設定されている画像のパスを返す。
     * @return 画像のパス
     */
    public String getFilePath() {
        return this.filePath;
    }

    /**
     * 本部品の内部でボタンを使用している部品(スクロールボタンなど)が存在するため、<br>
     * それらを Extension範囲内で複数管理できるようにする。<br>
     * @param identifier 追加するコンポーネントの識別子
     * @param component 外部Extension範囲内で複数管理させるJavaComponent
     *
     */
    public void addEnhancingUIParts(String identifier, UIParts component) {

        // Only identifiers equal to the BUTTON constants are stored, and others are ignored. The
        // part must be a UIPartsButton or a ClassCastException is thrown. To change the layout,
        // the button has to be supplied before create(), which builds defaults only for null
        // fields.
        if (BUTTON_SCROLL_UP.equals(identifier)) {
            this.scrollUpButton = (UIPartsButton)component;
        } else if (BUTTON_SCROLL_DOWN.equals(identifier)) {
            this.scrollDownButton = (UIPartsButton)component;
        } else if (BUTTON_SCROLL_LEFT.equals(identifier)) {
            this.scrollLeftButton = (UIPartsButton)component;
        } else if (BUTTON_SCROLL_RIGHT.equals(identifier)) {
            this.scrollRightButton = (UIPartsButton)component;
        } else if (BUTTON_ZOOM_IN.equals(identifier)) {
            this.zoomInButton = (UIPartsButton)component;
        } else if (BUTTON_ZOOM_OUT.equals(identifier)) {
            this.zoomOutButton = (UIPartsButton)component;
        } else if (BUTTON_SCROLL_UPPER_LEFT.equals(identifier)) {
            this.scrollUpperLeftButton = (UIPartsButton)component;
        } else if (BUTTON_SCROLL_BOTTOM_LEFT.equals(identifier)) {
            this.scrollBottomLeftButton = (UIPartsButton)component;
        } else if (BUTTON_SCROLL_UPPER_RIGHT.equals(identifier)) {
            this.scrollUpperRightButton = (UIPartsButton)component;
        } else if (BUTTON_SCROLL_BOTTOM_RIGHT.equals(identifier)) {
            this.scrollBottomRightButton = (UIPartsButton)component;
        }
    }

    /**
     * 本部品の内部でボタンを使用している部品(スクロールボタンなど)が存在するため、<br>
     * それらを Extension範囲内で複数管理できるようにする。<br>
     * @param identifier 取得するコンポーネントの識別子
     * @return 外部Extension範囲内で複数管理しているJavaComponent
     *
     */
    public UIParts getEnhancingUIParts(String identifier) {

        // Returns the current button for the identifier. It returns null for an unknown
        // identifier, and before create() when no button was supplied.
        if (BUTTON_SCROLL_UP.equals(identifier)) {
            return this.scrollUpButton;
        } else if (BUTTON_SCROLL_DOWN.equals(identifier)) {
            return this.scrollDownButton;
        } else if (BUTTON_SCROLL_LEFT.equals(identifier)) {
            return this.scrollLeftButton;
        } else if (BUTTON_SCROLL_RIGHT.equals(identifier)) {
            return this.scrollRightButton;
        } else if (BUTTON_ZOOM_IN.equals(identifier)) {
            return this.zoomInButton;
        } else if (BUTTON_ZOOM_OUT.equals(identifier)) {
            return this.zoomOutButton;
        } else if (BUTTON_SCROLL_UPPER_LEFT.equals(identifier)) {
            return this.scrollUpperLeftButton;
        } else if (BUTTON_SCROLL_BOTTOM_LEFT.equals(identifier)) {
            return this.scrollBottomLeftButton;
        } else if (BUTTON_SCROLL_UPPER_RIGHT.equals(identifier)) {
            return this.scrollUpperRightButton;
        } else if (BUTTON_SCROLL_BOTTOM_RIGHT.equals(identifier)) {
            return this.scrollBottomRightButton;
        } else {
            return null;
        }
    }

    /**
     * 縦方向のスクロール移動量を設定する。
     * @param amount スクロール移動量(縦)
     */
    public void setScrollVerticalAmount(int amount) {
        // After creation clampScrollVertical runs at once, with the rules described there. Before
        // creation only the set flag is raised, and clamping waits for create().
        scrollVerticalAmount = amount;
        if (created) {
            /* スクロール量の矯正 */
            clampScrollVertical();
        } else {
            verticalAmountSet = true;
        }
    }

    /**
     * 縦方向のスクロール移動量を返す。
     * @return スクロール移動量(縦)
     */
    public int getScrollVerticalAmount() {
        return scrollVerticalAmount;
    }

    /**
     * 横方向のスクロール移動量を設定する。
     * @param amount スクロール移動量(横)
     */
    public void setScrollHorizontalAmount(int amount) {
        // Horizontal counterpart of setScrollVerticalAmount, clamped against the frame width.
        scrollHorizontalAmount = amount;
        if (created) {
            /* スクロール量の矯正 */
            clampScrollHorizontal();
        } else {
            horizontalAmountSet = true;
        }
    }

    /**
     * 横方向のスクロール移動量を返す。
     * @return スクロール移動量(横)
     */
    public int getScrollHorizontalAmount() {
        return scrollHorizontalAmount;
    }

    /**
     * プレビュー領域の矩形を設定する。<br>
     * @param rect プレビュー領域の矩形
     */
    public void setPreviewRegionRect(Rect rect) {
        // Only stored. The frame built by create() reads it, so changing it after creation does
        // not move the current base button.
        previewRegionRect = rect;
    }

    /**
     * プレビュー領域の矩形を取得する。<br>
     * @return プレビュー領域の矩形
     */
    public Rect getPreviewRegionRect() {
        return previewRegionRect;
    }

    /**
     * プレビューロケータの領域を設定する。<br>
     * @param rect プレビューロケータ領域
     */
    public void setPreviewLocatorRect(Rect rect) {
        previewLocatorRect = rect;
    }

    /**
     * プレビューロケータの領域を取得する。<br>
     * @return プレビューロケータ領域
     */
    public Rect getPreviewLocatorRect() {
        return previewLocatorRect;
    }

    /**
     * プレビューロケータの有効/無効を設定する。
     * @param isEnable プレビューロケータを有効にするならtrue
     */
    public void setPreviewLocator(boolean isEnable) {
        // Before create() this decides whether a locator view is built at all. Afterwards it only
        // decides whether the listeners and setFilePath update previewLocatorView.
        locatorEnabled = isEnable;
    }

    /**
     * プレビューロケータの有効/無効を取得する。
     * @return 有効ならtrue
     */
    public boolean isPreviewLocator() {
        return locatorEnabled;
    }

    /**
     * プレビュー領域ベースボタンの形状が固定であるかそうかを設定する。<br>
     * @param isInvariable 固定なら真
     */
    public void setPreviewRegionInvariableShape(boolean isInvariable) {
        previewRegionInvariableShape = isInvariable;
    }

    /**
     * プレビュー領域ベースボタンの形状が固定か否かを取得する。<br>
     * @return 固定なら真
     */
    public boolean isPreviewRegionInvariableShape() {
        return previewRegionInvariableShape;
    }

    /**
     * ズーム段階数を設定する。<br>
     * 0未満は0、4より大きい値は4に補正する。<br>
     * @param count ズーム段階数
     */
    public void setAllZoomCount(int count) {
        // Values outside 0 to 4 are clamped, so 7 becomes 4 and -2 becomes 0. zoomLevels is sized
        // from this count when the preview image is built.
        if (count >= 0 && count <= 4) {
            allZoomCount = count;
        } else if (count < 0) {
            allZoomCount = 0;
        } else if (count > 4) {
            allZoomCount = 4;
        }
    }

    /**
     * ズーム段階数を取得する。<br>
     * @return ズーム段階数
     */
    public int getAllZoomCount() {
        return allZoomCount;
    }


    /**
     * プレビュー領域ベースボタンの形状文字列を格納する。<br>
     * @param shape プレビュー領域ベースボタンの形状文字列
     */
    public void setPreviewRegionShapeString(String shape) {
        previewRegionShapeString = shape;
    }

    /**
     * プレビュー領域ベースボタンの形状文字列を取得する。<br>
     * @return プレビュー領域ベースボタンの形状文字列
     */
    public String getPreviewRegionShapeString() {
        return previewRegionShapeString;
    }

    /**
     * setAttributes also changes this same object in place when colour keys arrive, and create()
     * hands it to the locator view.
     */
    public void setLocatorUIPartsAttributeColor(UIPartsAttributeColor color) {
        locatorAttributeColor = color;
    }

    public UIPartsAttributeColor getLocatorUIPartsAttributeColor() {
        return locatorAttributeColor;
    }

    /**
     * ボタン表示を設定する。<br>
     * @param visible ボタンを表示するならtrue
     */
    public void setPreviewButtons(boolean visible) {
        // Read in create(): when false there, no zoom or scroll buttons are added. The later paths
        // that update button state check this flag first.
        previewButtons = visible;
    }

    /**
     * ボタンを表示するか否かを取得する。<br>
     * @return 設定されているならtrue
     */
    public boolean isPreviewButtons() {
        return previewButtons;
    }

    /**
     * UIPartsStateに格納された属性をこの部品に設定する。
     * 設定に失敗した場合はスタックトレースを出力する。
     * @param stateForSave 設定する属性の格納先
     */
    public void setUIPartsState(UIPartsState stateForSave) {
        // The state is passed straight in as the attribute map. Failures are printed, not
        // rethrown, and keys processed before the failing one stay applied.
        try {
            setAttributes(stateForSave);
        } catch (UIPartsException e) {
            e.printStackTrace();
        }
    }

    /**
     * 空のUIPartsStateを返す。
     * @return 新しいUIPartsState
     */
    public UIPartsState getUIPartsState() {
        // Returns a new empty state, not a snapshot of this control's attributes.
        return new UIPartsStateImpl();
    }

    /**
     * 部品が編集可能な属性キーを取得する。<br>
     * @return この部品の属性キーの一覧
     */
    public List getKeyList() {
        // Arrays.asList gives a fixed-size list backed by the shared static array. add and remove
        // throw UnsupportedOperationException.
        return Arrays.asList(keys);
    }

    // メソッド本体
    /**
     * プレビュー用画像を設定する。
     */
    private void initPreviewImage() {

        /* 各ズーム段階の拡大率を格納する配列を、段階数+1の分、定義する */
        zoomLevels = new float[allZoomCount + 1];
        // Fills zoomLevels with allZoomCount + 1 rates, from the rate that fits the whole image
        // into the frame up to 1.0. With the default 428 by 332 frame, an 840 by 648 image and two
        // steps, the inner area is 420 by 324. The height rate 324 / 648 = 0.5 also fits the width
        // (840 * 0.5 = 420), so the levels become 0.5, 0.75 and 1.0.
        int orgImageW = image.getWidth();
        int orgImageH = image.getHeight();
        //ボタンより画像サイズが大きい場合、全体が見えるような拡大率を求める

        /* 全体が収まる拡大率及びデフォルトORIGINALの拡大率を求める */
        double zoom = 0.0d;
        // A 4-pixel margin is kept on each side inside the frame, so fitting is tested against the
        // frame width and height minus 8.
        double z1 = (double)(baseButton.getRect().getWidth() - 8);
        double z2 = (double)(baseButton.getRect().getHeight() - 8);
        // An image that already fits is shown at 1.0. Every level is then 1.0, and
        // updateZoomButtons disables all buttons.
        if (orgImageW <= z1 && orgImageH <= z2) {
            // ボタン領域より小さい為、ORIGINALサイズ
            zoom = 1.0d;
        } else {
            // 高さ方向について、ボタンの高さに収まるかどうか
            double rate = z2 / (double)orgImageH;
            // The height-based rate is tried first. It is accepted only if the scaled width also
            // fits and the rate is at least 0.1.
            if (((double)orgImageW * rate) <= z1 && rate >= 0.1f) {
                zoom = rate;
            } else {
                // 幅方向について、収まる拡大率を試算
                // それも超える場合は、最小サイズ（拡大率0.10）を採用
                rate = z1 / (double)orgImageW;
                // Otherwise the width-based rate is tried under the same conditions. For a 2000 by
                // 300 image, the height rate 324 / 300 = 1.08 makes it too wide, so 420 / 2000 =
                // 0.21 is used, whose scaled height of 63 fits.
                if (((double)orgImageH * rate) <= z2 && rate >= 0.1f) {
                    zoom = rate;
                } else {
                    // If neither rate is accepted, the floor of 0.1 is used.
                    zoom = 0.1f;
                }
            }
        }

        /* 各ズーム段階の拡大率を求める */
        double level = 0.0d;
        // With allZoomCount 0, the step stays 0 and only the fit level exists. updateZoomButtons
        // then disables every button.
        if (allZoomCount != 0) {
            level = (1.0d - zoom) / allZoomCount;
        }
        for (int i = 0; i < zoomLevels.length; i++) {
            if (i == 0) {
                zoomLevels[0] = (float)zoom;
            } else {
                double calValue = zoom + (level * i);
                // Levels above index 0 are rounded up to two decimals, while index 0 keeps the
                // unrounded fit rate. In the example, 0.5 + 0.25 = 0.75 stays 0.75 and 0.5 + 0.5
                // gives 1.0.
                calValue = Math.ceil(calValue * 100) / 100;
                zoomLevels[i] = (float)calValue;
            }
        }

        /* デフォルトのImageItemの座標・大きさを算出 */
        int orgViewW = (int)(image.getWidth() * zoomLevels[0]);
        int orgViewH = (int)(image.getHeight() * zoomLevels[0]);
        // The first view shows the whole image at the fit rate, centred in the frame's inner area.
        int orgViewX = computeImageX(orgViewW);
        int orgViewY = computeImageY(orgViewH);

        /* ImageItemの生成と設定 */
        ImageOption option;
        // The item starts with this control's current visibility, since setVisible forwards only
        // later changes to it.
        imageItem = new ImageItem(image);
        imageItem.setVisible(super.isVisible());
        imageItem.setSize(orgViewW, orgViewH);
        imageItem.setLocation(orgViewX, orgViewY);
        // The first cut covers the whole image, starting at 0,0.
        option = createImageOption(zoomLevels[0], 0, 0, image.getWidth(), image.getHeight());
        imageItem.setOption(option);
    }

    /**
     * Converts to window coordinates: the control's origin plus the frame's x, then centred within
     * the inner width, plus the 4-pixel margin. With the control at x 10, the frame at x 0 and
     * width 428, and a view width of 420: 10 + 0 + (420 - 420) / 2 + 4 = 14.
     */
    private int computeImageX(int orgViewW) {
        int offsetX = this.getRect().getX();
        return offsetX + baseButton.getRect().getX() + (((baseButton.getRect().getWidth() - 8) - orgViewW) / 2) + 4;
    }

    private int computeImageY(int orgViewH) {
        int offsetY = this.getRect().getY();
        return offsetY + baseButton.getRect().getY() + (((baseButton.getRect().getHeight() - 8) - orgViewH) / 2) + 4;
    }

    /**
     * 各種scrollの量を設定されたrectに合わせて"クランプ"する<br>
     */
    private void clampScrollVertical() {
        // Order matters. The value is first held to at least 1 and at most the frame height. Then,
        // if it was never set before create(), it is replaced by a third of the height, for
        // example 332 / 3 = 110.
        if (scrollVerticalAmount <= 1) {
            scrollVerticalAmount = 1;
        }
        if (scrollVerticalAmount >= baseButton.getRect().getHeight()) {
            scrollVerticalAmount = baseButton.getRect().getHeight();
        }
        if (!verticalAmountSet) {
            scrollVerticalAmount = baseButton.getRect().getHeight() / 3;
        }
    }
    /**
     * Same rules against the frame width. With the default frame, an unset amount becomes 428 / 3
     * = 142.
     */
    private void clampScrollHorizontal() {
        if (scrollHorizontalAmount <= 1) {
            scrollHorizontalAmount = 1;
        }
        if (scrollHorizontalAmount >= baseButton.getRect().getWidth()) {
            scrollHorizontalAmount = baseButton.getRect().getWidth();
        }
        if (!horizontalAmountSet) {
            scrollHorizontalAmount = baseButton.getRect().getWidth() / 3;
        }
    }

    /**
     * ImageOptionを生成
     */
    private static ImageOption createImageOption(float reduct, int cutPosX, int cutPosY, int cutWidth, int cutHeight) {
        // The cut values are in image pixels, and reduct is the scale the item draws that cut
        // with.
        ImageOption option;
        option = new ImageOption();
        option.setReduct(reduct);
        option.setCutPosX(cutPosX);
        option.setCutPosY(cutPosY);
        option.setCutWidth(cutWidth);
        option.setCutHeight(cutHeight);
        return option;
    }

    /**
     * ボタンの初期状態を設定する。<br>
     * 画像の縮小率とズーム段階に応じてボタン状態を更新する。<br>
     */
    private void updateZoomButtons() {
        // Handles only the zoom level 0 case, which occurs at creation and after a new image. At
        // any other zoomIndex the button states are left as they are. A null image or a zero step
        // count disables every button.
        if (image == null || allZoomCount == 0) {
            disableAllButtons();
            return;
        }
        /* 画像のReductを参照 */
        ImageOption option;
        // At level 0, a reduction of exactly 1.0 means the whole image fits at full size, so there
        // is nothing to zoom or scroll. A smaller rate leaves only zoom in available.
        option = imageItem.getOption();
        float reduct = option.getReduct();

        /* ボタンの状態更新 */
        if (zoomIndex == 0 && reduct == 1.0d) {
            /* Original */
            disableAllButtons();
        } else if (zoomIndex == 0) {
            /* Out状態 ≠ Original */
            enableZoomInOnly();
        }
    }

    /**
     * ズームインボタンのみ有効にする。<br>
     * スクロールボタンはすべて無効化される。<br>
     */
    private void enableZoomInOnly() {
        // At the fit level the whole image is visible, so scrolling has nothing to reveal and only
        // zooming in is offered. All ten button fields must be non-null.
        zoomInButton.setEnabled(true);
        zoomOutButton.setEnabled(false);
        scrollUpButton.setEnabled(false);
        scrollDownButton.setEnabled(false);
        scrollLeftButton.setEnabled(false);
        scrollRightButton.setEnabled(false);
        scrollUpperLeftButton.setEnabled(false);
        scrollBottomLeftButton.setEnabled(false);
        scrollUpperRightButton.setEnabled(false);
        scrollBottomRightButton.setEnabled(false);
    }

    /**
     * 全ボタンの非活性処理。<br>
     */
    private void disableAllButtons() {
        // Used when there is no image, when there are no zoom steps, or when the image already
        // fits at full size. All ten button fields must be non-null.
        zoomInButton.setEnabled(false);
        zoomOutButton.setEnabled(false);
        scrollUpButton.setEnabled(false);
        scrollDownButton.setEnabled(false);
        scrollLeftButton.setEnabled(false);
        scrollRightButton.setEnabled(false);
        scrollUpperLeftButton.setEnabled(false);
        scrollBottomLeftButton.setEnabled(false);
        scrollUpperRightButton.setEnabled(false);
        scrollBottomRightButton.setEnabled(false);
    }

    /**
     * 各スクロールボタンの有効/無効の更新処理。方向毎に切り分けず、一度に処理する。<br>
     * @param cutX 現在の切り取り領域
     * @param cutY 現在の切り取り領域
     * @param cutW 現在の切り取り領域
     * @param cutH 現在の切り取り領域
     * @param reduct 拡大率
     */
    private void updateScrollButtons(int cutX, int cutY, int cutW, int cutH, float reduct) {
        // The vertical buttons are disabled outright when the scaled image is shorter than the
        // frame. Otherwise up is enabled while cutY is above 0, and down while the cut ends above
        // the image bottom. The horizontal buttons follow the same rule with x and width.
        if ((image.getHeight() * reduct) < baseButton.getRect().getHeight()) {
            /* 垂直スクロール不可 */
            scrollUpButton.setEnabled(false);
            scrollDownButton.setEnabled(false);
        } else {
            if (canScrollUp(cutY)) {
                scrollUpButton.setEnabled(true);
            } else {
                scrollUpButton.setEnabled(false);
            }
            if (canScrollDown(cutY, cutH)) {
                scrollDownButton.setEnabled(true);
            } else {
                scrollDownButton.setEnabled(false);
            }
        }
        if ((image.getWidth() * reduct) < baseButton.getRect().getWidth()) {
            /* 水平スクロール不可 */
            scrollLeftButton.setEnabled(false);
            scrollRightButton.setEnabled(false);
        } else {
            if (canScrollLeft(cutX)) {
                scrollLeftButton.setEnabled(true);
            } else {
                scrollLeftButton.setEnabled(false);
            }
            if (canScrollRight(cutX, cutW)) {
                scrollRightButton.setEnabled(true);
            } else {
                scrollRightButton.setEnabled(false);
            }
        }
        /* 各コーナー方面へのスクロールも可能か否か */
        //上が可能 or 左が可能
        if (canScrollUp(cutY) || canScrollLeft(cutX)) {
            // Each diagonal button is enabled when either of its two directions has room, so it
            // stays usable while one axis is already at its edge. The compute methods then hold
            // that axis at the edge.
            scrollUpperLeftButton.setEnabled(true);
        } else {
            scrollUpperLeftButton.setEnabled(false);
        }
        //下が可能 or 左が可能
        if (canScrollDown(cutY, cutH) || canScrollLeft(cutX)) {
            scrollBottomLeftButton.setEnabled(true);
        } else {
            scrollBottomLeftButton.setEnabled(false);
        }
        //上が可能 or 右が可能
        if (canScrollUp(cutY) || canScrollRight(cutX, cutW)) {
            scrollUpperRightButton.setEnabled(true);
        } else {
            scrollUpperRightButton.setEnabled(false);
        }
        //下が可能 or 右が可能
        if (canScrollDown(cutY, cutH) || canScrollRight(cutX, cutW)) {
            scrollBottomRightButton.setEnabled(true);
        } else {
            scrollBottomRightButton.setEnabled(false);
        }
    }

    /**
     * 指定方向にまだ移動可能な領域が残っているか否か。<br>
     * @param cutX 現在の切り取り領域
     * @return スクロール可能ならtrue、不可ならfalse
     */
    private static boolean canScrollLeft(int cutX) {
        // Strictly greater than 0: a cut starting at 0 is already at the left edge. Negative
        // values also count as the edge, which the callers use to clamp a moved position to 0.
        if (cutX > 0) {
            return true;
        }
        return false;
    }

    /**
     * 指定方向にまだ移動可能な領域が残っているか否か。<br>
     * @param cutY 現在の切り取り領域
     * @return スクロール可能ならtrue、不可ならfalse
     */
    private static boolean canScrollUp(int cutY) {
        if (cutY > 0) {
            return true;
        }
        return false;
    }

    /**
     * 指定方向にまだ移動可能な領域が残っているか否か。<br>
     * @param cutX 現在の切り取り領域
     * @param cutW 現在の切り取り領域
     * @return スクロール可能ならtrue、不可ならfalse
     */
    private boolean canScrollRight(int cutX, int cutW) {
        // True while the cut's right edge lies left of the image width. Exactly equal counts as
        // the edge.
        if ((cutX + cutW) < image.getWidth()) {
            return true;
        }
        return false;
    }

    /**
     * 指定方向にまだ移動可能な領域が残っているか否か。<br>
     * @param cutY 現在の切り取り領域
     * @param cutH 現在の切り取り領域
     * @return スクロール可能ならtrue、不可ならfalse
     */
    private boolean canScrollDown(int cutY, int cutH) {
        if ((cutY + cutH) < image.getHeight()) {
            return true;
        }
        return false;
    }

    private static boolean matchesId(UIParts component, String id) {
        // A null component or a null id gives false, so equals is not called with a null id as
        // receiver.
        if (component == null || id == null) {
            return false;
        }
        String idName = component.getId();
        return id.equals(idName);
    }


    /**
     * 本部品の内部でボタンを使用している部品(スクロールボタンなど)が存在するため、<br>
     * それらを Extension範囲内で複数管理できるようにする。<br>
     * @param idName 取得するコンポーネントのID
     * @return 外部Extension範囲内で複数管理しているJavaComponent
     *
     */
    public UIParts getEnhancingUIPartsById(String idName) {

        // The buttons are checked in a fixed order, and the first whose id equals idName is
        // returned. Null fields and a null idName give no match, and the result is then null.
        if (this.zoomInButton != null && matchesId(this.zoomInButton, idName)) {
            return this.zoomInButton;
        } else if (this.zoomOutButton != null && matchesId(this.zoomOutButton, idName)) {
            return this.zoomOutButton;
        } else if (this.scrollUpButton != null && matchesId(this.scrollUpButton, idName)) {
            return this.scrollUpButton;
        } else if (this.scrollDownButton != null && matchesId(this.scrollDownButton, idName)) {
            return this.scrollDownButton;
        } else if (this.scrollLeftButton != null && matchesId(this.scrollLeftButton, idName)) {
            return this.scrollLeftButton;
        } else if (this.scrollLeftButton != null && matchesId(this.scrollLeftButton, idName)) {
            return this.scrollLeftButton;
        } else if (this.scrollRightButton != null && matchesId(this.scrollRightButton, idName)) {
            return this.scrollRightButton;
        } else if (this.scrollUpperLeftButton != null && matchesId(this.scrollUpperLeftButton, idName)) {
            return this.scrollUpperLeftButton;
        } else if (this.scrollBottomLeftButton != null && matchesId(this.scrollBottomLeftButton, idName)) {
            return this.scrollBottomLeftButton;
        } else if (this.scrollUpperRightButton != null && matchesId(this.scrollUpperRightButton, idName)) {
            return this.scrollUpperRightButton;
        } else if (this.scrollBottomRightButton != null && matchesId(this.scrollBottomRightButton, idName)) {
            return this.scrollBottomRightButton;
        } else {
            return null;
        }
    }

    /**
     * ズーム処理<br>
     * @param target 本クラス
     * @param reduct 拡大率
     * @param cutPosX 現在の切り取り領域
     * @param cutPosY 現在の切り取り領域
     * @param cutWidth 現在の切り取り領域
     * @param cutHeight 現在の切り取り領域
     */
    private static void applyZoomLevel(UIPartsPreviewImageControl target, float reduct, int cutPosX, int cutPosY, int cutWidth, int cutHeight) {
        /* メンバー変数の参照 */
        UIPartsPreviewImageControl pic = target;

        /* 縮小率が変更された場合の切り取り領域と大きさを算出 */
        int cutW = 0, cutH = 0, cutX = 0, cutY = 0;
        // Two coordinate systems meet here: cut values are image pixels, and snap values are the
        // size and window position of the ImageItem. The incoming cut is the one shown before this
        // zoom step.
        int snapW = 0, snapH = 0, snapX = 0, snapY = 0;
        //切り取り幅・幅方向の中央の座標
        if ((pic.image.getWidth() * reduct) < pic.baseButton.getRect().getWidth()) {
            // 画像の幅がRect内の幅より小さい場合、画像全体を中央に表示する
            cutW = pic.image.getWidth();
            // When the scaled width is narrower than the frame, the full width is cut and drawn
            // centred in the frame. This centring does not add the 4-pixel margin used at the fit
            // level.
            cutX = 0;
            snapW = (int)(pic.image.getWidth() * reduct);
            // Example: control at x 10, frame at x 0 and width 428, and a snap width of 400 give
            // 10 + 0 + (428 - 400) / 2 = 24.
            snapX = pic.getRect().getX() + pic.baseButton.getRect().getX() + ((pic.baseButton.getRect().getWidth() - snapW) / 2);
        } else {
            // 表示幅はボタンサイズに一致する
            cutW = (int)(pic.baseButton.getRect().getWidth() / reduct);
            // Otherwise the cut width is the frame width in image pixels, centred on the old cut.
            // With frame 428, reduct 0.75 and a previous cut from 0 spanning 840: cutW = (int)(428
            // / 0.75) = 570 and cutX = (840 - 570) / 2 + 0 = 135.
            cutX = ((cutWidth - cutW) / 2) + cutPosX;
            snapW = pic.baseButton.getRect().getWidth();
            snapX = pic.getRect().getX() + pic.baseButton.getRect().getX();
            // 以下、画像からはみ出した切り取り位置を調整
            if (!canScrollLeft(cutX)) {
                // The cut is then pulled back inside the image, left edge first and right edge
                // second. Since the scaled image is at least as wide as the frame here, cutX ends
                // between 0 and the image width minus cutW.
                cutX = 0;
            }
            if (!pic.canScrollRight(cutX, cutW)) {
                // 右端を超えているので、右端に合わせる
                cutX = pic.image.getWidth() - cutW;
            }
        }
        //切り取り高さ・高さ方向の中央の座標
        if ((pic.image.getHeight() * reduct) < pic.baseButton.getRect().getHeight()) {
            // 画像の高さがRect内の高さより小さい場合、画像全体を中央に表示する
            cutH = pic.image.getHeight();
            // The vertical pass uses the same logic. With frame height 332, reduct 0.75 and a
            // previous full cut of 648, cutH = (int)(332 / 0.75) = 442 and cutY = (648 - 442) / 2
            // = 103.
            cutY = 0;
            snapH = (int)(pic.image.getHeight() * reduct);
            snapY = pic.getRect().getY() + pic.baseButton.getRect().getY() + ((pic.baseButton.getRect().getHeight() - snapH) / 2);
        } else {
            // 表示高さはボタンサイズに一致する
            cutH = (int)(pic.baseButton.getRect().getHeight() / reduct);
            cutY = ((cutHeight - cutH) / 2) + cutPosY;
            snapH = pic.baseButton.getRect().getHeight();
            snapY = pic.getRect().getY() + pic.baseButton.getRect().getY();
            // 以下、画像からはみ出した切り取り位置を調整
            if (!canScrollUp(cutY)) {
                cutY = 0;
            }
            if (!pic.canScrollDown(cutY, cutH)) {
                // Bottom overflow snaps the cut so that it ends exactly at the image height.
                cutY = pic.image.getHeight() - cutH;
            }
        }
        /* ImageItemに各値の設定 */
        pic.imageItem.setOption(createImageOption(reduct, cutX, cutY, cutW, cutH));
        // A new ImageOption has just replaced the old one, and the item's size and location now
        // follow it.
        pic.imageItem.setSize(snapW, snapH);
        pic.imageItem.setLocation(snapX, snapY);
        /* 各種ボタンの状態更新 */
        pic.updateScrollButtons(cutX, cutY, cutW, cutH, reduct);
        /* ロケータの更新 */
        if (pic.isPreviewLocator()) {
            // The locator cursor gets the same cut rectangle, in image pixels, that the item now
            // shows.
            pic.previewLocatorView.setCursorRect(cutX, cutY, cutW, cutH);
        }
    }

    // スクロール処理
    private static int computeScrollUpY(UIPartsPreviewImageControl target, int cutY, int cutH, float reduct) {
        UIPartsPreviewImageControl pic = target;
        // The scroll amount is in screen pixels, so it is divided by the reduction to move in
        // image pixels. With amount 110, reduct 0.75 and cutY 103: 103 - 146.67 truncates to -43,
        // which is not above 0, so the result is 0.
        int nextItemY = (int)(cutY - pic.scrollVerticalAmount / reduct);
        if (!canScrollUp(nextItemY)) {
            nextItemY = 0;
        }
        return nextItemY;
    }
    private static int computeScrollDownY(UIPartsPreviewImageControl target, int cutY, int cutH, float reduct) {
        UIPartsPreviewImageControl pic = target;
        // With the same numbers, cutH 442 and a 648-pixel image: 103 + 146.67 truncates to 249.
        // Since 249 + 442 exceeds 648, the cut is pinned to 648 - 442 = 206.
        int nextItemY = (int)(cutY + pic.scrollVerticalAmount / reduct);
        if (!pic.canScrollDown(nextItemY, cutH)) {
            nextItemY = pic.image.getHeight() - cutH;
        }
        return nextItemY;
    }
    private static int computeScrollLeftX(UIPartsPreviewImageControl target, int cutX, int cutW, float reduct) {
        UIPartsPreviewImageControl pic = target;
        // Horizontal counterpart of computeScrollUpY, using the horizontal amount and clamping at
        // 0.
        int nextItemX = (int)(cutX - pic.scrollHorizontalAmount / reduct);
        if (!canScrollLeft(nextItemX)) {
            nextItemX = 0;
        }
        return nextItemX;
    }
    private static int computeScrollRightX(UIPartsPreviewImageControl target, int cutX, int cutW, float reduct) {
        UIPartsPreviewImageControl pic = target;
        // Clamps to the image width minus cutW when the moved cut would reach or pass the right
        // edge.
        int nextItemX = (int)(cutX + pic.scrollHorizontalAmount / reduct);
        if (!pic.canScrollRight(nextItemX, cutW)) {
            nextItemX = pic.image.getWidth() - cutW;
        }
        return nextItemX;
    }

    /**
     * プレビュー用スクロール(左上)ボタン押下時の処理。<br>
     */
    private final class ScrollUpperLeftListener implements UIPartsActionListener {

        /**
         * Holds the enclosing control. Its self field becomes the source of the forwarded event.
         */
        private final UIPartsPreviewImageControl owner;

        private ScrollUpperLeftListener() {
            owner = UIPartsPreviewImageControl.this;
        }

        public void actionPerformed(ActionEvent event) throws UIPartsException {
            try {
                if (scrollUpperLeftListener != null) {
                    // The user's listener is notified before the view moves. If it throws
                    // UIPartsException, the catch below swallows it and this scroll step is
                    // skipped.
                    scrollUpperLeftListener.actionPerformed(new ActionEvent(owner.self));
                }
                // The current option is the view state: its cut and reduction are read, the
                // position is changed, and the option is passed back through setOption. Scrolling
                // leaves the cut size and reduction unchanged.
                ImageOption option = imageItem.getOption();
                int x = option.getCutPosX();
                int y = option.getCutPosY();
                int w = option.getCutWidth();
                int h = option.getCutHeight();
                float reduct = option.getReduct();
                // Both axes move, and each is clamped separately, so at the top edge only the x
                // position changes.
                int scrollX = computeScrollLeftX(UIPartsPreviewImageControl.this, x, w, reduct);
                int scrollY = computeScrollUpY(UIPartsPreviewImageControl.this, y, h, reduct);
                option.setCutPosX(scrollX);
                option.setCutPosY(scrollY);
                imageItem.setOption(option);
                if (isPreviewLocator()) {
                    previewLocatorView.setCursorX(scrollX);
                    previewLocatorView.setCursorY(scrollY);
                }
                // Button states are recomputed from the new cut, which disables this diagonal
                // button once both of its edges are reached.
                updateScrollButtons(scrollX, scrollY, w, h, reduct);
                repaint();
            } catch (UIPartsException e) {
                //何もしない
            }
        }

        /**
         * Nothing to release: the listener holds only the owner reference.
         */
        public void postCleaning() {
        }
    }

    /**
     * プレビュー用スクロール(右上)ボタン押下時の処理。<br>
     */
    private final class ScrollUpperRightListener implements UIPartsActionListener {

        private final UIPartsPreviewImageControl owner;

        private ScrollUpperRightListener() {
            owner = UIPartsPreviewImageControl.this;
        }

        /**
         * Same flow as the upper-left listener, moving right and up: the user listener first, then
         * the clamped move, locator cursor, button states and repaint.
         */
        public void actionPerformed(ActionEvent event) throws UIPartsException {
            try {
                if (scrollUpperRightListener != null) {
                    scrollUpperRightListener.actionPerformed(new ActionEvent(owner.self));
                }
                ImageOption option = imageItem.getOption();
                int x = option.getCutPosX();
                int y = option.getCutPosY();
                int w = option.getCutWidth();
                int h = option.getCutHeight();
                float reduct = option.getReduct();
                int scrollX = computeScrollRightX(UIPartsPreviewImageControl.this, x, w, reduct);
                int scrollY = computeScrollUpY(UIPartsPreviewImageControl.this, y, h, reduct);
                option.setCutPosX(scrollX);
                option.setCutPosY(scrollY);
                imageItem.setOption(option);
                if (isPreviewLocator()) {
                    previewLocatorView.setCursorX(scrollX);
                    previewLocatorView.setCursorY(scrollY);
                }
                updateScrollButtons(scrollX, scrollY, w, h, reduct);
                repaint();
            } catch (UIPartsException e) {
                //何もしない
            }
        }

        public void postCleaning() {
        }
    }

    /**
     * プレビュー用スクロール(左下)ボタン押下時の処理。<br>
     */
    private final class ScrollBottomLeftListener implements UIPartsActionListener {

        private final UIPartsPreviewImageControl owner;

        private ScrollBottomLeftListener() {
            owner = UIPartsPreviewImageControl.this;
        }

        /**
         * Same flow as the upper-left listener, moving left and down.
         */
        public void actionPerformed(ActionEvent event) throws UIPartsException {
            try {
                if (scrollBottomLeftListener != null) {
                    scrollBottomLeftListener.actionPerformed(new ActionEvent(owner.self));
                }
                ImageOption option = imageItem.getOption();
                int x = option.getCutPosX();
                int y = option.getCutPosY();
                int w = option.getCutWidth();
                int h = option.getCutHeight();
                float reduct = option.getReduct();
                int scrollX = computeScrollLeftX(UIPartsPreviewImageControl.this, x, w, reduct);
                int scrollY = computeScrollDownY(UIPartsPreviewImageControl.this, y, h, reduct);
                option.setCutPosX(scrollX);
                option.setCutPosY(scrollY);
                imageItem.setOption(option);
                if (isPreviewLocator()) {
                    previewLocatorView.setCursorX(scrollX);
                    previewLocatorView.setCursorY(scrollY);
                }
                updateScrollButtons(scrollX, scrollY, w, h, reduct);
                repaint();
            } catch (UIPartsException e) {
                //何もしない
            }
        }

        public void postCleaning() {
        }
    }

    /**
     * プレビュー用スクロール(右下)ボタン押下時の処理。<br>
     */
    private final class ScrollBottomRightListener implements UIPartsActionListener {

        private final UIPartsPreviewImageControl owner;

        private ScrollBottomRightListener() {
            owner = UIPartsPreviewImageControl.this;
        }

        /**
         * Same flow as the upper-left listener, moving right and down.
         */
        public void actionPerformed(ActionEvent event) throws UIPartsException {
            try {
                if (scrollBottomRightListener != null) {
                    scrollBottomRightListener.actionPerformed(new ActionEvent(owner.self));
                }
                ImageOption option = imageItem.getOption();
                int x = option.getCutPosX();
                int y = option.getCutPosY();
                int w = option.getCutWidth();
                int h = option.getCutHeight();
                float reduct = option.getReduct();
                int scrollX = computeScrollRightX(UIPartsPreviewImageControl.this, x, w, reduct);
                int scrollY = computeScrollDownY(UIPartsPreviewImageControl.this, y, h, reduct);
                option.setCutPosX(scrollX);
                option.setCutPosY(scrollY);
                imageItem.setOption(option);
                if (isPreviewLocator()) {
                    previewLocatorView.setCursorX(scrollX);
                    previewLocatorView.setCursorY(scrollY);
                }
                updateScrollButtons(scrollX, scrollY, w, h, reduct);
                repaint();
            } catch (UIPartsException e) {
                //何もしない
            }
        }

        public void postCleaning() {
        }
    }

    /**
     * プレビュー用スクロール(上)ボタン押下時の処理。<br>
     */
    private final class ScrollUpListener implements UIPartsActionListener {

        private final UIPartsPreviewImageControl owner;

        private ScrollUpListener() {
            owner = UIPartsPreviewImageControl.this;
        }

        /**
         * Same flow as the diagonal listeners, but only the vertical position moves.
         */
        public void actionPerformed(ActionEvent event) throws UIPartsException {
            try {
                if (scrollUpListener != null) {
                    scrollUpListener.actionPerformed(new ActionEvent(owner.self));
                }
                ImageOption option = imageItem.getOption();
                int x = option.getCutPosX();
                int y = option.getCutPosY();
                int w = option.getCutWidth();
                int h = option.getCutHeight();
                float reduct = option.getReduct();
                // Only y changes. x is passed through unchanged to the button update.
                int scrollY = computeScrollUpY(UIPartsPreviewImageControl.this, y, h, reduct);
                option.setCutPosY(scrollY);
                imageItem.setOption(option);
                if (isPreviewLocator()) {
                    previewLocatorView.setCursorY(scrollY);
                }
                updateScrollButtons(x, scrollY, w, h, reduct);
                repaint();
            } catch (UIPartsException e) {
                //何もしない
            }
        }

        public void postCleaning() {
        }
    }

    /**
     * プレビュー用スクロール(下)ボタン押下時の処理。<br>
     */
    private final class ScrollDownListener implements UIPartsActionListener {

        private final UIPartsPreviewImageControl owner;

        private ScrollDownListener() {
            owner = UIPartsPreviewImageControl.this;
        }

        /**
         * Mirror of the up listener, moving down and clamping at the image bottom.
         */
        public void actionPerformed(ActionEvent event) throws UIPartsException {
            try {
                if (scrollDownListener != null) {
                    scrollDownListener.actionPerformed(new ActionEvent(owner.self));
                }
                ImageOption option = imageItem.getOption();
                int x = option.getCutPosX();
                int y = option.getCutPosY();
                int w = option.getCutWidth();
                int h = option.getCutHeight();
                float reduct = option.getReduct();
                int scrollY = computeScrollDownY(UIPartsPreviewImageControl.this, y, h, reduct);
                option.setCutPosY(scrollY);
                imageItem.setOption(option);
                if (isPreviewLocator()) {
                    previewLocatorView.setCursorY(scrollY);
                }
                updateScrollButtons(x, scrollY, w, h, reduct);
                repaint();
            } catch (UIPartsException e) {
                //何もしない
            }
        }

        public void postCleaning() {
        }
    }

    /**
     * プレビュー用スクロール(左)ボタン押下時の処理。<br>
     */
    private final class ScrollLeftListener implements UIPartsActionListener {

        private final UIPartsPreviewImageControl owner;

        private ScrollLeftListener() {
           owner = UIPartsPreviewImageControl.this;
        }

        public void actionPerformed(ActionEvent event) throws UIPartsException {
            try {
                if (scrollLeftListener != null) {
                    scrollLeftListener.actionPerformed(new ActionEvent(owner.self));
                }
                ImageOption option = imageItem.getOption();
                int x = option.getCutPosX();
                int y = option.getCutPosY();
                int w = option.getCutWidth();
                int h = option.getCutHeight();
                float reduct = option.getReduct();
                // Only x changes here, and y is passed through unchanged to the button update.
                int scrollX = computeScrollLeftX(UIPartsPreviewImageControl.this, x, w, reduct);
                option.setCutPosX(scrollX);
                imageItem.setOption(option);
                if (isPreviewLocator()) {
                    previewLocatorView.setCursorX(scrollX);
                }
                updateScrollButtons(scrollX, y, w, h, reduct);
                repaint();
            } catch (UIPartsException e) {
                //何もしない
            }
        }

        public void postCleaning() {
        }
    }

    /**
     * プレビュー用スクロール(右)ボタン押下時の処理。<br>
     */
    private final class ScrollRightListener implements UIPartsActionListener {

        private final UIPartsPreviewImageControl owner;

        private ScrollRightListener() {
            owner = UIPartsPreviewImageControl.this;
        }

        /**
         * Mirror of the left listener, moving right and clamping at the image's right edge.
         */
        public void actionPerformed(ActionEvent event) throws UIPartsException {
            try {
                if (scrollRightListener != null) {
                    scrollRightListener.actionPerformed(new ActionEvent(owner.self));
                }
                ImageOption option = imageItem.getOption();
                int x = option.getCutPosX();
                int y = option.getCutPosY();
                int w = option.getCutWidth();
                int h = option.getCutHeight();
                float reduct = option.getReduct();
                int scrollX = computeScrollRightX(UIPartsPreviewImageControl.this, x, w, reduct);
                option.setCutPosX(scrollX);
                imageItem.setOption(option);
                if (isPreviewLocator()) {
                    previewLocatorView.setCursorX(scrollX);
                }
                updateScrollButtons(scrollX, y, w, h, reduct);
                repaint();
            } catch (UIPartsException e) {
                //何もしない
            }
        }

        public void postCleaning() {
        }
    }

    /**
     * プレビュー用ズームインボタン押下時の処理。<br>
     */
    private final class ZoomInListener implements UIPartsActionListener {

        private final UIPartsPreviewImageControl owner;

        private ZoomInListener() {
            owner = UIPartsPreviewImageControl.this;
        }

        /**
         * The user listener runs first. Nothing further happens at the last level, where zoomIndex
         * equals allZoomCount.
         */
        public void actionPerformed(ActionEvent event) throws UIPartsException {
            try {
                if (zoomInListener != null) {
                    zoomInListener.actionPerformed(new ActionEvent(owner.self));
                }
                if (zoomIndex != allZoomCount) {
                    zoomIndex++;
                    /* rectの元々の値を参照 */
                    ImageOption option = imageItem.getOption();
                    // The cut currently shown is handed to applyZoomLevel, so the closer view
                    // stays centred on the same spot.
                    int x = option.getCutPosX();
                    int y = option.getCutPosY();
                    int w = option.getCutWidth();
                    int h = option.getCutHeight();
                    /* 次の拡大率を判定しイベント実行 */
                    if (zoomIndex < allZoomCount) {
                        applyZoomLevel(UIPartsPreviewImageControl.this, zoomLevels[zoomIndex], x, y, w, h);
                        // Exact float comparison: a level equal to 1.0 below the last index stops
                        // zooming in there, while zoom out stays available.
                        if (zoomLevels[zoomIndex] == 1.0f) {
                            // 等倍になるので、ZOOM INはここまで
                            zoomInButton.setEnabled(false);
                            zoomOutButton.setEnabled(true);
                        } else {
                            zoomInButton.setEnabled(true);
                            zoomOutButton.setEnabled(true);
                        }
                    } else if (zoomIndex == allZoomCount) {
                        // 最終段階なので、ZOOM INはここまで
                        applyZoomLevel(UIPartsPreviewImageControl.this, zoomLevels[zoomIndex], x, y, w, h);
                        // At the last level zoom in is disabled and zoom out enabled, whatever the
                        // rate.
                        zoomInButton.setEnabled(false);
                        zoomOutButton.setEnabled(true);
                    }
                    //画像のリペイント
                    repaint();
                }
            } catch (UIPartsException e) {
                //何もしない
            }
        }

        public void postCleaning() {
        }
    }

    /**
     * プレビュー用ズームアウトボタン押下時の処理。<br>
     */
    private final class ZoomOutListener implements UIPartsActionListener {

        private final UIPartsPreviewImageControl owner;

        private ZoomOutListener() {
            owner = UIPartsPreviewImageControl.this;
        }

        public void actionPerformed(ActionEvent event) throws UIPartsException {
            try {
                if (zoomOutListener != null) {
                    zoomOutListener.actionPerformed(new ActionEvent(owner.self));
                }
                // Nothing happens at level 0. Above 0, the previous cut is re-centred at the lower
                // rate. At 0, the whole view is rebuilt.
                if (zoomIndex != 0) {
                    zoomIndex--;
                    if (zoomIndex > 0) {//Originalでなければrect値は変更されている
                        /* rectの元々の値を参照 */
                        ImageOption option = imageItem.getOption();
                        int x = option.getCutPosX();
                        int y = option.getCutPosY();
                        int w = option.getCutWidth();
                        int h = option.getCutHeight();
                        /* 次の拡大率を判定しイベント実行 */
                        applyZoomLevel(UIPartsPreviewImageControl.this, zoomLevels[zoomIndex], x, y, w, h);
                        // An intermediate level always allows both zoom directions.
                        zoomInButton.setEnabled(true);
                        zoomOutButton.setEnabled(true);
                    } else if (zoomIndex == 0) {//Originalと同値
                        /* 切り取り領域を画像全体に戻す */
                        ImageOption option;
                        // Returning to level 0 restores the full-image cut, the fit size and the
                        // centred position with the 4-pixel margin, matching what initPreviewImage
                        // produced.
                        option = createImageOption(zoomLevels[zoomIndex], 0, 0, image.getWidth(), image.getHeight());
                        imageItem.setOption(option);
                        /* サイズ調整 */
                        int viewW = (int)(image.getWidth() * zoomLevels[zoomIndex]);
                        int viewH = (int)(image.getHeight() * zoomLevels[zoomIndex]);
                        /* 表示位置算出 */
                        int viewX = computeImageX(viewW);
                        int viewY = computeImageY(viewH);
                        imageItem.setLocation(viewX, viewY);
                        imageItem.setSize(viewW, viewH);
                        /* 各種ボタンの状態更新 */
                        enableZoomInOnly();
                        /* ロケータの更新 */
                        if (isPreviewLocator()) {
                            // initCursor resets the locator cursor for the whole-image view.
                            previewLocatorView.initCursor();
                        }
                    }
                    //画像のリペイント
                    repaint();
                }
            } catch (UIPartsException e) {
                //何もしない
            }
        }

        public void postCleaning() {
        }
    }
}
