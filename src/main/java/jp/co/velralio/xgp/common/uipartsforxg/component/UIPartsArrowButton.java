/*
 * A button that draws one built-in bitmap icon centered on itself. The nested IconType has
 * fourteen fixed instances. Each pairs a built-in icon ID, looked up by name in BuiltinTable when
 * the class loads, with a pixel size. The button defaults to UP_TRIANGLE. create uses the size to
 * compute the centered position, wraps the bitmap in an attribute icon, and installs it before the
 * superclass create runs. For that reason setIconType must be called before create.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import jp.co.velralio.xgp.common.uipartsforxg.BuiltinTable;
import jp.co.velralio.xgp.common.uipartsforxg.Size;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeIcon;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsBMPIcon;

/**
 * UIPartsArrowButtonは、矢印アイコンを中央にもつUIPartsButtonと等価なボタンアイコンです。
 */
public class UIPartsArrowButton extends UIPartsButtonImpl {
    private static final long serialVersionUID = 1018577704942244388L;

    /**
     * アイコンの種類を示すタイプクラスです.
     * 
     * デフォルトアイコンとしてサポートする14のアイコンを保有します.
     * 
     */
    public static class IconType {
        /**
         * Each name is used only as the lookup key passed to BuiltinTable.getIconId below. Which
         * name goes with which IconType is fixed by the instance fields further down.
         */
        public static final String ICON_NAME_UP_TRIANGLE = "C0_BM002";

        public static final String ICON_NAME_DOWN_TRIANGLE = "C0_BM003";

        public static final String ICON_NAME_RIGHT_TRIANGLE = "C0_BM005";

        public static final String ICON_NAME_LEFT_TRIANGLE = "C0_BM004";

        public static final String ICON_NAME_UP_ARROW = "C0_BM029";

        public static final String ICON_NAME_DOWN_ARROW = "C0_BM02A";

        public static final String ICON_NAME_RIGHT_ARROW = "C0_BM028";

        public static final String ICON_NAME_LEFT_ARROW = "C0_BM027";

        public static final String ICON_NAME_RIGHT_SMALL_ARROW = "C0_BM02B";

        public static final String ICON_NAME_LEFT_SMALL_ARROW = "C0_BM02C";

        public static final String ICON_NAME_UPPER_RIGHT_SMALL_ARROW = "C0_BM02E";

        public static final String ICON_NAME_UPPER_LEFT_SMALL_ARROW = "C0_BM031";

        public static final String ICON_NAME_BOTTOM_RIGHT_SMALL_ARROW = "C0_BM02F";

        public static final String ICON_NAME_BOTTOM_LEFT_SMALL_ARROW = "C0_BM030";

        /**
         * These IDs are not compile-time constants, so they are computed during IconType's static
         * initialization in declaration order. Any instance field moved above its ID field would
         * read the default 0.
         */
        private static final int upTriangleId = BuiltinTable.getInstance()
                .getIconId(ICON_NAME_UP_TRIANGLE);

        private static final int downTriangleId = BuiltinTable.getInstance()
                .getIconId(ICON_NAME_DOWN_TRIANGLE);

        private static final int rightTriangleId = BuiltinTable.getInstance()
                .getIconId(ICON_NAME_RIGHT_TRIANGLE);

        private static final int leftTriangleId = BuiltinTable.getInstance()
                .getIconId(ICON_NAME_LEFT_TRIANGLE);

        private static final int upArrowId = BuiltinTable.getInstance()
                .getIconId(ICON_NAME_UP_ARROW);

        private static final int downArrowId = BuiltinTable.getInstance()
                .getIconId(ICON_NAME_DOWN_ARROW);

        private static final int rightArrowId = BuiltinTable.getInstance()
                .getIconId(ICON_NAME_RIGHT_ARROW);

        private static final int leftArrowId = BuiltinTable.getInstance()
                .getIconId(ICON_NAME_LEFT_ARROW);

        private static final int rightSmallArrowId = BuiltinTable.getInstance()
                .getIconId(ICON_NAME_RIGHT_SMALL_ARROW);

        private static final int leftSmallArrowId = BuiltinTable.getInstance()
                .getIconId(ICON_NAME_LEFT_SMALL_ARROW);

        private static final int upperRightSmallArrowId = BuiltinTable.getInstance()
                .getIconId(ICON_NAME_UPPER_RIGHT_SMALL_ARROW);

        private static final int upperLeftSmallArrowId = BuiltinTable.getInstance()
                .getIconId(ICON_NAME_UPPER_LEFT_SMALL_ARROW);

        private static final int bottomRightSmallArrowId = BuiltinTable.getInstance()
                .getIconId(ICON_NAME_BOTTOM_RIGHT_SMALL_ARROW);

        private static final int bottomLeftSmallArrowId = BuiltinTable.getInstance()
                .getIconId(ICON_NAME_BOTTOM_LEFT_SMALL_ARROW);

