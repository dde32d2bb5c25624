/*
 * Abstract base for generators that holds one PdfStructure, set once in the constructor and read
 * by subclasses through getPdfStructure(). It leaves the BytesAggregate contract to subclasses and
 * supplies a default shouldClosePdf() that subclasses may override.
 */
package jp.co.velralio.dsdk.document.pdf.generator;

import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregate;
import jp.co.velralio.dsdk.document.pdf.util.RPDF_LOG;

/**
 * ObjectGeneratorはPDFを構築するための最小のメソッド群を提供するクラスです。
 */
public abstract class ObjectGenerator implements BytesAggregate{

    /**
     * Assigned only in the constructor and never reassigned, so every call to getPdfStructure()
     * returns the same instance.
     */
    private PdfStructure pdfStructure;

    /**
     * pdfStructureを指定して、ObjectGeneratorのコンストラクタを生成します。
     *
     * @param pdfStructure PDFの構造定義
     */
    public ObjectGenerator(PdfStructure pdfStructure){

        RPDF_LOG.println("ObjectGenerator");

        this.pdfStructure = pdfStructure;

    }

    /**
     * PDF処理の完了フラグを返却します。
     *
     * @return PDFデータの出力が完了したかどうか
     */
    public boolean shouldClosePdf(){

        // The default is false; a subclass overrides this to report true.
        return false;
    }

    /**
     * Generatorの持つPdfStructureを返却します。
     *
     * @return PDFの構造定義
     */
    protected PdfStructure getPdfStructure(){

        return this.pdfStructure;

    }

}
