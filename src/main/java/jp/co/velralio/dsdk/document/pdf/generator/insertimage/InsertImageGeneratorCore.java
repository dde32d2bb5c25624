/*
 * Inserts one image into a set of PDF pages by building new objects and wiring them into each
 * page's dictionary. createOutputItr first gathers document-wide page info, then for every page it
 * lazily builds, once per generator, an image XObject and a form XObject that positions, rotates
 * and scales that image. It then gets a small page-level content stream that invokes the form,
 * reusing one already built for the same page rotation and media box, and hooks that stream into
 * the page's /Contents and the form into the page's /Resources. Every new object and its length
 * object is queued in createObjectList, and the returned iterator concatenates their bytes in
 * creation order.
 */
package jp.co.velralio.dsdk.document.pdf.generator.insertimage;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.pdf.PdImagePage;
import jp.co.velralio.dsdk.document.pdf.PdInsertImage;
import jp.co.velralio.dsdk.document.pdf.PdLayerPosition;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfException;
import jp.co.velralio.dsdk.document.pdf.exceptions.RpdfSyntaxException;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.ResourceDictionaryObj;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.StrSourceStreamObj;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.docustructure.ImageXObjectImpl;
import jp.co.velralio.dsdk.document.pdf.generator.ObjectGenerator;
import jp.co.velralio.dsdk.document.pdf.generator.common.GeneratorCommonInfo;
import jp.co.velralio.dsdk.document.pdf.generator.common.PdfDocumentInfo;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.ArrayObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IndirectObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IndirectObjFactory;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IntegerObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PdfBasicObject;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.RealObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.XObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.ContentsObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.LengthObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PageObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregate;
import jp.co.velralio.dsdk.document.pdf.util.BytesAggregateBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.BytesIterator;
import jp.co.velralio.dsdk.document.pdf.util.ConcatBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.FixedPointFloat;
import jp.co.velralio.dsdk.document.pdf.util.ImageLengthCalculation;
import jp.co.velralio.dsdk.document.pdf.util.NullBytesItr;
import jp.co.velralio.dsdk.document.pdf.util.RPDF_LOG;

/**
 * Abstract base: subclasses choose the pages and pass them to createOutputItr; all state below
 * lives for the life of one instance.
 */
abstract class InsertImageGeneratorCore extends ObjectGenerator {
    /**
     * Shared constants used for the form's identity /Matrix and the zero corners of its /BBox.
     */
    private static final RealObj REAL_OBJ_0 = new RealObj(0.0f);
    private static final RealObj REAL_OBJ_1 = new RealObj(1.0f);
    /**
     * Filled by createOutputItr before any form object is built, because the form's constructor
     * reads the maximum page size from it.
     */
    private PdfDocumentInfo docInfo = null;
    private IndirectObjFactory indirectObj = null;
    private PdInsertImage insertImage;
    private PdfStructure pdfStructure;
    /**
     * Holds the image XObject made by createImageObject; the form dictionary and form stream both
     * refer to it by its alias name.
     */
    private InsertImageImageObject imageFormObject;
    /**
     * The single form XObject that every page-level content stream invokes with Do.
     */
    private XObject formObject;

    /**
     * Objects to be written out, in the order they were created; setCreateObjects keeps each entry
     * unique.
     */
    private List createObjectList;
    /**
     * Guards createTreesIfNessesary so the image and form objects are built once per instance,
     * even across several createOutputItr calls.
     */
    private boolean isFirst = true;

    /**
     * Cache of page-level content streams keyed by rotation and media box, so pages with the same
     * geometry share one stream object.
     */
    private List imageContentsInfoList = null;

    /**
     * Content-stream operators: q/Q save and restore the graphics state, cm concatenates a matrix,
     * Do paints a named XObject.
     */
    private static final String STR_GSAVE = "q";
    private static final String STR_GRESTORE = "Q";
    private static final String STR_CON_MATRIX = "cm";
    private static final String STR_INVOKE_XOBJ = "Do";
    private static final String STR_LINE_FEED = "\n";
    private static final String STR_SPACE = " ";

    /**
     * Pre-formatted 0 and 1 used wherever a matrix entry is constant.
     */
    final String realValue0 = FixedPointFloat.toString(0.0f);

    final String realValue1 = FixedPointFloat.toString(1.0f);
    private static final int INDEX_0 = 0;

