/*
 * Marker codes and header limits used by JpegImageFile. Each marker constant is the byte that
 * follows a 0xFF in the file, and the byte counts give the field widths of a JFIF APP0 segment.
 */
package jp.co.velralio.dsdk.document.image.pdf;

/**
 * JPEG用定数定義です。
 * 
 */

interface JpegImageConstants {

    int MARKER = 0xFF;
    int SOI_MARKER = 0xD8;
    int SOF0_MARKER = 0xC0;
    int SOF1_MARKER = 0xC1;
    int SOF2_MARKER = 0xC2;
    int SOF3_MARKER = 0xC3;
    int SOF5_MARKER = 0xC5;
    int SOF6_MARKER = 0xC6;
    int SOF7_MARKER = 0xC7;
    int SOF9_MARKER = 0xC9;
    int SOF10_MARKER = 0xCA;
    int SOF11_MARKER = 0xCB;
    int SOF13_MARKER = 0xCD;
    int SOF14_MARKER = 0xCE;
    int SOF15_MARKER = 0xCF;
    int SOS_MARKER = 0xDA;
    int APP0 = 0xE0;
    int APP1 = 0xE1;
    int APP2 = 0xE2;
    int APP13 = 0xED;
    int APP14 = 0xEE;
    int EOI = 0xD9;
    byte[] JFIF_ID = {0x4A, 0x46, 0x49, 0x46, 0x00 };
    byte[] JFXX_ID = {0x4A, 0x46, 0x58, 0x58, 0x00 };

    /**
     * Offset just past the two-byte SOI marker, where readFrame begins scanning.
     */
    int FRAME_OFFSET = 2;

    int MIN_RESOLUTION = 0;
    /**
     * 0xFFFF is the largest value a two-byte big-endian field can hold, so these upper bounds
     * mostly reject converted or negative values.
     */
    int MAX_RESOLUTION = 0xFFFF;

    int MIN_HEIGHT = 0;
    int MAX_HEIGHT = 0xFFFF;

    /**
     * Width must be at least 1, while height may be 0.
     */
    int MIN_WIDTH = 1;
    int MAX_WIDTH = 0xFFFF;

    int MIN_SAMPLES_PER_PIXEL = 1;
    int MAX_SAMPLES_PER_PIXEL = 0xFF;

    int BITS_PER_SAMPLE_8 = 8;

    int SAMPLES_PER_PIXEL_1 = 1;
    int SAMPLES_PER_PIXEL_3 = 3;

    int HEADER_LENGTH_BYTE_COUNT = 2;
    int ID_BYTE_COUNT = 5;
    int MAJOR_VER_BYTE_COUNT = 1;
    int MINOR_VER_BYTE_COUNT = 1;
    int DENSITY_UNITS_BYTE_COUNT = 1;
    int X_DENSITY_BYTE_COUNT = 2;
    int Y_DENSITY_BYTE_COUNT = 2;

}
