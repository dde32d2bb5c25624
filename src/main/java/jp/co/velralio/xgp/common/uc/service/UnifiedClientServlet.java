/*
 * Receives UC RPC XML requests over HTTP POST and answers GET with a free-space diagnostic. doPost
 * parses the request body into an RpcRequestGetter and passes it, with a null Subject, to the
 * shared UnifiedClientBridge, which writes the whole response. doGet only prints the free space
 * (in KB) of the xgp.dataPath directory to standard output and sends no body.
 */
package jp.co.velralio.xgp.common.uc.service;

import java.io.IOException;
import java.io.InputStream;

import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jp.co.velralio.xgp.common.pal.XGPFileSystem;
import jp.co.velralio.xgp.sdip.accessor.RpcRequestGetter;

/**
 * UC側からの RPC XML リクエストを実行するためのサーブレットです。
 */
public class UnifiedClientServlet extends HttpServlet {

    /** serialVersionUID */
    private static final long serialVersionUID = -5508709690088283058L;

    /*
     * (非 Javadoc)
     * @see
     * javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

        InputStream is = null;

        is = req.getInputStream();

        // リクエストXMLの取得
        RpcRequestGetter reqGetter = new RpcRequestGetter();
        // init must run before the bridge call, because the bridge reads the method name and
        // arguments from this getter.
        reqGetter.init(is);

        // 認証情報は渡さない
        Subject subject = null;

        // The Subject is always null here, so the bridge receives no authentication information.
        UnifiedClientBridge.getInstance().doPost(reqGetter, subject, res, req);

    }

    /* (非 Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
    throws ServletException, IOException {

        // If the xgp.dataPath system property is unset, System.getProperty returns null and that
        // null is passed on unchanged.
        long free = XGPFileSystem.getFreeSpace(System.getProperty("xgp.dataPath"));
        System.out.println("======= Free space : " + free + "(KB) =======");
    }


}
