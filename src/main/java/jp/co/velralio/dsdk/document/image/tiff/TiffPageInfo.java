/*
 * Represents one TIFF page, found by its IFD offset in a source file, and copies that page into an
 * output stream as a relocated block. The static walkers follow the next-IFD links from the first
 * IFD, build one instance per IFD and reject a chain that comes back to an offset already seen.
 * Each instance parses its IFD once at construction into a TiffIFD and keeps the original next-IFD
 * offset, fill order and strip offset. writeSubnodes writes the IFD, the data field, the image
 * data and an optional pad byte at a given offset. It reopens the source file by name for the data
 * field and the image bytes.
 */
package jp.co.velralio.dsdk.document.image.tiff;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.image.InvalidDataException;
import jp.co.velralio.dsdk.document.image.common.ImageFileConstants;
import jp.co.velralio.dsdk.document.image.common.TiffImageConstants;
import jp.co.velralio.dsdk.document.image.util.TiffImageIOUtil;
import jp.co.velralio.dsdk.document.image.util.TiffImageInputStream;

/**
 * <p>TIFFファイルを操作するためのクラスです。
 *
 * @see java.io.RandomAccessFile
 */
final class TiffPageInfo implements TiffImageConstants, ImageFileConstants {

    /** TIFF のファイル名 */
    private final String fileName;

    /** バイトオーダー */
    private final int byteOrder;

    /** IFDオフセット */
    private final long ifdOffset;

    /** TIFF IFD */
    private final TiffIFD tiffIfd;

    /** 定義 タグ値 FillOrder */
    private final int originalFillOrder;

    /** 定義 タグ値 StripOffsets  */
    private final long originalStripOffsets;

    /** 定義 タグ値 NextIfdOffset */
    private final long originalNextIfd;

    /**
     * ページ数を返します。
     *
     * @param fileName   チェックする TIFF ファイル名
     * @param byteOrder  バイトオーダー
     * @param firstIfdOffset  先頭 IFD オフセット
     * @return ページ数
     * @exception IOException IO例外が発生した場合
     * @exception ImageProcessingException TIFFフォーマット違反の場合
     */
    static int checkPageNum(
        String fileName, int byteOrder, long firstIfdOffset)
        throws IOException, ImageProcessingException {

        //追加ページ数
        int nPage = 0;

        //基準ページのIFDオフセットをセット
        long ifdOffset = firstIfdOffset;
        Set visitedOffsets = new HashSet();

        // An offset of 0 ends the chain, so a first IFD offset of 0 gives zero pages.
        while (ifdOffset != 0) {
            // This check runs before parsing, so a chain that points back to an earlier IFD fails
            // instead of looping forever. For example, with IFDs at 8 and 200 where 200's next
            // offset is 8, the third step throws.
            checkNotVisited(visitedOffsets, ifdOffset);
            // Each page is fully parsed, including its resolution fields, even though only the
            // next-IFD value is used here.
            TiffPageInfo tiffPageInfo =
                new TiffPageInfo(fileName, byteOrder, ifdOffset);

            nPage++;
            ifdOffset = tiffPageInfo.originalNextIfd;
        }

        return nPage;
    }

    /**
     * 各ページの情報を引数に、TiffPageInfo の配列を生成します。
     *
     * @param fileName   チェックする TIFF ファイル名
     * @param byteOrder  バイトオーダー
     * @param firstIfdOffset   先頭 IFD オフセット
     * @return TiffPageInfo の配列
     * @exception IOException IO例外が発生した場合
     * @exception ImageProcessingException TIFFフォーマット違反の場合
     */
    static TiffPageInfo[] createPageInfos(
        String fileName, int byteOrder, long firstIfdOffset)
        throws IOException, ImageProcessingException {

        List pageInfoList = new Vector();

        //基準ページのIFDオフセットをセット
        long ifdOffset = firstIfdOffset;
        Set visitedOffsets = new HashSet();

        // Same walk as checkPageNum, with the same cycle check, but the parsed pages are kept.
        while (ifdOffset != 0) {
            checkNotVisited(visitedOffsets, ifdOffset);
            TiffPageInfo tiffPageInfo =
                new TiffPageInfo(fileName, byteOrder, ifdOffset);
            pageInfoList.add(tiffPageInfo);

            ifdOffset = tiffPageInfo.originalNextIfd;
        }

        // The array follows chain order, which is the order in which writeSubnodes in
        // TiffImageFile writes the pages.
        return


            (TiffPageInfo[]) pageInfoList.toArray(new TiffPageInfo[0]);
    }

