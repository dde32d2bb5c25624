package jp.co.velralio.dsdk.document.image.pdf;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * This class manages TIFF file properties abstractedly.
 *
 */
final class TiffImageFile implements ImageFile, TiffImageConstants {

    /**
     * FillOrder of init value.
     */
    private static final short INITIAL_FILL_ORDER = -1;
    private static final long INITIAL_STRIP_OFFSET = -1;

    private File file;
    private long length;
    private long width;
    private long height;
    private int bitsPerSample;
    private int resolutionX;
    private int resolutionY;
    private Compression compression = Compression.RAW;
    private PalletInfo palletInfo;
    private int fillOrder;
    private long stripOffset;
    private int samplePerPixel;

    private int byteOrder;
    private long firstIFDOffset;


    /**
     * TIFF IFD class.<br>
     */
    private final class TiffIFD {
        // IFD field
        private long imageWidth;
        private long imageLength;
        private long bitsPerSample;
        private int compression;
        private int photometricInterpretation;
        private long bitmapStripOffset;
        private long stripByteCounts;
        private long xResolutionOffset;
        private long yResolutionOffset;
        private long xResolution;
        private long yResolution;
        private long nextIFDOffset;
        private int fillOrder;
        private int t4Options;
        private int samplesPerPixel;

        //Byte order type valid or invalid
        private int byteOrder;

        // IFD field default value setting
        private static final int DEFAULT_IMAGE_WIDTH = -1;
        private static final int DEFAULT_IMAGE_LENGTH = -1;
        private static final int DEFAULT_BITS_PER_SAMPLE = -1;
        /**
         * Default values are used when a tag is absent: Compression 1 (raw), FillOrder 1,
         * T4Options 0 and one sample per pixel. The -1 defaults mark required tags as missing.
         */
        private static final int DEFAULT_COMPRESSION = 1;
        private static final int DEFAULT_PHOTOMETRIC_INTERPRETATION = -1;

        private static final int DEFAULT_BITMAP_STRIP_OFFSET = -1;
        private static final int DEFAULT_STRIP_BYTE_COUNTS = -1;
        private static final int DEFAULT_XRESOLUTION_OFFSET = -1;
        private static final int DEFAULT_YRESOLUTION_OFFSET = -1;
        private static final int DEFAULT_XRESOLUTION = -1;
        private static final int DEFAULT_YRESOLUTION = -1;

        private static final int DEFAULT_FILLORDER = 1;
        private static final int DEFAULT_T4OPTIONS = 0;
        private static final int DEFAULT_SAMPLES_PER_PIXEL = 1;


        /**
         * Constructor.<br>
         *
         * @param byteOrder  byte order type
         */
        private TiffIFD(int byteOrder) {
            this.byteOrder = byteOrder;
            initializeField();
        }

        /**
         * check the value of "Compression" field.<br>
         *
         * @throws NotSupportedImageFileException
         * @throws InvalidImageFileException
         */
        private void checkCompression() throws NotSupportedImageFileException, InvalidImageFileException {
            switch(compression) {
            case COMP_RAW:
            case COMP_GROUP3_FAX:
            case COMP_GROUP4_FAX:
                break;
            default:
                // A known compression outside RAW/G3/G4 is reported as unsupported; an unknown
                // code is reported as invalid.
                if(checkNotSupportedCompression()) {
                    throw new NotSupportedImageFileException("The Compression " + compression + " is not supported.");
                } else {
                    throw new InvalidImageFileException("The Compression " + compression + " is invalid value.");
                }
            }
        }

        /**
         * check the value of "FillOrder" field.<br>
         *
         * @throws InvalidImageFileException
         */
        private void checkFillOrder() throws InvalidImageFileException {
            switch(fillOrder) {
            case FILL_ORDER_NORMAL:
            case FILL_ORDER_REVERSE:
                break;
            default:
                throw new InvalidImageFileException("The FillOrder " + fillOrder + " is invalid value.");
            }
        }

        /**
         * check the value of "ImageLength" field.<br>
         *
         * @throws InvalidImageFileException
         */
        private void checkImageLength() throws InvalidImageFileException {
            if (imageLength < 0) {
                throw new InvalidImageFileException("The ImageLength " + imageLength + " is invalid value.");
            }
        }

