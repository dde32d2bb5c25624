package jp.co.velralio.xgp.sdip.util.auth.gssapi;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;

/**
 * [概要] アプリケーションに対するクレデンシャルを隠蔽するためのインターフェース。
 */
public interface Credential {

    /**
     * コンテキストを作成する。
     * @param  manager      GSSManager
     * @return GSSContext コンテキスト
     * @throws GSSException GSSException
     */
    public GSSContext createContext(GSSManager manager) throws GSSException;
}
