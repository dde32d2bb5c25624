/*
 * Reads one target info entry: a 2-byte type, a 2-byte length, and an 8-byte value taken after
 * that header whatever the length says.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

final class TargetInfoEntry extends MessageReader
{

    public TargetInfoEntry(byte buffer[], int offset)
    {
        super(buffer, offset);
    }

    public final int getType()
    {
        return readShort(0);
    }

    public final int getLength()
    {
        return readShort(2);
    }

    public final long getLongValue()
    {
        return readLong(4);
    }
}
