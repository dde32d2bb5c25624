package jp.co.velralio.dsdk.document.pdf.extendedmodel.docustructure;

import java.io.IOException;

import jp.co.velralio.dsdk.document.common.print.attribute.standard.MediaSize;
import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.image.pdf.PdfImage;
import jp.co.velralio.dsdk.document.pdf.PdImagePage;
import jp.co.velralio.dsdk.document.pdf.PdMediaSize;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.RectangleArrayObj;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.ResourceDictionaryObj;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.StrSourceStreamObj;
import jp.co.velralio.dsdk.document.pdf.mode.PdFunctionMode;
import jp.co.velralio.dsdk.document.pdf.mode.PdMediaSizeCorrectMode;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.ArrayObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IndirectObjFactory;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IntegerObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.ContentsObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregate;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregateBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.FixedPointFloat;
import jp.co.velralio.dsdk.document.pdf.util.LazyAction;
import jp.co.velralio.dsdk.document.pdf.util.LazyActionNullBytesItr;

/**
 * 
 * <p>
 * ImagePageObject is needed to treat image data as a PDF page and needs Image
 * information (size, resolution, Rotation, etc.), thus PdImagePage having
 * image information is passed to constructer.
 * </p>
 */
public class ImagePageObjectImpl extends PageObject {

    /**
     * PdImagePage instance
     */
    private PdImagePage image = null;

    /**
     * PdfStructure
     */
    private PdfStructure file = null;

    /**
     * IndirectObjectFactory
     */
    private IndirectObjFactory indirectObj = null;

    /**
     * DictionaryObj
     */
    private DictionaryObj dictObj = null;

    /**
     * MediaBox PageSize [Left, bottom, Right, top]
     */
    private float[] pageSize = null;

    /**
     * Instance of MediaBox array
     */
    private RectangleArrayObj arrayMediaBox = null;

    /**
     * Maximum size
     */
    private static final float MAX_PAGESIZE = 14400.0f;

    /**
     * Minimum size
     */
    private static final float MIN_PAGESIZE = 3.0f;

    /**
     * Inch
     */
    private static final int INCH = 25400;

    /**
     * Function to generate SubTreeObject
     *
     */
    private class SubTreeBytesAggregate implements BytesAggregate {

        /**
         * Page object
         */
        private PageObject page;

        /**
         * Constructor
         * 
         * @param page Page object
         */
        SubTreeBytesAggregate(PageObject page) {
            this.page = page;
        }

