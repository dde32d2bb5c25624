/*
 * Writes CSV records to the file path given at construction, through a PrintWriter that encodes
 * with the inner encoding name. addCsvRecord opens the file in append mode, writes one line and
 * closes it on every call, so it needs no prior open. insertCsvRecord writes to a writer that is
 * already open and relies on csvFileOpen before it and csvFileClose after it. addCsvHeaders writes
 * four comment lines that describe a format 2 file.
 */
package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.csvutil;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexTableUtil;

import org.apache.commons.lang.StringUtils;

/**
 * CSV書き込み
 *
 */
public class CsvWriter {
    /**
     * The target of addCsvRecord; csvFileOpen takes its own path argument instead.
     */
    private String filePath;
    private PrintWriter writer;
    /**
     * The encoding name as given, which is what the #Charset header line records.
     */
    private String encoding = "UTF-8";
    /**
     * The name handed to OutputStreamWriter, mapped from the given encoding by RegexTableUtil.
     */
    private String innerEncoding = "UTF-8";

    /**
     * コンストラクタ。
     *
     * @param filePath
     *            ファイルパス
     */
    public CsvWriter(String filePath) {
        this.filePath = filePath;
    }

    /**
     * コンストラクタ
     *
     * @param filePath
     *            ファイルパス
     * @param encoding
     *            エンコード
     */
    public CsvWriter(String filePath, String encoding) {
        this.filePath = filePath;
        // A blank encoding leaves both names at UTF-8.
        if (StringUtils.isNotBlank(encoding)) {
            this.encoding = encoding;
            this.innerEncoding = RegexTableUtil
                    .getInnerValueOfSupportedEncoding(encoding);
        }
    }

    /**
     * コンストラクタ
     */
    public CsvWriter() {
    }

    /**
     * CSVファイルオープン
     *
     * @param filePath
     *            ファイルパス
     * @param append
     *            追記モード
     * @exception IOException
     *                指定したファイルが無い時
     */
    public void csvFileOpen(String filePath, boolean append)
            throws IOException {
        try {
            writer = new PrintWriter(
                    new BufferedWriter(new OutputStreamWriter(
                            new FileOutputStream(filePath, append),
                            innerEncoding)));
        } catch (UnsupportedEncodingException e) {
            // On an unsupported encoding the error is printed and the writer field is not
            // reassigned.
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            // A missing or unopenable file is rethrown as a plain IOException that keeps only the
            // message.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * CSVファイルクローズ
     */
    public void csvFileClose() {
        int RETRY_NUM = 0;
        if (null != writer) {
            // The error state is recorded before closing, so the message is printed only when the
            // error first appears at close time.
            boolean isError = writer.checkError();
            writer.close();
            if (!isError && writer.checkError()) {
                System.out.println("Failed to close csv file.");
                writer.close();
            }
        }
    }

    /**
     * CSVレコードを追記
     *
     * @param record
     *            CSVレコード
     * @exception IOException
     *                CSVファイルの追記に失敗する場合
     */
    public synchronized void addCsvRecord(String record) throws IOException {
        try {
            // Each record reopens and closes the file. The method is synchronized so concurrent
            // appends do not share the writer field.
            this.csvFileOpen(filePath, true);
            writer.println(record);
        } finally {
            this.csvFileClose();
        }
    }

    /**
     * CSVレコードを追記
     *
     * @param line
     *            CSVレコード
     * @exception IOException
     *                CSVファイルの追記に失敗する場合
     */
    public void addCsvRecord(CsvLine line) throws IOException {
        this.addCsvRecord(line.getLine());
    }

    /**
     * CSV レコードの挿入
     *
     * @param record
     *            CSV レコード
     */
    public synchronized void insertCsvRecord(String record) {
        // Needs an earlier csvFileOpen, and the line is buffered until the writer is flushed or
        // closed.
        writer.println(record);
    }

    /**
     * CSV レコードの挿入
     *
     * @param line
     *            CSV レコード
     * @exception IOException
     *                IO 例外
     */
    public void insertCsvRecord(CsvLine line) throws IOException {
        this.insertCsvRecord(line.getLine());
    }

    /**
     * フローリプレース設定用CSVファイルヘッダ行の追記
     *
     * @param csvversion
     *            フォーマットバージョン
     * @param diableState
     *            フィルタ選択状態
     * @exception IOException
     *                CSVファイルの追記に失敗する場合
     */
    public void addCsvHeaders(int csvversion, String diableState)
            throws IOException {
        // Format versions below 2 have no header, so for version 1 nothing is written.
        if (2 > csvversion) {
            return;
        }
        // These four lines are what CsvReader.skipCsvHeaders(2) skips; each one is appended
        // separately through addCsvRecord.
        this.addCsvRecord("#GlobalScan");
        this.addCsvRecord("#Filter Selection:" + diableState);
        this.addCsvRecord("#Format Ver:" + csvversion);
        // Records the encoding name as given, not the inner name used for the actual encoding.
        this.addCsvRecord("#Charset:" + encoding);
    }
}
