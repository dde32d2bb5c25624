/*
 * Keeps a table of routing entries in one CSV file. Each row holds a key (a host name or a regular
 * expression), an output destination, a use status of "0" or "1" and a profile id. initialize must
 * run first, because it sets the table and temporary file paths that every other method reads.
 * Additions go straight to the CSV writer. Removals and updates stream the file line by line into
 * the temporary file, then delete the table file and rename the temporary file in its place.
 * Lookups rescan the file on each call, test the first column against the destination by equality
 * or as a regular expression, and filter on the use status in the third column.
 */
package jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.csvcontent;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.csvutil.CsvLine;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.csvutil.CsvReader;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.csvutil.CsvTokenizer;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.csvutil.CsvWriter;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.regex.TableContent;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexRoutingUtil;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.RegexTableConstants;
import jp.co.velralio.xgp.sdip.plugin.systemsettings.regextable.util.SystemLogWrapper;

import org.apache.commons.lang.StringUtils;

/**
 * Holds no table rows in memory; every call reopens the CSV file. Only the methods declared
 * synchronized take the instance lock, which keeps the rewrite-and-swap operations of one instance
 * apart. The reading methods take no lock.
 */
public class TableContentCsv implements TableContent {

    /**
     * Leaves all three path fields null, so initialize must be called before any other method
     * touches the file.
     */
    public TableContentCsv() {
    }

    /**
     * Builds both paths by plain concatenation with no separator inserted, so directory must
     * already end with one. For example, directory "tables/" and target "routes" give
     * "tables/routes.csv" and "tables/routes_tmp.csv". A null or empty target returns false before
     * any field is assigned.
     */
    public boolean initialize(String target, String directory) {

        if (null == target || target.length() == 0) {
            return false;
        }
        this.directory = directory;
        csvFilePath = new StringBuffer().append(this.directory)
                                        .append(target).append(".csv")
                                        .toString();
        // The temporary path sits next to the table file and is reused by every rewrite operation
        // on this instance.
        tempFilePath = new StringBuffer().append(this.directory)
                                         .append(target).append("_tmp")
                                         .append(".csv")
                                         .toString();
        return true;
    }

    /**
     * エントリ1行を追加する．
     * 
     * @param key
     *            ホスト名または正規表現
     * @param value
     *            出力先
     * @param useStatus
     *            使用エントリ・未使用エントリ
     * @param type
     *            プロファイルID
     * @throws IOException
     * 
     * @return boolean 追加に成功した場合，trueを返す．
     */
    public synchronized boolean addEntry(String key, String value,
                                         String useStatus, String type)
        throws IOException {

        // Rejects the entry before the file is touched when the key is empty, the value is null,
        // or useStatus is anything other than "0" or "1". The false result is returned as is.
        boolean ret = validateEntry(key, value, useStatus);
        if (!ret) {
            return ret;
        }

        // A null profile id is written as an empty fourth column, so an added row keeps four
        // columns, which removeMatchingEntries and matchesColumnValue read by position.
        if (null == type) {
            type = "";
        }
        try {
            // The writer is built on the table path itself, not the temporary path, so an addition
            // does not go through the rewrite-and-swap used by removals and updates.
            CsvWriter writer = new CsvWriter(this.csvFilePath);
            CsvLine csvLine = new CsvLine();
            csvLine.addItem(key);
            csvLine.addItem(value);
            csvLine.addItem(useStatus);
            csvLine.addItem(type);
            writer.addCsvRecord(csvLine);
        } catch (IOException ie) {
            // I/O failures reach the caller as a new IOException carrying only the message. Any
            // other exception is logged and turned into a false result.
            throw new IOException(ie.getMessage());
        } catch (Exception e) {
            ret = false;
            SystemLogWrapper.failedOnlyWriteLog(
                "",
                "plgssreg",
                56120006,
                "TableContentCsv.java",
                "addEntry",
                e.getMessage());
        }
        return ret;
    }

    /**
     * 全エントリを削除する．
     * 
     * @return boolean 削除に成功した場合，trueを返す．
     */
    public synchronized boolean removeAllEntries() {

        boolean removeResult = false;
        File csvFile = new File(this.csvFilePath);
        // A missing or read-only file gives false, so calling this on a table whose file is
        // already gone reports failure rather than success.
        if (csvFile.exists() && csvFile.canWrite()) {
            removeResult = csvFile.delete();
        }
        return removeResult;
    }