    /**
     * IFDオフセットが既に参照済みでないかチェックし、参照済みとして登録します。
     *
     * @param visitedOffsets 参照済みのIFDオフセット
     * @param ifdOffset IFDオフセット
     * @exception InvalidDataException IFDの参照が循環している場合
     */
    private static void checkNotVisited(Set visitedOffsets, long ifdOffset)
        throws InvalidDataException {
        // Set.add returns false when the value is already present, which is how a repeated offset
        // is detected; Long compares by value.
        if (!visitedOffsets.add(new Long(ifdOffset))) {
            throw new InvalidDataException(
                "The IFD offset " + ifdOffset + " is referenced more than once.");
        }
    }

    /**
     * コンストラクタ
     *
     * @param fileName   読み込み対象のファイル名
     * @param byteOrder  バイトオーダー
     * @param ifdOffset IFDオフセット
     * @exception IOException IO例外が発生した場合
     * @exception ImageProcessingException TIFFフォーマット違反の場合
     */
    private TiffPageInfo(String fileName, int byteOrder, long ifdOffset)
        throws IOException, ImageProcessingException {

        this.fileName = fileName;
        this.byteOrder = byteOrder;
        this.ifdOffset = ifdOffset;

        //TIFF情報の解析
        tiffIfd = parseIFD();

        // These values are taken from the source IFD. The next offset drives the chain walks, and
        // the strip offset and fill order tell writeImageData where and how to read the image
        // bytes.
        this.originalNextIfd = tiffIfd.getNextIFDOffset();

        this.originalFillOrder = tiffIfd.getFillOrder();

        this.originalStripOffsets = tiffIfd.getBitmapStripOffset();
    }

