/*
 * Converts TIFF integers between byte arrays or files and long values, and writes IFD entries and
 * values to streams. Reading handles either byte order: convertLongValue decodes 1, 2 or 4 bytes,
 * and read2Byte and read4Byte give it bytes read from a RandomAccessFile. The integer, entry and
 * rational writers produce little-endian (Intel) layout, swapping the bytes of big-endian values
 * where needed, so their output is little-endian whatever the input file's order.
 */
package jp.co.velralio.dsdk.document.image.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import jp.co.velralio.dsdk.document.image.InvalidDataException;
import jp.co.velralio.dsdk.document.image.common.ImageFileConstants;
import jp.co.velralio.dsdk.document.image.common.TiffImageConstants;

/**
 * TIFF 形式のデータに対する入出力を行うためのユーティリティメソッド群です。
 */
public final class TiffImageIOUtil implements TiffImageConstants, ImageFileConstants {

    /**
     * 渡した data をバイトオーダーに従いlong値に変換（intからlongへの広い変換は暗黙の型変換）
     *
     * @param data 変換対象のデータ（byte配列） 1, 2, 4バイトのバイト配列に対応
     * @param byteOrder バイトオーダ
     * @return 引数のデータを変換したlong値
     */
    public static long convertLongValue(byte[] data, int byteOrder) {

        // バイトオーダーが正しいかチェック
        if (byteOrder != BYTE_ORDER_MM && byteOrder != BYTE_ORDER_II) {
            // The order is checked first, so an invalid order is rejected even for a 1-byte array,
            // where order would not matter.
            throw new IllegalArgumentException(
                "The byte order "
                    + byteOrder
                    + " is invalid value");
        }

        long dataLong = 0;
        switch (data.length) {
            case 1 :
                {
                    // Masking with 0xff stops sign extension: the byte 0xFF becomes 255, not -1.
                    long firstByte = data[ConstantsFor00h] & 0x000000000000ffL;

                    dataLong = firstByte;
                    break;
                }
            case 2 :
                {
                    long firstByte = data[ConstantsFor00h] & 0x000000000000ffL;
                    long secondByte = data[ConstantsFor01h] & 0x000000000000ffL;

                    // Example: {0x01, 0x02} gives 258 in MM order and 513 in II order.
                    if (byteOrder == BYTE_ORDER_MM) {
                        dataLong = (firstByte << ConstantsFor08h) | secondByte;
                    } else {
                        dataLong = (secondByte << ConstantsFor08h) | firstByte;
                    }
                    break;
                }
            case 4 :
                {
                    // Each byte is masked as an int and then widened, so it is 0-255 and the
                    // 32-bit result is never negative: {0xFF, 0xFF, 0xFF, 0xFF} gives 4294967295.
                    long firstByte = data[ConstantsFor00h] & 0xff;
                    long secondByte = data[ConstantsFor01h] & 0xff;
                    long thirdByte = data[ConstantsFor02h] & 0xff;
                    long fourthByte = data[ConstantsFor03h] & 0xff;

                    // バイトオーダーに従ってlong値に変換
                    if (byteOrder == BYTE_ORDER_MM) {
                        dataLong =
                            (firstByte << ConstantsFor18h)
                                | (secondByte << ConstantsFor10h)
                                | (thirdByte << ConstantsFor08h)
                                | (fourthByte);
                    } else {
                        dataLong =
                            (fourthByte << ConstantsFor18h)
                                | (thirdByte << ConstantsFor10h)
                                | (secondByte << ConstantsFor08h)
                                | (firstByte);
                    }

                    break;
                }
            // Lengths 0, 3 and above 4 end here. A null array throws NullPointerException earlier,
            // at data.length.
            default :
                {
                    throw new IllegalArgumentException(
                        "data.length ["
                            + data.length
                            + "] is not supported.");
                }
        }

        return dataLong;
    }

