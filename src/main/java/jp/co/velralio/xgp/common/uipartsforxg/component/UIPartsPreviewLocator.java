/*
 * Lays out an image preview from three child buttons: a frame filling the whole component, an
 * image region scaled to fit inside a 4-pixel inset while keeping the image's aspect ratio, and a
 * cursor placed on top. create() builds the children from the current rect and from settings
 * stored beforehand. computeImageRect stores the shared scale, and the cursor setters map image
 * coordinates to component coordinates by multiplying by it and adding the image region's origin,
 * so they need create() to have run.
 */
package jp.co.velralio.xgp.common.uipartsforxg.component;

import jp.co.velralio.xgp.common.uipartsforxg.Rect;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsAttributeColor;
import jp.co.velralio.xgp.common.uipartsforxg.UIPartsColor;

public class UIPartsPreviewLocator extends UIPartsComponentListImpl {

    /** カーソル部品 */
    private UIPartsButton cursorButton;

    /** 画像部品 */
    private UIPartsButton imageRegionButton;
    /**
     * Frame covering the whole component; its shape comes from baseFrameShapeString, or a default
     * when that is null.
     */
    private UIPartsButton baseFrameButton;

    /** 画像部前面色 */
    private UIPartsAttributeColor imageRegionAttributeColor;

    /** 画像サイズ */
    private int imageWidth = 0;
    /**
     * Stays in image pixels; only computeImageRect turns the pair into a screen-sized rect.
     */
    private int imageHeight = 0;
    /**
     * Read only in create(); null selects the default frame shape there.
     */
    private String baseFrameShapeString;
    private boolean baseFrameInvariableShape = true;

    /** 拡大率 */
    private double scale;

    /**
     * 画像サイズを指定するコンストラクタ。
     */
    public UIPartsPreviewLocator(int width, int height) {
        super();
        // Before create() both child buttons are null, so this only stores the size and the layout
        // happens in create().
        setImageSize(width, height);
    }

    /**
     * 部品をGUI表示する。
     */
    public void create() {

        // 親の筐体部品を作成
        baseFrameButton = new UIPartsButtonImpl();
        baseFrameButton.setRect(new Rect(0, 0, super.getRect().getWidth(), super.getRect().getHeight()));

        if (baseFrameShapeString != null) {
            baseFrameButton.setShapeString(baseFrameShapeString);
        } else {
            baseFrameButton.setShapeString("COL_XF_S_01B");
        }
        baseFrameButton.setInvariableShape(baseFrameInvariableShape);

        super.add(baseFrameButton);

        // イメージをplaneに見立てて、planeボタンを作成(画像表示部位のみ)
        imageRegionButton = new UIPartsButtonImpl();
        // planeボタンに筐体を見立てて、さらにインセットを設ける。
        imageRegionButton.setRect(computeImageRect(imageWidth, imageHeight));
        imageRegionButton.setShapeString("NONE");

        // Without a colour set beforehand, white foreground and background are used and kept in
        // the field, so the getter returns them afterwards.
        if (imageRegionAttributeColor == null) {
            imageRegionAttributeColor = new UIPartsAttributeColor();
            imageRegionAttributeColor.setColor(UIPartsAttributeColor.UIPartsAttribute.FG, UIPartsColor.WHITE);
            imageRegionAttributeColor.setColor(UIPartsAttributeColor.UIPartsAttribute.BG, UIPartsColor.WHITE);
        }
        imageRegionButton.setUIPartsAttributeColor(imageRegionAttributeColor);
        super.add(imageRegionButton);

        // カーソルボタンの作成。(default setting)
        cursorButton = new UIPartsButtonImpl();
        cursorButton.setRect(new Rect(0, 0, super.getRect().getWidth(), super.getRect().getHeight()));
        cursorButton.setShapeString("COL_XF_X_02B");
        cursorButton.setInvariableShape(true);
        super.add(cursorButton);
        super.create();
    }

    /**
     * GUI表示を強制的に書き直す
     */
    public void repaint() {
        super.repaint();

        // Before create() the frame does not exist, so only the superclass repaint runs.
        if (baseFrameButton != null) {
            baseFrameButton.repaint();
        }
    }

    /**
     * 最小サイズより小さい場合は最小サイズに丸めて設定する。
     */
    public void setRect(Rect inRect) {

        int width = inRect.getWidth();
        int height = inRect.getHeight();

        // Example: a requested 100 by 200 rect becomes 128 by 200; x and y are kept.
        if (width < 128)
            width = 128;
        if (height < 96)
            height = 96;

        super.setRect(new Rect(inRect.getX(), inRect.getY(), width, height));
    }

    /**
     * 画像部のカラー設定をセットしておく
     */
    public void setImageRegionUIPartsAttributeColor(UIPartsAttributeColor uipartsAttributeColor) {
        // Only create() applies this colour to the image region, so a call after create() changes
        // the stored value alone.
        imageRegionAttributeColor = uipartsAttributeColor;
        System.out.println("setImageRegionUIPartsAttributeColor" + uipartsAttributeColor);
    }

    // 画像の前面色を取得する。
    public UIPartsAttributeColor getImageRegionUIPartsAttributeColor() {
        return imageRegionAttributeColor;
    }

    /**
     * 画像のサイズをセットする。
     * 
     * @param width
     *            画像の幅
     * @param height
     *            画像の高さ
     */
    public void setImageSize(int width, int height) {
        this.imageWidth = width;
        this.imageHeight = height;

        // Imageがセットされたタイミングでリサイズを実行
        if (cursorButton != null && imageRegionButton != null) {
            // カーソルのサイズを変更
            initCursor();

            // イメージのサイズを変更
            imageRegionButton.setRect(computeImageRect(imageWidth, imageHeight));
        }
    }

