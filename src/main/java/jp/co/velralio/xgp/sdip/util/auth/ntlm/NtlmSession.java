/*
 * Carries no state; NtlmV2ClientProcess only stores the instance it is given.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

final class NtlmSession
{

    public NtlmSession()
    {
    }
}