    /**
     * 指定したindexのエントリを削除する．
     * 
     * @param index
     *            削除対象のエントリ
     * @return boolean 削除に成功した場合，trueを返す．
     */
    public boolean removeEntry(int index) {
        boolean isSuccess = false;

        try {
            // Any Throwable from the removal is logged and reported as false, so this overload
            // never throws.
            isSuccess = removeEntryAt(index);
        } catch (Throwable t) { 
            isSuccess = false;
            SystemLogWrapper.failedOnlyWriteLog(
                "",
                "plgssreg",
                56120006,
                "TableContentCsv.java",
                "removeEntry",
                t.getMessage());
        }
        return isSuccess;
    }

    /**
     * 指定したindexのエントリを削除する．
     * 
     * @param index
     *            削除対象のインデックス
     * @throws IOException
     * @return true 削除成功の場合 false 削除失敗の場合
     */
    private synchronized boolean removeEntryAt(int index)
        throws IOException {

        boolean deleteResult = false;
        // Indexes are 1-based. Zero or a negative index is rejected, and so is any index above the
        // count of non-blank lines returned by getEntryCount.
        if (index <= 0) {
            return false;
        }
        if (index > getEntryCount()) {
            return false;
        }
        File csvFile = new File(this.csvFilePath);
        if (!csvFile.exists()) {
            return false;
        }

        CsvReader reader = new CsvReader();
        CsvWriter writer = new CsvWriter();
        int lineNumber = 1;
        String itemBuf = null;
        try {
            reader.csvFileOpen(this.csvFilePath);
            writer.csvFileOpen(this.tempFilePath, false);
            itemBuf = reader.nextLine();
            while (null != itemBuf) {
                if (index != lineNumber) {
                    // Lines are copied as the raw text read, without being parsed, so every line
                    // other than the one at index survives the rewrite unchanged.
                    writer.insertCsvRecord(itemBuf);
                } else {
                    deleteResult = true;
                }
                itemBuf = reader.nextLine();
                lineNumber++;
            }
        } catch (Exception e) {
            // ログを出力して処理を中断する。
            SystemLogWrapper.failedOnlyWriteLog(
                "",
                "plgssreg",
                56120006,
                "TableContentCsv.java",
                "removeOneEntry",
                e.getMessage());
            return false;
        } finally {
            // Both files are closed before the swap below, whether the loop ended normally or
            // through an exception.
            reader.csvFileClose();
            writer.csvFileClose();
        }

        // CSVファイルのリネーム(一時書込みデータを元のファイルへ)
        RegexRoutingUtil.deleteFile(this.csvFilePath);
        // The original is deleted and the temp file renamed in its place only after the copy loop
        // completed; a failure partway through returns above and leaves the table untouched.
        RegexRoutingUtil.renameFile(this.tempFilePath, this.csvFilePath);
        return deleteResult;
    }

    /**
     * エントリを削除する．
     * 
     * @param destination
     *            ホスト名または正規表現
     * @return boolean 削除に成功した場合，trueを返す．
     */
    public boolean removeEntry(String destination) {
        boolean isSuccess = false;
        try {
            // Passing null for value, use status and profile id turns those columns into
            // wildcards, so the first row whose key equals destination is removed whatever its
            // other columns hold.
            isSuccess = removeMatchingEntries(destination, null, null, null);
        } catch (Throwable t) { 
            isSuccess = false;
            // Besides the log entry, the failure is also printed to standard output.
            System.out.println(new StringBuffer().append(
                "Fail to remove table contents.\n").append(t.getMessage())
                .toString());

            SystemLogWrapper.failedOnlyWriteLog(
                "",
                "plgssreg",
                56120006,
                "TableContentCsv.java",
                "removeEntry",
                t.getMessage());
        }
        return isSuccess;
    }

