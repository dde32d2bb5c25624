package jp.co.velralio.xgp.common.log.appender.joblog.logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import jp.co.velralio.xgp.common.pal.XGPEnergyControl;
import jp.co.velralio.xgp.common.security.KeyStoreWrapper;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * 
 * {@link JobLogUploader}は、ジョブログファイル群を指定のURLにアップロードするクラスです。<br>
 *
 */
final class JobLogUploader {
    /** 接続先URL群 */
    private String[] urls = null;
    /** スプールディレクトリ */
    private File spoolDir = null;
    /** 送信処理を行うかを表すフラグ（未送信ファイルが残っている場合に true） */
    private boolean ready = true;
    /** 次回の送信処理までの残り呼出し回数 */
    private int retryCount = 1;
    /**
     * コンストラクタ
     * 
     * @param urls
     *            接続先URL群
     * @param dir
     *            スプールディレクトリ
     */
    public JobLogUploader(String[] urls, File dir) {
        this.setUrls(urls);
        this.spoolDir = dir;
    }
    
    /**
     * 接続先URLを設定します。
     * @param urls URL群
     */
    public final void setUrls(String[] urls) {
        this.urls = new String[urls.length];
        for( int i = 0; i < urls.length; i++ ) {
            if( true == urls[i].endsWith("/") ) {
                this.urls[i] = new StringBuffer().append( urls[i] ).append( "AdminService/JoblogService/write" ).toString();
            } else {
                // urlの終わりが/でない場合、/をつける。
                this.urls[i] = new StringBuffer().append( urls[i] ).append( "/" ).append(
                        "AdminService/JoblogService/write" ).toString();
            }
        }
    }
    /**
     * 次の{@link #upload()}のコールで送信処理を行う様にします。<br>
     */
    public final void enable() {
        this.ready = true;
    }
    
    /**
     * ファイル群をアップロードします。
     * 
     * @throws IOException
     *             アップロードに失敗した場合
     */
    public final void upload() throws IOException {
        
        this.retryCount--;
        if( this.retryCount > 0 ) {
            return;
        }

        if( true == this.ready ) {

            XGPEnergyControl energyControl = new XGPEnergyControl();
            boolean locked = false;
            try {
                energyControl.lockPowerOff();
                locked = true;

                // TLS設定
                SecureProtocolSocketFactory factory = KeyStoreWrapper.getSSLSocketFactoryHC();
                Protocol https = new Protocol(
                        "https", factory, 443);
                Protocol.registerProtocol("https", https);

                String[] files = null;

                // ファイル群が存在する場合のみ送信する
                if( 0 < (files = this.spoolDir.list( new JobLogFileFilter())).length ) {
                    // ファイル群の送信
                    // ソートする
                    Arrays.sort( files);
                    // アップロード
                    for( int i = 0; i < files.length; i++ ) {
                        this.uploadFile( files[i]);
                    }
                }

                // アップロードが終わったら、フラグを変更する
                this.ready = (0 != this.spoolDir.list( new JobLogFileFilter()).length);

            } catch( Exception e ) {
                // エラーが発生したら、次の送信処理まで10回分待つ
                this.retryCount = 10;
                throw new IOException();
            } finally {
                if( locked ) {
                    try {
                        energyControl.unlock();
                    } catch( Exception e ) {
                    }
                }
            }
        }

        this.retryCount = 1;
    }

    /**
     * {@link #upload()}から呼ばれるファイル送信メソッド<br>
     * 
     * @param path
     *            スプールキューのパス名
     * @throws IOException
     *             アップロードに失敗した場合
     */
    private void uploadFile(String path) throws IOException {
        // アップロード成功が確認できたら true にする。
        boolean isOK = false;
        // パス名からファイルを生成する
        File file = new File( this.spoolDir, path);
        // 接続先URLに順にアップロードを試み、成功した時点で終了する
        for( int i = 0; i < this.urls.length; i++ ) {
            try {
                String url = this.urls[i];
                FileInputStream fis = null;
                try {
                    // ファイルを開く
                    fis = new FileInputStream( file);

                    // 送信データ
                    InputStreamRequestEntity data = new InputStreamRequestEntity( fis,
                            "application/xml; charset=UTF-8");
                    // URLを指定してHTTPメソッド作成
                    EntityEnclosingMethod httpMethod = new PostMethod( url);
                    httpMethod.setRequestEntity( data);
                    String responseStr = null;

                    try {
                        int connectionTimeout = Integer.parseInt(System.getProperty("xgp.connectionTimeout","10000"));
                        int soTimeout = Integer.parseInt(System.getProperty("xgp.soTimeout","30000"));
                        
                        HttpConnectionManagerParams httpConnectionManagerParams = new HttpConnectionManagerParams();
                        httpConnectionManagerParams
                                .setConnectionTimeout(connectionTimeout);
                        httpConnectionManagerParams.setSoTimeout(soTimeout);

                        // クライアント生成
                        HttpClient httpClient = new HttpClient();
                        httpClient.getHttpConnectionManager().setParams(
                                httpConnectionManagerParams);

                        // メソッドを実行
                        if( HttpStatus.SC_OK != httpClient.executeMethod( httpMethod) ) {
                            throw new IOException();
                        }
                        // レスポンス本文を取得
                        responseStr = httpMethod.getResponseBodyAsString();

                    } catch( Exception e ) {
                        throw new IOException();
                    } finally {
                        // 接続を解放
                        httpMethod.releaseConnection();
                        // 閉じる
                        try {
                            fis.close();
                        } catch( Exception e ) {
                        }
                    }

                    // 返り値が正常かどうかをチェックする
                    String res = null;
                    int idx0 = responseStr.indexOf( "<result>")
                            + "<result>".length();
                    int idx1 = responseStr.indexOf( "</result>");
                    if( (0 < idx0 && 0 < idx1) ) {
                        res = responseStr.substring( idx0, idx1);
                        // 返り値がOKなら終了する
                        if( true == res.equalsIgnoreCase( "OK") ) {
                            isOK = true;
                            // 接続先単位での繰返しを抜ける
                            break;
                        }
                    }

                    // エラーならエラーを送出する
                    throw new IOException();

                } catch( Exception e ) {
                    // 次の接続先へ
                }

            } catch( Exception e ) {
                // 次の接続先へ
            }
        }
        // 送信済みのファイルを削除する
        if( isOK ) {
            try {
                file.delete();
            } catch( Exception e ) {
                // ここはエラーを送出しない
            }
        } else {
            // 全送信先へ送出失敗の場合、エラーを上位へ送る
            throw new IOException();
        }
    }
}