        /**
         * check the value of "ImageWidth" field.<br>
         *
         * @throws InvalidImageFileException
         */
        private void checkImageWidth() throws InvalidImageFileException {
            if (imageWidth < 0) {
                throw new InvalidImageFileException("The ImageWidth " + imageWidth + " is invalid value.");
            }
        }

        /**
         * Check the compression that is valid value and not supported.<br>
         *
         * @return true: Valid value and not supported<br>
         *         false: otherwise
         */
        private boolean checkNotSupportedCompression() {
            if (compression == COMP_CCITT_1D ||
                    compression == COMP_JPEG_6 ||
                    compression == COMP_JPEG_7 ||
                    compression == COMP_LZW ||
                    compression == COMP_PACKBITS) {
                return true;
            }
            return false;
        }

        /**
         * Check the PhotometricInterpretation that is valid value and not supported.<br>
         *
         * @return true: Valid value and not supported<br>
         *         false: otherwise
         */
        private boolean checkNotSupportedPhotometricInterpretation() {
            if (photometricInterpretation == PHOTO_CIELAB ||
                    photometricInterpretation == PHOTO_CMYK ||
                    photometricInterpretation == PHOTO_MASK ||
                    photometricInterpretation == PHOTO_RGB ||
                    photometricInterpretation == PHOTO_RGB_PALLETE ||
                    photometricInterpretation == PHOTO_YCBCR) {
                return true;
            }
            return false;
        }

        /**
         * check the value of "PhotometricInterpretation" field.<br>
         *
         * @throws NotSupportedImageFileException
         * @throws InvalidImageFileException
         */
        private void checkPhotometricInterpretation() throws NotSupportedImageFileException, InvalidImageFileException {
            switch(photometricInterpretation) {
            case PHOTO_WHITE_0:
            case PHOTO_BLACK_0:
                break;
            default:
                // Known but non-bilevel photometric types are unsupported; anything else is
                // invalid.
                if (checkNotSupportedPhotometricInterpretation()) {
                    throw new NotSupportedImageFileException(
                            "The PhotometricInterpretaion " + photometricInterpretation + " is not supported.");
                } else {
                    throw new InvalidImageFileException(
                            "The PhotometricInterpretation " + photometricInterpretation + " is invalid value.");
                }
            }
        }

        /**
         * check the value of "SamplesPerPixel" field.<br>
         *
         * @throws NotSupportedImageFileException
         * @throws InvalidImageFileException
         */
        private void checkSamplesPerPixel() throws NotSupportedImageFileException, InvalidImageFileException {
            if (samplesPerPixel == SAMPLES_PER_PIXEL_1) {
                return;
            } else if (samplesPerPixel == SAMPLES_PER_PIXEL_3) {
                // Three samples is a recognised layout but not handled; other counts are invalid.
                throw new NotSupportedImageFileException("Multi-sample is not supported.");
            } else {
                throw new InvalidImageFileException("The SamplesPerPixel " + samplesPerPixel + "is invalid value.");
            }
        }

        /**
         * check the value of "T4Options" field.<br>
         *
         * @throws InvalidImageFileException
         */
        private void checkT4Opstions() throws InvalidImageFileException {
            if (t4Options == T4OPTIONS_0 || t4Options == T4OPTIONS_1) {
                return;
            }
            throw new InvalidImageFileException("The T4Options " + t4Options + " is invalid value.");
        }

        /**
         * convert the byte array value executing byte order convert and bit operation.<br>
         *
         * @param type : the data type of the field
         * @param byteValue[] : the value of data field
         * @return value that is converted
         */
        private long convertDataField(int type, byte byteValue[]) {
            switch (type) {
            case BYTE_DATA:
            case SBYTE_DATA:
                return convertLongValue(byteValue, ONE_BYTE_ARRAY_COUNT);
            case SHORT_DATA:
            case SSHORT_DATA:
                return convertLongValue(byteValue, TWO_BYTE_ARRAY_COUNT);
            case SLONG_DATA:
            case LONG_DATA:
            case RATIONAL:
                // RATIONAL takes only its first 4 bytes here: the value field holds an offset to
                // the two LONGs, not the fraction.
                return convertLongValue(byteValue, FOUR_BYTE_ARRAY_COUNT);
            default:
                // Any other type (ASCII, FLOAT, DOUBLE, ...) yields 0, and the setEntries checks
                // then judge that 0.
                return 0;
            }

        }

