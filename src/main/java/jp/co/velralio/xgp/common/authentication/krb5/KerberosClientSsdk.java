/*
 * Runs a Kerberos action against the KDCs of a server's profile, one KDC at a time. executeAction
 * checks its arguments and hands tryKdcs to Krb5Environment. For each KDC, tryKdcs points the
 * Krb5Config at it, applies the configuration again and runs the Action. It sorts failures with
 * the timeout rule it shares with KerberosClient. Only a timeout moves on to the next KDC, and the
 * caller gets the first exception seen.
 */
package jp.co.velralio.xgp.common.authentication.krb5;

import jp.co.velralio.xgp.common.authentication.AuthenticationLog;
import jp.co.velralio.xgp.common.authentication.ConnectionServer;
import jp.co.velralio.xgp.common.authentication.TimeStamp;
import jp.co.velralio.xgp.common.util.SystemLog;

/**
 * Kerberos client of the device SSDK path: like {@link KerberosClient}, it writes the krb5.conf
 * of the server's profile for each KDC in turn and runs the action until one succeeds; the
 * action receives the KDC, the domain and the password.
 */
public class KerberosClientSsdk {

    private KerberosClientSsdk() {
    }

    public static Object executeAction(final ConnectionServer server, final String domainName,
            final String password, final Action action) throws Exception {
        // Only server and action are checked; domainName and password reach the action as given,
        // null included.
        if (null == server || null == action) {
            throw new NullPointerException("some parameters are null" + server + ", " + action);
        }
        final Krb5Config protocol = new Krb5Config(server);
        // System properties (the krb5.conf path) are restored after the attempts.
        return Krb5Environment.executeAction(new Krb5Environment.Action() {
            public Object run(Krb5Environment env) throws Exception {
                return tryKdcs(protocol, domainName, password, action);
            }
        });
    }

    /** Same rule as {@link KerberosClient#isTimeout(Exception, long)}. */
    public static boolean isTimeout(Exception e, long msec) {
        return KerberosClient.isTimeout(e, msec);
    }

    private static Object tryKdcs(Krb5Config protocol, String domainName, String password, Action action)
            throws Exception {
        TimeStamp.log("execute()");
        String[] kdcs = protocol.getConnects();
        // Keeps the earliest failure, so that after several timeouts the caller sees the first
        // error and not the last; it stays null only when the KDC list is empty.
        Exception first = null;
        for (int i = 0; i < kdcs.length; i++) {
            TimeStamp.log("try kdc=" + kdcs[i]);
            protocol.useKdc(kdcs[i]);
            Krb5Environment.applyKrb5Conf(protocol);
            // The clock starts after the configuration is applied, so msec covers only the action,
            // which is what isTimeout judges.
            long start = System.currentTimeMillis();
            try {
                Object result = action.run(kdcs[i], domainName, password);
                TimeStamp.log("execute() succeeded");
                protocol.markSuccess(kdcs[i]);
                return result;
            } catch (Exception e) {
                long msec = System.currentTimeMillis() - start;
                AuthenticationLog.debug("Exception occurred. ", e);
                if (null == first) {
                    first = e;
                }
                if (isTimeout(e, msec)) {
                    SystemLog.writeError("", "platform", "Krb5ClientSsdk", "", 10901001, 0,
                        "[" + protocol.getAuthType() + "]connection timeout - " + kdcs[i], e);
                    continue;
                }
                TimeStamp.log("execute() failed - " + e.getMessage());
                // A failure that is not a timeout still records this KDC through markSuccess and
                // ends the loop, so the remaining KDCs are not tried.
                protocol.markSuccess(kdcs[i]);
                break;
            }
        }
        if (null == first) {
            throw new IllegalStateException("No KDC is configured for " + protocol.getProfileId());
        }
        throw first;
    }

    public static interface Action {

        Object run(String kdc, String domainName, String password) throws Exception;
    }
}
