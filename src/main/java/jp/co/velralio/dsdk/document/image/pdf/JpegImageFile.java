/*
 * Parses a JPEG file once, in the constructor, into the fixed set of properties that ImageFile
 * exposes. All fields are first reset to the -1 or null sentinels. The code then walks the marker
 * segments from the start of the file, filling size and sample layout from SOF0 and resolutions
 * from a JFIF APP0 segment. It rejects the file if any required value is still a sentinel.
 * Compression, palette and length are set after parsing, and getDataStream reopens the file on
 * each call, so no open handle is kept.
 */
package jp.co.velralio.dsdk.document.image.pdf;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * JPEGファイルを表すクラスです。
 * 
 * fileのマーカーを検索し、画像の幅、高さ、ビット数、1画素データの要素数、解像度、ファイルサイズを取得し呼び出し元に返します。
 * 
 */

final class JpegImageFile implements ImageFile, JpegImageConstants {

    /**
     * Kept so that setProperties can parse it and each getDataStream call can open it again.
     */
    private File file;
    /**
     * Until the constructor finishes, these hold the INITIAL_* sentinels; checkProperties compares
     * against them to find values the file never supplied.
     */
    private long width;
    private long height;
    private long length;
    private int bitsPerSample;
    private int samplePerPixel;
    private int resolutionX;
    private int resolutionY;
    private PalletInfo palletInfo;
    private Compression compression;

    /**
     * JPEGフォーマット判定ツールです。
     * 
     * ファイルの先頭がJPEG(SOI: Start Of Image)マーカーであるかを判定し、Trueの場合はJPEGフォーマットであることを返します。
     * 
     * @param file 入力されたファイル
     * @return JPEGマーカーに対応しているかの結果
     * @throws FileNotFoundException ファイルが見つからなかった場合
     * @throws IOException 入出力エラーがあった場合
     */

    public static boolean isJpeg(File file) throws FileNotFoundException, IOException {

        // Only the first two bytes are checked: 0xFF then 0xD8. A file shorter than that yields -1
        // from read and so returns false rather than throwing.
        if (file == null) {

            throw new IllegalArgumentException("Argument 'file' is null.");
        }

        RandomAccessFile raf = null;

        try {

            raf = new RandomAccessFile(file, READ_MODE);

            if (raf.read() != MARKER) {
                return false;
            }

            if (raf.read() == SOI_MARKER) {
                return true;
            }

            return false; // 2バイト目が0XD8じゃなかった

        }
        catch (FileNotFoundException fnfe) {
            throw fnfe;

        }
        catch (IOException ioe) {
            throw ioe;

        }
        finally {

            // Runs on every path; an IOException thrown while closing replaces the boolean result.
            if (raf != null) {

                try {

                    raf.close();
                    FileDescriptor fd = raf.getFD();

                    if (fd.valid()) {
                        fd.sync();
                    }
                }
                catch (IOException ioe) {
                    throw ioe;
                }
            }
        }
    }

    /**
     * ファイル・パスからJpegImageFileインスタンスを生成します。
     * 
     * @param imgFile JPEGファイル
     * @throws FileNotFoundException ファイルが見つからなかった場合
     * @throws InvalidImageFileException ファイルが異常な場合
     * @throws IllegalArgumentException 引数が異常な場合
     * @throws IOException ファイルの読み込み時にI/O例外が発生した場合
     * @throws NotSupportedImageFileException PDF変換がサポートされていない点がある場合
     */

    JpegImageFile(File imgFile) throws FileNotFoundException, InvalidImageFileException, IOException,
            NotSupportedImageFileException {

        if (imgFile == null) {

            throw new IllegalArgumentException("Argment 'imgFile' is null.");
        }

        this.file = imgFile;

        // Order matters: the sentinels must be in place before parsing, so that checkProperties
        // can tell which fields parsing never set.
        initializeProperties();
        setProperties();
        checkProperties();
    }

    /**
     * 取得したプロパティ値が有効な値かチェックします。
     * 
     * @throws InvalidImageFileException プロパティが有効な値でない場合
     */

