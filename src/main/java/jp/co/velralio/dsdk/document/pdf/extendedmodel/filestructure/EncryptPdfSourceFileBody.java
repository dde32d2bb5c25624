package jp.co.velralio.dsdk.document.pdf.extendedmodel.filestructure;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfInnerException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfSyntaxException;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.CrossReferenceInfo;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.FileBody;
import jp.co.velralio.dsdk.document.pdf.parser.PdfObjectParserForEncryption;
import jp.co.velralio.dsdk.document.pdf.security.EncryptPdfObjectBytesIteratorCreator;
import jp.co.velralio.dsdk.document.pdf.security.PdfObjectArea;
import jp.co.velralio.dsdk.document.pdf.security.ProcessArea;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.LazyAction;
import jp.co.velralio.dsdk.document.pdf.util.LazyActionNullBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.SequentialBytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.StringBytesItr;

/**
 * The Class EncryptPdfSourceFileBody.
 * 
 */
public class EncryptPdfSourceFileBody extends FileBody {

    /**
     * The Constructor.
     * @param pdfStr PdfSourcePdfStructureオブジェクト
     */
    public EncryptPdfSourceFileBody(final PdfSourcePdfStructure pdfStr) {

        if (pdfStr == null) {
            throw new NullPointerException("pdfStr can't be null.");
        }

        this.pdfStr = pdfStr;
    }

    // The PdfSourcePdfStructure instance.
    private PdfSourcePdfStructure pdfStr;

    private static final int GEN_NUM_0 = 0;
    private static final int GEN_NUM_1 = 1;

    /**
     * FileBody要素のバイナリイテレータ取得.<br>
     * PDFファイル書き出し時に利用する.
     * @return イテレータ
     * @throws IOException 入出力例外
     * @throws ImageProcessingException 画像処理例外
     * @throws RpdfException PDF処理例外
     */
    public BytesIterator getBytesIterator() throws IOException, ImageProcessingException, RpdfException {

        BytesIterator itr = new SequentialBytesIterator() {

            private static final String READ_MODE = "r";
            private static final long OFFSET_0 = 0L;

            private RandomAccessFile raf;
            private long[] xref;
            private int pdfObjNumCounter;

            // Initialization
            protected void initItr() throws RpdfException, RuntimeException, ImageProcessingException, IOException {

                super.initItr();

                raf = new RandomAccessFile(pdfStr.getFilePath(), READ_MODE);
                xref = pdfStr.getParsedCrossRefferenceArray();
                pdfObjNumCounter = GEN_NUM_1;
            }

            // Create a BytesIterator for the next object
            protected BytesIterator createItr() throws RpdfInnerException, IOException {

                ConcatBytesItr itr = new ConcatBytesItr();

                // Adds actions that record free entries into the current XRef table.
                while ((pdfObjNumCounter < xref.length) && (xref[pdfObjNumCounter] == OFFSET_0)) {

                    final int freeObjNum = pdfObjNumCounter;

                    LazyAction recordFreeEntry = new LazyAction() {
                        public BytesIterator doAction() throws IOException {
                            CrossReferenceInfo xr = new CrossReferenceInfo(freeObjNum, GEN_NUM_0, OFFSET_0);
                            xr.setIsUse(false);
                            pdfStr.getLatestXRefTable().addCrossReferenceInfo(xr);
                            return null;
                        }
                    };

                    pdfObjNumCounter++;
                    itr.add(new LazyActionNullBytesItr(recordFreeEntry));
                }

                if (pdfObjNumCounter == xref.length) {
                    return null;
                }

                PdfObjectParserForEncryption parser = null;
                try {
                    parser = new PdfObjectParserForEncryption(pdfStr.getFilePath(), xref, pdfObjNumCounter);
                } catch (RpdfSyntaxException e) {
                    throw new RpdfInnerException(e.toString());
                } catch (IOException e) {
                    throw e;
                }

                // Target PDF objectの取得
                PdfObjectArea objArea = parser.getPdfObjectArea();
                ProcessArea[] processAreaArray = parser.getProcessAreaArray();

                if (objArea == null || objArea.getType() == '\u0002') {
                    // Free
                    final int freeObjNum = (objArea == null) ? pdfObjNumCounter : objArea.getObjectNum();
                    LazyAction recordFreeEntry = new LazyAction() {

                        public BytesIterator doAction() throws IOException {
                            CrossReferenceInfo x = new CrossReferenceInfo(freeObjNum, GEN_NUM_0, OFFSET_0);
                            x.setIsUse(false);
                            pdfStr.getLatestXRefTable().addCrossReferenceInfo(x);
                            return null;
                        }
                    };

                    itr.add(new LazyActionNullBytesItr(recordFreeEntry));

                } else if (objArea.getType() == '\u0003') {
                    // 存在しないObject本体
                    LazyAction recordObjEntry = new LazyAction() {

                        public BytesIterator doAction() throws IOException {
                            CrossReferenceInfo firstX =
                                new CrossReferenceInfo(objArea.getObjectNum(), objArea.getGenerationNum(), pdfStr
                                        .getCurrentOffset());
                            pdfStr.getLatestXRefTable().addCrossReferenceInfo(firstX);
                            return null;
                        }
                    };

                    itr.add(new LazyActionNullBytesItr(recordObjEntry));

                    String fileStr =
                        objArea.getObjectNum() + " " + objArea.getGenerationNum() + " " + "obj" + "\r\n" + "null"
                                + "\r" + "endobj" + "\r";
                    itr.add(new StringBytesItr(fileStr));

                } else if (objArea.getType() == '\u0001') {
                    // Existence Object本体
                    ConcatBytesItr objAndXrefItr = new ConcatBytesItr();

                    LazyAction recordObjEntry = new LazyAction() {

                        public BytesIterator doAction() throws IOException {
                            CrossReferenceInfo firstX =
                                new CrossReferenceInfo(objArea.getObjectNum(), objArea.getGenerationNum(), pdfStr
                                        .getCurrentOffset());
                            pdfStr.getLatestXRefTable().addCrossReferenceInfo(firstX);
                            return null;
                        }
                    };

                    objAndXrefItr.add(new LazyActionNullBytesItr(recordObjEntry));

                    objAndXrefItr.add(createPdfObjectBytesIterator(objArea, processAreaArray));

                    objAndXrefItr.add(new StringBytesItr("\r"));

                    itr.add(objAndXrefItr);
                }

                pdfObjNumCounter++;
                return itr;
            }

            private BytesIterator createPdfObjectBytesIterator(final PdfObjectArea objArea,
                    ProcessArea[] processAreaArray) throws IOException, RpdfInnerException {

                if (objArea == null) {
                    throw new NullPointerException("objArea can't be null.");
                }

                ConcatBytesItr itr = new ConcatBytesItr();

                if (processAreaArray == null) {

                    if (objArea.getType() != '\u0001') {
                        throw new IllegalStateException("objArea.getType() is illegal.");
                    }

                    itr.add(EncryptPdfObjectBytesIteratorCreator.createPlainPdfObjectBytesItr(objArea, raf));
                } else {

                    itr.add(EncryptPdfObjectBytesIteratorCreator.createPdfObjectBytesIterator(objArea, processAreaArray,
                            pdfStr, raf));
                }

                return itr;
            }

            protected void finilizeItr() throws RuntimeException, RpdfException, IOException {

                super.finilizeItr();

                if (raf != null) {
                    raf.close();

                    FileDescriptor fd = raf.getFD();
                    if (fd.valid()) {
                        // Synchronizing with device.
                        fd.sync();
                    }
                    raf = null;
                }
            }
        };

        return itr;
    }
}
