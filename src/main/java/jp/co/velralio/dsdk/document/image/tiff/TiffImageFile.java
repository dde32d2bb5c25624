/*
 * Checks that a file is a TIFF by its header and its chain of IFDs, then writes each of its pages
 * into an output stream as part of a combined multi-page TIFF. The constructor reads the header
 * (byte order and first IFD offset) and walks the IFD chain through TiffPageInfo only to count
 * pages, discarding the page objects it builds. writeSubnodes parses the file again from its name,
 * builds the page list, gives each page the running output offset and page number, and then
 * empties the list. The file is read at both stages, so what gets written reflects its contents at
 * write time.
 */
package jp.co.velralio.dsdk.document.image.tiff;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Vector;

import jp.co.velralio.dsdk.document.image.ImageProcessingException;
import jp.co.velralio.dsdk.document.image.InvalidDataException;
import jp.co.velralio.dsdk.document.image.util.TiffImageIOUtil;

/**
 * <p>TIFFファイルを操作するためのクラスです。
 *
 * @see java.io.RandomAccessFile
 */
class TiffImageFile extends AbstractTiffImage {

    /**
     * ヘッダ情報を扱うためのクラスです。
     */
    private static class HeaderInfo {

        /** バイトオーダー */
        int byteOrder;

        /** 1番目のIFDのオフセット */
        long firstIFDOffset;

        /**
         * コンストラクタ
         *
         * @param byteOrder バイトオーダー
         * @param firstIFDOffset 1番目のIFDのオフセット
         */
        HeaderInfo(int byteOrder, long firstIFDOffset) {
            super();
            this.byteOrder = byteOrder;
            this.firstIFDOffset = firstIFDOffset;
        }

        /**
         * バイトオーダーを返します。
         *
         * @return バイトオーダー
         */
        int getByteOrder() {
            return byteOrder;
        }

        /**
         * 1番目のIFDのオフセットを返します。
         *
         * @return 1番目のIFDのオフセット
         */
        long getFirstIFDOffset() {
            return firstIFDOffset;
        }
    }

    /** 読み込み対象のファイル名 */
    private String fileName;

    /** ページ数*/
    private int pageNum;

    /**
     * ページ情報
     *
     * 各要素のクラスは、TiffPageInfo クラスです。
     *
     * @see TiffPageInfo
     */
    private List pageInfoList;

    /**
     * コンストラクタ
     *
     * @param fileName 読み込み対象のファイル名
     * @exception IOException IO例外が発生した場合
     * @exception ImageProcessingException TIFFフォーマット違反の場合
     */
    public TiffImageFile(String fileName)
        throws IOException, ImageProcessingException {

        if (fileName == null) {
            throw new NullPointerException("file can't be null.");
        }

        // The name is kept because writeSubnodes reopens the file by it later; if checkPageNum
        // throws, no object is created.
        this.fileName = fileName;

        //ヘッダチェック
        pageNum = checkPageNum(fileName);
    }

    /**
     * ページ数をチェックします。
     *
     * @param fileName ファイル名
     * @return ページ数
     * @exception IOException IO例外が発生した場合
     * @exception ImageProcessingException TIFFフォーマット違反の場合
     */
    private int checkPageNum(String fileName)
        throws IOException, ImageProcessingException {

        if (fileName == null) {
            throw new NullPointerException("file can't be null.");
        }

        //ヘッダ情報の解析
        HeaderInfo headFileInfo = parseHeaderInfo(fileName);

        //各ページのヘッダ情報の解析
        int byteOrder = headFileInfo.getByteOrder();
        long firstIFDOffset = headFileInfo.getFirstIFDOffset();
        // Counting walks and parses the whole IFD chain, so a format error or a looping chain in
        // any page makes construction fail, not only an error in the first page.
        int pageNum =
            TiffPageInfo.checkPageNum(fileName, byteOrder, firstIFDOffset);

        return pageNum;
    }

    /**
     * ページ情報の設定を行います。
     *
     * @exception IOException IO例外が発生した場合
     * @exception ImageProcessingException TIFFフォーマット違反の場合
     * @see TiffPageInfo
     */
    private void setUpPageInfos()
        throws IOException, ImageProcessingException {

        //ヘッダ情報の解析
        HeaderInfo headFileInfo = parseHeaderInfo(fileName);

        //各ページのヘッダ情報の解析
        int byteOrder = headFileInfo.getByteOrder();
        long firstIFDOffset = headFileInfo.getFirstIFDOffset();
        // The header and chain are parsed again here instead of reusing the constructor's count,
        // so the list matches the file as it is now, and its length can differ from pageNum if the
        // file has changed.
        TiffPageInfo[] tiffPageInfos =
            TiffPageInfo.createPageInfos(fileName, byteOrder, firstIFDOffset);

        //ページ情報の登録
        pageInfoList = new Vector();
        // A new Vector is built on each call and replaces any list from an earlier call.
        for (int i = 0; i < tiffPageInfos.length; i++) {
            TiffPageInfo tiffPageInfo = tiffPageInfos[i];
            pageInfoList.add(tiffPageInfo);
        }
    }