    private void checkProperties() throws InvalidImageFileException {

        // Width and height come only from an SOF0 header, and the resolutions only from a JFIF
        // APP0 segment, so a file lacking either fails here; a JFXX APP0 alone leaves the
        // resolutions at -1 and is rejected too.
        if (width == INITIAL_WIDTH) {
            throw new InvalidImageFileException("The frame header is invalid.");
        }

        if (height == INITIAL_HEIGHT) {
            throw new InvalidImageFileException("The frame header is invalid.");
        }

        if (bitsPerSample == INITIAL_BITS_PER_SAMPLE) {
            throw new InvalidImageFileException("The frame header is invalid.");
        }

        if (resolutionX == INITIAL_RESOLUTION_X) {
            throw new InvalidImageFileException("The frame header is invalid.");
        }

        if (resolutionY == INITIAL_RESOLUTION_Y) {
            throw new InvalidImageFileException("The frame header is invalid.");
        }

    }

    /**
     * 1ピクセル当たりのbit数を返します。
     * 
     * @return 1ピクセル当たりのbit数
     */

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    /**
     * 圧縮方式を返します。
     * 
     * @return 圧縮方式
     */

    public Compression getCompression() {
        return compression;
    }

    /**
     * JPEGファイルのサイズを返します。
     * 
     * @return JPEGファイルのサイズ
     */

    public long getDataLength() {
        return length;
    }

    /**
     * JPEG画像データをストリームとして返します。
     * 
     * @return JPEG画像データ
     */

    public InputStream getDataStream() throws FileNotFoundException {

        return new JpegImageInputStream(file);
    }

    /**
     * JPEGの縦方向のデータ長を返します。
     * 
     * @return JPEGの縦方向のデータ長
     */

    public long getHeight() {
        return height;
    }

    /**
     * パレット情報を返します。
     * 
     * @return パレット情報
     */

    public PalletInfo getPalletInfo() {
        return palletInfo;
    }

    /**
     * 横方向のDPIを返します。
     * 
     * @return 横方向のDPI
     */

    public int getResolutionX() {
        return resolutionX;
    }

    /**
     * 縦方向のDPIを返します。
     * 
     * @return 縦方向のDPI
     */

    public int getResolutionY() {
        return resolutionY;
    }

    /**
     * 1ピクセルのサンプル数を返します。
     * 
     * @return 1ピクセルのサンプル数
     */

    public int getSamplePerPixel() {
        return samplePerPixel;
    }

    /**
     * JPEGの横方向のデータ長を返します。
     * 
     * @return JPEGの横方向のデータ長
     */

    public long getWidth() {
        return width;
    }

    /**
     * プロパティを初期化します。
     */

    private void initializeProperties() {

        // These are the sentinels from ImageFile: -1 for every number and null for compression and
        // palette.
        width = INITIAL_WIDTH;
        height = INITIAL_HEIGHT;
        length = INITIAL_LENGTH;
        bitsPerSample = INITIAL_BITS_PER_SAMPLE;
        samplePerPixel = INITIAL_SAMPLES_PER_PIXEL;
        resolutionX = INITIAL_RESOLUTION_X;
        resolutionY = INITIAL_RESOLUTION_Y;
        compression = INITIAL_COMPRESSION;
        palletInfo = INITIAL_PALLET_INFO;
    }

    /**
     * ビッグ・エンディアンの2Byteデータを読み込んで返します。
     * 
     * @return 2Byteデータ
     */

    private int read2Byte(RandomAccessFile file) throws IOException {
        // Big-endian: bytes 0x01 0x2C give (1 << 8) | 44 = 300. If either read hits end of file
        // the result is negative, for example (-1 << 8) | -1 = -1, which is below every minimum
        // the callers check.
        return (file.read() << LOGIC_SHIFT_8) | file.read();
    }

    /**
     * JFIF内容情報を読み込みます。
     * 
     * @param file JFIFファイル
     * @throws IOException データのI/O例外が発生した場合
     * @throws InvalidImageFileException 不正な画像ファイルの場合
     * @throws NotSupportedImageFileException サポートされていない機能が使用された場合
     */