    /**
     * Both arguments must be non-null, otherwise a NullPointerException is thrown before any state
     * is set; the structure's indirect-object factory is kept to create references for every new
     * object.
     */
    InsertImageGeneratorCore(PdInsertImage insertImage, PdfStructure pdfStructure) {
        super(pdfStructure);

        if (insertImage == null) {
            throw new NullPointerException();
        }
        if (pdfStructure == null) {
            throw new NullPointerException();
        }

        this.pdfStructure = pdfStructure;
        this.insertImage = insertImage;

        this.createObjectList = new Vector();
        this.imageContentsInfoList = new Vector();

        indirectObj = pdfStructure.getIndirectObjFactory();

    }


    /**
     * Walks the pages in array order, building shared objects on the first page and editing every
     * page dictionary in place; a null array throws NullPointerException.
     */
    protected BytesIterator createOutputItr(PageObject[] pages) throws RpdfException, ImageProcessingException, IOException {
        if (pages == null) {
            throw new NullPointerException();
        }

        // Becomes true only if the loop body runs, so an empty array creates no objects and yields
        // an empty iterator.
        boolean isPages = false;

        // Must precede the loop: the form object's bounding box, built on the first page, takes
        // its size from this info.
        docInfo = GeneratorCommonInfo.gatherDocumentInfo(pages);

        for (int i = INDEX_0; i < pages.length; i++) {
            PageObject page = pages[i];
            isPages = true;
            // Called for every page but does work only on the first call.
            createTreesIfNessesary();
            ContentsObject contents = createInsertImageContentsIfNessesary(page);
            modifyPageObject(page, contents);
        }
        if (!isPages) {
            return new NullBytesItr();
        } else {
            // One iterator per queued object, concatenated in creation order: image, its length,
            // form, its length, then each distinct content stream and its length.
            ConcatBytesItr concatitr = new ConcatBytesItr();
            BytesAggregate[] createObjects = getCreateObjects();
            for (int i = INDEX_0; i < createObjects.length; i++) {
                concatitr.add(new BytesAggregateBytesItr(createObjects[i]));
            }
            return concatitr;
        }
    }

    /**
     * The image must be built before the form, because the form's dictionary and stream read
     * imageFormObject.
     */
    private void createTreesIfNessesary() throws RpdfException, ImageProcessingException, IOException {
        if (!isFirst) { // excuted only once

            return;
        }

        isFirst = false;

        imageFormObject = createImageObject();

        formObject = createInsertImageFormObject();
    }


    private final BytesAggregate[] getCreateObjects() {
        // Snapshot of the queue as an array; an empty queue gives a zero-length array.
        return (BytesAggregate[]) createObjectList.toArray(new BytesAggregate[0]);
    }

    private final void setCreateObjects(PdfObject object) {
        if (object == null) {
            throw new NullPointerException();
        }
        // Relies on the list's contains, so an object already queued is not written twice.
        if (!createObjectList.contains(object)) {
            createObjectList.add(object);
        }
    }

    /**
     * Adds the content stream to the page and registers the form under the page's resources; a
     * null page throws NullPointerException.
     */
    private final void modifyPageObject(PageObject page, ContentsObject contents) throws RpdfException {
        if (page == null) {
            throw new NullPointerException();
        }

        DictionaryObj pageDictionary = page.getDictionaryObj();

        addContents(page, contents);

        // When the page has no direct /Resources entry, one is taken from copyResourceDict; the
        // pair is then stored on the page so the XObject entry added next lands in the page's own
        // dictionary.
        ResourceDictionaryObj resourceDictionary = (ResourceDictionaryObj) pageDictionary.get(NameObj.RESOURCES);
        if (resourceDictionary == null) {
            resourceDictionary = page.copyResourceDict();
        }

        pageDictionary.addPair(new PairData(NameObj.RESOURCES, resourceDictionary));

        addInsertImageFormXObject(resourceDictionary);
        page.modified();
    }

