/*
 * Posts spooled XML log files to a list of server endpoints and deletes each one after a server
 * accepts it. sendPending is the entry point: it honours a backoff counter and a pending flag,
 * holds a power-off lock while working, registers an https socket factory, then sends files in
 * name order through sendSpoolFile, which tries each URL in turn via postFile. postFile may
 * rewrite forced notify tags when needsReplication finds the file missing from some of the given
 * LogSpool directories. A failed pass leaves unsent files on disk and starts a ten-call backoff.
 */
package jp.co.velralio.xgp.common.log.appender.remote;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.security.KeyStoreWrapper;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;
import org.apache.commons.lang.StringUtils;

/**
 * LogUploader
 * 
 */
final class LogUploader {

    /** Target URLs */
    private String[] urls = null;

    /** Spool dir */
    private File spoolDir = null;

    /** Pending flag */
    private boolean pending = true;

    /** Backoff count */
    private int backoffCount = 1;

    /** LogSpool NotifyAttr replacement flag */
    private boolean replaceNotify;

    /** LogSpool */
    private LogSpool[] spools;

    /**
     * Constructor
     */
    public LogUploader(String[] siteList, String dirPath, boolean replaceNotify,
        LogSpool[] spools) {
        this.buildUrls(siteList);
        // spoolDir is the directory uploaded from; the spools array is used only by
        // needsReplication to compare file names across directories.
        spoolDir = new File(dirPath);
        this.replaceNotify = replaceNotify;
        this.spools = spools;
    }

    /**
     * build target URL list.
     */
    public final void buildUrls(String[] siteList) {

        // set url
        urls = new String[siteList.length];
        for (int i = 0; i < siteList.length; i++) {
            // A site ending in a slash and one without both get exactly one slash before
            // AdminService/SyslogService/write.
            if (siteList[i].endsWith("/")) {
                urls[i] = siteList[i] + "AdminService/SyslogService/write";
            } else {
                urls[i] = siteList[i] + "/" + "AdminService/SyslogService/write";
            }
        }
    }

    /**
     * Mark pending
     */
    public final void markPending() {
        // Makes the next sendPending that gets past the backoff scan the spool directory; pending
        // also starts true, so the first scan happens without this call.
        pending = true;
    }

    /**
     * Upload spool to server
     * 
     * @throws IOException
     */
    public final void sendPending() throws IOException {
        // Backoff: normally 1, so this drops to 0 and the call proceeds; after a failure it is 10,
        // so the calls that bring it to 9 down to 1 return early and the tenth call retries.
        backoffCount--;

        if (0 < backoffCount) {
            return;
        }

        if (pending) {
            // ロック取得
            XGPEnergyControl lock = new XGPEnergyControl();
            boolean acquired = false;
            try {
                lock.lockPowerOff();
                acquired = true;

                SecureProtocolSocketFactory sf =
                    KeyStoreWrapper.getSSLSocketFactoryHC();
                // Registers the socket factory globally for every HttpClient using https on port
                // 443, replacing any earlier registration.
                Protocol protocol = new Protocol("https", sf, 443);
                Protocol.registerProtocol("https", protocol);

                String[] spoolFiles = spoolDir.list(new SpoolFileFilter());
                if (0 < spoolFiles.length) {
                    // Sorting gives name order; the first file that no URL accepts throws out of
                    // the loop, so later files wait for the next attempt.
                    Arrays.sort(spoolFiles);
                    for (int i = 0; i < spoolFiles.length; i++) {
                        sendSpoolFile(spoolFiles[i]);
                    }
                }

                pending = (0 != spoolDir.list(new SpoolFileFilter()).length);
            } catch (Exception e) {
                // Any error, including a missing directory whose list is null, starts the 10-call
                // backoff and is rethrown as a bare IOException; the lock is still released in
                // finally.
                backoffCount = 10;
                throw new IOException();
            } finally {
                // ロック解放
                if (acquired) {
                    try {
                        lock.unlock();
                    } catch (Exception e) {
                    }
                }
            }

        }

        // Reached only without an exception, so a successful pass or an idle call resets the
        // backoff.
        backoffCount = 1;
    }

