/*
 * Reads settings from a job controller XML file whose path is given once at construction. Each
 * public method opens the file again as UTF-8, builds a parser through KXmlParserWrapper, and
 * skips to a tag path joined with "/" (for example "job-controller-conf/job-getter-conf"). It then
 * collects attribute values there and closes the reader in a finally block. No parser or stream is
 * kept between calls, so the methods can be called in any order. On an XmlPullParserException or
 * IOException, the stack trace is printed and the default value is returned: null for the list
 * methods and 0 for getThreadCount.
 */
package jp.co.velralio.xgp.common.job.xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import jp.co.velralio.xgp.common.accessor.KXmlParserWrapper;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * JobControllerXmlGetterクラス
 * 
 */
public class JobControllerXmlGetter {

    /** ファイルパス */
    private final String filePath;

    /**
     * コンストラクタ
     * 
     * @param filePath jobcontroller.xmlのファイルパス
     */
    public JobControllerXmlGetter(final String filePath) {
        // The path is not checked here; a missing or unreadable file only shows up when a getter
        // runs.
        this.filePath = filePath;
    }

    /**
     * JobControllerXmlからJobGetterIdのリストを取得します。
     * 
     * @return JobGetterIdのリスト
     */
    public List getJobGetterIdList() {
        // Starts as null and stays null unless at least one id is found, so callers cannot tell an
        // empty section from a read failure.
        List jobGetterIdList = null;

        KXmlParser parser = null;
        InputStreamReader isReader = null;

        // A missing file raises FileNotFoundException, which is an IOException, so it is caught
        // below and the method returns null.
        try {
            // ファイル読み込み
            isReader = new InputStreamReader(new FileInputStream(this.filePath), "UTF-8");

            // パース実行
            parser = KXmlParserWrapper.createParser(isReader);

            // タグ階層のセット
            StringBuffer tagHrchStr = new StringBuffer();
            // Skipping stops inside job-getter-conf, so only the job-getter elements under it
            // supply ids.
            tagHrchStr.append("job-controller-conf");
            tagHrchStr.append("/");
            tagHrchStr.append("job-getter-conf");

            // 目的のタグまでスキップし、以降属性値読み込み
            KXmlParserWrapper.skipTags(parser, tagHrchStr.toString());

            // JobGetterIdの獲得
            List idList = KXmlParserWrapper.createAttrValueList(parser,
                "job-getter",
                "id");

            // An empty list is never returned: a list with entries is returned as is, and anything
            // else leaves the result null.
            if (idList.size() > 0) {
                jobGetterIdList = idList;
            }
        } catch (XmlPullParserException e) {
            // Errors are printed and not rethrown, so the caller sees only the default null.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed on every path, including after an exception. If opening the
            // file failed, isReader is still null when it reaches closeReader.
            KXmlParserWrapper.closeReader(isReader);
        }

        return jobGetterIdList;
    }

