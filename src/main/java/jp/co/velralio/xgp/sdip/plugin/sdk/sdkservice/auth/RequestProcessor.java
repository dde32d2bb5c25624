/*
 * The contract each auth request handler implements: execute reads the servlet request, writes the
 * response, and may throw any Throwable to its caller.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.auth;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * タイトル: RequestProcessor.java
 * </p>
 * <p>
 * 説明 : RequestProcessorインタフェース
 * </p>
 * 
 */
public interface RequestProcessor {

    /** ユーザーID */
    public static final String USER_NAME_ID = "user_name";

    /** ユーザーの認証情報 */
    public static final String PASSWORD_ID = "password";

    public void execute(HttpServletRequest request,
                        HttpServletResponse response) throws Throwable;
}
