/*
 * Stand-in for the NQ SMB2/3 client library (client-wide settings); hands on to com.hierynomus:smbj 0.13.0.
 */
package com.visuality.nq.client;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import com.hierynomus.mssmb2.SMBApiException;
import com.hierynomus.smbj.SMBClient;

import com.visuality.nq.common.NqException;
import com.visuality.nq.common.SmbException;

public class Client {

    private static SMBClient smbClient = null;

    private Client() {
    }

    /**
     * The level is ignored in this stub, unlike in the NQ client, where setting it takes effect.
     */
    public static void setMaxSecurityLevel(int level) {
    }

    static synchronized SMBClient smb() {
        if (smbClient == null) {
            smbClient = new SMBClient();
        }
        return smbClient;
    }

    /** An smbj / IO failure as the NQ error callers test. */
    static NqException toNq(Exception e) {
        if (e instanceof NqException) {
            return (NqException) e;
        }
        if (e instanceof SMBApiException) {
            return new SmbException(e.getMessage(), (int) ((SMBApiException) e).getStatusCode());
        }
        Throwable c = e;
        while (c.getCause() != null && !(c instanceof IOException)) {
            c = c.getCause();
        }
        if (c instanceof UnknownHostException) {
            return new ClientException(e.toString(), ClientException.ERR_HOST);
        }
        if (c instanceof SocketTimeoutException) {
            return new ClientException(e.toString(), ClientException.ERR_TIMEOUT);
        }
        if (c instanceof ConnectException || c instanceof IOException) {
            return new ClientException(e.toString(), ClientException.ERR_CONNECT);
        }
        return new SmbException(e.toString());
    }
}