    /**
     * JobControllerXmlから引数のjobGetterIdに該当するqueue-priorityを取得します。
     * 
     * @param jobGetterId JobGetterId
     * 
     * @return queueのリスト
     */
    public List getPriorityOfQueue(final String jobGetterId) {
        List queueList = null;

        KXmlParser parser = null;
        InputStreamReader isReader = null;

        try {
            // ファイル読み込み
            isReader = new InputStreamReader(new FileInputStream(this.filePath), "UTF-8");

            // パース実行
            parser = KXmlParserWrapper.createParser(isReader);

            // タグ階層のセット
            StringBuffer tagHrchStr = new StringBuffer();
            // The path selects one job-getter by id using "@id=". For example, an id of g1 gives
            // "job-controller-conf/job-getter-conf/job-getter@id=g1/queues". The id is inserted
            // unescaped, so any "/" or "=" inside it becomes part of the path syntax.
            tagHrchStr.append("job-controller-conf");
            tagHrchStr.append("/");
            tagHrchStr.append("job-getter-conf");
            tagHrchStr.append("/");
            tagHrchStr.append("job-getter");
            tagHrchStr.append("@");
            tagHrchStr.append("id");
            tagHrchStr.append("=");
            tagHrchStr.append(jobGetterId);
            tagHrchStr.append("/");
            tagHrchStr.append("queues");

            // 目的のタグまでスキップし、以降属性値読み込み
            KXmlParserWrapper.skipTags(parser, tagHrchStr.toString());

            // queue-priorityの複数獲得
            List qryList = KXmlParserWrapper.createAllAttrValueList(parser,
                "queue");

            // As with the other list getters, no queue entries gives null rather than an empty
            // list.
            if (qryList.size() > 0) {
                queueList = qryList;
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            KXmlParserWrapper.closeReader(isReader);
        }

        return queueList;
    }

    /**
     * JobControllerXmlから引数のjobGetterIdに該当するworker-priorityを取得します。
     * 
     * @param jobGetterId JobGetterId
     * 
     * @return workerのリスト
     */
    public List getPriorityOfWorker(final String jobGetterId) {
        List workerList = null;

        KXmlParser parser = null;
        InputStreamReader isReader = null;

        try {
            // ファイル読み込み
            isReader = new InputStreamReader(new FileInputStream(this.filePath), "UTF-8");

            // パース実行
            parser = KXmlParserWrapper.createParser(isReader);

            // タグ階層のセット
            StringBuffer tagHrchStr = new StringBuffer();
            // This is the same selection as the queue lookup but ends at "workers", and the
            // attributes of every worker element there are collected.
            tagHrchStr.append("job-controller-conf");
            tagHrchStr.append("/");
            tagHrchStr.append("job-getter-conf");
            tagHrchStr.append("/");
            tagHrchStr.append("job-getter");
            tagHrchStr.append("@");
            tagHrchStr.append("id");
            tagHrchStr.append("=");
            tagHrchStr.append(jobGetterId);
            tagHrchStr.append("/");
            tagHrchStr.append("workers");

            // 目的のタグまでスキップし、以降属性値読み込み
            KXmlParserWrapper.skipTags(parser, tagHrchStr.toString());

            // worker-priorityの複数獲得
            List qryList = KXmlParserWrapper.createAllAttrValueList(parser,
                "worker");

            if (qryList.size() > 0) {
                workerList = qryList;
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            KXmlParserWrapper.closeReader(isReader);
        }

        return workerList;
    }

    /**
     * JobGetterXMLのスレッドカウント値を取得します。
     * 
     * 
     * @param jobGetterId JobGetterId
     * @return スレッドカウント値
     */
    public long getThreadCount(final String jobGetterId) {
        // Returns 0 when the thread element is undefined or absent and when reading fails.
        long threadCount = 0;

        KXmlParser parser = null;
        InputStreamReader isReader = null;
        try {
            // ファイル読み込み
            isReader = new InputStreamReader(new FileInputStream(this.filePath), "UTF-8");

            // パース実行
            parser = KXmlParserWrapper.createParser(isReader);

            // タグ階層のセット
            StringBuffer tagHrchStr = new StringBuffer();
            // The path stops at the selected job-getter itself. For example, the id g1 gives
            // "job-controller-conf/job-getter-conf/job-getter@id=g1", and the thread element is
            // searched from there.
            tagHrchStr.append("job-controller-conf");
            tagHrchStr.append("/");
            tagHrchStr.append("job-getter-conf");
            tagHrchStr.append("/");
            tagHrchStr.append("job-getter");
            tagHrchStr.append("@");
            tagHrchStr.append("id");
            tagHrchStr.append("=");
            tagHrchStr.append(jobGetterId);

            // 目的のタグまでスキップし、以降属性値読み込み
            KXmlParserWrapper.skipTags(parser, tagHrchStr.toString());

            // threadのcount獲得
            List threadList = KXmlParserWrapper.createAttrValueList(parser,
                "thread",
                "count");

            // 未定義だった場合は、0を返す。
            if (threadList == null) {
                // A null list means the thread count is not defined, and 0 is returned directly.
                // The finally block still closes the reader.
                return threadCount;
            }

            if (threadList.size() > 0) {
                // Only the first count value is used, so with two thread elements the second is
                // ignored. A value such as "4" becomes 4L, while a non-numeric value throws
                // NumberFormatException, which these catch blocks do not handle.
                threadCount = Long.parseLong((String) threadList.get(0));
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            KXmlParserWrapper.closeReader(isReader);
        }

        return threadCount;
    }

    /**
     * JobControllerXMLのキュー定義を全て取得します。
     * 
     * @return キュー定義のリスト
     */
    public List getQueueDefinition() {
        List queueList = null;

        KXmlParser parser = null;
        InputStreamReader isReader = null;
        try {
            // ファイル読み込み
            isReader = new InputStreamReader(new FileInputStream(this.filePath), "UTF-8");

            // パース実行
            parser = KXmlParserWrapper.createParser(isReader);

            // タグ階層のセット
            StringBuffer tagHrchStr = new StringBuffer();
            // Queue definitions are read from the top-level queue-conf section, independent of any
            // job-getter.
            tagHrchStr.append("job-controller-conf");
            tagHrchStr.append("/");
            tagHrchStr.append("queue-conf");

            // 目的のタグまでスキップし、以降属性値読み込み
            KXmlParserWrapper.skipTags(parser, tagHrchStr.toString());

            // キュー定義の獲得
            List qryList = KXmlParserWrapper.createAllAttrValueList(parser,
                "queue");

            // The list returned is the attribute list of each queue element as built by
            // KXmlParserWrapper, or null if there are none.
            if (qryList.size() > 0) {
                queueList = qryList;
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            KXmlParserWrapper.closeReader(isReader);
        }

        return queueList;
    }

    /**
     * JobControllerXMLのジョブタイプ定義を全て取得します。
     *
     * @return ジョブタイプ定義のリスト
     */
    public List getJobTypeDefinition() {
        List jobTypeList = null;

        KXmlParser parser = null;
        InputStreamReader isReader = null;
        try {
            // ファイル読み込み
            isReader = new InputStreamReader(new FileInputStream(this.filePath), "UTF-8");

            // パース実行
            parser = KXmlParserWrapper.createParser(isReader);

            // タグ階層のセット
            StringBuffer tagHrchStr = new StringBuffer();
            // Job type definitions come from the job-type-conf section, and the attributes of
            // every job element there are collected.
            tagHrchStr.append("job-controller-conf");
            tagHrchStr.append("/");
            tagHrchStr.append("job-type-conf");

            // 目的のタグまでスキップし、以降属性値読み込み
            KXmlParserWrapper.skipTags(parser, tagHrchStr.toString());

            // ジョブタイプ定義の獲得
            List jobList = KXmlParserWrapper.createAllAttrValueList(parser,
                "job");

            if (jobList.size() > 0) {
                jobTypeList = jobList;
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            KXmlParserWrapper.closeReader(isReader);
        }

        // Returns null both when no job elements exist and when the file could not be read or
        // parsed.
        return jobTypeList;
    }
}
