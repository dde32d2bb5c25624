/*
 * Generator that inserts images into the whole document. It passes the leaf of the catalog's root
 * page node to the shared createOutputItr routine from InsertImageGeneratorCore, which builds the
 * output BytesIterator.
 */
package jp.co.velralio.dsdk.document.pdf.generator.insertimage;

import java.io.IOException;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.PdInsertImage;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;

/**
 * InsertImageDocumentGeneratorはドキュメントに対するイメージ追加処理を行うGeneratorです。
 */
public class InsertImageDocumentGenerator extends InsertImageGeneratorCore {

    /**
     * pdInsertImage、pdfStructureを指定して、InsertImageDocumentGeneratorのコンストラクタを生成します。
     * @param pdInsertImage 画像差し込み機能
     * @param pdfStructure PDFの構造定義
     */
    public InsertImageDocumentGenerator(PdInsertImage pdInsertImage, PdfStructure pdfStructure) {
        // Both arguments go unchanged to InsertImageGeneratorCore. The PdfStructure is later read
        // back through getPdfStructure().
        super(pdInsertImage, pdfStructure);
    }

    /**
     * 渡されたページ画像をインサートするBytesIteratorを取得します。
     * @return BytesIterator：渡されたページ画像をインサートするBytesIterator
     * @throws RpdfException 画像のデコード中、もしくはPDFデコード中に発生したエラー
     * @throws ImageProcessingException 画像のサイズ取得に失敗した場合に発生したエラー
     * @throws IOException ファイル読み込みに失敗した場合に発生したエラー
     */
    @Override
    public BytesIterator getBytesIterator() throws RpdfException, ImageProcessingException, IOException {

        // This follows the chain file body, catalog, root node, leaf. The call fails with a
        // NullPointerException if any link in that chain is null.
        return super.createOutputItr(this.getPdfStructure().getFileBody().getCatalog().getRootNode().getLeaf());

    }

}