    /**
     * 条件に適合する最初のエントリを削除する．
     * 
     * @param key
     *            ホスト名または正規表現
     * @param value
     *            出力先
     * @param useStatus
     *            使用エントリ・未使用エントリ
     * @param profileId
     *            プロファイルID
     * @throws IOException
     * @return boolean 削除に成功した場合，trueを返す．
     */
    private synchronized boolean removeMatchingEntries(String key,
                                                       String value,
                                                       String useStatus,
                                                       String profileId)
        throws IOException {

        boolean isFind = false;
        // An empty or null key matches nothing and returns before any file is opened, so no
        // temporary file is written.
        if (null == key || key.length() == 0) {
            return false;
        }

        File csvFile = new File(this.csvFilePath);
        if (!csvFile.exists()) {
            return false;
        }

        CsvReader reader = new CsvReader();
        CsvWriter writer = new CsvWriter();
        String itemBuf = null;
        try {
            reader.csvFileOpen(this.csvFilePath);
            writer.csvFileOpen(this.tempFilePath, false);
            itemBuf = reader.nextLine();
            while (null != itemBuf) {
                // Lines that convertEntryList cannot turn into a list are not copied to the
                // temporary file, so this rewrite also drops them from the table.
                List itemList = RegexRoutingUtil.convertEntryList(itemBuf);
                if (null != itemList) {
                    // Reads the four columns by position, so every parsed row is expected to have
                    // at least four items.
                    String format_interfaceName = (String) itemList.get(0);
                    String format_IpAddress = (String) itemList.get(1);
                    String format_useStatus = (String) itemList.get(2);
                    String format_profileId = (String) itemList.get(3);

                    // The key must match exactly. Each of the other three filters is skipped when
                    // null and is otherwise compared with StringUtils.equals.
                    if ((key.compareTo(format_interfaceName) == 0)
                        && (null == value || StringUtils.equals(value, format_IpAddress))
                        && (null == useStatus || StringUtils.equals(useStatus, format_useStatus))
                        && (null == profileId || StringUtils.equals(profileId, format_profileId))) {
                        // Only the first matching row is dropped, because isFind is still false
                        // for it and every later match is copied like any other row. With rows
                        // "a,x,1,p" and "a,y,1,p" and only key "a" given, the first row goes and
                        // the second stays.
                        if (isFind) {
                            writer.insertCsvRecord(itemBuf);
                        }
                        isFind = true;
                    } else {
                        writer.insertCsvRecord(itemBuf);
                    }
                }
                itemBuf = reader.nextLine();
            }
        } catch (Exception e) {
            // ログを出力して処理を中断する。
            SystemLogWrapper.failedOnlyWriteLog(
                "",
                "plgssreg",
                56120006,
                "TableContentCsv.java",
                "removeOneEntry",
                e.getMessage());
            return false;
        } finally {
            reader.csvFileClose();
            writer.csvFileClose();
        }

        // CSVファイルのリネーム(一時書込みデータを元のファイルへ)
        RegexRoutingUtil.deleteFile(this.csvFilePath);
        // The swap happens only after the loop completed; a failure returns above and leaves the
        // table as it was.
        RegexRoutingUtil.renameFile(this.tempFilePath, this.csvFilePath);
        // True only when a row matched. When none did, the file has still been rewritten, minus
        // any unparsable lines.
        return isFind;
    }
    
