/*
 * Serves the application's and host's log and configuration files as zip archives over HTTP. A
 * static registry maps each log name to one or more sources, each being a directory plus a Perl5
 * regex for entry names. handleLogRequest parses a body listing log names and either answers in
 * XML whether any matching file exists or streams the matching files as a zip. sendBatchLogs
 * builds such a body for the registered names, runs a BatchDownloader over a list of remote URIs
 * into a per-job temp directory, then zips and sends that directory. A shared set of running job
 * ids lets a new batch place an abort file in the directories of jobs already registered.
 */
package jp.co.velralio.xgp.common.globalconfiguration.servlet;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import jp.co.velralio.xgp.common.accessor.KXmlParserWrapper;
import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.common.util.ZipUtility;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Category;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.safehaus.uuid.UUID;
import org.safehaus.uuid.UUIDGenerator;
import org.xmlpull.v1.XmlPullParserException;

public class LogCollector {

    /**
     * A TreeMap, so batch requests list names in alphabetical order. Each value is a Map[] of
     * sources keyed "directoryPath" and "fileName", and fileName is a regex, not a literal name.
     */
    private static final Map logSources;
    private static Set activeJobs;

    static {
        logSources = new TreeMap();

        // Base paths come from system properties; newLogSource adds a trailing "/" where missing.
        Map gsnxLogs = newLogSource(System.getProperty("xgp.dataPath"), "logs");
        logSources.put("gsnxlogs", new Map[]{gsnxLogs});

        Map krb5conf = newLogSource(System.getProperty("xgp.dataPath") + "etc/", "krb5.conf");
        // "debuglog" pairs the authentication debug log with krb5.conf, so krb5.conf is reachable
        // under two names; batch downloads never request "debuglog".
        logSources.put("debuglog", new Map[]{defaultDebugSource(), krb5conf});
        logSources.put("krb5conf", new Map[]{krb5conf});

        // Regex matching JVM crash logs such as hs_err_pid1234.log.
        Map hs_err_pidlog = newLogSource(System.getProperty("xgp.installPath"), "hs_err_pid.*.log");
        logSources.put("hs_err_pidlog", new Map[]{hs_err_pidlog});

        Map inspire = newLogSource(System.getProperty("xgp.installPath") + "etc/", "inspire.properties");
        logSources.put("inspire", new Map[]{inspire});

        // A matched entry may be a directory, in which case its whole tree is zipped.
        Map pluginInstaller = newLogSource(System.getProperty("xgp.installPath"), "plugin_installer");
        logSources.put("plugin_installer", new Map[]{pluginInstaller});

        Map smartOperationGsnx = newLogSource("/hdd/ts/com.velralio.petra.s.package_gsnx_cheetah_hybrid/home/",
                "logs");
        logSources.put("smartOperationGsnx", new Map[]{smartOperationGsnx});

        Map smartOperationSfm = newLogSource("/hdd/ts/com.velralio.petra.s.package_sfm_cheetah_hybrid/home/",
                "logs");
        logSources.put("smartOperationSfm", new Map[]{smartOperationSfm});

        Map pluginInstallerLog = newLogSource(System.getProperty("java.io.tmpdir"),
                "pluginInstaller.log");
        logSources.put("pluginInstaller", new Map[]{pluginInstallerLog});

        Map pluginInstallerWrapperLog = newLogSource(System.getProperty("java.io.tmpdir"),
                "pluginInstallerWrapper.log");
        logSources.put("pluginInstallerWrapper", new Map[]{pluginInstallerWrapperLog});

        Map jobShelterlogs = newLogSource(System.getProperty("xgp.dataPath"), "job-shelter");
        logSources.put("jobShelterlogs", new Map[]{jobShelterlogs});

        Map smartOperationGsnxGcRuntime = newLogSource("/hdd/ts/com.velralio.petra.s.package_gsnx_cheetah_hybrid/home/etc/",
                "gc-runtime.xml");
        logSources.put("smartOperationGsnxGcruntime", new Map[]{smartOperationGsnxGcRuntime});

        Map smartOperationSfmGcRuntime = newLogSource("/hdd/ts/com.velralio.petra.s.package_sfm_cheetah_hybrid/home/etc/",
                "gc-runtime.xml");
        logSources.put("smartOperationSfmGcruntime", new Map[]{smartOperationSfmGcRuntime});

        String gsnxType = System.getProperty("gsnx.type");
        // For "utility" or "server", gc-runtime.xml is taken from the install path and the "dpl"
        // sources under the Windows temp directory are registered. Any other value, or none, takes
        // gc-runtime.xml from the data path and registers no "dpl".
        if ("utility".equals(gsnxType) || "server".equals(gsnxType)) {
            Map gcruntime = newLogSource(System.getProperty("xgp.installPath") + "etc/", "gc-runtime.xml");
            logSources.put("gcruntime", new Map[]{gcruntime});
            Map dpl = newLogSource(System.getenv("windir") + "/Temp/", "ROCR.*.log");
            // Because matching needs the whole name to match, "ROCR" accepts only an entry named
            // exactly ROCR, unlike "ROCR.*.log" above.
            Map dpl_rorc_desktop = newLogSource(System.getenv("windir") + "/Temp/", "ROCR");
            Map dpl_rdperror = newLogSource(System.getenv("windir") + "/Temp/", "FREngine.log");
            Map dpl_rdp = newLogSource(System.getenv("windir") + "/Temp/RDPLOG/", "RDPTrace.log");
            Map dpl_rdpbak = newLogSource(System.getenv("windir") + "/Temp/RDPLOG/", "RDPTraceBak.log");
            Map dpl_env = newLogSource(System.getenv("windir") + "/Temp/RDPLOG/", "RDPEnv.log");
            Map dpl_rdpini = newLogSource(System.getProperty("xgp.installPath") + "bin/DPL/", "RDPLOG.ini");
            Map dpl_ocrini = newLogSource(System.getProperty("xgp.installPath") + "bin/DPL/ocr/001/inifile/",
                    "ocrrule_default_japanese.ini");
            logSources.put("dpl", new Map[]{dpl, dpl_rorc_desktop, dpl_rdperror, dpl_rdp, dpl_rdpbak, dpl_env, dpl_rdpini, dpl_ocrini});
        } else {
            Map gcruntime = newLogSource(System.getProperty("xgp.dataPath") + "etc/", "gc-runtime.xml");
            logSources.put("gcruntime", new Map[]{gcruntime});
        }

        activeJobs = new HashSet();
    }