    /**
     * １ページ分のファイルの情報解析し TiffIFD オブジェクトにセットします。
     *
     * @exception IOException IO例外が発生した場合
     * @return TiffIFD情報クラス
     * @exception ImageProcessingException TIFFフォーマット違反の場合
     */
    private TiffIFD parseIFD() throws IOException, ImageProcessingException {

        RandomAccessFile raf = null;
        TiffIFD tiffIFD = null;
        try {
            // Each page opens its own read-only handle and closes it before returning, so no file
            // stays open between construction and writing.
            raf = new RandomAccessFile(fileName, "r");
            tiffIFD = parseIFDImpl(raf);
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                    FileDescriptor fd = raf.getFD();
                    if (fd.valid()) {
                        fd.sync();
                    }
                } catch (IOException e) {
                    throw e;
                }
            }
        }

        return tiffIFD;
    }

    /**
     * オープン済みの RandomAccessFile から各タグIDの情報をセットしたオブジェクトを取得します。
     *
     * @exception IOException IO例外が発生した場合
     * @return 各タグIDの情報クラス
     * @exception ImageProcessingException TIFFフォーマット違反の場合
     */
    private TiffIFD parseIFDImpl(RandomAccessFile raf)
        throws ImageProcessingException, IOException {

        //IFDオフセットまで移動
        raf.seek(ifdOffset);

        //IFDエントリ数の取得
        int entryCount = (int) TiffImageIOUtil.read2Byte(raf, byteOrder);

        // After the 2-byte count at ifdOffset come the entries, 12 bytes each: tag, type, a 4-byte
        // count and a 4-byte field.
        TiffIFD tiffIFD = new TiffIFD(byteOrder);
        //IFDエントリ情報の取得
        for (int i = 0; i < entryCount; i++) {
            //タグIDの取得
            int tagID = (int) TiffImageIOUtil.read2Byte(raf, byteOrder);

            //タグタイプの取得
            int tagType = (int) TiffImageIOUtil.read2Byte(raf, byteOrder);

            //この先は、使用する型よりも大きい型で読み込む
            //タグカウントの取得
            long dataCount = TiffImageIOUtil.read4Byte(raf, byteOrder);

            //４バイトのデータフィールドを読み込む
            byte[] dataField =
                new byte[ConstantsFor04h];
            // The 4-byte value-or-pointer field is passed on raw, still in the file's byte order,
            // and is not decoded here.
            raf.read(dataField);

            //タグIDの情報をセットする
            tiffIFD.setEntries(tagID, tagType, dataCount, dataField);

        }

        //次のIFDのオフセットを設定
        tiffIFD.setNextIFDOffset(TiffImageIOUtil.read4Byte(raf, byteOrder));

        //Xレゾリューションのデータフィールドのアドレスが
        //ファイル上のアドレスを超えていないかチェック
        if (tiffIFD.getXResolutionOffset() > raf.length()) {
            throw new InvalidDataException(
                "The XResolution offset is invalid value.");
        }

        //Xレゾリューションの取得
        raf.seek(tiffIFD.getXResolutionOffset());
        // The seek moves the file pointer away from the IFD, so it must come after the next-IFD
        // offset has been read. The two 4-byte reads run left to right (numerator, then
        // denominator) and are divided as longs, so the fraction is truncated: 300/1 gives 300 and
        // 1001/10 gives 100.
        tiffIFD.setXResolution(
            TiffImageIOUtil.read4Byte(raf, byteOrder) / TiffImageIOUtil.read4Byte(raf, byteOrder));

        //Yレゾリューションのデータフィールドのアドレスが
        //ファイル上のアドレスを超えていないかチェック
        if (tiffIFD.getYResolutionOffset() > raf.length()) {
            throw new InvalidDataException(
                "The YResolution offset is invalid value.");
        }

        //Yレゾリューションの取得
        raf.seek(tiffIFD.getYResolutionOffset());
        // Same as for X. The read position is not restored, which is harmless because the handle
        // is closed as soon as this returns.
        tiffIFD.setYResolution(
            TiffImageIOUtil.read4Byte(raf, byteOrder) / TiffImageIOUtil.read4Byte(raf, byteOrder));

        return tiffIFD;
    }

    /**
     * 各ページの IFD、画像データをそれぞれストリームに出力します。
     *
     * @param out 出力先のOutputStream
     * @param startOffset Tiffファイルのヘッダ情報 の次の位置を指定<br>
     * @param baseFlag 最後のページとして書き出す場合は、trueを指定
     * @param basePage 書き出すページのページ番号
     * @param resolution 解像度
     * @return 次の位置のオフセット
     * @exception IOException IO例外が発生した場合
     */
    long writeSubnodes(
        OutputStream out,
        long startOffset,
        boolean baseFlag,
        int basePage,
        int resolution)
        throws IOException {

        // ヘッダ情報の書き出し開始位置
        long headerOffset = startOffset;

        // データフィールドの書き出し開始位置
        long dataFieldOffset = calcDataFieldStartPos(headerOffset);

        // 画像データの書き出し終了位置(NextIFDの値に対応)
        boolean needPadding = isNeedPadding(headerOffset);
        // For the last page this is 0; otherwise it is the end of the image data, not counting any
        // pad byte.
        long curNextIFD = calcNextIFD(headerOffset, baseFlag);
        // パディングを含めた次のIFDの位置
        long imageDataOffset = curNextIFD;
        // 現在のページは最後のページか？
        if (!baseFlag) {
            // The pad byte is added to the returned offset only for pages that are not last,
            // though it is written in both cases.
            if (needPadding) {
                imageDataOffset += 1L;
            }
        }

        //IFD情報の書き出し
        writeIFD(out, dataFieldOffset, imageDataOffset, basePage, resolution);

        //データフィールドの書き出し
        writeDataField(out);

        //画像データ部のコピー
        writeImageData(out);

        // A block that ends at an odd position gets one zero byte. Example: a block ending at 1155
        // is padded, and the next IFD starts at 1156.
        if (needPadding) {
            out.write(0);
        }

        // The caller uses this as the next page's start offset, so it must equal the number of
        // bytes written so far.
        return imageDataOffset;
    }

    /**
     *  出力位置から奇数位置であるか偶数位置であるかを判定する。
     * @param startOffset  出力開始位置
     * @return true=奇数位置　false=偶数位置
     */
    private boolean isNeedPadding(long startOffset) {
        // エントリ数(2byte) + エントリ(12byte × 個数) + 次IFDオフセット(4byte)
        final long IFD_DATA_END_POSITION =
            startOffset
                + 2L
                + tiffIfd.getEntryCount() * 12L
                + 4L
                + tiffIfd.calcDataFieldLength()
                + tiffIfd.getStripByteCounts();

        // Example: start 8 with 10 entries gives 8 + 2 + 120 + 4 = 134. A 20-byte data field
        // brings it to 154, and 1001 strip bytes to 1155, which is odd, so padding is needed.
        if (IFD_DATA_END_POSITION % 2 != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
    * IFD部の情報を新しいIFDオフセットを含めて書き出します。
    *
    * @param out  出力先のOutputStream
    * @param dataFieldOffset 書き出し対象ファイルのデータフィールドオフセット
    * @param nextIFDOffset 新しいIFDオフセット
    * @param currentPage ページ番号
    * @param resolution 解像度
    * @exception IOException IO例外が発生した場合
    */
    private void writeIFD(
        OutputStream out, long dataFieldOffset, long nextIFDOffset,
        int currentPage, int resolution)


        throws IOException {
        // The IFD is written with the new data-field and next-IFD offsets, along with this page's
        // byte order, the page number and the resolution.
        if (out == null) {
            throw new NullPointerException("out can't be null.");
        }

        //IFDの書き込み
        tiffIfd.writeIFD(out, dataFieldOffset, nextIFDOffset, byteOrder, currentPage, resolution);
    }

    /**
     * データフィールドを書き出します。
     *
     * @param out 出力先のOutputStream
     * @exception IOException IO例外が発生した場合
     */
    private void writeDataField(OutputStream out) throws IOException {

        if (out == null) {
            throw new NullPointerException("out can't be null.");
        }

        RandomAccessFile raf = null;
        try {

            // The handle is positioned at 0 and handed to TiffIFD, which reads the source data
            // field from it.
            raf = new RandomAccessFile(fileName, "r");

            //元ファイルにSeek位置をセット
            raf.seek(0);

            //データフィールドの書き出し
            tiffIfd.writeDataField(out, raf);

        } finally {
            try {
                if (raf != null) {
                    raf.close();
                    FileDescriptor fd = raf.getFD();
                    if (fd.valid()) {
                        fd.sync();
                    }
                }
            } catch (IOException e) {
                throw e;
            }
        }
    }

    /**
     * 画像データ部を書き出します。
     *
     * @param out 出力先のOutputStream
     * @exception IOException IO例外が発生した場合
     */
    private void writeImageData(OutputStream out) throws IOException {

        if (out == null) {
            throw new NullPointerException("out can't be null.");
        }

        TiffImageInputStream tiffFileInputStream = null;
        long stripByteCounts = tiffIfd.getStripByteCounts();
        try {
            // The stream is set up with the strip byte count, the strip offset from the source IFD
            // and the source fill order.
            tiffFileInputStream =
                new TiffImageInputStream(
                    fileName,
                    stripByteCounts,
                    originalStripOffsets,
                    originalFillOrder);
            int tmpData = -1;
            // Bytes are copied one at a time until the stream returns -1. isNeedPadding and
            // calcNextIFD assume exactly getStripByteCounts bytes come out.
            while ((tmpData = tiffFileInputStream.read()) != -1) {
                out.write(tmpData);
            }

        } finally {
            if (tiffFileInputStream != null) {
                tiffFileInputStream.close();
            }
        }
    }

    /**
     * 新しいIFDオフセットとして、出力していくストリームの最後のオフセット値を算出します。
     * @param startOffset 各ページのヘッダ部の開始位置
     * @param lastPageFlag 最後のページの場合はtrue（0を返します）
     * @return 新しいIFDオフセット
     */
    private long calcNextIFD(long startOffset, boolean lastPageFlag) {

        if (lastPageFlag) {
            return 0;
        } else {

            // This is the same sum as in isNeedPadding, so the returned offset and the padding
            // decision always agree; the pad byte is left out.
            long nextIFDOffset =
                  startOffset
                + 2L
                + tiffIfd.getEntryCount() * 12L
                + 4L
                + tiffIfd.calcDataFieldLength()
                + tiffIfd.getStripByteCounts();

            return nextIFDOffset;
        }
    }

    /**
     * 出力するページのデータフィールドの出力開始アドレスを算出します。
     * @param headerOffset 各ページのヘッダ部の開始位置
     * @return データフィールドの出力開始アドレス
     */
    private long calcDataFieldStartPos(long headerOffset) {

        // Entries begin right after the IFD header. Example: headerOffset 8 with 10 entries gives
        // 8 + 2 + 120 + 4 = 134.
        return headerOffset
            + 2L
            + tiffIfd.getEntryCount() * 12L
            + 4L;
    }

    /**
     * このオブジェクトの文字列表現を返します。
     *
     * @return このオブジェクトの文字列表現
     */
    public String toString() {

        return tiffIfd.toString();
    }
}
