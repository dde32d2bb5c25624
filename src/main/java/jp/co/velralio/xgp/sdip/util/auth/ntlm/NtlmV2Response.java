/*
 * Computes version-2 responses. It first derives an HMAC-MD5 key from the NT hash and the
 * upper-cased user name and domain. That key then yields an NT response (a proof over the server
 * challenge and a blob, followed by the blob), an LM response over both challenges, and a session
 * key over the proof. The key is computed once and cached, one Mac is re-initialised before each
 * use, and every setter must run before computeResponses.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class NtlmV2Response extends NtlmResponse
{
    private Mac mac;
    /**
     * Once getLmResponseKey has run, this holds the same array as ntlmv2Hash.
     */
    private byte cachedNtlmv2Hash[];
    private byte ntlmv2Hash[];
    private String userName;
    private String domainName;
    private byte targetInfo[];
    private long timestamp;
    /**
     * Zero bytes placed into the blob around the timestamp, the client challenge and the target
     * info.
     */
    private static final byte zeroPad6[] = {
        0, 0, 0, 0, 0, 0
    };
    private static final byte zeroPad4[] = {
        0, 0, 0, 0
    };

    public NtlmV2Response()
    {
        mac = null;
    }

    public final void setMac(Mac mac)
    {
        this.mac = mac;
    }

    public final void setUserName(String userName)
    {
        this.userName = userName;
    }

    public final void setDomainName(String domainName)
    {
        this.domainName = domainName;
    }

    public final void setTargetInfo(byte targetInfo[])
    {
        this.targetInfo = targetInfo;
    }

    public final void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public final byte[] getNtResponseKey()
        throws NTLMException
    {
        if(ntlmv2Hash == null)
        {
            // A null name contributes NtlmResponse.EMPTY_BYTES; names set after the first call
            // have no effect because the result is cached.
            byte domain[] = NtlmResponse.EMPTY_BYTES;
            byte user[] = NtlmResponse.EMPTY_BYTES;
            if(userName != null)
                try
                {
                    user = userName.toUpperCase().getBytes("UnicodeLittleUnmarked");
                }
                catch(UnsupportedEncodingException e)
                {
                    user = userName.toUpperCase().getBytes();
                }
            if(domainName != null)
                try
                {
                    domain = domainName.toUpperCase().getBytes("UnicodeLittleUnmarked");
                }
                catch(UnsupportedEncodingException e)
                {
                    domain = domainName.toUpperCase().getBytes();
                }
            try
            {
                // The key is HMAC-MD5 under the NT hash over the user then the domain, each
                // upper-cased and encoded as UTF-16 little-endian, with the platform charset as
                // fallback.
                mac.init(new SecretKeySpec(getNtHash(), "HmacMD5"));
            }
            catch(InvalidKeyException e)
            {
                throw new NTLMException(e.getMessage());
            }
            mac.update(user);
            mac.update(domain);
            ntlmv2Hash = mac.doFinal();
        }
        return ntlmv2Hash;
    }

    public final byte[] getLmResponseKey()
        throws NTLMException
    {
        if(cachedNtlmv2Hash == null)
        {
            // Returns the same array as the NT response key, not a copy.
            getNtResponseKey();
            cachedNtlmv2Hash = ntlmv2Hash;
        }
        return cachedNtlmv2Hash;
    }

    public final void computeResponses()
        throws NTLMException
    {
        try
        {
            // Both keys are fetched before the blob is built, because deriving the key
            // re-initialises the shared Mac.
            byte hash[] = getNtResponseKey();
            byte cachedhash[] = getLmResponseKey();
            // For an 8-byte client challenge and T bytes of target info the blob holds 2 + 6 + 8 +
            // 8 + 4 + T + 4 = 32 + T bytes.
            byte temp[] = new byte[2 + zeroPad6.length + 8 + clientChallenge.length + zeroPad4.length + targetInfo.length + zeroPad4.length];
            int offset = 0;
            // With an 8-byte challenge, bytes 0 and 1 are 1, bytes 2 to 7 are zero, the timestamp
            // fills bytes 8 to 15, the challenge fills 16 to 23, bytes 24 to 27 are zero, target
            // info starts at 28, and four zero bytes end the blob.
            temp[offset] = 1;
            temp[++offset] = 1;
            System.arraycopy(zeroPad6, 0, temp, ++offset, zeroPad6.length);
            offset += zeroPad6.length;
            // Example: the timestamp 0x0102 is written as 02 01 followed by six zero bytes.
            temp[offset] = (byte)(int)(timestamp & 255L);
            temp[++offset] = (byte)(int)(timestamp >> 8 & 255L);
            temp[++offset] = (byte)(int)(timestamp >> 16 & 255L);
            temp[++offset] = (byte)(int)(timestamp >> 24 & 255L);
            temp[++offset] = (byte)(int)(timestamp >> 32 & 255L);
            temp[++offset] = (byte)(int)(timestamp >> 40 & 255L);
            temp[++offset] = (byte)(int)(timestamp >> 48 & 255L);
            temp[++offset] = (byte)(int)(timestamp >> 56 & 255L);
            System.arraycopy(clientChallenge, 0, temp, ++offset, clientChallenge.length);
            offset += clientChallenge.length;
            System.arraycopy(zeroPad4, 0, temp, offset, zeroPad4.length);
            offset += zeroPad4.length;
            System.arraycopy(targetInfo, 0, temp, offset, targetInfo.length);
            offset += targetInfo.length;
            System.arraycopy(zeroPad4, 0, temp, offset, zeroPad4.length);
            mac.init(new SecretKeySpec(hash, "HmacMD5"));
            mac.update(serverChallenge);
            mac.update(temp);
            // The NT response is the 16-byte proof followed by the whole blob.
            byte ntProofStr[] = mac.doFinal();
            ntResponse = new byte[ntProofStr.length + temp.length];
            System.arraycopy(ntProofStr, 0, ntResponse, 0, ntProofStr.length);
            System.arraycopy(temp, 0, ntResponse, ntProofStr.length, temp.length);
            mac.init(new SecretKeySpec(cachedhash, "HmacMD5"));
            mac.update(serverChallenge);
            mac.update(clientChallenge);
            // The LM response is this 16-byte MAC followed by the client challenge, which makes 24
            // bytes for an 8-byte challenge.
            byte challengeHash[] = mac.doFinal();
            lmResponse = new byte[challengeHash.length + clientChallenge.length];
            System.arraycopy(challengeHash, 0, lmResponse, 0, challengeHash.length);
            System.arraycopy(clientChallenge, 0, lmResponse, challengeHash.length, clientChallenge.length);
            mac.init(new SecretKeySpec(hash, "HmacMD5"));
            mac.update(ntProofStr);
            // The session key is the MAC of the proof under the same key.
            sessionKey = mac.doFinal();
        }
        catch(GeneralSecurityException e)
        {
            throw new NTLMException(e.getMessage());
        }
        catch(IllegalStateException e)
        {
            throw new NTLMException(e.getMessage());
        }
    }
}