        /**
         * Sizes are used only to center the icon in create. Triangles are 16x16, up/down arrows
         * 15x15, left/right arrows 26x17 and small arrows 15x15. A size that differs from the
         * bitmap shifts the icon off center.
         */
        private static final Size triangleSize = new Size(16, 16);

        private static final Size upDownArrowSize = new Size(15, 15);

        private static final Size horizontalArrowSize = new Size(26, 17);

        private static final Size smallArrowSize = new Size(15, 15);

        /**
         * The constructor is private, so these fourteen fields are the only IconType instances and
         * can be compared by reference.
         */
        public static final IconType UP_TRIANGLE = new IconType(upTriangleId, triangleSize);

        public static final IconType DOWN_TRIANGLE = new IconType(downTriangleId, triangleSize);

        public static final IconType RIGHT_TRIANGLE = new IconType(rightTriangleId, triangleSize);

        public static final IconType LEFT_TRIANGLE = new IconType(leftTriangleId, triangleSize);

        public static final IconType UP_ARROW = new IconType(upArrowId, upDownArrowSize);

        public static final IconType DOWN_ARROW = new IconType(downArrowId, upDownArrowSize);

        public static final IconType RIGHT_ARROW = new IconType(rightArrowId, horizontalArrowSize);

        public static final IconType LEFT_ARROW = new IconType(leftArrowId, horizontalArrowSize);

        public static final IconType RIGHT_SMALL_ARROW = new IconType(
                rightSmallArrowId, smallArrowSize);

        public static final IconType LEFT_SMALL_ARROW = new IconType(leftSmallArrowId,
                smallArrowSize);

        public static final IconType UPPER_RIGHT_SMALL_ARROW = new IconType(
                upperRightSmallArrowId, smallArrowSize);

        public static final IconType UPPER_LEFT_SMALL_ARROW = new IconType(upperLeftSmallArrowId,
                smallArrowSize);

        public static final IconType BOTTOM_RIGHT_SMALL_ARROW = new IconType(
                bottomRightSmallArrowId, smallArrowSize);

        public static final IconType BOTTOM_LEFT_SMALL_ARROW = new IconType(bottomLeftSmallArrowId,
                smallArrowSize);

        private int iconId;

        private Size iconSize;

        private IconType(int id, Size size) {
            this.iconSize = size;
            this.iconId = id;
        }

        /**
         * ビルトイン画像アイコンを取得します.
         * 
         */
        public UIPartsBMPIcon getIcon() {
            // Each call returns a new icon object, so setting the position on one result does not
            // move icons returned by earlier calls.
            return new UIPartsBMPIcon(this.iconId);
        }

        /**
         * アイコンのサイズを取得します .
         */

        public Size getIconSize() {
            return iconSize;
        }

        /**
         * アイコンのIDを取得します.
         */
        public int getIconId() {
            return iconId;
        }
    }

    /**
     * Used when setIconType is never called before create.
     */
    private IconType iconType = IconType.UP_TRIANGLE;

    /**
     * UIPartsArrowButtonのアイコン型属性の種別である「三角」を示すキーです.
     * 
     */
    public static final String ICONTYPE_TRIANGLE = "triangle";

    /**
     * UIPartsArrowButtonのアイコン型属性の種別である「矢印」を示すキーです.
     */
    public static final String ICONTYPE_ARROW = "arrow";

    /**
     * アイコンのタイプを取得します.
     */
    public IconType getIconType() {
        return iconType;
    }

    /**
     * アイコンのタイプを設定します.
     * 
     */
    public void setIconType(IconType type) {
        // The new type applies the next time create runs. It must not be null, because create
        // dereferences it directly.
        iconType = type;
    }

    /**
     * 
     * UIPartsArrowButtonのデフォルトコンストラクタです.
     */
    public UIPartsArrowButton() {
        super();
        // The shape key is set before any attributes. A later setShapeString call replaces it.
        setShapeString("uiparts.updownbuttonset.shape.UPBUTTON");
    }

    /**
     * UIPartsArrowButtonの初期化処理を行います.
     */
    public void create() {

        // アイコンをボタン中央に配置する
        UIPartsBMPIcon icon = iconType.getIcon();
        // Integer division rounds down. Example: width 40 with a 16-pixel triangle gives (40-16)/2
        // = 12. Width 41 also gives 12, leaving one extra pixel on the right. A button narrower
        // than the icon gives a negative offset.
        int iconX = (getRect().getWidth() - iconType.getIconSize().getWidth()) / 2;
        int iconY = (getRect().getHeight() - iconType.getIconSize().getHeight()) / 2;
        icon.setX(iconX);
        icon.setY(iconY);

        UIPartsAttributeIcon attrIcon = new UIPartsAttributeIcon();
        attrIcon.setIcon(icon);

        // Replaces any attribute icon set before create, so an icon set by a caller is overwritten
        // here.
        setUIPartsAttributeIcon(attrIcon);
        // Runs after the icon is installed so the superclass create builds the button with it.
        super.create();
    }
}