    /**
     * ２byte分のデータをlong値で取得します。
     *
     * @param raf RandomAccessFileオブジェクト
     * @param byteOrder バイトオーダ
     * @return 取得したデータ（２byte）
     * @exception IOException 入出力例外が発生した場合
     */
    public static long read2Byte(RandomAccessFile raf, int byteOrder)
        throws IOException, InvalidDataException {


        byte[] buf = new byte[ConstantsFor02h];
        // readFully either fills the buffer or throws EOFException, so a truncated file never
        // gives a partial value.
        raf.readFully(buf);

        return convertLongValue(buf, byteOrder);
    }

    /**
     * ４byte分のデータをlong値で取得します。
     *
     * @param raf RandomAccessFileオブジェクト
     * @param byteOrder バイトオーダ
     * @return 取得したデータ（４byte）
     * @exception IOException 入出力例外が発生した場合
     */
    public static long read4Byte(RandomAccessFile raf, int byteOrder)
        throws IOException, InvalidDataException {


        byte[] buf = new byte[ConstantsFor04h];
        // Same as read2Byte with four bytes; the result ranges from 0 to 4294967295.
        raf.readFully(buf);

        return convertLongValue(buf, byteOrder);
    }

    /**
     * Intel方式（little endian order）で dataLong を length バイト分 ストリームに書き込む。
     *
     * @param out  出力先のOutputStream
     * @param dataLong 出力するデータ
     * @param length 出力するバイト数（4以下）
     * @exception IOException 入出力例外が発生した場合
     */
    public static void writeIntDataIIOder(
        OutputStream out,
        long dataLong,
        int length)
        throws IOException {

        // Only lengths above 4 are rejected; a length of 0 or a negative length writes nothing.
        if (length > ConstantsFor04h) {
            throw new IllegalArgumentException("length must be less than 4.");
        }
        //下位バイトから順に書き込む（II形式）
        for (int i=0;i < length;i++) {
            // The low byte goes first. Example: 0x12345678 with length 2 writes 0x78, then 0x56;
            // bytes beyond length are dropped.
            int tmpByte = (int)((dataLong>>(8*i) & 0x00000000000000FF));
            out.write(tmpByte);
        }
    }

    /**
     * byte配列 byteData を ストリームに書き込む。
     *
     * @param out  出力先のOutputStream
     * @param byteData 出力するデータ
     * @exception IOException 入出力例外が発生した場合
     */
    public static void writeByteArrayIIOrder(
        OutputStream out,
        byte[] byteData, int byteOrder)
        throws IOException
    {
        out.write(byteData);
    }

    /**
     * タグIDの情報（2. タグ, 3. タイプ, 4.カウント, 5.データ or データへのポインタ）を書き込みます。(12byte)
     *
     * @param out 出力先のOutputStream
     * @param tagId タグID
     * @param tagType タグデータタイプ
     * @param tagCount タグカウント
     * @param data 出力データ
     * @exception IOException 入出力例外が発生した場合
     */
    public static void writeTagDataPointer(
        OutputStream out,
        int tagId,
        int tagType,
        long tagCount,
        long data)
        throws IOException {

        // The 12-byte entry is built in one buffer and written with a single call. Every field is
        // little-endian whatever the source order, and only the low 32 bits of tagCount and data
        // are kept.
        byte[] tagData = new byte[ConstantsFor0Ch];

        //2. タグID の書き出し(Intel方式)
        tagData[ConstantsFor00h] = (byte)(tagId & 0x000000FF);
        tagData[ConstantsFor01h] = (byte)((tagId>>8) & 0x000000FF);

        //3. タグタイプ の書き出し(PC方式)
        tagData[ConstantsFor02h] = (byte)(tagType & 0x000000FF);
        tagData[ConstantsFor03h] = (byte)((tagType>>8) & 0x000000FF);

        //4. タグカウント の書き出し(PC方式)
        tagData[ConstantsFor04h] = (byte)(tagCount & 0x00000000000000FF);
        tagData[ConstantsFor05h] = (byte)((tagCount>>8) & 0x00000000000000FF);
        tagData[ConstantsFor06h] = (byte)((tagCount>>16) & 0x00000000000000FF);
        tagData[ConstantsFor07h] = (byte)((tagCount>>24) & 0x00000000000000FF);

        //5. データ値 の書き出し（PC方式）
        tagData[ConstantsFor08h] = (byte)((data) & 0x00000000000000FF);
        tagData[ConstantsFor09h] = (byte)((data>>8) & 0x00000000000000FF);
        tagData[ConstantsFor0Ah] = (byte)((data>>16) & 0x00000000000000FF);
        tagData[ConstantsFor0Bh] = (byte)((data>>24) & 0x00000000000000FF);
        //タグのデータを書き出し(12byte)
        out.write(tagData);
    }

