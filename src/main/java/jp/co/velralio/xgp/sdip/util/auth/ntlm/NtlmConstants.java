/*
 * Holds the eight-byte signature, NTLMSSP followed by a zero byte, which MessageBuilder writes
 * first and NtlmMessage checks on parsing.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

interface NtlmConstants
{
    public static final byte SIGNATURE[] = {
        'N', 'T', 'L', 'M', 'S', 'S', 'P', 0
    };

}