    /**
     * Upload spool
     * 
     * @param filename
     *            Spool file name
     * @throws IOException
     */
    private void sendSpoolFile(String filename) throws IOException {
        boolean success = false;
        File sourceFile = new File(spoolDir, filename);

        // Post the spool file
        for (int i = 0; i < urls.length; i++) {
            String url = urls[i];

            try {
                postFile(sourceFile, url);
                success = true;
            } catch (Exception e) {
                continue;
            }
            break;
        }

        if (success) {
            try {
                // The file is deleted only after a server accepted it; a failed delete means it is
                // sent again next time.
                sourceFile.delete();
            } catch (Exception e) {
            }
        } else {
            throw new IOException();
        }
    }

    /**
     * Post the file
     * 
     * @param source
     *            source file
     * @param url
     *            uploaded target url
     * @throws IOException
     */
    private void postFile(File source, String url) throws IOException {
        // Data stream
        FileInputStream fis = null;
        InputStream is = null;
        BufferedReader br = null;

        try {
            // read file and post request
            fis = new FileInputStream(source);
            is = fis;

            // need to replace notifyAttr?
            if ((replaceNotify)
                && (needsReplication(source))) {
                // pre-process
                br = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                String line;
                StringBuffer sb = new StringBuffer("");
                // The whole file is read into memory, and every line ending becomes CRLF before
                // the replacement.
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\r\n");
                }
                // replacement for forced 'notify' tag
                is =
                    new ByteArrayInputStream(StringUtils.replace(sb.toString(), "<notify>true</notify>",
                            "<_notify>true</_notify>").getBytes("UTF-8"));
            }

            // post by HTTP
            InputStreamRequestEntity streamEntity =
                new InputStreamRequestEntity(
                    is, "application/xml; charset=UTF-8");
            EntityEnclosingMethod postMethod = new PostMethod(url);
            postMethod.setRequestEntity(streamEntity);

            // Execute method
            String responseBody = null;
            try {
                // Make Connection
                // set property
                int connectionTimeout =
                    Integer.parseInt(System.getProperty(
                        "xgp.connectionTimeout", "10000"));
                int soTimeout =
                    Integer.parseInt(System.getProperty("xgp.soTimeout",
                        "30000"));
                HttpConnectionManagerParams httpConnectParams =
                    new HttpConnectionManagerParams();
                HttpConnectionParams params = httpConnectParams;
                params.setConnectionTimeout(connectionTimeout);
                params.setSoTimeout(soTimeout);

                HttpClient httpclient = new HttpClient();
                httpclient.getHttpConnectionManager().setParams(
                    httpConnectParams);

                // Execute method
                int statuscode = httpclient.executeMethod(postMethod);

                // status code include error?
                if (HttpStatus.SC_OK != statuscode) {
                    throw new IOException();
                }

                // get return value
                responseBody = postMethod.getResponseBodyAsString();
            } catch (Exception e) {
                throw new IOException();
            } finally {
                // release
                postMethod.releaseConnection();
            }

            // check result
            // parse response string.
            int firstindex =
                responseBody.indexOf("<result>")
                    + "<result>".length();
            // Takes the text between <result> and </result>; the post succeeds only if it equals
            // OK in any case, such as ok or Ok.
            int lastindex = responseBody.indexOf("</result>");
            String result = null;
            if (0 < firstindex && 0 < lastindex) {
                result = responseBody.substring(firstindex, lastindex);
            }
            if (null != result && result.equalsIgnoreCase("OK")) {
                return;
            }
        } catch (Exception e) {
            // process to the following.
        } finally {
            try {
                if (null != fis) {
                    fis.close();
                }
            } catch (Exception e) {
            }
            try {
                if (null != is) {
                    is.close();
                }
            } catch (Exception e) {
            }
            try {
                if (null != br) {
                    br.close();
                }
            } catch (Exception e) {
            }
        }
        // Every path that did not return above ends here, since the outer catch swallows errors,
        // so a non-OK result or any exception fails this URL.
        throw new IOException();
    }

    private boolean needsReplication(File file) {
        boolean needsReplication = false;

        // With no spools or only one, nothing is rewritten.
        if ((null == spools) || (2 > spools.length)) {
            return false;
        }

        try {
            int targetSpools = 0;
            for (int i = 0; i < spools.length; i++) {
                File targetFile = new File(spools[i].getDir(), file.getName());
                if (targetFile.exists()) { 
                    targetSpools++;
                }
            }
            // With three spools, a name found in two directories gives true and one found in all
            // three gives false; an exception leaves false.
            if (targetSpools == spools.length) {
                needsReplication = false;
            } else {
                needsReplication = true;
            }
        } catch (Exception e) {
        }

        return needsReplication;
    }

}
