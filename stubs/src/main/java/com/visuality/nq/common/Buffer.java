/*
 * Stand-in for the NQ SMB2/3 client library (a byte buffer slice); hands on to com.hierynomus:smbj 0.13.0.
 */
package com.visuality.nq.common;

public class Buffer {

    public byte[] data;
    public int offset;
    public int dataLen;

    public Buffer(byte[] data, int offset, int dataLen) {
        this.data = data;
        this.offset = offset;
        this.dataLen = dataLen;
    }
}
