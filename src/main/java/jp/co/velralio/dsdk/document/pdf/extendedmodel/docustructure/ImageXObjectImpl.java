/*
 * Builds a PDF image XObject from the image file of a PdImagePage. The constructor loads the file
 * into a PdfImage and wraps it in a stream object, using an encrypting one when the structure has
 * an Encryptor. It then fills a dictionary with the type, subtype, size, bit depth and color
 * space, plus the filter and decode entries when the image has them. The /Length value comes from
 * a separate LengthObject that asks the stream for its data length only when it is evaluated. The
 * getters expose the loaded image's size and resolution, the length object and the source page.
 */
package jp.co.velralio.dsdk.document.pdf.extendedmodel.docustructure;

import java.io.IOException;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.image.pdf.PdfImage;
import jp.co.velralio.dsdk.document.pdf.PdImagePage;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.PdfImageSourceStreamObj;
import jp.co.velralio.dsdk.document.pdf.extendedmodel.basicobject.StringObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.DictionaryObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IndirectObjFactory;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.IntegerObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.NameObj;
import jp.co.velralio.dsdk.document.pdf.model.basicobject.PairData;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.LengthObject;
import jp.co.velralio.dsdk.document.pdf.model.docustructure.PdfObject;
import jp.co.velralio.dsdk.document.pdf.model.filestructure.PdfStructure;
import jp.co.velralio.dsdk.document.pdf.security.Encryptor;
import jp.co.velralio.dsdk.document.pdf.util.ImageLengthCalculation;

/**
 * The Class ImageXObjectImpl.
 * 
 */
public class ImageXObjectImpl extends PdfObject {

    /** The image. */
    private PdImagePage image;

    /**
     * Loaded from the page's file path in the constructor, and read by every size and resolution
     * getter below.
     */
    private PdfImage pdfImg = null;

    /**
     * Holds this stream's /Length as an object of its own: the dictionary keeps only an indirect
     * reference to it, and getLengthObject exposes it.
     */
    private LengthObject lengthObject = null;

    /**
     * PdImagePageの画像ファイルから,
     * Image XObjectの辞書とストリームを作成して保持する
     *
     * @param structure            PdfStructure
     * @param image 				PdImagePage Object
     * @throws ImageProcessingException
     * @throws IOException
     */
    public ImageXObjectImpl(final PdfStructure structure, final PdImagePage image)
        throws ImageProcessingException, IOException {
        super(structure);

        // Rejects null before any field is set, because the image's file path is read right after.
        if (image == null) {
            throw new NullPointerException();
        }

        // 引数保持
        this.image = image;

        // ImageProcessingException or IOException from loading the file propagate out of the
        // constructor, and no dictionary or stream is set.
        pdfImg = new PdfImage(image.getImage().getFilePath());

        // ストリームデータ
        PdfImageSourceStreamObj pdfImageSourceStreamObj;
        Encryptor encryptor = structure.getEncryptor();
        // Passing this object along with the encryptor ties the encrypted stream to this PDF
        // object; without an encryptor the plain source stream is used.
        if (encryptor == null) {
            pdfImageSourceStreamObj = new PdfImageSourceStreamObj(pdfImg);
        } else {
            pdfImageSourceStreamObj = new PdfImageSourceStreamObj(pdfImg, this, encryptor);
        }

        // 辞書作成
        DictionaryObj dictionaryObj = new DictionaryObj();

        // タイプ
        dictionaryObj.addPair(new PairData(NameObj.TYPE, NameObj.XOBJECT));

        // サブタイプ
        dictionaryObj.addPair(new PairData(NameObj.SUBTYPE, NameObj.IMAGE));

        // Width
        dictionaryObj.addPair(new PairData(NameObj.WIDTH, new IntegerObj(pdfImg.getWidth())));

        // Height
        dictionaryObj.addPair(new PairData(NameObj.HEIGHT, new IntegerObj(pdfImg.getHeight())));

        // BitsPerComponent
        dictionaryObj.addPair(new PairData(NameObj.BITSPERCOMPONENT, new IntegerObj(
                pdfImg.getProperties().getBitsPerComponent())));

        // Length
        ImageLengthCalculation imageLengthCalc = new ImageLengthCalculation() {
            // Evaluated through the LengthObject, so the length is the stream's data length at the
            // time it is asked for, not a value fixed during construction.
            public long getImageLength() {
                return pdfImageSourceStreamObj.getStreamDataLength();
            }
        };

        // Bound to the same structure, so the length becomes its own object in that structure.
        lengthObject = new LengthObject(structure, imageLengthCalc);

        IndirectObjFactory indirectObjFactory = structure.getIndirectObjFactory();
        // The /Length entry refers to the length object indirectly instead of holding a number
        // directly.
        dictionaryObj.addPair(new PairData(NameObj.LENGTH, indirectObjFactory.createIndirectObj(lengthObject)));

        // Filter
        String filter = pdfImg.getProperties().getFilter();

        // Filter, DecodeParms and Decode are optional. Each entry is added only when the image
        // properties give a non-null string, while ColorSpace is always written.
        if (filter != null) {
            dictionaryObj.addPair(new PairData(NameObj.FILTER, new StringObj(filter)));
        }

        // ColorSpace
        dictionaryObj.addPair(new PairData(NameObj.COLORSPACE, new StringObj(pdfImg.getProperties().getColorSpace())));

        // DecodeParms
        String decodeParms = pdfImg.getProperties().getDecodeParms();

        if (decodeParms != null) {
            dictionaryObj.addPair(new PairData(NameObj.DECODEPARMS, new StringObj(decodeParms)));
        }

        // Decode
        String decode = pdfImg.getProperties().getDecode();
        if (decode != null) {
            dictionaryObj.addPair(new PairData(NameObj.DECODE, new StringObj(decode)));
        }

        // 辞書のセット
        super.setDictionaryObj(dictionaryObj);

        // ストリームオブジェクトのセット
        super.setStreamObj(pdfImageSourceStreamObj);
    }

    /**
     * PdImagePageの画像の幅を返す.
     * @return 画像の幅
     */
    public final int getWidth() {
        // Returns the same value written to the /Width entry; the value written to /Height is
        // likewise returned by getHeight.
        return pdfImg.getWidth();
    }

    /**
     * PdImagePageの画像の高さを返す.
     * @return 画像の高さ
     */
    public final int getHeight() {
        return pdfImg.getHeight();
    }

    /**
     * PdImagePageの画像のX方向の解像度を返す.
     * @return 画像のX方向の解像度
     */
    public final int getXResolution() {
        // Resolution is not written into the dictionary; these getters are the only way it leaves
        // this object.
        return pdfImg.getResolutionX();
    }

    /**
     * PdImagePageの画像のY方向の解像度を返す.
     * @return 画像のY方向の解像度
     */
    public final int getYResolution() {
        return pdfImg.getResolutionY();
    }

    /**
     * Returns the length object created in the constructor, which is set whenever construction has
     * finished.
     */
    public PdfObject getLengthObject() {
        return this.lengthObject;
    }

    /**
     * Returns the page passed to the constructor, never null.
     */
    public PdImagePage getImagePage() {
        return image;
    }
}