        /**
         * The page contents, image, lengths and page dictionary are all built here at write time,
         * not in the constructor, so the image is only processed once output begins.
         */
        public BytesIterator getBytesIterator() throws ImageProcessingException, IOException, RpdfException {
            final String ORIGIN = FixedPointFloat.toString(0.0f);
            final String ONE = FixedPointFloat.toString(1.0f);

            // ImageXObject object
            ImageXObjectImpl imageXObject = null;
            // A new ImageXObjectImpl is created on every call, so calling getBytesIterator() twice
            // processes the image twice.
            imageXObject = new ImageXObjectImpl(file, image);

            // Image size
            String IMAGESIZEX = FixedPointFloat.toString(imageXObject.getWidth());
            String IMAGESIZEY = FixedPointFloat.toString(imageXObject.getHeight());

            // Lower left coordinates of the image
            float[] coordinates = imageDrawingCoordinates(pageSize, imageXObject);

            // BASEY puts the image's bottom edge so that its top meets the page top; see
            // imageDrawingCoordinates.
            String BASEX = FixedPointFloat.toString(coordinates[0]);
            String BASEY = FixedPointFloat.toString(coordinates[1]);

            // Move the origin to the lower left of the image by coordinate transform matrix.
            // Then perform scaling by coordinate transform matrix.

            float scalingX = 72.0f / imageXObject.getXResolution();
            // 72 divided by dpi converts pixels to points, e.g. 300 dpi gives 0.24 points per
            // pixel.
            float scalingY = 72.0f / imageXObject.getYResolution();

            String SCALINGX = FixedPointFloat.toString(scalingX);
            String SCALINGY = FixedPointFloat.toString(scalingY);

            // Generate Contents as a stream object
            StringBuffer buf = new StringBuffer();

            // Save the graphics state
            buf.append("q").append("\n");

            // Perform offset by the coordinate transformation matrix
            buf.append(ONE).append(" ");
            buf.append(ORIGIN).append(" ");
            buf.append(ORIGIN).append(" ");
            buf.append(ONE).append(" ");
            buf.append(BASEX).append(" ");
            buf.append(BASEY).append(" ");
            // The three cm operators compose into one matrix: move to the base, scale by 72/dpi,
            // then scale the unit square to the pixel size, so the image is drawn width*72/dpiX by
            // height*72/dpiY points.
            buf.append("cm").append("\n");

            // Perform resolution scaling by the coordinate transformation matrix
            buf.append(SCALINGX).append(" ");
            buf.append(ORIGIN).append(" ");
            buf.append(ORIGIN).append(" ");
            buf.append(SCALINGY).append(" ");
            buf.append(ORIGIN).append(" ");
            buf.append(ORIGIN).append(" ");
            buf.append("cm").append("\n");

            // Perform scaling to the image size by the coordinate transformation matrix
            buf.append(IMAGESIZEX).append(" ");
            buf.append(ORIGIN).append(" ");
            buf.append(ORIGIN).append(" ");
            buf.append(IMAGESIZEY).append(" ");
            buf.append(ORIGIN).append(" ");
            buf.append(ORIGIN).append(" ");
            buf.append("cm").append("\n");
            // The name is taken from the structure so each page's image gets a distinct resource
            // name; the same object is used both in Do and as the XObject key.
            String uniqueName = getPdfStr().getNextUniqueName("/scan_img");
            NameObj uniqueNameObj = new NameObj(uniqueName);
            buf.append(uniqueNameObj).append(" ");
            buf.append("Do").append("\n");

            // Restore the graphics state
            buf.append("Q");

            // Specify the stream generated above
            PdfObject pdfContObj = null;
            // With encryption the ContentsObject must exist first, because the stream needs it as
            // owner for its object IDs.
            if (file.getEncryptor() == null) {
                pdfContObj = new ContentsObject(file, new StrSourceStreamObj(buf.toString()));
            } else {
                pdfContObj = new ContentsObject(file);
                pdfContObj.setStreamObj(
                        new StrSourceStreamObj(buf.toString(), pdfContObj, file.getEncryptor()));
            }

            // The length object is read here so it can be written right after the contents stream.
            PdfObject pdfContLength = ((ContentsObject) pdfContObj).getLengthObject();

            dictObj.addPair(new PairData(NameObj.TYPE, NameObj.PAGE));
            dictObj.addPair(new PairData(NameObj.CONTENTS,
                    indirectObj.createIndirectObj(pdfContObj)));
            dictObj.addPair(
                    new PairData(NameObj.PARENT, indirectObj.createIndirectObj(getParent())));

            // Resources of this page.
            // For simplification, specify all Image types for ProcSet.
            ResourceDictionaryObj resources = new ResourceDictionaryObj();

            // XObject
            DictionaryObj xobjects = new DictionaryObj();
            xobjects.addPair(new PairData(uniqueNameObj, indirectObj
                    .createIndirectObj(imageXObject)));
            resources.addPair(new PairData(NameObj.XOBJECT, xobjects));

            // ProcSet
            ArrayObj procSet = new ArrayObj();
            procSet.add(NameObj.PDF);
            procSet.add(NameObj.TEXT);
            procSet.add(NameObj.IMAGE_B);
            procSet.add(NameObj.IMAGE_C);
            procSet.add(NameObj.IMAGE_I);
            resources.addProcSet(procSet);

            // Set the resource in the dictionary
            dictObj.addPair(new PairData(NameObj.RESOURCES, resources));

            // Set CropBox (It is something to be inherited)
            if (page.getCropBox() != null) {
                // MediaBox is reused as CropBox whenever one is inherited, so the crop always
                // equals the full page.
                dictObj.addPair(new PairData(NameObj.CROP_BOX, arrayMediaBox));
            }

            // Set the rotation angle as it also inherits
            dictObj.addPair(new PairData(NameObj.ROTATE, new IntegerObj(page.getRotate())));

            // Generate the result to return
            ConcatBytesItr itr = new ConcatBytesItr();

            // Writing order: image, its length, contents, its length, then the page dictionary
            // that refers to them.
            itr.add(new BytesAggregateBytesItr(imageXObject)); // Image
            itr.add(new BytesAggregateBytesItr(imageXObject.getLengthObject())); // Image length
            itr.add(new BytesAggregateBytesItr(pdfContObj)); // Contents
            itr.add(new BytesAggregateBytesItr(pdfContLength)); // Contents length
            itr.add(new BytesAggregateBytesItr(page)); // Page (dictionary)

            // Runs after the page dictionary is written so its resources can be released;
            // releaseDictionaryObj returns nothing, so this adds no bytes.
            LazyAction releaseAction = new LazyAction() {
                public BytesIterator doAction() {
                    releaseDictionaryObj();
                    return null;
                }
            };

            itr.add(new LazyActionNullBytesItr(releaseAction));

            return itr;
        }
    }

