/*
 * Sends job-controller commands to remote servers as XML over HTTP POST and turns the answers into
 * results for the caller. Each operation builds a request body from escaped elements and a <cred>
 * block, then adds the envelope last, because the envelope puts the XML declaration and <request>
 * in front of everything already written. It then sends the body through a Connector, waits up to
 * 30 seconds, and reads the response. The listing and control operations start one Connector per
 * server before waiting on any of them. Control and download results are status strings (OK, FAIL,
 * PARTIAL or WARNING); listing returns one parsed map per answering server.
 */
package jp.co.velralio.xgp.common.job.connector;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletResponse;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationException;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfigurationFactory;
import jp.co.velralio.xgp.common.log.types.SystemLogInfo;
import jp.co.velralio.xgp.common.security.CryptUtil;
import jp.co.velralio.xgp.sdip.security.CryptUtilWrapper;
import jp.co.velralio.xgp.sdip.security.PublicKeyHandler;
import jp.co.velralio.xgp.sdip.security.SDiPSecurityException;

import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ConnectionUtil4Job {

    /**
     * Job list.
     * 
     * @param target target status
     * @param range scope
     * @param locale locale
     * 
     * @return Jobs
     * 
     */
    @SuppressWarnings("unchecked")
    public static List list(String target, String range, String locale) {

        // Defaulting range keeps the <range> element from being built with a null value.
        if (range == null) {
            // 未定義
            range = "all";
        }

        List result = new ArrayList();

        // 並列処理用Connectorのマップ
        Map queues = new HashMap();

        // Secondaryオペレータ、ロードバランシングサーバー取得
        Set addresses = getServerAddresses();
        
        // When no server is configured, or the configuration could not be read (null), nothing is
        // sent and the result is an empty list.
        if ((addresses == null) || (addresses.size() == 0)) {
            return result;
        }

        // 各サーバ単位にループ
        for (Iterator iterator = addresses.iterator(); iterator.hasNext();) {
            String address = (String) iterator.next();

            // リクエスト
            StringBuffer request = new StringBuffer(100);

            // <range>
            request.append("<range>").append(escapeXml(range)).append("</range>\r\n");
            // <locale>
            request.append("<locale>").append(escapeXml(locale)).append("</locale>\r\n");
            // <target>
            request.append("<target>").append(escapeXml(target)).append("</target>\r\n");
            // <cred>
            appendCredentials(request, address);
            // Envelop
            wrapRequestEnvelope(request);

            // Connectorにリクエストを送信
            Connector connector = new Connector();
            // Every request is started before any response is awaited, so the servers work in
            // parallel; each Connector is kept by its address for the second loop.
            String url = buildServiceUrl(address);
            connector.preparePost("/list", request.toString(), url, "job-list");
            connector.start();

            queues.put(address, connector);
        }
        
        // サーバーごとの応答を取得する。
        for (Iterator iterator = addresses.iterator(); iterator.hasNext();) {
            // The second pass walks the same set, so responses are gathered in the same order the
            // requests were sent.
            String address = (String) iterator.next();
            Connector connector = (Connector) queues.get(address);
            try {
                if (connector != null) {
                    // Each server gets a join of at most 30,000 ms, measured from the moment this
                    // loop reaches it.
                    connector.join(30 * 1000);
                    InputStream data = connector.getResponseAsStream();
                    // A server that returns no stream adds nothing, so the list can hold fewer
                    // maps than there are servers; exceptions only print a stack trace and move on
                    // to the next server.
                    if (data != null) {
                        Map map = parseJobListResponse(data, address);
                        result.add(map);
                    }
                }
            } catch (Exception e) {
                // スタックストレース出力
                e.printStackTrace();
            } finally {
                // terminate runs for every server, whether it answered or failed.
                connector.terminate();
            }
        }

        return result;
    }

    /**
     * Sends one control request to subPath for each address in types, whose values are job id
     * lists; addresses with a null or empty list are skipped. The per-server status strings are
     * then merged into one, which is "" when no request was sent.
     */
    public static String controlJob(String subPath, Map types, String range) {

        if (range == null) {
            range = "all";
        }

        Map queues = new HashMap();

        for (Iterator iter = types.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();

            List jobIds = (List) entry.getValue();
            if (jobIds == null || jobIds.size() <= 0) {
                continue;
            }

            StringBuffer request = new StringBuffer();
            // <range>
            request.append("<range>").append(escapeXml(range)).append("</range>\r\n");

            String address = (String) entry.getKey();
            // <cred>
            appendCredentials(request, address);

            // <job>
            appendJobIds(request, jobIds);

            // Envelop
            wrapRequestEnvelope(request);

            // Connectorにリクエストを送信
            Connector connector = new Connector();
            String url = buildServiceUrl(address);
            connector.preparePost(subPath, request.toString(), url,
                    "job-control");
            connector.start();

            // 並列処理をsynchonizeするためMapに保存。
            queues.put(address, connector);
        }

        // Merge rules: WARNING outranks everything, then PARTIAL, and OK mixed with FAIL becomes
        // PARTIAL. For example, OK, FAIL, OK gives OK, then PARTIAL, then PARTIAL. Equal values,
        // such as OK with OK, keep the current status.
        String status = "";
        for (Iterator iter = queues.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();

            Connector connector = (Connector) entry.getValue();
            String address = (String) entry.getKey();
            try {
                // レスポンスを待つ時間は最大30秒。
                connector.join(30 * 1000);
                // parseResultStatus gives WARNING when the server sent no response text.
                String result = parseResultStatus(connector);
                if (status.length() == 0) {
                    status = result;
                } else {
                    // 呼び出し結果はMerge(処理済みのstatusとmerge)
                    if (result.equalsIgnoreCase("WARNING")
                            || status.equalsIgnoreCase("WARNING")) {
                        status = "WARNING";
                    } else if (result.equalsIgnoreCase("PARTIAL")
                            || status.equalsIgnoreCase("PARTIAL")) {
                        status = "PARTIAL";
                    } else if (result.equalsIgnoreCase("OK")
                            && status.equalsIgnoreCase("FAIL")) {
                        status = "PARTIAL";
                    } else if (result.equalsIgnoreCase("FAIL")
                            && status.equalsIgnoreCase("OK")) {
                        status = "PARTIAL";
                    }
                }

                // (STATUS : WARNING) 場合、異常終了情報のログを出力する。
                if (result.equalsIgnoreCase("WARNING")) {
                    List ids = (List) types.get(address);
                    logNoResponse(address, ids, subPath);
                }

            } catch (Exception e) {
                // スタックストレース出力
                e.printStackTrace();
                // Any exception while waiting or parsing forces WARNING, and by the merge rules it
                // stays WARNING for the remaining servers.
                status = "WARNING";
                // 異常終了情報のログを出力
                List data = (List) types.get(address);
                logNoResponse(address, data, subPath);
            } finally {
                connector.terminate();
            }
        }

        return status;
    }

    /**
     * Downloads one job's file and streams it into the servlet response. Returns OK when streamed,
     * FAIL when the server answered but reported no success, and WARNING when there was no
     * response or an exception occurred.
     */
    public static String download(String subPath, HttpServletResponse response,
            String address, String jobId, String range) throws IOException {

        if (range == null) {
            // 未定義
            range = "all";
        }

        StringBuffer request = new StringBuffer();

        // <range>
        request.append("<range>").append(escapeXml(range)).append("</range>\r\n");

        // <cred>
        appendCredentials(request, address);

        // <job>
        appendJobId(request, jobId);

        // Envelop
        wrapRequestEnvelope(request);

        Connector connector = new Connector();

        try {
            // Connectorにリクエストを送信
            String url = buildServiceUrl(address);
            connector.preparePost(subPath, request.toString(), url,
                    "job-download");
            connector.start();
            // レスポンスを待つ時間は最大30秒。
            connector.join(30 * 1000);

            InputStream is = connector.getResponseAsStream();
            // The success flag is only consulted when a response stream exists; a missing stream
            // is logged and reported as WARNING.
            boolean success = connector.isSuccess();
            if (is != null) {
                if (success) {
                    // COMMANDに成功
                    // ファイルをLoad

                    // Headerはサービス側で指定された値を使う。
                    // InputStreamをそのままServletResponseのOutputStreamに流す。
                    String contentType = connector
                            .getResponseHeaderValue("Content-Type");
                    // The server's Content-Type and Content-Disposition are copied only when
                    // present, and they are set before the response's output stream is opened.
                    if (contentType != null) {
                        response.setContentType(contentType);
                    }

                    String contentDisposition = connector
                            .getResponseHeaderValue("Content-Disposition");
                    if (contentDisposition != null) {
                        response.setHeader("Content-Disposition",
                                contentDisposition);
                    }
                    OutputStream os = response.getOutputStream();
                    copyStream(os, is);
                    return "OK";
                } else {
                    // COMMANDに失敗
                    return "FAIL";
                }
            } else {
                // 異常終了情報のログを出力
                List data = new ArrayList();
                data.add(jobId);
                logNoResponse(address, data, subPath);
                return "WARNING";
            }
        } catch (Exception e) {
            // スタックストレース出力
            e.printStackTrace();
            // An exception yields WARNING without the no-response log entry.
            return "WARNING";
        } finally {
            connector.terminate();
        }
    }

    /**
     * Puts the single jobId into a one-element list and uses the shared stream download.
     */
    public static String download_multi(String subPath, OutputStream os,
            String address, String jobId, String fileName, String range)
            throws IOException {
        List jobIds = new ArrayList();
        jobIds.add(jobId);
        return downloadToStream(subPath, os, address, jobIds, range);
    }

    /**
     * The request of download_multi with a <job> for each of jobIds (none for an empty list).
     */
    private static String downloadToStream(String subPath, OutputStream os,
            String address, List jobIds, String range) throws IOException {

        // Same request and result codes as download, but the body goes to the caller's stream.
        // copyStream closes only the input, so the caller still owns and must close os.
        if (range == null) {
            // 未定義
            range = "all";
        }

        StringBuffer request = new StringBuffer();

        // <range>
        request.append("<range>").append(escapeXml(range)).append("</range>\r\n");

        // <cred>
        appendCredentials(request, address);

        // <job>
        appendJobIds(request, jobIds);

        // Envelop
        wrapRequestEnvelope(request);

        Connector connector = new Connector();
        try {
            // Connectorにリクエストを送信
            String url = buildServiceUrl(address);
            connector.preparePost(subPath, request.toString(), url,
                    "job-download");
            connector.start();
            // レスポンスを待つ時間は最大30秒。
            connector.join(30 * 1000);

            InputStream is = connector.getResponseAsStream();
            boolean success = connector.isSuccess();

            if (is != null) {
                if (success) {
                    // COMMANDに成功
                    // ファイルをLoad
                    // InputStreamをそのまま引数のOutputStreamに流す。
                    copyStream(os, is);
                    return "OK";
                } else {
                    // COMMANDに失敗
                    return "FAIL";
                }
            } else {
                // 異常終了情報のログを出力
                logNoResponse(address, jobIds, subPath);
                return "WARNING";
            }
        } catch (Exception e) {
            // スタックストレース出力
            e.printStackTrace();
            return "WARNING";
        } finally {
            connector.terminate();
        }
    }

    /**
     * The servers whose jobs are listed here: the secondary and load balancing servers.
     *
     * @return server addresses; empty when none is configured
     */
    public static Set getServerUrls() {
        // Returns a new empty set when reading the configuration failed, so callers never receive
        // null.
        Set addresses = getServerAddresses();
        return (addresses == null) ? new HashSet() : addresses;
    }

    /**
     * Downloads the job shelter zip of a server into the given stream; same request and result
     * codes as download_multi, without a job.
     */
    public static String download_jobShelter(String subPath, OutputStream os,
            String address, String range) throws IOException {
        // An empty list makes appendJobIds write no <job> element.
        return downloadToStream(subPath, os, address, new ArrayList(), range);
    }

    /**
     * Only one address is requested, so only the first element of the returned list is used;
     * security errors are rethrown as IOException, and a null list gives null.
     */
    private static Map fetchRemotePublicKey(String address) throws IOException {
        Map remotePublicKey =null;
        try {
            ArrayList addresses = new ArrayList();

            addresses.add(address);
            List retList = PublicKeyHandler.getRemotePublicKey(addresses);
            if (retList != null) {
                remotePublicKey = (Map)retList.get(0);
            }
        } catch (SDiPSecurityException e) {
            throw new IOException(e.getMessage());
        }
        return remotePublicKey;
    }

    /**
     * Builds the union of the secondary and load-balancing server lists; the HashSet drops an
     * address listed in both and does not keep configuration order. A configuration error gives
     * null, which list treats as having no servers.
     */
    @SuppressWarnings("unchecked")
    private static Set getServerAddresses() {
        try {
            GlobalConfiguration globalconfiguration = GlobalConfigurationFactory
                    .getInstance();

            // Secondaryオペレータ
            String[] secondaries = 
                    globalconfiguration.getStringArray(
                            "local.secondary.secondary-servers", null);
            // ロードバランシングサーバー
            String[] balancers = 
                    globalconfiguration.getStringArray(
                            "local.load-balancing.load-balance-servers", null);

            // すべて
            Set addresses = new HashSet();
            if (secondaries != null) {
                for (int index = 0; index < secondaries.length; index++) {
                    addresses.add(secondaries[index]);
                }
            }
            if (balancers != null) {
                for (int index = 0; index < balancers.length; index++) {
                    addresses.add(balancers[index]);
                }
            }
            return addresses;
        } catch (GlobalConfigurationException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * ex. <baseUrl>/AdminService/JobControllerService
     * 
     * @param baseUrl サーバーのベースURL
     * 
     * @return JobControllerServiceのURL
     */
    private static String buildServiceUrl(String baseUrl) {
        // Adds a slash only when one is missing: both "abc" and "abc/" give
        // "abc/AdminService/JobControllerService".
        StringBuffer service = new StringBuffer(baseUrl);
        if (!baseUrl.toString().endsWith("/")) {
            service.append("/");
        }
        service.append("AdminService/JobControllerService");
        return service.toString();
    }

    /**
     * Returns the trimmed text inside the first <result> element. Gives WARNING when there is no
     * response or reading it fails, and null when the element is missing, unclosed or blank.
     */
    private static String parseResultStatus(Connector connector) {
        try {
            String resp = connector.getResponseAsString();
            if (resp == null) {
                return "WARNING";
            }
            /*
             * <result>〜</result> の内容を取り出す
             */
            String status = null;

            String element = "result";

            String openingTag = new StringBuffer().append("<").append(element)
                    .append(">").toString();
            String closingTag = new StringBuffer().append("</").append(element)
                    .append(">").toString();
            String r = resp;

            // indexOf returns -1 when the tag is missing, so start becomes 7 for the 8-character
            // "<result>" and fails the check below; a tag found at index 0 gives start 8.
            int start = r.indexOf(openingTag) + openingTag.length();
            if (start >= openingTag.length()) {
                int end = r.indexOf(closingTag, start);
                if (end >= 0) {
                    status = r.substring(start, end).trim();
                    if (status.length() == 0) {
                        status = null; // empty
                    }
                }
            }

            return status;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "WARNING";
    }

    /**
     * Logs at error level, with a message such as "[addr] is no response, target job is [j1] &
     * [j2]"; jobIds must not be null.
     */
    private static void logNoResponse(String address, List jobIds,
            String subPath) {
        StringBuffer msg = new StringBuffer(200);
        msg.append(new StringBuffer().append("[").append(address).append(
                "] is no response, target job is ").toString());
        for (int i = 0; i < jobIds.size(); i++) {
            if (i != 0) {
                msg.append(" & ");
            }
            msg.append("[").append(jobIds.get(i)).append("]");
        }

        Category messagelog = Logger.getLogger(ConnectionUtil4Job.class);

        SystemLogInfo logInfo = new SystemLogInfo();
        logInfo.setComponentID("sdipprsc");
        logInfo.setSource("JobControllerService");

        // The first character of subPath is dropped, so "/list" becomes "list"; an empty subPath
        // would throw here.
        logInfo.setPosition(subPath.substring(1));

        logInfo.setErrorCode(30200701);
        logInfo.setActionCode(30200702);
        logInfo.setNote(msg.toString());

        messagelog.error(logInfo);
    }

    /**
     * <cred>
     * <commonKeyForCommunicationData>
     * <key id="commonKey" encrypt="true">{共通鍵; RSA公開鍵で暗号化し{hex-binary}}</key>
     * <key id="initializeVector" encrypt="true">{{初期化ベクター; RSA公開鍵で暗号化し{hex-binary}}}</key>
     * </commonKeyForCommunicationData> <userInfo>
     * <key id="authProfileId" type="string" encrypt="false">認証ロー</key>
     * <key id="credential" type="map"> <key id="password"
     * type="string"encrypt="true">{パスワード; 共通鍵とiv使って暗号かし{hex-binary}}</key>
     * </key>
     * <request>
     */
    private static StringBuffer appendCredentials(StringBuffer buf,
            String address) {
        // All lookups and encryption happen before the first append, so the <cred> block is either
        // written in full or not at all. A missing key, a missing value or any exception leaves
        // buf unchanged.
        try {
            Map remoteKey = fetchRemotePublicKey(address);
            Map commonKeyAndIV = CryptUtilWrapper
                    .generateOneTimeCommonKeyAndIV();

            if ((remoteKey == null) || (commonKeyAndIV == null)) {
                return buf;
            }

            String hexModulus = (String) remoteKey
                    .get("modulus");
            String hexExponent = (String) remoteKey
                    .get("publicExponent");
            String hexCommonKey = (String) commonKeyAndIV
                    .get("commonKey");
            String hexIv = (String) commonKeyAndIV
                    .get("initializeVector");

            if ((hexModulus == null) || (hexExponent == null)
                    || (hexCommonKey == null) || (hexIv == null)) {
                return buf;
            }
            // builtinプロファイルのユーザのパスワードを共通鍵で暗号化する。
            String password = CryptUtilWrapper.encryptByCommonKey(
                    hexCommonKey, hexIv, "PASSWORD_PLACEHOLDER");

            // The password has already been encrypted with the raw hex common key and IV; only
            // after that are the key and IV themselves encrypted with the server's RSA modulus and
            // exponent. Reversing this order would encrypt the password with the wrong value.
            hexCommonKey = CryptUtil.toHexString(CryptUtil
                    .encryptByPeerPublicKey(CryptUtil.toByteArray(hexModulus),
                            CryptUtil.toByteArray(hexExponent), hexCommonKey));

            hexIv = CryptUtil.toHexString(CryptUtil.encryptByPeerPublicKey(
                    CryptUtil.toByteArray(hexModulus), CryptUtil
                            .toByteArray(hexExponent), hexIv));
            // Credentials
            buf.append("<cred>\r\n");
            buf.append("<commonKeyForCommunicationData type=\"map\">\r\n");
            buf
                    .append("<key id=\"commonKey\" type=\"string\" encrypt=\"true\">");
            buf.append(hexCommonKey).append("</key>\r\n");
            buf
                    .append("<key id=\"initializeVector\" type=\"string\" encrypt=\"true\">");
            buf.append(hexIv).append("</key>\r\n");
            buf.append("</commonKeyForCommunicationData>\r\n");
            buf.append("<userInfo type=\"map\">\r\n");
            buf
                    .append("<key id=\"authProfileId\" type=\"string\" encrypt=\"false\">builtin</key>\r\n");
            buf.append("<key id=\"credential\" type=\"map\">\r\n");
            buf
                    .append("<key id=\"password\" type=\"string\" encrypt=\"true\">");
            buf.append(password).append("</key>\r\n");
            buf.append("</key>\r\n");
            buf.append("</userInfo>\r\n");
            buf.append("</cred>\r\n");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return buf;
    }

    /**
     * <?xml version='1.0' encoding='UTF-8' ?> <request> <locale> :
     * <cred> : <range> : <sender>xg-sd</sender> ... </request>
     */
    private static StringBuffer wrapRequestEnvelope(StringBuffer buf) {
        // Inserts the declaration and <request> in front of what was built and closes the envelope
        // at the end, so it must be called once, after all elements have been appended.
        buf.insert(0, "<?xml version='1.0' encoding='UTF-8' ?>\r\n"
                + "<request>\r\n");
        buf.append("<sender>").append("xg-sd").append("</sender>\r\n");
        buf.append("</request>\r\n");

        return buf;
    }

    /**
     * Copies in 4096-byte chunks until read returns no more bytes; only the input stream is
     * closed.
     */
    private static void copyStream(OutputStream os, InputStream is)
            throws IOException {
        byte[] buf = new byte[4096];
        int len;
        try {
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
        } finally {
            if (null != is) {
                is.close();
            }
        }
    }

    /**
     * <job></job> <job></job>...
     */
    private static StringBuffer appendJobIds(StringBuffer buf, List jobIds) {
        // A null list writes no <job> element.
        if (jobIds != null) {
            for (int i = 0; i < jobIds.size(); ++i) {
                String jobId = (String) jobIds.get(i);
                appendJobId(buf, jobId);
            }
        }
        return buf;
    }

    private static StringBuffer appendJobId(StringBuffer buf, String jobId) {
        buf.append("<job>").append(escapeXml(jobId)).append("</job>\r\n");
        return buf;
    }

    /**
     * Replaces the five XML special characters, for example "a<b&c" becomes "a&lt;b&amp;c"; null
     * stays null.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&apos;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Walks the response with a pull parser. Each element directly inside <jobs> becomes a key of
     * the result, and its value is a TreeMap from Integer order to a map of that job's child
     * elements. For example,
     * <jobs><running><job><order>2</order>…</job><job><order>1</order>…</job></running></jobs>
     * gives {running={1=…, 2=…}}. The input stream is closed on every path.
     */
    private static Map parseJobListResponse(InputStream istream, String address)
            throws IOException {
        Map resultMap = new HashMap();
        try {
            KXmlParser parser = new KXmlParser();
            parser.setInput(istream, "UTF-8");
            final int state_init = 0;
            final int state_jobs = 1;

            int state = state_init;
            // <jobs>直下の要素名
            String jobsTag = null;

            Map jobsMap = null;
            Map jobMap = null;
            Integer order = null;

            String tag = null;
            String text = null;

            int eventType = parser.getEventType();
            do {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                case XmlPullParser.END_DOCUMENT: {
                    break;
                }
                case XmlPullParser.START_TAG: {
                    tag = parser.getName();
                    // state_jobs marks that the next start tag is a group element under <jobs>.
                    if (tag.equalsIgnoreCase("jobs")) {
                        state = state_jobs;
                        break;
                    }

                    // After opening a group, the state returns to init so the <job> elements
                    // inside it are not taken as groups.
                    if (state == state_jobs) {
                        jobsTag = tag;
                        jobsMap = new TreeMap();
                        state = state_init;
                        break;
                    }

                    if (tag.equalsIgnoreCase("job")) {
                        jobMap = new HashMap();
                        break;
                    }

                    // Clearing text at each leaf start keeps an empty element from inheriting the
                    // previous element's text.
                    text = null;
                    break;
                }
                case XmlPullParser.END_TAG: {
                    tag = parser.getName();
                    if (tag.equalsIgnoreCase("jobs")) {
                        state = state_init;
                        break;
                    }

                    // Closing the group stores its map and returns to state_jobs, so the next
                    // sibling start tag opens a new group.
                    if ((jobsTag != null) && tag.equalsIgnoreCase(jobsTag)) {
                        resultMap.put(jobsTag, jobsMap);
                        jobsTag = null;
                        state = state_jobs;
                        jobsMap = null;
                        break;
                    }

                    if (tag.equalsIgnoreCase("job")) {
                        // Jobs are stored by their <order> value; two jobs with the same order
                        // keep only the later one.
                        jobsMap.put(order, jobMap);
                        jobMap = null;
                        order = null;
                        break;
                    }

                    if (jobMap != null) {
                        if (tag.equalsIgnoreCase("order")) {
                            // The order text must be a decimal integer for this conversion.
                            order = new Integer(text);
                        }
                        
                        if (tag.equalsIgnoreCase("server")) {
                            // サーバー要素の値は応答元のアドレスで置き換える。
                            text = address;
                        }
                        jobMap.put(tag, text);
                        
                    }
                    break;
                }
                case XmlPullParser.TEXT: {
                    // Text is trimmed so that whitespace around a value is not stored.
                    text = parser.getText().trim();
                    break;
                }
                }
                eventType = parser.next();
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            } while (true);
        } catch (XmlPullParserException ex) {
            ex.printStackTrace();
            // Parser errors reach the caller as IOException.
            throw new IOException(ex.getMessage());
        } finally {
            istream.close();
        }
        return resultMap;
    }
}
