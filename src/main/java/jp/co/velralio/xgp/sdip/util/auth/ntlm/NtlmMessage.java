/*
 * Checks that a buffer starts with the signature and reads the message type from the int just
 * after it, at offset 8.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

class NtlmMessage extends MessageReader
    implements NtlmConstants
{

    public NtlmMessage(byte buffer[])
    {
        super(buffer, 0);
        if(buffer == null || SIGNATURE.length > buffer.length + 4)
            throw new IllegalArgumentException();
        for(int i = 0; i < SIGNATURE.length; i++)
            if(SIGNATURE[i] != buffer[i])
                throw new IllegalArgumentException();

    }

    public final int getMessageType()
    {
        return readInt(SIGNATURE.length);
    }
}