    /**
     * 対象ファイルのヘッダ情報を解析します。<br>
     *  ・バイトオーダー<br>
     *  ・最初のIFDのオフセット<br>
     *
     * @param fileName ヘッダ情報の解析対象ファイル名
     * @return HeaderInfo ヘッダ情報のオブジェクト
     * @exception IOException IO例外が発生した場合
     * @exception ImageProcessingException TIFFフォーマット違反の場合
     */
    private HeaderInfo parseHeaderInfo(String fileName)
        throws IOException, ImageProcessingException {

        RandomAccessFile raf = null;
        // Both values start as placeholders. Every path that reaches the return has overwritten
        // them, because each failed check throws.
        int byteOrder = 0xffffffff;
        long firstIFDOffset = 0xffffffff;
        try {
            raf = new RandomAccessFile(fileName, "r");
            // The file is opened read-only and positioned at byte 0, where the two byte-order
            // bytes are.
            raf.seek(0);
            //バイトオーダーの取得
            byte[] tmpByte = new byte[2];
            raf.read(tmpByte);
            // Byte 0 becomes the high half whatever the file's order, so the result can be
            // compared directly with the two byte-order constants. Values in the file itself can
            // only be decoded once this order is known.
            byteOrder =
                ((tmpByte[0] << 8)
                    | tmpByte[1]);

            //バイトオーダーが正しいかチェック（18761 = "II", 19789 = "MM"）
            if (byteOrder != BYTE_ORDER_MM && byteOrder != BYTE_ORDER_II) {
                throw new InvalidDataException(
                    "The byte order " + byteOrder + " is invalid value.");
            }

            //2-3バイトに42が設定されているかチェック（TIFFバージョン情報のチェック）
            byte[] version = new byte[2];
            raf.read(version);
            // Bytes 2-3 are decoded with the order just found, so a valid file gives the same
            // number in either byte order.
            long versionValue = TiffImageIOUtil.convertLongValue(version, byteOrder);
            if (versionValue != TIFF_ID_NUM) {
                throw new InvalidDataException("Bytes 2-3 is not 42.");
            }

            //最初のIFDのオフセットの取得
            firstIFDOffset = TiffImageIOUtil.read4Byte(raf, byteOrder);

        } finally {
            // This runs on success and on failure, so the handle is released even when a header
            // check throws.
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

        return new HeaderInfo(byteOrder, firstIFDOffset);
    }

    /**
     * このオブジェクトの文字列表現を返します。
     *
     * @return このオブジェクトの文字列表現
     */
    public String toString() {
        // Only the file name reaches the result.
        StringBuffer buf = new StringBuffer();
        buf.append("\n----------  FileName : ");
        buf.append(fileName);

        boolean debug = false;
        if (debug) {
            for (int i = 0; i < pageInfoList.size(); i++) {
                buf.append("\n----------  Page : ");
                buf.append(i + 1);
                buf.append("\n");
                TiffPageInfo pageInfo = (TiffPageInfo) pageInfoList.get(i);
                buf.append(pageInfo.toString());
            }
        }

        return buf.toString();
    }

    /**
     * ページ数を返します。
     *
     * @return ページ数
     */
    public int getPageNum() {
        return pageNum;
    }

    /**
     * 書き出し対象のファイルに含まれている、各ページの情報を書き出します。
     *
     * 書き出し対象のファイルに含まれている、各ページの情報、画像データを書き出します。<br>
     * 引数のstartOffsetには、書き出す位置を指定します。<br>
     *
     * @param out 出力先のOutputStream
     * @param startOffset Tiffファイルのヘッダ情報 の次の位置を指定<br>
     * @param baseFlag trueの場合、このファイルの最終ページを最後のページとして書き出します
     * @param basePage 先頭ページのページ番号
     * @param resolution 解像度
     * @return 次の位置のオフセット
     * @exception IOException IO例外が発生した場合
     */
    long writeSubnodes(OutputStream out, long startOffset, boolean baseFlag, int basePage, int resolution)

        throws IOException {
        if (out == null) {
            throw new NullPointerException("out can't be null.");
        }

        // Zero is accepted; only negative start offsets are rejected.
        if (startOffset < 0) {
            throw new IllegalArgumentException("startOffset must be positive.");
        }

        //各ページの情報を設定する
        try {
            // Pages are parsed again on every call, and the list is released at the end, so it
            // exists only while a write is in progress.
            setUpPageInfos();

        } catch (ImageProcessingException e) {
            //TiffPageInfo のコンストラクターで
            //ImageProcessingExceptionが発生した場合は
            //IOExceptionに変換する
            throw new IOException(e.getMessage());
        }

        int numOfPages = pageInfoList.size();
        // Each page's returned offset becomes the next page's start, so the pages are laid out
        // back to back. Example: if the first page starts at 8 and returns 1156, the second page's
        // IFD is written at 1156.
        long nextOffset = startOffset;
        int nowPage = basePage;

        for (int i = 0; i < numOfPages; i++) {

            TiffPageInfo tiffPageInfo = (TiffPageInfo) pageInfoList.get(i);
            // Only the last page of this file can be marked final, and only when baseFlag is true.
            // That page gets a next-IFD value of 0, and its returned offset is 0.
            nextOffset =
                tiffPageInfo.writeSubnodes(
                    out,
                    nextOffset,
                    baseFlag && (i == numOfPages - 1),
                    nowPage,
                    resolution);
            // Page numbers run on from basePage; basePage 3 with two pages gives 3 and 4.
            nowPage++;
        }

        //ファイル割りで各ページ情報を書き込むので、ここで干渉するリソースは解放する。
        pageInfoList.clear();
        // After this, pageInfoList is null until the next writeSubnodes call.
        pageInfoList = null;

        // When baseFlag is true, this is the last page's return value, 0, rather than a position
        // for further data.
        return nextOffset;

    }
}
