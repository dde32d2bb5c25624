package jp.co.velralio.xgp.sdip.plugin.output.toemail.customclient;

import java.io.IOException;
import java.net.SocketException;

import jp.co.velralio.xgp.sdip.util.smtp.exception.CustomClientException;

import org.apache.commons.net.SocketClient;
import org.apache.commons.net.pop3.POP3;
import org.apache.commons.net.pop3.POP3Client;

/**
 * 
 * <p>
 * Pop3Client.
 * </p>
 * 
 */
public class Pop3Client {

    private String host;
    private int port;
    private String username;
    private String password;
    private POP3Client client;
    private boolean isConnected;

    /**
     * 
     * <p>
     * Constructor.
     * </p>
     * 
     * @param hostname hostname
     * @param portnum portnum
     * @param user user
     * @param passwd password
     */
    public Pop3Client(String hostname, int portnum, String user, String passwd) {
        host = hostname;
        port = portnum;
        username = user;
        password = passwd;
        client = new POP3Client();
        isConnected = false;
    }

    /**
     * 
     * <p>
     * Connects and logs in to the POP3 server.
     * </p>
     * 
     * @throws CustomClientException CustomClientException
     */
    public void autoIn() throws CustomClientException {
        try {
            ((SocketClient) client).connect(host, port);
            // A refused login leaves the socket open and isConnected false, so autoOut will not
            // disconnect it.
            if (!client.login(username, password)) {
                throw new CustomClientException(((POP3) client).getReplyString());
            }
        } catch (SocketException e) {
            throw new CustomClientException(e.getMessage() + ": " + ((POP3) client).getReplyString());
        } catch (IOException e) {
            throw new CustomClientException(e.getMessage() + ": " + ((POP3) client).getReplyString());
        }
        // Set only after a successful login, so autoOut never sends QUIT for a failed connection.
        isConnected = true;
    }

    /**
     * 
     * <p>
     * Logs out and disconnects from the POP3 server if connected.
     * </p>
     * 
     * @throws CustomClientException CustomClientException
     */
    public void autoOut() throws CustomClientException {
        // Calling this twice or without a login does nothing.
        if (isConnected) {
            try {
                client.logout();
                ((POP3) client).disconnect();
            } catch (IOException e) {
                throw new CustomClientException(e.getMessage() + ": " + ((POP3) client).getReplyString());
            }
            // Left true when logout or disconnect throws, so a later call tries again.
            isConnected = false;
        }
    }
}
