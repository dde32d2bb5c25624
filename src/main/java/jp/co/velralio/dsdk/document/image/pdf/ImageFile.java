package jp.co.velralio.dsdk.document.image.pdf;

import java.io.IOException;
import java.io.InputStream;

/**
 * バイナリ・イメージ・ファイルを表すインタフェースです。各プロパティに対してゲッターを提供します。
 * 
 */

interface ImageFile {

    String READ_MODE = "r";

    /**
     * Every INITIAL_ value is a marker for "not read yet", so a file that never sets a field still
     * holds this value and checkProperties can reject it.
     */
    long INITIAL_WIDTH = -1;
    long INITIAL_HEIGHT = -1;
    long INITIAL_LENGTH = -1;
    int INITIAL_BITS_PER_SAMPLE = -1;
    int INITIAL_SAMPLES_PER_PIXEL = -1;
    int INITIAL_RESOLUTION_X = -1;
    int INITIAL_RESOLUTION_Y = -1;
    Compression INITIAL_COMPRESSION = null;
    PalletInfo INITIAL_PALLET_INFO = null;

    /**
     * Shift counts used to put big-endian bytes back together, so 8 turns 0x01, 0x2C into 0x012C.
     */
    int LOGIC_SHIFT_24 = 24;
    int LOGIC_SHIFT_16 = 16;
    int LOGIC_SHIFT_8 = 8;

    /**
     * Offset passed to seek to go back to the first byte of the file.
     */
    int FILE_START = 0; // ファイル先頭からのシーク値

    /**
     * イメージ・ファイルの画像の幅をgetするインタフェースです。
     * 
     * @return 画像の幅
     */
    public long getWidth();

    /**
     * イメージ・ファイルの画像の高さをgetするインタフェースです。
     * 
     * @return 画像の高さ
     */
    public long getHeight();

    /**
     * イメージ・ファイルのファイル長をgetするインタフェースです。
     * 
     * @return イメージ・ファイルのサイズ
     */
    public long getDataLength();

    /**
     * 1ピクセルのビット数をgetするインタフェースです。
     * 
     * @return ビット数
     */
    public int getBitsPerSample();

    /**
     * 1ピクセルの要素数をgetするインタフェースです。
     * 
     * @return 1ピクセルの要素数
     */
    public int getSamplePerPixel();

    /**
     * パレット情報をgetするインタフェースです。
     * 
     * @return パレット情報
     */
    public PalletInfo getPalletInfo();

    /**
     * 圧縮方式をgetするインタフェースです。
     * 
     * @return 圧縮方式
     */
    public Compression getCompression();

    /**
     * X方向解像度をgetするインタフェースです。
     * 
     * @return X方向解像度
     */
    public int getResolutionX();

    /**
     * Y方向解像度をgetするインタフェースです。
     * 
     * @return Y方向解像度
     */
    public int getResolutionY();

    /**
     * バイナリ・イメージ・データを返します。
     * 
     * @return 圧縮データのストリーム
     * @throws IOException データのI/O例外が発生した場合
     */
    public InputStream getDataStream() throws IOException;

}