        /**
         * convert the byte array to long type value executing byte order convert and bit operation.<br>
         *
         * @param byteValue[] : the value of data field
         * @param length : the byte length of a value of data field
         * @return value that is converted
         */
        private long convertLongValue(byte[] byteValue, int length) {
            if (byteOrder == 0) {
                return 0;
            }
            //byte to long
            long convertValue = 0;
            long bv1 = 0;
            long bv2 = 0;
            long bv3 = 0;
            long bv4 = 0;

            switch(length) {
            case ONE_BYTE_ARRAY_COUNT:
                // Masking with 0xff keeps the byte unsigned, so 0xC8 reads as 200, not -56.
                convertValue = (byteValue[INDEX_0] & HEX_0XFF);
                break;

            case TWO_BYTE_ARRAY_COUNT:
                //convert to an absolute value to bit operation
                bv1 = (byteValue[INDEX_0] & HEX_0XFF);
                bv2 = (byteValue[INDEX_1] & HEX_0XFF);
                //convert value only for byte order
                if (byteOrder == BYTE_ORDER_MM) {
                    // Big endian: 01 2C gives 0x012C = 300. Little endian below: 2C 01 also gives
                    // 300.
                    convertValue = (bv1 << 8 | bv2);
                } else {
                    convertValue = (bv2 << 8 | bv1);
                }
                break;

            case FOUR_BYTE_ARRAY_COUNT:
                //convert to an absolute value to bit operation
                bv1 = (byteValue[INDEX_0] & HEX_0XFF);
                bv2 = (byteValue[INDEX_1] & HEX_0XFF);
                bv3 = (byteValue[INDEX_2] & HEX_0XFF);
                bv4 = (byteValue[INDEX_3] & HEX_0XFF);
                //convert value only for byte order
                if (byteOrder == BYTE_ORDER_MM) {
                    // Big endian ("MM"): the first byte is most significant, e.g. 00 00 01 2C
                    // gives 300.
                    convertValue = (bv1 << 24 | bv2 << 16 | bv3 << 8 | bv4);
                } else {
                    // Little endian ("II"): the last byte is most significant, e.g. 2C 01 00 00
                    // gives 300.
                    convertValue = (bv4 << 24 | bv3 << 16 | bv2 << 8 | bv1);
                }
                break;
            default:
            }

            return convertValue;
        }
        /**
         * @return bitmapStripOffset
         */
        public long getBitmapStripOffset() {
            return bitmapStripOffset;
        }

        /**
         * @return bitsPerSample
         */
        public long getBitsPerSample() {
            return bitsPerSample;
        }

        /**
         * @return compression
         */
        public int getCompression() {
            return compression;
        }

        /**
         * @return fillOrder
         */
        public int getFillOrder() {
            return fillOrder;
        }

        /**
         * @return imageLength
         */
        public long getImageLength() {
            return imageLength;
        }

        /**
         * @return imageWidth
         */
        public long getImageWidth() {
            return imageWidth;
        }

        /**
         * @return nextIFDOffset
         */
        public long getNextIFDOffset() {
            return nextIFDOffset;
        }

        /**
         * @return photometricInterpretation
         */
        public int getPhotometricInterpretation() {
            return photometricInterpretation;
        }

        /**
         * @return samplesPerPixel
         */
        public int getSamplesPerPixel() {
            return samplesPerPixel;
        }

        /**
         * @return stripByteCounts
         */
        public long getStripByteCounts() {
            return stripByteCounts;
        }

        /**
         * @return t4Options
         */
        public int getT4Options() {
            return t4Options;
        }

        /**
         * @return xResolution
         */
        public long getXResolution() {
            return xResolution;
        }

        /**
         * @return xResolutionOffset
         */
        public long getXResolutionOffset() {
            return xResolutionOffset;
        }

        /**
         * @return yResolution
         */
        public long getYResolution() {
            return yResolution;
        }

