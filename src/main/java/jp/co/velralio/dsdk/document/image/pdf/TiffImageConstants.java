package jp.co.velralio.dsdk.document.image.pdf;

/**
 * This class manages constant value of reading a baseline TIFF.
 *
 */
interface TiffImageConstants {

    // byte order
    int BYTE_ORDER_II = 0x4949; // Byte order is little endian.
    /**
     * Each value is the two ASCII letters read as one big-endian 16-bit number.
     */
    int BYTE_ORDER_MM = 0x4d4d; // Byte order is big endian.

    //TIFF ID number
    int TIFF_ID_NUM = 42;

    //Tag number
    int IMAGE_WIDTH_TAG = 0x0100;                   //ImageWidth
    int IMAGE_LENGTH_TAG = 0x0101;                  //ImageLength
    int BITS_PER_SAMPLE_TAG = 0x0102;               //BitsPerSample
    int COMPRESSION_TAG = 0x0103;                   //Compression
    int PHOTOMETRIC_INTERPRETATION_TAG = 0x0106;    //PhotometricInterpretation
    int STRIP_OFFSETS_TAG = 0x0111;                 //StripOffsets
    int ROWS_PER_STRIP_TAG = 0x0116;                //RowsPerStrip
    int STRIP_BYTE_COUNTS_TAG = 0x0117;             //StripByteCounts
    int X_RESOLUTION_TAG = 0x011A;                  //XResolution
    int Y_RESOLUTION_TAG = 0x011B;                  //YResolution
    int RESOLUTION_UNIT_TAG = 0x0128;               //ResolutionUnit
    int COLOR_MAP_TAG = 0x0140;                     //ColorMap
    int FILL_ORDER_TAG = 0x010A;                    //FillOrder
    int SAMPLES_PER_PIXEL_TAG = 0x0115;             //SamplesPerPixel
    int T4OPTIONS_TAG = 0x0124;                     //T4Options

    //Data type
    int BYTE_DATA = 1;          // 8 bit, unsigned integer
    int ASCII_DATA = 2;         // 8 bit, ASCII character
    int SHORT_DATA = 3;         // 16 bit, unsigned integer
    int LONG_DATA = 4;          // 32 bit, unsigned integer
    /**
     * Stored as an offset to 8 bytes, because the value does not fit in the 4-byte entry field.
     */
    int RATIONAL = 5;           // Two LONGs, Numerator/Denominator part.
    int SBYTE_DATA = 6;         // 8 bit, signed integer
    int UNDEFINED_DATA = 7;     // 8 bit, any value
    int SSHORT_DATA = 8;        // 16 bit, signed integer
    int SLONG_DATA = 9;         // 32 bit, signed integer
    int SRATIONAL_DATA = 10;    // Two SLONGs, Numerator/Denominator part.
    int FLOAT_DATA = 11;        // 32 bit IEEE floating point
    int DOUBLE_DATA = 12;       // 64 bit double precision floating point

    //Compression form
    int COMP_RAW = 1;           // Raw data
    int COMP_CCITT_1D = 2;      // CCITT modified Huffman run length coded
    int COMP_GROUP3_FAX = 3;    // ITU-T T.4
    int COMP_GROUP4_FAX = 4;    // ITU-T T.6
    int COMP_LZW = 5;           // LZW
    int COMP_JPEG_6 = 6;        // JPEG
    int COMP_JPEG_7 = 7;        // JPEG
    /**
     * This tag value is outside the small sequential range of the other codes.
     */
    int COMP_PACKBITS = 0x8005; // Macintosh RLE

    //Photometric interpretation types
    int PHOTO_WHITE_0 = 0;         // min value white
    int PHOTO_BLACK_0 = 1;         // min value black
    int PHOTO_RGB = 2;             // RGB data
    int PHOTO_RGB_PALLETE = 3;     // RGB palette color image
    int PHOTO_MASK = 4;            // mask
    int PHOTO_CMYK = 5;            // CMYK data
    int PHOTO_YCBCR = 6;           // YCbCr data
    int PHOTO_CIELAB = 8;          // CIE LAB

    //FillOrder types
    int FILL_ORDER_NORMAL = 1;
    int FILL_ORDER_REVERSE = 2;

    //SamplePerPixel types
    int SAMPLES_PER_PIXEL_1 = 1;
    int SAMPLES_PER_PIXEL_3 = 3;

    //T4Options types
    int T4OPTIONS_0 = 0;
    int T4OPTIONS_1 = 1;

    /**
     * A count of 1 means a single strip, so the entry's value field holds the value itself instead
     * of an offset to an array.
     */
    long STRIP_OFFSETS_COUNT_FIELD_1 =  1; // Contents of the count field when a strip consists of a value
    long STRIP_BYTE_COUNTS_COUNT_FIELD_1 = 1; // Contents of the count field when a byte length consists of a value

    // input data for bit operation
    int HEX_0X01 = 0x01;  // 0b00000001
    int HEX_0XFF = 0xff;  // 0b11111111

    /**
     * A next-IFD offset of 0 ends the IFD chain.
     */
    int IFD_END = 0;
    int ONE_BYTE_ARRAY_COUNT = 1;
    int TWO_BYTE_ARRAY_COUNT = 2;
    int FOUR_BYTE_ARRAY_COUNT = 4;

    int INDEX_0 = 0;
    int INDEX_1 = 1;
    int INDEX_2 = 2;
    int INDEX_3 = 3;

}