    /**
     * Constructor
     * 
     * @param file PDF structure
     * @param image Image data
     * @throws ImageProcessingException Result of failure to process image
     * @throws IOException I/O failure
     */
    public ImagePageObjectImpl(PdfStructure file, PdImagePage image) throws ImageProcessingException, IOException {
        // super(file) runs before the null check, so a null image is rejected only after the
        // superclass sees file.
        super(file);

        // Check if parameter is null
        if (image == null) {
            // The image is required because the rotation and page size below are read from it.
            throw new NullPointerException();
        }

        this.file = file;
        this.image = image;
        // A null file fails here with NullPointerException.
        this.indirectObj = file.getIndirectObjFactory();

        this.dictObj = new DictionaryObj();

        // Set the dictionary object in PageObj
        super.setDictionaryObj(this.dictObj);
        // Rotation is set on the page rather than applied to the drawing matrix.
        super.setRotate(image.getRotation());

        // Calculate the page size to set in MediaBox
        this.pageSize = getPageSize(this.image);

        this.arrayMediaBox = new RectangleArrayObj(pageSize[0], pageSize[1],
                pageSize[2], pageSize[3]);

        // Set the page size in the dictionary
        dictObj.addPair(new PairData(NameObj.MEDIABOX, this.arrayMediaBox));
        
        
    }

    /**
     * Function to generate SubTree
     */
    public BytesIterator getSubTreeBytesItr() {
        return new BytesAggregateBytesItr(new SubTreeBytesAggregate(this));
    }

    /**
     * Release Dictionary Object
     */
    private void releaseDictionaryObj() {
        // The dictionary is released only at limitation level 1; at other levels it stays in
        // memory after writing.
        if (PdFunctionMode.getLimitationLevel() == PdFunctionMode.LIMITATION_LEVEL_1) {
            this.dictObj.releaseResource();
        }
    }

    /**
     * Calculate drawing coordinates (imageXObject) as [0]:xStartPoint [1]:yStartPoint
     * 
     * @param size Page size
     * @param imageXObject ImageXObject
     * @return Lower left coordinates of image
     */
    private float[] imageDrawingCoordinates(float[] size, ImageXObjectImpl imageXObject) {
        float[] xy = new float[2];
        // The image is placed at the top left of the page
        xy[0] = 0.0f;
        // With no page-size clamping, e.g. a 792-point-high page and a 3300-pixel image at 300 dpi
        // (792 points), y is 0. When the page was clamped or a media size was set, y can be
        // negative and the image extends past the page.
        xy[1] = size[3] - (float)imageXObject.getHeight() / imageXObject.getYResolution() * 72.0f;
        return xy;
    }

    /**
     * Calculate size of PDF page
     *
     * If paper size is specified, then paper size. Otherwise size (in px) /
     * resolution * 72, limited to the maximum and minimum size.
     *
     * @param imageXObject ImageXObject
     * @param image Image data
     * @return Page size
     */
    private float[] getPageSize(ImageXObjectImpl imageXObject, PdImagePage image) {
        float[] ret = new float[4];

        ret[0] = 0.0f;
        ret[1] = 0.0f;

        PdMediaSize rpdfSize = image.getMediaSize();

        if (rpdfSize != null) {
            // A paper size is specified in Image
            float[] xy = rpdfSize.getSize();
            ret[2] = xy[0];
            ret[3] = xy[1];
        } else {
            // No paper size is specified in Image

            ret[2] = (float)imageXObject.getWidth() / imageXObject.getXResolution() * 72.0f;
            ret[3] = (float)imageXObject.getHeight() / imageXObject.getYResolution() * 72.0f;

            // Limit the width
            if (ret[2] > ImagePageObjectImpl.MAX_PAGESIZE) {
                ret[2] = ImagePageObjectImpl.MAX_PAGESIZE;
            } else if (ret[2] < ImagePageObjectImpl.MIN_PAGESIZE) {
                ret[2] = ImagePageObjectImpl.MIN_PAGESIZE;
            }

            // Limit the height
            if (ret[3] > ImagePageObjectImpl.MAX_PAGESIZE) {
                ret[3] = ImagePageObjectImpl.MAX_PAGESIZE;
            } else if (ret[3] < ImagePageObjectImpl.MIN_PAGESIZE) {
                ret[3] = ImagePageObjectImpl.MIN_PAGESIZE;
            }
        }

        return ret;
    }

