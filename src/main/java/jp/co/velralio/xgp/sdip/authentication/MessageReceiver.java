/*
 * Handles message-bus control strings for the authentication component. Only "SHUTDOWN" and
 * "RELOAD" have any effect, and every other string, known or not, is ignored. Shutdown clears the
 * installed JAAS login configuration and swallows any failure. Reload makes the ProfileManager
 * singleton reload its profiles. The sender passed to setMessageBus is discarded, so this receiver
 * never sends messages.
 */
package jp.co.velralio.xgp.sdip.authentication;

import javax.security.auth.login.Configuration;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.ProfileManager;
import jp.co.velralio.xgp.common.messagebus.MessageBusException;
import jp.co.velralio.xgp.common.messagebus.MessageSender;

/**
 * メッセージ受信コンポーネント。
 * 
 */
public class MessageReceiver
        implements jp.co.velralio.xgp.common.messagebus.MessageReceiver {
    
    /**
     * 個別にメッセージを送信するMessageSenderのインスタンスをセットする。
     * 
     * @param sender MessageSender
     */
    public void setMessageBus(final MessageSender sender) {
        // 何もしない
    }
    
    /**
     * メッセージを受ける。
     * 
     * @param message 受け取ったメッセージ文字列
     * @throws MessageBusException メッセージ受信処理失敗時
     */
    public void recvMessage(final String message)
        throws MessageBusException {
        AuthenticationLog.debug("recieve message : " + message);
        if ("START_SERVICE".equals(message)) {
            // do nothing
        } else if ("STOP_SERVICE".equals(message)) {
            // do nothing
        } else if ("SHUTDOWN".equals(message)) {
            try {
                // Passing null removes the currently installed JAAS configuration.
                Configuration.setConfiguration(null);
                
            } catch (final Exception e) {
                // Exceptions are logged, while other Throwables, such as missing JAAS classes, are
                // silently ignored so shutdown continues.
                AuthenticationLog.debug(e);
            } catch (final Throwable e) {
                // 必要なクラスが存在しない環境などでは無視する
            }
        } else if ("MAINTENANCE".equals(message)) {
            // do nothing
        } else if ("RELOAD".equals(message)) {
            final ProfileManager mgr = ProfileManager.INSTANCE;
            // Exceptions thrown by reload are not caught here and reach the message bus caller.
            mgr.reload();
        } else if ("RELOAD_LOCAL".equals(message)) {
            // do nothing
        } else if ("LOCAL_INIT".equals(message)) {
            // do nothing
        } else if ("GLOBAL_INIT".equals(message)) {
            // do nothing
        }
    }
    
}
