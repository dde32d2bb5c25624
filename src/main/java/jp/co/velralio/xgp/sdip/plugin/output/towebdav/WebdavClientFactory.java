package jp.co.velralio.xgp.sdip.plugin.output.towebdav;

/**
 * WebdavClient作成インタフェース
 */
public interface WebdavClientFactory {
    /**
     * WebdavClientを作成する
     * 
     * @return 作成されたWebdavClient
     * 
     * @param targetURL
     *            ログイン対象URL
     * @param startPoint
     *            起動情報（スタティック情報、該当プラグイン起動情報）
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
    WebdavClient createClient(TargetURL targetURL, StartPoint startPoint, 
            javax.security.auth.Subject subject, 
            ProxyConfiguration proxy, java.lang.String userName,
            java.lang.String password) 
    throws WebdavException;
}
