/*
 * Serializes the body of a PDF built from image pages by chaining byte iterators in output order.
 * The order is the document info from the trailer, the catalog, the root page-tree node, then each
 * page's own subtree. In PDF/A mode the ICC profile stream and metadata object follow.
 */
package jp.co.velralio.dsdk.document.pdf.extendedmodel.filestructure;

import jp.co.velralio.dsdk.document.pdf.extendedmodel.docustructure.ImagePageObjectImpl;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.Catalog;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.ICCProfileStreamObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.MetadataObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageTreeNode;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.FileBody;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregateBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.RPDF_LOG;

/**
 * The Class ImageSourceFileBody.
 */
public class ImageSourceFileBody extends FileBody {

    /**
     * The file.
     */
    private PdfStructure file;

    /**
     * Create a new ImageSourceFileBody.
     * @param file
     * 			PdfStructure
     */
    public ImageSourceFileBody(final PdfStructure file) {
        // The structure is required, since the info dictionary and PDF/A flag are read from it on
        // each call.
        if (file == null) {
            throw new NullPointerException();
        }
        this.file = file;
    }

    /**
     * Gets the bytes iterator.
     * @return the bytes iterator
     */
    public BytesIterator getBytesIterator() {

        RPDF_LOG.println("ImageSourceFileBody getBytesIterator()");

        ConcatBytesItr itr = new ConcatBytesItr();

        // Info is taken from the trailer of the same structure and written first.
        itr.add(new BytesAggregateBytesItr(file.getFileTrailer().getInfo()));

        Catalog catalog = this.getCatalog();
        itr.add(new BytesAggregateBytesItr(catalog));

        PageTreeNode rootNode = catalog.getRootNode();
        itr.add(new BytesAggregateBytesItr(rootNode));

        // Every leaf is cast to ImagePageObjectImpl, so a leaf of any other type causes a
        // ClassCastException here.
        PageObject[] leaf = rootNode.getLeaf();

        for (int i = 0; i < leaf.length; i++) {
            // The page's subtree iterator writes the page together with the objects below it, not
            // just the page object.
            BytesIterator tmp = ((ImagePageObjectImpl) leaf[i]).getSubTreeBytesItr();
            itr.add(tmp);
        }

        // Outside PDF/A mode the ICC profile and metadata are left out entirely.
        if (file.getPdfAmode()) {
            ICCProfileStreamObject ipso = this.getICCProfileStreamObject();
            itr.add(new BytesAggregateBytesItr(ipso));
            MetadataObject mo = this.getMetadataObject();
            itr.add(new BytesAggregateBytesItr(mo));
        }

        return itr;
    }
}
