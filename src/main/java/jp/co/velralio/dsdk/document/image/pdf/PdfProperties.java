/*
 * Turns image-file properties into the values of a PDF image dictionary: BitsPerComponent,
 * ColorSpace, Decode, DecodeParms and Filter. The ImageFile constructor copies bits per sample,
 * maps samples per pixel to a colour space, and derives the other three from the compression and
 * palette. Unsupported combinations throw NotSupportedImageFileException. The (columns, rows)
 * constructor builds a fixed 1-bit grey CCITT setting without an ImageFile. Decode, DecodeParms
 * and Filter are null when a compression needs no value for them.
 */
package jp.co.velralio.dsdk.document.image.pdf;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;

/**
 * PDFイメージ・プロパティを表すクラスです。
 * 
 */
public class PdfProperties {

    private static final int BITS_PER_COMPONENT_1 = 1;
    private static final int BITS_PER_COMPONENT_8 = 8;
    
    private static final String COLOR_SPACE_DEVICE_GRAY = "/DeviceGray";
    private static final String COLOR_SPACE_DEVICE_RGB = "/DeviceRGB";

    private static final String DECODE_NONE = null;
    /**
     * In PDF, [1.0 0.0] reverses the default mapping so that sample 0 is drawn as 1.0, white in
     * DeviceGray; [0.0 1.0] is the default, where 0 is black.
     */
    private static final String DECODE_WHITE_0 = "[1.0 0.0]";
    private static final String DECODE_BLACK_0 = "[0.0 1.0]";
    
    private static final String DECODE_PARMS_NONE = null;
    /**
     * In CCITTFaxDecode, K selects the coding: negative for pure two-dimensional (MMR), 0 for
     * one-dimensional (MH) and positive for mixed (MR). Each K string ends in a space so that
     * /Columns can follow directly.
     */
    private static final String DECODE_PARMS_K_MINUS_1 = "/K -1 ";
    private static final String DECODE_PARMS_K_PLUS_1 = "/K 1 ";
    private static final String DECODE_PARMS_K_ZERO = "/K 0 ";
    private static final String DECODE_PARMS_COLUMNS_STRING = "/Columns ";
    /**
     * The leading space separates /Rows from the column number.
     */
    private static final String DECODE_PARMS_ROWS_STRING = " /Rows ";
    private static final String DECODE_PARMS_STARTTAG = "<<";
    private static final String DECODE_PARMS_ENDTAG = ">>";

    private static final String FILTER_NONE = null;
    private static final String FILTER_CCITT_FAX_DECODE = "/CCITTFaxDecode";
    private static final String FILTER_DCT_DECODE = "/DCTDecode";
    

    private int bitsPerComponent;
    private String colorSpace;
    private String decode;
    private String decodeParms;
    private String filter;

    /**
     * ImageFileオブジェクトよりPdfPropertiesインスタンスを生成します。
     * 
     * @param imgFile Imageファイルデータ
     * @throws ImageProcessingException PDFイメージプロパティで設定した値が範囲外となった場合
     */
    PdfProperties(ImageFile imgFile) throws ImageProcessingException {

        if (imgFile == null) {

            throw new IllegalArgumentException("Argument 'imgFile' is null.");
        }

        // The compression and palette are passed to equals calls, so both must be non-null here;
        // JpegImageFile sets them to JPEG and NONE.
        setBitsPerComponent(imgFile.getBitsPerSample());
        setColorSpace(imgFile.getSamplePerPixel());
        setDecode(imgFile.getCompression(), imgFile.getPalletInfo());
        setFilter(imgFile.getCompression());
        setDecodeParms(imgFile.getCompression(), imgFile.getWidth(), imgFile.getHeight());
    }

    /**
     * 指定されたカラム数と行数でMMR用のプロパティ情報をセットします。
     * 
     * @param columns カラム数
     * @param rows 行数
     */
    PdfProperties(int columns, int rows) {

        // Both counts must be at least 1. For example, columns 1728 and rows 2200 give <</K -1
        // /Columns 1728 /Rows 2200>>.
        if ((columns < 1) || (rows < 1)) {

            throw new IllegalArgumentException("Repeat num is negative.");
        }

        this.bitsPerComponent = BITS_PER_COMPONENT_1;
        this.colorSpace = COLOR_SPACE_DEVICE_GRAY;
        this.decode = DECODE_NONE;

        StringBuffer buf = new StringBuffer();
        buf.append(DECODE_PARMS_STARTTAG);
        buf.append(DECODE_PARMS_K_MINUS_1);
        buf.append(DECODE_PARMS_COLUMNS_STRING);
        buf.append(columns);
        buf.append(DECODE_PARMS_ROWS_STRING);
        buf.append(rows);
        buf.append(DECODE_PARMS_ENDTAG);
        this.decodeParms = buf.toString();

        this.filter = FILTER_CCITT_FAX_DECODE;
    }
    
    /**
     * 1ピクセル当たりのbit数を返します。
     * 
     * @return 1ピクセル当たりのbit数
     */
    public int getBitsPerComponent() {
        return this.bitsPerComponent;
    }

    /**
     * カラー・スペースを返します。
     * 
     * @return カラー・スペース
     */
    public String getColorSpace() {
        return this.colorSpace;
    }

    /**
     * デコードを返します。
     * 
     * @return デコード
     */
    public String getDecode() {
        return this.decode;
    }

    /**
     * デコードパラメータを返します。
     * 
     * @return デコードパラメータ
     */
    public String getDecodeParms() {
        return this.decodeParms;
    }

