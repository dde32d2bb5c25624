/*
 * Tries the KDCs of a server one after another until an action succeeds against one of them.
 * Before each try the configuration is pointed at that KDC and Krb5Environment.applyKrb5Conf
 * writes and installs its krb5.conf, also setting the xgp.auth.timeout property that isTimeout
 * reads. A failure judged a timeout moves on to the next KDC; any other failure moves on only when
 * the dsdk.dsdk.version property is set. A success records the KDC and commits the profile;
 * otherwise the first failure is thrown.
 */
package jp.co.velralio.xgp.common.authentication.krb5;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.security.auth.login.LoginException;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.TimeStamp;
import jp.co.velralio.xgp.common.util.SystemLog;

public class KerberosClient
{

    private static final KerberosClient instance = new KerberosClient();

    private KerberosClient()
    {
    }

    public static Object executeAction(Krb5Config protocol, Action action)
        throws Exception
    {
        if(protocol == null || action == null)
        {
            throw new NullPointerException((new StringBuffer()).append("some parameters are null").append(protocol).append(", ").append(action).toString());
        } else
        {
            return tryKdcs(protocol, action);
        }
    }

    /**
     * Only a LoginException can count as a timeout, tested in order: a socket timeout or unknown
     * host as its cause, a message containing both "time" and "out", then elapsed time above the
     * limit.
     */
    public static boolean isTimeout(Exception e, long msec)
    {
        AuthenticationLog.debug((new StringBuffer("isTimeout() - ")).append(msec).toString());

        String s_timeout = System.getProperty("xgp.auth.timeout", "90000");
        AuthenticationLog.debug((new StringBuffer("timeout - ")).append(s_timeout).toString());

        boolean isTimeout = false;
        if(e instanceof LoginException)
        {
            // The NoSuchMethodError catch keeps a runtime lacking Throwable.getCause from ending
            // the check; the message and elapsed-time tests still run.
            try
            {
                Throwable cause = ((LoginException)e).getCause();
                isTimeout = cause instanceof SocketTimeoutException || cause instanceof UnknownHostException;
            }
            catch(NoSuchMethodError e1)
            {
                AuthenticationLog.debug(e1);
            }
            if(!isTimeout)
            {
                String msg = e.getMessage();
                // For example "Receive timed out" matches, since both words may appear anywhere in
                // the message.
                isTimeout = msg != null && msg.indexOf("time") != -1 && msg.indexOf("out") != -1;
            }
            if(!isTimeout)
                try
                {
                    // With the default 90000, a failure after 95000 ms counts as a timeout; a
                    // non-numeric property is logged and leaves the result false.
                    long timeOut = Long.parseLong(s_timeout);
                    isTimeout = msec > timeOut;
                }
                catch(Exception e1)
                {
                    AuthenticationLog.debug(e1);
                }

        }
        return isTimeout;
    }

    private static Object tryKdcs(Krb5Config protocol, Action action)
        throws Exception
    {
        TimeStamp.log("execute()");
        AuthenticationLog.debug((new StringBuffer("Krb5Client#execute() - ")).append(protocol.getProfileId()).toString());
        String kdcs[] = protocol.getConnects();

        Exception trial1Exception = null;
        for(int loop = 0; loop < kdcs.length; loop++)
        {
            AuthenticationLog.debug((new StringBuffer("try kdc=")).append(kdcs[loop]).toString());
            TimeStamp.log((new StringBuffer("try kdc=")).append(kdcs[loop]).toString());
            // useKdc must come before applyKrb5Conf so that the written file names this KDC.
            protocol.useKdc(kdcs[loop]);
            Krb5Environment.applyKrb5Conf(protocol);
            long startMilliSec = System.currentTimeMillis();
            try
            {
            	Object result = action.run(kdcs[loop]);
                TimeStamp.log("execute() succeeded");
                // Records the KDC on the server and commits the profile before the result is
                // returned.
                protocol.markSuccess(kdcs[loop]);
                return result;
            }
            catch(Exception e2)
            {
                long msec = System.currentTimeMillis() - startMilliSec;
                AuthenticationLog.debug("Exception occurred. ", e2);

                // Only the first failure is kept; failures at later KDCs are logged but not
                // thrown.
                if(trial1Exception == null)
                    trial1Exception = e2;

                if(isTimeout(e2, msec))
                {
                    SystemLog.writeError("", "platform", "Krb5Client", "", 10901001, 0, (new StringBuffer("[")).append(protocol.getAuthType()).append("]").append("connection timeout - ").append(kdcs[loop]).toString(), e2);
                    AuthenticationLog.debug((new StringBuffer("timeout ")).append(kdcs[loop]).append(" - ").toString(), e2);

                    TimeStamp.log((new StringBuffer("timeout ")).append(kdcs[loop]).append(" - ").append(e2.getMessage()).toString());
                    continue;
                }
                // Without the dsdk version property, a non-timeout failure ends the KDC trials.
                String serverversion = System.getProperty("dsdk.dsdk.version");
                if(serverversion != null) {
                	AuthenticationLog.debug("try next Slave KDC.");
                } else {
                    TimeStamp.log((new StringBuffer("execute() failed - ")).append(e2.getMessage()).toString());
                    protocol.markSuccess(kdcs[loop]);
                    break;
                }
            }
        }

        throw trial1Exception;
    }

    public static interface Action
    {

        public abstract Object run(String s)
            throws Exception;
    }

}
