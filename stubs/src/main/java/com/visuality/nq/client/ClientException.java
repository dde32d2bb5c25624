/*
 * Stand-in for the NQ SMB2/3 client library (a client (connection) error); hands on to com.hierynomus:smbj 0.13.0.
 */
package com.visuality.nq.client;

import com.visuality.nq.common.NqException;

public class ClientException extends NqException {

    private static final long serialVersionUID = 1L;

    /** The server's name could not be resolved. */
    public static final int ERR_HOST = -102;
    /** The connection timed out. */
    public static final int ERR_TIMEOUT = -105;
    /** The server could not be reached. */
    public static final int ERR_CONNECT = -111;

    public ClientException(String message, int errCode) {
        super(message, errCode);
    }
}
