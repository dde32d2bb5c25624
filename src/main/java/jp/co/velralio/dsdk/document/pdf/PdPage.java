/*
 * Represents one page of a PdDocumentBase. It reads the media size and the rotation from a cached
 * PageObject and collects text and image insertion orders for later output. The PageObject is set
 * through setPageObject and dropped by releasePage. Both public getters call refreshIfNessesary
 * first, which asks the owning document to refresh its structure when the cache is empty. The
 * getters and the add methods consult the PdFunctionMode limitation level. getGenerators turns the
 * collected orders, in the order they were added, into ObjectGenerators built against the current
 * PageObject.
 */
package jp.co.velralio.dsdk.document.pdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfInnerException;
import jp.co.velralio.dsdk.document.pdf.generator.ObjectGenerator;
import jp.co.velralio.dsdk.document.pdf.mode.PdFunctionMode;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageObject;

/**
 * PDFファイル内の1ページを表します。
 */
public class PdPage {

    private PdDocumentBase pdfDocument;     // PDFオブジェクト
    private PageObject pageInfo;           // ページ情報
    /**
     * Raw list of registered orders, kept in insertion order; getGenerators casts each entry to
     * Order, so every stored object must be an Order.
     */
    private List orderList;                 // Orderリスト

    private static final int DEGREE_0 = 0;
    private static final int DEGREE_360 = 360;

    /**
     * コンストラクタ
     * @param pdfDocument PDFファイルへの参照
     */
    PdPage(PdDocumentBase pdfDocument) {

        if (pdfDocument == null) {
            throw new NullPointerException("pdfDocument can't be null.");
        }

        this.pdfDocument = pdfDocument;
        this.orderList = new ArrayList();
    }

    /**
     * メディアサイズの配列を取得します。
     * 返却値は2つで、1つ目はX方向のメディアサイズを示し、2つ目はY方向のメディアサイズを示します。
     * @return メディアサイズ配列（ポイント単位）
     */
    public float[] getMediaSize() throws RpdfException, ImageProcessingException, IOException {

        float[] retMediaSize = null;
        float[] mediaBoxSize = null;

        // Under limitation level 1, reading is refused only once the document's output flag is
        // set; at any other level, or before that flag is set, the method goes on.
        if ((PdFunctionMode.getLimitationLevel()
                == PdFunctionMode.LIMITATION_LEVEL_1)) {
            if (pdfDocument.getOutputFlag()) {
                throw new IllegalStateException("Access is not permitted. "
                                                + "Current limitation level is "
                                                + PdFunctionMode.getLimitationString());
            }
        }

        // ページオブジェクトの情報が存在しなければ、リフレッシュを行う
        refreshIfNessesary();

        retMediaSize = new float[2];

        // ページ情報に持つMediaBoxが、基準となる始点(x0, y0)と終点(x1, y1)の値を保持した
        // 4つの直値配列となっているので、その値からMediaSizeを算出します。
        // (※MediaBoxの、1つ目は左下X座標、2つ目は左下Y座標、3つ目は右上X座標、4つ目は右上Y座標となる。)
        // 終点と始点の座標の距離をそれぞれX方向、Y方向のサイズとする。
        mediaBoxSize = (pageInfo.getMediaBox());
        // Each side is the upper-right coordinate minus the lower-left one, so a MediaBox of [0 0
        // 612 792] gives 612 by 792 points; pageInfo is read here without a check, so the refresh
        // above must have filled it.
        retMediaSize[0] = (mediaBoxSize[2] - mediaBoxSize[0]);
        retMediaSize[1] = (mediaBoxSize[3] - mediaBoxSize[1]);

        return retMediaSize;
    }