    /**
     * エントリを更新する.
     * 
     * @param key
     *            ホスト名
     * @param value
     *            出力先
     * @param useStatus
     *            使用エントリ・未使用エントリ
     * @param profileId
     *            プロファイルID
     * @throws IOException
     * @return boolean 更新に成功した場合，trueを返す．
     */
    private synchronized boolean updateEntryRecord(String key, String value,
                                                   String useStatus, String profileId)
        throws IOException {

        boolean result = false;

        File csvFile = new File(this.csvFilePath);
        if (!csvFile.exists()) {
            return false;
        }

        CsvReader reader = new CsvReader();
        CsvWriter writer = new CsvWriter();
        String itemBuf = null;
        try {
            reader.csvFileOpen(this.csvFilePath);
            writer.csvFileOpen(this.tempFilePath, false);
            // A null profile id becomes an empty column, as in addEntry, so replaced rows keep
            // four columns.
            if (null == profileId) {
                profileId = "";
            }
            itemBuf = reader.nextLine();

            while (null != itemBuf) {
                List tableList;
                tableList = RegexRoutingUtil.convertEntryList(itemBuf);
                if (null != tableList) {
                    String csvKey = (String) tableList.get(0);
                    // Unlike removeMatchingEntries, this replaces every row whose key equals key,
                    // not just the first. The key must not be null, which updateEntry ensures
                    // through validateEntry before calling.
                    if (key.compareTo(csvKey) == 0) {
                        CsvLine csvLine = new CsvLine();
                        csvLine.addItem(key);
                        csvLine.addItem(value);
                        csvLine.addItem(useStatus);
                        csvLine.addItem(profileId);
                        // The replacement row is built from the arguments alone; none of the old
                        // row's columns carry over.
                        writer.insertCsvRecord(csvLine);
                        result = true;
                    } else {
                        // Non-matching rows are copied verbatim, while lines that convertEntryList
                        // rejects are dropped, as in removeMatchingEntries.
                        writer.insertCsvRecord(itemBuf);
                    }
                }
                itemBuf = reader.nextLine();
            }
        } catch (Exception e) {
            // ログを出力して処理を中断する。
            SystemLogWrapper.failedOnlyWriteLog(
                "",
                "plgssreg",
                56120006,
                "TableContentCsv.java",
                "updateOneEntry",
                e.getMessage());
            return false;
        } finally {
            reader.csvFileClose();
            writer.csvFileClose();
        }
        // CSVファイルのリネーム(一時書込みデータを元のファイルへ)
        RegexRoutingUtil.deleteFile(this.csvFilePath);
        RegexRoutingUtil.renameFile(this.tempFilePath, this.csvFilePath);
        return result;
    }

    /**
     * エントリを更新する.
     * 
     * @param key
     *            ホスト名
     * @param value
     *            出力先
     * @param useStatus
     *            使用エントリ・未使用エントリ
     * @param profileId
     *            プロファイルID
     * @throws IOException
     * @return boolean 更新に成功した場合，trueを返す．
     */
    public boolean updateEntry(String key, String value, String useStatus,
                               String profileId)
        throws IOException {

        // Validation runs before the record rewrite, so an invalid entry returns false without
        // reading or rewriting the file.
        boolean ret = validateEntry(key, value, useStatus);
        if (!ret) {
            return ret;
        }

        boolean isSuccess = false;
        try {
            isSuccess = updateEntryRecord(key, value, useStatus, profileId);

        } catch (IOException ie) {
            // I/O failures are rethrown with only the original message. Other Throwables are
            // printed, logged and reported as false.
            throw new IOException(ie.getMessage());
        } catch (Throwable t) { 
            isSuccess = false;
            System.out.println(new StringBuffer().append(
                "Fail to update table contents.\n").append(t.getMessage())
                .toString());

            SystemLogWrapper.failedOnlyWriteLog(
                "",
                "plgssreg",
                56120006,
                "TableContentCsv.java",
                "updateEntry",
                t.getMessage());
        }
        return isSuccess;
    }

    /**
     * エントリ1行の内容を検証する．
     * 
     * @param destination
     *            ホスト名または正規表現
     * @param profileId
     *            出力先
     * @param useStatus
     *            使用エントリ・未使用エントリ
     * @return boolean 1行が不正でなければtrue. 不正であればfalseを返す．
     */
    private static boolean validateEntry(String destination,
                                         String profileId,
                                         String useStatus) {

        // Collects every check into one flag instead of returning early, so all three checks are
        // always evaluated.
        boolean ret = true;
        if (null == destination || destination.length() == 0) {
            ret = false;
        }
        // The second argument receives the value passed by addEntry and updateEntry. Only null is
        // rejected, so an empty value is accepted.
        if (null == profileId) {
            ret = false;
        }
        // A blank status is rejected, and any other status must equal "0" or "1" exactly; for
        // example, " 1" fails the exact comparison.
        if (StringUtils.isBlank(useStatus)) {
            ret = false;
        } else if (useStatus.compareTo(NOT_USING_STATUS) != 0
            && useStatus.compareTo(USING_STATUS) != 0) {
            ret = false;
        }

        return ret;
    }

