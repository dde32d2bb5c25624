/*
 * Assembles a whole PDF file built from images. getPdfData returns an aggregate whose iterator
 * emits, in order, the version header, the file body, the identifier object, the latest
 * cross-reference table and the trailer. After these it runs finishIncrementalUpdate through an
 * action that adds no bytes.
 */
package jp.co.velralio.dsdk.document.pdf.extendedmodel.filestructure;

import jp.co.velralio.dsdk.document.pdf.model.filestructure.CrossReferenceTable;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.FileBody;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.FileVersion;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregate;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregateBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.LazyAction;
import jp.co.velralio.dsdk.document.pdf.util.LazyActionNullBytesItr;

/**
 * The Class ImageSourcePdfStructure.
 */
public class ImageSourcePdfStructure extends PdfStructure {

    /**
     * Instantiates a new image source pdf structure.
     */
    public ImageSourcePdfStructure() {
        super();
    }

    /**
     * Gets the pdf data.
     * @return the pdf data
     */
    public BytesAggregate getPdfData() {

        // A new iterator chain is built on each getBytesIterator call, reading the structure's
        // current version, body, table and trailer at that moment.
        BytesAggregate bytesAgg = new BytesAggregate() {
            public BytesIterator getBytesIterator() {

                ConcatBytesItr itr = new ConcatBytesItr();

                FileVersion version = getFileVersion();
                itr.add(version.getBytesIterator());

                FileBody body = getFileBody();
                itr.add(new BytesAggregateBytesItr(body));

                itr.add(new BytesAggregateBytesItr(getRicohIdentifier()));

                // The cross-reference table comes after the body and identifier objects, so it is
                // written after the objects it lists.
                CrossReferenceTable x = getLatestXRefTable();
                itr.add(new BytesAggregateBytesItr(x));

                itr.add(new BytesAggregateBytesItr(getFileTrailer()));

                // The action returns null, so it adds no bytes of its own.
                LazyAction finishUpdate = new LazyAction() {
                    public BytesIterator doAction() {

                        finishIncrementalUpdate();

                        // Finishの後は常にnull
                        return null;
                    }
                };

                // Added last, so finishIncrementalUpdate comes after the trailer in the chain.
                itr.add(new LazyActionNullBytesItr(finishUpdate));

                return itr;
            }
        };

        return bytesAgg;
    }
}
