/*
 * Static entry point that builds a PdfDocumentInfo from an array of pages. It rejects a null
 * array, creates the info object, has it scan every page, and returns it.
 */
package jp.co.velralio.dsdk.document.pdf.generator.common;

import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfSyntaxException;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageObject;

/**
 * GeneratorCommonInfoは各Generatorに共通のドキュメント情報を収集するクラスです。
 */
public class GeneratorCommonInfo {

    /**
     * The private constructor keeps this class from being instantiated, so it is used only through
     * its static method.
     */
    private GeneratorCommonInfo() {
        // Not used.
    }

    /**
     * Pdfドキュメント情報を取得します。
     *
     * @param pageList ページ情報
     * @return pdfDocumentInfo Pdfドキュメント情報
     * @throws RpdfSyntaxException ページ情報の取得中に発生したエラー
     */
    public static PdfDocumentInfo gatherDocumentInfo(PageObject[] pageList) throws RpdfSyntaxException {

        // A null array fails fast with an explicit message. An empty array is allowed and yields
        // an info object whose lengths are both 0.
        if (pageList == null) {

            throw new NullPointerException("pageList can't be null.");
        }

        PdfDocumentInfo pdfDocumentInfo = new PdfDocumentInfo();

        pdfDocumentInfo.gatherInfoFrom(pageList);

        return pdfDocumentInfo;

    }

}