    /**
     * 全エントリを取得する．
     * 
     * @return List CSVファイルの各項目からなるリストのリスト．
     */
    public List getEntryList() {

        // An absent file gives an empty list, not null.
        List result = new LinkedList();
        List itemList = null;
        File csvFile = new File(this.csvFilePath);
        if (!csvFile.exists()) {
            return result;
        }

        CsvReader reader = new CsvReader();
        try {
            reader.csvFileOpen(this.csvFilePath);
            String itemBuf = null;

            itemBuf = reader.nextLine();
            while (null != itemBuf) {
                // Each parsable line becomes one inner list and unparsable lines are skipped, so
                // the list can be shorter than getEntryCount.
                itemList = RegexRoutingUtil.convertEntryList(itemBuf);
                if (null != itemList) {
                    result.add(itemList);
                }
                itemBuf = reader.nextLine();
            }
        } catch (Exception e) {
            // ログを出力して処理を継続する。
            SystemLogWrapper.failedOnlyWriteLog(
                "",
                "plgssreg",
                56120006,
                "TableContentCsv.java",
                "getEntryList",
                e.getMessage());
        } finally {
            reader.csvFileClose();
        }

        // A read failure is logged, and the rows gathered before it are still returned, so the
        // result may be partial.
        return result;
    }

    /**
     * エントリ数を取得する．
     * 
     * @return int CSVファイルからの読み込み結果．
     */
    public int getEntryCount() {
        int count = 0;
        File csvFile = new File(this.csvFilePath);
        if (!csvFile.exists()) {
            return 0;
        }
        CsvReader reader = new CsvReader();
        try {
            reader.csvFileOpen(this.csvFilePath);
            String itemBuf = null;
            itemBuf = reader.nextLine();
            while (null != itemBuf) {
                // Only non-blank lines are counted. This count is the upper bound that
                // removeEntryAt checks its index against.
                if (StringUtils.isNotBlank(itemBuf)) {
                    count++;
                }
                itemBuf = reader.nextLine();
            }
        } catch (Exception e) {
            // ログを出力して処理を継続する。
            SystemLogWrapper.failedOnlyWriteLog(
                "",
                "plgssreg",
                56120006,
                "TableContentCsv.java",
                "getEntryCount",
                e.getMessage());
        } finally {
            reader.csvFileClose();
        }
        // After a read failure, the count reached so far is returned.
        return count;
    }

    /**
     * Returns the first row that is in use and whose key matches destination under type. Type "0"
     * means equality and "1" means regular expression; any other type matches no row. An empty
     * destination, a blank type or a missing file returns null.
     */
    public List findEntry(String destination, String type) {

        String line = null;
        if (null == destination || destination.length() == 0) {
            return null;
        }

        if (StringUtils.isBlank(type)) {
            return null;
        }

        File csvFile = new File(this.csvFilePath);
        if (!csvFile.exists()) {
            return null;
        }

        CsvReader reader = new CsvReader();
        try {
            reader.csvFileOpen(this.csvFilePath);

            line = reader.nextLine();
            while (null != line) {
                // Rows whose third column is "0" are skipped; every other status counts as in use.
                boolean isInUse = isInUse(line);

                if (isInUse) {
                    // 使用エントリのとき
                    boolean isMatch = matchesEntry(destination, line, type);
                    // 条件を満たすエントリが見つかったとき
                    if (isMatch) {
                        // Breaking leaves line holding the matched row. When the loop runs out
                        // instead, line is null when it is converted below.
                        break;
                    }
                }
                line = null;
                line = reader.nextLine();
            }
        } catch (Exception e) {
            // ログを出力して処理を継続する。
            SystemLogWrapper.failedOnlyWriteLog(
                "",
                "plgssreg",
                56120006,
                "TableContentCsv.java",
                "findEntry",
                e.getMessage());
        } finally {
            reader.csvFileClose();
        }

        return RegexRoutingUtil.convertEntryList(line);
    }

