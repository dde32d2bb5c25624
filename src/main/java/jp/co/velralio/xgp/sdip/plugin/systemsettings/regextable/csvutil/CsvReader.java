/*
 * Reads CSV text one line at a time through a BufferedReader opened on a file path or on a
 * caller's stream and decoded with the configured encoding. The usual order is open, optionally
 * skipCsvHeaders, nextLine until it returns null, then csvFileClose. The stream variant peeks at
 * the first bytes and skips a UTF-8 byte order mark. IO errors while reading or closing are
 * printed rather than thrown, and a read error shows up as a null line.
 */
package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.csvutil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang.StringUtils;

/**
 * CSV読み込み
 *
 */
public class CsvReader {
    private BufferedReader reader;
    /**
     * The default charset, used when no encoding or a blank one is given.
     */
    private String encoding = "UTF-8";

    /**
     * コンストラクタ。
     */
    public CsvReader() {
    }

    /**
     * コンストラクタ
     *
     * @param encoding
     *            エンコード
     */
    public CsvReader(String encoding) {
        if (StringUtils.isNotBlank(encoding)) {
            this.encoding = encoding;
        }
    }

    /**
     * CSVファイルオープン
     *
     * @param filePath
     *            ファイルパス
     * @exception FileNotFoundException
     *                指定したファイルが無い時
     * @exception UnsupportedEncodingException
     *                指定したエンコードをサポートしていない時
     */
    public void csvFileOpen(String filePath) throws Exception {

        // Opens the file by path with no byte order mark detection, unlike the stream variant.
        this.reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(filePath), encoding));
    }

    /**
     * CSVファイルオープン
     *
     * @param inputsteam
     *            入力ストリーム
     * @exception UnsupportedEncodingException
     *                指定したエンコードをサポートしていない時
     */
    public void csvFileOpen(InputStream inputsteam) throws Exception {
        // To skip the BOM
        int myBomReadCount = detectBomLength(inputsteam);

        // After detectBomLength resets the stream to its start, the three BOM bytes are skipped so
        // they do not decode as a character.
        if (0 != myBomReadCount) {
            inputsteam.skip(myBomReadCount);
        }

        this.reader = new BufferedReader(
                new InputStreamReader(inputsteam, encoding));
    }

    private static int detectBomLength(InputStream inputsteam) {
        // default bom length
        int myBomReadCount = 0;
        byte[] bom = new byte[4];
        try {

            // Marks the start so that reset can return there after up to four bytes are peeked.
            inputsteam.mark(0);
            inputsteam.read(bom, 0, bom.length);

            // EF BB BF
            if (bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB
                    && bom[2] == (byte) 0xBF) {
                // Only the UTF-8 mark EF BB BF is recognised, giving a skip of three; anything
                // else gives zero.
                myBomReadCount = 3;
            }
            inputsteam.reset();

        } catch (IOException e) {
            // On an IO error the length stays 0, so nothing is skipped.
            e.printStackTrace();
        }
        return myBomReadCount;
    }

    /**
     * CSVファイルクローズ
     */
    public void csvFileClose() {
        try {
            // Closing is a no-op when no file was ever opened.
            if (null != this.reader) {
                this.reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 次のレコードを読み込む
     *
     * @return 次のレコード
     */
    public String nextLine() {
        String line = null;
        try {
            if (null != reader) {
                // Returns null at end of input, when nothing has been opened, or after an IO
                // error.
                line = reader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return line;
    }

    /**
     * CSVファイルヘッダ行読み飛ばし
     *
     * @param csvformat
     */
    public void skipCsvHeaders(int csvformat) {
        // Format 2 files start with four header lines, the four that CsvWriter.addCsvHeaders
        // writes; any other format skips none.
        int skipNum = 0;
        switch (csvformat) {
        case 2:
            skipNum = 4;
            break;
        default:
            skipNum = 0;
        }

        int trueLineNum = 0;
        // The loop also stops early when the file runs out before all header lines are read.
        while (trueLineNum < skipNum && null != nextLine()) {
            trueLineNum++;
            // The count is compared before reading, so with skipNum 0 no line is read.
            if (trueLineNum >= skipNum) {
                break;
            }
        }
    }
}