    /**
     * dirPath must be non-empty, since its last character is read. The trailing "/" lets callers
     * join directory and file by plain concatenation, e.g. "/var/app" and "x.log" give
     * "/var/app/x.log".
     */
    private static Map newLogSource(String dirPath, String fileName) {
        Map source = new HashMap();
        if (dirPath.charAt(dirPath.length() - 1) != '/') {
            dirPath += "/";
        }
        source.put("directoryPath", dirPath);
        source.put("fileName", fileName);
        return source;
    }

    /**
     * Uses the file behind the "dbg" appender of the authentication logger and matches its name
     * plus any suffix, e.g. /opt/etc/debug.log gives directory /opt/etc/ and pattern debug.log.*,
     * so rolled copies are included. Any failure, such as a missing appender or one that is not a
     * FileAppender, falls back to debug\.log.* under the install path's etc/.
     */
    private static Map defaultDebugSource() {
        FileAppender fileAppender;
        try {
            Category authZLogger = Logger.getLogger("jp.co.velralio.xgp.common.authentication");
            fileAppender = (FileAppender) authZLogger.getAppender("dbg");

            File dbgPath = new File(fileAppender.getFile());
            return newLogSource(dbgPath.getParent(), dbgPath.getName() + ".*");
        } catch (Exception e) {
            return newLogSource(System.getProperty("xgp.installPath") + "etc/", "debug\\.log.*");
        }
    }