    /**
     * Reuses the resource dictionary's existing /XObject dictionary if present, otherwise starts a
     * new one, and maps the form's alias name to a fresh indirect reference to the form.
     */
    private void addInsertImageFormXObject(ResourceDictionaryObj resource) {
        DictionaryObj xObjectDictionary = (DictionaryObj) resource.get(NameObj.XOBJECT);
        if (xObjectDictionary == null) {
            xObjectDictionary = new DictionaryObj();
        }
        xObjectDictionary.addPair(new PairData(formObject.getAliasName(), indirectObj.createIndirectObj(formObject)));
        // Re-adding the /XObject pair is needed when the dictionary was newly created, and
        // harmless when it already was the entry.
        resource.addPair(new PairData(NameObj.XOBJECT, xObjectDictionary));
    }

    /**
     * Normalizes /Contents to an array so the new stream can be placed before or after the
     * existing streams; a null contents argument throws NullPointerException.
     */
    private void addContents(PageObject page, ContentsObject contents) {
        if (contents == null) {
            throw new NullPointerException("ContentsObject is not Found.");
        }
        DictionaryObj pageDictionary = page.getDictionaryObj();
        PdfBasicObject pdfBasicObject = pageDictionary.get(NameObj.CONTENTS);
        ArrayObj contentsArray = null;

        // A single stream reference is wrapped into a new array that replaces it, keeping the old
        // stream as the first element.
        if (pdfBasicObject instanceof IndirectObj) {
            contentsArray = new ArrayObj();
            contentsArray.add(pdfBasicObject);
            pageDictionary.addPair(new PairData(NameObj.CONTENTS, contentsArray));
        } else if (pdfBasicObject instanceof ArrayObj) {
            contentsArray = (ArrayObj) pdfBasicObject;
        } else if (pdfBasicObject == null) {
            // page without contents
            contentsArray = new ArrayObj();
            pageDictionary.addPair(new PairData(NameObj.CONTENTS, contentsArray));
        }
        // Streams in /Contents are painted in array order, so inserting at index 0 draws the image
        // under the existing content, while appending draws it on top.
        if (insertImage.getLayerPosition() == PdLayerPosition.BACKGROUND) {
            contentsArray.add(0, indirectObj.createIndirectObj(contents));
        } else {
            contentsArray.add(indirectObj.createIndirectObj(contents));
        }
    }

