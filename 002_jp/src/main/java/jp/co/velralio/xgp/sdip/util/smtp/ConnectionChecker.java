package jp.co.velralio.xgp.sdip.util.smtp;

import java.io.IOException;

import jp.co.velralio.xgp.sdip.util.SystemLog;
import jp.co.velralio.xgp.sdip.util.smtp.customclient.CustomSMTPClient;
import jp.co.velralio.xgp.sdip.util.smtp.exception.EmailException;

import org.apache.commons.net.pop3.POP3Client;
import org.apache.commons.net.pop3.POP3Command;

/**
 * Static utility that probes a mail server by connecting and issuing one cheap command; every
 * failure is logged and rethrown as EmailException with a distinct code.
 */
public class ConnectionChecker{
    private static String className = "ConnectionChecker.java";
    private static final String DEFAULT_USER = "abc";

    /**
     * Check if POP3 server responding.<br>
     * 
     * 
     * @param hostname server hostname
     * @param port port number
     * 
     * @throws EmailException throws an Exception if not connect to the mail server
     * 
     */
    public static void checkPOP(String hostname,int port) throws EmailException{
        POP3Client client = new POP3Client();
        // Timeout is in milliseconds, so 120000 is two minutes; it must be set before connect() so
        // it applies to the new socket.
        client.setDefaultTimeout(120000);
        try {
            // connect to the mailserver
            try {
                client.connect(hostname,port);
            } catch (IOException e) {
                SystemLog.writeError(null,"", className, "checkPOP",
                        54020019,
                        "connect() failed, e = " + e.toString());

                throw new EmailException(e.toString(),
                        54020019);
            }

            try {
                // USER with a placeholder name only proves the server answers POP3 commands; the
                // reply is not examined, so a rejected user still counts as reachable.
                client.sendCommand(POP3Command.USER,DEFAULT_USER);
            } catch (IOException e) {
                SystemLog.writeError(null,"",className, "checkPOP",
                        54020023,
                        "sendCommand() failed, e = " + e.toString());
                throw new EmailException(e.toString(),
                        54020023);
            }
        } finally {
            // Disconnect runs even when connect failed; any Throwable is swallowed so it cannot
            // replace the EmailException already being thrown.
            try {
                client.disconnect(); // Disconnect POP3 connection
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Check if SMTP server responding.<br>
     * 
     * @param smtpMode the authentication mode for SMTP
     * 
     * @param hostname server hostname
     * @param port port number
     * 
     * @throws EmailException throws an Exception if not connect to the mail server
     * 
     */
    public static void checkSMTP(String smtpMode,String hostname,int port) throws EmailException{
        CustomSMTPClient client;
        
        // Any mode other than "ssl" or "tls", including null, falls back to a plain connection;
        // constants come first so a null mode cannot throw.
        if(SSL.equals(smtpMode)){
            client = new CustomSMTPClient(SSL);
        }else if(START_TLS.equals(smtpMode)){
            client = new CustomSMTPClient(START_TLS);
        }else{
            client = new CustomSMTPClient(NONE);
        }
            try {
                // connect to the mailserver
                try {
                    client.connect(hostname,port);
                } catch (IOException e) {
                    SystemLog.writeError(null,"", className, "checkSMTP",
                            54020019
                            , "connect() failed, e = " + e.toString());
                    throw new EmailException(e.toString(),
                            54020019);
                }

                try {
                    // Performs a SMTP "NOOP" command.
                    if(!client.sendNoOp()){
                        SystemLog.writeError(null,"",className, "checkSMTP",
                                54020021, "sendNoOp() failed.");
                        throw new EmailException("",54020021);
                    }
                } catch (IOException e) {
                    SystemLog.writeError(null,"", className, "checkSMTP",
                            54020021,
                            "sendNoOp() failed, e = " + e.toString());
                    throw new EmailException(e.toString(),
                            54020021);
                }
            } finally {
                // Same cleanup rule as checkPOP: always disconnect, and never let a disconnect
                // error hide the original failure.
                try {
                    client.disconnect(); // Disconnect SMTP connection
                } catch (Throwable t) {
                }
            }
        }
    
    /**
     * Values for smtpMode in checkSMTP; comparison is case-sensitive.
     */
    public static final String NONE = "none";
    public static final String SSL = "ssl";
    public static final String START_TLS = "tls";
}
