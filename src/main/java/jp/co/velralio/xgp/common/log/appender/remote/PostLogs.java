/*
 * Posts pending XML files to the syslog write service of each configured site and deletes each
 * file once a site accepts it. doPost() is held back by _retryPendingCounter after a failure and
 * does nothing while _hasPending is false; addPending() sets that flag again. Files go oldest
 * first, and the first file that no site accepts stops the round.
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
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * 保留ファイルを送信先へ送信する。
 */
class PostLogs {
    /** log リコールサービスへのURI　*/
    private static final String SYSLOG_SERVICE_URL = "AdminService/SyslogService/write";

    /** log リコールサービスへのURI　*/
    private String[]  _syslogServiceUrls = null;

    /** logファイルのディレクトリ　*/
    private File _workDir = null;
    
    /** 送信保留があるかどうか */
    private boolean _hasPending = true;
    
    /** 送信保留の再送タイミング */
    private int _retryPendingCounter = 1;

    /**
     * コンストラクタ
     * 
     * @param sites
     * @param workDir
     */
    public PostLogs(String[] sites, String workDir)
    {
        setSites(sites);
        _workDir = new File(workDir);
    }

    /**
     * 接続するサイトを設定する。
     * 
     * @param sites サイトの配列
     */
    public void setSites(String[] sites)
    {
        _syslogServiceUrls = new String[sites.length];
        for(int index = 0; index < sites.length; index++)
        {
            if(sites[index].endsWith("/"))
            {
                _syslogServiceUrls[index] = new StringBuffer().
                    append(sites[index]).
                    append(SYSLOG_SERVICE_URL).
                    toString();
            }
            else
            {
                _syslogServiceUrls[index] = new StringBuffer().
                    append(sites[index]).
                    append("/").
                    append(SYSLOG_SERVICE_URL).
                    toString();
            }
        }
    }
    
    /**
     *  送信するべき保留ファイルがあることをを通知する。 
     */
    public void addPending() {
        _hasPending = true;
    }    

    /**
     *  保留中のファイルを送信する。
     * @throws IOException 送信に失敗した場合。
     */
    public void doPost() throws IOException
    {
        //送信失敗後は、カウンタが0になるまで送信を見送る
        _retryPendingCounter--;
        // The counter normally goes from 1 to 0 and the post runs; after a failure it is 10, so
        // the next nine calls return here and the tenth tries again.
        if(_retryPendingCounter > 0){
            return;
        }

        // _hasPending starts true, so the first call also sends files left in the directory from
        // earlier runs.
        if( _hasPending) {
            XGPEnergyControl energy = new XGPEnergyControl();
            boolean locked = false;
            try {
                //ロックがかからない場合は、呼び出し元で例外が発生
                energy.lockPowerOff();
                locked = true;  

                SecureProtocolSocketFactory sf = KeyStoreWrapper.getSSLSocketFactoryHC();
                Protocol easyhttps = new Protocol("https", sf, 443);
                // Protocol.registerProtocol is process-wide in Commons HttpClient, so later https
                // requests through that library use this socket factory on default port 443.
                Protocol.registerProtocol("https", easyhttps);
            
                String [] pending = _workDir.list(new PendingFileFilter());
                if(pending.length > 0) {
                    Arrays.sort(pending);
                    for(int index = 0; index < pending.length; index++) {
                        postLogFile(pending[index]);
                    }
                }
                // The flag is recomputed from the directory, so files still present or written
                // meanwhile keep it set.
                _hasPending = (0 != _workDir.list(new PendingFileFilter()).length);
            } catch (Exception e) {
                // Any failure, the lock or a file no site accepted included, sets the back-off and
                // is rethrown as IOException; the lock is still released below.
                _retryPendingCounter = 10;
                throw new IOException();
            }
            finally{ 
                if(locked){
                    try{
                        energy.unlock();
                    }
                    catch(Exception e)
                    {
                    }
                }
            }
        }
        // Reached after success or when nothing was pending, resetting the counter so the next
        // call posts.
        _retryPendingCounter = 1;
    }

    /**
     * 指定された保留ファイルを送信する。
     * @param fileName 送信するファイルの名前
     * @throws IOException 送信に失敗した場合。
     */
    private void  postLogFile(String fileName) throws IOException {
        boolean success = false;
        File file = new File(_workDir, fileName);

        //複数送信先がある場合、いずれかへの送信が成功すれば成功とみなす
        for(int index =0; index < _syslogServiceUrls.length; index++)
        {
            // Sites are tried in order and the first that accepts the file ends the loop; a file
            // that cannot be deleted after success is sent again next time.
            try{
                postLogFile(file, _syslogServiceUrls[index]);
                success = true;
                break;
            }catch(Exception e){
                //次の送信先
            }
        }
        
        if(success)
        {
            try{
                file.delete();
            }catch(Exception e){
                //ファイル廃棄失敗。
            }
        }
        else
        {
            throw new IOException();
        }
    }

    /**
     * 指定されたファイルを送信する。
     * @param file 送信するファイル
     * @param postUrl 送信先のURL
     * @throws IOException 正常に送信完了がなされなかった場合
     */
    private void postLogFile(File file, String postUrl) throws IOException {
        try {
            FileInputStream stream =  new FileInputStream(file);
            InputStreamRequestEntity irequest = new InputStreamRequestEntity(stream, "application/xml; charset=UTF-8");

            //ファイルの送信;
            PostMethod method = new PostMethod(postUrl);
            method.setRequestEntity(irequest);

            String responseString = null;
            try {
                //タイムアウト設定
                int connectionTimeout =  Integer.parseInt( System.getProperty("xgp.connectionTimeout", "10000") );
                int soTimeout =  Integer.parseInt( System.getProperty("xgp.soTimeout", "30000"));

                HttpConnectionManagerParams params = new HttpConnectionManagerParams();
                params.setConnectionTimeout(connectionTimeout);
                params.setSoTimeout(soTimeout);

                HttpClient client = new HttpClient();
                client.getHttpConnectionManager().setParams(params);

                // Only HTTP 200 counts; any other status fails this site.
                if( 200 == client.executeMethod(method) ){
                    responseString = method.getResponseBodyAsString();
                }
                else{
                    throw new IOException();
                }
            } catch (Exception e) {
                throw new IOException();
            }
            finally {
                // The connection and the file stream are released whether or not the request
                // succeeded.
                method.releaseConnection();
                try {
                    stream.close();
                }
                catch(Exception e){
                }
            }

            //レスポンスの<result>要素がOKであれば成功
            int iBegin = responseString.indexOf("<result>") + "<result>".length();
            int iEnd = responseString.indexOf("</result>");
            // Success needs the text between <result> and </result> to equal OK ignoring case,
            // e.g. "<result>ok</result>"; every other outcome, exceptions while parsing included,
            // ends in the IOException below.
            if( (iBegin > 0 ) && (iEnd > 0) ){
                if(responseString.substring(iBegin, iEnd).equalsIgnoreCase("OK")){
                    //送信成功
                    return;
                }
            }
        } catch (Exception e) {
        }
        throw new IOException();
    }
}
