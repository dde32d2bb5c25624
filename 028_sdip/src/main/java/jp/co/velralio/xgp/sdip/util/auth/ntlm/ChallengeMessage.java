/*
 * Wraps a received buffer as a type-2 message and reads its flags, eight-byte challenge and
 * optional target info at fixed offsets, rejecting any other type with IllegalArgumentException.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

final class ChallengeMessage extends NtlmMessage
    implements ChallengeConstants
{

    public ChallengeMessage(byte buffer[])
    {
        super(buffer);
        int messageType = getMessageType();
        if(messageType != 2)
            throw new IllegalArgumentException((new StringBuilder()).append("Message type=").append(messageType).toString());
        else
            return;
    }

    public final int getFlags()
    {
        return readInt(20);
    }

    public final byte[] getChallenge()
    {
        // Returns a new array holding the eight bytes at offset 24, so callers may change it
        // without touching the buffer.
        return readNonce(24, 8);
    }

    public final TargetInfo getTargetInfo()
    {
        // target info is only present when flag 0x800000 is set
        return (getFlags() & 0x800000) == 0 ? null : new TimestampTargetInfo(buffer, readInt(44));
    }
}