    /**
     * フィルタ-を返します。
     * 
     * @return フィルター
     */
    public String getFilter() {
        return this.filter;
    }

    /**
     * 1ピクセルのビット数を設定します。
     */
    private void setBitsPerComponent(int bitsPerSample) {

        // Copied unchanged with no range check, so a JPEG's 8 becomes 8.
        this.bitsPerComponent = bitsPerSample;
    }

    /**
     * カラー・スペースを設定します。
     * 
     * @throws NotSupportedImageFileException PDF変換がサポートされていない点がある場合
     */
    private void setColorSpace(int samplePerPixel) throws NotSupportedImageFileException {

        // 1 maps to /DeviceGray and 3 to /DeviceRGB; any other count, such as 4, throws.
        switch (samplePerPixel) {

            case 1:
                this.colorSpace = COLOR_SPACE_DEVICE_GRAY;
                break;
            case 3:
                this.colorSpace = COLOR_SPACE_DEVICE_RGB;
                break;
            default:
                throw new NotSupportedImageFileException("The SamplesPerPixel " + samplePerPixel + " is not supported.");
        }
    }

    /**
     * デコードを設定します。
     * 
     * @throws NotSupportedImageFileException サポートされていないPDFイメージファイルの場合
     */
    private void setDecode(Compression compression, PalletInfo palletInfo) throws NotSupportedImageFileException {

        // Only RAW needs a Decode array, and then the palette must be WHITE_0 or BLACK_0, so RAW
        // with NONE throws. Compressed formats take the else branch without examining the palette.
        if (compression.equals(Compression.RAW)) {

            if (palletInfo.equals(PalletInfo.WHITE_0)) {
                this.decode = DECODE_WHITE_0;
            }
            else if (palletInfo.equals(PalletInfo.BLACK_0)) {
                this.decode = DECODE_BLACK_0;
            }
            else {
                throw new NotSupportedImageFileException("The PalletInfo " + palletInfo.toString() + " is not supported.");
            }
        }
        else {
            this.decode = DECODE_NONE;
        }
    }

    /**
     * デコードパラメータを設定します。
     * 
     * @throws NotSupportedImageFileException サポートされていないPDFイメージファイルの場合
     */
    private void setDecodeParms(Compression compression, long width, long height) throws NotSupportedImageFileException {

        // RAW gets Columns and Rows without K; for example width 1728 and height 2200 give
        // <</Columns 1728 /Rows 2200>>. MH, MR and MMR add K 0, 1 and -1 in the same layout, and
        // JPEG gets none.
        if (compression.equals(Compression.RAW)) {

            StringBuffer buf = new StringBuffer();
            buf.append(DECODE_PARMS_STARTTAG);
            buf.append(DECODE_PARMS_COLUMNS_STRING);
            buf.append(width);
            buf.append(DECODE_PARMS_ROWS_STRING);
            buf.append(height);
            buf.append(DECODE_PARMS_ENDTAG);
            this.decodeParms = buf.toString();
        }
        else if (compression.equals(Compression.MH)) {

            StringBuffer buf = new StringBuffer();
            buf.append(DECODE_PARMS_STARTTAG);
            buf.append(DECODE_PARMS_K_ZERO);
            buf.append(DECODE_PARMS_COLUMNS_STRING);
            buf.append(width);
            buf.append(DECODE_PARMS_ROWS_STRING);
            buf.append(height);
            buf.append(DECODE_PARMS_ENDTAG);
            this.decodeParms = buf.toString();
        }
        else if (compression.equals(Compression.MR)) {

            StringBuffer buf = new StringBuffer();
            buf.append(DECODE_PARMS_STARTTAG);
            buf.append(DECODE_PARMS_K_PLUS_1);
            buf.append(DECODE_PARMS_COLUMNS_STRING);
            buf.append(width);
            buf.append(DECODE_PARMS_ROWS_STRING);
            buf.append(height);
            buf.append(DECODE_PARMS_ENDTAG);
            this.decodeParms = buf.toString();
        }
        else if (compression.equals(Compression.MMR)) {

            StringBuffer buf = new StringBuffer();
            buf.append(DECODE_PARMS_STARTTAG);
            buf.append(DECODE_PARMS_K_MINUS_1);
            buf.append(DECODE_PARMS_COLUMNS_STRING);
            buf.append(width);
            buf.append(DECODE_PARMS_ROWS_STRING);
            buf.append(height);
            buf.append(DECODE_PARMS_ENDTAG);
            this.decodeParms = buf.toString();
        }
        else if (compression.equals(Compression.JPEG)) {
            this.decodeParms = DECODE_PARMS_NONE;
        }
        else {
            throw new NotSupportedImageFileException("The Compression " + compression.toString() + " is not supported.");
        }
    }

    /**
     * フィルターを設定します。
     * 
     * @throws NotSupportedImageFileException サポートされていないPDFイメージファイルの場合
     */
    private void setFilter(Compression compression) throws NotSupportedImageFileException {

        // Equality here is identity, since Compression keeps one instance per kind and does not
        // override equals.
        if (compression.equals(Compression.RAW)) {
            this.filter = FILTER_NONE;
        }
        else if ((compression.equals(Compression.MH) || compression.equals(Compression.MR) || compression.equals(Compression.MMR))) {
            this.filter = FILTER_CCITT_FAX_DECODE;
        }
        else if (compression.equals(Compression.JPEG)) {
            this.filter = FILTER_DCT_DECODE;

        }
        else {
            throw new NotSupportedImageFileException("The Compression " + compression.toString() + " is not supported.");
        }
    }
}
