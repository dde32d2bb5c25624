/*
 * Produces output bytes for a PDF whose source is an existing file. An unencrypted source is
 * copied as is from the file, and a close action follows the copy. An encrypted source is rebuilt
 * from a fresh cross-reference table, a PDF 1.4 header and an EncryptPdfSourceFileBody that
 * re-emits each object and records its table entries, followed by the table, the trailer and an
 * action that clears the table. Any modified objects are then appended with the identifier object,
 * the latest table and the trailer, and finishIncrementalUpdate comes last.
 */
package jp.co.velralio.dsdk.document.pdf.extendedmodel.filestructure;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfSyntaxException;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.docustructure.ImagePageObjectImpl;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.CrossReferenceTable;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.FileBody;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.FileVersion;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregate;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregateBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.InputStreamBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.LazyAction;
import jp.co.velralio.dsdk.document.pdf.util.LazyActionNullBytesItr;

/**
 * The Class PdfSourcePdfStructure.
 */
public class PdfSourcePdfStructure extends PdfStructure {

    /**
     * Path of the source PDF, never null. It is read for the plain copy here and by
     * EncryptPdfSourceFileBody through getFilePath.
     */
    private String filePath;

    /**
     * Instantiates a new pdf source pdf structure.
     * @param filePath the file path
     */
    public PdfSourcePdfStructure(String filePath) {
        super();
        if (filePath == null) {
            throw new NullPointerException("filePath can't be null.");
        }
        this.filePath = filePath;

        // The structure starts with an empty FileBody and a cross-reference table tied to this
        // structure, ready for modified objects to be added later.
        super.setFileBody(new FileBody());
        super.setLatestXRefTable(new CrossReferenceTable(this));
    }

    /**
     * Gets the pdf data.
     * @return the pdf data
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public BytesAggregate getPdfData() throws IOException {

        BytesAggregate bytesAgg = new BytesAggregate() {

            // Shared by getBytesIterator and the close action, and reassigned on every unencrypted
            // call.
            private FileInputStream inputStream = null;

            public BytesIterator getBytesIterator() throws IOException, RpdfSyntaxException {

                ConcatBytesItr itr = new ConcatBytesItr();

                // The encryptor decides the path: null means a plain byte copy of the file,
                // otherwise the whole file is rebuilt object by object.
                if (getEncryptor() == null) {
                    // Not encrypted

                    inputStream = new FileInputStream(filePath);
                    itr.add(new InputStreamBytesItr(inputStream));

                    LazyAction closeInj = new LazyAction() {

                        public BytesIterator doAction() throws IOException {
                            // Placed after the copy iterator in the chain, so closing follows the
                            // copy of the whole file.
                            inputStream.close();
                            FileDescriptor fd = inputStream.getFD();
                            if (fd.valid()) {
                                // Synchronizing with device.
                                fd.sync();
                            }
                            return null;
                        }
                    };

                    itr.add(new LazyActionNullBytesItr(closeInj));

                } else {
                    // It was encrypted.

                    ConcatBytesItr unEncItr = new ConcatBytesItr();

                    // Decryption and re-configuration.

                    // 再構成前のXTableの解放
                    setLatestXRefTable(new CrossReferenceTable(PdfSourcePdfStructure.this));

                    // Fileversion
                    unEncItr.add(new BytesAggregateBytesItr(FileVersion.PDF_14));

                    // Fileの本体
                    EncryptPdfSourceFileBody fileBody = new EncryptPdfSourceFileBody(PdfSourcePdfStructure.this);
                    // The body records each object's table entry into the latest table through
                    // lazy actions. That is why the table iterator is added after the body, and it
                    // is the fresh table set just above.
                    unEncItr.add(new BytesAggregateBytesItr(fileBody));

                    // Final XRef table
                    unEncItr.add(new BytesAggregateBytesItr(getLatestXRefTable()));

                    // Trailer
                    unEncItr.add(new BytesAggregateBytesItr(getFileTrailer()));

                    itr.add(unEncItr);

                    // Emptying the table after the rebuilt file's trailer leaves the table written
                    // for the modified objects below without the rebuilt file's entries.
                    unEncItr.add(new LazyActionNullBytesItr(new LazyAction() {
                        public BytesIterator doAction() throws IOException {
                            // Destroy XRef table
                            getLatestXRefTable().clear();
                            return null;
                        }
                    }));
                }

                // When nothing was modified, no objects, table, trailer or identifier are
                // appended, and finishIncrementalUpdate is not called.
                PdfObject[] objects = getModifiedObjSet();

                if (objects.length != 0) {
                    for (int i = 0; i < objects.length; i++) {
                        // Image pages add their whole subtree; any other modified object is
                        // written alone.
                        if (objects[i] instanceof ImagePageObjectImpl) {
                            itr.add(((ImagePageObjectImpl) objects[i]).getSubTreeBytesItr());
                        } else {
                            itr.add(new BytesAggregateBytesItr(objects[i]));
                        }
                    }

                    itr.add(new BytesAggregateBytesItr(getRicohIdentifier()));

                    // The latest table and trailer come after the modified objects, so they follow
                    // the objects they list.
                    itr.add(new BytesAggregateBytesItr(getLatestXRefTable()));
                    itr.add(new BytesAggregateBytesItr(getFileTrailer()));

                    LazyAction finishUpdate = new LazyAction() {

                        public BytesIterator doAction() {
                            finishIncrementalUpdate();
                            return null;
                        }
                    };

                    // Added last, so finishIncrementalUpdate comes after the update's trailer in
                    // the chain.
                    itr.add(new LazyActionNullBytesItr(finishUpdate));
                }
                return itr;
            }
        };

        return bytesAgg;
    }

    /**
     * EncryptPdfSourceFileBody uses this path both to open the file for reading and to parse each
     * object.
     */
    public String getFilePath() {

        return filePath;
    }
}
