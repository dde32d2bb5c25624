/*
 * Two fixed print permission choices for 40-bit security: NONE with no bits and HIGH_RESOLUTION
 * with 0x4. PdPermissions40 ORs the chosen one into its permission value, and the private
 * constructor allows no other instances.
 */
package jp.co.velralio.dsdk.document.pdf;

/**
 * 許可印刷設定を保持するクラスです。
 */
public class PdPrintPermission40 {

    private static final int NONE_VALUE = 0x0;                  // 印刷の禁止
    private static final int HIGH_RESOLUTION_VALUE = 0x4;       // 印刷の許可(高解像度印刷かどうかの設定なし)

    /** 印刷を禁止する設定 */
    public static final PdPrintPermission40 NONE = new PdPrintPermission40(NONE_VALUE);

    /** 高解像度印刷を含む全ての印刷を許可 */
    public static final PdPrintPermission40 HIGH_RESOLUTION =
            new PdPrintPermission40(HIGH_RESOLUTION_VALUE);

    private int permValue;

    private PdPrintPermission40(int permValue) {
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