        /**
         * @return yResolutionOffset
         */
        public long getYResolutionOffset() {
            return yResolutionOffset;
        }

        /**
         * Initialize field.<br>
         */
        private void initializeField() {
            imageWidth = DEFAULT_IMAGE_WIDTH;
            imageLength = DEFAULT_IMAGE_LENGTH;
            bitsPerSample = DEFAULT_BITS_PER_SAMPLE;
            compression = DEFAULT_COMPRESSION;
            photometricInterpretation = DEFAULT_PHOTOMETRIC_INTERPRETATION;

            bitmapStripOffset = DEFAULT_BITMAP_STRIP_OFFSET;
            stripByteCounts = DEFAULT_STRIP_BYTE_COUNTS;
            xResolutionOffset = DEFAULT_XRESOLUTION_OFFSET;
            yResolutionOffset = DEFAULT_YRESOLUTION_OFFSET;
            xResolution = DEFAULT_XRESOLUTION;
            yResolution = DEFAULT_YRESOLUTION;

            fillOrder = DEFAULT_FILLORDER;
            t4Options = DEFAULT_T4OPTIONS;
            samplesPerPixel = DEFAULT_SAMPLES_PER_PIXEL;
        }


        /**
         * Sets "nextIFDOffset" field.<br>
         *
         * @param nextIFDOffset
         */
        public void setNextIFDOffset(long nextIFDOffset) {
            this.nextIFDOffset = nextIFDOffset;
        }

        /**
         * @param xResolution set xResolution
         */
        public void setXResolution(long xResolution) {
            this.xResolution = xResolution;
        }

        /**
         * @param yResolution set yResolution
         */
        public void setYResolution(long yResolution) {
            this.yResolution = yResolution;
        }

        /**
         * Associates read data to the field structure.<br>
         *
         * @param tag
         * @param type
         * @param count
         * @param valueOffset
         * @throws InvalidImageFileException
         * @throws NotSupportedImageFileException
         */
        public void setEntries(int tag, int type, long count, byte valueOffset[])
                throws InvalidImageFileException, NotSupportedImageFileException {
            switch (tag) {
            case IMAGE_WIDTH_TAG:
                imageWidth = convertDataField(type, valueOffset);
                checkImageWidth();
                break;

            case IMAGE_LENGTH_TAG:
                imageLength = convertDataField(type, valueOffset);
                checkImageLength();
                break;

            case BITS_PER_SAMPLE_TAG:
                // Only one sample of 1 bit (bilevel) is accepted. A count above 1 means several
                // samples; a count of 0 is malformed.
                if (count == 1) {
                    bitsPerSample = convertDataField(type, valueOffset);
                    if (bitsPerSample != 1) {
                        throw new NotSupportedImageFileException("The BitsPerSample " + bitsPerSample + " is not supported.");
                    }
                } else if (count > 0) {
                    throw new NotSupportedImageFileException("Multi-level is not supported.");
                } else {
                    throw new InvalidImageFileException("The SamplesPerPixel " + count + " is invalid value.");
                }
                break;

            case COMPRESSION_TAG:
                compression = (int) convertDataField(type, valueOffset);
                checkCompression();
                break;

            case PHOTOMETRIC_INTERPRETATION_TAG:
                photometricInterpretation = (int) convertDataField(type, valueOffset);
                checkPhotometricInterpretation();
                break;

            case FILL_ORDER_TAG:
                fillOrder = (int) convertDataField(type, valueOffset);
                checkFillOrder();
                break;

            case STRIP_OFFSETS_TAG:
                // Only single-strip images are handled, so the offset is a value, not a pointer to
                // an offset array.
                if (count == STRIP_OFFSETS_COUNT_FIELD_1) {
                    bitmapStripOffset = convertDataField(type, valueOffset);
                } else {
                    throw new NotSupportedImageFileException("Multi-strip is not supported.");
                }
                break;

            case STRIP_BYTE_COUNTS_TAG:
                // Paired with StripOffsets: a single strip, so the count field holds the byte
                // length itself.
                if (count == STRIP_BYTE_COUNTS_COUNT_FIELD_1) {
                    stripByteCounts = convertDataField(type, valueOffset);
                } else {
                    throw new NotSupportedImageFileException("Multi-strip is not supported.");
                }
                break;

            case X_RESOLUTION_TAG:
                xResolutionOffset = convertDataField(type, valueOffset);
                break;

            case Y_RESOLUTION_TAG:
                yResolutionOffset = convertDataField(type, valueOffset);
                break;

            case T4OPTIONS_TAG:
                // Only bit 0 is kept, which marks 2D coding. Other bits are dropped, so this value
                // is always 0 or 1 before the check.
                t4Options = (int) (HEX_0X01 & convertDataField(type, valueOffset));
                checkT4Opstions();
                break;

            case SAMPLES_PER_PIXEL_TAG:
                // Narrowed to short first, so a value above 32767 wraps negative and fails the
                // check as invalid.
                samplesPerPixel = (short) convertDataField(type, valueOffset);
                checkSamplesPerPixel();
                break;

            default:
                break;
            }
        }

    }