    // カーソルを初期化
    public void initCursor() {

        // Resets the cursor to the full component size at the origin, dropping any position set
        // through the cursor setters.
        if (cursorButton != null) {
            // カーソルボタンの作成。(default setting)
            cursorButton.setRect(new Rect(0, 0, super.getRect().getWidth(), super.getRect().getHeight()));
        }
    }

    // カーソルのX座標をセットする。
    public void setCursorX(int x) {
        // 画像部品を基準にXを決定する。
        int aX = imageRegionButton.getRect().getX() + (int) (x * scale);

        // 他のパラメータはそのまま使う。
        int aY = cursorButton.getRect().getY();
        int aWidth = cursorButton.getRect().getWidth();
        int aHeight = cursorButton.getRect().getHeight();
        cursorButton.setRect(new Rect(aX, aY, aWidth, aHeight));
    }

    //
    // カーソルのY座標をセットする。
    //
    public void setCursorY(int y) {

        // 画像部品を基準にYを決定する。
        int aY = imageRegionButton.getRect().getY() + (int) (y * scale);

        // 他のパラメータはそのまま使う。
        int aX = cursorButton.getRect().getX();
        int aWidth = cursorButton.getRect().getWidth();
        int aHeight = cursorButton.getRect().getHeight();

        cursorButton.setRect(new Rect(aX, aY, aWidth, aHeight));
    }

    // カーソルの位置と大きさを画像座標でセットする。
    public void setCursorRect(int x, int y, int width, int height) {
        // 画像部品を基準にXを決定する。
        int aX = imageRegionButton.getRect().getX() + (int) (x * scale);

        // 画像部品を基準にYを決定する。
        int aY = imageRegionButton.getRect().getY() + (int) (y * scale);

        // Example with scale 0.5 and the image region at (4, 4): an image rect of (10, 20, 12, 8)
        // becomes (9, 14, 6, 4).
        int aWidth = (int) (width * scale);
        int aHeight = (int) (height * scale);

        // カーソルが小さくなる場合にはカーソルの形状を変更する!
        if (aWidth < 8 || aHeight < 8) {
            // Below 8 pixels on either side the corner-less shape is used and each side is held at
            // 3 or more, so the (9, 14, 6, 4) cursor keeps width 6 and height 4.
            cursorButton.setShapeString("NOCNR");
            if (aWidth < 3) {
                aWidth = 3;
            }
            if (aHeight < 3) {
                aHeight = 3;
            }
        } else if (cursorButton.getShapeString().equals("NOCNR")) {
            cursorButton.setShapeString("COL_XF_X_02B");
        }

        cursorButton.setRect(new Rect(aX, aY, aWidth, aHeight));
    }

    public void setBaseFrameShapeString(String shapeString) {
        this.baseFrameShapeString = shapeString;
    }

    public void setBaseFrameInvariableShape(boolean invariableShape) {
        this.baseFrameInvariableShape = invariableShape;
    }

    /**
     * コンポーネントのサイズに適合する最大の長方形(イメージ)を返す。<br>
     * 常にアスペクト値を維持する。
     * 
     * @param srcWidth
     *            表示イメージの幅
     * @param srcHeight
     *            表示イメージの高さ
     * @return コンポーネントのサイズに合わせ、アスペクト値を考慮した長方形
     */
    private Rect computeImageRect(int srcWidth, int srcHeight) {
        int afterWidth = 0;
        int afterHeight = 0;

        // 幅または高さが0の場合は拡大率を変えず、大きさ0の長方形を中央に置く
        if (srcWidth != 0 && srcHeight != 0) {

            double scaleWidth = super.getRect().getWidth() - 8;
            double scaleHeight = super.getRect().getHeight() - 8;

            double aSacle = 0;

            // An image that already fits is shown at scale 1 and never enlarged.
            if (srcWidth <= scaleWidth && srcHeight <= scaleHeight) {

                aSacle = 1;

            } else {

                // Example in a 160 by 120 area: a 320 by 240 image gives hRatio 0.5 and width 160,
                // which fits, so the scale is 0.5 and the image becomes 160 by 120.
                double hRatio = scaleHeight / srcHeight;
                double temp = srcWidth * hRatio;

                if (temp <= scaleWidth) { // まだ幅を満たせる。
                    aSacle = (float) hRatio;
                }

                else {
                    // はみだす
                    temp = scaleWidth / srcWidth;

                    // Example: a 400 by 100 image gives width 480 at hRatio 1.2, too wide, so the
                    // width ratio 0.4 is tried and gives height 40, which fits.
                    if (srcHeight * temp <= scaleHeight) {
                        // OK
                        aSacle = (float) temp;
                    } else {
                        // うまくいかない。
                        aSacle = 0;
                    }
                }
            }

            // The stored scale is what the cursor setters multiply by; it keeps its old value when
            // either source side is 0.
            scale = aSacle;
            if (scale != 0) {

                afterWidth = (int) (srcWidth * scale);
                afterHeight = (int) (srcHeight * scale);

            } else {
                afterWidth = 0;
                afterHeight = 0;
            }
        }

        // 表示セット!
        int rectX = super.getRect().getWidth() - 8;
        // Centres the result inside the inset: the 400 by 100 image shown at 160 by 40 gets x 4
        // and y (120 - 40) / 2 + 4 = 44, and a 0 by 0 result lands at the centre, for example (84,
        // 64).
        int inSetX = (rectX - afterWidth) / 2 + 4;

        int rectY = super.getRect().getHeight() - 8;
        int inSetY = (rectY - afterHeight) / 2 + 4;

        return new Rect(inSetX, inSetY, afterWidth, afterHeight);
    }
}
