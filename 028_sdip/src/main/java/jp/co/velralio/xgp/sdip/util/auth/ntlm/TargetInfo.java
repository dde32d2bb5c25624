/*
 * Exposes parsed target info as an optional timestamp, null when absent, and as its raw bytes.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

interface TargetInfo
{
    public Long getTimestamp();

    public byte[] toBytes();
}
