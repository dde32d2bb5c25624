package jp.co.velralio.xgp.sdip.util.smtp.customclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.StringTokenizer;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import jp.co.velralio.xgp.common.globalconfiguration.GlobalConfiguration;
import jp.co.velralio.xgp.common.security.KeyStoreWrapper;
import jp.co.velralio.xgp.common.util.InstanceProvider;
import jp.co.velralio.xgp.sdip.util.SystemLog;
import jp.co.velralio.xgp.sdip.util.smtp.exception.CustomClientException;
import jp.co.velralio.xgp.sdip.util.smtp.util.ASCIIUtility;
import jp.co.velralio.xgp.sdip.util.smtp.util.BASE64EncoderStream;
import jp.co.velralio.xgp.sdip.util.smtp.util.CramMD5;
import jp.co.velralio.xgp.sdip.util.smtp.util.DigestMD5;

import org.apache.commons.net.pop3.POP3Client;
import org.apache.commons.net.smtp.SMTPClient;
import org.apache.commons.net.smtp.SMTPReply;

/**
 * Custom client of SMTP protocol supporting SSL, STARTTLS and SMTP authentication.
 */

public class CustomSMTPClient extends SMTPClient {
    public static final String CMD_STARTTLS = "STARTTLS";
    /**
     * 220 is the server's ready-to-start-TLS reply. Any other code aborts the upgrade.
     */
    public static final int RSP_STARTTLS = 220;
    /**
     * Maps each upper-cased EHLO keyword to its parameter string, using "" when there is none. The
     * map is rebuilt on each successful EHLO.
     */
    private Map extensions = new Hashtable();
    private String useTLS;
    private DigestMD5 digestMd5;
    private String sourceFile = "CustomSMTPClient.java";
    private String replyMsg;
    private int connTimeout;

    /** Creates a client using a proxy socket factory. */
    public CustomSMTPClient() {
        setSocketFactory(new ProxySocketFactory());
        GlobalConfiguration globalConfiguration = (GlobalConfiguration) InstanceProvider
                .getInstance("GlobalConfiguration");
        connTimeout = (int) globalConfiguration.getLong("toEmail.connTimeout");
        // A value of 0 means the key is not set, so the timeout falls back to 120000 ms (two
        // minutes). The (int) cast truncates configured values above Integer.MAX_VALUE.
        connTimeout = (connTimeout == 0) ? 2 * 60 * 1000 : connTimeout;
    }

    /**
     * Constructor for connection using START_TLS/SSL
     */
    public CustomSMTPClient(String TLS) {
        // Any value other than "tls" or "ssl" keeps the inherited default socket factory. Only
        // "tls" makes connect run STARTTLS.
        if ("tls".equals(TLS)) {
            setSocketFactory(new ProxySocketFactory());
        } else if ("ssl".equals(TLS)) {
            setSocketFactory(new SslSocketFactory());
        }
        useTLS = TLS;

        GlobalConfiguration globalConfiguration = (GlobalConfiguration) InstanceProvider
                .getInstance("GlobalConfiguration");
        connTimeout = (int) globalConfiguration.getLong("toEmail.connTimeout");
        connTimeout = (connTimeout == 0) ? 2 * 60 * 1000 : connTimeout;
    }

    /**
     * Connect to an internet host using the specified port.
     *
     * @param host The host to which to connect.
     * @param port The port to use.
     * @exception SocketException If the connection is refused.
     * @exception IOException If any other I/O error occurs while sending or receiving
     *                data.
     */
    public void connect(InetAddress host, int port) throws SocketException, IOException {
        // This must be set before super.connect so the new socket is created with the timeout.
        setDefaultTimeout(connTimeout);
        super.connect(host, port);
        if ("tls".equals(useTLS)) {
            initTlsSession();
        }
    }