    private void readAPP0(RandomAccessFile file) throws IOException, InvalidImageFileException,
            NotSupportedImageFileException {

        // APP0パラメータ長を読み込みます。

        int paramLength = read2Byte(file);

        // 読み込み済みのヘッダ・サイズを除いたフレーム長

        paramLength -= HEADER_LENGTH_BYTE_COUNT;

        // aplication identifierを読み込みます。

        byte[] appID = new byte[ID_BYTE_COUNT];
        // paramLength now counts the segment bytes after the length field; each step below
        // subtracts what it consumed, so whatever remains can be skipped to reach the next marker.
        file.read(appID); // 最後にnull文字を含む

        // プロパティのチェックをします。

        if (Arrays.equals(appID, JFXX_ID)) // JFXX識別子が来た場合
        {

            // A JFXX extension leaves the resolutions untouched, so some other JFIF APP0 segment
            // must still supply them.
            paramLength -= ID_BYTE_COUNT; // 読み込み済みの識別子を除いたフレーム長

            // JFXX拡張セグメントは解像度を含まないため、残りを読み飛ばして終了します。

            file.skipBytes(paramLength);
            return;
        }
        else if (!Arrays.equals(appID, JFIF_ID)) {
            // Any APP0 identifier other than the two known ones makes the whole file invalid.
            throw new InvalidImageFileException("The file is not JFIF.");
        }

        paramLength -= ID_BYTE_COUNT; // 読み込み済フレーム長

        // The version bytes are skipped and the density unit is read. Dots per centimetre are
        // converted to DPI below; other units are taken as DPI.
        paramLength -= file.skipBytes(MAJOR_VER_BYTE_COUNT + MINOR_VER_BYTE_COUNT); // バージョンを読み飛ばします
        // By this point paramLength has been reduced by 2 + 5 + 2 + 1 = 10 bytes.
        int densityUnits = file.read();
        paramLength -= DENSITY_UNITS_BYTE_COUNT;

        // x方向の解像度を読み込みます。

        resolutionX = read2Byte(file);

        // Example for unit 2: a stored 118 becomes Math.round(118 * 2.54) = round(299.72) = 300.
        // The range check runs after conversion, so a stored value above 25801 exceeds 0xFFFF and
        // is rejected.
        if (densityUnits == 2) { // dots per centimetre
            resolutionX = (int) Math.round(resolutionX * 2.54);
        }

        // プロパティのチェックをします。

        if ((resolutionX < MIN_RESOLUTION) || (resolutionX > MAX_RESOLUTION)) {

            // ヘッダに記録されているx方向の解像度が不正な値の場合例外を投げます。
            throw new InvalidImageFileException("The resolution of x is invalid value.");
        }

        // y方向の解像度を読み込みます。

        resolutionY = read2Byte(file);

        // Same conversion and range as for the X axis.
        if (densityUnits == 2) { // dots per centimetre
            resolutionY = (int) Math.round(resolutionY * 2.54);
        }

        // プロパティのチェックをします。

        if ((resolutionY < MIN_RESOLUTION) || (resolutionY > MAX_RESOLUTION)) {

            // ヘッダに記録されているy方向の解像度が不正な値の場合例外を投げ、JPEGの処理を終了します。

            throw new InvalidImageFileException("The resolution of y is invalid value.");
        }

        // 読み飛ばすフレーム長

        paramLength -= X_DENSITY_BYTE_COUNT + Y_DENSITY_BYTE_COUNT;

        // 残りのパラメータを読み飛ばします。

        if (paramLength > 0) {

            // For the usual length of 16 with no thumbnail, 16 - 10 - 4 = 2 bytes remain and are
            // skipped; with a thumbnail, its pixel data is skipped as well.
            file.skipBytes(paramLength);
        }
    }

    /**
     * フレーム情報を読み込みます。
     * 
     * @param file JPEGファイル
     * @throws IOException データのI/O例外が発生した場合
     * @throws InvalidImageFileException 不正な画像ファイルの場合
     * @throws NotSupportedImageFileException サポートされていない機能が使用された場合
     */

