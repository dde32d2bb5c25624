package jp.co.velralio.dsdk.document.image.common;

/**
 * This is for constants which are concerned to Tiff Image.
 * 
 * 
 */
public interface TiffImageConstants {

   // Byte order
   /** For Big endian */
   int BYTE_ORDER_MM = 0x4d4d;

   /** For Little endian */
   int BYTE_ORDER_II = 0x4949;

   // Byte indexes, lengths and shift widths used when reading and writing tag data
   int ConstantsFor00h = 0x00;
   int ConstantsFor01h = 0x01;
   int ConstantsFor02h = 0x02;
   int ConstantsFor03h = 0x03;
   int ConstantsFor04h = 0x04;
   int ConstantsFor05h = 0x05;
   int ConstantsFor06h = 0x06;
   int ConstantsFor07h = 0x07;
   int ConstantsFor08h = 0x08;
   int ConstantsFor09h = 0x09;
   int ConstantsFor0Ah = 0x0A;
   int ConstantsFor0Bh = 0x0B;
   int ConstantsFor0Ch = 0x0C;
   int ConstantsFor10h = 0x10;
   int ConstantsFor18h = 0x18;

   /** To specify Tiff.(42 only.) */
   int TIFF_ID_NUM = 42;

   // Image File TAG(Entry)
   /** SubFileType */
   int SUBFILE_TYPE_TAG = 0x00FF;
   /** ImageWidth */
   int IMAGE_WIDTH_TAG = 0x0100;
   /** ImageLength */
   int IMAGE_LENGTH_TAG = 0x0101;
   /** BitsPerSample */
   int BITS_PER_SAMPLE_TAG = 0x0102;
   /** Compression */
   int COMPRESSION_TAG = 0x0103;
   /** PhotometricInterpretation */
   int PHOTOMETRIC_INTERPRETATION_TAG = 0x0106;
   /** StripOffsets */
   int STRIP_OFFSETS_TAG = 0x0111;
   /** RowsPerStrip */
   int ROWS_PER_STRIP_TAG = 0x0116;
   /** StripByteCounts */
   int STRIP_BYTE_COUNTS_TAG = 0x0117;
   /** X Resolution */
   int X_RESOLUTION_TAG = 0x011a;
   /** Y Resolution */
   int Y_RESOLUTION_TAG = 0x011b;
   /** ResolutionUnit */
   int RESOLUTION_UNIT_TAG = 0x0128;
   /** PageNumber */
   int PAGE_NUMBER_TAG = 0x0129;

   /** ColorMap */
   int COLOR_MAP_TAG = 0x0140;
   // Add Tag
   /** FillOrder */
   int FILL_ORDER_TAG = 0x010a;
   /** SamplesPerPixel */
   int SAMPLES_PER_PIXEL_TAG = 0x0115;
   /** T4Options */
   int T4OPTIONS_TAG = 0x0124;

   // Tag Data Type
   /** BYTE DATA */
   int BYTE_DATA = 0x0001;
   /** ASCII */
   int ASCII_DATA = 0x0002;
   /** SHORT DATA */
   int SHORT_DATA = 0x0003;
   /** LONG */
   int LONG_DATA = 0x0004;
   /** RATIONAL */
   int RATIONAL = 0x0005;
   /** SBYTE */
   int SBYTE_DATA = 0x0006;
   /** UNDEFINED */
   int UNDEFINED_DATA = 0x0007;
   /** SSHORT */
   int SSHORT_DATA = 0x0008;
   /** SLONG */
   int SLONG_DATA = 0x0009;
   /** SRATIONAL */
   int SRATIONAL_DATA = 0x000a;
   /** FLOAT */
   int FLOAT_DATA = 0x000b;
   /** DOUBLE */
   int DOUBLE_DATA = 0x000c;

