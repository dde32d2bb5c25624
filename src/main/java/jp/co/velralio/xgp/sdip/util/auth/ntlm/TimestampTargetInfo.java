/*
 * Adds the TargetInfo view to a parsed target info list, with raw bytes from toBytes and the
 * timestamp from getEntryValue, null when absent.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

final class TimestampTargetInfo extends TargetInfoList
    implements TargetInfo
{

    public TimestampTargetInfo(byte[] buffer, int offset)
    {
        super(buffer, offset);
    }

    public final Long getTimestamp()
    {
        // entry type 7 carries the server timestamp
        return super.getEntryValue(7);
    }
}
