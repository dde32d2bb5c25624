/*
 * Reads little-endian integers and byte ranges from a shared buffer, with every offset taken
 * relative to a base offset fixed at construction.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

class MessageReader
{
    protected byte[] buffer;
    protected int offset;

    public MessageReader(byte buffer[], int offset)
    {
        this.buffer = buffer;
        this.offset = offset;
    }

    protected final long readLong(int offset)
    {
        offset += this.offset;
        return (buffer[offset + 7] & 0xffL) << 56 | (buffer[offset + 6] & 0xffL) << 48 | (buffer[offset + 5] & 0xffL) << 40 | (buffer[offset + 4] & 0xffL) << 32 | (buffer[offset + 3] & 0xffL) << 24 | (buffer[offset + 2] & 0xffL) << 16 | (buffer[offset + 1] & 0xffL) << 8 | buffer[offset] & 0xffL;
    }

    protected final int readInt(int offset)
    {
        offset += this.offset;
        // Each byte is masked so that sign extension cannot leak into higher bits; the bytes 02 00
        // 00 00 read as 2.
        return buffer[offset + 3] << 24 & 0xff000000 | buffer[offset + 2] << 16 & 16711680 | buffer[offset + 1] << 8 & 65280 | buffer[offset] & 255;
    }

    protected final int readShort(int offset)
    {
        offset += this.offset;
        // The result always falls between 0 and 65535.
        return buffer[offset + 1] << 8 & 65280 | buffer[offset] & 255;
    }

    protected final byte[] readNonce(int offset, int size)
    {
        offset += this.offset;
        byte nonce[] = new byte[size];
        // Reading past the end of the buffer throws an IndexOutOfBoundsException subclass, which
        // the client processes turn into BadMessageException.
        System.arraycopy(buffer, offset, nonce, 0, size);
        return nonce;
    }
}
