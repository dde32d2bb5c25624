package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

import java.io.File;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.net.webdav.ResponseSet;

/**
 * Webdavクライアント<br>
 * <ul>
 * <li> メイン機能:WebDAVサービスの呼び出す</li>
 * </ul>
 */
public interface WebdavClient {
    /**
     * WebDAVログイン処理インターフェース
     * @param targetURL
     *            ログイン対象URL
     * @param startPoint
     *            起動情報
     * @param subject
     *            Subject型　サブジェクト
     * @param proxy
     *            プロクシ接近情報
     * @param userName
     *            ユーザー名
     * @param password
     *            パスワード
     * @throws WebdavException
     *             Webdav例外
     */
    void login(TargetURL targetURL, StartPoint startPoint, 
            javax.security.auth.Subject subject, 
            ProxyConfiguration proxy, String userName, String password)
            throws WebdavException;
    
    /**
     * WebDAVログイン処理インターフェース
     * @param targetURL
     *            ログイン対象URL
     * @param startPoint
     *            起動情報
     * @param subject
     *            Subject型　サブジェクト
     * @param proxy
     *            プロクシ接近情報
     * @param authMode
     *            認証方式
     * @param errorInfo
     *            エラー情報
     * @param domain
     *            ドメイン
     * @throws WebdavException
     *             Webdav例外
     */
    void login(TargetURL targetURL, StartPoint startPoint, 
            javax.security.auth.Subject subject, 
            ProxyConfiguration proxy, 
            String authMode,             
            Map domain,
            String errorInfo)
            throws WebdavException;

    /**
     * WebDAVファイルアップロード処理インターフェース<br>
     * <ul>
     * <li>目的:File型タイプのファイルは、設定されたパスをアップロード</li>
     * <li>前提条件:ファイルあり、且つ、有効</li>
     * <li>処理概要:ユーザー/パスワード/サブウィントで組み立てて、設定されたサービスをアップロードする</li>
     * <li>パラメタ説明:</li>
     * <li>file: File型　アップロードファイル</li>
     * <li>targetUrlStr: String型　保存パス</li>
     * <li>fileName: String型　ファイル名</li>
     * <li>戻り値:String型　アップロード後の対応するパス</li>
     * <li>例外: WebdavException</li>
     * </ul>
     *
     * @param file
     *            保存するファイル
     * @param targetUrlStr
     *            保存パス
     * @param fileName
     *            ファイル名
     * @return String型　アップロード後の対応パス
     * @throws WebdavException
     *             Webdav例外
     */
    String upload(File file, String targetUrlStr, String fileName)
            throws WebdavException;

    /**
     * WEBDAVの ベースパス下のサブディレクトリを検索する<br>
     * <ul>
     * <li>目的:ベースパス下のサブディレクトリを検索する</li>
     * <li>前提条件:ベースパスはフォルダパスとして処理する。</li>
     * <li>処理概要:FolderControlが直接制身のディレクトリを取得する</li>
     * <li>パラメタ説明:</li>
     * <li>baseURL: String型　ベースパス</li>
     * <li>_basePath: String型　ドキュメントパス</li>
     * <li>searchText: String型　検索文字列</li>
     * <li>searchType: String型　検索方式</li>
     * <li>pageInfo: ページ情報　詳細の定義の設計書をご参照</li>
     * <li>dir: String型　ベースパス</li>
     * <li>startPoint: 起動情報　</li>
     * <li>例外: WebdavException</li>
     * </ul>
     * @param baseURL
     *            ベースパス
     * @param _basePath
     *            ドキュメントパス
     * @param searchText
     *            検索文字列
     * @param searchType
     *            検索方式
     * @param pageInfo
     *            ページ情報
     * @param dir
     *            ディレクトリ
     * @param startPoint
     *            スタートポイント
     * @throws WebdavException
     *             Webdav例外
     */
    void searchCols(String baseURL, String _basePath, String searchText,
            String searchType, PageInfo pageInfo, List dir, StartPoint startPoint)
            throws WebdavException;