   // Tag Data Length
   /** BYTE DATA Length */
   int BYTE_DATA_LENGTH = 1;
   /** ASCII Length */
   int ASCII_DATA_LENGTH = 1;
   /** SHORT DATA Length */
   int SHORT_DATA_LENGTH = 2;
   /** LONG Length */
   int LONG_DATA_LENGTH = 4;
   /** RATIONAL Length */
   int RATIONAL_LENGTH = 8;
   /** SBYTE Length */
   int SBYTE_DATA_LENGTH = 1;
   /** UNDEFINED Length */
   int UNDEFINED_DATA_LENGTH = 1;
   /** SSHORT Length */
   int SSHORT_DATA_LENGTH = 2;
   /** SLONG Length */
   int SLONG_DATA_LENGTH = 4;
   /** SRATIONAL Length */
   int SRATIONAL_DATA_LENGTH = 8;
   /** FLOAT Length */
   int FLOAT_DATA_LENGTH = 4;
   /** DOUBLE Length */
   int DOUBLE_DATA_LENGTH = 8;

   // COMPRESSION number
   /** Compression Raw */
   int COMP_RAW = 0x0001;
   /** Compression CCITT 1D */
   int COMP_CCITT_1D = 0x0002;
   /** Compression Group3 Fax */
   int COMP_GROUP3_FAX = 0x0003;
   /** Compression Group4 Fax */
   int COMP_GROUP4_FAX = 0x0004;
   /** Compression LZW */
   int COMP_LZW = 0x0005;
   /** Compression Old Jpeg */
   int COMP_JPEG_6 = 0x0006;
   /** Compression Jpeg */
   int COMP_JPEG_7 = 0x0007;
   /** Compression PackBits */
   int COMP_PACKBITS = 0x8005;

   // PHOTOMETRIC INTERPRETATION
   /** It means 0 is White(WhiteIsZero) */
   int PHOTO_WHITE_0 = 0;

   /** It means 0 is Black(BlackIsZero) */
   int PHOTO_BLACK_0 = 1;

   /** RGB color image(RGB) */
   int PHOTO_RGB = 2;

   /** RGB color image(RGB Palette) */
   int PHOTO_RGB_PALLETE = 3;

   /** Transparency Mask */
   int PHOTO_MASK = 4;

   /** CMYK color image(CMYK) */
   int PHOTO_CMYK = 5;

   /** YCbCr color image(YCbCr) */
   int PHOTO_YCBCR = 6;

   /** CIELAB color image(CIELAB) */
   int PHOTO_CIELAB = 8;

   // FillOrder
   /** FillOrder is ordinary */
   int FILL_ORDER_NORMAL = 1;

   /** FillOrder is opposite */
   int FILL_ORDER_REVERSE = 2;

   // SamplesPerPixel
   /** One color monochrome images */
   int SAMPLES_PER_PIXEL_1 = 1;

   /** Three color image */
   int SAMPLES_PER_PIXEL_3 = 3;

   // T4Options
   /** Basic */
   int T4OPTIONS_0 = 0;
   /** For fascimile */
   int T4OPTIONS_1 = 1;

   // StripOffsets Count Field
   /** StripOffsets Count field */
   long STRIP_OFFSETS_COUNT_FIELD_1 = 1;

   // StripByteCounts Count Field
   /** StripByteCounts Count field */
   long STRIP_BYTE_COUNTS_COUNT_FIELD_1 = 1;

   // HEX value
   /** Hexadecimal 0x01 */
   int HEX_0X01 = 0x01;

   /** Hexadecimal 0xFF */
   int HEX_0XFF = 0xff;

   // IFD
   /** IFD finish */
   int IFD_END = 0;

   /** The byte length of number of entry */
   int IFD_ENTRYCOUNT_LENGTH = 2;

   /** The byte length of one entry */
   int IFD_ENTRY_LENGTH = 12;

   /** The byte length of next IFD infomation */
   int IFD_NEXTIFD_LENGTH = 4;

   // parameter
   /** Parameter of one byte array */
   int ONE_BYTE_ARRAY_COUNT = 1;

   /** Parameter of two byte array */
   int TWO_BYTE_ARRAY_COUNT = 2;

   /** Parameter of four byte array(int) */
   int FOUR_BYTE_ARRAY_COUNT = 4;

   /** Array index0 */
   int INDEX_0 = 0;

   /** Array index1 */
   int INDEX_1 = 1;

   /** Array index2 */
   int INDEX_2 = 2;

   /** Array index3 */
   int INDEX_3 = 3;
}