    /**
     * ホスト名に合致する未使用エントリが存在するか判定する
     * 
     * @param destination
     *            ホスト名
     * @param type
     *            通常/正規表現
     * @param columnName
     *            比較するカラム名
     * @param value
     *            カラムの比較値
     * @return boolean 存在すればtrue. 存在しなければfalseを返す．
     */
    public boolean findEntry(String destination, String type,
                             String columnName, String value) {
        // Looks only at rows not in use whose key matches destination under type. With a column
        // name, it returns true at the first such row whose column equals value. Without one, any
        // such row gives true once the whole file has been read.
        boolean isFind = false;
        if (null == destination || destination.length() == 0) {
            return false;
        }

        if (StringUtils.isBlank(type)) {
            return false;
        }

        File csvFile = new File(this.csvFilePath);
        if (!csvFile.exists()) {
            return false;
        }

        CsvReader reader = new CsvReader();

        try {
            reader.csvFileOpen(this.csvFilePath);

            String line = null;
            line = reader.nextLine();
            while (null != line) {
                // 未使用エントリで，条件を満たすエントリが見つかったとき
                if (!isInUse(line) && matchesEntry(destination, line, type)) {
                    if (null != columnName) {
                        List buffer = RegexRoutingUtil.convertEntryList(line);
                        if (matchesColumnValue(buffer, columnName, value)) {
                            // Returning from inside the try still runs the finally block, so the
                            // reader is closed.
                            return true;
                        }
                    } else {
                        isFind = true;
                    }
                }
                line = reader.nextLine();
            }
        } catch (Exception e) {
            // ログを出力して処理を継続する。
            SystemLogWrapper.failedOnlyWriteLog(
                "",
                "plgssreg",
                56120006,
                "TableContentCsv.java",
                "findEntry",
                e.getMessage());
        } finally {
            reader.csvFileClose();
        }
        return isFind;
    }

    /**
     * ホスト名に合致するエントリを取得する
     * 
     * @param destination
     *            ホスト名
     * @param destType
     *            通常/正規表現
     * @param useStatus
     *            空でないことのみ検査する
     * @return List ホスト名に適合するエントリのリスト．
     */
    public List findEntry(String destination, String destType,
                          String useStatus) {

        String line = null;
        if (null == destination || destination.length() == 0) {
            return null;
        }

        if (StringUtils.isBlank(destType)) {
            return null;
        }

        // useStatus is only checked for being non-blank. Its value never filters rows, which are
        // always restricted to those in use.
        if (StringUtils.isBlank(useStatus)) {
            return null;
        }

        File csvFile = new File(this.csvFilePath);
        if (!csvFile.exists()) {
            return null;
        }

        CsvReader reader = new CsvReader();
        try {
            reader.csvFileOpen(this.csvFilePath);

            line = reader.nextLine();
            while (null != line) {
                boolean isInUse = isInUse(line);

                // Unused rows are skipped by reading the next line and continuing, so the match
                // test below only sees rows in use.
                if (!isInUse) {
                    line = null;
                    line = reader.nextLine();
                    continue;
                }
                // 使用エントリのとき
                boolean isMatch = matchesDestination(destination, line, destType);
                // 条件を満たすエントリが見つかったとき
                if (isMatch) {
                    break;
                }
                line = null;
                line = reader.nextLine();
            }
        } catch (Exception e) {
            // ログを出力して処理を継続する。
            SystemLogWrapper.failedOnlyWriteLog(
                "",
                "plgssreg",
                56120006,
                "TableContentCsv.java",
                "findEntry",
                e.getMessage());
        } finally {
            reader.csvFileClose();
        }

        return RegexRoutingUtil.convertEntryList(line);
    }

    /**
     * ホスト名に合致するエントリを取得する
     * 
     * @param key
     *            ホスト名
     * @return List ホスト名に適合するエントリのリスト．
     */
    public List getEntry(String key) {
        // Matches on the first column only and ignores the use status. It returns the first row
        // whose key equals key exactly, without applying any regular expressions stored in the
        // table.
        String line = null;
        if (null == key || key.length() == 0) {
            return null;
        }

        File csvFile = new File(this.csvFilePath);
        if (!csvFile.exists()) {
            return null;
        }

        CsvReader reader = new CsvReader();
        try {
            reader.csvFileOpen(this.csvFilePath);
            line = reader.nextLine();
            while (null != line) {
                // 項目ごとに分割する
                CsvTokenizer tkn = new CsvTokenizer(line);
                String interfaceNameBuf = tkn.nextToken();
                if (interfaceNameBuf.equals(key)) {
                    break;
                }
                line = null;
                line = reader.nextLine();
            }
        } catch (Exception e) {
            // ログを出力して処理を継続する。
            SystemLogWrapper.failedOnlyWriteLog(
                "",
                "plgssreg",
                56120006,
                "TableContentCsv.java",
                "getEntry",
                e.getMessage());
        } finally {
            reader.csvFileClose();
        }

        // By now line is either the matched row or null when the file held no match.
        return RegexRoutingUtil.convertEntryList(line);
    }

