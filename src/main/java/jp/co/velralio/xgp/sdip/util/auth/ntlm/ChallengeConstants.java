/*
 * Marker interface whose only content is the signature constant inherited from NtlmConstants.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

interface ChallengeConstants
    extends NtlmConstants
{

}