    /**
     * init TLS session
     *
     * @throws IOException Exception
     */
    private void initTlsSession() throws IOException {
        try {
            // HELO is used before STARTTLS, so no extensions are recorded from the unencrypted
            // session.
            super.helo(getLocalHost());
            upgradeToTls();
            // EHLO after the upgrade rebuilds the extensions map from the encrypted session, and
            // login relies on that map.
            ehlo(getLocalHost());
        } catch (CustomClientException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Connect to an internet host using the specified port.
     *
     * @param host The host to which to connect.
     * @param port The port to use.
     * @exception SocketException If the connection is refused.
     * @exception IOException If any other I/O error occurs while sending or receiving
     *                data.
     */
    public void connect(String host, int port) throws SocketException, IOException {
        setDefaultTimeout(connTimeout);
        super.connect(host, port);
        if ("tls".equals(useTLS)) {
            initTlsSession();
        }
    }

    /**
     * Connect to an internet host using the specified IP address and port, on the specified local
     * address and port.
     *
     * @param host The host to which to connect.
     * @param port The port to use.
     * @param localAddr The local address to use.
     * @param localPort The local port to use.
     * @exception SocketException If the connection is refused.
     * @exception IOException If any other I/O error occurs while sending or receiving
     *                data.
     */
    public void connect(InetAddress host, int port, InetAddress localAddr, int localPort)
        throws SocketException, IOException {
        setDefaultTimeout(connTimeout);
        super.connect(host, port, localAddr, localPort);
        if ("tls".equals(useTLS)) {
            initTlsSession();
        }
    }

    /**
     * Connect to an internet host using the specified IP address and port, on the specified local
     * address and port.
     *
     * @param host The host to which to connect.
     * @param port The port to use.
     * @param localAddr The local address to use.
     * @param localPort The local port to use.
     * @exception SocketException If the connection is refused.
     * @exception IOException If any other I/O error occurs while sending or receiving
     *                data.
     */
    public void connect(String host, int port, InetAddress localAddr, int localPort) throws SocketException,
        IOException {
        setDefaultTimeout(connTimeout);
        super.connect(host, port, localAddr, localPort);
        if ("tls".equals(useTLS)) {
            initTlsSession();
        }
    }

    /**
     * Connect to an internet host using the default SMTP port.
     *
     * @param host The address of the host to which to connect.
     * @exception SocketException If the connection is refused.
     * @exception IOException If any other I/O error occurs while sending or receiving
     *                data.
     */
    public void connect(InetAddress host) throws SocketException, IOException {
        // This goes through the overridden connect(host, port), so the timeout and STARTTLS steps
        // still apply.
        connect(host, _defaultPort_);
    }

    /**
     * Connect to an internet host using the default SMTP port.
     *
     * @param host The address of the host to which to connect.
     * @exception SocketException If the connection is refused.
     * @exception IOException If any other I/O error occurs while sending or receiving
     *                data.
     */
    public void connect(String host) throws SocketException, IOException {
        // This also goes through the overridden connect(host, port), so the timeout and STARTTLS
        // steps apply here too.
        connect(host, _defaultPort_);
    }

    /**
     * Send the sender Command.
     *
     * @param sender The sender email address to be sent to the server.
     * @param paramMap The parameter Map to be sent to the mail server. The key is the parameter name and
     *            the value is one string
     * @return True if successfully completed, false if not.
     */
    public boolean setSender(String sender, Map paramMap) throws IOException {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<").append(sender).append(">");
        // A null map sends just "<sender>" with no parameters.
        if (paramMap != null) {
            for (Iterator it = paramMap.entrySet().iterator(); it.hasNext();) {
                Entry entry = (Entry) it.next();
                String key = (String) entry.getKey();
                // Each entry is added as " KEY=value", in map iteration order. For example, "a@b"
                // with {SIZE=1024} gives "<a@b> SIZE=1024". A key that is not a String throws
                // ClassCastException, and a null value adds the text "null".
                buffer.append(" ").append(key).append("=").append(entry.getValue());
            }
        }
        return SMTPReply.isPositiveCompletion(super.mail(buffer.toString()));
    }

    /**
     * Send the recipient Command.
     *
     * @param recipient The recipient email address to be sent to the server.
     * @param paramMap The parameter Map to be sent to the mail server. The key is the parameter name and
     *            the value is one string
     * @return True if successfully completed, false if not.
     */
    public boolean addRecipient(String recipient, Map paramMap) throws IOException {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<").append(recipient).append(">");
        // Parameters are added in the same " KEY=value" form as in setSender, and a null map sends
        // just "<recipient>".
        if (paramMap != null) {
            for (Iterator it = paramMap.entrySet().iterator(); it.hasNext();) {
                Entry entry = (Entry) it.next();
                String key = (String) entry.getKey();
                buffer.append(" ").append(key).append("=").append(entry.getValue());
            }
        }
        return SMTPReply.isPositiveCompletion(super.rcpt(buffer.toString()));
    }

    /**
     * Send STARTTLS and replace the plain socket by an SSL socket.
     *
     * @throws CustomClientException If the server refuses STARTTLS or the SSL socket cannot be created
     */
    private void upgradeToTls() throws CustomClientException {
        int reply = 0;

        try {
            reply = super.sendCommand(CMD_STARTTLS);
        } catch (IOException e1) {
            // Ignore
        }

        // A failed send leaves reply at 0, so an I/O error and a refusal both end up here as
        // CustomClientException, never as IOException.
        if (reply != RSP_STARTTLS) {
            String errmes = "can not start a SSL socket" + " \nreply from server" + super.getReplyString();
            throw new CustomClientException(errmes);
        }

        InetAddress inetAddress = _socket_.getInetAddress();
        String hostName = inetAddress.getHostName();
        int port = _socket_.getPort();

        /*
         * always rebuild SSL socket from a unsecured socket.
         */
        SSLSocket sslSocket = null;
        try {
            SSLSocketFactory sslSocketFactory = KeyStoreWrapper.getSSLSocketFactory();

            if (sslSocketFactory == null) {
                throw new CustomClientException("Can't get SSLSocketFactory.");
            } 
            // This assumes _socket_ is a ProxySocket; any other socket type fails the cast with
            // ClassCastException. Passing true for autoClose means closing the SSL socket also
            // closes the plain connection under it.
            sslSocket = (SSLSocket) sslSocketFactory.createSocket(((ProxySocket) _socket_).getProxy(), hostName, port,
                    true);
            SSLParameters sslParams = sslSocket.getSSLParameters();
            // With the "HTTPS" algorithm the handshake checks the server certificate against
            // hostName. The name therefore comes from the connected address, not from the string
            // given to connect.
            sslParams.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(sslParams);
            ((ProxySocket) _socket_).setProxy(sslSocket);

            // The streams are fetched again only after setProxy, so that later commands travel
            // over the SSL socket.
            _input_ = ((ProxySocket) _socket_).getInputStream();
            _output_ = ((ProxySocket) _socket_).getOutputStream();

        } catch (IOException ioEx) {
            throw new CustomClientException("Error occur when change plain-socket to a SSL-socket:"
                    + ioEx.getMessage());
        }

    }

    /**
     * Send the EHLO Command.
     *
     * @param hostname The host name to be sent to the server.
     * @return True if successfully completed, false if not.
     */
    public boolean ehlo(String hostname) throws IOException {
        String command = "EHLO";
        if (hostname != null) {
            command = "EHLO " + hostname;
        }

        sendCommand(command, null);
        int code = super.getReplyCode();
        if (code == 250) {
            String[] reply = super.getReplyStrings();
            extensions.clear();

            for (int i = 1; i < reply.length; i++) {
                String line = reply[i];
                if (line.length() < 5) {
                    continue;
                }
                String extension = line.substring(4);
                String param = "";
                int paramIndex = extension.indexOf(' ');
                // A space at index 0 is not taken as a separator. "250-AUTH=LOGIN" has no space,
                // so it is stored under "AUTH=LOGIN" with the parameter "".
                if (paramIndex > 0) {
                    param = extension.substring(paramIndex + 1);
                    extension = extension.substring(0, paramIndex);
                }
                // Keys are upper-cased so that the upper-cased lookup in hasExtension matches
                // whatever case the server used.
                extensions.put(extension.toUpperCase(), param);
            }

        } else {
            // reply 503 is treated as success
            if (code == 503) {
                // A 503 returns before the map is cleared, so the extensions from the previous
                // successful EHLO stay in effect.
                return true;
            }
            // Any other failure empties the map, so login then sees no AUTH and returns true
            // without authenticating.
            extensions.clear();
        }
        if (code == 250) {
            return true;
        } 
            return false;
    }

    /**
     * <p>
     * Return if extension is server supported
     * </p>
     *
     * @param extension SMTP extension name
     */
    public boolean isServerSupportExt(String extension) throws IOException {
        return hasExtension(extension);
    }

    /**
     * Determine if a particular extension is supported by the server.
     *
     * @param extension The name of the extension to check for.
     * @return True if the extension is supported, false if not.
     */
    private boolean hasExtension(String extension) {
        // Values are never null (at least ""), so a non-null result means the keyword was
        // advertised. A null argument throws NullPointerException.
        if (extensions.get(extension.toUpperCase()) != null) {
            return true;
        }
        return false;
    }

    /**
     * Determine if a particular authentication mechanism is supported.
     *
     * @param mechanism The name of the mechanism to check for.
     * @return True if the mechanism is supported, false if not.
     */
    private boolean hasAuthMechanism(String mechanism) {
        String auth;
        if ((auth = (String) extensions.get("AUTH")) == null) {
            return false;
        }

        // The AUTH parameters are split on whitespace and compared ignoring case, so "login"
        // matches "LOGIN".
        StringTokenizer st = new StringTokenizer(auth);
        while (st.hasMoreTokens()) {
            String authMech = st.nextToken();
            if (authMech.equalsIgnoreCase(mechanism)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the DigestMD5 instance, creating it on first use.
     *
     * @return DigestMD5 instance
     */
    private synchronized DigestMD5 getDigestMd5() {
        // One DigestMD5 is created lazily and reused for every login on this client.
        if (this.digestMd5 == null) {
            this.digestMd5 = new DigestMD5();
        }
        return this.digestMd5;
    }

    /**
     * Gets the local host domain name or IP address.
     *
     * @return Local host
     */
    public String getLocalHost() throws UnknownHostException {

        String host = null;
        InetAddress localhost = null;
        String hostName = null;
        String hostAddress = null;
        try {
            localhost = InetAddress.getLocalHost();
            if (localhost == null) {
                throw new UnknownHostException();
            }
            hostName = localhost.getHostName();
            hostAddress = localhost.getHostAddress();
            if ((hostName == null) || (hostAddress == null)) {
                throw new UnknownHostException();
            }
            host = getHostName(hostName, hostAddress);
        } catch (UnknownHostException uhe) {
            throw uhe;
        }
        return host;
    }

    /**
     * Gets the local host domain name or IP address as a address literal.
     *
     * @return address literal
     */
    private static String getLocalAddressLiteral() throws UnknownHostException {

        String literal = null;
        InetAddress localhost = null;
        String hostAddress = null;

        try {
            localhost = InetAddress.getLocalHost();
            if (localhost == null) {
                throw new UnknownHostException();
            }
            hostAddress = localhost.getHostAddress();
            if (hostAddress == null) {
                throw new UnknownHostException();
            }
            literal = new StringBuffer().append("[").append(hostAddress).append("]").toString();
        } catch (UnknownHostException uhe) {
            throw uhe;
        }
        return literal;
    }

    /**
     * Returns the host name, or the bracketed address literal if the name equals the address.
     *
     * @param hostName The host domain.
     * @param hostAddress The host address.
     * @return The host name
     */
    public String getHostName(String hostName, String hostAddress) {
        String offset = hostName;
        if (hostName.equals(hostAddress)) {
            offset = new StringBuffer().append("[").append(hostAddress).append("]").toString();
        }
        return offset;
    }

    /**
     * @return useTLS
     */
    public String getUseTLS() {
        return useTLS;
    }

    /**
     * @param useTLS
     *
     */
    public void setUseTLS(String useTLS) {
        this.useTLS = useTLS;
    }

    /**
     * add login method to support login by DigestMD5, CRAM-MD5, LOGIN, PLAIN
     *
     */
    public boolean login(String hostname, String username, String password, String authorizationString)
        throws IOException {

        if (!isConnected()) {
            connect(hostname);
        }

        // In "tls" mode, connect already sent EHLO after STARTTLS. Sending it again here is
        // skipped so the extensions list comes from the encrypted session.
        if (!"tls".equals(getUseTLS())) {
            ehlo(getLocalHost());
        }
        boolean rtcode = false;
        int status = 0;
        ByteArrayOutputStream bout = null;
        BASE64EncoderStream b64os = null;
        byte[] b64response;
        DigestMD5 digestMd5 = getDigestMd5();

        // If the server advertises neither AUTH nor AUTH=LOGIN, no login is needed and this counts
        // as success. Mechanisms are tried in a fixed order (CRAM-MD5, DIGEST-MD5, LOGIN, PLAIN),
        // and only the first advertised one is used, with no fallback.
        if (!hasExtension("AUTH") && !hasExtension("AUTH=LOGIN")) {
            return true;
        }
        if (hasAuthMechanism("CRAM-MD5")) {
            CramMD5 cram = new CramMD5();
            status = sendCommand("AUTH CRAM-MD5");
            try {
                if (status == 334) {
                    String msgKey = getReplyString();
                    String compKey = cram.authClient(username, password, msgKey);
                    bout = new ByteArrayOutputStream();
                    b64os = new BASE64EncoderStream(bout, Integer.MAX_VALUE);
                    b64os.write(ASCIIUtility.getBytes(compKey));
                    b64os.flush();
                    status = sendCommand(new String(bout.toByteArray()));
                }

                if (status == 235) {
                    rtcode = true;
                }
            } catch (Exception ex) {
                if (status == 235) {
                    rtcode = true;
                } else {
                    rtcode = false;
                }

            } finally {
                // This finally runs on every path, so any status other than 235 returns false even
                // after an exception. Only 235 falls through to return rtcode.
                if (status == 235) {
                    rtcode = true;
                } else {
                    rtcode = false;
                    return false;
                }
            }
        } else if (hasAuthMechanism("DIGEST-MD5") && (digestMd5 != null)) {
            status = sendCommand("AUTH DIGEST-MD5");
            try {
                if (status == 334) {
                    String challenge = getReplyString();
                    b64response = digestMd5.authClient(hostname, username, password, null, challenge);
                    status = sendCommand(new String(b64response));
                    if (status == 334) {
                        String responseString = getReplyString();

                        // The second 334 reply carries the server's proof. If the check fails,
                        // status becomes -1 and login returns false. If it passes, an empty line
                        // completes the exchange.
                        if (!digestMd5.authServer(responseString)) {
                            status = -1;
                        } else {
                            b64response = new byte[0];
                            status = sendCommand(new String(b64response));
                        }
                    }
                }
                if (status == 235) {
                    rtcode = true;
                } else {
                    rtcode = false;
                }
            } catch (Exception ex) {
                if (status == 235) {
                    rtcode = true;
                } else {
                    rtcode = false;
                }
            } finally {
                if (status == 235) {
                    rtcode = true;
                } else {
                    rtcode = false;
                    return false;
                }
            }
        } else if (hasAuthMechanism("LOGIN") || hasExtension("AUTH=LOGIN")) {
            status = sendCommand("AUTH LOGIN");

            // A 530 reply makes the client run STARTTLS and EHLO again, then retry AUTH LOGIN over
            // the encrypted socket. A STARTTLS failure gives false.
            if (status == 530) {
                try {
                    upgradeToTls();
                } catch (CustomClientException e) {
                    return false;
                }
                ehlo(getLocalHost());
                status = sendCommand("AUTH LOGIN");
            }
            try {

                bout = new ByteArrayOutputStream();
                b64os = new BASE64EncoderStream(bout, Integer.MAX_VALUE);
                if (status == 334) {
                    // write the base64 encoded string onto the stream and flush it.
                    b64os.write(ASCIIUtility.getBytes(username));
                    b64os.flush();
                    status = sendCommand(new String(bout.toByteArray()));
                    // The buffer is reset so the next response holds only the password encoding,
                    // not the username again.
                    bout.reset();
                }

                if (status == 334) {
                    b64os.write(ASCIIUtility.getBytes(password));
                    b64os.flush();
                    status = sendCommand(new String(bout.toByteArray()));
                    bout.reset();
                }
                if (status == 235) {
                    rtcode = true;
                } else {
                    rtcode = false;
                }

            } catch (IOException ex) {
                if (status == 235) {
                    rtcode = true;
                } else {
                    rtcode = false;
                }

            } finally {
                if (status == 235) {
                    rtcode = true;
                } else {
                    rtcode = false;
                    return false;
                }
            }
        } else if (hasAuthMechanism("PLAIN")) {
            status = sendCommand("AUTH PLAIN");
            try {
                bout = new ByteArrayOutputStream();
                b64os = new BASE64EncoderStream(bout, Integer.MAX_VALUE);

                if (status == 334) {
                    // PLAIN sends NUL, username, NUL, password, with an empty authorization
                    // identity. For example, user "u" and password "p" give the bytes 00 75 00 70,
                    // which encode to "AHUAcA==".
                    b64os.write((byte) '\0');
                    b64os.write(ASCIIUtility.getBytes(username));
                    b64os.write((byte) '\0');
                    b64os.write(ASCIIUtility.getBytes(password));
                    b64os.flush();
                    status = sendCommand(new String(bout.toByteArray()));
                }
                if (status == 235) {
                    rtcode = true;
                } else {
                    rtcode = false;
                }
            } catch (IOException ex) {
                if (status == 235) {
                    rtcode = true;
                } else {
                    rtcode = false;
                }
            } finally {
                if (status == 235) {
                    rtcode = true;
                } else {
                    rtcode = false;
                    return false;
                }
            }

        } else {
            rtcode = false;
        }
        return rtcode;
    }

    /**
     * Do User Authentication
     *
     * @param authMode authentication mode, or null for none
     * @param authorizationString authorization string passed to login
     * @return True if authentication succeeded, false if not.
     */
    public boolean doAuth(SMTPAuthMode authMode, String authorizationString) {
        boolean result = true;
        if (!isConnected()) {
            return false;
        }
        // With no authentication, HELO with the local host name is tried first. If that is
        // refused, HELO is retried with the bracketed address literal.
        if ((authMode == null) || authMode.isAuthModeNone()) {
            try {
                result = super.login();
                if (!result) {
                    try {
                        result = super.login(getLocalAddressLiteral());
                    } catch (Exception e) {
                        result = false;
                        SystemLog
                                .writeWarning("", "", sourceFile, "doAuth", 54020002,
                                        "Exception Message:" + e.getMessage());
                    }
                }

                setReplyMsg(super.getReplyString());
                return result;
            } catch (IOException e) {
                return false;
            }
        } else if (authMode.isPopBeforeSMTP()) {
            POP3Client pop3 = new POP3Client();
            try {
                if (authMode.getPopServer() == null) {
                    // With no POP server set, the SMTP server's own address is used together with
                    // the configured POP port.
                    authMode.setAuthModePopBeforeSMTP(this.getRemoteAddress().getHostAddress(), authMode.getPopPort());
                }
                pop3.connect(authMode.getPopServer(), authMode.getPopPort());
                result = pop3.login(authMode.getUserName(), authMode.getPassword());
                setReplyMsg(pop3.getReplyString());

                return result;

            } catch (IOException e) {
                return false;
            } finally {
                // The POP3 connection is closed on every path, and close errors are dropped so
                // they do not replace the result.
                if (pop3.isConnected()) {
                    try {
                        pop3.disconnect();
                    } catch (IOException e) {
                        // Ignore
                    }
                }
            }
        } else {
            try {
                // doAuth has already checked isConnected, so login does not reconnect, and the
                // remote address only serves as the DIGEST-MD5 host argument.
                result = login(this.getRemoteAddress().getHostAddress(), authMode.getUserName(),
                        authMode.getPassword(), authorizationString);
                setReplyMsg(super.getReplyString());

                return result;
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * get reply message
     *
     * @return reply message
     */
    public String getReplyMsg() {
        return this.replyMsg;
    }

    /**
     * set reply message
     *
     * @param message reply message
     */
    public void setReplyMsg(String message) {
        this.replyMsg = message;
    }
}