    /**
     * Builds "q, rotation cm, translation cm, /alias Do, Q", so the form is drawn in a coordinate
     * system turned by the page's /Rotate and the state is restored afterwards.
     */
    private ContentsObject createInsertImageContents(PageObject page) throws RpdfException {
        RPDF_LOG.println("InsertImageGenerator createInsertImageContents()");
        ContentsObject streamObject = null;
        long rotate = page.getRotate();
        float[] mediaBox = page.getMediaBox();
        // For a rotate of 90 this gives cos about 0 and sin 1, so the first matrix is roughly 0 1
        // -1 0 0 0.
        float cosValue = (float) Math.cos(Math.toRadians(rotate));
        float sinValue = (float) Math.sin(Math.toRadians(rotate));
        StringBuffer matrixBuffer = new StringBuffer();
        StringBuffer mediaBoxBuffer = new StringBuffer();

        // [ cos(radians), sin(radians), -sin(radians), cos(radians), 0, 0 ] cm
        matrixBuffer.append(FixedPointFloat.toString(cosValue)).append(STR_SPACE);
        matrixBuffer.append(FixedPointFloat.toString(sinValue)).append(STR_SPACE);
        matrixBuffer.append(FixedPointFloat.toString(sinValue * -1.0f)).append(STR_SPACE);
        matrixBuffer.append(FixedPointFloat.toString(cosValue)).append(STR_SPACE);
        matrixBuffer.append(realValue0).append(STR_SPACE);
        matrixBuffer.append(realValue0).append(STR_SPACE);
        matrixBuffer.append(STR_CON_MATRIX).append(STR_LINE_FEED);

        // 1, 0, 0, 1, tx, ty cm (translation by the media box origin for the rotation)

        mediaBoxBuffer.append(realValue1).append(STR_SPACE);
        mediaBoxBuffer.append(realValue0).append(STR_SPACE);
        mediaBoxBuffer.append(realValue0).append(STR_SPACE);
        mediaBoxBuffer.append(realValue1).append(STR_SPACE);

        // Only 0, 90, 180 and 270 are accepted; for a 90 page with media box [0 0 612 792] the
        // translation is 0 -612, and since the later cm applies first, form point (0,0) becomes
        // (0,-612) and then rotates to page point (612,0).
        if (rotate == 0) {
            mediaBoxBuffer.append(FixedPointFloat.toString(mediaBox[0])).append(STR_SPACE);
            mediaBoxBuffer.append(FixedPointFloat.toString(mediaBox[1])).append(STR_SPACE);

        } else if (rotate == 90) {

            mediaBoxBuffer.append(FixedPointFloat.toString(mediaBox[1])).append(STR_SPACE);
            mediaBoxBuffer.append(FixedPointFloat.toString(mediaBox[2] * -1.0f)).append(STR_SPACE);

        } else if (rotate == 180) {

            mediaBoxBuffer.append(FixedPointFloat.toString(mediaBox[2] * -1.0f)).append(STR_SPACE);
            mediaBoxBuffer.append(FixedPointFloat.toString(mediaBox[3] * -1.0f)).append(STR_SPACE);

        } else if (rotate == 270) {

            mediaBoxBuffer.append(FixedPointFloat.toString(mediaBox[3] * -1.0f)).append(STR_SPACE);
            mediaBoxBuffer.append(FixedPointFloat.toString(mediaBox[0])).append(STR_SPACE);

        } else {
            // Any other value, such as -90 or 450, ends processing with RpdfSyntaxException.
            throw new RpdfSyntaxException("The value of the Entry[/Rotation] of " + rotate + " is not correct. ");
        }

        mediaBoxBuffer.append(STR_CON_MATRIX).append(STR_LINE_FEED);

        StringBuffer contentsBuffer = new StringBuffer();
        contentsBuffer.append(STR_GSAVE).append(STR_LINE_FEED); // Gsave

        contentsBuffer.append(matrixBuffer);
        contentsBuffer.append(mediaBoxBuffer);

        // Invoke Insert Image Form Object
        contentsBuffer.append(formObject.getAliasName()).append(STR_SPACE);
        contentsBuffer.append(STR_INVOKE_XOBJ).append(STR_LINE_FEED);

        contentsBuffer.append(STR_GRESTORE); // Grestore

        // Without an encryptor the stream is plain text; with one, the contents object is created
        // first so the stream can be built with a link to it and to the encryptor, then attached.
        if (pdfStructure.getEncryptor() == null) {
            streamObject = new ContentsObject(pdfStructure, new StrSourceStreamObj(contentsBuffer.toString()));
        } else {
            streamObject = new ContentsObject(pdfStructure);
            StrSourceStreamObj strSourceStreamObject = new StrSourceStreamObj(contentsBuffer.toString(), streamObject,
                    pdfStructure.getEncryptor());
            streamObject.setStreamObj(strSourceStreamObject);
        }

        // The stream and its length object are both queued; only newly created streams reach here,
        // so a reused stream is not queued again.
        setCreateObjects(streamObject);
        setCreateObjects(streamObject.getLengthObject());

        return streamObject;
    }


    /**
     * Returns the contents object for the page, reusing one already made for the same rotation and media box.
     */
    private ContentsObject createInsertImageContentsIfNessesary(PageObject page) throws RpdfException {
        // rotate
        long inputRotate = page.getRotate();
        // The rotation is negated before both lookup and storage, so the comparison still matches
        // equal page rotations.
        inputRotate = inputRotate * -1;
        float[] pageSize = page.getMediaBox();
        int infoSize = imageContentsInfoList.size();
        ImageContentsInfo infoP1 = null;
        float[] pageSize1;
        for (int cnt = 0; cnt < infoSize; cnt++) {
            infoP1 = (ImageContentsInfo) imageContentsInfoList.get(cnt);
            if (inputRotate == infoP1.getRotate()) {
                boolean match = true;
                // mediabox
                pageSize1 = infoP1.getMediaBox();
                // Media boxes match only if every coordinate is exactly equal as a float; a cache
                // hit returns the same ContentsObject, so several pages then reference one stream.
                for (int i = 0; i < pageSize.length; i++) {
                    if (pageSize[i] != pageSize1[i]) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    return infoP1.getContentsObject();
                }
            }
        }

        ContentsObject insertImageContents = createInsertImageContents(page);

        // save Info class ImageContentsInfo
        ImageContentsInfo imageInfo = new ImageContentsInfo(inputRotate, pageSize, insertImageContents);
        imageContentsInfoList.add(imageInfo);
        return insertImageContents;
    }

