/*
 * Stand-in for the device SDK's scanner state reasons attribute (javax.print
 * PrinterStateReasons pattern): a map from each reason to its severity.
 */
package jp.co.velralio.dsdk.function.scan.attribute.standard;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.dsdk.function.Attribute;
import jp.co.velralio.dsdk.function.Severity;

public final class ScannerStateReasons extends HashMap<ScannerStateReason, Severity> implements Attribute {

    private static final long serialVersionUID = 1L;

    public ScannerStateReasons() {
    }

    public ScannerStateReasons(Map<ScannerStateReason, Severity> map) {
        super(map);
    }

    /** The reasons of the given severity. */
    public Set<ScannerStateReason> scannerStateReasonSet(Severity severity) {
        Set<ScannerStateReason> set = new HashSet<ScannerStateReason>();
        for (Iterator<Map.Entry<ScannerStateReason, Severity>> it = entrySet().iterator(); it.hasNext();) {
            Map.Entry<ScannerStateReason, Severity> e = it.next();
            if (e.getValue() == severity) {
                set.add(e.getKey());
            }
        }
        return set;
    }

    public Class getCategory() {
        return ScannerStateReasons.class;
    }
}
