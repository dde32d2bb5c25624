/*
 * Three fixed print permission choices for 128-bit security, each holding the bits it adds to the
 * combined value in PdPermissions128. The private constructor keeps these the only instances.
 */
package jp.co.velralio.dsdk.document.pdf;

/**
 * 許可印刷設定を保持するクラスです。
 */
public class PdPrintPermission128 {

    private static final int NONE_VALUE = 0x0;                  // 印刷の禁止
    private static final int LOW_RESOLUTION_VALUE = 0x4;        // 印刷の低解像度のみの許可
    /**
     * Includes the low-resolution bit, so HIGH_RESOLUTION gives 0x804 and, once ORed in, also
     * grants everything LOW_RESOLUTION grants.
     */
    private static final int HIGH_RESOLUTION_VALUE = 0x800 | LOW_RESOLUTION_VALUE; // 印刷の高解像度含む全ての許可

    /** 印刷を禁止する設定 */
    public static final PdPrintPermission128 NONE = new PdPrintPermission128(NONE_VALUE);

    /** 低解像度印刷のみの許可 */
    public static final PdPrintPermission128 LOW_RESOLUTION =
            new PdPrintPermission128(LOW_RESOLUTION_VALUE);

    /** 高解像度印刷を含む全ての印刷を許可 */
    public static final PdPrintPermission128 HIGH_RESOLUTION =
            new PdPrintPermission128(HIGH_RESOLUTION_VALUE);

    private int permValue;

    private PdPrintPermission128(int permValue) {
        this.permValue = permValue;
    }

    /**
     * このオブジェクトの権限値を返します。
     * @return プリント許可設定の権限値
     */
    int getPermissionValue() {
        return this.permValue;
    }
}
