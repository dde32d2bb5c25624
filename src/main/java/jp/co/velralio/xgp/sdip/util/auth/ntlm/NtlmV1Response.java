/*
 * Computes version-1 NT and LM responses and a session key from the password, the two challenges
 * and the flags set beforehand. Both response keys are computed once and cached. computeResponses
 * then picks one of three response forms from the flags and writes the inherited ntResponse,
 * lmResponse and sessionKey fields.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class NtlmV1Response extends NtlmResponse
{
    private Cipher cipher;
    private byte lmHash[];
    private byte sessionBaseKey[];
    private MessageDigest digest;

    public NtlmV1Response()
    {
    }

    public final void setCipher(Cipher cipher)
    {
        this.cipher = cipher;
    }

    public final void setDigest(MessageDigest digest)
    {
        this.digest = digest;
    }

    public final byte[] getNtResponseKey()
    {
        // Caches the getNtHash result, so later calls return the same array.
        if(sessionBaseKey == null)
            sessionBaseKey = getNtHash();
        return sessionBaseKey;
    }

    public final byte[] getLmResponseKey()
        throws NTLMException
    {
        if(lmHash == null)
        {
            byte password[] = NtlmResponse.toLmPassword(this.password);
            try
            {
                byte baseKey[] = new byte[16];
                // At most 14 password bytes are used: the first 7 go to bytes 0 to 6 and up to 7
                // more to bytes 8 to 14, so a 10-byte password leaves bytes 11 to 15 zero.
                if(password.length <= 7)
                {
                    System.arraycopy(password, 0, baseKey, 0, password.length);
                } else
                {
                    System.arraycopy(password, 0, baseKey, 0, 7);
                    System.arraycopy(password, 7, baseKey, 8, password.length <= 14 ? password.length - 7 : 7);
                }
                DesHelper.expandKeyAt(baseKey, 0);
                DesHelper.expandKeyAt(baseKey, 8);
                try
                {
                    cipher.init(1, new SecretKeySpec(baseKey, 0, 8, "DES"));
                    // Each encryption writes into the half of baseKey whose key it used, after
                    // SecretKeySpec has copied that key, so baseKey ends up holding the two
                    // encrypted halves.
                    cipher.doFinal(NtlmResponse.LM_PLAINTEXT, 0, NtlmResponse.LM_PLAINTEXT.length, baseKey);
                    cipher.init(1, new SecretKeySpec(baseKey, 8, 8, "DES"));
                    cipher.doFinal(NtlmResponse.LM_PLAINTEXT, 0, NtlmResponse.LM_PLAINTEXT.length, baseKey, 8);
                }
                catch(GeneralSecurityException e)
                {
                    throw new NTLMException(e.getMessage());
                }
                lmHash = baseKey;
            }
            finally
            {
                // The converted password is cleared even when encryption fails.
                if(password != null)
                    Arrays.fill(password, (byte)0);
            }
        }
        return lmHash;
    }

    public final void computeResponses()
        throws NTLMException
    {
        try
        {
            // Both keys are computed first, so a failure in either stops the method before any
            // response field is set.
            getLmResponseKey();
            getNtResponseKey();
            // When flag 0x80000 is set, the NT response encrypts the first 8 bytes of the digest
            // of the server challenge then the client challenge. The LM response is the client
            // challenge followed by 16 zero bytes, which makes 24 bytes for an 8-byte challenge.
            if((flags & 0x80000) != 0)
            {
                digest.update(serverChallenge);
                digest.update(clientChallenge);
                byte lmchallengeHash[] = digest.digest();
                ntResponse = new byte[24];
                DesHelper.encryptWithThreeKeys(cipher, getNtResponseKey(), lmchallengeHash, ntResponse, 0);
                lmResponse = new byte[16 + clientChallenge.length];
                System.arraycopy(clientChallenge, 0, lmResponse, 0, clientChallenge.length);
            } else
            {
                ntResponse = new byte[24];
                DesHelper.encryptWithThreeKeys(cipher, getNtResponseKey(), serverChallenge, ntResponse, 0);
                if((flags & 0x400) != 0)
                {
                    // ntResponse and lmResponse share the same array; no copy is made.
                    lmResponse = ntResponse;
                } else
                {
                    lmResponse = new byte[24];
                    DesHelper.encryptWithThreeKeys(cipher, getLmResponseKey(), serverChallenge, lmResponse, 0);
                }
            }
            // The clone keeps the cached NT key from being overwritten when the digest of its
            // first 16 bytes is written back into sessionKey.
            sessionKey = (byte[])getNtResponseKey().clone();
            keyDigest.update(sessionKey, 0, 16);
            keyDigest.digest(sessionKey, 0, sessionKey.length);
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
