/*
 * Stand-in for the NQ SMB2/3 client library (its error, with an error code); hands on to com.hierynomus:smbj 0.13.0.
 */
package com.visuality.nq.common;

public class NqException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errCode;

    public NqException(String message, int errCode) {
        super(message);
        this.errCode = errCode;
    }

    /** The error code: the SMB NT status (as int) for a server error, else a client code. */
    public int getErrCode() {
        return errCode;
    }
}