    /**
     * 指定パスは存在するか、且つ、ディレクトリパスとしてか<br>
     * <ul>
     * <li>目的:存在であっても、サービスはからの場合は、true</li>
     * <li>前提条件:なし</li>
     * <li>処理概要:クライアントのisDirectoryコマンドを調用すると、WebdavExceptionが発生した場合は、false、
     * 或いは、サービスはディレクトリとしてのtrue を戻す</li>
     * <li>パラメタ説明:</li>
     * <li>_path: String型　指定のパス</li>
     * <li>戻り値:boolean型　パスはあり、ディレクトリパス</li>
     * <li>例外: WebdavException</li>
     * </ul>
     *
     * @param path
     *            指定のパス
     * @return ディレクトリであるか
     * @throws WebdavException
     *             　例外
     */
    boolean isDirectory(String path)
            throws WebdavException;

    /**
     * リカバリ処理を行う。<br>
     * <ul>
     * <li>目的: リカバリ処理を行う。</li>
     * <li>前提条件: なし</li>
     * <li>パラメタ説明:</li>
     * <li>_path: String型　Webdavのパス</li>
     * <li>例外: なし</li>
     * </ul>
     * @param _path
     *            Webdavのパス
     */
    void recovery(String _path);

    /**
     * カレントサービス下のファイルリストを検索する。<br>
     * <ul>
     * <li>目的: カレントサービス下のファイルリストを検索する</li>
     * <li>前提条件: なし</li>
     * <li>処理概要: １、DPFから、DsdkExceptionエラーをキャチし、DuParkで識別できするWebdavExceptionエラーに
     * 処理し、そして、投出する
     * <br>処理概要: ２、リトライレベルは、単純なリショートだけが必要（クラウド装置に属するので）
     * <br>処理概要: ３、サービス器はさらに細かな処理を行う</li>
     * <li>パラメタ説明:</li>
     * <li>_path: String型　カレントパス</li>
     * <li>endTime: String型　カレント時間（ロック用途）</li>
     * <li>pageInfo: ページ情報</li>
     * <li>_startPoint: 起動情報</li>
     * <li>戻り値:　List型結果情報リスト</li>
     * <li>例外: WebdavException</li>
     * </ul>
     * @param _path
     *            カレントパス
     * @param endTime
     *            カレント時間（ロック用途）
     * @param  pageInfo
     *             ページ情報
     * @param _startPoint
     *            起動情報
     * @throws WebdavException
     *             　Webdav例外
     * @return  List リスト
     */
    List listCols(String _path, String endTime, PageInfo pageInfo,
            StartPoint _startPoint) throws WebdavException;
    
    /**
     * サブフォルダを作成する<br>
     * <ul>
     * <li>目的:指定パス下にサブフォルダを作成する</li>
     * <li>前提条件:なし</li>
     * <li>処理概要:クライアントを利用して、サブフォルダを作成する</li>
     * <li>パラメタ説明:</li>
     * <li>_path: 目標パス</li>
     * <li>searchFlag: 検索フラグ</li>
     * <li>folder: フォルダ名</li>
     * <li>戻り値:boolean型　作成結果</li>
     * <li>例外: WebdavException</li>
     * </ul>
     * @param _path
     *            目標パス
     * @param searchFlag
     *            検索フラグ
     * @param folder
     *            フォルダ名
     * @return 作成結果
     * @throws WebdavException
     *             WebDAV例外
     */
    boolean createSubFolder(String _path, boolean searchFlag, String folder)
            throws WebdavException;

    /**
     * PFの提供したプロパティバンディング処理<br>
     * <ul>
     * <li>目的:PFの提供したプロパティバンディング処理</li>
     * <li>前提条件:バンディング項目・コンテキスト値あり</li>
     * <li>処理概要:プロパティバンディング処理を行う</li>
     * <li>パラメタ説明:</li>
     * <li>path: バンディングするサービス上のファイル｜サブフォルダ</li>
     * <li>_key: バンディング 項目</li>
     * <li>value: バンディング する値</li>
     * <li>戻り値:ResponseSet型　戻り値セット</li>
     * <li>例外: なし</li>
     * </ul>
     * @param path
     *            バンディングするサービス上のファイル｜サブフォルダ
     * @param proType
     *            プロパティタイプ
     * @param namespace
     *            名前空間
     * @param flag
     *            フラグ
     * @param _key
     *            バンディング項目
     * @param value
     *            バンディング値
     * @return Rsponseset戻り値セット
     */
    ResponseSet bindProperty(String path, String proType, String namespace,
            boolean flag, String _key, String value);

    /**
     * WebDAVユーザーログアウト処理インターフェース
     * 
     */
    void logout();
}