    /**
     * タグIDの情報（2. タグ, 3. タイプ, 4.カウント, 5.データ）を書き込みます。(12byte)
     *
     * @param out 出力先のOutputStream
     * @param tagId タグID
     * @param tagType タグデータタイプ
     * @param tagCount タグカウント
     * @param dataField データフィールド情報
     * @param byteOrder バイトオーダ
     * @exception IOException 入出力例外が発生した場合
     */
    public static void writeTagDataField(
        OutputStream out,
        int tagId,
        int tagType,
        long tagCount,
        byte[] dataField,
        int byteOrder)
        throws IOException {

        // 本処理では、ポインタで設定するタイプが指定されてはいけない
        switch (tagType) {
            // In TIFF these types hold 8-byte values, which cannot fit in the 4-byte field, so
            // they are rejected before anything is written.
            case RATIONAL :  // RATIONAL
            case SRATIONAL_DATA : // SRATIONAL
            case DOUBLE_DATA : // DOUBLE
                {
                    throw new IllegalArgumentException(
                        "type "
                            + tagType
                            + " is not supported.");
                }
        }

        // データフィールドのバイト数が４バイトでない場合はエラー
        if (dataField.length != 4) {
            // This is checked before the buffer is built, so nothing is written when the field has
            // the wrong length.
            throw new IllegalArgumentException(
                "dataField.length must be "
                    + dataField.length
                    + ".");
        }

        byte[] tagData = new byte[ConstantsFor0Ch];

        //2. タグID をリトルエンディアンで書き出し(Intel方式)
        tagData[ConstantsFor00h] = (byte)(tagId & 0x000000FF);
        tagData[ConstantsFor01h] = (byte)((tagId>>8) & 0x000000FF);

        //3. タグタイプ をリトルエンディアンで書き出し(Intel方式)
        tagData[ConstantsFor02h] = (byte)(tagType & 0x000000FF);
        tagData[ConstantsFor03h] = (byte)((tagType>>8) & 0x000000FF);

        //4. タグカウント をリトルエンディアンで書き出し(Intel方式)
        tagData[ConstantsFor04h] = (byte)(tagCount & 0x00000000000000FF);
        tagData[ConstantsFor05h] = (byte)((tagCount>>8) & 0x00000000000000FF);
        tagData[ConstantsFor06h] = (byte)((tagCount>>16) & 0x00000000000000FF);
        tagData[ConstantsFor07h] = (byte)((tagCount>>24) & 0x00000000000000FF);

        switch (tagType) {
            // Byte-sized values have no byte order, so the four bytes are copied as they are.
            case BYTE_DATA : // BYTE: 1バイトごとにコピー
            case ASCII_DATA : // ASCII
            case SBYTE_DATA : // SBYTE
            case UNDEFINED_DATA : // UNDEFINED
                {
                    //5. データ値 の書き出し(Intel方式)
                    tagData[ConstantsFor08h] = dataField[ConstantsFor00h];
                    tagData[ConstantsFor09h] = dataField[ConstantsFor01h];
                    tagData[ConstantsFor0Ah] = dataField[ConstantsFor02h];
                    tagData[ConstantsFor0Bh] = dataField[ConstantsFor03h];
                    break;
                }
            case SHORT_DATA : // SHORT: 2バイト単位でコピー
            case SSHORT_DATA : // SSHORT
                {
                    //5. データ値をビッグエンディアンであればリトルエンディアン用に２バイト単位で反転
                    if (byteOrder == BYTE_ORDER_MM) {
                        // Each 2-byte value is swapped in place: the big-endian field {0x00, 0x03,
                        // 0x00, 0x00} becomes {0x03, 0x00, 0x00, 0x00}, which is 3 in
                        // little-endian.
                        tagData[ConstantsFor08h] = dataField[ConstantsFor01h];
                        tagData[ConstantsFor09h] = dataField[ConstantsFor00h];
                        tagData[ConstantsFor0Ah] = dataField[ConstantsFor03h];
                        tagData[ConstantsFor0Bh] = dataField[ConstantsFor02h];
                    }
                    else { // バイトオーダーがそのまま利用できる場合はそのままでOK
                        tagData[ConstantsFor08h] = dataField[ConstantsFor00h];
                        tagData[ConstantsFor09h] = dataField[ConstantsFor01h];
                        tagData[ConstantsFor0Ah] = dataField[ConstantsFor02h];
                        tagData[ConstantsFor0Bh] = dataField[ConstantsFor03h];
                    }
                    break;
                }
            case LONG_DATA :  // LONG: 4バイト単位でコピー
            case SLONG_DATA :  // SLONG
            case FLOAT_DATA : // FLOAT
                {
                    //5. データ値をビッグエンディアンであればリトルエンディアン用に４バイト単位で反転
                    if (byteOrder == BYTE_ORDER_MM) {
                        // The whole 4-byte value is reversed: {0x00, 0x00, 0x01, 0x2C} becomes
                        // {0x2C, 0x01, 0x00, 0x00}, and both read as 300 in their own order.
                        tagData[ConstantsFor08h] = dataField[ConstantsFor03h];
                        tagData[ConstantsFor09h] = dataField[ConstantsFor02h];
                        tagData[ConstantsFor0Ah] = dataField[ConstantsFor01h];
                        tagData[ConstantsFor0Bh] = dataField[ConstantsFor00h];
                    }
                    else { // バイトオーダーがそのまま利用できる場合はそのままでOK
                        tagData[ConstantsFor08h] = dataField[ConstantsFor00h];
                        tagData[ConstantsFor09h] = dataField[ConstantsFor01h];
                        tagData[ConstantsFor0Ah] = dataField[ConstantsFor02h];
                        tagData[ConstantsFor0Bh] = dataField[ConstantsFor03h];
                    }
                    break;
                }
            default :
                // Any type code not named in either switch ends here, before anything is written.
                throw new IllegalArgumentException("type " + tagType + " is not supported.");
        }

        //タグのデータを書き出し(12byte)
        out.write(tagData);
    }