    /**
     * Looks only at the first 4 bytes: the byte-order mark and the number 42. It returns false for
     * a non-TIFF file and throws on a null argument.
     */
    public static boolean isTiff(final File imgFile) throws FileNotFoundException, IOException {

        if (imgFile == null) {
            throw new IllegalArgumentException("Argument 'imgFile' is null.");
        }

        RandomAccessFile filePointer = null;

        try {
            //Open the file for reading only.
            filePointer = new RandomAccessFile( imgFile, "r" );

            //Check for the byte order character code.
            byte byTemp[] = new byte[TWO_BYTE_ARRAY_COUNT];
            filePointer.read( byTemp );
            int byTempInt = ((byTemp[0] << 8) | byTemp[1]);

            int iBytePosituin = 0;

            // "II" is followed by 42 stored low byte first, "MM" by 42 stored high byte first.
            if( byTempInt == BYTE_ORDER_II ) {
                iBytePosituin = filePointer.read( byTemp );
                //Check for the TIFF ID number.
                byTempInt = ( (byTemp[1]) << 8 ) | byTemp[0];
            } else if ( byTempInt == BYTE_ORDER_MM ) {
                iBytePosituin = filePointer.read( byTemp );
                //Check for the TIFF ID number.
                byTempInt = ( (byTemp[0]) << 8 ) | byTemp[1];
            } else {
                // Any other leading pair is not TIFF; this returns false rather than throwing.
                return false;
            }

            if( byTempInt == TIFF_ID_NUM ) {
                return true;
            }
            return false;

        } catch (FileNotFoundException e) {
            //re-throw
            throw e;
        } catch (IOException e) {
            //re-throw
            throw e;
        } finally {
            try {
                if(filePointer != null) {
                    // The descriptor is taken only after close, so valid() is checked before sync.
                    filePointer.close();
                    //ensure that the file object is not in use at FS level
                    FileDescriptor fd = filePointer.getFD();
                    if(fd.valid()) {
                        fd.sync();
                    }
                }
            } catch(IOException e) {
                //re-throw
                throw e;
            }
        }
    }

    /**
     * Constructor.<br>
     *
     * @param file
     * @throws FileNotFoundException
     * @throws InvalidImageFileException
     * @throws IOException
     * @throws NotSupportedImageFileException
     */
    public TiffImageFile(final File file) throws FileNotFoundException, InvalidImageFileException, IOException, NotSupportedImageFileException {

        if (file == null) {
            throw new IllegalArgumentException("Argument 'file' is null.");
        }

        this.file = file;
        // -1 marks "not read yet" until setProperties copies the IFD values.
        this.fillOrder = INITIAL_FILL_ORDER;
        this.stripOffset = INITIAL_STRIP_OFFSET;

        // Order matters: reset to -1, read the file, then checkProperties treats any remaining -1
        // as a missing tag.
        initializeProperties();
        setProperties();
        checkProperties();
    }

