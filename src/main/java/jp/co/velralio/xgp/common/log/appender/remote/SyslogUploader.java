/*
 * Uploads the spooled rlog files of one directory by HTTP POST to a service path under each
 * configured site, deleting each file once a server answers OK. uploadPending is the entry point:
 * it is throttled by a backoff counter and skipped unless markPending has flagged new files, and
 * it posts files oldest first through postFile, which tries each URL in order. After a failed
 * upload the next nine calls return without trying.
 */
package jp.co.velralio.xgp.common.log.appender.remote;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.security.KeyStoreWrapper;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * システムログのアップロード処理を提供する。
 *
 */
final class SyslogUploader {

    /**
     * 転送先のサイトのURL一覧
     */
    private String[] urls = null;

    /**
     * ログファイルの保管場所
     */
    private File spoolDir = null;

    /**
     * 転送待ちのログファイルがあるかどうか
     */
    private boolean pending = true;

    /**
     * 転送を実行するかどうかを決定する為のカウンタ
     */
    private int backoffCounter = 1;


    /**
     * コンストラクタ
     *
     * @param urls 転送先のサイトのURL一覧
     * @param spoolDir ログファイルの保管場所
     */
    public SyslogUploader(String[] urls, String spoolDir) {
        setUrls(urls);
        this.spoolDir = new File(spoolDir);
    }


    /**
     * 転送先のサイトのURL一覧を設定する。
     *
     * @param urls 転送先のサイトのURL一覧
     */
    public final void setUrls(String[] urls) {
        this.urls = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            if (urls[i].endsWith("/")) {
                this.urls[i] = urls[i] + "AdminService/SyslogService/write";
            } else {
                this.urls[i] = urls[i] + "/" + "AdminService/SyslogService/write";
            }
        }
    }


    /**
     * 転送待ちのログファイルがあるというフラグを設定する。
     */
    public final void markPending() {
        // pending also starts true, so the first upload scans the directory even before any write.
        this.pending = true;
    }


    /**
     * ログファイルの保管場所から転送待ちのログファイルをアップロードする。
     *
     * @exception IOException 入出力エラーが発生した場合
     */
    public final void uploadPending() throws IOException {
        // ログファイルをアップロードできない場合は指定回数までアップロードを抑止する
        this.backoffCounter--;
        // The counter normally goes from 1 to 0 and the upload proceeds; after a failure it is 10,
        // so calls bring it to 9..1 and return, and the tenth call reaches 0 and tries again.
        if (0 < this.backoffCounter) {
            return;
        }

        // ログファイルをアップロードする
        if (this.pending) {
            // 消費電力制御を構築
            XGPEnergyControl energyControl = new XGPEnergyControl();
            boolean locked = false;
            try {
                energyControl.lockPowerOff();
                locked = true;
                // Registering the https protocol in HttpClient's static registry with the
                // KeyStoreWrapper socket factory on port 443 affects every https request this
                // library makes in the process.
                SecureProtocolSocketFactory socketFactory = KeyStoreWrapper.getSSLSocketFactoryHC();
                Protocol protocol = new Protocol("https", socketFactory, 443);
                Protocol.registerProtocol("https", protocol);


                String[] files = this.spoolDir.list(new LogFileFilter());
                if (0 < files.length) {
                    Arrays.sort(files);
                    for (int i = 0; i < files.length; i++) {
                        // The first file that no URL accepts throws, so newer files wait for the
                        // next attempt.
                        postFile(files[i]);
                    }
                }

                // The directory is recounted rather than assumed empty, so pending stays true if
                // any file remains.
                int count = this.spoolDir.list(new LogFileFilter()).length;
                this.pending = (0 != count);
            } catch (Exception e) {
                /*
                 * 転送に失敗した場合は、一定回数の間アップロードを抑止する。
                 */
                this.backoffCounter = 10;
                throw new IOException();
            } finally {
                // 消費電力制御をアンロック
                if (locked) {
                    try {
                        energyControl.unlock();
                    } catch (Exception e) {
                    }
                }
            }
        }
        // Reached after a successful upload or when nothing was pending, restoring an upload on
        // every call.
        this.backoffCounter = 1;
    }


    /**
     * ログファイルをアップロードする。
     *
     * @param file アップロード対象のログファイル
     * @exception IOException 入出力エラーが発生した場合
     */
    private void postFile(String file) throws IOException {
        boolean result = false;

        File logFile = new File(this.spoolDir, file);
        // Each URL gets a fresh stream on the file; the loop stops at the first server that
        // answers OK.
        for (int i = 0; i < this.urls.length; i++) {
            try {
                FileInputStream fis = new FileInputStream(logFile);
                InputStreamRequestEntity requestEntity =
                    new InputStreamRequestEntity(fis, "application/xml; charset=UTF-8");

                PostMethod postMethod = new PostMethod(this.urls[i]);
                try {
                    postMethod.setRequestEntity(requestEntity);
                    // Timeouts are milliseconds from system properties, 10000 for connect and
                    // 30000 for reads by default; a non-numeric value fails this URL attempt.
                    int timeout = Integer.parseInt(System.getProperty("xgp.connectionTimeout", "10000"));
                    int soTimeout = Integer.parseInt(System.getProperty("xgp.soTimeout", "30000"));
                    HttpConnectionParams params = new HttpConnectionManagerParams();
                    params.setConnectionTimeout(timeout);
                    params.setSoTimeout(soTimeout);
                    HttpClient client = new HttpClient();
                    client.getHttpConnectionManager().setParams((HttpConnectionManagerParams)params);
                    // Any status other than 200 counts as failure for this URL.
                    if (200 != client.executeMethod(postMethod)) {
                        throw new IOException();
                    }

                    String body = postMethod.getResponseBodyAsString();
                    final String RESULT_TAG = "<result>";
                    final String END_RESULT_TAG = "</result>";
                    // Success needs the body to carry OK between <result> and </result>, compared
                    // ignoring case, so "<result>ok</result>" is accepted.
                    int begin = body.indexOf(RESULT_TAG) + RESULT_TAG.length();
                    int end = body.indexOf(END_RESULT_TAG);
                    if ((begin > 0) && (end > 0)) {
                        String response = body.substring(begin, end);
                        if (response.equalsIgnoreCase("OK")) {
                            result = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    throw new IOException();
                } finally {
                    // The connection is released and the stream closed after every attempt,
                    // whatever its outcome.
                    postMethod.releaseConnection();
                    try {
                        fis.close();
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                /*
                 * 送信失敗。次のURLを試す。
                 */
            }
        }

        // ログファイルを削除する
        if (result) {
            try {
                logFile.delete();
            } catch (Exception e) {
            }
        } else {
            throw new IOException();
        }
    }
}
