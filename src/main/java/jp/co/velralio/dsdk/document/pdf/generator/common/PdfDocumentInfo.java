/*
 * Scans the media boxes of a set of pages and records the largest width and the largest height it
 * finds. Each page's width is box[2] minus box[0], and its height is box[3] minus box[1]. The two
 * maxima are tracked separately, so they can come from different pages.
 */
package jp.co.velralio.dsdk.document.pdf.generator.common;

import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfSyntaxException;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageObject;

/**
 * PdfDocumentInfoはPDFのページサイズ情報を保持するクラスです。
 */
public class PdfDocumentInfo {

    private static final int MIN_X_INDEX = 0;
    private static final int MIN_Y_INDEX = 1;
    private static final int MAX_X_INDEX = 2;
    private static final int MAX_Y_INDEX = 3;

    private float pageSizeMaxXLength = 0f;
    private float pageSizeMaxYLength = 0f;

    /**
     * This constructor is package-private, so only classes in this package, such as
     * GeneratorCommonInfo, can create an instance.
     */
    PdfDocumentInfo(){
        //Not used.
    }

    void gatherInfoFrom(PageObject[] pageObjects) throws RpdfSyntaxException {

        // If any array element is null, the media box lookup throws a NullPointerException.
        for (int i = 0; i < pageObjects.length; i++) {

            PageObject pageObject = pageObjects[i];

            // Example: pages of 612x792 and 842x595 give a maximum X of 842 from the second page
            // and a maximum Y of 792 from the first.
            findPageSizeMaxXLength(pageObject);
            findPageSizeMaxYLength(pageObject);
        }
    }

    private void findPageSizeMaxXLength(PageObject pageObject) throws RpdfSyntaxException {

        float pageSizeXLength = pageObject.getMediaBox()[MAX_X_INDEX] - pageObject.getMediaBox()[MIN_X_INDEX];

        // The maxima start at 0, so a zero or negative extent never replaces them. Only a strictly
        // larger value updates them, so equal extents change nothing.
        if (pageSizeXLength > this.pageSizeMaxXLength) {

            this.pageSizeMaxXLength = pageSizeXLength;
        }
    }

    /**
     * ページサイズX軸方向の最大値を返却します。
     * @return ページサイズX軸方向の最大値
     */
    public float getPageSizeMaxXLength() {
        return this.pageSizeMaxXLength;
    }

    private void findPageSizeMaxYLength(PageObject pageObject) throws RpdfSyntaxException {
        float pageSizeYLength = pageObject.getMediaBox()[MAX_Y_INDEX] - pageObject.getMediaBox()[MIN_Y_INDEX];

        if (pageSizeYLength > this.pageSizeMaxYLength) {

            this.pageSizeMaxYLength = pageSizeYLength;
        }
    }

    /**
     * ページサイズY軸方向の最大値を返却します。
     * @return ページサイズY軸方向の最大値
     */
    public float getPageSizeMaxYLength() {
        return this.pageSizeMaxYLength;
    }

}