    /**
     * ページの置き方向を取得します。
     * @return ページの置き方向
     */
    public PdPageRotation getRotation() throws RpdfException, ImageProcessingException, IOException {

        PdPageRotation retRotation = null;
        long rotate = 0;

        if ((PdFunctionMode.getLimitationLevel()
                == PdFunctionMode.LIMITATION_LEVEL_1)) {
            if (pdfDocument.getOutputFlag()) {
                throw new IllegalStateException("Access is not permitted. "
                                                + "Current limitation level is "
                                                + PdFunctionMode.getLimitationString());
            }
        }

        // ページオブジェクトの情報が存在しなければ、リフレッシュを行う
        refreshIfNessesary();

        // PDF Reference 1.6 Page Rotation
        // The Rotate entry in its page dictionary specifies the number of degrees
        // by which the page will be rotated clockwise when it is displayed or printed.
        // Its value must be a multiple of 90 degrees. Default value: 0.
        // rotatentry の角度が360度を越える場合、360度で剰余した角度と解釈する。
        // また、rotateentryに負の数が指定された場合は360度加えて正の角度と解釈する。

        // 0から360度の間の数になるように調整する
        rotate = pageInfo.getRotate();

        // Normalises the angle in steps of 360: -90 becomes 270, 450 becomes 90 and 720 becomes 0,
        // so the value always ends in 0..359.
        while ((rotate < DEGREE_0) || (rotate >= DEGREE_360)) {
            if (rotate < DEGREE_0) {
                // PDFの指定が負の数の場合は、360度を加えて正の角度と解釈する。
                rotate += DEGREE_360;
            } else if (rotate >= DEGREE_360) {
                // PDFの指定が360度を越える場合は、360度で剰余した角度と解釈する。
                rotate -= DEGREE_360;
            }
        }

        // Matching uses the numeric angle of each constant; after normalisation, a value that is
        // not 0, 90, 180 or 270, such as 45, has no constant and raises RpdfInnerException.
        if (rotate == PdPageRotation.ROTATION_0.getRotation()) {
            retRotation = PdPageRotation.ROTATION_0;
        } else if (rotate == PdPageRotation.ROTATION_90.getRotation()) {
            retRotation = PdPageRotation.ROTATION_90;
        } else if (rotate == PdPageRotation.ROTATION_180.getRotation()) {
            retRotation = PdPageRotation.ROTATION_180;
        } else if (rotate == PdPageRotation.ROTATION_270.getRotation()) {
            retRotation = PdPageRotation.ROTATION_270;
        } else {
            throw new RpdfInnerException();
        }

        return retRotation;
    }

    /**
     * Pageオブジェクトを保持します。
     * @param page Pageオブジェクト
     */
    void setPageObject(PageObject page) {

        if (page == null) {
            throw new NullPointerException("page can't be null.");
        }

        pageInfo = page;
    }

    /**
     * PageInfoオブジェクトを取得します。
     * @return PageInfoオブジェクト
     */
    PageObject getPageObject() {

        return pageInfo;
    }

    /**
     * テキスト挿入Orderをページに登録します。
     * @param inText ページに挿入する文字列を持つPdInsertTextオブジェクト
     */
    public void addInsertText(PdInsertText inText) {

        if (inText == null) {
            throw new NullPointerException("inText can't be null.");
        }

        // Unlike the getters, adding an order is refused under limitation level 1 whether or not
        // the output flag is set.
        if ((PdFunctionMode.getLimitationLevel()
             == PdFunctionMode.LIMITATION_LEVEL_1)) {
            throw new IllegalStateException("This method is not supported in this limitation level : "
                                            + PdFunctionMode.getLimitationString());
        }

        // There is no duplicate check: adding the same object twice registers it twice, and it
        // will produce two generators.
        orderList.add(inText);
    }

    /**
     * イメージ挿入Orderをページに登録します。
     * @param inImage ページに挿入するイメージを持つPdInsertImageオブジェクト
     */
    public void addInsertImage(PdInsertImage inImage) {

        if (inImage == null) {
            throw new NullPointerException("inImage can't be null.");
        }

        if ((PdFunctionMode.getLimitationLevel()
             == PdFunctionMode.LIMITATION_LEVEL_1)) {
            throw new IllegalStateException("This method is not supported in this limitation level : "
                                            + PdFunctionMode.getLimitationString());
        }

        orderList.add(inImage);
    }

    /**
     * 登録されたOrderから、ページ情報を出力するためのオブジェクトを生成します。
     * @return ページ情報を出力するためのObjectGeneratorの配列
     */
    ObjectGenerator[] getGenerators() {

        List generators = new Vector();

        // Produces one generator per order, in registration order, each built from pageInfo as it
        // is currently held; this method does not call refreshIfNessesary.
        for (Iterator iterator = orderList.iterator(); iterator.hasNext(); ) {
            Order order = (Order)iterator.next();
            generators.add(order.getObjectGenerator(pageInfo));
        }

        // A Vector collects the results before they are copied into a typed array; with no orders,
        // the array is empty.
        return (ObjectGenerator[])generators.toArray(new ObjectGenerator[0]);
    }

    /**
     * PageInfo を破棄します。
     */
    protected void releasePage() {

        // Clearing the cache makes the next getMediaSize or getRotation call go through the
        // document refresh.
        pageInfo = null;
    }

    /**
     * 格納しているPageInfoオブジェクトがnullかどうかチェックし、
     * nullの場合はPDFファイルからリフレッシュします。
     */
    protected void refreshIfNessesary() throws RpdfException, ImageProcessingException, IOException {

        // Only an empty cache triggers the document-wide refresh; a page that still holds its
        // PageObject reads it directly.
        if (pageInfo == null) {
            // リフレッシュ
            pdfDocument.refreshPdfStructureIfNessesary();
        }
    }
}