    /**
     * An action starting with "/check" gets an XML answer; exactly "/download" gets a zip; any
     * other action leaves the response untouched.
     */
    static void handleLogRequest(String body, HttpServletResponse resp, String action) throws IOException {
        LogCollector lc = new LogCollector();
        if (action.startsWith("/check")) {
            resp.setContentType("application/xml; charset=UTF-8");
            PrintWriter out = resp.getWriter();
            try {
                // Expects a body like
                // <request><targetLogs><item>name</item>...</targetLogs></request>.
                List targetLogNames = parseTargetLogs(body);
                StringBuffer strbuf = new StringBuffer();
                for (int i = 0; i < targetLogNames.size(); i++) {
                    // Success is reported as soon as any source of any requested name has a match;
                    // later names are not examined.
                    Map[] targetLogs = (Map[]) logSources.get(targetLogNames.get(i));
                    // An unknown name ends the check at once with a failure naming it, even if a
                    // later name would match.
                    if (targetLogs == null) {
                        throw new FileNotFoundException(((String) targetLogNames.get(i))
                                + " is not found.");
                    } else {
                        for (int j = 0; j < targetLogs.length; j++) {
                            String[] result = listMatchingFiles(targetLogs[j]);
                            if (result != null && result.length != 0) {
                                writeXmlResult(out, Boolean.TRUE, "success");
                                return;
                            }
                            // Collects the patterns that matched nothing, for the failure message.
                            strbuf.append(targetLogs[j].get("fileName") + ",");
                        }
                    }
                }
                // Drops the trailing comma, e.g. "File not found: logs,krb5.conf".
                throw new FileNotFoundException("File not found: "
                        + strbuf.toString().substring(0, strbuf.toString().length() - 1));
            } catch (XmlPullParserException e) {
                // An unparsable body gives 400; a source regex that does not compile gives 500.
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
            } catch (FileNotFoundException e) {
                writeXmlResult(out, Boolean.FALSE, e.getMessage());
            } catch (MalformedPatternException e) {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } else if (action.equals("/download")) {
            resp.setContentType("application/octet-stream");
            try {
                lc.writeLogZip(body, resp.getOutputStream());
            } catch (XmlPullParserException e) {
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
            } catch (MalformedPatternException e) {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }

    /**
     * An empty URI list is answered with 400 and no job is started.
     */
    static void sendBatchLogs(HttpServletResponse resp, List logUris) throws IOException {
        if (logUris.isEmpty()) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
            return;
        }

        final String TMP_LOG_DIR =
            FilenameUtils.concat(System.getProperty("xgp.dataPath"), "tmp/log");
        // Random id naming this job's temp directory and its entry in activeJobs.
        UUID jobId = UUIDGenerator.getInstance().generateRandomBasedUUID();

        // Under the class lock, every job still registered gets an "abort" file in its directory
        // if that directory exists; then this job registers itself.
        synchronized (LogCollector.class) {
            if (!activeJobs.isEmpty()) {
                for (Object job : activeJobs) {
                    String jobIdStr = job.toString();
                    File jobDir = new File(TMP_LOG_DIR, jobIdStr);
                    if (jobDir.exists()) {
                        File abortTrigger = new File(jobDir, "abort");
                        abortTrigger.createNewFile();
                    }
                    activeJobs.remove(jobIdStr);
                }
            }

            activeJobs.add(jobId);
        }

        String jobDirName = FilenameUtils.concat(TMP_LOG_DIR, jobId.toString());
        File jobDir = new File(jobDirName);

        try {
            // Created before the download and deleted in the finally block, whatever the outcome.
            jobDir.mkdirs();

            boolean enableJobShelterLog = false;
            // Job-shelter logs are requested only when this config key is true; the default is
            // false, and it stays false when no GlobalConfiguration instance is provided.
            GlobalConfiguration gc = (GlobalConfiguration)InstanceProvider.getInstance("GlobalConfiguration");
            if (gc != null) {
                enableJobShelterLog = gc.getBoolean("maintenance.batch-download-logs.enable-get-job-shelter", false);
            }

            StringBuffer sb = new StringBuffer();
            // Every registered name is requested except "debuglog", and "jobShelterlogs" only when
            // enabled.
            for (Object logName : logSources.keySet()) {
                if ("jobShelterlogs".equals(logName)) {
                    if (enableJobShelterLog) {
                        sb.append("<item>jobShelterlogs</item>");
                    }
                    continue;
                }
                
                // 配信する必要が無いログ
                if ("debuglog".equals(logName)) {
                    continue;
                }
                
                sb.append("<item>").append(logName).append("</item>");
            }
            // Same shape that parseTargetLogs reads, e.g.
            // <request>\t<targetLogs>\t\t<item>dpl</item>... ; the tabs are text nodes, which are
            // skipped because only element children are read.
            String logLevel2 = "<request>"
                + "\t<targetLogs>"
                + "\t\t" + sb
                + "\t</targetLogs>"
                + "</request>";

            BatchDownloader downloader
                = new BatchDownloader(logUris, logLevel2, jobDir);
            // Started on its own thread but joined at once, so this call blocks until the
            // downloader finishes; an interrupt only prints the stack trace and carries on.
            Thread downloaderThread = new Thread(downloader);
            downloaderThread.start();
            try {
                downloaderThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The zip is built and sent only while this job is still in activeJobs; output.zip is
            // written inside the job directory.
            if (activeJobs.contains(jobId)) {
                String resultFilePath = FilenameUtils.concat(jobDirName, "output.zip");
                ZipUtility.makeZip(jobDirName, resultFilePath, true);
                sendFile(resp, "application/octet-stream", resultFilePath);
            }
        } finally {
            // Unregisters the job and deletes its directory, output.zip included; deletion errors
            // are ignored.
            activeJobs.remove(jobId);
            try {
                FileUtils.deleteDirectory(jobDir);
            } catch (IOException e) {
                ;
            }
        }
    }

    /**
     * Returns the first child of each element under targetLogs, cast to String, in document order;
     * duplicates are kept.
     */
    private static List parseTargetLogs(String xml) throws XmlPullParserException, IOException {
        StringReader xmlReader = null;
        List result = new ArrayList();
        try {
            xmlReader = new StringReader(xml);
            KXmlParser parser = KXmlParserWrapper.createParser(xmlReader);
            Document doc = new Document();
            doc.parse(parser);
            Element root = doc.getRootElement();
            Node targetLogs = root.getElement("", "targetLogs");
            for (int i = 0; i < targetLogs.getChildCount(); i++) {
                if (targetLogs.getType(i) == Element.ELEMENT) {
                    Element logName = (Element) targetLogs.getChild(i);
                    result.add((String) logName.getChild(0));
                }
            }
        } finally {
            IOUtils.closeQuietly(xmlReader);
        }
        return result;
    }

    /**
     * Unknown names and sources with no matching entries are skipped without error, so only what
     * actually exists is zipped.
     */
    private void writeLogZip(String body, OutputStream out) throws IOException, XmlPullParserException, MalformedPatternException {
        ZipOutputStream zout = null;
        try {
            List targetLogNames = parseTargetLogs(body);
            zout = new ZipOutputStream(out);
            for (int i = 0; i < targetLogNames.size(); i++) {
                Map[] targetLogs = (Map[]) logSources.get(targetLogNames.get(i));
                if (targetLogs == null) {
                    continue;
                }
                for (int j = 0; j < targetLogs.length; j++) {
                    String[] result = listMatchingFiles(targetLogs[j]);
                    if (result == null || result.length == 0) {
                        continue;
                    }
                    // 先行するログと同名のファイルがあればログ名のフォルダに入れる
                    String folderNm = "";
                    // Rescans each earlier requested name. If one of its sources with matches uses
                    // the same fileName pattern, this source's files go into a folder named after
                    // the current log name. E.g. for [krb5conf, debuglog], debuglog's krb5.conf
                    // source repeats krb5conf's pattern, so it is stored as debuglog/krb5.conf
                    // while the first copy stays at the root.
                    for (int iTmp = 0; iTmp < i; iTmp++) {
                        Map[] targetLogsTmp = (Map[]) logSources.get(targetLogNames.get(iTmp));
                        if (targetLogsTmp == null) {
                            continue;
                        }
                        for (int backwardIndex = 0; backwardIndex < targetLogsTmp.length; backwardIndex++) {
                            String[] resultTmp = listMatchingFiles(targetLogsTmp[backwardIndex]);
                            if (resultTmp == null || resultTmp.length == 0) {
                                continue;
                            }
                            String fileNameTmp = (String) targetLogsTmp[backwardIndex]
                                    .get("fileName");
                            if (fileNameTmp.equals((String) targetLogs[j]
                                    .get("fileName"))) {
                                folderNm = (String) targetLogNames.get(i);
                                break;
                            }
                        }
                    }
                    // folderNm is reset for each source, so only sources with an earlier clash get
                    // a folder.
                    addFilesToZip(zout, (String) targetLogs[j].get("directoryPath"), result, folderNm);
                }
            }
        } finally {
            IOUtils.closeQuietly(zout);
        }
    }

    /**
     * Listed names are relative and joined by plain concatenation, relying on the trailing "/"
     * added by newLogSource. A matching directory becomes the path prefix of its contents; a name
     * that is now neither file nor directory is skipped.
     */
    private void addFilesToZip(ZipOutputStream zout, String directoryPath, String[] files, String folderNm) throws IOException {
        for (int i = 0; i < files.length; i++) {
            File file = new File(directoryPath + files[i]);
            if (file.isFile()) {
                addFileToZip(zout, "", file, folderNm);
            } else if (file.isDirectory()) {
                addDirectoryToZip(zout, files[i] + "/", file, folderNm);
            }
        }
    }

    /**
     * Recurses through the tree, extending the prefix at each level, e.g. logs/ then
     * logs/archive/.
     */
    private void addDirectoryToZip(ZipOutputStream zout, String longDirName, File dir, String folderNm) throws IOException {
        File[] directoryFiles = dir.listFiles();
        for (int i = 0; i < directoryFiles.length; i++) {
            if (directoryFiles[i].isFile()) {
                addFileToZip(zout, longDirName, directoryFiles[i], folderNm);
            } else if (directoryFiles[i].isDirectory()) {
                addDirectoryToZip(zout, longDirName + directoryFiles[i].getName()
                        + "/", directoryFiles[i], folderNm);
            }
        }
    }

    /**
     * The entry name is the optional folder, then the directory prefix, then the file name;
     * anything not a plain file is skipped.
     */
    private static void addFileToZip(ZipOutputStream zout, String longDirName, File file,
            String folderNm) throws IOException {
        if (!file.isFile()) {
            return;
        }
        int count = 0;
        String duplicateFileNumber = "";
        while (true) {
            try {
                ZipEntry entry;
                if (folderNm.equals("")) {
                    entry = new ZipEntry(longDirName + file.getName()
                            + duplicateFileNumber);
                } else {
                    entry = new ZipEntry(folderNm + "/" + longDirName + file.getName()
                            + duplicateFileNumber);
                }
                // Deflated, and the file's modification time is kept so extracted logs show their
                // original timestamps.
                entry.setMethod(ZipEntry.DEFLATED);
                entry.setTime(file.lastModified());
                zout.putNextEntry(entry);
            } catch (ZipException ze) {
                // エントリ名が重複した場合は番号を付けて再試行
                duplicateFileNumber = "(" + count + ")";
                // When putNextEntry throws ZipException, as for a duplicate name, the entry is
                // retried with a suffix after the whole name, e.g. debug.log(0), then
                // debug.log(1). Counting the first try, 12 names are attempted, from no suffix
                // through (10), and the 12th failure is rethrown.
                if (count > 10) {
                    throw ze;
                }
                count++;
                continue;
            }
            InputStream in = null;
            InputStream is = null;
            InputStream bis = null;
            try {
                is = new FileInputStream(file);
                bis = new BufferedInputStream(is);
                byte buf[] = new byte[4096];
                int len;
                in = new BufferedInputStream(bis);
                while ((len = in.read(buf)) != -1) {
                    zout.write(buf, 0, len);
                }
            } finally {
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(is);
                IOUtils.closeQuietly(bis);
            }
            // Closing the entry after its content is written completes it before the next
            // putNextEntry.
            zout.closeEntry();
            return;
        }
    }

    /**
     * Returns the entry names whose whole name matches the regex, or null when the directory is
     * missing or unreadable (File.list); callers treat null the same as no match.
     */
    private static String[] listMatchingFiles(Map targetLog) throws MalformedPatternException {
        String directoryPath = (String) targetLog.get("directoryPath");
        String fileName = (String) targetLog.get("fileName");
        File dir = new File(directoryPath);
        try {
            return dir.list(new RegexFileFilter(fileName));
        } catch (MalformedPatternException me) {
            throw me;
        }
    }

    /**
     * "&" is escaped first so that the entities added afterwards are not escaped a second time; a
     * null message is printed as "null". The result reads like <result isSuccess="false"
     * message="File not found: logs" /> spread over several lines.
     */
    private static void writeXmlResult(PrintWriter out, Boolean isSuccess, String msg) {
        String escapedMsg = msg == null ? null : msg.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
        out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        out.println("<response>");
        out.println("<result ");
        out.println(new StringBuffer("isSuccess=\"").append(isSuccess.toString())
                .append("\" ").toString());
        out.println(new StringBuffer("message=\"").append(escapedMsg).append("\" ").toString());
        out.println("/>");
        out.println("</response>");
    }

    /**
     * A read error partway through is swallowed, so the client may receive a truncated file; the
     * output stream is closed in every case.
     */
    private static void sendFile(HttpServletResponse resp, String contentType, String filePath)
            throws IOException {
        FileInputStream fis = null;
        InputStream is = null;
        OutputStream os = resp.getOutputStream();
        try {
            fis = new FileInputStream(filePath);
            is = new BufferedInputStream(fis);
            resp.setContentType(contentType);
            byte[] buf = new byte[10000];
            int len;

            while ((len = is.read(buf)) >= 0) {
                os.write(buf, 0, len);
            }

        } catch (IOException e) {
            // NOOP
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(os);
        }
    }

    /**
     * Each filter compiles its pattern once and owns its matcher. matches() requires the whole
     * name to match, e.g. "logs" accepts "logs" but not "logs.old".
     */
    private static final class RegexFileFilter implements FilenameFilter {
        private final Pattern pattern;
        private final PatternMatcher matcher;

        public RegexFileFilter(String fileNamePattern) throws MalformedPatternException {
            PatternCompiler compiler = new Perl5Compiler();
            pattern = compiler.compile(fileNamePattern);
            matcher = new Perl5Matcher();
        }

        public final boolean accept(File file, String s) {
            PatternMatcherInput input = new PatternMatcherInput(s);
            return matcher.matches(input, pattern);
        }
    }
}
