/*
 * Registers and unregisters the auth bridge in response to message-bus keys, but only when the
 * platform qualifies. The static block decides support once at class load. The auth service
 * property must be true, the VAS version at least 7.2 and the DSDK version at least 4.15, and the
 * UserInfoVasAccess class must be loadable. recvMessage then registers the listener on GLOBAL_INIT
 * and removes it on SHUTDOWN. Any other key, or any key when support is off, is ignored.
 */
package jp.co.velralio.xgp.sdip.plugin.sdk.sdkservice.device;

import java.util.StringTokenizer;

import jp.co.velralio.xgp.common.messagebus.MessageBusException;
import jp.co.velralio.xgp.common.messagebus.MessageReceiver;
import jp.co.velralio.xgp.common.messagebus.MessageSender;

public class StandardAuthInitializer implements MessageReceiver {

    /**
     * Stays false unless every check in the static block passes; recvMessage reads it on each
     * message.
     */
    private static boolean _isSupported = false;

    static {
        // The checks short-circuit from left to right, so a version property is parsed only after
        // the checks before it have passed.
        if (isServiceSpported() && isVasSupported() && isDsdkSupported()) {
            try {
                // Loading the class by name confirms it exists at runtime; a missing class is
                // caught and only logged.
                Class.forName("jp.co.velralio.dsdk.auth.info.UserInfoVasAccess");
                _isSupported = true;
                System.out.println("[XG-SD] UserInfoVasAccess is supported.");
            } catch (Exception ex) {
                System.out.println("[XG-SD] UserInfoVasAccess is not supported.");
            }
        }
    }

    private static boolean isServiceSpported() {
        boolean isAuthServiceSupported = false;
        String authServiceSupport = System.getProperty("dsdk.auth.service.support");
        // Accepts true in any letter case; a missing property or any other value means
        // unsupported.
        if (authServiceSupport != null && authServiceSupport.equalsIgnoreCase("true")) {
            isAuthServiceSupported = true;
        }
        return isAuthServiceSupported;
    }

    private static boolean isVasSupported() {
        boolean bResult = false;
        String vasVersion = System.getProperty("dsdk.vas.version"); //$NON-NLS-1$

        if (vasVersion != null) { // first dot separate(maior,minor,tiny)
            StringTokenizer st = new StringTokenizer(vasVersion, "."); //$NON-NLS-1$
            int count = st.countTokens();
            String maior = vasVersion; // default
            String minor = "0"; //$NON-NLS-1$
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    maior = st.nextToken();
                } else if (i == 1) {
                    minor = st.nextToken();
                } else
                    break;
            }
            // Uses the same major/minor parsing as the DSDK check. For example 7.2 and 7.10 pass,
            // 7.1 fails, and 8 alone passes because a missing minor counts as 0.
            int maiorNumber = Integer.parseInt(maior);
            int minorNumber = Integer.parseInt(minor);

            // 7.2 以降のVASバージョンならサポートしている
            if (maiorNumber >= 8 || (maiorNumber == 7 && minorNumber >= 2)) {
                bResult = true;
            }
        }
        return bResult;
    }
    /**
     * @return こちらがサポートしているDSDKバージョンかどうか
     */
    private static boolean isDsdkSupported() {
        boolean bResult = false;
        String version = System.getProperty("dsdk.dsdk.version"); //$NON-NLS-1$
        if (version != null) { // first dot separate(maior,minor,tiny)
            StringTokenizer st = new StringTokenizer(version, "."); //$NON-NLS-1$
            int count = st.countTokens();
            String maior = version; // default
            String minor = "0"; //$NON-NLS-1$
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    maior = st.nextToken();
                } else if (i == 1) {
                    minor = st.nextToken();
                } else
                    break;
            }
            // For example 4.15 and 5.0 pass and 4.14 fails. This is below the 4.16 threshold
            // StandardAuthBridge uses to read the password from the principal, so a 4.15 platform
            // registers the bridge but uses the VAS password query.
            int maiorNumber = Integer.parseInt(maior);
            int minorNumber = Integer.parseInt(minor);

            // 以下の条件を満たすなら、DSDKバージョンに対してサポートしている
            if (maiorNumber >= 5 || (maiorNumber == 4 && minorNumber >= 15)) {
                bResult = true;
            }
        }
        return bResult;
    }

    /**
     * @see jp.co.velralio.xgp.common.messagebus.MessageReceiver#recvMessage(java.lang.String)
     */
    public void recvMessage(String key) throws MessageBusException {
        if (_isSupported) {
            if ("GLOBAL_INIT".equals(key)){
                // The group of the thread that delivers GLOBAL_INIT becomes the group for later
                // logout worker threads.
                StandardAuthRegister.setAuthListener(Thread.currentThread().getThreadGroup());
            } else if ("SHUTDOWN".equals(key)) {
                StandardAuthRegister.removeAuthListener();
            }
        }

    }

    /**
     * @see jp.co.velralio.xgp.common.messagebus.MessageReceiver#setMessageBus(jp.co.velralio.xgp.common.messagebus.MessageSender)
     */
    public void setMessageBus(MessageSender bus) {
    }

}
