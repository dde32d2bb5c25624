/*
 * Stand-in for the device SDK's scanner lookup: there is one scanner, found whenever it supports
 * the flavour asked (or no flavour is named).
 */
package jp.co.velralio.dsdk.function.scan;

import jp.co.velralio.dsdk.function.AttributeSet;

public final class ScanServiceLookup {

    private ScanServiceLookup() {
    }

    public static ScanService lookupScanService(ScanDocFlavor flavor, AttributeSet attributes) {
        ScanService service = ScanService.getDeviceScanner();
        if (flavor != null && !service.isDocFlavorSupported(flavor)) {
            return null;
        }
        return service;
    }
}
