/*
 * Stand-in for the NQ SMB2/3 client library (an SMB operation error); hands on to com.hierynomus:smbj 0.13.0.
 */
package com.visuality.nq.common;

public class SmbException extends NqException {

    private static final long serialVersionUID = 1L;

    public SmbException(String message) {
        this(message, -1);
    }

    public SmbException(String message, int errCode) {
        super(message, errCode);
    }
}
