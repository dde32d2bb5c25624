package jp.co.velralio.dsdk.document.pdf.generator.insertimage;

import java.io.IOException;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.PdInsertImage;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageObject;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;

/**
 * InsertImagePageGenerator is the class to insert an image on a page object of the PDF.
 */
public class InsertImagePageGenerator extends InsertImageGeneratorCore {

    /**
     * Only this page receives the image; the shared objects are still built for it on the first
     * call.
     */
    private PageObject targetPage;

    /**
     * Instantiates an InsertImagePageGenerator object to get the output stream which can insert an image on a page object of the PDF.
     *
     * @param insertImage  PdInsertImage object.
     * @param targetPage   PageObject to insert an image.
     */
    public InsertImagePageGenerator(PdInsertImage insertImage, PageObject targetPage) {
        super(insertImage, targetPage.getPdfStr());
        this.targetPage = targetPage;
    }

    /**
     * Returns the output bytes of the objects created for the target page.
     * @return  BytesIterator.
     * @throws RpdfException              RpdfException.
     * @throws ImageProcessingException   ImageProcessingException.
     * @throws IOException                IOException.
     */
    public BytesIterator getBytesIterator() throws RpdfException, ImageProcessingException, IOException {
        // Each call runs createOutputItr again, adding one more contents stream reference to the
        // page and one more XObject entry to its resources.
        return super.createOutputItr(new PageObject[]{targetPage});
    }

}
