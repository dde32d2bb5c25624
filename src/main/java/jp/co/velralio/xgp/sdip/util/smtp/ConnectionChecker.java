/*
 * Checks that a POP3 or SMTP server can be reached by connecting and sending one command. checkPOP
 * connects a POP3 client, and checkSMTP builds a CustomSMTPClient in plain, SSL or STARTTLS mode
 * and sends NOOP. Each failure is logged through SystemLog and rethrown as EmailException, with
 * code 54020019 for connect failures and a separate code for command failures. Both methods
 * disconnect in finally and swallow any error from that, so the original exception is the one that
 * propagates.
 */
package jp.co.velralio.xgp.sdip.util.smtp;

import java.io.IOException;

import jp.co.velralio.xgp.sdip.util.SystemLog;
import jp.co.velralio.xgp.sdip.util.smtp.customclient.CustomSMTPClient;
import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;

import org.apache.commons.net.pop3.POP3Client;

/**
 * Check connection for adding SMTP/POP
 *
 */
public class ConnectionChecker {
    /**
     * Passed as the source name in every SystemLog entry written here.
     */
    private static String sourceFile = "ConnectionChecker.java";
    /*
     * use TLS : none
     */
    public static final String NONE = "none";
    /*
     * use TLS : ssl
     */
    public static final String SSL = "ssl";
    /*
     * use TLS : tls
     */
    public static final String START_TLS = "tls";

    /**
     * check connection to POP.
     *
     * @param server POP server
     * @param port POP port
     * @throws EmailException Exception
     */
    public static void checkPOP(String server, int port) throws EmailException {
        String methodName = "checkPOP";

        POP3Client pop3 = new POP3Client();
        // 2 * 60 * 1000 = 120000 ms, a two-minute socket timeout set before connecting.
        pop3.setDefaultTimeout(2 * 60 * 1000);
        try {
            try {
                pop3.connect(server, port);
            } catch (IOException e) {
                SystemLog.writeError(null, "", sourceFile, methodName, 54020019,
                        "connect() failed, e = " + e.toString());
                throw new EmailException(e.toString(), 54020019);
            }
            try {
                // Only an IOException counts as failure here; the returned reply code is not
                // checked.
                pop3.sendCommand(0, "abc");
            } catch (IOException e) {
                SystemLog.writeError(null, "", sourceFile, methodName, 54020023,
                        "sendCommand() failed, e = " + e.toString());
                throw new EmailException(e.toString(), 54020023);
            }
        } finally {
            try {
                pop3.disconnect();
            } catch (Throwable t) {
                // do nothing
            }
        }
    }

    /**
     * check connection to SMTP SSL
     *
     * @param mode checkSMTP use SSL or not
     * @param server SMTP server
     * @param port SMTP port
     * @throws EmailException Exception
     */
    public static void checkSMTP(String mode, String server, int port) throws EmailException {
        String methodName = "checkSMTP";

        CustomSMTPClient smtp;
        // Calling equals on the constant keeps a null mode safe; null or any unknown value falls
        // through to NONE.
        if (SSL.equals(mode)) {
            smtp = new CustomSMTPClient(SSL);
        } else if (START_TLS.equals(mode)) {
            smtp = new CustomSMTPClient(START_TLS);
        } else {
            smtp = new CustomSMTPClient(NONE);
        }
        try {
            try {
                // In tls mode this connect also runs HELO, STARTTLS and EHLO, so a failed upgrade
                // is reported here as code 54020019.
                smtp.connect(server, port);
            } catch (IOException e) {
                SystemLog.writeError(null, "", sourceFile, methodName, 54020019,
                        "connect() failed, e = " + e.toString());
                throw new EmailException(e.toString(), 54020019);
            }
            try {
                // A negative NOOP reply throws with an empty message and the same code as an I/O
                // failure.
                if (!smtp.sendNoOp()) {
                    SystemLog.writeError(null, "", sourceFile, methodName, 54020021,
                            "sendNoOp() failed.");
                    throw new EmailException("", 54020021);
                }
            } catch (IOException e) {
                SystemLog.writeError(null, "", sourceFile, methodName, 54020021,
                        "sendNoOp() failed, e = " + e.toString());
                throw new EmailException(e.toString(), 54020021);
            }

        } finally {
            try {
                smtp.disconnect();
            } catch (Throwable t) {
                // do nothing
            }
        }
    }

}