    /**
     * エントリ1行の先頭項目がホスト名に合致しているか判定する．
     * 
     * @param destination
     *            ホスト名
     * @param line
     *            CSVファイルの1行
     * @param profileType
     *            通常/正規表現
     * @return boolean 適合すればtrue. 適合しなければfalseを返す．
     */
    private boolean matchesDestination(String destination, String line,
                                       String profileType) {
        // The first column is compared with destination exactly when profileType is "0". When it
        // is "1", the column is used as the pattern tested against destination. Any other type
        // yields false.
        boolean result = false;
        String buffer = null;
        if (TYPE_NORMAL.equals(profileType)) {
            buffer = new CsvTokenizer(line).nextToken();
            // 取得値は使用しない
            this.getColumnItemValue(line, 4);
            result = buffer.equals(destination);
        } else if (TYPE_REGEX.equals(profileType)) {
            buffer = new CsvTokenizer(line).nextToken();
            // 取得値は使用しない
            this.getColumnItemValue(line, 4);
            result = RegexRoutingUtil.matchRegularExpr(destination, buffer);
        }
        return result;
    }

    /**
     * エントリの指定カラムの値が比較値と一致するか判定する．
     * 
     * @param entry
     *            エントリ1行の項目リスト
     * @param columnName
     *            カラム名
     * @param value
     *            比較値
     * @return boolean 一致すればtrue. 項目が存在しない場合はfalseを返す．
     */
    private static boolean matchesColumnValue(List entry, String columnName,
                                              String value) {
        // A null entry, an unknown column name or a null column value all give false. A null
        // comparison value also gives false, since equals(null) is false.
        if (null == entry) {
            return false;
        }
        String columnValue = null;
        // The three name constants map to positions 1, 2 and 3 of the item list, so the key at
        // position 0 cannot be compared here.
        if (RegexTableConstants.TABLE_CONTENT_OUT.equals(columnName)) {
            columnValue = (String) entry.get(1);
        } else if (RegexTableConstants.TABLE_CONTENT_USESTATUS.equals(columnName)) {
            columnValue = (String) entry.get(2);
        } else if (RegexTableConstants.TABLE_CONTENT_PROFILEID.equals(columnName)) {
            columnValue = (String) entry.get(3);
        }
        if (null == columnValue) {
            return false;
        }
        return columnValue.equals(value);
    }

    /**
     * オプションフィールドを取得する．
     * 
     * @param line
     *            CSVファイルの1行
     * @param cutItem
     *            カラム位置
     * @return String オプションフィールドが存在しない場合null. <br>
     *         存在すれば，エントリ1行におけるオプションフィールドの内容を返す．
     */
    public String getColumnItemValue(String line, int cutItem) {
        // Columns are counted from 1. For the line "a,b,1,p", cutItem 4 gives "p", while cutItem
        // 5, 0 or a negative value leaves result null, because count never equals it.
        String result = null;
        // 項目ごとに分割する
        CsvTokenizer tkn = new CsvTokenizer(line);
        String itemBuf = null;
        int count = 0;
        while (tkn.hasMoreTokens()) {
            itemBuf = tkn.nextToken();
            count++;
            if (cutItem == count) {
                result = itemBuf;
                break;
            }
        }
        return result;
    }

    /**
     * エントリを削除する．
     *
     * @param key
     *            ホスト名または正規表現
     * @param value
     *            出力先
     * @param useStatus
     * @param interfaceName
     * @return boolean 削除に成功した場合，trueを返す．
     */
    public boolean removeEntry(String key, String value, String useStatus,
                               String interfaceName) {
        boolean isSuccess = false;
        try {
            // The fourth argument is passed on as the profile id filter. Any argument left null
            // matches every value in its column.
            isSuccess = removeMatchingEntries(key, value, useStatus, interfaceName);
        } catch (Throwable t) { 
            isSuccess = false;
            System.out.println(new StringBuffer().append(
                "Fail to remove table contents.\n").append(t.getMessage())
                .toString());

            SystemLogWrapper.failedOnlyWriteLog(
                "",
                "plgssreg",
                56120006,
                "TableContentCsv.java",
                "removeEntry",
                t.getMessage());
        }
        return isSuccess;
    }