    /**
     * Checks that every required tag was found in the file.<br>
     *
     * @throws InvalidImageFileException
     */
    private void checkProperties() throws InvalidImageFileException {

        // A value still -1 means the tag never appeared; every IFD default for these tags is -1.
        if (this.width == -1) {
            throw new InvalidImageFileException("There is no ImageWidth tag in the file.");
        }
        if (this.height == -1) {
            throw new InvalidImageFileException("There is no ImageLength tag in the file.");
        }
        if (this.length == -1) {
            throw new InvalidImageFileException("There is no StripByteCount tag in the file.");
        }
        if (this.bitsPerSample == -1) {
            throw new InvalidImageFileException("There is no BitsPerSample tag in the file.");
        }
        if (this.resolutionX == -1) {
            throw new InvalidImageFileException("There is no XResolution tag in the file.");
        }
        if (this.resolutionY == -1) {
            throw new InvalidImageFileException("There is no YResolution tag in the file.");
        }
        if (this.stripOffset == -1) {
            throw new InvalidImageFileException("There is no StripOffset tag in the file.");
        }
    }

    /**
     * convert the byte array value executing byte order convert and bit operation.<br>
     *
     * @param byteValue[] : the value of data field
     * @return value that is converted
     */
    private long convertLongValue(byte byteValue[]) throws InvalidImageFileException {
        // Every multi-byte read depends on byteOrder, so readHeader must run before any other
        // read.
        if (byteOrder != BYTE_ORDER_II && byteOrder != BYTE_ORDER_MM) {
            throw new InvalidImageFileException("The byte order " + byteOrder + " is invalid value");
        }
        //byte to long
        long convertValue = 0;
        long bv1 = 0;
        long bv2 = 0;
        long bv3 = 0;
        long bv4 = 0;

        switch(byteValue.length) {
        case ONE_BYTE_ARRAY_COUNT:
            convertValue = (byteValue[INDEX_0] & HEX_0XFF);
            break;

        case TWO_BYTE_ARRAY_COUNT:
            //convert to an absolute value to bit operation
            bv1 = (byteValue[INDEX_0] & HEX_0XFF);
            bv2 = (byteValue[INDEX_1] & HEX_0XFF);
            //convert value only for byte order
            if (byteOrder == BYTE_ORDER_MM) {
                convertValue = (bv1 << 8 | bv2);
            } else {
                convertValue = (bv2 << 8 | bv1);
            }
            break;

        case FOUR_BYTE_ARRAY_COUNT:
            //convert to an absolute value to bit operation
            bv1 = (byteValue[INDEX_0] & HEX_0XFF);
            bv2 = (byteValue[INDEX_1] & HEX_0XFF);
            bv3 = (byteValue[INDEX_2] & HEX_0XFF);
            bv4 = (byteValue[INDEX_3] & HEX_0XFF);
            //convert value only for byte order
            if (byteOrder == BYTE_ORDER_MM) {
                convertValue = (bv1 << 24 | bv2 << 16 | bv3 << 8 | bv4);
            } else {
                convertValue = (bv4 << 24 | bv3 << 16 | bv2 << 8 | bv1);
            }
            break;
        default:
        }
        return convertValue;
    }

