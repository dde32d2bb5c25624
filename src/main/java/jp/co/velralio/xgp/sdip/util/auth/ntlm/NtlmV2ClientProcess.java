/*
 * Produces the version-2 response from a challenge message and lays out the authenticate message.
 * createResponse requires target info in the challenge. It fills a new NtlmV2Response from the
 * inherited getters and the challenge fields, keeps it in a field and returns it.
 * createAuthenticateMessage uses the same layout as the version-1 process.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

final class NtlmV2ClientProcess extends BaseClientProcess
    implements ClientProcess
{
    private NtlmSession session;
    private NtlmV2Response v2Response;

    public NtlmV2ClientProcess(Nonce nonce, Nonce nonce2, NtlmSession session)
    {
        super(nonce, nonce2);
        this.session = session;
    }

    protected final NtlmResponse createResponse(byte[] data)
        throws NTLMException
    {
        // IndexOutOfBoundsException, which can also come from a target info list that has no
        // terminating entry, and IllegalArgumentException are both rethrown as BadMessageException
        // with the raw data.
        try {
            ChallengeMessage challenge = new ChallengeMessage(data);
            TargetInfo targetInfo = challenge.getTargetInfo();
            if (targetInfo == null)
                throw new BadMessageException("TargetInfo is not found.", data);
            v2Response = new NtlmV2Response();
            NtlmV2Response response = v2Response;
            response.setMac(getMac());
            response.setKeyDigest(getKeyDigest());
            response.setPassword(getPassword());
            response.setFlags(challenge.getFlags());
            response.setServerChallenge(challenge.getChallenge());
            response.setTargetInfo(targetInfo.toBytes());
            // Example: at the Unix epoch the fallback gives (0 + 11644473600000) * 10000 =
            // 116444736000000000.
            Long timestamp = targetInfo.getTimestamp();
            // without a server timestamp, use local time in 100 ns units since 1601-01-01
            response.setTimestamp(timestamp != null ? timestamp.longValue()
                    : (System.currentTimeMillis() + 11644473600000L) * 10000L);
            // The names must be set before the response key is first computed, because
            // NtlmV2Response caches that key.
            v2Response.setUserName(userName);
            v2Response.setDomainName(domainName);
            return v2Response;
        }
        catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            throw new BadMessageException(e.getMessage(), data);
        }
        catch (IllegalArgumentException e) {
            throw new BadMessageException(e.getMessage(), data);
        }
    }

    protected final MessageBuilder createAuthenticateMessage(NtlmResponse response, String domain, String user,
                                                             String workstation, byte nonce[],
                                                             int flags, byte info[], byte trailer[])
    {
        // When flag bit 1 is clear strings are written as ASCII; when it is set they are written
        // as UTF-16.
        boolean flag = (flags & 1) == 0;
        MessageBuilder builder = new MessageBuilder(3);
        builder.appendBytes(response.getLmResponse(), true);
        builder.appendBytes(response.getNtResponse(), true);
        builder.appendString(domain, flag, true);
        builder.appendString(user, flag, true);
        builder.appendString(workstation, flag, true);
        builder.appendBytes(nonce, true);
        builder.appendInt(flags, false);
        if ((flags & 0x2000000) != 0)
            builder.appendBytes(info, false);
        builder.appendBytes(trailer, false);
        return builder;
    }
}