    /**
     * エントリ1行が使用中か判定する．
     * 
     * @param theEntry
     *            CSVファイルの1行
     * @return boolean 使用状態が未使用(0)でなければtrueを返す．
     */
    private static boolean isInUse(String theEntry) {
        // Reads at most three tokens and tests the last one read against "0". Every other value,
        // including an empty line with no tokens, counts as in use. A two-token line such as "a,0"
        // ends on "0" and is therefore treated as unused.
        boolean isResult = true;
        CsvTokenizer tokenizer = new CsvTokenizer(theEntry);
        int tmpCount = 0;
        String tmpStr = null;
        while (tokenizer.hasMoreTokens()) {
            tmpStr = tokenizer.nextToken();
            tmpCount++;
            if (3 == tmpCount) {
                break;
            }
        }
        // 0なら未使用
        if (NOT_USING_STATUS.equals(tmpStr)) {
            isResult = false;
        }
        return isResult;
    }

    /**
     * ホスト名が合致しているか判定する．
     * 
     * @param testString
     *            テスト対象ホスト名
     * @param itemList
     *            CSVファイルの1レコード
     * @param profileId
     *            通常/正規表現
     * @return boolean プロファイルタイプが通常エントリのとき，エントリ1レコードの内容が， テスト対象ホストと完全一致しているか判定する．<br>
     *         プロファイルタイプが正規表現エントリのとき，エントリ1レコードの内容が，
     *         テスト対象ホストに対して正規表現的に一致しているか判定する．<br>
     */
    private boolean matchesEntry(String testString, String itemList,
                                 String profileId) {
        // testString receives the destination and itemList a raw CSV line. For type "0" the line's
        // first column must equal testString. For type "1" it is matched against testString as a
        // regular expression. Any other type returns false.
        boolean isResult = false;
        if (TYPE_NORMAL.equals(profileId)) {
            // ホスト名が一致しているか判断
            CsvTokenizer tokenizer = new CsvTokenizer(itemList);
            boolean isTest = tokenizer.nextToken().equals(testString);
            isResult = isTest;
        } else if (TYPE_REGEX.equals(profileId)) {
            // ホスト名が正規表現に一致しているか判断
            boolean isTest = RegexRoutingUtil.matchRegularExpr(testString, 
                new CsvTokenizer(itemList).nextToken());
            isResult = isTest;
        }

        return isResult;
    }

    /**
     * Performs the same scan as getEntryList, but each parsable line becomes a map built by
     * convertEntryMap. Rejected lines are skipped, an absent file gives an empty list, and a read
     * failure returns the maps gathered so far.
     */
    public List getEntryListMap() {
        List result = new LinkedList();
        Map itemsMap = null;
        File csvFile = new File(this.csvFilePath);
        if (!csvFile.exists()) {
            return result;
        }

        CsvReader reader = new CsvReader();
        try {
            reader.csvFileOpen(this.csvFilePath);
            String itemBuf = null;
            itemBuf = reader.nextLine();
            while (null != itemBuf) {
                itemsMap = RegexRoutingUtil.convertEntryMap(itemBuf);
                if (null != itemsMap) {
                    result.add(itemsMap);
                }
                itemBuf = reader.nextLine();
            }
        } catch (Exception e) {
            // ログを出力して処理を継続する。
            SystemLogWrapper.failedOnlyWriteLog(
                "",
                "plgssreg",
                56120006,
                "TableContentCsv.java",
                "getEntryListMap",
                e.getMessage());
        } finally {
            reader.csvFileClose();
        }
        return result;
    }
    
    /** 使用中/未使用フラグ 未使用中(0) */
    public final static String NOT_USING_STATUS = "0";
    /** 使用中/未使用フラグ 使用中(1) */
    public final static String USING_STATUS = "1";
    /**
     * Values of the type argument in the lookup methods: "0" compares the first column for
     * equality, and "1" treats it as a regular expression.
     */
    public static final String TYPE_NORMAL = "0";
    public static final String TYPE_REGEX = "1";
    /**
     * Directory prefix set by initialize and used there only to build the two paths.
     */
    private String directory;
    /**
     * Table file path, opened by every read and every rewrite.
     */
    private String csvFilePath;
    /**
     * Scratch file that each rewrite fills before it is renamed over the table file.
     */
    private String tempFilePath;
}