    /**
     * Draws a unique "/image_fm" name for the form and queues the form with its length object;
     * needs docInfo and imageFormObject set beforehand.
     */
    private XObject createInsertImageFormObject() throws RpdfException {
        String formObjectName = getPdfStructure().getNextUniqueName("/image_fm");
        InsertImageFormObject insertImageFormObject = new InsertImageFormObject(this, pdfStructure, formObjectName);
        setCreateObjects(insertImageFormObject);
        setCreateObjects(insertImageFormObject.getLengthObject());

        return insertImageFormObject;
    }

    /**
     * Wraps the insert image in a PdImagePage and builds the image XObject under a unique "/image"
     * name, then queues it and its length object.
     */
    private InsertImageImageObject createImageObject() throws ImageProcessingException, IOException {
        String imageObjectName = pdfStructure.getNextUniqueName("/image");
        InsertImageImageObject imageObject = null;

        PdImagePage pdImagePage = null;
        pdImagePage = new PdImagePage(insertImage.getImage());

        imageObject = new InsertImageImageObject(this, pdfStructure, pdImagePage, imageObjectName);

        setCreateObjects(imageObject);
        setCreateObjects(imageObject.getLengthObject());

        return imageObject;
    }

    /**
     * Image XObject that also carries the alias name the form uses to list and invoke it.
     */
    private static class InsertImageImageObject extends ImageXObjectImpl {
        private final InsertImageGeneratorCore generator;
        final String aliasImageObjName;
        private NameObj aliasName;

        public InsertImageImageObject(InsertImageGeneratorCore generator, PdfStructure pdfStructure, PdImagePage pdImagePage, String objName) throws ImageProcessingException,
                IOException {
            super(generator.pdfStructure, pdImagePage);
            this.generator = generator;
            aliasImageObjName = getPdfStr().getNextUniqueName("/image");
            // The alias is the name passed in from createImageObject, which is what the form's
            // resources and Do operator use.
            aliasName = new NameObj(objName);
        }

        public NameObj getAliasName() {
            return aliasName;
        }
    }

    /**
     * Form XObject whose stream places the image; its dictionary and stream are both built during
     * construction from the generator's current state.
     */
    private static class InsertImageFormObject extends XObject {
        private final InsertImageGeneratorCore generator;
        private LengthObject lengthObject = null;
        StrSourceStreamObj streamObj = null;
        private float maxPageSizeLength = 0.0f;
        private float[] imageRotation = null;
        private float[] imageItemPosition = null;

        private static final int COORDINATES_X = 0;
        private static final int COORDINATES_Y = 1;

        public InsertImageFormObject(InsertImageGeneratorCore generator, PdfStructure pdStr, String formObjectName) throws RpdfException {
            super(pdStr, formObjectName);
            this.generator = generator;
            // The length is computed when asked, from streamObj's data length; streamObj is only
            // assigned later in this constructor, so the length must not be requested before
            // construction finishes.
            lengthObject = new LengthObject(pdStr, new ImageLengthCalculation() {
                @Override
                public long getImageLength() {
                    return streamObj.getStreamDataLength();
                }
            });
            float maxXLength = generator.docInfo.getPageSizeMaxXLength();
            float maxYLength = generator.docInfo.getPageSizeMaxYLength();

            // The larger page dimension across the gathered pages, e.g. a maximum width of 612 and
            // height of 792 gives 792 and a bbox of [0 0 792 792].
            if (maxXLength > maxYLength) {
                maxPageSizeLength = maxXLength;
            } else {
                maxPageSizeLength = maxYLength;
            }

            // The dictionary is built first; it refers to lengthObject, which already exists, and
            // to generator.imageFormObject, which must already be set.
            super.setDictionaryObj(createInsertImageFormObjectDictionary());
            streamObj = createInsertImageFormObjectStream();
            super.setStreamObj(streamObj);
        }

        public PdfObject getLengthObject() {
            return lengthObject;
        }