    private void readFrame(RandomAccessFile file) throws InvalidImageFileException, IOException,
            NotSupportedImageFileException {

        // SOIマーカー分シークします。

        file.seek(FRAME_OFFSET);

        // Scans byte by byte for 0xFF and dispatches on the byte that follows. The scan stops at
        // the first SOS or EOI, or at end of file, so only segments before the scan data are
        // examined.
        int c;

        // 3バイト目から終端まで読み込み

        while ((c = file.read()) != -1) {

            // Bytes other than 0xFF are passed over one at a time.
            if (c == MARKER) {

                switch (file.read()) {

                    // SOF0 is the only frame type accepted, and scanning continues after it until
                    // SOS or EOI. Every other SOFn code below throws
                    // NotSupportedImageFileException, which ends parsing.
                    case SOF0_MARKER:
                        readFrameHeader(file);
                        break;
                    case SOF1_MARKER:
                        throw new NotSupportedImageFileException("Extended sequential DCT is not supported.");
                    case SOF2_MARKER:
                        throw new NotSupportedImageFileException("Progressive DCT is not supported.");
                    case SOF3_MARKER:
                        throw new NotSupportedImageFileException("Lossless is not supported.");
                    case SOF5_MARKER:
                        throw new NotSupportedImageFileException("Differential sequential DCT is not supported.");
                    case SOF6_MARKER:
                        throw new NotSupportedImageFileException("Differential progressive DCT is not supported.");
                    case SOF7_MARKER:
                        throw new NotSupportedImageFileException("Differential lossless is not supported.");
                    case SOF9_MARKER:
                        throw new NotSupportedImageFileException("Extended sequential DCT is not supported.");
                    case SOF10_MARKER:
                        throw new NotSupportedImageFileException("Progressive DCT is not supported.");
                    case SOF11_MARKER:
                        throw new NotSupportedImageFileException("Lossless is not supported.");
                    case SOF13_MARKER:
                        throw new NotSupportedImageFileException("Differential sequential DCT is not supported.");
                    case SOF14_MARKER:
                        throw new NotSupportedImageFileException("Differential progressive DCT is not supported.");
                    case SOF15_MARKER:
                        throw new NotSupportedImageFileException("Differential lossless is not supported.");
                    // Start of scan or end of image ends the search; any property not yet found
                    // stays at its sentinel and checkProperties rejects it.
                    case EOI:
                        return;
                    case SOS_MARKER:
                        return;
                    // Each APP0 segment is parsed in turn, so a later JFIF segment overwrites
                    // resolutions set by an earlier one.
                    case APP0:
                        readAPP0(file);
                        break;
                    // For example, a length field of 16 skips the 14 bytes that follow it.
                    default:
                        // その他のマーカーはセグメント長分読み飛ばす。
                        file.skipBytes(read2Byte(file) - HEADER_LENGTH_BYTE_COUNT);
                        break;
                }
            }
        }
    }

    /**
     * frame headerのストリームを読み込みます。
     * 
     * @param file JPEGファイル
     * @throws IOException データのI/O例外が発生した場合
     * @throws InvalidImageFileException 不正な画像ファイルの場合
     * @throws NotSupportedImageFileException サポートされていない機能が使用された場合
     */