    /**
     * Calculate size of PDF page
     * 
     * If the paper size is specified, then paper size. If not, size (in px) /
     * resolution * 72 of the image file, corrected to a media size if
     * necessary and limited to the maximum and minimum size.
     *
     * @param image Image data
     * @return Page size
     */
    private float[] getPageSize(PdImagePage image) throws ImageProcessingException, IOException {
        float[] ret = new float[4];

        ret[0] = 0.0f;
        ret[1] = 0.0f;

        PdMediaSize rpdfSize = image.getMediaSize();

        // A given media size is used as it is, with no clamping and no correction.
        if (rpdfSize != null) {
            // A paper size is specified
            float[] xy = rpdfSize.getSize();
            ret[2] = xy[0];
            ret[3] = xy[1];
        } else {
            // No paper size is specified

            String imageName = image.getImage().getFilePath();
            // Read an image
            PdfImage imageDataSrc = new PdfImage(imageName);
            // Calculate the image size
            float[] imageSize = correctPageSizeIfNessesary((float)imageDataSrc.getWidth() / imageDataSrc.getResolutionX(),
                    (float)imageDataSrc.getHeight() / imageDataSrc.getResolutionY());
            // The corrected size is in inches, so times 72 gives points, e.g. 8.5 in gives 612.
            ret[2] = imageSize[0] * 72.0f;
            ret[3] = imageSize[1] * 72.0f;
            // Limit the width
            if (ret[2] > ImagePageObjectImpl.MAX_PAGESIZE) {
                ret[2] = ImagePageObjectImpl.MAX_PAGESIZE;
            } else if (ret[2] < ImagePageObjectImpl.MIN_PAGESIZE) {
                ret[2] = ImagePageObjectImpl.MIN_PAGESIZE;
            }

            // Limit the height
            if (ret[3] > ImagePageObjectImpl.MAX_PAGESIZE) {
                ret[3] = ImagePageObjectImpl.MAX_PAGESIZE;
            } else if (ret[3] < ImagePageObjectImpl.MIN_PAGESIZE) {
                ret[3] = ImagePageObjectImpl.MIN_PAGESIZE;
            }

            imageDataSrc = null;
        }

        return ret;
    }

    /**
     * Correct the image size
     * <p>
     * If the correction mode is automatic and the image size (in inches) is
     * within the threshold of one of the target media sizes (also rotated),
     * the closest media size is used instead of the image size.
     * </p>
     *
     * @param width Image width
     * @param height Image height
     * @return Image size
     */
    static float[] correctPageSizeIfNessesary(float width, float height) {
        // Outside automatic mode the size in inches is returned unchanged.
        if (!PdMediaSizeCorrectMode.isAuto()) {
            return new float[] { width, height };
        }
        // Threshold and media sizes are both requested in the INCH unit, so they compare directly
        // with the inch sizes passed in.
        float eps = PdMediaSizeCorrectMode.getThreshold(INCH);
        MediaSize[] mediaSizes = PdMediaSizeCorrectMode.getTargetMediaSizes();
        float[] retval = new float[] { width, height };
        // Starting at 2*eps lets the first media size within eps on both sides always win, because
        // its summed difference is below 2*eps.
        float diffSum = eps * 2;
        for (int i = 0; i < mediaSizes.length; i++) {
            final float targetMediaWidth = mediaSizes[i].getX(INCH);
            final float targetMediaHeight = mediaSizes[i].getY(INCH);
            // Both sides must be within eps; among candidates the smallest summed difference wins,
            // and on a tie the earlier media size keeps priority.
            if (Math.abs(width - targetMediaWidth) < eps && Math.abs(height - targetMediaHeight) < eps) {
                if (Math.abs(width - targetMediaWidth) + Math.abs(height - targetMediaHeight) < diffSum) {
                    diffSum = Math.abs(width - targetMediaWidth) + Math.abs(height - targetMediaHeight);
                    retval[0] = targetMediaWidth;
                    retval[1] = targetMediaHeight;
                }
                // An upright match skips the rotated test for the same media size.
                continue;
            }
            // check rotate
            if (Math.abs(width - targetMediaHeight) < eps && Math.abs(height - targetMediaWidth) < eps) {
                if (Math.abs(width - targetMediaHeight) + Math.abs(height - targetMediaWidth) < diffSum) {
                    diffSum = Math.abs(width - targetMediaHeight) + Math.abs(height - targetMediaWidth);
                    retval[0] = targetMediaHeight;
                    retval[1] = targetMediaWidth;
                }
            }
        }
        return retval;
    }

}