        private DictionaryObj createInsertImageFormObjectDictionary() {
            DictionaryObj insertImageFormObjectDict = new DictionaryObj();

            // /Length is an indirect reference so the value can be resolved from the stream after
            // it is built.
            insertImageFormObjectDict.addPair(new PairData(NameObj.LENGTH, generator.indirectObj.createIndirectObj(lengthObject)));
            insertImageFormObjectDict.addPair(new PairData(NameObj.TYPE, NameObj.XOBJECT));
            insertImageFormObjectDict.addPair(new PairData(NameObj.SUBTYPE, NameObj.FORM));

            ArrayObj matrix = new ArrayObj();

            matrix.add(REAL_OBJ_1);
            matrix.add(REAL_OBJ_0);
            matrix.add(REAL_OBJ_0);
            matrix.add(REAL_OBJ_1);
            matrix.add(REAL_OBJ_0);
            matrix.add(REAL_OBJ_0);
            insertImageFormObjectDict.addPair(new PairData(NameObj.MATRIX, matrix));


            ArrayObj bbox = new ArrayObj();
            bbox.add(REAL_OBJ_0);
            bbox.add(REAL_OBJ_0);
            bbox.add(new RealObj(maxPageSizeLength));
            bbox.add(new RealObj(maxPageSizeLength));
            insertImageFormObjectDict.addPair(new PairData(NameObj.BBOX, bbox));
            insertImageFormObjectDict.addPair(new PairData(NameObj.FORMTYPE, new IntegerObj(1)));

            // The form's own resources declare the /PDF and /ImageC procedure sets and map the
            // image alias to an indirect reference to the image XObject.
            ResourceDictionaryObj resourceDict = new ResourceDictionaryObj();

            ArrayObj procSet = new ArrayObj();
            procSet.add(NameObj.PDF);
            procSet.add(NameObj.IMAGE_C);

            resourceDict.addProcSet(procSet);
            insertImageFormObjectDict.addPair(new PairData(NameObj.RESOURCES, resourceDict));

            DictionaryObj xObjectDict = new DictionaryObj();

            xObjectDict.addPair(new PairData(generator.imageFormObject.getAliasName(), generator.indirectObj.createIndirectObj(generator.imageFormObject)));

            resourceDict.addPair(new PairData(NameObj.XOBJECT, xObjectDict));
            return insertImageFormObjectDict;
        }

        /**
         * The last cm in the stream applies to points first: the unit image square is sized to
         * width by height, scaled by 72 divided by the resolution, translated, then rotated; e.g.
         * a 2480 by 3508 image at 300 gives a 0.24 scale and 595.2 by 841.92 points.
         */
        private StrSourceStreamObj createInsertImageFormObjectStream() throws RpdfException {
            // Must run first, since the rotation and position arrays read below are filled here.
            setInsertImageInfo();
            String imageWidth = FixedPointFloat.toString(generator.imageFormObject.getWidth());
            String imageHeight = FixedPointFloat.toString(generator.imageFormObject.getHeight());
            float scaleX = 72.0f / generator.imageFormObject.getXResolution();
            float scaleY = 72.0f / generator.imageFormObject.getYResolution();

            String scaleXStr = FixedPointFloat.toString(scaleX);
            String scaleYStr = FixedPointFloat.toString(scaleY);

            StringBuffer buf = new StringBuffer();
            buf.append(STR_GSAVE).append(STR_LINE_FEED);
            // rotate
            buf.append(FixedPointFloat.toString(imageRotation[0])).append(STR_SPACE);
            buf.append(FixedPointFloat.toString(imageRotation[1])).append(STR_SPACE);
            buf.append(FixedPointFloat.toString(imageRotation[2])).append(STR_SPACE);
            buf.append(FixedPointFloat.toString(imageRotation[3])).append(STR_SPACE);
            buf.append(generator.realValue0).append(STR_SPACE);
            buf.append(generator.realValue0).append(STR_SPACE);
            buf.append(STR_CON_MATRIX).append(STR_LINE_FEED);
            // translation
            buf.append(generator.realValue1).append(STR_SPACE);
            buf.append(generator.realValue0).append(STR_SPACE);
            buf.append(generator.realValue0).append(STR_SPACE);
            buf.append(generator.realValue1).append(STR_SPACE);
            buf.append(FixedPointFloat.toString(imageItemPosition[COORDINATES_X])).append(STR_SPACE);
            buf.append(FixedPointFloat.toString(imageItemPosition[COORDINATES_Y])).append(STR_SPACE);
            buf.append(STR_CON_MATRIX).append(STR_LINE_FEED);
            // identity matrix
            buf.append(generator.realValue1).append(STR_SPACE);
            buf.append(generator.realValue0).append(STR_SPACE);
            buf.append(generator.realValue0).append(STR_SPACE);
            buf.append(generator.realValue1).append(STR_SPACE);
            buf.append(generator.realValue0).append(STR_SPACE);
            buf.append(generator.realValue0).append(STR_SPACE);
            buf.append(STR_CON_MATRIX).append(STR_LINE_FEED);

            // scale
            buf.append(scaleXStr).append(STR_SPACE);
            buf.append(generator.realValue0).append(STR_SPACE);
            buf.append(generator.realValue0).append(STR_SPACE);
            buf.append(scaleYStr).append(STR_SPACE);
            buf.append(generator.realValue0).append(STR_SPACE);
            buf.append(generator.realValue0).append(STR_SPACE);
            buf.append(STR_CON_MATRIX).append(STR_LINE_FEED);
            // image size
            buf.append(imageWidth).append(STR_SPACE);
            buf.append(generator.realValue0).append(STR_SPACE);
            buf.append(generator.realValue0).append(STR_SPACE);
            buf.append(imageHeight).append(STR_SPACE);
            buf.append(generator.realValue0).append(STR_SPACE);
            buf.append(generator.realValue0).append(STR_SPACE);
            buf.append(STR_CON_MATRIX).append(STR_LINE_FEED);

            // Invoke image object
            buf.append(generator.imageFormObject.getAliasName()).append(STR_SPACE);
            buf.append(STR_INVOKE_XOBJ).append(STR_LINE_FEED);

            buf.append(STR_GRESTORE);
            // set insert image form object stream
            if (getPdfStr().getEncryptor() == null) {
                streamObj = new StrSourceStreamObj(buf.toString());
            } else {
                streamObj = new StrSourceStreamObj(buf.toString(), this, getPdfStr().getEncryptor());
            }
            return streamObj;
        }