    private void readFrameHeader(RandomAccessFile file) throws IOException, InvalidImageFileException,
            NotSupportedImageFileException {

        // This is the whole SOF0 length, including its own two bytes; with the precision, height,
        // width and component-count fields read below, 8 bytes are consumed in all.
        int paramLength = read2Byte(file);

        // ビット数を読み込みます。

        bitsPerSample = file.read();

        // 引数の範囲チェックをします。

        switch (bitsPerSample) {

            // Only 8-bit precision reaches this branch.
            case BITS_PER_SAMPLE_8:

                // 縦のデータ長を読み込みます。

                height = read2Byte(file);

                // 引数の範囲チェックをします。

                if ((height < MIN_HEIGHT) || (height > MAX_HEIGHT)) {

                    // フレーム内の縦のデータ長が不正値の場合、例外を投げます。

                    throw new InvalidImageFileException("The Height " + height + " is invalid value.");
                }

                // 横のデータ長を読み込みます。

                width = read2Byte(file);

                // 引数の範囲チェックをします。

                if ((width < MIN_WIDTH) || (width > MAX_WIDTH)) {

                    // 不正な値の場合、例外を投げます。

                    throw new InvalidImageFileException("The Width " + width + " is invalid value.");
                }

                // ピクセル単位の要素数を読み込みます。

                samplePerPixel = file.read();

                // 引数の範囲チェックをします。

                if ((samplePerPixel < MIN_SAMPLES_PER_PIXEL) || (samplePerPixel > MAX_SAMPLES_PER_PIXEL)) {

                    // 1画素の要素数が不正な値の場合、例外を投げ、JPEGの処理を終了します。

                    throw new InvalidImageFileException("The SamplesPerPixel " + samplePerPixel + " is invalid value.");
                }

                // A count within 1..255 but other than 1 or 3, such as 4, is reported as not
                // supported rather than as invalid.
                if ((samplePerPixel != SAMPLES_PER_PIXEL_1) && (samplePerPixel != SAMPLES_PER_PIXEL_3)) {

                    // 1画素の要素数がサポートされていない場合、例外を投げ、JPEGの処理を終了します。

                    throw new NotSupportedImageFileException("The SamplesPerPixel " + samplePerPixel
                            + " is not supported.");
                }

                // 以下、未読み込み情報を読み飛ばします。

                int cntComponent = paramLength - 8;
                // For three components the length is 8 + 3 * 3 = 17, so the 9 bytes of component
                // specifications are skipped.
                file.skipBytes(cntComponent);

                break;

            // Any other precision, including -1 at end of file, is reported as invalid.
            default:

                throw new InvalidImageFileException("The BitsPerSample " + bitsPerSample + " is invalid value.");
        }
    }

    /**
     * ファイル先頭がSOIマーカーであるか確認します。
     * 
     * @param file JPEGファイル
     * @throws IOException データのI/O例外が発生した場合
     * @throws InvalidImageFileException 不正な画像ファイルの場合
     */

    private void readSOI(RandomAccessFile file) throws IOException, InvalidImageFileException {

        // Seeks to the start so the check does not depend on the current file position; readFrame
        // later seeks to offset 2 by itself.
        file.seek(FILE_START);

        if (file.read() != MARKER) { // 0XFFかどうかの判定

            throw new InvalidImageFileException("The file header is not SOI Marker.");
        }

        if (file.read() != SOI_MARKER) {

            throw new InvalidImageFileException("The file header is not SOI Marker.");
        }
    }

    /**
     * プロパティを設定します。
     * 
     * @throws FileNotFoundException ファイルが見つからなかった場合
     * @throws InvalidImageFileException 不正な画像ファイルの場合
     * @throws NotSupportedImageFileException サポートされていない機能が使用された場合
     */

    private void setProperties() throws InvalidImageFileException, NotSupportedImageFileException, IOException,
            FileNotFoundException {

        RandomAccessFile file = null;

        try {

            // The file stays open only while the headers are parsed.
            file = new RandomAccessFile(this.file, READ_MODE);

            // SOI(Start Of Image)マーカーを探します。

            readSOI(file);

            // 次のセグメント・ヘッダを読み込みます。

            readFrame(file);
        }
        catch (FileNotFoundException fnfe) {
            throw fnfe;
        }
        catch (InvalidImageFileException iife) {
            throw iife;
        }
        catch (IOException ioe) {
            throw ioe;
        }
        catch (NotSupportedImageFileException nsife) {
            throw nsife;
        }
        finally {

            // Closed on every path, including after a parse exception; each catch above rethrows
            // its exception unchanged.
            if (file != null) {

                file.close();
                FileDescriptor fd = file.getFD();

                if (fd.valid()) {
                    fd.sync();
                }
            }
        }

        // パレット情報と圧縮方式は決まっているので最後にプロパティに設定します。

        this.palletInfo = PalletInfo.NONE; // パレット情報はNONE
        // Reached only when parsing succeeded. The length is the full file size, matching the
        // whole-file stream that getDataStream returns.
        this.compression = Compression.JPEG; // JPEG圧縮
        this.length = this.file.length(); // ファイル長
    }
}