    /**
     * Convert read data to IFD entry, and associate it to field.<br>
     *
     * @param file : read file
     * @param IFDOffset : offset address of IFD
     * @throws InvalidImageFileException
     * @throws NotSupportedImageFileException
     */
    private TiffIFD createIFD(RandomAccessFile file, long IFDOffset) throws IOException, InvalidImageFileException, NotSupportedImageFileException {

        //Seek to current IFD offset.
        file.seek(IFDOffset);
        //the number of IFD entries is 2 bytes of value.
        byte dataBuf[] = new byte[TWO_BYTE_ARRAY_COUNT];
        file.read(dataBuf);

        // The entry count is 2 bytes in file byte order. Zero entries leaves every field at its
        // default.
        int entries = (int)convertLongValue(dataBuf);
        TiffIFD tiffIfd = new TiffIFD(byteOrder);

        //Read IFD entries
        for(int iCount = 0; iCount < entries; iCount++) {
            int tag = 0;
            int type = 0;
            long count = 0;
            // Each 12-byte entry is tag (2), type (2), count (4) and a 4-byte value/offset field.
            // Values up to 4 bytes are stored left-aligned in that field.
            byte valueOffset[] = new byte[FOUR_BYTE_ARRAY_COUNT];

            tag = (int) read2Byte( file );
            type = (int) read2Byte( file );
            count = read4Byte( file );
            // The raw 4 bytes are kept so setEntries can decode them by the entry's own type.
            file.read( valueOffset );

            //associate read data to the field of IFD entry
            tiffIfd.setEntries( tag, type, count, valueOffset );
        }

        //Last 4 bytes are the offset address of next IFD.
        long nextIFDOffset = read4Byte(file);
        tiffIfd.setNextIFDOffset(nextIFDOffset);

        // set XResolution
        long resolutionOffset = tiffIfd.getXResolutionOffset();
        // The entry holds an offset to the rational, not the value. An offset past the end of the
        // file is rejected before seeking.
        if (resolutionOffset > this.file.length()) {
            throw new InvalidImageFileException("The XResolution offset is invalid value.");
        }
        file.seek(resolutionOffset);
        // XResolution is a RATIONAL: numerator then denominator, each 4 bytes in file byte order.
        // Integer division drops the fraction, e.g. 400/1 gives 400 and 2401/8 gives 300.
        long resolutionX = read4Byte(file) / read4Byte(file);
        tiffIfd.setXResolution(resolutionX);

        // set YResolution
        resolutionOffset = tiffIfd.getYResolutionOffset();
        if (resolutionOffset > this.file.length()) {
            throw new InvalidImageFileException("The YResolution offset is invalid value.");
        }
        file.seek(resolutionOffset);
        // Same RATIONAL read as for X: numerator divided by denominator, fraction truncated.
        long resolutionY = read4Byte(file) / read4Byte(file);
        tiffIfd.setYResolution(resolutionY);

        return tiffIfd;
    }

    @Override
    public int getBitsPerSample() {
        return this.bitsPerSample;
    }

    @Override
    public Compression getCompression() {
        return this.compression;
    }

    @Override
    public long getDataLength() {
        return this.length;
    }

    @Override
    public InputStream getDataStream() throws FileNotFoundException, IOException {
        return new TiffImageInputStream(this);
    }

    public File getFile() {
        return this.file;
    }

    /**
     * @return the fillOrder
     */
    public int getFillOrder() {
        return this.fillOrder;
    }

    @Override
    public long getHeight() {
        return this.height;
    }

    @Override
    public PalletInfo getPalletInfo() {
        return this.palletInfo;
    }

    @Override
    public int getResolutionX() {
        return this.resolutionX;
    }

    @Override
    public int getResolutionY() {
        return this.resolutionY;
    }

    @Override
    public int getSamplePerPixel() {
        return samplePerPixel;
    }

    public long getStripOffset() {
        return stripOffset;
    }

    @Override
    public long getWidth() {
        return this.width;
    }

    /**
     * Initializes the fields.<br>
     */
    private void initializeProperties(){
        this.width = -1;
        this.height = -1;
        this.length = -1;
        this.bitsPerSample = -1;
        this.samplePerPixel = -1;
        this.resolutionX = -1;
        this.resolutionY = -1;
        this.compression = INITIAL_COMPRESSION;
        this.palletInfo = INITIAL_PALLET_INFO;
    }

    /**
     * Read the 2byte value from the file pointer.<br>
     *
     * @param file   file pointer to be read
     * @return     read data
     */
    private long read2Byte(RandomAccessFile file) throws IOException, InvalidImageFileException {
        byte byTemp[] = new byte[TWO_BYTE_ARRAY_COUNT];
        file.read( byTemp );
        // Conversion from byte to long while considering the byte order.
        return convertLongValue(byTemp);
    }

    /**
     * Read the 4byte value from the file pointer.<br>
     *
     * @param file   file pointer to be read
     * @return     read data
     */
    private long read4Byte(RandomAccessFile file) throws IOException, InvalidImageFileException {

        byte[] byTemp = new byte[FOUR_BYTE_ARRAY_COUNT];
        file.read( byTemp );
        // Conversion from byte to long while considering the byte order.
        return convertLongValue(byTemp);
    }

