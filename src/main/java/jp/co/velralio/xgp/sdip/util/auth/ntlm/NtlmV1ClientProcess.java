/*
 * Produces the version-1 response from a challenge message and lays out the authenticate message.
 * createResponse parses the challenge and fills an NtlmV1Response from the inherited getters.
 * createAuthenticateMessage then arranges the response bytes, names and flags through
 * MessageBuilder.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

final class NtlmV1ClientProcess extends BaseClientProcess
    implements ClientProcess
{

    public NtlmV1ClientProcess(Nonce nonce, Nonce nonce2)
    {
        super(nonce, nonce2);
    }

    protected final NtlmResponse createResponse(byte[] data)
        throws NTLMException
    {
        // Parsing failures, such as short buffers or a wrong signature or type, are rethrown as
        // BadMessageException carrying the raw data.
        try
        {
            ChallengeMessage challenge = new ChallengeMessage(data);
            NtlmV1Response response = new NtlmV1Response();
            response.setKeyDigest(getKeyDigest());
            response.setCipher(getCipher());
            response.setDigest(getDigest());
            response.setPassword(getPassword());
            response.setFlags(challenge.getFlags());
            response.setServerChallenge(challenge.getChallenge());
            return response;
        }
        catch(IndexOutOfBoundsException e)
        {
            throw new BadMessageException(e.getMessage(), data);
        }
        catch(IllegalArgumentException e)
        {
            throw new BadMessageException(e.getMessage(), data);
        }
    }

    protected final MessageBuilder createAuthenticateMessage(NtlmResponse response, String domain, String user, String workstation, byte nonce[], int flags, byte info[], byte trailer[])
    {
        // When flag bit 1 is clear strings are written as ASCII; when it is set they are written
        // as UTF-16.
        boolean ascii = (flags & 1) == 0;
        // The six deferred entries put their headers at 12, 20, 28, 36, 44 and 52 and the flags at
        // 60, followed by the optional info, the trailer and then the payload.
        MessageBuilder builder = new MessageBuilder(3);
        builder.appendBytes(response.getLmResponse(), true);
        builder.appendBytes(response.getNtResponse(), true);
        builder.appendString(domain, ascii, true);
        builder.appendString(user, ascii, true);
        builder.appendString(workstation, ascii, true);
        builder.appendBytes(nonce, true);
        builder.appendInt(flags, false);
        if((flags & 0x2000000) != 0)
            builder.appendBytes(info, false);
        builder.appendBytes(trailer, false);
        return builder;
    }
}
