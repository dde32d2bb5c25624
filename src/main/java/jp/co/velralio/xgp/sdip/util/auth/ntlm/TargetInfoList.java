/*
 * Walks a target info list once at construction, indexing entries by type and recording the total
 * byte length so toBytes can copy the list with its terminator.
 */
package jp.co.velralio.xgp.sdip.util.auth.ntlm;

import java.util.ArrayList;
import java.util.HashMap;

class TargetInfoList extends MessageReader
{
    private ArrayList entries;
    private HashMap entryMap;
    private int length;

    public TargetInfoList(byte[] buffer, int offset)
    {
        super(buffer, offset);
        entries = new ArrayList();
        entryMap = new HashMap();
        TargetInfoEntry entry;
        int position = offset;
        // entries run up to and including the one of type 0
        do
        {
            entry = new TargetInfoEntry(buffer, position);
            entries.add(entry);
            entryMap.put(Integer.valueOf(entry.getType()), entry);
            // Each entry spans 4 header bytes plus its length; a list without a type-0 entry runs
            // past the end of the buffer and throws.
            position += entry.getLength() + 4;
        } while(entry.getType() != 0);
        // Example: a type-7 entry of length 8 followed by the terminator gives 12 + 4 = 16.
        length = position - this.offset;
    }

    protected final Long getEntryValue(int avId)
    {
        TargetInfoEntry entry = (TargetInfoEntry)entryMap.get(Integer.valueOf(avId));
        return entry == null ? null : Long.valueOf(entry.getLongValue());
    }

    public final byte[] toBytes()
    {
        byte buff[] = new byte[length];
        System.arraycopy(buffer, offset, buff, 0, length);
        return buff;
    }
}