        private void setInsertImageInfo() throws RpdfException {
            imageRotation = getRotationArray();
            imageItemPosition = getPositionArray();
        }

        /**
         * Returns cos, sin, -sin, cos of the item rotation in degrees, the first four entries of a
         * rotation cm; 90 gives roughly 0, 1, -1, 0.
         */
        private float[] getRotationArray() {
            int itemImageRotation = generator.insertImage.getImage().getItemRotation().get();
            float[] imageRotation = new float[4];
            float rotationXCos = (float) Math.cos(Math.toRadians(itemImageRotation));
            float rotationYSin = (float) Math.sin(Math.toRadians(itemImageRotation));

            imageRotation[0] = rotationXCos;
            imageRotation[1] = rotationYSin;
            imageRotation[2] = -1.0f * rotationYSin; // -sin(radians)
            imageRotation[3] = rotationXCos;
            return imageRotation;
        }

        /**
         * Turns the item position by the negated rotation, so that after the stream's later
         * rotation the image origin ends at the requested spot; e.g. 90 and (100,200) give
         * (200,-100), which rotates back to (100,200).
         */
        private float[] getPositionArray() {
            float[] imageItemPosition = new float[2];// 0:x, 1:y
            float itemPositionX = generator.insertImage.getItemPosition().getX();
            float itemPositionY = generator.insertImage.getItemPosition().getY();
            int imageRotation = generator.insertImage.getImage().getItemRotation().get();
            float rotationXCos = (float) Math.cos(Math.toRadians(imageRotation * -1));
            float rotationYSin = (float) Math.sin(Math.toRadians(imageRotation * -1));

            imageItemPosition[0] = itemPositionX * rotationXCos - itemPositionY * rotationYSin;
            imageItemPosition[1] = itemPositionX * rotationYSin + itemPositionY * rotationXCos;
            return imageItemPosition;
        }
    }

    /**
     * Cache entry pairing a negated page rotation and a media box with the content stream built
     * for them.
     */
    private class ImageContentsInfo {
        private long rotate = 0;
        private float[] mediaBox = null;

        private ContentsObject contents = null;

        /**
         * @param rotate
         * @param mediaBox
         * @param contents
         */
        public ImageContentsInfo(long rotate, float[] mediaBox, ContentsObject contents) {
            super();
            this.rotate = rotate;
            this.mediaBox = mediaBox;
            this.contents = contents;
        }

        /**
         * @return the rotate
         */
        public long getRotate() {
            return rotate;
        }

        /**
         * @return the mediaBox
         */
        public float[] getMediaBox() {
            return mediaBox;
        }

        /**
         * @return the contents
         */
        public ContentsObject getContentsObject() {
            return contents;
        }


    }
}