    /**
     * Read the TIFF file header information.<br>
     *
     * @param file : read file
     * @throws IOException
     * @throws InvalidImageFileException
     * @throws NotSupportedImageFileException
     */
    private void readHeader(RandomAccessFile file) throws IOException, InvalidImageFileException, NotSupportedImageFileException {

        file.seek(0);

        byte[] byTemp = new byte[TWO_BYTE_ARRAY_COUNT];

        file.read( byTemp );

        //Conversion from byte to long while considering the byte order.
        this.byteOrder = (byTemp[0] << 8);
        this.byteOrder |= byTemp[1];

        if (byteOrder != BYTE_ORDER_II && byteOrder != BYTE_ORDER_MM) {
            throw new InvalidImageFileException("The byte order " + byteOrder + " is invalid value.");
        }

        byTemp = new byte[TWO_BYTE_ARRAY_COUNT];
        file.read( byTemp );

        //Conversion from byte to long while considering the byte order.
        if(convertLongValue(byTemp) != TIFF_ID_NUM) {
            throw new InvalidImageFileException("Bytes 2-3 is not 42.");
        }

        //Read the offset of first IFD.
        this.firstIFDOffset = read4Byte(file);
    }

    /**
     * Set the properties of field with reference to the TIFF IFD field.<br>
     *
     * @throws FileNotFoundException
     * @throws IOException
     * @throws InvalidImageFileException
     * @throws NotSupportedImageFileException
     */
    private void setProperties() throws FileNotFoundException, IOException, InvalidImageFileException, NotSupportedImageFileException {
        //Set properties
        RandomAccessFile file = null;
        TiffIFD ifd = null;

        try {
            //Open the file for read only.
            file = new RandomAccessFile(this.file, "r");

            //Read the file header information.
            readHeader(file);
            //Read the first IFD.
            ifd = createIFD(file, this.firstIFDOffset);

        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (InvalidImageFileException e) {
            throw e;
        } catch (NotSupportedImageFileException e) {
            throw e;
        } finally {
            //File handle close.
            if(file != null) {
                file.close();
                //ensure that the file object is not in use at FS level
                FileDescriptor fd = file.getFD();
                if(fd.valid()) {
                    fd.sync();
                }
            }
        }

        //Multi-page files are not supported.
        if (ifd.getNextIFDOffset() != IFD_END) {
            throw new NotSupportedImageFileException("Multi-page is not supported.");
        }

        this.width = ifd.getImageWidth();
        this.height = ifd.getImageLength();
        this.length =  ifd.getStripByteCounts();
        // The strip byte count may not exceed the file size; the same -1 default passes this check
        // and is reported by checkProperties instead.
        if (length > this.file.length()) {
            throw new InvalidImageFileException("The data length is invalid value.");
        }
        this.bitsPerSample = (int) ifd.getBitsPerSample();
        this.samplePerPixel = ifd.getSamplesPerPixel();
        this.resolutionX = (int) ifd.getXResolution();
        this.resolutionY = (int) ifd.getYResolution();

        switch (ifd.getCompression()) {
        case COMP_RAW:
            this.compression = Compression.RAW;
            break;
        case COMP_GROUP3_FAX:
            // Group 3 is split by the T4Options 2D bit: 1 maps to MR and 0 to MH. The default of 0
            // applies when the tag is absent.
            if (ifd.getT4Options() == T4OPTIONS_1)
                this.compression = Compression.MR;
            else if (ifd.getT4Options() == T4OPTIONS_0)
                this.compression = Compression.MH;
            else {
                throw new InvalidImageFileException("The T4options " + ifd.getT4Options() + " is invalid value.");
            }
             break;
        case COMP_GROUP4_FAX: this.compression = Compression.MMR; break;
        // checkCompression already rejected other codes, so this branch is reached only if the two
        // checks disagree.
        default: throw new InvalidImageFileException("The Compression " + this.compression + " is invalid value.");
        }

        // Only bilevel white-is-zero or black-is-zero is mapped to a palette.
        switch (ifd.getPhotometricInterpretation()) {
        case PHOTO_WHITE_0: this.palletInfo = PalletInfo.WHITE_0; break;
        case PHOTO_BLACK_0: this.palletInfo = PalletInfo.BLACK_0; break;
        default: throw new InvalidImageFileException("The PhotometricInterpretation " + ifd.getPhotometricInterpretation() + " is invalid value.");
        }

        this.fillOrder = ifd.getFillOrder();
        this.stripOffset = ifd.getBitmapStripOffset();
    }

}