    /**
     * バイト列データをバイトオーダーに従って書き込む
     *
     * @param out 出力先のOutputStream
     * @param byteValue   （＝元のバイトオーダーがビックエンディアンであれば、リトルエンディアン用に反転したもの）
     * @exception IOException 入出力例外が発生した場合
     */
    public static void writeRational(
        OutputStream out,
        byte[] byteValue,
        int byteOrder)
        throws IOException {

        // バイトオーダーに従って書き込む
        if (byteOrder == BYTE_ORDER_II) { // インテル形式（リトルエンディアン）はそのまま書き込む
            // Little-endian input is copied whole, so the array may have any length.
            out.write(byteValue);
        }
        else { // バイトオーダーがモトローラ形式（ビックエンディアン）を TIFF ファイルのデータ構造（リトルエンディアン）に合わせる

            // Big-endian input is treated as two 4-byte integers, numerator and then denominator.
            // Each is reversed separately and their order is kept, so exactly bytes 0-7 are
            // written and the array needs at least 8 bytes.
            out.write(byteValue[ConstantsFor03h]);
            out.write(byteValue[ConstantsFor02h]);
            out.write(byteValue[ConstantsFor01h]);
            out.write(byteValue[ConstantsFor00h]);

            out.write(byteValue[ConstantsFor07h]);
            out.write(byteValue[ConstantsFor06h]);
            out.write(byteValue[ConstantsFor05h]);
            out.write(byteValue[ConstantsFor04h]);
        }

    }
}
