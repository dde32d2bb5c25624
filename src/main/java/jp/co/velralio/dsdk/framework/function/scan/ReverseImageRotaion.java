/*
 * Stateless helper that sets a ScanService's reverse-side rotation correction to the
 * system-settings value, and reads the current setting back as an int.
 */
package jp.co.velralio.dsdk.framework.function.scan;

import jp.co.velralio.dsdk.function.EnumSyntax;
import jp.co.velralio.dsdk.function.scan.ScanService;
import jp.co.velralio.dsdk.function.scan.attribute.standard.ReverseSideImageRotationCorrection;

public class ReverseImageRotaion {

    public ReverseImageRotaion() {
    }

    public void setToSystemSettingRotaionCorrection(ScanService s) {
        s.setRotationCorrection(ReverseSideImageRotationCorrection.SYSTEM_SETTINGS);
    }

    public int getRotationCorrection(ScanService s) {
        // Assumes the service returns an EnumSyntax; any other type throws ClassCastException.
        return ((EnumSyntax) s.getRotationCorrection()).getValue();
    }
}
